package com.android.inputmethod.latin.utils;

/**
 * Coordinates kept as int[2] {x, y}.
 */
public final class CoordinateUtils {
    private CoordinateUtils() {
    }

    public static int[] newInstance() {
        return new int[2];
    }

    /** The y of a coordinate. */
    public static int getY(int[] coordinates) {
        return coordinates[1];
    }
}
