/*
 * Opens the system input-method picker the first time this screen gains window focus. When focus
 * comes back after the picker closes, the screen finishes with RESULT_OK. pickerShown makes that
 * second focus gain end the screen instead of reopening the picker.
 */
package com.bralerix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

public class ChooseKeyboardActivity extends BaseActivity {

    private boolean pickerShown = false;

    public static Intent createIntent(Context context) {
        return new Intent(context, ChooseKeyboardActivity.class);
    }

    @Override
    public String getScreenName() {
        return "Choose Keyboard";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (!pickerShown) {
                showKeyboardPicker();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
   }


    void showKeyboardPicker() {
        // Set before the picker is requested so the next focus gain finishes the screen.
        pickerShown = true;
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showInputMethodPicker();
    }

}
