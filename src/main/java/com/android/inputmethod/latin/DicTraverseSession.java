/*
 * Holds the per-lookup buffers of the Google engine and the native session that uses them; the
 * constructor creates and initialises the session, and close releases it once.
 */
package com.android.inputmethod.latin;

import com.android.inputmethod.latin.state.WordState;

import java.util.Locale;

/**
 * Buffers and native state of one lookup session of the Google engine. The native side comes
 * with the engine's JNI library, which is not part of this build.
 */
public final class DicTraverseSession {
    /**
     * These three limits size every buffer below: 18 results, 48 entries per word and 3 previous
     * words.
     */
    private static final int MAX_RESULTS = 18;
    private static final int MAX_WORD_LENGTH = 48;
    private static final int MAX_PREV_WORD_COUNT = 3;

    public final int[] indexes = new int[MAX_WORD_LENGTH];
    public final int[][] contextIds = new int[MAX_PREV_WORD_COUNT][MAX_WORD_LENGTH];
    public final int[] contextLengths = new int[MAX_PREV_WORD_COUNT];
    public final WordState wordState = new WordState();
    public final float[] confidences = new float[1];
    /**
     * MAX_RESULTS × MAX_RESULTS = 324 ints, room for 18 blocks of 18.
     */
    public final int[] outputChars = new int[MAX_RESULTS * MAX_RESULTS];
    public final int[] outputScores = new int[MAX_RESULTS];
    public final int[] outputIndexes = new int[MAX_RESULTS];
    public final int[] outputKinds = new int[MAX_RESULTS];
    public final int[] outputCounts = new int[1];

    private long nativePtr;

    public DicTraverseSession(Locale locale, long dictPtr, long dictSize) {
        // A null locale is passed as an empty string.
        nativePtr = setDicTraverseSessionNative(locale == null ? "" : locale.toString(), dictSize);
        // Initialised with no previous word: a null array of length 0.
        initDicTraverseSessionNative(nativePtr, dictPtr, null, 0);
    }

    private static native long setDicTraverseSessionNative(String locale, long dictSize);

    private static native void initDicTraverseSessionNative(long nativePtr, long dictPtr,
                                                            int[] prevWord, int prevWordLength);

    private static native void releaseDicTraverseSessionNative(long nativePtr);

    public long getNativePtr() {
        return nativePtr;
    }

    public void close() {
        // Zeroing the pointer makes a second close do nothing, and getNativePtr returns 0
        // afterwards.
        if (nativePtr != 0) {
            releaseDicTraverseSessionNative(nativePtr);
            nativePtr = 0;
        }
    }
}
