/*
 * Test helper that opens SettingsActivity under Robolectric and works its preference lists as a
 * user would. tap scrolls the top fragment's RecyclerView to a preference key and clicks the bound
 * row, and toggle asserts that each such tap flips a boolean. Every step that can post work idles
 * the main looper afterwards, so later reads see its effects. Static helpers return the latest
 * dialog, search a view tree depth-first and start LatinIME in the order the framework uses.
 */
package com.bralerix.ui.mine;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.android.inputmethod.latin.LatinIME;

import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.ui.activity.SettingsActivity;
import com.nordara.keyboard.theme.realmadridcf.R;

import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screens as a user drives them: open, scroll to a row and tap it. */
final class SettingsScreen {

    /**
     * Stays the same activity while fragments are swapped inside R.id.container, and top() reads
     * whichever fragment is current.
     */
    final SettingsActivity activity;

    SettingsScreen(Intent intent) {
        // setup() takes the activity up to resumed, and idling runs the fragment transactions and
        // other work it posted.
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
    }

    SettingsScreen() {
        this(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
    }

    static KeyboardSettings keyboardSettings() {
        // Looked up anew from ServiceManager on every call.
        return ServiceManager.getService(ServiceType.SERVICE_SETTING);
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T top() {
        // The unchecked cast takes its type from the caller's variable. If the fragment on top is
        // of another type, the caller's assignment throws ClassCastException.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Scrolls the list of the screen on top to the row and taps it. */
    void tap(String key) {
        PreferenceFragmentCompat screen = top();
        RecyclerView list = screen.getListView();
        // The list's adapter implements PreferencePositionCallback, which turns the preference key
        // into its row position.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        // Scrolling and then idling lays out and binds the row. A row that was never laid out has
        // no view holder to click.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        // performClick on the bound row runs the preference's own click handling. Idling
        // afterwards lets the broadcasts and fragment changes it posts finish before the caller
        // checks anything.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps each row; KeyboardSettings then answers the opposite of what it answered before. */
    void toggle(Map<String, BooleanSupplier> answers) {
        answers.forEach((key, answer) -> {
            // The value is read before and after the tap. The key is the assertion message, so a
            // failure names the row.
            boolean before = answer.getAsBoolean();
            tap(key);
            assertEquals(key, !before, answer.getAsBoolean());
        });
    }

    static Dialog dialog() {
        // The latest dialog Robolectric has recorded, whether or not it is still showing.
        return ShadowDialog.getLatestDialog();
    }

    static View find(View root, Predicate<View> match) {
        // Pre-order, depth-first: the root is tested before its children. The instanceof check in
        // the loop condition makes leaf views skip the loop and return null.
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The keyboard, shown for a text field as the framework starts it. */
    static ServiceController<LatinIME> startKeyboard() {
        // TYPE_NULL is the default field type when none is given.
        return startKeyboard(InputType.TYPE_NULL);
    }

    /** The keyboard, shown for a field of the input type as the framework starts it. */
    static ServiceController<LatinIME> startKeyboard(int inputType) {
        ServiceController<LatinIME> controller = Robolectric.buildService(LatinIME.class).create();
        LatinIME ime = controller.get();
        EditorInfo editor = new EditorInfo();
        editor.inputType = inputType;
        // The InputConnection comes from a real EditText, so the keyboard has a working
        // connection. startInput, onCreateInputView and onStartInputView are called in the order
        // the framework binds a field, and the input view exists before input starts on it.
        InputConnection connection = new EditText(RuntimeEnvironment.getApplication()).onCreateInputConnection(editor);
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(connection, editor);
        ime.onCreateInputView();
        ime.onStartInputView(editor, false);
        // Idling runs the layout and keyboard setup that the start posted, so the caller can read
        // keys at once.
        ShadowLooper.idleMainLooper();
        return controller;
    }
}
