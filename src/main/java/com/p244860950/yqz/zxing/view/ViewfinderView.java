/*
 * Paints a fixed scan frame over the camera preview on every draw, but only once a CameraManager
 * is set and reports itself open. drawViewfinder only requests a redraw, and setZxingConfig
 * changes nothing.
 */
package com.p244860950.yqz.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.p244860950.yqz.zxing.bean.ZxingConfig;
import com.p244860950.yqz.zxing.camera.CameraManager;

/**
 * Drawn over the camera preview while the camera is open: dims all but a centred square, the
 * frame to hold the code in, and marks its corners.
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The frame looks the same whatever the options. */
    public void setZxingConfig(ZxingConfig config) {
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null || !cameraManager.isOpen()) {
            return;
        }
        // Example: on a 1080x1920 view, side = 1080*3/5 = 648, left = 216, top = 636, right = 864
        // and bottom = 1284.
        int width = getWidth(), height = getHeight(), side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2, top = (height - side) / 2, right = left + side, bottom = top + side;
        // Four translucent bands cover everything outside the square: full width above it and
        // below it, plus the two side strips between top and bottom, so no area is painted twice.
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);
        canvas.drawRect(0, bottom, width, height, paint);
        paint.setColor(Color.GREEN);
        // Each corner is made of two strokes, 6 pixels thick and side/8 long (81 in the example).
        // The first loop draws the horizontal strokes at both ends of the top and bottom edges,
        // and the second loop draws the vertical strokes.
        int corner = side / 8, thick = 6;
        for (int x : new int[]{left, right - corner}) {
            canvas.drawRect(x, top, x + corner, top + thick, paint);
            canvas.drawRect(x, bottom - thick, x + corner, bottom, paint);
        }
        for (int y : new int[]{top, bottom - corner}) {
            canvas.drawRect(left, y, left + thick, y + corner, paint);
            canvas.drawRect(right - thick, y, right, y + corner, paint);
        }
    }
}
