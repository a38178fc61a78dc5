/*
 * Wraps the editor's InputConnection and keeps a small model of it. expectedCursor is where the
 * cursor should be after this class's own edits, and composingStart and composingLength track the
 * composing region. Each method fetches the connection afresh, so a change of editor or override
 * takes effect on the next call. commitText, setComposingText, deleteSurroundingText and
 * setSelection update the model; key-up events and setInputConnection reset it to unknown, and
 * knownCursor then reads the editor before the next edit. The read helpers walk by code points, so
 * surrogate pairs stay whole.
 */
package com.bralerix.inputmethod.keyboard.dispatch;

import android.inputmethodservice.InputMethodService;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.SuggestionSpan;
import android.view.KeyEvent;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.utils.TextRange;
import com.nordara.inputmethod.NgramContext;

import java.util.ArrayList;

/**
 * The text connection of the editor being typed into. It is the service's current input
 * connection unless one was set with setInputConnection; setInputConnection(null) goes back to the
 * service's own. Every edit also moves the cursor position this session expects next, so the
 * selection updates caused by its own edits can be told from moves made elsewhere.
 */
public class InputSession {
    /**
     * The largest window, in chars, read before or after the cursor.
     */
    private static final int LOOKBACK = 1024;

    private final InputMethodService service;
    /**
     * Set through setInputConnection; while it is null, the service's current connection is used.
     */
    private InputConnection overrideConnection;
    /** The connection in use; refreshed on every access. */
    public InputConnection inputConnection;

    /**
     * Never goes below 0: endBatchEdit only decrements it when it is positive.
     */
    private int batchDepth;
    /** Where the cursor is expected after this session's edits; -1 when unknown. */
    private int expectedCursor = -1;
    /** Start of the composing text in the editor; -1 when nothing is composing. */
    private int composingStart = -1;
    /**
     * Length in chars of the composing text; it is 0 whenever composingStart is -1.
     */
    private int composingLength;

    public InputSession(InputMethodService service) {
        this.service = service;
    }

    public InputConnection getInputConnection() {
        InputConnection ic = overrideConnection;
        // The override wins; the service is asked only when no override is set, and a null service
        // gives null.
        if (ic == null && service != null) {
            ic = service.getCurrentInputConnection();
        }
        inputConnection = ic;
        return ic;
    }

    /** null goes back to the service's own connection. */
    public void setInputConnection(InputConnection connection) {
        overrideConnection = connection;
        // A new connection may belong to another editor, so the cursor and composing model go back
        // to unknown.
        expectedCursor = -1;
        composingStart = -1;
        composingLength = 0;
        // Refreshes the public inputConnection field at once.
        getInputConnection();
    }

    /** Reads the cursor from the editor when it is not known yet. */
    private int knownCursor(InputConnection ic) {
        // Reads the editor only while the position is unknown; once set, the value is kept until
        // something resets it.
        if (expectedCursor < 0 && ic != null) {
            ExtractedText extracted = ic.getExtractedText(new ExtractedTextRequest(), 0);
            if (extracted != null && extracted.selectionStart >= 0) {
                // selectionStart is relative to the extracted text, so startOffset is added:
                // offset 100 plus 5 gives 105.
                expectedCursor = extracted.startOffset + extracted.selectionStart;
            } else {
                CharSequence before = ic.getTextBeforeCursor(LOOKBACK, 0);
                // The fallback takes the length of the text before the cursor, at most LOOKBACK,
                // as the position; a null read leaves it unknown.
                expectedCursor = before == null ? -1 : before.length();
            }
        }
        return expectedCursor;
    }

    public void beginBatchEdit() {
        InputConnection ic = getInputConnection();
        // Counted even without a connection, so begin and end calls stay paired.
        batchDepth++;
        if (ic != null) {
            ic.beginBatchEdit();
        }
    }

    public void endBatchEdit() {
        InputConnection ic = getInputConnection();
        if (batchDepth > 0) {
            batchDepth--;
        }
        if (ic != null) {
            ic.endBatchEdit();
        }
    }

    public void sendKeyEvent(KeyEvent event) {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.sendKeyEvent(event);
        }
        // Reset only on key up, so it happens once per press.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // The editor decides what a key does to the text; the position is read again later.
            expectedCursor = -1;
            composingStart = -1;
            composingLength = 0;
        }
    }

    public void commitText(CharSequence text, int newCursorPosition) {
        InputConnection ic = getInputConnection();
        if (ic == null || text == null) {
            return;
        }
        int cursor = knownCursor(ic);
        // A commit replaces the composing text, so the new text starts where composing started;
        // with nothing composing it goes in at the cursor.
        int start = composingStart >= 0 ? composingStart : cursor;
        ic.commitText(text, newCursorPosition);
        if (start >= 0) {
            // Composing 'hel' at 10 and committing 'hello' makes the expected cursor 15.
            expectedCursor = start + text.length();
        }
        // A commit ends composing in the editor, so the model drops it too.
        composingStart = -1;
        composingLength = 0;
    }

    public void setComposingText(CharSequence text, int newCursorPosition) {
        InputConnection ic = getInputConnection();
        if (ic == null || text == null) {
            return;
        }
        int cursor = knownCursor(ic);
        // Replacing existing composing text keeps its start; only the first setComposingText of a
        // word takes the cursor as the start.
        int start = composingStart >= 0 ? composingStart : cursor;
        ic.setComposingText(text, newCursorPosition);
        if (start >= 0) {
            composingStart = start;
            composingLength = text.length();
            // With start 10 and text 'wor', composing covers 10 to 13 and the cursor is expected
            // at 13.
            expectedCursor = start + text.length();
        }
    }

    public void finishComposingText() {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.finishComposingText();
        }
        // The cursor expectation stays, since finishing composing does not move the cursor.
        composingStart = -1;
        composingLength = 0;
    }

    /**
     * True when a selection update that starts at newStart is the one this session's own edits
     * led to.
     */
    public boolean isExpectedSelectionUpdate(int lastStart, int newStart) {
        // While the expectation is unknown (-1), every update counts as unexpected.
        return expectedCursor >= 0 && newStart == expectedCursor;
    }

    /**
     * The cursor went to newCursor by a move made elsewhere: forget the composing text, and tell
     * the editor to finish it when finishComposing is set.
     */
    public void onCursorMoved(int newCursor, boolean finishComposing) {
        if (finishComposing) {
            InputConnection ic = getInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
        }
        // The reported position becomes the new expectation, so the next edit needs no read from
        // the editor.
        expectedCursor = newCursor;
        composingStart = -1;
        composingLength = 0;
    }

    /** The code point before the cursor, or -1 when there is none. */
    public int getCodePointBeforeCursor() {
        // Two chars are enough for one code point, which is at most a surrogate pair.
        CharSequence before = getTextBeforeCursor(2, 0);
        if (TextUtils.isEmpty(before)) {
            return -1;
        }
        // codePointBefore joins a surrogate pair, so an emoji gives its full code point and not
        // its low surrogate.
        return Character.codePointBefore(before, before.length());
    }

    /**
     * The caps mode at the cursor for the editor's input type. With a phantom space pending the
     * mode is the one after that space.
     */
    public int getCursorCapsMode(int inputType, boolean phantom) {
        // InputType.TYPE_NULL is 0, and it never gets caps.
        if (inputType == 0) {
            return 0;
        }
        CharSequence before = getTextBeforeCursor(LOOKBACK, 0);
        String text = before == null ? "" : before.toString();
        // The pending phantom space is not in the editor yet, so it is added here: 'Hi.' becomes
        // 'Hi. ', which TextUtils.getCapsMode can read as a sentence start.
        if (phantom && text.length() > 0 && !Character.isWhitespace(text.charAt(text.length() - 1))) {
            text = text + " ";
        }
        return TextUtils.getCapsMode(text, text.length(), inputType);
    }

    public CharSequence getTextBeforeCursor(int length, int flags) {
        InputConnection ic = getInputConnection();
        return ic == null ? null : ic.getTextBeforeCursor(length, flags);
    }

    public CharSequence getTextAfterCursor() {
        InputConnection ic = getInputConnection();
        return ic == null ? null : ic.getTextAfterCursor(LOOKBACK, 0);
    }

    public CharSequence getSelectedText(int flags) {
        InputConnection ic = getInputConnection();
        return ic == null ? null : ic.getSelectedText(flags);
    }

    /**
     * The words before the cursor as a context: n = 1 takes the word right before the cursor as
     * previous word, n = 2 skips one word (the one being composed) first. No word gives a context
     * without words; a sentence end in between gives the start of a sentence.
     */
    public NgramContext getWordAroundCursor(String separators, int n) {
        String[] words = previousWords(separators, n);
        if (words == null) {
            // null from previousWords (no text or too few words) and an empty array (sentence
            // start) lead to different contexts.
            return NgramContext.create(0);
        }
        if (words.length == 0) {
            return NgramContext.DEFAULT;
        }
        // Nearest word first: with 'I like to' and n = 1, the context holds to, then like.
        NgramContext.WordInfo[] infos = new NgramContext.WordInfo[words.length];
        for (int i = 0; i < words.length; i++) {
            infos[i] = new NgramContext.WordInfo(words[i]);
        }
        return new NgramContext(infos);
    }

    /**
     * Up to two words before the cursor, nearest first, after skipping n - 1 words. An empty
     * array means a sentence ends right before them, null that there is no word at all.
     */
    private String[] previousWords(String separators, int n) {
        // Only the last 256 chars are scanned, so words further back are not found.
        CharSequence before = getTextBeforeCursor(256, 0);
        if (TextUtils.isEmpty(before)) {
            return null;
        }
        String text = before.toString();
        ArrayList<String> tokens = new ArrayList<>();
        ArrayList<Boolean> sentenceEndAfter = new ArrayList<>();
        int i = text.length();
        boolean sentenceEnd = false;
        // Walks backward by code points. Separators are skipped, and the run counts as a sentence
        // end when it holds '.', '!', '?' or a newline.
        while (i > 0) {
            int cp = text.codePointBefore(i);
            if (isSeparator(cp, separators)) {
                if (cp == '.' || cp == '!' || cp == '?' || cp == '\n') {
                    sentenceEnd = true;
                }
                i -= Character.charCount(cp);
                continue;
            }
            int end = i;
            while (i > 0 && !isSeparator(text.codePointBefore(i), separators)) {
                i -= Character.charCount(text.codePointBefore(i));
            }
            tokens.add(text.substring(i, end));
            // Records whether a sentence end lies between this word and the next one nearer the
            // cursor (or the cursor itself).
            sentenceEndAfter.add(sentenceEnd);
            sentenceEnd = false;
            // Stops once n + 1 words are found: the n - 1 to skip plus up to two to return.
            if (tokens.size() >= n + 1) {
                break;
            }
        }
        int first = n - 1;
        // Fewer than n words leaves nothing after the skip; n = 2 with only 'hello' before the
        // cursor gives null.
        if (first >= tokens.size()) {
            return null;
        }
        ArrayList<String> result = new ArrayList<>();
        for (int k = first; k < tokens.size() && result.size() < 2; k++) {
            // A sentence end after a word cuts the context there. With '.' among the separators,
            // 'Hi. you' and n = 1 give only you; 'Hi. ' gives an empty array, the sentence start.
            if (sentenceEndAfter.get(k)) {
                break;
            }
            result.add(tokens.get(k));
        }
        return result.toArray(new String[0]);
    }

    /**
     * Whitespace always separates; an apostrophe never does, even when it is listed, so don't
     * stays one word.
     */
    private static boolean isSeparator(int codePoint, String separators) {
        return Character.isWhitespace(codePoint)
                || (separators != null && separators.indexOf(codePoint) >= 0 && codePoint != '\'');
    }

    /** True when the text before the cursor ends with text. */
    public boolean isTextBeforeCursor(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Reads exactly text.length() chars; a shorter result means no match.
        CharSequence before = getTextBeforeCursor(text.length(), 0);
        return before != null && TextUtils.equals(before, text);
    }

    public void commitCorrection(CorrectionInfo correctionInfo) {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.commitCorrection(correctionInfo);
        }
    }

    /** The n-th word before the cursor as a string (see getWordAroundCursor), or null. */
    public String getNthPreviousWord(String separators, int n) {
        String[] words = previousWords(separators, n);
        // Both null and the sentence-start case give null here.
        return words == null || words.length == 0 ? null : words[0];
    }

    /** Performs an editor action such as EditorInfo.IME_ACTION_NEXT. */
    public void performEditorAction(int editorAction) {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.performEditorAction(editorAction);
        }
    }

    /** Deletes before characters before and after characters after the cursor. */
    public void deleteSurroundingText(int before, int after) {
        InputConnection ic = getInputConnection();
        if (ic == null) {
            return;
        }
        // The position is read before the delete, because the editor's cursor changes afterwards.
        int cursor = knownCursor(ic);
        ic.deleteSurroundingText(before, after);
        if (cursor >= 0) {
            // Only before moves the cursor, since after removes text to its right. The result is
            // clamped at 0: cursor 2 minus 5 gives 0.
            expectedCursor = Math.max(0, cursor - before);
        }
        // Composing text reaching past the new cursor has been cut into, so the model forgets it.
        if (composingStart >= 0 && expectedCursor < composingStart + composingLength) {
            composingStart = -1;
            composingLength = 0;
        }
    }

    /** The word around the cursor and the suggestion spans on it, or null. */
    public TextRange getWordRangeAtCursor(String separators, int unused) {
        InputConnection ic = getInputConnection();
        if (ic == null) {
            return null;
        }
        // GET_TEXT_WITH_STYLES keeps the spans, so the suggestion spans on the word can be read.
        CharSequence before = ic.getTextBeforeCursor(LOOKBACK, InputConnection.GET_TEXT_WITH_STYLES);
        CharSequence after = ic.getTextAfterCursor(LOOKBACK, InputConnection.GET_TEXT_WITH_STYLES);
        if (before == null || after == null) {
            return null;
        }
        int start = before.length();
        // The word is grown back, then forward, to the nearest separator on each side, by code
        // points.
        while (start > 0 && !isSeparator(Character.codePointBefore(before, start), separators)) {
            start -= Character.charCount(Character.codePointBefore(before, start));
        }
        int end = 0;
        while (end < after.length() && !isSeparator(Character.codePointAt(after, end), separators)) {
            end += Character.charCount(Character.codePointAt(after, end));
        }
        CharSequence word = TextUtils.concat(before.subSequence(start, before.length()),
                after.subSequence(0, end));
        ArrayList<SuggestionSpan> spans = new ArrayList<>();
        collectSpans(before, start, before.length(), spans);
        collectSpans(after, 0, end, spans);
        // Passes the chars of the word before the cursor and after it; 'wor|ld' gives 3 and 2.
        return new TextRange(word, before.length() - start, end, spans.toArray(new SuggestionSpan[0]));
    }

    private static void collectSpans(CharSequence text, int start, int end,
                                     ArrayList<SuggestionSpan> out) {
        if (!(text instanceof Spanned)) {
            return;
        }
        Spanned spanned = (Spanned) text;
        // Spans from the whole fetched text are filtered by position; empty spans are skipped, and
        // the contains check keeps a span found in both halves only once.
        for (SuggestionSpan span : spanned.getSpans(0, spanned.length(), SuggestionSpan.class)) {
            // Only spans that cover part of the word and not more than it.
            if (spanned.getSpanStart(span) >= start && spanned.getSpanEnd(span) <= end
                    && spanned.getSpanEnd(span) > spanned.getSpanStart(span) && !out.contains(span)) {
                out.add(span);
            }
        }
    }

    public void setComposingRegion(int start, int end) {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.setComposingRegion(start, end);
            // start and end may come in either order; min and abs store them as a start and a
            // length, so (8, 3) gives start 3 and length 5.
            composingStart = Math.min(start, end);
            composingLength = Math.abs(end - start);
        }
    }

    public void setSelection(int start, int end) {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.setSelection(start, end);
            // Only start is kept, as the position the next selection update is compared with.
            expectedCursor = start;
        }
    }

    /** True when the cursor touches a word: a letter or digit right before or after it. */
    public boolean isCursorTouchingWord() {
        CharSequence before = getTextBeforeCursor(1, 0);
        CharSequence after = getTextAfterCursor();
        boolean touchBefore = !TextUtils.isEmpty(before)
                && Character.isLetterOrDigit(Character.codePointBefore(before, before.length()));
        boolean touchAfter = !TextUtils.isEmpty(after)
                && Character.isLetterOrDigit(Character.codePointAt(after, 0));
        return touchBefore || touchAfter;
    }

    /** Removes one space right before the cursor, if there is one. */
    public void removeTrailingSpace() {
        CharSequence before = getTextBeforeCursor(1, 0);
        // Only a plain U+0020 space counts; other whitespace is left in place.
        if (before != null && before.length() == 1 && before.charAt(0) == ' ') {
            deleteSurroundingText(1, 0);
        }
    }

    /**
     * The word that ends right at the cursor (letters, digits, apostrophes and hyphens), or null
     * when the cursor does not follow a word.
     */
    public CharSequence getWordBeforeCursor() {
        // Looks back at most 48 chars, so a longer word comes back as its last 48 chars.
        CharSequence before = getTextBeforeCursor(48, 0);
        if (TextUtils.isEmpty(before)) {
            return null;
        }
        int start = before.length();
        while (start > 0) {
            int cp = Character.codePointBefore(before, start);
            // Apostrophes and hyphens belong to the word here, as in it's or well-known, whatever
            // the separators are.
            if (!Character.isLetterOrDigit(cp) && cp != '\'' && cp != '-') {
                break;
            }
            start -= Character.charCount(cp);
        }
        // Nothing was taken, so the char before the cursor is not part of a word.
        if (start == before.length()) {
            return null;
        }
        return before.subSequence(start, before.length()).toString();
    }
}
