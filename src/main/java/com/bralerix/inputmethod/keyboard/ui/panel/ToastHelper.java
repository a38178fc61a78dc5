/*
 * Shows a short text message in an overlay window over the keyboard, using one view built in the
 * constructor and reused for every message. show attaches the view to the input root view's window
 * and schedules its removal through a Handler, while dismiss removes it at once. Failures while
 * removing, such as removing a view that is not attached, are swallowed, so show and dismiss can
 * be called in any order.
 */
package com.bralerix.inputmethod.keyboard.ui.panel;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.IMEApplication;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.utils.DisplayUtils;

public class ToastHelper {
    private View view;
    private TextView messageView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the helper must
     * be built on a thread that has one, and hideTask runs on that thread.
     */
    private Handler handler = new Handler();

    public ToastHelper() {
        Context context = IMEApplication.getInstance();
        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once for the helper's lifetime; each show only changes the text.
        view = inflate.inflate(R.layout.transient_notification, null);
        messageView = (TextView) view.findViewById(R.id.message);

        // overlay window laid out like a system toast
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Apps may not add toast windows (API 26+): a panel of the keyboard's window instead.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.setTitle("Toast");
        // Not focusable and not touchable, so touches go to the windows beneath and the keyboard
        // keeps input focus; the screen stays on while the message is attached.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.x = 0;
        // With BOTTOM gravity, y is the offset up from the bottom edge: 64 dp, converted to pixels
        // for this screen.
        layoutParams.y = DisplayUtils.dpToPx(context, 64.0F);
        layoutParams.verticalMargin = 0;
        layoutParams.horizontalMargin = 0;
    }

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            removeToast();
        }
    };

    public void show(String msg, int timeLong) {
        messageView.setText(msg);
        // The same view cannot be added twice, so any message still showing is removed first; when
        // none is showing, the removal throws and is ignored.
        removeToast();
        // The hide of an earlier message would take this one down before its time.
        handler.removeCallbacks(hideTask);
        // A panel window needs the token of the window it belongs to; if the input root view is
        // not attached, the token is null and addView fails.
        layoutParams.token = KeyboardViewHelper.getInputRootView().getWindowToken();

        windowManager.addView(view, layoutParams);

        // A timeLong of 0 hides after 2000 ms; any other value, such as 1, hides after 3500 ms.
        if (timeLong == 0) {
            handler.postDelayed(hideTask, 2000);
        } else {
            handler.postDelayed(hideTask, 3500);
        }
    }

    private void removeToast() {
        try {
            windowManager.removeView(view);
        } catch (Exception e) {
        }
    }

    /**
     * A pending hideTask is not cancelled; when it later runs, its failed removal is caught.
     */
    public void dismiss() {
        removeToast();
    }
}
