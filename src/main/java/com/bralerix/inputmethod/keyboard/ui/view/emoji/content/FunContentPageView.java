/*
 * Shows one category page as one of four states: loading, content, empty or error. Every state
 * goes through setStates, which sets the grid and wheel visibility and hides the error view.
 * showEmpty and showError then hand the error view its mode. setDataList reaches the grid's data
 * only through a KikaRecyclerView.ItemAdapter that was already set.
 */
package com.bralerix.inputmethod.keyboard.ui.view.emoji.content;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.inputmethod.keyboard.views.ErrorView;

import java.util.List;

/**
 * Page of one category: a grid of items, a progress wheel and an error view.
 */
public class FunContentPageView extends FrameLayout {
    private KikaRecyclerView recyclerView;
    private View progressWheel;
    private ErrorView errorView;

    public FunContentPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Resolved once here. Every later method uses these fields.
        recyclerView = (KikaRecyclerView) findViewById(R.id.recycler_view);
        progressWheel = findViewById(R.id.progress_bar);
        errorView = (ErrorView) findViewById(R.id.error);
    }

    private void setStates(boolean content, boolean loading) {
        // INVISIBLE keeps the grid measured and laid out while hidden, unlike GONE.
        recyclerView.setVisibility(content ? View.VISIBLE : View.INVISIBLE);
        progressWheel.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Each state starts with the error view gone. Only showEmpty and showError then hand it to
        // ErrorView.
        errorView.setVisibility(View.GONE);
    }

    public void showLoading() {
        setStates(false, true);
    }

    public void showContent() {
        setStates(true, false);
    }

    public void showEmpty() {
        setStates(false, false);
        errorView.showEmpty();
    }

    public void showError(ErrorView.OnRetryListener listener) {
        setStates(false, false);
        errorView.showRetry(listener);
    }

    @SuppressWarnings("unchecked")
    public void setDataList(List<FunItemModel> items) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // With no adapter, or one of another type, the list is ignored. The cast assumes the
        // adapter holds FunItemModel items.
        if (adapter instanceof KikaRecyclerView.ItemAdapter) {
            ((KikaRecyclerView.ItemAdapter<FunItemModel>) adapter).setItems(items);
        }
    }

    public void setRecyclerViewLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setRecyclerViewAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /** The page came into view again: redraw its cells (recents, skin tones may have changed). */
    public void onShown() {
        // Redraws every cell because any of them may show changed data.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
