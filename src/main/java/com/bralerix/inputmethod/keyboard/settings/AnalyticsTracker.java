package com.bralerix.inputmethod.keyboard.settings;

import com.kochava.base.Tracker;
import com.bralerix.IMEApplication;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker implements ServiceLifecycle {

    /**
     * Keyed by event name, so before start only the last value per name survives, and send order
     * is not kept.
     */
    private final Map<String, String> pendingEvents;
    private boolean started;

    public AnalyticsTracker() {
        pendingEvents = new HashMap<>();
        started = false;
    }

    @Override
    public void init() {

    }

    public void trackEvent(String name, String value) {
        // Checked under the queue's lock, so an event is either sent or queued before start drains.
        synchronized (pendingEvents) {
            if (started) {
                Tracker.sendEvent(name, value);
            } else {
                pendingEvents.put(name, value);
            }
        }
    }

    @Override
    public void start() {
        // Starting first means events tracked during the drain go out directly, after the queued
        // ones.
        configureTracker();
        synchronized (pendingEvents) {
            for (Map.Entry<String, String> event : pendingEvents.entrySet()) {
                Tracker.sendEvent(event.getKey(), event.getValue());
            }
            pendingEvents.clear();
        }
    }

    /**
     * Starts the tracker once.
     */
    public void configureTracker() {
        // Repeated calls do nothing. Called on its own, it leaves queued events in place until
        // start.
        if (!started) {
            Tracker.configure(new Tracker.Configuration(IMEApplication.getInstance().getApplicationContext())
                    .setAppGuid("YOUR_KOCHAVA_APP_GUID")
                    .setLogLevel(0));
            started = true;
        }
    }
}
