/*
 * Adds per-key samples on top of the theme's sound set. play(type, key) first tries a sample for
 * the key's own label, and otherwise uses the inherited per-type lookup. The per-key sample is
 * looked up and loaded lazily on the first press and cached by key code in keySounds. Later
 * presses then cost one sparse array lookup.
 */
package com.bralerix.sound;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;

import java.util.Locale;

/**
 * The keyboard theme's sounds: the set theme_sound_* in res/raw, plus per-key sounds
 * theme_sound_key_LABEL (e.g. theme_sound_key_a) where the theme has them. Without theme sounds it
 * plays the system clicks.
 */
public class ThemeSoundPlayer extends KeySoundPlayer {
    private static final String THEME_SET = "theme_sound";

    private final Context context;
    /** Key code to pool id, 0 = the key has no own sound. */
    private final SparseIntArray keySounds = new SparseIntArray();

    public ThemeSoundPlayer(SoundPool soundPool, Context context, String soundName,
                            AudioManager audioManager) {
        super(soundPool, audioManager);
        this.context = context;
        loadSet(context, THEME_SET);
    }

    public void play(KeySoundType type, BaseKeyItem key) {
        int soundId = keySoundFor(key);
        if (soundId != 0 && soundPool != null) {
            float v = volume < 0 ? 1f : volume;
            soundPool.play(soundId, v, v, 1, 0, 1f);
        } else {
            play(type);
        }
    }

    private int keySoundFor(BaseKeyItem key) {
        int code = key.getCode();
        int index = keySounds.indexOfKey(code);
        if (index >= 0) {
            return keySounds.valueAt(index);
        }
        int soundId = 0;
        String label = key.getLabel();
        // Only one-character letter or digit labels qualify. Label "A" looks for
        // theme_sound_key_a, while "Shift" or "?" never gets a per-key sound.
        if (soundPool != null && label != null && label.length() == 1
                && Character.isLetterOrDigit(label.charAt(0))) {
            Resources res = context.getResources();
            int resId = res.getIdentifier(THEME_SET + "_key_" + label.toLowerCase(Locale.ROOT),
                    "raw", context.getPackageName());
            if (resId != 0) {
                soundId = soundPool.load(context, resId, 1);
            }
        }
        // The cache key is the key code, so keys sharing a code share the first one's result,
        // including a 0 stored while there was no pool.
        keySounds.put(code, soundId);
        return soundId;
    }
}
