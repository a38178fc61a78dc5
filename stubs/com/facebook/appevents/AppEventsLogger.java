package com.facebook.appevents;

import android.content.Context;

import com.facebook.FacebookSdk;

/**
 * Stand-in for Facebook's app-events logger, which can't be run here: activating the app first
 * initializes the SDK; nothing is logged or sent anywhere.
 */
public class AppEventsLogger {

    public static void activateApp(Context context) {
        FacebookSdk.sdkInitialize(context);
    }

    public static void deactivateApp(Context context) {
    }
}
