/*
 * Lists car-level labels, each with its own icon, and highlights one selected row.
 * checkItemPosition holds the selection and starts at the first row. setCheckItem changes it and
 * redraws the list. On each bind, fillValue colors the label green when its row is the selected
 * one and grey otherwise.
 */
package com.beldevex.yqz.car;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.p244860950.yqz.R;

import java.util.List;

public class CarLevelAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    /**
     * 0 selects the first row by default; -1 means no row is highlighted.
     */
    private int checkItemPosition = 0;

    public CarLevelAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Any position that matches no row, such as -1, leaves every label grey after the redraw.
     */
    public void setCheckItem(int pos) {
        this.checkItemPosition = pos;
        notifyDataSetChanged();//刷新Item
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reuses the holder stored in a recycled view's tag; only new views are inflated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_car_level_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        fillValue(position, holder);
        holder.levelText.setText(list.get(position));
        // Each of six fixed labels picks its own icon; a label that matches none of them leaves
        // the image unchanged by this method.
        if ("轿车".equals(list.get(position))) {
            holder.levelImage.setImageResource(R.mipmap.jiaoche);
        } else if ("SUV".equals(list.get(position))) {
            holder.levelImage.setImageResource(R.mipmap.suv);
        } else if ("MPV".equals(list.get(position))) {
            holder.levelImage.setImageResource(R.mipmap.mpv);
        } else if ("跑车".equals(list.get(position))) {
            holder.levelImage.setImageResource(R.mipmap.paoche);
        } else if ("面包".equals(list.get(position))) {
            holder.levelImage.setImageResource(R.mipmap.mianbao);
        } else if ("皮卡".equals(list.get(position))) {
            holder.levelImage.setImageResource(R.mipmap.pika);
        }


        return convertView;
    }

    /**
     * Text and color are set on every bind because recycled views keep the previous row's color;
     * e.g. with checkItemPosition 2, only row 2 is green.
     */
    private void fillValue(int position, ViewHolder holder) {
        holder.levelText.setText(list.get(position));
        if (checkItemPosition != -1) {
            if (checkItemPosition == position) {
                holder.levelText.setTextColor(context.getResources().getColor(R.color.color_green_20));
            } else {
                holder.levelText.setTextColor(context.getResources().getColor(R.color.color_grey_15));
            }
        } else {
            holder.levelText.setTextColor(context.getResources().getColor(R.color.color_grey_15));
        }
    }

    /**
     * Caches the label and icon views once per inflated row.
     */
    static class ViewHolder {
        TextView levelText;
        ImageView levelImage;

        ViewHolder(View view) {
            levelText = (TextView) view.findViewById(R.id.level_car_text);
            levelImage = (ImageView) view.findViewById(R.id.level_car_img);
        }
    }
}
