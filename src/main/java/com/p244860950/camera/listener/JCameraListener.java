package com.p244860950.camera.listener;

import android.graphics.Bitmap;

/**
 * Results of JCameraView: a captured photo, or a recorded video with its first frame.
 */
public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
