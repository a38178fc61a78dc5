/*
 * Process-wide collection state kept in static fields: a session id fixed at class load, the last
 * upload and meta times, and a debug flag. None of these is persisted; only the enabled flag is
 * stored, and it is read from the collection preferences on each call.
 */
package com.bralerix.datacollect.core.state;

import android.content.Context;

import com.bralerix.datacollect.core.common.CollectConstants;

import java.util.UUID;

/** In-memory collection state of this process. */
public class CollectState {

    public static long lastNormalUploadTime = 0L;
    public static long appMetaTime = 0L;
    public static boolean debugMode = false;

    /**
     * A random UUID per class load, so every new process starts a new session.
     */
    private static final String sessionId = UUID.randomUUID().toString();
    private static long keyboardMetaTime = 0L;

    /** Collection runs unless the "collect_enabled" flag was turned off. */
    public static boolean isEnabled(Context context) {
        return context != null && context.getSharedPreferences(CollectConstants.PREFS_NAME,
                Context.MODE_PRIVATE).getBoolean("collect_enabled", true);
    }

    /** One session per process. */
    public static String getSessionId() {
        return sessionId;
    }

    public static long getKeyboardMetaTime() {
        return keyboardMetaTime;
    }

    public static void setKeyboardMetaTime(long time) {
        keyboardMetaTime = time;
    }

    public static String getErrorName(Throwable throwable) {
        return throwable.getClass().getName();
    }
}
