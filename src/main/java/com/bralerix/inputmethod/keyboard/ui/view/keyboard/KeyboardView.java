/*
 * Draws every key of the current layout in a single onDraw pass and keeps the state that drawing
 * needs: the set of pressed keys, whether the shortcut key is available, and whether the space key
 * shows the language name. setKeyboard installs a layout, points the key detector at it with the
 * padding offset, rebuilds the text style and clears the pressed keys; onMeasure then sizes the
 * view to the layout plus padding. The constructor sets up the theme and sound services before
 * binding the three controllers through a ViewBinder; detaching unbinds them and a later attach
 * binds them again. Trackers report presses back through setKeyPressed and invalidateKey.
 */
package com.bralerix.inputmethod.keyboard.ui.view.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.inputmethod.latin.AudioHapticManager;
import com.bralerix.background.ThemeManager;
import com.bralerix.inputmethod.keyboard.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.KeyboardLayout;
import com.bralerix.inputmethod.keyboard.KeyboardMetrics;
import com.bralerix.inputmethod.keyboard.PointerTracker;
import com.bralerix.inputmethod.keyboard.action.KeyActionHandler;
import com.bralerix.inputmethod.keyboard.internal.KeyDrawParams;
import com.bralerix.inputmethod.keyboard.internal.KeyStyle;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.ui.holder.ViewBinder;
import com.bralerix.inputmethod.keyboard.ui.popup2.KeyPopupController;
import com.bralerix.inputmethod.keyboard.ui.popup2.RepeatKeyController;
import com.bralerix.inputmethod.keyboard.ui.popup2.TouchDispatcher;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The keys of a KeyboardLayout, drawn with the keyboard theme, and their touches. It carries the
 * touch routing (TouchDispatcher), the previews and long-press panels (KeyPopupController) and the
 * key timers (RepeatKeyController), bound with the view's attributes; the per-pointer trackers
 * (PointerTracker) find the keys with its KeyboardMetrics and send them to its
 * KeyboardActionListener.
 */
public class KeyboardView extends View {
    /**
     * State set for pressed keys, used both for key backgrounds and for the label colour lookup.
     */
    private static final int[] PRESSED_STATE = {android.R.attr.state_pressed};
    private static final int[] NORMAL_STATE = {};
    /**
     * 0x60 is 96 of 255, roughly 38% opacity, applied to the shortcut key while it is unavailable.
     */
    private static final int DISABLED_ALPHA = 0x60;

    /**
     * Built once with the platform touch slop; setKeyboard gives it each new layout.
     */
    private final KeyboardMetrics keyDetector;
    private final KeyActionHandler actionListener;
    private final TouchDispatcher touchDispatcher = new TouchDispatcher();
    private final KeyPopupController popupController = new KeyPopupController();
    private final RepeatKeyController repeatController = new RepeatKeyController();
    private ViewBinder binder;

    private KeyboardLayout keyboard;
    private KeyStyle keyParams;
    /**
     * Keys currently held down, which are drawn in the pressed state; cleared on every new layout
     * so no key of the old one stays marked.
     */
    private final Set<BaseKeyItem> pressedKeys = new HashSet<>();
    /**
     * One Paint is shared by all keys, so drawKey sets each property it relies on before drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private boolean shortcutAvailable = true;
    private boolean showLanguageOnSpacebar = true;

    public KeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The theme and the feedback services this view draws and clicks with.
        ThemeManager.getInstance().init(context);
        ThemeManager.getInstance().loadStyles();
        AudioHapticManager.getInstance().init();
        AudioHapticManager.getInstance().reloadSounds();
        // If the theme has no such drawable, the view keeps the background it was inflated with.
        Drawable background = ThemeManager.getInstance().getDrawable("keyboardBackground");
        if (background != null) {
            setBackground(background);
        }
        // The scaled touch slop is the platform's movement threshold in pixels for this screen
        // density.
        keyDetector = new KeyboardMetrics(ViewConfiguration.get(context).getScaledTouchSlop());
        actionListener = new KeyActionHandler(this);
        // The setter is static, so trackers use whichever view set it last; onAttachedToWindow
        // sets it again for that reason.
        PointerTracker.setKeyboardView(this);
        bindControllers(attrs);
    }

    /** The attributes are only readable while the view is inflated; later binds use the style. */
    private void bindControllers(AttributeSet attrs) {
        binder = new ViewBinder(this);
        // Each attach returns the binder, which allows the chain; bindAll then binds all three
        // controllers with the same attributes.
        binder.attach(touchDispatcher).attach(popupController).attach(repeatController);
        binder.bindAll(attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PointerTracker.setKeyboardView(this);
        // binder is null only after onDetachedFromWindow, so a view that is attached again rebinds
        // its controllers here, without attributes.
        if (binder == null) {
            bindControllers(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters the controllers from the event bus, so a dropped view stops reacting.
        if (binder != null) {
            binder.unbindAll();
            // Nulled so that the next attach knows it must bind again.
            binder = null;
        }
        super.onDetachedFromWindow();
    }

    public KeyboardActionListener getActionListener() {
        return actionListener;
    }

    public PointerTracker.Listener getPreviewListener() {
        return popupController;
    }

    public PointerTracker.RepeatListener getRepeatListener() {
        return repeatController;
    }

    public KeyboardMetrics getKeyDetector() {
        return keyDetector;
    }

    public KeyStyle getKeyParams() {
        // Built lazily when it is asked for before any layout is set; without a layout the key
        // height is one twelfth of the display height, for example 2400 / 12 = 200 px.
        if (keyParams == null) {
            keyParams = new KeyStyle(keyboard != null ? keyboard.mostCommonKeyHeight
                    : getResources().getDisplayMetrics().heightPixels / 12, false);
        }
        return keyParams;
    }

    public KeyboardLayout getKeyboard() {
        return keyboard;
    }

    public void setKeyboard(KeyboardLayout layout) {
        keyboard = layout;
        // The padding is passed negated, the opposite of the shift by padding that onDraw and
        // invalidateKey add to each key's position.
        keyDetector.setKeyboard(layout, -getPaddingLeft(), -getPaddingTop());
        // Rebuilt so the text sizes follow the new layout's most common key height.
        keyParams = new KeyStyle(layout.mostCommonKeyHeight, false);
        pressedKeys.clear();
        // A new layout can have another occupied size, which onMeasure reads.
        requestLayout();
        invalidate();
    }

    /** The tracker of a pointer id on this view. */
    public PointerTracker getTouchHandler(int pointerId) {
        return PointerTracker.getTracker(pointerId, this);
    }

    public SparseArray<PointerTracker> getTouchHandlers() {
        return PointerTracker.getTrackers();
    }

    /**
     * Only records the state; the key looks pressed after the caller invalidates it.
     */
    public void setKeyPressed(BaseKeyItem key, boolean pressed) {
        if (pressed) {
            pressedKeys.add(key);
        } else {
            pressedKeys.remove(key);
        }
    }

    public void invalidateKey(BaseKeyItem key) {
        // A null key redraws the whole view instead.
        if (key == null) {
            invalidate();
            return;
        }
        int left = key.getX() + getPaddingLeft();
        int top = key.getY() + getPaddingTop();
        invalidate(left, top, left + key.getWidth(), top + key.getHeight());
    }

    /** Whether the shortcut (voice, -7) key works now; it is drawn dimmed when not. */
    public void updateShortcutKey(boolean available) {
        shortcutAvailable = available;
        if (keyboard != null) {
            // Only the key with code -7 is redrawn.
            invalidateKey(keyboard.getKey(-7));
        }
    }

    public void setShortcutAvailable(boolean available) {
        updateShortcutKey(available);
    }

    /** Shows the layout's language on the space key (needsToDisplay), redrawing all on a new one. */
    public void startDisplayLanguageOnSpacebar(boolean localeChanged, boolean needsToDisplay) {
        showLanguageOnSpacebar = needsToDisplay;
        // On a locale change, or with no layout to look the key up in, the whole view is redrawn;
        // otherwise only the key with code 32, which onDraw labels with spaceLabel.
        if (localeChanged || keyboard == null) {
            invalidate();
        } else {
            invalidateKey(keyboard.getKey(32));
        }
    }

    private String spaceLabel() {
        // Falls back to the word "space" when the language is not to be shown, when no layout or
        // locale is known, or when the display name is empty.
        if (showLanguageOnSpacebar && keyboard != null && keyboard.id != null
                && keyboard.id.locale != null) {
            Locale locale = keyboard.id.locale;
            // The language is named in its own locale, e.g. French gives "français", which the
            // next lines turn into "Français".
            String name = locale.getDisplayLanguage(locale);
            if (name.length() > 0) {
                return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
            }
        }
        return "space";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an UNSPECIFIED width spec lets the layout's width decide; otherwise the parent's
        // size is used as given. Height always follows the layout and is 0 when there is none.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                && keyboard != null ? keyboard.occupiedWidth + getPaddingLeft() + getPaddingRight()
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = keyboard == null ? 0
                : keyboard.occupiedHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (keyboard == null) {
            return;
        }
        KeyStyle style = getKeyParams();
        KeyDrawParams params = keyboard.iconsSet;
        String spaceLabel = spaceLabel();
        // Every key is drawn on each pass, whatever region was invalidated.
        for (BaseKeyItem key : keyboard.getKeys()) {
            int left = key.getX() + getPaddingLeft();
            int top = key.getY() + getPaddingTop();
            bounds.set(left, top, left + key.getWidth(), top + key.getHeight());
            Drawable background = key.isFunctional() ? params.getFunctionalKeyBackground()
                    : params.getKeyBackground(false);
            // Only the key with code -7 is dimmed, and only while the shortcut is unavailable.
            int alpha = key.getCode() == -7 && !shortcutAvailable ? DISABLED_ALPHA : 255;
            drawKey(canvas, key, bounds, background, params, style, paint,
                    pressedKeys.contains(key), key.getCode() == 32 ? spaceLabel : key.getLabel(),
                    alpha);
        }
    }

    /**
     * Draws one key in bounds: its background (pressed or not), then its theme icon or, without
     * one, its label (a word for function keys), and its hint in the corner.
     */
    public static void drawKey(Canvas canvas, BaseKeyItem key, Rect bounds, Drawable background,
                               KeyDrawParams params, KeyStyle style, Paint paint, boolean pressed,
                               String label, int alpha) {
        if (background != null) {
            // The same drawable serves many keys, so state, bounds and alpha are set for each key,
            // and alpha is reset to 255 afterwards so the next key does not inherit the dimming.
            background.setState(pressed ? PRESSED_STATE : NORMAL_STATE);
            background.setBounds(bounds);
            background.setAlpha(alpha);
            background.draw(canvas);
            background.setAlpha(255);
        }
        Drawable icon = key.getIcon(params);
        if (icon != null) {
            // The icon box is three fifths of the key's shorter side, e.g. a 100 x 150 key gives
            // 60; an icon with a smaller intrinsic size keeps that smaller size.
            int size = Math.min(bounds.width(), bounds.height()) * 3 / 5;
            // A non-positive intrinsic size, as a plain colour drawable reports, makes the icon
            // fill the box.
            int w = icon.getIntrinsicWidth() > 0 ? Math.min(size, icon.getIntrinsicWidth()) : size;
            int h = icon.getIntrinsicHeight() > 0 ? Math.min(size, icon.getIntrinsicHeight()) : size;
            icon.setBounds(bounds.centerX() - w / 2, bounds.centerY() - h / 2,
                    bounds.centerX() + w / 2, bounds.centerY() + h / 2);
            icon.setAlpha(alpha);
            icon.draw(canvas);
        } else if (label != null) {
            int color = style.textColor.getColorForState(pressed ? PRESSED_STATE : NORMAL_STATE,
                    style.textColor.getDefaultColor());
            // The space key skips the state list and always uses its own colour.
            paint.setColor(key.getCode() == 32 ? style.spacebarTextColor : color);
            // Scales the colour's own alpha by the key alpha: a colour with alpha 255 at 96 gives
            // 96 * 255 / 255 = 96, and one with alpha 128 gives 96 * 128 / 255 = 48.
            paint.setAlpha(alpha * (paint.getColor() >>> 24) / 255);
            paint.setTypeface(key.selectTypeface(style));
            float size = key.getCode() == 32 ? style.functionalLabelSize : key.selectTextSize(style);
            paint.setTextSize(size);
            float textWidth = paint.measureText(label);
            // Labels wider than 90% of the key shrink in proportion: a 120 px label on a 100 px
            // key has a limit of 90, so its size is scaled by 90 / 120 = 0.75.
            if (textWidth > bounds.width() * 0.9f) {
                paint.setTextSize(size * bounds.width() * 0.9f / textWidth);
            }
            paint.setTextAlign(Paint.Align.CENTER);
            if (style.shadowColor != 0) {
                paint.setShadowLayer(2f, 0f, 0f, style.shadowColor);
            } else {
                paint.clearShadowLayer();
            }
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the glyphs vertically; ascent is
            // negative, so this moves the baseline below the key's middle.
            canvas.drawText(label, bounds.exactCenterX(),
                    bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2, paint);
            // Cleared so the shadow is not applied to the hint drawn next.
            paint.clearShadowLayer();
        }
        String hint = key.getHintLabel();
        if (hint != null) {
            // A hint colour of 0 means none is set, and grey is used instead.
            paint.setColor(style.hintColor != 0 ? style.hintColor : 0xFF888888);
            paint.setTypeface(style.letterTypeface);
            paint.setTextSize(style.hintSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            float pad = style.hintSize * 0.4f;
            // The hint sits in the top-right corner, inset by 40% of the hint size; subtracting
            // the negative ascent puts the baseline one ascent below that inset.
            canvas.drawText(hint, bounds.right - pad, bounds.top + pad - paint.ascent(), paint);
        }
    }
}
