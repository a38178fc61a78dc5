package com.facebook.appevents;

import android.content.Context;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook's app-events logger, which can't be run here: activating and deactivating
 * the app (which first initializes the SDK) are kept in memory as "fb_mobile_activate_app" and
 * "fb_mobile_deactivate_app" so a run or a test can read them; nothing is sent anywhere.
 */
public class AppEventsLogger {

    private static final List<String> events = new ArrayList<>();

    public static void activateApp(Context context) {
        FacebookSdk.sdkInitialize(context);
        log("fb_mobile_activate_app");
    }

    public static void deactivateApp(Context context) {
        log("fb_mobile_deactivate_app");
    }

    private static synchronized void log(String event) {
        events.add(event);
    }

    public static synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(events);
    }
}
