/*
 * Helpers for the collection agent: reading and writing its persisted state in the preferences
 * file named by CollectConstants, checking event arguments, and finding the device's country.
 * saveKeyboardMetaTime writes both the in-memory CollectState value and the stored one, so the two
 * stay equal within a process.
 */
package com.bralerix.datacollect.core.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.bralerix.datacollect.core.state.CollectState;

import java.util.Locale;

public final class CollectUtils {

    private CollectUtils() {
    }

    /**
     * Every persisted value here goes through this one private preferences file, so all keys share
     * one namespace.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(CollectConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** True when any value is null or an empty string. */
    public static boolean hasEmpty(Object[] values) {
        if (values == null) {
            return true;
        }
        for (Object value : values) {
            // Only CharSequence values are checked by length; a non-string value such as 0 or an
            // empty collection passes.
            if (value == null || (value instanceof CharSequence && ((CharSequence) value).length() == 0)) {
                return true;
            }
        }
        return false;
    }

    /** The session id the last meta report was sent under; "" when none was. */
    public static String getSavedSessionId(Context context) {
        return prefs(context).getString("session_id", "");
    }

    public static void saveSessionId(Context context, String sessionId) {
        prefs(context).edit().putString("session_id", sessionId).apply();
    }

    public static void saveKeyboardMetaTime(Context context, long time) {
        CollectState.setKeyboardMetaTime(time);
        // apply writes asynchronously; the in-memory copy set just above is the one updated at
        // once for this process.
        prefs(context).edit().putLong("keyboard_meta_time", time).apply();
    }

    public static void saveAppMetaTime(Context context, long time) {
        prefs(context).edit().putLong("app_meta_time", time).apply();
    }

    public static boolean isLogEnabled(String tag) {
        return Log.isLoggable(tag, Log.VERBOSE);
    }

    /** An event needs a source, an id and a label. */
    public static boolean isInvalidEvent(Context context, String source, String eventId, String label) {
        return hasEmpty(new Object[]{context, source, eventId, label});
    }

    /** Upper-case country code of the network, else of the SIM, else of the default locale. */
    public static String getCountry(Context context) {
        String country = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                country = tm.getNetworkCountryIso();
                if (TextUtils.isEmpty(country)) {
                    country = tm.getSimCountryIso();
                }
            }
        } catch (Exception ignored) {
        }
        // Example: an empty network code and SIM code "fr" give "FR"; with both empty, the default
        // locale's country is used.
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country == null ? "" : country.toUpperCase(Locale.US);
    }
}
