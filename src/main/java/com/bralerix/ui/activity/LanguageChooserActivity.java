/*
 * Lets the user pick keyboard languages in an expandable list with two groups. The first group
 * holds the enabled subtypes plus any default locales not yet enabled, each with a checkbox. The
 * second group holds every other known subtype, each with an add button. onCreate indexes all
 * known subtypes in entriesByLocale, and refreshLists derives enabledList, selectedEntries and
 * disabledList from that map and the container's enabled subtypes; SubtypeListAdapter then reads
 * those lists by group and child position. Every check, uncheck, delete, add or layout switch
 * first changes the SubtypeContainer and then calls refreshLists, so the lists are always rebuilt
 * rather than edited. Moving a row collapses its height by animation, and pendingReveal records
 * the moved locale so its new row grows in from zero height once bound.
 */
package com.bralerix.ui.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.core.dictionary.DictionaryFacilitator;
import com.android.inputmethod.core.engine.CoreUtils;
import com.android.inputmethod.latin.utils.LocaleUtils;
import com.android.inputmethod.latin.utils.SubtypeFactory;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.download.DownloadListener;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.manager.PremiumManager;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.subtype.DictDownloadTask;
import com.bralerix.subtype.DictDownloader;
import com.bralerix.subtype.KeyboardSubtype;
import com.bralerix.subtype.SubtypeContainer;
import com.bralerix.utils.AppSettings;
import com.bralerix.utils.LayoutUtils;
import com.bralerix.widget.TouchableExpandListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * Serves as both the checkbox listener and the click listener for every row; views are told apart
 * by view id and by the holder stored in their tag.
 */
public class LanguageChooserActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Touch on the list is turned off while a row height animation runs and turned back on when it
     * ends.
     */
    private TouchableExpandListView listView;
    private SubtypeListAdapter adapter = new SubtypeListAdapter();
    /**
     * Holds one subtype per locale string; a later put for the same locale replaces the earlier
     * entry, which is how a layout switch swaps the subtype shown for that locale.
     */
    private HashMap<String, KeyboardSubtype> entriesByLocale = new HashMap<>();
    /**
     * Contents of the first group: the enabled subtypes followed by default locales that are not
     * enabled, sorted by display name in refreshLists.
     */
    private ArrayList<KeyboardSubtype> enabledList = new ArrayList<>();
    /**
     * Only the subtypes the container reports as enabled; a first-group row is shown checked
     * exactly when its subtype is in this list.
     */
    private ArrayList<KeyboardSubtype> selectedEntries = new ArrayList<>();
    /**
     * Contents of the second group: every value of entriesByLocale that is not in enabledList.
     */
    private ArrayList<KeyboardSubtype> disabledList = new ArrayList<>();
    private SubtypeContainer subtypeManager;
    /**
     * Wall-clock time of the last onResume, which onStop subtracts to report how long the screen
     * was shown.
     */
    private long resumeTime = 0;

    /**
     * Holds at most one locale whose next bound row should animate into view.
     */
    private PendingReveal pendingReveal = new PendingReveal();

    /**
     * The intent sets FLAG_ACTIVITY_NEW_TASK, so it can be started from a context that is not an
     * activity, and it clears any activities above an existing instance.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LanguageChooserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /**
     * Starts a dictionary download for the holder's locale unless the facilitator already has a
     * dictionary of the given type for it. When the download callback reports completion, the data
     * is passed back to the downloader together with a DictDownloadTask listener labelled with the
     * locale's display name. Progress reports are ignored.
     */
    private void downloadDictionary(int type, int dictType, AvailableItemHolder holder) {
        final String locale = holder.entry.getLocale();
        Locale localeObject = LocaleUtils.toLocale(locale);
        final String localeName = holder.entry.getDisplayName();

        if (DictionaryFacilitator.getInstance(IMEApplication.getInstance()).hasDictionary(localeObject, type)) {
            return;
        }
        DictDownloader.getInstance().download(type, dictType, locale, new DictDownloader.DownloadCallback() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onDownloadComplete(DictDownloadData file) {
                DictDownloader.getInstance().start(file, new DownloadListener[]{
                        new DictDownloadTask(file, localeName)});
            }
        });
    }

    /**
     * Shows the layouts for the subtype's locale as a single-choice list, with the current layout
     * preselected. Choosing a different layout reuses a subtype the container already knows for
     * that locale and layout name, or else builds and registers a new one. The new subtype then
     * replaces the old one among the enabled subtypes, becomes the selected one, and takes the old
     * one's place in entriesByLocale.
     */
    private void showLayoutDialog(final KeyboardSubtype value) {
        final String currentLayout = value.getKeyboardType();
        final String[] layouts = LayoutUtils.getKeyboardTypes(value.getLocale());
        // The index is -1 if the current keyboard type is not in the list, and then no item starts
        // checked.
        final int currentIndex = Arrays.asList(layouts).indexOf(currentLayout);
        new MaterialDialog.Builder(this)
                .title(R.string.switch_keyboard_layout)
                .items(layouts)
                .itemsCallbackSingleChoice(currentIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Picking the layout that is already active returns false and changes
                        // nothing.
                        if (which != currentIndex) {
                            // The layout name is read from a second array at the same index, so
                            // the types array and the names array for a locale are treated as
                            // parallel.
                            String titleLayout = LayoutUtils.getLayoutNames(value.getLocale())[which];
                            KeyboardSubtype installedItem = subtypeManager.findSubtypeInAll(value.getLocale(), titleLayout);
                            if (installedItem != null) {
                                subtypeManager.addSubtype(installedItem);
                                subtypeManager.removeSubtype(value);
                                subtypeManager.selectSubtype(installedItem);
                                entriesByLocale.put(installedItem.getLocale(), installedItem);
                            } else {
                                String layout = LayoutUtils.getExtraValue(value.getLocale(), titleLayout);
                                KeyboardSubtype item = SubtypeFactory.createSubtype(value.getLocale(), titleLayout, layout);
                                // registerSubtype may return null; then nothing is switched, but
                                // the event is still logged and the lists are still refreshed.
                                item = subtypeManager.registerSubtype(item);
                                if (item != null) {
                                    subtypeManager.addSubtype(item);
                                    subtypeManager.removeSubtype(value);
                                    subtypeManager.selectSubtype(item);
                                    entriesByLocale.put(item.getLocale(), item);
                                }
                            }
                            Analytics.AnalyticsParams params = Analytics.createParams();
                            params.put("locale", value.getLocale());
                            params.put("layout", titleLayout);
                            TraceLogger.logUiEvent(getApplicationContext(), "settings_lang_dict", "switch_layout", "item", params);
                            refreshLists();
                            return true;
                        }
                        return false;
                    }
                })
                .positiveText(R.string.action_ok)
                .show();
    }

    /**
     * Collapses a second-group row from its current height to zero over 200 ms. At the end it adds
     * and selects the row's subtype, enables its locale, and marks that locale so the row that
     * reappears in the first group grows back in. The subtype is read from the adapter at the
     * holder's position before the animation starts, so later list changes do not alter which one
     * is added.
     */
    private void removeAvailableItem(final AvailableItemHolder holder) {
        final View itemView = holder.itemView;
        final KeyboardSubtype subtype = adapter.getEntryAt(holder.groupPosition, holder.childPosition);
        if (subtype != null) {
            // Touch stays off until the animation ends, so no other row can be tapped while
            // positions are about to change.
            listView.setTouchable(false);
            ValueAnimator animator = ValueAnimator.ofInt(itemView.getHeight(), 0);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final int animatedValue = (int) animation.getAnimatedValue();
                    final ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                    lp.height = animatedValue;
                    itemView.setLayoutParams(lp);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (subtypeManager != null) {
                        subtypeManager.addSubtype(subtype);
                        subtypeManager.selectSubtype(subtype);
                    }
                    String locale = subtype.getLocale();
                    enableLocale(locale);
                    // This is set before refreshLists so that the adapter, when it rebinds the
                    // moved row, already sees it as pending.
                    pendingReveal.pendingLocale = locale;
                    refreshLists();
                    listView.setTouchable(true);
                    Analytics.AnalyticsParams params = Analytics.createParams();
                    params.put("index", "" + holder.childPosition);
                    // The 'cg' value is the locale followed by 1 for an addition; for example,
                    // 'fr' gives 'fr1'.
                    params.put("cg", locale + "1");
                    TraceLogger.logUiEvent(LanguageChooserActivity.this, "settings_lang_dict", "add", "item", params);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    /**
     * Asks for confirmation before adding a language that is not built in; only the positive
     * button goes on to addSubtype.
     */
    private void confirmAddSubtype(final AvailableItemHolder holder, final KeyboardSubtype subtype) {
        new MaterialDialog.Builder(this)
                .content(R.string.add_subtype_tip)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        addSubtype(holder, subtype);
                    }
                })
                .build()
                .show();
    }

    /**
     * Requests the dictionary, whose type CoreUtils derives from the locale string, before
     * starting the row removal animation; the download then runs independently of the animation.
     */
    private void addSubtype(AvailableItemHolder holder, KeyboardSubtype subtype) {
        downloadDictionary(CoreUtils.getDictionaryType(holder.entry.getLocale()), 0, holder);
        removeAvailableItem(holder);
        Analytics.AnalyticsParams params = Analytics.createParams();
        params.put("lang", subtype.getLocale());
        TraceLogger.logUiEvent(IMEApplication.getInstance(), "lang_dict_setting", "add", "item", params);
    }

    /**
     * These are thin wrappers over the container; callers run refreshLists afterwards so the lists
     * reflect the change.
     */
    private void enableLocale(String locale) {
        subtypeManager.enableLocale(locale);
    }

    private void disableLocale(String locale) {
        subtypeManager.disableLocale(locale);
    }

    /**
     * Rebuilds all three lists from the current state. For example, if the enabled subtypes are
     * [en_US] and the default locales are [en_US, es], both present in entriesByLocale, then
     * enabledList becomes [en_US, es] and selectedEntries becomes [en_US]. So es shows unchecked
     * with its delete button, and every other map entry goes to disabledList. A default locale
     * that is missing from entriesByLocale is dropped.
     */
    private void refreshLists() {
        enabledList.clear();
        selectedEntries.clear();
        if (subtypeManager != null && subtypeManager.getEnabledSubtypes() != null) {
            for (KeyboardSubtype entry : subtypeManager.getEnabledSubtypes()) {
                selectedEntries.add(entry);
                enabledList.add(entry);
            }
        }
        // Locales are compared as strings, so a default locale is not listed twice when an enabled
        // subtype for it uses a different layout.
        HashSet<String> enabledSet = new HashSet<>();
        for (KeyboardSubtype entry : selectedEntries) {
            enabledSet.add(entry.getLocale());
        }
        for (String locale : SubtypeContainer.getInstance().getDefaultLocales()) {
            if (!enabledSet.contains(locale)) {
                KeyboardSubtype subtype = entriesByLocale.get(locale);
                if (subtype != null) {
                    enabledList.add(subtype);
                }
            }
        }

        disabledList.clear();
        for (String locale : entriesByLocale.keySet()) {
            KeyboardSubtype subtype = entriesByLocale.get(locale);
            if (!enabledList.contains(subtype)) {
                disabledList.add(subtype);
            }
        }

        // Sorts both groups by display name, using the case-sensitive order of String.compareTo.
        Comparator<KeyboardSubtype> comparator = new Comparator<KeyboardSubtype>() {
            @Override
            public int compare(KeyboardSubtype lhs, KeyboardSubtype rhs) {
                return lhs.getDisplayName().compareTo(rhs.getDisplayName());
            }
        };
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(enabledList, comparator);
        Collections.sort(disabledList, comparator);
        // The adapter reads the lists directly, so this notification is what makes the rebuilt
        // lists visible.
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getScreenName() {
        return "LanguageChooser";
    }

    /**
     * Handles checkbox toggles in the first group, and ignores any checkbox with no holder in its
     * tag. If the new state already matches selectedEntries, the method returns early, so a rebind
     * cannot add or remove the same subtype twice.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getTag() == null) {
            return;
        }
        if (!isChecked) {
            // Unchecking is refused when it would leave no enabled language. The box is set back
            // to checked with the listener detached, so the revert does not re-enter this method.
            if (selectedEntries.size() <= 1 || (subtypeManager != null && subtypeManager.getEnabledSubtypes().size() <= 1)) {
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(true);
                buttonView.setOnCheckedChangeListener(this);
                return;
            }
        }
        EnabledItemHolder holder = (EnabledItemHolder) buttonView.getTag();
        // An unchecked row shows its delete button, and a checked row hides it.
        holder.deleteButton.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        KeyboardSubtype subtype = holder.entry;
        holder.layoutText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        // The layout label ends up visible only for a checked row whose subtype has a keyboard
        // type; this overrides the visibility set just above.
        if (isChecked && !TextUtils.isEmpty(subtype.getKeyboardType())) {
            holder.layoutText.setVisibility(View.VISIBLE);
        } else {
            holder.layoutText.setVisibility(View.GONE);
        }
        String locale = subtype.getLocale();
        if (isChecked && !selectedEntries.contains(subtype)) {
            selectedEntries.add(subtype);
            if (subtypeManager != null) {
                subtypeManager.addSubtype(subtype);
                subtypeManager.selectSubtype(subtype);
            }
        } else if (!isChecked && selectedEntries.contains(subtype)) {
            selectedEntries.remove(subtype);
            if (subtypeManager != null) {
                subtypeManager.removeSubtype(subtype);
            }
        } else {
            return;
        }
        // Finds the subtype's position in enabledList by identity for the log; if the subtype is
        // absent, i ends equal to the list size.
        int i = 0;
        for (KeyboardSubtype item : enabledList) {
            if (item == subtype) {
                break;
            }
            ++i;
        }
        Analytics.AnalyticsParams params = Analytics.createParams();
        params.put("index", "" + i);
        // The 'cg' value is the locale followed by 1 for checked or 0 for unchecked; for example,
        // 'de0'.
        params.put("cg", locale + (isChecked ? 1 : 0));
        TraceLogger.logUiEvent(this, "settings_lang_dict", "checkbox", "item", params);
    }

    /**
     * Dispatches by view id to three cases: the delete icon, the layout label, and the add button
     * of a second-group row. Each case reads the row's holder from the view's tag.
     */
    @Override
    public void onClick(View v) {
        // The delete icon is visible only on unchecked first-group rows. It collapses the row,
        // disables the row's locale, and marks the locale so the row grows back in wherever it
        // lands after refreshLists.
        if (v.getId() == R.id.iv_bg) {
            if (v.getTag() == null) {
                return;
            }
            final EnabledItemHolder holder = (EnabledItemHolder) v.getTag();
            ValueAnimator animator = ValueAnimator.ofInt(holder.itemView.getHeight(), 0);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final int animatedValue = (int) animation.getAnimatedValue();
                    final ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                    lp.height = animatedValue;
                    holder.itemView.setLayoutParams(lp);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Here touch is turned off when the animation starts, whereas
                    // removeAvailableItem turns it off before starting.
                    listView.setTouchable(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    final String locale = holder.entry.getLocale();
                    pendingReveal.pendingLocale = locale;
                    disableLocale(locale);
                    refreshLists();
                    listView.setTouchable(true);
                    Analytics.AnalyticsParams params = Analytics.createParams();
                    params.put("index", "" + holder.childPosition);
                    params.put("cg", locale + "0");
                    TraceLogger.logUiEvent(LanguageChooserActivity.this, "settings_lang_dict", "delete", "item", params);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } else if (v.getId() == R.id.tv_layout) {
            EnabledItemHolder holder = (EnabledItemHolder) v.getTag();
            showLayoutDialog(holder.entry);
            TraceLogger.logUiEvent(getApplicationContext(), "settings_lang_dict", "layout", "item");
        } else if (v.getId() == R.id.tv_add) {
            if (v.getTag() == null) {
                return;
            }
            AvailableItemHolder holder = (AvailableItemHolder) v.getTag();
            final int groupPosition = holder.groupPosition;
            final int childPosition = holder.childPosition;
            KeyboardSubtype subtype = adapter.getEntryAt(groupPosition, childPosition);
            // Nothing happens if the position no longer maps to an entry or if the subtype
            // container is not initialised yet.
            if (subtype == null || !SubtypeContainer.isInitialized()) {
                return;
            }

            // Built-in languages are added at once; others need confirmation first.
            if (AppSettings.isBuiltInLanguage(subtype.getDisplayName())) {
                addSubtype(holder, subtype);
            } else {
                confirmAddSubtype(holder, subtype);
            }
        }
    }

    /**
     * Premium users are sent to NavigationActivity, and this activity finishes without binding the
     * list or setting subtypeManager. Otherwise the list is bound and every known subtype is
     * indexed by locale before the first refreshLists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_chooser);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(R.string.subtype_locale);
        }
        PremiumManager premiumManager = PremiumManager.getInstance();
        boolean checker = premiumManager.checkPremium(this);
        if (checker) {
            Intent intent = new Intent(getApplicationContext(), NavigationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            listView = (TouchableExpandListView) findViewById(R.id.list_view);
            listView.setAdapter(adapter);
            // Consuming group clicks keeps both groups from collapsing.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            // getGroupCount is fixed at 2, so both groups can be expanded before the lists are
            // filled.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }

            subtypeManager = SubtypeContainer.getInstance();
            for (KeyboardSubtype item : subtypeManager.getAvailableSubtypes()) {
                entriesByLocale.put(item.getLocale(), item);
            }

            // Additional subtypes are put after the available ones, so for a shared locale the
            // additional subtype wins.
            for (KeyboardSubtype item : subtypeManager.getAdditionalSubtypes()) {
                entriesByLocale.put(item.getLocale(), item);
            }
            refreshLists();
            TraceLogger.logUiEvent(IMEApplication.getInstance(), "settings_lang_dict", "show", "item");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    /**
     * The 'st' value is the number of milliseconds since the last onResume.
     */
    @Override
    public void onStop() {
        super.onStop();
        Analytics.AnalyticsParams params = Analytics.createParams();
        params.put("st", "" + (System.currentTimeMillis() - resumeTime));
        TraceLogger.logUiEvent(this, "settings_lang_dict", "dimiss", "item", params);
    }

    /**
     * Row state for the first group. The same holder is set as the tag of the row, the checkbox,
     * the delete icon and the layout label, so each listener can find the entry and its positions.
     */
    private class EnabledItemHolder extends ItemHolder {
        ImageView deleteButton;
        AppCompatCheckBox checkBox;
        AppCompatTextView layoutText;
        int groupPosition;
        int childPosition;
    }

    /**
     * Row state for the second group; the add button carries it as its tag.
     */
    private class AvailableItemHolder extends ItemHolder {
        TextView nameText;
        TextView addButton;
        String locale;
        int groupPosition;
        int childPosition;

        /**
         * equals and hashCode both depend only on locale, with two nulls counted as equal, so the
         * two methods stay consistent.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            AvailableItemHolder that = (AvailableItemHolder) o;

            if (locale != null ? !locale.equals(that.locale) : that.locale != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            return locale != null ? locale.hashCode() : 0;
        }
    }

    private class ItemHolder {
        View itemView;
        KeyboardSubtype entry;
    }

    /**
     * Links a list change to the next bind. The locale is set before refreshLists, getChildView
     * checks each bound holder against it, and animateReveal clears it when an animation starts,
     * so only one row grows in.
     */
    private class PendingReveal {
        String pendingLocale = null;

        public boolean isPending(ItemHolder holder) {
            // Matches on the entry's locale string, so any bound row for that locale qualifies, in
            // either group.
            return pendingLocale != null && holder != null && holder.itemView != null && holder.entry != null && holder.entry.getLocale().equals(pendingLocale);
        }

        public void animateReveal(final ItemHolder holder) {
            if (!isPending(holder)) {
                return;
            }
            int itemViewHeight = holder.itemView.getHeight();
            // A row that has not been measured yet has height 0. The reveal is then skipped and
            // pendingLocale is kept, so a later bind can try again.
            if (itemViewHeight == 0) {
                return;
            }
            ValueAnimator animator = ValueAnimator.ofInt(0, itemViewHeight);
            animator.setDuration(200);
            listView.setTouchable(false);
            // Cleared before the animation starts, so rebinds during the animation do not start a
            // second one.
            pendingLocale = null;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final int animated = (int) animation.getAnimatedValue();
                    final ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                    // The layout params may be null for a row that is no longer laid out; the
                    // update is skipped in that case.
                    if (lp != null) {
                        lp.height = animated;
                        holder.itemView.setLayoutParams(lp);
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listView.setTouchable(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
    }

    /**
     * Group 0 maps to enabledList and group 1 to disabledList. Any other group, or a child index
     * past the end of the list, yields null or zero.
     */
    class SubtypeListAdapter extends BaseExpandableListAdapter {
        public KeyboardSubtype getEntryAt(int groupPos, int childPos) {
            switch (groupPos) {
                case 0:
                    if (childPos < enabledList.size()) {
                        return enabledList.get(childPos);
                    }
                    break;

                case 1:
                    if (childPos < disabledList.size()) {
                        return disabledList.get(childPos);
                    }
                    break;
            }
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getEntryAt(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Packs the group into the upper bits; for example, group 1 and child 3 give 65536 + 3
            // = 65539. Ids stay distinct as long as child positions stay below 65536.
            return groupPosition << 16 | childPosition;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // Using the group as the view type keeps recycled rows of one group from being offered
            // to the other, which the casts in getChildView rely on.
            return groupPosition;
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final KeyboardSubtype subtype = getEntryAt(groupPosition, childPosition);
            ItemHolder holder;
            switch (getChildType(groupPosition, childPosition)) {
                case 0:
                    if (convertView == null) {
                        convertView = View.inflate(LanguageChooserActivity.this, R.layout.lang_chooser_enabled_item, null);
                        EnabledItemHolder itemHolder = new EnabledItemHolder();
                        itemHolder.itemView = convertView;
                        itemHolder.checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.cb_lang);
                        itemHolder.layoutText = (AppCompatTextView) convertView.findViewById(R.id.tv_layout);
                        itemHolder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_bg);
                        itemHolder.checkBox.setOnCheckedChangeListener(LanguageChooserActivity.this);
                        itemHolder.deleteButton.setOnClickListener(LanguageChooserActivity.this);
                        itemHolder.layoutText.setOnClickListener(LanguageChooserActivity.this);
                        convertView.setTag(itemHolder);
                        holder = itemHolder;
                    } else {
                        holder = (ItemHolder) convertView.getTag();
                    }
                    boolean enabled = selectedEntries.contains(subtype);
                    // The checkbox is updated with its listener removed, so rebinding a recycled
                    // row does not fire onCheckedChanged and change the container.
                    if (((EnabledItemHolder) holder).checkBox.isChecked() != enabled) {
                        ((EnabledItemHolder) holder).checkBox.setOnCheckedChangeListener(null);
                        ((EnabledItemHolder) holder).checkBox.setEnabled(false);
                        ((EnabledItemHolder) holder).checkBox.setChecked(enabled);
                        ((EnabledItemHolder) holder).checkBox.setEnabled(true);
                        ((EnabledItemHolder) holder).checkBox.setOnCheckedChangeListener(LanguageChooserActivity.this);
                    }
                    ((EnabledItemHolder) holder).layoutText.setText(subtype.getKeyboardType());
                    // Follows the same rule as onCheckedChanged: the layout label shows only for a
                    // checked row whose subtype has a keyboard type.
                    if (enabled && !TextUtils.isEmpty(subtype.getKeyboardType())) {
                        ((EnabledItemHolder) holder).layoutText.setVisibility(View.VISIBLE);
                    } else {
                        ((EnabledItemHolder) holder).layoutText.setVisibility(View.GONE);
                    }
                    ((EnabledItemHolder) holder).deleteButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
                    ((EnabledItemHolder) holder).checkBox.setText(subtype.getDisplayName());
                    ((EnabledItemHolder) holder).entry = subtype;
                    ((EnabledItemHolder) holder).groupPosition = groupPosition;
                    ((EnabledItemHolder) holder).childPosition = childPosition;

                    ((EnabledItemHolder) holder).deleteButton.setTag(holder);
                    ((EnabledItemHolder) holder).checkBox.setTag(holder);
                    ((EnabledItemHolder) holder).layoutText.setTag(holder);
                    break;

                case 1:
                    if (convertView == null) {
                        convertView = View.inflate(LanguageChooserActivity.this, R.layout.lang_chooser_avable_item, null);
                        holder = new AvailableItemHolder();
                        holder.itemView = convertView;
                        ((AvailableItemHolder) holder).nameText = (TextView) convertView.findViewById(R.id.tv_name);
                        ((AvailableItemHolder) holder).addButton = (TextView) convertView.findViewById(R.id.tv_add);
                        ((AvailableItemHolder) holder).addButton.setOnClickListener(LanguageChooserActivity.this);
                        convertView.setTag(holder);
                    } else {
                        holder = (ItemHolder) convertView.getTag();
                    }
                    // itemView is reassigned on reuse as well, so the holder always points at the
                    // view being returned.
                    holder.itemView = convertView;
                    holder.entry = subtype;
                    ((AvailableItemHolder) holder).nameText.setText(subtype.getDisplayName());
                    ((AvailableItemHolder) holder).groupPosition = groupPosition;
                    ((AvailableItemHolder) holder).childPosition = childPosition;
                    ((AvailableItemHolder) holder).addButton.setTag(holder);
                    break;
            }
            // The holder is read back from the tag so that the pending check below covers both row
            // types.
            holder = (ItemHolder) convertView.getTag();

            // A pending row is hidden for this pass and made visible again in a task posted to the
            // main looper. By then the row has been laid out, so animateReveal can read its
            // measured height.
            if (pendingReveal != null && pendingReveal.isPending(holder)) {
                final ItemHolder finalHolder = holder;
                holder.itemView.setVisibility(View.GONE);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        finalHolder.itemView.setVisibility(View.VISIBLE);
                        pendingReveal.animateReveal(finalHolder);
                    }
                });
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            switch (groupPosition) {
                case 0:
                    return enabledList.size();
                case 1:
                    return disabledList.size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            switch (groupPosition) {
                case 0:
                    return enabledList;
                case 1:
                    return disabledList;
            }
            return null;
        }

        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * The first header hides its divider and the second shows it; both titles are upper-cased
         * using the default locale's rules.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(LanguageChooserActivity.this, R.layout.lang_chooser_group_item, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.tv_name);
            if (groupPosition == 0) {
                textView.setText(getString(R.string.available_lang).toUpperCase());
                view.findViewById(R.id.view_divider).setVisibility(View.GONE);
            } else {
                textView.setText(getString(R.string.undoanloaded_lang).toUpperCase());
                view.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

}
