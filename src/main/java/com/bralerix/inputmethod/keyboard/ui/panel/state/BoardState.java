/*
 * Base of every panel, with empty lifecycle hooks for subclasses to override. The view field is
 * its only state. The visibility checks form a chain, isShown → isViewShown → isShowing →
 * view.isShown(), so overriding one level changes every level above it. createView → onCreateView
 * and onEnter → onPrepare are chained the same way. getInstanceType looks up the panel's runtime
 * class in PanelType.
 */
package com.bralerix.inputmethod.keyboard.ui.panel.state;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;

/**
 * Base of every panel a PanelManager stacks: the boards (ui.board.base) and the popups
 * (ui.panel.base). The boards and the popups call some lifecycle steps differently
 * (createView/onCreateView, onEnter/onPrepare); the board-side method calls the popup-side one by
 * default, so a subclass overrides whichever it uses.
 */
public abstract class BoardState {

    /** How many instances of a panel type may exist. */
    public enum InstanceMode {
        STANDARD, SINGLEINSTANCE
    }

    /** The container (one PanelManager each) a panel lives in. */
    public enum Layer {
        BOARD, EXTRA, POPUP, FLOAT
    }

    /** The panel's view, set by PanelManager from createView. */
    public View view;

    public BoardState() {
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * A subclass that overrides this without calling super never reaches onCreateView.
     */
    public View createView(ViewGroup parent) {
        return onCreateView(parent);
    }

    /**
     * Returning null here leaves the panel without a view, and isShowing then stays false.
     */
    public View onCreateView(ViewGroup parent) {
        return null;
    }

    /** First entry; the intent may be null. */
    public void onEnter(Intent intent) {
        // Overriding onEnter without calling super skips onPrepare.
        onPrepare(intent);
    }

    public void onPrepare(Intent intent) {
    }

    /** A cached single-instance panel is opened again. */
    public void onNewIntent(Intent intent) {
    }

    public void onShow() {
    }

    /** Called after onShow and whenever the panel becomes the top of its stack again. */
    public void onActivate() {
    }

    /** Covered or removed. */
    public void onPause() {
    }

    /** The IME window went away while this panel was on top. */
    public void onSuspend() {
    }

    public void onResume() {
    }

    public void onClose() {
    }

    public boolean onBackPressed() {
        return false;
    }

    public boolean isShown() {
        return isViewShown();
    }

    public boolean isViewShown() {
        return isShowing();
    }

    public boolean isShowing() {
        // View.isShown() is true only while the view and all its ancestors are VISIBLE and it is
        // attached to a window.
        return view != null && view.isShown();
    }

    /** By default the mode PanelType gives this panel's class; STANDARD if none lists it. */
    public InstanceMode getInstanceType() {
        // Scans every PanelType on each call and returns the first one whose class name equals the
        // runtime class name. A subclass of a listed class that is not itself listed gets
        // STANDARD.
        for (PanelType type : PanelType.values()) {
            if (type.getClassName().equals(getClass().getName())) {
                return type.getInstanceMode();
            }
        }
        return InstanceMode.STANDARD;
    }
}
