/*
 * Holder that makes the whole item view clickable and routes each tap through
 * ViewClickUtils.handleClick before the caller's listener.
 */
package com.bralerix.inputmethod.keyboard.ui.holder.fun.item;

import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;
import com.bralerix.utils.ViewClickUtils;

public class ClickableHolder extends BaseViewHolder {

    private View.OnClickListener wrappedListener;
    private View.OnClickListener clickListener;

    public ClickableHolder(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        // The wrapper is built once and reads clickListener at click time. With a null listener,
        // the shared handleClick call still runs.
        this.wrappedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewClickUtils.handleClick(v);
                if (ClickableHolder.this.clickListener != null) {
                    ClickableHolder.this.clickListener.onClick(v);
                }
            }
        };
    }

    @Override
    protected void bind(Object data) {
        viewHelper.getView().setOnClickListener(wrappedListener);
    }

    @Override
    protected void unbind() {

    }
}
