/*
 * Counts how words get committed and deleted, in static counters, and sends them as one analytics
 * event about every six hours. The record methods each bump a counter, and some also store a
 * commit kind in lastActionType so that recordDelete can charge a later delete to that kind.
 * reportIfDue sends the counters through TraceLogger and sets them back to zero, while hasEvents
 * and lastActionType keep their values; report simply forwards to it.
 */
package com.bralerix.inputmethod.keyboard.input.stats;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.logging.TraceLogger;

import java.util.concurrent.TimeUnit;

public class CommitStats {

    /**
     * Public, unlike the other counters; both are sent and cleared by the report.
     */
    public static int totalCount = 0;
    public static int perfectCount = 0;

    private static int completeSpaceCount = 0;
    private static int completeSeparatorCount = 0;
    private static int completeClickCount = 0;

    private static int correctSpaceCount = 0;
    private static int correctSeparatorCount = 0;
    private static int correctClickCount = 0;

    private static int suggestClickCount = 0;

    private static int deleteCompleteSpaceCount = 0;
    private static int deleteCompleteClickCount = 0;
    private static int deleteCompleteSeparatorCount = 0;

    private static int deleteCorrectSpaceCount = 0;
    private static int deleteCorrectClickCount = 0;
    private static int deleteCorrectSeparatorCount = 0;

    private static int completeCount = 0;
    private static int correctCount = 0;
    private static int suggestCount = 0;

    // Kind of the last recorded commit, read by recordDelete()
    private static int lastActionType = -1;

    /**
     * Set by recordSuggestTotal and left as is by the report.
     */
    public static boolean hasEvents = false;

    private static long lastReportTime = 0;

    public static void recordPerfect() {
        perfectCount += 1;
    }

    /** Sends the report when it is due; see reportIfDue. */
    public static void report(Context context) {
        reportIfDue(context);
    }

    /**
     * The first call only records the time, so nothing is sent until a later call finds more than
     * 6 hours passed. Example: with lastReportTime at 1,000 ms, a call at 21,601,001 ms is
     * 21,600,001 ms later, above the 21,600,000 ms interval, and reports.
     */
    public static void reportIfDue(Context context) {
        long now = System.currentTimeMillis();
        if (lastReportTime == 0) {
            lastReportTime = now;
        }

        // Submit every 6 hours.
        long reportInterval = TimeUnit.HOURS.toMillis(6);
        if ((now - lastReportTime) > reportInterval) {
            // The time moves forward before sending, so the next window starts at this call.
            lastReportTime = now;

            Analytics.AnalyticsParams params = Analytics.createParams();
            params.put("total_counts", String.valueOf(totalCount));
            params.put("perfect_counts", String.valueOf(perfectCount));
            params.put("complete_space_counts", String.valueOf(CommitStats.completeSpaceCount));
            params.put("complete_click_counts", String.valueOf(completeClickCount));
            params.put("complete_separator_counts", String.valueOf(completeSeparatorCount));
            params.put("correct_space_counts", String.valueOf(correctSpaceCount));
            params.put("correct_separator_counts", String.valueOf(correctSeparatorCount));
            params.put("correct_click_counts", String.valueOf(correctClickCount));
            params.put("suggest_click_counts", String.valueOf(suggestClickCount));
            params.put("delete_complete_space_counts", String.valueOf(deleteCompleteSpaceCount));
            params.put("delete_complete_click_counts", String.valueOf(deleteCompleteClickCount));
            params.put("delete_complete_separator_counts", String.valueOf(deleteCompleteSeparatorCount));
            params.put("delete_correct_space_counts", String.valueOf(deleteCorrectSpaceCount));
            params.put("delete_correct_click_counts", String.valueOf(deleteCorrectClickCount));
            params.put("delete_correct_separator_counts", String.valueOf(deleteCorrectSeparatorCount));
            params.put("complete_counts", String.valueOf(completeCount));
            params.put("correct_counts", String.valueOf(correctCount));
            params.put("suggest_counts", String.valueOf(suggestCount));

            TraceLogger.logEvent(context, "keyboard_inputview",
                    "input_commit", "show", params);

            Log.e("inputCommit", "report: " + params.toString());

            // Clear all.
            totalCount = 0;
            perfectCount = 0;

            CommitStats.completeSpaceCount = 0;
            completeClickCount = 0;
            completeSeparatorCount = 0;

            correctSpaceCount = 0;
            correctClickCount = 0;
            correctSeparatorCount = 0;

            suggestClickCount = 0;

            deleteCompleteSpaceCount = 0;
            deleteCompleteClickCount = 0;
            deleteCorrectSpaceCount = 0;
            deleteCorrectClickCount = 0;
            deleteCorrectSeparatorCount = 0;
            deleteCompleteSeparatorCount = 0;

            completeCount = 0;
            correctCount = 0;
            suggestCount = 0;
        }
    }

    /**
     * True only when entered is non-empty, shorter than actual and starts it: "hel" with "hello"
     * gives true, "hello" with "hello" gives false.
     */
    public static boolean isPrefix(String entered, String actual) {
        return !TextUtils.isEmpty(entered) && !TextUtils.isEmpty(actual) &&
                entered.length() < actual.length() && actual.startsWith(entered);
    }

    /**
     * Each of these four methods counts one commit kind and stores its code for recordDelete: 0
     * complete by click, 4 correct by space, 5 correct by separator, 3 correct by click.
     */
    public static void recordComplete() {
        completeClickCount += 1;
        lastActionType = 0;
    }

    public static void recordCorrect() {
        correctSpaceCount += 1;
        lastActionType = 4;
    }

    public static void recordSeparator() {
        correctSeparatorCount += 1;
        lastActionType = 5;
    }

    public static void recordClick() {
        correctClickCount += 1;
        lastActionType = 3;
    }

    /**
     * Leaves lastActionType alone, so a later delete is charged to the commit recorded before this
     * one.
     */
    public static void recordSuggestClick() {
        suggestClickCount += 1;
    }

    /**
     * Charges one delete to the counter matching the last commit kind; -1 or any code without a
     * case changes nothing. The kind is not cleared here, so repeated deletes after one commit all
     * count against it.
     */
    public static void recordDelete() {
        switch (lastActionType) {
            case 0:
                deleteCompleteClickCount += 1;
                break;
            case 1:
                deleteCompleteSpaceCount += 1;
                break;
            case 2:
                deleteCompleteSeparatorCount += 1;
                break;
            case 3:
                deleteCorrectClickCount += 1;
                break;
            case 4:
                deleteCorrectSpaceCount += 1;
                break;
            case 5:
                deleteCorrectSeparatorCount += 1;
                break;
            default:
                break;
        }
    }

    public static void recordCompleteTotal() {
        completeCount += 1;
    }

    public static void recordCorrectTotal() {
        correctCount += 1;
    }

    /**
     * Besides the count, marks that events exist.
     */
    public static void recordSuggestTotal() {
        suggestCount += 1;

        hasEvents = true;
    }

}
