/*
 * Lists social entries in a keyboard recycler view. Each row is inflated from one layout and bound
 * by a single SocialItemHolder. The list passed to the constructor becomes the adapter's data as
 * is.
 */
package com.bralerix.inputmethod.keyboard.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.holder.ViewBinder;
import com.bralerix.inputmethod.keyboard.ui.holder.extra.SocialItemHolder;
import com.bralerix.inputmethod.keyboard.ui.model.SocialModel;
import com.bralerix.inputmethod.keyboard.ui.view.emoji.content.KikaRecyclerView;

import java.util.List;

public class SocialAdapter extends KikaRecyclerView.ItemAdapter<SocialModel> {

    private Context context;

    public SocialAdapter(Context context, List<SocialModel> data) {
        this.context = context;
        this.dataList = data;
    }

    @Override
    protected ViewBinder onCreateBinder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent without being attached, so it gets the recycler
        // view's layout params while the recycler view still adds it itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_social, parent, false);
        return new ViewBinder(v)
                .attach(new SocialItemHolder());
    }
}
