/*
 * Shows a whole fun type as loading, content, empty or error, like the category page. Here the
 * children are looked up in initChildViews, which must run after the children exist, and every
 * child is null-checked. If one child is missing, the states still work for the others.
 */
package com.bralerix.inputmethod.keyboard.ui.view.emoji.content;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.views.ErrorView;

/**
 * Page of one fun type: the tab strip and pager (first child), a progress wheel and an error
 * view; shows one state at a time.
 */
public class FunContentView extends FrameLayout {
    private View content;
    private View progressWheel;
    private ErrorView errorView;

    public FunContentView(Context context) {
        super(context);
    }

    public void initChildViews() {
        // Taken by position, so the content must be the first child in the layout.
        content = getChildAt(0);
        progressWheel = findViewById(R.id.fun_progress_wheel);
        errorView = (ErrorView) findViewById(R.id.view_error_view);
        // A freshly initialised view starts in the loading state.
        showLoading();
    }

    private void setStates(boolean content, boolean loading) {
        if (this.content != null) {
            // INVISIBLE keeps the content laid out while another state shows.
            this.content.setVisibility(content ? View.VISIBLE : View.INVISIBLE);
        }
        if (progressWheel != null) {
            progressWheel.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        setStates(false, true);
    }

    public void showContent() {
        setStates(true, false);
    }

    public void showEmpty() {
        setStates(false, false);
        if (errorView != null) {
            errorView.showEmpty();
        }
    }

    public void showError(ErrorView.OnRetryListener listener) {
        setStates(false, false);
        if (errorView != null) {
            errorView.showRetry(listener);
        }
    }
}
