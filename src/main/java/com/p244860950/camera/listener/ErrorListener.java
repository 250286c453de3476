package com.p244860950.camera.listener;

/**
 * Failures of JCameraView: the camera could not be opened or gave no picture; recording without the
 * audio permission.
 */
public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
