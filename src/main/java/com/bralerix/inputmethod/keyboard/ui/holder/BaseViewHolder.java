/*
 * Lifecycle base for view holders. A ViewBinder first calls bindView, which hands over the view
 * and builds a ViewFinder on it. Then performBind and performUnbind run the overridable hooks in a
 * fixed order.
 */
package com.bralerix.inputmethod.keyboard.ui.holder;

import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.util.ViewFinder;

/**
 * A piece of behaviour attached to one view by a ViewBinder. Binding calls the hooks onBind, bind
 * and bindData with the bound object; releasing calls unbind and onUnbind. Subclasses override
 * the hooks they need.
 */
public abstract class BaseViewHolder {

    /** The bound view; itemView is the same view. */
    protected View view;
    protected View itemView;
    /** A finder on the bound view; viewFinder is the same finder. */
    protected ViewFinder viewHelper;
    protected ViewFinder viewFinder;

    /**
     * Fills both aliases at once, so a subclass may read either name and get the same view and
     * finder.
     */
    void bindView(View view, ViewBinder binder) {
        this.view = view;
        this.itemView = view;
        this.viewHelper = new ViewFinder(view);
        this.viewFinder = viewHelper;
    }

    /**
     * Being final, the order of the three binding hooks is fixed for every subclass.
     */
    final void performBind(Object data) {
        onBind(data);
        bind(data);
        bindData(data);
    }

    final void performUnbind() {
        unbind();
        onUnbind();
    }

    protected void onBind(Object data) {
    }

    protected void bind(Object data) {
    }

    protected void bindData(Object data) {
    }

    protected void unbind() {
    }

    protected void onUnbind() {
    }
}
