/*
 * Runs a native recurrent language model. load starts a loader once, and its listener swaps in the
 * vocabulary maps and builds the native predictor from the model bytes. feedInput turns context
 * words into word ids and each suffix character into a character id, then runs the model. predict
 * then reads the ranked ids and scores into the caller's arrays, leaving special tokens out.
 * isLoaded reports whether a predictor exists, and release frees both the loader and the
 * predictor.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.util.Log;

import com.android.inputmethod.core.engine.model.DefaultModelLoader;
import com.android.inputmethod.core.engine.model.ModelLoader;
import com.bralerix.utils.ErrorLogger;
import com.xinmei.swig.RnnPredictor;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class RnnLanguageModel {
    private static final Pattern NUMBER_PATTERN = Pattern.compile("[+-]*[0-9]+.*[0-9]*\\w*");
    private static final Pattern PUNCTUATION_PATTERN = Pattern.compile("[,;&:\\-\\$]+");
    /**
     * The three vocabulary maps are empty until the load listener replaces them wholesale.
     */
    private Map<String, Integer> wordToId = new HashMap<>();
    private Map<String, Integer> unigramIds = new HashMap<>();
    private Map<Integer, String> idToWord = new HashMap<>();
    /**
     * Volatile so a predictor published by the loader callback is seen by threads calling
     * feedInput and predict.
     */
    private volatile RnnPredictor nativeModel;
    private volatile ModelLoader dictionaryLoader = null;
    private ModelLoader.LoadListener loadListener = new ModelLoader.LoadListener() {
        @Override
        public void onLoadFailed() {
        }

        @Override
        public void onLoaded(Map<String, Integer> wordToId, Map<String, Integer> unigramIds, Map<Integer, String> idToWord, byte[] modelBytes) {
            if (ErrorLogger.isLoggable("RNNModel")) {
                Log.v("RNNModel", "rnn model is loaded.");
            }
            RnnLanguageModel.this.wordToId = wordToId;
            RnnLanguageModel.this.unigramIds = unigramIds;
            RnnLanguageModel.this.idToWord = idToWord;
            RnnPredictor model = new RnnPredictor(modelBytes, "xd", "Y", new int[]{1, 1}, 2, 20, true);
            model.addState("H", "je", new int[]{2, 2, 1, 400}, 4, false);
            // Published only after addState, so readers never see a predictor without its state.
            nativeModel = model;
        }
    };

    /**
     * Tries the exact word, then its lowercase form, then maps numbers to <num>, comma-type
     * punctuation runs to <pun>, and anything else to <unk>. "Hello" finds hello's id, "42" gets
     * <num>, and "." gets <unk> unless it is in the vocabulary, because the dot is not in this
     * punctuation set.
     */
    private int getWordId(String word) {
        int wordId;
        if (wordToId.containsKey(word)) {
            wordId = wordToId.get(word);
        } else if (wordToId.containsKey(word.toLowerCase())) {
            wordId = wordToId.get(word.toLowerCase());
        } else if (NUMBER_PATTERN.matcher(word).matches()) {
            wordId = wordToId.get("<num>");
        } else if (PUNCTUATION_PATTERN.matcher(word).matches()) {
            wordId = wordToId.get("<pun>");
        } else {
            wordId = wordToId.get("<unk>");
        }
        return wordId;
    }

    /**
     * Writes a word only where the id maps to an ordinary token. Scores are probability times
     * 2000000, capped at 2000000, so 0.25 gives 500000, and a slot with no word scores -1.
     */
    private void fillScores(int[] sortedIds, float[] scores, String[] resultWords, int[] sortedScores) {
        for (int i = 0; i < scores.length; i++) {
            String word = idToWord.get(sortedIds[i]);
            if (!isSpecialToken(word)) {
                resultWords[i] = word;
            }
        }
        for (int i = 0; i < sortedIds.length; i++) {
            sortedScores[i] = resultWords[i] != null ? Math.min(2000000, (int) (2000000.0f * scores[i])) : -1;
        }
    }

    /**
     * Characters missing from the character vocabulary take the <unk> character id.
     */
    private int getUnigramId(String c) {
        Integer id = unigramIds.get(c);
        return id == null ? unigramIds.get("<unk>") : id;
    }

    private boolean isSpecialToken(String word) {
        return word == null || word.equals("<eos>") || word.equals("<pad>")
                || word.equals("<num>") || word.equals("<pun>");
    }

    /**
     * Clears both references, so a later load creates a new loader.
     */
    public void release() {
        if (dictionaryLoader != null) {
            dictionaryLoader.release();
            dictionaryLoader = null;
        }
        if (nativeModel != null) {
            nativeModel.delete();
            nativeModel = null;
        }
    }

    /**
     * Does nothing while a loader exists, so a second call's path is ignored until release.
     */
    public void load(Context context, String modelPath) {
        if (dictionaryLoader == null) {
            dictionaryLoader = new DefaultModelLoader(modelPath);
            dictionaryLoader.load(context, loadListener);
        }
    }

    /**
     * The input array has room for one id per context word plus one per suffix character. Words
     * before index inThreshold and empty words are skipped, so [a, b, c] with threshold 1 and
     * suffix "th" runs ids for b, c, t and h with count 4.
     */
    public void feedInput(String[] contextWords, int inThreshold, String suffix, boolean inContextEmpty, int inMaxSubtokens) {
        String suffixLowerCase = suffix.toLowerCase();
        int[] input = new int[contextWords.length + suffix.length()];
        int inputCount = 0;
        for (int i = inThreshold; i < contextWords.length; i++) {
            if (!contextWords[i].isEmpty()) {
                input[inputCount] = getWordId(contextWords[i]);
                inputCount++;
            }
        }
        for (int i = 0; i < suffix.length(); i++) {
            input[inputCount] = getUnigramId(suffixLowerCase.substring(i, i + 1));
            inputCount++;
        }
        nativeModel.run(input, inputCount, inContextEmpty, inMaxSubtokens);
    }

    /**
     * Reads as many results from the last run as the shorter array allows, which is 20 when called
     * from NgramContextBuilder.
     */
    public void predict(String[] contextWords, int[] sortedScores) {
        int len = Math.min(contextWords == null ? 0 : contextWords.length, sortedScores == null ? 0 : sortedScores.length);
        int[] sortedIds = new int[len];
        float[] scores = new float[len];
        for (int i = 0; i < len; i++) {
            sortedIds[i] = nativeModel.getResultId(i);
            scores[i] = nativeModel.getResultScore(i);
        }
        fillScores(sortedIds, scores, contextWords, sortedScores);
    }

    public boolean isLoaded() {
        return nativeModel != null;
    }
}
