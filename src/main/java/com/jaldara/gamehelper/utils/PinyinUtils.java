package com.jaldara.gamehelper.utils;

public class PinyinUtils {

    /** GB2312 area-position codes where each initial's block of level-1 hanzi begins. */
    private static final int[] AREA_START = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };

    private static final char[] INITIALS = "abcdefghjklmnopqrstwxyz".toCharArray();

    /**
     * First letter of the name, lower-case: the pinyin initial for a common Chinese character,
     * else the character itself.
     */
    public static char cn2FirstSpell(String name) throws Exception {
        // An empty or blank name throws here.
        char c = name.trim().charAt(0);
        if (c < 128) {
            return Character.toLowerCase(c);
        }
        byte[] bytes = String.valueOf(c).getBytes("GB2312");
        // A character GB2312 cannot encode comes out as one replacement byte and is returned
        // unchanged.
        if (bytes.length == 2) {
            // Area and position are each byte minus 160, so bytes 0xB0 0xA1 give 16*100 + 1 =
            // 1601.
            int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
            for (int i = 0; i < INITIALS.length; i++) {
                // AREA_START has one entry more than INITIALS, and that last entry closes the
                // final block. Codes from 5590 up return the character itself.
                if (code >= AREA_START[i] && code < AREA_START[i + 1]) {
                    return INITIALS[i];
                }
            }
        }
        return c;
    }
}
