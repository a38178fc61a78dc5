package com.bralerix.background;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * Process-wide singleton that forwards to ThemeAttributes. init must run before any getter or
 * loadStyles, or the null attributes field throws NullPointerException.
 */
public class ThemeManager {
    private ThemeAttributes attributes;

    private static class InstanceHolder {
        private static final ThemeManager INSTANCE = new ThemeManager();
    }

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public int getInt(String key, int defaultValue) {
        return attributes.getInt(key, defaultValue);
    }

    public Drawable getDrawable(String key) {
        return attributes.getDrawable(key);
    }

    /**
     * Calling init again replaces all loaded values and cached drawables, so loadStyles must run
     * again.
     */
    public void init(Context ctx) {
        attributes = new ThemeAttributes(ctx);
    }

    public int getIntOrZero(String key) {
        return attributes.getIntOrZero(key);
    }

    public int getIntOrDefault(String key, int defaultValue) {
        return attributes.getIntOrDefault(key, defaultValue);
    }

    public void loadStyles() {
        attributes.loadStyles();
    }

    public ColorStateList getColorStateList(String key) {
        return attributes.getColorStateList(key);
    }
}
