/*
 * Builds one TextView tab per adapter page inside a LinearLayout wrapped by this
 * HorizontalScrollView. setViewPager creates the tabs and registers a page listener. Both taps and
 * swipes end in select, which recolours the tabs, scrolls the chosen one toward the centre and
 * asks for a redraw; onDraw then underlines the tab at the stored index. Call setPagerType before
 * setViewPager, because the width rule is read only while the tabs are built.
 */
package com.p244860950.myapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.p244860950.yqz.R;

/**
 * Tab row for a ViewPager: one tab per page titled by the adapter's page titles. Tapping a tab
 * opens its page, and the current page's tab is coloured and underlined.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    private String pagerType = "-1";
    /**
     * Index of the underlined tab. select writes it and onDraw reads it.
     */
    private int current;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Makes sure onDraw runs, since onDraw draws the underline.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(getResources().getColor(R.color.colorPrimary));
    }

    /** "-1": the tabs share the width equally; any other type: each tab as wide as its title, scrolling. */
    public void setPagerType(String pagerType) {
        this.pagerType = pagerType;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Clearing first lets a repeated call rebuild the tabs instead of adding a second set.
        tabsContainer.removeAllViews();
        // The pager must already have an adapter. The tab count is fixed here, so a later change
        // to the adapter needs another call.
        int count = pager.getAdapter().getCount();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            // Copied into a final local so that each click listener opens its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            // In "-1" mode every tab gets width 0 and weight 1, so the row is split evenly.
            // Otherwise each tab wraps its title, and a row wider than the strip scrolls.
            LinearLayout.LayoutParams lp = "-1".equals(pagerType)
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, lp);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the pager's current page right away, because onPageSelected fires only on later
        // changes.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        current = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(getResources().getColor(i == position ? R.color.colorPrimary : R.color.color_grey_12));
        }
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab. For example, a strip 400 px wide with a tab at left 500 that is 100
            // wide scrolls to 500 - 150 = 350; the scroll view keeps targets past either end
            // within its range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt gives null for an index with no tab, and then no line is drawn.
        View tab = tabsContainer.getChildAt(current);
        if (tab != null) {
            int h = getHeight();
            // The underline is 3 dp thick and runs along the bottom edge from the tab's left to
            // its right.
            int line = (int) (3 * getResources().getDisplayMetrics().density);
            canvas.drawRect(tab.getLeft(), h - line, tab.getRight(), h, indicatorPaint);
        }
    }
}
