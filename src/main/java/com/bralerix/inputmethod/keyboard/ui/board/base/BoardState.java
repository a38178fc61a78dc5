/*
 * Keeps a protected copy of the view a board is given, set right after the parent class stores it,
 * so subclasses can read rootView directly.
 */
package com.bralerix.inputmethod.keyboard.ui.board.base;

import android.view.View;

/**
 * Base of the boards on the BOARD layer. Boards read their view as rootView; it is the same view
 * PanelManager stores in the panel's view field.
 */
public abstract class BoardState extends com.bralerix.inputmethod.keyboard.ui.panel.state.BoardState {

    protected View rootView;

    @Override
    public void setView(View view) {
        super.setView(view);
        rootView = view;
    }
}
