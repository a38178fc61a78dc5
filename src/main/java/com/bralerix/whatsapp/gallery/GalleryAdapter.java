/*
 * Feeds a ViewPager one full-size ImageView per gallery model. A model's in-memory thumbnail is
 * shown directly; otherwise Glide loads its file. instantiateItem builds and adds each page,
 * destroyItem removes it, and the page view itself is the key isViewFromObject matches.
 * setGalleryModels swaps the list and notifies the pager. Set the click listener before pages are
 * built, since each page takes it at creation.
 */
package com.bralerix.whatsapp.gallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.model.GalleryModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One full-size page per gallery model. Each page's tag is its position, so a click listener can
 * tell which model was tapped.
 */
public class GalleryAdapter extends PagerAdapter {

    private final Context context;
    /**
     * The list is held by reference, so it must not change outside without another
     * setGalleryModels or notifyDataSetChanged.
     */
    private List<GalleryModel> galleryModels = new ArrayList<>();
    private View.OnClickListener onItemClickListener;

    public GalleryAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list shows no pages.
     */
    public void setGalleryModels(List<GalleryModel> models) {
        // A null list becomes an empty one, so getCount never meets null.
        galleryModels = models == null ? new ArrayList<GalleryModel>() : models;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return galleryModels.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GalleryModel model = galleryModels.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Stored as an Integer, the index into the list current when the page was built.
        imageView.setTag(position);
        // Read at creation: pages built before setOnItemClickListener keep the listener they got,
        // possibly null.
        imageView.setOnClickListener(onItemClickListener);
        // The thumbnail wins over the file; a model with neither leaves the page blank.
        if (model.thumbnail != null) {
            imageView.setImageBitmap(model.thumbnail);
        } else if (model.filePath != null) {
            Glide.with(context)
                    .load(new File(model.filePath))
                    .placeholder(R.color.image_place_holder)
                    .into(imageView);
        }
        // The page fills the pager in both directions.
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so identity is the match.
        return view == object;
    }
}
