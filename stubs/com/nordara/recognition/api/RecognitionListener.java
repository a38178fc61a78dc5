/*
 * Stand-in for the outside speech recognition service's listener interface, which can't be had
 * here. See VoiceRecognizer for what the stand-in does.
 */
package com.nordara.recognition.api;

/**
 * Callbacks of a recognition session, all on the main thread.
 */
public interface RecognitionListener {
    void onVoiceStart();

    void onVoiceEnd();

    void onVoiceCancel();

    /** Input volume, 0 (silence) to 10. */
    void onVolumeChanged(float level);

    void onError(RecognitionError error);

    void onMessage(String message);

    void onResult(SpeechResult result);

    void onPartialResult(String partial);

    void onFinalResult(SpeechResult result);

    void onFinalText(String text);
}
