/*
 * Static entry points that forward input events to LatinInputTracker, CorrectionLogger,
 * PerformanceInfo and trace logging. The only state is firstTextTimeMs, which limits the
 * first-text report to one event per process until something resets it.
 */
package com.android.inputmethod.latin;

import android.os.SystemClock;

import com.android.inputmethod.latin.performance.CorrectionLogger;
import com.android.inputmethod.latin.performance.LatinInputTracker;
import com.android.inputmethod.latin.performance.PerformanceInfo;
import com.nordara.inputmethod.SuggestedWords;
import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.tracking.EventTracker;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.session.InputSessionState;
import com.bralerix.inputmethod.logging.TraceLogger;

public class StatsLogger {
    /**
     * Zero means no keystroke has been reported yet. It is set on the first keystroke, and nothing
     * shown here resets it.
     */
    private static long firstTextTimeMs;

    public static void clearSuggestionStrip() {
        LatinInputTracker.getInstance().clearStrip(false);
    }

    public static void onSuggestionPicked(int position) {
        LatinInputTracker.getInstance().onPick(position, new String[0]);
        // Every pick also increments this static counter, with no reset here.
        PerformanceInfo.characterClickCount++;
    }

    public static void logKeyStroke(int number, int sum, int dur) {
        // Log metrics data
        TraceLogger.logMetrics(IMEApplication.getInstance(), number, sum, dur);

        TraceLogger.logMessage(IMEApplication.getInstance(), "core_count_key_stroke");
        // Only the first keystroke reports "first_text_time". The current elapsedRealtime minus
        // the session's creation time gives SessionTime, which is sent to both TraceLogger and
        // EventTracker.
        if (firstTextTimeMs == 0L) {
            firstTextTimeMs = SystemClock.elapsedRealtime();
            Analytics.AnalyticsParams eventBuilder = Analytics.createParams();
            eventBuilder.put("SessionTime",
                    String.valueOf(firstTextTimeMs - InputSessionState.getInstance().getCreatedTime()));
            eventBuilder.put("n", String.valueOf(number));
            TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard_text",
                    "first_text_time", "item", eventBuilder);
            EventTracker.getInstance().track("keyboard_text_first_text_time", eventBuilder.toMap(), 2);
        }
    }

    public static void logSuggestionLatency(long startTime) {
        long duration = SystemClock.elapsedRealtime() - startTime;
        PerformanceInfo.getInstance().addTimingSample(6,
                (int) duration);
    }

    /**
     * Not composing, with next-word prediction on and a suggestion list other than
     * SuggestedWords.EMPTY (compared by identity), only clears if needed. While composing, the
     * tracker gets the typed word and deleteClickCount is incremented. Any other case clears the
     * strip.
     */
    public static void updateSuggestions(WordComposer composer, SuggestedWords suggestedWords, int keyCode) {
        KeyboardSettings keyboardSettings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (!composer.isComposing() && keyboardSettings.isNextWordPrediction() && suggestedWords != SuggestedWords.EMPTY) {
            LatinInputTracker.getInstance().clearSuggestionsIfNeeded();
        } else if (composer.isComposing()) {
            LatinInputTracker.getInstance().onUpdate(keyCode, composer.getTypedWord());
            PerformanceInfo.deleteClickCount++;
        } else {
            LatinInputTracker.getInstance().clearStrip(true);
        }
    }

    public static void setTypedWord(String typedWord) {
        LatinInputTracker.getInstance().setTypedWord(typedWord);
    }

    public static void logEvent(String before, String after, String lid) {
        // The arguments are passed on in a different order: after, lid, then before.
        CorrectionLogger.getInstance().logCorrection(after, lid, before);
    }

    public static void logLatency(boolean update, int length, long dur) {
        PerformanceInfo.getInstance().addKeyTiming(update, length, dur);
    }

    /** One key event done: its timing, as logLatency. */
    public static void onEventProcessed(boolean update, int keyCode, long startTime) {
        logLatency(update, keyCode, startTime);
    }

    public static void clearSuggestions() {
        LatinInputTracker.getInstance().reset();
    }

    public static void logError(String json, String word, String context) {
        CorrectionLogger.getInstance().checkCorrection(json, word, context);
    }

    public static void flushLog() {
        CorrectionLogger.getInstance().markCorrect();
    }

}
