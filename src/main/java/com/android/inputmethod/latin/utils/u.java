package com.android.inputmethod.latin.utils;

import android.text.style.SuggestionSpan;

/**
 * A word around the cursor: the word itself (field a), how many of its chars lie before and after
 * the cursor, and the suggestion spans on it.
 */
public final class u {
    public final CharSequence a;
    private final int charsBeforeCursor;
    private final int charsAfterCursor;
    private final SuggestionSpan[] spans;

    public u(CharSequence word, int charsBeforeCursor, int charsAfterCursor, SuggestionSpan[] spans) {
        this.a = word;
        this.charsBeforeCursor = charsBeforeCursor;
        this.charsAfterCursor = charsAfterCursor;
        this.spans = spans;
    }

    /** Chars of the word before the cursor. */
    public int a() {
        return charsBeforeCursor;
    }

    /** Chars of the word after the cursor. */
    public int b() {
        return charsAfterCursor;
    }

    /** Length of the word. */
    public int c() {
        return a.length();
    }

    public SuggestionSpan[] d() {
        return spans;
    }
}
