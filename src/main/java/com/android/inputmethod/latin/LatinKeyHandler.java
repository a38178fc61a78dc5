/*
 * Base for key handlers that reach the running service through the LatinIME singleton for
 * committing characters, editor info and the input connection, and through KeyboardViewHelper for
 * the current text and the keyboard controller. handleFunctionCode maps negative key codes to
 * actions. Five codes are forwarded to the controller as new InputEvents along with InputManager's
 * current keyboard state. Two codes open the phrase or template list, and -1 and -7 are accepted
 * without doing anything.
 */
package com.android.inputmethod.latin;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.bralerix.inputmethod.keyboard.dispatch.InputEvent;
import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.keyboard.internal.KeyboardController;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;

public abstract class LatinKeyHandler
{
	protected void commitChar(char character)
	{
		LatinIME.getInstance().sendKeyChar(character);
	}

	protected EditorInfo getEditorInfo()
	{
		return LatinIME.getInstance().getCurrentInputEditorInfo();
	}

	protected String getCurrentText()
	{
		return KeyboardViewHelper.getCurrentText();
	}

	protected InputConnection getInputConnection()
	{
		return LatinIME.getInstance().getCurrentInputConnection();
	}

	protected boolean handleFunctionCode(int key)
	{
		// Stays true for every listed code; only the default branch clears it, which tells the
		// caller the key was not consumed here.
		boolean handled = true;
		switch (key)
		{
			case -1:
				break;
			case -7:
				handled = true;
				break;

			case -15:
			{
				// Each forwarded event carries only its key code, with 0, null, -1, -1 and false
				// as the other arguments.
				KeyboardViewHelper.getKeyboardController().dispatchEvent(InputEvent.create(-15, 0, null, -1, -1, false), null, InputManager.getInstance().getKeyboardState());
				break;
			}

			case -14:
			{
				KeyboardViewHelper.getKeyboardController().dispatchEvent(InputEvent.create(-14, 0, null, -1, -1, false), null, InputManager.getInstance().getKeyboardState());
				break;
			}

			case -11:
			{
				KeyboardViewHelper.getKeyboardController().dispatchEvent(InputEvent.create(-11, 0, null, -1, -1, false), null, InputManager.getInstance().getKeyboardState());
				break;
			}

			case -16:
			{
				KeyboardViewHelper.getKeyboardController().dispatchEvent(InputEvent.create(-16, 0, null, -1, -1, false), null, InputManager.getInstance().getKeyboardState());
				break;
			}
			case -17:
			{
				KeyboardViewHelper.getKeyboardController().dispatchEvent(InputEvent.create(-17, 0, null, -1, -1, false), null, InputManager.getInstance().getKeyboardState());
				break;
			}
			case -25:
			{
				KeyboardController controller = KeyboardViewHelper.getKeyboardController();
				// With no controller, nothing is shown, yet the code still counts as handled.
				if (controller != null) {
					controller.showPhraseList();
				} break;
			}

			case -26:
			{
				KeyboardController controller = KeyboardViewHelper.getKeyboardController();
				if (controller != null) {
					controller.showTemplateList();
				} break;
			}

			default: handled = false; break;

		}
		return handled;
	}

	/**
	 * Any negative code except -5 is special, and zero or positive codes never are: -1 gives true,
	 * -5 false, 65 false.
	 */
	protected boolean isSpecialCode(int key) {
		return key < 0 && -5 != key;
	}
}
