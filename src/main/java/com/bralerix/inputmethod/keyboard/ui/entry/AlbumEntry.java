/*
 * Menu entry that, when tapped, asks the function menu to close, opens the album background board
 * and records a click event. Only the click listener is set on bind; the model is not read.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.logging.TraceLogger;

import org.greenrobot.eventbus.EventBus;

public class AlbumEntry extends EntryBase {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The true payload is read by MenuSwitchEntry as the animated flag, so the menu slides
            // shut instead of jumping closed.
            EventBus.getDefault().post(new FunEvent(FunEvent.EventType.FUNCTION_MENU_HIDE, true));
            KeyboardViewHelper.openBoardSimple(PanelType.BOARD_BG_ALBUM);
            TraceLogger.logEvent(viewHelper.getContext(), "keyboard_team_logo", "theme", "click");
        }
    };

    @Override
    public void bind(EntryModel model) {
        viewHelper.setOnClickListener(clickListener);
    }
}
