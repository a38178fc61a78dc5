/*
 * Turns a string into a styled SpannableString in which emoji show as bundled drawable images and
 * other text gets a given size and colour. The emoji service splits the input into segments, and
 * each emoji segment's code points map to a drawable resource name. A found drawable becomes an
 * ImageSpan, while a missing one leaves that emoji as plain text. A running offset adds up segment
 * lengths, so the segments must cover the input in order.
 */
package com.bralerix.inputmethod.keyboard.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.bralerix.IMEApplication;
import com.bralerix.inputmethod.keyboard.settings.EmojiPanelLoader;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.utils.BitmapUtils;

import java.util.List;

public class EmojiSpanBuilder {

    private static EmojiSpanBuilder instance = new EmojiSpanBuilder();

    private EmojiSpanBuilder() {
    }

    public static EmojiSpanBuilder getInstance() {
        return instance;
    }

    /**
     * Builds "emoji_" plus each code point in lowercase hex, joined by underscores, and looks it
     * up as a drawable in this package; for example, code points 0x1F44D and 0x1F3FB give
     * "emoji_1f44d_1f3fb". Null or empty input, or no such drawable, gives 0.
     */
    private int getEmojiResourceId(String emojiStr) {
        int resourceId = 0;
        if (!TextUtils.isEmpty(emojiStr)) {
            StringBuilder emojiId = new StringBuilder();
            emojiId.append("emoji_");
            int i = 0;
            while (i < emojiStr.length()) {
                int codePoint = Character.codePointAt(emojiStr, i);
                emojiId.append(Integer.toHexString(codePoint).toLowerCase()).append("_");
                // A code point above 0xFFFF takes two chars as a surrogate pair, so the index
                // skips both.
                if (codePoint > 0xffff) {
                    i += 2;
                } else {
                    ++i;
                }
            }
            String idStr = emojiId.toString();
            // Drops the trailing underscore left after the last code point.
            idStr = idStr.substring(0, idStr.length() - 1);
            resourceId = IMEApplication.getInstance().getResources().getIdentifier(idStr,
                    "drawable", IMEApplication.getInstance().getPackageName());
        }
        return resourceId;
    }

    private Drawable createEmojiDrawable(int resID) {
        // Resource id 0 yields null, so the caller adds no image span.
        if (resID == 0) {
            return null;
        } else {
            Bitmap bitmap = BitmapUtils.decodeResource(IMEApplication.getInstance().getResources(), resID);
            return new BitmapDrawable(bitmap);
        }
    }

    private List<EmojiPanelLoader.TextSegment> findEmojiSegments(String input) {
        EmojiPanelLoader emojiLoader = ServiceManager.getService(ServiceType.SERVICE_EMOJI);
        return emojiLoader.splitEmojiText(input);
    }

    /**
     * emojiSize is the edge of the square image and textSize the absolute text size, both
     * truncated to int pixels.
     */
    public SpannableString buildEmojiSpannable(String input, float emojiSize, float textSize, int textColor) {
        List<EmojiPanelLoader.TextSegment> emojiSegmentList = findEmojiSegments(input);
        SpannableString spanData = new SpannableString(input);
        int startIndex = 0;
        for (EmojiPanelLoader.TextSegment segment : emojiSegmentList) {
            if (segment.isEmoji) {
                int resID = getEmojiResourceId(segment.text);
                Drawable drawable = createEmojiDrawable(resID);
                if (drawable != null) {
                    drawable.setBounds(0, 0, (int) emojiSize, (int) emojiSize);
                    ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                    spanData.setSpan(imageSpan,
                            startIndex, startIndex + segment.text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            } else {
                // The inclusive start lets text inserted at a segment's start take on its size,
                // while the colour span excludes both ends.
                spanData.setSpan(new AbsoluteSizeSpan((int)textSize),
                        startIndex, startIndex + segment.text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(textColor);
                spanData.setSpan(foregroundSpan, startIndex, startIndex + segment.text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The offset advances even when no drawable was found, keeping later spans on their
            // own characters.
            startIndex += segment.text.length();
        }
        return spanData;
    }
}
