/*
 * Bundles one lookup's input: the touch points, the gesture flag, and the typed word, which is
 * never null after construction. fillIndexes copies that word into a caller's buffer, one code
 * point per slot.
 */
package com.nordara.inputmethod;

/**
 * What the engine gets for one lookup: the touch points, whether they form a gesture, and the
 * typed word.
 */
public final class ComposedData {
    public final InputPointers pointers;
    public final boolean isBatchInput;
    public final String typedWord;

    public ComposedData(InputPointers pointers, boolean isBatchInput, String typedWord) {
        this.pointers = pointers;
        this.isBatchInput = isBatchInput;
        this.typedWord = typedWord == null ? "" : typedWord;
    }

    /**
     * Writes the code points of the typed word into dest and returns how many were written, or -1
     * when the word does not fit.
     */
    public int fillIndexes(int[] dest) {
        // Counting code points first makes the size check exact. A character outside the BMP takes
        // two chars but one slot, so a four-char string can need only three slots.
        int count = typedWord.codePointCount(0, typedWord.length());
        if (count > dest.length) {
            return -1;
        }
        int index = 0;
        for (int i = 0; i < typedWord.length(); i = typedWord.offsetByCodePoints(i, 1)) {
            dest[index++] = typedWord.codePointAt(i);
        }
        return count;
    }
}
