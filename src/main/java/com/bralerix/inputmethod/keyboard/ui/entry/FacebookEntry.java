/*
 * Menu entry that opens a fixed page on the Facebook service when tapped and logs the click. It
 * prefers a deep link into the installed app, picking the link form from the app's version code.
 * If the lookup or the launch fails, it falls back to the web page through startActivitySafely.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.logging.TraceLogger;

public class FacebookEntry extends EntryBase {
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openFacebookPage("ExampleClub");
            TraceLogger.logEvent(viewHelper.getContext(), "keyboard_team_logo", "facebook", "click");
        }
    };

    private void openFacebookPage(String id) {
        String url = "https://www.facebook.com/" + id;
        String urlFB = "fb://page/" + id;

        Uri uri;
        try {
            // Throws NameNotFoundException when the package is not installed, which sends control
            // to the web fallback in the catch block.
            PackageInfo info = viewHelper.getContext().getPackageManager().getPackageInfo(
                "com.facebook.katana", 0);
            int versionCode = info.versionCode;
            if (versionCode >= 3002850) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            } else {
                uri = Uri.parse(urlFB);
            }
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, uri);
            facebookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            viewHelper.getContext().startActivity(facebookIntent);
        } catch (Exception e) {
            // Also reached when startActivity throws, so a rejected deep link still ends in a
            // browser view.
            startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    public void bind(EntryModel entryModel) {
        viewHelper.setOnClickListener(clickListener);
    }
}
