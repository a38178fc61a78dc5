/*
 * Records usage of the emoji panel under the event name keyboard_emoji. onShow first runs the base
 * class's show logging, then starts a session clock and clears the switch count. Each category
 * switch through onItemEvent logs its index and whether it was a tap or a slide, and bumps the
 * count. onExit logs the session length and the count. Sticker sends and the style tip have their
 * own report methods.
 */
package com.bralerix.inputmethod.keyboard.ui.stats;

import android.os.SystemClock;

import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.tracking.EventTracker;

public class EmojiStats extends StatsBase {

    /**
     * These fields hold SystemClock.elapsedRealtime values, so durations are not affected by
     * wall-clock changes.
     */
    private long sessionStartTime;
    private long firstSelectTime;
    private long firstCategoryTime;
    private int slideCount;

    @Override
    protected String getEventName() {
        return "keyboard_emoji";
    }

    @Override
    public void onItemEvent(int index, String tagName, boolean isClick) {
        // The count goes up on every category switch, tap or slide alike.
        slideCount++;
        Analytics.AnalyticsParams params = Analytics.newParams();
        params.put("type", isClick ? "click" : "slide");
        params.put("i", String.valueOf(index));
        // Index 0 also gets the emoji_recent_sticker flag, but only when recent emojis are enabled
        // in keyboard settings.
        if (index == 0) {
            if (KeyboardSettings.isEmojiRecentEnabled(IMEApplication.getInstance())) {
                params.put("emoji_recent_sticker", "1");
            }

        }
        TraceLogger.logActionWithParams(IMEApplication.getInstance(), getEventName(),
                "category", "item", params);
        if (index == 0) {
            firstCategoryTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        sessionStartTime = SystemClock.elapsedRealtime();
        firstSelectTime = 0;
        slideCount = 0;
    }

    public void reportStickerSend(int index, String type) {
        Analytics.AnalyticsParams params = Analytics.newParams();
        params.put("from", "sticker_cg");
        params.put("input", type);
        params.put("i", String.valueOf(index));
        params.put("tag", type);
        TraceLogger.logActionWithParams(IMEApplication.getInstance(),
                "keyboard_sticker", "online_send", "item", params);
        // The same params go to the trace log and, as a bundle, to the event tracker under
        // keyboard_sticker_online_send.
        EventTracker.getInstance().track("keyboard_sticker_online_send", params.toBundle(), 2);
    }

    @Override
    public void onExit() {
        long sessionEndTime = SystemClock.elapsedRealtime();
        Analytics.AnalyticsParams params = Analytics.newParams();
        params.put("SessionTime",
                String.valueOf(sessionEndTime - sessionStartTime));
        params.put("slide_count", String.valueOf(slideCount));
        TraceLogger.logActionWithParams(IMEApplication.getInstance(),
                getEventName(), "emoji_stay_time", "item", params);
    }

    public void reportStyleTipShown() {
        TraceLogger.logAction(IMEApplication.getInstance(), getEventName(),
                "emoji_style_tip", "show");
    }
}
