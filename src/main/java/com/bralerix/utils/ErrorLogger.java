/*
 * Funnels many logging names into two paths. Debug output goes through isLoggable, which asks the
 * platform whether the tag logs at DEBUG, and the text is built through a MessageProvider only
 * then, so unlogged messages cost nothing. Every error method ends in Log.e and record. record
 * hands the throwable to the crash reporter service when one is registered, and then to
 * DataCollectDispatcher.postError.
 */
package com.bralerix.utils;

import android.util.Log;

import com.bralerix.datacollect.core.DataCollectDispatcher;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.settings.CrashReporter;

/**
 * Debug logging gated per tag, and error reporting: a reported error is written to the log,
 * recorded by the crash reporter and counted by the collection agent.
 */
public final class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    /** Builds a debug message only when its tag is loggable. */
    public interface MessageProvider {
        String getMessage();
    }

    private ErrorLogger() {
    }

    /** True when debug output for the tag is switched on (adb shell setprop log.tag.TAG VERBOSE). */
    public static boolean isLoggable(String tag) {
        try {
            return Log.isLoggable(tag, Log.DEBUG);
        } catch (IllegalArgumentException e) {
            // Tags longer than the platform allows.
            return false;
        }
    }

    public static boolean isEnabled(String tag) {
        return isLoggable(tag);
    }

    public static void debug(String tag, MessageProvider provider) {
        if (isLoggable(tag)) {
            Log.d(tag, provider.getMessage());
        }
    }

    public static void log(String tag, MessageProvider provider) {
        debug(tag, provider);
    }

    public static void log(Throwable throwable) {
        report(throwable);
    }

    public static void log(String message, Throwable throwable) {
        report(message, throwable);
    }

    public static void logException(Throwable throwable) {
        report(throwable);
    }

    public static void logError(Throwable throwable) {
        report(throwable);
    }

    public static void logError(String message, Throwable throwable) {
        report(message, throwable);
    }

    /** With printStack false only the message goes to the log, not the stack trace. */
    public static void logError(String tag, Throwable throwable, boolean printStack) {
        if (printStack) {
            // String.valueOf turns a null message into "null" instead of failing; passing the
            // throwable makes Log.e print its stack.
            Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
        } else {
            // Without the stack, the throwable's toString, its class name and any message, is the
            // whole log line.
            Log.e(tag, String.valueOf(throwable));
        }
        record(throwable);
    }

    public static void logErrorWithMessage(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
        record(throwable);
    }

    public static void report(Throwable throwable) {
        // The one-argument reports always print the stack, through logError with the ErrorLogger
        // tag.
        report(throwable, true);
    }

    public static void report(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
        record(throwable);
    }

    public static void report(Throwable throwable, boolean printStack) {
        logError(TAG, throwable, printStack);
    }

    private static void record(Throwable throwable) {
        try {
            // The crash reporter is optional: a null service skips it, but postError still runs.
            CrashReporter reporter = ServiceManager.getService(ServiceType.SERVICE_FABRIC);
            if (reporter != null) {
                reporter.logError(throwable);
            }
            DataCollectDispatcher.postError(throwable);
        } catch (RuntimeException e) {
            // Reporting must never throw into the caller; the error is already in the log.
            Log.w(TAG, "report failed", e);
        }
    }
}
