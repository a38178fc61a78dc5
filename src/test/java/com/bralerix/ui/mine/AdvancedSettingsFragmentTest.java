/*
 * Drives the advanced keyboard settings through the SettingsScreen helper and checks that
 * KeyboardSettings reports each change. Switches are flipped in pairs with the getters that should
 * follow them. List rows are answered by clicking a dialog item. Seek bar rows are set by a
 * simulated tap on the bar, then OK. Some values are read only after startKeyboard starts LatinIME
 * again, and that service is destroyed at the end of each test.
 */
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
import android.text.InputType;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the row's seek bar dialog, drags the bar to progress and presses OK. */
    private static void slide(SettingsScreen screen, String key, int progress) {
        screen.tap(key);
        AlertDialog dialog = (AlertDialog) SettingsScreen.dialog();
        SeekBar bar = (SeekBar) SettingsScreen.find(dialog.getWindow().getDecorView(), v -> v instanceof SeekBar);
        // Maps progress to a point on the track between the paddings. For example, with width 200,
        // paddings of 10 and max 100, progress 20 gives 10 + 180 * 20 / 100 = 46.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * progress / (float) bar.getMax();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same x, 50 ms apart, make a tap that moves the thumb there.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        // The check confirms the tap landed on the intended value before OK commits it.
        assertEquals(progress, bar.getProgress());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the dialog's OK run before the caller reads the settings.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void advancedChangesAreWhatKeyboardSettingsThenAnswers() {
        SettingsScreen screen = new SettingsScreen();
        KeyboardSettings settings = SettingsScreen.keyboardSettings();
        // Tapping toggles a switch, so vibrate and sound are switched on only when off; the
        // vibration and volume checks below rely on both being on.
        if (!settings.isVibrate()) {
            screen.tap("vibrate_on");
        }
        if (!settings.isSoundOn()) {
            screen.tap("sound_on");
        }
        screen.tap("pref_advanced_settings");
        AdvancedSettingsFragment advanced = screen.top();
        // These two rows exist in the fragment but are hidden on this screen.
        assertFalse(advanced.findPreference("auto_cap").isVisible());
        assertFalse(advanced.findPreference("pref_auto_correct_settings").isVisible());

        // Each key is paired with the KeyboardSettings getter that must follow its switch.
        screen.toggle(Map.of("gesture_input", settings::isGestureInput,
                "pref_gesture_preview_trail", settings::isGesturePreviewTrail,
                "pref_key_use_double_space_period", settings::isDoubleSpacePeriod,
                "pref_sliding_key_input_preview", settings::isSlidingKeyPreview,
                "pref_key_block_potentially_offensive", settings::isBlockOffensive,
                "next_word_prediction", settings::isNextWordPrediction));

        // Auto-correction off: the threshold changes and next-word prediction can't be chosen.
        float threshold = settings.getCorrectionThreshold();
        assertTrue(advanced.findPreference("next_word_prediction").isEnabled());
        screen.tap("auto_correction_threshold");
        ((AlertDialog) SettingsScreen.dialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertNotEquals(threshold, settings.getCorrectionThreshold(), 0f);
        assertFalse(advanced.findPreference("next_word_prediction").isEnabled());

        // Seek bars: the timeout at once, a vibration sample, then the keyboard's next start.
        slide(screen, "pref_key_longpress_timeout", 20);
        // The timeout is 100 ms plus 10 ms per step, so progress 20 gives 300 ms, applied at once.
        assertEquals(100 + 20 * 10, settings.getLongpressTimeout());
        slide(screen, "pref_vibration_duration_settings", 39);
        // Progress 39 plays a 40 ms sample, so the duration is progress plus one.
        assertEquals(40, shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getMilliseconds());
        slide(screen, "pref_keypress_sound_volume", 35);
        ServiceController<LatinIME> ime = SettingsScreen.startKeyboard();
        assertEquals(40, settings.getVibrationDuration());
        // Progress 35 on the volume bar reads back as 0.35 only once the keyboard has started
        // again.
        assertEquals(0.35f, settings.getVolume(), 0.001f);
        // Destroying the service keeps it from staying alive into other tests.
        ime.destroy();
    }

    @Test
    public void hiddenSuggestionsStayOffInTheNextKeyboard() {
        SettingsScreen screen = new SettingsScreen();
        screen.tap("pref_advanced_settings");
        screen.tap("show_suggestions_setting");
        // The third choice: hide.
        ((AlertDialog) SettingsScreen.dialog()).getListView().performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        // A plain text field is used when starting the keyboard, so the suggestion setting is read
        // for a field where suggestions would otherwise apply.
        ServiceController<LatinIME> ime = SettingsScreen.startKeyboard(InputType.TYPE_CLASS_TEXT);
        assertFalse(SettingsScreen.keyboardSettings().isSuggestionsEnabled());
        ime.destroy();
    }
}
