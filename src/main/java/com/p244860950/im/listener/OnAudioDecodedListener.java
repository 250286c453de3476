/*
 * Callback that receives PCM audio bytes produced by decoding.
 */
package com.p244860950.im.listener;

public interface OnAudioDecodedListener {

    void onAudioDecoded(byte[] pcmData);
}
