/*
 * Immutable pair of keyboard pixel coordinates. KeyboardGeometry returns one with both set to
 * NOT_A_COORDINATE for a code it has no key for.
 */
package com.nordara.inputmethod.keyboard;

/**
 * A position on the keyboard, in keyboard pixels. NOT_A_COORDINATE means the position is unknown.
 */
public final class TouchPoint {
    public static final int NOT_A_COORDINATE = -1;

    public final int x;
    public final int y;

    public TouchPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
