package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.inputmethod.keyboard.views.FunBaseView;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.widget.ProgressWheel;
import com.bralerix.widget.viewpagerindicator.IndicatorAdapter;
import com.bralerix.widget.viewpagerindicator.PageItem;
import com.bralerix.widget.viewpagerindicator.RecyclerViewIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged view holding one SearchBaseView per ViewPager page, kept in step with a
 * RecyclerViewIndicator. Subclasses supply both adapters, the pages and the data loading.
 */
public abstract class OnlineView<M extends PageItem> extends FunBaseView implements ErrorView.OnRetryListener, RecyclerViewIndicator.IndicatorListener {

    protected static final String[] EMOJIS = new String[]{
            "\ud83d\ude02",
            "\ud83d\ude0d",
            "\u2764",
            "\ud83d\ude18",
            "\ud83d\ude2d",
            "\ud83d\ude0a",
            "\ud83d\ude37"
    };
    protected ViewPager viewPager;
    protected View contentView;
    private ProgressWheel progressWheel;
    private ErrorView errorView;
    private IndicatorAdapter indicatorAdapter;
    private ContentPagerAdapter<M> viewPagerAdapter;
    private RecyclerViewIndicator indicator;
    protected boolean hasLoaded = false;
    /**
     * Both are SystemClock.elapsedRealtime() values in milliseconds. 0 means not set.
     */
    protected long loadStartTime = 0;
    protected long loadEndTime = 0;


    public OnlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewPager = (ViewPager) findViewById(R.id.emoji_keyboard_pager);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setPersistentDrawingCache(0);
        indicator = (RecyclerViewIndicator) findViewById(R.id.indicator);
        indicatorAdapter = createIndicatorAdapter();
        viewPagerAdapter = createViewPagerAdapter();
        indicator.setListener(this);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_bar);
        errorView = (ErrorView) findViewById(R.id.error);
        // The progress wheel shows until a subclass calls showContent or an error method.
        progressWheel.setVisibility(View.VISIBLE);

        // Pages are looked up by tag equal to their position. The pager adapter must therefore tag
        // each page view with its Integer position, or show and hide are skipped.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int lastPosition = 0;

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                SearchBaseView previousPage = (SearchBaseView) viewPager.findViewWithTag(lastPosition);
                if (previousPage != null) {
                    previousPage.hide();
                }

                SearchBaseView currentPage = (SearchBaseView) viewPager.findViewWithTag(position);
                if (currentPage != null) {
                    // The indicator is moved only when it is not already on this position. Moving
                    // to a lower position makes the page scroll to its last item. Moving to a
                    // higher one scrolls to the first, and the same position leaves the flag
                    // unchanged.
                    int index = getIndicatorAdapter().getSelectedPosition();
                    if (index != position) {
                        if (lastPosition > position) {
                            currentPage.setScrollToLast(true);
                        } else if (lastPosition < position) {
                            currentPage.setScrollToLast(false);
                        }

                        getIndicator().setCurrentItem(position);
                    }
                    currentPage.show();
                }
                setCurrentPosition(position);

                // lastPosition advances even when no page view was found for the new position.
                lastPosition = position;
            }
        });

        initPages();
    }

    @Override
    public void onErrorRetry(ErrorView view) {
        loadData();
    }

    protected abstract IndicatorAdapter createIndicatorAdapter();

    protected abstract ContentPagerAdapter<M> createViewPagerAdapter();

    protected abstract void initPages();

    protected abstract void loadData();

    protected abstract void onDetach();

    /**
     * Adapters are reattached on every show because onHide detaches them. loadData runs last so it
     * finds both adapters attached.
     */
    @Override
    public void onShow() {
        super.onShow();
        loadStartTime = SystemClock.elapsedRealtime();
        hasLoaded = false;
        viewPagerAdapter.setPageWidth(viewWidth);
        if (viewPager != null) {
            viewPager.setAdapter(viewPagerAdapter);
        }
        if (indicator != null) {
            indicator.setAdapter(indicatorAdapter);
        }
        loadData();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    protected RecyclerViewIndicator getIndicator() {
        return indicator;
    }

    protected IndicatorAdapter getIndicatorAdapter() {
        return indicatorAdapter;
    }

    protected abstract String getKAELayout();

    protected ContentPagerAdapter<M> getViewPagerAdapter() {
        return viewPagerAdapter;
    }

    /**
     * onDetach runs before the items are cleared and the adapters detached. The load time is
     * logged only when a subclass has set loadEndTime. Both stamps are then reset so the next
     * session starts clean.
     */
    @Override
    public void onHide() {
        super.onHide();
        onDetach();
        if (viewPagerAdapter != null) {
            viewPagerAdapter.reload();
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        if (indicator != null) {
            indicator.clear();
            indicator.setAdapter(null);
        }
        if (loadStartTime > 0 && loadEndTime > 0)
            TraceLogger.logLayoutValue(getContext(), getKAELayout(), "load_tagname",
                    "page", "SessionTime_tagname",
                    String.valueOf(loadEndTime - loadStartTime));

        loadStartTime = 0;
        loadEndTime = 0;
    }

    protected void showContent() {
        progressWheel.setVisibility(View.GONE);
        indicator.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
    }

    protected void showErrorMessage() {
        progressWheel.setVisibility(View.GONE);
        indicator.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        errorView.showError();
    }

    protected void showLoading() {
        errorView.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        indicator.setVisibility(View.GONE);
    }

    protected void showRetryableError() {
        progressWheel.setVisibility(View.GONE);
        indicator.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        errorView.showRetry(this);
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    @Override
    public void setTabLabelColor(int color) {
        indicatorAdapter.setLabelColor(color);
        viewPagerAdapter.setLabelColor(color);
        errorView.setColor(color);
    }

    public void setViewWidth(int width) {
        this.viewWidth = width;
    }

    public abstract class ContentPagerAdapter<M> extends PagerAdapter {
        protected int pageWidth;
        protected int labelColor = -1;
        protected List<M> items = new ArrayList<>();

        @Override
        public int getCount() {
            // A null item list counts as zero pages.
            return items == null ? 0 : items.size();
        }

        // POSITION_NONE marks every page as changed so pages are rebuilt on each data change
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            SearchBaseView view = (SearchBaseView) object;
            container.removeView(view);
            view.hide();
            view.release();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * A null or empty list is ignored and the current items stay. Only reload empties the
         * list.
         */
        public void setItems(List<M> items) {
            if (items == null || items.size() == 0) {
                return;
            }
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void setPageWidth(int pageWidth) {
            this.pageWidth = pageWidth;
        }

        /**
         * Leaves the pager with zero pages until setItems supplies data.
         */
        public void reload() {
            this.items.clear();
            notifyDataSetChanged();
        }

        public void setLabelColor(int color) {
            this.labelColor = color;
        }
    }
}
