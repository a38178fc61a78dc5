/*
 * Tracks one selection while it is recapitalized. start records the bounds and text, rotate steps
 * through the case forms, trim narrows the bounds past surrounding whitespace, and the getters
 * give back the text and bounds to write. Every form is derived afresh from originalString, so
 * rotating never compounds earlier changes. rotate and trim do nothing until start has run, and
 * reset returns to that state.
 */
package com.android.inputmethod.latin.utils;

import java.util.Locale;

/**
 * Recapitalization of a selection by repeated shift presses: the selected text cycles through
 * original, lower case, first letters upper case and all upper case, skipping forms that look the
 * same as the current one.
 */
public final class RecapitalizeStatus {
    public static final int NOT_A_MODE = -1;
    private static final int MODE_ORIGINAL = 0;
    private static final int MODE_LOWER = 1;
    private static final int MODE_FIRST_UPPER = 2;
    private static final int MODE_UPPER = 3;
    private static final int MODE_COUNT = 4;

    private boolean active;
    private int cursorStart;
    private int cursorEnd;
    private String originalString;
    private String currentString;
    private int currentMode = NOT_A_MODE;
    private Locale locale;
    private String separators;

    public RecapitalizeStatus() {
    }

    public void reset() {
        active = false;
        currentMode = NOT_A_MODE;
        originalString = null;
        currentString = null;
    }

    public boolean isActive() {
        return active;
    }

    /** True when the status was started on exactly this selection. */
    public boolean contains(int start, int end) {
        return active && start == cursorStart && end == cursorEnd;
    }

    /** The current form (0 original, 1 lower, 2 first letters upper, 3 upper), or -1. */
    public int getSuggestionIndex() {
        return active ? currentMode : NOT_A_MODE;
    }

    /** Starts on the selection [start, end) holding text. */
    public void start(int start, int end, String text, Locale locale, String separators) {
        this.cursorStart = start;
        this.cursorEnd = end;
        this.originalString = text;
        this.currentString = text;
        // Nulls are replaced so that apply and capitalizeWords never see a null locale or null
        // separators. With "" as separators, only whitespace separates words.
        this.locale = locale == null ? Locale.getDefault() : locale;
        this.separators = separators == null ? "" : separators;
        this.currentMode = MODE_ORIGINAL;
        this.active = true;
    }

    /** Moves to the next form that differs from the current text. */
    public void rotate() {
        if (!active) {
            return;
        }
        // At i == MODE_COUNT the mode wraps back to currentMode, so text whose forms all look
        // alike keeps its mode. Example from the original "hello" in mode 0: lower case gives
        // "hello", which is the same, so the first press picks "Hello", the next "HELLO", and the
        // next goes back to "hello".
        for (int i = 1; i <= MODE_COUNT; i++) {
            int mode = (currentMode + i) % MODE_COUNT;
            String next = apply(mode);
            if (!next.equals(currentString) || i == MODE_COUNT) {
                currentMode = mode;
                currentString = next;
                return;
            }
        }
    }

    /** Drops whitespace around the selected text, moving the bounds along. */
    public void trim() {
        if (!active || originalString == null) {
            return;
        }
        // lead counts leading whitespace, and trail ends before trailing whitespace without going
        // below lead. "  ab " gives lead 2 and trail 4. All-white "   " gives lead = trail = 3 and
        // an empty string.
        int lead = 0;
        while (lead < originalString.length() && Character.isWhitespace(originalString.charAt(lead))) {
            lead++;
        }
        int trail = originalString.length();
        while (trail > lead && Character.isWhitespace(originalString.charAt(trail - 1))) {
            trail--;
        }
        if (lead == 0 && trail == originalString.length()) {
            return;
        }
        originalString = originalString.substring(lead, trail);
        currentString = apply(currentMode);
        // cursorEnd is set from the old cursorStart before cursorStart moves. For "  ab " starting
        // at 10, the bounds become 12 to 14. After this, contains matches only the new bounds.
        cursorEnd = cursorStart + trail;
        cursorStart = cursorStart + lead;
    }

    public String getRecapitalizedString() {
        return currentString;
    }

    public int getNewCursorStart() {
        return cursorStart;
    }

    public int getNewCursorEnd() {
        // Case mapping can change the length: "ß" upper-cased becomes "SS". So the end is taken
        // from the current text, not from the stored cursorEnd.
        return cursorStart + (currentString == null ? 0 : currentString.length());
    }

    private String apply(int mode) {
        switch (mode) {
            case MODE_LOWER:
                return originalString.toLowerCase(locale);
            case MODE_FIRST_UPPER:
                return capitalizeWords(originalString.toLowerCase(locale));
            case MODE_UPPER:
                return originalString.toUpperCase(locale);
            default:
                return originalString;
        }
    }

    private String capitalizeWords(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        boolean atWordStart = true;
        // Steps by code point, so a letter outside the BMP is handled as one unit. Each
        // upper-cased letter goes through a String because its upper case can be longer than one
        // char.
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            int cp = text.codePointAt(i);
            // A non-letter at a word start, such as "(", is copied and leaves the flag set, so
            // "(hello" becomes "(Hello".
            if (atWordStart && Character.isLetter(cp)) {
                sb.append(new String(Character.toChars(cp)).toUpperCase(locale));
                atWordStart = false;
            } else {
                sb.appendCodePoint(cp);
            }
            // && binds tighter than ||. Whitespace, or any separator other than the apostrophe,
            // starts a new word, so "don't" becomes "Don't".
            if (Character.isWhitespace(cp) || separators.indexOf(cp) >= 0 && cp != '\'') {
                atWordStart = true;
            }
        }
        return sb.toString();
    }
}
