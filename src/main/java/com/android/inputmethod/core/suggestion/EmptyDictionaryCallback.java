package com.android.inputmethod.core.suggestion;

/**
 * The callback handed along when dictionaries are loaded. This one ignores the result: nothing is
 * reported back after a load.
 */
public class EmptyDictionaryCallback {
}
