/*
 * Sends debug messages to logcat at debug level and exceptions at warning level with their stack
 * trace, all under one tag.
 */
package com.bralerix.download.util;

import android.util.Log;

/**
 * Debug log of the app: messages and caught exceptions go to logcat under one tag.
 */
public final class AppLog {

    private static final String TAG = "AppLog";

    private AppLog() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logException(Exception e) {
        Log.w(TAG, e != null ? e.getMessage() : "null exception", e);
    }
}
