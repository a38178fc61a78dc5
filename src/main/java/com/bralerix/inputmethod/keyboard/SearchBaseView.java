package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.inputmethod.keyboard.views.ScrollListener;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.widget.ProgressWheel;

/**
 * One page: a RecyclerView with a progress wheel and an error view. Subclasses provide the
 * adapter, the layout manager and loadData.
 */
public abstract class SearchBaseView extends FrameLayout implements ErrorView.OnRetryListener, ScrollListener {

    protected Analytics.AnalyticsParams eventParams;
    protected RecyclerView recyclerView;
    protected ErrorView errorView;
    protected boolean scrollToLast = false;
    protected long loadStartTime = 0;
    protected int color = -1;
    private ScrollListener scrollListener;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private ProgressWheel progressWheel;

    public SearchBaseView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.keyboard_search_base_view, this, false);
        addView(view);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        errorView = (ErrorView) view.findViewById(R.id.error);

        // createAdapter and createLayoutManager run inside this constructor, before subclass field
        // initializers run. Their implementations must not rely on subclass fields. The same holds
        // for onViewInflated.
        adapter = createAdapter(context);
        RecyclerView.LayoutManager layoutManager = createLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each time scrolling comes to rest, a garbage collection is requested, then the
                // event is forwarded.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    System.gc();
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }
        });
        onViewInflated(view);
    }

    public abstract RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(Context context);

    public void scrollToBottom() {
        // The target is the last index. An empty adapter gives -1, and no adapter gives 0. Nothing
        // scrolls without a layout manager.
        int count = 0;
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = getAdapter();
        if (adapter != null) {
            count = adapter.getItemCount() - 1;
        }
        if (getRecyclerView() != null && getRecyclerView().getLayoutManager() != null)
            getRecyclerView().scrollToPosition(count);
    }

    protected void onViewInflated(View view) {
    }

    @Override
    public void onErrorRetry(ErrorView view) {
        // Retries only when the tap came from this page's own error view.
        if (view.equals(errorView))
            retryLoad(view);
    }

    public abstract RecyclerView.LayoutManager createLayoutManager(Context context);

    protected void clearImageCache() {
        try {
            // Any failure while clearing the image cache is printed and ignored.
            Glide.get(IMEApplication.getInstance()).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void retryLoad(ErrorView errorView) {
        hideError();
        showLoading();
        loadData();
    }

    protected void refreshAdapter() {
        if (adapter instanceof Refreshable) {
            ((Refreshable) adapter).refresh();
        }
    }

    /**
     * Does nothing while the error view is showing; only a retry hides it. Data loads only when
     * the adapter is empty, so a page that already has items is not reloaded.
     */
    public void show() {
        if (errorView.getVisibility() == View.VISIBLE) {
            return;
        }
        ensureAdapterAttached();
        if (adapter.getItemCount() == 0) {
            showLoading();
            loadData();
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (progressWheel != null) {
            progressWheel.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        // Logs only non-empty params with a non-empty layout name. Clearing them afterwards means
        // each show session logs at most once.
        if (eventParams != null && eventParams.getParams().size() > 0
                && !TextUtils.isEmpty(getKAELayout())) {
            TraceLogger.logLayoutEvent(getContext(), getKAELayout(), "load_time", "page", eventParams);
        }
        eventParams = null;
        loadStartTime = 0;
    }

    public void showLoading() {
        if (progressWheel != null) {
            progressWheel.setVisibility(View.VISIBLE);
        }
        hideError();
    }

    public void hideLoading() {
        if (progressWheel != null) {
            progressWheel.setVisibility(View.GONE);
        }
    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return adapter;
    }

    protected abstract String getKAELayout();

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Once an error is visible, show returns early until retryLoad hides it.
     */
    protected void showErrorWithRetry() {
        hideLoading();
        recyclerView.setVisibility(View.GONE);
        errorView.showRetry(this);
        errorView.setVisibility(View.VISIBLE);
    }

    protected void showError() {
        hideLoading();
        recyclerView.setVisibility(View.GONE);
        errorView.showError();
        errorView.setVisibility(View.VISIBLE);
    }

    protected void hideError() {
        errorView.setVisibility(View.GONE);
    }

    /**
     * Refreshable adapters are refreshed before detaching. The adapter field is kept, so
     * ensureAdapterAttached reuses it.
     */
    public void release() {
        refreshAdapter();
        recyclerView.setAdapter(null);
    }

    /**
     * Creates an adapter only if none exists, and attaches it only when the RecyclerView has none.
     */
    public void ensureAdapterAttached() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                if (adapter == null) {
                    adapter = createAdapter(getContext());
                }
                recyclerView.setAdapter(adapter);
            }
        }
    }

    protected abstract void loadData();

    public void setColor(int color) {
        this.color = color;
        if (errorView != null) {
            errorView.setColor(color);
        }
        if (progressWheel != null) {
            // SRC_ATOP tints the indeterminate drawable with the color while keeping its shape.
            progressWheel.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setScrollToLast(boolean scrollToLast) {
        this.scrollToLast = scrollToLast;
    }

    public interface Refreshable {
        void refresh();
    }
}
