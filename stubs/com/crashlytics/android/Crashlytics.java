package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Crashlytics SDK, which can't be had here. Once started by Fabric (and not
 * disabled) it keeps the user id and the logged exceptions in memory, so a run or a test can
 * read them; nothing is sent anywhere.
 */
public class Crashlytics extends Kit {

    private static Crashlytics started;

    private static String userIdentifier;
    private static final List<Throwable> loggedExceptions = new ArrayList<>();

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    private static synchronized boolean isActive() {
        return started != null && started.isStarted() && (started.core == null || !started.core.isDisabled());
    }

    public static synchronized void setUserIdentifier(String identifier) {
        if (isActive()) {
            userIdentifier = identifier;
        }
    }

    /**
     * Both arguments are ignored in this stub, unlike Crashlytics, which keeps the key and value
     * and attaches them to later crash reports.
     */
    public static synchronized void setString(String key, String value) {
    }

    public static synchronized void logException(Throwable throwable) {
        if (isActive()) {
            loggedExceptions.add(throwable);
        }
    }

    public static synchronized String getUserIdentifier() {
        return userIdentifier;
    }

    public static synchronized List<Throwable> getLoggedExceptions() {
        return new ArrayList<>(loggedExceptions);
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            Crashlytics crashlytics = new Crashlytics(core);
            synchronized (Crashlytics.class) {
                started = crashlytics;
            }
            return crashlytics;
        }
    }
}
