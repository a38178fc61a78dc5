/*
 * Builds the views and binders for a row of round icon entries. getDefaultEntries produces the
 * entry models and stores their count in entryCount. createEntryContainer turns each model into a
 * fixed-width RelativeLayout holding one centered, white-tinted image. bindEntryModel then wraps
 * such a view in a ViewBinder and attaches the entry handler that matches the model's type.
 * menuOpen and entryCount are public static fields, so every caller in the process reads and
 * writes the same values.
 */
package com.bralerix.inputmethod.keyboard.ui.extra;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.entry.FacebookEntry;
import com.bralerix.inputmethod.keyboard.ui.module.entry.GalleryEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.InstagramEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.AlbumEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.MatchEntry;
import com.bralerix.inputmethod.keyboard.ui.module.entry.RateEntry;
import com.bralerix.inputmethod.keyboard.ui.module.entry.SendEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.ThemeShortcutEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.VoiceEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.WallpaperEntry;
import com.bralerix.inputmethod.keyboard.ui.holder.ViewBinder;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;

import java.util.ArrayList;
import java.util.List;

public class EntryMenuFactory {

    /**
     * Written only by getDefaultEntries, and overwritten with the new list's size on each call. It
     * is 3 after a call and 0 before any call.
     */
    public static int entryCount = 0;

    /**
     * Not read or written in this file; as a public static it holds one value shared across the
     * whole process.
     */
    public static boolean menuOpen = false;

    /**
     * The width comes from the function_menu_item_width dimension and the height wraps the image.
     * The params are LinearLayout params, so they take effect when the container is added to a
     * LinearLayout.
     */
    public static View createEntryContainer(EntryModel model, Context context) {
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.function_menu_item_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout container = new RelativeLayout(context);
        container.setLayoutParams(rootParams);
        // The child image carries the id entry_image_button, so it can be found again inside the
        // returned container.
        container.addView(createEntryImage(model, context));
        return container;
    }

    /**
     * A new ViewBinder is made on every call and is never null. MENU_GALLERY_IMAGE and
     * MENU_GALLERY_VIDEO share GalleryEntry. A type with no case returns the binder with nothing
     * attached or bound. For the defaults, MENU_BG_ALBUM gets AlbumEntry, MENU_FB gets
     * FacebookEntry and MENU_INS gets InstagramEntry.
     */
    public static ViewBinder bindEntryModel(View umbrella, EntryModel model) {
        ViewBinder binder = new ViewBinder(umbrella);
        switch (model.entryType()) {
            case MENU_SETTING:
                binder.attach(new ThemeShortcutEntry())
                        .bindAll(model);
                break;
            case MENU_GALLERY_IMAGE:
            case MENU_GALLERY_VIDEO:
                binder.attach(new GalleryEntry())
                        .bindAll(model);
                break;
            case MENU_SEND:
                binder.attach(new SendEntry())
                        .bindAll(model);
                break;
            case MENU_RATE:
                binder.attach(new RateEntry())
                        .bindAll(model);
                break;
            case MENU_VOICE:
                binder.attach(new VoiceEntry())
                        .bindAll(model);
                break;
            case MENU_FB:
                binder.attach(new FacebookEntry())
                        .bindAll(model);
                break;
            case MENU_INS:
                binder.attach(new InstagramEntry())
                        .bindAll(model);
                break;
            case MENU_WALLPAPER:
                binder.attach(new WallpaperEntry())
                        .bindAll(model);
                break;
            case MENU_BG_ALBUM:
                binder.attach(new AlbumEntry())
                        .bindAll(model);
                break;
            case MENU_GAME:
                binder.attach(new MatchEntry())
                        .bindAll(model);
                break;
            default:
                break;
        }
        return binder;
    }

    /**
     * Each call returns a new list in the order MENU_BG_ALBUM, MENU_FB, MENU_INS. As a side effect
     * it sets entryCount to the list size.
     */
    public static List<EntryModel> getDefaultEntries() {
        List<EntryModel> entries = new ArrayList<>();
        entries.add(new EntryModel(EntryModel.EntryType.MENU_BG_ALBUM,
                R.drawable.ic_menu_bg_album));
        entries.add(new EntryModel(EntryModel.EntryType.MENU_FB,
                R.drawable.ic_menu_fb));
        entries.add(new EntryModel(EntryModel.EntryType.MENU_INS,
                R.drawable.ic_menu_ins));
        entryCount = entries.size();
        return entries;
    }

    /**
     * CENTER_IN_PARENT places the image in the middle of its container. ScaleType.CENTER draws the
     * drawable at its own size without scaling. The icon from the model's resource id is re-tinted
     * with R.color.white, and button_circle_bg is drawn behind it.
     */
    private static View createEntryImage(EntryModel model, Context context) {
        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(rootParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setId(R.id.entry_image_button);
        imageView.setImageDrawable(FunViewFactory.createTintedDrawable(
                context,
                model.getResourceId(),
                R.color.white));
        imageView.setBackgroundResource(R.drawable.button_circle_bg);

        return imageView;
    }

    /**
     * All four callbacks are empty, so a subclass overrides only the animator events it needs.
     */
    public static class NoOpAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
