/*
 * Backs a list in which each row shows a region title above a grid of school names. For each
 * position, the outer adapter reads the row's "title" string and its nested "school" DataStore
 * from the same entry. It then builds a fresh SchoolListAdapter over that nested store and
 * attaches it to the row's grid. Both levels reuse recycled row views through a tagged view
 * holder. Both catch AppException from DataStore reads by printing the stack trace, so a failed
 * read leaves that row's views showing whatever they held before.
 */
package com.p244860950.yqz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.view.MyGridViewForScrollView;
import com.p244860950.yqz.R;

public class CooperationWithSchoolAdapter extends BaseAdapter {

    private Context mContext;
    private DataStore mDataStore;

    public CooperationWithSchoolAdapter(Context context, DataStore dataStore){
        mContext = context;
        mDataStore = dataStore;
    }

    @Override
    public int getCount() {
        return mDataStore.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataStore.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move with the rows rather than staying with a data
        // entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CooperationSchoolViewHolder cooperationSchoolViewHolder;
        if(convertView == null){
            cooperationSchoolViewHolder = new CooperationSchoolViewHolder();
            // Runs only when no recycled view is offered; the holder found here is stored in the
            // tag so later binds skip the findViewById lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cooperation_with_school_layout,null);
            cooperationSchoolViewHolder.school_region = (TextView) convertView.findViewById(R.id.school_region);
            cooperationSchoolViewHolder.school_gridview = (MyGridViewForScrollView) convertView.findViewById(R.id.school_gridview);
            convertView.setTag(cooperationSchoolViewHolder);
        }else{
            cooperationSchoolViewHolder = (CooperationSchoolViewHolder) convertView.getTag();
        }

        try {
            // The title and the grid share one try block, so if the title read throws, the grid
            // keeps the adapter from the row this view last showed.
            cooperationSchoolViewHolder.school_region.setText(mDataStore.getString(position,"title"));

            DataObject dataObject = mDataStore.get(position);
            DataStore schoolDataStore = dataObject.getDataStore("school");
            // A new inner adapter is created on every bind, recycled rows included, so the grid
            // always reflects the schools of the current position.
            SchoolListAdapter schoolListAdapter = new SchoolListAdapter(schoolDataStore);
            cooperationSchoolViewHolder.school_gridview.setAdapter(schoolListAdapter);
        } catch (AppException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Non-static inner class so it can inflate its cells with the outer adapter's mContext.
     */
    public class SchoolListAdapter extends BaseAdapter {

        private DataStore mSchoolDataStore;

        public SchoolListAdapter(DataStore schoolDataStore){
            mSchoolDataStore = schoolDataStore;
        }

        @Override
        public int getCount() {
            return mSchoolDataStore.size();
        }

        @Override
        public Object getItem(int position) {
            return mSchoolDataStore.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CooperationSchoolViewHolder cooperationSchoolViewHolder;
            if(convertView == null){
                cooperationSchoolViewHolder = new CooperationSchoolViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.school_item_layout,null);
                cooperationSchoolViewHolder.school_name = (TextView) convertView.findViewById(R.id.school_name);
                convertView.setTag(cooperationSchoolViewHolder);
            }else{
                cooperationSchoolViewHolder = (CooperationSchoolViewHolder) convertView.getTag();
            }

            try {
                // Each grid cell shows the "sc" string of its entry in the nested school store.
                cooperationSchoolViewHolder.school_name.setText(mSchoolDataStore.getString(position,"sc"));
            } catch (AppException e) {
                e.printStackTrace();
            }
            return convertView;
        }
        /**
         * Cell holder for the grid, separate from the outer row holder of the same simple name.
         */
        class CooperationSchoolViewHolder{
            private TextView school_name;
        }
    }

    /**
     * Row holder for the outer list, kept in each row view's tag.
     */
    class CooperationSchoolViewHolder{
        private TextView school_region;
        private MyGridViewForScrollView school_gridview;
    }
}
