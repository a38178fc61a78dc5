package com.kochava.base;

import android.content.Context;

/**
 * Stand-in for the Kochava install-attribution SDK, which can't be had here: the events it is
 * sent are dropped. Nothing leaves the process.
 */
public final class Tracker {

    private Tracker() {
    }

    /**
     * The configuration, with its app GUID and log level, is ignored here; Kochava's configure
     * starts its tracker with it.
     */
    public static synchronized void configure(Configuration config) {
    }

    public static synchronized void sendEvent(String eventName, String eventData) {
    }

    public static class Configuration {

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            return this;
        }
    }
}
