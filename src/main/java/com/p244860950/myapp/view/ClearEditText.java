/*
 * Keeps the right compound drawable in step with focus and text: both hooks call showClear, and
 * the touch handler treats a finger lifted inside the right padding strip as a clear only while
 * that drawable is present.
 */
package com.p244860950.myapp.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText with a clear icon at its right end, shown while it has focus and text; tapping the
 * icon empties the field.
 */
public class ClearEditText extends AppCompatEditText {

    /**
     * Its bounds are set once in the constructor; setCompoundDrawables draws a drawable at the
     * bounds it already has, so without them the icon would not show.
     */
    private final Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        clearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is sized from the text, e.g. 40px text gives a 48px square.
        int size = (int) (getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
    }

    private void showClear(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // Keeps any left, top and bottom drawables from the layout.
        setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight covers the icon plus padding, so the hit area runs from the icon's
        // left edge to the view's right edge; down and move events still go to super.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            // Clearing triggers onTextChanged with empty text, which removes the icon.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        showClear(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Also called from the super constructor, before the icon exists.
        if (clearDrawable != null) {
            showClear(hasFocus() && text.length() > 0);
        }
    }
}
