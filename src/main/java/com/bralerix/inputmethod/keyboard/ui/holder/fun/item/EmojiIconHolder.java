/*
 * Binds an emoji drawable into an image cell. When the settings have no effective context or that
 * context has no resources, the item's own resource id is set directly. Otherwise the drawable is
 * resolved through the effective context. Items whose index falls inside EmojiSkinTones.KEYS also
 * get the more-emoji background and may be swapped for a variant drawable found by name.
 */
package com.bralerix.inputmethod.keyboard.ui.holder.fun.item;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.android.inputmethod.latin.EmojiUtils;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.IMEApplication;
import com.bralerix.inputmethod.keyboard.emoji.EmojiSkinTones;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.inputmethod.keyboard.widget.FunKeyItem;
import com.bralerix.utils.DisplayUtils;

public class EmojiIconHolder extends FunItemHolder {

    @Override
    protected void bind(FunItemModel data) {
        FunKeyItem emojiItem = (FunKeyItem) data.dataItem;
        ImageView imageView = viewHelper.getImageView();
        // When the item or the image view is missing, nothing is bound and the view keeps its
        // previous image.
        if (!(emojiItem == null || imageView == null)) {
            KeyboardSettings appSettings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
            // Both checks guard the later getResources and getIdentifier calls on the effective
            // context.
            boolean loadLocalAssets = appSettings.getEffectiveContext() == null || appSettings.getEffectiveContext().getResources() == null;
            if (loadLocalAssets) {
                imageView.setImageResource(emojiItem.getIntValue());
                return;
            }
            imageView.setBackground(null);
            try {
                Context context = appSettings.getEffectiveContext();
                int resId = emojiItem.getIntValue();
                int index = emojiItem.getIndex();
                // An index of -1, or one at or past KEYS.length, skips both the variant lookup and
                // the background.
                if (index > -1 && index < EmojiSkinTones.KEYS.length) {
                    int modifier = KeyboardSettings.getEmojiMaskKeys(EmojiSkinTones.KEYS[index]);
                    // The lookup runs only for stored values above 127994. Smaller values keep the
                    // base id, but the item still gets the background below.
                    if (modifier > 127994) {
                        // The name is the emoji name for the code and style, then "_", then the
                        // value in lowercase hex; for example, 127995 gives the suffix "_1f3fb".
                        // getIdentifier returns 0 when no such drawable exists, and the base id is
                        // used instead.
                        resId = context.getResources().getIdentifier(EmojiUtils.emojiNameFromCode(emojiItem.getCode(), appSettings.getEmojiStyle()) + "_" + Integer.toHexString(modifier), "drawable", context.getPackageName());
                        if (resId == 0) {
                            resId = emojiItem.getIntValue();
                        }
                    }
                    imageView.setBackgroundResource(R.drawable.more_emoji_background);
                }
                // 8dp is converted to pixels with the application instance and applied on all four
                // sides.
                int padding = DisplayUtils.dpToPx(IMEApplication.getInstance(), 8);
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setImageDrawable(ContextCompat.getDrawable(context, resId));
            } catch (Exception e) {
                // The emoji drawable could not be loaded; leave the view as it is
            }
        }
    }
}
