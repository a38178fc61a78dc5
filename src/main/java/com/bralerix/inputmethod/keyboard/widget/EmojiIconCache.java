/*
 * Maps emoji code points, or hex sequences of them, to drawable resource ids of this package and
 * caches every answer, including misses stored as 0. Both caches are static and shared by all
 * callers, and the lookup methods are synchronized on the class. beginLoading empties both caches,
 * so ids are looked up again after it.
 */
package com.bralerix.inputmethod.keyboard.widget;

import android.content.res.Resources;
import android.util.SparseIntArray;

import com.bralerix.IMEApplication;
import com.bralerix.inputmethod.keyboard.emoji.EmojiSkinTones;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up the app's own emoji drawables ("emoji_u" + lowercase hex code points joined by '_')
 * and remembers the answers; a load of the emoji panel starts with an empty cache.
 */
public final class EmojiIconCache {

    /**
     * Keyed by code point; a stored 0 records that no drawable exists, so the next request for
     * that code is not looked up again.
     */
    private static final SparseIntArray codeIcons = new SparseIntArray();
    /**
     * Keyed by the full drawable name, so "1F1FA,1F1F8" and "1f1fa_1f1f8" share one entry.
     */
    private static final Map<String, Integer> sequenceIcons = new HashMap<>();

    private EmojiIconCache() {
    }

    public static synchronized void beginLoading() {
        codeIcons.clear();
        sequenceIcons.clear();
    }

    public static synchronized void endLoading() {
    }

    /** Drawable id for one code point, 0 when the app has none. */
    public static synchronized int getIconId(int code) {
        // -1 marks a missing key, because 0 is a real cached answer meaning no drawable.
        int cached = codeIcons.get(code, -1);
        if (cached != -1) {
            return cached;
        }
        // For example, code 0x1F600 gives the name "emoji_u1f600"; toHexString writes lowercase
        // without leading zeros.
        int id = lookup("emoji_u" + Integer.toHexString(code));
        codeIcons.put(code, id);
        return id;
    }

    /** Drawable id for a code point sequence written in hex, joined by ',' or '_'. */
    public static synchronized int getIconId(String combinedCode) {
        if (combinedCode == null) {
            // A null sequence answers 0 and is not cached.
            return 0;
        }
        // For example, "1F1FA,1F1F8" becomes "emoji_u1f1fa_1f1f8".
        String name = "emoji_u" + combinedCode.toLowerCase().replace(',', '_');
        Integer cached = sequenceIcons.get(name);
        if (cached != null) {
            return cached;
        }
        int id = lookup(name);
        sequenceIcons.put(name, id);
        return id;
    }

    /** The skin tone index of the emoji (into EmojiSkinTones.KEYS), -1 when it takes no tone. */
    public static int getCategoryId(int code) {
        return EmojiSkinTones.indexOf(code);
    }

    private static int lookup(String name) {
        IMEApplication app = IMEApplication.getInstance();
        if (app == null) {
            // Without the application instance the answer is 0, and the caller caches that 0 until
            // the next beginLoading.
            return 0;
        }
        Resources res = app.getResources();
        // getIdentifier returns 0 when no drawable has that name.
        return res.getIdentifier(name, "drawable", app.getPackageName());
    }
}
