/*
 * Stand-in for the outside speech recognition service's error type, which can't be had here.
 */
package com.nordara.recognition.api;

public class RecognitionError {
    private final String message;

    public RecognitionError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
