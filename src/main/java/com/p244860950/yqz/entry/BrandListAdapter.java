/*
 * Lists brands in a RecyclerView through HeaderViewRecyclerAdapter with no header or footer rows.
 * Each row shows the title read from the DataStore, is drawn in colorPrimary when its id equals
 * the selected id given to the constructor, and reports its id and title to the
 * BrandOnClickListener when tapped. The selected id never changes after construction, so the
 * highlight stays fixed.
 */
package com.p244860950.yqz.entry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.HeaderViewRecyclerAdapter;

public class BrandListAdapter extends HeaderViewRecyclerAdapter {
    private Context mContext;
    /**
     * Replaced by the constructor argument; a null DataStore is allowed and counts as zero rows.
     */
    private DataStore mDataStore = new DataStore();
    /**
     * -1 preselects nothing, as long as no row has id -1.
     */
    private int mSelectId = -1;
    private BrandOnClickListener mBrandOnClickListener;

    public BrandListAdapter(Context context, DataStore dataStore, int selectId, BrandOnClickListener brandOnClickListener) {
        this.mContext = context;
        this.mDataStore = dataStore;
        this.mSelectId = selectId;
        this.mBrandOnClickListener = brandOnClickListener;
    }

    @Override
    public int getItemViewCount() {
        return mDataStore == null ? 0 : mDataStore.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_brand_list_item, parent, false);
        BrandListViewHolder brandListViewHolder = new BrandListViewHolder(view);
        return brandListViewHolder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        BrandListViewHolder brandListViewHolder = (BrandListViewHolder)holder;
        // If a read throws AppException the rest of the binding is skipped, so a recycled row
        // keeps the text, color and listener it was last bound with.
        try {
            final String title = mDataStore.getString(position, "title");
            final int id = mDataStore.getInt(position, "id");
            mDataStore.getInt(position, "tid");
            brandListViewHolder.textView.setText(title);
            // Both branches set the color because holders are recycled; without the else a reused
            // row would stay highlighted.
            if(mSelectId == id) {
                brandListViewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            }else {
                brandListViewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.color_grey_15));
            }
            // id and title are captured as finals, so the listener reports the values of the row
            // it was bound for.
            brandListViewHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBrandOnClickListener.onBrandOnClickListener(id, title);
                }
            });
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    class BrandListViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public BrandListViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_tv);
        }
    }

    /**
     * Header and footer counts are zero, so only item rows are reported to the base adapter.
     */
    @Override
    public int getHeaderViewCount() {
        return 0;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public int getFooterViewCount() {
        return 0;
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface BrandOnClickListener {
        void onBrandOnClickListener(int brandId, String brandName);
    }
}
