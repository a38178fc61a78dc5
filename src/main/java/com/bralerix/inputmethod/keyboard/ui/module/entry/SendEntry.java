/*
 * Menu entry that hides the function menu and builds a store web link from the running package
 * name. It puts the link into the entry_send_text string as its format argument and offers the
 * result as plain text through a chooser.
 */
package com.bralerix.inputmethod.keyboard.ui.module.entry;

import android.content.Intent;
import android.view.View;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.entry.EntryBase;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;

import org.greenrobot.eventbus.EventBus;

/**
 * Shares this keyboard's store link through the share sheet.
 */
public class SendEntry extends EntryBase {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventBus.getDefault().post(new FunEvent(FunEvent.EventType.FUNCTION_MENU_HIDE, true));
            // Built from the package name, so each build links to its own listing.
            String link = "https://play.google.com/store/apps/details?id="
                    + view.getContext().getPackageName();
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT,
                    view.getContext().getString(R.string.entry_send_text, link));
            // A null title lets the system use its own chooser heading.
            startActivitySafely(Intent.createChooser(send, null));
        }
    };

    @Override
    public void bind(EntryModel model) {
        viewHelper.setOnClickListener(clickListener);
    }
}
