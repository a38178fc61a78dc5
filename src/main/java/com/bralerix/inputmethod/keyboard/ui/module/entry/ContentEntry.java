/*
 * Binds a menu entry whose click hides the function menu, then runs the subclass's openContent.
 * The entry's enabled state and alpha follow hasContent, which is checked at bind and again on
 * every BG_MENU_OPEN event.
 */
package com.bralerix.inputmethod.keyboard.ui.module.entry;

import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.entry.EntryBase;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Menu entry that opens content of the phone. Each time the menu opens it is enabled only while
 * that content can be read, and dimmed otherwise.
 */
public abstract class ContentEntry extends EntryBase {

    /**
     * Set by bind; null before the first bind.
     */
    protected EntryModel model;

    protected abstract boolean hasContent();

    protected abstract void openContent();

    @Override
    public void bind(EntryModel model) {
        this.model = model;
        viewHelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new FunEvent(FunEvent.EventType.FUNCTION_MENU_HIDE, true));
                openContent();
            }
        });
        updateState();
        // EventBus throws if this instance is already registered, so every bind needs an onUnbind
        // before the next bind.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onUnbind() {
        EventBus.getDefault().unregister(this);
    }

    private void updateState() {
        boolean available = hasContent();
        viewHelper.setEnabled(available);
        // Unavailable entries are disabled through viewHelper and drawn at 0.4 alpha.
        view.setAlpha(available ? 1.0f : 0.4f);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event) {
        if (event.type == FunEvent.EventType.BG_MENU_OPEN) {
            updateState();
        }
    }
}
