package com.android.inputmethod.latin.performance;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.logging.TraceLogger;

/**
 * Counts how the suggestion strip is used between two keyboard hides: typed-word updates, picks by
 * strip position, predictions shown, strip clears and input views. report sends the counts and
 * starts over.
 */
public class LatinInputTracker {

    private static final LatinInputTracker instance = new LatinInputTracker();

    /** Picks at positions 0, 1, 2 and beyond. */
    private final int[] picks = new int[4];
    private int updates;
    private int predictions;
    private int clears;
    private int inputViews;
    private int windowShows;
    /** Picks made while a word was being typed (the others pick a prediction). */
    private int picksWhileTyping;
    private String typedWord;
    private String packageName;

    public static LatinInputTracker getInstance() {
        return instance;
    }

    public synchronized void onStartInputView(EditorInfo info) {
        inputViews++;
        packageName = info != null ? info.packageName : null;
        typedWord = null;
    }

    public synchronized void onFinishInputView() {
        typedWord = null;
    }

    public synchronized void onWindowShown() {
        windowShows++;
    }

    /** The composing word changed after a key press. */
    public synchronized void onUpdate(int keyCode, String word) {
        updates++;
        typedWord = word;
    }

    public synchronized void setTypedWord(String word) {
        typedWord = word;
    }

    public synchronized void onPick(int position, String[] shownWords) {
        picks[Math.max(0, Math.min(position, picks.length - 1))]++;
        if (!TextUtils.isEmpty(typedWord)) {
            picksWhileTyping++;
        }
        typedWord = null;
    }

    /** Next-word predictions are about to replace the strip. */
    public synchronized void clearSuggestionsIfNeeded() {
        predictions++;
        typedWord = null;
    }

    /** The strip was emptied; afterTyping tells a clear while typing from one on reset. */
    public synchronized void clearStrip(boolean afterTyping) {
        if (afterTyping) {
            clears++;
        }
        typedWord = null;
    }

    public synchronized void reset() {
        typedWord = null;
    }

    public void report() {
        Analytics.AnalyticsParams params;
        synchronized (this) {
            if (updates == 0 && predictions == 0 && picks[0] + picks[1] + picks[2] + picks[3] == 0) {
                return;
            }
            params = Analytics.newParams()
                    .put("updates", String.valueOf(updates))
                    .put("pick_0", String.valueOf(picks[0]))
                    .put("pick_1", String.valueOf(picks[1]))
                    .put("pick_2", String.valueOf(picks[2]))
                    .put("pick_more", String.valueOf(picks[3]))
                    .put("picks_while_typing", String.valueOf(picksWhileTyping))
                    .put("predictions", String.valueOf(predictions))
                    .put("clears", String.valueOf(clears))
                    .put("input_views", String.valueOf(inputViews))
                    .put("shows", String.valueOf(windowShows));
            if (!TextUtils.isEmpty(packageName)) {
                params.put("package", packageName);
            }
            updates = predictions = clears = inputViews = windowShows = picksWhileTyping = 0;
            for (int i = 0; i < picks.length; i++) {
                picks[i] = 0;
            }
        }
        TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard_input", "suggestion_strip", "tech", params);
    }
}
