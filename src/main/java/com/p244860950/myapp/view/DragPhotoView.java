package com.p244860950.myapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Full-screen photo that can be dragged away: dragging down moves the picture with the finger
 * and shrinks it (down to the minimum scale). Released far enough down it asks to exit through
 * OnExitListener; otherwise it springs back. A tap without dragging goes to OnTapListener.
 */
public class DragPhotoView extends AppCompatImageView {

    public interface OnTapListener {
        void onTap(DragPhotoView view);
    }

    public interface OnExitListener {
        void onExit(DragPhotoView view, float translateX, float translateY, float w, float h);
    }

    private OnTapListener onTapListener;
    private OnExitListener onExitListener;
    private float minScale = 0.5f;
    private float scale = 1f;
    private float translateX, translateY;
    private float downX, downY;
    private boolean dragging;
    /** After finishAnimationCallBack the picture is drawn at minScale from the view's top left. */
    private boolean exiting;
    private final int touchSlop;

    public DragPhotoView(Context context) {
        this(context, null);
    }

    public DragPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnTapListener(OnTapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    public void setOnExitListener(OnExitListener onExitListener) {
        this.onExitListener = onExitListener;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    /** Called when the exit animation takes over: the drag offset is dropped, the shrink kept. */
    public void finishAnimationCallBack() {
        exiting = true;
        scale = minScale;
        translateX = 0;
        translateY = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (exiting) {
            canvas.scale(scale, scale);
        } else {
            canvas.translate(translateX, translateY);
            canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        }
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (exiting) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX, dy = event.getY() - downY;
                // Only a downward, mostly vertical drag of one finger moves the picture.
                if (!dragging && event.getPointerCount() == 1 && dy > touchSlop && dy > Math.abs(dx)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    translateX = dx;
                    translateY = Math.max(0, dy);
                    scale = Math.max(minScale, 1 - translateY / getHeight());
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (translateY > getHeight() / 5f && onExitListener != null) {
                        onExitListener.onExit(this, translateX, translateY, getWidth(), getHeight());
                    } else {
                        translateX = translateY = 0;
                        scale = 1f;
                        invalidate();
                    }
                } else if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop
                        && onTapListener != null) {
                    onTapListener.onTap(this);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                translateX = translateY = 0;
                scale = 1f;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
