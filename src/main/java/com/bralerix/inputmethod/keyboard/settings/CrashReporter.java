/*
 * Forwards custom events and exceptions to Crashlytics, holding them in lists until start has set
 * up the SDK. init must run first: it creates the lists and a Handler on the application's main
 * looper. logEvent and logError post messages to that handler, so events and errors sent through
 * them are recorded on the main thread; recordException can also be called directly. start loads
 * the native crash library, registers the Crashlytics and NDK kits with Fabric, tags reports with
 * a user id, country and language, then replays both queues.
 */
package com.bralerix.inputmethod.keyboard.settings;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.core.CrashlyticsCore;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.getkeepsafe.relinker.ReLinker;
import com.bralerix.IMEApplication;
import com.bralerix.utils.AppSettings;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CrashReporter implements ServiceLifecycle {

    /**
     * Created in init, so logEvent and logError throw a NullPointerException if they are called
     * before init.
     */
    private ReportHandler handler;

    /**
     * Both lists hold items only while reportingEnabled is false; start replays them and then
     * empties them.
     */
    private List<CustomEvent> pendingEvents;
    private List<Throwable> pendingErrors;
    private boolean reportingEnabled;

    /**
     * Runs on the looper passed in and routes each message by its what code to the owner's
     * matching record method.
     */
    private static class ReportHandler extends Handler {
        private static final int MSG_LOG_EVENT = 2000;
        private static final int MSG_LOG_ERROR = MSG_LOG_EVENT + 1;

        /**
         * Weak, so queued messages don't keep the reporter reachable; once it is collected,
         * handleMessage drops them.
         */
        private WeakReference<CrashReporter> owner;

        ReportHandler(CrashReporter owner, Looper looper) {
            super(looper);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            CrashReporter reporter = owner.get();
            if (reporter != null) {
                switch (msg.what) {
                    case MSG_LOG_EVENT:
                        reporter.recordEvent((CustomEvent) msg.obj);
                        break;
                    case MSG_LOG_ERROR:
                        reporter.recordException((Throwable) msg.obj);
                        break;
                }
            }
        }
    }

    private void recordEvent(CustomEvent event) {
        if (reportingEnabled) {
            Answers.getInstance().logCustom(event);
        } else {
            pendingEvents.add(event);
        }
    }

    /**
     * Tries the platform loader first and falls back to ReLinker only when System.loadLibrary
     * throws; if both fail, the error is caught so start still goes on to set up Fabric.
     */
    private void loadNdkLibrary() {
        try {
            System.loadLibrary("crashlytics");
        } catch (Throwable e) {
            try {
                e.printStackTrace();
                ReLinker.loadLibrary(IMEApplication.getInstance(), "crashlytics");
            } catch (Throwable throwable) {
                throwable.getStackTrace();
            }
        }
    }

    @Override
    public void init() {
        pendingEvents = new ArrayList<>();
        pendingErrors = new ArrayList<>();
        handler = new ReportHandler(this, IMEApplication.getInstance().getMainLooper());
        reportingEnabled = false;
    }

    public void logEvent(CustomEvent event) {
        Message msg = handler.obtainMessage(ReportHandler.MSG_LOG_EVENT);
        msg.obj = event;
        handler.sendMessage(msg);
    }

    public void logError(Throwable error) {
        Message msg = handler.obtainMessage(ReportHandler.MSG_LOG_ERROR);
        msg.obj = error;
        handler.sendMessage(msg);
    }

    @Override
    public void start() {
        loadNdkLibrary();
        Crashlytics crashlytics = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build();
        Fabric.with(new Fabric.Builder(IMEApplication.getInstance())
                .kits(crashlytics, new CrashlyticsNdk())
                .debuggable(false)
                .build());
        Crashlytics.setUserIdentifier(AppSettings.getUserIdentifier(IMEApplication.getInstance()));
        Crashlytics.setString("country", Locale.getDefault().getCountry());
        Crashlytics.setString("language", Locale.getDefault().getLanguage());
        // Set before the replay so recordEvent and recordException send directly; otherwise they
        // would add to the lists being iterated and the for-each would throw
        // ConcurrentModificationException.
        reportingEnabled = true;
        for (CustomEvent event : pendingEvents) {
            recordEvent(event);
        }
        for (Throwable th : pendingErrors) {
            recordException(th);
        }
        pendingErrors.clear();
        pendingEvents.clear();
    }

    public void recordException(Throwable th) {
        if (reportingEnabled) {
            Crashlytics.logException(th);
        } else {
            pendingErrors.add(th);
        }
    }
}
