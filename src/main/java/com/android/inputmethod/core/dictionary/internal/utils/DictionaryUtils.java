/*
 * Static helpers for the dictionary layer. They map type ids to names and ask
 * DictionaryFacilitator for installed versions. They also summarise the binary dictionaries behind
 * a map of loaded dictionaries as one string. The rest compare the language part of two locale
 * strings and test whether any dictionary in a map accepts a word.
 */
package com.android.inputmethod.core.dictionary.internal.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.core.dictionary.DictionaryFacilitator;
import com.android.inputmethod.core.dictionary.internal.BinaryDictionaryHolder;
import com.android.inputmethod.core.dictionary.internal.DictionaryBase;
import com.android.inputmethod.core.dictionary.internal.DictionaryCollection;
import com.android.inputmethod.latin.BinaryDictionary;
import com.nordara.inputmethod.Dictionary;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DictionaryUtils {

    // Maps a dictionary type id (and, for the main type, its sub id) to the dictionary name.
    public static String getDictionaryTypeName(int id, int subId) {
        // Order matters. subId is consulted only for id 0, where subId 6 gives "app_search". Id 0
        // with any other subId falls through to "main", as does every unlisted id.
        if (id == 4) {
            return "navigation";
        } else if (id == 6) {
            return "kappi";
        } else if (id == 0 && subId == 6) {
            return "app_search";
        } else if (id == 3) {
            return "main_emoji";
        } else if (id == 9) {
            return "rnn_model";
        } else {
            return "main";
        }
    }

    /** The version of the installed dictionary of this type for the locale, -1 when none. */
    public static int getDictionaryVersion(Context context, int type, int subId, Locale locale) {
        return DictionaryFacilitator.getInstance(context).getVersion(locale, type, subId);
    }

    /**
     * Appends "name:version;" for each binary dictionary it reaches, so two entries read like
     * "main:12;emoji:3;". Entries appear in the map's key iteration order, and a null map gives an
     * empty string. A DictionaryCollection is opened one level deep, and only its
     * BinaryDictionaryHolder members are listed.
     */
    public static String buildDictionaryListString(ConcurrentHashMap<String, Dictionary> dictionaries) {
        StringBuilder sb = new StringBuilder();
        if (dictionaries != null) {
            for (String key : dictionaries.keySet()) {
                // An entry removed after keySet was read comes back null. instanceof is then false
                // for all three branches, so the entry is skipped.
                Dictionary dictionary = dictionaries.get(key);
                // DictionaryBase is tested first, so an object that is also a holder or collection
                // takes only this branch.
                if (dictionary instanceof DictionaryBase) {
                    BinaryDictionary binaryDict = ((DictionaryBase) dictionary).getBinaryDictionary();
                    if (binaryDict != null) {
                        sb.append(binaryDict.getName()).append(":").append(binaryDict.getVersion())
                                .append(";");
                    }
                } else if (dictionary instanceof BinaryDictionaryHolder) {
                    BinaryDictionary binaryDict = ((BinaryDictionaryHolder) dictionary).getBinaryDictionary();
                    if (binaryDict != null) {
                        sb.append(binaryDict.getName()).append(":").append(binaryDict.getVersion())
                                .append(";");
                    }
                } else if (dictionary instanceof DictionaryCollection) {
                    CopyOnWriteArrayList<Dictionary> mainDictionary =
                            ((DictionaryCollection) dictionary).getDictionaries();
                    if (mainDictionary != null) {
                        for (Dictionary dictionaryInstance : mainDictionary) {
                            if (dictionaryInstance instanceof BinaryDictionaryHolder) {
                                BinaryDictionary binaryDict =
                                        ((BinaryDictionaryHolder) dictionaryInstance).getBinaryDictionary();
                                if (binaryDict != null) {
                                    sb.append(binaryDict.getName()).append(":").append(binaryDict.getVersion())
                                            .append(";");
                                }
                            }
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Compares only the text before the first "_", so "en_US" and "en_GB" match but "en" and
     * "fr_FR" do not. null and "" both count as empty and match each other. The comparison is
     * case-sensitive.
     */
    public static boolean sameLanguage(String lang1, String lang2) {
        boolean isSame;
        if (TextUtils.isEmpty(lang1) && TextUtils.isEmpty(lang2)) {
            // 都为空
            isSame = true;
        } else if ((TextUtils.isEmpty(lang1) && !TextUtils.isEmpty(lang2))
                || (!TextUtils.isEmpty(lang1) && TextUtils.isEmpty(lang2))) {
            // 一个空的, 一个不空
            isSame = false;
        } else {
            String[] larray = lang1.split("_");
            String[] rarray = lang2.split("_");
            isSame = larray[0].equals(rarray[0]);
        }
        return isSame;
    }

    /**
     * Returns true at the first dictionary that accepts the word. With lowercase set, each
     * dictionary is also asked about the locale-lowered form, so "Hello" is checked as "Hello" and
     * "hello". An empty word or a null locale returns false before the map is read.
     */
    public static boolean containsWord(String originString, Locale locale, ConcurrentHashMap<String,
            Dictionary> userDictionaries, boolean lowercase) {
        if (TextUtils.isEmpty(originString) || locale == null) {
            return false;
        }
        String lowerCaseStr = originString.toLowerCase(locale);
        for (String key : userDictionaries.keySet()) {
            Dictionary dic = userDictionaries.get(key);
            if (dic != null) {
                if (lowercase) {
                    if (dic.isValidWord(originString) || dic.isValidWord(lowerCaseStr)) {
                        return true;
                    }
                } else {
                    if (dic.isValidWord(originString)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
