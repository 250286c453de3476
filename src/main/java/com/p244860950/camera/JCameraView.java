/*
 * The host must call onResume and onPause from its own lifecycle, which open and release the
 * camera, while the SurfaceHolder callbacks start and stop the preview as the surface comes and
 * goes. So the preview starts from whichever of onResume or surfaceCreated happens last. The view
 * builds all its children in code: the preview fills the view, the frame sits inset over it, and
 * the text buttons are laid on top by gravity. A capture runs only when the capture bit is set in
 * features and no other capture is in flight, and its callback restarts the preview afterwards.
 */
package com.p244860950.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.p244860950.camera.listener.ClickListener;
import com.p244860950.camera.listener.ErrorListener;
import com.p244860950.camera.listener.JCameraListener;

/**
 * Camera screen on android.hardware.Camera: a preview, the framing box for the car (car_pic_bg), the
 * angle tip (image_tip), a hint, and the buttons back (left), capture (centre) and right. A capture
 * hands the decoded JPEG to JCameraListener.captureSuccess.
 */
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback {
    /** Feature bit for taking pictures (setFeatures(257) = 0x101 allows capture only). */
    private static final int CAPTURE = 0x1;

    /**
     * Public so the host can set the angle text and show or hide the frame directly.
     */
    public TextView image_tip;
    public View car_pic_bg;
    private final TextView tip;
    private final SurfaceView preview;
    private Camera camera;
    /**
     * Set while takePicture is pending so repeated taps on capture are ignored until the JPEG
     * callback runs.
     */
    private boolean capturing;
    /**
     * Starts at 0, so capture does nothing until setFeatures sets bit 0.
     */
    private int features;
    private ErrorListener errorListener;
    private JCameraListener jCameraListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        car_pic_bg = new View(context);
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(4, Color.WHITE);
        car_pic_bg.setBackground(frame);
        LayoutParams frameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Margins are raw pixels, not dp: the frame is inset 60 px on each side, 120 px from the
        // top and 260 px from the bottom, leaving the lower strip for the tip and buttons.
        frameParams.setMargins(60, 120, 60, 260);
        addView(car_pic_bg, frameParams);
        image_tip = text("", Gravity.TOP | Gravity.START);
        tip = text("", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ((LayoutParams) tip.getLayoutParams()).bottomMargin = 200;
        text("返回", Gravity.BOTTOM | Gravity.START).setOnClickListener(v -> {
            if (leftClickListener != null) leftClickListener.onClick();
        });
        text("拍照", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL).setOnClickListener(v -> capture());
        text("更多", Gravity.BOTTOM | Gravity.END).setOnClickListener(v -> {
            if (rightClickListener != null) rightClickListener.onClick();
        });
    }

    private TextView text(String s, int gravity) {
        TextView view = new TextView(getContext());
        view.setText(s);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setPadding(40, 40, 40, 40);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    public void setTip(String text) {
        tip.setText(text);
    }

    public void setErrorLisenter(ErrorListener listener) {
        errorListener = listener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        jCameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        leftClickListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
        rightClickListener = listener;
    }

    /** Opens the camera and starts the preview; reports onError when no camera can be opened. */
    public void onResume() {
        if (camera == null) {
            try {
                // Camera.open() opens the first back-facing camera; it returns null when there is
                // none and throws a RuntimeException when the camera cannot be opened, and both
                // cases end in onError below.
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
            if (camera == null) {
                if (errorListener != null) errorListener.onError();
                return;
            }
        }
        // With a camera already open this only rebinds the surface and restarts the preview.
        startPreview();
    }

    public void onPause() {
        if (camera != null) {
            // Releasing frees the camera for other apps; capturing is cleared so a picture that
            // was pending at pause time does not block the next capture.
            camera.stopPreview();
            camera.release();
            camera = null;
            capturing = false;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            // The surface is not ready yet: surfaceCreated starts the preview.
            e.printStackTrace();
        }
    }

    private void capture() {
        // Example: after setFeatures(257), 257 & 1 is 1, so the capture goes ahead; with features
        // 0 the tap is ignored.
        if (camera == null || capturing || (features & CAPTURE) == 0) return;
        capturing = true;
        // Only the JPEG callback is passed; the platform stops the preview after a picture, which
        // is why the callback restarts it.
        camera.takePicture(null, null, (data, cam) -> {
            Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                if (errorListener != null) errorListener.onError();
            } else if (jCameraListener != null) {
                jCameraListener.captureSuccess(bitmap);
            }
            capturing = false;
            // The camera may have been released by onPause while the picture was being taken,
            // hence the null check.
            if (camera != null) camera.startPreview();
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops here; the camera stays open until onPause, and surfaceCreated
        // restarts the preview on a new surface.
        if (camera != null) camera.stopPreview();
    }
}
