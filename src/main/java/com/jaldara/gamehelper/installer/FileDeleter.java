package com.jaldara.gamehelper.installer;

import com.jaldara.lib.utils.ThreadPoolFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the added files and folders (with their contents) on a pool thread. The listener, which
 * may be null, is called on that thread.
 */
public class FileDeleter {

    /**
     * All callbacks run on the pool thread, not the UI thread.
     */
    public interface OnDeleteListener {
        /**
         * location: index of the added path being deleted; current of total entries deleted
         */
        public void onProgress(int location, int current, int total);

        /**
         * the added paths that are gone
         */
        public void onDeleted(List<File> list);

        /**
         * count of added paths done so far
         */
        public void onDelete(int count);

        /**
         * entries to delete, before the first one goes
         */
        public void onProgress(int total);
    }

    private OnDeleteListener listener;
    private List<File> files = new ArrayList<File>();
    /**
     * current and total are never reset, so a second delete() keeps counting on from the first
     * run.
     */
    private int current;
    private int total;

    public FileDeleter(OnDeleteListener listener) {
        this.listener = listener;
    }

    public void addDir(String path) {
        files.add(new File(path));
    }

    public void delete() {
        ThreadPoolFactory.defaultInstance().execute(new Runnable() {
            public void run() {
                for (File f : files) {
                    // total counts every path and each entry under it. A folder holding 2 files
                    // counts 3.
                    total += count(f);
                }
                if (listener != null) {
                    listener.onProgress(total);
                }
                List<File> deleted = new ArrayList<File>();
                for (int i = 0; i < files.size(); i++) {
                    File f = files.get(i);
                    // Children are deleted before their parent, since File.delete removes only
                    // empty folders.
                    deleteTree(f, i);
                    // Judged by existence, so an added path that did not exist is also reported as
                    // deleted.
                    if (!f.exists()) {
                        deleted.add(f);
                    }
                    if (listener != null) {
                        // Called for every added path, whether or not it was removed.
                        listener.onDelete(i + 1);
                    }
                }
                if (listener != null) {
                    listener.onDeleted(deleted);
                }
            }
        });
    }

    private int count(File f) {
        int n = 1;
        // listFiles gives null for a plain file or an unreadable folder, which then counts as 1.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                n += count(c);
            }
        }
        return n;
    }

    private void deleteTree(File f, int location) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c, location);
            }
        }
        f.delete();
        // Incremented even when delete fails, so current reaches total at the end.
        current++;
        if (listener != null) {
            listener.onProgress(location, current, total);
        }
    }
}
