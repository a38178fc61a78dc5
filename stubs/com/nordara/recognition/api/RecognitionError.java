/*
 * Stand-in for the outside speech recognition service's error type, which can't be had here.
 */
package com.nordara.recognition.api;

public class RecognitionError {
    public static final int NO_SPEECH = 1;
    public static final int NOT_INITIALIZED = 2;

    private final int code;
    private final String message;

    public RecognitionError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
