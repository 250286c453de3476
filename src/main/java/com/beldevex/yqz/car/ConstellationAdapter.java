package com.beldevex.yqz.car;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.p244860950.yqz.R;

import java.util.List;

/**
 * Price preset grid of the drop-down menu; the checked preset is drawn green, the others grey.
 */
public class ConstellationAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    /**
     * The index of the checked preset. It defaults to the first entry ("不限"), and -1 checks none.
     */
    private int checkItemPosition = 0;

    public ConstellationAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setCheckItem(int pos) {
        this.checkItemPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_constellation_layout, null);
        }
        TextView text = (TextView) convertView;
        text.setText(list.get(position));
        if (checkItemPosition == position) {
            text.setTextColor(context.getResources().getColor(R.color.color_green_20));
            text.setBackgroundResource(R.drawable.corners_green21_green23_3dp);
        } else {
            text.setTextColor(context.getResources().getColor(R.color.color_grey_15));
            text.setBackgroundResource(R.drawable.corners_grey01_white_3dp);
        }
        return convertView;
    }
}
