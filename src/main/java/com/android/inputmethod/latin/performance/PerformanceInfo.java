/*
 * Collects keyboard performance timings in memory and sends them as analytics events through
 * TraceLogger. Callers supply data through the adder and mark methods. Per-stage samples and
 * lifecycle times go into lists guarded by a lock, while startup, emoji, menu, warm-start and
 * suggestion timings go into unguarded instance fields. report() first runs collectAndReport,
 * which either stores a snapshot of the startup metrics on one background thread or sends them; at
 * most every two hours it also summarizes each stage's samples, sends them with device status, and
 * clears them through reset(). reset() must run once before any stage sample is added, because it
 * creates the stage lists.
 */
package com.android.inputmethod.latin.performance;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.analytics.Analytics.AnalyticsParams;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.utils.AppSettings;
import com.bralerix.utils.ErrorLogger;
import com.bralerix.utils.IoUtils;
import com.bralerix.utils.KeyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Only one instance exists, created eagerly in the static field below, so the instance fields act
 * as process-wide state.
 */
public class PerformanceInfo {
    // Stage definitions.
    private static final int PI_KEY_CLICK_NS = 0;
    /**
     * Indexes 0 to 2 split key-click samples in addKeyTiming: 0 for generated non-special keys, 1
     * for generated special keys, and 2 for clicks not sent from a generated key.
     */
    private static final int PI_KEY_CLICK_ES = 1;
    private static final int PI_KEY_CLICK_S = 2;
    /**
     * Indexes 3 to 7 are filled only by callers of addTimingSample that pass these stage numbers,
     * and each must stay below NUM_STAGES.
     */
    private static final int PI_KEYBOARD_DRAW = 3;
    private static final int PI_UPDATE_PREVIEW = 4;
    private static final int PI_PREVIEW_DRAW = 5;
    private static final int PI_GET_SUGGESTIONS = 6;
    private static final int PI_UPDATE_SUGGESTIONS = 7;

    // Number of timing stages.
    private static final int NUM_STAGES = 8;

    // The actual timing samples for each stage.
    private static final List<Integer>[] timings = new ArrayList[NUM_STAGES];
    /**
     * Raw durations from addOnCreateTime and the two input-view adders; report sends only the
     * largest value of each list, and reset empties them.
     */
    private static List<Integer> keyboardOnCreateTimes = new ArrayList<Integer>();
    private static List<Integer> onCreateInputViewTimes = new ArrayList<Integer>();
    private static List<Integer> onStartInputViewTimes = new ArrayList<Integer>();

    // Number of character and delete click.
    public static int characterClickCount = 0;
    /**
     * Public counters incremented by callers; reset sets both back to zero after report sends
     * them, without taking the lock.
     */
    public static int deleteClickCount = 0;
    // Time of app onCreate.
    private static long appOnCreateTime = 0;
    /**
     * Sent as lazy_init_time by report; a value above 500 also triggers the lazy_init_time_long
     * event.
     */
    private static long lazyInitTime = 0;

    /**
     * Singleton impl of PerformanceInfo.
     */
    private static volatile PerformanceInfo instance = new PerformanceInfo();

    /**
     * Elapsed realtime of the last reportMetrics call. The value 0 means nothing has been sent in
     * this process, which makes the next collectAndReport also send the stored snapshot.
     */
    private long lastMetricsSaveTime = 0;

    /**
     * One worker thread runs the saver and reporter tasks in submission order, so a snapshot write
     * never overlaps the read and removal of the stored string.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Keys restored from the stored snapshot; any other stored key, such as main_dict_failure, is
     * dropped when the snapshot is sent.
     */
    private final String[] metricKeys = {"kb_create_1st", "app_create", "emoji_time", "menu_time", "suggestions_time", "kb_createview_startup_1st", "kb_createview_startup", "kb_warm_startup", "slide_suggestions_time"};
    /**
     * A one-time value is sent at most once per process, because resetSessionMetrics sets its
     * reported flag when the value is nonzero.
     */
    private long appCreateDuration = 0;
    private boolean appCreateReported = false;
    private long firstKeyboardCreateDuration = 0;
    private boolean firstKeyboardCreateReported = false;
    /**
     * The first markCreateViewStart sets createViewStartTime, and later calls use the second pair.
     * secondCreateViewEndTime holds an elapsed duration, not a timestamp, and 0 means the latest
     * create-view has not ended.
     */
    private long createViewStartTime = 0;
    private long firstCreateViewDuration = 0;
    private boolean firstCreateViewReported = false;
    private long secondCreateViewStartTime = 0;
    private long secondCreateViewEndTime = 0;
    /**
     * Running sums and counts; collectAndReport sends the sum divided by the count with integer
     * division, so 1000 over 3 sends 333. resetSessionMetrics zeroes them after each send.
     */
    private long createViewStartupTotal = 0;
    private long createViewStartupCount = 0;
    /**
     * warmStartStartTime is nonzero while a warm start is being timed; a nonzero warmStartDuration
     * blocks a second measurement until resetWarmStart clears both.
     */
    private long warmStartStartTime = 0;
    private long warmStartDuration = 0;
    public long warmStartTotal = 0;
    public long warmStartCount = 0;
    private long suggestionsTotal = 0;
    private long suggestionsCount = 0;
    private long slideSuggestionsTotal = 0;
    private long slideSuggestionsCount = 0;
    /**
     * Emoji and menu openings are timed once each: start times are set only while 0 and are never
     * cleared, and durations are set only while 0.
     */
    private long emojiStartTime = 0;
    private long emojiDuration = 0;
    private boolean emojiReported = false;
    private long menuStartTime = 0;
    private long menuDuration = 0;
    private boolean menuReported = false;
    /**
     * Incremented by countMainDictFailure and zeroed after each send.
     */
    private long mainDictFailureCount = 0;
    // Time of last time report.
    private long lastReportTime;

    /**
     * Guards timings and the three lifecycle time lists; all other fields are read and written
     * without it.
     */
    private final Object lock = new Object();

    // Private constructor to prevent instantiation.
    private PerformanceInfo() {
    }

    // Return the singleton impl of PerformanceInfo.
    public static PerformanceInfo getInstance() {
        return instance;
    }

    /**
     * Background task that writes the given metrics as one JSON object through IoUtils under the
     * name key_metrics.
     */
    private class KeyMetricsSaver implements Runnable {
        private Context appContext;
        private Bundle metrics = null;

        public KeyMetricsSaver(Context context, Bundle metrics) {
            this.metrics = metrics;
            appContext = context.getApplicationContext();
        }

        @Override
        public void run() {
            try {
                JSONObject root = new JSONObject();
                for (String key : metrics.keySet()) {
                    // Entries with an empty key, or with an empty or missing string value, are
                    // left out of the JSON.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(metrics.getString(key))) {
                        root.put(key, metrics.getString(key));
                    }
                }

                IoUtils.saveString(appContext, "key_metrics", root.toString());
            } catch (Exception e) {
                // Any failure is only logged, so the executor thread keeps running later tasks.
                Log.e("PerformanceInfo", "KeyMetricsSaver", e);
            }
        }
    }

    /**
     * Background task that sends the snapshot stored under key_metrics and then removes it.
     */
    private class KeyMetricsReporter implements Runnable {
        private Context appContext;

        public KeyMetricsReporter(Context context) {
            appContext = context.getApplicationContext();
        }

        @Override
        public void run() {
            try {
                String jsonStr = IoUtils.loadString(appContext, "key_metrics");
                if (!TextUtils.isEmpty(jsonStr)) {
                    // The string is trimmed before parsing. A parse failure jumps to the catch,
                    // which skips the removal and leaves the stored string in place.
                    JSONObject root = new JSONObject(jsonStr.trim());
                    AnalyticsParams params = Analytics.newParams();
                    String val = "";
                    for (String key : metricKeys) {
                        // optString with an empty default makes an absent key and an empty value
                        // both count as no value.
                        val = root.optString(key, "");
                        if (!TextUtils.isEmpty(val)) {
                            params.put(key, val);
                        }
                    }

                    // Nothing is sent when none of the listed keys had a value.
                    if (params.toBundle().keySet().size() > 0) {
                        reportMetrics(params);
                    }
                }

                // Reached even when nothing was stored, so the stored name is cleared after every
                // pass that does not throw.
                IoUtils.removeString(appContext, "key_metrics");
            } catch (Exception e) {
                Log.e("PerformanceInfo", "KeyMetricsReporter", e);
            }
        }
    }

    /**
     * Logs the params through ErrorLogger with a lazily built message, records the send time that
     * starts the eight-hour save window in collectAndReport, and sends the params as a key_metrics
     * metrics event. It runs on the caller's thread from collectAndReport and on the executor
     * thread from KeyMetricsReporter.
     */
    private void reportMetrics(AnalyticsParams params) {
        final AnalyticsParams finalParams = params;
        ErrorLogger.log("PerformanceInfo", new ErrorLogger.MessageProvider() {
            @Override
            public String getMessage() {
                return finalParams.toString();
            }
        });
        lastMetricsSaveTime = SystemClock.elapsedRealtime();

        TraceLogger.logMetricsEvent(IMEApplication.getInstance(), "performance", "key_metrics", "tech", finalParams);
    }

    /**
     * Builds one params set from the one-time and averaged startup values, then either stores it
     * or sends it. A one-time value is added only while it is nonzero and not yet marked reported,
     * and an average only when both its total and its count are positive.
     */
    private void collectAndReport(Context context) {
        if (context == null) {
            return;
        }

        long currentTime = SystemClock.elapsedRealtime();
        AnalyticsParams params = Analytics.newParams();
        if (!firstKeyboardCreateReported && firstKeyboardCreateDuration > 0) {
            params.put("kb_create_1st", String.valueOf(firstKeyboardCreateDuration));
        }

        if (!appCreateReported && appCreateDuration > 0) {
            params.put("app_create", String.valueOf(appCreateDuration));
        }

        if (!emojiReported && emojiDuration > 0) {
            params.put("emoji_time", String.valueOf(emojiDuration));
        }

        if (!menuReported && menuDuration > 0) {
            params.put("menu_time", String.valueOf(menuDuration));
        }

        if (!firstCreateViewReported && firstCreateViewDuration > 0) {
            params.put("kb_createview_startup_1st", String.valueOf(firstCreateViewDuration));
        }

        if (createViewStartupTotal > 0 && createViewStartupCount > 0) {
            params.put("kb_createview_startup", String.valueOf(createViewStartupTotal / createViewStartupCount));
        }

        if (warmStartTotal > 0 && warmStartCount > 0) {
            params.put("kb_warm_startup", String.valueOf(warmStartTotal / warmStartCount));
        }

        if (suggestionsCount > 0 && suggestionsTotal > 0) {
            params.put("suggestions_time", String.valueOf(suggestionsTotal / suggestionsCount));
        }

        if (slideSuggestionsCount > 0 && slideSuggestionsTotal > 0) {
            params.put("slide_suggestions_time", String.valueOf(slideSuggestionsTotal / slideSuggestionsCount));
        }

        if (mainDictFailureCount > 0) {
            params.put("main_dict_failure", String.valueOf(mainDictFailureCount));
        }

        // Within eight hours (28,800,000 ms) of the last send, the params are only handed to the
        // background saver; otherwise they are sent now.
        if (lastMetricsSaveTime != 0 && currentTime - lastMetricsSaveTime < 8 * 60 * 60 * 1000) {
            executor.execute(new KeyMetricsSaver(context, params.toBundle()));
        } else {
            // The first send in a process also queues the read of the snapshot that an earlier
            // process stored, so values saved after that process's last send still go out.
            if (lastMetricsSaveTime == 0) {
                executor.execute(new KeyMetricsReporter(context));
            }  
            // This runs even when params is empty, and it still restarts the eight-hour window.
            reportMetrics(params);
            // Totals and counts start again from zero after each report of this process's values,
            // not after the restored snapshot's. One-time values are flagged as reported and are
            // not sent again, because their durations are never cleared.
            resetSessionMetrics();
        }
    }

    /**
     * A warm start may begin timing only after the first create-view has ended, and only if no
     * later create-view has begun or the latest one has ended. For example, if the first start and
     * end are recorded and a second start is recorded without an end, secondCreateViewEndTime is 0
     * and this returns false.
     */
    private boolean canMeasureWarmStart() {
        return createViewStartTime > 0 && firstCreateViewDuration > 0
                && (secondCreateViewStartTime == 0 || (secondCreateViewStartTime > 0 && secondCreateViewEndTime > 0));
    }

    /**
     * Zeroes the totals, counts and failure count, and marks each nonzero one-time value as sent;
     * a one-time value that is still 0 stays eligible for a later send.
     */
    private void resetSessionMetrics() {
        createViewStartupTotal = 0;
        createViewStartupCount = 0;
        mainDictFailureCount = 0;

        warmStartTotal = 0;
        warmStartCount = 0;

        slideSuggestionsCount = 0;
        slideSuggestionsTotal = 0;

        suggestionsCount = 0;
        suggestionsTotal = 0;

        if (appCreateDuration > 0) {
            appCreateReported = true;
        }
       
        if (firstKeyboardCreateDuration > 0) {
            firstKeyboardCreateReported = true;
        }
        
        if (emojiDuration > 0) {
            emojiReported = true;
        }
        
        if (menuDuration > 0) {
            menuReported = true;
        }

        if (firstCreateViewDuration > 0) {
            firstCreateViewReported = true;
        }
    }

    // Add a single timing sample.
    public void addTimingSample(int timingStage, int duration) {
        // timingStage must be from 0 to NUM_STAGES minus 1, and reset must already have run,
        // because the stage lists are created there.
        synchronized (lock) {
            timings[timingStage].add(duration);
        }
    }

    /**
     * The same value feeds report's on_create_time event and collectAndReport's one-time
     * app_create value; 0 leaves app_create unsent.
     */
    public void setAppCreateTime(long appCreateTime) {
        appOnCreateTime = appCreateTime;
        appCreateDuration = appCreateTime;
    }

    /**
     * Sends one memory event with the three values as decimal strings and changes no state here.
     */
    public void reportLowMemory(long total, long free, long threshold) {
        AnalyticsParams params = new AnalyticsParams();
        params.put("total", Long.toString(total));
        params.put("free", Long.toString(free));
        params.put("threshold", Long.toString(threshold));
        TraceLogger.logMemoryEvent(IMEApplication.getInstance(), "keyboard", "rnn_disable_on_low_memory", "tech", params);
    }

    /**
     * Runs collectAndReport on every call. The per-stage summary and status events run only on the
     * first call or when two hours (7,200,000 ms) have passed since the last such run.
     */
    public void report(Context context) {
        // Report metrics.
        collectAndReport(context);
        long now = SystemClock.elapsedRealtime();
        if (lastReportTime != 0 && now - lastReportTime < 120 * 60 * 1000) {
            return;
        }
        lastReportTime = now;

        // 0: min
        // 1: max
        // 2: average
        // 3: Median
        // 4: Median + 25%
        // 5: Median - 25%
        // 6: sample count
        // 7: average of the biggest fifth of the values
        final int MIN = 0;
        final int MAX = 1;
        final int AVERAGE = 2;
        final int MEDIAN = 3;
        final int MEDIAN_P25 = 4;
        final int MEDIAN_M25 = 5;
        final int COUNT = 6;
        final int AVERAGE_BIGGEST5 = 7;
        final int keyMetricsSize = 8;
        // Rows for stages with no samples stay all zero, so their events show zeros, including the
        // biggest5 field.
        final int[][] keyMetrics = new int[NUM_STAGES][keyMetricsSize];
        synchronized (lock) {
            for (int i = 0; i < timings.length; ++i) {
                List<Integer> stage = timings[i];
                if (stage.isEmpty()) {
                    continue;
                } else {
                    final int size = stage.size();
                    // Sorts the shared list in place under the lock; reset clears it at the end of
                    // this method.
                    Collections.sort(stage);
                    keyMetrics[i][MIN] = stage.get(0);
                    keyMetrics[i][MAX] = stage.get(size - 1);
                    // For an even count this takes the upper middle value, for example index 2 of
                    // four samples.
                    keyMetrics[i][MEDIAN] = stage.get(size / 2);
                    // Thresholds 25 percent above and below the median, truncated: a median of 8
                    // gives 10 and 6.
                    final int medianP25 = (int)(keyMetrics[i][MEDIAN] * 1.25);
                    final int medianM25 = (int)(keyMetrics[i][MEDIAN] * 0.75);
                    int medianP25Cnt = 0;
                    int medianM25Cnt = 0;
                    // The sum is kept as a long, so many large samples cannot overflow int before
                    // the division.
                    long sum = 0;
                    for (int value : stage) {
                        medianM25Cnt += (value <= medianM25) ? 1 : 0;
                        medianP25Cnt += (value >= medianP25) ? 1 : 0;
                        sum += value;
                    }
                    // The largest fifth, truncated: 12 samples give 2, the two largest. Fewer than
                    // 5 samples give 0, and the field is set to -1.
                    final int biggest5Count = size / 5;
                    long total = 0;
                    if (biggest5Count > 0) {
                        for (int j = 0; j < biggest5Count; ++j) {
                            total += stage.get(size - 1 - j);
                        }
                    }
                    keyMetrics[i][AVERAGE] = (int)(sum / size);
                    // Shares of samples at or beyond each threshold, in hundredths of a percent: 3
                    // of 20 samples gives 1500.
                    keyMetrics[i][MEDIAN_P25] = (int)(((float)(medianP25Cnt) / size) * 10000);
                    keyMetrics[i][MEDIAN_M25] = (int)(((float)(medianM25Cnt) / size) * 10000);
                    keyMetrics[i][COUNT] = size;
                    if (biggest5Count > 0) {
                        keyMetrics[i][AVERAGE_BIGGEST5] = (int)(total / biggest5Count);
                    } else {
                        keyMetrics[i][AVERAGE_BIGGEST5] = -1; 
                    }
                }
            }
        }
        // Every event below carries this fixed theme value; intentParams, which holds only the
        // theme, is sent with each _long event.
        final String current_theme = "Wind";
        AnalyticsParams intentParams = Analytics.newParams().put("current_theme", current_theme);
        AnalyticsParams allmetrics = Analytics.newParams();
        // Each stage is sent as one string of eight fields, in the order of the index constants
        // above.
        allmetrics.put("key_click_ns", String.format("Min:%1$s;Max:%2$s;Aver:%3$s;Median:%4$s;Median+25:%5$s;Median-25:%6$s;cnt:%7$s;biggest5:%8$s", String.valueOf(keyMetrics[PI_KEY_CLICK_NS][MIN]), String.valueOf(keyMetrics[PI_KEY_CLICK_NS][MAX]),  String.valueOf(keyMetrics[PI_KEY_CLICK_NS][AVERAGE]),   String.valueOf(keyMetrics[PI_KEY_CLICK_NS][MEDIAN]),   String.valueOf(keyMetrics[PI_KEY_CLICK_NS][MEDIAN_P25]),   String.valueOf(keyMetrics[PI_KEY_CLICK_NS][MEDIAN_M25]), String.valueOf(keyMetrics[PI_KEY_CLICK_NS][COUNT]), String.valueOf(keyMetrics[PI_KEY_CLICK_NS][AVERAGE_BIGGEST5])));
        allmetrics.put("key_click_es", String.format("Min:%1$s;Max:%2$s;Aver:%3$s;Median:%4$s;Median+25:%5$s;Median-25:%6$s;cnt:%7$s;biggest5:%8$s", String.valueOf(keyMetrics[PI_KEY_CLICK_ES][MIN]), String.valueOf(keyMetrics[PI_KEY_CLICK_ES][MAX]),  String.valueOf(keyMetrics[PI_KEY_CLICK_ES][AVERAGE]),   String.valueOf(keyMetrics[PI_KEY_CLICK_ES][MEDIAN]),   String.valueOf(keyMetrics[PI_KEY_CLICK_ES][MEDIAN_P25]),   String.valueOf(keyMetrics[PI_KEY_CLICK_ES][MEDIAN_M25]), String.valueOf(keyMetrics[PI_KEY_CLICK_ES][COUNT]), String.valueOf(keyMetrics[PI_KEY_CLICK_ES][AVERAGE_BIGGEST5])));
        allmetrics.put("key_click_s", String.format("Min:%1$s;Max:%2$s;Aver:%3$s;Median:%4$s;Median+25:%5$s;Median-25:%6$s;cnt:%7$s;biggest5:%8$s", String.valueOf(keyMetrics[PI_KEY_CLICK_S][MIN]), String.valueOf(keyMetrics[PI_KEY_CLICK_S][MAX]),  String.valueOf(keyMetrics[PI_KEY_CLICK_S][AVERAGE]),   String.valueOf(keyMetrics[PI_KEY_CLICK_S][MEDIAN]),   String.valueOf(keyMetrics[PI_KEY_CLICK_S][MEDIAN_P25]),   String.valueOf(keyMetrics[PI_KEY_CLICK_S][MEDIAN_M25]), String.valueOf(keyMetrics[PI_KEY_CLICK_S][COUNT]), String.valueOf(keyMetrics[PI_KEY_CLICK_S][AVERAGE_BIGGEST5])));
        allmetrics.put("keyboard_draw", String.format("Min:%1$s;Max:%2$s;Aver:%3$s;Median:%4$s;Median+25:%5$s;Median-25:%6$s;cnt:%7$s;biggest5:%8$s", String.valueOf(keyMetrics[PI_KEYBOARD_DRAW][MIN]), String.valueOf(keyMetrics[PI_KEYBOARD_DRAW][MAX]),  String.valueOf(keyMetrics[PI_KEYBOARD_DRAW][AVERAGE]),   String.valueOf(keyMetrics[PI_KEYBOARD_DRAW][MEDIAN]),   String.valueOf(keyMetrics[PI_KEYBOARD_DRAW][MEDIAN_P25]),   String.valueOf(keyMetrics[PI_KEYBOARD_DRAW][MEDIAN_M25]), String.valueOf(keyMetrics[PI_KEYBOARD_DRAW][COUNT]), String.valueOf(keyMetrics[PI_KEYBOARD_DRAW][AVERAGE_BIGGEST5])));
        allmetrics.put("update_preview", String.format("Min:%1$s;Max:%2$s;Aver:%3$s;Median:%4$s;Median+25:%5$s;Median-25:%6$s;cnt:%7$s;biggest5:%8$s", String.valueOf(keyMetrics[PI_UPDATE_PREVIEW][MIN]), String.valueOf(keyMetrics[PI_UPDATE_PREVIEW][MAX]),  String.valueOf(keyMetrics[PI_UPDATE_PREVIEW][AVERAGE]),   String.valueOf(keyMetrics[PI_UPDATE_PREVIEW][MEDIAN]),   String.valueOf(keyMetrics[PI_UPDATE_PREVIEW][MEDIAN_P25]),   String.valueOf(keyMetrics[PI_UPDATE_PREVIEW][MEDIAN_M25]), String.valueOf(keyMetrics[PI_UPDATE_PREVIEW][COUNT]), String.valueOf(keyMetrics[PI_UPDATE_PREVIEW][AVERAGE_BIGGEST5])));
        allmetrics.put("preview_draw", String.format("Min:%1$s;Max:%2$s;Aver:%3$s;Median:%4$s;Median+25:%5$s;Median-25:%6$s;cnt:%7$s;biggest5:%8$s", String.valueOf(keyMetrics[PI_PREVIEW_DRAW][MIN]), String.valueOf(keyMetrics[PI_PREVIEW_DRAW][MAX]),  String.valueOf(keyMetrics[PI_PREVIEW_DRAW][AVERAGE]),   String.valueOf(keyMetrics[PI_PREVIEW_DRAW][MEDIAN]),   String.valueOf(keyMetrics[PI_PREVIEW_DRAW][MEDIAN_P25]),   String.valueOf(keyMetrics[PI_PREVIEW_DRAW][MEDIAN_M25]), String.valueOf(keyMetrics[PI_PREVIEW_DRAW][COUNT]), String.valueOf(keyMetrics[PI_PREVIEW_DRAW][AVERAGE_BIGGEST5])));
        allmetrics.put("get_suggestions", String.format("Min:%1$s;Max:%2$s;Aver:%3$s;Median:%4$s;Median+25:%5$s;Median-25:%6$s;cnt:%7$s;biggest5:%8$s", String.valueOf(keyMetrics[PI_GET_SUGGESTIONS][MIN]), String.valueOf(keyMetrics[PI_GET_SUGGESTIONS][MAX]),  String.valueOf(keyMetrics[PI_GET_SUGGESTIONS][AVERAGE]),   String.valueOf(keyMetrics[PI_GET_SUGGESTIONS][MEDIAN]),   String.valueOf(keyMetrics[PI_GET_SUGGESTIONS][MEDIAN_P25]),   String.valueOf(keyMetrics[PI_GET_SUGGESTIONS][MEDIAN_M25]), String.valueOf(keyMetrics[PI_GET_SUGGESTIONS][COUNT]), String.valueOf(keyMetrics[PI_GET_SUGGESTIONS][AVERAGE_BIGGEST5])));
        allmetrics.put("update_suggestions", String.format("Min:%1$s;Max:%2$s;Aver:%3$s;Median:%4$s;Median+25:%5$s;Median-25:%6$s;cnt:%7$s;biggest5:%8$s", String.valueOf(keyMetrics[PI_UPDATE_SUGGESTIONS][MIN]), String.valueOf(keyMetrics[PI_UPDATE_SUGGESTIONS][MAX]),  String.valueOf(keyMetrics[PI_UPDATE_SUGGESTIONS][AVERAGE]),   String.valueOf(keyMetrics[PI_UPDATE_SUGGESTIONS][MEDIAN]),   String.valueOf(keyMetrics[PI_UPDATE_SUGGESTIONS][MEDIAN_P25]),   String.valueOf(keyMetrics[PI_UPDATE_SUGGESTIONS][MEDIAN_M25]), String.valueOf(keyMetrics[PI_UPDATE_SUGGESTIONS][COUNT]), String.valueOf(keyMetrics[PI_UPDATE_SUGGESTIONS][AVERAGE_BIGGEST5])));
        allmetrics.put("current_theme", current_theme);
        TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard", "performance", "tech", allmetrics);

        // A _long event is sent when a stage's average exceeds 20, or 100 for get_suggestions.
        if (keyMetrics[PI_KEY_CLICK_NS][AVERAGE] > 20) {
            TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard", "key_click_ns_long", "tech", intentParams);
        }
        if (keyMetrics[PI_KEY_CLICK_ES][AVERAGE] > 20) {
            TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard", "key_click_es_long", "tech", intentParams);
        }
        if (keyMetrics[PI_KEY_CLICK_S][AVERAGE] > 20) {
            TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard", "key_click_s_long", "tech", intentParams);
        }
        if (keyMetrics[PI_KEYBOARD_DRAW][AVERAGE] > 20) {
            TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard", "keyboard_draw_long", "tech", intentParams);
        }
        if (keyMetrics[PI_UPDATE_PREVIEW][AVERAGE] > 20) {
            TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard", "update_preview_long", "tech", intentParams);
        }
        if (keyMetrics[PI_PREVIEW_DRAW][AVERAGE] > 20) {
            TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard", "preview_draw_long", "tech", intentParams);
        }
        if (keyMetrics[PI_GET_SUGGESTIONS][AVERAGE] > 100) {
            TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard", "get_suggestions_long", "tech", intentParams);
        }
        if (keyMetrics[PI_UPDATE_SUGGESTIONS][AVERAGE] > 20) {
            TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard", "update_suggestions_long", "tech", intentParams);
        }
        // The same params object is cleared and reused for each following event.
        AnalyticsParams onCreateAnalytics = allmetrics;
        onCreateAnalytics.clear();
        // appOnCreateTime is the value that setAppCreateTime stored; above 1000 a separate _long
        // event follows.
        onCreateAnalytics.put("time", String.valueOf(appOnCreateTime));
        onCreateAnalytics.put("current_theme", current_theme);
        TraceLogger.logEvent(IMEApplication.getInstance(), "app", "on_create_time", "tech", onCreateAnalytics);
        if (appOnCreateTime > 1000) {
            TraceLogger.logEvent(IMEApplication.getInstance(), "app", "on_create_time_long", "tech", intentParams);
        }
        onCreateAnalytics.clear();
        onCreateAnalytics.put("time", String.valueOf(lazyInitTime));
        onCreateAnalytics.put("current_theme", current_theme);
        TraceLogger.logEvent(IMEApplication.getInstance(), "app", "lazy_init_time", "tech", onCreateAnalytics);
        if (lazyInitTime > 500) {
            TraceLogger.logEvent(IMEApplication.getInstance(), "app", "lazy_init_time_long", "tech", intentParams);
        }

        // The lifecycle lists are read under the lock because their adders write to them under it.
        // Each maximum starts at 0, so an empty list sends 0.
        synchronized (lock) {
            int maxOnCreate = 0;
            for (int value : keyboardOnCreateTimes) {
                maxOnCreate = value > maxOnCreate ? value : maxOnCreate;
            }
            onCreateAnalytics.clear();
            onCreateAnalytics.put("time", String.valueOf(maxOnCreate));
            onCreateAnalytics.put("current_theme", current_theme);
            TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard", "on_create_time", "tech", onCreateAnalytics);
            if (maxOnCreate > 1000) {
                TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard", "on_create_time_long", "tech", intentParams);
            }
            int maxOnCreateInputView = 0;  
            for (int value : onCreateInputViewTimes) {
                maxOnCreateInputView = value > maxOnCreateInputView ? value : maxOnCreateInputView;
            }
            onCreateAnalytics.clear();
            onCreateAnalytics.put("time", String.valueOf(maxOnCreateInputView));
            onCreateAnalytics.put("current_theme", current_theme);
            TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard", "on_create_input_view_time", "tech", onCreateAnalytics);
            if (maxOnCreateInputView > 1000) {
                TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard", "on_create_input_view_time_long", "tech", intentParams);
            }
            int maxOnStartInputView = 0;
            for (int value : onStartInputViewTimes) {
                maxOnStartInputView = value > maxOnStartInputView ? value : maxOnStartInputView;
            }
            onCreateAnalytics.clear();
            onCreateAnalytics.put("time", String.valueOf(maxOnStartInputView));
            onCreateAnalytics.put("current_theme", current_theme);
            TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard", "on_start_input_view_time", "tech", onCreateAnalytics);
            if (maxOnStartInputView > 1000) {
                TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard", "on_start_input_view_time_long", "tech", intentParams);
            }
        }

        onCreateAnalytics.clear();
        // Device and process status comes from AppSettings, and each value is converted with
        // String.valueOf.
        onCreateAnalytics.put("system_total_mem", String.valueOf(AppSettings.getSystemTotalMem()));
        onCreateAnalytics.put("system_avail_mem", String.valueOf(AppSettings.getSystemAvailMem()));
        onCreateAnalytics.put("app_total_mem", String.valueOf(AppSettings.getAppTotalMem()));
        onCreateAnalytics.put("app_used_mem", String.valueOf(AppSettings.getAppUsedMem()));
        onCreateAnalytics.put("app_free_mem", String.valueOf(AppSettings.getAppFreeMem()));
        onCreateAnalytics.put("cpu_name", String.valueOf(AppSettings.getCpuName()));
        onCreateAnalytics.put("cpu_max_freq", String.valueOf(AppSettings.getCpuMaxFreq()));
        onCreateAnalytics.put("cpu_min_freq", String.valueOf(AppSettings.getCpuMinFreq()));
        onCreateAnalytics.put("cpu_cur_freq", String.valueOf(AppSettings.getCpuCurFreq()));
        onCreateAnalytics.put("total_cpu_rate", String.valueOf(AppSettings.getTotalCpuRate()));
        onCreateAnalytics.put("app_cpu_rate", String.valueOf(AppSettings.getAppCpuRate()));
        // collectAndReport returns early on a null context, but this method continues and sends 0
        // for big_screen_size.
        if (context == null || context.getResources() == null) {
            onCreateAnalytics.put("big_screen_size", String.valueOf(0));
        } else {
            onCreateAnalytics.put("big_screen_size", String.valueOf(context.getResources().getInteger(R.integer.big_screen_size)));
        }
        TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard", "phone_status", "tech", onCreateAnalytics);

        onCreateAnalytics.clear();
        // Counts gathered since the previous report; reset below zeroes them.
        onCreateAnalytics.put("character_click_count", String.valueOf(characterClickCount));
        onCreateAnalytics.put("delete_click_count", String.valueOf(deleteClickCount));
        onCreateAnalytics.put("current_theme", current_theme);
        TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard", "character_click_status", "tech", onCreateAnalytics);

        // Clears the samples, lifecycle lists and click counts, but not the startup durations or
        // warm-start fields.
        reset();
    }

    // Add a key click timing sample, measured from startTime.
    public void addKeyTiming(boolean sentFromGenerateKey, int curKeyCode, long startTime) {
        // Measures elapsed time since startTime with SystemClock.elapsedRealtime, so startTime
        // must come from the same clock; the result is cast to int.
        synchronized (lock) {
            if (sentFromGenerateKey) {
                if (KeyUtils.isSpecialKey(curKeyCode)) {
                    timings[PI_KEY_CLICK_ES].add((int)(SystemClock.elapsedRealtime() - startTime));
                } else {
                    timings[PI_KEY_CLICK_NS].add((int)(SystemClock.elapsedRealtime() - startTime));
                }
            } else {
                timings[PI_KEY_CLICK_S].add((int)(SystemClock.elapsedRealtime() - startTime));
            }
        }
    }

    // Reset all timing samples and click counts.
    public void reset() {
        // Creates each stage list on the first call and clears it on later calls, so this must run
        // before any sample is added.
        synchronized (lock) {
            for (int i = 0; i < NUM_STAGES; i++) {
                if (timings[i] == null) {
                    timings[i] = new ArrayList<Integer>();
                } else {
                    timings[i].clear();
                }
            }
            keyboardOnCreateTimes.clear();
            onCreateInputViewTimes.clear();
            onStartInputViewTimes.clear();
        }
        characterClickCount = 0;
        deleteClickCount = 0;
    }

    /**
     * The first nonzero duration is kept as the one-time kb_create_1st value; every duration also
     * goes to the list whose maximum report sends.
     */
    public void addOnCreateTime(long timediff) {
        if (firstKeyboardCreateDuration == 0) {
            firstKeyboardCreateDuration = timediff;
        }
        synchronized (lock) {
            keyboardOnCreateTimes.add((int)timediff);
        }
    }

    public void reportRestoreFromLowMemory(long total, long free, long threshold) {
        AnalyticsParams params = new AnalyticsParams();
        params.put("total", Long.toString(total));
        params.put("free", Long.toString(free));
        params.put("threshold", Long.toString(threshold));
        TraceLogger.logMemoryEvent(IMEApplication.getInstance(), "keyboard", "rnn_restore_from_low_memory", "tech", params);
    }

    public void markEmojiStart() {
        if (emojiStartTime == 0) {
            emojiStartTime = SystemClock.elapsedRealtime();
        }
    }

    public void addOnCreateInputViewTime(long timediff) {
        synchronized (lock) {
            onCreateInputViewTimes.add((int)timediff);
        }
    }

    public void markEmojiEnd() {
        // A markEmojiStart call must come first; the first end call after it fixes the duration.
        if (emojiDuration == 0 && emojiStartTime > 0) {
            emojiDuration = SystemClock.elapsedRealtime() - emojiStartTime;
        }
    }

    public void addOnStartInputViewTime(long timediff) {
        synchronized (lock) {
            onStartInputViewTimes.add((int)timediff);
        }
    }

    public void markMenuStart() {
        // Only the first menu opening is timed, because the start time is never cleared.
        if (menuStartTime == 0) {
            menuStartTime = SystemClock.elapsedRealtime();
        }
    }

    public void markMenuEnd() {
        if (menuDuration == 0 && menuStartTime > 0) {
            menuDuration = SystemClock.elapsedRealtime() - menuStartTime;
        }
    }

    /**
     * Durations are summed as given; collectAndReport sends the average once both the sum and the
     * count are positive.
     */
    public void addSuggestionsTime(long duration) {
        suggestionsTotal += duration;
        suggestionsCount += 1;
    }

    /**
     * Logs a trace message on each call. The first call starts the first create-view timing; each
     * later call starts a new one and clears the previous end so that markCreateViewEnd measures
     * it.
     */
    public void markCreateViewStart() {
        ErrorLogger.log("PerformanceInfo", new ErrorLogger.MessageProvider() {
            @Override
            public String getMessage() {
                return "traceKeyboardOnCreateView";
            }
        });
        if (createViewStartTime == 0) {
            createViewStartTime = SystemClock.elapsedRealtime();
        } else {
            secondCreateViewStartTime = SystemClock.elapsedRealtime();
            secondCreateViewEndTime = 0;
        }
    }

    public void addSlideSuggestionsTime(long duration) {
        slideSuggestionsTotal += duration;
        slideSuggestionsCount += 1;
    }

    /**
     * Starts warm-start timing only when no measurement is running and canMeasureWarmStart allows
     * it.
     */
    public void markWarmStart() {
        if (warmStartStartTime == 0 && canMeasureWarmStart()) {
            warmStartStartTime = SystemClock.elapsedRealtime();
        }
    }

    public void countMainDictFailure() {
        mainDictFailureCount += 1;
    }

    /**
     * Clears both fields so the next markWarmStart can begin a new measurement.
     */
    public void resetWarmStart() {
        warmStartStartTime = 0;
        warmStartDuration = 0;
    }

    /**
     * Closes the warm-start timing first, then the create-view timing. A warm start of 0 ms is not
     * counted and leaves the duration at 0, so a later call can still measure it.
     */
    public void markCreateViewEnd() {
        if (warmStartStartTime > 0 && warmStartDuration == 0) {
            warmStartDuration = SystemClock.elapsedRealtime() - warmStartStartTime;
            if (warmStartDuration > 0) {
                warmStartTotal += warmStartDuration;
                warmStartCount += 1;
            }
        }

        // Without a later create-view, only the first end after the first start is kept. Otherwise
        // the latest create-view's duration is added once; for example, 300 ms adds 300 to the
        // total and 1 to the count.
        if (secondCreateViewStartTime == 0) {
            if (createViewStartTime > 0 && firstCreateViewDuration == 0) {
                firstCreateViewDuration = SystemClock.elapsedRealtime() - createViewStartTime;
            }
        } else if (secondCreateViewStartTime > 0 && secondCreateViewEndTime == 0) {
            secondCreateViewEndTime = SystemClock.elapsedRealtime() - secondCreateViewStartTime;
            if (secondCreateViewEndTime > 0) {
                createViewStartupTotal += secondCreateViewEndTime;
                createViewStartupCount += 1;
            }
        }
    }
}
