/*
 * Plain model for LoganSquare. Under the non-private field policy, the public field image is what
 * its mapper reads and writes, and the getter and setter reach that same field.
 */
package com.bralerix.share.models;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Metadata sent to Messenger with a shared image and handed back on reply: which picker
 * ("gif" or "sticker") the content came from.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class MSMeta {
    public String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
