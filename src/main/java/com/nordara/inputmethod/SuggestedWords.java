/*
 * Carries one ranked list of SuggestedWordInfo entries, with flags about the typed word and
 * auto-correction and an optional sequence number. The list is a public field, read through index
 * getters that throw for an index out of range. getAutoCommitCandidate looks only at entry 0 and
 * leaves the decision to the entry. Each entry records its text, score, kind bits and where on the
 * touch path a second word starts.
 */
package com.nordara.inputmethod;

import java.util.ArrayList;

/**
 * One list of suggestions as shown on the strip. Entry 0 is the typed word when there is one; when
 * willAutoCorrect is set, entry 1 is the word a separator commits instead.
 */
public class SuggestedWords {
    public static final int NOT_A_SEQUENCE_NUMBER = -1;

    /**
     * One shared instance with every flag off, so nothing may be added to its list.
     */
    public static final SuggestedWords EMPTY = new SuggestedWords(
            new ArrayList<SuggestedWordInfo>(0), false, false, false, false, false);

    public final ArrayList<SuggestedWordInfo> suggestedWordInfoList;
    public final boolean typedWordValid;
    public final boolean willAutoCorrect;
    public final boolean isObsolete;
    public final boolean isPrediction;
    /**
     * NOT_A_SEQUENCE_NUMBER, which is -1, when the shorter constructor is used.
     */
    public final int sequenceNumber;

    public SuggestedWords(ArrayList<SuggestedWordInfo> suggestedWordInfoList, boolean typedWordValid,
                          boolean willAutoCorrect, boolean isPunctuationSuggestions,
                          boolean isObsolete, boolean isPrediction, int sequenceNumber) {
        this.suggestedWordInfoList = suggestedWordInfoList;
        this.typedWordValid = typedWordValid;
        this.willAutoCorrect = willAutoCorrect;
        this.isObsolete = isObsolete;
        this.isPrediction = isPrediction;
        this.sequenceNumber = sequenceNumber;
    }

    public SuggestedWords(ArrayList<SuggestedWordInfo> suggestedWordInfoList, boolean typedWordValid,
                          boolean willAutoCorrect, boolean isPunctuationSuggestions,
                          boolean isObsolete, boolean isPrediction) {
        this(suggestedWordInfoList, typedWordValid, willAutoCorrect, isPunctuationSuggestions,
                isObsolete, isPrediction, NOT_A_SEQUENCE_NUMBER);
    }

    public boolean willAutoCorrect() {
        return willAutoCorrect;
    }

    public int size() {
        return suggestedWordInfoList.size();
    }

    public boolean isEmpty() {
        return suggestedWordInfoList.isEmpty();
    }

    public String getWord(int index) {
        return suggestedWordInfoList.get(index).word;
    }

    public SuggestedWordInfo getInfo(int index) {
        return suggestedWordInfoList.get(index);
    }

    /**
     * The first entry when it is a phrase whose first word may be committed during a gesture: it
     * must know where its second word starts on the path. Otherwise null.
     */
    public SuggestedWordInfo getAutoCommitCandidate() {
        // An empty list has no candidate, so null is returned before get(0) could throw.
        if (suggestedWordInfoList.isEmpty()) {
            return null;
        }
        SuggestedWordInfo candidate = suggestedWordInfoList.get(0);
        return candidate.isEligibleForAutoCommit() ? candidate : null;
    }

    @Override
    public String toString() {
        return "SuggestedWords{willAutoCorrect=" + willAutoCorrect + ", typedWordValid="
                + typedWordValid + ", words=" + suggestedWordInfoList + "}";
    }

    /**
     * One suggestion. The kind is the low 8 bits of kindAndFlags.
     */
    public static class SuggestedWordInfo {
        public static final int KIND_MASK_KIND = 0xFF;

        public static final int KIND_CORRECTION = 1;
        public static final int KIND_COMPLETION = 2;
        public static final int KIND_PREDICTION = 8;
        /** The typed word itself is in the dictionary. */
        public static final int KIND_EXACT_MATCH = 7;

        public final String word;
        public final String prevWordsContext;
        public final int score;
        public final int kindAndFlags;
        /** The dictionary the word came from; the same object under both names. */
        public final Dictionary sourceDictionary;
        public final int touchPointIndex;
        public final int autoCommitFirstWordConfidence;
        /** Set by the engine when this entry should replace the typed word on a separator. */
        public boolean hasAutoCorrection;

        public SuggestedWordInfo(String word, String prevWordsContext, int score, int kindAndFlags,
                                 Dictionary sourceDictionary, int touchPointIndex,
                                 int autoCommitFirstWordConfidence) {
            // The word is required because getWord, toString and isEligibleForAutoCommit read it
            // without a null check.
            if (word == null) {
                throw new IllegalArgumentException("A suggestion needs a word");
            }
            this.word = word;
            this.prevWordsContext = prevWordsContext;
            this.score = score;
            this.kindAndFlags = kindAndFlags;
            this.sourceDictionary = sourceDictionary;
            this.touchPointIndex = touchPointIndex;
            this.autoCommitFirstWordConfidence = autoCommitFirstWordConfidence;
        }

        public int getKind() {
            // Example: kindAndFlags 0x102 gives kind 2, a completion; the bits above the low byte
            // are flags and are dropped here.
            return kindAndFlags & KIND_MASK_KIND;
        }

        public boolean isKindOf(int kind) {
            return getKind() == kind;
        }

        public boolean isEligibleForAutoCommit() {
            // All three must hold: a source dictionary, a split point after the first touch point
            // (index 0 does not count), and a space after the first character. "new york" with
            // touchPointIndex 12 qualifies, but " york" does not because its space is at 0.
            return sourceDictionary != null && touchPointIndex > 0 && word.indexOf(' ') > 0;
        }

        @Override
        public String toString() {
            return word + "(" + score + "," + getKind() + ")";
        }
    }
}
