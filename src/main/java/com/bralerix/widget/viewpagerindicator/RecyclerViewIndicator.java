/*
 * Shows an IndicatorAdapter as one horizontal row and keeps one entry selected. Both entry points
 * end in select: setCurrentItem from a pager, and a cell tap relayed by the adapter. select checks
 * the position, marks it in the adapter, scrolls to it and then reports the item, with byClick
 * telling the two callers apart.
 */
package com.bralerix.widget.viewpagerindicator;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Horizontal strip of page labels; selecting one (by tap or from the pager) tells the listener.
 */
public class RecyclerViewIndicator extends RecyclerView {

    public interface IndicatorListener {
        void onTabSelected(PageItem item, int position, boolean byClick);
    }

    private IndicatorListener listener;

    public RecyclerViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout manager is fixed here, so entries always form a single horizontal row.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setListener(IndicatorListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof IndicatorAdapter) {
            ((IndicatorAdapter) adapter).attach(this);
        }
    }

    public void setCurrentItem(int position) {
        select(position, false);
    }

    void select(int position, boolean byClick) {
        IndicatorAdapter adapter = (IndicatorAdapter) getAdapter();
        // Out-of-range positions are ignored, including -1, which a tap on a cell that is no
        // longer bound reports. This way getItem is never asked for a missing item and the
        // listener hears nothing.
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        adapter.setSelectedPosition(position);
        scrollToPosition(position);
        if (listener != null) {
            listener.onTabSelected(adapter.getItem(position), position, byClick);
        }
    }

    public void clear() {
        if (getAdapter() instanceof IndicatorAdapter) {
            ((IndicatorAdapter) getAdapter()).clear();
        }
    }
}
