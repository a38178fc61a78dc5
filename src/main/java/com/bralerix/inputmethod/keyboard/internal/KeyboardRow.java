package com.bralerix.inputmethod.keyboard.internal;

/**
 * One row of a keyboard layout: its position and the vertical gap its keys' touch areas share.
 */
public class KeyboardRow {
    public final int index;
    public final int y;
    public final int height;
    public final int verticalGap;

    public KeyboardRow(int index, int y, int height, int verticalGap) {
        this.index = index;
        this.y = y;
        this.height = height;
        this.verticalGap = verticalGap;
    }
}
