/*
 * Maps code points to key rectangles for one keyboard and derives the key width that distances are
 * measured in. addKey stores each rectangle as x, y, width, height and tracks the narrowest width
 * until setMostCommonKeySize overrides it. Lookups fall back to the lower-case code, and
 * getTouchPoint returns a key's centre. Each instance takes a distinct handle from a counter
 * shared by the class.
 */
package com.nordara.inputmethod.keyboard;

import java.util.HashMap;

/**
 * Where each key of the current keyboard lies, as the engine sees it: one rectangle per code
 * point, plus the common key size that distances are measured in.
 */
public class KeyboardGeometry {
    private static int nextHandle = 1;

    private final int keyboardWidth;
    private int mostCommonKeyWidth;
    private final HashMap<Integer, int[]> keys = new HashMap<>();
    private final long handle;

    public KeyboardGeometry(int keyboardWidth) {
        this.keyboardWidth = keyboardWidth;
        synchronized (KeyboardGeometry.class) {
            // Locking on the class keeps two keyboards built on different threads from getting the
            // same handle.
            handle = nextHandle++;
        }
    }

    /**
     * Registers a key. Letters are also registered under their lower case, so typed upper-case
     * letters find their key.
     */
    public void addKey(int code, int x, int y, int width, int height) {
        int[] rect = new int[]{x, y, width, height};
        keys.put(code, rect);
        int lower = Character.toLowerCase(code);
        // An existing lower-case key is never overwritten, so 'a' keeps its own rectangle even if
        // 'A' is added later.
        if (lower != code && !keys.containsKey(lower)) {
            keys.put(lower, rect);
        }
        if (mostCommonKeyWidth == 0 || width < mostCommonKeyWidth) {
            mostCommonKeyWidth = width;
        }
    }

    /** The key size distances are measured in, when the layout knows it (0 keeps the smallest key). */
    public void setMostCommonKeySize(int width) {
        if (width > 0) {
            mostCommonKeyWidth = width;
        }
    }

    public boolean hasKey(int code) {
        return keys.get(code) != null || keys.get(Character.toLowerCase(code)) != null;
    }

    /** The centre of the key for code, or NOT_A_COORDINATE twice when there is no such key. */
    public TouchPoint getTouchPoint(int code) {
        int[] rect = keys.get(code);
        if (rect == null) {
            rect = keys.get(Character.toLowerCase(code));
        }
        if (rect == null) {
            return new TouchPoint(TouchPoint.NOT_A_COORDINATE, TouchPoint.NOT_A_COORDINATE);
        }
        // Halves round down: a key at x 10 with width 35 has its centre at x 27.
        return new TouchPoint(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
    }

    public int getMostCommonKeyWidth() {
        // With no width known, a tenth of the keyboard width is used, at least 1; a keyboard 1080
        // wide gives 108.
        return mostCommonKeyWidth > 0 ? mostCommonKeyWidth : Math.max(1, keyboardWidth / 10);
    }

    /** A handle the engine uses to tell keyboards apart. */
    public long getNativeProximityInfo() {
        return handle;
    }
}
