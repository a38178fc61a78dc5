/*
 * Runs a keyboard board that records speech through an engine chosen by the subclass and types the
 * recognised words. initViews wires the buttons, creates the engine and registers this view as its
 * listener. onBoardOpened initialises the engine again, starts listening unless it already is, and
 * stamps the start time. onBoardClosed releases the engine, logs how long the board was open and
 * why, and ends the tracker session. Recognition callbacks update the prompts and the VoiceButton
 * only while GestureState reports KikaVoiceView active; a final result is committed and then
 * handed to VoiceInputTracker.
 */
package com.bralerix.inputmethod.keyboard.voice;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.nordara.recognition.api.RecognitionError;
import com.nordara.recognition.api.RecognitionListener;
import com.nordara.recognition.api.RecognizerControl;
import com.nordara.recognition.api.SpeechResult;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.board.BaseBoard;
import com.bralerix.inputmethod.keyboard.board.BoardState;
import com.bralerix.inputmethod.keyboard.gesture.GestureState;
import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.keyboard.input.stats.EfficiencyStats;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.widget.KeyRepeatTouchListener;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.request.RequestManager;
import com.bralerix.subtype.SubtypeContainer;
import com.bralerix.utils.ErrorLogger;

import java.util.List;

public abstract class VoiceInputBaseView extends BaseBoard implements
        View.OnClickListener, RecognitionListener {

    private VoiceButton voiceButton;

    private TextView titleText;
    private TextView subText;

    /**
     * Stays null when no subtype is current at initViews, and is passed to the engine as it is.
     */
    private String languageTag;
    private String accountToken;

    private String userId;

    private View deleteButton;

    private RecognizerControl voiceEngine;

    private KeyRepeatTouchListener touchListener;

    /**
     * Uptime in milliseconds at the last open; onBoardClosed subtracts it to get the logged
     * duration.
     */
    private long startTime;

    /**
     * Cleared on each open and set to "return" only by the cancel button, so any other close logs
     * an empty reason.
     */
    private String dismissReason = "";

    abstract RecognizerControl createEngine();

    abstract String getLayoutName();

    /**
     * Every call in this class passes solid as false. That path skips the commit when the board is
     * hidden or the first result is empty, and otherwise prefixes a space: "hello" is committed as
     * " hello". With solid true the first result goes through insertText with no checks.
     */
    private void commitResult(List<String> results, boolean solid) {
        if (solid) {
            InputManager.getInstance().insertText(results.get(0), 1);
            return;
        }
        if (!isShowing()) return;
        String result = results.get(0);
        if (TextUtils.isEmpty(result)) return;
        InputManager.getInstance().commitWithoutSpace(" " + result);
    }

    @Override
    public void onVoiceStart() {

    }

    @Override
    public void onVoiceEnd() {

    }

    @Override
    public void onVoiceCancel() {
        // Each callback below checks GestureState first, so events that arrive while it is
        // inactive leave the views untouched.
        if (GestureState.getInstance().isActive(KikaVoiceView.class)) {
            voiceButton.deactivate();
            titleText.setText(R.string.string_voice_input_tap);
        }
    }

    @Override
    public void onVolumeChanged(float level) {
        if (GestureState.getInstance().isActive(KikaVoiceView.class)) {
            voiceButton.updateLevel(level);
        }
    }

    @Override
    public void onError(RecognitionError error) {
        if (GestureState.getInstance().isActive(KikaVoiceView.class)) {
            if (error != null) {
                // The engine error is wrapped in an Exception only to log its message; the views
                // are reset even when error is null.
                ErrorLogger.log(new Exception(error.getMessage()));
            }
            voiceButton.deactivate();
            subText.setText(R.string.string_voice_input_try_again);
            titleText.setText(R.string.string_voice_input_tap);

        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onResult(SpeechResult result) {

    }

    @Override
    public void onPartialResult(String partial) {
        if (GestureState.getInstance().isActive(KikaVoiceView.class)) {
            titleText.setText(R.string.string_voice_input_tap_pause);
            subText.setText("");
            // The button switches to its listening look on the first partial result, not when
            // recognition starts.
            voiceButton.activate();
        }
    }

    @Override
    public void onFinalResult(SpeechResult speechResult) {
        if (GestureState.getInstance().isActive(KikaVoiceView.class) && speechResult != null) {
            List<String> results = speechResult.getResults();
            if (results == null || results.isEmpty()) return;
            // Must run before commitResult, because it records the text length before the cursor
            // ahead of the insert. onInput measures the same length after the insert, so with "Hi"
            // present and the result "there", expectedLength is 2 and beforeLength is 8.
            VoiceInputTracker.getInstance().updateExpectedLength();
            commitResult(results, false);
            VoiceInputTracker.getInstance().onInput(
                    " " + results.get(0), speechResult.getId()
            );
        }
    }

    @Override
    public void onFinalText(String text) {

    }

    @Override
    public void onStateChanged(BoardState newState) {

    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        deleteButton = findView(R.id.btn_delete);
        View cancelBtn = findView(R.id.btn_cancel);
        View settingBtn = findView(R.id.btn_setting);
        cancelBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        voiceButton = (VoiceButton) findView(R.id.voice_button);
        voiceButton.setOnClickListener(this);
        titleText = (TextView) findView(R.id.text_voice);
        subText = (TextView) findView(R.id.text_sub);
        setCancelable(false);
        setShowAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
        setDismissAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));

        if (SubtypeContainer.getInstance().getCurrentSubtype() != null) {
            languageTag = SubtypeContainer.getInstance().getCurrentSubtype().getLanguageTag();
        }

        userId = RequestManager.getUserId(context.getApplicationContext());
        accountToken = RequestManager.getAccountToken(context.getApplicationContext());
        voiceEngine = createEngine();

        // The engine is initialised here and again on every open, using the language tag and
        // account values read once at this point.
        voiceEngine.init(context, languageTag, 0, userId, accountToken);
        voiceEngine.setListener(this);
    }

    @Override
    protected void onBoardClosed(Bundle bundle) {
        super.onBoardClosed(bundle);
        // Released on every close; the next open calls init again before it starts recognition.
        voiceEngine.release();
        Analytics.AnalyticsParams params = Analytics.createParams();
        params.put("duration", String.valueOf(SystemClock.uptimeMillis() - startTime));
        params.put("reason", dismissReason);
        TraceLogger.logEvent(
                voiceButton.getContext(), getLayoutName(), "pop_dismiss",
                "item", params
        );
        VoiceInputTracker.getInstance().finishSession();
    }

    @Override
    protected void onBoardOpened(ViewGroup parent, View boardView, BoardState boardState) {
        super.onBoardOpened(parent, boardView, boardState);
        EfficiencyStats.getInstance().setVoiceInput(true);
        EfficiencyStats.getInstance().setStartTime(System.currentTimeMillis());
        // A new listener is built on each open and tied to the action listener of the keyboard
        // view that is current at that moment.
        touchListener = new KeyRepeatTouchListener(deleteButton.getContext(), null, false, false);
        KeyboardActionListener actionListener = KeyboardViewHelper.getKeyboardView().getActionListener();
        touchListener.setKeyboardActionListener(actionListener);
        deleteButton.setOnTouchListener(touchListener);
        voiceEngine.init(boardView.getContext(), languageTag, 0, userId, accountToken);
        // Recognition starts on its own at open unless the engine already reports that it is
        // listening.
        if (!voiceEngine.isListening()) {
            voiceEngine.startRecognition();
        }
        startTime = SystemClock.uptimeMillis();
        dismissReason = "";
        TraceLogger.logEvent(
                voiceButton.getContext(), getLayoutName(), "pop_show", "item"
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismissReason = "return";
                // Cancel records the dismiss reason, resets GestureState and idles the button; it
                // does not stop the engine here.
                GestureState.getInstance().reset();
                voiceButton.deactivate();
                TraceLogger.logEvent(
                        voiceButton.getContext(), getLayoutName(), "click_cancel", "item"
                );
                break;
            case R.id.voice_button:
                TraceLogger.logEvent(
                        voiceButton.getContext(), getLayoutName(), "click_voice", "item"
                );
                // A tap does nothing while the engine reports listening; otherwise it stops a
                // running session or starts a new one.
                if (!voiceEngine.isListening()) {
                    if (voiceEngine.isRunning()) {
                        voiceEngine.stopRecognition();
                    } else {
                        voiceEngine.startRecognition();
                    }
                }
                break;
            case R.id.btn_setting:
                TraceLogger.logEvent(
                        voiceButton.getContext(), getLayoutName(), "click_setting", "item"
                );
                // The settings button only logs the tap.
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_voice_input;
    }
}
