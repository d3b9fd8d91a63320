package com.jaldara.lib.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The two shared storages: the inner one (the primary external storage) and the external one (a
 * second, removable card).
 */
public class SDCardUtils {

    public static class StorageDriectory {

        private final String path;

        public StorageDriectory(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        /**
         * Free bytes on this storage.
         */
        public long getUnused() {
            // The free space is read from the file system on every call.
            return new File(path).getUsableSpace();
        }
    }

    /**
     * The primary storage; null when onlyMounted is asked and it is not mounted.
     */
    public static StorageDriectory getInnerStorageDirectory(Context context, boolean onlyMounted) {
        if (onlyMounted && !GeneralUtils.isSDCardMouted()) {
            return null;
        }
        return new StorageDriectory(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * The root of the second storage, or null when the device has none. The system only lists
     * storages that are mounted, so onlyMounted needs no further check.
     */
    public static StorageDriectory getExStorageDirectory(Context context, boolean onlyMounted) {
        // Index 0 is the primary storage, so the search starts at 1. An entry is null when that
        // storage is not available.
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                // The app folder lies at <root>/Android/data/<package>/files, so cutting the path
                // at the marker gives the storage root. For example,
                // "/storage/sdcard1/Android/data/x/files" gives "/storage/sdcard1".
                int index = path.indexOf("/Android/data/");
                // When the marker is missing or at position 0, the whole path is used.
                return new StorageDriectory(index > 0 ? path.substring(0, index) : path);
            }
        }
        return null;
    }

    public static boolean have2Space(Context context) {
        return getInnerStorageDirectory(context, true) != null && getExStorageDirectory(context, true) != null;
    }

    /**
     * Two storages, and the primary one is the removable card.
     */
    public static boolean have2SpaceAndDefaultSdIsExsd(Context context) {
        // isExternalStorageRemovable refers to the primary storage.
        return have2Space(context) && Environment.isExternalStorageRemovable();
    }

    /**
     * An emulated primary storage lives on the data partition, so both show the same space.
     */
    public static boolean isRomEqualsInnersd(Context context) {
        return Environment.isExternalStorageEmulated();
    }
}
