/*
 * Wraps one view handed in at construction and returns that same view; it cannot be replaced.
 */
package com.bralerix.inputmethod.keyboard.ui.option.content;

import android.view.View;

/**
 * The view of an option sub-page.
 */
public class PopViewContent {

    private final View view;

    public PopViewContent(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
