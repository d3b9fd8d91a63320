/*
 * Computes a file's MD5 by streaming it in 8 KB blocks, reusing the MD5 class's digest factory and
 * hex encoder.
 */
package com.jaldara.lib.savefile.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件的 md5（小写十六进制）
 */
public class FileMD5 {

    public static String getFileMD5String(String path) throws IOException {
        MessageDigest md = MD5.newDigest();
        InputStream in = new FileInputStream(path);
        try {
            byte[] buff = new byte[8192];
            int len;
            while ((len = in.read(buff)) != -1) {
                md.update(buff, 0, len);
            }
        } finally {
            // Closing in finally releases the file even when a read throws; the IOException still
            // reaches the caller.
            in.close();
        }
        return MD5.toHex(md.digest());
    }
}
