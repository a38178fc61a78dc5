package com.bralerix.inputmethod.keyboard.ui.holder.fun.bottom;

import android.view.View;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.internal.KeyboardController;
import com.bralerix.inputmethod.keyboard.ui.extra.FunViewFactory;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;

/**
 * Back button of the emoji board. It closes the board and then resets the keyboard.
 */
public class EmojiBottomButton extends BaseViewHolder {

    @Override
    protected void bind(Object data) {
        FunViewFactory.setButtonIcon(itemView.getContext(), viewHelper.getButton(), R.drawable.emoji_bottom_back);
        viewHelper.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The board is closed first. The reset below only runs when a keyboard controller
                // exists.
                KeyboardViewHelper.closeBoard(PanelType.BOARD_EMOJI);
                final KeyboardController keyboardController = KeyboardViewHelper.getKeyboardController();
                // The controller can be null, for example when no keyboard has been created yet. In
                // that case only the board is closed.
                if (keyboardController != null) {
                    keyboardController.resetKeyboard();
                }
            }
        });
    }

    @Override
    protected void unbind() {

    }
}
