/*
 * A single shared instance, reached through getInstance, receives on/off switches for the pinyin
 * strip's candidate list and its predictions.
 */
package com.android.inputmethod.pinyin;

/**
 * What the Chinese (pinyin) input shows on the strip: its candidate list and its next-word
 * predictions. The paste entry switches both off while it offers clipboard text there.
 */
public final class PinyinStripState {
    private static final PinyinStripState INSTANCE = new PinyinStripState();

    private PinyinStripState() {
    }

    public static PinyinStripState getInstance() {
        return INSTANCE;
    }

    public void setCandidatesShown(boolean shown) {
    }

    public void setPredictionsShown(boolean shown) {
    }
}
