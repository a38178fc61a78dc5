/*
 * Null-guarded wrapper around View.setTranslationX for callers holding views that may not exist
 * yet.
 */
package com.bralerix.inputmethod.keyboard.ui.common;

import android.view.View;

/**
 * Small view helpers shared by the keyboard UI.
 */
public class ViewUtils {

    /**
     * A null view is ignored.
     */
    public static void setTranslationX(View view, float translationX) {
        if (view != null) {
            view.setTranslationX(translationX);
        }
    }
}
