/*
 * A ViewPager fed from a shared list of ImageViews, with a row of dots beneath it. onCreateView
 * must run before setData, which uses the pager and dot row, and setCycle must come before
 * setData, which fixes the dot count and start page. Each settled page goes through the
 * page-change listener, which jumps off padding copies, highlights a dot and restarts the
 * automatic-turn timer.
 */
package com.p244860950.myapp.view;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel, used as a &lt;fragment&gt; in layouts. For a cycling carousel the caller pads
 * the list as [last, 1st, ..., last, 1st]: the pager starts on the 1st image and, landing on a
 * padding copy, jumps to the real image, so paging never reaches an end. Clicks report the
 * position in the padded list. With wheel on it moves one page every `time` ms.
 */
public class CycleViewPager extends Fragment {

    public interface ImageCycleViewListener {
        void onImageClick(int position);
    }

    /**
     * Stays null until onCreateView runs.
     */
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private final List<ImageView> imageViews = new ArrayList<>();
    private ImageCycleViewListener listener;
    private boolean isCycle = false;
    private boolean isWheel = false;
    private int time = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Turns one page but never posts itself again; only a resulting page change, through
     * scheduleWheel, queues the next turn.
     */
    private final Runnable wheelRunnable = new Runnable() {
        @Override
        public void run() {
            if (isWheel && viewPager != null && imageViews.size() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        viewPager = new ViewPager(inflater.getContext());
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new FrameLayout.LayoutParams(-1, -1));
        indicatorLayout = new LinearLayout(inflater.getContext());
        root.addView(indicatorLayout, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int max = imageViews.size() - 1;
                // For images A,B,C the list is [C,A,B,C,A], so max is 4: landing on 0 jumps to 3
                // and landing on 4 jumps to 1. The jump raises onPageSelected again for the real
                // page, which then updates the dot and timer, so returning here skips nothing.
                if (isCycle && max >= 2 && (position == 0 || position == max)) {
                    // A padding copy: move to the real image it stands for.
                    viewPager.setCurrentItem(position == 0 ? max - 1 : 1, false);
                    return;
                }
                showIndicator(position);
                scheduleWheel();
            }
        });
        return root;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public boolean isCycle() {
        return isCycle;
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    /**
     * Click positions are indices in the padded list, not image numbers.
     */
    public void setData(List<ImageView> views, ImageCycleViewListener listener) {
        this.listener = listener;
        imageViews.clear();
        imageViews.addAll(views);
        for (int i = 0; i < views.size(); i++) {
            final int position = i;
            views.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CycleViewPager.this.listener != null) {
                        CycleViewPager.this.listener.onImageClick(position);
                    }
                }
            });
        }
        indicatorLayout.removeAllViews();
        // Padding copies get no dot: the five-view example above gives three dots.
        int dots = isCycle && views.size() > 2 ? views.size() - 2 : views.size();
        for (int i = 0; i < dots; i++) {
            View dot = new View(getContext());
            // Sizes and margins are raw pixels, not scaled by density.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(16, 16);
            lp.setMargins(6, 6, 6, 12);
            indicatorLayout.addView(dot, lp);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View v = imageViews.get(position);
                // A view can have only one parent, so it is taken off any container it is still
                // attached to before being added.
                if (v.getParent() != null) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Index 1 is the first real image when the list is padded.
        int first = isCycle && views.size() > 2 ? 1 : 0;
        viewPager.setCurrentItem(first, false);
        showIndicator(first);
    }

    /** Highlights the dot of the real image shown at pager position. */
    private void showIndicator(int position) {
        // Converts pager position to dot index, e.g. position 1 gives dot 0 and position 3 gives
        // dot 2; padding positions never reach here because the listener returns before this call.
        int index = isCycle && imageViews.size() > 2 ? position - 1 : position;
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            // The selected dot is solid white, the rest dimmed white.
            indicatorLayout.getChildAt(i).setBackgroundColor(i == index ? Color.WHITE : 0x80FFFFFF);
        }
    }

    public void setWheel(boolean isWheel) {
        this.isWheel = isWheel;
        scheduleWheel();
    }

    public void setTime(int time) {
        this.time = time;
        scheduleWheel();
    }

    /** Restarts the wait for the next automatic page turn. */
    private void scheduleWheel() {
        // Removing first leaves at most one pending turn and restarts the full delay on every
        // call.
        handler.removeCallbacks(wheelRunnable);
        if (isWheel) {
            handler.postDelayed(wheelRunnable, time);
        }
    }

    public void hiddenIndicatorLayout() {
        indicatorLayout.setVisibility(View.GONE);
    }

    public void setIndicatorCenter() {
        // These are the FrameLayout params set in onCreateView, so the cast holds only after that
        // call.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorLayout.setLayoutParams(lp);
    }

    @Override
    public void onDestroyView() {
        // Drops a pending turn so the runnable does not page a view that has been torn down.
        handler.removeCallbacks(wheelRunnable);
        super.onDestroyView();
    }
}
