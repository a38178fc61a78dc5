/*
 * Supplies the tag strip's cells. setTags copies a list of GifTag into the adapter's own list, and
 * each cell is a bold, centred TextView built in code. Binding sets the label, a colour that
 * depends on the selected position, and a click listener that passes the cell's current position
 * to onItemClick.
 */
package com.bralerix.widget.viewpagerindicator;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerix.model.keyboard.gif.GifTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Indicator cells labelled with GIF tag names; the selected one is drawn in the full label colour.
 */
public class TagIndicatorAdapter extends IndicatorAdapter {

    private final List<GifTag> tags = new ArrayList<>();

    public void setTags(List<GifTag> tags) {
        // The caller's list is copied, not kept, so later changes to it do not reach the adapter;
        // null acts as an empty list.
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
        notifyDataSetChanged();
    }

    @Override
    public PageItem getItem(int position) {
        return tags.get(position);
    }

    @Override
    public void clear() {
        tags.clear();
        // The selection goes with the tags, so a later list does not start with a stale
        // highlighted cell.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView label = new TextView(parent.getContext());
        // The padding is 12 dp on the sides and half that above and below; at density 3.0 this is
        // 36 px and 18 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                parent.getResources().getDisplayMetrics());
        label.setPadding(padding, padding / 2, padding, padding / 2);
        label.setGravity(Gravity.CENTER);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(label) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView label = (TextView) holder.itemView;
        GifTag tag = tags.get(position);
        // The label is the upper-cased name, or the key unchanged when there is no name. The
        // colour below keeps the RGB of labelColor and sets alpha to 0x80, so the default
        // 0xFF000000 becomes 0x80000000.
        label.setText(tag.name == null ? tag.key : tag.name.toUpperCase());
        // Unselected labels are drawn at half opacity.
        label.setTextColor(position == selectedPosition ? labelColor : (labelColor & 0x00FFFFFF) | 0x80000000);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind, so it follows moved
                // cells. It is -1 when the cell is no longer bound, and select ignores that.
                onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }
}
