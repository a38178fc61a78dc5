/*
 * Draws the keys of a long-press layout, scaled from its base size to its occupied size, and
 * serves as its own KeyPanel. showMoreKeysPanel measures the container (this view or its parent),
 * places it above the given point within the parent's width, and records originX/originY so that
 * translateX/translateY can turn keyboard-view points into panel points. The tracker that owns the
 * panel then forwards down, move and up events to it. keyAt picks the nearest key, select repaints
 * the highlight, and onUpEvent sends the chosen key through the action listener before
 * dismissMoreKeysPanel notifies the panel listener. setKeyboard must be called before showing,
 * because measuring, drawing and hit-testing all read the layout.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralerix.inputmethod.keyboard.internal.KeyStyle;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

/**
 * The long-press panel: the more keys of a key, shown above it in the preview overlay. The finger
 * that opened it selects a key by sliding; lifting types that key and closes the panel. Its layout
 * may be stretched (occupiedWidth/Height) to the preview's size.
 */
public class MoreKeysKeyboardView extends View implements KeyPanel {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private KeyboardLayout keyboard;
    private KeyStyle style;
    private int parentKeyWidth;
    private KeyPanel.Listener listener;
    /**
     * Starts as EMPTY and falls back to EMPTY when showMoreKeysPanel receives null, so onUpEvent
     * can call it without a null check.
     */
    private KeyboardActionListener actionListener = KeyboardActionListener.EMPTY;
    /** The container's inner top left in the keyboard view's coordinates. */
    private int originX;
    private int originY;
    /**
     * The highlighted key. setKeyboard, showMoreKeysPanel and dismissMoreKeysPanel all clear it,
     * so a key from an earlier show is not drawn pressed.
     */
    private BaseKeyItem selectedKey;

    public MoreKeysKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboard(KeyboardLayout layout) {
        keyboard = layout;
        // The drawing style depends on this layout's most common key height, so it is rebuilt for
        // every new layout.
        style = new KeyStyle(layout.mostCommonKeyHeight, true);
        selectedKey = null;
        // requestLayout is needed because the measured size comes from the layout's occupied size;
        // invalidate redraws the new keys.
        requestLayout();
        invalidate();
    }

    public KeyboardLayout getKeyboard() {
        return keyboard;
    }

    /**
     * Read only in onMeasure, where it sets the minimum panel width, so the panel is at least as
     * wide as the key it opened from.
     */
    public void setParentKeyWidth(int width) {
        parentKeyWidth = width;
    }

    private float scaleX() {
        // Ratio of occupied width to base width, or 1 when the base width is 0, which avoids
        // dividing by zero. For example, a base of 300 and an occupied width of 450 give 1.5.
        return keyboard.baseWidth > 0 ? keyboard.occupiedWidth / (float) keyboard.baseWidth : 1f;
    }

    private float scaleY() {
        return keyboard.baseHeight > 0 ? keyboard.occupiedHeight / (float) keyboard.baseHeight : 1f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboard == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        // Width is the larger of the occupied width and parentKeyWidth, plus horizontal padding;
        // height is the occupied height plus vertical padding. Keys are still placed from the left
        // padding, so any extra width that parentKeyWidth adds stays empty on the right.
        setMeasuredDimension(Math.max(keyboard.occupiedWidth, parentKeyWidth) + getPaddingLeft()
                + getPaddingRight(), keyboard.occupiedHeight + getPaddingTop() + getPaddingBottom());
    }

    /** A key's drawn rectangle in this view. */
    private void keyBounds(BaseKeyItem key, Rect out) {
        float sx = scaleX();
        float sy = scaleY();
        // Position and size are each scaled and rounded, then offset by the padding. With sx 1.5
        // and left padding 4, a key at x 10 of width 20 gets left 15+4=19 and right 19+30=49.
        int left = getPaddingLeft() + Math.round(key.getX() * sx);
        int top = getPaddingTop() + Math.round(key.getY() * sy);
        out.set(left, top, left + Math.round(key.getWidth() * sx),
                top + Math.round(key.getHeight() * sy));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (keyboard == null) {
            return;
        }
        // The background is fetched once per draw and shared by every key; only the selected flag
        // passed to drawKey differs from key to key.
        Drawable background = keyboard.iconsSet.getKeyBackground(true);
        for (BaseKeyItem key : keyboard.getKeys()) {
            keyBounds(key, bounds);
            KeyboardView.drawKey(canvas, key, bounds, background, keyboard.iconsSet, style, paint,
                    key == selectedKey, key.getLabel(), 255);
        }
    }

    @Override
    public void showMoreKeysPanel(View parent, KeyPanel.Listener panelListener, int x, int y,
                                  KeyboardActionListener keyActionListener) {
        // Stored before anything else because dismissMoreKeysPanel later notifies this same
        // listener.
        listener = panelListener;
        actionListener = keyActionListener != null ? keyActionListener : KeyboardActionListener.EMPTY;
        View container = getContainerView();
        // The container is measured without constraints, so it takes the size onMeasure asks for;
        // that size is used both for placement and for the layout params.
        container.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = container.getMeasuredWidth();
        int height = container.getMeasuredHeight();
        // Above the key, starting at its preview's left edge, kept inside the keyboard's width.
        int left = Math.max(0, Math.min(x, parent.getWidth() - width));
        // The panel's bottom edge sits at y, so top becomes negative when y is smaller than the
        // panel height.
        int top = y - height;
        // When the panel is wrapped in a container, the container's padding shifts the panel
        // inside it, so the origin adds that padding.
        int offsetX = container == this ? 0 : container.getPaddingLeft();
        int offsetY = container == this ? 0 : container.getPaddingTop();
        originX = parent.getPaddingLeft() + left + offsetX;
        originY = parent.getPaddingTop() + top + offsetY;
        // The overlay places its children in window coordinates.
        int[] parentInWindow = new int[2];
        parent.getLocationInWindow(parentInWindow);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // The same spot as the origin, but shifted by the parent's position in the window and
        // without the container padding, because the margin places the container's outer edge.
        params.leftMargin = parentInWindow[0] + parent.getPaddingLeft() + left;
        params.topMargin = parentInWindow[1] + parent.getPaddingTop() + top;
        container.setLayoutParams(params);
        selectedKey = null;
        // Called last, after the origin and layout params are set, so whatever the listener does
        // with the panel sees its final position.
        listener.onShowMoreKeysPanel(this);
    }

    @Override
    public View getContainerView() {
        // Positioning, the showing check and removal all act on this view, which is the wrapping
        // parent when there is one.
        return getParent() instanceof View ? (View) getParent() : this;
    }

    @Override
    public boolean isShowingInParent() {
        return getContainerView().getParent() != null;
    }

    @Override
    public void removeFromParent() {
        View container = getContainerView();
        if (container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
    }

    @Override
    public void dismissMoreKeysPanel() {
        // Clears only the highlight and tells the listener; detaching the container is left to
        // removeFromParent.
        selectedKey = null;
        if (listener != null) {
            listener.onDismissMoreKeysPanel(this);
        }
    }

    @Override
    public int translateX(int x) {
        return x - originX;
    }

    @Override
    public int translateY(int y) {
        return y - originY;
    }

    /** The key nearest to (x, y) when the point is within a key height of the panel, else null. */
    private BaseKeyItem keyAt(int x, int y) {
        if (keyboard == null) {
            return null;
        }
        // One common key height of slop above and below the panel still selects a key. There is no
        // horizontal limit, so any point in that band picks the nearest key.
        int slop = keyboard.mostCommonKeyHeight;
        if (y < -slop || y > getHeight() + slop) {
            return null;
        }
        BaseKeyItem nearest = null;
        long nearestDistance = Long.MAX_VALUE;
        for (BaseKeyItem key : keyboard.getKeys()) {
            keyBounds(key, bounds);
            // Distance from the point to the key rectangle, zero inside it; right and bottom edges
            // are exclusive, hence the +1. For a key spanning x 10 to 40, x 39 gives dx 0 and x 40
            // gives dx 1.
            long dx = x < bounds.left ? bounds.left - x : (x >= bounds.right ? x - bounds.right + 1 : 0);
            long dy = y < bounds.top ? bounds.top - y : (y >= bounds.bottom ? y - bounds.bottom + 1 : 0);
            // Using long keeps the squares from overflowing. On a tie the earlier key wins,
            // because only a strictly smaller distance replaces it.
            long distance = dx * dx + dy * dy;
            if (distance < nearestDistance) {
                nearest = key;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    private void select(BaseKeyItem key) {
        // Redraws only when the selection changes, so moves within one key cause no repaint.
        if (key != selectedKey) {
            selectedKey = key;
            invalidate();
        }
    }

    @Override
    public void onDownEvent(int x, int y, int pointerId, long eventTime) {
        // The result is null outside the vertical slop, which leaves nothing highlighted.
        select(keyAt(x, y));
    }

    @Override
    public void onMoveEvent(int x, int y, int pointerId, long eventTime) {
        select(keyAt(x, y));
    }

    @Override
    public void onUpEvent(int x, int y, int pointerId, long eventTime) {
        BaseKeyItem key = keyAt(x, y);
        if (key != null) {
            int code = key.getCode();
            // Press, input and release are sent in that order for the chosen key, with repeat
            // count 0 and the single-pointer flag set.
            actionListener.onPressKey(code, key, 0, true);
            // A key with output text sends that text; any other key sends its code with -1 for
            // both coordinates.
            if (code == BaseKeyItem.CODE_OUTPUT_TEXT && key.getOutputText() != null) {
                actionListener.onTextInput(key.getOutputText());
            } else {
                actionListener.onCodeInput(code, -1, -1, false);
            }
            actionListener.onReleaseKey(code, false);
        }
        // Dismisses on every lift, even when no key was found and nothing was typed.
        dismissMoreKeysPanel();
    }
}
