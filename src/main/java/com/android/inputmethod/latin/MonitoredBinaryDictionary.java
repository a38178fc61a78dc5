/*
 * Wraps a native engine dictionary, forwards nearly every dictionary operation to it and adds
 * telemetry. The first constructor times opening a file slice, logs that time for the main
 * dictionary, and then reports an open failure if the native dictionary is unavailable; migrate
 * and both flush calls repeat that failure check. The second constructor opens from a path with
 * attributes and, for the main hi_HINGLISH dictionary, loads a HinglishModel. Suggestion requests
 * go to that model when the current subtype is hi_HINGLISH and this is the main dictionary, and
 * otherwise to a per-id native Session kept until close.
 */
package com.android.inputmethod.latin;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.android.inputmethod.core.engine.CoreUtils;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.utils.ArrayPool;
import com.android.inputmethod.latin.utils.CodePointUtils;
import com.nordara.inputmethod.ComposedData;
import com.nordara.inputmethod.InputPointers;
import com.nordara.inputmethod.NgramContext;
import com.nordara.inputmethod.Session;
import com.nordara.inputmethod.SettingsValuesForSuggestion;
import com.nordara.inputmethod.SuggestedWords.SuggestedWordInfo;
import com.nordara.inputmethod.keyboard.KeyboardGeometry;
import com.nordara.inputmethod.keyboard.TouchPoint;
import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.subtype.SubtypeContainer;
import com.bralerix.utils.ErrorLogger;
import com.bralerix.utils.FileNameHasher;
import com.bralerix.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A BinaryDictionary backed by the engine dictionary, which reports load time and open failures.
 */
public final class MonitoredBinaryDictionary extends BinaryDictionary
{
	private final String dictPath;
	/**
	 * Length of the dictionary slice. It is 0 for path-opened dictionaries and is passed to every
	 * new Session.
	 */
	private final long dictLength;
	private final Locale locale;
	/**
	 * Set from isUpdatable in the first constructor but from useFullEditDistance in the second.
	 */
	private final boolean isUpdatableSetting;
	/**
	 * Used only in the open-failure report, alongside dictLength.
	 */
	private final long dictStartOffset;
	private final boolean isUpdatable;

	// Hinglish model
	private HinglishModel hinglishModel = new HinglishModel();

	private final int[] sessionCharCounts = new int[18];
	private final int[] sessionKeyDistances = new int[324];
	private final int[] sessionKeyX = new int[18];
	private final int[] sessionKeyY = new int[18];
	private final int[] sessionKeyCodes = new int[18];
	private final int[] sessionFlags = new int[1];
	private long lastLoadTime = 0;
	private final com.android.inputmethod.latin.state.WordState sessionEmptyStats = new com.android.inputmethod.latin.state.WordState();
	/**
	 * Session per id, guarded by synchronizing on the array itself. getOrCreateSession fills it
	 * lazily and close empties it.
	 */
	private final SparseArray<Session> sessions = ArrayPool.obtainSparseArray();
	com.nordara.inputmethod.BinaryDictionary nativeDictionary;

	public MonitoredBinaryDictionary(String filename, long offset, long length,
		boolean isUpdatable, Locale locale, String dictType, boolean isMainDict)
	{
		super(dictType);
		// Elapsed real time around the native open. Only a dictionary of type main reports it, in
		// milliseconds under time, with locale when non-null, path and engine type.
		long currentTime = SystemClock.elapsedRealtime();
		dictPath = filename;
		dictLength = length;
		this.isUpdatable = isUpdatable;
		this.locale = locale;
		dictStartOffset = offset;
		isUpdatableSetting = isUpdatable;
		nativeDictionary = new com.nordara.inputmethod.BinaryDictionary(filename, offset, length,
			isUpdatable, locale, isMainDict);

		long endTime = SystemClock.elapsedRealtime();
		if (TextUtils.equals(mDictType, "main")) {
			Analytics.AnalyticsParams extras = Analytics.createParams();
			extras.put("time", String.valueOf(endTime - currentTime));
			if (this.locale != null)
				extras.put("locale", this.locale.toString());
			extras.put("dict_path", this.dictPath);
			extras.put("engine_type", CoreUtils.getEngineType(IMEApplication.getInstance()));
			TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard_engine", "change_language_time",
				"item", extras);
		}

		// Runs after construction, so a failed open is reported with the file's details.
		logOpenFailure();
	}

	public MonitoredBinaryDictionary(final String path, final boolean useFullEditDistance,
		final Locale locale, final String dictType, final long modifiedTime,
		final Map<String, String> attributeMap)
	{
		super(dictType);
		dictPath = path;
		dictLength = 0;
		isUpdatable = true;
		this.locale = locale;
		dictStartOffset = 0;
		isUpdatableSetting = useFullEditDistance;
		nativeDictionary = new com.nordara.inputmethod.BinaryDictionary(path, useFullEditDistance, locale, modifiedTime, attributeMap);

		// Loads only for the main dictionary in this locale and only when not already loaded, then
		// logs success or failure under the RNN tag.
		if ("hi_HINGLISH".equals(locale.toString()) && TextUtils.equals(mDictType, "main")
			&& !hinglishModel.isLoaded())
		{
			hinglishModel.load(IMEApplication.getInstance());
			if (hinglishModel.isLoaded()) {
				Log.i("RNN", "RNN Model init succeed");
			} else {
				Log.e("RNN", "RNN Model init fail");
			}
		}
	}


	/**
	 * Returns the Session for the id, creating one bound to the current native handle and
	 * dictLength on first use. Holding the lock across lookup and insert means concurrent callers
	 * with the same id share one Session.
	 */
	private Session getOrCreateSession(int sessionId) {
		synchronized (sessions) {
			Session session = sessions.get(sessionId);
			if (session == null) {
				session = sessions.get(sessionId);
				if (session == null) {
					session = new Session(getNativeHandle(), dictLength);
					sessions.put(sessionId, session);
				}
			}
			return session;
		}
	}

	/**
	 * Reports only when the native dictionary is unavailable and the path is non-null, is not an
	 * .apk, and contains none of the listed user or personalization markers.
	 */
	private void logOpenFailure() {
		if (!isAvailable()) {
			if (this.dictPath != null && !this.dictPath.endsWith(".apk")) {
				if (!this.dictPath.contains("UserHistoryDictionary") &&
					!this.dictPath.contains("PersonalizationPredictionDictionary") &&
					!this.dictPath.contains("userunigram") &&
					!this.dictPath.contains("contacts") &&
					!this.dictPath.contains("personalization")) {
					FileInputStream is = null;
					File file = new File(this.dictPath);
					long len = file.length();
					String content = "";
					// Only files of 1 to 30 bytes are read, into a buffer one byte larger than the
					// file. A 12-byte file gets a 13-byte buffer, while a 31-byte or empty file
					// leaves content empty. Read errors are swallowed, so the report still goes
					// out.
					if (len > 0 && len <= 30) {
						byte[] bytes = new byte[(int) (len + 1)];
						try {

							is = new FileInputStream(file);
							int read = is.read(bytes);
							if (read != -1) {
								content = CodePointUtils.bytesToString(bytes);
							}
						} catch (Exception e) {
						} finally {
							// Runs after any read attempt, whether it succeeded or threw.
							IoUtils.closeQuietly(is);
						}
					}
					String partialMd5 = FileNameHasher.getPartMd5(file);
					String md5 = FileNameHasher.getMd5(file);
					// The same details are sent twice: once as a logged exception and once as a
					// trace event with string values.
					ErrorLogger.logException(new Exception(String.format("openNative failed!file path:%1$s,size:%2$s,content:%3$s,part-md5:%4$s,startOffset:%5$s,length:%6$s,isUpdatable:%7$s,md5:%8$s",
						new Object[]{this.dictPath, file.length(), content, partialMd5,
							Long.valueOf(this.dictStartOffset), Long.valueOf(this.dictLength),
							Boolean.valueOf(this.isUpdatable), md5})));
					Analytics.AnalyticsParams params = Analytics.createParams();
					params.put("path", this.dictPath);
					params.put("file_length", String.valueOf(file.length()));
					params.put("file_content", content);
					params.put("part_md5", partialMd5);
					params.put("start_offset", String.valueOf(this.dictStartOffset));
					params.put("length", String.valueOf(this.dictLength));
					params.put("isUpdatable", String.valueOf(this.isUpdatable));
					params.put("file_md5", String.valueOf(md5));
					TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard_engine", "open_error", "tech", params);
				}
			}
		}
	}

	@Override
	public boolean isAvailable() {
		return this.nativeDictionary.isAvailable();
	}

	@Override
	public boolean isValidDictionary() {
		return this.nativeDictionary.isValidDictionary();
	}

	@Override
	public boolean isSupported(int value) {
		return this.nativeDictionary.isSupported(value);
	}

	@Override
	public int getFormatVersion() {
		return this.nativeDictionary.getFormatVersion();
	}

	@Override
	public boolean migrate() {
		boolean result = this.nativeDictionary.migrate();
		// Rechecks availability after migrating, so a dictionary left unusable is reported.
		logOpenFailure();
		return result;
	}

	@Override
	public void flush() {
		this.nativeDictionary.flush();
		// Same post-write availability check as migrate; flushWithGc repeats it.
		logOpenFailure();
	}

	@Override
	public boolean shouldCompact(boolean enabled) {
		return this.nativeDictionary.shouldCompact(enabled);
	}

	@Override
	public void flushWithGc() {
		this.nativeDictionary.flushWithGc();
		logOpenFailure();
	}

	@Override
	public long getNativeHandle() {
		return this.nativeDictionary.getNativeHandle();
	}

	@Override
	public long getSize() {
		return this.nativeDictionary.getSize();
	}

	@Override
	public boolean isValidWord(String word) {
		return this.nativeDictionary.isValidWord(word);
	}

	@Override
	public boolean addNgramEntry(NgramContext prevWordsContext, String word, int score, int timestamp) {
		return this.nativeDictionary.addNgramEntry(prevWordsContext, word, score, timestamp);
	}

	@Override
	public boolean updateEntriesForWord(NgramContext prevWordsContext, String word, boolean reset, int timestamp,
		int count) {
		return this.nativeDictionary.updateEntriesForWord(prevWordsContext, word, reset, timestamp, count);
	}

	@Override
	public boolean addUnigramEntry(String word, String shortcutWord, int score, boolean isNotAWord,
		boolean isBeginningOfSentence, boolean isPossiblyOffensive, int timestamp, int lookedUpType)
	{
		return this.nativeDictionary.addUnigramEntry(word, shortcutWord, score,
			isNotAWord, isBeginningOfSentence, isPossiblyOffensive, timestamp, lookedUpType);
	}

	@Override
	public boolean removeWord(String word) {
		return this.nativeDictionary.removeWord(word);
	}


	@Override
	public String getDictionaryInfo() {
		return this.nativeDictionary.getDictionaryInfo();
	}

	/**
	 * Closes the native dictionary, then every stored Session under the sessions lock, and clears
	 * the map so later requests build fresh sessions. The Hinglish model is released under the
	 * same locale and main-type conditions used to load it.
	 */
	@Override
	public void close() {
		nativeDictionary.close();
		synchronized (sessions) {
			int size = sessions.size();
			for (int i = 0; i < size; i++) {
				Session session = sessions.valueAt(i);
				if (session != null) {
					session.close();
				}
			}
			sessions.clear();
		}

		// Release the Hinglish model
		if (locale != null && "hi_HINGLISH".equals(locale.toString())) {
			if (TextUtils.equals(mDictType, "main")) {
				hinglishModel.release();
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Safety net in case close() was not called.
		try {
			// Called whether or not close already ran. Any exception is logged, and super.finalize
			// runs regardless.
			nativeDictionary.close();
		} catch (Exception e) {
			ErrorLogger.logException(e);
		} finally {
			super.finalize();
		}
	}

	@Override
	public int getFrequency(final String word) {
		return this.nativeDictionary.getFrequency(word);
	}

	@Override
	public int getMaxFrequencyOfExactMatches(final String word) {
		return this.nativeDictionary.getMaxFrequencyOfExactMatches(word);
	}

	@Override
	public boolean shouldAutoCommit(SuggestedWordInfo candidate) {
		return this.nativeDictionary.shouldAutoCommit(candidate);
	}

	@Override
	public ArrayList<SuggestedWordInfo> getComposedSuggestions(ComposedData composedData, NgramContext ngramContext, KeyboardGeometry proximityInfo, SettingsValuesForSuggestion settingsValuesForSuggestion, int sessionId, float f, float[] inArray)
	{
		ArrayList<SuggestedWordInfo> suggestions;
		// The branch follows the current subtype's locale string, not the locale this dictionary
		// was opened with.
		String currentLanguage = SubtypeContainer.getInstance().getCurrentSubtype().getLocaleString();

		if ("hi_HINGLISH".equals(currentLanguage) && TextUtils.equals(mDictType, "main")) {
			suggestions = new ArrayList<>();

			// An unloaded model yields an empty list, never a session lookup.
			if (hinglishModel.isLoaded()) {
				System.currentTimeMillis();
				List<HinglishModel.Candidate> candidates = hinglishModel.predict(currentLanguage, composedData.typedWord, ngramContext);
				for (int i = 0; i < candidates.size(); i++) {
					HinglishModel.Candidate cand = candidates.get(i);
					// The score is the model score times 2000000, truncated, so 0.4 gives 800000.
					// Kind is 16 and the second string is empty.
					SuggestedWordInfo newInfo = new SuggestedWordInfo(cand.word, "", (int) (cand.score * 2000000), 16, this, 0, 0);
					suggestions.add(newInfo);
				}
			}
		} else {
			Session session = getOrCreateSession(sessionId);
			// The weight and float array are passed through to the session unchanged.
			suggestions = session.getSuggestions(this, proximityInfo, composedData, ngramContext, settingsValuesForSuggestion, f, inArray);
		}

		return suggestions;
	}

	/**
	 * Returns null when the native dictionary is unavailable. Otherwise it places one pointer per
	 * character at that key's touch point, so "cat" gives three points at c, a and t. It wraps
	 * them as ComposedData and queries with the default n-gram context, weight 1.0 and a single
	 * -1.0 value.
	 */
	@Override
	public ArrayList<SuggestedWordInfo> getSuggestions(String composedWord, ProximityInfo proximityInfo, int[] inArray, int sessionID)
	{
		ArrayList<SuggestedWordInfo> suggestions;
		if (!isAvailable()) {
			suggestions = null;
		} else {
			int wordLength = composedWord.length();
			InputPointers inputPointers = new InputPointers(wordLength);
			for (int i = 0; i < wordLength; i++) {
				char character = composedWord.charAt(i);
				TouchPoint point = proximityInfo.getTouchPoint(character);
				inputPointers.addPointerAt(i, point.x, point.y, 0, 0);
			}
			ComposedData composedData = new ComposedData(inputPointers, false, composedWord);
			SettingsValuesForSuggestion settingsValuesForSuggestion = new SettingsValuesForSuggestion(false, inArray);
			float[] inArray2 = new float[]{-1.0F};
			suggestions = getComposedSuggestions(composedData, NgramContext.DEFAULT, proximityInfo, settingsValuesForSuggestion, sessionID, 1.0F, inArray2);
		}
		return suggestions;
	}
}
