/*
 * Records emoticon panel usage under keyboard_emoticon. Only tapped categories are logged, with
 * their index and tag, and slides are ignored. Each sent emoticon's text goes to both the trace
 * log and the event tracker. Nothing is logged on exit.
 */
package com.bralerix.inputmethod.keyboard.ui.stats;

import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.tracking.EventTracker;

public class EmoticonStats extends StatsBase {
    @Override
    protected String getEventName() {
        return "keyboard_emoticon";
    }

    @Override
    public void onItemEvent(int index, String tagName, boolean isClick) {
        if (isClick) {
            Analytics.AnalyticsParams params = Analytics.newParams();
            params.put("i", String.valueOf(index));
            params.put("tag", tagName);
            TraceLogger.logActionWithParams(IMEApplication.getInstance(),
                    getEventName(), "category", "item",
                    params);
        }
    }

    public void reportSend(FunItemModel model) {
        // The item's string is the emoticon text sent. It is logged as content in both places.
        String content = model.dataItem.getString();
        TraceLogger.logActionWithKeyValue(IMEApplication.getInstance(),
                "keyboard_emoticon", "send",
                "item", "content", content);
        Analytics.AnalyticsParams params = Analytics.newParams();
        params.put("content", content);
        EventTracker.getInstance().track("keyboard_emoticon_send", params.toBundle(), 2);
    }

    @Override
    public void onExit() {

    }
}
