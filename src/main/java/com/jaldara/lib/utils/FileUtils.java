package com.jaldara.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * The whole file as UTF-8 text.
     */
    public static String readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Bytes are gathered before decoding, so a multi-byte character split across two 4 KB
            // reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        // listFiles returns null for a plain file or an unreadable folder, so only folders
        // recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Children go first because a folder can only be deleted when it is empty. A failed delete
        // is ignored.
        file.delete();
    }

    /**
     * Deletes everything under file except .apk files (an APK handed to the system installer must
     * stay); folders that still hold an APK are kept.
     */
    public static void deleteFileNotApk(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileNotApk(child);
            }
        }
        // The lower-casing makes ".APK" count as an APK too.
        if (!file.getName().toLowerCase().endsWith(".apk")) {
            file.delete();
        }
    }
}
