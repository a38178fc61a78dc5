package com.bralerix.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.SeekBar;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static SeekBar seekBar(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the row's seek bar dialog, drags the bar to progress and presses OK. */
    private static void slide(SettingsScreen screen, String key, int progress) {
        screen.tap(key);
        AlertDialog dialog = (AlertDialog) SettingsScreen.dialog();
        SeekBar bar = seekBar(dialog.getWindow().getDecorView());
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * progress / (float) bar.getMax();
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        assertEquals(progress, bar.getProgress());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void advancedChangesAreWhatKeyboardSettingsThenAnswers() {
        SettingsScreen screen = new SettingsScreen();
        KeyboardSettings settings = SettingsScreen.keyboardSettings();
        if (!settings.isVibrate()) {
            screen.tap("vibrate_on");
        }
        if (!settings.isSoundOn()) {
            screen.tap("sound_on");
        }
        screen.tap("pref_advanced_settings");
        AdvancedSettingsFragment advanced = screen.top();
        assertFalse(advanced.findPreference("auto_cap").isVisible());
        assertFalse(advanced.findPreference("pref_auto_correct_settings").isVisible());

        boolean gesture = settings.isGestureInput();
        boolean trail = settings.isGesturePreviewTrail();
        boolean doubleSpace = settings.isDoubleSpacePeriod();
        boolean sliding = settings.isSlidingKeyPreview();
        boolean offensive = settings.isBlockOffensive();
        boolean nextWord = settings.isNextWordPrediction();
        for (String key : new String[] {"gesture_input", "pref_gesture_preview_trail", "pref_key_use_double_space_period",
                "pref_sliding_key_input_preview", "pref_key_block_potentially_offensive", "next_word_prediction"}) {
            screen.tap(key);
        }
        assertEquals(!gesture, settings.isGestureInput());
        assertEquals(!trail, settings.isGesturePreviewTrail());
        assertEquals(!doubleSpace, settings.isDoubleSpacePeriod());
        assertEquals(!sliding, settings.isSlidingKeyPreview());
        assertEquals(!offensive, settings.isBlockOffensive());
        assertEquals(!nextWord, settings.isNextWordPrediction());

        // Auto-correction off: the threshold changes and next-word prediction can't be chosen.
        float threshold = settings.getCorrectionThreshold();
        assertTrue(advanced.findPreference("next_word_prediction").isEnabled());
        screen.tap("auto_correction_threshold");
        ((AlertDialog) SettingsScreen.dialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertNotEquals(threshold, settings.getCorrectionThreshold(), 0f);
        assertFalse(advanced.findPreference("next_word_prediction").isEnabled());

        // Seek bars: the long-press timeout at once, a vibration sample, then the keyboard's next start.
        slide(screen, "pref_key_longpress_timeout", 20);
        assertEquals(100 + 20 * 10, settings.getLongpressTimeout());
        slide(screen, "pref_vibration_duration_settings", 39);
        assertEquals(40, shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getMilliseconds());
        slide(screen, "pref_keypress_sound_volume", 35);
        ServiceController<LatinIME> ime = Robolectric.buildService(LatinIME.class).create();
        ime.get().onCreateInputView();
        EditorInfo editor = new EditorInfo();
        editor.inputType = EditorInfo.TYPE_CLASS_TEXT;
        ime.get().onStartInputView(editor, false);
        assertEquals(40, settings.getVibrationDuration());
        assertEquals(0.35f, settings.getVolume(), 0.001f);
        ime.destroy();
    }
}
