/*
 * Keeps five static counters under the class lock. Callers bump deletes, auto-corrections and
 * highlights as they happen. onCommit counts the commit and settles a pending correction. On every
 * 100th commit it snapshots and zeroes all the counters, then logs the snapshot. The other methods
 * log one-off events directly, and logKeyboardLanguages limits itself through a saved timestamp.
 */
package com.bralerix.inputmethod.keyboard.ui.extra;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.subtype.KeyboardSubtype;
import com.bralerix.subtype.SubtypeContainer;
import com.bralerix.utils.PrefUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Typing counters of the keyboard (commits, deletes, auto-corrections, highlighted corrections),
 * sent every 100 commits, and a few one-off keyboard events.
 */
public class KeyboardStats {

    private static final int COMMITS_PER_REPORT = 100;
    private static final long LANGUAGE_REPORT_INTERVAL = TimeUnit.DAYS.toMillis(1);

    /** Set while the composing text shows a correction; the next commit consumes it. */
    public static boolean correctionPending;

    private static int commits;
    private static int correctedCommits;
    private static int deletes;
    private static int autoCorrections;
    private static int highlights;

    public static synchronized void onDelete() {
        deletes++;
    }

    public static synchronized void recordAutoCorrection() {
        autoCorrections++;
    }

    /** An auto-correction was shown highlighted in the strip. */
    public static synchronized void countHighlight() {
        highlights++;
    }

    public static void onCommit(Context context) {
        Analytics.AnalyticsParams params = null;
        // Counters are read and reset inside the lock, so no increment from another thread can
        // fall between the snapshot and the reset. The logging call runs after the lock is
        // released.
        synchronized (KeyboardStats.class) {
            commits++;
            // A correction shown before this commit marks the commit as corrected and is then
            // cleared, so it is counted once.
            if (correctionPending) {
                correctedCommits++;
                correctionPending = false;
            }
            if (commits >= COMMITS_PER_REPORT) {
                params = Analytics.newParams()
                        .put("commits", String.valueOf(commits))
                        .put("corrected_commits", String.valueOf(correctedCommits))
                        .put("deletes", String.valueOf(deletes))
                        .put("auto_corrections", String.valueOf(autoCorrections))
                        .put("highlights", String.valueOf(highlights));
                // Example: if the 100th commit arrives with 7 deletes, the report holds commits
                // 100 and deletes 7, and then all five counters restart at 0.
                commits = correctedCommits = deletes = autoCorrections = highlights = 0;
            }
        }
        if (params != null) {
            TraceLogger.logEvent(context, "keyboard_input", "typing_stats", "tech", params);
        }
    }

    public static void logCopyPasteShow(Context context, String text) {
        TraceLogger.logEvent(context, "keyboard_menu_bar", "paste_show", "item",
                Analytics.newParams().put("length", String.valueOf(text != null ? text.length() : 0)));
    }

    /** A paste from the strip; age is how long ago the text was copied. */
    public static void logCopyPasteClick(Context context, String text, long copiedAt) {
        Analytics.AnalyticsParams params = Analytics.newParams()
                .put("length", String.valueOf(text != null ? text.length() : 0));
        // A copiedAt of 0 or less means the copy time is unknown, so age is left out.
        if (copiedAt > 0) {
            params.put("age", String.valueOf(System.currentTimeMillis() - copiedAt));
        }
        TraceLogger.logEvent(context, "keyboard_menu_bar", "paste_click", "item", params);
    }

    /** The enabled keyboard languages, at most once a day. */
    public static void logKeyboardLanguages(Context context) {
        long last = PrefUtils.getLong(context, "pref_keyboard_languages_report_time");
        long now = System.currentTimeMillis();
        // A stored time of 0 means no report has been sent yet; otherwise a report less than a day
        // old ends the call.
        if (last != 0 && now - last < LANGUAGE_REPORT_INTERVAL) {
            return;
        }
        // Returning here saves no timestamp, so the next call tries again.
        if (!SubtypeContainer.isInitialized()) {
            return;
        }
        List<KeyboardSubtype> subtypes = SubtypeContainer.getInstance().getEnabledSubtypes();
        StringBuilder locales = new StringBuilder();
        for (KeyboardSubtype subtype : subtypes) {
            if (locales.length() > 0) {
                locales.append(',');
            }
            locales.append(subtype.getLocale());
            // Each entry is the locale, plus a colon and the layout when the subtype has one,
            // giving for example en_US:qwerty,fr.
            if (!TextUtils.isEmpty(subtype.getKeyboardLayout())) {
                locales.append(':').append(subtype.getKeyboardLayout());
            }
        }
        // The time is stored before logging, so the daily limit holds even if the logging call
        // throws.
        PrefUtils.putLong(context, "pref_keyboard_languages_report_time", now);
        TraceLogger.logEvent(context, "keyboard", "languages", "tech",
                Analytics.newParams().put("count", String.valueOf(subtypes.size()))
                        .put("languages", locales.toString()));
    }

    /** The caller's caller and the frames above it, depth frames at most, one per line. */
    public static String getCallerTrace(int depth) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StringBuilder trace = new StringBuilder();
        // Frame 0 is this method, frame 1 the method asking for its callers.
        for (int i = 2; i < stack.length && i < depth + 2; i++) {
            trace.append(stack[i].toString()).append('\n');
        }
        return trace.toString();
    }
}
