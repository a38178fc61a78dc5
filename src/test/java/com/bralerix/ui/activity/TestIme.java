/*
 * Test helper that puts the system's input method state and the purchase state where the activity
 * tests need them. enable writes the secure enabled-methods setting and the InputMethodManager
 * shadow's enabled list. select writes the default input method. setPaid changes the billing flag
 * and makes PremiumManager read it again. The state stays in place until a later call changes it.
 */
package com.bralerix.ui.activity;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.billing.BillingService;
import com.bralerix.manager.PremiumManager;

import java.util.Collections;

import org.robolectric.Shadows;

/** The system enabling and selecting the keyboard; the purchase state. */
public final class TestIme {

    private TestIme() {
    }

    public static void enable(Context context) {
        // The id uses the package-name/service-class form that the secure input method settings
        // store.
        String id = context.getPackageName() + "/" + LatinIME.class.getName();
        // This replaces the whole enabled list, so afterwards this keyboard is the only enabled
        // method.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, id);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The InputMethodManager shadow gets the same single entry, so both sources agree the
        // keyboard is enabled.
        Shadows.shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(context.getPackageName(), LatinIME.class.getName(), "keyboard", null)));
    }

    /**
     * This writes only the default method and leaves the enabled list alone; the tests call enable
     * before it.
     */
    public static void select(Context context) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                context.getPackageName() + "/" + LatinIME.class.getName());
    }

    public static void setPaid(Context context, boolean paid) {
        BillingService.setPurchased(PremiumManager.PRODUCT_PREMIUM, paid);
        // PremiumManager refreshes after the billing flag changes, so the new purchase state is
        // read.
        PremiumManager.refresh(context);
    }
}
