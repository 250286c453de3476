/*
 * Splits its padded height into equal rows, one for each entry of INDEX_ITEMS: the 26 letters and
 * a final "#". Each touch event maps y to a row, clamped to the first or last row so a finger past
 * either end still picks one. Only a change of row triggers a redraw and a callback. Lifting or
 * cancelling clears the pick and its enlargement. onDraw centres each label horizontally and
 * places it in its row.
 */
package com.p244860950.myapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.p244860950.yqz.R;

/**
 * Vertical A–Z index bar beside a list. Touching or sliding over it picks the letter under the
 * finger; each newly picked letter goes to the listener once and is drawn enlarged.
 */
public class WaveSideBar extends View {

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    private static final String[] INDEX_ITEMS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnSelectIndexItemListener listener;
    /**
     * The picked row, or -1 when no finger is down.
     */
    private int current = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;

    public WaveSideBar(Context context) {
        this(context, null);
    }

    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 11 sp, so the text follows the user's font scale.
        textSize = 11 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        // For example, 540 px of height with no padding gives 27 rows of 20 px.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) INDEX_ITEMS.length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            current = -1;
            invalidate();
            return true;
        }
        // At y 105 with the 20 px rows above, (int) 5.25 gives row 5, which is F.
        int index = (int) ((event.getY() - getPaddingTop()) / itemHeight());
        index = Math.max(0, Math.min(index, INDEX_ITEMS.length - 1));
        // Sliding inside one row sends nothing, so the listener hears each letter once per visit.
        if (index != current) {
            current = index;
            invalidate();
            if (listener != null) {
                listener.onSelectIndexItem(INDEX_ITEMS[index]);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        for (int i = 0; i < INDEX_ITEMS.length; i++) {
            boolean picked = i == current;
            paint.setTextSize(picked ? textSize * 1.6f : textSize);
            paint.setColor(getResources().getColor(picked ? R.color.colorPrimary : R.color.color_grey_13));
            // Adding textSize / 3 pushes the baseline down to roughly centre the glyphs in the
            // row. The picked row uses the same offset even though its text is 1.6 times larger.
            canvas.drawText(INDEX_ITEMS[i], getWidth() / 2f, getPaddingTop() + h * i + h / 2 + textSize / 3, paint);
        }
    }
}
