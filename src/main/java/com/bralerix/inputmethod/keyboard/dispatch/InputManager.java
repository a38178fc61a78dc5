/*
 * Routes keyboard input to the focused editor and keeps the composing word, suggestion list and
 * cursor bookkeeping in step with it. One shared instance is wired up by attach, which builds the
 * editor session, the word composer, the dictionary holder, the suggestion engine and the
 * controller that does most of the editing; the other methods use these objects, so attach must
 * run first. Key events and text commits go through batch edits on the session. Pointer input runs
 * as startInput, then onPointersUpdate calls, then finishPointers, and these share the
 * awaitingCommit flag and the sequenceId counter. onSelectionUpdated tells cursor reports caused
 * by its own edits apart from moves the user made, and the phantom state marks where a space may
 * be inserted before the next commit.
 */
package com.bralerix.inputmethod.keyboard.dispatch;

import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.dictionary.DictionaryHolder;
import com.android.inputmethod.core.engine.CoreUtils;
import com.android.inputmethod.core.suggestion.EmptyDictionaryCallback;
import com.android.inputmethod.core.suggestion.SuggestionEngine;
import com.android.inputmethod.latin.DictionaryResult;
import com.android.inputmethod.latin.InputAttributes;
import com.android.inputmethod.latin.StatsLogger;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.android.inputmethod.latin.TextRewriter;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.performance.SuggestionCommitter;
import com.nordara.inputmethod.InputPointers;
import com.nordara.inputmethod.SuggestedWords;
import com.bralerix.inputmethod.keyboard.KeyboardLayout;
import com.bralerix.inputmethod.keyboard.input.stats.CommitStats;
import com.bralerix.inputmethod.keyboard.input.stats.EfficiencyStats;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.settings.ReportManager;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.logging.TraceLogger;

import java.util.Locale;

public class InputManager {

    /**
     * Created eagerly and returned by getInstance; the collaborator fields stay null until attach
     * runs.
     */
    private static InputManager instance = new InputManager();

    InputMethodService service;

    InputSession textConnection;

    InputState inputState;

    WordComposer latinSession;

    SuggestedWords suggestedWords;

    /**
     * -1 until a selection is recorded; onSelectionUpdated compares new positions against this
     * pair and then stores them.
     */
    int lastSelectionStart = -1;

    int lastSelectionEnd = -1;

    /**
     * Set by startInput, then read and cleared by commitText and commitWithoutSpace; a commit made
     * while it is false is counted as perfect in CommitStats.
     */
    boolean fromSuggestion;

    /**
     * True from startInput until finishPointers; while set, each pointer update is posted to the
     * controller.
     */
    private boolean awaitingCommit;

    private InputController inputLogic;

    private SuggestionEngine dictionary;

    private DictionaryHolder dictionaryHolder;

    /**
     * Starts at 1 and rises on each auto-commit and each finishPointers call; onPointersUpdate
     * skips suggestion lists whose sequenceNumber is below it.
     */
    private int sequenceId = 1;

    private boolean restarting;

    private InputManager() {}

    public static InputManager getInstance() {
        return instance;
    }

    /**
     * Sends one keystroke as a down/up pair that shares one down time. Both events carry
     * FLAG_SOFT_KEYBOARD, so the editor can tell they came from the on-screen keyboard.
     */
    public void sendKeyPress(int keyCode) {
        long downTime = SystemClock.uptimeMillis();
        textConnection.sendKeyEvent(new KeyEvent(downTime, downTime, KeyEvent.ACTION_DOWN, keyCode,
                0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        // The up event gets a fresh event time but keeps the same down time, so the press lasts as
        // long as the real gap between the two sends.
        textConnection.sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), downTime,
                KeyEvent.ACTION_UP, keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    public void setLastSelection(int start, int end) {
        this.lastSelectionStart = start;
        this.lastSelectionEnd = end;
    }

    /**
     * Order matters: the engine is built from the holder, and the controller comes last because it
     * takes both this manager and the engine.
     */
    public void attach(InputMethodService service) {
        this.service = service;
        textConnection = new InputSession(service);
        latinSession = new WordComposer();
        dictionaryHolder = new DictionaryHolder(this.service);
        dictionary = CoreUtils.createSuggestionEngine(this.service, dictionaryHolder);
        inputLogic = new InputController(this, dictionary);
    }

    public void onPointersUpdate(InputPointers pointers) {
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (settings.isSpaceAware()) {
            // Commit the first word of a suggestion that asks to be committed automatically
            SuggestedWords.SuggestedWordInfo next = suggestedWords.getAutoCommitCandidate();
            // A list numbered before the last auto-commit or finishPointers fails this check,
            // because sequenceId has since grown past its number.
            if (next != null && suggestedWords.sequenceNumber >= sequenceId
                    && next.sourceDictionary.shouldAutoCommit(next)) {
                // Only the part before the first space is committed: with limit 2, "new york city"
                // splits into "new" and "york city", and "new" goes to the editor.
                String[] path = next.word.split(" ", 2);
                pointers.shift(next.touchPointIndex);
                // The path ends up committed to the buffer, update our state
                inputLogic.insertSpaceIfNeeded();
                textConnection.commitText(path[0], 1);
                // Set before postCursorUpdate, so caps mode is computed with the phantom state in
                // effect. getInputType also reads this state.
                inputState = InputState.PHANTOM;
                inputLogic.postCursorUpdate();
                latinSession.setInputStyle(inputLogic.getSuggestionMode());
                // Raising the id makes a list numbered with the old id fail the check above, so
                // the same candidate is not committed twice.
                sequenceId++;
            }
        }

        // Pointers reach the controller only between startInput and finishPointers, tagged with
        // the current sequenceId.
        if (awaitingCommit) {
            inputLogic.postInputPointers(pointers, sequenceId);
        }
    }

    public void setKeyboard(KeyboardLayout keyboard) {
        inputLogic.keyboard = keyboard;
    }

    /** The current layout's rewrite rules for the composing word, or null (TextRewriter.load). */
    public void setTextRewriter(TextRewriter textRewriter) {
        latinSession.setTextRewriter(textRewriter);
    }

    public void addListener(InputListener listener) {
        inputLogic.addListener(listener);
    }

    /**
     * The handlers run inside one batch edit, so the editor applies their changes together.
     * onKeyDown runs before the batch opens and finishKeyPress after it closes.
     */
    public void onInputEvent(InputEvent event) {
        // The start time goes to StatsLogger together with whether the event was non-functional
        // and its key code.
        long startTime = SystemClock.elapsedRealtime();
        inputLogic.onKeyDown(event);
        textConnection.beginBatchEdit();

        if (!event.isFunctional()) {
            inputLogic.onCodeInput(event);
        } else {
            inputLogic.onKeyEvent(event);
        }

        textConnection.endBatchEdit();
        inputLogic.finishKeyPress(event);

        StatsLogger.onEventProcessed(!event.isFunctional(), event.keyCode, startTime);
    }

    /**
     * Commits a whole string after settling any composing word, then asks the controller for fresh
     * suggestions.
     */
    public void commitText(String text) {
        EfficiencyStats.getInstance().setStartTime(System.currentTimeMillis());
        EfficiencyStats.getInstance().recordType();

        // The committed string is whatever the text event's getTextToCommit returns, not
        // necessarily the argument as passed.
        InputEvent event = InputEvent.createTextEvent(text, InputEvent.CODE_OUTPUT_TEXT);
        text = event.getTextToCommit().toString();

        textConnection.beginBatchEdit();

        // A composing word is settled through commitWord; with none, the composer and the last
        // suggestion are cleared so nothing stale carries over.
        if (latinSession.isComposing()) {
            SuggestionCommitter.getInstance().onSuggestionCommitted(false, latinSession, suggestedWords, 6);
            inputLogic.commitWord(text);
        } else {
            latinSession.reset();
            inputLogic.lastSuggestion = DictionaryResult.EMPTY;
        }
        // In the phantom state a space may be needed first, so it is inserted inside the same
        // batch and ahead of the new text.
        if (inputState == InputState.PHANTOM) {
            inputLogic.insertSpaceIfNeeded();
        }

        if (!fromSuggestion) {
            CommitStats.recordPerfect();
        }

        textConnection.commitText(text, 1);
        textConnection.endBatchEdit();
        // After the batch closes the state returns to NONE, and the committed text is stored as
        // the controller's pending word before suggestions are requested.
        inputState = InputState.NONE;
        inputLogic.pendingWord = text;
        inputLogic.postRequestSuggestions();
        // Cleared so the next commit counts as perfect unless startInput sets it again.
        fromSuggestion = false;
    }

    public void insertText(String word, int offset) {
        textConnection.setComposingText(word, offset);
    }

    public void updateDictionaries(Locale locale, EmptyDictionaryCallback callback) {
        dictionaryHolder.load(locale, callback);
        dictionary.load(locale, callback);
    }

    /**
     * Returns false for an update expected from this code's own edit, and true after handling a
     * move the user made.
     */
    public boolean onSelectionUpdated(int oldSelStart, int oldSelEnd, int selectionStart,
                                      int selectionEnd) {
        // inputChanged is set by edits made here, such as in startInput; either it or an update
        // the session predicted marks this report as expected, so only the stored positions are
        // refreshed.
        if (inputLogic.inputChanged
                || textConnection.isExpectedSelectionUpdate(lastSelectionStart, selectionStart)) {
            inputLogic.inputChanged = false;
            lastSelectionStart = selectionStart;
            lastSelectionEnd = selectionEnd;
            return false;
        }

        // A move the user made always ends the phantom state.
        inputState = InputState.NONE;

        // selection is true when the range changed or no word is being composed; cursor is true
        // when the old or the new selection spans text instead of being a caret.
        boolean selection = lastSelectionStart != selectionStart || lastSelectionEnd != selectionEnd
                || !latinSession.isComposing();
        boolean cursor = lastSelectionStart != lastSelectionEnd || selectionStart != selectionEnd;
        // Example: composing with the caret at 5 and a new caret at 7 gives selection true, cursor
        // false and moveOffset 2; if the composer accepts a move of 2, the session only notes the
        // new cursor, otherwise the word is committed with a separator at 7.
        int moveOffset = selectionStart - lastSelectionStart;

        // Only a plain cursor move inside the composing word keeps the input state
        if (selection && (cursor || !latinSession.moveCursor(moveOffset))) {
            inputLogic.commitWithSeparator(selectionStart);
        } else {
            textConnection.onCursorMoved(selectionStart, false);
        }

        // Both paths reset the controller's composer and clear inputChanged before storing the new
        // positions and posting a cursor update.
        inputLogic.composer.reset();
        inputLogic.inputChanged = false;
        lastSelectionStart = selectionStart;
        lastSelectionEnd = selectionEnd;
        inputLogic.postCursorUpdate();
        TraceLogger.logMetrics(service, -30, selectionStart, oldSelStart);
        return true;
    }

    /**
     * Does nothing while the holder is null, as before attach. The old engine is closed first; a
     * new one is then built from the same holder, loaded with the holder's locale and callback,
     * and handed to the controller.
     */
    public void rebuildDictionary() {
        if (dictionaryHolder != null) {
            if (dictionary != null) {
                dictionary.close();
            }
            dictionary = CoreUtils.createSuggestionEngine(service, dictionaryHolder);
            dictionary.load(dictionaryHolder.getLocale(), dictionaryHolder.getCallback());
            inputLogic.setSuggestionEngine(dictionary);
        }
    }

    /**
     * Only the first call after startInput does anything: it posts the final pointers with id -1,
     * raises sequenceId so lists numbered with the old id fail the auto-commit check, and clears
     * awaitingCommit.
     */
    public void finishPointers(InputPointers pointers) {
        if (awaitingCommit) {
            inputLogic.postInputPointers(pointers, -1);
            sequenceId++;
            awaitingCommit = false;
        }
    }

    public void removeListener(InputListener listener) {
        inputLogic.removeListener(listener);
    }

    /**
     * Commits the text as it is. Any composing word is settled first.
     */
    public void commitWithoutSpace(String text) {
        // Unlike commitText, this opens no batch edit and never inserts a phantom space.
        EfficiencyStats.getInstance().recordType();
        inputLogic.commitWord(text);
        if (!fromSuggestion) {
            CommitStats.recordPerfect();
        }
        textConnection.commitText(text, 1);
        fromSuggestion = false;
    }

    /**
     * Leaves no phantom state and no suggestion list, along with a cleared controller and
     * composer.
     */
    public void reset() {
        inputLogic.reset();
        latinSession.reset();
        inputState = InputState.NONE;
        suggestedWords = SuggestedWords.EMPTY;
    }

    /**
     * The editor is told to finish composing only when a word is in progress; the composer and the
     * last suggestion are cleared in either case.
     */
    public void finishInput() {
        if (latinSession.isComposing()) {
            textConnection.finishComposingText();
        }
        latinSession.reset();
        inputLogic.lastSuggestion = DictionaryResult.EMPTY;
    }

    /**
     * The engine is closed before the holder it was built from is released. Runs when the input
     * service is destroyed, so the controller's worker thread ends here too.
     */
    public void closeDictionaries() {
        dictionary.close();
        dictionaryHolder.release();
        inputLogic.quit();
    }

    public SuggestionEngine getDictionary() {
        return this.dictionary;
    }

    /**
     * Begins a stretch of pointer input: awaitingCommit lets onPointersUpdate post pointers, and
     * fromSuggestion keeps the resulting commit from counting as perfect.
     */
    public void startInput() {
        EfficiencyStats.getInstance().setStartTime(System.currentTimeMillis());
        EfficiencyStats.getInstance().recordType();

        awaitingCommit = true;
        fromSuggestion = true;

        textConnection.beginBatchEdit();
        if (latinSession.isComposing()) {
            int length = latinSession.getSize();
            // After a cursor move inside the word, the word is committed with a separator at the
            // last selection start, and a correction is recorded first when CoreUtils is enabled.
            if (latinSession.isCursorMoved()) {
                if (CoreUtils.isEnabled()) {
                    inputLogic.recordCorrection("", latinSession.getTypedWord(), 1);
                }
                inputLogic.commitWithSeparator(lastSelectionStart);
            } else if (length <= 1) {
                SuggestionCommitter.getInstance().onSuggestionCommitted(false, latinSession, suggestedWords, 5);
                inputLogic.commitWord("");
            } else {
                SuggestionCommitter.getInstance().onSuggestionPicked(0, false, latinSession, suggestedWords, 5);
                inputLogic.commitCorrection("");
            }
            // Marks the coming selection report as caused by this commit, so onSelectionUpdated
            // treats it as expected.
            inputLogic.inputChanged = true;
        }

        // A word character before the cursor puts the input into the phantom state
        int before = textConnection.getCodePointBeforeCursor();
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // For example, a letter or digit just before the caret, or a symbol the settings say is
        // followed by a space, sets PHANTOM; otherwise the state is left as it was.
        if (Character.isLetterOrDigit(before) || settings.isSymbolFollowedBySpace(before)) {
            inputState = InputState.PHANTOM;
        }

        textConnection.endBatchEdit();
        // The input style is taken from the controller only after the batch has closed.
        latinSession.setInputStyle(inputLogic.getSuggestionMode());

        ((ReportManager) ServiceManager.getService(ServiceType.SERVICE_LOG)).markWordStart();
    }

    public void onCloseView() {
        inputLogic.postRefreshSuggestions();
    }

    public void onOpenView() {
        inputLogic.postRefreshSuggestions();
    }

    /**
     * Returns 0 when the subtype locale starts with "zh" (for example zh_CN), when auto-caps is
     * off, or when there is no editor; otherwise the session computes the mode from the editor's
     * input type and whether the phantom state is on.
     */
    public int getCursorCapsMode() {
        int type = 0;
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        SubtypeSwitcher switcher = SubtypeSwitcher.getInstance();
        boolean isChinese = switcher.getLocale().toString().startsWith("zh");
        if (!isChinese && settings.isAutoCap()) {
            EditorInfo text = service.getCurrentInputEditorInfo();
            if (text != null) {
                type = textConnection.getCursorCapsMode(text.inputType, InputState.PHANTOM == inputState);
            }
        }
        return type;
    }

    /**
     * -1 unless the composer is active and contains the last known selection range.
     */
    public int getSuggestionIndex() {
        return inputLogic.composer.isActive() && inputLogic.composer.contains(lastSelectionStart,
                lastSelectionEnd) ? inputLogic.composer.getSuggestionIndex() : -1;
    }


    /**
     * Reads at most 1024 characters before the cursor and returns an empty string when the editor
     * gives back null.
     */
    public synchronized String getTextBeforeCursor() {
        final CharSequence lastContent = textConnection.getTextBeforeCursor(1024, 0);
        if (lastContent != null) {
            return lastContent.toString();
        }
        return "";
    }

    public synchronized String getTextAfterCursor() {
        final CharSequence textAfter = textConnection.getTextAfterCursor();
        if (textAfter != null) {
            return textAfter.toString();
        }
        return "";
    }

    /**
     * Joins the text before the cursor, the selected text and the text after it, skipping empty
     * parts; EfficiencyStats uses its length as the character count.
     */
    public synchronized String getSurroundingText() {
        StringBuilder surroundingText = new StringBuilder();
        String textBefore = getTextBeforeCursor();
        String textSelection = null;

        if (!TextUtils.isEmpty(textBefore)) {
            surroundingText.append(textBefore);
        }

        CharSequence selectionText = textConnection.getSelectedText(0);
        if (!TextUtils.isEmpty(selectionText)) {
            textSelection = selectionText.toString();
            surroundingText.append(textSelection);
        }

        String textAfter = getTextAfterCursor();
        if (!TextUtils.isEmpty(textAfter)) {
            surroundingText.append(textAfter);
        }

        return surroundingText.toString();
    }

    public boolean isBusy() {
        return inputLogic.isPredictionShown;
    }

    /**
     * True when the typed word is a strictly shorter prefix of the auto-correction word, as "hel"
     * for "hello"; an equal or empty word gives false.
     */
    public boolean isCompletingWord() {
        String word = latinSession.getAutoCorrectionWord();
        return CommitStats.isPrefix(latinSession.getTypedWord(), word);
    }

    public InputSession getTextConnection() {
        return textConnection;
    }

    public InputCallback getInputCallback() {
        return inputLogic.inputCallback;
    }

    /** The restarting flag of the last onStartInputView; the input service sets it there. */
    public void setRestarting(boolean restarting) {
        this.restarting = restarting;
    }

    public boolean isRestarting() {
        return restarting;
    }

    /** True when the current editor asks for no auto-correction. */
    public boolean isAutoCorrectDisabled() {
        // False when there is no current editor; otherwise the flag comes from InputAttributes
        // built with the current fullscreen mode.
        EditorInfo info = service.getCurrentInputEditorInfo();
        return info != null && new InputAttributes(info, service.isFullscreenMode()).mInputTypeNoAutoCorrect;
    }

    /** The auto-caps state the keyboard's shift follows: the same as getCursorCapsMode(). */
    public int getKeyboardState() {
        return getCursorCapsMode();
    }
}
