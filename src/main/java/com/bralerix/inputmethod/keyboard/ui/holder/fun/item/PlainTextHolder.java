/*
 * Binds a text cell in whats_app_text_color, showing the item's string if it is non-empty and
 * otherwise its int as a string resource id.
 */
package com.bralerix.inputmethod.keyboard.ui.holder.fun.item;

import android.text.TextUtils;
import android.widget.TextView;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;

public class PlainTextHolder extends FunItemHolder {

    @Override
    protected void bind(FunItemModel model) {
        TextView textView = viewHelper.findView(R.id.text_view).getTextView();
        textView.setTextColor(itemView.getResources().getColor(R.color.whats_app_text_color));

        String textString = model.dataItem.getString();
        int resId = model.dataItem.getInt();

        if (!TextUtils.isEmpty(textString)) {
            textView.setText(textString);
        } else if (resId != 0 && resId != -1) {
            textView.setText(resId);
        }
    }
}
