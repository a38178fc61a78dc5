/*
 * Plays key sounds and vibration for the keyboard through a lazily created singleton. init fetches
 * the vibrator and audio services. reloadSounds checks the settings and ringer mode to decide
 * whether sound is on. If it is, it creates the shared SoundPool and picks a key sound player by
 * the chosen sound name. When that choice cannot be used, it falls back to the default player and
 * resets the setting. performKeyFeedback then vibrates as the settings say and plays a sound type
 * picked from the key code.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.IMEApplication;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.sound.KeySoundPlayer;
import com.bralerix.sound.KeySoundType;
import com.bralerix.sound.PackageSoundPlayer;
import com.bralerix.sound.ThemeSoundPlayer;
import com.bralerix.utils.AppSettings;
import com.bralerix.utils.ErrorLogger;

public final class AudioHapticManager {

    /**
     * Static and shared by the class. releaseSoundPool sets it to null, so the next reloadSounds
     * with sound on builds a new pool.
     */
    private static SoundPool soundPool;
    private Vibrator vibrator;
    private AudioManager audioManager;
    private KeySoundPlayer soundPlayer;
    /**
     * Ids returned by SoundPool.load for the four emoji function sounds, set in loadSounds.
     */
    private int longPressSoundId;
    private int sendSoundId;
    private int overSoundId;
    private int cancelSoundId;
    /**
     * Cached result of isSoundOn, refreshed by reloadSounds and updateSoundSetting. playKeySound
     * reads this flag, so a settings change applies only after one of those two runs.
     */
    private boolean soundEnabled;

    private static AudioHapticManager instance;

    private AudioHapticManager() {
    }

    public static AudioHapticManager getInstance() {
        // Creates the instance on the first call, without locking.
        if (instance == null) {
            instance = new AudioHapticManager();
        }
        return instance;
    }

    private void initServices(final Context context) {
        // A non-null audioManager marks the services as fetched. With a null context both fields
        // stay null, and a later call tries again.
        if (audioManager != null) {
            return;
        }
        if (context != null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    private void loadSounds(final Context context) {
        Context appContext = context.getApplicationContext();
        String soundName = KeyboardSettings.getKeySoundName(appContext, "Default");
        boolean error = false;
        // Four cases. A theme sound and a sound from an installed package with the given prefix
        // both play through the pool. "Default" uses only the audio manager. Any other name is
        // loaded through the pool and checked with isLoaded.
        if ("Theme.Sound".equals(soundName)) {
            soundPlayer = new ThemeSoundPlayer(soundPool, context, soundName, audioManager);
        } else if (soundName.startsWith("com.ikeyboard.sound")) {
            boolean exist = AppSettings.isPackageInstalled(context, soundName);
            if (exist) {
                soundPlayer = new PackageSoundPlayer(soundPool, context, soundName,
                        true);
            } else {
                error = true;
            }
        } else if (soundName.equals("Default")) {
            soundPlayer = new KeySoundPlayer(audioManager);
        } else {
            soundPlayer = new KeySoundPlayer(soundPool, context, soundName);
            if (!soundPlayer.isLoaded()) {
                error = true;
            }
        }
        // A missing package or unloaded sounds switch to the default player and store "Default",
        // so the next load does not retry the failed choice.
        if (error) {
            soundPlayer = new KeySoundPlayer(audioManager);
            KeyboardSettings.setKeySoundName(appContext, "Default");
        }
        // These four sounds are loaded into the same pool whichever key player was chosen, each
        // with priority 1.
        longPressSoundId = soundPool.load(context, R.raw.func_emoji_long_press, 1);
        sendSoundId = soundPool.load(context, R.raw.func_emoji_send, 1);
        overSoundId = soundPool.load(context, R.raw.func_emoji_over, 1);
        cancelSoundId = soundPool.load(context, R.raw.func_emoji_cancel, 1);
    }

    private boolean isSoundOn() {
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // Sound counts as on only when the setting is on and the ringer mode is normal. Silent or
        // vibrate mode, a null audio manager, or any error from getRingerMode all give false.
        if (settings.isSoundOn() && audioManager != null) {
            try {
                int mode = audioManager.getRingerMode();
                return mode == AudioManager.RINGER_MODE_NORMAL;
            } catch (Throwable t) {
                // no ops;
            }
        }
        return false;
    }

    public void performKeyFeedback(int keyCode, View v) {
        // Haptic feedback runs before the sound. Passing a null key item makes a theme player use
        // its plain play path.
        performHaptic(v);
        playKeySound(keyCode, null);
    }

    /**
     * Play a sound corresponding to the key code of a pressed key.
     *
     * @param keyCode The key code to play.
     * @param keyItem The key item which has been hit, may be null.
     */
    public void playKeySound(int keyCode, BaseKeyItem keyItem) {
        if (audioManager == null || soundPlayer == null || !soundEnabled) {
            return;
        }
        KeySoundType type;
        // Key code -5 plays the delete sound, 10 plays enter and 32 plays space. Every other code
        // plays the normal key sound.
        switch (keyCode) {
            case -5:
                type = KeySoundType.Key_Del;
                break;
            case 10:
                type = KeySoundType.Key_Enter;
                break;
            case 32:
                type = KeySoundType.Key_Space;
                break;
            default:
                type = KeySoundType.Key_Normal;
                break;
        }
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // Volume is read from settings on each key press, so a volume change applies without
        // reloading sounds.
        float volume = settings.getVolume();
        soundPlayer.setVolume(volume);
        // Only a theme player with a known key item gets the key-specific play call.
        if (soundPlayer instanceof ThemeSoundPlayer && keyItem != null) {
            ((ThemeSoundPlayer) soundPlayer).play(type, keyItem);
        } else {
            soundPlayer.play(type);
        }
    }

    public void vibrate(long milliseconds) {
        if (vibrator == null) {
            return;
        }
        try {
            // Vibration errors are caught and logged only when logging is enabled for this tag.
            // They never reach the caller.
            vibrator.vibrate(milliseconds);
        } catch (Exception e) {
            if (ErrorLogger.isLoggable("AudioHapticManager")) {
                Log.e("AudioHapticManager", "vibrator error occurred ", e);
            }
        }
    }

    /**
     * 执行震动反馈
     * 优先根据用户设置的震动时长。如果未设置震动时长，则使用系统默认的按键震动策略。
     */
    public void performHaptic(View v) {
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (settings.isVibrate()) {
            long duration = settings.getVibrationDuration();
            // A negative duration falls back to the view's keyboard-tap haptic and ignores the
            // global haptic setting, and does nothing when the view is null. Zero or more vibrates
            // for that many milliseconds.
            if (duration < 0) {
                if (v != null) {
                    try {
                        v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
                                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    } catch (Exception ignore) {}
                }
            } else {
                vibrate(duration);
            }
        }
    }

    /**
     * Call it before use.
     */
    public void init() {
        // Only fetches system services. Sounds are loaded separately by reloadSounds.
        instance.initServices(IMEApplication.getInstance());
    }

    public boolean hasVibrator() {
        return vibrator != null && vibrator.hasVibrator();
    }

    /**
     * Releasing and then reloading rebuilds the pool and re-reads the sound choice, but only when
     * sound is on. Otherwise the pool stays null.
     */
    public void releaseSoundPool() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        reloadSounds();
    }

    public void reloadSounds() {
        soundEnabled = isSoundOn();
        // The pool is created only when missing, so a repeat call with sound on keeps the current
        // player. The pool plays at most two streams at once on the system stream.
        if (soundEnabled && soundPool == null) {
            try {
                soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
            } catch (Throwable t) {
                ErrorLogger.logError(t);
            }
            loadSounds(IMEApplication.getInstance());
        }
    }

    public void updateSoundSetting() {
        // Unlike reloadSounds, this creates and loads nothing. It only refreshes the flag and
        // passes it to the settings.
        soundEnabled = isSoundOn();
        KeyboardSettings.applySoundSetting(soundEnabled);
    }
}
