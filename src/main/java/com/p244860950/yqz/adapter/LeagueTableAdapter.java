/*
 * ListView adapter that shows ranked rows from a DataStore. Each row's rank is its position plus
 * one, and the first three rows get coloured round badges. The row also shows the avatar through
 * Glide, a score with a suffix, a shortened name, a time as mm:ss and a sex icon. Views are
 * recycled through convertView, with a ViewHolder kept in its tag.
 */
package com.p244860950.yqz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;

import java.util.Locale;

/**
 * description：联赛排行榜
 */
public class LeagueTableAdapter extends BaseAdapter{

    private Context mContext;

    private DataStore mListData;

    public LeagueTableAdapter(Context mContext, DataStore mListData) {
        this.mContext = mContext;
        this.mListData = mListData;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw DataStore entry, while getItemId uses the position itself as the id.
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A view is inflated and its children looked up only when there is nothing to recycle; the
        // holder is stored in the tag for later reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.league_table_item_layout, null);
            viewHolder.rank = convertView.findViewById(R.id.league_table_ordinal_number);
            viewHolder.headImg = convertView.findViewById(R.id.league_table_head_img);
            viewHolder.name = convertView.findViewById(R.id.league_table_name);
            viewHolder.fractions = convertView.findViewById(R.id.league_table_fractions);
            viewHolder.time = convertView.findViewById(R.id.league_table_time);
            viewHolder.sex = convertView.findViewById(R.id.league_table_sex);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The rank comes from list order and not from a stored field, so the DataStore must
        // already be sorted.
        viewHolder.rank.setText(String.valueOf(position + 1));
        // Positions 0, 1 and 2 get their own badge drawables; the else branch resets the
        // background and colour so a recycled top-three view loses its badge.
        if (position == 0){
            viewHolder.rank.setBackgroundResource(R.drawable.circle_yelow02_yelow03_20dp);
            viewHolder.rank.setTextColor(mContext.getResources().getColor(R.color.white));
        }else if (position == 1){
            viewHolder.rank.setBackgroundResource(R.drawable.circle_grey29_grey28_20dp);
            viewHolder.rank.setTextColor(mContext.getResources().getColor(R.color.white));
        }else if (position == 2){
            viewHolder.rank.setBackgroundResource(R.drawable.circle_brown02_brown01_20dp);
            viewHolder.rank.setTextColor(mContext.getResources().getColor(R.color.white));
        }else {
            viewHolder.rank.setBackgroundResource(R.drawable.circle_transparent_transparent_20dp);
            viewHolder.rank.setTextColor(mContext.getResources().getColor(R.color.color_grey_15));
        }
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).error(R.mipmap.default_02);
        try {
            Glide.with(mContext).load(mListData.getString(position, "img"))
                    .apply(requestOptions)
                    .into(viewHolder.headImg);
            // The integer "secord" value is joined with the R.string.secord text.
            viewHolder.fractions.setText(mListData.getInt(position, "secord") + mContext.getString(R.string.secord));
            String stuName = mListData.getString(position, "stuname");
            // Names over 11 characters are cut: a 14-character name shows its first 11 characters
            // plus "...".
            if (!TextUtils.isEmpty(stuName) && stuName.length() > 11){
                viewHolder.name.setText(stuName.substring(0, 11) + "...");
            }else {
                viewHolder.name.setText(stuName);
            }
            int time = mListData.getInt(position, "time");
            // The time is in seconds and whole hours are dropped: 3725 gives 3725 % 3600 = 125, so
            // minute 2 and second 5, shown as "02:05".
            int minute = time % 3600 / 60;
            int second = time % 60;
            viewHolder.time.setText(String.format(Locale.CHINA, "%02d:%02d", minute, second));
            int stuSex = mListData.getInt(position, "stusex");
            // Here 0 shows boy, 1 shows girl and any other value clears the image, so a recycled
            // icon is not left behind.
            if (stuSex == 0){
                viewHolder.sex.setImageResource(R.mipmap.boy);
            }else if (stuSex == 1){
                viewHolder.sex.setImageResource(R.mipmap.girl);
            }else {
                viewHolder.sex.setImageDrawable(null);
            }
        } catch (AppException e) {
            // A failed read is only logged, and the fields after it keep the recycled view's old
            // values.
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        TextView rank;
        ImageView headImg;
        TextView name;
        TextView fractions;
        TextView time;
        ImageView sex;
    }
}
