/*
 * Drives the home screen, NavigationActivity, with touch events sent through its window. About and
 * Feedback start their screens freely. Settings, personal dictionary and Language show the premium
 * offer and start nothing until TestIme.setPaid. The second test follows the try-keyboard field:
 * it opens by itself on first launch and stays closed on later launches. After that, the fab opens
 * it only once paid, and it collapses when LatinIME reports its window hidden. keyboardSelected
 * runs before each test, so every openHome finds the keyboard enabled and selected.
 */
package com.bralerix.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.ui.activity.AboutActivity;
import com.bralerix.ui.activity.FeedbackActivity;
import com.bralerix.ui.activity.LanguageChooserActivity;
import com.bralerix.ui.activity.NavigationActivity;
import com.bralerix.ui.activity.SettingsActivity;
import com.bralerix.ui.activity.TestIme;
import com.bralerix.utils.PrefUtils;
import com.nordara.keyboard.theme.realmadridcf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each openHome call replaces this field, and tap, tapMenu and the finders always act on the
     * latest activity.
     */
    private NavigationActivity home;

    @Before
    public void keyboardSelected() {
        TestIme.enable(app);
        TestIme.select(app);
    }

    private void openHome() {
        // Started with the package's launch intent, as a launcher would start it. setup() runs the
        // activity up to resumed, and idling then runs any work it posted.
        home = Robolectric.buildActivity(NavigationActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the home menu row showing this text; returns the screen it starts, if any. */
    private Intent tapMenu(int title) {
        tap(find(home.getWindow().getDecorView(), home.getString(title)));
        // getNextStartedActivity removes the intent it returns. It gives null when the tap started
        // nothing, which is how the gated rows are told apart.
        return shadowOf(home).getNextStartedActivity();
    }

    private String opened(int title) {
        // This assumes the tap started a screen. A null intent fails the test with a
        // NullPointerException here.
        return tapMenu(title).getComponent().getClassName();
    }

    /** A finger on the middle of the view, delivered to the window as the system would. */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre of the view in window coordinates. For example, a 200x60 view at (40, 100) is
        // touched at (140, 130).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = home.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Sending DOWN and UP to the decor view makes the touch go through hit-testing of the
        // whole hierarchy, unlike performClick. Idling afterwards runs the click handlers and
        // anything they post.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static View find(View root, String text) {
        // Matches the whole text exactly and returns the first match in depth-first order, or
        // null.
        return SettingsScreen.find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    private void assertPremiumOfferShown() {
        Dialog offer = SettingsScreen.dialog();
        assertTrue(offer.isShowing());
        // The dialog counts as the offer only if its own window holds the premium_message text.
        assertNotNull(find(offer.getWindow().getDecorView(), home.getString(R.string.premium_message)));
        // Dismissed so that the next check sees a new offer rather than this one.
        offer.dismiss();
    }

    @Test
    public void menuOpensEachScreenBehindThePremiumGate() {
        // Marks the app as past its first start, so the try field does not open by itself and
        // cover the menu.
        PrefUtils.putBoolean(app, "pref_is_first_startup", false);
        openHome();
        assertEquals(AboutActivity.class.getName(), opened(R.string.menu_about));
        assertEquals(FeedbackActivity.class.getName(), opened(R.string.menu_feedback));
        // Before payment, each of these rows starts nothing and shows the offer instead.
        for (int gated : new int[] {R.string.menu_settings, R.string.menu_personal_dictionary, R.string.menu_language}) {
            assertNull(tapMenu(gated));
            assertPremiumOfferShown();
        }

        TestIme.setPaid(app, true);
        assertEquals(SettingsActivity.class.getName(), opened(R.string.menu_settings));
        // This row starts the system user dictionary settings by action, not by class, so only the
        // action is compared.
        assertEquals("android.settings.USER_DICTIONARY_SETTINGS", tapMenu(R.string.menu_personal_dictionary).getAction());
        assertEquals(LanguageChooserActivity.class.getName(), opened(R.string.menu_language));
    }

    @Test
    public void tryKeyboardFieldOpensClosesAndCollapsesWhenTheKeyboardHides() {
        openHome(); // the first launch opens the field by itself
        View input = home.findViewById(R.id.input);
        View fab = home.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, input.getVisibility());
        // The fab's bottom margin while the field is open. Closing the field must lower it.
        int raised = ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).bottomMargin;
        tap(fab);
        assertEquals(View.GONE, input.getVisibility());
        assertTrue(((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).bottomMargin < raised);

        // A second launch builds a new activity, so input and fab are looked up again.
        openHome(); // later launches keep it closed; opening it is a premium feature
        assertEquals(View.GONE, (input = home.findViewById(R.id.input)).getVisibility());
        fab = home.findViewById(R.id.fab);
        tap(fab);
        assertPremiumOfferShown();
        // Dismissing the offer leaves the field closed.
        assertEquals(View.GONE, input.getVisibility());

        TestIme.setPaid(app, true);
        tap(fab);
        assertEquals(View.VISIBLE, input.getVisibility());
        // A LatinIME that is only created, with no input started, is enough: its onWindowHidden
        // closes the field on the home screen once the looper idles.
        ServiceController<LatinIME> ime = Robolectric.buildService(LatinIME.class).create();
        ime.get().onWindowHidden();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, input.getVisibility());
        ime.destroy();
    }
}
