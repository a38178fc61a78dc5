/*
 * Reads booleans and strings from the private preferences file named by PREFS_NAME and returns the
 * caller's default for any key not stored there.
 */
package com.bralerix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Server-side configuration values, kept in their own SharedPreferences file ("remote_config")
 * by whoever receives the configuration.
 */
public final class ConfigUtils {

    public static final String PREFS_NAME = "remote_config";

    private ConfigUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        // The file is looked up on each call; MODE_PRIVATE limits it to this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }
}
