package com.ixneren.reader.util;

import java.nio.charset.Charset;

/**
 * First pinyin letters of Chinese text, read from the GB2312 code of each character (level-1
 * characters are ordered by pinyin, so each letter starts at a known code).
 */
public class PinYinUtil {
    /**
     * This holds 24 bounds for the 23 letters: entry i starts letter i, and entry i + 1 ends it.
     * So the index i + 1 below stays in range.
     */
    private static final int[] STARTS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    /** The upper-case initial of the first character: a letter as is, a Chinese one by its pinyin, else "#". */
    public static String getHeadChar(String text) {
        if (text == null || text.trim().length() == 0) {
            return "#";
        }
        char c = text.trim().charAt(0);
        // ASCII characters are handled without an encoding lookup. Digits and signs give "#".
        if (c < 128) {
            return Character.isLetter(c) ? String.valueOf(Character.toUpperCase(c)) : "#";
        }
        // A character GB2312 cannot encode does not come out as two bytes, so it gives "#".
        byte[] b = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        if (b.length == 2) {
            // Each byte minus 160 forms a row and column, read as row*100 + column. Example: bytes
            // 0xB0 and 0xA1 give 16*100 + 1 = 1601.
            int code = ((b[0] & 0xff) - 160) * 100 + (b[1] & 0xff) - 160;
            for (int i = 0; i < LETTERS.length(); i++) {
                if (code >= STARTS[i] && code < STARTS[i + 1]) {
                    return String.valueOf(LETTERS.charAt(i));
                }
            }
        }
        return "#";
    }
}
