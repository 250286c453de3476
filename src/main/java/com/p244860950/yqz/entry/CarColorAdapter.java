/*
 * Single-choice list of car body colors: each row shows a color string with a checked or unchecked
 * box, and tapping a row makes its string the selection in the public mSelectData and redraws.
 * setClickable turns taps on every row on or off.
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

public class CarColorAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mList = new ArrayList<String>();
    /**
     * Read by callers to get the chosen color; must not be null, because getView calls equals on
     * it.
     */
    public String mSelectData;// 选中的车身颜色
    private boolean isClick = true;

    public CarColorAdapter(Context context, List<String> colorData, String selectData) {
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
        holder.textView.setText(mList.get(position));
        if(mSelectData.equals(mList.get(position))) {// 选择了
        	holder.statusView.setImageResource(R.mipmap.selected_squre);
        }else {
        	holder.statusView.setImageResource(R.mipmap.noselected);
        }
        // The row position is stored as the view id so the one shared listener can tell which row
        // was tapped; it is reset on every bind because views are recycled.
        convertView.setId(position);
        convertView.setOnClickListener(itemClickListener);
        // setOnClickListener makes the view clickable, so the flag has to be applied after it to
        // switch taps off.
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
        // Rebinds the visible rows so the new flag reaches them.
        notifyDataSetChanged();
    }

    /**
     * item点击事件
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int i = v.getId();
            // Selection is by the string itself, so two equal strings in the list both show as
            // selected.
            mSelectData = mList.get(i);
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
