/*
 * Groups several holders under one child id so a ViewBinder can bind or release them with a single
 * call, iterating in attachment order.
 */
package com.bralerix.inputmethod.keyboard.ui.holder;

import java.util.ArrayList;
import java.util.List;

/**
 * The holders a ViewBinder attached to one child id, bound and released together in the order
 * they were attached.
 */
class ChildBinding {

    private final List<BaseViewHolder> holders = new ArrayList<>();

    /**
     * Built with its first holder, so a binding never has zero holders.
     */
    ChildBinding(BaseViewHolder holder) {
        holders.add(holder);
    }

    void add(BaseViewHolder holder) {
        holders.add(holder);
    }

    /** Releases every holder. */
    void unbind() {
        for (BaseViewHolder holder : holders) {
            holder.performUnbind();
        }
    }

    void bind(Object data) {
        for (BaseViewHolder holder : holders) {
            holder.performBind(data);
        }
    }
}
