package com.p244860950.myapp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.yqz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar: one TabItemView per tab in a row, with an optional view in the middle. Tapping
 * a tab selects it and tells the listener; one tab at a time (none on the centre view's page) shows its selected icon and colour.
 */
public class BottomTabView extends LinearLayout {

    public interface OnTabItemSelectListener {
        void onTabItemSelect(int position);
    }

    private final List<TabItemView> tabItemViews = new ArrayList<>();
    private OnTabItemSelectListener onTabItemSelectListener;
    private int currentPosition = -1;

    public BottomTabView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public BottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabItemSelectListener(OnTabItemSelectListener listener) {
        this.onTabItemSelectListener = listener;
    }

    public void setTabItemViews(List<TabItemView> tabItemViews) {
        setTabItemViews(tabItemViews, null);
    }

    /**
     * Lays the tabs out with equal widths; a non-null centerView goes between the two halves.
     * The first tab starts selected.
     */
    public void setTabItemViews(List<TabItemView> tabItemViews, View centerView) {
        removeAllViews();
        this.tabItemViews.clear();
        this.tabItemViews.addAll(tabItemViews);
        for (int i = 0; i < tabItemViews.size(); i++) {
            if (centerView != null && i == tabItemViews.size() / 2) {
                addView(centerView);
            }
            final int position = i;
            TabItemView tab = tabItemViews.get(i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    updatePosition(position);
                    if (onTabItemSelectListener != null) {
                        onTabItemSelectListener.onTabItemSelect(position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        currentPosition = -1;
        updatePosition(0);
    }

    /** Shows the tab at position as selected, without telling the listener; a position past the tabs (the centre view's page) selects none. */
    public void updatePosition(int position) {
        if (position == currentPosition || position < 0) {
            return;
        }
        for (int i = 0; i < tabItemViews.size(); i++) {
            tabItemViews.get(i).setStatus(i == position);
        }
        currentPosition = position;
    }

    /** Shows (or hides) the unread count badge on the tab at position. */
    public void setMessageCountDot(int position, boolean isShow, String count) {
        if (position >= 0 && position < tabItemViews.size()) {
            TextView dot = tabItemViews.get(position).dotView;
            dot.setText(count);
            dot.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /** One tab: icon above title, each with an unselected and a selected look, and a count badge. */
    public static class TabItemView extends FrameLayout {
        final String title;
        final int colorNormal, colorSelected, iconNormal, iconSelected;
        final ImageView iconView;
        final TextView titleView;
        final TextView dotView;

        /** Colours are colour resource ids, icons drawable/mipmap ids. */
        public TabItemView(Context context, String title, int colorNormal, int colorSelected, int iconNormal, int iconSelected) {
            super(context);
            this.title = title;
            this.colorNormal = colorNormal;
            this.colorSelected = colorSelected;
            this.iconNormal = iconNormal;
            this.iconSelected = iconSelected;
            int pad = dp(4);
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER);
            column.setPadding(0, pad, 0, pad);
            iconView = new ImageView(context);
            column.addView(iconView, new LinearLayout.LayoutParams(dp(24), dp(24)));
            titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            column.addView(titleView);
            addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            dotView = new TextView(context);
            dotView.setTextColor(Color.WHITE);
            dotView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            dotView.setGravity(Gravity.CENTER);
            dotView.setMinWidth(dp(16));
            dotView.setBackgroundResource(R.drawable.round_red_pink_50dp);
            dotView.setVisibility(View.GONE);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            lp.leftMargin = dp(12);
            addView(dotView, lp);
            setStatus(false);
        }

        private int dp(int v) {
            return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
        }

        void setStatus(boolean selected) {
            iconView.setImageResource(selected ? iconSelected : iconNormal);
            titleView.setTextColor(getResources().getColor(selected ? colorSelected : colorNormal));
            setSelected(selected);
        }
    }
}
