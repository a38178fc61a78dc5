/*
 * Holder for the board option panel that acts only when the option menu asks to be dismissed. It
 * then hides the BOARD_OPTION panel and records a menu_back trace; binding and the menu shown and
 * hidden callbacks do nothing.
 */
package com.bralerix.inputmethod.keyboard.ui.background;

import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;
import com.bralerix.inputmethod.keyboard.ui.option.OptionMenuController;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.logging.TraceLogger;

public class BoardOptionHolder extends BaseViewHolder implements OptionMenuController.MenuListener {


    @Override
    protected void onBind(Object o) {

    }



    @Override
    protected void unbind() {

    }

    @Override
    public void onMenuShown() {

    }

    @Override
    public void onMenuHidden() {

    }

    @Override
    public void onDismissRequested() {

        KeyboardViewHelper.hidePanel(PanelType.BOARD_OPTION);

        TraceLogger.trace(view.getContext(), "keyboard_menu", "menu_back", "item");
    }
}
