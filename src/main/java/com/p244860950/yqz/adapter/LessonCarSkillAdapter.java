package com.p244860950.yqz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.p244860950.yqz.R;

import java.util.List;
import java.util.Map;

public class LessonCarSkillAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, Object>> mListData;

    public LessonCarSkillAdapter(Context context, List<Map<String, Object>> listData){
        this.mContext = context;
        this.mListData = listData;
    }

    @Override
    public int getCount() {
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lesson_car_skill_item_layout, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.lesson_car_skill_item_img);
            holder.title = (TextView) convertView.findViewById(R.id.lesson_car_skill_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = mListData.get(position);
        holder.title.setText((String) map.get("signTitle"));
        int id = (int) map.get("signImg");
        holder.icon.setImageResource(id);
        return convertView;
    }

    class ViewHolder{
        ImageView icon;
        TextView title;
    }
}
