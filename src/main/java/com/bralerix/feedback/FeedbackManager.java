/*
 * Gives key-press feedback through a lazily created shared instance that passes each request on to
 * AudioHapticManager's own instance.
 */
package com.bralerix.feedback;

import com.android.inputmethod.latin.AudioHapticManager;

/**
 * Key-press feedback (vibration and sound, as the settings say) for taps outside the key area.
 */
public class FeedbackManager {

    private static FeedbackManager instance;

    /**
     * Synchronized so that two threads asking at once still get one shared instance.
     */
    public static synchronized FeedbackManager getInstance() {
        if (instance == null) {
            instance = new FeedbackManager();
        }
        return instance;
    }

    /** Same feedback as an ordinary letter key. */
    public void performKeyFeedback() {
        AudioHapticManager.getInstance().performKeyFeedback(0, null);
    }
}
