package com.beldevex.yqz.car;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.p244860950.yqz.R;

import java.util.List;

/**
 * Price preset grid of the drop-down menu: the sort list's rows in its own layout, the checked preset
 * on green, the others on grey. It defaults to the first entry ("不限"), and -1 checks none.
 */
public class ConstellationAdapter extends GirdDropDownAdapter {

    public ConstellationAdapter(Context context, List<String> list) {
        super(context, list);
        layout = R.layout.item_constellation_layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setBackgroundResource(checkItemPosition == position
                ? R.drawable.corners_green21_green23_3dp : R.drawable.corners_grey01_white_3dp);
        return view;
    }
}
