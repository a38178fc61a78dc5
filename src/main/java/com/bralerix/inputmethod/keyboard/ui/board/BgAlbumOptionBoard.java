/*
 * Shows an option menu as an overlay across the keyboard, painted with the input board's
 * background drawable. onEnter must run before createView, because createView hands a new
 * BoardOptionHolder to the OptionMenuController made in onEnter and builds the overlay from it.
 * The ViewBinder made in createView is unbound in onClose, so createView must also come before
 * onClose. In between, onActivate and onPause forward to the menu's resume and pause, and while
 * registered on the EventBus the board repaints its root view when a background album is
 * generated.
 */
package com.bralerix.inputmethod.keyboard.ui.board;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.performance.PerformanceInfo;
import com.bralerix.inputmethod.keyboard.ui.board.base.BoardState;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.option.OptionMenuController;
import com.bralerix.inputmethod.keyboard.ui.option.OptionMenuProvider;
import com.bralerix.inputmethod.keyboard.ui.holder.ViewBinder;
import com.bralerix.inputmethod.keyboard.ui.background.BoardOptionHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BgAlbumOptionBoard extends BoardState {

    private OptionMenuProvider optionView;
    private ViewBinder optionHolder;

    @Override
    public View createView(ViewGroup parent) {
        BoardOptionHolder holder = new BoardOptionHolder();
        optionView.setHolder(holder);
        View overlay = optionView.createView(KeyboardViewHelper.getContext(), parent);
        overlay.setBackground(KeyboardViewHelper.getInputBoard().getBackgroundDrawable());
        // Covers the whole keyboard it is laid over, not only its cards.
        overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight()));

        optionHolder = new ViewBinder(overlay);
        // The holder is bound with null as its data, unlike FunctionBoard's keyboard binder, which
        // gets the board itself.
        optionHolder.attach(holder).bindAll(null);
        return overlay;
    }

    @Override
    public void onEnter(Intent intent) {
        optionView = new OptionMenuController();
        EventBus.getDefault().register(this);
        PerformanceInfo.getInstance().markMenuStart();
    }

    @Override
    public boolean isViewShown() {
        // Null-checked because the menu exists only after onEnter; before that the board reports
        // itself as not shown.
        return optionView != null && optionView.isShowing();
    }

    @Override
    public InstanceMode getInstanceType() {
        return InstanceMode.SINGLEINSTANCE;
    }

    @Override
    public void onActivate() {
        optionView.resume();
    }

    @Override
    public void onPause() {
        optionView.pause();
    }

    @Override
    public void onClose() {
        optionHolder.unbindAll();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event) {
        // Every other event type is ignored; the repaint picks up whatever background drawable the
        // input board holds at that moment.
        if (event.type == FunEvent.EventType.BG_ALBUM_GENERATED) {
            rootView.setBackground(KeyboardViewHelper.getInputBoard().getBackgroundDrawable());
        }
    }
}
