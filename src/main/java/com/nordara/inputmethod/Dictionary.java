/*
 * Base of every suggestion source. Subclasses must say whether a word is valid, and may allow a
 * phrase's first word to be auto-committed, which the base always refuses.
 */
package com.nordara.inputmethod;

import com.nordara.inputmethod.SuggestedWords.SuggestedWordInfo;

/**
 * Anything a suggestion can come from. The source of every SuggestedWordInfo is one of these.
 */
public abstract class Dictionary {

    public abstract boolean isValidWord(String word);

    /**
     * Whether the first word of a multi-word candidate from this dictionary may be committed while
     * the gesture goes on. A dictionary that cannot tell says no.
     */
    public boolean shouldAutoCommit(SuggestedWordInfo candidate) {
        return false;
    }
}
