/*
 * Process-wide holder of the SharedPreferences that the pinyin options use, loaded lazily from the
 * application's default preferences. initialize needs IMEApplication.getInstance to be set,
 * meaning IMEApplication.onCreate must already have run.
 */
package com.android.inputmethod.pinyin;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bralerix.IMEApplication;

/**
 * Options of Chinese (pinyin) input. FunctionBoard initialises them when it sets up a zh
 * keyboard; they are read from the default preferences once, on first use.
 */
public class PinyinSettings {

    private static final PinyinSettings INSTANCE = new PinyinSettings();

    private SharedPreferences preferences;

    private PinyinSettings() {
    }

    public static PinyinSettings getInstance() {
        return INSTANCE;
    }

    /** Loads the preferences the pinyin options live in; later calls keep the first load. */
    public void initialize() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(IMEApplication.getInstance());
        }
    }
}
