package com.kochava.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Kochava install-attribution SDK, which can't be had here. configure starts the
 * tracker; events sent after that are kept in memory (name and data) so a run or a test can read
 * them. Events sent before configure are dropped, as the SDK does. Nothing leaves the process.
 */
public final class Tracker {

    private static Configuration configuration;
    private static final List<String[]> events = new ArrayList<>();

    private Tracker() {
    }

    public static synchronized void configure(Configuration config) {
        configuration = config;
    }

    public static synchronized void sendEvent(String eventName, String eventData) {
        if (configuration != null) {
            events.add(new String[]{eventName, eventData});
        }
    }

    public static synchronized List<String[]> getSentEvents() {
        return new ArrayList<>(events);
    }

    public static class Configuration {
        final Context context;
        String appGuid;
        int logLevel;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }
}
