package com.p244860950.camera.listener;

/**
 * Click on one of JCameraView's side buttons.
 */
public interface ClickListener {
    void onClick();
}
