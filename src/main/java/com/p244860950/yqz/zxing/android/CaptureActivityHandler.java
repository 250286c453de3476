/*
 * Owns a decode thread, started in the constructor and stopped in quitSynchronously. Frames go
 * camera, then decode thread, then main thread, and a miss asks for exactly one more frame. A hit
 * asks for none, so scanning halts until a new handler is made.
 */
package com.p244860950.yqz.zxing.android;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.p244860950.yqz.zxing.camera.CameraManager;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs the scan of CaptureActivity: starts the preview, decodes preview frames with zxing on a
 * decode thread, one at a time, until a QR code is read, and hands the result (and the torch
 * state) back to the screen on the main thread.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * Internal message codes; the decode handler decodes every message it gets, whatever its code.
     */
    private static final int DECODE = 1, DECODED = 2, NOT_DECODED = 3;
    /**
     * Sent by CameraManager.switchFlashLight with arg1 8 for on and 9 for off.
     */
    public static final int FLASH = 4;

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();

    CaptureActivityHandler(CaptureActivity activity, CameraManager cameraManager) {
        // Tied to the main looper, so handleMessage runs on the UI thread whichever thread builds
        // this.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
        // The thread must be running before getLooper, which returns null for a thread not yet
        // started.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            }
        };
        // The preview must start first, because CameraManager ignores frame requests while not
        // previewing.
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        activity.drawViewfinder();
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // Reads the whole frame with no crop or rotation, using the first width × height bytes
            // of NV21 as luminance.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            // Clears the reader's state after every attempt, hit or miss, before the next frame.
            reader.reset();
        }
        // Runs on the decode thread and posts the outcome to this main-thread handler.
        obtainMessage(result != null ? DECODED : NOT_DECODED, result).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == DECODED) {
            activity.handleDecode((Result) msg.obj);
        } else if (msg.what == NOT_DECODED) {
            // A miss asks for one more frame, which keeps the loop going.
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        } else if (msg.what == FLASH) {
            activity.switchFlashImg(msg.arg1);
        }
    }

    /** Stops the preview and the decode thread; results still on their way are dropped. */
    public void quitSynchronously() {
        // Clears the one-shot callback, so no new frame reaches the decode thread.
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            // Waits at most half a second; a decode still running past that goes on.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops outcomes already queued, so handleDecode does not run after shutdown.
        removeMessages(DECODED);
        removeMessages(NOT_DECODED);
    }
}
