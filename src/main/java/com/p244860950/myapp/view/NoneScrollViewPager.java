/*
 * Turns off swiping on a ViewPager by refusing all touch handling, so pages change only when code
 * selects them.
 */
package com.p244860950.myapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that ignores swipes: pages change only through setCurrentItem (e.g. from its tabs).
 */
public class NoneScrollViewPager extends ViewPager {

    public NoneScrollViewPager(Context context) {
        super(context);
    }

    public NoneScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves each touch to the current page's own child views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false means the pager drags nothing itself.
        return false;
    }
}
