/*
 * Styles the words in the suggestion strip. It picks each word's text color from theme colors and
 * adds bold or underline spans to the auto-correct suggestion. It also maps suggestion indices to
 * strip slots, draws an ellipsis drawable and adjusts layout params. loadColors must run before
 * applyTextColor means anything: until then all three colors are 0, which is fully transparent
 * ARGB. The two span objects are static and shared by every string styled here.
 */
package com.bralerix.inputmethod.keyboard.ui.extra;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordara.inputmethod.SuggestedWords;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.background.ThemeManager;
import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.keyboard.ui.util.ViewColorUtils;

public class SuggestionTextStyler {

    /**
     * One span instance is reused on every SpannableString that styleSuggestion returns.
     */
    private static final CharacterStyle boldSpan = new StyleSpan(Typeface.BOLD);
    private static final CharacterStyle underlineSpan = new UnderlineSpan();
    /**
     * Stays 0 until loadColors reads the theme; the same holds for the other two colors.
     */
    private static int autoCorrectColor = 0;
    private static int typedWordColor = 0;
    private static int suggestedColor = 0;

    /**
     * When no auto-correct will happen, index 0 goes to wordCount/2 and index 1 to the slot before
     * it. With auto-correct the two swap roles. Worked example with 5 words and no auto-correct: 0
     * maps to 2, 1 maps to 1, and 3 stays 3. With auto-correct, 1 maps to 2 and 0 maps to 1.
     */
    public static int resolveCenteredIndex(int rawIndex,
                                           SuggestedWords suggestedWords, int wordCount) {
        boolean hasInputWord = !suggestedWords.willAutoCorrect();
        int firstIndex = hasInputWord ? 1 : 0;
        int secondIndex = hasInputWord ? 0 : 1;
        if (rawIndex == secondIndex) {
            return wordCount / 2;
        } else if (rawIndex == firstIndex) {
            return (wordCount / 2) - 1;
        } else {
            return rawIndex;
        }
    }

    /**
     * A null context gives 0 instead of throwing.
     */
    public static int getStripHeight(Context context) {
        if (context == null) {
            return 0;
        } else {
            return context.getResources().getDimensionPixelSize(R.dimen.function_strip_height);
        }
    }

    /**
     * The result is width minus both paddings minus the measured height. For example, 1080 - 16 -
     * 16 - 120 = 928.
     */
    public static int getAvailableWidth(View suggestionStripView) {
        return suggestionStripView.getWidth()
                - suggestionStripView.getPaddingRight()
                - suggestionStripView.getPaddingLeft()
                - suggestionStripView.getMeasuredHeight();
    }

    /**
     * hasBgColor is true when bgColor is non-zero. Precedence: a centered auto-correct gets the
     * auto-correct color (unless a word is being completed) and counts a highlight. A centered
     * valid typed word that is not a prediction comes next, then the suggested color on a non-zero
     * background. The typed-word color is the fallback.
     */
    public static int applyTextColor(TextView wordView,
                                     int bgColor,
                                     SuggestedWords words, boolean isCenter, float minimalAlpha) {
        boolean hasBgColor = bgColor != 0;
        int bestColor = typedWordColor;
        wordView.setBackgroundColor(Color.TRANSPARENT);

        if (isCenter
                && words.willAutoCorrect()
                && !InputManager.getInstance().isCompletingWord()) {
            // The highlight counter advances only on this branch, once per call.
            KeyboardStats.countHighlight();
            bestColor = autoCorrectColor;
        } else if (isCenter && words.typedWordValid && !words.isPrediction) {
            bestColor = typedWordColor;
        } else if (hasBgColor) {
            bestColor = suggestedColor;
        }
        // Only obsolete words on a non-zero background are dimmed: alpha is scaled by minimalAlpha
        // and the cast truncates. For example, 255 × 0.5 = 127.5 becomes 127, with red, green and
        // blue unchanged.
        if (words.isObsolete && hasBgColor) {
            bestColor = Color.argb((int) (Color.alpha(bestColor) * minimalAlpha),
                    Color.red(bestColor), Color.green(bestColor), Color.blue(bestColor));
        }

        wordView.setTextColor(bestColor);
        return bestColor;
    }

    /**
     * bounds sizes are ints, so adding 0.5 and rounding always gives one pixel more; text bounds
     * of 10×4 give width 11 and height 5. The padding is 5/2 = 2, so the bitmap is 11×7. The text
     * is centered horizontally with its baseline at height, leaving the padding rows below the
     * dots.
     */
    public static Drawable createEllipsisDrawable(
            Resources res, float fontSize, int fontColor) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(fontSize);
        paint.setColor(fontColor);

        final String ellipsis = "\u2026";
        final Rect bounds = new Rect();
        paint.getTextBounds(ellipsis, 0, ellipsis.length(), bounds);
        final int width = Math.round(bounds.width() + 0.5f);
        final int height = Math.round(bounds.height() + 0.5f);
        final int padding = height / 2;
        final Bitmap bitmap = Bitmap.createBitmap(width, height + padding, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawText(ellipsis, width / 2, height, paint);
        return new BitmapDrawable(res, bitmap);
    }

    /**
     * The drawable goes in the bottom slot. Its negative padding equal to its own height pulls it
     * back up over the text area. The view is disabled when its text is empty. The color is
     * applied through ViewColorUtils with 0.6f. The same view is returned so calls can be chained.
     */
    public static TextView setTrailingDrawable(
            TextView suggestionView, Drawable trailingDrawable, int textColor) {
        final CharSequence text = suggestionView.getText();
        if (trailingDrawable != null) {
            suggestionView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, null, trailingDrawable);
            suggestionView.setCompoundDrawablePadding(-trailingDrawable.getIntrinsicHeight());
        } else {
            suggestionView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        suggestionView.setEnabled(!TextUtils.isEmpty(text));
        ViewColorUtils.setTextColor(suggestionView, textColor, 0.6f);
        return suggestionView;
    }

    /**
     * Returns null when position is past the end. Only position 1 under auto-correct gets spans:
     * bit 0 of textStyleAutoCorrect adds bold and bit 1 adds underline, so 3 gives both and 2
     * gives underline only. A valid typed word at position 0 comes back as a SpannableString with
     * no spans. Every other position returns the plain word.
     */
    public static CharSequence styleSuggestion(SuggestedWords suggestedWords, int position, int textStyleAutoCorrect) {
        if (position >= suggestedWords.size()) {
            return null;
        }
        final String suggestion = suggestedWords.getWord(position);
        final boolean isAutoCorrect = position == 1 && suggestedWords.willAutoCorrect();
        final boolean isTyped = position == 0 && suggestedWords.typedWordValid;

        if (isAutoCorrect || isTyped) {
            // This is a type of suggestion we care about. Apply the styles.
            final int suggestionLength = suggestion.length();
            final Spannable spannedString = new SpannableString(suggestion);
            if (isAutoCorrect && (textStyleAutoCorrect & 1) != 0) {
                spannedString.setSpan(boldSpan, 0, suggestionLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (isAutoCorrect && (textStyleAutoCorrect & (1 << 1)) != 0) {
                spannedString.setSpan(
                        underlineSpan, 0, suggestionLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return spannedString;
        } else {
            return suggestion;
        }
    }

    /**
     * Each color is read from the current theme by key, with 0 as the default when the theme has
     * no value.
     */
    public static void loadColors() {
        autoCorrectColor = ThemeManager.getInstance().getInt("colorAutoCorrect", 0);
        typedWordColor = ThemeManager.getInstance().getInt("colorTypedWord", 0);
        suggestedColor = ThemeManager.getInstance().getInt("colorSuggested", 0);
    }

    /**
     * Only LinearLayout params are changed; any other type is left as it is. The params are edited
     * in place, so the change shows on the next layout pass.
     */
    public static void setLayoutWeight(View v, float weight) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // weight must be > 0 to enable adjustment of width
        // android:layout_width needs to be set to 0dp
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) params;
            llp.weight = weight;
            llp.width = 0;
            llp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    public static void clearBackground(ImageView view) {
        view.setBackgroundColor(Color.TRANSPARENT);
    }
}
