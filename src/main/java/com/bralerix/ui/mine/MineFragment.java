/*
 * Shows the app's main menu page: a navigation menu that opens settings, about, personal
 * dictionary, language and feedback screens, and a floating button that toggles a try-the-keyboard
 * text field. The fab listener calls showTryKeyboard or dismissTryKeyboard based on
 * tryKeyboardShown, and both keep that flag in step with the button icon, its bottom margin and
 * the field's visibility. Settings, dictionary, language and the fab open the premium page instead
 * when PremiumManager reports that premium is required. A local broadcast receiver, registered in
 * onAttach and removed in onDetach, collapses the field when the keyboard-hidden action arrives.
 * The field opens on its own on first startup.
 */
package com.bralerix.ui.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.inputmethod.latin.RichInputMethodManager;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.IMEApplication;
import com.bralerix.manager.PremiumManager;
import com.bralerix.subtype.SubtypeContainer;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.utils.DisplayUtils;
import com.bralerix.ui.activity.AboutActivity;
import com.bralerix.ui.activity.BaseFragment;
import com.bralerix.ui.activity.FeedbackActivity;
import com.bralerix.ui.activity.LanguageChooserActivity;
import com.bralerix.ui.activity.SettingsActivity;

public class MineFragment
  extends BaseFragment
  implements NavigationView.OnNavigationItemSelectedListener
{
  private FloatingActionButton fab;
  /**
   * Base bottom margin read in onCreateView. Showing the field adds the field's minimum height, so
   * a base of 16 px and a height of 48 px gives 64 px, and hiding restores the base.
   */
  private int fabBottomMargin;
  private View.OnClickListener fabClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View paramAnonymousView)
    {
      if (paramAnonymousView.getId() == R.id.fab)
      {
        if (!MineFragment.this.tryKeyboardShown)
        {
          if (PremiumManager.getInstance().isPremiumRequired(MineFragment.this.getContext())) {
            PremiumManager.getInstance().showPremiumPage(MineFragment.this.getContext());
          } else {
            MineFragment.this.showTryKeyboard();
          }
        }
        else
        {
          MineFragment.this.dismissTryKeyboard();
        }
      }
    }
  };
  private BroadcastReceiver keyboardHiddenReceiver;
  private NavigationView navigationView;
  private KeyboardHiddenReceiver receiver;
  private View rootView;
  /**
   * When true, the next menu selection skips its click logging. It is reset only when
   * onNavigationItemSelected reaches its end, so the early premium and language returns leave it
   * unchanged.
   */
  private boolean suppressMenuStats;
  private EditText tryKeyboardInput;
  private boolean tryKeyboardShown = false;
  
  private void setupNavigation()
  {
    this.navigationView.setNavigationItemSelectedListener(this);
    inflateNavMenu();
  }
  
  private void inflateNavMenu()
  {
    this.navigationView.getMenu().clear();
    this.navigationView.inflateMenu(R.menu.menu_mine);
  }
  
  /**
   * Does nothing if the field is already shown. After focusing the field it toggles the soft input
   * so the keyboard comes up for it.
   */
  private void showTryKeyboard()
  {
    if (!this.tryKeyboardShown)
    {
      this.tryKeyboardShown = true;
      this.fab.setImageResource(R.drawable.ic_hide_try_keyboard);
      this.tryKeyboardInput.setVisibility(View.VISIBLE);
      this.tryKeyboardInput.requestFocus();
      if ((this.fab.getLayoutParams() instanceof CoordinatorLayout.LayoutParams))
      {
        CoordinatorLayout.LayoutParams localLayoutParams = (CoordinatorLayout.LayoutParams)this.fab.getLayoutParams();
        // Lifts the button above the now visible field so the two do not overlap.
        localLayoutParams.setMargins(localLayoutParams.leftMargin, localLayoutParams.topMargin, localLayoutParams.rightMargin, this.fabBottomMargin + this.tryKeyboardInput.getMinimumHeight());
      }
      ViewCompat.setElevation(this.tryKeyboardInput, DisplayUtils.dpToPx(getContext(), 8.0F));
      ((InputMethodManager)IMEApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }
  
  @Override
  public String getPageName()
  {
    return "SETTINGS";
  }
  
  /**
   * Returns true for every item, even when nothing opens, so the menu always treats the selection
   * as handled.
   */
  @Override
  public boolean onNavigationItemSelected(MenuItem paramMenuItem)
  {
    if (paramMenuItem.getItemId() == R.id.nav_setting)
    {
      if (PremiumManager.getInstance().isPremiumRequired(getActivity()))
      {
        PremiumManager.getInstance().showPremiumPage(getActivity());
        return true;
      }
      if (!this.suppressMenuStats) {
        TraceLogger.logClick(getContext(), "app_menu", "settings", "item");
      }
      if (SubtypeContainer.isInitialized()) {
        startActivity(new Intent(getContext(), SettingsActivity.class));
      } else {
        // The settings screen is opened only once subtypes are initialized.
        Snackbar.make(this.rootView, getString(R.string.setting_load_failed), Snackbar.LENGTH_SHORT).show();
      }
    }
    else if (paramMenuItem.getItemId() == R.id.nav_about)
    {
      if (!this.suppressMenuStats) {
        TraceLogger.logClick(getContext(), "app_menu", "about", "item");
      }
      startActivity(AboutActivity.createIntent(getActivity()));
    }
    else if (paramMenuItem.getItemId() == R.id.nav_personal_dictionary)
    {
      if (PremiumManager.getInstance().isPremiumRequired(getActivity()))
      {
        PremiumManager.getInstance().showPremiumPage(getActivity());
        return true;
      }
      startActivity(CompatSettingsFragment.createUserDictionaryIntent(getContext()));
      if (!this.suppressMenuStats) {
        TraceLogger.logClick(getContext(), "app_menu", "personal_dictionary", "item");
      }
    }
    else if (paramMenuItem.getItemId() == R.id.nav_language)
    {
      if (PremiumManager.getInstance().isPremiumRequired(getActivity()))
      {
        PremiumManager.getInstance().showPremiumPage(getActivity());
        return true;
      }
      // The language chooser opens only once the input method manager is initialized; otherwise
      // the tap is silently consumed.
      if (!RichInputMethodManager.isInitialized()) {
        return true;
      }
      startActivity(LanguageChooserActivity.createIntent(getActivity()));
      if (!this.suppressMenuStats) {
        TraceLogger.logClick(getContext(), "app_menu", "language", "item");
      }
    }
    else if (paramMenuItem.getItemId() == R.id.nav_feedback)
    {
      startActivity(FeedbackActivity.createIntent(getContext()));
      if (!this.suppressMenuStats) {
        TraceLogger.logClick(getContext(), "app_menu", "feedback", "item");
      }
    }
    this.suppressMenuStats = false;
    return true;
  }
  
  /**
   * Restores the collapsed state: default icon, base bottom margin, and a hidden try field.
   */
  public void hideTryKeyboard()
  {
    this.tryKeyboardShown = false;
    this.fab.setImageResource(R.drawable.ic_show_try_keyboard);
    if ((this.fab.getLayoutParams() instanceof CoordinatorLayout.LayoutParams))
    {
      CoordinatorLayout.LayoutParams localLayoutParams = (CoordinatorLayout.LayoutParams)this.fab.getLayoutParams();
      localLayoutParams.setMargins(localLayoutParams.leftMargin, localLayoutParams.topMargin, localLayoutParams.rightMargin, this.fabBottomMargin);
    }
    this.tryKeyboardInput.setVisibility(View.GONE);
  }
  
  /**
   * Acts only when the field is shown, and toggles the soft input again to hide the keyboard.
   * hideTryKeyboard alone, as called by the receiver, leaves the input method untouched because
   * the keyboard is already hidden then.
   */
  public void dismissTryKeyboard()
  {
    if (this.tryKeyboardShown)
    {
      hideTryKeyboard();
      ((InputMethodManager)IMEApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }
  
  @Override
  public void onAttach(Context paramContext)
  {
    super.onAttach(paramContext);
    // A new receiver is created on each attach and unregistered in onDetach, so registration
    // follows the attach and detach pairs.
    this.receiver = new KeyboardHiddenReceiver();
    IntentFilter localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("com.nordara.keyboard.theme.realmadridcf.KEYBOARD_HIDDEN");
    LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.receiver, localIntentFilter);
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    this.suppressMenuStats = false;
  }
  
  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    this.rootView = paramLayoutInflater.inflate(R.layout.fragment_mine, paramViewGroup, false);
    this.navigationView = ((NavigationView)this.rootView.findViewById(R.id.content_view));
    this.fab = ((FloatingActionButton)this.rootView.findViewById(R.id.fab));
    this.tryKeyboardInput = ((EditText)this.rootView.findViewById(R.id.input));
    this.tryKeyboardInput.setHint(getResources().getString(R.string.text_try_keyboard, getString(R.string.english_ime_name_short)));
    this.fab.setOnClickListener(this.fabClickListener);
    // The margin is read only for CoordinatorLayout params; otherwise it stays 0 and show and hide
    // work from 0.
    if ((this.fab.getLayoutParams() instanceof CoordinatorLayout.LayoutParams)) {
      this.fabBottomMargin = ((CoordinatorLayout.LayoutParams)this.fab.getLayoutParams()).bottomMargin;
    }
    setupNavigation();
    // The startup flag is cleared before the field is shown, so the automatic reveal happens only
    // on the first startup.
    if (KeyboardSettings.isFirstStartup())
    {
      KeyboardSettings.markStartupDone();
      showTryKeyboard();
    }
    return this.rootView;
  }
  
  @Override
  public void onDestroy()
  {
    if (this.navigationView != null) {
      this.navigationView.removeAllViews();
    }
    super.onDestroy();
    this.keyboardHiddenReceiver = null;
  }
  
  @Override
  public void onDetach()
  {
    super.onDetach();
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.receiver);
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // For request code 2 it logs the grant popup, returns on null or empty permissions, and then
    // checks the results in order, stopping at the first one that is not PERMISSION_GRANTED.
    if (requestCode == 2)
    {
      TraceLogger.logClick(getContext(), "app_menu", "cleankeyboardcache", "grant_pop");
      int i;
      if (permissions != null)
      {
        i = permissions.length;
        if (i != 0) {}
      }
      else
      {
        return;
      }
      i = 0;
      while (i < permissions.length)
      {
        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
          return;
        }
        i += 1;
      }
    }
  }
  
  @Override
  public void onStop()
  {
    // Only the keyboardHiddenReceiver field is unregistered here. The KeyboardHiddenReceiver held
    // in receiver stays registered until onDetach.
    if (this.keyboardHiddenReceiver != null) {
      LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.keyboardHiddenReceiver);
    }
    super.onStop();
  }
  
  /**
   * Its filter carries only the keyboard-hidden action, and each broadcast collapses the try field
   * without toggling the soft input.
   */
  private class KeyboardHiddenReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      MineFragment.this.hideTryKeyboard();
    }
  }
}
