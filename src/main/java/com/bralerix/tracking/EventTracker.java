package com.bralerix.tracking;

import android.os.Bundle;

import com.bralerix.IMEApplication;
import com.bralerix.datacollect.core.DataCollectDispatcher;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * Sends named events to the tracking channels picked by the flags argument: CHANNEL_COLLECT (the
 * app's collection agent) and CHANNEL_FIREBASE (Firebase Analytics).
 */
public class EventTracker {

    public static final int CHANNEL_COLLECT = 1;
    public static final int CHANNEL_FIREBASE = 2;

    private static EventTracker instance;

    private final FirebaseAnalytics analytics;

    private EventTracker() {
        analytics = FirebaseAnalytics.getInstance(IMEApplication.getInstance());
    }

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public void logEvent(String name, Bundle params, int channels) {
        if ((channels & CHANNEL_FIREBASE) != 0) {
            analytics.logEvent(name, params);
        }
        if ((channels & CHANNEL_COLLECT) != 0) {
            DataCollectDispatcher.postUpload("tracker", name, "item",
                    params != null ? params : new Bundle());
        }
    }

    public void track(String name, Bundle params, int channels) {
        logEvent(name, params, channels);
    }

    public void track(String name, Map<String, String> params, int channels) {
        Bundle bundle = null;
        if (params != null) {
            bundle = new Bundle();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        logEvent(name, bundle, channels);
    }
}
