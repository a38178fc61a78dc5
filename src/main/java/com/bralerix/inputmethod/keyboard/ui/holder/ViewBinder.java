/*
 * Binds holders to the views of one root view and groups them by view id in a SparseArray of
 * ChildBinding. attach binds a holder to its view at once, then adds it to the group for that id
 * or starts a new group. bindAll and unbindAll then pass data or unbinding to every group in
 * ascending id order.
 */
package com.bralerix.inputmethod.keyboard.ui.holder;

import android.util.SparseArray;
import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.util.ViewFinder;

public class ViewBinder {

    protected View view;
    protected ViewFinder viewFinder;
    protected SparseArray<ChildBinding> children;


    public ViewBinder(View root) {
        view = root;
        viewFinder = new ViewFinder(root);
        children = new SparseArray<>();
    }

    public ViewBinder attach(int id, BaseViewHolder holder) {
        return attach(id, holder, false);
    }

    public ViewBinder attach(int id, BaseViewHolder holder, boolean force) {
        // A null holder is ignored, and this binder is still returned for chaining.
        if (holder != null) {

            // Id 0 binds the holder to the root view
            if (id == 0) {
                holder.bindView(viewFinder.rootView(), this);
            } else {
                holder.bindView(viewFinder.findChild(id).view(), this);
            }


            // A second holder on the same id joins the existing group. With force the group is
            // replaced, so bindAll and unbindAll no longer reach the holders it held.
            ChildBinding childBinding = children.get(id);
            if (force || childBinding == null) {
                children.put(id, new ChildBinding(holder));
            } else {
                childBinding.add(holder);
            }
        }

        return this;
    }

    /**
     * Shorthand for attaching a holder to the root view.
     */
    public ViewBinder attach(BaseViewHolder holder) {
        return attach(0, holder);
    }

    public void unbindAll() {
        for (int i = 0; i < children.size(); i++) {
            children.valueAt(i).unbind();
        }
    }

    public void bindAll(Object data) {
        for (int i = 0; i < children.size(); i++) {
            children.valueAt(i).bind(data);
        }
    }

    public View getView() {
        return view;
    }
}
