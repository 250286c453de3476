/*
 * onDraw clips the canvas to a rounded rectangle the size of the view and lets the image view draw
 * inside it. The path and rectangle are fields reused on every draw rather than allocated each
 * frame.
 */
package com.p244860950.im.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Picture in a chat bubble: the image is clipped to a rounded rectangle.
 */
public class BubbleImageView extends AppCompatImageView {

    private final Path clip = new Path();
    private final RectF rect = new RectF();

    public BubbleImageView(Context context) {
        super(context);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is 8 dp in pixels; at density 2.0 it is 16 px.
        float radius = 8 * getResources().getDisplayMetrics().density;
        rect.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save and restore bracket the clip so it does not apply to drawing after this view.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
