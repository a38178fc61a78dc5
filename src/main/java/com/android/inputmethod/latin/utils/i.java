package com.android.inputmethod.latin.utils;

/**
 * Coordinates kept as int[2] {x, y}.
 */
public final class i {
    private i() {
    }

    public static int[] a() {
        return new int[2];
    }

    /** The y of a coordinate. */
    public static int b(int[] coordinates) {
        return coordinates[1];
    }
}
