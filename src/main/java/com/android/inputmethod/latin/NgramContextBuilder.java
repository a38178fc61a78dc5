/*
 * Turns the text before the cursor and a partly typed suffix into an NgramContext of words and
 * scores predicted by an RnnLanguageModel. getNgramContext is the entry point. It rejects empty
 * text and suffixes over 30 characters, reuses the last result when text and suffix repeat, and
 * returns EMPTY under low memory. Otherwise it cleans both strings with per-language regexes, and
 * buildContext feeds the model the last three words and the suffix. Language tables fall back to
 * the default key, and getNgramContext is synchronized because it updates the cache and the shared
 * result arrays.
 */
package com.android.inputmethod.latin;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.latin.performance.PerformanceInfo;
import com.nordara.inputmethod.NgramContext;
import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.utils.ErrorLogger;

import java.util.HashMap;
import java.util.regex.Pattern;

public class NgramContextBuilder
{
	public static final HashMap<String, Pattern> WORD_PATTERNS_BY_LANGUAGE = new HashMap<>();
	public static final Pattern NUMBER_PATTERN = Pattern.compile("[+-]*[0-9]+.*[0-9]*\\w*");
	public static final Pattern PUNCTUATION_PATTERN = Pattern.compile("[~.?!,;&:\\-\\$]+");
	private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
	public static final HashMap<String, Pattern> EDGE_WORD_PATTERNS_BY_LANGUAGE = new HashMap<>();
	public static final HashMap<String, Pattern> TRAILING_SPACE_PATTERNS_BY_LANGUAGE = new HashMap<>();
	public static final HashMap<String, String> UNWANTED_CHARS_BY_LANGUAGE = new HashMap<>();
	public static final HashMap<String, String> NON_WORD_CHARS_BY_LANGUAGE = new HashMap<>();
	private static boolean isLowMemory;
	private static final ActivityManager.MemoryInfo memoryInfo;
	private NgramContext cachedContext;
	private String lastText;
	private String lastSuffix;
	/**
	 * Reused on every prediction. The model fills these 20 words and scores, and each new
	 * NgramContext is built from the same arrays.
	 */
	private String[] contextWords = new String[20];
	private int[] contextIds = new int[20];

	static {
		WORD_PATTERNS_BY_LANGUAGE.put("en", Pattern.compile("^[A-Za-z][A-Za-z0-9'-]*"));
		WORD_PATTERNS_BY_LANGUAGE.put("ru", Pattern.compile("^[а-яА-ЯёЁ][а-яА-ЯёЁ0-9'-]*"));
		WORD_PATTERNS_BY_LANGUAGE.put("default", Pattern.compile("^[a-zA-Zà-żÀ-Ż][a-zA-Zà-żÀ-Ż0-9'-]*"));
		EDGE_WORD_PATTERNS_BY_LANGUAGE.put("en", Pattern.compile("^.*[&#%@\\$]+([A-Za-z][A-Za-z0-9'-]+)$"));
		EDGE_WORD_PATTERNS_BY_LANGUAGE.put("ru", Pattern.compile("^.*[&#%@\\$]+([а-яА-ЯёЁ][а-яА-ЯёЁ0-9'-]+)$"));
		EDGE_WORD_PATTERNS_BY_LANGUAGE.put("default", Pattern.compile("^.*[&#%@\\$]+([a-zA-Zà-żÀ-Ż][a-zA-Zà-żÀ-Ż0-9'-]+)$"));
		TRAILING_SPACE_PATTERNS_BY_LANGUAGE.put("en", Pattern.compile("^.*[^a-zA-Z] {2,40}$"));
		TRAILING_SPACE_PATTERNS_BY_LANGUAGE.put("ru", Pattern.compile("^.*[^а-яА-ЯёЁ] {2,40}$"));
		TRAILING_SPACE_PATTERNS_BY_LANGUAGE.put("default", Pattern.compile("^.*[^a-zA-Zà-żÀ-Ż] {2,40}$"));
		UNWANTED_CHARS_BY_LANGUAGE.put("en", "[^\\sa-zA-Z0-9~.?!,;&:\\-\\$]");
		UNWANTED_CHARS_BY_LANGUAGE.put("ru", "[^\\sа-яА-ЯёЁ0-9~.?!,;&:\\-\\$]");
		UNWANTED_CHARS_BY_LANGUAGE.put("default", "[^\\sa-zA-Zà-żÀ-Ż0-9~.?!,;&:\\-\\$]");
		NON_WORD_CHARS_BY_LANGUAGE.put("en", "[^a-zA-Z0-9]+");
		NON_WORD_CHARS_BY_LANGUAGE.put("ru", "[^а-яА-ЯёЁ0-9]+");
		NON_WORD_CHARS_BY_LANGUAGE.put("default", "[^a-zA-Zà-żÀ-Ż0-9]+");
		memoryInfo = new ActivityManager.MemoryInfo();
	}

	/**
	 * Keys on the current subtype's language code. A language with no entry, such as fr, gets the
	 * default value.
	 */
	public static Object getLanguageValue(HashMap srcMap) {
		String language = SubtypeSwitcher.getInstance().getLocale().getLanguage();
		if (!srcMap.containsKey(language))
			language = "default";
		return srcMap.get(language);
	}

	/**
	 * Low memory means under 75 MiB (78,643,200 bytes) available. The static flag makes it report
	 * only on transitions, once on entering and once on leaving, and it returns true when memory
	 * is sufficient.
	 */
	private static boolean checkMemory() {
		ActivityManager activityManager = (ActivityManager) IMEApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memoryInfo);
		if (memoryInfo.availMem < 75L * 1024L * 1024L) {
			if (!isLowMemory) {
				isLowMemory = true;
				PerformanceInfo.getInstance().reportLowMemory(memoryInfo.totalMem,
					memoryInfo.availMem, memoryInfo.threshold);
			}
		} else if (isLowMemory) {
			isLowMemory = false;
			PerformanceInfo.getInstance().reportRestoreFromLowMemory(memoryInfo.totalMem,
				memoryInfo.availMem, memoryInfo.threshold);
		}
		return !isLowMemory;
	}

	public NgramContext buildContext(RnnLanguageModel rnnLanguageModel, String text, String suffix, boolean textChanged) {
		NgramContext context;
		if (rnnLanguageModel == null) {
			context = NgramContext.EMPTY;
		} else if (TextUtils.isEmpty(text) && TextUtils.isEmpty(suffix)) {
			context = NgramContext.EMPTY;
		} else {
			String[] words;
			if (TextUtils.isEmpty(text)) {
				words = new String[0];
			} else {
				// A leading space yields an empty first element, which feedInput skips.
				words = WHITESPACE_PATTERN.split(text);
			}
			// Decided before the cut: unchanged text of more than three words gives 1.
			int mode = textChanged || words.length <= 3 ? 0 : 1;
			// Keeps only the last three words, so "a b c d e" becomes c, d, e. feedInput starts at
			// index mode, so mode 1 drops c as well.
			if (words.length > 3) {
				words = new String[]{words[words.length - 3], words[words.length - 2], words[words.length - 1]};
			}
			// Any RuntimeException from the native model is reported and turned into EMPTY instead
			// of propagating.
			try {
				rnnLanguageModel.feedInput(words, mode, suffix, textChanged, 20);
				rnnLanguageModel.predict(contextWords, contextIds);
			} catch (RuntimeException e) {
				Analytics.AnalyticsParams params = new Analytics.AnalyticsParams();
				params.put("error_message", e.getMessage());
				TraceLogger.logEventImmediately(IMEApplication.getInstance(), "keyboard", "rnn_native_crash", "tech", params);
				ErrorLogger.logException(e);
				return NgramContext.EMPTY;
			}
			context = new NgramContext(contextWords, contextIds);
		}
		return context;
	}

	public synchronized NgramContext getNgramContext(RnnLanguageModel rnnLanguageModel, String text, String suffix, boolean textChanged) {
		NgramContext result;
		if (TextUtils.isEmpty(text)) {
			result = NgramContext.EMPTY;
		} else {
			if (suffix == null) {
				suffix = "";
			} else if (suffix.length() > 30) {
				// Returns EMPTY without touching the cache.
				return NgramContext.EMPTY;
			}
			// The cache key is the raw text and the suffix after null becomes "", before cleaning.
			// An EMPTY from a failed build is reused until the input changes, and textChanged is
			// not part of the key.
			if (TextUtils.equals(lastText, text) && TextUtils.equals(lastSuffix, suffix)) {
				result = cachedContext;
			} else if (!checkMemory()) {
				result = NgramContext.EMPTY;
			} else {
				// In the text, characters outside the language's letters, digits, whitespace and
				// listed punctuation become " <unk> ", and the suffix keeps only letters and
				// digits. For en, "hi @you" becomes "hi  <unk> you" and the suffix "it's" becomes
				// "its".
				cachedContext = buildContext(rnnLanguageModel, text.replaceAll((String) getLanguageValue(UNWANTED_CHARS_BY_LANGUAGE), " <unk> ")
					, suffix.replaceAll((String) getLanguageValue(NON_WORD_CHARS_BY_LANGUAGE), ""), textChanged);
				lastText = text;
				lastSuffix = suffix;
				result = cachedContext;
			}
		}
		return result;
	}

}
