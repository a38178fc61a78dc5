/*
 * Drives a paged view of content categories with a tab strip. onBind fetches categories from
 * FunContentModel. When they arrive, the pager adapter and TabLayout are filled and index 1 is
 * selected. Each page, once instantiated, gets its category's adapter and fetches its items
 * through a PageFetchCallback, which moves that page to content, error with retry, or empty. Page
 * selection reports to the model's event sender, updates EmojiStats and refetches the recent tab
 * at position 0. Pages are found again by their category key tag, and currentPosition (-1 for
 * none) is shared by these steps and reset on unbind.
 */
package com.bralerix.inputmethod.keyboard.ui.holder.fun;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.input.stats.EmojiStats;
import com.bralerix.inputmethod.keyboard.ui.extra.FunViewFactory;
import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunCategoryModel;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunContentModel;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.view.common.TabLayout;
import com.bralerix.inputmethod.keyboard.ui.view.emoji.FunContainerView;
import com.bralerix.inputmethod.keyboard.ui.view.emoji.content.FunContentPageView;
import com.bralerix.inputmethod.keyboard.ui.view.emoji.content.FunContentView;
import com.bralerix.inputmethod.keyboard.views.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FunContentController extends BaseViewHolder implements
        ViewPager.OnPageChangeListener, FunContentModel.OnFetchCategoriesFinishListener, FunContainerView.FunPageLifecycle, ErrorView.OnRetryListener {

    private Context context;
    private ViewPager viewPager;

    private FunPagerAdapter pagerAdapter;

    private TabLayout tabLayout;
    /**
     * Tabs are built from the pager's adapter, so the adapter has to be on the pager before the
     * TabLayout is given it.
     */
    private TabLayout.TabAdapter tabAdapter = new TabLayout.TabAdapter() {
        @Override
        public View createTabView(int tabIndex, ViewGroup vg) {
            FunCategoryModel category = ((FunPagerAdapter) viewPager.getAdapter()).getCategory(tabIndex);
            return FunViewFactory.createCategoryView(context, category);
        }

        @Override
        public void onTabScrolled(int tabIndex, float offset, ViewGroup vg) {

        }

        @Override
        public void onTabSelected(int tabIndex, ViewGroup vg) {
            FunPagerAdapter adapter = (FunPagerAdapter) viewPager.getAdapter();
            // Selecting a tab posts FUN_TAB_CHECK_SELECT with that tab's category on EventBus.
            EventBus.getDefault().post(new FunEvent(FunEvent.EventType.FUN_TAB_CHECK_SELECT, adapter.getCategory(tabIndex)));
        }
    };

    private FunContentModel model;

    /**
     * The controller's categories, indexed by page position; onFetchCategoryFinish fills them
     * together with the adapter's own copy.
     */
    private List<FunCategoryModel> categories = new ArrayList<>();

    private FunContentView contentView;

    /**
     * Set on bind and cleared by the first onPageSelected, which then skips the onCategorySelect
     * report.
     */
    private boolean firstLoad = false;
    /**
     * Read by instantiateItem to load a page at once and passed to onCategorySelect;
     * onPageSelected clears it after every selection.
     */
    private boolean skipNextFetch = false;

    /**
     * Position of the selected page, -1 while none is selected. instantiateItem loads this page at
     * once instead of deferring it.
     */
    private int currentPosition = -1;

    /**
     * Ties one fetch to the page view and position that asked for it.
     */
    private class PageFetchCallback implements FunContentModel.OnItemFetchedListener {
        private final FunContentPageView view;
        private final int position;

        PageFetchCallback(FunContentPageView view, int position) {
            this.view = view;
            this.position = position;
        }

        @Override
        public void onFetchFinish(List<FunItemModel> items) {
            view.showContent();
            view.setDataList(items);

            // This local shadows the controller's model field. The category picks its layout
            // manager from the fetched items.
            FunCategoryModel model = categories.get(position);
            view.setRecyclerViewLayoutManager(model.getLayoutManager(view.getContext(), items));
        }

        @Override
        public void onFetchError() {
            // The retry reloads this same page at the same position.
            view.showError(new FetchRetryListener(position, view));
        }

        @Override
        public void onResultEmpty() {
            view.showEmpty();
        }
    }

    private class FetchRetryListener implements ErrorView.OnRetryListener {
        private int position;
        private FunContentPageView view;

        FetchRetryListener(int position, FunContentPageView view) {
            this.position = position;
            this.view = view;
        }

        @Override
        public void onErrorRetry(ErrorView errorView) {
            loadPageItems(position, view);
        }
    }

    private class FunPagerAdapter extends PagerAdapter {

        /**
         * Within the adapter this list shadows the controller's; onFetchCategoryFinish fills both
         * from the same result.
         */
        private List<FunCategoryModel> categories = new ArrayList<>();

        @Override
        public int getCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so the view is its own key object.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup vg, final int position) {
            final FunContentPageView pageContentView = (FunContentPageView) LayoutInflater.from(context)
                    .inflate(R.layout.fun_content_page_view, viewPager, false);
            // Pages other than the selected one show loading and get their adapter and items in a
            // later message on this thread's Handler.
            if (currentPosition != position && !skipNextFetch) {
                pageContentView.showLoading();
                // Load the page content in a later message instead of right away
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        pageContentView.setRecyclerViewAdapter(categories.get(position).getAdapter());
                        loadPageItems(position, pageContentView);

                    }
                });

                vg.addView(pageContentView);
            } else {
                // Current page: load right away
                pageContentView.setRecyclerViewAdapter(categories.get(position).getAdapter());
                loadPageItems(position, pageContentView);

                vg.addView(pageContentView);
            }


            return pageContentView;
        }

        @Override
        public void destroyItem(ViewGroup vg, int position, Object object) {
            // The page view returned by instantiateItem is removed from the pager.
            vg.removeView((FunContentPageView) object);
        }

        public FunCategoryModel getCategory(int tabIndex) {
            return categories.get(tabIndex);
        }

        public void release() {

        }

        public void setCategories(List<FunCategoryModel> categories) {
            // A null or empty list is ignored, and the previous pages stay.
            if (categories != null && categories.size() != 0) {
                this.categories.clear();
                this.categories.addAll(categories);

                notifyDataSetChanged();
            }
        }
    }


    /**
     * Returns quietly for a missing view or a position at or past the category count, e.g.
     * position 4 with 3 categories.
     */
    private void loadPageItems(final int position, final FunContentPageView contentPageView) {
        if ((contentPageView == null) || categories == null || position >= categories.size()) {
            return;
        }

        final FunCategoryModel category = categories.get(position);
        contentPageView.showLoading();
        // The category key as tag is how refreshCurrentPage and onPageSelected find this page
        // again.
        contentPageView.setTag(category.getKey());

        model.getEventSender().onCategoryLoad(position, category.getKey());

        model.fetchItems(category, new PageFetchCallback(contentPageView, position));
    }

    /**
     * The whole content view shows loading until onFetchCategoryFinish or onFetchCategoryError is
     * called on this controller.
     */
    private void loadCategories() {
        contentView.showLoading();
        model.fetchCategories(this);
    }

    private void cancelCategoryFetch() {
        model.cancelFetchCategories();
    }

    /**
     * Acts only when nothing is selected yet. It jumps without animation to index 1, one page to
     * the right of the recent tab at index 0.
     */
    private void selectDefaultTab() {
        if (currentPosition == -1) {
            viewPager.setCurrentItem(1, false);
            currentPosition = 1;
        }
    }

    /**
     * Refetches the selected page's items into the view found by its key tag. Nothing happens when
     * no page is selected, the position is out of range or the view is not found.
     */
    private void refreshCurrentPage() {
        if (currentPosition != -1 && currentPosition < categories.size()) {
            String tag = categories.get(currentPosition).getKey();
            View oldView = viewPager.findViewWithTag(tag);
            if (oldView != null && oldView instanceof FunContentPageView) {
                FunCategoryModel category = categories.get(currentPosition);
                model.refreshItems(category, new PageFetchCallback((FunContentPageView) oldView, currentPosition));
                ((FunContentPageView) oldView).onShown();
            }
        }
    }

    @Override
    public void onActivate() {
        model.getEventSender().onShow();
        refreshCurrentPage();
    }

    @Override
    public void onDeactivate() {
        // The selected category is reported hidden before the whole view is reported hidden.
        if (currentPosition != -1) {
            model.getEventSender().onCategoryHide(currentPosition);
        }
        model.getEventSender().onHide();
    }

    /**
     * Category-level retry from the content view's error screen; a single page retries through
     * FetchRetryListener.
     */
    @Override
    public void onErrorRetry(ErrorView errorView) {
        loadCategories();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (firstLoad) {
            firstLoad = false;
        } else {
            // Reports the selection with skipNextFetch, for every selection except the first one
            // after a bind.
            model.getEventSender().onCategorySelect(position, categories.get(position).getKey(), skipNextFetch);
        }
        skipNextFetch = false;

        // The page left behind is reported hidden, e.g. moving from 1 to 2 reports category 2
        // selected and then category 1 hidden.
        if (currentPosition != -1 && currentPosition != position) {
            model.getEventSender().onCategoryHide(currentPosition);
        }
        currentPosition = position;
        EmojiStats.currentCategory=currentPosition;
        EmojiStats.recordCategoryShow();//emoji category show
        View newView = viewPager.findViewWithTag(categories.get(position).getKey());
        if (newView != null && newView instanceof FunContentPageView) {
            // The recent tab is fetched again each time it is selected, with a new callback into
            // the same page view; other tabs only get onShown.
            if (position == 0) {
                // recent tab
                model.fetchRecentData(
                        categories.get(position),
                        new PageFetchCallback((FunContentPageView) newView, position)
                );
            } else {
                // 其他tab正常暴露
                ((FunContentPageView) newView).onShown();
            }
        }
    }

    @Override
    public void onFetchCategoryError() {
        contentView.showError(this);
    }

    @Override
    public void onFetchCategoryFinish(List<FunCategoryModel> list) {
        // An empty or null list shows the empty state and leaves the pager and tabs as they were.
        if (list != null && list.size() > 0) {
            contentView.showContent();

            categories.clear();
            categories.addAll(list);

            // The adapter is set on the pager before the tab layout gets the pager, because
            // createTabView reads categories through viewPager.getAdapter().
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.setCategories(list);
            pagerAdapter.notifyDataSetChanged();

            tabLayout.setTabAdapter(tabAdapter);
            tabLayout.setViewPager(viewPager);
        } else {
            contentView.showEmpty();
        }

        // Runs after every result, including an empty one.
        selectDefaultTab();
    }

    @Override
    protected void onBind(Object o) {

        // Makes the first page selection after this bind skip its onCategorySelect report.
        firstLoad = true;
        context = viewFinder.context();
        model = (FunContentModel) o;
        contentView = (FunContentView) viewFinder.view();
        viewPager = viewFinder.find(R.id.fun_content_view_pager).viewPager();
        tabLayout = (TabLayout) viewFinder.find(R.id.fun_content_tab).view();
        // A new adapter on each bind; it is set on the pager only once categories arrive.
        pagerAdapter = new FunPagerAdapter();

        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }

        loadCategories();
    }

    @Override
    protected void unbind() {
        // Stops a pending category fetch, then detaches the adapter so the pager drops its pages.
        cancelCategoryFetch();
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }

        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        // A later bind selects its default tab again.
        currentPosition = -1;
    }

}
