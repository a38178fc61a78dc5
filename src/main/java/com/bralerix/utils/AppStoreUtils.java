/*
 * Opens a package's store listing. It first tries the market: URI for an installed store app,
 * then, when no activity takes it, the same listing as a web page. Both intents carry
 * FLAG_ACTIVITY_NEW_TASK so a non-activity context can start them. When neither can be opened, the
 * failure goes to ErrorLogger and the call returns normally.
 */
package com.bralerix.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class AppStoreUtils {

    private AppStoreUtils() {
    }

    /** Opens the app's store page in the store app, else in the browser. */
    public static void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException noBrowser) {
                ErrorLogger.logException(noBrowser);
            }
        }
    }
}
