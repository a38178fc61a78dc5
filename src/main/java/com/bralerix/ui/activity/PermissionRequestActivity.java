/*
 * Runs a runtime-permission request for the permission names passed in through createIntent, then
 * always closes itself. onCreate counts how many are already granted and either finishes at once
 * or hands the whole array to the system prompt under request code 0. onRequestPermissionsResult
 * walks the answers, reports each grant to PermissionUtils and collects the denied names. If any
 * were denied it shows a dialog whose two buttons both finish the screen; otherwise it finishes
 * straight away.
 */
package com.bralerix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.utils.ErrorLogger;
import com.bralerix.utils.PermissionUtils;

import java.util.HashSet;
import java.util.Set;

public class PermissionRequestActivity extends BaseActivity {
    /**
     * Builds the launch intent. The "permissions" extra is read back in onCreate, which expects it
     * to be present. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as a
     * service or the application, start this screen.
     */
    public static Intent createIntent(Context context, String[] permissions) {
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        intent.putExtra("permissions", permissions);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public String getScreenName() {
        return "PermissionRequest";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(null);
        setContentView(R.layout.activity_permission_request);
        final String[] permissions = getIntent().getStringArrayExtra("permissions");
        // Example: for two names with one already granted, grantedCount ends at 1, which differs
        // from 2, so the prompt is shown. An empty array gives 0 == 0 and finishes without
        // prompting.
        int grantedCount = 0;
        for (String permission : permissions) {
            if (PermissionUtils.hasPermission(this, permission)) {
                grantedCount++;
            }
        }
        if (grantedCount == permissions.length) {
            onPermissionsHandled();
        } else {
            // The full array is passed, already granted names included. Request code 0 must match
            // the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length == 0) {
            // The request was interrupted: nothing was answered, and the screen closes.
            onPermissionsHandled();
            return;
        }
        // Only request code 0 is handled, and it is the only code this screen uses.
        if (requestCode == 0) {
            // A set, so a name that appears twice is counted once.
            Set<String> permissionNeedsRationale = new HashSet<>();
            for (int i = 0; i < permissions.length; i++) {
                // The message is only formatted when ErrorLogger allows verbose output for this
                // tag.
                if (ErrorLogger.isLoggable(PermissionUtils.TAG)) {
                    Log.v(PermissionUtils.TAG, String.format("permission[%1$s] has granted[%2$s]", permissions[i],
                            grantResults[i] == PackageManager.PERMISSION_GRANTED));
                }
                // The arrays are parallel: grantResults[i] is the answer for permissions[i].
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionNeedsRationale.add(permissions[i]);
                } else {
                    PermissionUtils.onPermissionGranted(this, permissions[i]);
                }
            }
            // Both buttons end the screen, so it stays open until the user closes the dialog. Only
            // the set's size is used here.
            if (permissionNeedsRationale.size() > 0) {
                showPermissionDialog(
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                onPermissionsHandled();
                            }
                        },
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                onPermissionsHandled();
                            }
                        });
            } else {
                onPermissionsHandled();
            }
        }
    }

    /** All asked permissions are answered (granted, or the dialog about the denied ones is closed). */
    private void onPermissionsHandled() {
        finish();
    }
}
