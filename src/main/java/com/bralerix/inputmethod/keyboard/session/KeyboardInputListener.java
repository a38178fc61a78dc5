/*
 * Connects input-method lifecycle events to InputManager's dictionaries and composition state.
 * Creation and each input-view start load dictionaries for the SubtypeSwitcher locale, and showing
 * the window adds the "main" dictionary once for a supported locale. Finishing input, finishing
 * the input view or an orientation change ends the current composition, and destroy closes the
 * dictionaries. For Korean, composition also runs through HangulComposer; selection changes may
 * call onOpenView for languages other than zh and Korean.
 */
package com.bralerix.inputmethod.keyboard.session;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.suggestion.EmptyDictionaryCallback;
import com.android.inputmethod.core.dictionary.DictionaryFacilitator;
import com.android.inputmethod.hangul.HangulComposer;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.android.inputmethod.latin.utils.LocaleUtils;
import com.bralerix.background.BgAlbumManager;
import com.bralerix.inputmethod.keyboard.PointerTracker;
import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.controller.KeyboardListener;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;

import java.util.Locale;

public class KeyboardInputListener implements KeyboardListener {

    /**
     * With the empty callback, nothing here waits on or reacts to the load finishing.
     */
    @Override
    public void onCreate() {
        InputManager.getInstance().getDictionary().loadDictionaries(
                SubtypeSwitcher.getInstance().getLocale(), new EmptyDictionaryCallback());
    }

    @Override
    public void onWindowShown() {
        Locale locale = SubtypeSwitcher.getInstance().getLocale();
        // Adds and initializes the "main" dictionary only once; a null, excluded, special-input or
        // unsupported locale skips it, and so does a dictionary that is already present.
        if (locale != null && !LocaleUtils.isExcludedLocale(locale) && !LocaleUtils.isSpecialInputLocale(locale)
                && !LocaleUtils.isUnsupportedLocale(locale) &&
                !InputManager.getInstance().getDictionary().hasDictionary("main")) {
            InputManager.getInstance().getDictionary().addDictionary("main");
            DictionaryFacilitator.getInstance(LatinIME.getInstance()).initialize(locale);
        }
    }

    @Override
    public void onWindowHidden() {

    }

    /**
     * InputManager finishes first; for Korean the Hangul composition is then finished on the
     * current input connection, which requires getTextConnection to be non-null.
     */
    @Override
    public void onFinishInput() {
        InputManager.getInstance().finishInput();
        if (KeyboardViewHelper.isLanguagePrefix(Locale.KOREAN.getLanguage())) {
            HangulComposer.getInstance().finishComposing(InputManager.getInstance().getTextConnection().getInputConnection());
        }
    }

    @Override
    public void onDestroy() {
        InputManager.getInstance().closeDictionaries();
    }

    /**
     * Each resume checks whether the wallpaper changed for the background album.
     */
    @Override
    public void onResume() {
        BgAlbumManager.getInstance().checkWallpaperChange();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onCheckInputMethod() {

    }

    @Override
    public void onSetInputView(View view) {

    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        BgAlbumManager.getInstance().checkBgChange();
        // An editor from any other package drops the held editor-info override, so
        // EditorInfoHolder falls back to the service's editor, and the text connection is
        // detached; info must be non-null.
        if (!TextUtils.isEmpty("com.nordara.keyboard.theme.realmadridcf") &&
                !"com.nordara.keyboard.theme.realmadridcf".equals(info.packageName)) {
            EditorInfoHolder.getInstance().clearEditorInfo();
            InputManager.getInstance().getTextConnection().setInputConnection(null);
        }
        InputManager.getInstance().reset();
        // The current language's dictionaries: a language may have been added or picked since.
        InputManager.getInstance().getDictionary().loadDictionaries(
                SubtypeSwitcher.getInstance().getLocale(), new EmptyDictionaryCallback());
        // Gesture settings are re-read on every input-view start, so a settings change takes
        // effect on the next field.
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        PointerTracker.updateGestureSettings(settings.isGestureInput(), settings.isGesturePreviewTrail());
    }

    @Override
    public void onStartInput(EditorInfo info, boolean restarting) {

    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        InputManager.getInstance().finishInput();
    }

    @Override
    public void onInputViewCreated(Context context) {

    }

    /**
     * Only an orientation change ends the composition. The comparison uses whatever
     * InputSessionState last recorded, since this method does not store the new value.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (InputSessionState.getInstance().getOrientation() != newConfig.orientation) {
            InputManager.getInstance().finishInput();
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidateStart, int candidateEnd) {
        if (KeyboardViewHelper.isLanguagePrefix(Locale.KOREAN.getLanguage())) {
            HangulComposer.getInstance().onSelectionChanged(oldSelStart, oldSelEnd, newSelStart,
                    newSelEnd, candidateStart, candidateEnd,
                    InputManager.getInstance().getTextConnection().getInputConnection());
        }
        // onSelectionUpdated is evaluated first, so InputManager sees the selection change even
        // when suggestions are off; the view is opened only when it returns true and suggestions
        // are enabled.
        if (InputManager.getInstance().onSelectionUpdated(oldSelStart, oldSelEnd, newSelStart, newSelEnd)
                && KeyboardViewHelper.isSuggestionsEnabled()) {
            // Chinese and Korean return before onOpenView, leaving the view as it is for them.
            boolean isZH = KeyboardViewHelper.isLanguagePrefix("zh");
            if (isZH) {
                return;
            }
            boolean isKo = KeyboardViewHelper.isLanguagePrefix(Locale.KOREAN.getLanguage());
            if (isKo) {
                return;
            }
            InputManager.getInstance().onOpenView();
        }
    }

}
