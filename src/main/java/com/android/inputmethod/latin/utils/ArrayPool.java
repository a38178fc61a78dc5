package com.android.inputmethod.latin.utils;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collection factories used by the engine classes.
 */
public final class ArrayPool {
    private ArrayPool() {
    }

    public static <K, V> ConcurrentHashMap<K, V> newConcurrentHashMap() {
        return new ConcurrentHashMap<>();
    }

    public static <E> SparseArray<E> obtainSparseArray() {
        return new SparseArray<>();
    }

    public static <E> ArrayList<E> obtainArrayList() {
        return new ArrayList<>();
    }

    /** A new list holding the elements in the collection's iteration order. */
    public static <E> ArrayList<E> copyToArrayList(Collection<E> collection) {
        return collection == null ? new ArrayList<E>() : new ArrayList<>(collection);
    }
}
