/*
 * Voice input entry that hands a tap to the subtype switcher as a voice key press after closing
 * the menu. It stays visible only while VoiceInputChecker reports voice input as available, and it
 * checks again on each KEYBOARD_REFRESH event. It registers with EventBus in bind and unregisters
 * in onUnbind.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.voice.VoiceInputChecker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceEntry extends EntryBase {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // hide menu.
            EventBus.getDefault().post(new FunEvent(FunEvent.EventType.FUNCTION_MENU_HIDE, true));

            // The menu-hide event is posted first, so the menu starts closing before voice input
            // takes over.
            com.android.inputmethod.latin.SubtypeSwitcher.getInstance().onVoiceKeyPressed(LatinIME.getInstance());
        }
    };

    private void updateVoiceVisibility() {
        if (VoiceInputChecker.isVoiceInputAvailable()) {
            viewHelper.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the entry takes no space when voice input is
            // unavailable.
            viewHelper.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(EntryModel model) {
        viewHelper.setOnClickListener(clickListener);

        updateVoiceVisibility();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onUnbind() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event) {
        if (event.type == FunEvent.EventType.KEYBOARD_REFRESH) {
            // Availability is checked only at bind and on this event, so a change in between is
            // not shown until the next refresh.
            updateVoiceVisibility();
        }
    }
}
