/*
 * Extends the timestamp engine with a neural language model per locale. Before each lookup for
 * input without pointers set, it derives an NgramContext from up to 40 characters before the
 * cursor and stores it under "main" in the SuggestionContext, then queries the dictionary as its
 * parent does. Models are loaded, reloaded and released by tasks on one background thread; these
 * tasks lock the engine, as buildNgramContext does, so the active model cannot change while a
 * context is being built. Up to two loaded models stay cached by locale string, and locale
 * changes, the "rnn_model" option and reset each queue one of these tasks.
 */
package com.android.inputmethod.core.suggestion;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.inputmethod.core.engine.CoreUtils;
import com.android.inputmethod.core.suggestion.EmptyDictionaryCallback;
import com.android.inputmethod.core.suggestion.SuggestionContext;
import com.android.inputmethod.core.suggestion.result.SuggestionSet;
import com.android.inputmethod.core.dictionary.Dictionary;
import com.android.inputmethod.core.dictionary.DictionaryFacilitator;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.NgramContextBuilder;
import com.android.inputmethod.latin.RnnLanguageModel;
import com.android.inputmethod.latin.WordComposer;
import com.nordara.inputmethod.NgramContext;
import com.nordara.inputmethod.SettingsValuesForSuggestion;
import com.bralerix.inputmethod.keyboard.dispatch.InputSession;
import com.bralerix.utils.ErrorLogger;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class RnnSuggestionEngine extends TimestampSuggestionEngine {
    /**
     * Holds at most two locales; see ModelCache for how eviction works.
     */
    private ModelCache modelCache = new ModelCache(2);
    /**
     * Model used for context building. It is written only inside the executor tasks and read by
     * buildNgramContext, all under the engine's lock, and stays null until a load task finishes.
     */
    private RnnLanguageModel model = null;
    private NgramContextBuilder contextBuilder = new NgramContextBuilder();
    private Context appContext;

    /**
     * One worker thread, so queued load, reload and release tasks never overlap and run in the
     * order they were queued.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();


    public RnnSuggestionEngine(Context context, Dictionary dictionary) {
        super(context, dictionary);
        appContext = context.getApplicationContext();
    }



    /**
     * Returns NONE when no loaded model is available and when the language's edge-word or
     * trailing-space pattern matches the text; an empty text or a moved cursor gives a context
     * built from empty strings.
     */
    private synchronized NgramContext buildNgramContext(WordComposer composer, InputSession inputSession) {
        NgramContext rnnNgramContext;
        if (model != null && model.isLoaded()) {
            // Reads at most 40 characters; the last argument to buildContext below is true when
            // fewer than 40 came back.
            CharSequence textBeforeCursor = inputSession.getTextBeforeCursor(40, 0);
            if (textBeforeCursor == null || textBeforeCursor.length() == 0) {
                rnnNgramContext = contextBuilder.buildContext(model, "", "", false);
            } else {
                Pattern edgeWordPattern =
                        (Pattern) NgramContextBuilder.getLanguageValue(NgramContextBuilder.EDGE_WORD_PATTERNS_BY_LANGUAGE);
                if (edgeWordPattern.matcher(textBeforeCursor).matches()) {
                    rnnNgramContext = NgramContext.NONE;
                } else {
                    Pattern trailingSpacePattern =
                            (Pattern) NgramContextBuilder.getLanguageValue(NgramContextBuilder.TRAILING_SPACE_PATTERNS_BY_LANGUAGE);
                    if (trailingSpacePattern.matcher(textBeforeCursor).matches()) {
                        rnnNgramContext = NgramContext.NONE;
                    } else {
                        if (composer.isCursorMoved()) {
                            rnnNgramContext = contextBuilder.buildContext(model, "", "", false);
                        } else {
                            // Pads each punctuation match with spaces so it stands apart from the
                            // words around it, then limits the context to the last line: firstCh
                            // is just past the final newline, or 0 when there is none. lastCh cuts
                            // the composing word off the end. Example: with "see you to" before
                            // the cursor, a two-character composer and no punctuation, lastCh is 8
                            // and priorText becomes "see you".
                            String bufString = NgramContextBuilder.PUNCTUATION_PATTERN.matcher(textBeforeCursor).replaceAll(" $0 ");
                            int firstCh = Math.max(0, bufString.lastIndexOf('\n') + 1);
                            int lastCh = bufString.length() - composer.getSize();
                            NgramContext.InputType inputType = NgramContext.InputType.IsComposingWord;
                            // With nothing composed, the request is a prediction. If the text does
                            // not end in a space, the fragment after the last space, kept within
                            // the current line, is checked: a non-word is cut from the context and
                            // marks the input as a digit or unknown composition, while a word
                            // stays in priorText.
                            if (composer.getSize() == 0) {
                                inputType = NgramContext.InputType.IsPredict;
                                if (bufString.charAt(bufString.length() - 1) != ' ') {
                                    int fragmentStart = Math.max(firstCh, bufString.lastIndexOf(' ') + 1);
                                    String possibleWord = bufString.substring(fragmentStart, bufString.length());
                                    Pattern wordPattern = (Pattern) NgramContextBuilder.getLanguageValue(NgramContextBuilder.WORD_PATTERNS_BY_LANGUAGE);
                                    if (!wordPattern.matcher(possibleWord).matches()) {
                                        // A trailing fragment that is not a word stays out of the context.
                                        lastCh = fragmentStart;
                                        if (NgramContextBuilder.NUMBER_PATTERN.matcher(possibleWord).matches()) {
                                            inputType = NgramContext.InputType.IsComposingDigit;
                                        } else {
                                            inputType = NgramContext.InputType.IsComposingUnknown;
                                        }
                                    }
                                }
                            }

                            // When the composed word reaches back before the line start, lastCh
                            // falls below firstCh and the prior text is empty instead of causing a
                            // substring error.
                            String priorText = firstCh <= lastCh ? bufString.substring(firstCh, lastCh).trim() : "";
                            rnnNgramContext = contextBuilder.buildContext(model, priorText,
                                    composer.getTypedWord(), textBeforeCursor.length() < 40);
                            rnnNgramContext.setInputType(inputType);
                        }
                    }
                }
            }
        } else {
            rnnNgramContext = NgramContext.NONE;
        }
        return rnnNgramContext;
    }

    /**
     * Drops and releases any cached model for the locale, then loads a new one from the path
     * DictionaryFacilitator gives; with an empty path the active model is left null. If the locale
     * was not cached, the put can evict the eldest entry.
     */
    private void updateModel(final Locale locale, final String languageModel) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (RnnSuggestionEngine.this) {
                    if (locale != null) {

                        if (ErrorLogger.isLoggable("RnnInputEngine"))
                            Log.v("RnnInputEngine", "updateModel");
                        String localeKey = locale.toString();
                        model= modelCache.remove(localeKey);
                        if (null != model) {
                            if (ErrorLogger.isLoggable("RnnInputEngine"))
                                Log.v("RnnInputEngine", "updateModel delete old model.");
                            model.release();
                            model = null;
                        }
                        String modelPath = DictionaryFacilitator.getInstance(appContext).getModelPath(locale, 9, 0);
                        if (!TextUtils.isEmpty(modelPath)) {
                            model = new RnnLanguageModel();

                            model.load(appContext, modelPath);
                            modelCache.put(localeKey, model);
                        }
                    }

                }
            }
        });

    }

    /**
     * Reuses the cached model for the locale when there is one; otherwise it loads from the
     * facilitator path and caches the model, which can evict and release the eldest cached model.
     */
    private void loadModelForLocale(final Locale locale) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (RnnSuggestionEngine.this) {
                    if (locale != null) {
                        String localeKey = locale.toString();
                        if (modelCache.containsKey(localeKey)) {
                            model = modelCache.get(localeKey);
                            if (ErrorLogger.isLoggable("RnnInputEngine"))
                                Log.v("RnnInputEngine", "RNNModelCache hit");
                        } else {
                            String modelPath = DictionaryFacilitator.getInstance(appContext).getModelPath(locale, 9, 0);
                            if (!TextUtils.isEmpty(modelPath)) {
                                model = new RnnLanguageModel();

                                model.load(appContext, modelPath);
                                modelCache.put(localeKey, model);
                            }

                        }
                    }


                }
            }
        });


    }

    /**
     * Releases every cached model here and then clears the map, because clear does not go through
     * removeEldestEntry. Afterwards model is null, so buildNgramContext returns NONE until a later
     * load.
     */
    private void releaseAllModels() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (RnnSuggestionEngine.this) {
                    for (String key : modelCache.keySet()) {
                        RnnLanguageModel model = modelCache.get(key);
                        model.release();
                    }
                    modelCache.clear();
                    model = null;
                }
            }
        });

    }

    @Override
    protected SuggestionSet querySuggestions(WordComposer wordComposerForLookup,
                                             InputSession inputSession, SuggestionContext suggestionContext,
                                             ProximityInfo proximityInfo, SettingsValuesForSuggestion settingsValuesForSuggestion,
                                             int sessionId) {

        // A context is built only for input without pointers set and when CoreUtils reports the
        // dictionary's locale available; an invalid context leaves "main" as the SuggestionContext
        // already had it. The lookup itself is the parent's dictionary.suggest.
        if (!wordComposerForLookup.hasPointersSet() && CoreUtils.isAvailable(appContext, dictionary.getLocale())) {
            NgramContext ngramContext = buildNgramContext(wordComposerForLookup, inputSession);
            if (ngramContext.isValid()) {
                suggestionContext.setNgramContext("main", ngramContext);
            }
        }

        return super.querySuggestions(wordComposerForLookup,
                inputSession, suggestionContext,
                proximityInfo, settingsValuesForSuggestion,
                sessionId);
    }

    @Override
    public void setDictionaryOption(final String option, final String value) {
        // The "rnn_model" option reloads the model for the dictionary's current locale and is not
        // forwarded to the dictionary; all other options are.
        if ("rnn_model".equals(option)) {
            updateModel(dictionary.getLocale(), value);
        } else {
            super.setDictionaryOption(option, value);
        }
    }

    @Override
    public void setLocale(Locale locale) {
        // The dictionary locale is set first and the model load is only queued, so lookups made
        // right after may still use the previous model or none.
        super.setLocale(locale);
        loadModelForLocale(locale);
        if (ErrorLogger.isLoggable("RnnInputEngine"))
            Log.v("RnnInputEngine", "onLocaleChanged " + locale);
    }


    @Override
    public void onLocaleLoaded(Locale locale, final EmptyDictionaryCallback emptyDictionaryCallback) {
        // load calls this after dictionary.load, queueing a model load; if setLocale already
        // queued one for the same locale, this one finds it in the cache.
        super.onLocaleLoaded(locale, emptyDictionaryCallback);
        loadModelForLocale(locale);
    }

    @Override
    public void reset() {
        super.reset();
        // Queues the release of all models; the base reset does nothing itself.
        releaseAllModels();
    }

    /**
     * Maps locale strings to loaded models, holding at most maxEntries. It uses LinkedHashMap's
     * default insertion order, so eviction drops the earliest-inserted locale rather than the
     * least recently used, and get does not refresh an entry; updateModel's remove-then-put moves
     * a locale to the newest position.
     */
    class ModelCache extends LinkedHashMap<String, RnnLanguageModel> {
        private int maxEntries;

        ModelCache(int maxSize) {
            maxEntries = maxSize;
        }


        @Override
        public boolean removeEldestEntry(Map.Entry<String, RnnLanguageModel> eldest) {
            boolean isTooOld = size() > maxEntries;
            if (isTooOld) {
                eldest.getValue().release();
                if (ErrorLogger.isLoggable("RnnInputEngine"))
                    Log.v("RnnInputEngine", "removeEldestEntry");
            }
            return isTooOld;
        }
    }
}
