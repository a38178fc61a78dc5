/*
 * Stand-in for the outside speech recognition service's result type, which can't be had here.
 */
package com.nordara.recognition.api;

import java.util.List;

/**
 * The candidate texts of one utterance, best first, and the id of the session that heard it.
 */
public class SpeechResult {
    private final String id;
    private final List<String> results;

    public SpeechResult(String id, List<String> results) {
        this.id = id;
        this.results = results;
    }

    public String getId() {
        return id;
    }

    public List<String> getResults() {
        return results;
    }
}
