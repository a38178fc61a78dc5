/*
 * Wraps a single, possibly null, view. find returns a new finder on a descendant, so calls chain
 * down the tree without changing this finder. The setters skip a null view and return this, so a
 * chain on a failed find ends quietly. The typed getters cast without checking: a null view gives
 * null, and a view of another type throws ClassCastException.
 */
package com.bralerix.inputmethod.keyboard.ui.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small query helper on one view (which may be null): find a child by id, read it as a given
 * widget type, or set common properties on it. Several spellings of each accessor are in use
 * (asX / getX / x) and all mean the same.
 */
public class ViewFinder {

    /**
     * Never reassigned. A finder on null answers null from every getter.
     */
    private final View view;

    public ViewFinder(View view) {
        this.view = view;
    }

    /** A finder on the descendant with the given id (a finder on null if there is none). */
    public ViewFinder find(int id) {
        // View.findViewById also returns the view itself when its own id matches, so a finder's
        // own id finds itself.
        return new ViewFinder(view == null ? null : view.findViewById(id));
    }

    public ViewFinder findView(int id) {
        return find(id);
    }

    public ViewFinder findChild(int id) {
        return find(id);
    }

    public View view() {
        return view;
    }

    public View getView() {
        return view;
    }

    public View asView() {
        return view;
    }

    public View rootView() {
        return view;
    }

    public View getRootView() {
        return view;
    }

    public Context getContext() {
        // A finder on null gives a null context instead of throwing.
        return view == null ? null : view.getContext();
    }

    public Context context() {
        return getContext();
    }

    /** The keyboard has no activity: this is the (themed) context the view was inflated with. */
    public Context getActivityContext() {
        return getContext();
    }

    public TextView getTextView() {
        // A plain cast: null stays null, and a view that is not a TextView throws
        // ClassCastException.
        return (TextView) view;
    }

    public TextView asTextView() {
        return getTextView();
    }

    public ImageView getImageView() {
        return (ImageView) view;
    }

    public ImageView asImageView() {
        return getImageView();
    }

    public ImageView imageView() {
        return getImageView();
    }

    public ImageButton getButton() {
        return (ImageButton) view;
    }

    public ViewPager asViewPager() {
        return (ViewPager) view;
    }

    public ViewPager viewPager() {
        return asViewPager();
    }

    public ProgressBar asProgressBar() {
        return (ProgressBar) view;
    }

    public ProgressBar progressBar() {
        return asProgressBar();
    }

    /**
     * The view itself if it is an ImageView; otherwise a new ImageView filling the view, which
     * must then be a ViewGroup.
     */
    public ImageView createImageView() {
        // An existing ImageView is returned again, so repeated calls add nothing. On a container,
        // each call adds another ImageView.
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        ImageView imageView = new ImageView(view.getContext());
        addView(imageView);
        return imageView;
    }

    /**
     * The child fills the container in both directions. The view must be a ViewGroup.
     */
    public void addView(View child) {
        ((ViewGroup) view).addView(child, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ViewFinder setOnClickListener(View.OnClickListener listener) {
        // A null view is skipped, and the finder is still returned so the chain goes on.
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    public ViewFinder setClickListener(View.OnClickListener listener) {
        return setOnClickListener(listener);
    }

    public ViewFinder setVisibility(int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
        return this;
    }

    public ViewFinder setEnabled(boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
        return this;
    }

    public ViewFinder setText(CharSequence text) {
        if (view != null) {
            // The null check guards only the missing view. The view must still be a TextView,
            // because the cast happens inside getTextView.
            getTextView().setText(text);
        }
        return this;
    }

    public ViewFinder setTextColor(int color) {
        if (view != null) {
            getTextView().setTextColor(color);
        }
        return this;
    }

    public ViewFinder setTypeface(Typeface typeface) {
        if (view != null) {
            getTextView().setTypeface(typeface);
        }
        return this;
    }
}
