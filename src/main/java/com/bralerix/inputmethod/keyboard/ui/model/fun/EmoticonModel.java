/*
 * Serves the emoticon board with two fixed text categories, recent and emoticons, answered
 * synchronously. Recents come from a newline-joined string in the default SharedPreferences, and
 * the rest from a string array resource read on each fetch. A tap commits the text, moves it to
 * the front of the recents and reports the cell to EmoticonStats.
 */
package com.bralerix.inputmethod.keyboard.ui.model.fun;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.IMEApplication;
import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.keyboard.ui.stats.EmoticonStats;
import com.bralerix.inputmethod.keyboard.ui.stats.StatsBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Emoticon content: a "recent" tab and the emoticons of R.array.emoji_emoticons. A tap commits
 * the emoticon's text and puts it first in the recents.
 */
public class EmoticonModel extends FunContentModel {

    /**
     * Preference key for the recents string; written only by addRecent.
     */
    private static final String PREF_RECENT = "emoticon_recent_keys";
    /**
     * Longest recents list kept; addRecent drops the oldest entries beyond it.
     */
    private static final int MAX_RECENT = 28;

    private final EmoticonStats stats = new EmoticonStats();

    /** The text of one emoticon cell. */
    public static class Emoticon implements FunItemModel.DataItem {
        private final String text;

        public Emoticon(String text) {
            this.text = text;
        }

        @Override
        public String getString() {
            return text;
        }

        @Override
        public int getInt() {
            return 0;
        }
    }

    private final FunItemModel.OnItemClickListener clickListener = new FunItemModel.OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int index, FunItemModel item) {
            String text = item.dataItem.getString();
            InputManager.getInstance().commitText(text);
            addRecent(text);
            stats.reportSend(item);
        }

        @Override
        public boolean onItemLongClick(View itemView, int index, FunItemModel item) {
            // Returning false leaves the long press unconsumed; emoticons have no long-press
            // action.
            return false;
        }
    };

    EmoticonModel() {
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(IMEApplication.getInstance());
    }

    private static int getColumnCount(Context context) {
        return context.getResources().getInteger(R.integer.fun_emoticon_column_count);
    }

    /** Recent emoticons, most recent first; stored one per line. */
    public static List<String> getRecentEmoticons() {
        String stored = prefs().getString(PREF_RECENT, "");
        List<String> recents = new ArrayList<>();
        // Needed because splitting an empty string yields one empty entry, which would show as a
        // blank recent cell.
        if (!TextUtils.isEmpty(stored)) {
            // An emoticon holding a line break would come back as two entries, since the stored
            // text is split on "\n".
            recents.addAll(Arrays.asList(stored.split("\n")));
        }
        return recents;
    }

    public static void addRecent(String text) {
        List<String> recents = getRecentEmoticons();
        // Removing the text first keeps the list free of duplicates. Worked: with 28 stored and a
        // new text, the list grows to 29 and the loop drops the oldest, while a text already at
        // index 5 just moves to index 0 and the size stays 28.
        recents.remove(text);
        recents.add(0, text);
        while (recents.size() > MAX_RECENT) {
            recents.remove(recents.size() - 1);
        }
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the next getRecentEmoticons already sees this order.
        prefs().edit().putString(PREF_RECENT, TextUtils.join("\n", recents)).apply();
    }

    @Override
    public StatsBase getEventSender() {
        return stats;
    }

    @Override
    public void fetchCategories(OnFetchCategoriesFinishListener listener) {
        if (listener == null) {
            return;
        }
        Context context = IMEApplication.getInstance();
        int columns = getColumnCount(context);
        List<FunCategoryModel> categories = new ArrayList<>();
        // Position 0 and key "recent" route this tab to fetchRecentData; both tabs share the
        // resource column count.
        categories.add(new FunCategoryModel(FunCategoryModel.PresentType.TEXT, 0, "recent",
                context.getString(R.string.gif_recent).toUpperCase(), columns));
        categories.add(new FunCategoryModel(FunCategoryModel.PresentType.TEXT, 1, "emoticons",
                context.getString(R.string.emoticon_category), columns));
        listener.onFetchCategoryFinish(categories);
    }

    @Override
    public void cancelFetchCategories() {
    }

    @Override
    public void fetchItems(FunCategoryModel model, OnItemFetchedListener listener) {
        if (model == null || listener == null) {
            return;
        }
        if ("recent".equals(model.getKey())) {
            fetchRecentData(model, listener);
        } else {
            // The array is read from resources on every fetch rather than kept.
            String[] emoticons = IMEApplication.getInstance().getResources()
                    .getStringArray(R.array.emoji_emoticons);
            deliver(model, Arrays.asList(emoticons), listener);
        }
    }

    @Override
    public void cancelFetchItems() {
    }

    @Override
    public void fetchRecentData(FunCategoryModel model, OnItemFetchedListener listener) {
        if (model != null && listener != null) {
            deliver(model, getRecentEmoticons(), listener);
        }
    }

    private void deliver(FunCategoryModel model, List<String> texts, OnItemFetchedListener listener) {
        // texts is never null here, since both callers pass a list; an empty one answers
        // onResultEmpty.
        if (texts.isEmpty()) {
            listener.onResultEmpty();
            return;
        }
        List<FunItemModel> items = new ArrayList<>();
        for (String text : texts) {
            // Every emoticon cell is data type 1 and shares the one click listener.
            FunItemModel item = new FunItemModel(model, new Emoticon(text), 1);
            item.setOnItemClickListener(clickListener);
            items.add(item);
        }
        listener.onFetchFinish(items);
    }
}
