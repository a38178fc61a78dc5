/*
 * Names the four kinds of key sound. Each pairs the resource suffix that loadSet appends to a set
 * name with the AudioManager effect used when no sample is loaded. Declaration order decides which
 * sample stands in for a missing Key_Normal.
 */
package com.bralerix.sound;

import android.media.AudioManager;

/**
 * The kinds of key sound: each has its sound in a sound set (raw resource NAME_suffix) and the
 * system click effect used without one.
 */
public enum KeySoundType {
    Key_Del("del", AudioManager.FX_KEYPRESS_DELETE),
    Key_Enter("enter", AudioManager.FX_KEYPRESS_RETURN),
    Key_Space("space", AudioManager.FX_KEYPRESS_SPACEBAR),
    Key_Normal("normal", AudioManager.FX_KEYPRESS_STANDARD);

    public final String suffix;
    public final int systemEffect;

    KeySoundType(String suffix, int systemEffect) {
        this.suffix = suffix;
        this.systemEffect = systemEffect;
    }
}
