/*
 * A plain ViewPager subclass for the gallery pages, with only the constructor XML inflation uses.
 */
package com.bralerix.whatsapp.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the full-size gallery pages (GalleryAdapter); layouts declare it by this name.
 */
public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
