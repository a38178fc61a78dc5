/*
 * Base adapter for indicator cells that holds the selected position and label colour; subclasses
 * supply the items and views. The indicator registers itself through attach when the adapter is
 * set. A cell tap goes through onItemClick to the indicator's select, which writes
 * selectedPosition back here.
 */
package com.bralerix.widget.viewpagerindicator;

import android.support.v7.widget.RecyclerView;

/**
 * Adapter of a RecyclerViewIndicator: one cell per page, one of them selected.
 */
public abstract class IndicatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * -1 means nothing is selected, so no bound cell matches it.
     */
    protected int selectedPosition = -1;
    protected int labelColor = 0xFF000000;
    private RecyclerViewIndicator indicator;

    public abstract PageItem getItem(int position);

    public abstract void clear();

    void attach(RecyclerViewIndicator indicator) {
        this.indicator = indicator;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Every cell is rebound, because both the old and the new selected cell change look.
        notifyDataSetChanged();
    }

    public void setLabelColor(int color) {
        labelColor = color;
        notifyDataSetChanged();
    }

    /** A tap on the cell at position selects it in the indicator. */
    protected void onItemClick(int position) {
        if (indicator != null) {
            indicator.select(position, true);
        }
    }
}
