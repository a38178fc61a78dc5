/*
 * Base fragment that loads data once it becomes visible or once its activity is created, and
 * reports page-view start and end pairs to TraceLogger for pages with a non-empty name. Visibility
 * changes drive the tracking: becoming visible sets pageTracked and starts the page, and becoming
 * hidden ends it. While pageTracked holds, onStart and onStop start and end the page again.
 * onCreate must run before onDestroy, because the pending-call list is created in onCreate and is
 * cancelled and dropped in onDestroy.
 */
package com.bralerix.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.logging.TraceLogger;

import retrofit2.Call;

public abstract class BaseFragment extends Fragment {

    private boolean dataLoaded = false;
    private List<Call> pendingCalls;
    private Handler mainHandler;

    private boolean pageTracked = false;

    /**
     * Ends the page view. The source screen is the host's getScreenName when the host is a
     * BaseActivity, otherwise the host's simple class name, and subclasses add extra params
     * through addAnalyticsParams.
     */
    private void logPageView() {
        String viewName = getPageName();
        String sourceScreen;
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            sourceScreen = activity.getScreenName();
        } else {
            sourceScreen = getActivity().getClass().getSimpleName();
        }
        Analytics.AnalyticsParams params = Analytics.newParams();
        addAnalyticsParams(params);
        TraceLogger.onPageEnd(getContext(), sourceScreen, viewName, params);
    }

    protected Analytics.AnalyticsParams addAnalyticsParams(Analytics.AnalyticsParams params) {
        return params;
    }

    /**
     * Returning null or empty turns page tracking off, because setUserVisibleHint only tracks when
     * this is non-empty.
     */
    public String getPageName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mainHandler = new Handler(getActivity().getMainLooper());
        pendingCalls = new ArrayList<>();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        cancelCalls(pendingCalls);
        pendingCalls.clear();
        pendingCalls = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (pageTracked) {
            TraceLogger.onPageStart(getPageName());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pageTracked) {
            logPageView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads on every visible hint that has a context, so loadData can run more than once;
        // dataLoaded only keeps onActivityCreated from loading again.
        if (isVisibleToUser && getContext() != null) {
            dataLoaded = true;
            loadData();
        }
        if(!TextUtils.isEmpty(getPageName())){
            if(getContext() != null && !isVisibleToUser && pageTracked){
                pageTracked = false;
                logPageView();
            } else if(isVisibleToUser){
                pageTracked = true;
                TraceLogger.onPageStart(getPageName());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!dataLoaded) {
            dataLoaded = true;
            loadData();
        }
    }

    protected void loadData() {

    }

    /**
     * Cancels only calls that have been executed and are not yet cancelled; a null or empty list
     * does nothing.
     */
    protected void cancelCalls(List<Call> pendingCalls) {
        if (pendingCalls != null && pendingCalls.size() > 0) {
            for (Call call : pendingCalls) {
                if (call != null && call.isExecuted() && !call.isCanceled()) {
                    call.cancel();
                }
            }
        }
    }

}
