/*
 * Drives the strip above the keys. bind builds the entry menu from EntryMenuFactory, binds the
 * strip and theme entries, and registers with the word view, EventBus, InputManager and the
 * clipboard. release undoes all of this in reverse order. stripBinder is the marker for the bound
 * state, so repeated bind or release calls do nothing. The strip shows either the suggestion words
 * or the paste text. A non-blank clipboard change switches to paste text, and new suggestions,
 * finishing input and an empty-function event switch back to the words.
 */
package com.bralerix.inputmethod.keyboard.ui.view.function;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nordara.inputmethod.SuggestedWords;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.dispatch.InputListener;
import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.keyboard.ui.entry.MenuSwitchEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.OptionEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.PasteEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.ThemeChangeEntry;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.extra.EntryMenuFactory;
import com.bralerix.inputmethod.keyboard.ui.holder.ViewBinder;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip above the keys: the logo switch with its entry menu, the suggestion words, the paste
 * suggestion for the last copied text, the next-photo button and the options button. It follows
 * the input engine's suggestions and the clipboard while it is bound (from construction until it
 * leaves its window, and again when it is attached).
 */
public class FunctionStripView extends FrameLayout implements InputListener,
        ClipboardManager.OnPrimaryClipChangedListener {

    /**
     * Resolved once in the constructor from the inflated layout and kept across bind and release.
     */
    private final FunctionWordView wordView;
    private final View pasteContainer;
    private final LinearLayout menuRoot;
    /**
     * May be null. Every registration with it and its removal are guarded.
     */
    private final ClipboardManager clipboard;

    /**
     * Non-null exactly while the strip is bound. bind and release both test it.
     */
    private ViewBinder stripBinder;
    private ViewBinder themeBinder;
    /**
     * One binder per entry container in menuRoot. It is cleared on release together with the
     * containers.
     */
    private final List<ViewBinder> entryBinders = new ArrayList<>();
    private PasteEntry pasteEntry;

    public FunctionStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this view, so the layout's content becomes the first child that bind
        // reads.
        inflate(context, R.layout.layout_function_strip, this);
        wordView = (FunctionWordView) findViewById(R.id.function_word_view);
        pasteContainer = findViewById(R.id.paste_container);
        menuRoot = (LinearLayout) findViewById(R.id.menu_root);
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Bound before the view is attached. A later onAttachedToWindow then finds stripBinder set
        // and does nothing.
        bind();
    }

    /**
     * Builds the entry menu, attaches the strip's entries and starts listening.
     */
    private void bind() {
        if (stripBinder != null) {
            return;
        }
        // The entries go in first: the switch sizes the menu by their count.
        for (EntryModel model : EntryMenuFactory.getDefaultEntries()) {
            // Each entry gets a new container that is added to menuRoot and kept with its binder
            // for release.
            View container = EntryMenuFactory.createEntryContainer(model, getContext());
            menuRoot.addView(container);
            entryBinders.add(EntryMenuFactory.bindEntryModel(container, model));
        }
        // The inflated content. The strip's entries are attached to ids inside it.
        View content = getChildAt(0);
        pasteEntry = new PasteEntry();
        stripBinder = new ViewBinder(content)
                .attach(new MenuSwitchEntry())
                .attach(R.id.entry_image_button, new OptionEntry())
                .attach(R.id.paste_container, pasteEntry);
        // Bound once with null data. The theme binder is bound again on album changes.
        stripBinder.bindAll(null);
        themeBinder = new ViewBinder(findViewById(R.id.menu_cycle_theme)).attach(new ThemeChangeEntry());
        themeBinder.bindAll(null);

        // The listeners are registered after the binders exist, so a callback never sees an
        // unbound strip.
        wordView.attach();
        EventBus.getDefault().register(this);
        InputManager.getInstance().addListener(this);
        if (clipboard != null) {
            clipboard.addPrimaryClipChangedListener(this);
        }
    }

    private void release() {
        // A second release, or a release before bind, does nothing.
        if (stripBinder == null) {
            return;
        }
        if (clipboard != null) {
            clipboard.removePrimaryClipChangedListener(this);
        }
        InputManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        wordView.detach();
        stripBinder.unbindAll();
        themeBinder.unbindAll();
        for (ViewBinder binder : entryBinders) {
            binder.unbindAll();
        }
        entryBinders.clear();
        // Removes the containers so the next bind can add them again without duplicates.
        menuRoot.removeAllViews();
        // Clearing the marker lets the next attach run bind again and build new binders and a new
        // PasteEntry.
        stripBinder = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bind();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Released before super so the listeners are removed while the view is still attached.
        release();
        super.onDetachedFromWindow();
    }

    /**
     * Back to the suggestion words, e.g. after the paste text was used.
     */
    public void refresh() {
        // The paste container is removed from the layout, while showPaste only makes the words
        // INVISIBLE, so they keep their space.
        pasteContainer.setVisibility(GONE);
        wordView.setVisibility(VISIBLE);
    }

    private void showPaste(String text) {
        pasteEntry.setPasteText(text);
        // INVISIBLE keeps the word view's space, so the strip does not change size while paste
        // text shows.
        wordView.setVisibility(INVISIBLE);
        pasteContainer.setVisibility(VISIBLE);
    }

    /**
     * A new copy is offered as paste text in place of the words.
     */
    @Override
    public void onPrimaryClipChanged() {
        ClipData clip = clipboard.getPrimaryClip();
        // An empty or missing clip leaves the strip as it is.
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }
        // Only the first item is used. coerceToText also yields text for items that hold a URI or
        // intent.
        CharSequence text = clip.getItemAt(0).coerceToText(getContext());
        // Whitespace-only text is ignored. For example, "  " trims to length 0.
        if (text != null && text.toString().trim().length() > 0) {
            showPaste(text.toString());
        }
    }

    @Override
    public void onSuggestionsUpdated(SuggestedWords suggestedWords, boolean fromPointers) {
        // No suggestions clears the words but does not call refresh, so paste text that is showing
        // stays.
        if (suggestedWords == null || suggestedWords.isEmpty()) {
            wordView.clear();
            return;
        }
        // Typing takes the strip back from the paste text.
        refresh();
        wordView.setSuggestions(suggestedWords);
    }

    @Override
    public void onLanguageSwitched(int step) {
    }

    @Override
    public void onEditorInfoChanged(EditorInfo editorInfo, boolean restarting) {
        // A restart in the same field keeps the current words. A new field clears them.
        if (!restarting) {
            wordView.clear();
        }
    }

    @Override
    public void onCursorChanged(int autoCapsMode, int recapitalizeMode) {
    }

    @Override
    public void onReset() {
        // Only the words are cleared. Paste text that is showing stays.
        wordView.clear();
    }

    @Override
    public void onFinish() {
        wordView.clear();
        // At the end of input the strip returns to an empty word view with the paste text hidden.
        refresh();
    }

    @Override
    public void onWordCommitted(String word) {
        // Hands each committed word to the word view.
        wordView.offerWord(word);
    }

    /**
     * EventBus delivers these events on the main thread, so the views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event) {
        if (event.type == FunEvent.EventType.FUNCTION_SWITCH_EMPTY) {
            // A board opened over the keys: the strip shows neither words nor paste text.
            wordView.clear();
            refresh();
        } else if (event.type == FunEvent.EventType.BG_ALBUM_BG_CHANGE) {
            // The next-photo button works only with more than one photo set.
            themeBinder.bindAll(null);
        }
    }
}
