/*
 * Base for a board laid over the keyboard keys. The subclass names a layout; the view is inflated
 * on the first open and reused for later opens. open and close move the view in and out of the
 * given container while the state goes between OPENED and CLOSED. Subclasses hook in through
 * onStateChanged, onBoardOpened and onBoardClosed: open calls onStateChanged before onBoardOpened,
 * and close calls onBoardClosed first, while the view is still attached.
 */
package com.bralerix.inputmethod.keyboard.board;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * A board shown over the keyboard through GestureState (e.g. the voice board). Its view is
 * inflated from getLayoutId() in initViews, added over the keys when the board opens and removed
 * when it closes. A cancelable board also closes on a touch on the keys.
 */
public abstract class BaseBoard {

    private View boardView;
    private ViewGroup parent;
    /**
     * True by default; a subclass turns it off with setCancelable.
     */
    private boolean cancelable = true;
    private Animation showAnimation;
    private Animation dismissAnimation;
    /**
     * Starts CLOSED, so a close before any open does nothing.
     */
    private BoardState state = BoardState.CLOSED;

    protected abstract int getLayoutId();

    /**
     * Inflates the board's layout; subclasses look up their views after calling this.
     */
    protected void initViews(Context context) {
        // Inflated with no parent, so the layout params of the root are dropped; open supplies its
        // own.
        boardView = LayoutInflater.from(context).inflate(getLayoutId(), null);
    }

    /**
     * Needs initViews to have run first, since boardView is null until then.
     */
    protected View findView(int id) {
        return boardView.findViewById(id);
    }

    protected void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    protected void setShowAnimation(Animation animation) {
        showAnimation = animation;
    }

    protected void setDismissAnimation(Animation animation) {
        dismissAnimation = animation;
    }

    /**
     * Open over the keys (between open and close).
     */
    public boolean isShowing() {
        // The state alone is not enough; the view must also still be inside a parent.
        return state == BoardState.OPENED && boardView.getParent() != null;
    }

    public void onStateChanged(BoardState newState) {
    }

    protected void onBoardOpened(ViewGroup parent, View boardView, BoardState boardState) {
    }

    protected void onBoardClosed(Bundle bundle) {
    }

    /**
     * Shows the board over the given container, as big as the keys it covers (the container wraps
     * its content, so a board matching its parent would grow the keyboard to the screen).
     */
    public void open(ViewGroup container, Bundle args) {
        // Inflated once; later opens reuse the same view and the child views subclasses looked up
        // in it.
        if (boardView == null) {
            initViews(container.getContext());
        }
        parent = container;
        // The height is the container's current height, so 240 px of keys gives a 240 px board; a
        // container not yet laid out reports 0.
        container.addView(boardView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, container.getHeight()));
        if (showAnimation != null) {
            boardView.startAnimation(showAnimation);
        }
        setState(BoardState.OPENED);
        onBoardOpened(container, boardView, state);
    }

    /**
     * Takes the board off the keys; the dismiss animation plays on the leaving view.
     */
    public void close(Bundle args) {
        // A second close returns here, so onBoardClosed runs once per open.
        if (state == BoardState.CLOSED) {
            return;
        }
        onBoardClosed(args);
        setState(BoardState.CLOSED);
        if (dismissAnimation != null) {
            boardView.startAnimation(dismissAnimation);
        }
        parent.removeView(boardView);
        // Dropped so that a closed board holds no reference to the container.
        parent = null;
    }

    private void setState(BoardState newState) {
        state = newState;
        // Every open and close goes through here, so onStateChanged sees each change.
        onStateChanged(newState);
    }
}
