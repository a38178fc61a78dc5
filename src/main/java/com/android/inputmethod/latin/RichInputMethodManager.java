/*
 * Keeps a process-wide instance that must be set up with initialize(context) before getInstance is
 * called. Setup reads the stored subtype list, parses it, keeps the subtypes that SubtypeFactory
 * accepts as ASCII-capable, and saves the filtered list back. Rejected subtypes go into a static
 * list. After setup, enabled-subtype lists are fetched from the platform InputMethodManager
 * through the holder and cached per input method until clearCache. SubtypeSwitcher uses those
 * lists to ask whether a subtype is enabled.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.utils.CollectionUtils;
import com.android.inputmethod.latin.utils.SubtypeFactory;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.system.InputMethodManagerHolder;
import com.bralerix.subtype.KeyboardSubtype;
import com.bralerix.utils.LayoutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class RichInputMethodManager {
    private static final RichInputMethodManager INSTANCE = new RichInputMethodManager();
    /**
     * filterAsciiCapableSubtypes fills this with each subtype that SubtypeFactory.isAsciiCapable
     * rejects. It is only appended to here, and the init guard lets that happen once per instance.
     */
    public static ArrayList<KeyboardSubtype> excludedSubtypes = new ArrayList<KeyboardSubtype>();

    // Subtypes loaded from resources that passed the filter.
    private KeyboardSubtype[] subtypes;

    /**
     * Holds the converted enabled-subtype lists for each input method. The first map answers
     * queries that allow implicitly enabled subtypes and the second answers queries that do not.
     * Entries stay until clearCache, so changes in the system's enabled subtypes are not seen
     * before then.
     */
    final HashMap<InputMethodInfo, List<KeyboardSubtype>> enabledSubtypesCache = CollectionUtils.newHashMap();
    final HashMap<InputMethodInfo, List<KeyboardSubtype>> auxiliarySubtypesCache = CollectionUtils.newHashMap();

    /**
     * Is non-null exactly when initializeInstance has run. isInitialized, ensureInitialized and
     * the init guard all test it.
     */
    private  InputMethodManagerHolder imHolder;

    private RichInputMethodManager() {
    }

    /**
     * Throws RuntimeException unless initialize has been called first.
     */
    public static RichInputMethodManager getInstance() {
        INSTANCE.ensureInitialized();
        return INSTANCE;
    }

    /**
     * The ASCII flag is true when the platform subtype's extra value has an "AsciiCapable" key.
     * The layout name is read through LayoutUtils.
     */
    public static KeyboardSubtype toSubtypeInfo(final InputMethodSubtype subtype) {
        return new KeyboardSubtype(subtype.getLocale(), LayoutUtils.getLayoutName(subtype),
                subtype.containsExtraValueKey("AsciiCapable"),
                subtype.getNameResId(), subtype.getExtraValue());
    }

    /**
     * Looks up the list in the cache chosen by the flag. On a miss it asks the platform, converts
     * each subtype with toSubtypeInfo and stores the result. So the system is queried once per
     * input method and flag until clearCache.
     */
    private List<KeyboardSubtype> getEnabledSubtypes(final InputMethodInfo imi,
            final boolean allowsImplicitlyEnabledSubtypes) {
        final HashMap<InputMethodInfo, List<KeyboardSubtype>> cache;
        cache = allowsImplicitlyEnabledSubtypes ? enabledSubtypesCache : auxiliarySubtypesCache;
        List<KeyboardSubtype> enabledSubtypes = cache.get(imi);
        if (enabledSubtypes == null) {
            final List<InputMethodSubtype> enabledSubtypesOfImi =
                    imHolder.inputMethodManager.getEnabledInputMethodSubtypeList(
                            imi, allowsImplicitlyEnabledSubtypes);
            enabledSubtypes = new ArrayList<KeyboardSubtype>();
            for (final InputMethodSubtype subtype : enabledSubtypesOfImi) {
                enabledSubtypes.add(toSubtypeInfo(subtype));
            }
            cache.put(imi, enabledSubtypes);
        }
        return enabledSubtypes;
    }

    public static void initialize(Context context) {
        INSTANCE.initializeInstance(context);
    }

    private static boolean containsSubtype(final KeyboardSubtype subtype,
            final List<KeyboardSubtype> subtypes) {
        return indexOfSubtype(subtype, subtypes) >= 0;
    }

    // Keeps the subtypes accepted by SubtypeFactory.isAsciiCapable; the others are recorded
    // in excludedSubtypes.
    private KeyboardSubtype[] filterAsciiCapableSubtypes(final KeyboardSubtype[] allSubtypes) {
        final ArrayList<KeyboardSubtype> asciiCapableSubtypes = new ArrayList<KeyboardSubtype>();
        // search subtypes which are ASCII capable
        for (int index = 0; index < allSubtypes.length; ++index) {
            final KeyboardSubtype subtype = allSubtypes[index];
            if (SubtypeFactory.isAsciiCapable(subtype)) {
                asciiCapableSubtypes.add(subtype);
            }else {
            	excludedSubtypes.add(subtype);
            }
        }
        return asciiCapableSubtypes.toArray(new KeyboardSubtype[asciiCapableSubtypes.size()]);
    }

    /**
     * Does a linear search with KeyboardSubtype.equals and returns the first matching index, or -1
     * if there is none. containsSubtype only checks whether the index is zero or more.
     */
    private static int indexOfSubtype(final KeyboardSubtype subtype,
            final List<KeyboardSubtype> subtypes) {
        final int N = subtypes.size();
        for (int index = 0; index < N; ++index) {
            if (subtypes.get(index).equals(subtype)) {
                return index;
            }
        }
        return -1;
    }

	public static boolean isInitialized() {
        return INSTANCE.imHolder != null;
    }

    /**
     * Repeated calls return at once. The holder is created first, then LayoutUtils is set up. Next
     * the stored subtype string is parsed and reduced to ASCII-capable subtypes, and the filtered
     * list is joined and saved back through KeyboardSettings.
     */
    private void initializeInstance(Context context) {
        if (isInstanceInitialized()) {
            return;
        }
        imHolder = new InputMethodManagerHolder(context);
        LayoutUtils.init(context);
        subtypes = loadSubtypesFromResources(context);
        subtypes = filterAsciiCapableSubtypes(subtypes);
        KeyboardSettings.saveSupportedSubtypes(SubtypeFactory.joinSubtypes(subtypes));
    }

    private boolean isInstanceInitialized() {
        return imHolder != null;
    }

    private void ensureInitialized() {
        if (!isInstanceInitialized()) {
            throw new RuntimeException("RichInputMethodManager is used before initialization");
        }
    }

    public boolean isSubtypeEnabled(final InputMethodInfo imi, final KeyboardSubtype subtype) {
        return containsSubtype(subtype, getEnabledSubtypes(imi, true /* allowsImplicitlyEnabledSubtypes */));
    }

    /**
     * Any Throwable while reading the stored string is swallowed, and the string stays empty
     * before it is parsed.
     */
    public KeyboardSubtype[] loadSubtypesFromResources(Context context) {
    	String result = "";
        try {
        	result = KeyboardSettings.loadSupportedSubtypes(context.getResources());
        } catch (Throwable ignored) {}
        return SubtypeFactory.parseSubtypes(result);
    }

    /**
     * Returns the filtered array built at initialization, or null before that.
     */
    public KeyboardSubtype[] getSubtypes() {
        return subtypes;
    }

	public InputMethodManager getInputMethodManager() {
		ensureInitialized();
		return imHolder.inputMethodManager;
	}

	/**
	 * Empties both caches so the next lookup queries the platform again.
	 */
	public void clearCache() {
		enabledSubtypesCache.clear();
		auxiliarySubtypesCache.clear();
	}
}
