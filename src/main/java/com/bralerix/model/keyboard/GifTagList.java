/*
 * Maps the JSON key "tag" onto gifTagList; with a plain @JsonObject, only fields marked @JsonField
 * are read or written.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.model.keyboard.gif.GifTag;

import java.util.List;

/**
 * The GIF tag list under "tag"; the same data as GifTag.GifTagList, which the GIF views use.
 */
@JsonObject
public class GifTagList {
    @JsonField(name = "tag")
    public List<GifTag> gifTagList;
}
