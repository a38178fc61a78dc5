/*
 * Resolves device-specific values from string-array resources by testing each entry's condition
 * against a few android.os.Build fields, and caches the result per array id. It also answers
 * display height, orientation and shortness questions. The static block joins the Build fields
 * into buildKeyValues once per process. getDeviceOverrideValue tests conditions through matches
 * and buildValue, and records each fresh lookup in lastLookupDebugString.
 */
package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Resource values that can differ per device, and display size tests.
 * <p>
 * A device override array holds entries "KEY=regex[:KEY=regex...],value" that apply when every
 * listed Build field matches, and one plain "value" entry as the default.
 */
public final class ResourceUtils {
    /** Resolved values per array resource id. */
    public static final HashMap<Integer, String> deviceOverrideValueMap = new HashMap<>();
    /** The Build fields an override can test, as key/value pairs. */
    public static final String[] BUILD_KEYS_AND_VALUES = new String[]{
            "MANUFACTURER", Build.MANUFACTURER,
            "MODEL", Build.MODEL,
            "BRAND", Build.BRAND,
            "HARDWARE", Build.HARDWARE,
    };
    /** The Build fields above as one "KEY=value:KEY=value" string. */
    public static String buildKeyValues;
    /** The last lookup, for reports. */
    public static String lastLookupDebugString;

    static {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < BUILD_KEYS_AND_VALUES.length; i += 2) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(BUILD_KEYS_AND_VALUES[i]).append('=').append(BUILD_KEYS_AND_VALUES[i + 1]);
        }
        buildKeyValues = sb.toString();
    }

    private ResourceUtils() {
    }

    /**
     * Scans the key/value pairs at even and odd indexes. A key that is not listed gives null,
     * which makes its condition fail.
     */
    private static String buildValue(String key) {
        for (int i = 0; i < BUILD_KEYS_AND_VALUES.length; i += 2) {
            if (BUILD_KEYS_AND_VALUES[i].equals(key)) {
                return BUILD_KEYS_AND_VALUES[i + 1];
            }
        }
        return null;
    }

    /**
     * Every ':'-separated part must hold, so a regex can't contain ':'. Pattern.matches tests the
     * whole field: "MODEL=Alpha" fails on "Alpha 5", while "MODEL=Alpha.*" passes. A part with no
     * '=' or an empty key, an unknown key, or a bad regex makes the whole condition false instead
     * of throwing.
     */
    private static boolean matches(String condition) {
        for (String part : condition.split(":")) {
            int eq = part.indexOf('=');
            if (eq <= 0) {
                return false;
            }
            String value = buildValue(part.substring(0, eq));
            if (value == null) {
                return false;
            }
            try {
                if (!Pattern.matches(part.substring(eq + 1), value)) {
                    return false;
                }
            } catch (PatternSyntaxException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * The value of the override array for this device: the first entry whose condition matches,
     * else the plain default entry, else null.
     */
    public static String getDeviceOverrideValue(Resources res, int arrayId) {
        // The lock guards the shared map. containsKey is used rather than get, so a cached null
        // (no match and no default) also skips a second lookup. The cache key is only the id, so
        // later calls get the first result whatever Resources they pass.
        synchronized (deviceOverrideValueMap) {
            if (deviceOverrideValueMap.containsKey(arrayId)) {
                return deviceOverrideValueMap.get(arrayId);
            }
            String[] entries = res.getStringArray(arrayId);
            String defaultValue = null;
            String found = null;
            for (String entry : entries) {
                // The last comma splits the condition from the value, so a regex may contain
                // commas but a value can't. Example: on a device whose MODEL is "Alpha 5", the
                // entries "MODEL=Alpha.*,48" and "30" give "48"; elsewhere they give "30".
                int comma = entry.lastIndexOf(',');
                if (comma < 0) {
                    // Only the first plain entry is kept as the default, wherever it sits in the
                    // array. Likewise, only the first matching condition wins.
                    if (defaultValue == null) {
                        defaultValue = entry.trim();
                    }
                } else if (found == null && matches(entry.substring(0, comma))) {
                    found = entry.substring(comma + 1).trim();
                }
            }
            String value = found != null ? found : defaultValue;
            lastLookupDebugString = "array " + arrayId + " -> " + value;
            deviceOverrideValueMap.put(arrayId, value);
            return value;
        }
    }

    /** The height of the display in the current orientation, in pixels. */
    public static int getDisplayHeight(Resources res) {
        DisplayMetrics dm = res.getDisplayMetrics();
        return dm.heightPixels;
    }

    /** How far below its resting place a sliding panel starts: the display height. */
    public static int getPanelSlideDistance(Resources res) {
        // Reuses getDisplayHeight, so the distance follows orientation and changes when the device
        // turns.
        return getDisplayHeight(res);
    }

    /** True in landscape orientation. */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** True when the display is too low for an extra bar: under 480 dp high. */
    public static boolean isShortDisplay(Context context) {
        return context.getResources().getConfiguration().screenHeightDp < 480;
    }
}
