/*
 * Multi-choice list of car features or configuration items read from a DataStore. Each row shows
 * descr with a box that is checked when mSelectData holds the row's subid as a string or its descr
 * text; tapping a row adds or removes that subid string and redraws. getSelectedFeature joins the
 * current selection with commas, and setClickable turns taps on or off for every row.
 */
package com.p244860950.yqz.entry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;

import java.util.ArrayList;
import java.util.List;

/** * 车辆特色和配置适配器     */
public class CarfeaturesOrConfigurationAdapter extends BaseAdapter {
    private Context mContext;
    private DataStore mdataStore = new DataStore();
    private List<String> mSelectData = new ArrayList<>();
    private boolean isClick = true;

    public CarfeaturesOrConfigurationAdapter(Context context, DataStore dataStore, List<String> selectData) {
        this.mContext = context;
        this.mdataStore = dataStore;
        // A null selection becomes an empty list; a non-null list is kept as is, so taps add to
        // and remove from the caller's own list.
        if(selectData == null) {
            this.mSelectData = new ArrayList<>();
        }else {
            this.mSelectData = selectData;
        }
    }

    @Override
    public int getCount() {
        // A null DataStore counts as zero rows.
        return mdataStore == null ? 0 : mdataStore.size();
    }

    @Override
    public Object getItem(int position) {
        return mdataStore.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView != null) {
            holder = (ViewHolder)convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_car_color_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // Each read can throw AppException, which skips the text and box for this row while the
        // click setup below still runs.
        try {
            mdataStore.getInt(position, "id");
            mdataStore.getInt(position, "typeid");
            int subid = mdataStore.getInt(position, "subid");
            String descr = mdataStore.getString(position, "descr");
            mdataStore.getString(position, "imgurl");
            holder.textView.setText(descr);
            // Matching on descr as well lets a preset selection given as text check rows; taps
            // only ever add or remove subid strings.
            if(mSelectData.contains(String.valueOf(subid)) || mSelectData.contains(descr)) {// 选择了
                holder.statusView.setImageResource(R.mipmap.selected_squre);
            }else {
                holder.statusView.setImageResource(R.mipmap.noselected);
            }
        } catch (AppException e) {
            e.printStackTrace();
        }
        // Position as view id lets the shared listener find the row; setClickable comes after
        // setOnClickListener because the latter makes the view clickable.
        convertView.setId(position);
        convertView.setOnClickListener(itemClickListener);
        if(isClick) {
            convertView.setClickable(true);
        } else {
            convertView.setClickable(false);
        }
        return convertView;
    }

    /**  @Description 刷新监听是否可点击  * */
    public void setClickable(boolean clickable) {
        this.isClick = clickable;
        notifyDataSetChanged();
    }

    public String getSelectedFeature() {
        // Returns null for no selection; otherwise, e.g., ["12", "7"] becomes "12,7" in the list's
        // order, with the trailing comma removed.
        if(mSelectData.size() == 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for(String string:mSelectData) {
            stringBuilder.append(string);
            stringBuilder.append(',');
        }
        if(stringBuilder.length() == 0) {
            return null;
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }

    /**
     * 监听事件
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            try {
                // Toggle: a subid already selected is removed, otherwise appended, so the
                // selection keeps tap order.
                int subid = mdataStore.getInt(i, "subid");
                if(mSelectData.contains(String.valueOf(subid))) {
                    // Passing a String calls remove(Object), which drops the first equal entry
                    // rather than treating the value as an index.
                    mSelectData.remove(String.valueOf(subid));
                }else {
                    mSelectData.add(String.valueOf(subid));
                }
                notifyDataSetChanged();
            } catch (AppException e) {
                e.printStackTrace();
            }
        }
    };

    class ViewHolder{
        ImageView statusView;
        TextView textView;

        public ViewHolder(View view) {
            statusView = view.findViewById(R.id.select_status);
            textView = view.findViewById(R.id.text_tv);
        }
    }

}
