/*
 * Callback for a list's scroll-state changes; newState is one of RecyclerView's SCROLL_STATE
 * values.
 */
package com.bralerix.inputmethod.keyboard.views;

import android.support.v7.widget.RecyclerView;

/**
 * Told when a page's list starts or stops scrolling.
 */
public interface ScrollListener {
    void onScrollStateChanged(RecyclerView recyclerView, int newState);
}
