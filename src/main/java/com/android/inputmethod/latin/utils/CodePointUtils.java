package com.android.inputmethod.latin.utils;

import java.nio.charset.Charset;

/**
 * Code point and option string helpers.
 */
public final class CodePointUtils {
    private CodePointUtils() {
    }

    /** True when option is one of the comma-separated entries of options. */
    public static boolean containsOption(String option, String options) {
        if (option == null || options == null) {
            return false;
        }
        for (String entry : options.split(",")) {
            if (entry.trim().equals(option)) {
                return true;
            }
        }
        return false;
    }

    public static int[] toCodePoints(CharSequence text) {
        if (text == null) {
            return new int[0];
        }
        int length = text.length();
        int[] codePoints = new int[Character.codePointCount(text, 0, length)];
        int index = 0;
        for (int i = 0; i < length; i = Character.offsetByCodePoints(text, i, 1)) {
            codePoints[index++] = Character.codePointAt(text, i);
        }
        return codePoints;
    }

    public static String toCodePointString(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /**
     * Bytes as text for a report: UTF-8 up to the first zero byte, with control characters shown
     * as \xNN.
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        String text = new String(bytes, 0, end, Charset.forName("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20) {
                sb.append(String.format("\\x%02x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
