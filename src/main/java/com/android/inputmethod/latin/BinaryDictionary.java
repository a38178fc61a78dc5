/*
 * The base for dictionary files of either engine. Subclasses implement availability, unigram and
 * n-gram adds, frequency lookup and key-position suggestions; this class supplies defaults for the
 * rest. In each two-name pair the caller-facing name delegates to the other, whose default does
 * nothing or returns false, 0 or null, so an engine overrides whichever name it has. Word checks,
 * typed-word learning and header queries are built from the abstract methods: containsWord from
 * getFrequency, addTypedWord from the two add methods, and name, version and word count by parsing
 * getDictionaryInfo.
 */
package com.android.inputmethod.latin;

import com.android.inputmethod.core.dictionary.internal.DictionaryType;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.nordara.inputmethod.ComposedData;
import com.nordara.inputmethod.NgramContext;
import com.nordara.inputmethod.SettingsValuesForSuggestion;
import com.nordara.inputmethod.SuggestedWords.SuggestedWordInfo;
import com.nordara.inputmethod.keyboard.KeyboardGeometry;

import java.util.ArrayList;

/**
 * A dictionary file opened by one of the two engines: GoogleBinaryDictionary (through the JNI
 * methods declared here) or MonitoredBinaryDictionary (through the V7 engine). The engines name
 * some operations differently; each pair below is one operation, and the name callers use
 * (flushToDisk, needsGarbageCollection, flushWithGarbageCollection, getNativePointer,
 * getFileLength, migrate(int), getSuggestedWordsFor) falls back to the other name
 * (flush, shouldCompact, flushWithGc, getNativeHandle, getSize, migrate(), getComposedSuggestions)
 * for the engine that implements that one.
 */
public abstract class BinaryDictionary extends DictionaryType {

    protected BinaryDictionary(String dictType) {
        super(dictType);
    }

    // JNI methods of the Google engine. Its native library is not part of this build, so the
    // first call fails with UnsatisfiedLinkError and GoogleBinaryDictionary stays unavailable.
    static native long openNative(String sourceDir, long dictOffset, long dictSize, boolean isUpdatable);

    static native void closeNative(long dict);

    static native float calcNormalizedScoreNative(int[] before, int[] after, int scoreFunctionId);

    static native int editDistanceNative(int[] before, int[] after);

    static native boolean createEmptyDictFileNative(String filePath, long dictVersion,
                                                    String[] attributeKeys, String[] attributeValues);

    static native int getSuggestionsNative(long dict, long proximityInfo, long traverseSession,
                                           int[] xCoordinates, int[] yCoordinates, int[] times,
                                           int[] pointerIds, int[] inputCodePoints, int inputSize,
                                           int commitPoint, int[] suggestOptions,
                                           int[] prevWordCodePoints, int[] outputCodePoints,
                                           int[] outputScores, int[] outputIndices, int[] outputTypes,
                                           int[] outputAutoCommitFirstWordConfidence);

    static native void addUnigramWordNative(long dict, int[] word, int probability);

    static native void addBigramWordsNative(long dict, int[] word0, int[] word1, int probability);

    static native boolean needsToRunGCNative(long dict, boolean mindsBlockByGC);

    static native void flushNative(long dict, String filePath);

    static native void flushWithGCNative(long dict, String filePath);

    static native int getProbabilityNative(long dict, int[] word);

    // Operations both engines implement.

    public abstract boolean isAvailable();

    public abstract boolean addNgramEntry(NgramContext ngramContext, String word, int score, int timestamp);

    public abstract boolean addUnigramEntry(String word, String shortcutWord, int score,
                                            boolean isNotAWord, boolean isBeginningOfSentence,
                                            boolean isPossiblyOffensive, int timestamp, int lookedUpType);

    public abstract void close();

    /** The frequency of the word, -1 when it is not there. */
    public abstract int getFrequency(String word);

    public abstract int getMaxFrequencyOfExactMatches(String word);

    /** Candidates for a word typed at the key positions of proximityInfo. */
    public abstract ArrayList<SuggestedWordInfo> getSuggestions(String word, ProximityInfo proximityInfo,
                                                                int[] indexes, int sessionId);

    // Operations under two names.

    public void flushToDisk() {
        // Callers use flushToDisk; an engine that overrides flush is reached through here.
        flush();
    }

    /** Nothing to write unless the engine keeps changes. */
    public void flush() {
    }

    public boolean needsGarbageCollection(boolean blocking) {
        // Defaults to false through shouldCompact, so a compaction is never requested from an
        // engine that overrides neither name.
        return shouldCompact(blocking);
    }

    public boolean shouldCompact(boolean blocking) {
        return false;
    }

    public void flushWithGarbageCollection() {
        flushWithGc();
    }

    public void flushWithGc() {
        // Without a compacting engine this is a plain flush, which does nothing by default.
        flush();
    }

    public long getNativePointer() {
        return getNativeHandle();
    }

    public long getNativeHandle() {
        // 0 means no native handle; callers get it through getNativePointer.
        return 0L;
    }

    public long getFileLength() {
        return getSize();
    }

    public long getSize() {
        // 0 by default, passed on as the file length.
        return 0L;
    }

    public boolean migrate(int version) {
        // The version argument is dropped; only the no-argument form decides.
        return migrate();
    }

    /** The file is in the engine's current format unless the engine can convert it. */
    public boolean migrate() {
        return false;
    }

    public ArrayList<SuggestedWordInfo> getSuggestedWordsFor(ComposedData composedData,
                                                             NgramContext ngramContext,
                                                             KeyboardGeometry proximityInfo,
                                                             SettingsValuesForSuggestion settings,
                                                             int sessionId, float typingScale,
                                                             float[] languageWeight) {
        // Returns null, not an empty list, when the engine does not implement the lookup, so
        // callers have to check for null.
        return getComposedSuggestions(composedData, ngramContext, proximityInfo, settings,
                sessionId, typingScale, languageWeight);
    }

    /** No candidates unless the engine implements the lookup. */
    public ArrayList<SuggestedWordInfo> getComposedSuggestions(ComposedData composedData,
                                                               NgramContext ngramContext,
                                                               KeyboardGeometry proximityInfo,
                                                               SettingsValuesForSuggestion settings,
                                                               int sessionId, float typingScale,
                                                               float[] languageWeight) {
        return null;
    }

    // Operations only one engine has; the others follow from the common ones.

    public boolean needsMigration() {
        return false;
    }

    public boolean isValidDictionary() {
        return isAvailable();
    }

    public boolean isSupported(int formatVersion) {
        // With the default format version 0, only format 0 is supported.
        return formatVersion == getFormatVersion();
    }

    public int getFormatVersion() {
        return 0;
    }

    public boolean containsWord(String word) {
        // Only the -1 sentinel of getFrequency means absent, so a word stored with frequency 0
        // still counts as contained.
        return getFrequency(word) != -1;
    }

    @Override
    public boolean isValidWord(String word) {
        // Replaces DictionaryType's check with plain presence in this file.
        return containsWord(word);
    }

    /** Adds the word, and the pair with the previous word when there is one. */
    public boolean addTypedWord(NgramContext ngramContext, String word, boolean isValid, int score,
                                int timestamp) {
        // isValid is inverted into isNotAWord; there is no shortcut word, the entry is neither
        // beginning-of-sentence nor possibly offensive, and lookedUpType is -1.
        boolean added = addUnigramEntry(word, null, score, !isValid, false, false, timestamp, -1);
        if (ngramContext != null && ngramContext.hasContext()) {
            // The non-short-circuit |= adds the n-gram even when the unigram add failed; the
            // result is true if either add succeeded.
            added |= addNgramEntry(ngramContext, word, score, timestamp);
        }
        return added;
    }

    public boolean updateEntriesForWord(NgramContext ngramContext, String word, boolean isValid,
                                        int timestamp, int count) {
        boolean updated = false;
        // Adds the word count times with score 1 each: count 3 gives three unigram (and, with
        // context, n-gram) adds, and count 0 or less adds nothing and returns false.
        for (int i = 0; i < count; i++) {
            updated |= addTypedWord(ngramContext, word, isValid, 1, timestamp);
        }
        return updated;
    }

    /** Removing is not possible unless the engine supports it. */
    public boolean removeWord(String word) {
        return false;
    }

    public boolean isBlacklisted(String word) {
        return false;
    }

    public int getDictionaryType() {
        return 0;
    }

    /** Writes the changes to the file and reports true. */
    public boolean flushIfNeeded() {
        // Always flushes, so true only says a flush was asked for, not that anything was pending.
        flushToDisk();
        return true;
    }

    public String getFileName() {
        return null;
    }

    /** The engine's header and statistics as "key=value" entries separated by ';'. */
    public String getDictionaryInfo() {
        return "";
    }

    private String getInfoValue(String key) {
        String info = getDictionaryInfo();
        if (info == null) {
            return null;
        }
        // Entries are split on ';', each key is taken up to its first '=' and trimmed, and the
        // first match wins; eq > 0 skips entries with no '=' or an empty key. In "dictionary=main
        // ; version=7" the key version yields "7".
        for (String entry : info.split(";")) {
            int eq = entry.indexOf('=');
            if (eq > 0 && entry.substring(0, eq).trim().equals(key)) {
                return entry.substring(eq + 1).trim();
            }
        }
        return null;
    }

    private int getInfoInt(String key) {
        String value = getInfoValue(key);
        if (value != null) {
            try {
                // A missing entry and a value that is not a plain integer both give -1.
                return Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
            }
        }
        return -1;
    }

    /** The dictionary's name: its header name, else its file name, else its type. */
    public String getName() {
        String name = getInfoValue("dictionary");
        if (name == null || name.length() == 0) {
            // An empty header name counts as missing, just like null.
            name = getFileName();
        }
        // The type is the last resort, used when getFileName returns null, as it does by default.
        return name != null ? name : mDictType;
    }

    /** The version in the dictionary's header, -1 when it has none. */
    public int getVersion() {
        // Also -1 when the entry is not an integer.
        return getInfoInt("version");
    }

    /** How many words the dictionary holds (0 when the engine does not say). */
    public int getWordCount() {
        // Clamps the -1 of a missing or unreadable entry to 0.
        return Math.max(0, getInfoInt("words"));
    }
}
