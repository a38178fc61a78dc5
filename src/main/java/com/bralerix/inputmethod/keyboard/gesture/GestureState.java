package com.bralerix.inputmethod.keyboard.gesture;

import android.os.Bundle;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.board.BaseBoard;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.utils.ErrorLogger;

/**
 * Keeps the one board (BaseBoard) shown over the keyboard, e.g. the voice board. The keyboard
 * view reports touches on the keys here first: a touch closes a cancelable board instead of
 * typing.
 */
public class GestureState {

    private static final GestureState instance = new GestureState();

    private BaseBoard activeBoard;
    private boolean touchDown;

    public static GestureState getInstance() {
        return instance;
    }

    /**
     * Opens a new board of this class over the keyboard container, closing the one showing.
     */
    public void show(Class<? extends BaseBoard> boardClass, Bundle args) {
        ViewGroup container = KeyboardViewHelper.getKeyboardContainer();
        if (container == null) {
            return;
        }
        reset();
        BaseBoard board;
        try {
            board = boardClass.newInstance();
        } catch (Exception e) {
            ErrorLogger.logError("create board failed", e);
            return;
        }
        activeBoard = board;
        board.open(container, args);
    }

    public boolean isActive() {
        return activeBoard != null;
    }

    public boolean isActive(Class<?> boardClass) {
        return boardClass.isInstance(activeBoard);
    }

    public void onTouchDown() {
        touchDown = true;
    }

    public boolean shouldInterceptTouch() {
        return touchDown && activeBoard != null && activeBoard.isCancelable();
    }

    /**
     * The intercepted touch closes the board.
     */
    public void finishTouch() {
        touchDown = false;
        reset();
    }

    /**
     * Closes the board showing, if any.
     */
    public void reset() {
        BaseBoard board = activeBoard;
        activeBoard = null;
        touchDown = false;
        if (board != null) {
            board.close(null);
        }
    }
}
