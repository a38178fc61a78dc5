/*
 * Base for full-screen keyboard popups. Each popup fades in when shown, fades out on back and then
 * closes its board, and has Back and Send buttons plus top and bottom bars that slide away.
 * Subclasses supply the layout, the panel type passed to closeBoard and the file path to share.
 * The fades and the bar slides share one animating flag: while it is set, bar toggles are ignored
 * and a back request closes the board at once. The bars start visible, and onResume schedules them
 * to hide after 3 s.
 */
package com.bralerix.inputmethod.keyboard.ui.popup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.extra.ImageShareHelper;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.extra.NoOpAnimatorListener;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel.base.BoardState;

public abstract class BasePopup extends BoardState {
    protected View rootView;
    protected View topContainer;
    protected View bottomContainer;
    /**
     * Set for the length of any fade or bar slide, and cleared by that animation's end listener.
     */
    private boolean animating = false;
    /**
     * The bars start visible, so the first toggle, from a tap or from hideRunnable, hides them.
     */
    private boolean controlsVisible = true;

    @Override
    public View onCreateView(ViewGroup parent) {
        // The layout from getLayoutResId must contain top_container, bottom_container, button_send
        // and button_back, because all four are looked up here and both buttons get a listener.
        rootView = LayoutInflater.from(KeyboardViewHelper.getContext()).inflate(getLayoutResId(), null);
        topContainer = rootView.findViewById(R.id.top_container);
        bottomContainer = rootView.findViewById(R.id.bottom_container);
        rootView.findViewById(R.id.button_send).setOnClickListener(buttonListener);
        rootView.findViewById(R.id.button_back).setOnClickListener(buttonListener);
        return rootView;
    }

    @Override
    public boolean isShowing() {
        return true;
    }

    @Override
    public void onShow() {
        fadeIn();
    }

    @Override
    public boolean onBackPressed() {
        fadeOut();
        return true;
    }

    protected abstract PanelType getPopupType();

    protected abstract int getLayoutResId();

    /**
     * Called on each Send tap; the returned path is handed to ImageShareHelper.shareImage.
     */
    protected abstract String getCurrentFilePath();

    private void fadeIn() {
        animating = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "alpha", 0, 1);
        animator.setDuration(300);
        animator.addListener(new NoOpAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        animator.start();
    }

    private void fadeOut() {
        // Back pressed during the fade-in or the fade-out closes the board at once.
        if (animating) {
            KeyboardViewHelper.closeBoard(getPopupType());
            return;
        }
        animating = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "alpha", 1, 0);
        animator.setDuration(300);
        animator.addListener(new NoOpAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                KeyboardViewHelper.closeBoard(getPopupType());
            }
        });
        animator.start();
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button_back) {
                fadeOut();
            } else if (v.getId() == R.id.button_send) {
                ImageShareHelper.shareImage(v.getContext(), getCurrentFilePath());
            }
        }
    };

    /**
     * Protected so subclasses can attach it to their content; each tap toggles the bars.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleControls();
        }
    };

    // Slides the top and bottom bars in or out; once shown they hide again after 3 s.
    private void toggleControls() {
        if (animating) {
            return;
        }
        // The flag is flipped first so the from/to values below describe the new state. For a 100
        // px top bar, hiding animates translationY from 0 to -100 and showing from -100 to 0; the
        // bottom bar uses +height instead.
        controlsVisible = !controlsVisible;
        animating = true;
        // Drops any pending auto-hide, so the 3 s timer restarts from this toggle.
        rootView.removeCallbacks(hideRunnable);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(topContainer, "translationY",
                controlsVisible ? -topContainer.getHeight() : 0, controlsVisible ? 0 : -topContainer.getHeight());
        animator1.setDuration(300);
        // Only the top animator clears the flag; both run for 300 ms, so they finish together.
        animator1.addListener(new NoOpAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(bottomContainer, "translationY",
                controlsVisible ? bottomContainer.getHeight() : 0, controlsVisible ? 0 : bottomContainer.getHeight());
        animator2.setDuration(300);
        animator1.start();
        animator2.start();

        if (controlsVisible) {
            rootView.postDelayed(hideRunnable, 3000);
        }
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            toggleControls();
        }
    };

    @Override
    public void onResume() {
        // Starts the 3 s auto-hide on each resume; onPause removes the callback, so it does not
        // fire while paused.
        rootView.postDelayed(hideRunnable, 3000);
    }

    @Override
    public void onPause() {
        rootView.removeCallbacks(hideRunnable);
    }
}
