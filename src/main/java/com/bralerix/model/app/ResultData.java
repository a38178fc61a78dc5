/*
 * A one-field generic wrapper, so that one mapper serves the answer of every request whatever its
 * payload type.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The envelope of every server answer; the payload is under "data".
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ResultData<T> {
    public T data;
}
