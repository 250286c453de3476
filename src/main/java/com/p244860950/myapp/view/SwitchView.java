/*
 * Draws a pill-shaped track and a white knob from two flags: opened chooses the track colour and
 * the knob's end, and enable controls whether taps count. Taps go through the view's own click
 * listener, so calling setOnClickListener from outside replaces the toggle. setOpened works
 * whatever enable is, and like a tap it only redraws, with no callback.
 */
package com.p244860950.myapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a rounded track (the open colour when on, grey when off) with a white knob at
 * the matching end. A tap flips it while it is enabled.
 */
public class SwitchView extends View implements View.OnClickListener {

    private boolean opened;
    private boolean enable = true;
    private int openColor = 0xFF4CAF50;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setEnable(boolean enable) {
        // Controls only whether taps count; it neither redraws nor changes the look.
        this.enable = enable;
    }

    public void setOpenColor(int openColor) {
        this.openColor = openColor;
        invalidate();
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    public void onClick(View v) {
        if (enable) {
            setOpened(!opened);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Asks for 48 by 28 dp, and resolveSize keeps that within what the parent allows.
        setMeasuredDimension(resolveSize((int) (48 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The corner radius is half the height, so both ends are semicircles and the knob's centre
        // sits r in from the chosen end.
        float h = getHeight(), w = getWidth(), r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(opened ? openColor : Color.LTGRAY);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // A knob radius of 0.8 r leaves a rim of track visible around it.
        canvas.drawCircle(opened ? w - r : r, r, r * 0.8f, paint);
    }
}
