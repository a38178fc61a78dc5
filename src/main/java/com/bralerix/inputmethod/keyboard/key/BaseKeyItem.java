package com.bralerix.inputmethod.keyboard.key;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bralerix.inputmethod.keyboard.internal.KeyDrawParams;
import com.bralerix.inputmethod.keyboard.internal.KeyStyle;
import com.bralerix.inputmethod.keyboard.internal.KeyboardRow;
import com.bralerix.inputmethod.keyboard.morekeys.MoreKeySpec;

import java.util.Arrays;

/**
 * One key of a keyboard layout: what it types (code, or output text for code -4), what it shows
 * (label, hint, icon name) and where it is (x, y, width, height in keyboard coordinates; padding is
 * the horizontal gap that belongs to the key's touch area).
 */
public class BaseKeyItem {
    /** Long press types the first more key at once, without a panel. */
    public static final int FLAG_NO_PANEL_AUTO_MORE_KEY = 0x01;
    /** The key keeps its own code while the layout is in the typing state. */
    public static final int FLAG_ALT_CODE_WHILE_TYPING = 0x02;
    /** Held down, the key repeats (delete). */
    public static final int FLAG_REPEATABLE = 0x04;
    /** No preview balloon for this key. */
    public static final int FLAG_NO_PREVIEW = 0x08;
    /** Drawn as a function key (shift, delete, enter, layout switches). */
    public static final int FLAG_FUNCTIONAL = 0x10;

    public static final int CODE_OUTPUT_TEXT = -4;

    private final KeyboardRow row;
    private final String label;
    private final String hintLabel;
    private final String iconName;
    private final int code;
    private final String outputText;
    private final int flags;
    private final int width;
    private final int height;
    private final int x;
    private final int y;
    private final int padding;
    private final MoreKeySpec[] moreKeys;
    private final int hashCode;

    public BaseKeyItem(KeyboardRow row, String label, String hintLabel, String iconName, int code,
                       String outputText, int flags, int width, int height, int x, int y,
                       int padding, MoreKeySpec[] moreKeys) {
        this.row = row;
        this.label = label;
        this.hintLabel = hintLabel;
        this.iconName = iconName;
        this.code = code;
        this.outputText = outputText;
        this.flags = flags;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.padding = padding;
        this.moreKeys = moreKeys == null || moreKeys.length == 0 ? null : moreKeys;
        this.hashCode = Arrays.hashCode(new Object[] {x, y, width, height, code, label, hintLabel,
                iconName, outputText});
    }

    public BaseKeyItem(BaseKeyItem key) {
        this(key.row, key.label, key.hintLabel, key.iconName, key.code, key.outputText, key.flags,
                key.width, key.height, key.x, key.y, key.padding, key.moreKeys);
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getHintLabel() {
        return hintLabel;
    }

    public String getOutputText() {
        return outputText;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public MoreKeySpec[] getMoreKeys() {
        return moreKeys;
    }

    public boolean hasNoPanelAutoMoreKey() {
        return moreKeys != null && (flags & FLAG_NO_PANEL_AUTO_MORE_KEY) != 0;
    }

    /** Shift and the alphabet/symbols switch. */
    public boolean isModifier() {
        return code == -1 || code == -3;
    }

    public boolean altCodeWhileTyping() {
        return (flags & FLAG_ALT_CODE_WHILE_TYPING) != 0;
    }

    public boolean isRepeatable() {
        return (flags & FLAG_REPEATABLE) != 0;
    }

    public boolean isFunctional() {
        return (flags & FLAG_FUNCTIONAL) != 0;
    }

    public boolean hasPreview() {
        return (flags & FLAG_NO_PREVIEW) == 0;
    }

    /** The touch area: the key plus half the gaps around it. */
    public boolean isOnKey(int px, int py) {
        int verticalGap = row == null ? 0 : row.verticalGap;
        return px >= x - padding / 2 && px < x + width + (padding + 1) / 2
                && py >= y - verticalGap / 2 && py < y + height + (verticalGap + 1) / 2;
    }

    /** Squared distance from the point to the key's visible rectangle, 0 inside it. */
    public int distanceTo(int px, int py) {
        int dx = px < x ? x - px : (px >= x + width ? px - (x + width - 1) : 0);
        int dy = py < y ? y - py : (py >= y + height ? py - (y + height - 1) : 0);
        return dx * dx + dy * dy;
    }

    /** Single characters use the letter typeface, words and symbols strings the label one. */
    public Typeface selectTypeface(KeyStyle style) {
        return isSingleCharacter() ? style.letterTypeface : style.labelTypeface;
    }

    public float selectTextSize(KeyStyle style) {
        if (isSingleCharacter()) {
            return style.letterSize;
        }
        return isFunctional() ? style.functionalLabelSize : style.labelSize;
    }

    private boolean isSingleCharacter() {
        return label != null && label.codePointCount(0, label.length()) == 1;
    }

    public Drawable getIcon(KeyDrawParams iconsSet) {
        if (iconsSet == null || TextUtils.isEmpty(iconName)) {
            return null;
        }
        return iconsSet.getIcon(iconName);
    }

    /** The icon with the given alpha (0-255; a negative alpha leaves it as it is). */
    public Drawable getIcon(KeyDrawParams params, int alpha, KeyStyle style) {
        Drawable icon = getIcon(params);
        if (icon != null && alpha >= 0) {
            icon = icon.mutate();
            icon.setAlpha(alpha);
        }
        return icon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseKeyItem)) {
            return false;
        }
        BaseKeyItem k = (BaseKeyItem) o;
        return x == k.x && y == k.y && width == k.width && height == k.height && code == k.code
                && TextUtils.equals(label, k.label) && TextUtils.equals(hintLabel, k.hintLabel)
                && TextUtils.equals(iconName, k.iconName)
                && TextUtils.equals(outputText, k.outputText);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        return "BaseKeyItem{" + (label != null ? label : iconName) + " code=" + code + " at " + x
                + "," + y + "}";
    }
}
