/*
 * Nested holders for one GIF entry; from the images object only fixed_height_downsampled is
 * mapped, and any other rendition in the JSON is dropped.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A GIF in Giphy's format: its id, type and the downsampled fixed-height rendition.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class GiphyGif {
    public String id;
    public GiphyGifImages images;
    public String type;

    @JsonObject
    public static class GiphyGifImages {
        @JsonField(name = "fixed_height_downsampled")
        public GiphyGifImagesItem fixedHeightDownsampled;
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class GiphyGifImagesItem {
        /**
         * Height, size and width are held as the JSON strings, so any arithmetic on them needs a
         * conversion first.
         */
        public String height;
        public String size;
        public String url;
        public String width;
    }
}
