/*
 * Collects app events and hands them to DataCollectDispatcher. Every log overload funnels into the
 * five-argument log, which turns the parameters into a Bundle and tags it with the current locale
 * and editor package. Callers set the static currentLocale and currentPackage, and these apply to
 * every later event. onPageStart and onPageEnd share pageStarts to time how long a page was shown,
 * while reportEvent by name sends a bare counter outside that path.
 */
package com.bralerix.analytics;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.bralerix.datacollect.core.DataCollectDispatcher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Analytics facade. Every event is (category, action, label) plus optional string parameters; it
 * is handed to DataCollectDispatcher, whose uploader sends it to the collection server. The many
 * method names below are the names the callers use for the same kind of event.
 */
public class Analytics {

    /** Locale of the current keyboard subtype, added to every event. */
    public static String currentLocale;
    /** Package of the editor the keyboard is typing into, added to every event. */
    public static String currentPackage;

    /** Start times of the pages opened with onPageStart, keyed by page name. */
    private static final Map<String, Long> pageStarts = new HashMap<>();

    /** Ordered string parameters of one event. */
    public static class AnalyticsParams {
        /**
         * Insertion order is kept. Putting an existing key again replaces its value but keeps its
         * first position.
         */
        private final Map<String, String> values = new LinkedHashMap<>();

        public AnalyticsParams() {
        }

        /**
         * Returns this, so calls chain: newParams().put("a", "1").put("b", "2").
         */
        public AnalyticsParams put(String key, String value) {
            values.put(key, value);
            return this;
        }

        public void clear() {
            values.clear();
        }

        public Map<String, String> toMap() {
            // A fresh map on each call, so changes to it don't reach these params.
            return new LinkedHashMap<>(values);
        }

        public Bundle toBundle() {
            // Builds a new Bundle on every call, as getParams and getData do too, so later puts
            // are not seen in a Bundle already taken.
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : values.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            return bundle;
        }

        public Bundle getParams() {
            return toBundle();
        }

        public Bundle getData() {
            return toBundle();
        }

        @Override
        public String toString() {
            return values.toString();
        }
    }

    public static AnalyticsParams newParams() {
        // Each call gives fresh, empty params; createParams and getParams below are the same.
        return new AnalyticsParams();
    }

    public static AnalyticsParams createParams() {
        return newParams();
    }

    public static AnalyticsParams getParams() {
        return newParams();
    }

    /**
     * Sends one event. The current locale and editor package are added to its parameters.
     */
    public static void log(Context context, String category, String action, String label,
                           AnalyticsParams params) {
        // Null params give an empty bundle, so an event can carry only lang and pkg.
        Bundle bundle = params != null ? params.toBundle() : new Bundle();
        // lang and pkg are written after the caller's values. A caller key named "lang" or "pkg"
        // is replaced whenever the matching field is set; a null field adds nothing and leaves
        // such a key alone.
        if (currentLocale != null) {
            bundle.putString("lang", currentLocale);
        }
        if (currentPackage != null) {
            bundle.putString("pkg", currentPackage);
        }
        DataCollectDispatcher.postUpload(category, action, label, bundle);
    }

    public static void log(Context context, String category, String action, String label) {
        // The four-argument form sends no params of its own, only lang and pkg when those are set.
        log(context, category, action, label, (AnalyticsParams) null);
    }

    public static void log(Context context, String category, String action, String label,
                           String key, String value) {
        // Wraps a single pair as one-entry params: key "theme" with value "dark" gives a bundle
        // holding theme plus lang and pkg.
        log(context, category, action, label, newParams().put(key, value));
    }

    public static void logEvent(Context context, String category, String action, String label,
                                AnalyticsParams params) {
        // Same as log with params. logEventWithParams, logEventWithCategory, logItemEvent,
        // logClickEvent and the other params variants below all reach that one method unchanged.
        log(context, category, action, label, params);
    }

    public static void logEvent(Context context, String category, String action, String label) {
        log(context, category, action, label);
    }

    /** Sends the event and uploads the pending batch right after it. */
    public static void logEventImmediately(Context context, String category, String action,
                                           String label, AnalyticsParams params) {
        log(context, category, action, label, params);
        // postFlush comes after log, so the flush is requested once the event has been handed
        // over.
        DataCollectDispatcher.postFlush(context);
    }

    public static void logEventWithParams(Context context, String category, String action,
                                          String label, AnalyticsParams params) {
        log(context, category, action, label, params);
    }

    public static void logEventWithParams(Context context, String category, String action,
                                          String label, String key, String value) {
        // The key/value variants, here and in logItemEvent, logActionWithKeyValue and
        // logLayoutValue, all end in the six-argument log.
        log(context, category, action, label, key, value);
    }

    public static void logEventWithCategory(Context context, String category, String action,
                                            String label, AnalyticsParams params) {
        log(context, category, action, label, params);
    }

    public static void logItemEvent(Context context, String category, String action,
                                    String label, AnalyticsParams params) {
        log(context, category, action, label, params);
    }

    public static void logItemEvent(Context context, String category, String action,
                                    String label, String key, String value) {
        log(context, category, action, label, key, value);
    }

    public static void logClick(Context context, String category, String action, String label) {
        // The four-argument variants, such as logClick, logAction, logPageEvent and trace, send no
        // params of their own.
        log(context, category, action, label);
    }

    public static void logClickEvent(Context context, String category, String action,
                                     String label, AnalyticsParams params) {
        log(context, category, action, label, params);
    }

    public static void logAction(Context context, String category, String action, String label) {
        log(context, category, action, label);
    }

    public static void logActionWithParams(Context context, String category, String action,
                                           String label, AnalyticsParams params) {
        log(context, category, action, label, params);
    }

    public static void logActionWithKeyValue(Context context, String category, String action,
                                             String label, String key, String value) {
        log(context, category, action, label, key, value);
    }

    public static void logUiEvent(Context context, String category, String action, String label,
                                  AnalyticsParams params) {
        log(context, category, action, label, params);
    }

    public static void logUiEvent(Context context, String category, String action, String label) {
        log(context, category, action, label);
    }

    public static void logPageEvent(Context context, String category, String action, String label) {
        log(context, category, action, label);
    }

    public static void logPageParams(Context context, String category, String action,
                                     String label, AnalyticsParams params) {
        log(context, category, action, label, params);
    }

    public static void logSimpleEvent(Context context, String category, String action,
                                      String label) {
        log(context, category, action, label);
    }

    public static void logTechEvent(Context context, String category, String action, String label,
                                    AnalyticsParams params) {
        log(context, category, action, label, params);
    }

    public static void logMetricsEvent(Context context, String category, String action,
                                       String label, AnalyticsParams params) {
        log(context, category, action, label, params);
    }

    public static void logMemoryEvent(Context context, String category, String action,
                                      String label, AnalyticsParams params) {
        log(context, category, action, label, params);
    }

    public static void logLayoutEvent(Context context, String category, String action,
                                      String label, AnalyticsParams params) {
        log(context, category, action, label, params);
    }

    public static void logLayoutValue(Context context, String category, String action,
                                      String label, String key, String value) {
        log(context, category, action, label, key, value);
    }

    public static void reportEvent(Context context, String category, String action, String label,
                                   AnalyticsParams params) {
        // This five-argument reportEvent is an ordinary logged event; only the one-argument form
        // below takes another path.
        log(context, category, action, label, params);
    }

    /** A bare counter event, counted by the collection server under its name. */
    public static void reportEvent(Context context, String name) {
        // Unlike log, this adds neither lang nor pkg and carries no category, action or label.
        DataCollectDispatcher.postEvent(name);
    }

    public static void reportItem(Context context, String category, String action, String label,
                                  AnalyticsParams params) {
        log(context, category, action, label, params);
    }

    public static void reportTech(Context context, String category, String action, String label,
                                  AnalyticsParams params) {
        log(context, category, action, label, params);
    }

    public static void trace(Context context, String category, String action, String label) {
        log(context, category, action, label);
    }

    public static void traceWithParams(Context context, String category, String action,
                                       String label, AnalyticsParams params) {
        log(context, category, action, label, params);
    }

    /** A screen was shown. */
    public static void logScreen(Context context, String screenName) {
        // The screen name becomes the category; the action "show" and the label "page" are fixed,
        // and no params are sent.
        log(context, screenName, "show", "page");
    }

    /**
     * A screen was left. With immediately, the pending batch is uploaded right after the event.
     */
    public static void logScreenExit(Context context, String screenName, AnalyticsParams params,
                                     boolean immediately) {
        // Both branches send the same exit event; immediately only adds the batch flush.
        if (immediately) {
            logEventImmediately(context, screenName, "exit", "page", params);
        } else {
            log(context, screenName, "exit", "page", params);
        }
    }

    /** Remembers when a page became visible; onPageEnd reports how long it stayed. */
    public static void onPageStart(String pageName) {
        synchronized (pageStarts) {
            // A second start for the same name before its end replaces the earlier time, so only
            // the latest stretch is measured. elapsedRealtime keeps counting in deep sleep and
            // doesn't jump when the wall clock is changed.
            pageStarts.put(pageName, SystemClock.elapsedRealtime());
        }
    }

    public static void onPageEnd(Context context, String sourceScreen, String pageName,
                                 AnalyticsParams params) {
        Long start;
        synchronized (pageStarts) {
            // remove, not get, so each start is used at most once. An end without a start, or a
            // second end, carries no duration.
            start = pageStarts.remove(pageName);
        }
        // The caller's params object is added to in place, so if it is reused afterwards it still
        // holds duration and from.
        AnalyticsParams eventParams = params != null ? params : newParams();
        if (start != null) {
            // Milliseconds: a start at 10000 and an end at 13500 give "3500".
            eventParams.put("duration", String.valueOf(SystemClock.elapsedRealtime() - start));
        }
        if (sourceScreen != null) {
            eventParams.put("from", sourceScreen);
        }
        // The page name becomes the category, with the action "page_time" and the label "page".
        log(context, pageName, "page_time", "page", eventParams);
    }
}
