/*
 * Tab holder for RES_IMAGE categories: bindTab remembers the category position, adds an ImageView
 * showing resData's drawable id and registers for FunEvents. Each FUN_TAB_CHECK_SELECT then marks
 * the image selected only for a RES_IMAGE category at the same position.
 */
package com.bralerix.inputmethod.keyboard.ui.module.fun.tab;

import android.widget.ImageView;

import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.holder.fun.tab.FunTabHolder;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunCategoryModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tab showing a drawable resource (the category's Integer resData); selected while its
 * category's page is shown.
 */
public class ResTabHolder extends FunTabHolder {

    private int position;
    private ImageView imageView;

    @Override
    protected void bindTab(FunCategoryModel model) {
        position = model.getPosition();
        imageView = new ImageView(itemView.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource((Integer) model.getResData());
        viewHelper.addView(imageView);
        // Registered last so the handler never runs before imageView exists; EventBus throws on a
        // second registration, so bindTab needs unbind in between.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void unbind() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event) {
        if (event.type == FunEvent.EventType.FUN_TAB_CHECK_SELECT) {
            FunCategoryModel category = (FunCategoryModel) event.data;
            // Worked: with tabs at positions 0, 1 and 2, an event for RES_IMAGE position 1 selects
            // tab 1 and clears the others; an event for a TEXT category changes none.
            if (category.getCategoryType() == FunCategoryModel.PresentType.RES_IMAGE) {
                imageView.setSelected(category.getPosition() == position);
            }
        }
    }
}
