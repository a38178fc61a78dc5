/*
 * Subclasses handle messages on the main thread, whichever thread built the handler. They must
 * check getOwner for null before touching the owner, since it may already have been collected.
 */
package com.android.inputmethod.latin.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly, so pending messages don't keep an activity
 * alive. getOwner is null once the owner is gone.
 */
public class OwnerHandler<T> extends Handler {

    private final WeakReference<T> ownerRef;

    public OwnerHandler(T owner) {
        super(Looper.getMainLooper());
        ownerRef = new WeakReference<>(owner);
    }

    public T getOwner() {
        return ownerRef.get();
    }
}
