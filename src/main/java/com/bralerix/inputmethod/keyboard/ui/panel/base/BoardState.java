package com.bralerix.inputmethod.keyboard.ui.panel.base;

/**
 * Base of the popups (POPUP and FLOAT layers). They use the onCreateView / onPrepare / isShowing
 * names of the shared panel base.
 */
public abstract class BoardState extends com.bralerix.inputmethod.keyboard.ui.panel.state.BoardState {
}
