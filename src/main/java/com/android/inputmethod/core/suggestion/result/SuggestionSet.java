/*
 * Keeps a sorted, bounded collection of suggestions: adding past the capacity drops the
 * lowest-ranked entries.
 */
package com.android.inputmethod.core.suggestion.result;

import com.nordara.inputmethod.SuggestedWords.SuggestedWordInfo;

import java.util.Comparator;
import java.util.TreeSet;

/**
 * Suggestions ordered best first: higher score first, then alphabetically. The same word with the
 * same score is kept once; the same word with other scores stays for the caller to merge.
 */
public class SuggestionSet extends TreeSet<SuggestedWordInfo> {
    private static final Comparator<SuggestedWordInfo> ORDER = new Comparator<SuggestedWordInfo>() {
        @Override
        public int compare(SuggestedWordInfo a, SuggestedWordInfo b) {
            if (a.score != b.score) {
                // The higher score sorts first; an equal score and an equal word compare as 0, so
                // the set holds them as one entry.
                return a.score > b.score ? -1 : 1;
            }
            return a.word.compareTo(b.word);
        }
    };

    private final int capacity;

    public SuggestionSet(int capacity) {
        super(ORDER);
        this.capacity = capacity;
    }

    /** Adds the info; past the capacity the worst entry is dropped. */
    @Override
    public boolean add(SuggestedWordInfo info) {
        boolean added = super.add(info);
        while (size() > capacity) {
            // The last entry is the worst one: the lowest score, then the latest alphabetically.
            pollLast();
        }
        // True only when the info was new and survived trimming: with capacity 2 holding scores 90
        // and 80, adding 70 drops it at once and returns false.
        return added && contains(info);
    }
}
