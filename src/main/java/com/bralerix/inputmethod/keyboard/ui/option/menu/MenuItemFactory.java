/*
 * Builds the option menu's cards in a fixed order: four switch cards first, then the language,
 * background, settings and "more" action cards. The switch cards share one KeyboardSettings
 * instance fetched at the start of each create call. Each switch card only supplies a Switch;
 * MenuItem2.setSwitch turns a tap into a flip of that setting. The language and settings cards
 * open activities through startActivity, which hides the input window before launching. The
 * background card opens a board inside the keyboard instead. The "more" card shows a MenuPopView
 * in the anchor passed to the constructor.
 */
package com.bralerix.inputmethod.keyboard.ui.option.menu;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.android.inputmethod.latin.LatinIME;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.option.menu.item.MenuItem2;
import com.bralerix.inputmethod.keyboard.ui.option.pop.menu.MenuPopView;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.manager.PremiumManager;
import com.bralerix.ui.activity.LanguageChooserActivity;
import com.bralerix.ui.activity.SettingsActivity;

import java.util.ArrayList;

/**
 * The cards of the option menu: switches for the common typing settings, shortcuts to the
 * language list, the background albums and the settings screen, and a sub-page with more
 * switches shown in the menu's pop container (the anchor).
 */
public class MenuItemFactory {

    /**
     * The container every "more" card shows its pop view in; the same one for every list this
     * factory creates.
     */
    private final ViewGroup anchor;

    public MenuItemFactory(ViewGroup anchor) {
        this.anchor = anchor;
    }

    /**
     * Each call returns new MenuItem2 objects in display order. A view built from an earlier list
     * is not updated by the items of a later one.
     */
    public ArrayList<MenuItem2> create(final Context context) {
        // The switches read this service on every call instead of keeping a copy, so a card always
        // shows the current value, including changes made elsewhere.
        final KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        ArrayList<MenuItem2> items = new ArrayList<>();

        // The null listener is never used: setSwitch replaces it with the toggle listener.
        items.add(new MenuItem2("sound", R.drawable.ic_option_sound,
                context.getString(R.string.option_sound), null).setSwitch(new MenuItem2.Switch() {
            public boolean isOn() { return settings.isSoundOn(); }
            public void setOn(boolean on) { settings.setSoundOn(on); }
        }));
        items.add(new MenuItem2("vibrate", R.drawable.ic_option_vibrate,
                context.getString(R.string.option_vibrate), null).setSwitch(new MenuItem2.Switch() {
            public boolean isOn() { return settings.isVibrate(); }
            public void setOn(boolean on) { settings.setVibrate(on); }
        }));
        items.add(new MenuItem2("popup", R.drawable.ic_option_popup,
                context.getString(R.string.option_popup), null).setSwitch(new MenuItem2.Switch() {
            public boolean isOn() { return settings.isPopupOn(); }
            public void setOn(boolean on) { settings.setPopupOn(on); }
        }));
        items.add(new MenuItem2("auto_cap", R.drawable.ic_option_auto_cap,
                context.getString(R.string.option_auto_cap), null).setSwitch(new MenuItem2.Switch() {
            public boolean isOn() { return settings.isAutoCap(); }
            public void setOn(boolean on) { settings.setAutoCap(on); }
        }));
        items.add(new MenuItem2("language", R.drawable.ic_option_language,
                context.getString(R.string.option_language), new MenuItem2.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem2 item) {
                // Goes through startActivity, so the keyboard window is hidden before the chooser
                // opens.
                startActivity(context, new Intent(context, LanguageChooserActivity.class));
            }
        }));
        items.add(new MenuItem2("background", R.drawable.ic_menu_bg_album,
                context.getString(R.string.option_background), new MenuItem2.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem2 item) {
                // Opens a board inside the keyboard, so the window stays up and no activity is
                // started.
                KeyboardViewHelper.openBoardSimple(PanelType.BOARD_BG_ALBUM);
            }
        }));
        items.add(new MenuItem2("settings", R.drawable.ic_option_settings,
                context.getString(R.string.option_settings), new MenuItem2.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem2 item) {
                // Checked on every tap, so a change in premium state takes effect without
                // rebuilding the menu.
                if (PremiumManager.getInstance().isPremiumRequired(context)) {
                    PremiumManager.getInstance().showPremiumPage(context);
                } else {
                    startActivity(context, new Intent(context, SettingsActivity.class));
                }
            }
        }));
        items.add(new MenuItem2("more", R.drawable.ic_option_more,
                context.getString(R.string.option_more), new MenuItem2.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem2 item) {
                // A new MenuPopView is made on every tap, with R.id.divider as the anchor id and
                // the card's title as the last argument.
                new MenuPopView().show(context, anchor, R.id.divider, item.getTitle());
            }
        }));
        return items;
    }

    /**
     * Screens open in their own task; the keyboard window is hidden first.
     */
    private static void startActivity(Context context, Intent intent) {
        // NEW_TASK lets a context that is not an activity start one. CLEAR_TOP brings an existing
        // instance of the screen forward, dropping the activities above it in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With no running LatinIME instance there is no window to hide, and the activity starts
        // directly.
        if (LatinIME.getInstance() != null) {
            LatinIME.getInstance().hideWindow();
        }
        context.startActivity(intent);
    }
}
