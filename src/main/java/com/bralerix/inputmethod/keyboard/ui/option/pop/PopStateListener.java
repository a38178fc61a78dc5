/*
 * A single callback that receives the PopOptionView whose state changes.
 */
package com.bralerix.inputmethod.keyboard.ui.option.pop;

/**
 * Told when a sub-page is about to show or hide.
 */
public interface PopStateListener {
    void onPopStateChanged(PopOptionView popOptionView);
}
