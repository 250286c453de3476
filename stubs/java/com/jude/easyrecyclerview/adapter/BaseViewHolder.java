/*
 * Stand-in for EasyRecyclerView's BaseViewHolder (com.jude.easyrecyclerview.adapter), which no
 * registry serves. Only what the app calls: a RecyclerView holder inflated from a layout, with
 * its context, its position in the data and setData for subclasses to bind a row.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(ViewGroup parent, int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    /** Binds one data row to the views. */
    public void setData(M data) {
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    /** Position of this row's data in the adapter's list (rows are data only here). */
    protected int getDataPosition() {
        return getAdapterPosition();
    }
}
