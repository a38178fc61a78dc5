/*
 * Holds either the words before the cursor or, when built from predictions, parallel arrays of
 * predicted words and scores. The public constructors copy the arrays they are given. The shared
 * NONE, EMPTY and DEFAULT differ only in validity and in whether they hold the sentence-start
 * marker. Readers index previous words from 1 and can copy them as code points into caller buffers
 * with fillContext.
 */
package com.nordara.inputmethod;

import java.util.Arrays;

/**
 * The words before the one being typed, nearest first (getWord(1) / getPrevWord(1) is the word
 * right before the cursor). A context built by the language model instead carries its predicted
 * next words with their scores.
 */
public class NgramContext {
    /** Has no valid content; lookups treat it as "no context". */
    public static final NgramContext NONE = new NgramContext(false, new WordInfo[0], null, null);
    /** A valid context with no previous word. */
    public static final NgramContext EMPTY = new NgramContext(true, new WordInfo[0], null, null);
    /** The start of a sentence. */
    public static final NgramContext DEFAULT = new NgramContext(true,
            new WordInfo[]{WordInfo.BEGINNING_OF_SENTENCE}, null, null);

    public enum InputType {
        IsComposingWord, IsPredict, IsComposingDigit, IsComposingUnknown
    }

    private final boolean valid;
    private final WordInfo[] prevWords;
    private final String[] predictedWords;
    private final int[] predictedScores;

    private NgramContext(boolean valid, WordInfo[] prevWords, String[] predictedWords,
                         int[] predictedScores) {
        this.valid = valid;
        this.prevWords = prevWords;
        this.predictedWords = predictedWords;
        this.predictedScores = predictedScores;
    }

    public NgramContext(WordInfo[] prevWords) {
        // A null array gives a context with no previous words. Cloning keeps later changes to the
        // caller's array out of this context.
        this(true, prevWords == null ? new WordInfo[0] : prevWords.clone(), null, null);
    }

    /** Copies the arrays, since callers reuse them. */
    public NgramContext(String[] predictedWords, int[] predictedScores) {
        this(true, new WordInfo[0], predictedWords == null ? new String[0]
                        : Arrays.copyOf(predictedWords, predictedWords.length),
                predictedScores == null ? new int[0]
                        : Arrays.copyOf(predictedScores, predictedScores.length));
    }

    /** A context with no words that holds at most maxPrevWordCount of them. */
    public static NgramContext create(int maxPrevWordCount) {
        return new NgramContext(new WordInfo[0]);
    }

    public boolean isValid() {
        return valid;
    }

    public void setInputType(InputType inputType) {
    }

    /** Number of previous words. */
    public int getSize() {
        return prevWords.length;
    }

    /** True when there is at least one real previous word. */
    public boolean hasContext() {
        for (WordInfo info : prevWords) {
            // The sentence-start marker and null or empty words do not count, so DEFAULT has size
            // 1 but no context.
            if (info.isRealWord()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The n-th previous word, 1-based. "" for the start of a sentence, null when there is none.
     */
    public String getPrevWord(int n) {
        // Position 0, negative positions and positions past the last word all give null rather
        // than an exception.
        if (n < 1 || n > prevWords.length) {
            return null;
        }
        WordInfo info = prevWords[n - 1];
        return info.isBeginningOfSentence ? "" : info.word;
    }

    public String getWord(int n) {
        return getPrevWord(n);
    }

    /**
     * Writes the code points of each previous word into ids[i] (as far as it holds) and their
     * counts into lengths[i]; missing words get length 0.
     */
    public void fillContext(int[][] ids, int[] lengths) {
        for (int i = 0; i < ids.length && i < lengths.length; i++) {
            // Example: with previous words "the" and "cat", ids of length 3 and rows of length 2,
            // ids[0] gets t, h with length 2 and ids[1] gets c, a. lengths[2] is 0. A sentence
            // start or a null row also gives length 0.
            String word = i < prevWords.length ? getPrevWord(i + 1) : null;
            int count = 0;
            if (word != null && ids[i] != null) {
                for (int j = 0; j < word.length() && count < ids[i].length;
                     j = word.offsetByCodePoints(j, 1)) {
                    ids[i][count++] = word.codePointAt(j);
                }
            }
            lengths[i] = count;
        }
    }

    /** Words the language model predicts to come next, best first; empty for other contexts. */
    public String[] getPredictedWords() {
        // The stored array itself is returned, not a copy.
        return predictedWords == null ? new String[0] : predictedWords;
    }

    public int[] getPredictedScores() {
        return predictedScores == null ? new int[0] : predictedScores;
    }

    @Override
    public String toString() {
        return "NgramContext{valid=" + valid + ", prevWords=" + Arrays.toString(prevWords) + "}";
    }

    public static final class WordInfo {
        /**
         * Carries no word; getPrevWord turns it into "" and toString into <s>.
         */
        public static final WordInfo BEGINNING_OF_SENTENCE = new WordInfo(null, true);

        public final String word;
        public final boolean isBeginningOfSentence;

        public WordInfo(String word) {
            this(word, false);
        }

        private WordInfo(String word, boolean isBeginningOfSentence) {
            this.word = word;
            this.isBeginningOfSentence = isBeginningOfSentence;
        }

        public boolean isRealWord() {
            return !isBeginningOfSentence && word != null && word.length() > 0;
        }

        @Override
        public String toString() {
            return isBeginningOfSentence ? "<s>" : String.valueOf(word);
        }
    }
}
