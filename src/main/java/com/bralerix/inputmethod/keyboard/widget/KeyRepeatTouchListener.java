/*
 * Drives a delete key by touch: a press deletes once and starts a RepeatThread that keeps deleting
 * after a start delay until the finger lifts, the gesture is cancelled or 30 seconds pass.
 * Character deletion goes through the KeyboardActionListener's onDelete. Word deletion works
 * directly on the InputConnection, sizing the deletion from up to 1024 chars on each side of the
 * cursor. Both delete methods and the thread start and stop are synchronized on the listener, so
 * deletions from the repeat thread and the UI thread never overlap.
 */
package com.bralerix.inputmethod.keyboard.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.action.KeyActionHandler;
import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.keyboard.dispatch.InputSession;
import com.bralerix.utils.ErrorLogger;

/**
 * Touch listener for a delete key: one deletion on press, then a background thread keeps deleting
 * at a fixed interval until the finger lifts or the gesture is cancelled.
 */
public class KeyRepeatTouchListener implements View.OnTouchListener {

    private KeyActionHandler actionListener;

    /**
     * Milliseconds before repeating begins and between repeats, read from integer resources.
     */
    private final long repeatStartTimeout;
    private final long repeatInterval;
    /**
     * The running repeat thread, or null when there is none; at most one is kept.
     */
    private RepeatThread repeatThread;
    private boolean wordDeleteMode = false;
    /**
     * Applies only to the character deletion on press; repeats always pass false.
     */
    private boolean finishComposing = false;
    /**
     * Defaults to EMPTY, so onDelete has a target before setKeyboardActionListener is called.
     */
    private KeyboardActionListener keyboardActionListener = KeyboardActionListener.EMPTY;

    /**
     * Stops cooperatively through the stopped flag, which run checks once per loop.
     */
    private class RepeatThread extends Thread {
        public boolean stopped = false;

        public void requestStop() {
            stopped = true;
        }

        /**
         * A delete fires only once duration exceeds the start timeout. For example, a timeout of
         * 400 and an interval of 50 give no deletes from 0 to 400 and the first at 450, then one
         * every 50 ms until 30000 or a stop. With an interval of 0, duration never grows and only
         * requestStop ends the loop.
         */
        public void run() {
            int duration = 0;
            int firingCount = 1;
            // Keeps repeating for at most 30 seconds while the key is held down.
            while (duration < 30000 && !stopped) {
                if (duration > repeatStartTimeout) {
                    if (wordDeleteMode) {
                        deleteWordBeforeCursor(false);
                    } else {
                        deleteCharBeforeCursor(false);
                    }
                }

                duration += repeatInterval;
                firingCount++;

                try {
                    Thread.sleep(repeatInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public KeyRepeatTouchListener(Context context) {
        Resources res = context.getResources();

        repeatStartTimeout = res.getInteger(R.integer.config_key_repeat_start_timeout);
        repeatInterval = res.getInteger(R.integer.config_key_repeat_interval);
    }

    public KeyRepeatTouchListener(Context context, KeyActionHandler actionListener,
                                  boolean wordDeleteMode, boolean finishComposing) {
        this(context);
        this.actionListener = actionListener;
        this.wordDeleteMode = wordDeleteMode;
        this.finishComposing = finishComposing;
    }

    /**
     * Any earlier thread is told to stop first, so a new press never leaves two threads deleting.
     */
    private synchronized void startRepeating() {
        if (repeatThread != null)
            stopRepeating();
        repeatThread = new RepeatThread();
        repeatThread.start();
    }

    /**
     * indexOf(int) matches a whole code point, so this works on the values from codePointAt and
     * codePointBefore.
     */
    private boolean containsChar(int c, String letters) {
        return letters.indexOf(c) != -1;
    }

    /**
     * Expects a thread to exist, as after ACTION_DOWN; the thread ends at its next loop check
     * rather than at once.
     */
    private synchronized void stopRepeating() {
        repeatThread.requestStop();
        repeatThread = null;
    }

    private void log(String string) {
        if (ErrorLogger.isEnabled("deleteTouchListener")) {
            Log.v("deleteTouchListener", "delete: " + string);
        }
    }


    public void setKeyboardActionListener(KeyboardActionListener listener) {
        this.keyboardActionListener = listener;
    }


    /**
     * Deletes one character through the keyboard action listener. With finishComposing, the
     * composition is committed first, and nothing is deleted when there is no input connection or
     * no extracted text.
     */
    public synchronized void deleteCharBeforeCursor(boolean finishComposing) {
        if (finishComposing) {
            InputSession session = InputManager.getInstance().getTextConnection();
            InputConnection ic = session.inputConnection;
            if (ic == null) {
                return;
            }
            session.finishComposingText();
            ExtractedTextRequest etr = new ExtractedTextRequest();
            ExtractedText selectionRange = ic.getExtractedText(etr, 0);
            if (selectionRange == null) {
                return;
            }

            final CharSequence firstChar = ic.getTextBeforeCursor(1024, 0);
            if ((firstChar != null) && (firstChar.length() > 0)) {
                int first = firstChar.length() - 1;
                CharSequence subStr = firstChar.subSequence(first, firstChar.length());
            }
        }
        // Exactly one deletion is requested from the listener per call, whether or not composing
        // was finished.
        keyboardActionListener.onDelete(1);
    }

    public synchronized void deleteWordBeforeCursor(boolean finishComposing) {
        try {
            InputConnection ic = InputManager.getInstance().getTextConnection().inputConnection;
            if (ic == null) {
                return;
            }

            /*
                先判断是否有选中文字,如果有选中的文字,按退格删除选中文字即可;
                删除一个单词时,再删除单词前面的空格,这样连续删除单词时,就不会隔个空格再删除.
             */
            ExtractedTextRequest etr = new ExtractedTextRequest();
            ExtractedText selectionRange = ic.getExtractedText(etr, 0);
            // A non-empty selection is removed with one DEL key press; when getExtractedText
            // returns null, nothing is deleted at all.
            if (!TextUtils.isEmpty(ic.getSelectedText(0)) && selectionRange != null) {
                InputManager.getInstance().sendKeyPress(android.view.KeyEvent.KEYCODE_DEL);
            } else if (selectionRange != null) {
                if (finishComposing) {
                    ic.finishComposingText();
                }
                final CharSequence firstChar = ic.getTextBeforeCursor(1024, 0);
                final CharSequence lastChar = ic.getTextAfterCursor(1024, 0);
                char[] firstCharArray = null;
                if (!TextUtils.isEmpty(firstChar)) {
                    firstCharArray = firstChar.toString().toCharArray();
                }
                int deleteBeforeCursor = 0;
                int deleteAfterCursor = 0;

                boolean isWord = false;
                // When the text before the cursor ends in spaces, only that run of trailing spaces
                // is deleted; for example, "foo  " deletes 2.
                if (firstCharArray != null && firstCharArray.length > 0 &&
                        (firstCharArray[firstCharArray.length - 1] == ' ')) {
                    int index = firstCharArray.length - 1;
                    String deletedText = "";
                    while (index >= 0 && firstCharArray[index] == ' ') {
                        deletedText += " ";
                        index--;
                        deleteBeforeCursor++;
                    }
                } else if (firstCharArray != null && firstCharArray.length > 0 &&
                        (firstChar != null && lastChar != null)) {
                    // spaceCount is the run of spaces just before the last word, found by scanning
                    // back past the word to the first space and counting until a non-space. With
                    // no space at all it stays 0, and the whole fetched text before the cursor is
                    // deleted.
                    int index = firstCharArray.length - 1;
                    //往前移动一个单词
                    int spaceCount = 0;
                    while (index >= 0) {
                        if (isWord) {
                            if (firstCharArray[index] == ' ') {
                                spaceCount++;
                            } else {
                                break;
                            }
                        } else if (firstCharArray[index] == ' ') {
                            isWord = true;
                            spaceCount++;
                        }
                        index--;
                    }
                    //上面只记录了空格数.这里要计算上字符的长度.
                    int left = firstChar.length();
                    // Walks back from the end to just after the last space, so index marks where
                    // the word starts.
                    index = left;
                    while (index > 0) {
                        int last = Character.codePointBefore(firstChar, index);
                        if (!containsChar(last, " ")) {
                            index--;
                        } else {
                            break;
                        }
                    }
                    // Spaces counted above plus the word length. Before "foo bar" and after "baz
                    // qux": spaceCount is 1 and index stops at 4, so 7 + 1 - 4 = 4 removes " bar".
                    deleteBeforeCursor = firstChar.length() + spaceCount - index;

                    //往后移动一个单词
                    index = -1;
                    // Counts chars after the cursor up to the first space, so a word split by the
                    // cursor is deleted on both sides; for example, after-text "r baz" adds 1.
                    while (++index < lastChar.length()) {
                        int aChar = Character.codePointAt(lastChar, index);
                        if (!containsChar(aChar, " ")) {
                        } else {
                            break;
                        }
                    }
                    deleteAfterCursor = index;

                    String deletedText = "";
                    if (deleteBeforeCursor > 0) {
                        int index1 = firstChar.length() - deleteBeforeCursor;
                        deletedText += firstChar.subSequence(index1, firstChar.length());
                    }
                    if (deleteAfterCursor > 0) {
                        deletedText += lastChar.subSequence(0, deleteAfterCursor);
                    }
                }
                // With null after-text or empty before-text, both counts stay 0 and this deletes
                // nothing.
                ic.deleteSurroundingText(deleteBeforeCursor, deleteAfterCursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returning true for press, lift and cancel claims the gesture, so the lift reaches this
        // listener; other actions return false.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                log("listener object " + keyboardActionListener.toString());
                log("ACTION_DOWN");
                v.setBackgroundResource(R.drawable.background_voice_bottom_key_pressed);
                if (wordDeleteMode) {
                    // Word mode always finishes composing on the press, while character mode uses
                    // the finishComposing field.
                    deleteWordBeforeCursor(true);
                } else {
                    deleteCharBeforeCursor(finishComposing);
                }
                startRepeating();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The pressed background is replaced with transparent rather than the view's
                // earlier background.
                v.setBackgroundColor(Color.TRANSPARENT);
                stopRepeating();
                return true;
        }
        return false;
    }
}
