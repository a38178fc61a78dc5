/*
 * Tab in the fun panel's bottom bar for one FunType. A tap switches the container view to this
 * tab's type, then posts a FUN_BOTTOM_CHECK_SELECT event on the default EventBus. Every registered
 * tab, this one included, receives that event on the main thread. Each tab marks itself selected
 * only when the event carries its own type, so tabs of other types are deselected. bind registers
 * the tab with the bus and unbind unregisters it, so only bound tabs take part.
 */
package com.bralerix.inputmethod.keyboard.ui.holder.fun.bottom;

import android.view.View;
import android.widget.ImageButton;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunModel;
import com.bralerix.inputmethod.keyboard.ui.view.emoji.FunContainerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FunBottomTab extends BaseViewHolder {

    private final FunModel.FunType funType;
    private ImageButton button;
    /**
     * Cached lookup result, filled by getContainerView.
     */
    private FunContainerView containerView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final FunContainerView containerView = getContainerView();
            if (containerView != null) {
                containerView.switchType(funType);
            }
            EventBus.getDefault().post(new FunEvent(FunEvent.EventType.FUN_BOTTOM_CHECK_SELECT,
                    funType));
            button.setSelected(true);
        }
    };

    public FunBottomTab(FunModel.FunType funType) {
        this.funType = funType;
    }

    /**
     * Finds the container by id from the root of this item's view hierarchy and caches it. If the
     * lookup returns null, nothing is cached and the next click tries again.
     */
    private FunContainerView getContainerView() {
        if (containerView == null) {
            containerView = (FunContainerView) viewHelper.getView().getRootView().findViewById(R.id.container_view);
        }
        return containerView;
    }

    @Override
    protected void bind(Object data) {
        button = viewHelper.findView(R.id.fun_bottom_image).getButton();
        button.setOnClickListener(clickListener);
        // Registration comes after button is assigned, because onMessageEvent dereferences button.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void unbind() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent funEvent) {
        if (funEvent.type == FunEvent.EventType.FUN_BOTTOM_CHECK_SELECT) {
            // Reference comparison with this tab's type. A tab that was hidden is also made
            // visible on any selection event.
            button.setSelected(funEvent.data == funType);
            if (button.getVisibility() != View.VISIBLE) {
                button.setVisibility(View.VISIBLE);
            }
        }
    }
}
