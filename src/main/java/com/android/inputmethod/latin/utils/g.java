package com.android.inputmethod.latin.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Collection factories.
 */
public final class g {
    private g() {
    }

    public static <K, V> HashMap<K, V> a() {
        return new HashMap<>();
    }

    public static <K, V> WeakHashMap<K, V> b() {
        return new WeakHashMap<>();
    }

    public static <E> ArrayList<E> e() {
        return new ArrayList<>();
    }

    public static <E> ArrayDeque<E> g() {
        return new ArrayDeque<>();
    }
}
