/*
 * Holds a GIF tag and its list form; GifTag is also typed as a PageItem, with no method bodies of
 * its own here.
 */
package com.bralerix.model.keyboard.gif;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.widget.viewpagerindicator.PageItem;

import java.util.List;

/**
 * A GIF tag: key is what GIFs are fetched by, name is the label shown.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class GifTag implements PageItem {

    public String key;
    public String name;

    /** The tag list the server hands out under "tag". */
    @JsonObject
    public static class GifTagList {
        /**
         * Only this annotated field is mapped, because GifTagList uses the default
         * annotation-based field detection.
         */
        @JsonField(name = "tag")
        public List<GifTag> tagList;
    }
}
