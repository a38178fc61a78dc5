/*
 * Immutable record of a word at the cursor, filled in by its creator and read through getters. The
 * word is public; the counts and spans are reached only through methods.
 */
package com.android.inputmethod.latin.utils;

import android.text.style.SuggestionSpan;

/**
 * A word around the cursor: the word itself, how many of its chars lie before and after
 * the cursor, and the suggestion spans on it.
 */
public final class TextRange {
    public final CharSequence word;
    private final int charsBeforeCursor;
    private final int charsAfterCursor;
    /**
     * The array is stored and returned as given, without a copy, so changes to it on either side
     * show through.
     */
    private final SuggestionSpan[] spans;

    public TextRange(CharSequence word, int charsBeforeCursor, int charsAfterCursor, SuggestionSpan[] spans) {
        this.word = word;
        this.charsBeforeCursor = charsBeforeCursor;
        this.charsAfterCursor = charsAfterCursor;
        this.spans = spans;
    }

    /** Chars of the word before the cursor. */
    public int getCharsBeforeCursor() {
        return charsBeforeCursor;
    }

    /** Chars of the word after the cursor. */
    public int getCharsAfterCursor() {
        return charsAfterCursor;
    }

    /** Length of the word. */
    public int length() {
        // Needs a non-null word.
        return word.length();
    }

    public SuggestionSpan[] getSuggestionSpans() {
        return spans;
    }
}
