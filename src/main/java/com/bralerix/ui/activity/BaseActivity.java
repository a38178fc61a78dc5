/*
 * Base for the app's screens. It tracks one current dialog, owns a main-looper Handler for delayed
 * tasks, and keeps a list of Retrofit calls that onDestroy cancels. Subclasses supply
 * getScreenName. onStart logs that name and sets it as the analytics current screen. onStop logs
 * the exit, with optional extra info shaped by decorateEvent, and then clears the current screen.
 */
package com.bralerix.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.tracking.EventTracker;
import com.bralerix.utils.ErrorLogger;
import com.bralerix.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public abstract class BaseActivity extends AppCompatActivity {
    private boolean destroyed = false;

    /**
     * Created in onCreate and set to null in onDestroy, so it exists only between those two calls.
     */
    private List<Call> pendingCalls;

    private Dialog currentDialog;

    private Handler handler;

    /**
     * Returns the decor view's first child, or null while the window has none.
     */
    public View getRootView() {
        View view = getWindow().getDecorView();
        if (view == null) {
            return null;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        if (viewGroup.getChildCount() == 0) {
            return null;
        }
        return viewGroup.getChildAt(0);
    }

    /**
     * Lets subclasses add to or replace the exit-event params; the params are null when
     * getExtraInfo gives nothing.
     */
    protected Analytics.AnalyticsParams decorateEvent(Analytics.AnalyticsParams params) {
        return params;
    }

    /**
     * A non-empty value is logged under item when the screen exits.
     */
    public String getExtraInfo() {
        return null;
    }

    /**
     * A null token removes every pending callback and message; needs the handler that onCreate
     * creates.
     */
    protected void cancelCallbacks(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    /**
     * Dismisses the previous dialog first, so at most one dialog is tracked; the new dialog must
     * be non-null.
     */
    public void showDialog(Dialog dialog) {
        dismissDialog();
        currentDialog = dialog;
        currentDialog.show();
    }

    public void dismissDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so a second call does nothing.
        currentDialog = null;
    }

    /**
     * Both buttons dismiss the dialog before calling their optional callback. The positive button
     * first tries to open the settings screen from PermissionUtils, and logs the exception instead
     * of throwing if that screen can't start.
     */
    public void showPermissionDialog(final MaterialDialog.SingleButtonCallback dismissCallback,
            final MaterialDialog.SingleButtonCallback settingCallback) {
        showDialog(new MaterialDialog.Builder(this)
                .title(R.string.error_permission_title)
                .negativeText(R.string.dismiss)
                .positiveText(R.string.setting_settings)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        if (dismissCallback != null) {
                            dismissCallback.onClick(dialog, which);
                        }
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = PermissionUtils.getSettingsIntent(BaseActivity.this);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }
                        dialog.dismiss();
                        if (settingCallback != null) {
                            settingCallback.onClick(dialog, which);
                        }
                    }
                })
                .build()
        );
    }

    protected void trackScreen(String currentScreen) {
        EventTracker.getInstance().getAnalytics().setCurrentScreen(this, currentScreen, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so the list already exists during the superclass's
        // creation.
        pendingCalls = new ArrayList<>();
        super.onCreate(savedInstanceState);
        destroyed = false;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        dismissDialog();
        // Cancel the pending requests
        cancelCalls(pendingCalls);
        // After cancelling, the list is emptied and released.
        pendingCalls.clear();
        pendingCalls = null;
        super.onDestroy();
    }

    public void postDelayedTask(Runnable runnable, long delay) {
        // Recreates the handler lazily if this runs before onCreate has set it.
        if (handler == null){
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(runnable, delay);
    }

    public abstract String getScreenName();

    @Override
    protected void onStart() {
        super.onStart();

        String screenName = getScreenName();
        if (!TextUtils.isEmpty(screenName)) {
            TraceLogger.logScreen(this, getScreenName());
        }

        // Runs even when the name is empty, so analytics then receives that empty or null name.
        trackScreen(screenName);
    }

    @Override
    protected void onStop() {
        if (!TextUtils.isEmpty(getScreenName())) {
            String extraInfo = getExtraInfo();
            Analytics.AnalyticsParams params = null;
            if (!TextUtils.isEmpty(extraInfo)) {
                params = Analytics.newParams().put("item", extraInfo);
            }
            params = decorateEvent(params);
            TraceLogger.logScreenExit(this, getScreenName(), params, false);
        }
        // Clears the analytics current screen whatever the name, before the superclass stops.
        EventTracker.getInstance().getAnalytics().setCurrentScreen(this, null, null);
        super.onStop();
    }

    /**
     * Cancels the pending Retrofit requests
     */
    protected void cancelCalls(List<Call> calls) {
        // Walks from the newest entry to the oldest, skips nulls, and cancels only calls that have
        // started and are not yet cancelled.
        int size = calls.size();
        for (int i = size - 1; i >= 0; i--) {
            Call deferred = calls.get(i);
            if (deferred != null && deferred.isExecuted() && !deferred.isCanceled()) {
                deferred.cancel();
            }
        }
    }
}
