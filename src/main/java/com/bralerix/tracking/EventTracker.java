/*
 * Keeps one shared tracker that remembers the name of the screen shown and adds it to every event
 * it forwards. The screens record their name through setCurrentScreen. logEvent, called directly
 * or through either track overload, copies the parameters, adds a "screen" entry when a name is
 * set, and posts the bundle to DataCollectDispatcher.postUpload under "tracker" and "item". The
 * screen name is the only mutable state, and it is read and written under the tracker's lock.
 */
package com.bralerix.tracking;

import android.app.Activity;
import android.os.Bundle;

import com.bralerix.datacollect.core.DataCollectDispatcher;

import java.util.Map;

/**
 * Sends named events, tagged with the screen the app shows, to the collection agent. The int
 * argument of the log methods is the callers' channel flag; every caller passes 2 and the events
 * all take the one collection path.
 */
public class EventTracker {

    /**
     * Created lazily on the first getInstance call; the synchronized method keeps two threads from
     * each making one.
     */
    private static EventTracker instance;

    private String currentScreen;

    private EventTracker() {
    }

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    /** The screens call their tracking through this; the tracker does it itself. */
    public EventTracker getAnalytics() {
        return this;
    }

    /** A null name means no app screen is shown (the screen stopped). */
    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        currentScreen = screenName;
    }

    public void logEvent(String name, Bundle params, int channels) {
        // Copying keeps the "screen" entry out of the caller's bundle; a null params gives an
        // empty bundle.
        Bundle bundle = params != null ? new Bundle(params) : new Bundle();
        synchronized (this) {
            if (currentScreen != null) {
                bundle.putString("screen", currentScreen);
            }
        }
        DataCollectDispatcher.postUpload("tracker", name, "item", bundle);
    }

    public void track(String name, Bundle params, int channels) {
        logEvent(name, params, channels);
    }

    /**
     * A null map passes null on, which logEvent turns into an empty bundle; entries with a null
     * value are stored as null strings.
     */
    public void track(String name, Map<String, String> params, int channels) {
        Bundle bundle = null;
        if (params != null) {
            bundle = new Bundle();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        logEvent(name, bundle, channels);
    }
}
