/*
 * Single-choice list of regions where a car is published, built from maps holding an Integer under
 * "key" and a String under "value". A row shows its value with a checked box when its key equals
 * mSelectData; tapping a row stores its key there and redraws, and setClickable turns taps on or
 * off for all rows.
 */
package com.p244860950.yqz.entry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.p244860950.yqz.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** * 车辆发布地区     */
public class CarRegionAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    /**
     * Public so callers can read the chosen key; starts as the constructor's value, which need not
     * match any row.
     */
    public int mSelectData;// 选中的 地区ID
    private boolean isClick = true;

    public CarRegionAdapter(Context context, List<Map<String, Object>> colorData, int selectData) {
        this.mList = colorData;
        this.mContext = context;
        this.mSelectData = selectData;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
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
        Map<String, Object> data = mList.get(position);
        holder.textView.setText((String)data.get("value"));
        // Each map must hold an Integer under "key", since the value is cast and unboxed.
        int key = (Integer)data.get("key");
        if(mSelectData == key) {// 选择了
        	holder.statusView.setImageResource(R.mipmap.selected_squre);
        }else {
        	holder.statusView.setImageResource(R.mipmap.noselected);
        }
        // Position as view id lets the shared listener find the tapped map; it is reset on each
        // bind since views are recycled.
        convertView.setId(position);
        convertView.setOnClickListener(itemClickListener);
        // Applied after setOnClickListener, which makes the view clickable again.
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

    /** item点击事件 */
    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int i = v.getId();
            // Stores the key, not the position: tapping a row whose key is 31 sets mSelectData to
            // 31, and every row with key 31 then shows checked.
            mSelectData = (Integer)mList.get(i).get("key");
            notifyDataSetChanged();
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
