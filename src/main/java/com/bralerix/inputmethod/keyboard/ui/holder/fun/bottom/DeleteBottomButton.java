/*
 * Bottom-bar button that shows the delete icon and, on each tap, sends action 1 to the action
 * listener of the current keyboard view.
 */
package com.bralerix.inputmethod.keyboard.ui.holder.fun.bottom;

import android.view.View;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.extra.FunViewFactory;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

public class DeleteBottomButton extends BaseViewHolder {

    @Override
    protected void bind(Object data) {
        FunViewFactory.setButtonIcon(itemView.getContext(), viewHelper.getButton(), R.drawable.emoji_bottom_delete);
        viewHelper.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard view is fetched at click time, not at bind. A tap while no keyboard
                // view exists therefore does nothing instead of failing.
                final KeyboardView keyboardView = KeyboardViewHelper.getKeyboardView();
                if (keyboardView != null) {
                    keyboardView.getActionListener().performAction(1);
                }
            }
        });
    }

    @Override
    protected void unbind() {

    }
}
