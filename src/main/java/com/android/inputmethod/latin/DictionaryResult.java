/*
 * Holds one correction result: the typed and suggested words, separator, previous word, input
 * style, code points and its own pointer buffer, plus a validity flag that can only be cleared.
 * needsCorrection is true only while the result is valid and has a non-empty suggestion that
 * differs from the typed word.
 */
package com.android.inputmethod.latin;

import android.text.TextUtils;

import com.nordara.inputmethod.InputPointers;

public final class DictionaryResult
{
	public static final DictionaryResult EMPTY = new DictionaryResult(null, null, "", "", "", null, 0);
	public final int[] codePoints;
	/**
	 * Each instance has its own 48-slot buffer. The constructor fills it through copy when
	 * pointers are given, and EMPTY leaves it unfilled.
	 */
	public final InputPointers inputPointers = new InputPointers(48);
	public final String separator;
	public final String suggestedWord;
	public final String previousWord;
	public final String typedWord;
	public final int inputStyle;
	private boolean isValid;

	public DictionaryResult(int[] codePoints, InputPointers inputPointers, String typedWord,
		String suggestedWord, String separator, String previousWord, int inputStyle)
	{
		this.codePoints = codePoints;
		if (inputPointers != null)
			this.inputPointers.copy(inputPointers);
		this.typedWord = typedWord;
		this.suggestedWord = suggestedWord;
		this.separator = separator;
		isValid = true;
		this.previousWord = previousWord;
		this.inputStyle = inputStyle;
	}

	private boolean isTypedWordEqual() {
		return TextUtils.equals(typedWord, suggestedWord);
	}

	public boolean needsCorrection() {
		return isValid && !TextUtils.isEmpty(suggestedWord) && !isTypedWordEqual();
	}

	public boolean isValid() {
		return isValid;
	}

	public void invalidate() {
		isValid = false;
	}
}
