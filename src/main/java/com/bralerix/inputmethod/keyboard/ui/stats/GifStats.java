/*
 * Records GIF panel usage under keyboard_gif, on top of the per-category load timing it inherits
 * from LoadTimeStats. It logs category switches, shown results and search results.
 */
package com.bralerix.inputmethod.keyboard.ui.stats;

import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.logging.TraceLogger;

public class GifStats extends LoadTimeStats {

    @Override
    protected String getEventName() {
        return "keyboard_gif";
    }

    /**
     * 搜索结果，当gif搜索结果返回时调用
     */
    public void reportSearchResult(int errorCode, String input, long requestStartTime,
            String functionName) {
        Analytics.AnalyticsParams params = Analytics.newParams();
        // The duration uses wall-clock millis, so requestStartTime must also come from
        // System.currentTimeMillis. For example, a start of 1000 and a current time of 1450 gives
        // 450.
        long duration = System.currentTimeMillis() - requestStartTime;
        params.put("interface", "queryGifByQueryWithShuffle");
        params.put("input", input);
        params.put("shuffle", String.valueOf(1));
        params.put("duration", String.valueOf(duration));
        params.put("errorCode", String.valueOf(errorCode));
        TraceLogger.logActionWithParams(IMEApplication.getInstance(),
                "keyboard_search", "result",
                "item", params);
    }

    @Override
    public void onItemEvent(int index, String tagName, boolean isClick) {
        // Taps log the category with its index and tag. Every switch, tap or slide, also logs
        // switch_tag with its type.
        if (isClick) {
            Analytics.AnalyticsParams params = Analytics.newParams();
            params.put("i", String.valueOf(index));
            params.put("tag", tagName);
            TraceLogger.logActionWithParams(IMEApplication.getInstance(), getEventName(),
                    "category", "item", params);
        }
        TraceLogger.logActionWithKeyValue(IMEApplication.getInstance(), getEventName(),
                "switch_tag", "item", "type", isClick ? "click" : "slide");

    }

    /**
     * This is logged as result_show, with from set to gif_cg and the tag name as input.
     */
    public void reportResultShow(String tagName) {
        Analytics.AnalyticsParams params = Analytics.newParams();
        params.put("from", "gif_cg");
        params.put("input", tagName);
        TraceLogger.logActionWithParams(IMEApplication.getInstance(), getEventName(),
                "result_show", "item", params);
    }

}
