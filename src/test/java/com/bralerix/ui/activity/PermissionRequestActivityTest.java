/*
 * Checks the screen the keyboard opens to ask for the microphone permission. The request goes out
 * through PermissionUtils, the resulting intent is read from the application shadow, and a
 * PermissionRequestActivity is built from it. The test covers three answers: denied, granted, and
 * already held. In each case it checks whether the screen is finishing.
 */
package com.bralerix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bralerix.utils.PermissionUtils;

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
        // The request starts the activity from the application, so the next started intent sits on
        // the application's shadow, not on any activity.
        PermissionUtils.requestPermission(MIC, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup().get();
    }

    @Test
    public void asksAndFinishesOnceTheAnswerIsHandled() {
        PermissionRequestActivity screen = request();
        assertEquals(MIC, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // A denial does not finish the screen; it shows a MaterialDialog first and waits for the
        // user.
        screen.onRequestPermissionsResult(0, new String[] {MIC}, new int[] {PackageManager.PERMISSION_DENIED});
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(screen.isFinishing());
        // Only the negative answer in that dialog finishes the screen.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(screen.isFinishing());

        screen = request();
        screen.onRequestPermissionsResult(0, new String[] {MIC}, new int[] {PackageManager.PERMISSION_GRANTED});
        // After a grant the finish is posted to the main looper, so the looper is idled before the
        // check.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());

        shadowOf(app).grantPermissions(MIC);
        // With the permission already held, the screen finishes during setup without asking.
        assertTrue(request().isFinishing()); // nothing left to ask
    }
}
