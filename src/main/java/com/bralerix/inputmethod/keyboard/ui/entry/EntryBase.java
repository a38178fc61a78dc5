/*
 * Base for menu entries bound to an EntryModel. onBind casts the bound data and passes it to bind,
 * and subclasses launch activities through startActivitySafely.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.content.Intent;

import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;
import com.bralerix.utils.ErrorLogger;

public abstract class EntryBase extends BaseViewHolder {

    @Override
    protected void onBind(Object data) {
        // Data of any other type throws ClassCastException here; null reaches bind as a null
        // model.
        bind((EntryModel)data);
    }

    @Override
    protected void onUnbind() {

    }

    public abstract void bind(EntryModel model);


    /**
     * Changes the caller's intent by adding the flags, and reports any launch failure, such as no
     * app handling the intent, instead of rethrowing it.
     */
    protected void startActivitySafely(Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            viewHelper.getContext().startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.report("open activity failed", e);
        }
    }
}
