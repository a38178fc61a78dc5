/*
 * Stand-in for the outside speech recognition service (its SDK, servers and the microphone can't
 * be had here). It recognises no audio: it "hears" the text a caller hands it with hear(String)
 * and reports it like a recogniser would, on the main thread: onVoiceStart, then one
 * onVolumeChanged and one onPartialResult per word (the words so far), then onFinalResult with the
 * whole text, onFinalText and onVoiceEnd. Text handed before a session starts is heard by the next
 * session. A session that ends with nothing handed (stopRecognition, or LISTEN_TIMEOUT_MS of
 * "silence") reports a RecognitionError, as does starting before init.
 */
package com.nordara.recognition;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nordara.recognition.api.RecognitionError;
import com.nordara.recognition.api.RecognitionListener;
import com.nordara.recognition.api.RecognizerControl;
import com.nordara.recognition.api.SpeechResult;

import java.util.ArrayList;
import java.util.List;

public class VoiceRecognizer implements RecognizerControl {

    /** How long a session listens for speech before it gives up. */
    public static final long LISTEN_TIMEOUT_MS = 5000;

    private static VoiceRecognizer listening;
    private static String pendingSpeech;
    private static int sessionCount;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognitionListener listener;
    private boolean initialized;
    private boolean isListening;
    private boolean isRunning;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopRecognition();
        }
    };

    /**
     * Hands the recogniser what was "spoken": the listening session hears it at once, otherwise
     * the next session does.
     */
    public static void hear(String spokenText) {
        if (listening != null) {
            listening.recognize(spokenText);
        } else {
            pendingSpeech = spokenText;
        }
    }

    @Override
    public void init(Context context, String languageTag, int mode, String userId, String token) {
        initialized = true;
    }

    @Override
    public void setListener(RecognitionListener listener) {
        this.listener = listener;
    }

    @Override
    public void startRecognition() {
        if (!initialized) {
            report(new RecognitionError("recognizer not initialized"));
            return;
        }
        isRunning = true;
        isListening = true;
        listening = this;
        if (pendingSpeech != null) {
            String text = pendingSpeech;
            pendingSpeech = null;
            recognize(text);
        } else {
            handler.postDelayed(timeout, LISTEN_TIMEOUT_MS);
        }
    }

    @Override
    public void stopRecognition() {
        if (!isRunning) {
            return;
        }
        finishSession();
        report(new RecognitionError("no speech recognized"));
    }

    @Override
    public boolean isListening() {
        return isListening;
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void release() {
        boolean wasListening = isListening;
        finishSession();
        handler.removeCallbacksAndMessages(null);
        if (wasListening && listener != null) {
            listener.onVoiceCancel();
        }
        listener = null;
        initialized = false;
    }

    private void finishSession() {
        handler.removeCallbacks(timeout);
        isListening = false;
        isRunning = false;
        if (listening == this) {
            listening = null;
        }
    }

    private void recognize(final String text) {
        handler.removeCallbacks(timeout);
        final String id = "session-" + (++sessionCount);
        final String[] words = text.trim().split("\\s+");
        post(new Step() {
            public void run(RecognitionListener l) {
                l.onVoiceStart();
            }
        });
        for (int i = 0; i < words.length; i++) {
            final StringBuilder partial = new StringBuilder();
            for (int j = 0; j <= i; j++) {
                partial.append(j == 0 ? "" : " ").append(words[j]);
            }
            final float level = Math.min(10f, 3f + words[i].length());
            post(new Step() {
                public void run(RecognitionListener l) {
                    l.onVolumeChanged(level);
                    l.onPartialResult(partial.toString());
                }
            });
        }
        post(new Step() {
            public void run(RecognitionListener l) {
                finishSession();
                List<String> results = new ArrayList<>();
                results.add(text.trim());
                l.onFinalResult(new SpeechResult(id, results));
                l.onFinalText(text.trim());
                l.onVoiceEnd();
            }
        });
    }

    private void report(final RecognitionError error) {
        post(new Step() {
            public void run(RecognitionListener l) {
                l.onError(error);
            }
        });
    }

    private interface Step {
        void run(RecognitionListener listener);
    }

    /** Runs the step on the main thread, if a listener is still set then. */
    private void post(final Step step) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    step.run(listener);
                }
            }
        });
    }
}
