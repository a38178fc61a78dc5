/*
 * Stand-in for the outside speech recognition service's control interface, which can't be had
 * here. See VoiceRecognizer for what the stand-in does.
 */
package com.nordara.recognition.api;

import android.content.Context;

/**
 * Drives a recogniser: init with the language and the account, then start and stop sessions.
 */
public interface RecognizerControl {
    void init(Context context, String languageTag, int mode, String userId, String token);

    void setListener(RecognitionListener listener);

    void startRecognition();

    void stopRecognition();

    /** The microphone is open and speech is awaited. */
    boolean isListening();

    /** A session is under way (listening or finishing). */
    boolean isRunning();

    void release();
}
