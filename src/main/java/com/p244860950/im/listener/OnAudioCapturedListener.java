/*
 * Callback that receives raw PCM audio bytes as they are captured.
 */
package com.p244860950.im.listener;

public interface OnAudioCapturedListener {

    void onAudioCaptured(byte[] pcmData);
}
