/*
 * Reacts to input-method lifecycle callbacks mostly by feeding and flushing usage statistics. It
 * also keeps the last text seen in a field where KeyboardViewHelper.isPlayStoreSearch() holds.
 * Showing the window starts the show trackers, hiding it flushes data collection and reports each
 * stats collector, and onCheckInputMethod reports a switch to another input method.
 * onStartInputView and onUpdateSelection refresh lastText from the surrounding text, and queue it
 * with a cursor as pending text when the field appears to have been emptied.
 */
package com.bralerix.inputmethod.keyboard.session;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.performance.CorrectionLogger;
import com.android.inputmethod.latin.performance.KeyboardShowTracker;
import com.android.inputmethod.latin.performance.LatinInputTracker;
import com.android.inputmethod.latin.performance.PerformanceInfo;
import com.android.inputmethod.latin.performance.SpaceRevertStats;
import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.datacollect.core.DataCollectDispatcher;
import com.bralerix.download.util.AppLog;
import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.keyboard.input.stats.CommitStats;
import com.bralerix.inputmethod.keyboard.input.stats.EmojiStats;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.controller.KeyboardListener;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.extra.PlayerEmojiHelper;
import com.bralerix.inputmethod.keyboard.voice.VoiceInputTracker;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.subtype.SubtypeContainer;
import com.bralerix.tracking.EventTracker;
import com.bralerix.utils.AppInitializer;

public class ImeLifecycleListener implements KeyboardListener {

    private String editorPackage = "";

    /**
     * hasPendingText, pendingText and pendingCursor describe one queued restore of lastText;
     * onUpdateSelection and queuePendingText set them, and onStartInputView clears the flag.
     */
    private boolean hasPendingText;
    private String pendingText;
    private int pendingCursor;

    /**
     * Most recent non-empty surrounding text of the search field; it is only ever assigned
     * non-empty values, so it survives the field being cleared.
     */
    private String lastText;

    /**
     * True only when LatinIME's current editor belongs to the fixed package literal below; a null
     * editor info or an empty package name gives false.
     */
    private boolean isThemeAppFocused() {
        EditorInfo editorInfo = LatinIME.getInstance().getCurrentInputEditorInfo();
        return editorInfo != null && !TextUtils.isEmpty(editorInfo.packageName) &&
                editorInfo.packageName.equals("com.nordara.keyboard.theme.realmadridcf");
    }

    /**
     * Resets PerformanceInfo so its counters start from zero when the service is created.
     */
    @Override
    public void onCreate() {
        PerformanceInfo.getInstance().reset();
    }

    /**
     * Each show is counted through LatinInputTracker, a "core_count_keyboard_popup" event and
     * KeyboardShowTracker; the matching reports go out when the window hides.
     */
    @Override
    public void onWindowShown() {
        LatinInputTracker.getInstance().onWindowShown();
        TraceLogger.reportEvent(IMEApplication.getInstance(), "core_count_keyboard_popup");
        KeyboardShowTracker.onShow();
    }

    /**
     * Hiding the keyboard is where collected statistics are sent: data collection is flushed and
     * its next run scheduled, then each tracker and stats holder reports in the order listed.
     */
    @Override
    public void onWindowHidden() {
        AppInitializer.refresh();
        DataCollectDispatcher.flush(IMEApplication.getInstance());
        DataCollectDispatcher.schedule(IMEApplication.getInstance());
        PerformanceInfo.getInstance().report(IMEApplication.getInstance());
        LatinInputTracker.getInstance().report();
        CorrectionLogger.getInstance().reportIfDue();
        SpaceRevertStats.report();
        VoiceInputTracker.getInstance().reportStats();
        KeyboardShowTracker.report();
        CommitStats.report(IMEApplication.getInstance());
        EmojiStats.report(IMEApplication.getInstance());
        PlayerEmojiHelper.report(IMEApplication.getInstance());
    }

    @Override
    public void onFinishInput() {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Reports a switch away from this keyboard, but only when the current input method id is known
     * and does not start with the fixed package literal.
     */
    @Override
    public void onCheckInputMethod() {
        InputMethodManager manager = (InputMethodManager) IMEApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        String ime = InputMethodUtils.getCurrentInputMethodId(IMEApplication.getInstance(), manager);
        if (ime != null && !ime.startsWith("com.nordara.keyboard.theme.realmadridcf")) {
            AppLog.log("Change IME to => " + ime);
            String screen = "";
            boolean themeAppFocused = isThemeAppFocused();
            KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
            // Screen is "push" when suggestions are on and the fixed-package app is focused, and
            // this case also turns suggestions off. It is "app" when that app is focused with
            // suggestions already off, "keyboard" when it is not focused but the keyboard is
            // shown, and otherwise it stays empty.
            if (settings.isSuggestionsEnabled() && themeAppFocused) {
                settings.setSuggestionsEnabled(false);
                screen = "push";
            } else if (themeAppFocused) {
                screen = "app";
            } else if (InputSessionState.getInstance().isKeyboardShown()) {
                screen = "keyboard";
            }
            // Locale is empty when there is no current subtype.
            String locale = SubtypeContainer.getInstance().getCurrentSubtype() != null ? SubtypeContainer.getInstance().getCurrentSubtype().getLocale() : "";
            Analytics.AnalyticsParams params = new Analytics.AnalyticsParams();
            params.put("ime", ime).put("screen", screen).put("locale", locale);
            // The same params object goes to TraceLogger and EventTracker, so both get identical
            // ime, screen and locale values.
            TraceLogger.reportEvent(IMEApplication.getInstance(), "keyboard", "change_out", "tech", params);
            EventTracker.getInstance().track("keyboard_change_out", params.getData(), 2);
        }
    }

    @Override
    public void onSetInputView(View view) {

    }

    /**
     * info must be non-null, since its package name is read at once and kept as the analytics
     * package.
     */
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        Analytics.currentPackage = info.packageName;
        LatinInputTracker.getInstance().onStartInputView(info);
        if (KeyboardViewHelper.isPlayStoreSearch()) {
            String surroundingText = InputManager.getInstance().getSurroundingText();
            // An empty surrounding text keeps the earlier lastText instead of overwriting it; any
            // queued restore is dropped either way.
            if (!TextUtils.isEmpty(surroundingText)) {
                lastText = surroundingText;
            }
            hasPendingText = false;
        }
    }

    @Override
    public void onStartInput(EditorInfo info, boolean restarting) {

    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        LatinInputTracker.getInstance().onFinishInputView();
    }

    /**
     * time is elapsed-realtime milliseconds since InputSessionState's start time; for example,
     * start 10000 and now 10350 gives "350". It is only meaningful when the start time was taken
     * with SystemClock.elapsedRealtime, and an unset start of 0 yields the time since boot.
     */
    @Override
    public void onInputViewCreated(Context context) {
        Analytics.AnalyticsParams params = Analytics.newParams();
        long now = SystemClock.elapsedRealtime();
        long time = now - InputSessionState.getInstance().getStartTime();
        params.put("time", String.valueOf(time));
        params.put("type", "1");
        params.put("bg_button", String.valueOf(KeyboardSettings.getStyleParity()));
        // The dismiss delay is read from the default shared preferences together with the app
        // resources.
        params.put("key_preview_popup_dismiss_delay",
                String.valueOf(KeyboardSettings.getKeyPreviewDismissDelay(
                        PreferenceManager.getDefaultSharedPreferences(
                                IMEApplication.getInstance()),
                        IMEApplication.getInstance().getResources())));
        params.put("Candidate", KeyboardSettings.getStyleIndex() + "");
        TraceLogger.logEvent(IMEApplication.getInstance(), "keyboard_inputview", "create_time", "item", params);
        EventTracker.getInstance().track("keyboard_inputview_create_time", params.getData(), 2);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * In the search field, an empty surrounding text plus a caret moving from 0,0 to a non-zero
     * collapsed position queues lastText for restore at that caret. For example, old 0,0 and new
     * 5,5 with lastText "shoes" sets pendingText "shoes" and pendingCursor 5. A non-empty text
     * only refreshes lastText.
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        if (KeyboardViewHelper.isPlayStoreSearch()) {
            String surroundingText = InputManager.getInstance().getSurroundingText();
            if (TextUtils.isEmpty(surroundingText)) {
                if (oldSelStart == 0 && oldSelEnd == 0 && newSelStart != 0 && newSelEnd != 0
                        && newSelStart == newSelEnd && !TextUtils.isEmpty(lastText)) {
                    pendingText = lastText;
                    pendingCursor = newSelStart;
                    hasPendingText = true;
                }
            } else {
                lastText = surroundingText;
            }
        }
    }

    /**
     * Queues lastText for restore at cursor 0; does nothing outside the search field or before any
     * text has been seen.
     */
    public void queuePendingText() {
        if (KeyboardViewHelper.isPlayStoreSearch() && !TextUtils.isEmpty(lastText)) {
            pendingText = lastText;
            pendingCursor = 0;
            hasPendingText = true;
        }
    }
}
