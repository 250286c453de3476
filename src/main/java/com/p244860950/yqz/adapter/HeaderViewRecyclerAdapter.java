/*
 * Maps one flat list of positions onto three runs, headers, then items, then footers, whose sizes
 * come from the subclass and are read again on every call. getItemViewType and onBindViewHolder
 * use the same boundaries. With 1 header, 5 items and 2 footers, getItemCount gives 8, position 0
 * is the header, positions 1 to 5 bind items 0 to 4, and positions 6 and 7 bind footers 0 and 1.
 */
package com.p244860950.yqz.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter made of three runs: headers, then items, then footers. Subclasses give
 * each run's size, holders and binding; the bind methods get the position within their own run
 * (so an item's position is its data index).
 */
public abstract class HeaderViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These three are the only view types this adapter reports.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int TYPE_ITEM = Integer.MIN_VALUE + 2;

    public abstract int getHeaderViewCount();

    public abstract int getItemViewCount();

    public abstract int getFooterViewCount();

    /**
     * viewType is always the run's constant, so one run cannot tell several layouts apart by it.
     */
    public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return getHeaderViewCount() + getItemViewCount() + getFooterViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderViewCount();
        if (position < headers) {
            return TYPE_HEADER;
        }
        // A position at or beyond headers plus items counts as a footer.
        return position < headers + getItemViewCount() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        }
        // Any type other than header or footer is sent to the item factory.
        return viewType == TYPE_FOOTER ? onCreateFooterViewHolder(parent, viewType) : onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int headers = getHeaderViewCount();
        int items = getItemViewCount();
        if (position < headers) {
            onBindHeaderViewHolder(holder, position);
        } else if (position < headers + items) {
            // Subtracting the header count turns the list position into the item's own index.
            onBindItemViewHolder(holder, position - headers);
        } else {
            onBindFooterViewHolder(holder, position - headers - items);
        }
    }
}
