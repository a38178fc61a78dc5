/*
 * Copies the player sticker images from assets into the sticker directory in the background, and
 * reports accumulated emoji click counts. preloadStickers first reads three preference values into
 * static fields. It then starts a background task that copies each player's sticker asset unless
 * the file already exists. reportClickStats sends clickCounts as one analytics click event and
 * then empties the map; report simply calls it.
 */
package com.bralerix.inputmethod.keyboard.ui.extra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.ui.model.FunctionEmojiModel;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.utils.IoUtils;
import com.bralerix.utils.PrefUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PlayerEmojiHelper {

    /**
     * Maps a string key to a click count. Nothing in this file increments it, and it is emptied
     * after each report that sends data.
     */
    private static Map<String, Integer> clickCounts = new HashMap<>();
    private static int longPressSetting;
    private static int tenTimesClickSetting;
    private static boolean firstTimeFlag;

    /**
     * Player name X gives sticker_X.png. The same name is used for both the asset and the file on
     * disk.
     */
    public static String getStickerFileName(final String playerName) {
        return "sticker_" + playerName + ".png";
    }

    @SuppressLint("StaticFieldLeak")
    public static void preloadStickers(final Context context) {
        longPressSetting = PrefUtils.getInt(
                context,
                "pref_function_emoji_long_press",
                0);
        tenTimesClickSetting = PrefUtils.getInt(
                context,
                "pref_click_ten_times",
                0);
        firstTimeFlag = PrefUtils.getBoolean(
                context,
                "pref_func_emoji_first_time",
                false);

        // Runs on THREAD_POOL_EXECUTOR, so the copy runs alongside other AsyncTasks instead of
        // queueing on the serial default. preloadStickers returns at once, and the copies may
        // still be running afterwards.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // Stickers for players' emoji
                for (String playerName : FunctionEmojiModel.PLAYERS) {
                    File target = new File(IoUtils.getStickerDirectory(context),
                            getStickerFileName(playerName));
                    // Files already present are skipped, so repeated calls copy only the missing
                    // stickers.
                    if (!IoUtils.exists(target)) {
                        IoUtils.copyAsset(context,
                                getStickerFileName(playerName),
                                target.getAbsolutePath());
                    }
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public static void reportClickStats(Context context) {
        // With an empty map nothing is sent. Each count is sent as its string form under its key.
        if (clickCounts.size() > 0) {
            Analytics.AnalyticsParams params = Analytics.createParams();
            for (Map.Entry<String, Integer> entry : clickCounts.entrySet()) {
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            TraceLogger.logClickEvent(
                    context,
                    "player_emoji",
                    "click",
                    "click",
                    params);
            // Clearing after the send means the next report carries only the clicks counted since
            // this one.
            clickCounts.clear();
        }
    }

    /** Same as reportClickStats. */
    public static void report(Context context) {
        reportClickStats(context);
    }
}
