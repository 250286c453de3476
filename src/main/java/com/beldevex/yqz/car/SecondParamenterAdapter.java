/*
 * Lists the parameter sections for one car. Each row shows the section's "part" title above a
 * nested RecyclerView of its key/value rows. It reads the two-level DataStore built by
 * SecondCarParameterFragment, where each entry holds "part" and a "child" DataStore that is passed
 * to SecondParamenterItemAdapter.
 */
package com.beldevex.yqz.car;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;

public class SecondParamenterAdapter extends BaseAdapter {

    private Context mContext;
    private DataStore mDataStore;

    public SecondParamenterAdapter(Context context, DataStore dataStore){
        this.mContext = context;
        this.mDataStore = dataStore;
    }

    @Override
    public int getCount() {
        // mDataStore must not be null; each entry becomes one section row.
        return mDataStore.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataStore.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SecondParamenterViewHolder holder;
        // A row view is inflated and its holder stored as the tag only when no recycled view is
        // given; otherwise the holder is read back from the tag.
        if (view == null) {
            holder = new SecondParamenterViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.second_paramenter_item_layout,null);
            holder.second_paramenter_title = (TextView)view.findViewById(R.id.second_paramenter_title);
            holder.second_paramenter_standard = (LinearLayout) view.findViewById(R.id.second_paramenter_standard);
            holder.second_paramenter_recycleview = (RecyclerView) view.findViewById(R.id.second_paramenter_recycleview);
            // The nested list lays out vertically and neither scrolls nor takes focus itself, so
            // the outer ListView keeps scrolling and row focus.
            holder.second_paramenter_recycleview.setLayoutManager(new LinearLayoutManager(mContext));
            holder.second_paramenter_recycleview.setNestedScrollingEnabled(false);
            holder.second_paramenter_recycleview.setFocusable(false);
            view.setTag(holder);
        } else {
            holder = (SecondParamenterViewHolder) view.getTag();
        }
                try {

                    String part = mDataStore.getString(i,"part");

                    holder.second_paramenter_title.setText(part);
                    DataObject object = mDataStore.get(i);
                    DataStore store = object.getDataStore("child");
                    // A new inner adapter is set on each bind, so a recycled row shows the current
                    // section's child rows.
                    SecondParamenterItemAdapter adapter = new SecondParamenterItemAdapter(mContext,store);
                    holder.second_paramenter_recycleview.setAdapter(adapter);

                } catch (AppException e) {
                    e.printStackTrace();
                }
        return view;
    }

    public class SecondParamenterViewHolder{
        private TextView second_paramenter_title;
        private LinearLayout second_paramenter_standard;
        private RecyclerView second_paramenter_recycleview;
    }
}
