/*
 * Tells keys that type text apart from function keys, space and enter, judged by key code alone.
 */
package com.bralerix.utils;

public final class KeyUtils {

    private KeyUtils() {
    }

    /**
     * Function keys (negative codes such as delete -5 or shift -1) and the space and enter keys.
     */
    public static boolean isSpecialKey(int code) {
        return code < 0 || code == ' ' || code == '\n';
    }
}
