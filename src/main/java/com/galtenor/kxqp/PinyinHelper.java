package com.galtenor.kxqp;

import java.nio.charset.Charset;

/**
 * Turns an app name into a pinyin-initial string for A-Z grouping and sorting. Each Chinese
 * character of the GB2312 first level (the 3755 common characters, ordered by pinyin) becomes the
 * lowercase initial of its pinyin; any other character is kept as it is.
 */
public class PinyinHelper {
    /** GB2312 area/position codes where each initial starts; the last one ends the first level. */
    private static final int[] SECTION_STARTS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
            3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] INITIALS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

    private static PinyinHelper instance;

    private final Charset gb2312;

    private PinyinHelper() {
        gb2312 = Charset.forName("GB2312");
    }

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    public String getPinyin(String text) {
        return toPinyin(text);
    }

    public String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch < 0x80) {
                sb.append(ch);
                continue;
            }
            char initial = initialOf(ch);
            sb.append(initial != 0 ? initial : ch);
        }
        return sb.toString();
    }

    private char initialOf(char ch) {
        byte[] bytes = String.valueOf(ch).getBytes(gb2312);
        if (bytes.length != 2) {
            return 0;
        }
        int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        for (int i = 0; i < INITIALS.length; i++) {
            if (code >= SECTION_STARTS[i] && code < SECTION_STARTS[i + 1]) {
                return INITIALS[i];
            }
        }
        return 0;
    }
}
