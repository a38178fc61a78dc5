/*
 * Hosts the settings preference fragments in R.id.container, plus a floating button that toggles a
 * "try keyboard" text field. onCreate picks the first fragment from the EXTRA_SHOW_FRAGMENT extra.
 * Later preference clicks reach onPreferenceSelected, which pushes further fragments onto the back
 * stack. The tryKeyboardShown flag is shared by the show, hide, dismiss and refresh methods. A
 * local broadcast receiver, registered from onStart to onStop, resets the field when the keyboard
 * reports it was hidden. defaultBottomMargin is captured in onCreate so the button can be lifted
 * above the field and later put back.
 */
package com.bralerix.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.preference.Preference;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.manager.PremiumManager;
import com.bralerix.utils.DisplayUtils;
import com.bralerix.subtype.SubtypeContainer;
import com.bralerix.ui.mine.AdvancedSettingsFragment;
import com.bralerix.ui.mine.AutoCorrectSettingsFragment;
import com.bralerix.ui.mine.CompatSettingsFragment;
import com.bralerix.ui.mine.LanguageSettingsFragment;

public class SettingsActivity extends BaseActivity
        implements View.OnClickListener, AdvancedSettingsFragment.AdvancedSettingsListener,
        AutoCorrectSettingsFragment.AutoCorrectSettingsListener, CompatSettingsFragment.CompatSettingsListener {

    private FloatingActionButton fab;

    private EditText inputText;

    /**
     * True while the try field is visible. Every IME toggle is guarded by this flag, so each show
     * is paired with exactly one hide.
     */
    private boolean tryKeyboardShown = false;

    /**
     * Created in onCreate and registered only between onStart and onStop.
     */
    private KeyboardHiddenReceiver keyboardHiddenReceiver;

    /**
     * The button's bottom margin from the layout, read once in onCreate. It stays 0 if the button
     * is not laid out by a CoordinatorLayout.
     */
    private int defaultBottomMargin;

    private void showFragment(Fragment fragment) {
        // Uses add rather than replace, so the previous fragment stays underneath. The back stack
        // entry lets Back pop this one. It uses the same tag as the initial fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment,
                "android.support.v7.preference.PreferenceFragment").addToBackStack(SettingsActivity.class.getSimpleName()).setTransition(
                FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    private void showTryKeyboard() {
        if (!tryKeyboardShown) {
            tryKeyboardShown = true;
            fab.setImageResource(R.drawable.ic_hide_try_keyboard);
            inputText.setVisibility(View.VISIBLE);
            inputText.requestFocus();
            // Example: with a default margin of 16 px and a field minimum height of 48 px, the
            // bottom margin becomes 64 px, so the button sits just above the field.
            if (fab.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
                lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin,
                        defaultBottomMargin + inputText.getMinimumHeight());
            }
            ViewCompat.setElevation(inputText, DisplayUtils.dpToPx(getApplicationContext(), 8.0F));
            InputMethodManager imm =
                    (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the current IME state. Here it opens the keyboard for the
            // focused field, and the same call in dismissTryKeyboard closes it again.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onPreferenceSelected(Fragment f, Preference preference) {
        // Returns true only when a fragment was shown; false leaves the click to the caller. Three
        // keys are matched ignoring case, while "custom_input_styles" must match exactly.
        boolean result = false;
        if (preference.getKey().equalsIgnoreCase("pref_advanced_settings")) {
            showFragment(AdvancedSettingsFragment.newInstance());
            dismissTryKeyboard();
            result = true;
        } else if (preference.getKey().equalsIgnoreCase("pref_auto_correct_settings")) {
            SubtypeContainer container = SubtypeContainer.getInstance();
            // Auto-correct settings open only when at least one active subtype exists. Otherwise
            // result stays false.
            if (container != null && container.getActiveSubtypes() != null && container.getActiveSubtypes().size()
                    > 0) {
                showFragment(AutoCorrectSettingsFragment.newInstance());
                dismissTryKeyboard();
                result = true;
            }
        } else if (preference.getKey().equalsIgnoreCase("pref_language_settings")) {
            // The language screen needs the preference title, which it receives as its prefix.
            if (preference.getTitle() != null) {
                LanguageSettingsFragment languageSettingsFragment = LanguageSettingsFragment.newInstance();
                languageSettingsFragment.setPrefix((String) preference.getTitle());
                showFragment(languageSettingsFragment);
                dismissTryKeyboard();
                result = true;
            }
        } else if (preference.getKey().equals("custom_input_styles")) {
            // The class name comes from the preference's fragment attribute. Unlike the other
            // branches, this one leaves the try field as it is.
            String className = preference.getFragment();
            Fragment fragment = Fragment.instantiate(this, className);
            showFragment(fragment);
            result = true;
        }
        return result;
    }

    @Override
    public String getScreenName() {
        return "Settings";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            if (!tryKeyboardShown) {
                // While the field is hidden, PremiumManager may take over the click instead of the
                // field being shown.
                if (PremiumManager.getInstance().shouldIntercept(this)) {
                    PremiumManager.getInstance().intercept(this);
                } else {
                    showTryKeyboard();
                }
            } else {
                dismissTryKeyboard();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Fragment fragment = null;
        String fragmentName = getIntent().getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT);
        // A missing or empty extra falls back to CompatSettingsFragment. In the platform branch,
        // fragment stays null, so the support transaction below is skipped.
        if (TextUtils.isEmpty(fragmentName)) {
            fragment = CompatSettingsFragment.newInstance();
        } else if (fragmentName.equalsIgnoreCase(com.android.inputmethod.latin.e.CustomInputStyleSettingsFragment.class.getName())) {
            // this one is a platform fragment, so it goes through the platform fragment manager
            getFragmentManager().beginTransaction().replace(R.id.container,
                    android.app.Fragment.instantiate(this, fragmentName),
                    "android.support.v7.preference.PreferenceFragment").commitAllowingStateLoss();
        } else {
            fragment = Fragment.instantiate(this, fragmentName);
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment,
                    "android.support.v7.preference.PreferenceFragment").commit();
        }

        fab = (FloatingActionButton) findViewById(R.id.fab);
        inputText = (EditText) findViewById(R.id.input);
        fab.setOnClickListener(this);
        fab.setImageResource(R.drawable.ic_show_try_keyboard);
        // Must run before the first showTryKeyboard, which adds the field height to this value.
        if (fab.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            defaultBottomMargin = lp.bottomMargin;
        }
        inputText.setHint(getResources().getString(R.string.text_try_keyboard, getString(R.string.english_ime_name_short)));
        // Created here so that onStart, which runs after onCreate, has a receiver to register.
        keyboardHiddenReceiver = new KeyboardHiddenReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow acts like Back: it pops a pushed fragment or closes the screen.
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();

        // register for keyboard hidden event
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nordara.keyboard.theme.realmadridcf.KEYBOARD_HIDDEN");

        // The action string must match the one the keyboard broadcasts. Registration uses the
        // application context's LocalBroadcastManager, the same instance onStop unregisters from.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(keyboardHiddenReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        // unregister keyboard hidden event
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(keyboardHiddenReceiver);

        super.onStop();
    }

    /**
     * Resets the button icon, the margin and the field without touching the IME. The receiver
     * calls it after the keyboard has already gone away, and toggling at that point would bring
     * the keyboard back.
     */
    public void hideTryKeyboard() {
        tryKeyboardShown = false;
        fab.setImageResource(R.drawable.ic_show_try_keyboard);
        if (fab.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, defaultBottomMargin);
        }
        inputText.setVisibility(View.GONE);
    }

    /**
     * The user-driven path: it hides the field and toggles the IME closed, but only if the field
     * was showing.
     */
    public void dismissTryKeyboard() {
        if (tryKeyboardShown) {
            hideTryKeyboard();
            InputMethodManager imm =
                    (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Sends the local refresh action only while the try field is shown.
     */
    public void refreshKeyboard() {
        if (tryKeyboardShown) {
            Intent refreshIntent = new Intent("action_refresh_keyboard");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(refreshIntent);
        }
    }

    /**
     * An inner, non-static class, so it can call hideTryKeyboard on its activity.
     */
    private class KeyboardHiddenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideTryKeyboard();
        }
    }
}
