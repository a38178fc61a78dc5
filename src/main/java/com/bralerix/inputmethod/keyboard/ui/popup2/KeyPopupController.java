/*
 * Shows key previews and more-keys panels above the keyboard view by adding views to a
 * PreviewPlacerView, which is itself attached to the window's content view. Pointer trackers call
 * showPreview and dismissPreview per pointer id, and each id owns one reused TextView whose
 * delayed hide goes through the handler. A long press arrives as a KEYBOARD_SHOW_MORE event, which
 * builds or reuses a cached more-keys layout and hands the panel to onShowMoreKeysPanel. bind must
 * run before any other call, since it creates the placer, animators, preview map and container.
 * windowLocation, panelWidth and keyHeight are shared between the preview and panel paths, so
 * panel placement reuses values left by the last preview or build step.
 */
package com.bralerix.inputmethod.keyboard.ui.popup2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.CollectionUtils;
import com.android.inputmethod.latin.utils.CoordinateUtils;
import com.android.inputmethod.latin.utils.ViewLayoutUtils;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.KeyPanel;
import com.bralerix.inputmethod.keyboard.KeyboardLayout;
import com.bralerix.inputmethod.keyboard.PointerTracker;
import com.bralerix.inputmethod.keyboard.MoreKeysKeyboardView;
import com.bralerix.inputmethod.keyboard.internal.KeyStyle;
import com.bralerix.inputmethod.keyboard.internal.PanelAnimator;
import com.bralerix.inputmethod.keyboard.internal.PreviewAnimator;
import com.bralerix.inputmethod.keyboard.internal.PreviewParams;
import com.bralerix.inputmethod.keyboard.internal.PreviewPlacerView;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.morekeys.MoreKeysLayoutBuilder;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.background.ThemeManager;
import com.bralerix.utils.DisplayUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeyPopupController extends BaseViewHolder implements KeyPanel.Listener,
        PointerTracker.Listener {
    /**
     * Caches each key's built more-keys layout with its width adjustment already applied, so later
     * long presses on the same key skip the builder; entries drop out once a key object is no
     * longer strongly reachable.
     */
    private final WeakHashMap<BaseKeyItem, KeyboardLayout> panelCache = CollectionUtils.newWeakHashMap();

    private KeyboardView keyboardView;

    /**
     * Panel now attached to the placer, or null; isPanelShowing also checks that it is still in a
     * parent.
     */
    private KeyPanel currentPanel;

    private PreviewParams previewParams;
    /**
     * Preview TextViews keyed by pointer id, created on first use and then reused; hidden previews
     * stay attached and are only made invisible.
     */
    private Map<Integer, TextView> previewViews;
    private Drawable previewBackground;

    private View moreKeysContainer;
    private PreviewAnimator previewAnimator;
    private PanelAnimator panelAnimator;
    private PreviewPlacerView previewPlacer;

    private View previewBottomView;
    /**
     * Window position of the keyboard view as filled by getLocationInWindow. showKeyPreview,
     * attachPreviewPlacer and relocatePreviewPlacer refresh it, while showMoreKeysPanel reads it
     * without refreshing.
     */
    private int[] windowLocation;
    /**
     * Height given to the preview view; the same amount lifts its top so that its bottom lands
     * just below the key.
     */
    private int previewTop;
    private int keyHeight;
    /**
     * Width shared by the preview and the more-keys panel: the key width plus one horizontal key
     * gap plus padding on both sides. Both showKeyPreview and createMoreKeysPanel rewrite it.
     */
    private int panelWidth;
    private int previewMargin;
    private int horizontalPadding;
    private int verticalPadding;

    /**
     * Created without a Looper argument, so it runs on the thread that constructed the controller.
     * Message 0 hides the preview view it carries, not the other pointers' previews.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    ((View) message.obj).setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    /**
     * Returns the pointer's preview view, filled with the key's label in the key's typeface and
     * size, or with its icon as a bottom compound drawable when the key has no label. A new view
     * is added to the placer only the first time a pointer id is seen, so the theme values read
     * here apply only at that creation.
     */
    private TextView createPreviewView(BaseKeyItem key, int pointerId) {
        TextView previewText = previewViews.get(pointerId);
        if (previewText == null) {
            previewText = new TextView(view.getContext());
            previewText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            previewText.setMinWidth(DisplayUtils.dpToPx(view.getContext(), 32.0F));
            previewText.setBackground(previewBackground);
            previewText.setTextColor(ThemeManager.getInstance().getIntOrZero("keyPreviewTextColor"));
            addPreviewView(previewText);
            previewViews.put(pointerId, previewText);
        }
        KeyStyle params = keyboardView.getKeyParams();
        previewText.setTypeface(key.selectTypeface(params));
        // Both branches reset what the other one sets, because the same view is reused across
        // labelled keys and icon keys.
        if (key.getLabel() != null) {
            float textSize = key.selectTextSize(params);
            previewText.setCompoundDrawables(null, null, null, null);
            previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            previewText.setText(key.getLabel());
        } else {
            previewText.setCompoundDrawables(null, null, null, key.getIcon(keyboardView.getKeyboard().iconsSet));
            previewText.setText(null);
        }
        previewText.measure(-2, -2);
        return previewText;
    }

    /**
     * Returns null when the key has no more keys, which makes showMoreKeysPanel stop. Otherwise
     * the single shared container gets the key's layout and is measured, so only one more-keys
     * panel can be built at a time.
     */
    private KeyPanel createMoreKeysPanel(BaseKeyItem key , Context context) {
        MoreKeysKeyboardView moreKeysKeyboardView = null;
        if(key.getMoreKeys() != null) {
            KeyboardLayout moreKeysKeyboard = panelCache.get(key);
            KeyboardLayout keyboard = keyboardView.getKeyboard();
            // Example: keyGap.x 10, key width 80 and horizontalPadding 4 give 98.
            panelWidth = keyboard.keyGap.x + key.getWidth() + horizontalPadding * 2;
            keyHeight = key.getHeight();
            if (moreKeysKeyboard == null) {
                MoreKeysLayoutBuilder moreKeysBuilder = new MoreKeysLayoutBuilder(
                        context, key, keyboardView, previewParams);
                moreKeysKeyboard = moreKeysBuilder.build();
                // A layout with one key takes the preview's exact footprint. With several keys,
                // the total width is scaled by panelWidth over the first key's width and rounded
                // up unless the fraction is below 0.1.
                if (moreKeysKeyboard.getKeys().length > 0) {
                    if (moreKeysKeyboard.getKeys().length == 1) {
                        moreKeysKeyboard.occupiedWidth = panelWidth;
                        moreKeysKeyboard.occupiedHeight = (int) (keyHeight * 1.2999999999999998 + verticalPadding);
                    } else {
                        // Scale the panel so each more key is as wide as the preview
                        int oneKeyWidth = moreKeysKeyboard.getKeys()[0].getWidth();
                        // Example: panelWidth 98, a first key 70 wide and occupiedWidth 210 give
                        // 98 / 70 * 210 + 0.9, truncated to 294.
                        moreKeysKeyboard.occupiedWidth = (int) (panelWidth / (double) oneKeyWidth * moreKeysKeyboard.occupiedWidth + 0.9);
                    }
                }
                // Stored after the adjustment, so a cached layout is never scaled a second time.
                panelCache.put(key, moreKeysKeyboard);
            }
            View container = moreKeysContainer;
            moreKeysKeyboardView = container
                    .findViewById(R.id.more_keys_keyboard_view);
            moreKeysKeyboardView.setKeyboard(moreKeysKeyboard);
            moreKeysKeyboardView.setParentKeyWidth(panelWidth);
            container.measure(-2, -2);
        }
        return moreKeysKeyboardView;
    }

    /**
     * Tries to attach the placer first; if that attempt does not attach it, the view is still
     * added to the detached placer.
     */
    private void addPreviewView(View view) {
        attachPreviewPlacer();
        previewPlacer.addView(view, ViewLayoutUtils.newLayoutParams(previewPlacer,0,0));
    }

    /**
     * Does nothing unless a panel is attached, so calling it twice in a row is harmless.
     */
    private void hideCurrentPanel() {
        if (isPanelShowing()) {
            previewPlacer.removeView(currentPanel.getContainerView());
            previewPlacer.removeView(previewBottomView);
            currentPanel = null;
        }
    }

    /**
     * Returns without showing anything when the tracker, the themed background or the tracker's
     * key is missing, or when the popup setting is off.
     */
    private void showKeyPreview(PointerTracker keyPress) {
        long startTime = SystemClock.elapsedRealtime();
        if (keyPress == null) {
            return;
        }
        if (previewBackground == null) {
            return;
        }
        if (((KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING)).isPopupOn()) {
            BaseKeyItem key = keyPress.getKey();
            if (key == null) {
                return;
            }
            KeyboardLayout keyboard = keyboardView.getKeyboard();
            TextView textView = createPreviewView(key, keyPress.pointerId);
            // A hide queued when this pointer left its last key would hide the key now held.
            handler.removeMessages(0, textView);
            // Refreshes windowLocation, which keyDrawY needs to turn key coordinates into window
            // coordinates.
            view.getLocationInWindow(windowLocation);
            previewTop = (int) (key.getHeight() * 2.3 + keyboard.keyGap.y + verticalPadding +
                    previewMargin);

            keyHeight = key.getHeight();
            panelWidth = key.getWidth() + keyboard.keyGap.x + horizontalPadding * 2;

            // The view is previewTop tall and its top is lifted by previewTop, so its bottom sits
            // previewMargin below the key's bottom. Example: key y 200, height 100, window y 1000,
            // margin 8 and previewTop 250 put the top at 1058 and the bottom at 1308.
            int keyDrawY = key.getY() + (key.getHeight()) + CoordinateUtils.getY(windowLocation)
                    + previewMargin - previewTop;
            // The left edge sits half a key gap plus the padding to the left of the key, so the
            // panelWidth-wide view is centred on the key when the gap is even.
            ViewLayoutUtils.placeViewAt(textView, key.getX() - (keyboard.keyGap.x / 2) - horizontalPadding,
                    keyDrawY, panelWidth, previewTop);
            textView.setVisibility(View.VISIBLE);
            // previewParams is handed to MoreKeysLayoutBuilder, so these sizes are the ones
            // present when the next more-keys layout is built.
            previewParams.visibleWidth = panelWidth;
            previewParams.visibleHeight = (int) (keyHeight * 1.2999999999999998 + verticalPadding);
            previewParams.visibleOffset = 0;
            long endTime = SystemClock.elapsedRealtime();
            com.android.inputmethod.latin.performance.PerformanceInfo.getInstance().addTimingSample(4, (int)(endTime - startTime));
        }

    }

    /**
     * Attaches the placer to the window's content view once. It stays detached while the keyboard
     * view has no size yet or its window y is below a quarter of the screen height, and a later
     * call tries again. Example: on a 2000 px tall screen, y must be at least 500.
     */
    private void attachPreviewPlacer() {
        if (previewPlacer.getParent() == null) {
            int width = view.getWidth();
            int height = view.getHeight();
            if (width == 0 || height == 0) {
                return;
            }
            view.getLocationInWindow(windowLocation);
            DisplayMetrics dm = view.getResources().getDisplayMetrics();
            boolean hasEnoughHeight = CoordinateUtils.getY(windowLocation) >= dm.heightPixels / 4;
            if (hasEnoughHeight) {
                ViewGroup content = (ViewGroup) view.getRootView().findViewById(android.R.id.content);
                if (content != null) {
                    content.addView(previewPlacer);
                    previewPlacer.setKeyboardViewGeometry(windowLocation, width, height);
                }
            }
        }
    }

    /**
     * Runs from the KEYBOARD_SHOW_MORE event. Previews are hidden first so the panel replaces
     * them, and placement relies on windowLocation and on the panelWidth just set by
     * createMoreKeysPanel.
     */
    private void showMoreKeysPanel(PointerTracker keyPress) {
        hidePreviews(true);

        BaseKeyItem key = keyPress.getKey();
        Context context = view.getContext();
        KeyPanel panel = createMoreKeysPanel(key, context);
        if (panel == null) {
            return;
        }

        Analytics.AnalyticsParams params = Analytics.newParams();
        params.put("code", String.valueOf(key.getCode()));
        if (!TextUtils.isEmpty(key.getOutputText())) {
            params.put("symbol", key.getOutputText());
        }
        TraceLogger.logEvent(context, "keyboard", "extend_open", "item", params);

        keyPress.getLastCoordinates(CoordinateUtils.newInstance());

        KeyboardLayout keyboard = keyboardView.getKeyboard();

        // This simplifies to the key's top in window coordinates minus the vertical gap and
        // previewMargin. With the height passed below, the bottom view covers from that point down
        // to previewMargin under the key's bottom.
        int previewY = key.getY() + (key.getHeight()) + CoordinateUtils.getY(windowLocation)
                + previewMargin - (keyboard.keyGap.y + key.getHeight() + previewMargin * 2);

        int previewX = key.getX() - keyboard.keyGap.x / 2 - horizontalPadding;
        previewPlacer.addView(previewBottomView);
        ViewLayoutUtils.placeViewAt(previewBottomView, previewX,
                previewY, panelWidth, keyboard.keyGap.y + key.getHeight() + previewMargin * 2);
        previewPlacer.removeView(previewBottomView);

        // The panel is placed in keyboard coordinates: at the same x offset as the preview, with
        // its y one vertical gap above the key's top.
        int panelY = key.getY() - keyboard.keyGap.y;
        panel.showMoreKeysPanel(view, this, previewX, panelY,
                keyboardView.getActionListener());
        keyPress.onShowMoreKeysPanel(panel);
    }

    @Override
    public void dismissSlidingPreview() {
        previewAnimator.dismissPreview();
    }

    @Override
    public void invalidateKey(BaseKeyItem key) {
        keyboardView.invalidateKey(key);
    }

    /**
     * Attaches a panel without the bottom view. The panel is first removed from any earlier
     * parent, since a view can have only one parent.
     */
    public void showPanelDirect(KeyPanel panel) {
        attachPreviewPlacer();
        if (panel.isShowingInParent()) {
            panel.removeFromParent();
        }
        previewPlacer.addView(panel.getContainerView());
        currentPanel = panel;
    }

    /**
     * Same as showPanelDirect, but also attaches the bottom view under the panel; hideCurrentPanel
     * removes both.
     */
    @Override
    public void onShowMoreKeysPanel(KeyPanel panel) {
        attachPreviewPlacer();
        if (panel.isShowingInParent()) {
            panel.removeFromParent();
        }
        previewPlacer.addView(panel.getContainerView());
        previewPlacer.addView(previewBottomView);
        currentPanel = panel;
    }

    @Override
    public void showPreview(PointerTracker keyPress) {
        showKeyPreview(keyPress);
    }

    /**
     * Only pointer id 0 moves the panel animator; other pointers only make sure the placer is
     * attached.
     */
    @Override
    public void showGestureTrail(PointerTracker keyPress, boolean pressed) {
        attachPreviewPlacer();
        if (keyPress.pointerId == 0) {
            panelAnimator.setPreviewPosition(keyPress);
        }
    }

    /**
     * Expects the keyboard view's AttributeSet. The styled attributes are read for both animators
     * and for the more-keys layout before recycle, and registering with EventBus here is paired
     * with unregistering in unbind.
     */
    @Override
    protected void bind(Object object) {
        AttributeSet attrs = (AttributeSet) object;
        final TypedArray keyboardViewAttr = view.getContext().obtainStyledAttributes(attrs,
                R.styleable.MainKeyboardView, R.attr.mainKeyboardViewStyle,
                R.style.MainKeyboardView);
        this.keyboardView = (KeyboardView) view;
        previewParams = new PreviewParams();
        previewViews = new HashMap<>();
        previewBackground = ThemeManager.getInstance().getDrawable("keyPreviewBG");
        previewPlacer = new PreviewPlacerView(view.getContext(), attrs);

        previewAnimator = new PreviewAnimator(previewPlacer, keyboardViewAttr);
        previewPlacer.addPreview(previewAnimator);

        panelAnimator = new PanelAnimator(previewPlacer, keyboardViewAttr);
        previewPlacer.addPreview(panelAnimator);

        windowLocation = CoordinateUtils.newInstance();

        int moreKeysKeyboardResId = keyboardViewAttr.getResourceId(
                R.styleable.MainKeyboardView_moreKeysKeyboardLayout, 0);

        moreKeysContainer = LayoutInflater.from(view.getContext()).inflate(moreKeysKeyboardResId, null);
        moreKeysContainer.setBackground(ThemeManager.getInstance().getDrawable("android_background"));
        moreKeysContainer.setPadding(0, 0, 0, 0);
        keyboardViewAttr.recycle();

        previewBottomView = new View(view.getContext());
        previewBottomView.setBackground(ThemeManager.getInstance().getDrawable("keyPreviewBGBottom"));

        // Converted to pixels once here, so all the placement arithmetic works in pixels.
        previewMargin = DisplayUtils.dpToPx(view.getContext(), 3.0F);
        horizontalPadding = DisplayUtils.dpToPx(view.getContext(), 2.0F);
        verticalPadding = DisplayUtils.dpToPx(view.getContext(), 1.0F);
        EventBus.getDefault().register(this);
    }

    /**
     * Makes every pointer's preview invisible at once. Delayed hides already queued stay in the
     * handler until they fire or showKeyPreview removes them.
     */
    @Override
    public void hidePreviews(boolean withAnimation) {
        for (TextView preview : previewViews.values()) {
            preview.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A panel other than the current one is removed directly. The current one goes through
     * hideCurrentPanel, which also removes the bottom view and clears currentPanel.
     */
    @Override
    public void onDismissMoreKeysPanel(KeyPanel panel) {
        if (panel != null && currentPanel != panel) {
            previewPlacer.removeView(panel.getContainerView());
        }
        hideCurrentPanel();
    }

    @Override
    public void dismissPreview(PointerTracker keyPress) {
        // Hides this pointer's preview 100 ms later rather than at once. Each call queues its own
        // message.
        TextView preview = previewViews.get(keyPress.pointerId);
        if (preview != null) {
            Message message = handler.obtainMessage(0, preview);
            handler.sendMessageDelayed(message, 100L);
        }
    }

    /**
     * False when no panel was attached, or when it has since been taken out of its parent.
     */
    public boolean isPanelShowing() {
        return currentPanel != null && currentPanel.isShowingInParent();
    }

    /**
     * Updates the placer's stored keyboard geometry with the same size and quarter-screen checks
     * as attachPreviewPlacer, but never attaches the placer.
     */
    public void relocatePreviewPlacer() {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        view.getLocationInWindow(windowLocation);
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        boolean hasEnoughHeight = CoordinateUtils.getY(windowLocation) >= dm.heightPixels / 4;
        if (hasEnoughHeight) {
            previewPlacer.setKeyboardViewGeometry(windowLocation, width, height);
        }
    }

    /**
     * Asks every tracked pointer to dismiss its more-keys panel; nothing happens when there is no
     * pointer array.
     */
    @Override
    public void onCancelMoreKeysPanel(KeyPanel panel) {
        SparseArray<PointerTracker> pointers = KeyboardViewHelper.getPointerTracker();
        if (pointers != null) {
            for (int i = 0; i < pointers.size(); i++) {
                PointerTracker pointerTracker = pointers.valueAt(i);
                pointerTracker.dismissMoreKeysPanel();
            }
        }
    }

    /**
     * Attaches the placer if needed before moving the sliding preview animator to this pointer.
     */
    @Override
    public void showSlidingPreview(PointerTracker keyPress) {
        attachPreviewPlacer();
        previewAnimator.setPreviewPosition(keyPress);
    }

    /**
     * Drops queued hides so none fire after unbinding, then stops event delivery.
     */
    @Override
    protected void unbind() {
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. event.data must be a PointerTracker for SHOW_MORE and
     * a KeyPanel for SHOW_PANEL and HIDE_PANEL, or the cast throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event) {
        if (event.type == FunEvent.EventType.KEYBOARD_SHOW_MORE) {
            showMoreKeysPanel((PointerTracker) event.data);
        } else if (event.type == FunEvent.EventType.KEYBOARD_SHOW_PANEL) {
            showPanelDirect((KeyPanel) event.data);
        } else if (event.type == FunEvent.EventType.KEYBOARD_HIDE_PANEL) {
            onDismissMoreKeysPanel((KeyPanel) event.data);
        } else if (event.type == FunEvent.EventType.KEYBOARD_REFRESH) {
            // A refresh removes the shown panel and its bottom view but leaves previews as they
            // are.
            hideCurrentPanel();
        }
    }
}
