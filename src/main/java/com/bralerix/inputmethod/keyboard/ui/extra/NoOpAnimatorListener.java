package com.bralerix.inputmethod.keyboard.ui.extra;

/**
 * Top-level name of EntryMenuFactory's animator listener with empty callbacks.
 */
public class NoOpAnimatorListener extends EntryMenuFactory.NoOpAnimatorListener {
}
