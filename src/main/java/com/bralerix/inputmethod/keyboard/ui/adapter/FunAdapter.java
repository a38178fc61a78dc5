/*
 * Shows the items of the keyboard fun panels in one recycler view and picks a view and its holders
 * from each model's dataType. The item kinds are plain text, stickers, emoji icons, emoji text,
 * two kinds of GIF and fun text. The adapter is itself the click listener for every item view it
 * builds, and the long-click listener for emoji items. It reads the position from the clicked
 * view's tag and forwards the event to the listener stored on that position's model. For that to
 * work, a clicked view's tag must hold its Integer position by the time the click arrives.
 */
package com.bralerix.inputmethod.keyboard.ui.adapter;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.holder.ViewBinder;
import com.bralerix.inputmethod.keyboard.ui.holder.fun.item.ClickableHolder;
import com.bralerix.inputmethod.keyboard.ui.holder.fun.item.EmojiIconHolder;
import com.bralerix.inputmethod.keyboard.ui.holder.fun.item.EmojiTextHolder;
import com.bralerix.inputmethod.keyboard.ui.holder.fun.item.FunStickerHolder;
import com.bralerix.inputmethod.keyboard.ui.holder.fun.item.FunTextHolder;
import com.bralerix.inputmethod.keyboard.ui.holder.fun.item.GifItemHolder;
import com.bralerix.inputmethod.keyboard.ui.holder.fun.item.LocalGifHolder;
import com.bralerix.inputmethod.keyboard.ui.holder.fun.item.PlainTextHolder;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.inputmethod.keyboard.ui.view.emoji.content.KikaRecyclerView;
import com.bralerix.utils.DisplayUtils;
import com.bralerix.widget.RatioTextView;

public class FunAdapter extends KikaRecyclerView.ItemAdapter<FunItemModel> implements View.OnClickListener, View.OnLongClickListener {

    @Override
    public int getItemViewType(int position) {
        // The model's dataType is used directly as the view type, so the values 1 to 7 tested in
        // onCreateBinder must match the types the models carry.
        return dataList.get(position).dataType;
    }

    @Override
    protected ViewBinder onCreateBinder(ViewGroup parent, int viewType) {
        ViewBinder viewHolder = null;
        // Types 1 and 7 share the text layout but bind with different holders, and types 5 and 6
        // do the same with the GIF layout.
        if (viewType == 1) {
            View view = View.inflate(parent.getContext(), R.layout.fun_content_item_text, null);
            view.setOnClickListener(this);
            viewHolder = new ViewBinder(view)
                    .attach(new PlainTextHolder());
        } else if (viewType == 2) {
            View view = View.inflate(parent.getContext(), R.layout.fun_content_item_image, null);
            view.setOnClickListener(this);
            viewHolder = new ViewBinder(view)
                    .attach(new FunStickerHolder())
                    .attach(new ClickableHolder(this));
        } else if (viewType == 3) {
            // Emoji icons are built in code as a wrap-content image with 8dp padding on every
            // side. Types 3 and 4 are the only ones that also get a long-click listener.
            ImageView imageView = new ImageView(parent.getContext());
            int padding = DisplayUtils.dpToPx(parent.getContext(), 8.f);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setOnClickListener(this);
            imageView.setOnLongClickListener(this);
            viewHolder = new ViewBinder(imageView)
                    .attach(new EmojiIconHolder())
                    .attach(new ClickableHolder(this));
        } else if (viewType == 4) {
            // Emoji text cells fill the row width with 28dp text centred and a ratio of 1 set on
            // the RatioTextView.
            RatioTextView textView = new RatioTextView(parent.getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            textView.setRatio(1.f);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(this);
            textView.setOnLongClickListener(this);
            viewHolder = new ViewBinder(textView)
                    .attach(new EmojiTextHolder())
                    .attach(new ClickableHolder(this));
        } else if (viewType == 5) {
            View view = View.inflate(parent.getContext(), R.layout.keyboard_gif_item, null);
            view.setOnClickListener(this);
            viewHolder = new ViewBinder(view)
                    .attach(new GifItemHolder());
        } else if (viewType == 6) {
            View view = View.inflate(parent.getContext(), R.layout.keyboard_gif_item, null);
            view.setOnClickListener(this);
            viewHolder = new ViewBinder(view)
                    .attach(new LocalGifHolder());
        } else if (viewType == 7) {
            View view = View.inflate(parent.getContext(), R.layout.fun_content_item_text, null);
            view.setOnClickListener(this);
            viewHolder = new ViewBinder(view)
                    .attach(new FunTextHolder());
        } else {
            // Any other view type falls back to a binder that wraps no view.
            viewHolder = new ViewBinder(null);
        }
        return viewHolder;
    }

    @Override
    public void onClick(View view) {
        // The tag is unboxed straight to int. The event is then dropped if the position is past
        // the end of the list (e.g. pos 5 with size 5) or if that model has no listener.
        int pos = (int) view.getTag();
        if (dataList != null && pos < dataList.size() && dataList.get(pos).getOnClickListener() != null) {
            dataList.get(pos).getOnClickListener().onItemClick(view, pos, dataList.get(pos));
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // This uses the same lookup as onClick. Returning false when nothing handles the press
        // tells Android the long click was not consumed.
        int pos = (int) view.getTag();
        if (dataList != null && pos < dataList.size() && dataList.get(pos).getOnClickListener() != null) {
            return dataList.get(pos).getOnClickListener().onItemLongClick(view, pos, dataList.get(pos));
        }
        return false;
    }
}
