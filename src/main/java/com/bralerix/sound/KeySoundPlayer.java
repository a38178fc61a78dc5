/*
 * Maps each KeySoundType to a SoundPool sample id and plays it. When no sample applies, it falls
 * back to AudioManager's key click effects. Subclasses fill soundIds through loadSet or directly.
 * play looks up the requested type first, then Key_Normal, and both playback paths share volume.
 */
package com.bralerix.sound;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.EnumMap;
import java.util.Map;

/**
 * Plays the key sounds. Built on an AudioManager alone it plays the system key clicks; built on a
 * SoundPool with a sound set name it plays that set's raw resources: NAME_normal, NAME_del,
 * NAME_enter, NAME_space, each falling back to NAME_normal (or to a single resource NAME).
 */
public class KeySoundPlayer {
    protected final SoundPool soundPool;
    protected final AudioManager audioManager;
    protected final Map<KeySoundType, Integer> soundIds = new EnumMap<>(KeySoundType.class);
    /** 0..1, or negative for the system's key click volume. */
    protected float volume = -1f;

    public KeySoundPlayer(AudioManager audioManager) {
        this.soundPool = null;
        this.audioManager = audioManager;
    }

    public KeySoundPlayer(SoundPool soundPool, Context context, String soundName) {
        this(soundPool, (AudioManager) null);
        loadSet(context, soundName);
    }

    protected KeySoundPlayer(SoundPool soundPool, AudioManager audioManager) {
        this.soundPool = soundPool;
        this.audioManager = audioManager;
    }

    /** Loads the set's raw resources from context's package into the pool. */
    protected void loadSet(Context context, String setName) {
        if (soundPool == null || setName == null) {
            return;
        }
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        String name = setName.trim();
        // single is the id of a resource named just NAME. It is used for every type whose own
        // NAME_suffix is missing, and 0 means neither exists.
        int single = res.getIdentifier(name, "raw", pkg);
        for (KeySoundType type : KeySoundType.values()) {
            int resId = res.getIdentifier(name + "_" + type.suffix, "raw", pkg);
            if (resId == 0) {
                resId = single;
            }
            if (resId != 0) {
                soundIds.put(type, soundPool.load(context, resId, 1));
            }
        }
        // Suppose NAME_normal and NAME are both missing, but NAME_del and NAME_enter exist. Then
        // Key_Normal reuses the first loaded id in enum order, here Key_Del's.
        if (!soundIds.containsKey(KeySoundType.Key_Normal) && !soundIds.isEmpty()) {
            soundIds.put(KeySoundType.Key_Normal, soundIds.values().iterator().next());
        }
    }

    public boolean isLoaded() {
        // With a pool, loaded means an id was requested for Key_Normal. SoundPool loads
        // asynchronously, so the sample itself may not be ready yet. Without a pool, having an
        // AudioManager is enough.
        return soundPool == null ? audioManager != null : soundIds.containsKey(KeySoundType.Key_Normal);
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void play(KeySoundType type) {
        Integer soundId = soundIds.get(type);
        if (soundId == null) {
            soundId = soundIds.get(KeySoundType.Key_Normal);
        }
        if (soundPool != null && soundId != null) {
            // A negative volume means full volume on the pool path. On the AudioManager path it is
            // passed through unchanged.
            float v = volume < 0 ? 1f : volume;
            soundPool.play(soundId, v, v, 1, 0, 1f);
        } else if (audioManager != null) {
            audioManager.playSoundEffect(type.systemEffect, volume);
        }
    }
}
