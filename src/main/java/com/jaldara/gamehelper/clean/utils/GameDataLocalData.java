/*
 * Defines a key-value store for dictionary items and its file-backed implementation, which keeps
 * items in a HashMap and saves the whole map with Java serialization. Data paths are encoded when
 * written and decoded with SecurityUtils.decodeResponse when read back. Deserialization resolves
 * only a limited set of classes. load, save, add, remove, clear and getMap are synchronized on the
 * store, so a save queued by asyncSave cannot interleave with them.
 */
package com.jaldara.gamehelper.clean.utils;

import android.text.TextUtils;

import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.lib.utils.ThreadPoolFactory;
import com.jaldara.lib.utils.core.security.Base;
import com.jaldara.lib.utils.core.security.SecurityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public interface GameDataLocalData<K, V> {

	Map<String, V> getMap();

	void save(K k);

	void asyncSave(K k);

	Map<String, V> load(K k);

	V remove(String key);

	void sort(Comparator<V> comparator);

	void add(String key, V v);

	void clear();

	String encode(String result);

	class DefaultLocalData implements GameDataLocalData<String, GameDataDicItem> {

		/**
		 * load and getMap return this object itself, so callers that change the returned map
		 * change what save writes.
		 */
		Map<String, GameDataDicItem> data = new HashMap<String, GameDataDicItem>();

		/**
		 * Merges the file into data instead of replacing it, so entries that are absent from the
		 * file survive. A missing file returns data untouched. On a read error the exception is
		 * logged and whatever was merged is returned. Each loaded item is reset to unchecked with
		 * cleaned set to -1.
		 */
		@Override
		public synchronized Map<String, GameDataDicItem> load(String k) {
			File file = new File(k);
			if (!file.exists() || !file.isFile()) {
				return data;
			}
			FileInputStream fin = null;
			try {
				fin = new FileInputStream(file);
				ObjectInputStream oin = new ObjectInputStream(fin) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
							ClassNotFoundException {
						Class<?> cls = super.resolveClass(desc);
						// Any class outside the allowed set aborts the whole read with
						// InvalidClassException.
						if (!isAllowedClass(cls)) {
							throw new InvalidClassException(desc.getName(), "unexpected class");
						}
						return cls;
					}
				};
				data.putAll((Map<String, GameDataDicItem>) oin.readObject());
				Set<Entry<String, GameDataDicItem>> es = data.entrySet();
				for (Entry<String, GameDataDicItem> e : es) {
					String key = e.getKey();
					GameDataDicItem value = e.getValue();
					value.setChecked(false);
					value.setCleaned(-1);
					if (value != null) {
						String[] datapaths = value.getDatapaths();
						if (datapaths != null) {
							int i = 0;
							for (String datapath : datapaths) {
								// Decodes each path in place, inside the item's own array.
								String decodeResponse = SecurityUtils.decodeResponse(datapath);
								datapaths[i] = decodeResponse;
								i++;
							}
							value.setDatapaths(datapaths);
						}
					}
					if (!TextUtils.isEmpty(key)) {
						data.put(key, value);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fin != null) {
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
		 * Encodes every item's paths in place, writes the map, then decodes them again so the
		 * in-memory items end up with plain paths. An exception between those steps leaves the
		 * items encoded.
		 */
		@Override
		public synchronized void save(String k) {

			FileOutputStream fout = null;

			try {
				fout = new FileOutputStream(k);
				ObjectOutputStream oos = new ObjectOutputStream(fout);
				Set<Entry<String, GameDataDicItem>> es =  data.entrySet();
				for (Entry<String, GameDataDicItem> e : es) {
					if (e.getKey() != null) {
						data.put(e.getKey(), encodeGameDataItem(e.getValue()));
					}
				}
				oos.writeObject(data);
				Set<Entry<String, GameDataDicItem>> entrySet = data.entrySet();
				for (Entry<String, GameDataDicItem> e : entrySet) {
					String key = e.getKey();
					GameDataDicItem value = e.getValue();
					if (value != null) {
						String[] datapaths = value.getDatapaths();
						if (datapaths != null) {
							int i = 0;
							for (String datapath : datapaths) {
								String decodeResponse = SecurityUtils.decodeResponse(datapath);
								datapaths[i] = decodeResponse;
								i++;
							}
							value.setDatapaths(datapaths);
						}
					}
					e.setValue(value);
					if (!TextUtils.isEmpty(key)) {
						data.put(key, value);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fout != null) {
					try {
						fout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}

		/**
		 * Strips array dimensions first. It then allows primitives, GameDataDicItem and its
		 * supertypes, and classes directly in java.lang or java.util; the package test is exact,
		 * so subpackages fail.
		 */
		private static boolean isAllowedClass(Class<?> cls) {
			while (cls.isArray()) {
				cls = cls.getComponentType();
			}
			if (cls.isPrimitive() || cls.isAssignableFrom(GameDataDicItem.class)) {
				return true;
			}
			String name = cls.getName();
			int dot = name.lastIndexOf('.');
			String pkg = dot > 0 ? name.substring(0, dot) : "";
			return pkg.equals("java.lang") || pkg.equals("java.util");
		}

		/**
		 * Returns before the file is written.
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
		public synchronized GameDataDicItem remove(String key) {
			return data.remove(key);
		}

		@Override
		public void sort(Comparator<GameDataDicItem> comparator) {

		}

		/**
		 * Encodes the item's paths in place, which also changes the caller's item.
		 */
		@Override
		public synchronized void add(String key, GameDataDicItem v) {
			data.put(key, encodeGameDataItem(v));
		}

		@Override
		public synchronized void clear() {
			data.clear();
		}

		@Override
		public synchronized Map<String, GameDataDicItem> getMap() {
			return data;
		}

		/**
		 * Encrypts the UTF-8 bytes and passes the result to Base.encode. Any Throwable gives null.
		 */
		@Override
		public String encode(String result) {
			try {
				return Base.encode(SecurityUtils.encrypt(result.getBytes("UTF-8")));
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Replaces elements in place and returns the same array.
		 */
		public String[] encodeStrs(String[] strs){
			if(strs != null){
				int i = 0;
				for (String str : strs) {
					strs[i] = encode(str);
					i ++;
				}
			}else{
				return null;
			}
			return strs;
		}
		
		public GameDataDicItem encodeGameDataItem(GameDataDicItem item){
			if(item != null){
				String[] datapaths = item.getDatapaths();
				if(datapaths != null){
					datapaths = encodeStrs(datapaths);
					item.setDatapaths(datapaths);
				}
			}
			return item;
		}
	}
}
