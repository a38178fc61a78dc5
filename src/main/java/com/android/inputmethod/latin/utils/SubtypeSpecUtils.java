/*
 * Joins spec strings with ';', dropping null and empty ones: {"a", null, "", "b"} gives "a;b", and
 * a null array gives "".
 */
package com.android.inputmethod.latin.utils;

/**
 * Joins subtype specs.
 */
public final class SubtypeSpecUtils {
    private SubtypeSpecUtils() {
    }

    /** The specs joined with ';', the separator the subtype parser splits on. */
    public static String join(String[] specs) {
        if (specs == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String spec : specs) {
            if (spec == null || spec.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(spec);
        }
        return sb.toString();
    }
}
