/*
 * Plays the keyboard's key-press feedback through the shared AudioHapticManager when a keyboard
 * item view is tapped.
 */
package com.bralerix.utils;

import android.view.View;

import com.android.inputmethod.latin.AudioHapticManager;

public final class ViewClickUtils {

    private ViewClickUtils() {
    }

    /** Key-press feedback (haptic and click sound, as set) for a tap on a keyboard item. */
    public static void handleClick(View view) {
        AudioHapticManager.getInstance().performKeyFeedback(0, view);
    }
}
