/*
 * A process-wide counter store kept in the "rate_manager" SharedPreferences file and reached
 * through getInstance.
 */
package com.bralerix.rate;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralerix.IMEApplication;

/**
 * Counts the events that lead to the rate-us prompt (how often and when each was last seen).
 */
public class RateManager {

    private static RateManager instance;

    private final SharedPreferences prefs;

    private RateManager(Context context) {
        prefs = context.getSharedPreferences("rate_manager", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so two threads that call it first still share one instance.
     */
    public static synchronized RateManager getInstance() {
        if (instance == null) {
            instance = new RateManager(IMEApplication.getInstance());
        }
        return instance;
    }

    /**
     * Each event name gets two keys: "<event>_count", raised by 1 from 0, and "<event>_time", set
     * to the current epoch milliseconds; apply writes both asynchronously.
     */
    public void recordEvent(String event) {
        prefs.edit()
                .putInt(event + "_count", prefs.getInt(event + "_count", 0) + 1)
                .putLong(event + "_time", System.currentTimeMillis())
                .apply();
    }
}
