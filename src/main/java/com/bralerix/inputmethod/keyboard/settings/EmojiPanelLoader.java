/*
 * Builds the emoji panel data: reads each emoji category from a string-array resource into key
 * items, resolves an icon for each, and keeps a list of recent emoji that is saved as JSON and
 * restored in its saved order. After a load, categories holds the recent list at index 0 and then
 * each non-empty category, with categoryIds and categorySizes parallel to it. A weakly held
 * LoadCallback gets the category models and the id-to-keys map on the main looper. The same key
 * lists also feed a trie of UTF-16 chars, rebuilt lazily on the first lookup after each load,
 * which splitEmojiText uses to cut text into emoji and plain runs.
 */
package com.bralerix.inputmethod.keyboard.settings;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.EmojiUtils;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.android.inputmethod.latin.utils.StringUtils;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.IMEApplication;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.internal.KeyCodeParser;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.extra.FunViewFactory;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunCategoryModel;
import com.bralerix.inputmethod.keyboard.widget.EmojiIconCache;
import com.bralerix.inputmethod.keyboard.widget.FunKeyItem;
import com.bralerix.utils.AppSettings;
import com.bralerix.utils.ErrorLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EmojiPanelLoader implements ServiceLifecycle {
    /**
     * Weak, so registering a callback does not keep it reachable; a collected callback simply
     * misses later load notifications.
     */
    private WeakReference<LoadCallback> listener;
    /**
     * Created in init with the no-argument constructor, so it is bound to the looper of the thread
     * that called init; reload runs loadEmojiData there.
     */
    private Handler handler;
    /**
     * Index 0 is the recent list; later entries are subList views that leave out each category's
     * blank trailing key.
     */
    private List<List<FunKeyItem>> categories = new ArrayList<>();
    private ArrayDeque<FunKeyItem> recentEmojis = CollectionUtils.newArrayDeque();
    private List<Integer> categorySizes = new ArrayList<>();
    private List<Integer> categoryIds = new ArrayList<>();
    /**
     * Trie over UTF-16 chars: each level maps one char value to a node whose children hold the
     * next char. Each load empties it; it stays empty until the first lookup after a load.
     */
    private HashMap<Integer, EmojiTrieNode> emojiTrie = new HashMap<>();
    // category id -> emoji keys; the recent category is stored under "recent"
    private final Map<String, List<FunKeyItem>> categoryMap = new HashMap<>();
    /**
     * Rebuilt by buildFunCategories on each load and handed to the callback with categoryMap.
     */
    List<FunCategoryModel> funCategories = new ArrayList<>();

    /**
     * Set only after a load has filled the lists; findEmojiLength matches nothing and setCallback
     * defers delivery while it is false.
     */
    private boolean loaded = false;
    private boolean hasTheme = false;
    /**
     * Indexed by category id: loadCategory reads the array at the id's position, and
     * createEmojiKey treats id 17 as emoticons whose raw text is the key.
     */
    public static final int[] categoryResIds = {
            R.array.emoji_recents,
            R.array.emoji_faces,
            R.array.emoji_nature,
            0, /*unused*/
            0, /*unused*/
            R.array.emoji_places,
            R.array.emoji_objects,
            R.array.emoji_symbols,
            0, /*unused*/
            R.array.emoji_eight_smiley_people,
            R.array.emoji_eight_animals_nature,
            R.array.emoji_eight_food_drink,
            R.array.emoji_eight_activity,
            R.array.emoji_eight_travel_places,
            R.array.emoji_eight_objects,
            R.array.emoji_eight_symbols,
            R.array.emoji_eight_flags,
            R.array.emoji_emoticons,
            R.array.emoji_font
    };

    @Override
    public void init() {
        loaded = false;
        hasTheme = AppSettings.hasThemeEmoji();
        handler = new Handler();
        loadEmojiData();
    }

    @Override
    public void start() {

    }

    /**
     * One run of the input: a single matched emoji, or a stretch of consecutive characters that
     * matched none.
     */
    public static class TextSegment {
        public boolean isEmoji;
        public String text;
    }

    /**
     * Returns null for null or empty text. Each match becomes its own segment, and unmatched chars
     * join the previous segment only if that one is plain; e.g. "ab", a two-char emoji, "c" gives
     * ["ab", emoji, "c"], and two adjacent emoji give two segments. Before the first load nothing
     * matches, so the whole text is one plain segment.
     */
    public List<TextSegment> splitEmojiText(String text) {
        if (TextUtils.isEmpty(text)) return null;
        List<TextSegment> segments = new ArrayList<>();

        boolean segmentIsEmoji = false;
        for (int i = 0; i < text.length(); ) {
            int emojiLen = findEmojiLength(text, i);
            if (emojiLen != 0) { // emoji
                TextSegment emojiSegment = new TextSegment();
                emojiSegment.isEmoji = true;
                emojiSegment.text = text.substring(i, i + emojiLen);
                segments.add(emojiSegment);
                segmentIsEmoji = true;
                i += emojiLen;
            } else {
                // Starts a new plain segment after an emoji or at the very start; otherwise the
                // char is appended to the current plain run.
                if (segmentIsEmoji || segments.size() <= 0) {
                    TextSegment plainSegment = new TextSegment();
                    plainSegment.isEmoji = false;
                    plainSegment.text = text.substring(i, i + 1);
                    segments.add(plainSegment);
                } else {
                    int lastIndex = segments.size() - 1;
                    TextSegment lastSegment = segments.get(lastIndex);
                    lastSegment.text += text.substring(i, i + 1);
                    segments.set(lastIndex, lastSegment);
                }
                segmentIsEmoji = false;
                i++;
            }
        }
        return segments;
    }

    /**
     * Double-checked on emojiTrie, because loadEmojiData empties it under the same lock; the first
     * lookup after a load rebuilds it from the current categories.
     */
    private int findEmojiLength(String text, int startIndex) {
        if (emojiTrie.size() == 0) {
            synchronized (emojiTrie) {
                if (emojiTrie.size() == 0) {
                    if (!loaded) return 0;
                    buildEmojiTrie();
                }
            }
        }
        return matchEmojiLength(text, startIndex, 0, emojiTrie);
    }

    /**
     * Walks the trie one char at a time from startIndex and returns how many chars matched along
     * the longest path; a node's value is not consulted. Reaching a node with no children also
     * takes a following tone pair: with sequenceLength 2 at text index 3 of a 7-char text, 5 <= 5
     * holds, and if the chars at 5 and 6 are 0xD83C and a value in 0xDFFB..0xDFFF, the result is
     * 4.
     */
    private int matchEmojiLength(String text, int startIndex, int sequenceLength, HashMap<Integer, EmojiTrieNode> trieMap) {
        if (trieMap == null) {
            // apply skin tone for emoji
            if (sequenceLength > 0
                    && startIndex + sequenceLength <= text.length() - 2
                    && text.charAt(startIndex + sequenceLength) == 0xD83C
                    && (text.charAt(startIndex + sequenceLength + 1) >= 0xDFFB)
                    && (text.charAt(startIndex + sequenceLength + 1) <= 0xDFFF)) {
                return sequenceLength + 2;
            }
            return sequenceLength;
        }
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        // Text ended mid-path, so the chars matched so far count.
        if (startIndex + sequenceLength >= text.length()) {
            return sequenceLength;
        }
        Integer charCode = (int) text.charAt(startIndex + sequenceLength);
        if (trieMap.containsKey(charCode)) {
            return matchEmojiLength(text, startIndex, sequenceLength + 1, trieMap.get(charCode).children);
        }
        return sequenceLength;
    }

    /**
     * Node for one char; value is set on the node that ends an inserted sequence, and children
     * stays null until a longer sequence passes through it.
     */
    private class EmojiTrieNode {
        int value;
        HashMap<Integer, EmojiTrieNode> children;

        EmojiTrieNode(int value) {
            this.value = value;
            this.children = null;
        }
    }

    /**
     * Every category list is inserted, including the recent list at index 0, so recent keys are
     * inserted a second time and the later insert's value wins.
     */
    private void buildEmojiTrie() {
        if (emojiTrie != null && emojiTrie.size() > 0) return;
        if (emojiTrie == null) {
            emojiTrie = new HashMap<>();
        }
        if (categories == null || categories.size() == 0) {
            return;
        }
        for (int i = 0; i < categories.size(); i++) {
            for (int j = 0; j < categories.get(i).size(); j++) {
                FunKeyItem key = categories.get(i).get(j);
                String strEmoji = "";
                // Output-text keys insert their text; other keys insert their code converted to
                // one or two chars.
                if (key.getCode() == BaseKeyItem.CODE_OUTPUT_TEXT) {
                    strEmoji = key.getOutputText();
                } else {
                    try {
                        char[] emojiChat = Character.toChars(key.getCode());
                        if (emojiChat != null && emojiChat.length > 0) {
                            strEmoji = new String(emojiChat);
                        }
                    } catch (IllegalArgumentException e) {
                        // Invalid code point
                        continue;
                    }
                }
                insertEmojiTrie(strEmoji, key.getIntValue(), emojiTrie);
            }
        }
        // Ten extra four-char sequences are added with value 0 so they match as a whole.
        insertEmojiTrie("\ud83d\udc68\ud83c\udffb", 0, emojiTrie);
        insertEmojiTrie("\ud83d\udc68\ud83c\udffc", 0, emojiTrie);
        insertEmojiTrie("\ud83d\udc68\ud83c\udffd", 0, emojiTrie);
        insertEmojiTrie("\ud83d\udc68\ud83c\udffe", 0, emojiTrie);
        insertEmojiTrie("\ud83d\udc68\ud83c\udfff", 0, emojiTrie);
        insertEmojiTrie("\ud83d\udc69\ud83c\udffb", 0, emojiTrie);
        insertEmojiTrie("\ud83d\udc69\ud83c\udffc", 0, emojiTrie);
        insertEmojiTrie("\ud83d\udc69\ud83c\udffd", 0, emojiTrie);
        insertEmojiTrie("\ud83d\udc69\ud83c\udffe", 0, emojiTrie);
        insertEmojiTrie("\ud83d\udc69\ud83c\udfff", 0, emojiTrie);
    }

    /**
     * Recursive: each call consumes the first char. The last char's node gets value, replacing any
     * earlier value; the nodes before it get a children map, created with value 0 if new. Null or
     * empty text adds nothing.
     */
    private void insertEmojiTrie(String text, int value, HashMap<Integer, EmojiTrieNode> trieMap) {
        if (text == null || text.length() == 0) return;
        if (trieMap == null) return;
        Integer charCodeFront = (int) text.charAt(0);
        if (text.length() == 1) {
            EmojiTrieNode node = trieMap.get(charCodeFront);
            if (node != null) {
                node.value = value;
            } else {
                trieMap.put(charCodeFront, new EmojiTrieNode(value));
            }
            return;
        }
        EmojiTrieNode node = trieMap.get(charCodeFront);
        if (node != null) {
            if (node.children == null) {
                node.children = new HashMap<>();
            }
        } else {
            trieMap.put(charCodeFront, new EmojiTrieNode(0));
            trieMap.get(charCodeFront).children = new HashMap<>();
        }
        insertEmojiTrie(text.substring(1), value, trieMap.get(charCodeFront).children);
    }

    /**
     * Never returns null. A -4 key yields its output text, or its label when StringUtils.isEmptyOrWhiteSpace accepts that
     * text. Other keys yield their label.
     */
    public static String getEmojiText(BaseKeyItem emojiItem) {
        if (emojiItem == null) {
            return "";
        }
        if (emojiItem.getCode() == BaseKeyItem.CODE_OUTPUT_TEXT) {
            String res = emojiItem.getOutputText();
            if (res != null && StringUtils.isEmptyOrWhiteSpace(res)) {
                res = emojiItem.getLabel();
            }
            res = (res == null) ? "" : res;
            return res;
        }
        return (emojiItem.getLabel() == null) ? "" : emojiItem.getLabel();
    }

    /**
     * Null array entries are logged and skipped, as are entries createEmojiKey rejects. A
     * non-empty result ends with one blank key of type 0, so 10 emoji give 11 items; an empty
     * result gets no blank key.
     */
    private List<FunKeyItem> loadCategory(Resources res, Context ctx, int index) {
        ArrayList<FunKeyItem> emojis = new ArrayList<>();
        String[] emojiCategory = res.getStringArray(categoryResIds[index]);
        for (int i = 0; i < emojiCategory.length; i++) {
            FunKeyItem oneKey;
            if (emojiCategory[i] == null) {
                String info = String.format((Locale) null, "array[i] is null in EmojiView.getKeyboard! %n i is %1$d", i);
                ErrorLogger.log(new Exception(info));
                continue;
            }
            oneKey = createEmojiKey(res, ctx, emojiCategory[i], i, index);
            if (oneKey == null) {
                continue;
            }
            emojis.add(oneKey);
        }
        if (emojis.size() != 0) {
            FunKeyItem oneKey = new FunKeyItem(null, "", null, 0, 0, "", 0, 0, 0, 0, 0, 0, null, -1);
            oneKey.type = 0;
            emojis.add(oneKey);
        }
        return emojis;
    }

    /**
     * Rebuilds the recent list in saved order from the JSON list, reading at most 28 entries, the
     * same cap addRecent keeps. Integer entries match a key by code and String entries by output
     * text, taking the first match in the input; -13 and entries with no match are dropped, so the
     * result can be shorter than the saved list.
     */
    private List<FunKeyItem> sortRecentEmojis(List<FunKeyItem> in) {
        List<Object> presorted = StringUtils.jsonToList(KeyboardSettings.getRecentEmojiString());
        List<FunKeyItem> sorted = new ArrayList<>();
        for (int i = 0; 28 > i && i < presorted.size(); i++) {
            if (presorted.get(i) instanceof Integer) {
                int presortedKey = (Integer) presorted.get(i);
                if (presortedKey == -13) {
                    // NOTE: skip
                } else {
                    nextEmoji:
                    for (FunKeyItem key : in) {
                        if (key != null) {
                            if (key.getCode() == presortedKey) {
                                sorted.add(key);
                                break nextEmoji;
                            }
                        }
                    }
                }
            } else if (presorted.get(i) instanceof String) {
                String presortedKey = (String) presorted.get(i);
                findEmoji:
                for (FunKeyItem key : in) {
                    if (key != null) {
                        if (presortedKey.equals(key.getOutputText())) {
                            sorted.add(key);
                            break findEmoji;
                        }
                    }
                }
            }
        }
        return sorted;
    }


    /**
     * categoryIds and categories are parallel lists with the recent category at index 0;
     * contentHeight is passed to every model.
     */
    private void buildFunCategories(int contentHeight) {
        // Reads the fields through the getters; the local names shadow the fields.
        List<Integer> categoryIds = getCategoryIds();
        List<List<FunKeyItem>> categories = getCategories();
        funCategories = new ArrayList<>();
        for (int i = 0; i < categoryIds.size() && i < categories.size(); i++) {
            String category_id = categoryIds.get(i).toString();
            /*
               recent category_id is 0
               add text recent for tab
            */
            if ("0".equals(category_id)) {
                category_id = "recent";
            }
            // Entries are put by id and replace those of the same id; nothing is removed, so ids
            // from an earlier load that are absent now remain.
            categoryMap.put(category_id, categories.get(i));
            FunCategoryModel funCategoryModel =
                    new FunCategoryModel(FunCategoryModel.PresentType.EMOJI_IMAGE, i, category_id, categoryIds.get(i), contentHeight);
            funCategories.add(funCategoryModel);
        }
    }

    /**
     * Returns null when the code string fails to parse or the key needs a newer API level. num is
     * the item's position in its array; -1 skips the icon cache. When ctx or its resources are
     * null, icons come from EmojiIconCache first and then from res by drawable name in the fixed
     * package.
     */
    public FunKeyItem createEmojiKey(Resources res, Context ctx, String codeStr, int num, int categoryId) {
        int code;
        int iconID = 0;
        String content;
        int minApi;
        String codeToBackend;
        int category_id = -1;
        boolean go_theme = false;
        // emoticons: the raw text is the key
        if (categoryId == 17) {
            code = BaseKeyItem.CODE_OUTPUT_TEXT;
            // The trailing space becomes part of the output text, while the backend code keeps the
            // text without it.
            content = codeStr + " ";
            minApi = 0;
            iconID = 0;
            codeToBackend = codeStr; // use raw emoji str
        } else {
            codeToBackend = KeyCodeParser.toBackendCode(codeStr, categoryId);
            try {
                code = KeyCodeParser.parseCode(codeStr, BaseKeyItem.CODE_OUTPUT_TEXT);
                content = KeyCodeParser.parseOutputText(codeStr);
            } catch (NumberFormatException e) {
                ErrorLogger.log("parseCode failed! codeString is: " + codeStr, e);
                return null;
            }
            minApi = KeyCodeParser.parseMinApi(codeStr);
            category_id = EmojiIconCache.getCategoryId(code);
            KeyboardSettings pref = ServiceManager.getService(ServiceType.SERVICE_SETTING);
            // A style that is null or "System" skips icon lookup; with a theme present, the key is
            // drawn by the theme and the icon id stays 0.
            if ((pref.getEmojiStyle() != null) && (!pref.getEmojiStyle().equals("System"))) {

                if (code == BaseKeyItem.CODE_OUTPUT_TEXT) {
                    String emoji_id;
                    int separatorIndex = codeStr.indexOf('|');
                    // Text before the first '|' names the icon and text after it is the fallback
                    // spec; the spec is used when the icon name finds no drawable. A '|' at index
                    // 0 goes to the combined-code path below.
                    if (separatorIndex > 0) {
                        String icon = codeStr.substring(0, separatorIndex);
                        emoji_id = EmojiUtils.emojiName(icon, pref.getEmojiStyle());
                        if (ctx != null && ctx.getResources() != null) {
                            iconID = ctx.getResources().getIdentifier(emoji_id, "drawable", ctx.getPackageName());
                            if (iconID == 0) {
                                emoji_id = EmojiUtils.emojiNameForSpec(codeStr.substring(separatorIndex + 1), pref.getEmojiStyle());
                                iconID = ctx.getResources().getIdentifier(emoji_id, "drawable", ctx.getPackageName());
                            }
                        } else {
                            if (num != -1) {
                                iconID = EmojiIconCache.getIconId(Integer.parseInt(icon, 16));
                            }
                            if (iconID == 0) {
                                iconID = res.getIdentifier(emoji_id, "drawable", "com.nordara.keyboard.theme.realmadridcf");
                            }
                        }
                    } else {
                        String combineCode = KeyCodeParser.parseCombinedCode(codeStr);
                        emoji_id = EmojiUtils.emojiNameForSpec(combineCode, pref.getEmojiStyle());
                        if (ctx != null && ctx.getResources() != null) {
                            iconID = ctx.getResources().getIdentifier(emoji_id, "drawable", ctx.getPackageName());
                        } else {
                            if (num != -1) {
                                iconID = EmojiIconCache.getIconId(combineCode);
                            }
                            if (iconID == 0) {
                                iconID = res.getIdentifier(emoji_id, "drawable", "com.nordara.keyboard.theme.realmadridcf");
                            }
                        }
                    }
                } else {
                    String emoji_id = EmojiUtils.emojiNameFromCode(code, pref.getEmojiStyle());
                    if (ctx != null && ctx.getResources() != null) {
                        iconID = ctx.getResources().getIdentifier(emoji_id, "drawable", ctx.getPackageName());
                    } else {
                        if (num != -1) {
                            iconID = EmojiIconCache.getIconId(code);
                        }
                        if (iconID == 0) {
                            iconID = res.getIdentifier(emoji_id, "drawable", "com.nordara.keyboard.theme.realmadridcf");
                        }
                    }
                }
                // With the "Default" style and a theme present, the key is drawn by the theme and
                // keeps its icon id.
                if (TextUtils.equals(pref.getEmojiStyle(), "Default") && hasTheme) {
                    go_theme = true;
                }
            } else if (hasTheme) {
                go_theme = true;
                iconID = 0;
            }
        }
        // skip emoji that need a newer API level
        if (Build.VERSION.SDK_INT < minApi) return null;
        return new FunKeyItem(null, codeToBackend, null, iconID, code, content, 0, 0, 0, 0, 0, 0, res, category_id, go_theme);
    }

    /**
     * If data is already loaded, the new callback is called at once on the caller's thread;
     * otherwise it is called after the next load, through the main looper.
     */
    public void setCallback(LoadCallback listener) {
        this.listener = new WeakReference<>(listener);
        if (loaded && listener != null) {
            listener.onLoadFinish(funCategories, categoryMap);
        }
    }

    /**
     * Runs asynchronously on the handler created in init, so init must have been called first.
     */
    public void reload() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadEmojiData();
            }
        });
    }

    /**
     * recents receives every key including the blank trailer, while categories gets a view without
     * it. categorySizes records the size with the trailer, e.g. 10 emoji give 11. categoryIds
     * records the category id. Empty categories are left out of all lists.
     */
    private void addCategory(
            List<FunKeyItem> recents,
            List<Integer> categorySizes, List<Integer> categoryIds, List<List<FunKeyItem>> categories,
            Resources base, int categoryId) {
        // The style context may be null; createEmojiKey then uses its cache and resource-name
        // fallbacks for icons.
        List<FunKeyItem> keys = loadCategory(base,
                ((KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING)).getEmojiStyleContext(),
                categoryId);
        if (keys.size() > 0) {
            recents.addAll(keys);
            // A view backed by keys; recents gets the full list, trailer included.
            categories.add(keys.subList(0, keys.size() - 1)); // skip the trailing blank key
            categorySizes.add(keys.size());
            categoryIds.add(categoryId);
        }
    }

    /**
     * Does nothing, leaving earlier data and the loaded flag as they were, when the input method
     * or its resources are not available. All categories are read into locals before the fields
     * are cleared and refilled. With the non-eight set and every category non-empty, categoryIds
     * becomes [0, 1, 6, 2, 5, 7].
     */
    private void loadEmojiData() {
        if (LatinIME.getInstance() == null || LatinIME.getInstance().getResources() == null) {
            return;
        }
        Resources base = LatinIME.getInstance().getResources();
        List<Integer> categorySizes = new ArrayList<>();
        List<Integer> categoryIds = new ArrayList<>();
        ArrayList<List<FunKeyItem>> categories = new ArrayList<>();
        ArrayList<FunKeyItem> recents = new ArrayList<>();
        if ("Default".equals(
                ((KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING)).getEmojiStyle()
        )) {
            EmojiIconCache.beginLoading();
        }
        // category ids are indices into categoryResIds
        if (AppSettings.useEmojiEight()) {
            addCategory(recents, categorySizes, categoryIds, categories, base, 9);
            addCategory(recents, categorySizes, categoryIds, categories, base, 10);
            addCategory(recents, categorySizes, categoryIds, categories, base, 11);
            addCategory(recents, categorySizes, categoryIds, categories, base, 12);
            addCategory(recents, categorySizes, categoryIds, categories, base, 13);
            addCategory(recents, categorySizes, categoryIds, categories, base, 14);
            addCategory(recents, categorySizes, categoryIds, categories, base, 15);
            addCategory(recents, categorySizes, categoryIds, categories, base, 16);
        } else {
            addCategory(recents, categorySizes, categoryIds, categories, base, 1);
            addCategory(recents, categorySizes, categoryIds, categories, base, 6);
            addCategory(recents, categorySizes, categoryIds, categories, base, 2);
            addCategory(recents, categorySizes, categoryIds, categories, base, 5);
            addCategory(recents, categorySizes, categoryIds, categories, base, 7);
        }
        EmojiIconCache.endLoading();
        List<FunKeyItem> sorted = sortRecentEmojis(recents);
        // The recent category goes first with id 0, and its size has no blank trailer, unlike the
        // others.
        categorySizes.add(0, sorted.size());
        categoryIds.add(0, 0);

        this.categorySizes.clear();
        this.categoryIds.clear();
        this.recentEmojis.clear();
        this.recentEmojis.addAll(sorted);
        this.categories.clear();
        this.categories.add(sorted);
        this.categories.addAll(categories);
        this.categorySizes.addAll(categorySizes);
        this.categoryIds.addAll(categoryIds);
        // Emptied under the lock findEmojiLength uses, so the next lookup rebuilds the trie from
        // the new lists.
        synchronized (emojiTrie) {
            emojiTrie.clear();
        }

        // Set before the models are built and before the callback is posted, so a setCallback in
        // between delivers at once.
        loaded = true;
        buildFunCategories(FunViewFactory.getContentHeight());
        // Posted to the main looper whatever thread loaded; the listener is read when the runnable
        // runs, so the latest registered callback gets it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    LoadCallback loadListener = listener.get();
                    if (loadListener != null) {
                        loadListener.onLoadFinish(funCategories, categoryMap);
                    }
                }
            }
        });
    }

    /**
     * Removes every equal entry, puts the emoji first, keeps at most 28 by dropping the oldest,
     * then saves. E.g. [A, B, C] with B added becomes [B, A, C].
     */
    public void addRecent(FunKeyItem emoji) {
        synchronized (this) {
            while (recentEmojis.remove(emoji)) ;

            recentEmojis.addFirst(emoji);
            while (recentEmojis.size() > 28) {
                recentEmojis.removeLast();
            }
            saveRecent();
        }
    }


    /**
     * Returns a new list, capped at 21 in compact mode and 28 otherwise; with 25 recents in
     * compact mode, the first 21 are returned.
     */
    public List<FunKeyItem> getRecentEmojis() {
        synchronized (this) {
            int maxSize;
            if (KeyboardSettings.isCompactMode(IMEApplication.getInstance())) {
                maxSize = 7 * 3;
            } else {
                maxSize = 4 * 7;
            }
            List<FunKeyItem> result = new ArrayList<>();
            result.addAll(recentEmojis);
            if (maxSize <= result.size()) result = result.subList(0, maxSize);
            return result;
        }
    }

    /**
     * Returns the live field, which the next load clears and refills.
     */
    public List<List<FunKeyItem>> getCategories() {
        return categories;
    }

    public List<Integer> getCategoryIds() {
        return categoryIds;
    }

    /**
     * Writes output text when present and the key code otherwise; sortRecentEmojis reads the JSON
     * back and matches Strings by output text and Integers by code.
     */
    private void saveRecent() {
        ArrayList<Object> emojis = CollectionUtils.newArrayList();
        for (BaseKeyItem emoji : recentEmojis) {
            if (emoji == null) {
                continue;
            }
            if (emoji.getOutputText() != null) {
                emojis.add(emoji.getOutputText());
            } else {
                emojis.add(emoji.getCode());
            }

        }
        String recentEmojisString = StringUtils.listToJson(emojis);
        KeyboardSettings.setRecentEmojiString(recentEmojisString);
    }

    public interface LoadCallback {
        void onLoadFinish(List<FunCategoryModel> funList, Map<String, List<FunKeyItem>> categoryMap);
    }
}
