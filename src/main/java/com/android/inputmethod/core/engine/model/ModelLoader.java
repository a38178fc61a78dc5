/*
 * A contract for asynchronous model loading: load starts the work, the listener receives either a
 * failure or the parsed vocabularies and model bytes, and release silences it.
 */
package com.android.inputmethod.core.engine.model;

import android.content.Context;

import java.util.Map;

/**
 * Loads a language model file in the background and reports the result once.
 */
public interface ModelLoader {
    void load(Context context, LoadListener listener);

    /** Stops a load in progress; no result is reported afterwards. */
    void release();

    interface LoadListener {
        void onLoadFailed();

        void onLoaded(Map<String, Integer> wordToId, Map<String, Integer> unigramIds,
                      Map<Integer, String> idToWord, byte[] modelBytes);
    }
}
