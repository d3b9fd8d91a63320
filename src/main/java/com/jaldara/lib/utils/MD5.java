package com.jaldara.lib.utils;

import com.jaldara.lib.utils.core.security.SecurityUtils;

public class MD5 {

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String md5sum(String text) {
        // Naming the charset keeps the bytes independent of the device's default encoding.
        return SecurityUtils.getMd5(text, "UTF-8");
    }
}
