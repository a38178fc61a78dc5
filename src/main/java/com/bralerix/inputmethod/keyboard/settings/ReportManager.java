package com.bralerix.inputmethod.keyboard.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bralerix.IMEApplication;
import com.bralerix.config.AppConstants;
import com.bralerix.datacollect.core.DataCollectDispatcher;
import com.bralerix.utils.AppSettings;
import com.bralerix.utils.ConfigUtils;

import java.util.Arrays;
import java.util.Vector;

/**
 * The log service (SERVICE_LOG): hands reports, input traces and counters to the collection
 * agent, and answers the server-side feature switches.
 */
public class ReportManager implements ServiceLifecycle {

    private static final String TRACE_SOURCE = "keyboard_trace";

    private long wordStartTime;

    public ReportManager() {
    }

    @Override
    public void init() {
        DataCollectDispatcher.init(IMEApplication.getInstance());
    }

    /** First periodic upload, throttled like every later one. */
    @Override
    public void start() {
        DataCollectDispatcher.schedule(IMEApplication.getInstance());
    }

    public static String getUserId() {
        return AppSettings.getUserIdentifier(IMEApplication.getInstance());
    }

    public static String getChannel() {
        return AppConstants.CHANNEL;
    }

    public static String getVersion() {
        return AppConstants.COLLECT_SDK_VERSION;
    }

    public static String getAppId() {
        return AppConstants.COLLECT_APP_ID;
    }

    /** Counts one occurrence of a named message. */
    public static void logEvent(Context context, String message) {
        DataCollectDispatcher.postEvent(message);
    }

    /**
     * True when the feature is switched on by the collection config (key "report_filters", a
     * comma-separated list of feature names).
     */
    public boolean isFiltered(String feature) {
        String list = ConfigUtils.getString(IMEApplication.getInstance(), "report_filters", "");
        if (TextUtils.isEmpty(list)) {
            return false;
        }
        for (String name : list.split(",")) {
            if (name.trim().equals(feature)) {
                return true;
            }
        }
        return false;
    }

    /** A meta report; its "launch_type" says what started the app. */
    public void reportBundle(Bundle bundle) {
        DataCollectDispatcher.postMeta(bundle);
    }

    /**
     * An input event. categorySource is "category,source"; the category becomes the event's
     * source and the label its id.
     */
    public void queueEvent(String rawText, String inputText, String label, String tag,
                           String categorySource, Bundle params) {
        Bundle bundle = params != null ? new Bundle(params) : new Bundle();
        bundle.putString("raw_text", rawText);
        bundle.putString("input_text", inputText);
        bundle.putString("tag", tag);
        String category = categorySource;
        String source = "";
        int comma = categorySource != null ? categorySource.indexOf(',') : -1;
        if (comma >= 0) {
            category = categorySource.substring(0, comma);
            source = categorySource.substring(comma + 1);
        }
        bundle.putString("source", source);
        DataCollectDispatcher.postUpload(category, label, "input", bundle);
    }

    /** Start of a typed word; the touch-point report gives the time since. */
    public void markWordStart() {
        wordStartTime = SystemClock.elapsedRealtime();
    }

    public void addTouchPoint(int goodNum, int badNum, int total) {
        Bundle bundle = new Bundle();
        bundle.putString("good", String.valueOf(goodNum));
        bundle.putString("bad", String.valueOf(badNum));
        bundle.putString("total", String.valueOf(total));
        if (wordStartTime > 0) {
            bundle.putString("word_time", String.valueOf(SystemClock.elapsedRealtime() - wordStartTime));
        }
        DataCollectDispatcher.postUpload(TRACE_SOURCE, "touch_point", "tech", bundle);
    }

    public void addCandidates(int typeId, boolean probable, Vector<String> suggestions, int total) {
        Bundle bundle = new Bundle();
        bundle.putString("type", String.valueOf(typeId));
        bundle.putString("probable", String.valueOf(probable));
        bundle.putString("candidates", suggestions != null ? TextUtils.join(",", suggestions) : "");
        bundle.putString("total", String.valueOf(total));
        DataCollectDispatcher.postUpload(TRACE_SOURCE, "candidates", "tech", bundle);
    }

    public void logGestureInput(String words, int[] xCoordinates, int[] yCoordinates,
                                int[] pointerIds, int[] times) {
        Bundle bundle = new Bundle();
        bundle.putString("words", words);
        bundle.putString("x", Arrays.toString(xCoordinates));
        bundle.putString("y", Arrays.toString(yCoordinates));
        bundle.putString("ids", Arrays.toString(pointerIds));
        bundle.putString("times", Arrays.toString(times));
        DataCollectDispatcher.postUpload(TRACE_SOURCE, "gesture", "tech", bundle);
    }
}
