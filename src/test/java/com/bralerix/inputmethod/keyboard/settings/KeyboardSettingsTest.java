package com.bralerix.inputmethod.keyboard.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;

import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.ui.activity.SettingsActivity;
import com.nordara.keyboard.theme.realmadridcf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** What the settings screen writes under a preference key is what the settings service reads. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSettingsTest {

    private static void click(PreferenceFragmentCompat screen, String key) {
        RecyclerView list = screen.getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aCheckboxOfTheSettingsScreenIsWhatTheServiceReads() {
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        Fragment screen = controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // Read once, so the service holds the value.
        assertTrue(settings.isAutoCap());

        click((PreferenceFragmentCompat) screen, "auto_cap");
        assertFalse(settings.isAutoCap());
        click((PreferenceFragmentCompat) screen, "auto_cap");
        assertTrue(settings.isAutoCap());
        controller.pause().stop().destroy();
    }
}
