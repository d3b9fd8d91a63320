package com.jaldara.updateapp;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Rebuilds a new APK from the installed one and a bsdiff patch.
 */
public class PatchClient {

    public static void applyPatch(String oldApkPath, String newApkPath, String patchPath) throws Exception {
        // Both files are read whole into memory.
        byte[] oldBytes = read(oldApkPath);
        byte[] patchBytes = read(patchPath);
        OutputStream out = new FileOutputStream(newApkPath);
        try {
            Patch.patch(oldBytes, patchBytes, out);
            // Closed before returning on success too, so the APK is complete once this returns.
            out.close();
        } catch (Exception e) {
            // A half-written APK must not stay: the caller installs the target whenever it exists.
            out.close();
            new File(newApkPath).delete();
            throw e;
        }
    }

    private static byte[] read(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(new File(path), "r");
        try {
            byte[] data = new byte[(int) file.length()];
            // readFully throws EOFException if the file holds fewer bytes than its length said.
            file.readFully(data);
            return data;
        } finally {
            file.close();
        }
    }
}
