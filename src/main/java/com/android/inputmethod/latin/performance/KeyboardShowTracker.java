package com.android.inputmethod.latin.performance;

import android.os.SystemClock;

import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.logging.TraceLogger;

/** How long the keyboard stayed up each time it was shown. */
public class KeyboardShowTracker {

    private static long showTime;
    private static int showCount;

    public static synchronized void onShow() {
        showTime = SystemClock.elapsedRealtime();
        showCount++;
    }

    /** Sends the time since the last onShow; nothing when the keyboard was not shown. */
    public static void report() {
        long duration;
        int count;
        synchronized (KeyboardShowTracker.class) {
            if (showTime == 0) {
                return;
            }
            duration = SystemClock.elapsedRealtime() - showTime;
            count = showCount;
            showTime = 0;
        }
        TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard", "show_time", "tech",
                Analytics.newParams().put("duration", String.valueOf(duration))
                        .put("count", String.valueOf(count)));
    }
}
