/*
 * Narrows the generic bind hook to a typed FunItemModel overload and makes unbind a no-op for
 * every cell holder.
 */
package com.bralerix.inputmethod.keyboard.ui.holder.fun.item;

import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;

/**
 * Base of the fun cell holders: the bound data is a FunItemModel.
 */
public abstract class FunItemHolder extends BaseViewHolder {

    @Override
    protected void bind(Object data) {
        // Data of any other type, including null, is ignored and the typed overload is not called.
        if (data instanceof FunItemModel) {
            bind((FunItemModel) data);
        }
    }

    protected abstract void bind(FunItemModel model);

    @Override
    protected void unbind() {
    }
}
