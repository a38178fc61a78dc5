package com.android.inputmethod.latin;

import android.content.Context;

import com.nordara.inputmethod.NgramContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Hinglish (romanised Hindi) neural model, which can't be had here: no model
 * file ships with the app, so it never loads and predicts nothing.
 */
public class HinglishModel {
    private boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    /** There is no model to load; it stays unloaded. */
    public void load(Context context) {
        loaded = false;
    }

    public void release() {
        loaded = false;
    }

    public List<Candidate> predict(String localeTag, String typedWord, NgramContext ngramContext) {
        return new ArrayList<>();
    }

    public static class Candidate {
        public final String word;
        public final float score;

        public Candidate(String word, float score) {
            this.word = word;
            this.score = score;
        }
    }
}
