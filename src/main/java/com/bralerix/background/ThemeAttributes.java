package com.bralerix.background;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import com.nordara.keyboard.theme.realmadridcf.R;

import java.util.HashMap;

/**
 * Holds keyboard theme values keyed by name, read from one fixed theme style. Drawables are built
 * on first request and cached per key.
 */
public class ThemeAttributes {
    private ContextThemeWrapper themeContext;
    private HashMap<String, Drawable> drawableCache = new HashMap<>();
    private HashMap<String, Object> attributeValues = new HashMap<>();

    public ThemeAttributes(Context ctx) {
        // The wrapper always applies KeyboardTheme_WIND, whatever theme the passed context
        // carries.
        themeContext = new ContextThemeWrapper(ctx, R.style.KeyboardTheme_WIND);
    }

    /**
     * Returns the default for a key that loadStyles has not stored. A stored value must be an
     * Integer, or the cast throws ClassCastException.
     */
    public int getInt(String key, int defaultValue) {
        return attributeValues.containsKey(key) ? (Integer) attributeValues.get(key) : defaultValue;
    }

    /**
     * Returns null when the key is absent or its resource id is 0. A result of 0 is not cached, so
     * the lookup repeats on every call. Once a drawable is built, later calls return that same
     * instance.
     */
    public Drawable getDrawable(String key) {
        Drawable drawable = drawableCache.get(key);
        if (drawable == null) {
            Object value = attributeValues.get(key);
            if (value != null) {
                int resId = (Integer) value;
                if (resId != 0) {
                    drawable = themeContext.getResources().getDrawable(resId);
                    drawableCache.put(key, drawable);
                }
            }
        }
        return drawable;
    }

    /**
     * The KeyboardTheme array stays open until the end, because every sub-style id below is read
     * from it. drawableCache is not cleared here, so drawables cached before a reload keep their
     * old resources.
     */
    public void loadStyles() {
        TypedArray keyboard = themeContext.obtainStyledAttributes(com.keyboard.resources.R.styleable.Keyboard);
        ThemeAttributeMapper.putKeyboardResIds(keyboard, attributeValues);
        keyboard.recycle();

        TypedArray keyboardTheme = themeContext.obtainStyledAttributes(com.keyboard.resources.R.styleable.KeyboardTheme);
        // Each getResourceId falls back to the app's own style when the theme leaves that index
        // unset.
        int keyboardViewStyle = keyboardTheme.getResourceId(1,R.style.KeyboardView);

        TypedArray keyboardView = themeContext.obtainStyledAttributes(keyboardViewStyle, com.keyboard.resources.R.styleable.KeyboardView);
        ThemeAttributeMapper.putBackgroundAttrs(keyboardView, attributeValues);
        keyboardView.recycle();

        // The same view style is read twice, once with the KeyboardView styleable and once with
        // Keyboard_Key.
        TypedArray keyboardKey = themeContext.obtainStyledAttributes(keyboardViewStyle, com.keyboard.resources.R.styleable.Keyboard_Key);
        ThemeAttributeMapper.putKeyTextAttrs(keyboardKey, attributeValues);
        keyboardKey.recycle();

        int mainKeyboardViewStyle = keyboardTheme.getResourceId(2, R.style.MainKeyboardView);
        TypedArray mainKeyboardView = themeContext.obtainStyledAttributes(mainKeyboardViewStyle, com.keyboard.resources.R.styleable.MainKeyboardView);
        ThemeAttributeMapper.putPreviewAttrs(mainKeyboardView, attributeValues);
        mainKeyboardView.recycle();

        int emojiPalettesViewStyle = keyboardTheme.getResourceId(3, R.style.EmojiPalettesView);
        TypedArray emojiPalettesView = themeContext.obtainStyledAttributes(emojiPalettesViewStyle, com.keyboard.resources.R.styleable.EmojiPalettesView);
        ThemeAttributeMapper.putEmojiAttrs(emojiPalettesView, attributeValues);
        emojiPalettesView.recycle();

        int moreKeysKeyboardViewStyle = keyboardTheme.getResourceId(5, R.style.MoreKeysKeyboardView);
        TypedArray moreKeysKeyboardView = themeContext.obtainStyledAttributes(moreKeysKeyboardViewStyle, com.keyboard.resources.R.styleable.KeyboardView);
        ThemeAttributeMapper.putMoreKeysBgAttrs(moreKeysKeyboardView, attributeValues);
        moreKeysKeyboardView.recycle();

        TypedArray moreKeysKeyboardKey = themeContext.obtainStyledAttributes(moreKeysKeyboardViewStyle, com.keyboard.resources.R.styleable.Keyboard_Key);
        ThemeAttributeMapper.putMoreKeysAttrs(moreKeysKeyboardKey, attributeValues);
        moreKeysKeyboardKey.recycle();

        int moreKeysKeyboardViewContainerStyle = keyboardTheme.getResourceId(6, R.style.MoreKeysKeyboardContainer);
        TypedArray moreKeysKeyboardContainer = themeContext.obtainStyledAttributes(moreKeysKeyboardViewContainerStyle, com.keyboard.resources.R.styleable.MoreKeysContainerView);
        ThemeAttributeMapper.putAndroidBackgroundAttrs(moreKeysKeyboardContainer, attributeValues);
        moreKeysKeyboardContainer.recycle();

        int suggestionStripView = keyboardTheme.getResourceId(7, R.style.SuggestionStripView);
        TypedArray stripView = themeContext.obtainStyledAttributes(suggestionStripView, com.keyboard.resources.R.styleable.SuggestionStripView);
        ThemeAttributeMapper.putSuggestionAttrs(stripView,attributeValues);
        stripView.recycle();

        // This is recycled only after the last getResourceId on it.
        keyboardTheme.recycle();
    }

    public int getIntOrZero(String key) {
        return getInt(key, 0);
    }

    public int getIntOrDefault(String key, int defaultValue) {
        return attributeValues.containsKey(key) ? (Integer) attributeValues.get(key) : defaultValue;
    }

    public ColorStateList getColorStateList(String key) {
        return (ColorStateList) attributeValues.get(key);
    }
}
