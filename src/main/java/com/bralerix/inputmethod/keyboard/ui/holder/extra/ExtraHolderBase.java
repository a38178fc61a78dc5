/*
 * Base for view holders bound to an ExtraModel: bindData casts its data to ExtraModel and passes
 * it to bindModel, which subclasses implement, and unbind does nothing by default.
 */
package com.bralerix.inputmethod.keyboard.ui.holder.extra;

import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;
import com.bralerix.inputmethod.keyboard.ui.model.ExtraModel;

public abstract class ExtraHolderBase extends BaseViewHolder {

    public abstract void bindModel(ExtraModel model);

    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    @Override
    protected void bindData(Object data) {
        bindModel((ExtraModel) data);
    }

    @Override
    protected void unbind() {

    }
}
