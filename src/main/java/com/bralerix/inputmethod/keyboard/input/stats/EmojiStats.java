/*
 * Collects emoji counts in static state and sends them as analytics events about every six hours.
 * Per-category show and click counts live in sparse arrays keyed by currentCategory, and
 * per-package counts live in packageStats under the editor package name from EditorInfoHolder; the
 * record methods skip the package part when that name is empty. reportIfDue sends up to three
 * events: category clicks and category shows when they hold entries, and a summary with suggestion
 * totals, enter count, dictionary version, language and a text rendering of the package stats.
 * report simply forwards to it.
 */
package com.bralerix.inputmethod.keyboard.input.stats;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.android.inputmethod.core.dictionary.internal.utils.DictionaryUtils;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.session.EditorInfoHolder;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.logging.TraceLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class EmojiStats {

    /**
     * Counts for one editor package, created on first use by whichever record method meets that
     * package first.
     */
    private static class SuggestionStats {
        public int showCount = 0;
        public int clickCount = 0;

        private SparseIntArray categoryClicks = new SparseIntArray();
        private SparseIntArray categoryShows = new SparseIntArray();
    }

    private static int suggestionShowCount = 0;
    private static int suggestionClickCount = 0;
    private static HashMap<String, SuggestionStats> packageStats = new HashMap<>();

    /**
     * Public, so it can be set from outside; recordCategoryShow counts against whatever value it
     * holds.
     */
    public static int currentCategory = 0;
    public static int totalEnterCount = 0;

    private static SparseIntArray categoryClickCounts = new SparseIntArray();
    private static SparseIntArray categoryShowCounts = new SparseIntArray();

    private static long lastReportTime = 0;

    /**
     * SparseIntArray.get returns 0 for a missing key, so the first show of a category stores 1,
     * both overall and for the package.
     */
    public static void recordCategoryShow() {
        int count = categoryShowCounts.get(currentCategory);
        categoryShowCounts.put(currentCategory, count + 1);

        String packageName = EditorInfoHolder.getInstance().getEditorPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            SuggestionStats stats = packageStats.get(packageName);
            if (stats == null) {
                stats = new SuggestionStats();
                packageStats.put(packageName, stats);
            }
            stats.categoryShows.put(currentCategory, stats.categoryShows.get(currentCategory) + 1);
        }
    }

    /** Sends the report when it is due; see reportIfDue. */
    public static void report(Context context) {
        reportIfDue(context);
    }

    /**
     * The first call only records the time; a later call reports once more than 6 hours
     * (21,600,000 ms) have passed since lastReportTime.
     */
    public static void reportIfDue(Context context) {
        long now = System.currentTimeMillis();
        if (lastReportTime == 0) {
            lastReportTime = now;
        }

        // Submit every 6 hours.
        long reportInterval = TimeUnit.HOURS.toMillis(6);
        if ((now - lastReportTime) > reportInterval) {
            // Each category becomes a key such as "category2" with its count as the value, and the
            // array is cleared once sent.
            if (categoryClickCounts.size() > 0) {
                Analytics.AnalyticsParams params = Analytics.createParams();
                for (int i = 0; i < categoryClickCounts.size(); i++) {
                    params.put("category" + categoryClickCounts.keyAt(i),
                            String.valueOf(categoryClickCounts.valueAt(i)));
                }

                TraceLogger.logEvent(context, "keyboard_inputview",
                        "input_emoji_keyboard_click", "show", params);
                categoryClickCounts.clear();
            }

            if (categoryShowCounts.size() > 0) {
                Analytics.AnalyticsParams params = Analytics.createParams();
                for (int i = 0; i < categoryShowCounts.size(); i++) {
                    params.put("category" + categoryShowCounts.keyAt(i),
                            String.valueOf(categoryShowCounts.valueAt(i)));
                }
                TraceLogger.logEvent(context, "keyboard_inputview",
                        "input_emoji_keyboard_show", "show", params);
                categoryShowCounts.clear();
            }

            // Builds text of the form
            // {pkg:{emoji_suggestion_show_count:3,emoji_suggestion_click_count:1,(category
            // click2:1,category show2:4)}}; only categories with a click entry appear, and each
            // one's show count is looked up by the same key, giving 0 when absent.
            StringBuilder outJson = new StringBuilder();
            outJson.append("{");
            for (Map.Entry<String, SuggestionStats> entry : packageStats.entrySet()) {
                outJson.append(entry.getKey()).append(":");
                outJson.append("{");
                outJson.append("emoji_suggestion_show_count:");
                outJson.append(entry.getValue().showCount);
                outJson.append(",");
                outJson.append("emoji_suggestion_click_count:");
                outJson.append(entry.getValue().clickCount);
                outJson.append(",");
                for (int i = 0; i < entry.getValue().categoryClicks.size(); i++) {
                    outJson.append("(");
                    outJson.append("category click")
                            .append(entry.getValue().categoryClicks.keyAt(i));
                    outJson.append(":")
                            .append(String.valueOf(entry.getValue().categoryClicks.valueAt(i)));
                    outJson.append(",");
                    outJson.append("category show")
                            .append(entry.getValue().categoryClicks.keyAt(i));
                    outJson.append(":")
                            .append(String.valueOf(entry.getValue().categoryShows.get(entry.getValue().categoryClicks.keyAt(i))));
                    outJson.append(")");
                }

                outJson.append("}");
            }
            outJson.append("}");


            // The dictionary version for the current subtype locale goes into the summary event.
            int dictVersion = DictionaryUtils.getDictionaryVersion(context,
                    3,
                    0,
                    SubtypeSwitcher.getInstance().getLocale());

            Analytics.AnalyticsParams params = Analytics.createParams();
            params.put("emoji_suggestion_show_count", String.valueOf(suggestionShowCount));
            params.put("emoji_suggestion_click_count", String.valueOf(suggestionClickCount));
            params.put("total_enter_count", String.valueOf(totalEnterCount));
            params.put("emoji_dict_version", String.valueOf(dictVersion));
            params.put("language", KeyboardViewHelper.getLocaleName());
            params.put("extra_content", outJson.toString());
            TraceLogger.logEvent(context, "keyboard_inputview",
                    "input_emoji_suggestion", "show", params);
            Log.e("InputEmoji", "report: " + params.toString());

            // Clear all.
            lastReportTime = now;
            // The window restarts only when a report was due; the summary totals and the package
            // map are cleared with it, while the category arrays were already cleared when sent.
            suggestionClickCount = 0;
            suggestionShowCount = 0;
            totalEnterCount = 0;

            packageStats.clear();
        }
    }

    /**
     * Counts a show overall and, when the package name is known, for that package.
     */
    public static void recordSuggestionShow() {
        suggestionShowCount++;

        String packageName = EditorInfoHolder.getInstance().getEditorPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            SuggestionStats stats = packageStats.get(packageName);
            if (stats == null) {
                stats = new SuggestionStats();
                packageStats.put(packageName, stats);
            }
            stats.showCount++;
        }
    }

    /**
     * Same pattern as recordSuggestionShow, for clicks.
     */
    public static void recordSuggestionClick() {
        suggestionClickCount++;

        String packageName = EditorInfoHolder.getInstance().getEditorPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            SuggestionStats stats = packageStats.get(packageName);
            if (stats == null) {
                stats = new SuggestionStats();
                packageStats.put(packageName, stats);
            }
            stats.clickCount++;
        }
    }
}
