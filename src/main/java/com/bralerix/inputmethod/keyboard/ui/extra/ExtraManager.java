/*
 * Keeps the area's models in static fields shared by all callers, and initExtraModels must run
 * first. After that, createExtraView inflates a model's layout, bindExtraView attaches holders to
 * the view, and getExtraHeight sizes the area from currentExtra. showExtra only passes the model
 * on to the input board and does not change currentExtra itself.
 */
package com.bralerix.inputmethod.keyboard.ui.extra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.board.FunctionBoard;
import com.bralerix.inputmethod.keyboard.ui.holder.ViewBinder;
import com.bralerix.inputmethod.keyboard.ui.holder.extra.GameInfoHolder;
import com.bralerix.inputmethod.keyboard.ui.model.ExtraModel;

/**
 * The top extra area above the keyboard: which content is showing (none or the match info
 * strip), how it is built and how tall it is.
 */
public class ExtraManager {

    public static ExtraModel extraNone;
    public static ExtraModel extraGame;
    public static ExtraModel currentExtra;

    /**
     * Creates the models once; the area starts empty.
     */
    public static void initExtraModels() {
        // The models are built only on the first call, so their references stay stable for
        // identity checks. currentExtra is reset to the empty model on every call.
        if (extraNone == null) {
            extraNone = new ExtraModel(0, null);
            extraGame = new ExtraModel(R.layout.layout_extra_game, null);
        }
        currentExtra = extraNone;
    }

    /**
     * Null for a model without a layout (the empty area).
     */
    public static View createExtraView(ExtraModel model, Context context) {
        if (model == null || model.getLayoutId() == 0) {
            return null;
        }
        // With a null root the inflated view gets no layout params from a parent, so the caller
        // attaches it with its own.
        return LayoutInflater.from(context).inflate(model.getLayoutId(), null);
    }

    /**
     * Attaches the holder that fills the view and binds the model to it.
     */
    public static ViewBinder bindExtraView(View view, ExtraModel model) {
        ViewBinder binder = new ViewBinder(view);
        // Matched by reference, so only the shared extraGame instance gets the match holder; any
        // other model is still bound, with no holders attached.
        if (model == extraGame) {
            binder.attach(new GameInfoHolder());
        }
        binder.bindAll(model);
        return binder;
    }

    /**
     * Height of the area for the current extra; 0 when nothing shows.
     */
    public static int getExtraHeight(Context context) {
        if (currentExtra == null || currentExtra.getLayoutId() == 0) {
            return 0;
        }
        return context.getResources().getDimensionPixelSize(R.dimen.extra_container_height);
    }

    public static void showExtra(ExtraModel model) {
        FunctionBoard board = KeyboardViewHelper.getInputBoard();
        if (board != null) {
            board.showExtra(model);
        }
    }
}
