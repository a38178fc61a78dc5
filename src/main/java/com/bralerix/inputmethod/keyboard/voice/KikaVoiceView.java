/*
 * Supplies the concrete voice board: a VoiceRecognizer as the engine, and "layout_kika_voice" as
 * the label the base class puts on its logged events. It also holds the static check of whether
 * this voice input is switched on.
 */
package com.bralerix.inputmethod.keyboard.voice;

import android.content.Context;

import com.android.inputmethod.latin.SubtypeSwitcher;
import com.nordara.recognition.VoiceRecognizer;
import com.nordara.recognition.api.RecognizerControl;
import com.bralerix.inputmethod.keyboard.settings.ReportManager;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.utils.PreferenceUtils;

public class KikaVoiceView extends VoiceInputBaseView {

    /**
     * VoiceInputChecker and every VoiceInputTracker entry point call this, so the locale, the log
     * filter and the preference are read each time.
     */
    public static boolean isVoiceEnabled(Context context) {
        ReportManager logService = ServiceManager.getService(
                ServiceType.SERVICE_LOG
        );

        // Requires the language of SubtypeSwitcher's getLocale() to be "en". It also requires either the log service's
        // "kika_voice" filter or the "kika_voice" preference, which defaults to false.
        return SubtypeSwitcher.getInstance()
                .getLocale()
                .getLanguage()
                .equals("en")
                && (
                logService.isFiltered("kika_voice") ||
                        PreferenceUtils.getBoolean(
                                context,
                                "kika_voice",
                                false
                        )
        );
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
    }

    @Override
    String getLayoutName() {
        // Used only as the event label in the base class's logging; the inflated layout comes from
        // getLayoutId.
        return "layout_kika_voice";
    }

    @Override
    RecognizerControl createEngine() {
        return new VoiceRecognizer();
    }
}
