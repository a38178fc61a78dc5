/*
 * The Gif record that the GIF requests return; the same object is handed to the keyboard's item
 * lists through FunItemModel.DataItem.
 */
package com.bralerix.model.keyboard.gif;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;

import java.util.List;

/**
 * A GIF from the server: a preview image and up to three renditions (tiny GIF, GIF, MP4).
 * sourceId and index identify it in the send reports.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Gif implements FunItemModel.DataItem {

    public String id;
    public String sourceId;
    public int index;
    public String source;
    public String preview;
    public Media tinyGif;
    public Media gif;
    public Media mp4;

    /** One rendition: where it is and its size in bytes. */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Media {
        public String url;
        public int fileSize;
    }

    /** One page of GIFs of a tag. */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class GifList {
        /**
         * Null when the answer's "resources" value is missing or is not an array.
         */
        public List<Gif> resources;
    }

    @Override
    public String getString() {
        // The item's string form gives the preview URL, not the full GIF or MP4 rendition.
        return preview;
    }

    @Override
    public int getInt() {
        // Returns the server index, which is 0 when the JSON had none.
        return index;
    }
}
