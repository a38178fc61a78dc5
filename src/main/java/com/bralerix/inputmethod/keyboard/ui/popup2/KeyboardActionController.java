/*
 * Switches the keyboard view between layouts when the keyboard controller reports a state change.
 * Each setter asks the function board's KeyboardRefresher for a layout by numeric id, passing the
 * current key instead when one is set, and applyKeyboard installs the result in the view and in
 * InputManager. setCurrentKey saves the layout id being left in lastLayoutId and clearCurrentKey
 * switches back to it, so the two work as a pair. Layout switches are skipped while the function
 * board has no KeyboardRefresher.
 */
package com.bralerix.inputmethod.keyboard.ui.popup2;

import android.os.Bundle;

import com.android.inputmethod.latin.SubtypeSwitcher;
import com.bralerix.IMEApplication;
import com.bralerix.inputmethod.keyboard.KeyboardLayout;
import com.bralerix.inputmethod.keyboard.KeyboardRefresher;
import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.keyboard.input.stats.EfficiencyStats;
import com.bralerix.inputmethod.keyboard.input.stats.EmojiStats;
import com.bralerix.inputmethod.keyboard.internal.KeyboardController;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.board.FunctionBoard;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.subtype.SubtypeContainer;
import com.bralerix.tracking.EventTracker;
import com.bralerix.utils.ErrorLogger;
import com.bralerix.utils.PrefUtils;
import com.bralerix.widget.LanguageSwitchGuideView;

public class KeyboardActionController extends BaseViewHolder implements KeyboardController.Listener {
    private KeyboardView keyboardView;
    private FunctionBoard functionBoard;

    /**
     * Layout id to restore in clearCurrentKey, or -1 when there is none.
     */
    private int lastLayoutId = -1;
    /**
     * Key whose keyed layouts replace the plain alphabet ones while it is set.
     */
    private BaseKeyItem currentKey;

    /**
     * The bound object must be the FunctionBoard that supplies layouts, and the view must be a
     * KeyboardView.
     */
    @Override
    public void bind(Object object) {
        functionBoard = (FunctionBoard) object;
        keyboardView = (KeyboardView) view;
    }

    @Override
    protected void unbind() {
        //do nothing
    }

    @Override
    public void requestUpdatingShiftState() {
        //do nothing
    }

    /**
     * Installs the layout in the view before updating the shortcut key and the space-bar language,
     * then hands it to InputManager. The space-bar language is invalidated only when there was no
     * old layout or the locale changed, and displayed only for a locale the subtype switcher
     * supports.
     */
    private void applyKeyboard(KeyboardLayout layout) {
        final KeyboardLayout oldKeyboard = keyboardView.getKeyboard();
        keyboardView.setKeyboard(layout);
        keyboardView.updateShortcutKey(SubtypeSwitcher.getInstance().isNetworkRequirementMet());

        final boolean needKeyboardInvalidation = oldKeyboard == null
                || !layout.id.locale.equals(oldKeyboard.id.locale);
        final boolean needsToDisplay = SubtypeSwitcher.getInstance().isSupportedLocale(layout.id.locale);
        keyboardView.startDisplayLanguageOnSpacebar(needKeyboardInvalidation, needsToDisplay);

        InputManager.getInstance().setKeyboard(layout);

        maybeShowLanguageGuide();
    }

    private void maybeShowLanguageGuide() {
        IMEApplication application = IMEApplication.getInstance();
        if (!LanguageSwitchGuideView.isShowing) {
            // Shown only with more than one active subtype, outside the app's own text
            // field, and while the shown preference is unset. isShowing
            // prevents a second guide from stacking.
            if (SubtypeContainer.getInstance().getActiveSubtypes().size() > 1 && !KeyboardViewHelper.isOwnTextField() && !PrefUtils.getBoolean(IMEApplication.getInstance(), "language_switch_guide_showed")) {
                LanguageSwitchGuideView guideView = new LanguageSwitchGuideView(application);
                // A NullPointerException while adding is logged and the guide is not shown.
                try {
                    KeyboardViewHelper.getKeyboardContainer().addView(guideView);
                } catch (NullPointerException e) {
                    ErrorLogger.logException(e);
                }
            }
        }
    }

    @Override
    public void setAlphabetKeyboard() {
        KeyboardRefresher keyboard = functionBoard.getKeyboard();
        if (keyboard != null) {
            if (currentKey != null) {
                applyKeyboard(keyboard.getKeyboard(6, currentKey));
            } else {
                applyKeyboard(keyboard.getKeyboard(0));
            }
        }
    }

    /**
     * Manual shift, shift lock and shift-lock-shifted all request the same keyed id 7 when a
     * current key is set, so they differ only when no key is set.
     */
    @Override
    public void setAlphabetManualShiftedKeyboard() {
        KeyboardRefresher keyboard = functionBoard.getKeyboard();
        if (keyboard != null) {
            if (currentKey != null) {
                applyKeyboard(keyboard.getKeyboard(7, currentKey));
            } else {
                applyKeyboard(keyboard.getKeyboard(1));
            }
        }
    }

    /**
     * Ignores currentKey, so an automatic shift always fetches the plain layout.
     */
    @Override
    public void setAlphabetAutomaticShiftedKeyboard() {
        KeyboardRefresher keyboard = functionBoard.getKeyboard();
        if (keyboard != null) {
            applyKeyboard(keyboard.getKeyboard(2));
        }
    }

    @Override
    public void setAlphabetShiftLockedKeyboard() {
        KeyboardRefresher keyboard = functionBoard.getKeyboard();
        if (keyboard != null) {
            if (currentKey != null) {
                applyKeyboard(keyboard.getKeyboard(7, currentKey));
            } else {
                applyKeyboard(keyboard.getKeyboard(3));
            }
        }
    }

    @Override
    public void setAlphabetShiftLockShiftedKeyboard() {
        KeyboardRefresher keyboard = functionBoard.getKeyboard();
        if (keyboard != null) {
            if (currentKey != null) {
                applyKeyboard(keyboard.getKeyboard(7, currentKey));
            } else {
                applyKeyboard(keyboard.getKeyboard(4));
            }
        }
    }

    /**
     * Opens the emoji board instead of swapping layouts, after counting the entry and restarting
     * the efficiency timer.
     */
    @Override
    public void setEmojiKeyboard() {
        EfficiencyStats.getInstance().setStartTime(System.currentTimeMillis());
        EfficiencyStats.getInstance().emojiCount++;
        EmojiStats.totalEnterCount++;
        KeyboardViewHelper.openBoardSimple(PanelType.BOARD_EMOJI);
        EventTracker.getInstance().track("keyboard_emoji_enter", (Bundle) null, 2);
        TraceLogger.logEvent(view.getContext(), "keyboard", "emoji", "item");
    }

    @Override
    public void setSymbolsKeyboard() {
        // The symbol count rises even when there is no refresher and no switch happens.
        KeyboardRefresher keyboard = functionBoard.getKeyboard();
        EfficiencyStats.getInstance().symbolCount++;
        if (keyboard != null) {
            applyKeyboard(keyboard.getKeyboard(16, false));
        }
    }

    @Override
    public void setSymbolsShiftedKeyboard() {
        KeyboardRefresher keyboard = functionBoard.getKeyboard();
        if (keyboard != null) {
            applyKeyboard(keyboard.getKeyboard(17, false));
        }
    }

    @Override
    public void setMoreSymbolsKeyboard() {
        KeyboardRefresher keyboard = functionBoard.getKeyboard();
        if (keyboard != null) {
            applyKeyboard(keyboard.getKeyboard(49, false));
        }
    }

    /**
     * Records the current layout id, except id 6, which is the keyed id requested below, so
     * calling this again while keyed keeps the first saved id. Example: on layout 0, setCurrentKey
     * saves 0 and switches to 6, and clearCurrentKey then restores 0. With no layout or layout id,
     * the saved id resets to -1 and clearCurrentKey will not switch back.
     */
    public void setCurrentKey(BaseKeyItem currentKey) {
        this.currentKey = currentKey;
        KeyboardLayout keyboard = keyboardView.getKeyboard();
        if (keyboard != null && keyboard.id != null) {
            int rowType = keyboard.id.elementId;
            if (rowType != 6) {
                lastLayoutId = rowType;
            }
        }else {
            lastLayoutId = -1;
        }
        if (functionBoard.getKeyboard() != null) {
            applyKeyboard(functionBoard.getKeyboard().getKeyboard(6, this.currentKey));
        }
    }

    /**
     * Restores the saved layout only when it differs from the one shown and a refresher exists.
     * The saved id is reset only after that switch; otherwise it stays for a later call.
     */
    public void clearCurrentKey() {
        currentKey = null;
        KeyboardLayout keyboard = keyboardView.getKeyboard();
        if (lastLayoutId != -1) {
            if (keyboard != null && keyboard.id != null && keyboard.id.elementId != lastLayoutId
                    && functionBoard.getKeyboard() != null) {
                applyKeyboard(functionBoard.getKeyboard().getKeyboard(lastLayoutId));
                lastLayoutId = -1;
            }
        }
    }
}
