/*
 * Describes one tab and page, with an adapter made on demand. Content models route fetches by the
 * key, tab holders compare the position to mark the selected tab, and the page's grid takes its
 * span count from columnCount.
 */
package com.bralerix.inputmethod.keyboard.ui.model.fun;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bralerix.inputmethod.keyboard.ui.adapter.FunAdapter;
import com.bralerix.inputmethod.keyboard.ui.extra.FunViewFactory;

import java.util.List;

/**
 * One category (one tab and one page) of a fun type. resData is what the tab shows: a text, an
 * image URL, a drawable id or an emoji category id, depending on the present type.
 */
public class FunCategoryModel {

    public enum PresentType {
        TEXT,
        URL_IMAGE,
        RES_IMAGE,
        EMOJI_IMAGE
    }

    private final PresentType categoryType;
    private final int position;
    private final String key;
    /**
     * Typed by present type; ResTabHolder casts it to Integer for RES_IMAGE, so any other type
     * there fails with a ClassCastException.
     */
    private final Object resData;
    private final int columnCount;
    private FunAdapter adapter;

    /**
     * size is the page's column count; emoji pages pass the height of their content instead and
     * take as many columns as emoji cells fit across the board.
     */
    public FunCategoryModel(PresentType categoryType, int position, String key, Object resData,
                            int size) {
        this.categoryType = categoryType;
        this.position = position;
        this.key = key;
        this.resData = resData;
        // For EMOJI_IMAGE the count is read once at construction, so a later change in
        // FunViewFactory does not reach an existing category.
        this.columnCount = categoryType == PresentType.EMOJI_IMAGE ? FunViewFactory.getEmojiColumnCount() : size;
    }

    public PresentType getCategoryType() {
        return categoryType;
    }

    public int getPosition() {
        return position;
    }

    public String getKey() {
        return key;
    }

    public Object getResData() {
        return resData;
    }

    /**
     * One adapter per category, made on first use and kept for the category's page.
     */
    public RecyclerView.Adapter getAdapter() {
        if (adapter == null) {
            adapter = new FunAdapter();
        }
        return adapter;
    }

    public RecyclerView.LayoutManager getLayoutManager(Context context, List<FunItemModel> items) {
        // A new manager is made on each call; GridLayoutManager rejects a span count below 1, so a
        // columnCount of 0 or less becomes one column.
        return new GridLayoutManager(context, Math.max(1, columnCount));
    }
}
