/*
 * Describes a long-press panel that an owner shows over a parent view, feeds the opening pointer's
 * down, move and up events to, and removes again. The owner hears through Listener when the panel
 * is shown, dismissed or canceled.
 */
package com.bralerix.inputmethod.keyboard;

import android.view.View;

/**
 * A panel of keys shown over the keyboard, the long-press panel (MoreKeysKeyboardView). The pointer
 * that opened it keeps driving it: its moves select a key, lifting types that key.
 */
public interface KeyPanel {

    /**
     * Each callback gets the panel itself, so one listener can serve several panels.
     */
    interface Listener {
        void onShowMoreKeysPanel(KeyPanel panel);

        void onDismissMoreKeysPanel(KeyPanel panel);

        void onCancelMoreKeysPanel(KeyPanel panel);
    }

    /**
     * Shows the panel for a key of parent: (x, y) is the left edge of the key's preview and the top
     * of the key, in parent's coordinates. The chosen key goes to actionListener.
     */
    void showMoreKeysPanel(View parent, Listener listener, int x, int y,
                           KeyboardActionListener actionListener);

    /** The view to add to the preview overlay (the panel's container). */
    View getContainerView();

    boolean isShowingInParent();

    void removeFromParent();

    /** Closes the panel without typing. */
    void dismissMoreKeysPanel();

    /** Keyboard coordinates to the panel's. */
    int translateX(int x);

    int translateY(int y);

    void onDownEvent(int x, int y, int pointerId, long eventTime);

    void onMoveEvent(int x, int y, int pointerId, long eventTime);

    /** Types the key under (x, y), if any, and closes the panel. */
    void onUpEvent(int x, int y, int pointerId, long eventTime);
}
