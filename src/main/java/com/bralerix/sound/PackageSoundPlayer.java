/*
 * Loads key sounds from another installed package's raw resources into a SoundPool. It opens that
 * package's Context, then either runs the shared loadSet on the set key_sound or loads the single
 * key_sound sample as Key_Normal only. It passes no AudioManager, so a missing pack or resource
 * leaves it silent.
 */
package com.bralerix.sound;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.util.Log;

/**
 * Key sounds from an installed sound pack app: its raw resources key_sound_normal, _del, _enter,
 * _space (perType), or one key_sound for every key.
 */
public class PackageSoundPlayer extends KeySoundPlayer {
    private static final String PACK_SET = "key_sound";

    public PackageSoundPlayer(SoundPool soundPool, Context context, String packageName,
                              boolean perType) {
        super(soundPool, null);
        try {
            Context packContext = context.createPackageContext(packageName, 0);
            if (perType) {
                loadSet(packContext, PACK_SET);
            } else {
                int resId = packContext.getResources().getIdentifier(PACK_SET, "raw", packageName);
                if (resId != 0) {
                    // Only Key_Normal is set, and play falls back to it for every other type.
                    soundIds.put(KeySoundType.Key_Normal, soundPool.load(packContext, resId, 1));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("PackageSoundPlayer", "sound pack not found: " + packageName);
        }
    }
}
