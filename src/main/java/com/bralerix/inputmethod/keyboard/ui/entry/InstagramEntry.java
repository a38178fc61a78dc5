/*
 * Menu entry that opens a fixed Instagram profile as a view intent on its web address and logs the
 * click. The launch goes through startActivitySafely, so a failed launch is reported and does not
 * crash.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.logging.TraceLogger;

public class InstagramEntry extends EntryBase {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openInstagramPage("exampleclub");
            TraceLogger.logEvent(viewHelper.getContext(), "keyboard_team_logo", "instagram", "click");
        }
    };

    private void openInstagramPage(String id) {
        // The id is appended to the profile address as given, so the id's case is sent unchanged.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/" + id));
        startActivitySafely(intent);
    }

    @Override
    public void bind(EntryModel entryModel) {
        viewHelper.setOnClickListener(clickListener);
    }
}
