/*
 * Shows a numbered list of test records from a DataStore, with each record's save time, time taken
 * and score. getView recycles rows through ViewHolder, clears the three data fields and then fills
 * them from the "savetime", "time" and "secord" keys.
 */
package com.p244860950.yqz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;

import java.util.Locale;

public class TestRecordsAdapter extends BaseAdapter {

    private Context mContext;
    private DataStore mListData;

    public TestRecordsAdapter(Context context, DataStore listData) {
        this.mContext = context;
        this.mListData = listData;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view instead of a NullPointerException.
        return mListData == null ? 0 : mListData.size();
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.test_records_layout, null);
            holder.ordinalText = (TextView) convertView.findViewById(R.id.test_records_ordinal_number);
            holder.dateText = (TextView) convertView.findViewById(R.id.test_records_date);
            holder.scoreText = (TextView) convertView.findViewById(R.id.test_records_fractions);
            holder.timeText = (TextView) convertView.findViewById(R.id.league_table_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Row numbers start at 1, so position 0 shows "1".
        int num = position + 1;

        holder.ordinalText.setText(String.valueOf(num));
        // Cleared before parsing so that a recycled row shows blanks, not the previous record, if
        // a key is missing and AppException is thrown.
        holder.dateText.setText("");
        holder.timeText.setText("");
        holder.scoreText.setText("");

        try {
            //时间
            String saveTime = mListData.getString(position, "savetime");
            // Drops the last three characters of savetime, so a 19-character value keeps its first
            // 16; the value needs at least three characters.
            String dateTime = saveTime.substring(0, saveTime.length() - 3);
            holder.dateText.setText(dateTime);

            //用时
            int time = mListData.getInt(position, "time");

            // Hours are dropped. For 3725 seconds, (3725 % 3600) / 60 gives 2 minutes and 3725 %
            // 60 gives 5 seconds, shown as "02:05".
            int minute = (time % 3600) / 60;
            int second = (time % 60);
            holder.timeText.setText(String.format(Locale.CHINA, "%02d:%02d", minute, second));
            //成绩

            int secord = mListData.getInt(position, "secord");
            // The score number is followed by the R.string.secord suffix.
            holder.scoreText.setText(secord + mContext.getResources().getString(R.string.secord));
        } catch (AppException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        TextView ordinalText;
        TextView dateText;
        TextView scoreText;
        TextView timeText;
    }
}
