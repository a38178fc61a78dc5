package com.android.inputmethod.latin.utils;

/**
 * Caps modes of a committed word (the input style kept with it).
 */
public final class CapsModeUtils {
    private CapsModeUtils() {
    }

    /**
     * True when only the first letter was capitalised by shift or auto-caps (styles 1 and 5), so
     * the word itself is in lower case.
     */
    public static boolean isShiftStyle(int inputStyle) {
        return inputStyle == 1 || inputStyle == 5;
    }
}
