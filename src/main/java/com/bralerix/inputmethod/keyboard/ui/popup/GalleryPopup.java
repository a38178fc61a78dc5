/*
 * Slides a pager of gallery items up from the bottom of the keyboard, opening at the page index
 * passed in the intent. On close it slides the pager back down and then closes the POPUP_GALLERY
 * board. Tapping a page asks ImageShareHelper to open that item full screen, and while that viewer
 * is visible the back key closes it instead of this popup. An animating flag covers each slide,
 * and a back request during either slide closes the board without animating.
 */
package com.bralerix.inputmethod.keyboard.ui.popup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.utils.ResourceUtils;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.extra.ImageShareHelper;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.extra.NoOpAnimatorListener;
import com.bralerix.inputmethod.keyboard.ui.holder.ViewBinder;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel.base.BoardState;
import com.bralerix.whatsapp.gallery.GalleryAdapter;

public class GalleryPopup extends BoardState {
    private View rootView;
    private ViewPager viewPager;
    /**
     * Set from the "index" extra, or 0 if the extra is absent; a null intent leaves the previous
     * value.
     */
    private int index = 0;
    private boolean animating = false;

    @Override
    public View onCreateView(ViewGroup parent) {
        rootView = LayoutInflater.from(KeyboardViewHelper.getContext()).inflate(R.layout.popup_layout_gallery, null);
        new ViewBinder(rootView).bindAll(null);
        viewPager = (ViewPager) rootView.findViewById(R.id.gallery_viewpager);
        // One page per picture (or video) of the gallery; a tap opens it full screen.
        GalleryAdapter adapter = new GalleryAdapter(rootView.getContext());
        adapter.setGalleryModels(ImageShareHelper.getGalleryModels());
        adapter.setOnItemClickListener(pageClickListener);
        viewPager.setAdapter(adapter);
        rootView.findViewById(R.id.menu_back).setOnClickListener(backClickListener);
        return rootView;
    }

    @Override
    public void onPrepare(Intent intent) {
        if (intent != null) {
            index = intent.getIntExtra("index", 0);
        }
    }

    @Override
    public boolean isShowing() {
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            index = intent.getIntExtra("index", 0);
        }
    }

    @Override
    public void onShow() {
        // Jumps to the requested page before sliding in, so the slide already shows the right
        // item.
        viewPager.setCurrentItem(index);
        animateIn();
    }

    private void animateIn() {
        animating = true;
        // The view starts shifted down by the value from ResourceUtils.getPanelSlideDistance and
        // slides to its resting position over 400 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "translationY", ResourceUtils.getPanelSlideDistance(rootView.getResources()), 0);
        animator.setDuration(400);
        animator.addListener(new NoOpAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        animator.start();
    }

    private void animateOut() {
        // Back pressed during the slide-in or the slide-out closes the board at once.
        if (animating) {
            KeyboardViewHelper.closeBoard(PanelType.POPUP_GALLERY);
            return;
        }
        animating = true;
        // Slides down by the view's own height, for example 0 to 800 px for an 800 px tall view,
        // so it ends fully below its starting place before the board closes.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "translationY", 0, rootView.getHeight());
        animator.setDuration(400);
        animator.addListener(new NoOpAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                KeyboardViewHelper.closeBoard(PanelType.POPUP_GALLERY);
            }
        });
        animator.start();
    }

    @Override
    public boolean onBackPressed() {
        // ImagePopup.onClose clears isGalleryVisible, so the first back closes the full-screen
        // viewer and a second back slides this popup away.
        if (ImageShareHelper.isGalleryVisible) {
            ImageShareHelper.closeGallery();
        } else  {
            animateOut();
        }
        return true;
    }

    private View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked page must carry an Integer tag, which is passed to showGallery as the
            // item to open.
            ImageShareHelper.showGallery((Integer) v.getTag());
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the back key, this button does not check isGalleryVisible; it always slides
            // the popup out.
            animateOut();
        }
    };


}
