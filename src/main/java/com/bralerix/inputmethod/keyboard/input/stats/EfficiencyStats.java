/*
 * Measures one typing session in a single shared instance: the keystroke count, counters for other
 * key kinds, the earliest start time, and whether input came from typing, voice or emoji.
 * onInputStarted samples on a fresh start whether the editor text is empty and, on a restart,
 * reports the session when it was; reportDiscard reports under another event name. report takes
 * the character count from InputManager's surrounding text, sends everything through TraceLogger
 * and resets, but stops early when that text is empty.
 */
package com.bralerix.inputmethod.keyboard.input.stats;

import android.util.Log;
import android.view.inputmethod.EditorInfo;

import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.utils.ErrorLogger;

public class EfficiencyStats {

    private static EfficiencyStats instance = new EfficiencyStats();

    public static EfficiencyStats getInstance() {
        return instance;
    }

    private long startTime;
    private long endTime;

    private boolean hasVoice;
    private boolean hasTyped;
    private boolean hasEmoji;

    /**
     * Whether the editor text was empty at the last fresh start; onInputStarted keeps it across
     * the reset it performs.
     */
    private boolean wasEmpty;

    private int typeCount;
    private int charCount;

    /**
     * Public, so they can be changed from outside; reset clears them.
     */
    public int settingCount;
    public int deleteCount;
    public int shiftCount;
    public int actionCount;
    public int languageCount;
    public int enterCount;

    public int emojiCount;
    public int symbolCount;
    public int arrowCount;

    private EfficiencyStats() {
        reset();
    }

    /**
     * An empty surrounding text ends the call early, leaving the counters and start time in place
     * for a later report.
     */
    private void report(String name) {
        // Fetch and store the stats.
        charCount = InputManager.getInstance().getSurroundingText().length();
        if (charCount == 0) {
            if (ErrorLogger.isEnabled("inputEfficient")) {
                Log.v("inputEfficient", "charCounts = 0");
            }
            return;
        }

        endTime = System.currentTimeMillis();

        Analytics.AnalyticsParams params = Analytics.createParams();
        params.put("efficient_start", String.valueOf(startTime));
        params.put("efficient_end", String.valueOf(endTime));
        params.put("efficient_char_count", String.valueOf(charCount));
        params.put("efficient_types_count", String.valueOf(typeCount));
        params.put("efficient_delete_count", String.valueOf(deleteCount));
        params.put("efficient_setting_count", String.valueOf(settingCount));
        params.put("efficient_shift_count", String.valueOf(shiftCount));
        params.put("efficient_action_count", String.valueOf(actionCount));
        params.put("efficient_language_count", String.valueOf(languageCount));
        params.put("efficient_emoji_count", String.valueOf(emojiCount));
        params.put("efficient_enter_count", String.valueOf(enterCount));
        params.put("efficient_symbol_count", String.valueOf(symbolCount));
        params.put("efficient_arrow_count", String.valueOf(arrowCount));
        params.put("efficient_package_name", (Analytics.currentPackage));
        // "1" when any two of the three input kinds were seen.
        params.put("efficient_is_mixture", isMixed() ? "1" : "0");
        // The type is emoji or voice only when that kind alone was seen; every other mix, and no
        // input at all, reports typed.
        String typeName = getTypeName();
        params.put("efficient_type", typeName);

        TraceLogger.logItemEvent(IMEApplication.getInstance(), "keyboard_input", name, "item", params);
        if (ErrorLogger.isEnabled("inputEfficient")) {
            Log.v("inputEfficient", "StartTime: " + startTime + " EndTime " + endTime + " typeCounts "
                    + typeCount + " charCounts " + charCount);
        }
        reset();
    }

    private void reset() {
        this.startTime = 0;
        this.endTime = 0;

        this.hasVoice = false;
        this.hasTyped = false;
        this.hasEmoji = false;

        // After a reset the text counts as empty until a fresh start samples it.
        this.wasEmpty = true;

        this.typeCount = 0;
        this.charCount = 0;

        this.settingCount = 0;
        this.deleteCount = 0;
        this.shiftCount = 0;
        this.actionCount = 0;
        this.languageCount = 0;
        this.enterCount = 0;

        this.emojiCount = 0;
        this.symbolCount = 0;
        this.arrowCount = 0;
    }

    private boolean isMixed() {
        return (hasEmoji && hasTyped) || (hasEmoji && hasVoice) || (hasTyped && hasVoice);
    }

    private String getTypeName() {
        if (hasEmoji && !hasTyped && !hasVoice) {
            return "emoji";
        }
        if (!hasEmoji && !hasTyped && hasVoice) {
            return "voice";
        }
        return "typed";
    }

    /**
     * Only the first call after a reset takes effect, so the earliest time wins; commitText and
     * startInput call it before every commit.
     */
    public void setStartTime(long startTime) {
        if (this.startTime == 0) {
            this.startTime = startTime;
        }
    }

    /**
     * A fresh start samples whether the editor text is empty. A restart reports when wasEmpty is
     * set. The counters are reset afterwards in both cases; the sample is kept.
     */
    public void onInputStarted(EditorInfo attribute, boolean restarting) {
        if (!restarting) {
            wasEmpty = InputManager.getInstance().getSurroundingText().isEmpty();
        } else if (wasEmpty) {
            report("keyboard_input_efficient");
        }
        // wasEmpty is saved around reset, which would otherwise set it back to true.
        boolean empty = wasEmpty;
        reset();
        wasEmpty = empty;
    }

    public void setVoiceInput(boolean voiceInput) {
        this.hasVoice = voiceInput;
    }

    public void recordType() {
        typeCount += 1;
    }

    public void setTypedInput(boolean typedInput) {
        this.hasTyped = typedInput;
    }

    public void reportDiscard() {
        report("keyboard_input_discard");
    }
}
