/*
 * Checks runtime permissions and leads the user to grant them. requestPermission shows an optional
 * toast, then starts PermissionRequestActivity from the application object, since the keyboard has
 * no activity of its own. getSettingsIntent opens the app's system details screen instead.
 */
package com.bralerix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.bralerix.IMEApplication;
import com.bralerix.ui.activity.PermissionRequestActivity;

public final class PermissionUtils {

    public static final String TAG = "PermissionUtils";

    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        // Only PERMISSION_GRANTED counts; any other result gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The system screen of this app, where the user can grant permissions by hand. */
    public static Intent getSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a context that is not an activity start this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Nothing waits for a grant: the voice key checks the permission again at its next press. */
    public static void onPermissionGranted(Context context, String permission) {
    }

    /**
     * Asks for a permission from outside an activity (the keyboard): shows the reason, then opens
     * the permission screen in a new task.
     */
    public static void requestPermission(String permission, String rationale) {
        Context context = IMEApplication.getInstance();
        // A null or empty rationale shows no toast and goes straight to the request screen.
        if (!TextUtils.isEmpty(rationale)) {
            Toast.makeText(context, rationale, Toast.LENGTH_LONG).show();
        }
        context.startActivity(PermissionRequestActivity.createIntent(context, new String[]{permission}));
    }
}
