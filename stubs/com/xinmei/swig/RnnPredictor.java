package com.xinmei.swig;

/**
 * Stand-in for the native RNN runtime (a SWIG wrapper), which can't be had here. It has no
 * network to evaluate, so a run yields no predictions: every result slot reports id -1 (no word)
 * and score 0, and the language model adds nothing to the context.
 */
public class RnnPredictor {

    public RnnPredictor(byte[] model, String inputNode, String outputNode, int[] inputShape,
                        int inputRank, int maxResults, boolean sorted) {
    }

    public void addState(String stateInputNode, String stateOutputNode, int[] shape, int rank,
                         boolean resetEachRun) {
    }

    public void run(int[] input, int count, boolean contextEmpty, int maxSubtokens) {
    }

    public int getResultId(int index) {
        return -1;
    }

    public float getResultScore(int index) {
        return 0f;
    }

    public void delete() {
    }
}
