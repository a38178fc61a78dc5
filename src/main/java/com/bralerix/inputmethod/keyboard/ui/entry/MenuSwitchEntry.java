/*
 * Entry that slides the function menu in and out and swaps the on and off switch icons. It also
 * fades the cycle-theme and entry image views out while the menu is open. Taps on the switch
 * toggle the menu, and taps on the entry root close it. A FUNCTION_MENU_HIDE event from other
 * entries closes it as well. All paths go through toggleMenu, which ignores requests while an
 * animated slide is running. bind must run before any toggle, because it finds the views, computes
 * menuWidth and registers for events; onUnbind unregisters.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.common.ViewUtils;
import com.bralerix.inputmethod.keyboard.ui.extra.EntryMenuFactory;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.logging.TraceLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MenuSwitchEntry extends EntryBase {

    /**
     * Full width of the menu in pixels: the item width times EntryMenuFactory.entryCount. It is
     * also the translationX used for the closed position.
     */
    private int menuWidth;
    private View menuRoot;
    private View entryImageView;
    private View cycleThemeView;
    private ImageView switchOnIcon;
    private ImageView switchOffIcon;

    /**
     * Set only for animated slides and cleared when the translation animation ends; while it is
     * set, every toggle request is dropped.
     */
    private boolean animating = false;
    private boolean menuOpen = false;

    /**
     * The fades of the cycle and entry views run even when animateMenu returns early because the
     * menu is already in the requested state.
     */
    private void toggleMenu(boolean show, boolean animated) {
        if (!animating) {
            animateMenu(show, animated);
            animateCycleView(show, animated);
        }
    }

    /**
     * Returns at once if the menu is already in the requested state. Otherwise it records the new
     * state and either jumps the menu and icons to their end values or animates them over 400 ms.
     */
    private void animateMenu(final boolean show, boolean animated) {
        if (menuOpen == show) {
            return;
        }
        // BG_MENU_OPEN goes out before the slide starts; WallpaperEntry uses it to refresh its
        // enabled state each time the menu opens.
        if (show) {
            EventBus.getDefault().post(new FunEvent(FunEvent.EventType.BG_MENU_OPEN));
        }
        menuOpen = show;
        // Keeps the static EntryMenuFactory.menuOpen equal to this entry's state.
        EntryMenuFactory.menuOpen = menuOpen;
        // The instant path leaves animating untouched, so it never blocks later toggles.
        if (!animated) {
            ViewUtils.setTranslationX(menuRoot, show ? 0 : menuWidth);
            switchOnIcon.setAlpha(show ? 1.0f : 0.0f);
            switchOffIcon.setAlpha(show ? 0.0f : 1.0f);
            return;
        }
        animating = true;
        // Opening slides from menuWidth to 0 and closing from 0 to menuWidth. For example, with a
        // 56 px item width and 4 entries the menu travels 224 px.
        ObjectAnimator animator = ObjectAnimator.ofFloat(menuRoot, "translationX",
                show ? menuWidth : 0, show ? 0 : menuWidth);
        animator.setDuration(400L);
        animator.addListener(new EntryMenuFactory.NoOpAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        ObjectAnimator alphaOn = ObjectAnimator.ofFloat(switchOnIcon, "alpha",
                show ? 0.0f : 1.0f, show ? 1.0f : 0.0f);
        alphaOn.setDuration(400L);
        ObjectAnimator alphaOff = ObjectAnimator.ofFloat(switchOffIcon, "alpha",
                show ? 1.0f : 0.0f, show ? 0.0f : 1.0f);
        alphaOff.setDuration(400L);
        // The icon fades have no end listener, so only this translation animation clears
        // animating.
        animator.start();
        alphaOff.start();
        alphaOn.start();
    }

    /**
     * Opening fades the cycle and entry views out and then makes them INVISIBLE. Closing makes
     * them visible again at full alpha.
     */
    private void animateCycleView(final boolean show, boolean animated) {
        if (!animated) {
            cycleThemeView.setAlpha(show ? 0.0f : 1.0f);
            cycleThemeView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            entryImageView.setAlpha(show ? 0.0f : 1.0f);
            entryImageView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        } else {
            // Both views are made visible before fading, so that when closing the fade-in from 0
            // to 1 can be seen.
            cycleThemeView.setVisibility(View.VISIBLE);
            entryImageView.setVisibility(View.VISIBLE);
            ObjectAnimator cycleThemeFade = ObjectAnimator.ofFloat(cycleThemeView, "alpha",
                    show ? 1.0f : 0.0f, show ? 0.0f : 1.0f);
            cycleThemeFade.setDuration(400L);
            cycleThemeFade.addListener(new EntryMenuFactory.NoOpAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Visibility is set only when the fade ends, so the views keep taking taps
                    // while they fade out.
                    cycleThemeView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                }
            });
            cycleThemeFade.start();
            ObjectAnimator entryImageFade = ObjectAnimator.ofFloat(entryImageView, "alpha",
                    show ? 1.0f : 0.0f, show ? 0.0f : 1.0f);
            entryImageFade.setDuration(400L);
            entryImageFade.addListener(new EntryMenuFactory.NoOpAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    entryImageView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                }
            });
            entryImageFade.start();
        }
    }

    private View.OnClickListener rootClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // switch back to normal state
            if (menuOpen && !animating) {
                toggleMenu(false, true);
            }
        }
    };
    /**
     * Logs only when opening the menu; closing it from the switch is not logged.
     */
    private View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (animating) {
                return;
            }
            if (menuOpen) {
                toggleMenu(false, true);
            } else {
                toggleMenu(true, true);
                TraceLogger.logEvent(viewHelper.getContext(), "keyboard_menu_bar", "logo_click", "click");
            }
        }
    };

    @Override
    public void bind(EntryModel model) {
        // The switch child and the entry root get separate listeners: the switch toggles the menu,
        // and the root can only close it.
        viewHelper.find(R.id.menu_switch).setOnClickListener(switchClickListener);
        viewHelper.setOnClickListener(rootClickListener);
        menuRoot = viewHelper.find(R.id.menu_root).getView();
        entryImageView = viewHelper.find(R.id.entry_image_button).getView();
        cycleThemeView = viewHelper.find(R.id.menu_cycle_theme).getView();
        switchOnIcon = (ImageView) viewHelper.find(R.id.menu_switch_on).getView();
        switchOffIcon = (ImageView) viewHelper.find(R.id.menu_switch_off).getView();
        switchOnIcon.setImageResource(R.drawable.ic_menu_ip);
        switchOffIcon.setImageResource(R.drawable.ic_menu_ip);

        Resources resources = viewHelper.getContext().getResources();
        // Computed in bind, so a change to entryCount takes effect only on the next bind.
        menuWidth = resources.getDimensionPixelSize(R.dimen.function_menu_item_width)
                * EntryMenuFactory.entryCount;
        // Starts the menu in the closed position, matching menuOpen's initial false.
        ViewUtils.setTranslationX(menuRoot, menuWidth);
        // Registered in bind and removed in onUnbind; binding twice without an unbind in between
        // would make EventBus reject the second register.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onUnbind() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event) {
        if (event.type == FunEvent.EventType.FUNCTION_MENU_HIDE) {
            // The event data must be a Boolean and chooses between the animated and instant close.
            // A null payload would fail when unboxed.
            toggleMenu(false, (Boolean)event.data);
        }
    }
}
