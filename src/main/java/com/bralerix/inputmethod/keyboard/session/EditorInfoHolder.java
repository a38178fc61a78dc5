/*
 * Keeps one process-wide editor-info override next to the input service, so callers get the editor
 * in use from one place. getCurrentEditorInfo prefers the held value and falls back to the
 * service's current editor. resetEditorInfo drops the held value, detaches the text connection and
 * restarts the input view. setInputService must run first, because both fall back on the service
 * without a null check.
 */
package com.bralerix.inputmethod.keyboard.session;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;

import com.bralerix.inputmethod.keyboard.dispatch.InputManager;

public class EditorInfoHolder {

    private static EditorInfoHolder instance = new EditorInfoHolder();

    private InputMethodService inputService;
    private EditorInfo editorInfo;

    private EditorInfoHolder() {
    }

    public static EditorInfoHolder getInstance() {
        return instance;
    }

    public void setInputService(InputMethodService service) {
        this.inputService = service;
    }

    public EditorInfo getEditorInfo() {
        return editorInfo;
    }

    public void resetEditorInfo() {
        if (editorInfo != null) {
            editorInfo = null;
            if (InputManager.getInstance().getTextConnection() != null) {
                InputManager.getInstance().getTextConnection().setInputConnection(null);
            }
            // Restarts with the service's own editor and restarting set to false, so listeners
            // handle it as a fresh start.
            inputService.onStartInputView(inputService.getCurrentInputEditorInfo(), false);
        }
    }

    public EditorInfo getCurrentEditorInfo() {
        return editorInfo != null ? editorInfo : inputService.getCurrentInputEditorInfo();
    }

    public String getEditorPackageName() {
        EditorInfo info = getCurrentEditorInfo();
        return info != null ? info.packageName : "";
    }

    /**
     * Unlike resetEditorInfo, this leaves the text connection and the input view untouched.
     */
    public void clearEditorInfo() {
        if (editorInfo != null) {
            editorInfo = null;
        }
    }
}
