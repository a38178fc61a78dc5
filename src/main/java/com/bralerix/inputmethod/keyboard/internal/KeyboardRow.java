package com.bralerix.inputmethod.keyboard.internal;

/**
 * One row of a keyboard layout: the vertical gap its keys' touch areas share.
 */
public class KeyboardRow {
    public final int verticalGap;

    public KeyboardRow(int verticalGap) {
        this.verticalGap = verticalGap;
    }
}
