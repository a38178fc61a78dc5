/*
 * Runs the keyboard as an Android input method service. onCreate records the service instance,
 * sets up shared session state and the input manager, builds a fixed list of four listeners and
 * registers two broadcast receivers. Each framework callback after that updates InputSessionState
 * where timing or visibility matters, then forwards to every listener in list order, so the UI
 * controller always hears last. A local refresh broadcast rebuilds the keys for the current
 * editor, and onDestroy undoes the registrations and clears the static instance.
 */
package com.android.inputmethod.latin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.keyboard.gesture.GestureState;
import com.bralerix.inputmethod.keyboard.input.stats.EfficiencyStats;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.session.EditorInfoHolder;
import com.bralerix.inputmethod.keyboard.session.ImeLifecycleListener;
import com.bralerix.inputmethod.keyboard.session.InputSessionState;
import com.bralerix.inputmethod.keyboard.session.KeyboardInputListener;
import com.bralerix.inputmethod.keyboard.session.SessionHandler;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.board.FunctionBoard;
import com.bralerix.inputmethod.keyboard.ui.controller.KeyboardListener;
import com.bralerix.inputmethod.keyboard.ui.controller.KeyboardUiController;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

import java.util.ArrayList;
import java.util.List;

/**
 * The input method service. It wires up the input manager and the session state, then hands each
 * framework callback to its KeyboardListeners: the dictionary/input listener, the reporting
 * listener and the keyboard UI controller, whose root view is the input view.
 */
public class LatinIME extends InputMethodService {

    /** Local broadcast sent when the keyboard hides; the app's screens listen for it. */
    public static final String ACTION_KEYBOARD_HIDDEN = "com.nordara.keyboard.theme.realmadridcf.KEYBOARD_HIDDEN";
    /** Local broadcast the settings screens send after a change the keys depend on. */
    public static final String ACTION_REFRESH_KEYBOARD = "action_refresh_keyboard";

    /**
     * Static so other components can reach the service; set in onCreate and cleared in onDestroy
     * only by the instance that set it.
     */
    private static LatinIME instance;

    private final KeyboardUiController uiController = new KeyboardUiController();
    /**
     * Filled once in onCreate; the order of the adds is the order in which every callback is
     * delivered.
     */
    private final List<KeyboardListener> listeners = new ArrayList<>();

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, where local broadcasts are delivered.
            refreshKeyboard();
        }
    };

    private final BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only connectivity changes and input-method changes, so any other
            // action arriving here is an input-method change.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                SubtypeSwitcher.getInstance().onConnectivityIntent(intent);
            } else {
                for (KeyboardListener listener : listeners) {
                    listener.onCheckInputMethod();
                }
            }
        }
    };

    /** The running service, or null before onCreate and after onDestroy. */
    public static LatinIME getInstance() {
        return instance;
    }

    /** The keyboard view of the input board, or null before the input view exists. */
    public KeyboardView getKeyboardView() {
        return KeyboardViewHelper.getKeyboardView();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The holder's fallbacks call this service, so it is set first.
        EditorInfoHolder.getInstance().setInputService(this);
        InputSessionState.getInstance().setCreatedTime(SystemClock.elapsedRealtime());
        InputSessionState.getInstance().updateOrientation(this);
        SubtypeSwitcher.init(this);
        // Must run on the main thread before the listeners: it builds the session, the engine
        // and the controller whose handler binds to this looper.
        InputManager.getInstance().attach(this);
        // The helper's view lookups go through this controller until onDestroy clears it.
        KeyboardViewHelper.setController(uiController);
        listeners.add(new KeyboardInputListener());
        listeners.add(new ImeLifecycleListener());
        listeners.add(new SessionHandler());
        listeners.add(uiController);
        // Some services (crash reporter, analytics) exist only if preloaded.
        for (ServiceType type : ServiceType.values()) {
            // Done before the listeners' onCreate below, so those services exist by the time the
            // listeners start.
            ServiceManager.getInstance().preload(type);
        }
        // Both receivers are registered here and unregistered in onDestroy; unregisterReceiver
        // throws for a receiver that was never registered, so the two places must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
                new IntentFilter(ACTION_REFRESH_KEYBOARD));
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_INPUT_METHOD_CHANGED);
        registerReceiver(systemReceiver, filter);
        for (KeyboardListener listener : listeners) {
            listener.onCreate();
        }
    }

    @Override
    public View onCreateInputView() {
        InputSessionState.getInstance().setStartTime(SystemClock.elapsedRealtime());
        for (KeyboardListener listener : listeners) {
            // Every listener is initialised before the root view is read, and told the view exists
            // only after that.
            listener.init(this);
        }
        View rootView = uiController.getRootView();
        for (KeyboardListener listener : listeners) {
            listener.onInputViewCreated(this);
        }
        return rootView;
    }

    @Override
    public void setInputView(View view) {
        super.setInputView(view);
        for (KeyboardListener listener : listeners) {
            // Each listener gets both notices for the new view before the next listener gets
            // either.
            listener.onSetInputView(view);
            listener.onViewChanged(view);
        }
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        // Fullscreen needs both the framework's own decision and the user's setting.
        return super.onEvaluateFullscreenMode() && KeyboardSettings.isFullscreenModeEnabled(getResources());
    }

    @Override
    public void onStartInput(EditorInfo info, boolean restarting) {
        super.onStartInput(info, restarting);
        // A new input session: the efficiency counters start over (a restart may report first).
        EfficiencyStats.getInstance().onInputStarted(info, restarting);
        for (KeyboardListener listener : listeners) {
            listener.onStartInput(info, restarting);
        }
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // Stored before the listeners run, so their callbacks below already see this editor's
        // package.
        InputSessionState.getInstance().setPackageName(info.packageName);
        InputManager.getInstance().setRestarting(restarting);
        // Settings and the editor's attributes are read afresh for each editor, here on the main
        // thread (the suggestion worker reads them too); suggestions run only where the editor
        // allows the strip and the user's visibility setting shows it.
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        settings.resetCachedValues();
        settings.setSuggestionsEnabled(settings.getKeyboardConfig().mIsSettingsSuggestionStripOn
                && settings.checkSuggestionVisibility(InputSessionState.getInstance().getOrientation()));
        for (KeyboardListener listener : listeners) {
            listener.onStartInputView(info, restarting);
        }
        // The keys are built only after every listener has handled the new editor.
        setupKeyboard(info);
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        for (KeyboardListener listener : listeners) {
            listener.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                    candidatesStart, candidatesEnd);
        }
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        // State is updated before the listeners run; each listener gets the shown, visible and
        // resume notices in that order.
        InputSessionState.getInstance().setKeyboardShown(true);
        InputSessionState.getInstance().setResumeTime(SystemClock.elapsedRealtime());
        for (KeyboardListener listener : listeners) {
            listener.onWindowShown();
            listener.onShow();
            listener.onVisibilityChanged(true);
            listener.onResume();
        }
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        InputSessionState.getInstance().setKeyboardShown(false);
        InputSessionState.getInstance().setHideTime(SystemClock.elapsedRealtime());
        // The reverse of the shown order: pause first, hidden last.
        for (KeyboardListener listener : listeners) {
            listener.onPause();
            listener.onVisibilityChanged(false);
            listener.onHide();
            listener.onWindowHidden();
        }
        // Sent only after all listeners have handled the hide.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_KEYBOARD_HIDDEN));
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        // A board left open (e.g. the voice board) closes with the input view.
        GestureState.getInstance().reset();
        for (KeyboardListener listener : listeners) {
            listener.onFinishInputView(finishingInput);
            listener.onFinish();
        }
        // The framework's own finish runs after the listeners.
        super.onFinishInputView(finishingInput);
    }

    @Override
    public void onFinishInput() {
        // The session ends with what is left in the editor: it was typed but not sent.
        EfficiencyStats.getInstance().reportDiscard();
        for (KeyboardListener listener : listeners) {
            listener.onFinishInput();
        }
        super.onFinishInput();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The listeners compare against the orientation stored before this change.
        for (KeyboardListener listener : listeners) {
            listener.onConfigurationChanged(newConfig);
        }
        InputSessionState.getInstance().updateOrientation(this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // A board left open (e.g. the voice board) goes with the keyboard: its recogniser stops.
        GestureState.getInstance().reset();
        for (KeyboardListener listener : listeners) {
            listener.onDestroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        unregisterReceiver(systemReceiver);
        // A newer instance created before this one is destroyed keeps its reference and its UI
        // controller.
        if (instance == this) {
            instance = null;
            KeyboardViewHelper.setController(null);
        }
        super.onDestroy();
    }

    /** Builds the key layout of the input board for the editor. */
    private void setupKeyboard(EditorInfo info) {
        FunctionBoard board = KeyboardViewHelper.getInputBoard();
        // There is no board before the input view exists, so nothing is built then.
        if (board != null) {
            board.setupKeyboard(info);
        }
    }

    /** Rebuilds the keys with the current settings for the current editor, if the view exists. */
    private void refreshKeyboard() {
        for (KeyboardListener listener : listeners) {
            // Every listener resets before the keys are rebuilt.
            listener.onReset();
        }
        EditorInfo info = EditorInfoHolder.getInstance().getCurrentEditorInfo();
        // With no current editor there is nothing to rebuild; the next onStartInputView builds the
        // keys.
        if (info != null) {
            setupKeyboard(info);
        }
    }
}
