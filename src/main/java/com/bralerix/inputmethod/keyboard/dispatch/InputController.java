/*
 * Turns key presses, gesture pointer batches and suggestion-strip picks into edits on
 * inputState.textConnection, keeping the word being typed in inputState.latinSession and asking
 * suggestionEngine for candidates. Suggestion queries run on a private HandlerThread through
 * workerHandler, and their results come back through uiHandler; postRequestSuggestions() and
 * postInputPointers() bump a request id so that stale results are dropped on both threads. A key
 * goes through onKeyDown(), then onKeyEvent() for negative function codes or onCodeInput() for
 * characters, and then finishKeyPress(). The character and separator paths share the InputState
 * machine (NONE, PHANTOM, WEAK, DOUBLE, SWAP_PUNCTUATION), which decides automatic spaces,
 * double-space periods and punctuation swaps. lastSuggestion holds the most recent commit so a
 * following delete can undo an auto-correction, and weakly held listeners hear of suggestion,
 * cursor, editor and language changes on the UI thread.
 */
package com.bralerix.inputmethod.keyboard.dispatch;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.style.SuggestionSpan;
import android.view.KeyEvent;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.suggestion.SuggestionContext;
import com.android.inputmethod.core.suggestion.SuggestionEngine;
import com.android.inputmethod.core.dictionary.internal.DictionaryType;
import com.android.inputmethod.latin.StatsLogger;
import com.android.inputmethod.latin.DictionaryResult;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.android.inputmethod.core.engine.CoreUtils;
import com.android.inputmethod.latin.performance.SpaceRevertStats;
import com.android.inputmethod.latin.performance.SuggestionCommitter;
import com.android.inputmethod.latin.utils.EditorInfoUtils;
import com.android.inputmethod.latin.utils.RecapitalizeStatus;
import com.android.inputmethod.latin.utils.StringUtils;
import com.android.inputmethod.latin.utils.TextRange;
import com.nordara.inputmethod.InputPointers;
import com.nordara.inputmethod.SuggestedWords;
import com.bralerix.inputmethod.keyboard.KeyboardLayout;
import com.bralerix.inputmethod.keyboard.input.stats.CommitStats;
import com.bralerix.inputmethod.keyboard.input.stats.EfficiencyStats;
import com.bralerix.inputmethod.keyboard.input.stats.EmojiStats;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.settings.ReportManager;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardStats;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.util.HandlerUtils;
import com.bralerix.inputmethod.keyboard.ui.util.UrlUtils;
import com.bralerix.inputmethod.keyboard.voice.VoiceInputTracker;
import com.bralerix.inputmethod.text.SuggestionStyler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class InputController {
    /**
     * Codes 1000 to 1005 are posted to workerHandler and codes from 2000 to uiHandler.
     * WorkerHandler acts only on MSG_REQUEST_SUGGESTIONS and MSG_PROCESS_POINTERS; any other code
     * reaching it falls to the default case.
     */
    private static final int MSG_REQUEST_SUGGESTIONS = 1000;
    private static final int MSG_RESET_DELAYED = 1001;
    private static final int MSG_PROCESS_POINTERS = 1005;
    private static final int MSG_UPDATE_SUGGESTIONS = 2000;
    private static final int MSG_UPDATE_REQUESTED_SUGGESTIONS = 2001;
    private static final int MSG_REFRESH_SUGGESTIONS = 2005;
    private static final int MSG_UPDATE_CURSOR_POS = 2006;
    private static final int MSG_APPLY_TYPING_SUGGESTION = 2007;
    private static final int MSG_EDITOR_CHANGED = 2008;
    private static final int MSG_CURSOR_CHANGED = 2009;
    private static final int MSG_SWITCH_LANGUAGE = 2010;
    private static final int MSG_ON_RESET = 2011;
    private static final int MSG_ON_FINISH = 2012;

    /**
     * Assigned from outside this class. While it is null, computeSuggestions() returns EMPTY, the
     * -1 pointer path skips its query and getSuggestionMode() returns 0.
     */
    KeyboardLayout keyboard;
    /**
     * Each path that edits text or commits a word sets this to true. handleDelete() sets it back
     * to false only when there was nothing before the cursor to delete.
     */
    boolean inputChanged;
    /**
     * Mirrors willAutoCorrect of the last result applied by handleSuggestionsMessage();
     * onKeyDown() clears it whenever the session is not composing.
     */
    boolean isPredictionShown;
    /**
     * onKeyDown() clears this on any key other than -5, and reset() clears it too. A delete that
     * finds it before the cursor removes all of its chars in one step.
     */
    String pendingWord;
    /**
     * The DictionaryResult returned by commitToWord() for the latest commit. reset(),
     * commitWithSeparator() and commitAutoCorrection() set it to EMPTY, and handleDelete() reads
     * it to decide whether a delete undoes a correction.
     */
    DictionaryResult lastSuggestion;
    /**
     * Recapitalization state used only by handleShift(). It lasts between shift presses, so
     * repeated presses on the same selection keep rotating its case, and reset() clears it.
     */
    RecapitalizeStatus composer;
    private SuggestionEngine suggestionEngine;
    private InputManager inputState;
    /**
     * Each listener is held through a WeakReference, so registering does not keep it alive. The
     * notify loops skip cleared references but never remove them.
     */
    private List<WeakReference<InputListener>> listeners;

    /**
     * uiHandler runs on the thread that built this controller, and workerHandler on the
     * HandlerThread started in the constructor.
     */
    private UiHandler uiHandler;
    private WorkerHandler workerHandler;

    /**
     * Event time of the last space handled by handleSeparator(). onKeyDown() zeroes it for any
     * non-space key and a double-space period zeroes it too, so handleDoubleSpace() only matches
     * two spaces typed back to back.
     */
    private long lastSpaceTimeMillis;
    /**
     * Uptime of the previous onKeyDown(); onKeyDown() uses it to tell whether two deletes came
     * within 200 ms of each other.
     */
    private long lastKeyTimeMillis;
    /**
     * Length of the current run of fast deletes. onKeyDown() zeroes it for any other key or after
     * a gap over 200 ms, and handleDelete() starts removing two chars per press once it passes 20.
     */
    private int consecutiveDeletes = 0;
    /**
     * Incremented on the UI thread whenever suggestions are requested; a SuggestionRequest
     * carrying an older id drops its result.
     */
    private volatile int suggestionRequestId;
    /**
     * onKeyDown() sets this and handleSeparator() clears it after committing a correction;
     * finishKeyPress() reads it.
     */
    private boolean keyPressed;

    InputController(InputManager inputState, SuggestionEngine suggestionEngine) {
        // The thread is started before getLooper() is called, since getLooper() blocks until the
        // thread's looper exists; every WorkerHandler message then runs on that thread.
        HandlerThread handlerThread = new HandlerThread(WorkerHandler.class.getSimpleName());
        handlerThread.start();
        workerHandler = new WorkerHandler(handlerThread.getLooper());
        // UiHandler uses the no-argument Handler constructor, so it binds to the looper of the
        // thread running this constructor, and that thread must have one.
        uiHandler = new UiHandler();
        listeners = new ArrayList<>();
        composer = new RecapitalizeStatus();
        this.inputState = inputState;
        this.suggestionEngine = suggestionEngine;
    }

    private boolean isWordCharacter(int key) {
        // Accepts letters, digits, seven fixed ASCII code points and any OTHER_SYMBOL character.
        // handleDoubleSpace() uses it to decide whether the char before two spaces ends a word.
        return Character.isLetterOrDigit(key) || key == 39 || key == 34 || key == 41 ||
                key == 93 || key == 125 || key == 62 || key == 43
                || (Character.getType(key) == Character.OTHER_SYMBOL);
    }

    /**
     * Runs on the worker thread. Returns EMPTY when suggestions are off, when nothing is composing
     * and bigram prediction is off, or when no keyboard is set; otherwise it queries the engine
     * with an n-gram context built from the session, lastSuggestion and the connection.
     */
    private SuggestedWords computeSuggestions(int lastSelectionStart, int end) {
        SuggestedWords suggestedWords;
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (!settings.isSuggestionsEnabled()) {
            suggestedWords = SuggestedWords.EMPTY;
        } else if (!inputState.latinSession.isComposing() && !settings.isBigramPredictionEnabled()) {
            suggestedWords = SuggestedWords.EMPTY;
        } else if (keyboard == null) {
            suggestedWords = SuggestedWords.EMPTY;
        } else {
            SuggestionContext source = suggestionEngine.createNgramContext(inputState.latinSession, lastSuggestion, inputState.textConnection);
            // The nearby-key array passed to the engine is always empty here; the proximity data
            // comes only from keyboard.getProximityInfo().
            int[] nearbyKeys = new int[0];
            suggestedWords = suggestionEngine
                    .getSuggestions(inputState.latinSession,
                            inputState.textConnection, source, keyboard.getProximityInfo(),
                            nearbyKeys, lastSelectionStart,
                            end);
        }
        return suggestedWords;
    }

    /**
     * Runs on the UI thread with a result built on the worker thread. When willAutoCorrect is set,
     * entry 1 is taken as the auto-correction, so a one-entry list skips setAutoCorrectionWord().
     */
    private void handleSuggestionsMessage(Message msg) {
        SuggestedWords suggestedWords = (SuggestedWords) msg.obj;
        // The list is stored before the auto-correct check, so later commits, strip picks and
        // handleDelete() all see the list being shown.
        inputState.suggestedWords = suggestedWords;
        isPredictionShown = suggestedWords.willAutoCorrect;
        if (suggestedWords.willAutoCorrect) {
            if (suggestedWords.size() > 1) {
                String autoCorrection = suggestedWords.getWord(1);
                inputState.latinSession.setAutoCorrectionWord(autoCorrection);
            }
            // The composing text is replaced with SuggestionStyler's styled form of the typed
            // word. The auto-correction word is not inserted here; commitCorrection() writes it
            // later, when a separator arrives.
            inputState.textConnection.setComposingText(this.styleSuggestion(inputState.latinSession.getTypedWord()), 1);
            KeyboardStats.correctionPending = true;
        }

        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (settings.isSuggestionsEnabled()) {
            for (WeakReference<InputListener> listenerRef : listeners) {
                if (listenerRef.get() != null) {
                    // msg.arg1 is 1 for a SuggestionRequest result from the pointer path, or for a
                    // SuggestionSender result flagged as final; 0 otherwise.
                    listenerRef.get().onSuggestionsUpdated(suggestedWords, msg.arg1 == 1);
                }
            }
        }
    }

    /**
     * Runs on the worker thread for MSG_REQUEST_SUGGESTIONS, with selection bounds 0 and -1. The
     * id is read when the request object is built, so a bump on the UI thread before
     * computeSuggestions() returns makes this result drop.
     */
    private void requestSuggestions() {
        new SuggestionRequest(suggestionRequestId).onSuggestionsReady(
                computeSuggestions(0, -1), false);
    }

    /**
     * Negative key codes are function keys; any code not listed is ignored. -18 and -19 forward a
     * step of -1 and +1 to the listeners' onLanguageSwitched.
     * The language key (-10) steps +1.
     */
    void onKeyEvent(InputEvent inputEvent) {
        switch (inputEvent.keyCode) {
            case -24:
            case -23:
            case -22:
            case -21:
                // Codes -21 to -24 are the four arrow keys; handleSpecialKey() maps each one to a
                // DPAD key event.
                handleSpecialKey(inputEvent);
                break;
            case -10:
            case -19:
                switchLanguage(1);
                break;
            case -18:
                switchLanguage(-1);
                break;
            case -12:
                handleShiftEnter(inputEvent);
                break;
            // -9 and -8 send the previous and next editor actions straight to the connection and
            // count as actions; the composing word is left as it is.
            case -9:
                inputState.textConnection.performEditorAction(EditorInfo.IME_ACTION_PREVIOUS);
                EfficiencyStats.getInstance().actionCount++;
                break;
            case -8:
                inputState.textConnection.performEditorAction(EditorInfo.IME_ACTION_NEXT);
                EfficiencyStats.getInstance().actionCount++;
                break;
            case -7:
                SubtypeSwitcher.getInstance().onVoiceKeyPressed(inputState.service);
                break;
            case -6:
                handleSettingsKey();
                break;
            case -5:
                handleDelete(inputEvent);
                break;
            case -1:
                handleShift();
                break;
            default:
                break;
        }
    }

    /**
     * Only the left and right keys commit the composing word first. The text length is read after
     * commitCorrection(), so the caret is put right after the committed word.
     */
    private void handleSpecialKey(InputEvent inputEvent) {
        // The count covers all four arrow codes, even when the branch below commits nothing.
        EfficiencyStats.getInstance().arrowCount++;
        if (inputEvent.keyCode == -23
                || inputEvent.keyCode == -24) {
            if (inputState.latinSession.isComposing()) {
                commitCorrection("");
                // For example, seven chars read before the cursor give setSelection(7, 7), and a
                // null read gives setSelection(0, 0).
                CharSequence text = inputState.getTextBeforeCursor();
                String merged = "";
                if (text != null) {
                    merged = text.toString();
                }
                this.inputState.textConnection.setSelection(merged.length(), merged.length());
            }
        }
        // Up and down never commit the composing word; their key event is sent with the word still
        // composing.
        if (inputEvent.keyCode == -23) {
            this.inputState.sendKeyPress(KeyEvent.KEYCODE_DPAD_LEFT);
        } else if (inputEvent.keyCode == -24) {
            this.inputState.sendKeyPress(KeyEvent.KEYCODE_DPAD_RIGHT);
        } else if (inputEvent.keyCode == -21) {
            this.inputState.sendKeyPress(KeyEvent.KEYCODE_DPAD_UP);
        } else if (inputEvent.keyCode == -22) {
            this.inputState.sendKeyPress(KeyEvent.KEYCODE_DPAD_DOWN);
        }
    }

    /**
     * Order matters: the delete counters and NONE state are set first, a word whose cursor moved is
     * committed before the composing check, and only the composing branch re-requests suggestions
     * itself.
     */
    private void handleDelete(InputEvent inputEvent) {
        EfficiencyStats.getInstance().deleteCount++;
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // With no composing word and bigram prediction on, the shown predictions are cleared, so
        // StatsLogger.updateSuggestions() at the end sees EMPTY rather than a stale list.
        if (!inputState.latinSession.isComposing() && settings.isBigramPredictionEnabled()
                && inputState.suggestedWords != SuggestedWords.EMPTY) {
            inputState.suggestedWords = SuggestedWords.EMPTY;
        }
        inputState.inputState = InputState.NONE;
        // Any earlier key other than a fast delete zeroed this in onKeyDown(), so the count
        // reflects only the current run of deletes.
        consecutiveDeletes++;
        inputChanged = true;
        if (inputState.latinSession.isCursorMoved()) {
            if (CoreUtils.isEnabled()) {
                recordCorrection("", inputState.latinSession.getTypedWord(), 1);
            }
            commitWithSeparator(inputState.lastSelectionStart);
        }
        if (inputState.latinSession.isComposing()) {
            // A batch word is dropped as a whole. The session is reset, the old word is kept as
            // the committed word, and a non-empty word is unlearned through recordCorrection()
            // type 2.
            if (inputState.latinSession.isBatchInput()) {
                String oldComposing = inputState.latinSession.getTypedWord();
                inputState.latinSession.reset();
                inputState.latinSession.setCommittedWord(oldComposing);
                if (!TextUtils.isEmpty(oldComposing)) {
                    if (CoreUtils.isEnabled()) {
                        recordCorrection("", oldComposing, 2);
                    }
                }
            } else {
                // A word typed key by key instead loses only its last element through
                // deleteLast(), and VoiceInputTracker is told of the backspace.
                inputState.latinSession.deleteLast();
                VoiceInputTracker.getInstance().onBackspace();
            }
            postRequestSuggestions();
            // Rewrites the editor's composing text from the session, so the editor shows whatever
            // getTypedWord() returns after the delete or the reset.
            inputState.textConnection.setComposingText(inputState.latinSession.getTypedWord(), 1);
        } else {
            // The three early-return paths below skip KeyboardStats.onDelete(), updateSuggestions() and
            // refreshSuggestions().
            SpaceRevertStats.onDelete(lastSuggestion);
            // When lastSuggestion.needsCorrection() holds, a delete right after an auto-correction
            // restores the typed word instead of removing one char.
            if (lastSuggestion.needsCorrection()) {
                commitAutoCorrection();
                return;
            } else if (pendingWord != null
                    && inputState.textConnection.isTextBeforeCursor(pendingWord)) {
                inputState.textConnection.deleteSurroundingText(pendingWord.length(), 0);
                pendingWord = null;
                return;
            } else if (inputState.lastSelectionStart != inputState.lastSelectionEnd) {
                // Example: selection 5..9 gives steps 4; the caret moves to 9 and four chars
                // before it are deleted, leaving the caret at 5, which lastSelectionEnd already
                // holds.
                int steps = inputState.lastSelectionEnd - inputState.lastSelectionStart;
                inputState.textConnection.setSelection(inputState.lastSelectionEnd, inputState.lastSelectionEnd);
                inputState.lastSelectionEnd = inputState.lastSelectionStart;

                inputState.textConnection.deleteSurroundingText(steps, 0);
                VoiceInputTracker.getInstance().onDelete(steps);
            } else {
                int curPos = inputState.textConnection.getCodePointBeforeCursor();
                CharSequence leftChar = inputState.textConnection.getTextBeforeCursor(1, 0);
                // With no code point and no text before the cursor there is nothing to delete, so
                // the run counter and inputChanged are rolled back and no stats or suggestions
                // follow.
                if (curPos == -1 && TextUtils.isEmpty(leftChar)) {
                    consecutiveDeletes--;
                    inputChanged = false;
                    return;
                }
                // When the keyboard config reports isTypeNone(), a KEYCODE_DEL key event goes to
                // the editor instead of an edit through the connection.
                if (settings.getKeyboardConfig().isTypeNone()) {
                    inputState.sendKeyPress(KeyEvent.KEYCODE_DEL);
                } else {
                    deleteLastCharacter();
                }
                // After more than 20 fast deletes, each press removes a second character unless
                // getCodePointBeforeCursor() returns -1.
                if (consecutiveDeletes > 20) {
                    // The second deletion always goes through deleteLastCharacter(), even when
                    // isTypeNone() sent a key event for the first.
                    if (inputState.textConnection.getCodePointBeforeCursor() != -1) {
                        deleteLastCharacter();
                    }
                }

                if (settings.isSuggestionsEnabled() && settings.currentLanguageHasSpaces()) {
                    // The word before the cursor is deleted and written back as composing text, so
                    // the next keys edit it as a word. A word "cat" gives a delete of 3, then
                    // setComposingText("cat").
                    CharSequence word = inputState.textConnection.getWordBeforeCursor();
                    if (word != null) {
                        inputState.latinSession.setComposingSequence(word, KeyboardViewHelper.getKeyboard());
                        int wordLen = word.length();
                        inputState.textConnection.deleteSurroundingText(wordLen, 0);
                        inputState.textConnection.setComposingText(String.valueOf(word), 1);
                    }
                }
            }
            // Counted only for deletes in the plain-text branch that get past the three early
            // returns.
            KeyboardStats.onDelete();
        }
        // Reached by the composing branch and by the plain-text branch when it does not return
        // early. The composing branch has already posted a request, so the bump here drops that
        // earlier result if it has not been delivered yet.
        StatsLogger.updateSuggestions(inputState.latinSession, inputState.suggestedWords,
                inputEvent.keyCode);
        refreshSuggestions();
    }

    /**
     * The default step is 2 when the code point before the cursor is supplementary, since such a code point
     * takes two UTF-16 chars. The loop then tries lengths 14 down to 1 and keeps the first, and
     * therefore longest, length that com.d.a.c.b() accepts; if none is accepted the default
     * stands.
     */
    private void deleteLastCharacter() {
        int deleteStep;
        // A -1 from getCodePointBeforeCursor() is not a supplementary code point, so an empty
        // field keeps a step of 1.
        if (Character.isSupplementaryCodePoint(inputState.textConnection.getCodePointBeforeCursor())) {
            deleteStep = 2;
        } else {
            deleteStep = 1;
        }
        // Deletes a whole multi-char sequence at once when the text before the cursor forms one.
        for (int j = 14; j > 0; j--) {
            String charString = String.valueOf(inputState.textConnection.getTextBeforeCursor(j, 0));
            if (com.d.a.c.b(charString)) {
                deleteStep = j;
                break;
            }
        }
        // Example: a supplementary code point before the cursor with no length accepted by the
        // loop deletes 2 units and reports 2 to VoiceInputTracker.
        inputState.textConnection.deleteSurroundingText(deleteStep, 0);
        VoiceInputTracker.getInstance().onDelete(deleteStep);
    }

    private void handleShiftEnter(InputEvent inputEvent) {
        EfficiencyStats.getInstance().enterCount++;
        // Rebuilds the event with 10 as the first argument, keeping the key code, coordinates and
        // repeat flag. The new event then goes through handleKeyInput() without the editor-action
        // lookup that onCodeInput() performs for code point 10.
        inputEvent = InputEvent.create(10, inputEvent.keyCode, null,
                inputEvent.x, inputEvent.y, inputEvent.isKeyRepeat());
        handleKeyInput(inputEvent);
    }

    /**
     * The step covers the corrected word plus lastSuggestion.separator; for a correction "the" and
     * a separator of length 1 the step is 4. lastSuggestion is reset to EMPTY, so the next delete
     * is checked against EMPTY rather than this correction.
     */
    private void commitAutoCorrection() {
        // All three words come from the DictionaryResult of the commit being undone; previousWord
        // may be empty, which skips the unlearn step below.
        String originWord = lastSuggestion.previousWord;
        String typedWord = lastSuggestion.typedWord;
        String correctWord = lastSuggestion.suggestedWord;
        int deleteStep = correctWord.length() + lastSuggestion.separator.length();
        // dismiss auto correct
        StatsLogger.logEvent(correctWord, originWord, typedWord);
        // The correction and its separator are removed first, then the typed word is put back as
        // both the session word and the composing text.
        inputState.textConnection.deleteSurroundingText(deleteStep, 0);
        if (!TextUtils.isEmpty(originWord)
                && !TextUtils.isEmpty(correctWord)) {
            // The unlearn runs only when both words are non-empty. Type 3 is not 1, so
            // recordCorrection() reaches the engine.
            recordCorrection(originWord, correctWord, 3);
        }
        inputState.latinSession.setComposingSequence(typedWord, KeyboardViewHelper.getKeyboard());
        inputState.textConnection.setComposingText(typedWord, 1);
        lastSuggestion = DictionaryResult.EMPTY;
        // New suggestions are requested for the restored word, and CommitStats.recordDelete() then
        // counts the undo.
        postRequestSuggestions();
        CommitStats.recordDelete();
    }

    private void handleKeyInput(InputEvent inputEvent) {
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // Word separators and any OTHER_SYMBOL code point, such as many emoji, take the separator
        // path; every other code point is treated as a character.
        if (settings.isWordSeparator(inputEvent.codePoint) ||
                Character.getType(inputEvent.codePoint) == Character.OTHER_SYMBOL) {
            handleSeparator(inputEvent);
        } else {
            // In PHANTOM state the word from the last pick is committed before the character: a
            // session whose cursor moved goes through commitWithSeparator(), otherwise
            // commitWord("") commits it with no separator.
            if (InputState.PHANTOM == inputState.inputState) {
                if (inputState.latinSession.isCursorMoved()) {
                    if (CoreUtils.isEnabled()) {
                        recordCorrection("", inputState.latinSession.getTypedWord(), 1);
                    }
                    commitWithSeparator(inputState.lastSelectionStart);
                } else {
                    commitWord("");
                }
            }
            handleCharacterInput(inputEvent);
            // The state is set to NONE only after handleCharacterInput() has run, since that
            // method still needs to see PHANTOM to insert the automatic space.
            inputState.inputState = InputState.NONE;
        }
        inputChanged = true;
        // Every key that reaches this method ends with a cursor update and a new suggestion
        // request through refreshSuggestions().
        refreshSuggestions();
    }

    /**
     * With a caret that is not at 0, the caps mode is refreshed and suggestions re-requested. With
     * a selection, the cached bounds are overwritten from composer.getNewCursorStart() and
     * composer.getNewCursorEnd() before each setSelection() call, so they match what was sent.
     */
    private void handleShift() {
        EfficiencyStats.getInstance().shiftCount++;
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (inputState.lastSelectionStart == inputState.lastSelectionEnd
                && inputState.lastSelectionStart != 0) {
            // Only a caret with no selection updates the style; a caret at 0 gets neither this
            // update nor a new suggestion request.
            int suggestionMode = getSuggestionMode();
            inputState.latinSession.setInputStyle(suggestionMode);
            postRequestSuggestions();
        }
        if (inputState.lastSelectionStart != inputState.lastSelectionEnd) {
            // A new recapitalization starts when none is active or when the current selection lies
            // outside the one it covers; otherwise the existing one rotates further.
            if (!composer.isActive() || !composer.contains(
                    inputState.lastSelectionStart, inputState.lastSelectionEnd)) {
                CharSequence selectedText = inputState.textConnection.getSelectedText(0);
                if (TextUtils.isEmpty(selectedText)) {
                    // An empty read of the selected text ends the shift press with no change to
                    // the text or to composer.
                    return;
                }
                composer.start(inputState.lastSelectionStart, inputState.lastSelectionEnd,
                        selectedText.toString(),
                        SubtypeSwitcher.getInstance().getLocale(),
                        settings.getWordSeparators());
                // trim() can shrink the range. If the selection then lies outside it, the editor
                // selection is moved to the trimmed bounds before the text is replaced.
                composer.trim();
                if (!composer.contains(
                        inputState.lastSelectionStart, inputState.lastSelectionEnd)) {
                    inputState.lastSelectionStart = composer.getNewCursorStart();
                    inputState.lastSelectionEnd = composer.getNewCursorEnd();
                    inputState.textConnection.setSelection(inputState.lastSelectionStart,
                            inputState.lastSelectionEnd);
                }
            }
            composer.rotate();
            // The replacement moves the caret to the selection end, deletes wordLen chars before
            // it and commits the rotated string; a selection 4..9 has five chars replaced.
            int wordLen = inputState.lastSelectionEnd - inputState.lastSelectionStart;
            inputState.textConnection.setSelection(inputState.lastSelectionEnd,
                    inputState.lastSelectionEnd);
            inputState.textConnection.deleteSurroundingText(wordLen, 0);
            inputState.textConnection.commitText(composer.getRecapitalizedString(), 0);

            inputState.lastSelectionStart = composer.getNewCursorStart();
            inputState.lastSelectionEnd = composer.getNewCursorEnd();
            // The new range is selected again so that the next shift press finds the same
            // selection, and composer.contains() lets it keep rotating.
            inputState.textConnection.setSelection(inputState.lastSelectionStart,
                    inputState.lastSelectionEnd);
            postCursorUpdate();
        }
    }

    /**
     * addToComposing starts as whether the session is composing, and at the end decides between
     * adding the character to the session and committing it directly.
     */
    private void handleCharacterInput(InputEvent inputEvent) {
        boolean addToComposing = inputState.latinSession.isComposing();
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (InputState.PHANTOM == inputState.inputState) {
            // In PHANTOM state a word connector joins the previous word directly; any other
            // character first gets the automatic space from insertSpaceIfNeeded().
            if (!settings.isWordConnector(inputEvent.codePoint)) {
                insertSpaceIfNeeded();
            }
        }

        if (inputState.latinSession.isCursorMoved()) {
            commitWithSeparator(inputState.lastSelectionStart);
            // After that commit, the character is committed directly unless the check below starts
            // a new word.
            addToComposing = false;
        }

        if (!addToComposing) {
            if (settings.isWordCodePoint(inputEvent.codePoint)
                    || !TextUtils.isEmpty(inputEvent.text)) {
                if (settings.isSuggestionsEnabled()) {
                    // A new word starts only when the caret does not touch an existing word, or
                    // when the language has no spaces. Typing inside a word in a spaced language
                    // commits the character as plain text.
                    if (!inputState.textConnection.isCursorTouchingWord()
                            || !settings.currentLanguageHasSpaces()) {
                        // Example: a letter opens a composing word, while code point 39 or '-' is
                        // committed alone, since neither may start one.
                        boolean startsWord = (39 != inputEvent.codePoint) &&
                                ('-' != inputEvent.codePoint);
                        addToComposing = startsWord;
                        // The session is reset even when startsWord is false, so nothing from an
                        // earlier word is left in it.
                        inputState.latinSession.reset();
                    }
                }
            }
        }

        if (addToComposing) {
            if (inputEvent.codePoint == InputEvent.CODE_OUTPUT_TEXT) {
                if (!TextUtils.isEmpty(inputEvent.text)) {
                    // CODE_OUTPUT_TEXT carries a string. Each UTF-16 char from charAt() is added
                    // with the same x and y.
                    for (int i = 0; i < inputEvent.text.length(); i++) {
                        inputState.latinSession.addCodePoint(inputEvent.text.charAt(i),
                                inputEvent.x, inputEvent.y);
                    }
                }
            } else {
                inputState.latinSession
                        .addCodePoint(inputEvent.codePoint, inputEvent.x, inputEvent.y);
            }
            // The input style is set at the first code point of a word, so the caps mode at the
            // start of the word applies to all of it.
            if (inputState.latinSession.getSize() == 1) {
                int suggestionMode = getSuggestionMode();
                inputState.latinSession.setInputStyle(suggestionMode);
            }
            inputState.textConnection.setComposingText(inputState.latinSession.getTypedWord(), 1);
        } else {
            if (inputEvent.codePoint == InputEvent.CODE_OUTPUT_TEXT) {
                if (!TextUtils.isEmpty(inputEvent.text)) {
                    // Outside a composing word, output text is committed as it is, and a single
                    // code point goes through commitSymbol().
                    inputState.textConnection.commitText(inputEvent.text, 1);
                }
            } else {
                commitSymbol(inputEvent.codePoint);
            }
        }
        StatsLogger.onSuggestionPicked(inputEvent.codePoint);
    }

    /**
     * Order: commit a word whose cursor moved, commit the composing word (corrected or not), insert a phantom
     * space, commit the separator itself, then update the space or punctuation state.
     */
    private void handleSeparator(InputEvent inputEvent) {
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        boolean isSpace = 32 == inputEvent.codePoint;
        // A space typed in a language without spaces only commits the composing word.
        boolean noSpaceNonLatin = isSpace && !settings.currentLanguageHasSpaces()
                && inputState.latinSession.isComposing();
        if (inputState.latinSession.isCursorMoved()) {
            if (CoreUtils.isEnabled()) {
                recordCorrection("", inputState.latinSession.getTypedWord(), 1);
            }
            commitWithSeparator(inputState.lastSelectionStart);
        }
        // A composing word is committed as typed when correction is off or the editor disables
        // auto-correct; otherwise it goes through commitCorrection(), which uses the
        // auto-correction word.
        if (inputState.latinSession.isComposing()) {
            String oldWord = inputState.latinSession.getAutoCorrectionWord();
            String content = inputState.latinSession.getTypedWord();
            if (!settings.isCorrectionEnabled()
                    || inputState.isAutoCorrectDisabled()) {
                String commitKey = StringUtils.newSingleCodePointString(inputEvent.codePoint);
                if (TextUtils.equals(commitKey, " ")) {
                    // The last argument to onSuggestionCommitted() is 4 for a space and 6 for any
                    // other separator, in both branches.
                    SuggestionCommitter.getInstance().onSuggestionCommitted(false,
                            inputState.latinSession,
                            inputState.suggestedWords, 4);
                } else {
                    SuggestionCommitter.getInstance().onSuggestionCommitted(false,
                            inputState.latinSession,
                            inputState.suggestedWords, 6);
                }
                commitWord(commitKey);
            } else {
                // With noSpaceNonLatin the separator is "", so commitCorrection() passes no
                // separator to commitToWord(), and the commitSymbol() below is skipped as well.
                String commitKey = noSpaceNonLatin ? "" : StringUtils.newSingleCodePointString(inputEvent.codePoint);
                if (TextUtils.equals(commitKey, " ")) {
                    SuggestionCommitter.getInstance().onSuggestionCommitted(false,
                            inputState.latinSession,
                            inputState.suggestedWords, 4);
                    StatsLogger.clearSuggestions();

                    // After a space, recordCorrect() counts only when an auto-correction word
                    // exists and differs from the typed word; other separators count the same case
                    // through recordSeparator().
                    if (oldWord != null && !oldWord.equals(content)) {
                        CommitStats.recordCorrect();
                    }
                } else {
                    SuggestionCommitter.getInstance().onSuggestionCommitted(false,
                            inputState.latinSession,
                            inputState.suggestedWords, 6);
                    if (oldWord != null && !content.equals(oldWord)) {
                        CommitStats.recordSeparator();
                    }
                }
                commitCorrection(commitKey);
                // Keeps finishKeyPress() from calling lastSuggestion.invalidate() on the correction just
                // made.
                keyPressed = false;
            }
        }
        if (InputState.PHANTOM == inputState.inputState) {
            // After the word is committed, a PHANTOM state adds the automatic space only before
            // punctuation that is usually preceded by a space.
            if (settings.isUsuallyPrecededBySpace(inputEvent.codePoint)) {
                insertSpaceIfNeeded();
            }
        }
        if (!noSpaceNonLatin) {
            commitSymbol(inputEvent.codePoint);
        }

        // A space sets the state to NONE, then to DOUBLE if handleDoubleSpace() replaced the
        // spaces, or else to WEAK unless the shown list is the very same object as the punctuation
        // list.
        if (inputEvent.codePoint == 32) {
            inputState.inputState = InputState.NONE;
            if (settings.isSuggestionsEnabled()) {
                boolean isDoubleSpace = handleDoubleSpace(inputEvent);
                if (isDoubleSpace) {
                    inputState.inputState = InputState.DOUBLE;
                } else {
                    if (inputState.suggestedWords == null || settings.getSuggestPuncList()
                            != inputState.suggestedWords) {
                        inputState.inputState = InputState.WEAK;
                    }
                }
            }

            lastSpaceTimeMillis = inputEvent.eventTime;
        } else {
            // Example: after "hi " in WEAK state, a ',' from the strip is committed as "hi ,"; the
            // two-char read " ," is deleted and ", " committed, giving "hi, ".
            if (handleSwapPunctuation(inputEvent.codePoint, -2 == inputEvent.x)) {
                CharSequence prevText = inputState.textConnection.getTextBeforeCursor(2, 0);
                if (prevText != null && prevText.length() == 2
                        && prevText.charAt(0) == ' ') {
                    inputState.textConnection.deleteSurroundingText(2, 0);
                    String output = prevText.charAt(1) + " ";
                    inputState.textConnection.commitText(output, 1);
                }
                // SWAP_PUNCTUATION is set whenever the swap check returns true, even when the text
                // before the cursor did not have the shape needed to move anything.
                inputState.inputState = InputState.SWAP_PUNCTUATION;
            } else {
                if (InputState.PHANTOM == inputState.inputState
                        && settings.isUsuallyFollowedBySpace(inputEvent.codePoint)) {
                    inputState.inputState = InputState.PHANTOM;
                } else {
                    inputState.inputState = InputState.NONE;
                }
            }
            // Any separator other than a space clears the shown list, whichever state was chosen
            // above.
            inputState.suggestedWords = SuggestedWords.EMPTY;
        }

        KeyboardStats.onCommit(inputState.service);
    }

    private boolean handleDoubleSpace(InputEvent inputEvent) {
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (!settings.isCorrectionEnabled()) {
            return false;
        }

        if (!settings.isDoubleSpacePeriodEnabled()) {
            return false;
        }

        // Only a space within the timeout of the previous one counts. onKeyDown() resets
        // lastSpaceTimeMillis to 0 for other keys, which leaves a gap as large as the event time.
        if (inputEvent.eventTime - lastSpaceTimeMillis > settings.getDoubleSpacePeriodTimeout()) {
            return false;
        }

        // This runs after the new space was committed, so the last two chars must be the two
        // spaces and the char before them decides; a read of fewer than 3 chars fails.
        CharSequence lastTextDigits = inputState.textConnection.getTextBeforeCursor(4, 0);
        if (lastTextDigits == null) {
            return false;
        }
        int lastBufferLen = lastTextDigits.length();
        if (lastBufferLen < 3) {
            return false;
        }
        if (lastTextDigits.charAt(lastBufferLen - 1) != ' ') {
            return false;
        }
        if (lastTextDigits.charAt(lastBufferLen - 2) != ' ') {
            return false;
        }
        int thirdCharCode;
        if (Character.isSurrogatePair(lastTextDigits.charAt(0), lastTextDigits.charAt(1))) {
            thirdCharCode = Character.codePointAt(lastTextDigits, 0);
        } else {
            thirdCharCode = lastTextDigits.charAt(lastBufferLen - 3);
        }
        // Example: "Hi  " gives 'i' as the char before the spaces, so both spaces are deleted and
        // the sentence separator plus a space is committed. lastSpaceTimeMillis is zeroed first,
        // so a third quick space does not match again.
        if (isWordCharacter(thirdCharCode)) {
            lastSpaceTimeMillis = 0;
            inputState.textConnection.deleteSurroundingText(2, 0);
            int punctuation = settings.getSentenceSeparator();
            // new String(int[], 0, 2) builds the text from two code points, so a supplementary
            // sentence separator stays whole.
            String punctuationWithSpace = new String(new int[]{punctuation,
                    32}, 0, 2);
            inputState.textConnection.commitText(punctuationWithSpace, 1);
            postCursorUpdate();
            return true;
        }
        return false;
    }

    private void commitSymbol(int code) {
        // Clears the strip state in StatsLogger before each single-code-point commit. Separators,
        // the automatic space and characters outside a composing word all use this.
        StatsLogger.clearSuggestionStrip();
        inputState.textConnection.commitText(StringUtils.newSingleCodePointString(code), 1);
    }

    /**
     * Type 1 never reaches the engine. Callers use 1 when a word whose cursor moved is committed, 2 when a
     * composing word is dropped on delete and 3 when an auto-correction is undone.
     */
    void recordCorrection(String origin, String target, int type) {
        if (type != 1) {
            // The n-gram context is built from the session and lastSuggestion at call time, so
            // callers that reset either one first change the context the engine sees.
            suggestionEngine.unlearnFromUserHistory(origin, suggestionEngine.createNgramContext(
                    inputState.latinSession, lastSuggestion,
                    inputState.textConnection), target);
        }
    }

    /**
     * The auto-correction word is the candidate; with no candidate the typed word is committed.
     * The typed word must not be null, since it is dereferenced here.
     */
    void commitCorrection(String separator) {
        String autoCorrection = inputState.latinSession.getAutoCorrectionWord();
        String typedWord = inputState.latinSession.getTypedWord();
        if (autoCorrection == null) {
            autoCorrection = typedWord;
        }
        inputChanged = true;
        // Source 2 marks this as a correction commit; the separator is not written here, since
        // handleSeparator() commits it afterwards through commitSymbol().
        commitSuggestion(autoCorrection, 2, separator);
        refreshSuggestions();
        if (!typedWord.equals(autoCorrection)) {
            KeyboardStats.recordAutoCorrection();
            StatsLogger.flushLog();
            // The offset is the cached lastSelectionEnd minus the typed length. With
            // lastSelectionEnd 10 and typed "teh" corrected to "the", CorrectionInfo gets offset
            // 7, old "teh" and new "the".
            inputState.textConnection.commitCorrection(new CorrectionInfo(inputState.lastSelectionEnd
                    - typedWord.length(), typedWord, autoCorrection));
        }
    }

    /**
     * source is 0 from commitWord, 1 from a strip pick and 2 from a correction. A perfect commit
     * is counted only when the proposal is the typed word and did not come from the strip; fromSuggestion
     * is cleared after every commit.
     */
    private void commitSuggestion(String proposal, int source, String separator) {
        String autoCorrection = inputState.latinSession.getAutoCorrectionWord();
        String typedWord = inputState.latinSession.getTypedWord();
        // A perfect commit means the proposal matches the typed word exactly; a strip pick of that
        // same word is left uncounted through fromSuggestion.
        if (typedWord.equals(proposal)) {
            if (!inputState.fromSuggestion) {
                CommitStats.recordPerfect();
            }
        }
        // The error log gets the auto-correction word, or the typed word when there is none, then
        // the typed word and what was actually committed.
        StatsLogger.logError(autoCorrection == null
                ? typedWord : autoCorrection, typedWord, proposal);
        inputState.textConnection.commitText(proposal, 1);
        // computeCorrection() runs after the proposal is in the editor, so getNthPreviousWord(…,
        // 2) reads text that already includes it.
        String correction = computeCorrection(proposal);
        lastSuggestion = inputState.latinSession.commitToWord(source, proposal,
                separator, correction);
        inputState.fromSuggestion = false;
    }

    /**
     * Returns null for an empty origin, when correction is disabled or when the engine rejects the
     * pair; otherwise returns the text read by textConnection.getNthPreviousWord(), not the origin.
     */
    private String computeCorrection(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return null;
        }
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (!settings.isCorrectionEnabled()) {
            return null;
        }
        String previous = inputState.textConnection.getNthPreviousWord(settings.getWordSeparators(), 2);
        String correction = origin;
        // Lowercased in the subtype's locale only when the word was auto-capitalized with one capital.
        if (inputState.latinSession.isAutoCapitalized()
                && !inputState.latinSession.hasMultipleUpperCase()) {
            correction = origin.toLowerCase(SubtypeSwitcher.getInstance().getLocale());
        }
        SuggestionContext source = suggestionEngine.createNgramContext(inputState.latinSession, lastSuggestion,
                inputState.textConnection);
        // learnWord() gets the word read from the connection, the n-gram context and the possibly
        // lowercased proposal; its boolean decides whether that read word becomes the correction
        // passed to commitToWord().
        if (suggestionEngine.learnWord(previous, source, correction)) {
            return previous;
        } else {
            return null;
        }
    }

    void commitWithSeparator(int newSelectionStart) {
        // Read before latinSession.reset() runs, so the flag reflects the state at entry.
        boolean wasComposing = inputState.latinSession.isComposing();
        inputState.latinSession.reset();
        lastSuggestion = DictionaryResult.EMPTY;
        inputState.textConnection.onCursorMoved(newSelectionStart, wasComposing);
    }

    private class WorkerHandler extends Handler {
        WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the worker thread. Only suggestion requests and pointer batches are handled;
            // every other code falls to the default case and does nothing.
            switch (msg.what) {
                case MSG_REQUEST_SUGGESTIONS:
                    requestSuggestions();
                    break;
                case MSG_PROCESS_POINTERS:
                    handleInputPointers(msg);
                    break;
                default:
                    break;
            }
        }
    }

    void setSuggestionEngine(SuggestionEngine suggestionEngine) {
        // Later requests use the new engine; a worker request that is already running keeps the
        // engine it read.
        this.suggestionEngine = suggestionEngine;
    }

    /** Ends the worker thread when the input service is destroyed; pending work is dropped. */
    void quit() {
        workerHandler.getLooper().quit();
    }

    /**
     * lastIndex travels as arg1; handleInputPointers() treats -1 separately from every other
     * value, for which the request id is bumped here.
     */
    void postInputPointers(InputPointers inputPointers, int lastIndex) {
        // The pointers are stored in the session on the calling thread before the message is sent,
        // so the worker reads the same batch from the session and from msg.obj.
        inputState.latinSession.setInputPointers(inputPointers);
        if (lastIndex != -1) {
            suggestionRequestId++;
        }
        HandlerUtils.sendSingleMessage(workerHandler,
                MSG_PROCESS_POINTERS, lastIndex, inputPointers);
    }

    private void handleInputPointers(Message msg) {
        InputPointers pointers = (InputPointers) msg.obj;
        // With -1 the engine is queried directly with 0 and -1 as bounds, and the request id is
        // neither bumped nor checked. Any other value goes through SuggestionRequest with the id
        // the poster bumped and the pointer flag set.
        if (msg.arg1 == -1) {
            if (keyboard != null) {
                SuggestionContext source =
                        suggestionEngine.createNgramContext(inputState.latinSession, lastSuggestion,
                                inputState.textConnection);
                int[] nearbyKeysForPointer = new int[0];
                SuggestedWords newSuggestions =
                        suggestionEngine.getSuggestions(inputState.latinSession,
                                inputState.textConnection, source, keyboard.getProximityInfo(),
                                nearbyKeysForPointer, 0, msg.arg1);
                // The pointer batch goes along with the result so SuggestionSender can log its
                // coordinates; false marks the result as not final.
                new SuggestionSender(pointers).sendSuggestions(newSuggestions, false);
            }
        } else {
            // Here computeSuggestions() gets msg.arg1 as its end bound, and true makes the UI
            // thread see arg1 == 1 for this result.
            new SuggestionRequest(suggestionRequestId).onSuggestionsReady(
                    computeSuggestions(0, msg.arg1), true);
        }
    }

    /**
     * Routes a pointer-path result to the UI thread. A non-empty top word is applied as the
     * composing text through MSG_APPLY_TYPING_SUGGESTION; an empty result only updates the list
     * through MSG_UPDATE_SUGGESTIONS.
     */
    private class SuggestionSender {
        private InputPointers pointers;

        SuggestionSender(InputPointers pointers) {
            this.pointers = pointers;
        }

        public void sendSuggestions(SuggestedWords suggestedWords, boolean isFinal) {
            String top = suggestedWords.isEmpty() ? null : suggestedWords.getWord(0);
            if (!TextUtils.isEmpty(top)) {
                HandlerUtils.sendMessage(uiHandler,
                        MSG_APPLY_TYPING_SUGGESTION, isFinal ? 1 : 0, suggestedWords);
                // Up to three words, joined by commas with no spaces, are logged together with the
                // pointer coordinates, ids and times.
                StringBuilder builder = new StringBuilder();
                if (!suggestedWords.isEmpty()) {
                    builder.append(suggestedWords.getWord(0));
                    if (suggestedWords.size() > 1) {
                        builder.append("," + suggestedWords.getWord(1));
                    }
                    if (suggestedWords.size() > 2) {
                        builder.append("," + suggestedWords.getWord(2));
                    }
                }
                ReportManager reportManager = ServiceManager.getService(ServiceType.SERVICE_LOG);
                reportManager.logGestureInput(builder.toString(), pointers.getXCoordinates(),
                        pointers.getYCoordinates(), pointers.getPointerIds(), pointers.getTimes());
            } else {
                HandlerUtils.sendMessage(uiHandler,
                        MSG_UPDATE_SUGGESTIONS, isFinal ? 1 : 0, suggestedWords);
            }
        }
    }

    /**
     * Captures the current request id and the start time when built. If still current when the
     * result is ready, it records stats and posts the result to the UI thread with the id in arg2
     * for a second check there.
     */
    private class SuggestionRequest {
        private int requestId;
        private long startTimeMillis;


        SuggestionRequest(int requestId) {
            this.requestId = requestId;
            this.startTimeMillis = SystemClock.elapsedRealtime();
        }

        public void onSuggestionsReady(SuggestedWords suggestedWords, boolean fromPointers) {
            // Results of a superseded request are dropped.
            if (requestId == suggestionRequestId) {
                String buffer = inputState.latinSession.getTypedWord();
                // recordCorrectTotal() counts an auto-correction whose entry 1 fails
                // CommitStats.isPrefix() against the typed buffer.
                if (suggestedWords.willAutoCorrect && suggestedWords.size() > 1) {
                    String prefix = suggestedWords.getInfo(1).word;
                    if (!CommitStats.isPrefix(buffer, prefix)) {
                        CommitStats.recordCorrectTotal();
                    }
                }

                // At most the first three entries are checked. Each entry that passes
                // CommitStats.isPrefix() against the buffer counts toward completions, and each
                // entry from the main_emoji dictionary counts as an emoji shown.
                for (int i = 0; i < 3; i++) {
                    if (i >= suggestedWords.size()) {
                        break;
                    }
                    SuggestedWords.SuggestedWordInfo wordInfo = suggestedWords.getInfo(i);
                    if (CommitStats.isPrefix(buffer, wordInfo.word)) {
                        CommitStats.recordCompleteTotal();
                    }
                    DictionaryType dictionary = (DictionaryType) wordInfo.sourceDictionary;
                    if (dictionary != null && dictionary.mDictType.equals("main_emoji")) {
                        EmojiStats.recordSuggestionShow();
                    }
                }

                // Latency is measured from the moment this request was built, so it includes the
                // engine query and the stats loop above.
                StatsLogger.logSuggestionLatency(startTimeMillis);
                HandlerUtils.sendMessage(uiHandler,
                        MSG_UPDATE_REQUESTED_SUGGESTIONS, fromPointers ? 1 : 0, requestId, suggestedWords, false, 0);
            }
        }
    }

    void postRequestSuggestions() {
        // Runs on the UI thread. Clearing the auto-correction word means that a separator typed
        // before the new result arrives makes commitCorrection() fall back to the typed word.
        CommitStats.hasEvents = false;
        suggestionRequestId++;
        inputState.latinSession.setAutoCorrectionWord(null);
        HandlerUtils.sendSingleMessage(workerHandler,
                MSG_REQUEST_SUGGESTIONS);
    }

    void addListener(InputListener listener) {
        // Duplicates are not checked, so a listener added twice is notified twice.
        this.listeners.add(new WeakReference<InputListener>(listener));
    }

    void postRefreshSuggestions() {
        // Asks the UI thread to run showSpanSuggestions(), which rebuilds the strip from the
        // suggestion spans around the cursor.
        HandlerUtils.sendSingleMessage(uiHandler, MSG_REFRESH_SUGGESTIONS);
    }

    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_SUGGESTIONS:
                    handleSuggestionsMessage(msg);
                    break;
                case MSG_UPDATE_REQUESTED_SUGGESTIONS:
                    // Dropped when a newer request was posted while this result waited in the queue.
                    if (msg.arg2 == suggestionRequestId) {
                        handleSuggestionsMessage(msg);
                    }
                    break;
                case MSG_REFRESH_SUGGESTIONS:
                    // Each case calls a method of the outer class on the UI thread, so listener
                    // callbacks and text-connection edits started here never overlap each other.
                    showSpanSuggestions();
                    break;
                case MSG_UPDATE_CURSOR_POS:
                    updateCursorPosition();
                    break;
                case MSG_APPLY_TYPING_SUGGESTION:
                    applySuggestionMessage(msg);
                    break;
                case MSG_EDITOR_CHANGED:
                    notifyEditorInfoChanged();
                    break;
                case MSG_CURSOR_CHANGED:
                    notifyCursorChanged();
                    break;
                case MSG_SWITCH_LANGUAGE:
                    handleLanguageSwitch(msg);
                    break;
                case MSG_ON_RESET:
                    notifyListenersReset();
                    break;
                case MSG_ON_FINISH:
                    notifyListenersFinish();
                    break;
                default:
                    break;
            }
        }
    }

    private void updateCursorPosition() {
        // Reads at most 1024 chars before the cursor. A null read marks both cached bounds as -1,
        // which makes showSpanSuggestions() skip its work.
        CharSequence textBeforeCursor = this.inputState.textConnection.getTextBeforeCursor(1024, 0);
        if (textBeforeCursor == null) {
            this.inputState.lastSelectionStart = this.inputState.lastSelectionEnd = -1;
        } else {
            int textLength = textBeforeCursor.length();
            // The bounds are replaced when the read is longer than the cached start, or when both
            // are under 1024. A cached start of 5000 with a capped 1024-char read is kept; a
            // cached 10 with a 12-char read becomes 12.
            if (textLength > this.inputState.lastSelectionStart
                    || textLength < 1024 && this.inputState.lastSelectionStart < 1024) {
                this.inputState.lastSelectionStart = textLength;
                this.inputState.lastSelectionEnd = textLength;
            }
        }
    }

    /**
     * Delivers the +1 or -1 step from switchLanguage(), then commits the session and posts a
     * cursor update.
     */
    private void handleLanguageSwitch(Message msg) {
        // The composing text is finished before listeners switch, so the word stays in the editor
        // as typed; the session is then dropped through commitWithSeparator().
        inputState.textConnection.finishComposingText();
        for (WeakReference<InputListener> listenerRef : listeners) {
            if (listenerRef.get() != null) {
                listenerRef.get().onLanguageSwitched(msg.arg1);
            }
        }
        commitWithSeparator(inputState.lastSelectionStart);
        postCursorUpdate();
    }

    private void notifyEditorInfoChanged() {
        for (WeakReference<InputListener> listenerRef : listeners) {
            if (listenerRef.get() != null) {
                // Each listener gets the editor's current EditorInfo together with
                // inputState.isRestarting().
                listenerRef.get().onEditorInfoChanged(inputState.service.getCurrentInputEditorInfo(),
                        inputState.isRestarting());
            }
        }
    }

    private void notifyCursorChanged() {
        // Read once before the loop, so every listener gets the same caps mode and suggestion
        // index.
        int mode = inputState.getCursorCapsMode();
        int count = inputState.getSuggestionIndex();
        for (WeakReference<InputListener> listenerRef : listeners) {
            if (listenerRef.get() != null) {
                listenerRef.get().onCursorChanged(mode, count);
            }
        }
    }

    private void notifyListenersReset() {
        for (WeakReference<InputListener> listenerRef : listeners) {
            if (listenerRef.get() != null) {
                listenerRef.get().onReset();
            }
        }
    }

    private void notifyListenersFinish() {
        for (WeakReference<InputListener> listenerRef : listeners) {
            if (listenerRef.get() != null) {
                listenerRef.get().onFinish();
            }
        }
    }

    private void refreshSuggestions() {
        // The cursor update is posted to the UI thread first, and then the suggestion request is
        // posted to the worker.
        postCursorUpdate();
        postRequestSuggestions();
    }

    private void applySuggestionMessage(Message msg) {
        SuggestedWords suggestedWords = (SuggestedWords) msg.obj;
        String word = suggestedWords.isEmpty() ? null : suggestedWords.getWord(0);
        // The batch edit groups the automatic space, any committed phrase prefix and the new
        // composing text into one editor update.
        inputState.textConnection.beginBatchEdit();
        if (InputState.PHANTOM == inputState.inputState) {
            insertSpaceIfNeeded();
        }

        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (settings.isPhraseGestureEnabled()) {
            // Everything up to the last space is committed; the last word stays composing.
            int lastSpace = word.lastIndexOf(32) + 1;
            // Example: "see you later" commits "see you " and composes "later"; a word with no
            // space has lastSpace 0 and is composed whole.
            if (lastSpace != 0) {
                inputState.textConnection.commitText(word.substring(0, lastSpace), 1);
            }
            word = word.substring(lastSpace);
            inputState.latinSession.setTypedWord(word);
            inputState.textConnection.setComposingText(word, 1);
        } else {
            inputState.latinSession.setTypedWord(word);
            inputState.textConnection.setComposingText(word, 1);
        }

        inputChanged = true;
        inputState.textConnection.endBatchEdit();
        inputState.suggestedWords = suggestedWords;
        // PHANTOM after a gesture word means the next character or strip pick gets an automatic
        // space first.
        inputState.inputState = InputState.PHANTOM;
        if (settings.isSuggestionsEnabled()) {
            for (WeakReference<InputListener> listenerRef : listeners) {
                if (listenerRef.get() != null) {
                    listenerRef.get().onSuggestionsUpdated(suggestedWords, msg.arg1 == 1);
                }
            }
        }
    }

    /**
     * Code point 10 in SWAP_PUNCTUATION state calls removeTrailingSpace() and returns false.
     * Otherwise a swap needs a WEAK or SWAP_PUNCTUATION state and a key from the strip (the caller
     * passes x == -2): true for punctuation usually followed by a space, false for punctuation
     * usually preceded by one, and removeTrailingSpace() for anything else.
     */
    private boolean handleSwapPunctuation(int code, boolean isFromSuggestionStrip) {
        if (10 == code && InputState.SWAP_PUNCTUATION == inputState.inputState) {
            inputState.textConnection.removeTrailingSpace();
            return false;
        }
        if (((InputState.WEAK == inputState.inputState) || (InputState.SWAP_PUNCTUATION == inputState.inputState))
                && isFromSuggestionStrip) {
            KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
            if (settings.isUsuallyPrecededBySpace(code)) {
                return false;
            }
            if (settings.isUsuallyFollowedBySpace(code)) {
                return true;
            }
            // Any other punctuation picked from the strip in these states has the trailing space
            // removed and returns false, so the caller does not swap.
            inputState.textConnection.removeTrailingSpace();
        }
        return false;
    }

    private CharSequence styleSuggestion(String word) {
        return SuggestionStyler.style(inputState.service, word);
    }

    void commitWord(String separator) {
        // Commits the typed word as it stands, with source 0, only when composing and non-empty.
        // The separator is passed only to commitToWord() and is not written by this method.
        if (inputState.latinSession.isComposing()) {
            String word = inputState.latinSession.getTypedWord();
            if (word.length() > 0) {
                commitSuggestion(word, 0, separator);
                refreshSuggestions();
            }
        }
    }

    void reset() {
        // Clears the delete run, the request id, pendingWord, composer and lastSuggestion. It then
        // posts MSG_RESET_DELAYED to the worker and MSG_EDITOR_CHANGED to the UI thread, so
        // listeners get the current EditorInfo.
        this.consecutiveDeletes = 0;

        suggestionRequestId = 0;
        pendingWord = null;
        composer.reset();
        lastSuggestion = DictionaryResult.EMPTY;
        HandlerUtils.sendMessage(workerHandler,
                MSG_RESET_DELAYED, 0, 0, null, true, 500);
        HandlerUtils.sendSingleMessage(uiHandler, MSG_EDITOR_CHANGED);
    }

    void insertSpaceIfNeeded() {
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (settings.shouldInsertSpacesAutomatically()) {
            // A space is committed only when automatic spaces are on, the language uses spaces and
            // UrlUtils does not judge the text before the cursor to be a URL.
            if (settings.currentLanguageHasSpaces() && !UrlUtils.looksLikeUrl(inputState.getTextBeforeCursor())) {
                commitSymbol(32);
            }
        }
    }

    int getSuggestionMode() {
        // Example: elementId 1 keeps mode 1, 3 or 4 give 3, 2 gives 5 before the caps check, and
        // any other id gives 0.
        int mode = 1;
        if (keyboard == null) {
            mode = 0;
        } else {
            // Maps the keyboard's shift state to a caps mode.
            int elementId = keyboard.id.elementId;
            if (elementId == 3 || elementId == 4) {
                mode = 3;
            } else if (elementId != 1) {
                if (elementId == 2) {
                    mode = 5;
                } else {
                    mode = 0;
                }
            }
        }
        if (mode == 5) {
            int capsState = inputState.getCursorCapsMode();
            // Mode 5 is refined by the cursor caps mode: the 0x1000 bit gives 7, any other
            // non-zero value stays 5 and 0 gives 0.
            if ((capsState & 0x1000) != 0) {
                mode = 7;
            } else if (capsState != 0) {
                mode = 5;
            } else {
                mode = 0;
            }
        }
        return mode;
    }

    void removeListener(InputListener listener) {
        // Only the first reference whose referent is the same object is removed; cleared
        // references remain in the list.
        for (Iterator<WeakReference<InputListener>> iterator = listeners.iterator();
             iterator.hasNext(); ) {
            if (iterator.next().get() == listener) {
                iterator.remove();
                return;
            }
        }
    }

    void onCodeInput(InputEvent inputEvent) {
        // Code point 10 counts as an action even when it falls through to handleKeyInput().
        if (inputEvent.codePoint == 10) {
            EfficiencyStats.getInstance().actionCount++;
            EditorInfo editorInfo = inputState.service.getCurrentInputEditorInfo();
            int enterAction = EditorInfoUtils.getEnterAction(editorInfo);
            if (EditorInfoUtils.ACTION_CUSTOM == enterAction) {
                inputState.textConnection.performEditorAction(editorInfo.actionId);
            } else if (EditorInfo.IME_ACTION_NONE != enterAction) {
                inputState.textConnection.performEditorAction(enterAction);
                // Listeners are reset only after a built-in editor action, not after a custom one.
                HandlerUtils.sendMessage(uiHandler, MSG_ON_RESET);
            } else {
                // With no enter action, code point 10 is handled like any other typed code point
                // through handleKeyInput().
                handleKeyInput(inputEvent);
            }
        } else {
            handleKeyInput(inputEvent);
        }
    }

    /**
     * Callbacks for the strip. onSuggestionPicked() commits the chosen word with source 1, and
     * onTextPicked() adds text to the user dictionary.
     */
    InputCallback inputCallback = new InputCallback() {
        @Override
        public void onSuggestionPicked(int reason, SuggestedWords.SuggestedWordInfo suggestionInfo) {
            EfficiencyStats.getInstance().recordType();
            // Only the first matching branch is counted: CommitStats.isPrefix() of the typed word
            // and the pick, then a reason-1 pick that differs from the typed word while
            // auto-correct was pending, then any pick while hasEvents is set.
            if (CommitStats.isPrefix(inputState.latinSession.getTypedWord(), suggestionInfo.word)) {
                CommitStats.recordComplete();
            } else if (reason == 1 && inputState.suggestedWords.willAutoCorrect
                    && !suggestionInfo.word.equals(inputState.latinSession.getTypedWord())) {
                CommitStats.recordClick();
            } else if (CommitStats.hasEvents) {
                CommitStats.recordSuggestClick();
            }

            if (suggestionInfo.sourceDictionary != null
                    && ((DictionaryType) suggestionInfo.sourceDictionary).mDictType.equals("main_emoji")) {
                EmojiStats.recordSuggestionClick();
            }

            KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
            // The batch edit groups the automatic space and the commit into one editor update.
            inputState.textConnection.beginBatchEdit();
            if (InputState.PHANTOM == inputState.inputState) {
                // The space is added only before a non-empty word from a dictionary while isBatchInput() is
                // false, and not before a separator unless that separator is usually preceded by a
                // space.
                if (suggestionInfo.word.length() > 0
                        && !inputState.latinSession.isBatchInput() && suggestionInfo.sourceDictionary != null) {
                    int code = Character.codePointAt(suggestionInfo.word, 0);
                    if (!settings.isWordSeparator(code)
                            || settings.isUsuallyPrecededBySpace(code)) {
                        insertSpaceIfNeeded();
                    }
                }
            }
            inputChanged = true;
            // The separator is "", so only the word is committed. The PHANTOM state set after it
            // gives the next character its automatic space.
            commitSuggestion(suggestionInfo.word, 1, "");
            inputState.textConnection.endBatchEdit();
            inputState.inputState = InputState.PHANTOM;
            // For kinds 0 or 10 that the engine lacks while a user dictionary exists, listeners
            // get onWordCommitted() and the refresh is skipped; any other pick refreshes and
            // counts through recordSuggestTotal().
            boolean isKindOfTarget = suggestionInfo.isKindOf(0) || suggestionInfo.isKindOf(10);
            if (isKindOfTarget && !suggestionEngine.hasWord(suggestionInfo.word) && suggestionEngine.hasUserDictionary()) {
                for (WeakReference<InputListener> listenerRef : listeners) {
                    if (listenerRef.get() != null) {
                        listenerRef.get().onWordCommitted(suggestionInfo.word);
                    }
                }
            } else {
                refreshSuggestions();
                CommitStats.recordSuggestTotal();
            }

            KeyboardStats.onCommit(inputState.service);

        }

        @Override
        public void onTextPicked(String text) {
            if (!TextUtils.isEmpty(text)) {
                // The picked text is lowercased with the locale from SubtypeSwitcher.getInstance().getLocale() when
                // CapsModeUtils.isShiftStyle() accepts lastSuggestion.inputStyle.
                String content = (com.android.inputmethod.latin.utils.CapsModeUtils.isShiftStyle(lastSuggestion.inputStyle))
                        ? text.toLowerCase(SubtypeSwitcher.getInstance().getLocale()) : text;
                suggestionEngine.addUserWord(content);
            }
        }
    };

    void onKeyDown(InputEvent inputEvent) {
        // Example: deletes at 0, 150 and 300 ms keep the run; a delete at 550 ms is over 200 ms
        // later, so the counter is zeroed before handleDelete() adds 1.
        long currentTimeMillis = SystemClock.uptimeMillis();
        if (-5 != inputEvent.keyCode
                || currentTimeMillis - this.lastKeyTimeMillis > 200) {
            this.consecutiveDeletes = 0;
        }

        this.lastKeyTimeMillis = currentTimeMillis;
        // Any key but a space zeroes lastSpaceTimeMillis, so two spaces must follow each other
        // directly to form a double space.
        if (inputEvent.codePoint != 32) {
            this.lastSpaceTimeMillis = 0;
        }
        if (-5 != inputEvent.keyCode) {
            this.pendingWord = null;
        }
        if (!this.inputState.latinSession.isComposing()) {
            this.isPredictionShown = false;
        }

        // Set for every key, so finishKeyPress() invalidates lastSuggestion unless
        // handleSeparator() cleared the flag during this key.
        this.keyPressed = true;
    }

    /**
     * Skipped after handleSeparator() committed a correction, which clears keyPressed, and for key
     * codes -1, -2 and -3.
     */
    void finishKeyPress(InputEvent inputEvent) {
        if (keyPressed && inputEvent.keyCode != -1
                && inputEvent.keyCode != -2
                && inputEvent.keyCode != -3) {
            this.lastSuggestion.invalidate();
        }
    }

    void postCursorUpdate() {
        // Listeners receive the caps mode and suggestion index on the UI thread through
        // notifyCursorChanged().
        HandlerUtils.sendSingleMessage(uiHandler, MSG_CURSOR_CHANGED);
    }

    private void switchLanguage(int step) {
        EfficiencyStats.getInstance().languageCount++;
        // The step travels as arg1 to handleLanguageSwitch() on the UI thread; the language count
        // is updated before the message is sent.
        HandlerUtils.sendMessage(uiHandler,
                MSG_SWITCH_LANGUAGE, step);
    }

    private void handleSettingsKey() {
        EfficiencyStats.getInstance().settingCount++;
        // The settings key only counts the press and asks listeners to finish through
        // MSG_ON_FINISH.
        HandlerUtils.sendMessage(uiHandler, MSG_ON_FINISH);
    }

    /**
     * Runs only for languages with spaces, with a caret of 0 or more (no selection), and when
     * isCursorTouchingWord() is true. The word must start with a word code point other than 39
     * or '-'.
     */
    private void showSpanSuggestions() {
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (settings.currentLanguageHasSpaces()) {
            if (inputState.lastSelectionStart == inputState.lastSelectionEnd && inputState.lastSelectionStart >= 0) {
                if (this.inputState.textConnection.isCursorTouchingWord()) {
                    TextRange spans = this.inputState.textConnection.getWordRangeAtCursor(settings.getWordSeparators(), 0);
                    if (spans != null) {
                        if (spans.length() > 0) {
                            int cursor = spans.getCharsBeforeCursor();
                            // cursor is the caret's offset inside the word; with the caret at 12,
                            // an offset of 3 and a length of 2, setComposingRegion()
                            // receives 9 and 14.
                            if (cursor <= this.inputState.lastSelectionStart) {
                                int length = spans.getCharsAfterCursor();
                                // The list collects candidates from the SuggestionSpans that
                                // getWordRangeAtCursor() found around the caret.
                                ArrayList<SuggestedWords.SuggestedWordInfo> list = com.android.inputmethod.latin.utils.CollectionUtils.newArrayList();
                                String rawWord = spans.word.toString();
                                int firstWordCodePoint = rawWord.codePointAt(0);
                                if (settings.isWordCodePoint(firstWordCodePoint) && 39 != firstWordCodePoint && '-' != firstWordCodePoint) {
                                    int id = 0;
                                    for (SuggestionSpan suggestionSpan : spans.getSuggestionSpans()) {
                                        String[] suggestions = suggestionSpan.getSuggestions();
                                        for (String suggestion : suggestions) {
                                            // Each suggestion takes the next id even when it is
                                            // skipped for matching the raw word, so spans with
                                            // "foo", the raw word and "bar" give scores 17 and 15.
                                            ++id;
                                            if (!TextUtils.equals(suggestion, rawWord)) {
                                                SuggestedWords.SuggestedWordInfo wordInfo = new SuggestedWords.SuggestedWordInfo(suggestion, "",
                                                        18 - id, 9,
                                                        DictionaryType.DICTIONARY_RESUMED,
                                                        -1,
                                                        -1);
                                                list.add(wordInfo);
                                            }
                                        }
                                    }
                                    this.inputState.latinSession.setComposingSequence(rawWord, this.keyboard);
                                    // The caret offset is converted from UTF-16 chars to code
                                    // points before it is given to the session.
                                    this.inputState.latinSession.setCursorPosition(rawWord.codePointCount(0, cursor));
                                    this.inputState.textConnection.setComposingRegion(this.inputState.lastSelectionStart - cursor, this.inputState.lastSelectionEnd + length);
                                    StatsLogger.setTypedWord(this.inputState.latinSession.getTypedWord());
                                    // With no span candidates the engine is asked for suggestions
                                    // instead; otherwise the span list is shown directly and
                                    // stored as inputState.suggestedWords.
                                    if (list.isEmpty()) {
                                        postRequestSuggestions();
                                    } else {
                                        SuggestedWords suggestedWords = new SuggestedWords(list, true, false, false, false, false);
                                        this.inputState.suggestedWords = suggestedWords;
                                        for (WeakReference<InputListener> listenerRef : listeners) {
                                            if (listenerRef.get() != null) {
                                                listenerRef.get().onSuggestionsUpdated(suggestedWords, false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
