/*
 * Contract for the content models: categories are fetched first, then each category's items. Each
 * fetch answers through a listener, possibly at once, and a matching cancel method drops an answer
 * still pending.
 */
package com.bralerix.inputmethod.keyboard.ui.model.fun;

import com.bralerix.inputmethod.keyboard.ui.stats.StatsBase;

import java.util.List;

/**
 * A fun type that has content: it fetches its categories, then the items of each category.
 */
public abstract class FunContentModel extends FunModel {

    public interface OnFetchCategoriesFinishListener {
        void onFetchCategoryFinish(List<FunCategoryModel> categories);

        void onFetchCategoryError();
    }

    /**
     * The emoji and emoticon models call onResultEmpty for an empty item list instead of
     * onFetchFinish with an empty list.
     */
    public interface OnItemFetchedListener {
        void onFetchFinish(List<FunItemModel> items);

        void onFetchError();

        void onResultEmpty();
    }

    public abstract StatsBase getEventSender();

    public abstract void fetchCategories(OnFetchCategoriesFinishListener listener);

    public abstract void cancelFetchCategories();

    public abstract void fetchItems(FunCategoryModel model, OnItemFetchedListener listener);

    public abstract void cancelFetchItems();

    /**
     * Items of a recents tab; the models route their "recent" key here from fetchItems.
     */
    public abstract void fetchRecentData(FunCategoryModel model, OnItemFetchedListener listener);

    /**
     * Fetches the category's items again; models without a cheaper way simply fetch anew.
     */
    public void refreshItems(FunCategoryModel model, OnItemFetchedListener listener) {
        fetchItems(model, listener);
    }
}
