/*
 * The adapter asks a subclass for one ViewBinder per new holder and binds each item through it
 * with bindAll. The bound flag pairs every bindAll with exactly one unbindAll, whether the holder
 * is rebound to another position or recycled. setItems and addItems replace dataList with a new
 * list instead of changing it in place.
 */
package com.bralerix.inputmethod.keyboard.ui.view.emoji.content;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.ui.holder.ViewBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView whose cells are built and bound with ViewBinders.
 */
public class KikaRecyclerView extends RecyclerView {

    public KikaRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the binder of one cell with its view. */
    public static class BinderHolder extends RecyclerView.ViewHolder {
        /**
         * Lives as long as its holder and is reused for every item bound into it.
         */
        final ViewBinder binder;
        /**
         * True from bindAll until the next unbindAll, so a binder is never unbound twice or before
         * its first bind.
         */
        boolean bound;

        BinderHolder(View itemView, ViewBinder binder) {
            super(itemView);
            this.binder = binder;
        }
    }

    /**
     * Adapter over a list of items; subclasses build one ViewBinder per view type. Each cell view
     * carries its position as its tag.
     */
    public abstract static class ItemAdapter<T> extends RecyclerView.Adapter<BinderHolder> {

        protected List<T> dataList = new ArrayList<>();

        protected abstract ViewBinder onCreateBinder(ViewGroup parent, int viewType);

        @Override
        public BinderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewBinder binder = onCreateBinder(parent, viewType);
            View view = binder.getView();
            // RecyclerView.ViewHolder rejects a null itemView, so a binder without a view gets an
            // empty placeholder.
            if (view == null) {
                view = new View(parent.getContext());
            }
            return new BinderHolder(view, binder);
        }

        @Override
        public void onBindViewHolder(BinderHolder holder, int position) {
            // A holder can be rebound without being recycled first, so the old item is unbound
            // here.
            if (holder.bound) {
                holder.binder.unbindAll();
            }
            // The tag is the position at bind time. addItems only appends, so the tags of cells
            // already bound stay correct.
            holder.itemView.setTag(position);
            holder.binder.bindAll(dataList.get(position));
            holder.bound = true;
        }

        @Override
        public void onViewRecycled(BinderHolder holder) {
            if (holder.bound) {
                // ViewBinder.show releases the holders bound to the cell.
                holder.binder.unbindAll();
                holder.bound = false;
            }
        }

        @Override
        public int getItemCount() {
            // dataList is protected, so a subclass may set it to null, which counts as empty.
            return dataList == null ? 0 : dataList.size();
        }

        public T getItem(int position) {
            return dataList.get(position);
        }

        public void setItems(List<T> items) {
            // Copies the items, so later changes to the caller's list do not reach the adapter. A
            // null list gives an empty adapter.
            dataList = new ArrayList<>();
            if (items != null) {
                dataList.addAll(items);
            }
            notifyDataSetChanged();
        }

        public void addItems(List<T> items) {
            if (items != null && !items.isEmpty()) {
                // A copy: the list a subclass was given may belong to someone else.
                List<T> list = dataList == null ? new ArrayList<T>() : new ArrayList<>(dataList);
                int start = list.size();
                list.addAll(items);
                dataList = list;
                // Only the new range is announced. For example, 10 existing items plus 5 new ones
                // gives start 10 and count 5.
                notifyItemRangeInserted(start, items.size());
            }
        }
    }
}
