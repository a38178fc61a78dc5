/*
 * Implements Dictionary for one locale with a concurrent map from type string to an open
 * sub-dictionary. load fills the map: user and history always, and main and emoji only when
 * DictionaryFacilitator finds an installed file that opens. suggest and the word queries iterate
 * over the map, and reset or release empty it. Each holder registers with the facilitator when
 * constructed, so a finished download can call reload. Changing methods are synchronized, while
 * reads go through the concurrent map and the volatile locale without a lock.
 */
package com.android.inputmethod.core.dictionary;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.core.dictionary.internal.BinaryDictionaryHolder;
import com.android.inputmethod.core.dictionary.internal.DictionaryBase;
import com.android.inputmethod.core.dictionary.internal.UserDictionary;
import com.android.inputmethod.core.dictionary.internal.history.HistoryDictionaryCache;
import com.android.inputmethod.core.dictionary.internal.utils.DictionaryUtils;
import com.android.inputmethod.core.suggestion.EmptyDictionaryCallback;
import com.android.inputmethod.core.suggestion.SuggestionContext;
import com.android.inputmethod.core.suggestion.result.SuggestionSet;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.nordara.inputmethod.ComposedData;
import com.nordara.inputmethod.NgramContext;
import com.nordara.inputmethod.SettingsValuesForSuggestion;
import com.nordara.inputmethod.SuggestedWords.SuggestedWordInfo;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * The dictionaries of one locale: "main" (and "main_emoji" when installed) from the installed
 * files, "user" (personal words) and "history" (what the user typed). Lookups ask every one of
 * them and merge the results.
 */
public class DictionaryHolder extends Dictionary {
    public static final String TYPE_MAIN = "main";
    public static final String TYPE_EMOJI = "main_emoji";
    public static final String TYPE_USER = "user";
    public static final String TYPE_HISTORY = "history";

    /** Most suggestions one lookup returns. */
    private static final int MAX_SUGGESTIONS = 18;
    /** Frequency a learnt word is added with; known words count double. */
    private static final int LEARN_FREQUENCY = 1;
    /**
     * A word must start with a letter or combining mark and may go on with letters, marks,
     * apostrophes and hyphens. For example, "don't" and "well-known" match, while "3d", "'tis" and
     * "a@b" do not.
     */
    private static final Pattern LEARNABLE = Pattern.compile("[\\p{L}\\p{M}][\\p{L}\\p{M}'-]*");

    private final Context context;
    private final ConcurrentHashMap<String, com.nordara.inputmethod.Dictionary> dictionaries =
            new ConcurrentHashMap<>();
    private volatile Locale locale;
    private EmptyDictionaryCallback callback;
    /**
     * Set once load has opened a locale and cleared by reset, so a repeated load of the same
     * locale is skipped only while its dictionaries are still open.
     */
    private boolean loaded;

    public DictionaryHolder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Registers with the facilitator so updateDictionary can reach this holder; the weak
        // reference there does not keep the holder alive.
        DictionaryFacilitator.getInstance(this.context).addHolder(this);
    }

    /** Opens every dictionary of the locale; nothing happens when they are open already. */
    @Override
    public synchronized void load(Locale locale, EmptyDictionaryCallback callback) {
        // The callback is stored even when the load is skipped, so getCallback and setLocale see
        // the latest one.
        this.callback = callback;
        if (loaded && locale != null && locale.equals(this.locale)) {
            return;
        }
        // Everything open is closed before the switch, also when the new locale is null, which
        // leaves the holder with no dictionaries.
        closeAll();
        this.locale = locale;
        if (locale == null) {
            return;
        }
        // User and history are always present once a locale is set; main and emoji may be missing,
        // and isEnabled reports a missing main.
        dictionaries.put(TYPE_USER, new UserDictionary(context, locale));
        dictionaries.put(TYPE_HISTORY, HistoryDictionaryCache.getHistoryDictionary(context, locale));
        openInstalled(TYPE_MAIN);
        openInstalled(TYPE_EMOJI);
        loaded = true;
    }

    /** Opens the installed file of the type again, e.g. after a download. */
    synchronized void reload() {
        if (locale == null) {
            return;
        }
        // Both installed types are reopened. The old handle is closed before the new file is
        // opened, and a type with no usable file is left out of the map.
        for (String type : new String[]{TYPE_MAIN, TYPE_EMOJI}) {
            com.nordara.inputmethod.Dictionary old = dictionaries.remove(type);
            if (old instanceof BinaryDictionaryHolder) {
                ((BinaryDictionaryHolder) old).close();
            }
            openInstalled(type);
        }
    }

    private void openInstalled(String type) {
        // Maps the type name to the facilitator's numeric type: 3 for emoji, 0 for main.
        int typeId = TYPE_EMOJI.equals(type) ? 3 : 0;
        String path = DictionaryFacilitator.getInstance(context).getDictionaryPath(locale, typeId, 0);
        if (path == null) {
            return;
        }
        BinaryDictionaryHolder holder = new BinaryDictionaryHolder(path, locale, type);
        // A file that exists but does not open is closed and not registered, so the map holds only
        // usable binary dictionaries.
        if (holder.isAvailable()) {
            dictionaries.put(type, holder);
        } else {
            holder.close();
        }
    }

    public EmptyDictionaryCallback getCallback() {
        return callback;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public String getCurrentLocale() {
        return locale == null ? "" : locale.toString();
    }

    @Override
    public synchronized void setLocale(Locale locale) {
        load(locale, callback);
    }

    @Override
    public boolean hasDictionary(String type) {
        return dictionaries.containsKey(type);
    }

    @Override
    public synchronized void addDictionary(String type) {
        // Adds one missing type for the current locale; unknown type names and types already
        // present are ignored.
        if (locale != null && !dictionaries.containsKey(type)) {
            if (TYPE_MAIN.equals(type) || TYPE_EMOJI.equals(type)) {
                openInstalled(type);
            } else if (TYPE_USER.equals(type)) {
                dictionaries.put(TYPE_USER, new UserDictionary(context, locale));
            } else if (TYPE_HISTORY.equals(type)) {
                dictionaries.put(TYPE_HISTORY, HistoryDictionaryCache.getHistoryDictionary(context, locale));
            }
        }
    }

    @Override
    public com.nordara.inputmethod.Dictionary getSubDictionary(String type) {
        return dictionaries.get(type);
    }

    @Override
    public SuggestionSet suggest(ComposedData composedData, SuggestionContext suggestionContext,
                                 ProximityInfo proximityInfo, SettingsValuesForSuggestion settings,
                                 int sessionId) {
        SuggestionSet result = new SuggestionSet(MAX_SUGGESTIONS);
        // Without a suggestion context, lookups use an empty n-gram context and no predictions are
        // added below.
        NgramContext ngramContext = suggestionContext == null ? NgramContext.EMPTY
                : suggestionContext.getNgramContext();
        // Only binary holders and DictionaryBase subclasses give candidates; any other kind of map
        // entry is skipped. All results go into one set capped at MAX_SUGGESTIONS.
        for (com.nordara.inputmethod.Dictionary dictionary : dictionaries.values()) {
            if (dictionary instanceof BinaryDictionaryHolder) {
                result.addAll(((BinaryDictionaryHolder) dictionary).getSuggestions(composedData,
                        ngramContext, proximityInfo, settings, sessionId));
            } else if (dictionary instanceof DictionaryBase) {
                result.addAll(((DictionaryBase) dictionary).getSuggestions(composedData,
                        ngramContext, proximityInfo, settings, sessionId));
            }
        }
        // Next words from the language model, when it made a context and nothing is typed yet.
        NgramContext modelContext = suggestionContext == null ? null
                : suggestionContext.getNgramContext("main");
        // Predictions are added only when nothing is typed yet. Words and scores are read in pairs
        // up to the shorter array, and empty words or scores of 0 or less are dropped. They are
        // attributed to the main dictionary, which is null when none is open.
        if (modelContext != null && composedData.typedWord.isEmpty()) {
            String[] words = modelContext.getPredictedWords();
            int[] scores = modelContext.getPredictedScores();
            for (int i = 0; i < words.length && i < scores.length; i++) {
                if (!TextUtils.isEmpty(words[i]) && scores[i] > 0) {
                    result.add(new SuggestedWordInfo(words[i], "", scores[i],
                            SuggestedWordInfo.KIND_PREDICTION,
                            dictionaries.get(TYPE_MAIN), -1, -1));
                }
            }
        }
        return result;
    }

    @Override
    public boolean isKnownWord(String word, boolean autoCapitalized) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        // The lower-case form is tried only for auto-capitalized words, so "The" at the start of a
        // sentence matches "the", while a word the user capitalized must be found as written.
        String lower = locale == null ? word.toLowerCase() : word.toLowerCase(locale);
        // History is not consulted, so a word that was merely typed before does not count as
        // known.
        for (String type : new String[]{TYPE_MAIN, TYPE_USER}) {
            com.nordara.inputmethod.Dictionary dictionary = dictionaries.get(type);
            if (dictionary != null && (dictionary.isValidWord(word)
                    || (autoCapitalized && dictionary.isValidWord(lower)))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEnabled() {
        return dictionaries.containsKey(TYPE_MAIN);
    }

    @Override
    public boolean hasWord(String word) {
        return DictionaryUtils.containsWord(word, locale, dictionaries, true);
    }

    @Override
    public boolean containsWord(String word) {
        return DictionaryUtils.containsWord(word, locale, dictionaries, false);
    }

    /**
     * Words made of letters (with inner apostrophes or hyphens) are learnt, known words with
     * double weight; anything else (numbers, symbols, addresses) is not.
     */
    @Override
    public int getLearnCount(String word) {
        if (TextUtils.isEmpty(word) || !LEARNABLE.matcher(word).matches()) {
            return 0;
        }
        // Example: "hello" found in main gives 2, an unknown "zzyx" gives 1, and "123" gives 0.
        return isKnownWord(word, true) ? LEARN_FREQUENCY * 2 : LEARN_FREQUENCY;
    }

    @Override
    public void removeWord(String word) {
        // Only history and user are changed; the read-only main and emoji files never are.
        for (String type : new String[]{TYPE_HISTORY, TYPE_USER}) {
            com.nordara.inputmethod.Dictionary dictionary = dictionaries.get(type);
            if (dictionary instanceof DictionaryBase) {
                ((DictionaryBase) dictionary).removeWord(word);
            }
        }
    }

    /**
     * The only option there is, "rnn_model", belongs to the language model engine, which handles
     * it itself; the word lists here take no options.
     */
    @Override
    public void setDictionaryOption(String option, String value) {
    }

    @Override
    public synchronized void reset() {
        // Clears loaded so the next load of the same locale opens everything again; the locale
        // itself is kept.
        closeAll();
        loaded = false;
    }

    /** Closes everything and forgets the locale. */
    public synchronized void release() {
        reset();
        locale = null;
    }

    /**
     * Only binary and user dictionaries are closed; other DictionaryBase entries only flush their
     * pending changes. The history cache is flushed as a whole afterwards.
     */
    private void closeAll() {
        for (com.nordara.inputmethod.Dictionary dictionary : dictionaries.values()) {
            if (dictionary instanceof BinaryDictionaryHolder) {
                ((BinaryDictionaryHolder) dictionary).close();
            } else if (dictionary instanceof UserDictionary) {
                ((UserDictionary) dictionary).close();
            } else if (dictionary instanceof DictionaryBase) {
                // History dictionaries stay open in their cache; their changes are saved.
                ((DictionaryBase) dictionary).finishPendingWork();
            }
        }
        dictionaries.clear();
        HistoryDictionaryCache.flushAll();
    }
}
