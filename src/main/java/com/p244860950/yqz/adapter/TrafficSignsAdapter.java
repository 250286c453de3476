/*
 * Shows traffic signs in a list, each row built from a map that holds a title, a number and a
 * bitmap. getView reuses row views through ViewHolder and copies the three map values into them on
 * every call.
 */
package com.p244860950.yqz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.p244860950.yqz.R;

import java.util.List;
import java.util.Map;

public class TrafficSignsAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, Object>> mListData;

    public TrafficSignsAdapter(Context context, List<Map<String, Object>> listData) {
        this.mContext = context;
        this.mListData = listData;
    }

    @Override
    public int getCount() {
        // The list must be non-null; there is no empty fallback.
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.traffic_signs_layout, null);
            holder.signImageView = (ImageView) convertView.findViewById(R.id.traffic_signs_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.traffic_signs_title);
            holder.numText = (TextView) convertView.findViewById(R.id.traffic_signs_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mListData.get(position);
        // Values are cast directly, so "signTitle" and "signNum" must hold Strings or null and
        // "signImg" must hold a Bitmap or null. Any other type throws ClassCastException.
        String title = (String) map.get("signTitle");
        String num = (String) map.get("signNum");
        Bitmap bitmap = (Bitmap) map.get("signImg");

        holder.titleText.setText(title);
        holder.numText.setText(num);
        // The bitmap is set on every bind, so a recycled row always shows this row's image, or
        // none when the value is null.
        holder.signImageView.setImageBitmap(bitmap);

        return convertView;
    }

    class ViewHolder {
        ImageView signImageView;
        TextView titleText;
        TextView numText;
    }
}
