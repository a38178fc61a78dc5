package com.bralerix.inputmethod.keyboard.dispatch;

/**
 * Spacing state after the last commit: NONE, PHANTOM (a space goes in before the next word),
 * DOUBLE (a double space became a period), WEAK (a space typed after a word, which punctuation
 * from the strip may swap with) and SWAP_PUNCTUATION (such a swap just happened).
 */
public enum InputState {
    NONE, PHANTOM, DOUBLE, WEAK, SWAP_PUNCTUATION
}
