/*
 * Carries the preceding-word context of one lookup together with extra contexts kept by name; the
 * main context is fixed at construction, while named ones can be added later.
 */
package com.android.inputmethod.core.suggestion;

import com.nordara.inputmethod.NgramContext;

import java.util.HashMap;

/**
 * The context of one lookup: the words before the cursor, plus named contexts that engines add
 * (e.g. "main" from the language model).
 */
public class SuggestionContext {
    private final NgramContext ngramContext;
    private final HashMap<String, NgramContext> namedContexts = new HashMap<>();

    public SuggestionContext(NgramContext ngramContext) {
        // A null context becomes NgramContext.EMPTY, so getNgramContext() never returns null.
        this.ngramContext = ngramContext == null ? NgramContext.EMPTY : ngramContext;
    }

    public NgramContext getNgramContext() {
        return ngramContext;
    }

    /**
     * Synchronized like the getter; a second put under the same key replaces the first.
     */
    public synchronized void setNgramContext(String key, NgramContext context) {
        namedContexts.put(key, context);
    }

    /** The context stored under key, or null. */
    public synchronized NgramContext getNgramContext(String key) {
        return namedContexts.get(key);
    }
}
