/*
 * Holds the word being composed. typedWord is the source of truth, and the code-point count,
 * cursor and counters are derived from it as code points are added or deleted. Up to
 * MAX_WORD_LENGTH code points are mirrored in codePoints with a touch position each in
 * inputPointers. When a TextRewriter is set, each new char is fed with a tail of the word and a
 * short input history, and the rewritten tail replaces that part of typedWord. commitToWord hands
 * the codes, pointers and text to a DictionaryResult and clears the composer for the next word.
 * Counters track upper-case chars, digits and trailing apostrophes for callers' casing and
 * correction decisions.
 */
package com.android.inputmethod.latin;

import android.util.Log;

import com.android.inputmethod.latin.utils.CodePointUtils;
import com.nordara.inputmethod.ComposedData;
import com.nordara.inputmethod.InputPointers;
import com.bralerix.inputmethod.keyboard.KeyboardLayout;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.utils.ErrorLogger;

import java.util.Arrays;

/**
 * A place to store the currently composing word.
 */
public final class WordComposer {
    /**
     * This is the capacity of codePoints and of the pointer slots. typedWord keeps growing past
     * it, but the longer part has no mirrored codes or pointers.
     */
    private static final int MAX_WORD_LENGTH = 48;

    private final InputPointers inputPointers = new InputPointers(MAX_WORD_LENGTH);
    private int[] codePoints;
    private int codePointCount;
    private int upperCaseCount;
    private int digitCount;
    private boolean isAutoCapitalized;
    private int inputStyle;
    private final StringBuilder typedWord;

    /**
     * Set by setCommittedWord and returned by getCommittedWord. Every add, delete, reset and
     * commit clears it.
     */
    private String typedWordOverride = null;
    private int apostropheCount = 0;
    private boolean isBatchInput = false;
    private boolean hasPointers = false;
    private int cursorPosition = 0;
    private String autoCorrectionWord = null;
    private String originalTypedWord = null;

    private TextRewriter textRewriter;
    /**
     * Holds the last chars passed to the rewriter, capped at its history length. Reset and commit
     * leave it unchanged, so it carries over between words.
     */
    private String recentInput = "";

    /**
     * Compute whether this composing word is autocapitalized.
     */
    private static boolean computeAutoCapitalized(final int size, final int codePoint,
            final boolean previous) {
        if (size == 0) {
            return Character.isUpperCase(codePoint);
        } else {
            return previous && !Character.isUpperCase(codePoint);
        }
    }

    public WordComposer() {
        codePoints = new int[MAX_WORD_LENGTH];
        typedWord = new StringBuilder(MAX_WORD_LENGTH);
        updateCodePointCount();
    }

    /**
     * The rewriter reference is shared, not copied. recentInput and typedWordOverride are not
     * copied, so the copy starts with empty history and no override.
     */
    public WordComposer(final WordComposer source) {
        codePoints = Arrays.copyOf(source.codePoints, source.codePoints.length);
        typedWord = new StringBuilder(source.typedWord);
        inputPointers.copy(source.inputPointers);
        upperCaseCount = source.upperCaseCount;
        digitCount = source.digitCount;
        isAutoCapitalized = source.isAutoCapitalized;
        inputStyle = source.inputStyle;
        apostropheCount = source.apostropheCount;
        isBatchInput = source.isBatchInput;
        hasPointers = source.hasPointers;
        cursorPosition = source.cursorPosition;
        autoCorrectionWord = source.autoCorrectionWord;
        originalTypedWord = source.getOriginalTypedWord();
        textRewriter = source.textRewriter;
        updateCodePointCount();
    }

    private final void updateCodePointCount() {
        // Counts a surrogate pair as one code point. For example, "a😀" has length 3 but a count of
        // 2.
        codePointCount = typedWord.codePointCount(0, typedWord.length());
    }

    /**
     * Runs after a deletion. A positive count means the deleted char was a trailing apostrophe, so
     * the count only drops by one. Otherwise the remaining trailing apostrophes are counted
     * afresh: deleting "x" from "don'x" gives 1. The cursor is then put at the end.
     */
    private void updateApostropheState() {
        if (getSize() == 0) {
            isAutoCapitalized = false;
        }

        if (apostropheCount > 0) {
            --apostropheCount;
        } else {
            int pos = typedWord.length();
            while (pos > 0) {
                pos = typedWord.offsetByCodePoints(pos, -1);
                if ('\'' == typedWord.codePointAt(pos)) {
                    ++apostropheCount;
                } else {
                    break;
                }
            }
        }
        cursorPosition = codePointCount;
        typedWordOverride = null;
    }

    /**
     * @return the number of code points in the typed word
     */
    public final int getSize() {
        return codePointCount;
    }

    public void setInputStyle(int style) {
        inputStyle = style;
    }

    public void setAutoCorrectionWord(String word) {
        autoCorrectionWord = word;
    }
    
    /**
     * Returns whether the word is composing or not.
     */
    public final boolean isComposing() {
        return getSize() > 0;
    }

    public DictionaryResult commitToWord(final int commitType,
            final String committedWord, final String separator, final String previousWord) {
        // The old array goes to the result and a fresh one replaces it, so later typing does not
        // overwrite the committed codes.
        final int[] codePoints = this.codePoints;
        this.codePoints = new int[MAX_WORD_LENGTH];
        final DictionaryResult result = new DictionaryResult(
                codePoints,
                inputPointers,
                typedWord.toString(),
                committedWord,
                separator,
                previousWord,
                inputStyle);
        inputPointers.reset();
        // Commit types 1 and 2 keep the result valid. Any other type invalidates it.
        if (commitType != 2 && commitType != 1) {
            result.invalidate();
        }
        upperCaseCount = 0;
        digitCount = 0;
        hasPointers = false;
        typedWord.setLength(0);
        codePointCount = 0;
        apostropheCount = 0;
        isAutoCapitalized = false;
        // recentInput and originalTypedWord are not cleared here.
        inputStyle = 0;
        updateCodePointCount();
        typedWordOverride = null;
        cursorPosition = 0;
        isBatchInput = false;
        autoCorrectionWord = null;
        return result;
    }

    public ComposedData getComposedData() {
        return new ComposedData(getInputPointers(), hasPointersSet(), typedWord.toString());
    }

    /** The rules typed text is rewritten by (Vietnamese Telex), or null to keep it as typed. */
    public void setTextRewriter(TextRewriter textRewriter) {
        this.textRewriter = textRewriter;
    }

    public void setCursorPosition(int cursorPosition) {
        this.cursorPosition = cursorPosition;
    }

    public void addCodePoint(int codePoint, int x, int y) {
        // size is the count before this char. It is used as the pointer index and as the
        // auto-capitalization position.
        int size = getSize();
        if (textRewriter != null) {
            final String c = new String(Character.toChars(codePoint));
            int startPos = 0;
            String initialTypedWord = typedWord.toString();
            // Only the last contextLength UTF-16 chars of the word, plus the new char, are shown
            // to the rewriter. The history passed in does not yet include this char.
            if (typedWord.length() > textRewriter.getContextLength()) {
                startPos = typedWord.length() - textRewriter.getContextLength();
            }
            final String input = typedWord.substring(startPos) + c;
            final String output = textRewriter.rewrite(input, recentInput, false);

            final int divIndex = TextRewriter.commonPrefixLength(input, output);
            // The tail of output after the shared prefix replaces typedWord from startPos +
            // divIndex to its end. If replace throws, typedWord stays unchanged and the error is
            // only logged.
            final String replacement = output.substring(divIndex);

            try {
                typedWord.replace(startPos + divIndex, typedWord.length(), replacement);
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                StringBuilder sb = new StringBuilder();
                sb.append("initialTypedWord:" + initialTypedWord);
                sb.append(" c:" + c);
                sb.append(" startPos:" + startPos);
                sb.append(" input:" + input);
                sb.append(" replacement:" + replacement);
                sb.append(" divIndex:" + divIndex);
                Log.d("Sam", sb.toString());
                ErrorLogger.report(sb.toString(), e);
            }
            // History is trimmed to the last historyLength chars after the new char is added.
            recentInput += c;
            if (recentInput.length() > textRewriter.getHistoryLength()) {
                recentInput = recentInput.substring(recentInput.length() - textRewriter.getHistoryLength());
            }
            updateCodePointCount();
            cursorPosition = codePointCount;
            // The whole mirror is rebuilt from the rewritten word. Codes here keep their case,
            // unlike the plain path, and at most MAX_WORD_LENGTH are written.
            if (size < MAX_WORD_LENGTH) {
                for (int i = 0, len = (codePointCount < MAX_WORD_LENGTH ? codePointCount : MAX_WORD_LENGTH); i < len; ++i) {
                    codePoints[i] = typedWord.codePointAt(typedWord.offsetByCodePoints(0, i));
                    if (!hasPointers) {
                        // Rewritten text has no real touch positions, so -5, -5 is stored for each
                        // code point.
                        inputPointers.addPointerAt(i, -5, -5, 0, 0);
                    }
                }
            }
        } else {
            typedWord.appendCodePoint(codePoint);
            updateCodePointCount();
            cursorPosition = codePointCount;
            if (size < MAX_WORD_LENGTH) {
                // Codes of 32 and above are stored lower-cased. For example, 'A' (65) is stored as
                // 'a', and control codes are kept as they are.
                codePoints[size] = codePoint >= 32 ? Character.toLowerCase(codePoint) : codePoint;
                if (!hasPointers) {
                    inputPointers.addPointerAt(size, x, y, 0, 0);
                }
            }
        }
        // The counters below use the code point as typed, not any rewritten text.
        isAutoCapitalized = computeAutoCapitalized(size, codePoint, isAutoCapitalized);
        if (Character.isUpperCase(codePoint)) ++upperCaseCount;
        if (Character.isDigit(codePoint)) ++digitCount;
        if ('\'' == codePoint) {
            ++apostropheCount;
        } else {
            apostropheCount = 0;
        }
        typedWordOverride = null;
    }

    /**
     * Uses the key's center as the touch point. It falls back to (-1, -1) when there is no layout
     * or the key is not found.
     */
    public void addKeyCode(final int keyValue, final KeyboardLayout layout) {
        int x = -1, y = -1;
        if (layout != null) {
            BaseKeyItem key = layout.getKey(keyValue);
            if (key != null) {
                x = key.getX() + key.getWidth() / 2;
                y = key.getY() + key.getHeight() / 2;
            }
        }
        addCodePoint(keyValue, x, y);
    }

    /**
     * Setting hasPointers stops addCodePoint from adding its own pointers afterwards.
     */
    public void setInputPointers(final InputPointers inputPointers) {
        this.inputPointers.set(inputPointers);
        hasPointers = true;
    }

    /**
     * Each code point goes through addKeyCode, so pointers come from key centers. isBatchInput is
     * set only after the loop because reset clears it.
     */
    public void setComposingSequence(final CharSequence composingSequence, final KeyboardLayout layout) {
        reset();

        final int len = composingSequence.length();
        for (int i = 0; i < len; i = Character.offsetByCodePoints(composingSequence, i, 1)) {
            final int codePoint = Character.codePointAt(composingSequence, i);
            addKeyCode(codePoint, layout);
        }
        isBatchInput = true;
    }

    public void setTypedWord(final String word) {
        reset();
        // Set after reset, so the added code points record no pointers.
        hasPointers = true;
        final int len = word.length();
        for (int i = 0; i < len; i = Character.offsetByCodePoints(word, i, 1)) {
            final int codePoint = Character.codePointAt(word, i);
            addCodePoint(codePoint, -1, -1);
        }
    }

    /**
     * Clears the composing state.
     */
    public void reset() {
        typedWord.setLength(0);
        typedWordOverride = null;
        upperCaseCount = 0;
        digitCount = 0;
        isAutoCapitalized = false;
        apostropheCount = 0;
        isBatchInput = false;
        hasPointers = false;
        cursorPosition = 0;
        autoCorrectionWord = null;
        originalTypedWord = null;
        updateCodePointCount();
    }


    public void setCommittedWord(String key) {
        typedWordOverride = key;
    }

	/**
	 * stepSize is in UTF-16 chars while cursorPosition is in code points. The loop walks code
	 * points and adds up their char counts. The move fails if it would end inside a surrogate pair
	 * or runs past either end. In "a😀b" with the cursor at 1, a step of 1 reaches 2 and returns
	 * false, while a step of 2 moves the cursor to 2.
	 */
	public boolean moveCursor(final int stepSize) {
        int stepBase;
        int targetCursorPosition = cursorPosition;
        final int[] codePoints;
        // At MAX_WORD_LENGTH or more the mirror cannot hold every code point, so the codes are
        // recomputed from typedWord.
        if (codePointCount >= MAX_WORD_LENGTH) {
            codePoints = CodePointUtils.toCodePoints(typedWord.toString());
        } else {
            codePoints = this.codePoints;
        }

        if (stepSize >= 0) {
            for (stepBase = 0;
                    (stepBase < stepSize) && (targetCursorPosition < codePointCount);
                    ++targetCursorPosition) {
                stepBase += Character.charCount(codePoints[targetCursorPosition]);
            }
        } else {
            for (stepBase = 0;
                    (stepBase > stepSize) && (targetCursorPosition > 0);
                    ) {
                --targetCursorPosition;
                stepBase -= Character.charCount(codePoints[targetCursorPosition]);
            }
        }
        if (stepBase != stepSize) {
            return false;
        } else {
            cursorPosition = targetCursorPosition;
            return true;
        }
    }

    public InputPointers getInputPointers() {
        return inputPointers;
    }

    /**
     * Check if the cursor is not at the end of the word.
     *
     * @return true if the cursor is somewhere in the middle of the word.
     */
    public boolean isCursorMoved() {
        return cursorPosition != codePointCount;
    }

    /**
     * Delete the last code point from the composing word.
     */
    public boolean deleteLast() {
        // Deleting from an empty word still runs updateApostropheState and returns false.
        // codePoints and inputPointers are not shortened.
        final int size = getSize();
        if (size > 0) {
            int lastIndex = typedWord.length();
            // The UTF-16 length can never be below the code-point count, so a smaller length means
            // the state is inconsistent.
            if (lastIndex < size) {
                throw new RuntimeException("In WordComposer: mCodes and mTypedWords have non-matching lengths");
            }
            int codePoint = typedWord.codePointBefore(lastIndex);
            // A supplementary code point takes two chars, so both are removed.
            if (Character.isSupplementaryCodePoint(codePoint)) {
                typedWord.delete(lastIndex - 2, lastIndex);
            } else {
                typedWord.deleteCharAt(lastIndex - 1);
            }
            if (Character.isUpperCase(codePoint)) {
                --upperCaseCount;
            }
            if (Character.isDigit(codePoint)) {
                --digitCount;
            }
            updateCodePointCount();
        }
        updateApostropheState();
        return size > 0;
    }

    /**
     * Returns the word as it was typed, without any correction applied.
     */
    public String getTypedWord() {
        return typedWord.toString();
    }

    public boolean isAutoCapitalized() {
        return isAutoCapitalized;
    }

    public int getApostropheCount() {
        return apostropheCount;
    }

    /**
     * Returns true if every character is upper case; for at most one character the input style
     * decides.
     */
    public boolean isAllUpperCase() {
        // For zero or one code point the answer depends only on inputStyle being 7 or 3.
        if (getSize() <= 1) {
            return inputStyle == 7
                    || inputStyle == 3;
        }
        return upperCaseCount == getSize();
    }

    public int getInputStyle() {
        return inputStyle;
    }

    public boolean hasShiftStyle() {
        // Returns true for input styles 5 and 1.
        return inputStyle == 5
                || inputStyle == 1;
    }

    /**
     * Returns true if more than one character is upper case, otherwise returns false.
     */
    public boolean hasMultipleUpperCase() {
        return upperCaseCount > 1;
    }

    /**
     * Returns true if there is at least one digit in this composer.
     */
    public boolean hasDigits() {
        return digitCount > 0;
    }

    public boolean isGestureStyle() {
        // Returns true for input styles 7 and 5.
        return inputStyle == 7
                || inputStyle == 5;
    }

    public String getCommittedWord() {
        return typedWordOverride;
    }

    public boolean isBatchInput() {
        return isBatchInput;
    }

    public boolean hasPointersSet() {
        return hasPointers;
    }

    public String getAutoCorrectionWord() {
        return autoCorrectionWord;
    }

    public String getOriginalTypedWord() {
        return originalTypedWord;
    }
}
