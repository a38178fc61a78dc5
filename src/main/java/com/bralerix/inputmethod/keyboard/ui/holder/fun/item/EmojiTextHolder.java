/*
 * Binds an emoji as text taken from EmojiPanelLoader, in whats_app_text_color. When emoji-font
 * mode is on with the font style, or the item is flagged, the cell's background is reset. Items
 * whose index lies inside EmojiSkinTones.KEYS then get the more-emoji background. If the stored
 * value for that key is above 127994, that code point is appended to the text.
 */
package com.bralerix.inputmethod.keyboard.ui.holder.fun.item;

import android.widget.TextView;

import com.android.inputmethod.latin.utils.CodePointUtils;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.emoji.EmojiSkinTones;
import com.bralerix.inputmethod.keyboard.settings.EmojiPanelLoader;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.model.fun.EmojiModel;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.inputmethod.keyboard.widget.FunKeyItem;

public class EmojiTextHolder extends FunItemHolder {

    @Override
    protected void bind(FunItemModel data) {
        FunKeyItem emojiItem = (FunKeyItem) data.dataItem;
        TextView textView = viewHelper.getTextView();
        if (!(emojiItem == null || textView == null)) {
            String emojiText = EmojiPanelLoader.getEmojiText(emojiItem);
            textView.setTextColor(viewHelper.getActivityContext().getResources().getColor(R.color.whats_app_text_color));
            textView.setText(emojiText);
            // Outside this case, only the text and its color are set.
            if ((EmojiModel.isUsingEmojiFont && EmojiModel.isFontStyleEmoji) || emojiItem.isFlagged()) {
                textView.setBackground(null);
                int index = emojiItem.getIndex();
                if (index > -1 && index < EmojiSkinTones.KEYS.length) {
                    int modifier = KeyboardSettings.getEmojiMaskKeys(EmojiSkinTones.KEYS[index]);
                    if (modifier > 127994) {
                        // The stored value is appended as one extra code point after the base
                        // text. For example, 127995 adds the single character for that code point.
                        textView.setText(emojiText + CodePointUtils.toCodePointString(modifier));
                    }
                    textView.setBackgroundResource(R.drawable.more_emoji_background);
                }
            }
        }
    }
}
