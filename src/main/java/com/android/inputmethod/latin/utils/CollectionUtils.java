package com.android.inputmethod.latin.utils;

import java.util.HashMap;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }
}
