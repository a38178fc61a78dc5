/*
 * Turns an elapsedRealtime start stamp into elapsed ms, truncated to int, and records it in
 * PerformanceInfo, with load times under sample key 3 and commit times under key 5.
 */
package com.android.inputmethod.latin;

import android.os.SystemClock;

import com.android.inputmethod.latin.performance.PerformanceInfo;

public class LatencyLogger {

    public static void logLoadTime(long time) {
        long delta = SystemClock.elapsedRealtime() - time;
        PerformanceInfo.getInstance().addTimingSample(3,
                (int) delta);
    }

    public static void logCommitTime(long time) {
        long delta = SystemClock.elapsedRealtime() - time;
        PerformanceInfo.getInstance().addTimingSample(5,
                (int) delta);
    }
}
