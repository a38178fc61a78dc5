/*
 * A single callback asking its implementer to take its page out of the given container.
 */
package com.bralerix.inputmethod.keyboard.ui.option.pop;

import android.view.ViewGroup;

/**
 * Tag object of a sub-page view; asked to take its page out of the container.
 */
public interface PopDismissHandler {
    void onDismissRequest(ViewGroup container);
}
