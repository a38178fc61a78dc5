package com.android.inputmethod.latin.state;

/**
 * Options of one engine search, packed into the flag array the native call takes:
 * [0] bit flags (committable, batch), [1] correction style, [2] typing weight (float bits),
 * followed by the point indexes to keep.
 */
public final class WordState {
    private static final int FLAG_COMMITTABLE = 0x1;
    private static final int FLAG_BATCH = 0x2;

    private boolean committable;
    private boolean batch;
    private int style;
    private float weight = 1.0f;
    private int[] pointIndexes = new int[0];

    public void setCommittable(boolean committable) {
        this.committable = committable;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setPointIndexes(int[] pointIndexes) {
        this.pointIndexes = pointIndexes == null ? new int[0] : pointIndexes;
    }

    public int[] getFlags() {
        int[] flags = new int[3 + pointIndexes.length];
        flags[0] = (committable ? FLAG_COMMITTABLE : 0) | (batch ? FLAG_BATCH : 0);
        flags[1] = style;
        flags[2] = Float.floatToIntBits(weight);
        System.arraycopy(pointIndexes, 0, flags, 3, pointIndexes.length);
        return flags;
    }
}
