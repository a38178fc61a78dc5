package com.bralerix.subtype;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;

import com.bralerix.IMEApplication;
import com.bralerix.inputmethod.keyboard.ui.common.TextMeasureUtils;
import com.bralerix.utils.LayoutUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * This class is an immutable keyboard subtype. If a different attribute needs to be set,
 * a new instance of this class have to be instantiated.
 */
public final class KeyboardSubtype {

    private final String localeString;
    private String keyboardLayout;
    private final String extraValueString;
    private final boolean asciiCapable;
    private final int nameResId;

    private volatile HashMap<String, String> extraValues;


    private String cachedKeyboardType;
    private String displayName;

    public KeyboardSubtype(String localeString, String keyboardLayout, boolean asciiCapable, int nameResId, String extraValueString) {
        this.localeString = localeString;
        this.keyboardLayout = keyboardLayout;
        this.extraValueString = extraValueString;
        this.asciiCapable = asciiCapable;
        this.nameResId = nameResId;
    }

    /**
     * Splits on "_" into at most three parts: language, country and variant. "en_US" gives
     * Locale("en", "US"), and in "a_b_c_d" the variant is "c_d" because of the limit of 3. It
     * returns null for null or empty input.
     */
    private Locale parseLocale(String localeString) {
        Locale locale = null;
        if (!TextUtils.isEmpty(localeString)) {
            String elem[] = localeString.split("_", 3);
            if (elem.length == 1) {
                locale = new Locale(elem[0]);
            } else if (elem.length == 2) {
                locale = new Locale(elem[0], elem[1]);
            } else if (elem.length == 3) {
                locale = new Locale(elem[0], elem[1], elem[2]);
            }
        }
        return locale;
    }

    /**
     * Parses "key=value,key" pairs once and keeps the result in the volatile field, using
     * double-checked locking; the field is set only once the map is filled. "a=1,b" gives
     * {a=1, b=null}, and in "a=1=2" the part after the second "=" is dropped. It returns null when
     * extraValueString is empty.
     */
    private HashMap<String, String> getExtraValueMap() {
        if (extraValues == null && !TextUtils.isEmpty(extraValueString)) {
            synchronized (this) {
                if (extraValues == null) {
                    HashMap<String, String> values = new HashMap<>();
                    for (String kvstr : extraValueString.split(",")) {
                        final String[] kv = kvstr.split("=");
                        if (kv.length == 1) {
                            values.put(kv[0], null);
                        } else if (kv.length > 1) {
                            values.put(kv[0], kv[1]);
                        }
                    }
                    extraValues = values;
                }
            }
        }
        return extraValues;
    }

    /**
     * Only when the full, middle and short names are all empty is a name built from the nameResId
     * text plus a locale name.
     */
    private String computeDisplayName() {
        String name = LayoutUtils.getFullDisplayName(this, false);
        if (TextUtils.isEmpty(name)) {
            name = LayoutUtils.getMiddleDisplayName(this);
            if (TextUtils.isEmpty(name)) {
                name = LayoutUtils.getShortDisplayName(this);
                if (TextUtils.isEmpty(name)) {
                    Context context = IMEApplication.getInstance();
                    final CharSequence fmt = context.getPackageManager().getText(
                            context.getPackageName(), nameResId, context.getApplicationInfo());
                    Locale locale = parseLocale(localeString);
                    String localeParam = locale != null ? locale.getDisplayName() : String.valueOf(fmt);
                    // getExtraValue returns "" rather than null when the subtype has no extra
                    // values at all. In that case localeParam keeps the locale name.
                    String untranslatableStr = getExtraValue("UntranslatableReplacementStringInSubtypeName");
                    if (!TextUtils.isEmpty(untranslatableStr)) {
                        localeParam = untranslatableStr;
                    }
                    name = (fmt.toString() + localeParam)
                            .replace("zz","1").replace("%s","");
                }
            }
        }
        return name;
    }

    /**
     * The name is computed on first use and kept for the life of the instance. No lock is held.
     */
    public String getDisplayName() {
        if (displayName == null) {
            displayName = computeDisplayName();
        }
        return displayName;
    }

    /**
     * Tries the names from longest to shortest and returns the first that fits maxWidth. It
     * returns "" when none fits.
     */
    public String getFittedName(int maxWidth, Paint paint) {
        String name = LayoutUtils.getFullDisplayName(this, true);
        if (TextMeasureUtils.fitsInWidth(maxWidth, name, paint))
            return name;
        name = LayoutUtils.getMiddleDisplayName(this);
        if (TextMeasureUtils.fitsInWidth(maxWidth, name, paint))
            return name;
        name = LayoutUtils.getShortDisplayName(this);
        if (TextMeasureUtils.fitsInWidth(maxWidth, name, paint))
            return name;
        return "";
    }

    /**
     * Returns "" when there are no extra values, and null when the key is absent or has no
     * "=value".
     */
    public String getExtraValue(final String key) {
        return getExtraValueMap() == null ? "" : getExtraValueMap().get(key);
    }

    public String getLocale() {
        return localeString;
    }

    /** Same as getLocale, e.g. "hi_HINGLISH". */
    public String getLocaleString() {
        return localeString;
    }

    /** Same as getLocale; compared with tags such as "hi_HINGLISH". */
    public String getLocaleTag() {
        return localeString;
    }

    /** The language part, e.g. "en" for "en_US"; "" when there is no locale. */
    public String getLanguage() {
        Locale locale = parseLocale(localeString);
        return locale != null ? locale.getLanguage() : "";
    }

    /** BCP 47 tag of the locale, e.g. "en-US" for "en_US". */
    public String getLanguageTag() {
        Locale locale = parseLocale(localeString);
        return locale != null ? locale.toLanguageTag() : "und";
    }

    public boolean containsExtraValue(final String key) {
        return getExtraValueMap() == null ? false : getExtraValueMap().containsKey(key);
    }

    public int getNameResId() {
        return nameResId;
    }

    /**
     * The result is cached and never null. It is "" when the locale has no info or the layout has
     * no entry in LAYOUT_TYPES.
     */
    public String getKeyboardType() {
        if (cachedKeyboardType == null) {
            if (LayoutUtils.findLocaleInfo(localeString) == null) {
                cachedKeyboardType = "";
            } else {
                cachedKeyboardType = LayoutUtils.LAYOUT_TYPES.get(getKeyboardLayout());
                if (cachedKeyboardType == null) {
                    cachedKeyboardType = "";
                }
            }
        }
        return cachedKeyboardType;
    }

    /**
     * A layout passed as null is looked up by "locale:extras". Locale "en_US" with extras
     * "AsciiCapable" gives the key "en_US:AsciiCapable", and a null extras string turns into
     * "null" in the key. When there is no entry, the layout is "qwerty".
     */
    public String getKeyboardLayout() {
        if (keyboardLayout == null) {
            keyboardLayout = LayoutUtils.SUBTYPE_LAYOUTS.get(localeString + ":" + extraValueString);
            if (keyboardLayout == null) {
                keyboardLayout = "qwerty";
            }
        }
        return keyboardLayout;
    }

    /**
     * Equality compares only locale, layout and keyboard type. Extra values, the ASCII-capable flag
     * and nameResId are ignored. Calling the getters fills their caches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KeyboardSubtype that = (KeyboardSubtype) o;
        return !(
                !TextUtils.equals(getLocale(), that.getLocale())
                        || !TextUtils.equals(getKeyboardLayout(), that.getKeyboardLayout())
                        || !TextUtils.equals(getKeyboardType(), that.getKeyboardType()));
    }

    public String getExtraValueString() {
        return extraValueString;
    }

    public boolean isAsciiCapable() {
        return asciiCapable;
    }

    /**
     * This computes and caches the keyboard layout.
     */
    @Override
    public String toString() {
        return "KeyboardSubtype{" + localeString + ":" + getKeyboardLayout() + ":" + extraValueString + "}";
    }

    @Override
    public int hashCode() {
        return (getLocale() + ":" + getKeyboardLayout()).hashCode();
    }
}
