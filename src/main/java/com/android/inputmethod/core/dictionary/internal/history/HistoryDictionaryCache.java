/*
 * Keeps one user-history dictionary per locale string in soft references, so the garbage collector
 * may drop instances under memory pressure. getHistoryDictionary returns a live cached instance
 * after asking it to reload if needed. Otherwise it builds a new one and caches it. flushAll
 * flushes the history of every instance still alive, and does so only when the v7 dictionary
 * format is off.
 */
package com.android.inputmethod.core.dictionary.internal.history;

import android.content.Context;

import com.android.inputmethod.core.engine.CoreUtils;
import com.android.inputmethod.latin.utils.ArrayPool;

import java.lang.ref.SoftReference;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HistoryDictionaryCache {

    private static final ConcurrentHashMap<String, SoftReference<UserHistoryDictionary>> cache =
            ArrayPool.newConcurrentHashMap();

    private static final ConcurrentHashMap<String, SoftReference<UserHistoryDictionary>>
            historyCache = ArrayPool.newConcurrentHashMap();

    public static UserHistoryDictionary getHistoryDictionary(Context context, Locale locale) {
        String localeStr = locale.toString();
        // Locking on the map makes the check-then-create step atomic for this method. flushAll
        // iterates the map without taking this lock.
        synchronized (historyCache) {
            if (historyCache.containsKey(localeStr)) {
                SoftReference<UserHistoryDictionary> ref = historyCache.get(localeStr);
                // A cleared soft reference yields null. That case falls through to building a
                // fresh dictionary, which replaces the stale entry.
                UserHistoryDictionary dictionary = ref == null ? null : ref.get();
                if (dictionary != null) {
                    dictionary.reloadDictionaryIfRequired();
                    return dictionary;
                }
            }
            UserHistoryDictionary dictionary = new UserHistoryDictionary(context, locale);
            historyCache.put(localeStr, new SoftReference<>(dictionary));
            return dictionary;
        }
    }

    public static void flushAll() {
        // In v7 mode this method does nothing at all.
        if (!CoreUtils.useV7Dictionary()) {
            for (Map.Entry<String, SoftReference<UserHistoryDictionary>> dict : historyCache.entrySet()) {
                if (dict.getValue() == null) {
                    continue;
                }
                UserHistoryDictionary userHistoryDictionary = dict.getValue().get();
                if (userHistoryDictionary != null) {
                    userHistoryDictionary.flushHistory();
                }
            }
        }
    }

}
