/*
 * Menu entry that shows the game extra when tapped, or asks it to refresh if it is already the
 * current extra, and logs each click.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.extra.ExtraManager;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.logging.TraceLogger;

import org.greenrobot.eventbus.EventBus;

public class MatchEntry extends EntryBase {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This compares references, so it is true only when the exact extraGame instance is
            // current. Tapping again while the game shows posts a refresh instead of showing it a
            // second time.
            if (ExtraManager.currentExtra == ExtraManager.extraGame) {
                EventBus.getDefault().post(new FunEvent(FunEvent.EventType.BG_GAME_REFRESH));
            } else {
                ExtraManager.showExtra(ExtraManager.extraGame);
            }
            TraceLogger.logEvent(viewHelper.getContext(), "keyboard_team_logo", "match", "click");
        }
    };

    @Override
    public void bind(EntryModel model) {
        viewHelper.setOnClickListener(clickListener);
    }
}
