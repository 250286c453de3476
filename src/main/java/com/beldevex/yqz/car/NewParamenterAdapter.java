/*
 * Builds a two-level parameter list for one car: a single header row showing the car name, then
 * one row per section in the DataStore. Each section row shows its "part" title and hosts a nested
 * vertical RecyclerView, whose rows come from the section's "child" DataStore through
 * SecondParamenterItemAdapter. The nested lists have nested scrolling turned off, which leaves
 * scrolling to the outer list.
 */
package com.beldevex.yqz.car;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.HeaderViewRecyclerAdapter;

public class NewParamenterAdapter extends HeaderViewRecyclerAdapter {
    private Context mContext;

    /**
     * Each entry is a section holding a "part" string and a "child" DataStore; it is read on every
     * count and bind.
     */
    private DataStore mDataStore;
    private String mCarName;

    public NewParamenterAdapter(Context context, DataStore settingData, String carname) {
        this.mContext = context;
        this.mDataStore = settingData;
        mCarName = carname;
    }

    @Override
    public int getHeaderViewCount() {
        // Exactly one header row, bound with the car name passed to the constructor.
        return 1;
    }

    @Override
    public int getItemViewCount() {
        return mDataStore.size();
    }

    @Override
    public int getFooterViewCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, like the item rows, so the root element's layout_ attributes
        // are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.new_paramenter_header_layout,null);
        return new NewParamenterHeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.second_paramenter_item_layout,null);
        return new NewParamenterViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds only because the header holder always comes from
        // onCreateHeaderViewHolder.
        NewParamenterHeaderViewHolder viewHolder = (NewParamenterHeaderViewHolder) holder;
        viewHolder.new_param_title.setText(mCarName);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        NewParamenterViewHolder viewHolder = (NewParamenterViewHolder) holder;
        try {
            String title = mDataStore.getString(position,"part");
            viewHolder.second_paramenter_title.setText(title);
            DataObject parti = mDataStore.get(position);
            DataStore data = parti.getDataStore("child");
            // A new child adapter is created on every bind, so a reused row drops the previous
            // section's adapter and its state.
            SecondParamenterItemAdapter adapter = new SecondParamenterItemAdapter(mContext, data);
            viewHolder.second_paramenter_recycleview.setAdapter(adapter);
        } catch (AppException e) {
            // Clears the nested list when the section data cannot be read, so a reused row does
            // not keep the earlier section's child rows. A title that was already set before the
            // failure stays in place.
            viewHolder.second_paramenter_recycleview.setAdapter(null);
            e.printStackTrace();
        }
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public class NewParamenterViewHolder extends RecyclerView.ViewHolder{
        private TextView second_paramenter_title;
        private LinearLayout second_paramenter_standard;
        private RecyclerView second_paramenter_recycleview;
        public NewParamenterViewHolder(View view) {
            super(view);
            second_paramenter_title = (TextView) view.findViewById(R.id.second_paramenter_title);
            second_paramenter_standard = (LinearLayout) view.findViewById(R.id.second_paramenter_standard);
            second_paramenter_recycleview = (RecyclerView) view.findViewById(R.id.second_paramenter_recycleview);
            // The layout manager is set once per holder, since each bind only swaps the adapter
            // and the RecyclerView needs a manager to lay out rows.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            second_paramenter_recycleview.setLayoutManager(linearLayoutManager);
            // Turning off nested scrolling leaves all scrolling to the outer list, and making the
            // inner list unfocusable keeps it from taking focus when it is bound.
            second_paramenter_recycleview.setNestedScrollingEnabled(false);
            second_paramenter_recycleview.setFocusable(false);
        }
    }

    public class NewParamenterHeaderViewHolder extends RecyclerView.ViewHolder{

        /**
         * Set only by onBindHeaderViewHolder, to the car name.
         */
        private TextView new_param_title;
        public NewParamenterHeaderViewHolder(View view) {
            super(view);
            new_param_title = (TextView) view.findViewById(R.id.new_param_title);
        }
    }

}
