/*
 * Shows a popup view inside a given parent and later takes it down again, with each subclass
 * supplying the view through createView. show notifies the show listener, hands the selected type
 * to the container if it is a PopViewGroup, builds and stores the view, and places it below the
 * anchor. It then looks for the anchor among the container's ancestors and, if it finds a
 * ViewGroup, calls onAttached with it. hide reverses this with requestDismiss, onDetached and
 * removal, then clears the stored view so that isShowing and a second hide see it gone.
 */
package com.bralerix.inputmethod.keyboard.ui.option.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public abstract class PopOptionView implements IPopOption {
    private ViewGroup container;
    protected View view;
    private ViewGroup parentGroup = null;
    protected PopStateListener showListener;
    protected PopStateListener hideListener;

    protected abstract View createView(Context context);

    // Walks up the parent chain until a view with the given id is found.
    protected View findAncestorView (View v, int id) {
        View view = null;
        if(v != null) {
            ViewParent parent = v.getParent();
            if (parent instanceof View) {
                view = ((View) parent).findViewById(id);
                if (view == null) {
                    view = findAncestorView(((View) parent), id);
                }
            }
        }
        return view;
    }

    @Override
    public void show(Context context, ViewGroup parent, int anchorId, String type){
        if (showListener != null) {
            showListener.onPopStateChanged(this);
        }
        this.container = parent;
        onItemSelected(type);
        View rootView = inflateView(context);
        // The tag lets code that holds only the view get back to this popup.
        rootView.setTag(this);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.BELOW, anchorId);
        parent.addView(rootView, params);
        View ancestorView = this.findAncestorView(container, anchorId);
        if (ancestorView instanceof ViewGroup) {
            parentGroup = (ViewGroup) ancestorView;
            onAttached(parentGroup);
        }
    }

    @Override
    @Deprecated
    public void hide(ViewGroup parent) {
        if (hideListener != null) {
            hideListener.onPopStateChanged(this);
        }
        if (view != null) {
            requestDismiss();
            // parentGroup is null here if show found no ViewGroup with the anchor id.
            onDetached(parentGroup);
            parent.removeView(view);
            view = null;
        }
    }

    protected void onItemSelected(String type) {
        if (container instanceof PopViewGroup) {
            ((PopViewGroup) container).notifySelect(type);
        }
    }

    protected void onAttached(ViewGroup parent) {

    }

    protected void onDetached(ViewGroup parent) {

    }

    @Override
    public boolean isShowing() {
        return view != null && view.getParent() != null;
    }

    public View inflateView(Context context) {
        view = createView(context);
        return view;
    }

    protected void requestDismiss() {
        if (container instanceof PopViewGroup) {
            ((PopViewGroup) container).dismiss();
        }
    }
}
