package com.crashlytics.android.answers;

/**
 * Stand-in for the Answers SDK, which can't be had here: the custom events it is handed are
 * dropped; nothing is sent anywhere.
 */
public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public synchronized void logCustom(CustomEvent event) {
    }
}
