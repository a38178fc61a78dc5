/*
 * Builds the fun panel's category tab views and bottom buttons, plus the models behind them.
 * getDefaultFunModels creates the emoji, GIF and emoticon models and records content models in a
 * static map that getContentMap hands out. createBottomButton makes an ImageButton per model whose
 * icon swaps tint when selected or pressed, and bindFunModel attaches a FunBottomTab to that
 * button. createCategoryView picks a tab view and holder from the category type. getContentHeight
 * and getEmojiColumnCount derive page size from the keyboard dimensions in KeyboardViewHelper.
 */
package com.bralerix.inputmethod.keyboard.ui.extra;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.IMEApplication;
import com.bralerix.inputmethod.keyboard.ui.holder.ViewBinder;
import com.bralerix.inputmethod.keyboard.ui.holder.fun.bottom.FunBottomTab;
import com.bralerix.inputmethod.keyboard.ui.holder.fun.tab.EmojiTabHolder;
import com.bralerix.inputmethod.keyboard.ui.module.fun.tab.ResTabHolder;
import com.bralerix.inputmethod.keyboard.ui.holder.fun.tab.StickerTabHolder;
import com.bralerix.inputmethod.keyboard.ui.holder.fun.tab.TextTabHolder;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunCategoryModel;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunContentModel;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunModel;
import com.bralerix.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunViewFactory {

    /**
     * Filled only by getDefaultFunModels, one entry per fun type. A later call replaces entries of
     * the same type rather than adding duplicates. getContentMap returns this map itself, so all
     * callers share it.
     */
    private static Map<FunModel.FunType, FunContentModel> contentByType = new HashMap<>();

    /**
     * colorResId is a color resource id, not an ARGB value; it is resolved first. BitmapUtils
     * tints the bitmap, and wrapping it with the context's resources gives the drawable their
     * display density.
     */
    public static Drawable createTintedDrawable(Context context, int resId, int colorResId) {
        int color = context.getResources().getColor(colorResId);
        Resources resources = context.getResources();
        return new BitmapDrawable(resources, BitmapUtils.createTintedBitmap(resources, resId, color));
    }

    /**
     * Returns null for a category type with no case. URL_IMAGE inflates fun_tab_image and attaches
     * StickerTabHolder to its image_view child. TEXT, RES_IMAGE and EMOJI_IMAGE each wrap a bare
     * FrameLayout and attach their holder to that root.
     */
    public static View createCategoryView(Context context, FunCategoryModel model) {
        View result = null;
        switch (model.getCategoryType()) {
            case TEXT:
                result = new FrameLayout(context);
                new ViewBinder(result)
                        .attach(new TextTabHolder())
                        .bindAll(model);
                break;
            case URL_IMAGE:
                result = View.inflate(context, R.layout.fun_tab_image, null);
                new ViewBinder(result)
                        .attach(R.id.image_view, new StickerTabHolder())
                        .bindAll(model);
                break;
            case RES_IMAGE:
                result = new FrameLayout(context);
                new ViewBinder(result)
                        .attach(new ResTabHolder())
                        .bindAll(model);
                break;
            case EMOJI_IMAGE:
                result = new FrameLayout(context);
                new ViewBinder(result)
                        .attach(new EmojiTabHolder())
                        .bindAll(model);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Each button is emoji_bottom_item_width wide and fills the bar's height through LinearLayout
     * params. The transparent background leaves only the state icon visible. The id
     * fun_bottom_image lets the button be found again.
     */
    public static View createBottomButton(FunModel model, Context context) {
        int emojiItemWidth = context
                .getResources().getDimensionPixelOffset(R.dimen.emoji_bottom_item_width);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                emojiItemWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ImageButton imageButton = new ImageButton(context);
        imageButton.setBackgroundResource(R.color.transparent);
        imageButton.setLayoutParams(layoutParams);
        imageButton.setId(R.id.fun_bottom_image);
        setButtonIcon(context, imageButton, model.getResourceId());
        return imageButton;
    }

    /**
     * Only the emoji, GIF and emoticon types get a FunBottomTab, built with the model's own type.
     * Any other type returns the binder with nothing attached.
     */
    public static ViewBinder bindFunModel(View umbrella, FunModel model) {
        ViewBinder binder = new ViewBinder(umbrella);
        switch (model.getFunType()) {
            case FUN_TYPE_EMOJI:
            case FUN_TYPE_GIF:
            case FUN_TYPE_EMOTICON:
                binder.attach(new FunBottomTab(model.getFunType()))
                        .bindAll(model);
                break;
            default:
                break;
        }
        return binder;
    }

    /**
     * Builds emoji, GIF and emoticon models and registers them in contentByType as a side effect.
     */
    public static List<FunModel> getDefaultFunModels() {
        List<FunModel> funModels = new ArrayList<>();
        funModels.add(
                new FunModel.FunModelBuilder(FunModel.FunType.FUN_TYPE_EMOJI)
                        .setResourceId(R.drawable.emoji_bottom_emoji)
                        .build());
        funModels.add(
                new FunModel.FunModelBuilder(FunModel.FunType.FUN_TYPE_GIF)
                        .setResourceId(R.drawable.emoji_bottom_gif)
                        .build());
        funModels.add(
                new FunModel.FunModelBuilder(FunModel.FunType.FUN_TYPE_EMOTICON)
                        .setResourceId(R.drawable.emoji_bottom_emotion)
                        .build());

        // A model goes into contentByType only if its runtime class is a FunContentModel, and the
        // instanceof check guards the cast. The list itself is returned whole either way.
        for (FunModel funModel : funModels) {
            if (funModel instanceof FunContentModel) {
                contentByType.put(funModel.getFunType(), (FunContentModel) funModel);
            }
        }
        return funModels;
    }

    /**
     * Uses emoji_tab_item_normal_color for the normal state and primary_color for the selected and
     * pressed states.
     */
    public static void setButtonIcon(Context context,
                                     ImageButton button, int iconResId) {

        setButtonIconStates(context, button, iconResId,
                context.getResources().getColor(R.color.emoji_tab_item_normal_color),
                context.getResources().getColor(R.color.primary_color));
    }

    /**
     * Two tinted bitmaps are made from the one icon: one in normalColor and one in selectedColor.
     */
    public static void setButtonIconStates(Context context, ImageButton button,
                                           int iconResId, int normalColor, int selectedColor) {
        Resources resources = context.getResources();
        BitmapDrawable normalDrawable =
                new BitmapDrawable(resources,
                        BitmapUtils.createTintedBitmap(resources, iconResId, normalColor));
        BitmapDrawable selectedDrawable =
                new BitmapDrawable(resources,
                        BitmapUtils.createTintedBitmap(resources, iconResId, selectedColor));
        StateListDrawable stateListDrawable = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states match. The empty state set matches
        // every state, so it is added last as the fallback. If it came first, the selected tint
        // would never show.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        button.setImageDrawable(stateListDrawable);
    }

    public static Map<FunModel.FunType, FunContentModel> getContentMap() {
        return contentByType;
    }

    /** The height of a fun page: the board less its bottom bar and its category tabs. */
    public static int getContentHeight() {
        Resources res = IMEApplication.getInstance().getResources();
        // Subtracts the bottom bar and the category tab heights from the top height. For example,
        // a top height of 800 with a 100 bar and 120 of tabs gives 580.
        return KeyboardViewHelper.getTopHeight() - res.getDimensionPixelOffset(R.dimen.emoji_bottom_bar_height)
                - res.getDimensionPixelOffset(R.dimen.fun_tab_height);
    }

    /**
     * Integer division drops the remainder. A 1080 board with a 120 container gives 9 columns, and
     * a 1000 board gives 8. A zero container size would throw ArithmeticException.
     */
    public static int getEmojiColumnCount() {
        int whatsappEmojiWidth = IMEApplication.getInstance().getResources()
                .getDimensionPixelOffset(R.dimen.emoji_icon_whatsapp_container_size);
        return KeyboardViewHelper.getBoardWidth() / whatsappEmojiWidth;
    }
}
