/*
 * Holds lists of Gif and OnlineStickerObject items side by side; LoganSquare maps each public
 * field under its own name.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.model.keyboard.gif.Gif;

import java.util.List;

/**
 * GIFs and stickers handed out together.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class GifSticker {
    public List<Gif> gifList;
    public List<OnlineStickerObject> stickerList;
}
