/*
 * Wraps a native dictionary handle, nativeDictPtr, behind the BinaryDictionary API. The
 * constructors open an existing file or first create an empty one, and queries copy Java buffers
 * into native calls, then turn the filled output buffers into SuggestedWordInfo lists. Word
 * additions set hasNewEntries, which flushIfNeeded checks before it writes the file. Per-id
 * DicTraverseSession objects are cached in a sparse array guarded by its own lock, and close
 * releases them before the handle. Each flush writes natively and then reopens the file, so the
 * handle and the cached sessions change after every flush.
 */
package com.android.inputmethod.latin;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.state.WordState;
import com.android.inputmethod.latin.utils.ArrayPool;
import com.android.inputmethod.latin.utils.CodePointUtils;
import com.nordara.inputmethod.ComposedData;
import com.nordara.inputmethod.InputPointers;
import com.nordara.inputmethod.NgramContext;
import com.nordara.inputmethod.SettingsValuesForSuggestion;
import com.nordara.inputmethod.SuggestedWords.SuggestedWordInfo;
import com.nordara.inputmethod.keyboard.KeyboardGeometry;
import com.nordara.inputmethod.keyboard.TouchPoint;
import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.utils.ErrorLogger;
import com.bralerix.utils.FileNameHasher;
import com.bralerix.utils.IoUtils;
import com.bralerix.subtype.SubtypeContainer;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GoogleBinaryDictionary extends BinaryDictionary {

    /**
     * Serves both as the Log tag and as the key passed to ErrorLogger.isLoggable.
     */
    private static final String TAG = "BinaryDictionary";

    /**
     * Zero means no dictionary is open. isAvailable tests it, and the open failure paths, reopen
     * and closeInternalLocked all set it back to zero.
     */
    private long nativeDictPtr = 0L;
    private final Locale locale;
    private final String dictPath;

    /**
     * Each successful add sets it, and flushIfNeeded flushes only when it is true.
     */
    private boolean hasNewEntries;
    private final boolean isUpdatable;
    private final boolean isCommittable;

    /**
     * Input for getSuggestions, refilled with -1 on each call. Words longer than 17 chars are
     * refused, so at least slot 17 keeps its -1 filler.
     */
    private final int[] inputCodePoints = new int[18];
    /**
     * Holds 18 results of 18 chars each. Result i starts at i*18 and ends at its first 0 or after
     * 18 chars, e.g. result 2 spans indexes 36 to 53.
     */
    private final int[] outputWords = new int[324];
    /**
     * Like outputScores and outputKinds, indexed by result number rather than by character offset.
     */
    private final int[] touchPointIndexes = new int[18];
    private final int[] outputScores = new int[18];
    private final int[] outputKinds = new int[18];
    /**
     * One-element out-parameter from the native call, attached unchanged to every word that
     * getSuggestions returns.
     */
    private final int[] autoCommitConfidence = new int[1];

    /**
     * Flag holder used only by getSuggestions. getSuggestedWordsFor sets flags on each session's
     * own wordState instead.
     */
    private final WordState proximityState = new WordState();

    /**
     * The length given to the first constructor, or 0 from the second. getFileLength returns it,
     * and every new session is built with it.
     */
    private final long length;
    /**
     * Sessions keyed by an int id: getSuggestedWordsFor uses firstWordConfidence as the id and
     * getSuggestions uses limit.
     */
    private final SparseArray<DicTraverseSession> sessions = ArrayPool.obtainSparseArray();
    private HinglishModel hinglishModel = new HinglishModel();

    private final InputPointers touchPoints = new InputPointers(48);

    private Analytics.AnalyticsParams eventBuilder;

    /**
     * Opens the file at once. If the file does not exist, the handle stays 0. isCommittable sets
     * both the committable flag of proximityState and the field isCommittable.
     */
    public GoogleBinaryDictionary(String filename, long offset, long length, boolean isCommittable,
                                  Locale locale, String dictType, boolean isUpdatable) {
        super(dictType);
        this.locale = locale;
        this.length = length;
        this.dictPath = filename;
        this.proximityState.setCommittable(isCommittable);
        this.isUpdatable = isUpdatable;
        this.hasNewEntries = false;
        this.isCommittable = isCommittable;
        this.eventBuilder = Analytics.createParams();
        // The open runs last because loadDictionary reads locale, dictPath and mDictType, which
        // must already be set.
        loadDictionary(filename, offset, length, isUpdatable);
    }

    /**
     * Creates an empty dictionary file at filePath with version 3 and the given attributes, then
     * opens all of it. The isUpdatable argument sets only isCommittable, while the field
     * isUpdatable is set to true.
     */
    public GoogleBinaryDictionary(String filePath, boolean isUpdatable, Locale locale,
            String dicTypeId, long length, Map<String, String> attributeMap) {
        super(dicTypeId);
        this.length = 0L;
        this.dictPath = filePath;
        this.isUpdatable = true;
        this.hasNewEntries = false;
        this.isCommittable = isUpdatable;
        this.locale = locale;

        createEmptyDictFile(filePath, 3L, attributeMap);

        // The size is read after creation so the open covers whatever the native side wrote. If no
        // file exists, loadDictionary skips the open and the handle stays 0.
        long fileSize = new File(filePath).length();
        loadDictionary(dictPath, 0L, fileSize, this.isUpdatable);
    }


    /**
     * Calculates the normalized score between a dictionary word and a typed word.
     *
     * @param mainDictWord string for the word read from dictionary.
     * @param typedWord string for the word user typed.
     * @param scoreFunctionId id of the score function passed to the native code.
     * @return the normalized score, or 0 if the native call fails.
     */
    public static float calcNormalizedScore(final String mainDictWord, final String typedWord,
            final int scoreFunctionId) {
        // Stays 0 when the native call throws, since any Throwable, link errors included, is
        // caught and logged.
        float result = 0.0f;
        try {
            result = calcNormalizedScoreNative(CodePointUtils.toCodePoints(mainDictWord),
                    CodePointUtils.toCodePoints(typedWord), scoreFunctionId);
        } catch (Throwable e) {
            if (ErrorLogger.isLoggable(TAG)) {
                Log.v(TAG, "calcNormalizedScore is failed: Don't know what is the reason, check it later");
            }
            ErrorLogger.logException(e);
        }
        return result;
    }

    /**
     * Null inputs are rejected before the native call. A native failure returns 0, the same value
     * as for identical words.
     */
    public static int editDistance(final String mainDictWord, final String typedWord) {
        if (mainDictWord == null || typedWord == null) throw new IllegalArgumentException();
        int result = 0;
        try {
            result = BinaryDictionary.editDistanceNative(CodePointUtils.toCodePoints(mainDictWord),
                    CodePointUtils.toCodePoints(typedWord));
        } catch (Throwable e) {
            if (ErrorLogger.isLoggable(TAG)) {
                Log.v(TAG, "editDistance is failed: Don't know what is the reason, check it later");
            }
            ErrorLogger.logException(e);
        }
        return result;
    }

    /**
     * Reads result i from session.outputChars at offset i*18, up to the first 0 or 18 chars, and
     * skips empty slots. Each score is scaled by typingScale and truncated, e.g. 1234 × 0.5 gives
     * 617. Every word gets the same outputCounts[0].
     */
    private void addSuggestionsToList(float typingScale, DicTraverseSession session,
                                      ArrayList<SuggestedWordInfo> suggestions,
                                      int count) {
        for (int i = 0; i < count; i++) {
            int start = i * 18;
            int len = 0;
            while (len < 18 && session.outputChars[start + len] != 0) len++;
            if (len > 0) {
                SuggestedWordInfo info = new SuggestedWordInfo(
                        new String(session.outputChars, start, len),
                        "",
                        (int) (session.outputScores[i] * typingScale),
                        session.outputKinds[i],
                        this,
                        session.outputIndexes[i],
                        session.outputCounts[0]);
                suggestions.add(info);
            }
        }
    }

    /**
     * Opens only when the file exists, and times the open so the "main" dictionary can report its
     * load time in ms. An UnsatisfiedLinkError leaves the handle at 0. Any other throwable
     * propagates, but the finally block still runs first.
     */
    private final void loadDictionary(String filename, long offset, long length,
                                      boolean isUpdatable) {
        if (new File(filename).exists()) {
            try {
                long first = SystemClock.elapsedRealtime();
                nativeDictPtr = openNative(filename, offset, length, isUpdatable);
                long second = SystemClock.elapsedRealtime();
                if (TextUtils.equals(mDictType, "main")) {
                    Analytics.AnalyticsParams eventBuilder = Analytics.createParams();
                    eventBuilder.put("time", String.valueOf(second - first));
                    if (locale != null) {
                        eventBuilder.put("locale", locale.toString());
                    }
                    eventBuilder.put("dict_path", dictPath);
                    eventBuilder.put("engine_type", "GoogleEngine");
                    TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard_engine",
                            "change_language_time", "item", eventBuilder);
                }
            } catch (UnsatisfiedLinkError ule) {
                nativeDictPtr = 0L;
                if (ErrorLogger.isLoggable(TAG)) {
                    Log.v(TAG, "loadDictionary - openNative is failed! do not know the root cause so far, will check later.");
                }
                ErrorLogger.logException(ule);
            } finally {
                // When the open failed, a diagnostic report is sent unless the path ends in ".apk"
                // or contains one of the listed substrings. The report holds the file's size, its
                // text if it is 1 to 30 bytes long, two hashes and the open arguments.
                if (nativeDictPtr == 0L && filename != null
                        && !filename.endsWith(".apk") && !filename.contains("UserHistoryDictionary")
                        && !filename.contains("PersonalizationPredictionDictionary")
                        && !filename.contains("userunigram")
                        && !filename.contains("contacts") && !filename.contains("personalization")) {
                    File file = new File(filename);
                    long size = file.length();
                    String fileContent = "";
                    if (size > 0 && size <= 30) {
                        // The buffer is one byte larger than the file, so a single read can take
                        // the whole file. Any read error leaves fileContent empty.
                        byte[] bytes = new byte[(int) size + 1];
                        FileInputStream in = null;
                        try {
                            in = new FileInputStream(file);
                            if (in.read(bytes) != -1) {
                                fileContent = CodePointUtils.bytesToString(bytes);
                            }
                        } catch (Exception th) {
                        } finally {
                            IoUtils.closeQuietly(in);
                        }
                    }
                    String partMd5 = FileNameHasher.partMd5(file);
                    String fileMd5 = FileNameHasher.md5(file);
                    ErrorLogger.logException(new Exception(
                            String.format(
                                    "openNative failed!file path:%1$s,size:%2$s,content:%3$s,"
                                            + "part-md5:%4$s,startOffset:%5$s,length:%6$s,"
                                            + "isUpdatable:%7$s,md5:%8$s",
                                    filename, file.length(), fileContent, partMd5, offset, length,
                                    isUpdatable, fileMd5)));
                    Analytics.AnalyticsParams params = Analytics.createParams();
                    params.put("path", filename);
                    params.put("file_length", String.valueOf(file.length()));
                    params.put("file_content", fileContent);
                    params.put("part_md5", partMd5);
                    params.put("start_offset", String.valueOf(offset));
                    params.put("length", String.valueOf(length));
                    params.put("isUpdatable", String.valueOf(isUpdatable));
                    params.put("file_md5", String.valueOf(fileMd5));
                    TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard_engine",
                            "open_error", "tech", params);
                }
            }
        }
    }

    /**
     * Splits the map into parallel arrays in one pass, so keyArray[k] always pairs with
     * valueArray[k]. An empty map gives zero-length arrays, and a native failure returns false.
     */
    public static boolean createEmptyDictFile(String filePath, long dictVersion,
            Map<String, String> attributeMap) {
        String[] keyArray = new String[attributeMap.size()];
        String[] valueArray = new String[attributeMap.size()];
        int index = 0;
        for (String key : attributeMap.keySet()) {
            keyArray[index] = key;
            valueArray[index] = attributeMap.get(key);
            index++;
        }
        try {
            return createEmptyDictFileNative(filePath, dictVersion, keyArray, valueArray);
        } catch (Throwable e) {
            if (ErrorLogger.isLoggable(TAG)) {
                Log.v(TAG, "createEmptyDictFile is failed: Don't know what is the reason, check it later");
            }
            ErrorLogger.logException(e);
            return false;
        }
    }



    /**
     * Builds at most one session per id while holding the sessions lock, using the current handle
     * and length. Because reopen calls close, which clears the map, sessions created after a flush
     * get the new handle.
     */
    private DicTraverseSession getSession(int sessionId) {
        synchronized (sessions) {
            DicTraverseSession traverseSession = sessions.get(sessionId);
            if (traverseSession == null) {
                traverseSession = sessions.get(sessionId);
                if (traverseSession == null) {
                    traverseSession = new DicTraverseSession(locale, nativeDictPtr, length);
                    sessions.put(sessionId, traverseSession);
                }
            }
            return traverseSession;
        }
    }

    /**
     * Always reopens the whole file as updatable, from offset 0 and at its current length, which
     * may have changed after a flush. A link error leaves the handle at 0, so isAvailable turns
     * false.
     */
    private void reopen() {
        close();
        File file = new File(this.dictPath);
        try {
            this.nativeDictPtr = openNative(file.getAbsolutePath(), 0L, file.length(), true);
        } catch (UnsatisfiedLinkError e) {
            this.nativeDictPtr = 0L;
            if (ErrorLogger.isLoggable(TAG)) {
                Log.v(TAG, "reopen - openNative is failed! do not know the root cause so far, will check later.");
            }
            ErrorLogger.logException(e);
        }
    }

    /**
     * Synchronized on this object. A failing native close is only logged, and the handle is zeroed
     * either way so a later call does not close it again. The Hinglish model is released only for
     * the "main" dictionary with locale hi_HINGLISH.
     */
    synchronized private void closeInternalLocked() {
        if (this.nativeDictPtr != 0L) {
            try {
                closeNative(nativeDictPtr);
            } catch (Throwable e) {
                if (ErrorLogger.isLoggable(TAG)) {
                    Log.v(TAG, "closeInternalLocked - closeNative is failed! do not know the root cause so far, will check later.");
                }
                ErrorLogger.logException(e);
            }
            this.nativeDictPtr = 0L;
        }
        if (locale != null && "hi_HINGLISH".equals(locale.toString())
                && TextUtils.equals(mDictType, "main")) {
            hinglishModel.release();
        }
    }

    @Override
    public ArrayList<SuggestedWordInfo> getSuggestedWordsFor(ComposedData composedData,
            NgramContext ngramContext, KeyboardGeometry proximityInfo,
            SettingsValuesForSuggestion settingsValuesForSuggestion, int firstWordConfidence,
            float typingScale, float[] languageWeight) {
        // Returns null, not an empty list, both when no dictionary is open and when fillIndexes
        // reports a negative size.
        if (!isAvailable()) {
            return null;
        }
        // The session's buffers are reused across calls with the same firstWordConfidence, so
        // indexes is reset to -1 before it is refilled.
        DicTraverseSession traverseSession = getSession(firstWordConfidence);
        Arrays.fill(traverseSession.indexes, -1);
        int composerSize = 0;
        InputPointers inputPointers = composedData.pointers;
        boolean isGesture = composedData.isBatchInput;
        // For gesture input the size is the number of touch points. For typed input it is the
        // count that fillIndexes writes.
        if (isGesture) {
            composerSize = inputPointers.getSize();
        } else {
            composerSize = composedData.fillIndexes(traverseSession.indexes);
            if (composerSize < 0) {
                return null;
            }
        }
        ngramContext.fillContext(traverseSession.contextIds, traverseSession.contextLengths);
        traverseSession.wordState.setCommittable(isCommittable);
        traverseSession.wordState.setBatch(isGesture);
        traverseSession.wordState.setStyle(settingsValuesForSuggestion.correctionMode);
        traverseSession.wordState.setWeight(typingScale);
        // confidences[0] carries languageWeight[0] into the native call, or -1 when there is none.
        // On the non-Hinglish path, the value left there is copied back to the caller.
        if (languageWeight != null) {
            traverseSession.confidences[0] = languageWeight[0];
        } else {
            traverseSession.confidences[0] = -1;
        }
        String localeTag = SubtypeContainer.getInstance().getCurrentSubtype().getLocaleTag();
        ArrayList<SuggestedWordInfo> suggestions = new ArrayList<>();
        int count = getSuggestionsNative(nativeDictPtr, proximityInfo.getNativeProximityInfo(),
                getSession(firstWordConfidence).getNativePtr(), inputPointers.getXCoordinates(),
                inputPointers.getYCoordinates(), inputPointers.getTimes(), inputPointers.getPointerIds(),
                traverseSession.indexes, composerSize, 0, traverseSession.wordState.getFlags(),
                traverseSession.contextIds[0], traverseSession.outputChars, traverseSession.outputScores,
                traverseSession.outputIndexes, traverseSession.outputKinds, traverseSession.outputCounts);
        // The choice depends on the current subtype's locale tag, not on this dictionary's locale.
        // On the Hinglish path the native results are dropped, and the list holds only model
        // candidates, or nothing if the model is not loaded.
        if ("hi_HINGLISH".equals(localeTag) && TextUtils.equals(mDictType, "main")) {
            System.currentTimeMillis();
            if (hinglishModel.isLoaded()) {
                List<HinglishModel.Candidate> outList = hinglishModel.predict(localeTag, composedData.typedWord,
                        ngramContext);
                for (int i = 0; i < outList.size(); i++) {
                    HinglishModel.Candidate candidate = outList.get(i);
                    // Scores are candidate.score × 2,000,000, truncated, so 0.5 becomes 1,000,000.
                    // The kind is fixed at 16.
                    SuggestedWordInfo suggestedWordInfo = new SuggestedWordInfo(
                            candidate.word, "",
                            (int) (candidate.score * 2E06F),
                            16, this,
                            0,
                            0);
                    suggestions.add(suggestedWordInfo);
                }
            }
        } else {
            if (languageWeight != null) {
                languageWeight[0] = traverseSession.confidences[0];
            }
            addSuggestionsToList(typingScale, traverseSession, suggestions, count);
        }
        return suggestions;
    }

    @Override
    public boolean needsMigration() {
        return false;
    }

    @Override
    public boolean migrate(int version) {
        if (ErrorLogger.isLoggable(TAG)) {
            Log.e(TAG, "Google engine does not support migration!!");
        }
        return false;
    }

    /**
     * With no context the word is added as a unigram. With exactly one context word, getWord(1) is
     * used as the previous word of a bigram. Larger contexts return false and add nothing.
     */
    @Override
    public boolean addNgramEntry(NgramContext ngramContext, final String word, final int score,
                                 final int logTime) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        if (ngramContext == null || !ngramContext.hasContext()){
            int[] unigramCodePoints = CodePointUtils.toCodePoints(word);
            addUnigramWordNative(nativeDictPtr, unigramCodePoints, score);
            hasNewEntries = true;
            return true;
        } else if (ngramContext.getSize() == 1) {
            int[] prevUnigramCodePoints = CodePointUtils.toCodePoints(
                    ngramContext.getWord(1));
            int[] nextUnigramCodePoints = CodePointUtils.toCodePoints(word);
            addBigramWordsNative(nativeDictPtr, prevUnigramCodePoints, nextUnigramCodePoints, score);
            hasNewEntries = true;
            return true;
        }
        return false;
    }

    /**
     * The caller's score is replaced by 2 for valid words and -1 otherwise. The unigram is always
     * added, and a bigram is added only when there is context. ngramContext must not be null here.
     */
    @Override
    public boolean addTypedWord(NgramContext ngramContext, final String word, boolean isValid,
                                final int score, final int logTime) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }

        int validityScore = isValid ? 2 : -1;
        addUnigramEntry(word, null, validityScore, false, false, false, logTime, -1);
        if (ngramContext.hasContext()) {
            addNgramEntry(ngramContext, word, validityScore, logTime);
        }
        hasNewEntries = true;
        return true;
    }

    @Override
    public boolean containsWord(String word) {
        // getFrequency returns -1 for a null word, for a closed dictionary and for whatever the
        // native lookup reports as -1.
        return getFrequency(word) != -1;
    }

    @Override
    public boolean addUnigramEntry(String word, String shortcutWord, int entryType, boolean isNotAWord,
                                   boolean isBeginningOfSentence, boolean isPossiblyOffensive, int logTime,
                                   int lookedupType) {
        // Entries with a shortcut are refused. entryType becomes the native score, and the
        // remaining flags, logTime and lookedupType are ignored.
        if (TextUtils.isEmpty(word) || !TextUtils.isEmpty(shortcutWord)) {
            return false;
        }
        int[] unigramCodePoints = CodePointUtils.toCodePoints(word);
        addUnigramWordNative(nativeDictPtr, unigramCodePoints, entryType);
        hasNewEntries = true;
        return true;
    }

    @Override
    public boolean needsGarbageCollection(boolean blocking) {
        if (!isAvailable()) {
            return false;
        }
        return needsToRunGCNative(nativeDictPtr, blocking);
    }

    @Override
    public int getDictionaryType() {
        return 3;
    }

    @Override
    public boolean isBlacklisted(String word) {
        return false;
    }

    /**
     * The reopen after the write also closes all cached sessions.
     */
    @Override
    public void flushToDisk() {
        if (isAvailable()) {
            flushNative(nativeDictPtr, dictPath);
            reopen();
        }
    }

    @Override
    public void close() {
        // Sessions are closed and removed under their lock before the handle is released, and
        // getSession rebuilds them on demand afterwards.
        synchronized (sessions) {
            int size = sessions.size();
            for (int i = 0; i < size; i++) {
                DicTraverseSession traverseSession = sessions.valueAt(i);
                if (traverseSession != null) {
                    traverseSession.close();
                }
            }
            sessions.clear();
        }
        closeInternalLocked();
    }

    @Override
    public boolean flushIfNeeded() {
        // Returns true whether or not a flush ran or succeeded.
        if (this.hasNewEntries) {
            flushWithGarbageCollection();
        }
        return true;
    }

    @Override
    public void flushWithGarbageCollection() {
        if (isAvailable()) {
            flushWithGCNative(nativeDictPtr, this.dictPath);
            reopen();
        }
    }

    @Override
    public long getFileLength() {
        return this.length;
    }

    /**
     * Releases the native handle if it is still open, logs exceptions, and always calls
     * super.finalize.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            closeInternalLocked();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        } finally {
            super.finalize();
        }
    }

    @Override
    public String getFileName() {
        if (this.dictPath != null) {
            // Gives the last path segment only, or null when no path was given.
            return new File(this.dictPath).getName();
        }
        return null;
    }

    @Override
    public int getFrequency(String word) {
        if (!isAvailable()) {
            return -1;
        }
        if (word == null) {
            return -1;
        }
        int[] unigramCodePoints = CodePointUtils.toCodePoints(word);
        return getProbabilityNative(nativeDictPtr, unigramCodePoints);
    }

    @Override
    public int getMaxFrequencyOfExactMatches(String word) {
        return 0;
    }

    /**
     * Each UTF-16 char of the word becomes one input slot and one touch point taken from
     * proximityInfo, with time and pointer id 0. Returns null when no dictionary is open, when the
     * word exceeds 17 chars, or when the native call throws.
     */
    @Override
    public ArrayList<SuggestedWordInfo> getSuggestions(String word, ProximityInfo proximityInfo,
                                                       int[] indexes, int limit) {
        if (!isAvailable()) {
            return null;
        }
        Arrays.fill(inputCodePoints, -1);
        int inputLength = word.length();
        if (inputLength > 17) {
            return null;
        }
        for (int i = 0; i < inputLength; i++) {
            inputCodePoints[i] = word.charAt(i);
        }
        InputPointers pointers = new InputPointers(inputLength);
        for (int i = 0; i < inputLength; i++) {
            TouchPoint touchPoint = proximityInfo.getTouchPoint(word.charAt(i));
            pointers.addPointerAt(i, touchPoint.x, touchPoint.y, 0, 0);
        }

        // Sets the shared proximityState instance field to non-batch mode with the caller's
        // indexes before it is read for flags.
        proximityState.setBatch(false);
        proximityState.setPointIndexes(indexes);
        int len;
        try {
            len = getSuggestionsNative(
                    nativeDictPtr,
                    proximityInfo.getNativeProximityInfo(),
                    getSession(limit).getNativePtr(),
                    pointers.getXCoordinates(),
                    pointers.getYCoordinates(),
                    pointers.getTimes(),
                    pointers.getPointerIds(),
                    inputCodePoints,
                    inputLength,
                    0,
                    proximityState.getFlags(),
                    null,
                    outputWords,
                    outputScores,
                    touchPointIndexes,
                    outputKinds,
                    autoCommitConfidence);
        } catch (Exception e) {
            return null;
        }
        ArrayList<SuggestedWordInfo> result = ArrayPool.obtainArrayList();
        for (int index = 0; index < len; index++) {
            int i = index * 18;
            int strLen = 0;
            while (strLen < 18
                    && this.outputWords[i + strLen] != 0) {
                strLen++;
            }
            if (strLen > 0) {
                int score;
                int mask = outputKinds[index];
                // Only the low 8 bits give the kind, e.g. mask 0x0103 yields kind 3, which forces
                // the score to Integer.MAX_VALUE.
                int kind = mask & 0xff;
                if (3 == kind) {
                    score = Integer.MAX_VALUE;
                } else {
                    score = outputScores[index];
                }
                try {
                    SuggestedWordInfo suggestedWordInfo = new SuggestedWordInfo(
                            new String(outputWords, i, strLen),
                            "", score, kind, this,
                            touchPointIndexes[index],
                            autoCommitConfidence[0]);
                    result.add(suggestedWordInfo);
                } catch (IllegalArgumentException e) {
                }
            }
        }
        return result;
    }

    @Override
    public long getNativePointer() {
        return nativeDictPtr;
    }

    @Override
    public boolean isAvailable() {
        return nativeDictPtr != 0L;
    }

    @Override
    public boolean shouldAutoCommit(SuggestedWordInfo info) {
        // The comparison is strictly greater, so a Hinglish candidate with score 0.5, which maps
        // to exactly 1,000,000, does not qualify.
        return info.score > 1000000;
    }


}
