package com.jaldara.lib.utils.core.security;

import android.util.Base64;

/**
 * Standard Base64 (line breaks every 76 characters on encode, ignored on decode).
 */
public class Base {

    /**
     * DEFAULT adds line breaks every 76 characters, so long output spans several lines.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * Throws IllegalArgumentException when the text is not valid Base64.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static byte[] decode(byte[] text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
