/*
 * Builds an emoji category tab as an icon button and highlights it when that category is selected.
 * bindTab records the tab position, picks the icon from emojiTabIcons by the model's resource data
 * and subscribes to the event bus. On each FUN_TAB_CHECK_SELECT event for an EMOJI_IMAGE category,
 * the button is selected only when the event's position equals this tab's. unbind ends the
 * subscription, so binds and unbinds must alternate.
 */
package com.bralerix.inputmethod.keyboard.ui.holder.fun.tab;

import android.widget.ImageButton;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunCategoryModel;
import com.bralerix.inputmethod.keyboard.ui.extra.FunViewFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmojiTabHolder extends FunTabHolder {

    private int position;
    private ImageButton iconButton;

    /**
     * Indexed by the int in the model's resource data, so that value must be 0 to 18. Any other
     * value throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] emojiTabIcons = new int[] {
            R.drawable.emoji_tab_recent,
            R.drawable.emoji_tab_people,
            R.drawable.emoji_tab_nature,
            R.drawable.emoji_tab_cake,
            R.drawable.emoji_tab_basketball,
            R.drawable.emoji_tab_places,
            R.drawable.emoji_tab_objects,
            R.drawable.emoji_tab_symbols,
            R.drawable.emoji_tab_flag,
            R.drawable.emoji_tab_people,
            R.drawable.emoji_tab_nature,
            R.drawable.emoji_tab_cake,
            R.drawable.emoji_tab_basketball,
            R.drawable.emoji_tab_places,
            R.drawable.emoji_tab_objects,
            R.drawable.emoji_tab_symbols,
            R.drawable.emoji_tab_flag,
            R.drawable.h_emoji_emoticon_raw_pressed,
            R.drawable.h_emoji_font_raw_pressed
    };

    @Override
    protected void bindTab(FunCategoryModel model) {
        position = model.getPosition();

        iconButton = new ImageButton(itemView.getContext());
        // A non-clickable button lets touches pass through to the tab item. The normal and select
        // colours are handed to setButtonIconStates together with the icon.
        iconButton.setClickable(false);
        iconButton.setBackgroundResource(R.color.transparent);
        FunViewFactory.setButtonIconStates(itemView.getContext(), iconButton,
                emojiTabIcons[(int) model.getResData()],
                itemView.getResources().getColor(R.color.emoji_tab_item_normal_color),
                itemView.getResources().getColor(R.color.emoji_tab_item_select_color));

        viewHelper.addView(iconButton);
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
            // Events for other category types leave this button's selected state unchanged.
            if (category.getCategoryType() == FunCategoryModel.PresentType.EMOJI_IMAGE) {
                iconButton.setSelected(category.getPosition() == position);
            }
        }
    }
}
