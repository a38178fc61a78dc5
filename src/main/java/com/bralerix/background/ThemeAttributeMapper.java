/*
 * Copies theme values from TypedArrays into a string-keyed map, one method per attribute group.
 * Each method reads fixed indices, so the TypedArray has to come from the styleable whose
 * attribute order these indices match; the same index stands for different attributes in different
 * methods. Values are stored boxed: resource ids and colors as Integer, styles as int, and text
 * colors as ColorStateList. putKeyTextAttrs and putMoreKeysAttrs both write keyTypeface, so on a
 * shared map the later call wins.
 */
package com.bralerix.background;

import android.content.res.TypedArray;

import java.util.HashMap;

public class ThemeAttributeMapper {

    /**
     * Stores an icon resource id per key, or 0 when the attribute is unset. The indices are not in
     * key order, so each key has to keep its own index when this is edited; all keys are distinct,
     * so the order of the puts does not matter.
     */
    public static void putKeyboardResIds(TypedArray attrs, HashMap<String, Object> data) {
        data.put("shift_key",attrs.getResourceId(12, 0));
        data.put("delete_key",attrs.getResourceId(13, 0));
        data.put("settings_key",attrs.getResourceId(14, 0));
        data.put("space_key",attrs.getResourceId(15, 0));
        data.put("enter_key",attrs.getResourceId(16, 0));
        data.put("search_key",attrs.getResourceId(17, 0));
        data.put("tab_key",attrs.getResourceId(18, 0));
        data.put("shortcut_key",attrs.getResourceId(19, 0));
        data.put("shortcut_for_label",attrs.getResourceId(20, 0));
        data.put("space_key_for_number_layout",attrs.getResourceId(21, 0));
        data.put("shift_key_shifted",attrs.getResourceId(22, 0));
        data.put("shortcut_key_disabled",attrs.getResourceId(24, 0));
        data.put("tab_key_preview",attrs.getResourceId(25, 0));
        data.put("zwnj_key",attrs.getResourceId(26, 0));
        data.put("zwj_key",attrs.getResourceId(27, 0));
        data.put("emoji_key",attrs.getResourceId(29, 0));
        data.put("arrow_key_up",attrs.getResourceId(30, 0));
        data.put("arrow_key_down",attrs.getResourceId(31, 0));
        data.put("arrow_key_left",attrs.getResourceId(32, 0));
        data.put("arrow_key_right",attrs.getResourceId(33, 0));
        data.put("voice_key",attrs.getResourceId(40, 0));
        data.put("shift_key_shifted_locked",attrs.getResourceId(23, 0));
        data.put("number_grid",attrs.getResourceId(41, 0));
        data.put("iconAlphabet",attrs.getResourceId(35, 0));
    }

    /**
     * flatKeyboardDivider is read as a color rather than a resource id, so it holds an ARGB value;
     * the other three are resource ids or 0.
     */
    public static void putBackgroundAttrs(TypedArray attrs, HashMap<String, Object> data) {
        data.put("keyboardBackground",attrs.getResourceId(1, 0));
        data.put("keyBackground",attrs.getResourceId(0, 0));
        data.put("flatKeyboardDivider",attrs.getColor(3, 0));
        data.put("flatDeleteKeyBackground",attrs.getResourceId(4, 0));
    }

    /**
     * getColorStateList returns null when the attribute is unset, and HashMap accepts that, so
     * keyTextColor may map to null.
     */
    public static void putKeyTextAttrs(TypedArray attrs, HashMap<String, Object> data) {
        data.put("keyTypeface",attrs.getInt(19, 0));
        data.put("keyTextColor",attrs.getColorStateList(29));
        data.put("keyTextInactivatedColor",attrs.getColor(32, 0));
        data.put("keyHintLetterColor",attrs.getColor(33, 0));
        data.put("keyHintLabelColor",attrs.getColor(34, 0));
        data.put("keyShiftedLetterHintInactivatedColor",attrs.getColor(35, 0));
        data.put("keyShiftedLetterHintActivatedColor",attrs.getColor(36, 0));
        data.put("keyPreviewTextColor",attrs.getColor(37, 0));
        data.put("keyTextShadowColor",attrs.getColor(31, 0));
    }

    /**
     * Index 1 here is the spacebar text color, not the keyboard background read at index 1 in
     * putBackgroundAttrs, because a different TypedArray is read.
     */
    public static void putPreviewAttrs(TypedArray attrs, HashMap<String, Object> data) {
        data.put("gestureTrailColor",attrs.getColor(42, 0));
        data.put("spacebarTextColor",attrs.getColor(1, 0));
        data.put("keyPreviewBG",attrs.getResourceId(21, 0));
        data.put("keyPreviewBGLeft",attrs.getResourceId(22, 0));
        data.put("keyPreviewBGRight",attrs.getResourceId(23, 0));
        data.put("keyPreviewBGMiddle",attrs.getResourceId(24, 0));
        data.put("keyPreviewBGBottom",attrs.getResourceId(26, 0));
        data.put("keyPreviewBGSingle",attrs.getResourceId(25, 0));
    }

    public static void putEmojiAttrs(TypedArray attrs, HashMap<String, Object> data) {
        // This is the only default in the class that is not 0; it is used when the attribute is
        // unset.
        data.put("emojiBaseContainerColor",attrs.getColor(0, 0xffe5e7e7));
        data.put("emojiCategoryIconStyle",attrs.getInt(3, 0));
    }

    public static void putMoreKeysBgAttrs(TypedArray attrs, HashMap<String, Object> data) {
        data.put("keyBackground_InMoreKeysKeyboardView",attrs.getResourceId(0, 0));
    }

    /**
     * Uses the same indices as putKeyTextAttrs for typeface and text color, but stores the color
     * under its own key.
     */
    public static void putMoreKeysAttrs(TypedArray attrs, HashMap<String, Object> data) {
        data.put("keyTypeface",attrs.getInt(19, 0));
        data.put("moreKeysKeyboardKeyTextColor",attrs.getColorStateList(29));
    }

    public static void putAndroidBackgroundAttrs(TypedArray attrs, HashMap<String, Object> data) {
        // Stored under android_background, a key that no other method writes.
        data.put("android_background",attrs.getResourceId(0, 0));
    }

    /**
     * Reads three colors and three resource ids, each 0 when unset.
     */
    public static void putSuggestionAttrs(TypedArray attrs, HashMap<String, Object> data) {
        data.put("colorTypedWord",attrs.getColor(3, 0));
        data.put("colorAutoCorrect",attrs.getColor(4, 0));
        data.put("colorSuggested",attrs.getColor(5, 0));
        data.put("suggestionMenuKeyBackground",attrs.getResourceId(16, 0));
        data.put("topBarReplaceTexting",attrs.getResourceId(18, 0));
        data.put("suggestionStripBackground",attrs.getResourceId(1, 0));
    }
}
