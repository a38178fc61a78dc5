/*
 * Wraps a single static KeyboardUiController set by setController and routes every panel, board
 * and view lookup through it, so UI code needs no reference to the service. View getters go from
 * the root view or the BOARD_INPUT panel down to the keyboard view, its layout and its pointer
 * trackers, returning null at the first missing link. Size getters fall back to the screen width
 * or the settings height before layout. The editor queries read EditorInfoHolder, InputManager and
 * the subtype switcher without touching the controller.
 */
package com.bralerix.inputmethod.keyboard.ui.extra;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.SubtypeSwitcher;
import com.bralerix.IMEApplication;
import com.bralerix.inputmethod.keyboard.KeyboardLayout;
import com.bralerix.inputmethod.keyboard.PointerTracker;
import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.keyboard.internal.KeyboardController;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.session.EditorInfoHolder;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.board.FunctionBoard;
import com.bralerix.inputmethod.keyboard.ui.controller.KeyboardUiController;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel.state.BoardState;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.InputRootView;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

/**
 * Static door to the keyboard UI of the running input method: its panels, its base input board
 * and the editor it types into. Everything answers null (or false) until LatinIME has set the
 * controller and built the input view.
 */
public final class KeyboardViewHelper {

    /**
     * Package name that isPlayStoreSearch compares with the editor's package.
     */
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /**
     * Null until setController runs; every controller-based method checks it and returns null or
     * does nothing.
     */
    private static KeyboardUiController controller;

    private KeyboardViewHelper() {
    }

    public static void setController(KeyboardUiController uiController) {
        controller = uiController;
    }

    /** The keyboard-themed context the panels inflate their views with. */
    public static Context getContext() {
        return controller == null ? null : controller.getContext();
    }

    public static InputRootView getInputRootView() {
        return controller == null ? null : controller.getRootView();
    }

    /**
     * The base board holding the strip and the keys; most view getters below start from it.
     */
    public static FunctionBoard getInputBoard() {
        return getBoard(PanelType.BOARD_INPUT);
    }

    /** The open panel of this type, or null. */
    public static <T extends BoardState> T getBoard(PanelType type) {
        // The caller picks T; nothing here checks that the open panel is of that class.
        return controller == null ? null : controller.<T>findPanel(type);
    }

    public static void openBoardSimple(PanelType type) {
        openBoard(type, null);
    }

    /** Opens a panel of this type on its layer, handing it the intent. */
    public static void openBoard(PanelType type, Intent intent) {
        if (controller != null) {
            controller.showPanelWithIntent(type, intent);
        }
    }

    /** Closes the panel of this type if it is the top of its layer. */
    public static void closeBoard(PanelType type) {
        if (controller != null) {
            controller.closePanel(type);
        }
    }

    public static void hidePanel(PanelType type) {
        // Only an alias of closeBoard: the panel is closed, not just hidden.
        closeBoard(type);
    }

    /** timeLong 0 shows the message briefly, anything else longer (as Toast.LENGTH_SHORT/LONG). */
    public static void showMessage(String message, int timeLong) {
        if (controller != null) {
            controller.showToast(message, timeLong);
        }
    }

    public static void showToast(int resId, int timeLong) {
        // The string is resolved through the application context, so this works without the
        // controller, though the message is dropped while the controller is null.
        showMessage(IMEApplication.getInstance().getString(resId), timeLong);
    }

    public static RelativeLayout getKeyboardContainer() {
        InputRootView rootView = getInputRootView();
        return rootView == null ? null : rootView.getKeyboardContainer();
    }

    public static FunctionStripView getFunctionStrip() {
        FunctionBoard board = getInputBoard();
        return board == null ? null : board.getStripView();
    }

    public static KeyboardView getKeyboardView() {
        FunctionBoard board = getInputBoard();
        return board == null ? null : board.getKeyboardView();
    }

    public static KeyboardLayout getKeyboard() {
        KeyboardView keyboardView = getKeyboardView();
        return keyboardView == null ? null : keyboardView.getKeyboard();
    }

    /** The shift/symbol state machine of the input board. */
    public static KeyboardController getKeyboardController() {
        FunctionBoard board = getInputBoard();
        return board == null ? null : board.getKeyboardState();
    }

    /** The keyboard view's per-pointer trackers, keyed by pointer id. */
    public static SparseArray<PointerTracker> getPointerTracker() {
        KeyboardView keyboardView = getKeyboardView();
        return keyboardView == null ? null : keyboardView.getTouchHandlers();
    }

    /** Width of the keyboard container, or of the screen before it is laid out. */
    public static int getKeyboardWidth() {
        RelativeLayout container = getKeyboardContainer();
        // Both a missing container and an unmeasured one (width 0) lead to the display width.
        if (container != null && container.getWidth() > 0) {
            return container.getWidth();
        }
        return IMEApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    /** The keyboard height the settings give (key rows, number row and strip). */
    public static int getKeyboardHeight() {
        // Depends only on the settings, so it answers even before any board exists.
        return KeyboardSettings.getKeyboardHeight(IMEApplication.getInstance());
    }

    /** The width a board spans: the keyboard width. */
    public static int getBoardWidth() {
        return getKeyboardWidth();
    }

    /** The height a board replacing the input board takes: the input board's (strip and keys). */
    public static int getTopHeight() {
        FunctionBoard board = getInputBoard();
        // The input board's measured height is used when it has one; with no board open, or before
        // its view is laid out, the settings height is returned.
        if (board != null && board.view != null && board.view.getHeight() > 0) {
            return board.view.getHeight();
        }
        return getKeyboardHeight();
    }

    /** The current subtype's locale, e.g. "en_US". */
    public static String getLocaleName() {
        return SubtypeSwitcher.getInstance().getCurrentSubtype().getLocale();
    }

    public static boolean isLanguagePrefix(String prefix) {
        String locale = getLocaleName();
        return locale != null && locale.startsWith(prefix);
    }

    /** The editor's text around the cursor. */
    public static String getCurrentText() {
        // Comes straight from the input manager and does not depend on the controller.
        return InputManager.getInstance().getSurroundingText();
    }

    public static boolean isPlayStoreSearch() {
        EditorInfo info = EditorInfoHolder.getInstance().getCurrentEditorInfo();
        // The action bits are masked out first, so flags such as IME_FLAG_NO_EXTRACT_UI that share
        // imeOptions do not hide a SEARCH action.
        return info != null && PLAY_STORE_PACKAGE.equals(info.packageName)
                && (info.imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEARCH;
    }

    /** Whether suggestions are on, so a moved cursor may reopen them. */
    public static boolean isSuggestionsEnabled() {
        // Read from the settings service on every call, so a settings change takes effect without
        // any cached value here.
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        return settings.isSuggestionsEnabled();
    }

    /** Whether the editor is this app's own text field (its "try the keyboard" box). */
    public static boolean isOwnTextField() {
        // Compares this app's package with the editor's; a null editor package gives false.
        return IMEApplication.getInstance().getPackageName()
                .equals(EditorInfoHolder.getInstance().getEditorPackageName());
    }
}
