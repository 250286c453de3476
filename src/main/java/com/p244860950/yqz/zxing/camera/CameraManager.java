package com.p244860950.yqz.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.p244860950.yqz.zxing.android.CaptureActivityHandler;
import com.p244860950.yqz.zxing.bean.ZxingConfig;

import java.io.IOException;

/**
 * The back camera of the scanning screen: opens it onto the preview surface, starts and stops the
 * preview, hands single preview frames to a handler for decoding and switches the torch.
 */
public class CameraManager {

    private Camera camera;
    private boolean previewing;

    public CameraManager(Context context, ZxingConfig config) {
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /** Opens the back camera (once) and shows its picture, turned upright, on the surface. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No back camera");
            }
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
        }
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to the handler as message what: obj the NV21 bytes, arg1/arg2 its size. */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera frameCamera) {
                    Camera.Size size = frameCamera.getParameters().getPreviewSize();
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    /** Turns the torch on or off and tells the handler the new state (8 on, 9 off). */
    public synchronized void switchFlashLight(Handler handler) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        boolean on = !Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        if (handler != null) {
            handler.obtainMessage(CaptureActivityHandler.FLASH, on ? 8 : 9, 0).sendToTarget();
        }
    }
}
