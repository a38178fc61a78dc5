/*
 * Builds a vertical, centred column of a message and a retry button in code, and starts out
 * hidden. Each show call sets the message, shows the button only when a listener is given and
 * makes the view visible; the listener passed last is the one a retry tap reaches.
 */
package com.bralerix.inputmethod.keyboard.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordara.keyboard.theme.realmadridcf.R;

/**
 * Message shown when content can't be loaded (optionally with a retry button) or is empty.
 */
public class ErrorView extends LinearLayout {

    /**
     * Called after the view has already hidden itself for a retry tap.
     */
    public interface OnRetryListener {
        void onErrorRetry(ErrorView view);
    }

    private TextView messageView;
    private Button retryButton;
    private OnRetryListener retryListener;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        retryButton = new Button(context);
        retryButton.setText(R.string.fun_retry);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no listener does nothing. The view hides before the callback, so a
                // callback that shows it again, for example on an immediate failure, is not
                // undone.
                if (retryListener != null) {
                    setVisibility(GONE);
                    retryListener.onErrorRetry(ErrorView.this);
                }
            }
        });
        addView(retryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    private void show(int messageRes, OnRetryListener listener) {
        // Replaces any earlier listener; showError and showEmpty pass null, which also hides the
        // button.
        retryListener = listener;
        messageView.setText(messageRes);
        retryButton.setVisibility(listener == null ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }

    public void showError() {
        show(R.string.fun_load_error, null);
    }

    public void showRetry(OnRetryListener listener) {
        show(R.string.fun_load_error, listener);
    }

    public void showEmpty() {
        show(R.string.fun_empty, null);
    }

    public void setColor(int color) {
        messageView.setTextColor(color);
        retryButton.setTextColor(color);
    }
}
