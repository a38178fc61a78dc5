/*
 * Shows a text category tab as a bold, centred label and colours it when that category is
 * selected. bindTab stores the tab position, builds the label from the model's resource string and
 * subscribes to the event bus. On FUN_TAB_CHECK_SELECT for a TEXT category, the label takes the
 * select colour if the event's position matches and the normal colour otherwise. unbind ends the
 * subscription.
 */
package com.bralerix.inputmethod.keyboard.ui.holder.fun.tab;

import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunCategoryModel;
import com.bralerix.utils.DisplayUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TextTabHolder extends FunTabHolder {

    private int position;
    private TextView textView;

    @Override
    protected void bindTab(FunCategoryModel model) {
        position = model.getPosition();
        int padding = DisplayUtils.dpToPx(viewHelper.getContext(), 12.0F);
        textView = new TextView(viewHelper.getContext());
        textView.setText((String) model.getResData());
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setGravity(Gravity.CENTER);
        // Only start and end padding are set to 12 dp converted to pixels; top and bottom keep the
        // view's own values.
        textView.setPaddingRelative(padding, textView.getPaddingTop(), padding, textView.getPaddingBottom());
        // Every label starts in the normal colour until a selection event arrives.
        textView.setTextColor(itemView.getResources().getColor(R.color.emoji_tab_item_normal_color));
        viewHelper.addView(textView);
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
            if (category.getCategoryType() == FunCategoryModel.PresentType.TEXT) {
                if (position == category.getPosition()) {
                    textView.setTextColor(itemView.getResources().getColor(R.color.emoji_tab_item_select_color));
                } else {
                    textView.setTextColor(itemView.getResources().getColor(R.color.emoji_tab_item_normal_color));
                }
            }
        }
    }
}
