/*
 * Type-checks the bound data and forwards a FunCategoryModel to the abstract bindTab that
 * subclasses implement.
 */
package com.bralerix.inputmethod.keyboard.ui.holder.fun.tab;

import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunCategoryModel;

/**
 * Base of the category tab holders: the bound data is a FunCategoryModel.
 */
public abstract class FunTabHolder extends BaseViewHolder {

    @Override
    protected void bind(Object data) {
        // Anything else, null included, passes without a call to bindTab.
        if (data instanceof FunCategoryModel) {
            bindTab((FunCategoryModel) data);
        }
    }

    protected abstract void bindTab(FunCategoryModel model);
}
