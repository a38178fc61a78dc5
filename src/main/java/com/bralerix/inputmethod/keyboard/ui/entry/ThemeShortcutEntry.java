/*
 * Menu entry that closes the function menu, hides the keyboard window and opens the navigation
 * activity at its theme shortcut, then logs the tap.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.content.Intent;
import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.ui.activity.NavigationActivity;

import org.greenrobot.eventbus.EventBus;

public class ThemeShortcutEntry extends EntryBase {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // hide menu.
            EventBus.getDefault().post(new FunEvent(FunEvent.EventType.FUNCTION_MENU_HIDE, true));

            // Hides the input window before the activity starts, so the keyboard does not stay
            // over the opened screen.
            LatinIME.getInstance().hideWindow();
            Intent intent = NavigationActivity.createIntent(view.getContext(), "theme_shortcut");
            // The class is set explicitly, so the launch targets NavigationActivity whatever the
            // factory put in the intent.
            intent.setClass(view.getContext(), NavigationActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the launch comes from the input method
            // service, not from an Activity. CLEAR_TOP brings an existing NavigationActivity to
            // the front instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from_third", true);
            LatinIME.getInstance().startActivity(intent);
            TraceLogger.logEvent(LatinIME.getInstance(), "plugin_tab", "theme_shortcut", "item");
        }
    };

    @Override
    public void bind(EntryModel model) {
        viewHelper.setOnClickListener(clickListener);
    }
}
