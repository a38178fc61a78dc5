/*
 * Binds a text cell in the theme's emojiBaseContainerColor: centered, 14sp and multi-line. It
 * prefers the item's string and falls back to its int, used as a string resource id.
 */
package com.bralerix.inputmethod.keyboard.ui.holder.fun.item;

import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.background.ThemeManager;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;

public class FunTextHolder extends FunItemHolder {
    private static final String TAG = FunTextHolder.class.getSimpleName();

    @Override
    protected void bind(FunItemModel model) {
        TextView textView = viewHelper.findView(R.id.text_view).getTextView();
        textView.setTextColor(ThemeManager.getInstance().getIntOrZero("emojiBaseContainerColor"));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setSingleLine(false);
        if (!TextUtils.isEmpty(model.dataItem.getString())) {
            textView.setText(model.dataItem.getString());
        } else if (model.dataItem.getInt() != 0 && model.dataItem.getInt() != -1) {
            textView.setText(model.dataItem.getInt());
        } else {
            Log.e(TAG, "bind error model");
        }
    }
}
