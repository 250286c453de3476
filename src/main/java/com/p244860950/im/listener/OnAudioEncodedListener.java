/*
 * Callback that receives encoded AAC audio bytes together with their timestamp.
 */
package com.p244860950.im.listener;

public interface OnAudioEncodedListener {

    void onAudioEncoded(byte[] aacData, long timestamp);
}
