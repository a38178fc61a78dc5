package com.android.inputmethod.latin.performance;

import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.logging.TraceLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the words the engine corrected (before, after, language) and whether the user kept each
 * correction, plus the engine's failed lookups; reportIfDue sends them once 20 have gathered or 6
 * hours have passed since the last report.
 */
public class CorrectionLogger {

    private static final int BATCH_SIZE = 20;
    private static final long REPORT_INTERVAL = TimeUnit.HOURS.toMillis(6);

    private static final CorrectionLogger instance = new CorrectionLogger();

    private final List<String[]> corrections = new ArrayList<>();
    private int kept;
    private int errors;
    private String lastError;
    private long lastReportTime;

    public static CorrectionLogger getInstance() {
        return instance;
    }

    /** A correction made: before became after, in language lid. */
    public synchronized void logCorrection(String after, String lid, String before) {
        corrections.add(new String[]{before, after, lid});
    }

    /** The last correction stayed in the text. */
    public synchronized void markCorrect() {
        if (!corrections.isEmpty()) {
            kept++;
        }
    }

    /** The engine could not handle a word: its answer (json), the word and its context. */
    public synchronized void checkCorrection(String json, String word, String context) {
        errors++;
        lastError = word + "|" + context + "|" + json;
    }

    public void reportIfDue() {
        long now = System.currentTimeMillis();
        Analytics.AnalyticsParams params;
        synchronized (this) {
            if (lastReportTime == 0) {
                lastReportTime = now;
            }
            if (corrections.isEmpty() && errors == 0) {
                return;
            }
            if (corrections.size() < BATCH_SIZE && now - lastReportTime < REPORT_INTERVAL) {
                return;
            }
            StringBuilder words = new StringBuilder();
            for (String[] correction : corrections) {
                if (words.length() > 0) {
                    words.append(';');
                }
                words.append(correction[0]).append("->").append(correction[1]).append('@').append(correction[2]);
            }
            params = Analytics.newParams()
                    .put("corrections", String.valueOf(corrections.size()))
                    .put("kept", String.valueOf(kept))
                    .put("words", words.toString())
                    .put("errors", String.valueOf(errors));
            if (lastError != null) {
                params.put("last_error", lastError);
            }
            corrections.clear();
            kept = 0;
            errors = 0;
            lastError = null;
            lastReportTime = now;
        }
        TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard_engine", "correction", "tech", params);
    }
}
