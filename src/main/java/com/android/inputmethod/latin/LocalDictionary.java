/*
 * A DictionaryBase that starts loading as soon as it is built and does nothing when loading
 * completes.
 */
package com.android.inputmethod.latin;

import android.content.Context;

import com.android.inputmethod.core.dictionary.internal.DictionaryBase;

import java.util.Locale;

public class LocalDictionary extends DictionaryBase {

    public LocalDictionary(Context context, String dictType, Locale locale, String dictId) {
        super(context, dictType, locale, dictId);
        loadDictionary();
    }

    @Override
    protected void onLoadComplete() {}
}
