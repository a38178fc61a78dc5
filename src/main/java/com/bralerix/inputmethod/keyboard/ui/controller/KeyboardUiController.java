/*
 * Routes keyboard panel requests to four PanelManager stacks, one per display layer (board, extra,
 * popup, float), picked by PanelType.getLayer(), and ties those stacks to input-method lifecycle
 * callbacks. init must run first: it themes the context, inflates the root view, builds the four
 * managers over its containers and pushes the input board as the base of the board stack. Every
 * other method checks a manager for null, so calls made before init do nothing. Ending input trims
 * the board stack back to its base and empties the other layers, while a configuration change or
 * destroy empties every layer.
 */
package com.bralerix.inputmethod.keyboard.ui.controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel.ToastHelper;
import com.bralerix.inputmethod.keyboard.ui.panel.state.BoardState;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.InputRootView;

import org.greenrobot.eventbus.EventBus;

public class KeyboardUiController implements KeyboardListener {

    /**
     * Inflated in init; its four containers hold the views of the four managers' panels.
     */
    private InputRootView rootView;
    /**
     * Themed wrapper built in init, so callers of getContext get the keyboard theme rather than
     * the plain context passed to init.
     */
    private Context context;

    /**
     * All four managers are created together in init, so a null boardPanel means "not initialised"
     * and the other three are then dereferenced without their own checks.
     */
    private PanelManager boardPanel;
    private PanelManager extraPanel;
    private PanelManager popupPanel;
    private PanelManager floatPanel;
    private ToastHelper toastHelper;

    @Override
    public void onFinishInput() {
        if (boardPanel != null) {
            // popToBase keeps the bottom entry, the input board pushed in init, so that instance
            // stays ready for the next input.
            boardPanel.popToBase();

            extraPanel.destroyAll();
            popupPanel.destroyAll();
            floatPanel.destroyAll();
            toastHelper.dismiss();
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
    }

    @Override
    public void init(Context ctx) {
        context = new ContextThemeWrapper(ctx, R.style.KeyboardTheme_WIND);

        LayoutInflater inflater = LayoutInflater.from(context);
        // A null parent means no parent layout params are applied and the view is not attached
        // here.
        rootView = (InputRootView) inflater.inflate(R.layout.kika_root_view, null);

        boardPanel = new PanelManager(rootView.getKeyboardContainer());
        extraPanel = new PanelManager(rootView.getExtendContainer());
        floatPanel = new PanelManager(rootView.getFloatContainer());
        popupPanel = new PanelManager(rootView.getPopContainer());

        toastHelper = new ToastHelper();

        // The input board becomes the base entry of the board stack; popToBase never removes it,
        // only destroyAll does.
        boardPanel.showPanel(PanelType.BOARD_INPUT, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Unlike onFinishInput, this also destroys the base input board, leaving every stack
        // empty; a later showPanelWithIntent then pushes onto an empty stack without pausing
        // anything.
        releasePanels();
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onViewChanged(View keyboardView) {
    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        // Posted to the default EventBus on every start of input: a refresh event, then a
        // function-menu hide event carrying false.
        EventBus.getDefault().post(new FunEvent(FunEvent.EventType.KEYBOARD_REFRESH));
        EventBus.getDefault().post(new FunEvent(FunEvent.EventType.FUNCTION_MENU_HIDE,false));
    }

    public void closePanel(PanelType panelType) {
        if (boardPanel != null) {
            // The layer fixed on each PanelType picks the stack; the manager only closes the panel
            // if that type is on top.
            switch (panelType.getLayer()) {
                case BOARD:
                    boardPanel.closeIfTop(panelType);
                    break;
                case EXTRA:
                    extraPanel.closeIfTop(panelType);
                    break;
                case POPUP:
                    popupPanel.closeIfTop(panelType);
                    break;
                case FLOAT:
                    floatPanel.closeIfTop(panelType);
                    break;
            }
        }
    }

    /**
     * The intent reaches a newly built panel through onEnter or a reused single-instance panel
     * through onNewIntent; if the same single-instance type is already on top, nothing happens and
     * the intent is dropped.
     */
    public void showPanelWithIntent(PanelType panelType, Intent intent) {
        if (boardPanel != null) {
            switch (panelType.getLayer()) {
                case BOARD:
                    boardPanel.showPanel(panelType, intent);
                    break;
                case EXTRA:
                    extraPanel.showPanel(panelType, intent);
                    break;
                case POPUP:
                    popupPanel.showPanel(panelType, intent);
                    break;
                case FLOAT:
                    floatPanel.showPanel(panelType, intent);
                    break;
            }
        }
    }

    /**
     * Before init there is no helper and the message is dropped; a timeLong of 0 shows it for 2 s,
     * any other value for 3.5 s.
     */
    public void showToast(String msg, int timeLong) {
        if (toastHelper != null) {
            toastHelper.show(msg, timeLong);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
    }

    /**
     * Searches only the stack of the type's layer, from bottom to top, so the lowest matching
     * entry wins and closed panels held in a cache are not found. The cast is unchecked, so a T
     * that does not match the panel's class fails with ClassCastException at the caller's
     * assignment; returns null before init or when nothing matches.
     */
    public <T extends BoardState> T findPanel(PanelType panelType) {
        BoardState panel;
        if (boardPanel == null) {
            panel = null;
        } else {
            switch (panelType.getLayer()) {
                case BOARD:
                    panel = boardPanel.findPanel(panelType);
                    break;
                case EXTRA:
                    panel = extraPanel.findPanel(panelType);
                    break;
                case POPUP:
                    panel = popupPanel.findPanel(panelType);
                    break;
                case FLOAT:
                    panel = floatPanel.findPanel(panelType);
                    break;
                // Reached only for a layer value other than the four listed; it searches the board
                // stack.
                default:
                    panel = boardPanel.findPanel(panelType);
                    break;
            }
        }
        return (T) panel;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onDestroy() {
        releasePanels();
    }

    /**
     * Shared by onConfigurationChanged and onDestroy; destroyAll also closes cached
     * single-instance panels, so none is reused afterwards.
     */
    private void releasePanels() {
        if (boardPanel != null) {
            boardPanel.destroyAll();
            popupPanel.destroyAll();
            extraPanel.destroyAll();
            floatPanel.destroyAll();
            toastHelper.dismiss();
        }
    }

    @Override
    public void onPause() {
        // Only top entries get onSuspend; lower entries were already paused when a panel was
        // pushed over them.
        if (popupPanel != null) {
            popupPanel.pauseTop();
        }
        if (boardPanel != null) {
            boardPanel.pauseTop();
        }
        if (floatPanel != null) {
            floatPanel.pauseTop();
        }
    }

    @Override
    public void onResume() {
        // Mirrors onPause, calling onResume on the same tops in the same order.
        if (popupPanel != null) {
            popupPanel.resumeTop();
        }
        if (boardPanel != null) {
            boardPanel.resumeTop();
        }
        if (floatPanel != null) {
            floatPanel.resumeTop();
        }
    }

    @Override
    public void onHide() {
    }

    public InputRootView getRootView() {
        return rootView;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Same steps as onFinishInput: keeps the base board, empties the other layers and hides any
     * toast.
     */
    public void clearAllPanels() {
        if (boardPanel != null) {
            boardPanel.popToBase();
            extraPanel.destroyAll();
            popupPanel.destroyAll();
            floatPanel.destroyAll();
            toastHelper.dismiss();
        }
    }

    /**
     * && binds tighter than ||, so each null check guards only its own isTopVisible call; true if
     * any of the three tops reports isShown.
     */
    public boolean isAnyPanelShown() {
        return popupPanel != null && popupPanel.isTopVisible()
                || boardPanel != null && boardPanel.isTopVisible()
                || floatPanel != null && floatPanel.isTopVisible();
    }
}
