/*
 * Static helpers for code point strings and sorted code point sets, a JSON round trip for lists
 * mixing integers and strings, and a blank-text test.
 */
package com.android.inputmethod.latin.utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * String, code point and JSON list helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** The one-character string of a code point. */
    public static String newSingleCodePointString(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /** The distinct code points of text, sorted ascending (ready for binarySearch). */
    public static int[] toSortedCodePointArray(String text) {
        if (text == null) {
            return new int[0];
        }
        // Sized by code point count, so a surrogate pair takes one slot; count ends equal to the
        // array length.
        int[] codePoints = new int[text.codePointCount(0, text.length())];
        int count = 0;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            codePoints[count++] = text.codePointAt(i);
        }
        Arrays.sort(codePoints);
        // Compacts the sorted array in place, keeping the first of each run of equal values.
        // "abca" gives 97, 98, 99, and "" gives an empty array.
        int distinct = 0;
        for (int i = 0; i < count; i++) {
            if (distinct == 0 || codePoints[distinct - 1] != codePoints[i]) {
                codePoints[distinct++] = codePoints[i];
            }
        }
        return Arrays.copyOf(codePoints, distinct);
    }

    /**
     * Parses a JSON array of integers and strings, e.g. "[128514,\"a|b\"]". Anything that is not
     * a JSON array gives an empty list.
     */
    public static List<Object> jsonToList(String json) {
        ArrayList<Object> list = new ArrayList<>();
        if (json == null || json.trim().length() == 0) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                if (item instanceof Number) {
                    // Every number becomes an int through intValue, so 1.5 reads as 1. JSON null,
                    // booleans, nested arrays and objects are dropped.
                    list.add(((Number) item).intValue());
                } else if (item instanceof String) {
                    list.add(item);
                }
            }
        } catch (JSONException e) {
            // Any parse failure, including text that is valid JSON but not an array such as "{}",
            // gives the empty list.
            list.clear();
        }
        return list;
    }

    /** The JSON array text of a list of integers and strings; jsonToList reads it back. */
    public static String listToJson(List<Object> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (Object item : list) {
                // Only Integer and String items are written, so Long, Double or null items
                // disappear and reading the text back yields fewer items.
                if (item instanceof Integer || item instanceof String) {
                    array.put(item);
                }
            }
        }
        return array.toString();
    }

    /** True when text has nothing to show: empty or white space only. */
    public static boolean isEmptyOrWhiteSpace(String text) {
        // String.trim strips only chars up to U+0020, so a no-break space counts as visible.
        return text == null || text.trim().length() == 0;
    }
}
