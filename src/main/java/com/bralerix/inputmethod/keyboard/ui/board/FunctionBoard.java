/*
 * Hosts the main typing board, laid out from kika_input_view: a function strip, a top area for one
 * extra at a time, and the keyboard view. createView binds a KeyboardActionController to the
 * keyboard view and an AlbumBackgroundHolder to the board container, then creates the
 * KeyboardController over that action controller. setupKeyboard must come after createView; it
 * builds a KeyboardRefresher for the current editor and subtype and reloads the controller.
 * showExtra swaps the extra shown above the keys and resizes its container. Every binder created
 * goes into handlers, so onClose can unbind them together.
 */
package com.bralerix.inputmethod.keyboard.ui.board;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.SubtypeSwitcher;
import com.android.inputmethod.latin.TextRewriter;
import com.android.inputmethod.pinyin.PinyinSettings;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.KeyboardRefresher;
import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.keyboard.internal.KeyboardController;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.session.EditorInfoHolder;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.board.base.BoardState;
import com.bralerix.inputmethod.keyboard.ui.extra.ExtraManager;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardStats;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.model.ExtraModel;
import com.bralerix.inputmethod.keyboard.ui.holder.ViewBinder;
import com.bralerix.inputmethod.keyboard.ui.background.AlbumBackgroundHolder;
import com.bralerix.inputmethod.keyboard.ui.popup2.KeyboardActionController;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.InputRootView;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.subtype.KeyboardSubtype;
import com.bralerix.subtype.SubtypeContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Normal Ime board.
 * It holds the function strip, the keyboard view and the top extra area.
 */
public class FunctionBoard extends BoardState {

    private RelativeLayout rootLayout;
    private AlbumBackgroundHolder functionBoardHolder;
    private FrameLayout topExtraContainer;
    private ViewBinder currentExtra;

    private FunctionStripView stripView;
    private KeyboardView keyboardView;
    /**
     * Receives key actions from the keyboard view; setCurrentKey and refreshInput both go through
     * it.
     */
    private KeyboardActionController inputController;
    private KeyboardController keyboardState;
    /**
     * Null until setupKeyboard runs; getKeyboard returns it as is.
     */
    private KeyboardRefresher keyboard;

    /**
     * Every binder in this list gets unbindAll() in onClose. Extra binders are added and removed here
     * as extras change.
     */
    private List<ViewBinder> handlers = new ArrayList<>();

    @Override
    public View createView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(KeyboardViewHelper.getContext());
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.kika_input_view, null);
        stripView = (FunctionStripView) rootLayout.findViewById(R.id.function_strip_view);
        topExtraContainer = (FrameLayout) rootLayout.findViewById(R.id.top_extra_container);
        keyboardView = (KeyboardView) rootLayout.findViewById(R.id.keyboard_view);

        inputController = new KeyboardActionController();
        ViewBinder rootViewBinder = new ViewBinder(keyboardView);
        // Bound with this board as data, unlike the background holder below, which gets null.
        rootViewBinder.attach(inputController)
                .bindAll(this);
        handlers.add(rootViewBinder);

        View functionContainer = rootLayout.findViewById(R.id.function_board_container);
        ViewBinder viewBinder = new ViewBinder(functionContainer);
        functionBoardHolder = new AlbumBackgroundHolder();
        viewBinder.attach(functionBoardHolder).bindAll(null);
        handlers.add(viewBinder);

        ExtraManager.initExtraModels();
        // KeyboardController wraps the action controller made above, so this line must follow it.
        keyboardState = new KeyboardController(inputController);

        return rootLayout;
    }

    public void setupKeyboard(EditorInfo editorInfo) {
        KeyboardSettings setting = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        Context context = KeyboardViewHelper.getContext();
        KeyboardRefresher.Builder builder = new KeyboardRefresher.Builder(context, editorInfo);
        builder.setHeights(KeyboardSettings.getDisplayHeight(context.getResources()), KeyboardSettings.getKeyboardHeight(context));
        builder.setSubtype(SubtypeSwitcher.getInstance().getCurrentSubtype());
        // The flags, in order: voice key enabled for this editor, a constant true, whether more
        // than one subtype is active, the emoji key setting and the number key setting. Example:
        // with only English active, the third flag is false.
        builder.setFlags(setting.isVoiceKeyEnabled(editorInfo), true, SubtypeContainer.getInstance().getActiveSubtypes().size() > 1, KeyboardSettings.isEmojiKeyEnabled(PreferenceManager.getDefaultSharedPreferences(context)), KeyboardSettings.isNumberKeyEnabled(context));
        keyboard = builder.build();

        //init pinyin when it is pinyin subtype
        if (KeyboardViewHelper.isLanguagePrefix("zh")) {
            PinyinSettings.getInstance().initialize();
        }
        // The layout's rewrite rules, e.g. "vi_telex" for Vietnamese Telex; other layouts have none.
        KeyboardSubtype subtype = SubtypeSwitcher.getInstance().getCurrentSubtype();
        InputManager.getInstance().setTextRewriter(
                TextRewriter.load(context, subtype.getLocale() + "_" + subtype.getKeyboardLayout()));

        // Reloading comes last, after the refresher and text rewriter for the new subtype are in
        // place.
        keyboardState.reload();
        KeyboardStats.logKeyboardLanguages(context);
    }

    /**
     * Forwards to the action controller, so createView must have run first.
     */
    public void setCurrentKey(BaseKeyItem currentKey) {
        inputController.setCurrentKey(currentKey);
    }

    @Override
    public InstanceMode getInstanceType() {
        return InstanceMode.SINGLEINSTANCE;
    }

    public void showExtra(ExtraModel model) {
        if (model == null) {
            return;
        }

        // showing the current extra again switches back to no extra
        if (model == ExtraManager.currentExtra) {
            // Checking for extraNone stops the recursion: showing none while none is current just
            // returns. Example: calling showExtra(A) twice runs showExtra(extraNone) on the second
            // call, which clears A through the normal path below.
            if (model != ExtraManager.extraNone) {
                showExtra(ExtraManager.extraNone);
            }
            return;
        }

        // The old extra's binder is unbound and dropped from handlers, so onClose unbinds only
        // live binders.
        if (currentExtra != null) {
            currentExtra.unbindAll();
            topExtraContainer.removeAllViews();
            handlers.remove(currentExtra);
        }

        // do before adjustHeight()
        ExtraManager.currentExtra = model;

        View extraView = ExtraManager.createExtraView(model, rootLayout.getContext());
        // When no view is created for the model, the container stays empty, but the height is
        // still adjusted.
        if (extraView != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            topExtraContainer.addView(extraView, layoutParams);

            currentExtra = ExtraManager.bindExtraView(extraView, model);
            handlers.add(currentExtra);
        }

        adjustHeight();
    }

    private void adjustHeight() {
        ViewGroup.LayoutParams params = topExtraContainer.getLayoutParams();
        // The new container height comes from ExtraManager; the input root view, when one exists,
        // is then relaid out so the surrounding views follow the change.
        params.height = ExtraManager.getExtraHeight(rootLayout.getContext());
        topExtraContainer.setLayoutParams(params);
        InputRootView inputRootView = KeyboardViewHelper.getInputRootView();
        if (inputRootView != null) {
            inputRootView.relayout();
        }
    }

    @Override
    public boolean isViewShown() {
        return rootLayout.isShown();
    }

    @Override
    public void onClose() {
        for (ViewBinder handler : handlers) {
            handler.unbindAll();
        }
    }

    public void refreshInput() {
        inputController.clearCurrentKey();
    }

    public KeyboardRefresher getKeyboard() {
        return keyboard;
    }

    public KeyboardView getKeyboardView() {
        return keyboardView;
    }

    public FunctionStripView getStripView() {
        return stripView;
    }

    public KeyboardController getKeyboardState() {
        return keyboardState;
    }

    public void expandWidth() {
        // Widens the keyboard container to full width, then rebuilds the keyboard for the current
        // editor through setupKeyboard.
        RelativeLayout parent = KeyboardViewHelper.getKeyboardContainer();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parent.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        parent.setLayoutParams(params);

        setupKeyboard(EditorInfoHolder.getInstance()
                .getCurrentEditorInfo());
    }

    public Drawable getBackgroundDrawable() {
        // Valid only after createView, which creates the holder.
        return functionBoardHolder.getBackground();
    }
}
