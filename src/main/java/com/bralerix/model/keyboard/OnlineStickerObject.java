/*
 * A sticker record from the server that also serves as a keyboard item through
 * FunItemModel.DataItem.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;

/**
 * A sticker from the server; its string form is the image URL.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class OnlineStickerObject implements FunItemModel.DataItem {
    public String id;
    public String url;

    @Override
    public String getString() {
        return url;
    }

    @Override
    public int getInt() {
        // A sticker carries no number, so its int side is always 0.
        return 0;
    }
}
