/*
 * Keeps counts of voice inputs, their characters, and how many of those characters the user then
 * deleted, in one shared instance. onInput opens a session for the latest committed voice text and
 * records its length and the text length before the cursor. While a session is open, onDelete and
 * onBackspace update the pending deletions, and finishSession adds them to the totals and clears
 * the session. reportStats logs the totals once more than an hour has passed since its stamp, then
 * clears them. onInput, onDelete, finishSession, reportStats and resetStats act only while
 * KikaVoiceView.isVoiceEnabled is true.
 */
package com.bralerix.inputmethod.keyboard.voice;

import android.text.TextUtils;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.logging.TraceLogger;

public class VoiceInputTracker {
    private static final VoiceInputTracker instance = new VoiceInputTracker();

    private String lastInput;

    private int inputCount;

    private int charCount;

    private int deleteCount;

    private int deleteCharCount;

    private long lastReportTime;

    private boolean isComposing;

    private boolean hasPendingDelete;

    private int pendingDeleteChars;

    /**
     * Characters of the last input not yet counted as deleted; each deletion in the session lowers
     * it.
     */
    private int remainingChars;

    /**
     * Text length before the cursor just ahead of the voice insert, set by updateExpectedLength,
     * which marks where the inserted text begins.
     */
    private int expectedLength;

    /**
     * Text length before the cursor right after the insert; each deletion lowers it.
     */
    private int beforeLength;

    private int lastSequenceLength;

    private StringBuilder idList;

    private VoiceInputTracker() {
        idList = new StringBuilder();
    }

    public static VoiceInputTracker getInstance() {
        return instance;
    }

    // Counts how many characters of the last voice input were deleted.
    private void handleDelete(int deletionCount) {
        CharSequence beforeSequence = InputManager.getInstance().getTextBeforeCursor();
        // When the text before the cursor is empty, the previous value of lastSequenceLength is
        // kept.
        if (!TextUtils.isEmpty(beforeSequence)) {
            lastSequenceLength = beforeSequence.length();
        }
        // The cursor is at or past the start of the inserted text, so deletions eat into it. With
        // expectedLength 2, beforeLength 8 and remainingChars 6, one backspace gives beforeLength
        // 7, pendingDeleteChars 1 and remainingChars 5. After six backspaces remainingChars
        // reaches 0 and the session ends with 6 deleted characters.
        if (lastSequenceLength >= expectedLength) {
            beforeLength = beforeLength - deletionCount;
            hasPendingDelete = true;
            if (remainingChars >= deletionCount) {
                // Only as many characters as remain are counted, so deleting 10 with 6 left adds
                // 6.
                pendingDeleteChars += deletionCount;
            } else {
                pendingDeleteChars += remainingChars;
            }
            remainingChars -= deletionCount;
            if (remainingChars <= 0 || beforeLength <= expectedLength) {
                finishSession();
            }
        } else {
            // The cursor is before the inserted text. If all remaining characters still sit after
            // the cursor, the text only shifts left, so expectedLength drops by the deletion;
            // otherwise the shortfall between remainingChars and the text after the cursor counts
            // as deleted.
            beforeLength -= deletionCount;
            CharSequence afterSequence = InputManager.getInstance().getTextAfterCursor();
            if (!TextUtils.isEmpty(afterSequence)) {
                int afterSequenceLength = afterSequence.length();
                if (afterSequenceLength >= remainingChars) {
                    expectedLength -= deletionCount;
                } else {
                    int deleteChars = remainingChars - afterSequenceLength;
                    hasPendingDelete = true;
                    pendingDeleteChars += deleteChars;
                    remainingChars = afterSequenceLength;
                    expectedLength = lastSequenceLength;
                }
            } else {
                // With no text after the cursor, the session ends at once.
                finishSession();
            }
        }
    }

    private boolean isEnabled() {
        return KikaVoiceView.isVoiceEnabled(IMEApplication.getInstance());
    }

    private String getTypeName() {
        if (KikaVoiceView.isVoiceEnabled(IMEApplication.getInstance())) {
            return "kika";
        }
        return "";
    }

    private void updateBeforeLength() {
        InputConnection inputConnection = LatinIME.getInstance().getCurrentInputConnection();
        // Without an input connection, beforeLength keeps its old value.
        if (inputConnection == null) return;
        CharSequence beforeSequence = InputManager.getInstance().getTextBeforeCursor();
        if (!TextUtils.isEmpty(beforeSequence)) {
            beforeLength = beforeSequence.length();
        }
    }

    private void resetSession() {
        isComposing = false;
        pendingDeleteChars = 0;
        lastInput = null;
        remainingChars = 0;
        expectedLength = 0;
        beforeLength = 0;
        lastSequenceLength = 0;
    }

    public void onDelete(int deletionCount) {
        if (isEnabled() && isComposing) {
            handleDelete(deletionCount);
        }
    }

    public void onInput(String input, String id) {
        if (isEnabled() && !TextUtils.isEmpty(input)) {
            // A new input closes the previous session first, so that session's deletions are
            // counted before the counters are replaced.
            if (isComposing) {
                finishSession();
            }

            updateBeforeLength();

            isComposing = true;
            lastInput = input;
            remainingChars = lastInput.length();
            charCount += lastInput.length();
            inputCount += 1;
            // Ids are appended with no separator and reported together in reportStats.
            idList.append(id);
            hasPendingDelete = false;
        }
    }

    /**
     * Must be called before the voice text is committed; VoiceInputBaseView does this in
     * onFinalResult.
     */
    public void updateExpectedLength() {
        isEnabled();
        InputConnection inputConnection = LatinIME.getInstance().getCurrentInputConnection();
        if (inputConnection == null) return;
        CharSequence beforeSequence = InputManager.getInstance().getTextBeforeCursor();
        if (!TextUtils.isEmpty(beforeSequence)) {
            expectedLength = beforeSequence.length();
        }
    }

    public void onBackspace() {
        onDelete(1);
    }

    /**
     * Adds the pending characters to the totals, and counts the session as one deletion event only
     * if hasPendingDelete was set during it.
     */
    public void finishSession() {
        if (isEnabled() && isComposing) {
            deleteCharCount += pendingDeleteChars;
            if (hasPendingDelete) {
                deleteCount += 1;
            }
            resetSession();
        }
    }

    public void reportStats() {
        if (isEnabled() && inputCount != 0) {
            long currentTime = System.currentTimeMillis();
            // The first call with inputs only stamps the time. A report goes out on a later call
            // once the clock differs from that stamp by more than 3,600,000 ms in either
            // direction.
            if (lastReportTime == 0L) {
                lastReportTime = currentTime;
            } else {
                if (Math.abs(currentTime - lastReportTime) > 3600 * 1000L) {
                    lastReportTime = currentTime;
                    if (isComposing) {
                        finishSession();
                    }
                    Analytics.AnalyticsParams params = Analytics.createParams();
                    params.put("input_time", String.valueOf(inputCount));
                    params.put("char_count", String.valueOf(charCount));
                    params.put("del_time", String.valueOf(deleteCount));
                    params.put("del_char_count", String.valueOf(deleteCharCount));
                    if (TextUtils.equals(getTypeName(), "kika")) {
                        params.put("ids", idList.toString());
                    }
                    params.put("type", getTypeName());
                    IMEApplication app = IMEApplication.getInstance();
                    TraceLogger.logEvent(
                            app,
                            "voice_input",
                            "del_detail",
                            "input",
                            params
                    );
                    // Clearing the totals here also clears the session state, while lastReportTime
                    // keeps the new stamp.
                    resetStats();
                }
            }
        }
    }

    /**
     * lastReportTime is not cleared, so the hourly timing carries on across resets.
     */
    public void resetStats() {
        if (isEnabled()) {
            inputCount = 0;
            charCount = 0;
            deleteCount = 0;
            deleteCharCount = 0;
            idList.delete(0, idList.length());
            resetSession();
        }
    }
}
