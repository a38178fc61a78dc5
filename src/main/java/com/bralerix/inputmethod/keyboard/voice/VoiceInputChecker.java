/*
 * Decides whether the voice key can be offered for the current editor. Either the keyboard's voice
 * setting or the KikaVoiceView switch must be on, and the editor must not have turned off the
 * microphone key through its private IME options.
 */
package com.bralerix.inputmethod.keyboard.voice;

import android.util.Log;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.InputAttributes;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.utils.ErrorLogger;

public class VoiceInputChecker {
    public static boolean isVoiceInputAvailable() {
        boolean enabled = false;
        KeyboardSettings keyboardSettings = ServiceManager.getService(
                ServiceType.SERVICE_SETTING
        );
        // The || chain short-circuits, so once the setting reports the key enabled, the
        // KikaVoiceView check is not evaluated.
        enabled = enabled || keyboardSettings.isVoiceKeyEnabled(LatinIME.getInstance().getCurrentInputEditorInfo());
        enabled = enabled || KikaVoiceView.isVoiceEnabled(LatinIME.getInstance());
        return enabled && hasMicrophone();
    }

    // The editor can hide the microphone key through its private IME options.
    private static boolean hasMicrophone() {
        boolean hasMicrophone = true;
        // Two options are checked: "nm" with no package prefix, and "noMicrophoneKey" qualified by
        // this package; either one makes the result false.
        boolean nm = InputAttributes.hasPrivateImeOption(null, "nm", LatinIME.getInstance().getCurrentInputEditorInfo());
        hasMicrophone = hasMicrophone &&
                !(InputAttributes.hasPrivateImeOption(
                        "com.nordara.keyboard.theme.realmadridcf", "noMicrophoneKey",
                        LatinIME.getInstance().getCurrentInputEditorInfo()
                ) || nm);

        if (ErrorLogger.isLoggable("kikavoice")) {
            Log.v("kikavoice", "check ime nm:" + nm);
            // This prints the combined result, so it reads true when either option was found.
            Log.v("kikavoice", "check ime noMicrophoneKey:" + !hasMicrophone);
        }

        return hasMicrophone;
    }
}
