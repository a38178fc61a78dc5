/*
 * Fixes the settings of one lookup at construction: the offensive-word flag and the correction
 * mode derived from it.
 */
package com.nordara.inputmethod;

/**
 * The settings one lookup runs with.
 */
public final class SettingsValuesForSuggestion {
    /** Correction modes of the engine. */
    public static final int CORRECTION_MODE_NORMAL = 0;
    public static final int CORRECTION_MODE_BLOCK_OFFENSIVE = 1;

    public final boolean blockPotentiallyOffensive;
    public final int correctionMode;

    public SettingsValuesForSuggestion(boolean blockPotentiallyOffensive, int[] suggestedIndices) {
        this.blockPotentiallyOffensive = blockPotentiallyOffensive;
        // The mode is never set on its own: blocking on gives mode 1, and off gives mode 0.
        this.correctionMode = blockPotentiallyOffensive ? CORRECTION_MODE_BLOCK_OFFENSIVE
                : CORRECTION_MODE_NORMAL;
    }
}
