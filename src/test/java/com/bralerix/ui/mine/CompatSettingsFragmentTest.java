/*
 * Robolectric tests that drive the default settings screen through SettingsScreen and check what
 * each switch does. Toggling a switch must flip the matching KeyboardSettings answer and record
 * one backup data change. Switches that change the key layout must broadcast
 * ACTION_REFRESH_KEYBOARD to a running LatinIME and rebuild its keyboard. The try field beside the
 * list opens only after TestIme.setPaid. While it is open, every change rebuilds the keyboard, and
 * it closes once the keyboard window hides.
 */
package com.bralerix.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.ui.activity.TestIme;
import com.nordara.keyboard.theme.realmadridcf.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CompatSettingsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachChangeIsWhatKeyboardSettingsThenAnswers() {
        SettingsScreen screen = new SettingsScreen();
        KeyboardSettings settings = SettingsScreen.keyboardSettings();
        // The baseline is read after the screen has opened, so only the four toggles below count.
        // A baseline of 1, for example, must end at 5.
        int backups = shadowOf(new BackupManager(app)).getDataChangedCount();
        // Map.of has no fixed iteration order, but each entry is checked on its own, so the taps
        // may come in any order. Each supplier reads the live setting, and toggle calls it both
        // before and after its tap.
        screen.toggle(Map.of("vibrate_on", settings::isVibrate, "sound_on", settings::isSoundOn,
                "popup_on", settings::isPopupOn, "auto_cap", settings::isAutoCap));
        // Exactly one data change per toggled key, with four keys in the map.
        assertEquals(backups + 4, shadowOf(new BackupManager(app)).getDataChangedCount());
        // No voice input method to switch to here: the voice key row is gone.
        assertNull(((PreferenceFragmentCompat) screen.top()).findPreference("pref_voice_input_key"));
    }

    @Test
    public void soundStaysOnWhenSettingsOpenBeforeTheKeyboardRan() {
        // No keyboard service is started in this test, so the assertion sees the value
        // KeyboardSettings holds when only the settings screen has run.
        new SettingsScreen();
        assertTrue(SettingsScreen.keyboardSettings().isSoundOn());
    }

    /**
     * The labels are read fresh on each call from whatever keyboard the view holds now, so a
     * rebuilt keyboard shows up in the next call.
     */
    private static List<String> labels(LatinIME ime) {
        return Arrays.stream(ime.getKeyboardView().getKeyboard().getKeys()).map(BaseKeyItem::getLabel).toList();
    }

    @Test
    public void keyChangesRebuildTheRunningKeyboard() {
        ServiceController<LatinIME> controller = SettingsScreen.startKeyboard();
        LatinIME ime = controller.get();
        List<Intent> refreshes = new ArrayList<>();
        // LocalBroadcastManager.sendBroadcast delivers through the main looper. SettingsScreen.tap
        // idles that looper after each click, so every refresh has reached this list before the
        // counts below are checked.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter(LatinIME.ACTION_REFRESH_KEYBOARD));
        // The starting layout has no number row and does have an emoji key, so the taps below can
        // be seen to change both.
        assertFalse(labels(ime).contains("1"));
        assertTrue(labels(ime).contains("emoji"));

        SettingsScreen screen = new SettingsScreen();
        screen.tap("pref_number_input_key");
        // The first layout change brings exactly one refresh broadcast.
        assertEquals(1, refreshes.size());
        assertTrue(labels(ime).contains("1")); // the number row
        // The count is next checked only after this tap and the selector bar tap. Going from 1 to
        // 2 means a single further broadcast arrived across both taps.
        screen.tap("pref_emoji_key");
        assertFalse(labels(ime).contains("emoji"));
        screen.tap("pref_selector_bar");
        assertEquals(2, refreshes.size());
        // The keyboard object is kept so that identity can show whether a later change rebuilt it
        // or left it alone.
        Object keyboard = ime.getKeyboardView().getKeyboard();
        // The sound switch sends no broadcast and keeps the same keyboard object while the try
        // field is closed.
        screen.tap("sound_on"); // needs no new keys while the try field is closed
        assertEquals(2, refreshes.size());
        assertSame(keyboard, ime.getKeyboardView().getKeyboard());

        // The try field is a premium feature; while it is open every change refreshes the keyboard.
        View fab = screen.activity.findViewById(R.id.fab);
        View input = screen.activity.findViewById(R.id.input);
        // Without a purchase, the fab only shows the offer dialog and the field stays GONE.
        fab.performClick();
        assertTrue(SettingsScreen.dialog().isShowing());
        assertEquals(View.GONE, input.getVisibility());
        SettingsScreen.dialog().dismiss();
        // After marking the app paid, the same fab click opens the field.
        TestIme.setPaid(app, true);
        fab.performClick();
        assertEquals(View.VISIBLE, input.getVisibility());
        // With the field open, the same sound switch now brings a third refresh and a new keyboard
        // object.
        screen.tap("sound_on");
        assertEquals(3, refreshes.size());
        assertNotSame(keyboard, ime.getKeyboardView().getKeyboard()); // LatinIME rebuilt it
        // The field is expected to collapse only after the main looper has run the work that
        // hiding the window posts.
        ime.onWindowHidden();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, input.getVisibility());
        controller.destroy();
    }
}
