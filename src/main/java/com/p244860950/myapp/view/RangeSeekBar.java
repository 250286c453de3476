/*
 * Keeps two float values, left and right, between min and max, and maps them to x positions along
 * a track inset by the padding and the thumb radius. setValue clamps values from code.
 * onTouchEvent turns the touch x into a rounded value, picks a thumb on press and moves it on each
 * move. Both paths redraw and report to the listener. onDraw paints the grey track, the coloured
 * span, the two thumbs and, if turned on, text above them.
 */
package com.p244860950.myapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.p244860950.yqz.R;

/**
 * A bar with two thumbs choosing a whole-number range between rsb_min and rsb_max (layout
 * attributes). The left value never passes the right one. Values set in code and values dragged
 * by the user both reach the listener, told apart by isFromUser.
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

        void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

        void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
    }

    /**
     * Read once from the layout, with defaults 0 and 100. max must differ from min, because both
     * conversions divide by their difference.
     */
    private final float min, max;
    /**
     * The current values. left <= right holds after both setValue and touches.
     */
    private float left, right;
    private boolean showAir;
    private String leftDescription, rightDescription;
    /**
     * The thumb the current gesture moves. It is chosen on ACTION_DOWN and kept until the next
     * press.
     */
    private boolean draggingLeft;
    private OnRangeChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius of 10 dp. It is also the inset at each end of the track, so a thumb at min or
     * max stays inside the view.
     */
    private final float radius;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        min = a.getFloat(R.styleable.RangeSeekBar_rsb_min, 0);
        max = a.getFloat(R.styleable.RangeSeekBar_rsb_max, 100);
        // The TypedArray is recycled once both values have been read.
        a.recycle();
        // Starts with the full range selected.
        left = min;
        right = max;
        float density = getResources().getDisplayMetrics().density;
        radius = 10 * density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setValue(float leftValue, float rightValue) {
        // left is clamped into [min, max] first, then right into [left, max]. With min 0 and max
        // 100, setValue(80, 30) gives 80 and 80.
        left = Math.max(min, Math.min(leftValue, max));
        right = Math.max(left, Math.min(rightValue, max));
        invalidate();
        if (listener != null) {
            // Reported with isFromUser false, even if the values did not change.
            listener.onRangeChanged(this, left, right, false);
        }
    }

    public float[] getCurrentRange() {
        return new float[]{left, right};
    }

    /** Shows each thumb's value (or its description) above it. */
    public void showCircleAir(boolean show) {
        showAir = show;
        invalidate();
    }

    /** Text shown over the left thumb instead of its value; null shows the value. */
    public void setLeftProgressDescription(String description) {
        leftDescription = description;
        invalidate();
    }

    public void setRightProgressDescription(String description) {
        rightDescription = description;
        invalidate();
    }

    private float xOf(float value) {
        // Usable track length: the width minus both paddings and one radius at each end.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * radius;
        // Linear mapping. With no padding, radius 30, view width 660 and range 0 to 100, value 50
        // lands at 30 + 600 * 0.5 = 330.
        return getPaddingLeft() + radius + width * (value - min) / (max - min);
    }

    private float valueAt(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * radius;
        float value = min + (x - getPaddingLeft() - radius) / width * (max - min);
        // The inverse of xOf, clamped and then rounded, so dragged values are whole numbers. At x
        // 330 in the example above it gives 50.
        return Math.round(Math.max(min, Math.min(value, max)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Worked out for every action, though only press and move use it.
        float value = valueAt(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; when they meet, the one that can move that way.
                draggingLeft = Math.abs(value - left) < Math.abs(value - right) || (left == right && value < left);
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, draggingLeft);
                }
                // fall through: the thumb jumps to the touch point
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) {
                    // Each thumb stops at the other, which keeps left <= right.
                    left = Math.min(value, right);
                } else {
                    right = Math.max(value, left);
                }
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(this, left, right, true);
                }
                // Consuming the press is what makes the later move and up events arrive here.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this, draggingLeft);
                }
                return true;
        }
        // Other actions, such as a second pointer, go to View's default handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for two thumb radii, two lines of text height for the optional labels, and the
        // padding. resolveSize fits this to the parent's spec.
        int height = (int) (radius * 2 + paint.getTextSize() * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track's centre line sits one radius above the bottom padding, and the labels sit 1.5
        // radii above it.
        float cy = getHeight() - getPaddingBottom() - radius;
        float l = xOf(left), r = xOf(right);
        // The stroke width affects only the lines. The thumbs are drawn as circles with the
        // paint's default fill style.
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(min), cy, xOf(max), cy, paint);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        canvas.drawLine(l, cy, r, cy, paint);
        canvas.drawCircle(l, cy, radius, paint);
        canvas.drawCircle(r, cy, radius, paint);
        if (showAir) {
            paint.setColor(getResources().getColor(R.color.color_grey_12));
            // Values are shown cut to int, and a description set for a thumb takes the place of
            // its number.
            canvas.drawText(leftDescription != null ? leftDescription : String.valueOf((int) left), l, cy - radius * 1.5f, paint);
            canvas.drawText(rightDescription != null ? rightDescription : String.valueOf((int) right), r, cy - radius * 1.5f, paint);
        }
    }
}
