package com.jaldara.lib.constants;

/**
 * Parameter names and the separators of the user key (UserUtils.getKey).
 */
public class UserConstants {

    public static final String PARAM_USER_FROMID = "fromid";

    public static final String PARAM_APPKEY = "appkey";

    /**
     * Regex metacharacter: split on it with Pattern.quote or an escaped pattern, never a bare "|".
     */
    public static final String SPLIT_USER_KEY = "|";

    public static final String SPLIT_USER_KEY_MZW = "mzw";
}
