/*
 * Serves the emoji board from the loader service. fetchCategories parks the listener and registers
 * as the loader's callback. onLoadFinish keeps the category map, refreshes the two static font
 * flags and answers the parked listener once. fetchItems then turns a category's keys, or the
 * loader's recents, into cells that all share one click listener. A long press stores the chosen
 * tone in KeyboardSettings before committing, so the committed text already carries it.
 */
package com.bralerix.inputmethod.keyboard.ui.model.fun;

import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.keyboard.emoji.EmojiSkinTones;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.settings.EmojiPanelLoader;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.stats.EmojiStats;
import com.bralerix.inputmethod.keyboard.ui.stats.StatsBase;
import com.bralerix.inputmethod.keyboard.widget.FunKeyItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Emoji content: categories and keys come from EmojiPanelLoader. A tap commits the emoji (with its
 * chosen skin tone) to the editor and puts it first in the recents; a long press on an emoji that
 * takes skin tones opens the tone picker.
 */
public class EmojiModel extends FunContentModel implements EmojiPanelLoader.LoadCallback {

    /** Emoji are drawn as text with the system font. */
    public static boolean isUsingEmojiFont;
    /** The font draws skin tone sequences as one glyph. */
    public static boolean isFontStyleEmoji;

    private final EmojiStats stats = new EmojiStats();
    /**
     * Listener waiting for the loader; set by fetchCategories, cleared by cancelFetchCategories
     * and consumed by the first onLoadFinish after it.
     */
    private OnFetchCategoriesFinishListener pendingListener;
    /**
     * Category key to its emoji keys, null until the first onLoadFinish; until then every
     * non-recent category fetch answers onResultEmpty.
     */
    private Map<String, List<FunKeyItem>> categoryMap;

    private final FunItemModel.OnItemClickListener clickListener = new FunItemModel.OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int index, FunItemModel item) {
            commit((FunKeyItem) item.dataItem);
        }

        @Override
        public boolean onItemLongClick(final View itemView, final int index, FunItemModel item) {
            final FunKeyItem key = (FunKeyItem) item.dataItem;
            final int toneIndex = key.getIndex();
            // The key's index picks its settings key in EmojiSkinTones.KEYS; a key outside that
            // table takes no tone, so the press is left unconsumed and no picker opens.
            if (toneIndex < 0 || toneIndex >= EmojiSkinTones.KEYS.length) {
                return false;
            }
            EmojiSkinTones.showPicker(itemView, EmojiPanelLoader.getEmojiText(key),
                    new EmojiSkinTones.OnToneSelectedListener() {
                        @Override
                        public void onToneSelected(int modifier) {
                            // The tone is stored before commit because commit reads it back
                            // through getCommitText; swapping the two lines would commit the old
                            // tone.
                            KeyboardSettings.setEmojiMaskKeys(EmojiSkinTones.KEYS[toneIndex], modifier);
                            commit(key);
                            // Redraws only this cell so it shows the new tone; a cell not held by
                            // a RecyclerView is left as it is.
                            if (itemView.getParent() instanceof RecyclerView) {
                                ((RecyclerView) itemView.getParent()).getAdapter().notifyItemChanged(index);
                            }
                        }
                    });
            return true;
        }
    };

    EmojiModel() {
    }

    private static EmojiPanelLoader getLoader() {
        return ServiceManager.getService(ServiceType.SERVICE_EMOJI);
    }

    /**
     * The text an emoji key commits: its emoji text plus the skin tone stored for it, if any.
     */
    public static String getCommitText(FunKeyItem key) {
        String text = EmojiPanelLoader.getEmojiText(key);
        int index = key.getIndex();
        if (index > -1 && index < EmojiSkinTones.KEYS.length) {
            int modifier = KeyboardSettings.getEmojiMaskKeys(EmojiSkinTones.KEYS[index]);
            // Only a stored value above 127994 adds a suffix, so an unset or lower value leaves
            // the text bare; any such value lies above 0xFFFF, so Character.toChars yields a
            // surrogate pair and the text grows by two chars.
            if (modifier > 127994) {
                text = text + new String(Character.toChars(modifier));
            }
        }
        return text;
    }

    private void commit(FunKeyItem key) {
        InputManager.getInstance().commitText(getCommitText(key));
        getLoader().addRecent(key);
    }

    @Override
    public StatsBase getEventSender() {
        return stats;
    }

    @Override
    public void fetchCategories(OnFetchCategoriesFinishListener listener) {
        // Parked before setCallback because the loader may call onLoadFinish inside that call,
        // which would otherwise find no listener.
        pendingListener = listener;
        // Answers at once when the loader already has its data, else when loading ends.
        getLoader().setCallback(this);
    }

    @Override
    public void onLoadFinish(List<FunCategoryModel> funList, Map<String, List<FunKeyItem>> categoryMap) {
        this.categoryMap = categoryMap;
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // Both flags are static, so they are shared by every EmojiModel and stay false until the
        // first load ends; deliver reads isUsingEmojiFont to pick cell types.
        isUsingEmojiFont = KeyboardSettings.isSystemStyle(settings.getEmojiStyle());
        // Paint.hasGlyph exists only from API 23 (M), so the short-circuit gives false on older
        // systems without calling it.
        isFontStyleEmoji = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && new Paint().hasGlyph("\ud83d\udc4b\ud83c\udffb");
        // Taken and cleared before answering, so each fetchCategories is answered at most once; a
        // further onLoadFinish still updates the map and flags.
        OnFetchCategoriesFinishListener listener = pendingListener;
        pendingListener = null;
        if (listener == null) {
            return;
        }
        if (funList == null || funList.isEmpty()) {
            listener.onFetchCategoryError();
        } else {
            listener.onFetchCategoryFinish(funList);
        }
    }

    @Override
    public void cancelFetchCategories() {
        pendingListener = null;
    }

    @Override
    public void fetchItems(FunCategoryModel model, OnItemFetchedListener listener) {
        if (model == null || listener == null) {
            return;
        }
        if ("recent".equals(model.getKey())) {
            fetchRecentData(model, listener);
        } else {
            // A key missing from the map gives null, which deliver answers with onResultEmpty.
            deliver(model, categoryMap == null ? null : categoryMap.get(model.getKey()), listener);
        }
    }

    @Override
    public void cancelFetchItems() {
        // Items come from memory; there is nothing in flight to cancel.
    }

    @Override
    public void fetchRecentData(FunCategoryModel model, OnItemFetchedListener listener) {
        if (model != null && listener != null) {
            deliver(model, getLoader().getRecentEmojis(), listener);
        }
    }

    private void deliver(FunCategoryModel model, List<FunKeyItem> keys, OnItemFetchedListener listener) {
        if (keys == null || keys.isEmpty()) {
            listener.onResultEmpty();
            return;
        }
        List<FunItemModel> items = new ArrayList<>();
        for (FunKeyItem key : keys) {
            // Text cells with the system font, drawable cells where the style has a drawable.
            int dataType = (isUsingEmojiFont || key.getIntValue() == 0) ? 4 : 3;
            // Worked: with isUsingEmojiFont false, a key whose getIntValue is 0 gets type 4 and
            // one with 7 gets type 3; with it true every key gets 4.
            FunItemModel item = new FunItemModel(model, key, dataType);
            item.setOnItemClickListener(clickListener);
            items.add(item);
        }
        listener.onFetchFinish(items);
    }
}
