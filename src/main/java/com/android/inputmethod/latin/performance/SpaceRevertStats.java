package com.android.inputmethod.latin.performance;

import com.android.inputmethod.latin.DictionaryResult;
import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.logging.TraceLogger;

/**
 * Deletes typed right after a word was committed, and how many of them undo an auto-correction
 * (the committed result still differs from what was typed).
 */
public class SpaceRevertStats {

    private static int deletes;
    private static int reverts;

    /** A delete right after a commit whose result is lastCommit. */
    public static synchronized void onDelete(DictionaryResult lastCommit) {
        deletes++;
        if (lastCommit != null && lastCommit.needsCorrection()) {
            reverts++;
        }
    }

    public static void report() {
        int deleteCount;
        int revertCount;
        synchronized (SpaceRevertStats.class) {
            if (deletes == 0) {
                return;
            }
            deleteCount = deletes;
            revertCount = reverts;
            deletes = 0;
            reverts = 0;
        }
        TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard_input", "space_revert", "tech",
                Analytics.newParams().put("deletes", String.valueOf(deleteCount)).put("reverts", String.valueOf(revertCount)));
    }
}
