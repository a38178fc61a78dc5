/*
 * Popup option whose view comes from PopViewFactory content; each call to createView, and so each
 * show, also logs a keyboard_menu_setting trace event before the content's view is returned.
 */
package com.bralerix.inputmethod.keyboard.ui.option.pop.menu;

import android.content.Context;
import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.option.content.PopViewFactory;
import com.bralerix.inputmethod.keyboard.ui.option.content.PopViewContent;
import com.bralerix.inputmethod.keyboard.ui.option.pop.PopOptionView;
import com.bralerix.inputmethod.logging.TraceLogger;

public class MenuPopView extends PopOptionView {

    @Override
    protected View createView(Context context) {
        PopViewContent content = PopViewFactory.createContent(context);
        TraceLogger.logEvent(context, "keyboard_menu_setting", "selector", "item");
        return content.getView();
    }
}
