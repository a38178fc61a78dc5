/*
 * Holds the keyboard's subtype state in one lazily created instance: a catalog of every known
 * subtype, a list of extra subtypes registered beyond it, the ordered active subtypes with an
 * index to the current one, and a list of active locales that may include locales with no active
 * subtype. The first getInstance call runs load, which fills the catalog, registers the extras
 * from RichInputMethodManager, rebuilds the active lists from preferences (migrating two older
 * preference formats) and refreshes DictDownloader. findSubtype and findSubtypeByLocale search the
 * catalog and fall back to SubtypeSwitcher.NO_LANGUAGE_SUBTYPE with a trace event rather than
 * returning null. Switching, adding and removing adjust the current index and write it, with the
 * added subtypes, back to preferences, while extra subtypes are pushed to KeyboardSettings.
 */
package com.bralerix.subtype;

import android.text.TextUtils;

import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.android.inputmethod.latin.utils.LocaleUtils;
import com.android.inputmethod.latin.utils.SubtypeFactory;
import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.download.util.AppLog;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.utils.ErrorLogger;
import com.bralerix.utils.LayoutUtils;
import com.bralerix.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.json.JSONArray;

public class SubtypeContainer {

    /**
     * Set and loaded once by getInstance; the constructor is private, so every other path reaches
     * this same object.
     */
    private static SubtypeContainer instance = null;
    /**
     * The catalog, replaced in load; lookups walk it in list order, so the first matching entry
     * wins.
     */
    private List<KeyboardSubtype> allSubtypes = new ArrayList<>();
    /**
     * Subtypes registered beyond the catalog; findSubtype searches them after the catalog, and
     * notifyExtraSubtypesChanged writes the whole list to KeyboardSettings.
     */
    private List<KeyboardSubtype> extraSubtypes = new ArrayList<>();
    /**
     * The order here is the cycling order for getNextSubtype and getPreviousSubtype, and
     * currentSubtypeIndex points into it; several methods drop null entries they meet while
     * iterating.
     */
    private List<KeyboardSubtype> activeSubtypes = new ArrayList<>();
    /**
     * Can hold locales with no active subtype; saveAddedSubtypes writes those with a "0," prefix
     * so they survive a reload.
     */
    private List<String> activeLocales = new ArrayList<>();
    /**
     * Persisted under PREF_SUBTYPE_CURRENT; it can fall out of range after removals, and
     * getCurrentSubtype and loadPreferences reset it to 0 when it does.
     */
    private int currentSubtypeIndex = 0;
    /**
     * whether a lone "zz" subtype has already been replaced by the system language subtype
     */
    private boolean correctedZz;

    private SubtypeContainer() {

    }

    /**
     * The first call builds the instance and runs load before returning, so that caller also pays
     * for the preference reads and writes that load performs.
     */
    public static SubtypeContainer getInstance() {
        if (instance == null) {
            instance = new SubtypeContainer();
            instance.load();
        }
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Returns the active entry at index when it is in range and non-null; otherwise it logs one
     * exception whose message lists every active entry under its index (for index 3 with two
     * entries, entries 0 and 1 are dumped) and returns null, which getNextSubtype and
     * getPreviousSubtype treat as the cue to fall back.
     */
    private KeyboardSubtype getSubtypeByIndex(int index) {
        if (index >= 0 && index < activeSubtypes.size()
                && activeSubtypes.get(index) != null) {
            return activeSubtypes.get(index);
        } else {
            StringBuilder builder = new StringBuilder();

            builder.append(
                    String.format("SubtypeContainer.getSubtypeByIndex has problem! mCurrentSubtypeIndex is %1$s pls check mActiveSubtypeDatas as below:",
                            index
                    )
            );

            for (int i = 0; i < activeSubtypes.size(); i++) {
                // A null Locale means no localization is applied; %n writes the platform line
                // separator around each index.
                builder.append(String.format((Locale) null, "%n%1$d%n", i));
                if (activeSubtypes.get(i) != null) {
                    builder.append(activeSubtypes.get(i).toString());
                } else {
                    builder.append("null");
                }
            }

            ErrorLogger.logException(new Exception(builder.toString()));

            return null;
        }
    }

    /**
     * Adds en_US only when no active subtype is ASCII capable. addActiveSubtype ignores it if it is
     * already active.
     */
    private void addDefaultSubtype(boolean notify) {
        // An empty active list passes the loop, so en_US is added. findSubtypeByLocale matches
        // "en_US" only exactly, because the language part of a catalog locale never contains "_";
        // without that entry NO_LANGUAGE_SUBTYPE is added instead.
        int count = activeSubtypes.size();
        for (int i = 0; i < count; i++) {
            KeyboardSubtype subtypeData = activeSubtypes.get(i);
            if (subtypeData.isAsciiCapable()) {
                return;
            }
        }
        addActiveSubtype(findSubtypeByLocale("en_US"), notify);
    }

    /**
     * Returns true only when strings holds both a locale and a layout and that pair equals an
     * entry of RichInputMethodManager.excludedSubtypes; loadPreferences then swaps the pair for
     * the locale's first catalog subtype. It runs only before loadPreferences clears that list.
     */
    private boolean containsSubtype(String[] strings) {
        if (strings.length > 1) {
            for (KeyboardSubtype subtypeData : RichInputMethodManager.excludedSubtypes) {
                if (TextUtils.equals(strings[0], subtypeData.getLocale())
                        && TextUtils.equals(strings[1], subtypeData.getKeyboardLayout())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * "fr:bepo" split on ':' gives findSubtype("fr", "bepo"), while a bare "fr" gives
     * findSubtypeByLocale("fr"); both return NO_LANGUAGE_SUBTYPE rather than null when nothing
     * matches.
     */
    private KeyboardSubtype findSubtypeByParts(String[] parts) {
        if (parts.length > 1) {
            return findSubtype(parts[0], parts[1]);
        } else {
            return findSubtypeByLocale(parts[0]);
        }
    }

    /**
     * A duplicate here is any entry for which equals holds, whatever its layout, and shadow
     * subtypes are accepted; addSubtypeIfSupported is stricter on both. New entries go at the end,
     * so they come last in the cycling order.
     */
    private void addActiveSubtype(KeyboardSubtype activeSubtype, boolean isSaveState) {
        ListIterator<KeyboardSubtype> iterator = activeSubtypes.listIterator();
        while (iterator.hasNext()) {
            KeyboardSubtype next = iterator.next();
            if (next == null) {
                iterator.remove();
            } else if (next.equals(activeSubtype)){
                return;
            }
        }
        // The locale is recorded as well, so saveAddedSubtypes will write this subtype; with
        // isSaveState false the caller is left to persist.
        activeSubtypes.add(activeSubtype);
        String locale = activeSubtype.getLocale();
        if (!activeLocales.contains(locale)) {
            activeLocales.add(locale);
        }
        if (isSaveState) {
            saveState();
        }
    }

    /**
     * Shadow subtypes, as SubtypeSwitcher judges them, are never added. An existing entry blocks
     * the add only when it is equal and has the same layout string.
     */
    private void addSubtypeIfSupported(KeyboardSubtype activeSubtype, boolean isSaveState) {
        if (SubtypeSwitcher.isShadowSubtype(activeSubtype)) {
            return;
        }
        ListIterator<KeyboardSubtype> iterator = activeSubtypes.listIterator();
        while (iterator.hasNext()) {
            KeyboardSubtype next = iterator.next();
            if (next == null) {
                iterator.remove();
            } else if (next.equals(activeSubtype)
                    && TextUtils.equals(next.getKeyboardLayout(), activeSubtype.getKeyboardLayout())){
                return;
            }
        }
        activeSubtypes.add(activeSubtype);
        String locale = activeSubtype.getLocale();
        if (!activeLocales.contains(locale)) {
            activeLocales.add(locale);
        }
        if (isSaveState) {
            saveState();
        }
    }

    // If both the given locale/layout subtype and another layout of that locale are active,
    // keeps only one of them and corrects the current index.
    private void removeSubtype(String locale, String layout) {
        // Only the last matching entry of each kind is remembered, so with three layouts of one
        // locale active, a single pair is collapsed per call.
        KeyboardSubtype subtypeData, foundSubtypeData = null, otherSubtypeData = null;
        int foundIndex = -1, otherIndex = -1;
        for (int i = 0; i < activeSubtypes.size(); i++) {
            subtypeData = activeSubtypes.get(i);
            if (locale.equals(subtypeData.getLocale())) {
                if (layout.equals(subtypeData.getKeyboardLayout())) {
                    foundSubtypeData = subtypeData;
                    foundIndex = i;
                } else {
                    otherSubtypeData = subtypeData;
                    otherIndex = i;
                }
            }
        }

        // Example: active [fr:azerty, en_US:qwerty, fr:bepo] with current 2 and the call ("fr",
        // "bepo") gives found 2 and other 0; fr:azerty goes, and the index drops to 1 so it still
        // points at fr:bepo.
        if (foundIndex != -1 && otherIndex != -1) {

            // the current subtype stays, the other one is removed
            if (foundIndex == currentSubtypeIndex) {
                // remove(Object) drops the first equal entry; removing it from the extras too
                // keeps it out of the list serialized to KeyboardSettings.
                activeSubtypes.remove(otherSubtypeData);
                removeExtraSubtype(otherSubtypeData);
                if (otherIndex < currentSubtypeIndex) {
                    currentSubtypeIndex--;
                    // Only the index is written here; loadPreferences calls saveState afterwards
                    // for the subtype list.
                    PrefUtils.putInt(IMEApplication.getInstance(), "PREF_SUBTYPE_CURRENT", currentSubtypeIndex);
                }
            } else {
                // Reached when current is the other layout or belongs to another locale; the found
                // pair is dropped, and the index only moves when the removed entry sat before it.
                activeSubtypes.remove(foundSubtypeData);
                removeExtraSubtype(foundSubtypeData);
                if (foundIndex < currentSubtypeIndex) {
                    currentSubtypeIndex--;
                    PrefUtils.putInt(IMEApplication.getInstance(), "PREF_SUBTYPE_CURRENT", currentSubtypeIndex);
                }
            }
        }
    }


    // Maps renamed locale/layout pairs to their current subtypes.
    private KeyboardSubtype getLegacySubtype(String locale, String layout) {
        if ("tr".equals(locale) && "turkish".equals(layout)) {
            return findSubtypeByLocale("tr");
        } else if ("fr_bepo".equals(locale) && "bepo".equals(layout)) {
            return addExtraSubtypeAndSave(SubtypeFactory.createSubtype("fr", "bepo", LayoutUtils.getLayoutExtraValue("fr", "bepo")));
        } else if ("myz".equals(locale) && "myanmar_zawgyi".equals(layout)) {
            return findSubtypeByLocale("my_MM");
        } else if ("my_MM".equals(locale) && "myanmar".equals(layout)){
            return addExtraSubtypeAndSave(SubtypeFactory.createSubtype("my_MM", "myanmar", LayoutUtils.getLayoutExtraValue("my_MM", "myanmar")));
        } else if("vi_telex".equals(locale) && "qwerty".equals(layout)){
            return addExtraSubtypeAndSave(SubtypeFactory.createSubtype("vi", "telex", LayoutUtils.getLayoutExtraValue("vi", "telex")));
        } else if("bs".equals(locale) && "bosnian".equals(layout)){
            return findSubtypeByLocale("bs");
        } else if("bs_cyrl".equals(locale) && "bosnian_cyrl".equals(layout)){
            return addExtraSubtypeAndSave(SubtypeFactory.createSubtype("bs", "bosnian", LayoutUtils.getLayoutExtraValue("bs", "bosnian")));
        } else if("kok".equals(locale) && "konkani".equals(layout)){
            return findSubtypeByLocale("kok");
        } else if("kok_knda".equals(locale) && "konkani_knda".equals(layout)){
            return addExtraSubtypeAndSave(SubtypeFactory.createSubtype("kok", "konkani", LayoutUtils.getLayoutExtraValue("kok", "konkani")));
        } else if("ne".equals(locale) && "hindi".equals(layout)){
            return findSubtypeByLocale("ne");
        } else if("ne_devanagari".equals(locale) && "nepali".equals(layout)){
            return addExtraSubtypeAndSave(SubtypeFactory.createSubtype("ne", "nepali", LayoutUtils.getLayoutExtraValue("ne", "nepali")));
        } else if("mr".equals(locale) && "hindi".equals(layout)){
            return findSubtypeByLocale("mr");
        } else if("mr_inscript".equals(locale) && "marathi".equals(layout)){
            return addExtraSubtypeAndSave(SubtypeFactory.createSubtype("mr", "marathi", LayoutUtils.getLayoutExtraValue("mr", "marathi")));
        } else if("ml".equals(locale) && "malayalam".equals(layout)){
            return findSubtypeByLocale("ml");
        } else if("ml_inscript".equals(locale) && "malayalam_inscript".equals(layout)){
            return addExtraSubtypeAndSave(SubtypeFactory.createSubtype("ml", "malayalam", LayoutUtils.getLayoutExtraValue("ml", "malayalam")));
        } else if("gu".equals(locale) && "gujarati".equals(layout)){
            return findSubtypeByLocale("gu");
        } else if("gu_inscript".equals(locale) && "gujarati_inscript".equals(layout)){
            return addExtraSubtypeAndSave(SubtypeFactory.createSubtype("gu", "gujarati", LayoutUtils.getLayoutExtraValue("gu", "gujarati")));
        } else if("as_bangla".equals(locale) && "assamese".equals(layout)){
            return findSubtypeByLocale("as");
        } else if("as".equals(locale) && "assamese_bangla".equals(layout)){
            return addExtraSubtypeAndSave(SubtypeFactory.createSubtype("as", "assamese", LayoutUtils.getLayoutExtraValue("as", "assamese")));
        } else if("kn".equals(locale) && "kannada".equals(layout)){
            return findSubtypeByLocale("kn");
        } else if("kn_inscript".equals(locale) && "kannada_inscript".equals(layout)){
            return addExtraSubtypeAndSave(SubtypeFactory.createSubtype("kn", "kannada", LayoutUtils.getLayoutExtraValue("kn", "kannada")));
        } else if("te".equals(locale) && "telugu".equals(layout)){
            return findSubtypeByLocale("te");
        } else if("te_inscript".equals(locale) && "telugu_inscript".equals(layout)){
            return addExtraSubtypeAndSave(SubtypeFactory.createSubtype("te", "telugu", LayoutUtils.getLayoutExtraValue("te", "telugu")));
        } else if("pa".equals(locale) && "punjabi".equals(layout)){
            return findSubtypeByLocale("pa");
        } else if("pa_inscript".equals(locale) && "punjabi_inscript".equals(layout)){
            return addExtraSubtypeAndSave(SubtypeFactory.createSubtype("pa", "punjabi", LayoutUtils.getLayoutExtraValue("pa", "punjabi")));
        } else if("or".equals(locale) && "oriya".equals(layout)){
            return findSubtypeByLocale("or");
        } else if("or_inscript".equals(locale) && "oriya_inscript".equals(layout)){
            return addExtraSubtypeAndSave(SubtypeFactory.createSubtype("or", "oriya", LayoutUtils.getLayoutExtraValue("or", "oriya")));
        } else if("mni".equals(locale) && "manipuri".equals(layout)){
            return findSubtypeByLocale("mni");
        } else if("mni_bengali".equals(locale) && "manipuri_bengali".equals(layout)){
            return addExtraSubtypeAndSave(SubtypeFactory.createSubtype("mni", "manipuri", LayoutUtils.getLayoutExtraValue("mni", "manipuri")));
        } else {
            return null;
        }
    }

    /**
     * The catalog must be set before the extras and preferences, since the lookups in
     * loadPreferences search it. The extras are registered while activeSubtypes is still empty, so
     * none is rejected as a duplicate and none is written back to settings.
     */
    private void load() {
        allSubtypes = SubtypeDataSource.loadSubtypes();
        addExtraSubtypes(RichInputMethodManager.getInstance().getSubtypes());
        loadPreferences();
        DictDownloader.getInstance().refresh();
    }

    // Saves "1,locale:layout" for locales with an active subtype and "0,locale" otherwise, separated by ';'.
    private void saveAddedSubtypes() {
        // Example: activeLocales [en_US, de] with only en_US:qwerty active gives
        // "1,en_US:qwerty;0,de". When two active subtypes share a locale, only the first one's
        // layout is written, so only that one is restored on reload.
        StringBuilder builder = new StringBuilder();
        // Entries follow activeLocales order, and loadPreferences rebuilds activeSubtypes in that
        // order, which need not be the order the saved index was taken from.
        for (String locale : activeLocales) {
            //匹配当前语言是否已添加，若已添加记录下其子类型以及键盘布局
            KeyboardSubtype foundSubtypeData = null;
            boolean enabled = false;
            for (KeyboardSubtype activeSubtype : activeSubtypes) {
                if (TextUtils.equals(activeSubtype.getLocale(), locale)) {
                    enabled = true;
                    foundSubtypeData = activeSubtype;
                    break;
                }
            }
            if (enabled) {
                builder.append("1,");
                builder.append(locale);
                builder.append(":");
                builder.append(foundSubtypeData.getKeyboardLayout());
            } else {
                builder.append("0,");
                builder.append(locale);
            }
            builder.append(";");
        }
        // Drops the trailing separator; an empty activeLocales list stores an empty string, which
        // loadPreferences treats like no data.
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ';') {
            builder.deleteCharAt(builder.length() - 1);
        }
        PrefUtils.putString(IMEApplication.getInstance(), "pref_added_subtypes", builder.toString());
    }

    /**
     * Writes the subtype list and the current index together; callers that only move the index
     * write PREF_SUBTYPE_CURRENT alone.
     */
    private void saveState() {
        saveAddedSubtypes();
        PrefUtils.putInt(IMEApplication.getInstance(), "PREF_SUBTYPE_CURRENT", currentSubtypeIndex);
    }

    /**
     * Both lists are cleared first, so calling this again rebuilds them from preferences instead
     * of appending. The index is read before the list is known and only range-checked at the end.
     */
    private void loadPreferences() {
        IMEApplication mApplication = IMEApplication.getInstance();
        this.activeSubtypes.clear();
        this.activeLocales.clear();
        currentSubtypeIndex = PrefUtils.getInt(mApplication, "PREF_SUBTYPE_CURRENT", 0);

        String subtypeDataString = PrefUtils.getString(mApplication, "pref_added_subtypes", null);
        if (!TextUtils.isEmpty(subtypeDataString)) {
            String[] subtypeDatas = subtypeDataString.split(";");
            for (String subtypeData : subtypeDatas) {
                // "1,fr:bepo" splits into ["1", "fr:bepo"]; an entry without a comma is skipped.
                String[] parts = subtypeData.split(",");
                if (parts.length > 1) {
                    if ("1".equals(parts[0])) {
                        String[] localeLayout = parts[1].split(":");
                        // An excluded pair is replaced by the first catalog subtype of its locale,
                        // ignoring the stored layout.
                        if (containsSubtype(localeLayout)) {
                            addSubtypeIfSupported(findSubtypeByLocale(localeLayout[0]), false);
                        } else {
                            KeyboardSubtype stored = findSubtypeByParts(localeLayout);
                            // For a shadow subtype, resolveSubtype returns its alternative; only a
                            // non-shadow result can be added, since addSubtypeIfSupported ignores
                            // shadow subtypes. removeActiveSubtype returns at once unless stored
                            // is already active.
                            if (SubtypeSwitcher.isShadowSubtype(stored)) {
                                KeyboardSubtype alternative = resolveSubtype(stored);
                                if (stored != alternative) {
                                    removeActiveSubtype(stored);
                                    addSubtypeIfSupported(alternative, false);
                                } else {
                                    addSubtypeIfSupported(stored, false);
                                }
                            } else {
                                addSubtypeIfSupported(stored, false);
                            }
                        }
                    } else {
                        // A "0," entry keeps only the locale, with no active subtype.
                        this.activeLocales.add(parts[1]);
                    }
                }
            }
            // Cleared after the last containsSubtype call of this load; the removeSubtype calls
            // then keep one layout for each of these three locales when two are active.
            RichInputMethodManager.excludedSubtypes = null;

            removeSubtype("fr", "bepo");
            removeSubtype("my_MM", "myanmar");
            removeSubtype("vi", "telex");
        } else {//兼容老版本
            // The oldest format is a comma-separated list of "locale:layout" or bare "locale"
            // entries. Each locale is added to activeLocales even when its lookup falls back to
            // NO_LANGUAGE_SUBTYPE.
            String legacyStrings = PrefUtils.getString(mApplication, "PREF_SUBTYPE", null);
            if (!TextUtils.isEmpty(legacyStrings)) {
                String[] legacySubtypes = legacyStrings.split(",");
                for (int i = 0; i < legacySubtypes.length; i++) {
                    if (!TextUtils.isEmpty(legacySubtypes[i])) {
                        String[] parts = legacySubtypes[i].split(":");
                        activeLocales.add(parts[0]);
                        if (containsSubtype(parts)) {
                            addSubtypeIfSupported(findSubtypeByLocale(parts[0]), false);
                        } else {
                            addSubtypeIfSupported(findSubtypeByParts(parts), false);
                        }
                    }
                }
                //兼容某些合理化的子类型，remove 对应语言的旧子类型
                RichInputMethodManager.excludedSubtypes = null;

                removeSubtype("fr", "bepo");
                removeSubtype("my_MM", "myanmar");
                removeSubtype("vi", "telex");
                // Removing the key makes this migration run once; saveState below stores the
                // result in the new format.
                PrefUtils.remove(mApplication, "PREF_SUBTYPE");
            } else {
                // With no stored data, the subtype for the system locale is used, plus en_US
                // unless an ASCII-capable subtype is active.
                addActiveSubtype(getDefaultSubtype(), false);
                addDefaultSubtype(false);
            }
            // Read only when the new format is absent; each object's "lan" value is merged into
            // activeLocales. A parse failure is logged, locales read before it are kept, and the
            // key is removed either way.
            legacyStrings = PrefUtils.getString(mApplication, "keyActiveSubtype", null);
            if (!TextUtils.isEmpty(legacyStrings)) {
                try {
                    JSONArray legacyList = new JSONArray(legacyStrings);
                    for (int i = 0; i < legacyList.length(); i++) {
                        String locale = legacyList.getJSONObject(i).getString("lan");
                        //language 可能已经在上面添加过了
                        if (!activeLocales.contains(locale)) {
                            activeLocales.add(locale);
                        }
                    }
                } catch (Exception ex) {
                    AppLog.logException(ex);
                }
                PrefUtils.remove(mApplication, "keyActiveSubtype");
            }
        }
        // Always writes back, so the list just built, in whichever format it came from, is stored
        // in the new format before the index is checked.
        saveState();
        // An out-of-range index, for example 4 with three active subtypes, is reset to 0 and the
        // shadow flag is cleared so getCurrentSubtype returns the stored entry.
        if (currentSubtypeIndex >= activeSubtypes.size() || currentSubtypeIndex < 0) {
            currentSubtypeIndex = 0;
            PrefUtils.putInt(mApplication, "PREF_SUBTYPE_CURRENT", currentSubtypeIndex);
            PrefUtils.putBoolean(mApplication, "PREF_SUBTYPE_SHADOW", false);
        }
    }

    /**
     * For a system locale de_AT the catalog is first searched for exactly "de_AT"; if absent,
     * findSubtypeByLocale("de") takes "de" or the first "de_*" entry. A locale without a country
     * goes straight to that second step.
     */
    private KeyboardSubtype getDefaultSubtype() {
        Locale locale = Locale.getDefault();
        String find = null;
        if (!TextUtils.isEmpty(locale.getCountry())) {
            find = locale.getLanguage() + "_" + locale.getCountry();
            for (KeyboardSubtype subtypeData : allSubtypes) {
                if (TextUtils.equals(find, subtypeData.getLocale())) {
                    return subtypeData;
                }
            }
            find = locale.getLanguage();
        } else {
            find = locale.getLanguage();
        }
        return findSubtypeByLocale(find);
    }

    /**
     * When SubtypeSwitcher gives a shadow id, it is looked up as a locale, which yields
     * NO_LANGUAGE_SUBTYPE if it matches nothing; otherwise the same instance comes back.
     */
    public KeyboardSubtype resolveSubtype(KeyboardSubtype subtype) {
        String shadowId = SubtypeSwitcher.getShadowSubtypeId(subtype);
        if (shadowId != null) {
            return findSubtypeByLocale(shadowId);
        }
        return subtype;
    }

    /**
     * Returns null, without adding, when an active subtype is equal and has the same layout;
     * duplicates are checked against activeSubtypes, not extraSubtypes. Null active entries are
     * dropped on the way, and with isSaveState the whole extras list is pushed to
     * KeyboardSettings.
     */
    public KeyboardSubtype addExtraSubtype(KeyboardSubtype subtypeData, boolean isSaveState) {
        ListIterator<KeyboardSubtype> iterator = activeSubtypes.listIterator();
        while (iterator.hasNext()) {
            KeyboardSubtype next = iterator.next();
            if (next == null) {
                iterator.remove();
            } else if (next.equals(subtypeData)
                    && TextUtils.equals(next.getKeyboardLayout(), subtypeData.getKeyboardLayout())){
                return null;
            }
        }
        this.extraSubtypes.add(subtypeData);
        if (isSaveState) {
            notifyExtraSubtypesChanged();
        }
        return subtypeData;
    }

    /**
     * Search order is exact locale and layout in the catalog, then in the extras, then the legacy
     * map, then NO_LANGUAGE_SUBTYPE with a trace event, so the result is never null. For example,
     * if ("tr", "turkish") is in neither list, the legacy map returns findSubtypeByLocale("tr").
     */
    public KeyboardSubtype findSubtype(String locale, String layout) {
        for (KeyboardSubtype subtypeData : allSubtypes) {
            String layout0 = subtypeData.getKeyboardLayout();
            if (locale.equals(subtypeData.getLocale())
                    && layout.equals(layout0)) {
                return subtypeData;
            }
        }
        for (KeyboardSubtype subtypeData : extraSubtypes) {
            String layout0 = subtypeData.getKeyboardLayout();
            if (locale.equals(subtypeData.getLocale())
                    && layout.equals(layout0)) {
                return subtypeData;
            }
        }
        KeyboardSubtype subtypeData = getLegacySubtype(locale, layout);
        if (subtypeData == null) {
            Analytics.AnalyticsParams params = Analytics.newParams();
            params.put("method", "findSubtypeDataByLocaleAndLayoutSet");
            params.put("locale", locale);
            params.put("layout", layout);
            params.put("sys_lang", LocaleUtils.getSystemLanguage());
            TraceLogger.reportEvent(IMEApplication.getInstance(), "keyboard", "subtype_zz", "tech", params);
            subtypeData = SubtypeSwitcher.NO_LANGUAGE_SUBTYPE;
        }
        return subtypeData;
    }

    /**
     * Repeated locales are ignored; only the subtype list is saved, not the index.
     */
    public void addLocale(String locale) {
        if (!this.activeLocales.contains(locale)) {
            this.activeLocales.add(locale);
            saveAddedSubtypes();
        }
    }

    /**
     * Each element is added without saving, so KeyboardSettings is updated only if the caller
     * later runs notifyExtraSubtypesChanged.
     */
    public void addExtraSubtypes(KeyboardSubtype[] subtypes) {
        for (KeyboardSubtype subtypeData : subtypes) {
            addExtraSubtype(subtypeData, false);
        }
    }

    /**
     * Like the first step of findSubtype: exact pair in the catalog only, returning null and
     * reporting nothing when absent.
     */
    public KeyboardSubtype findSubtypeInAll(String locale, String layout) {
        for (KeyboardSubtype subtypeData : allSubtypes) {
            String layout0 = subtypeData.getKeyboardLayout();
            if (locale.equals(subtypeData.getLocale())
                    && layout.equals(layout0)) {
                return subtypeData;
            }
        }
        return null;
    }

    /**
     * Does nothing when the subtype is not active; otherwise the first equal entry becomes
     * current. previousIndex right after next() is that entry's index, and it stays correct after
     * nulls before it were removed.
     */
    public void setCurrentSubtype(KeyboardSubtype subtypeData) {
        ListIterator<KeyboardSubtype> iterator = activeSubtypes.listIterator();
        while (iterator.hasNext()) {
            KeyboardSubtype next = iterator.next();
            if (next == null) {
                iterator.remove();
            } else if (next.equals(subtypeData)){
                int index = iterator.previousIndex();
                // Preferences, the shadow flag and Analytics.currentLocale are touched only when
                // the index actually changes.
                if (currentSubtypeIndex != index) {
                    currentSubtypeIndex = index;
                    Analytics.currentLocale = subtypeData.getLocale();
                    PrefUtils.putInt(IMEApplication.getInstance(), "PREF_SUBTYPE_CURRENT", currentSubtypeIndex);
                    PrefUtils.putBoolean(IMEApplication.getInstance(), "PREF_SUBTYPE_SHADOW", false);
                }
                break;
            }
        }
    }

    /**
     * Only the locale list changes; active subtypes of that locale stay, but saveAddedSubtypes
     * walks activeLocales, so they are no longer written.
     */
    public void removeLocale(String locale) {
        if (this.activeLocales.contains(locale)) {
            this.activeLocales.remove(locale);
            saveAddedSubtypes();
        }
    }

    /**
     * Returns the removed subtype, or null when nothing was removed: a null argument, a subtype
     * that is not active, or the last remaining one, which is never removed. activeLocales is left
     * unchanged.
     */
    public KeyboardSubtype removeActiveSubtype(KeyboardSubtype subtypeData) {
        KeyboardSubtype newCurrent = null;
        if (this.activeSubtypes == null) {
            return null;
        }

        if (this.activeSubtypes.size() == 1) {
            return null;
        }

        if (subtypeData == null) {
            return null;
        } else {
            if (!(this.activeSubtypes.contains(subtypeData))) {
                return null;
            }

            int index = this.activeSubtypes.indexOf(subtypeData);
            this.activeSubtypes.remove(subtypeData);
            // Example: active [A, B, C] with current 2: removing A drops the index to 1, still C;
            // removing C leaves index 2 out of range for two entries, so it wraps to 0 and A
            // becomes current.
            if (index < currentSubtypeIndex) {
                currentSubtypeIndex--;
            } else if (index == currentSubtypeIndex) {
                if (currentSubtypeIndex >= this.activeSubtypes.size()) {
                    currentSubtypeIndex = 0;
                }
                newCurrent = this.activeSubtypes.get(currentSubtypeIndex);
                // The index already points at newCurrent, so setCurrentSubtype normally returns
                // without writing anything; saveState below stores the index.
                setCurrentSubtype(newCurrent);
            }
            saveState();
        }

        return subtypeData;
    }

    /**
     * Matches the exact locale or the language part before the first "_": "pt" matches a "pt_BR"
     * entry if it comes first, while "en_US" only matches exactly. Only the catalog is searched;
     * on a miss it reports a trace event and returns NO_LANGUAGE_SUBTYPE.
     */
    public KeyboardSubtype findSubtypeByLocale(String locale) {
        Iterator<KeyboardSubtype> iterator = allSubtypes.iterator();
        while (iterator.hasNext()) {
            KeyboardSubtype subtypeData = iterator.next();
            String subtypeLocale = subtypeData.getLocale();
            if (TextUtils.equals(locale, subtypeLocale)) {
                return subtypeData;
            } else if (subtypeLocale.contains("_")) {
                String language = subtypeLocale.substring(0, subtypeLocale.indexOf("_"));
                if (TextUtils.equals(locale, language)) {
                    return subtypeData;
                }
            }
        }
        Analytics.AnalyticsParams params = Analytics.newParams();
        params.put("method", "findSubtypeDataByLocale");
        params.put("locale", locale);
        params.put("sys_lang", LocaleUtils.getSystemLanguage());
        TraceLogger.reportEvent(IMEApplication.getInstance(), "keyboard", "subtype_zz", "tech", params);
        return SubtypeSwitcher.NO_LANGUAGE_SUBTYPE;
    }

    /**
     * Returns the live list; changing it directly skips persistence and index adjustment.
     */
    public List<KeyboardSubtype> getActiveSubtypes() {
        return activeSubtypes;
    }

    /**
     * Exact locale only, first catalog entry, null when absent and nothing reported.
     */
    public KeyboardSubtype findFirstByLocale(String locale) {
        for (KeyboardSubtype subtypeData : allSubtypes) {
            if (TextUtils.equals(locale, subtypeData.getLocale())) {
                return subtypeData;
            }
        }
        return null;
    }

    public List<KeyboardSubtype> getAllSubtypes() {
        return allSubtypes;
    }

    /**
     * Shadow subtypes are ignored; anything added is saved immediately.
     */
    public void addSubtype(KeyboardSubtype subtype) {
        addSubtypeIfSupported(subtype, true);
    }

    /**
     * Returns null when an equal active subtype with the same layout exists.
     */
    public KeyboardSubtype addExtraSubtypeAndSave(KeyboardSubtype subtype) {
        return addExtraSubtype(subtype, true);
    }

    public List<String> getActiveLocales() {
        return activeLocales;
    }

    /**
     * The index wraps: with three entries, 2 becomes 0. An empty list or a null entry yields null
     * from getSubtypeByIndex, and NO_LANGUAGE_SUBTYPE is then added, saved and returned.
     */
    public KeyboardSubtype getNextSubtype() {
        KeyboardSubtype subtypeData = null;
        if (this.activeSubtypes != null) {
            currentSubtypeIndex++;
            if (currentSubtypeIndex >= activeSubtypes.size()) {
                currentSubtypeIndex = 0;
            }
            subtypeData = getSubtypeByIndex(currentSubtypeIndex);
        } else {
            ErrorLogger.logException(new Exception("SubtypeContainer.getNextSubtype has problem! mActiveSubtypeDatas is null!"));
        }

        if (subtypeData == null) {
            Analytics.AnalyticsParams params = Analytics.newParams();
            params.put("method", "getNextSubtypeData");
            params.put("sys_lang", LocaleUtils.getSystemLanguage());
            TraceLogger.reportEvent(IMEApplication.getInstance(), "keyboard", "subtype_zz", "tech", params);
            addActiveSubtype(SubtypeSwitcher.NO_LANGUAGE_SUBTYPE, true);
            return SubtypeSwitcher.NO_LANGUAGE_SUBTYPE;
        }

        // Clearing the shadow flag makes getCurrentSubtype return the stored entry itself rather
        // than its alternative.
        PrefUtils.putInt(IMEApplication.getInstance(), "PREF_SUBTYPE_CURRENT", currentSubtypeIndex);
        PrefUtils.putBoolean(IMEApplication.getInstance(), "PREF_SUBTYPE_SHADOW", false);
        return subtypeData;
    }

    /**
     * KeyboardSettings is written only when the subtype was actually in the list.
     */
    public void removeExtraSubtype(KeyboardSubtype subtype) {
        if (extraSubtypes.remove(subtype)) {
            notifyExtraSubtypesChanged();
        }
    }

    /**
     * The index wraps: 0 becomes size - 1. With an empty list that is -1; the fallback adds
     * NO_LANGUAGE_SUBTYPE but leaves the index at -1 until getCurrentSubtype resets it.
     */
    public KeyboardSubtype getPreviousSubtype() {
        KeyboardSubtype subtypeData = null;
        if (this.activeSubtypes != null) {
            currentSubtypeIndex--;
            if (currentSubtypeIndex < 0) {
                currentSubtypeIndex = activeSubtypes.size() - 1;
            }
            subtypeData = getSubtypeByIndex(currentSubtypeIndex);
        } else {
            ErrorLogger.logException(new Exception("SubtypeContainer.getLastSubtype has problem! mActiveSubtypeDatas is null!"));
        }
        if (subtypeData == null) {
            Analytics.AnalyticsParams params = Analytics.newParams();
            params.put("method", "getLastSubtypeData");
            params.put("sys_lang", LocaleUtils.getSystemLanguage());
            TraceLogger.reportEvent(IMEApplication.getInstance(), "keyboard", "subtype_zz", "tech", params);
            addActiveSubtype(SubtypeSwitcher.NO_LANGUAGE_SUBTYPE, true);
            return SubtypeSwitcher.NO_LANGUAGE_SUBTYPE;
        }

        PrefUtils.putInt(IMEApplication.getInstance(), "PREF_SUBTYPE_CURRENT", currentSubtypeIndex);
        PrefUtils.putBoolean(IMEApplication.getInstance(), "PREF_SUBTYPE_SHADOW", false);
        return subtypeData;
    }

    /**
     * Needs at least one active subtype: after the reset to 0, get(0) throws on an empty list.
     */
    public KeyboardSubtype getCurrentSubtype() {
        if (currentSubtypeIndex >= activeSubtypes.size() || currentSubtypeIndex < 0) {
            currentSubtypeIndex = 0;
            PrefUtils.putInt(IMEApplication.getInstance(), "PREF_SUBTYPE_CURRENT", currentSubtypeIndex);
            PrefUtils.putBoolean(IMEApplication.getInstance(), "PREF_SUBTYPE_SHADOW", false);
        }
        KeyboardSubtype subtypeData = activeSubtypes.get(currentSubtypeIndex);
        // With the shadow flag set in preferences, the resolved alternative is returned while the
        // index still points at the stored entry.
        if (PrefUtils.getBoolean(IMEApplication.getInstance(), "PREF_SUBTYPE_SHADOW", false)) {
            subtypeData = resolveSubtype(subtypeData);
        }
        if (subtypeData != null) {
            Analytics.currentLocale = subtypeData.getLocale();
            // Runs at most once per instance, and only while a single "zz" subtype is active. With
            // system language "de", the de subtype is appended and made current (index 1), and the
            // "zz" entry stays active.
            if (!correctedZz && SubtypeContainer.getInstance().getActiveSubtypes().size() == 1
                    && "zz".equals(subtypeData.getLocale())) {
                KeyboardSubtype corrected = SubtypeContainer.getInstance().findSubtypeByLocale(LocaleUtils.getSystemLanguage());
                // If the lookup also yields a "zz" locale, nothing changes and correctedZz stays
                // false, so the check repeats on later calls.
                if (!"zz".equals(corrected.getLocale()) && !"ZZ_zz".equals(corrected.getLocale())) {
                    SubtypeContainer.getInstance().addSubtype(corrected);
                    SubtypeContainer.getInstance().setCurrentSubtype(corrected);
                    Analytics.AnalyticsParams params = Analytics.newParams();
                    params.put("sys_lang", LocaleUtils.getSystemLanguage());
                    TraceLogger.reportEvent(IMEApplication.getInstance(), "keyboard", "subtype_correct", "tech", params);
                    correctedZz = true;
                    return corrected;
                }
            }
        }
        return subtypeData;
    }

    /**
     * The whole extras list, in list order, is serialized with SubtypeFactory and handed to
     * KeyboardSettings on each call, not just the change.
     */
    public void notifyExtraSubtypesChanged() {
        List<KeyboardSubtype> list = getExtraSubtypes();
        KeyboardSubtype[] subtypes = new KeyboardSubtype[list.size()];
        for (int i = 0; i < list.size(); i++) {
            subtypes[i] = list.get(i);
        }
        KeyboardSettings.setAdditionalSubtypes(SubtypeFactory.serializeSubtypes(subtypes));
    }

    /**
     * The live list; changing it directly does not update KeyboardSettings.
     */
    public List<KeyboardSubtype> getExtraSubtypes() {
        return extraSubtypes;
    }

    // The names the language chooser uses for the methods above.

    public KeyboardSubtype removeSubtype(KeyboardSubtype subtype) {
        // Overloads the private removeSubtype(String, String) by parameter type; this one only
        // removes from the active list and never touches the extras.
        return removeActiveSubtype(subtype);
    }

    public void selectSubtype(KeyboardSubtype subtype) {
        setCurrentSubtype(subtype);
    }

    /**
     * Returns null when an equal active subtype with the same layout already exists.
     */
    public KeyboardSubtype registerSubtype(KeyboardSubtype subtype) {
        return addExtraSubtypeAndSave(subtype);
    }

    public void enableLocale(String locale) {
        addLocale(locale);
    }

    public void disableLocale(String locale) {
        removeLocale(locale);
    }

    public List<KeyboardSubtype> getEnabledSubtypes() {
        return getActiveSubtypes();
    }

    /**
     * Exposes the live active locale list through a read-only type; the list itself can still be
     * changed through getActiveLocales.
     */
    public Iterable<String> getDefaultLocales() {
        return getActiveLocales();
    }

    public List<KeyboardSubtype> getAvailableSubtypes() {
        return getAllSubtypes();
    }

    public List<KeyboardSubtype> getAdditionalSubtypes() {
        return getExtraSubtypes();
    }
}
