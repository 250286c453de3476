package com.p244860950.myapp.view;

import android.hardware.Camera;

/**
 * Questions about the device's front camera, asked before the face photo is taken.
 */
public class CameraProvider {

    /** Index of the front-facing camera, or -1 when there is none. */
    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    public static boolean hasFrontFacingCamera() {
        return frontCameraId() != -1;
    }

    /** Opens and releases the front camera: false when it cannot be opened (in use, or no permission). */
    public static boolean isCameraCanUseFRONT() {
        int id = frontCameraId();
        if (id == -1) {
            return false;
        }
        try {
            Camera camera = Camera.open(id);
            if (camera == null) {
                return false;
            }
            camera.release();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
