/*
 * Fetches the system InputMethodManager once in the constructor and exposes it as a final field.
 */
package com.bralerix.inputmethod.system;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Holds the system InputMethodManager looked up once from a context.
 */
public class InputMethodManagerHolder {

    public final InputMethodManager inputMethodManager;

    public InputMethodManagerHolder(Context context) {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
