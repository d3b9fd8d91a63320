/*
 * Holds a list of values in memory that can be filled from, and written back to, a storage
 * location named by a key. DefaultLocalData keys by file path and uses Java object serialization:
 * load appends the stored list to the current one, and save writes the whole list. asyncSave runs
 * save on the shared thread pool. The other methods change or expose the same in-memory list, so
 * changes last only after a later save.
 */
package com.jaldara.gamehelper;

import com.jaldara.lib.utils.ThreadPoolFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public interface LocalData<K,V> {
    List<V> load(K k);

	void save(K k);

    boolean remove(V v);
	void sort(Comparator<V> comparator);

	void add(V v);
    void insert(int position,V v);
	void clear();
    List<V> getList();

    void asyncSave(final K k);

	class DefaultLocalData implements LocalData<String, String> {
		List<String> data= new LinkedList<String>();
		public DefaultLocalData() {
			Collections.synchronizedList(data);
		}

		/**
		 * A missing path, or one that is a directory, returns the current list unchanged. Because
		 * load appends, calling it twice duplicates the entries. Any read or cast error is printed
		 * and leaves the list as it was, since addAll runs only after readObject succeeds.
		 */
		@Override
		public List<String> load(String k) {
            File f=new File(k);
            if(!f.exists()||!f.isFile())
                return data;
            FileInputStream fin=null;
			try {
                fin=new FileInputStream(f);
                ObjectInputStream obj=new ObjectInputStream(fin);
                data.addAll((LinkedList<String>) obj.readObject());
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if(fin!=null){
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return data;
		}

		/**
		 * Synchronized on the instance so that overlapping asyncSave calls write one at a time.
		 * FileOutputStream truncates the file, and load casts what it reads back to LinkedList, so
		 * the list's type is part of the file format.
		 */
		@Override
		public synchronized void save(String k) {
            FileOutputStream fout=null;
			try {
                fout=new FileOutputStream(k);
                ObjectOutputStream oout=new ObjectOutputStream(fout);
                oout.writeObject(data);
            } catch (Exception e) {
				e.printStackTrace();
            }finally {
                if(fout!=null){
                    try {
                        fout.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
		}
        /**
         * Returns at once, and save later writes whatever the list holds when the pool thread
         * runs.
         */
        @Override
        public void asyncSave(final String k) {
            ThreadPoolFactory.defaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    save(k);
                }
            });
        }
        @Override
        public boolean remove(String s) {
            return data.remove(s);
        }

        @Override
		public void sort(Comparator<String> comparator) {
			Collections.sort(data, comparator);
		}

		@Override
		public void add(String t) {
			data.add(t);
		}

		@Override
		public void clear() {
			data.clear();
		}

        /**
         * Returns the live backing list, not a copy, so edits through it change what save writes.
         */
        @Override
        public List<String> getList() {
            return data;
        }

        /**
         * position must be between 0 and size(), or LinkedList throws IndexOutOfBoundsException.
         */
        @Override
        public void insert(int position,String s) {
            data.add(position,s);
        }
    }
}
