/*
 * Splits the fixed EMOJIS table into pages of PAGE_SIZE and builds each page's grid only when the
 * ViewPager asks for it. Every tap on any page goes to the single listener set on the adapter.
 * destroyItem drops a page's grid, and instantiateItem builds it again from the table.
 * setupWithPagerPoint adds one dot per page to a separate layout and keeps the dots in step with
 * the pager.
 */
package com.p244860950.yqz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.p244860950.yqz.R;

import java.util.Arrays;

/**
 * Emoji keyboard pages: each page is a 7-column grid (EmojiGvAdapter) of 20 emoji with the
 * delete key in cell 20. A tap reports the emoji, or "del" for the delete key.
 */
public class EmojiVpAdapter extends PagerAdapter {

    public interface OnEmojiClickListener {
        void onClick(String emoji);
    }

    /**
     * Emoji per page; each page gets one more cell, at index PAGE_SIZE, for the delete key.
     */
    private static final int PAGE_SIZE = 20;
    private static final String[] EMOJIS = {
            "😀", "😁", "😂", "😃", "😄", "😅", "😆", "😉", "😊", "😋", "😎", "😍", "😘", "😗", "😙", "😚", "🙂", "🤗", "🤔", "😐",
            "😑", "😶", "🙄", "😏", "😣", "😥", "😮", "😯", "😪", "😫", "😴", "😌", "😛", "😜", "😝", "😒", "😓", "😔", "😕", "🙃",
            "😲", "🙁", "😖", "😞", "😟", "😤", "😢", "😭", "😦", "😧", "😨", "😩", "😬", "😰", "😱", "😳", "😵", "😡", "😠", "👍"};

    private final Context mContext;
    private OnEmojiClickListener onEmojiClickListener;

    public EmojiVpAdapter(Context context) {
        this.mContext = context;
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        this.onEmojiClickListener = listener;
    }

    @Override
    public int getCount() {
        // Ceiling division: 60 emoji give (60 + 19) / 20 = 3 pages, and one more emoji would give
        // 4.
        return (EMOJIS.length + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The range runs one past the page's last emoji to leave room for the delete cell. For
        // page 0 it is 0 to 21, and for page 2 it is 40 to 61, where copyOfRange pads past the end
        // with null. Either way the last slot is overwritten next.
        String[] page = Arrays.copyOfRange(EMOJIS, position * PAGE_SIZE, Math.min(EMOJIS.length, (position + 1) * PAGE_SIZE) + 1);
        page[page.length - 1] = "del";
        final EmojiGvAdapter adapter = new EmojiGvAdapter(mContext, page);
        GridView grid = new GridView(mContext);
        // 21 cells in 7 columns make exactly 3 full rows.
        grid.setNumColumns(7);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (onEmojiClickListener != null) {
                    // The delete cell is recognised by its index, so it reports "del" whatever the
                    // grid adapter holds there.
                    onEmojiClickListener.onClick(pos == PAGE_SIZE ? "del" : adapter.getItem(pos));
                }
            }
        });
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The grid is the key object returned by instantiateItem, so removing it undoes that
        // method.
        container.removeView((View) object);
    }

    /** Fills pointLayout with one dot per page and keeps the current page's dot highlighted. */
    public void setupWithPagerPoint(ViewPager pager, final LinearLayout pointLayout) {
        pointLayout.removeAllViews();
        // 8dp in pixels, used for the dot's size and split into two half-size side margins.
        int size = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        for (int i = 0; i < getCount(); i++) {
            View dot = new View(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            pointLayout.addView(dot, lp);
        }
        ViewPager.SimpleOnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < pointLayout.getChildCount(); i++) {
                    // Only the selected page's dot gets the blue drawable, and all others get the
                    // grey one.
                    pointLayout.getChildAt(i).setBackgroundResource(i == position ? R.drawable.circle_blue_blue_18dp : R.drawable.circle_grey13_grey13_60dp);
                }
            }
        };
        pager.addOnPageChangeListener(listener);
        // The dots have no background until this first call, which marks the page already showing.
        listener.onPageSelected(pager.getCurrentItem());
    }
}
