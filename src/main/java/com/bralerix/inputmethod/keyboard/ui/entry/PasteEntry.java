/*
 * Paste suggestion entry that shows copied text and types it into the keyboard when tapped. bind
 * styles the paste button and content with theme colors and sets the tap handler. setPasteText
 * stores the text with the time it was shown and displays it. The tap posts the text as a
 * KEYBOARD_CODE_TEXT event, gives key feedback, logs the click with the stored show time and
 * refreshes the function strip.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.background.ThemeManager;
import com.bralerix.feedback.FeedbackManager;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardStats;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;
import com.bralerix.utils.ErrorLogger;

import org.greenrobot.eventbus.EventBus;

public class PasteEntry extends EntryBase {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sends whatever setPasteText last stored; before the first call, this is null.
            EventBus.getDefault().post(new FunEvent(FunEvent.EventType.KEYBOARD_CODE_TEXT, pasteText));
            FeedbackManager.getInstance().performKeyFeedback();
            // The timestamp from setPasteText is passed along, so the click stat is tied to the
            // moment the text was shown.
            KeyboardStats.logCopyPasteClick(view.getContext(), pasteText, pasteTimestamp);
            FunctionStripView functionStrip = KeyboardViewHelper.getFunctionStrip();
            if (functionStrip != null) {
                // The strip may be absent, so the refresh is skipped when getFunctionStrip returns
                // null.
                functionStrip.refresh();
            }
        }
    };

    private String pasteText;
    private long pasteTimestamp;

    @Override
    public void bind(EntryModel model) {
        // Missing theme keys fall back to color 0.
        int colorAutoCorrect = ThemeManager.getInstance().getInt("colorAutoCorrect", 0);
        int colorSuggestedLocal = ThemeManager.getInstance().getInt("colorSuggested", 0);
        //paste
        viewHelper.find(R.id.paste_button).setTextColor(colorAutoCorrect);
        viewHelper.find(R.id.paste_button).setTypeface(Typeface.DEFAULT_BOLD);
        viewHelper.find(R.id.paste_button).setOnClickListener(clickListener);
        //content
        viewHelper.find(R.id.paste_content).setTextColor(colorSuggestedLocal);
    }

    /**
     * Can be called again to replace the shown text. Each call resets the timestamp and logs
     * another show event.
     */
    public void setPasteText(String pasteText) {
        // For a language starting with zh, the pinyin candidate and prediction rows are hidden so
        // the paste entry can be shown in their place.
        if (KeyboardViewHelper.isLanguagePrefix("zh")) {
            com.android.inputmethod.pinyin.PinyinStripState.getInstance().setCandidatesShown(false);
            com.android.inputmethod.pinyin.PinyinStripState.getInstance().setPredictionsShown(false);
        }
        // Uses elapsedRealtime, which counts time since boot including sleep, so wall-clock
        // changes do not affect the stored time.
        pasteTimestamp = SystemClock.elapsedRealtime();
        this.pasteText = pasteText;
        try {
            viewHelper.find(R.id.paste_content).setText(this.pasteText);
        } catch (Exception e) {
            // If setting the text throws, the ellipsize mode is switched to END, the text is set
            // again and the failure is reported. An exception from the retry is not caught.
            viewHelper.find(R.id.paste_content).getTextView().setEllipsize(TextUtils.TruncateAt.END);
            viewHelper.find(R.id.paste_content).setText(this.pasteText);
            ErrorLogger.report("copy paste ellipsize middle bug", e);
        }
        KeyboardStats.logCopyPasteShow(view.getContext(), pasteText);
    }
}
