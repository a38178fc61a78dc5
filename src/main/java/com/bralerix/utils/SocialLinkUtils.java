/*
 * Opens a page first through an app link, falls back to the web address when no app takes it, and
 * logs if neither opens.
 */
package com.bralerix.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class SocialLinkUtils {

    private SocialLinkUtils() {
    }

    /** Opens appUri in the social app when one handles it, else webUrl in the browser. */
    public static void openPage(Context context, String appUri, String webUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUri));
        // NEW_TASK lets a context that is not an activity start the view.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached only when no activity matches appUri; the web intent gets the same flag.
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException noBrowser) {
                ErrorLogger.logException(noBrowser);
            }
        }
    }
}
