/*
 * Pairs one data item with the category it belongs to and the cell type picked by its content
 * model, and carries the click listener the cell should call.
 */
package com.bralerix.inputmethod.keyboard.ui.model.fun;

import android.view.View;

/**
 * One cell of a category page. dataType picks the cell view in FunAdapter (1 to 7).
 */
public class FunItemModel {

    public interface DataItem {
        String getString();

        int getInt();
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int index, FunItemModel item);

        boolean onItemLongClick(View itemView, int index, FunItemModel item);
    }

    public FunCategoryModel categoryModel;
    public DataItem dataItem;
    public int dataType;
    /**
     * Null until setOnItemClickListener is called; getOnClickListener then returns null.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * The emoticon model passes 1 and the emoji model 3 or 4.
     */
    public FunItemModel(FunCategoryModel categoryModel, DataItem dataItem, int dataType) {
        this.categoryModel = categoryModel;
        this.dataItem = dataItem;
        this.dataType = dataType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public OnItemClickListener getOnClickListener() {
        return onItemClickListener;
    }
}
