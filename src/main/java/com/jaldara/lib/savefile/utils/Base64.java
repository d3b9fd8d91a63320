/*
 * Thin wrappers over Android's Base64: decoding takes DEFAULT input, and encoding gives one line
 * with no breaks.
 */
package com.jaldara.lib.savefile.utils;

/**
 * Base64 文本（配置里的图标）
 */
public class Base64 {

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
