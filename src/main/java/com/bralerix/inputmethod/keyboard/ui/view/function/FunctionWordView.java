/*
 * Shows up to three suggestions in equal-width slots of a horizontal strip and turns a tap into a
 * call on the input callback. setSuggestions fills slots from a SuggestedWords list, offerWord
 * puts a single save-word prompt in the middle slot, and clear empties and disables every slot.
 * Each slot's tag tells onClick which case it is: an Integer index into the held list, or a String
 * word. attach must run before the view follows the event bus and detach stops it; a keyboard
 * refresh event reloads colours and clears the strip.
 */
package com.bralerix.inputmethod.keyboard.ui.view.function;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordara.inputmethod.SuggestedWords;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.extra.SuggestionTextStyler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The suggestion words of the function strip: three slots, the most likely word in the middle
 * (styled and coloured by SuggestionTextStyler). Tapping a word hands it to the input engine.
 */
public class FunctionWordView extends LinearLayout implements View.OnClickListener {

    /**
     * Number of slots; the middle one, index WORD_COUNT / 2 = 1, is the slot setSuggestions flags
     * as centred when it colours the text.
     */
    private static final int WORD_COUNT = 3;
    /** Style of the auto-correct word: bit 0 bold. */
    private static final int AUTO_CORRECT_STYLE = 1;
    private static final float OBSOLETE_ALPHA = 0.5f;

    /**
     * Slot views from left to right in the order they were added; the slot index from
     * resolveCenteredIndex indexes this array.
     */
    private final TextView[] wordViews = new TextView[WORD_COUNT];
    /**
     * The list that the Integer tags index into; it is null whenever the strip is cleared or shows
     * an offered word, so a stale index is never looked up.
     */
    private SuggestedWords suggestedWords;

    public FunctionWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < WORD_COUNT; i++) {
            TextView wordView = new TextView(context);
            wordView.setGravity(Gravity.CENTER);
            wordView.setSingleLine(true);
            wordView.setOnClickListener(this);
            // Width 0 with weight 1 gives each of the three slots a third of the strip's width.
            addView(wordView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            wordViews[i] = wordView;
        }
    }

    /** Starts following keyboard refreshes; the strip calls it when it binds. */
    void attach() {
        SuggestionTextStyler.loadColors();
        // Colours are loaded before registering, so the first setSuggestions after binding already
        // has them.
        EventBus.getDefault().register(this);
    }

    void detach() {
        EventBus.getDefault().unregister(this);
    }

    public void setSuggestions(SuggestedWords words) {
        // Clearing first leaves the slots past the list's size empty and disabled; with two words,
        // one slot stays blank.
        clear();
        suggestedWords = words;
        // Only the first three words are shown; an empty list shows none.
        int count = Math.min(WORD_COUNT, words.size());
        for (int i = 0; i < count; i++) {
            // Word i goes to the slot the styler picks, so the display order can differ from the
            // list order; the tag still holds i, the list index.
            int slot = SuggestionTextStyler.resolveCenteredIndex(i, words, WORD_COUNT);
            TextView wordView = wordViews[slot];
            wordView.setText(SuggestionTextStyler.styleSuggestion(words, i, AUTO_CORRECT_STYLE));
            wordView.setTag(i);
            // The fourth argument is true only for the middle slot, slot 1 of 3.
            SuggestionTextStyler.applyTextColor(wordView, 0, words, slot == WORD_COUNT / 2,
                    OBSOLETE_ALPHA);
            wordView.setEnabled(true);
        }
    }

    public void clear() {
        // With the list dropped, a later tap on a slot that still had an Integer tag does nothing.
        suggestedWords = null;
        for (TextView wordView : wordViews) {
            wordView.setText(null);
            wordView.setTag(null);
            wordView.setEnabled(false);
        }
    }

    /** Offers a committed word no dictionary knows: a tap saves it in the personal dictionary. */
    public void offerWord(String word) {
        clear();
        TextView wordView = wordViews[WORD_COUNT / 2];
        // The visible text is the resource string formatted with the word, while the tag keeps the
        // raw word for onClick.
        wordView.setText(getContext().getString(R.string.strip_save_word, word));
        wordView.setTag(word);
        SuggestionTextStyler.applyTextColor(wordView, 0, SuggestedWords.EMPTY, false, OBSOLETE_ALPHA);
        wordView.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // String tags come only from offerWord; the strip is cleared before the callback so the
        // prompt cannot be tapped twice.
        if (v.getTag() instanceof String) {
            String word = (String) v.getTag();
            clear();
            InputManager.getInstance().getInputCallback().onTextPicked(word);
            return;
        }
        // A tap on an empty slot has a null tag and stops here.
        if (suggestedWords == null || !(v.getTag() instanceof Integer)) {
            return;
        }
        int index = (Integer) v.getTag();
        // The list is kept in a local because clear() nulls the field before the info lookup.
        SuggestedWords words = suggestedWords;
        clear();
        InputManager.getInstance().getInputCallback().onSuggestionPicked(index, words.getInfo(index));
    }

    /**
     * Delivered on the main thread, so touching the views here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event) {
        if (event.type == FunEvent.EventType.KEYBOARD_REFRESH) {
            // A new editor or theme: colours may have changed and old words no longer apply.
            SuggestionTextStyler.loadColors();
            clear();
        }
    }
}
