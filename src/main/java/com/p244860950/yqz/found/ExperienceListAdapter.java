/*
 * Renders task rows for DoTheTaskActivity from a DataStore whose rows carry id, image, title,
 * info, jifen and donot. getView reuses row views through a ViewHolder kept in the view tag. It
 * fills in the icon and text, builds the points label, and uses donot to choose a done or
 * in-progress badge. For in-progress rows, the action button's behaviour depends on the task id.
 * Ids 1 and 3 start another screen and finish the task screen.
 */
package com.p244860950.yqz.found;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.circleoffriends.PublishingCirclesActivity;

/**
 * 体验。积分
 */

public class ExperienceListAdapter extends BaseAdapter {
    /**
     * Typed as DoTheTaskActivity rather than a plain Context so the click handler can call finish
     * on it.
     */
    private DoTheTaskActivity mContext;
    private DataStore mListData;

    public ExperienceListAdapter(DoTheTaskActivity context, DataStore listData) {
        mContext = context;
        mListData = listData;
    }

    @Override
    public int getCount() {
        // A null DataStore counts as an empty list. Row reads in getItem and getView assume the
        // store is not null.
        return (mListData == null) ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids follow list order rather than task identity.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and looks up the child views only for a new row; a recycled view brings its
        // holder back through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.experience_item_layout, null);
            holder.itemImage = (ImageView) convertView.findViewById(R.id.experience_item_img);
            holder.itemTitle = (TextView) convertView.findViewById(R.id.experience_item_title);
            holder.itemInfo = (TextView) convertView.findViewById(R.id.experience_item_info);
            holder.addValueText = (TextView) convertView.findViewById(R.id.experience_item_add_value);
            holder.completeSignImage = (ImageView) convertView.findViewById(R.id.complete_sign_img);
            holder.travelToText = (TextView) convertView.findViewById(R.id.experience_item_travel_to);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // "image" must hold a drawable resource id; DoTheTaskActivity writes one for task ids
            // 1 to 4.
            int image = mListData.getInt(position, "image");
            holder.itemImage.setImageResource(image);
            String title = mListData.getString(position, "title");
            holder.itemTitle.setText(title);
            String info = mListData.getString(position, "info");
            holder.itemInfo.setText(info);
            // Final so the click listener below captures this row's task id.
            final int id = mListData.getInt(position, "id");
            String jifen = mListData.getString(position, "jifen");
            // Task 3 gets a label that notes a daily limit of three; every other task shows the
            // plain prefix. For example, jifen "5" on task 1 gives "积分+5".
            if (id == 3) {
                holder.addValueText.setText("每日前三次积分+" + jifen);
            } else {
                holder.addValueText.setText("积分+" + jifen);
            }

            int donot = mListData.getInt(position, "donot");
            if (donot == 0) {//完成
                holder.completeSignImage.setImageResource(R.mipmap.yiwancheng);
                holder.travelToText.setVisibility(View.GONE);
            } else if (donot == 1) {//进行中
                holder.completeSignImage.setImageResource(R.mipmap.jinxingzhong);
                holder.travelToText.setVisibility(View.VISIBLE);
                // A new listener is set on each bind. This replaces the one from the row the
                // recycled view last showed, so the captured id always matches the current row.
                holder.travelToText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Id 1 opens sign-in and id 3 opens publishing, and both finish the task
                        // screen. Id 2 does nothing, and id 4 shows a tips dialog without leaving
                        // the screen.
                        if (id == 1) {
                            Intent intent = new Intent(mContext, SignInActivity.class);
                            mContext.startActivity(intent);
                            mContext.finish();
                        } else if (id == 2) {
                            //分享
                        } else if (id == 3) {
                            Intent intent = new Intent(mContext, PublishingCirclesActivity.class);
                            mContext.startActivity(intent);
                            mContext.finish();
                        } else if (id == 4) {
                            Utils.showTaskTipsDialog(mContext);
                        }
                    }
                });
            }

        } catch (AppException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the six child views of one row so getView avoids repeated findViewById calls.
     */
    class ViewHolder {
        ImageView itemImage;      //图片
        TextView itemTitle;   //任务名
        TextView itemInfo;     //任务内容
        TextView addValueText;       //可增加积分
        ImageView completeSignImage;       //是否完成标志;
        TextView travelToText;   //去完成
    }
}
