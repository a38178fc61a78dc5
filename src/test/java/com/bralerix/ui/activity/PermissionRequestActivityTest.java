package com.bralerix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bralerix.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestActivityTest {

    private static final String MIC = Manifest.permission.RECORD_AUDIO;
    private final Application app = RuntimeEnvironment.getApplication();

    /** As the keyboard opens it for the microphone. */
    private PermissionRequestActivity request() {
        PermissionUtils.requestPermission(MIC, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup().get();
    }

    @Test
    public void asksAndFinishesOnceTheAnswerIsHandled() {
        final List<String> granted = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                granted.add(intent.getStringExtra("permission"));
            }
        }, new IntentFilter(PermissionUtils.ACTION_PERMISSION_GRANTED));

        PermissionRequestActivity screen = request();
        assertEquals(MIC, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(0, new String[] {MIC}, new int[] {PackageManager.PERMISSION_DENIED});
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(screen.isFinishing());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(granted.isEmpty());

        screen = request();
        screen.onRequestPermissionsResult(0, new String[] {MIC}, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertEquals(MIC, granted.get(0));

        shadowOf(app).grantPermissions(MIC);
        assertTrue(request().isFinishing()); // nothing left to ask
    }
}
