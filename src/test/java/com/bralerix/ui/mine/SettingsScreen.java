package com.bralerix.ui.mine;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;

import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.ui.activity.SettingsActivity;
import com.nordara.keyboard.theme.realmadridcf.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screens as a user drives them: open, scroll to a row and tap it. */
final class SettingsScreen {

    final SettingsActivity activity;

    SettingsScreen(Intent intent) {
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
    }

    SettingsScreen() {
        this(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
    }

    static KeyboardSettings keyboardSettings() {
        return ServiceManager.getService(ServiceType.SERVICE_SETTING);
    }

    /** The screen on top. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T top() {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Scrolls the list of the screen on top to the row and taps it. */
    void tap(String key) {
        PreferenceFragmentCompat screen = top();
        RecyclerView list = screen.getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
