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
 * Single-choice list of the drop-down menu (sort orders); the checked row is drawn green.
 */
public class GirdDropDownAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    /**
     * The index of the checked row. It defaults to the first entry.
     */
    int checkItemPosition = 0;
    /** The row layout: a TextView with id text. */
    int layout = R.layout.item_default_drop_down;

    public GirdDropDownAdapter(Context context, List<String> list) {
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
            convertView = LayoutInflater.from(context).inflate(layout, null);
        }
        TextView text = (TextView) convertView;
        text.setText(list.get(position));
        if (checkItemPosition == position) {
            text.setTextColor(context.getResources().getColor(R.color.color_green_20));
        } else {
            text.setTextColor(context.getResources().getColor(R.color.color_grey_15));
        }
        return convertView;
    }
}
