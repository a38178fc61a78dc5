/*
 * A sub-page that shows itself in a parent container and can hide. By default, a dismiss request
 * hides it from the container it is given.
 */
package com.bralerix.inputmethod.keyboard.ui.option.pop;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A sub-page of the option menu shown inside the menu's pop container. A dismiss request from the
 * menu hides the page.
 */
public interface IPopOption extends PopDismissHandler {

    void show(Context context, ViewGroup parent, int anchorId, String type);

    void hide(ViewGroup parent);

    boolean isShowing();

    @Override
    default void onDismissRequest(ViewGroup container) {
        hide(container);
    }
}
