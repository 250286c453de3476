/*
 * Stacks a tab row above a frame that holds, from bottom to top, the content view, a dimming mask
 * and every panel. setDropDownMenu must run before any tab is tapped, because it creates the tabs,
 * the mask and the panels that openMenu and closeMenu use. Two indices are shared by these
 * methods: currentTab, the tab tapped last, which setTabText renames, and openTab, the tab whose
 * panel shows, or -1 when none does.
 */
package com.p244860950.myapp.view.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.yqz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter bar over a content view: a row of tabs, each with a panel that drops down over the
 * content (on a dimmed mask). Tapping a tab tells the listener and then opens its panel, or
 * closes it when it was already open. The car type says which tabs open another screen instead
 * of a panel: 1 (new cars) tabs 0 and 3, 2 (second-hand cars) tabs 1 and 3.
 */
public class DropDownMenu extends LinearLayout {

    /**
     * Called on every tab tap with the tab's index, before any panel opens or closes, and also for
     * tabs that open no panel.
     */
    public interface OnDropDownItemClickListener {
        void onDropDownItemClick(int position);
    }

    private final LinearLayout tabMenuView;
    private final FrameLayout containerView;
    private final List<TextView> tabs = new ArrayList<>();
    /**
     * Index i holds tab i's panel; filled from the list passed to setDropDownMenu.
     */
    private final List<View> popupViews = new ArrayList<>();
    private View maskView;
    /**
     * Starts at 0, so setTabText before any tap renames the first tab.
     */
    private int currentTab = 0;
    private int openTab = -1;
    /**
     * With any value other than 1 or 2, only tab 3 skips its panel.
     */
    private int carType;
    private OnDropDownItemClickListener listener;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabMenuView = new LinearLayout(context);
        // Added first, so in this vertical layout the tab row sits above the container.
        addView(tabMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        containerView = new FrameLayout(context);
        addView(containerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCarType(int carType) {
        this.carType = carType;
    }

    public void setOnDropDownItemClickListener(OnDropDownItemClickListener listener) {
        this.listener = listener;
    }

    private boolean opensScreen(int position) {
        // Example: with carType 1, position 0 gives true and no panel opens; with carType 2,
        // position 0 gives false and its panel opens.
        return position == 3 || (carType == 1 && position == 0) || (carType == 2 && position == 1);
    }

    /** Builds the tabs from tabTexts; popupViews[i] is tab i's panel, contentView lies beneath. */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        // Clearing every list and container first lets the bar be rebuilt by a second call without
        // doubling its tabs or panels.
        tabMenuView.removeAllViews();
        containerView.removeAllViews();
        tabs.clear();
        this.popupViews.clear();
        // 12dp turned into pixels, so a screen of density 3 gets 36 px of padding above and below
        // each tab.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < tabTexts.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabTexts.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, pad, 0, pad);
            tab.setTextColor(getResources().getColor(R.color.color_grey_12));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read before the listener runs, so the choice between closing and opening
                    // depends on the state at the moment of the tap.
                    boolean wasOpen = openTab == position;
                    // Set before the listener so that a setTabText call made from it renames this
                    // tab.
                    currentTab = position;
                    if (listener != null) {
                        listener.onDropDownItemClick(position);
                    }
                    // Tapping the open tab closes its panel; tapping another tab lets openMenu
                    // swap panels without closing first.
                    if (wasOpen) {
                        closeMenu();
                    } else if (!opensScreen(position)) {
                        openMenu(position);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            tabMenuView.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tabs.add(tab);
        }
        // The content goes in first, so the mask and panels added after it are drawn over it.
        containerView.addView(contentView, new FrameLayout.LayoutParams(-1, -1));
        maskView = new View(getContext());
        maskView.setBackgroundColor(getResources().getColor(R.color.transparence_3));
        maskView.setVisibility(GONE);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        // The mask fills the whole container, so a tap anywhere outside the panel reaches it and
        // closes the menu.
        containerView.addView(maskView, new FrameLayout.LayoutParams(-1, -1));
        for (View popup : popupViews) {
            // A view may have only one parent, and addView throws IllegalStateException for a view
            // that still has one.
            if (popup.getParent() != null) {
                ((ViewGroup) popup.getParent()).removeView(popup);
            }
            popup.setVisibility(GONE);
            popup.setBackgroundColor(getResources().getColor(R.color.white));
            // Full width with wrapped height, drawn at the top of the container above the mask.
            containerView.addView(popup, new FrameLayout.LayoutParams(-1, -2));
            this.popupViews.add(popup);
        }
    }

    private void openMenu(int position) {
        // Showing only this position's panel hides whichever panel was open before.
        for (int i = 0; i < popupViews.size(); i++) {
            popupViews.get(i).setVisibility(i == position ? VISIBLE : GONE);
        }
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(getResources().getColor(i == position ? R.color.colorPrimary : R.color.color_grey_12));
        }
        maskView.setVisibility(VISIBLE);
        openTab = position;
    }

    /** Sets the text of the tab tapped last. */
    public void setTabText(String text) {
        // Skips the rename when currentTab has no tab, for example before setDropDownMenu or after
        // a rebuild with fewer tabs.
        if (currentTab < tabs.size()) {
            tabs.get(currentTab).setText(text);
        }
    }

    public boolean isShowing() {
        return openTab != -1;
    }

    public void closeMenu() {
        // With no panel open there is nothing to hide, so the call does nothing.
        if (openTab == -1) {
            return;
        }
        popupViews.get(openTab).setVisibility(GONE);
        tabs.get(openTab).setTextColor(getResources().getColor(R.color.color_grey_12));
        maskView.setVisibility(GONE);
        openTab = -1;
    }
}
