package com.p244860950.yqz.zxing.android;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/** Confirms a scan with a short beep (only while the ringer is on) and a short vibration. */
final class BeepManager {

    private static final int BEEP_MS = 200;

    private final Activity activity;
    private boolean playBeep;
    private boolean vibrate;
    private ToneGenerator tone;

    BeepManager(Activity activity) {
        this.activity = activity;
    }

    void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /** Makes the beep ready when it is wanted and the phone is not silenced; the volume keys then set its volume. */
    synchronized void updatePrefs() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (playBeep && tone == null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            try {
                tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            } catch (RuntimeException e) {
                tone = null;
            }
        }
    }

    synchronized void playBeepSoundAndVibrate() {
        if (tone != null) {
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(BEEP_MS);
            }
        }
    }

    synchronized void close() {
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }
}
