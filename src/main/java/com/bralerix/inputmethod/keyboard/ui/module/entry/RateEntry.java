/*
 * Menu entry that hides the function menu, then starts an ACTION_VIEW intent for a market URI
 * built from the running package name, so the link always names the installed app.
 */
package com.bralerix.inputmethod.keyboard.ui.module.entry;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.entry.EntryBase;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;

import org.greenrobot.eventbus.EventBus;

/**
 * Opens this keyboard's page in the store app so it can be rated.
 */
public class RateEntry extends EntryBase {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventBus.getDefault().post(new FunEvent(FunEvent.EventType.FUNCTION_MENU_HIDE, true));
            startActivitySafely(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + view.getContext().getPackageName())));
        }
    };

    @Override
    public void bind(EntryModel model) {
        // The model is not used; every binding sets the same listener.
        viewHelper.setOnClickListener(clickListener);
    }
}
