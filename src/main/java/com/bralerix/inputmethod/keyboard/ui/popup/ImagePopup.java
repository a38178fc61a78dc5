/*
 * Full-screen viewer built on BasePopup that pages through the gallery models from
 * ImageShareHelper, starting at the "image_index" extra. A tap on a page toggles the bars, and
 * Send shares the file of whichever page is current.
 */
package com.bralerix.inputmethod.keyboard.ui.popup;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.extra.ImageShareHelper;
import com.bralerix.inputmethod.keyboard.ui.model.GalleryModel;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.whatsapp.gallery.GalleryAdapter;
import com.bralerix.whatsapp.gallery.GalleryViewPager;

import java.util.List;

public class ImagePopup extends BasePopup {
    private GalleryViewPager viewPager;
    private List<GalleryModel> galleryModels;
    private int imageIndex = 0;

    @Override
    public View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        viewPager = (GalleryViewPager) rootView.findViewById(R.id.gallery_viewpager);
        GalleryAdapter adapter = new GalleryAdapter(parent.getContext());
        // The viewer shows the models the gallery was opened with; Send shares from them.
        galleryModels = ImageShareHelper.getGalleryModels();
        adapter.setGalleryModels(galleryModels);
        adapter.setOnItemClickListener(clickListener);
        viewPager.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onPrepare(Intent intent) {
        // Read again in onNewIntent, so reopening the viewer with a new index moves to that page
        // on the next onResume.
        imageIndex = intent.getIntExtra("image_index", 0);
    }

    @Override
    public void onNewIntent(Intent intent) {
        imageIndex = intent.getIntExtra("image_index", 0);
    }

    @Override
    public void onResume() {
        // Applied on every resume, so coming back to the board resets the pager to imageIndex even
        // if the user had swiped elsewhere.
        viewPager.setCurrentItem(imageIndex);
        super.onResume();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.popup_layout_image;
    }

    @Override
    protected String getCurrentFilePath() {
        // The page shown now, which a swipe may have moved away from imageIndex.
        return galleryModels.get(viewPager.getCurrentItem()).filePath;
    }

    @Override
    protected PanelType getPopupType() {
        return PanelType.POPUP_IMAGE;
    }

    @Override
    public void onClose() {
        // GalleryPopup reads this flag to decide whether back closes this viewer or the gallery
        // itself.
        ImageShareHelper.isGalleryVisible = false;
    }


}
