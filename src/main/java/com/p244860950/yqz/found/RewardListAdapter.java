/*
 * Renders sign-in reward rows for SignInActivity and lets the user claim a reward. Each row shows
 * the task id, its list position, the sign-in day count it needs and its points. The row's look
 * depends on donot and on how the activity's allsign compares with the row's signedday. The id and
 * position are written into TextViews of the row, and the click handler reads them back from
 * there. A tap re-checks the row's state, and a claimable row sends "finishSignTask" with the task
 * id. On success the row is marked claimed in memory and the list is redrawn.
 */
package com.p244860950.yqz.found;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;

/**
 * 奖励
 */

public class RewardListAdapter extends BaseAdapter {
    /**
     * Used for inflating, strings and toasts. The adapter also reads its allsign field directly,
     * both when drawing a row and when handling a tap.
     */
    private SignInActivity mSignInActivity;
    private DataStore mListData;

    public RewardListAdapter(SignInActivity signInActivity, DataStore listData) {
        mSignInActivity = signInActivity;
        mListData = listData;
    }

    @Override
    public int getCount() {
        // Uses rowCount, so mListData must not be null; there is no null check here.
        return mListData.rowCount();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mSignInActivity).inflate(R.layout.raward_item_layout, null);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.raward_item_ll);
            holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.raward_item_detail);
            holder.itemImage = (ImageView) convertView.findViewById(R.id.ri_img);
            holder.idText = (TextView) convertView.findViewById(R.id.ri_id);
            holder.positionText = (TextView) convertView.findViewById(R.id.ri_pos);
            holder.titleText = (TextView) convertView.findViewById(R.id.ri_title);
            holder.rewardText = (TextView) convertView.findViewById(R.id.ri_reward);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // The id and position are stored as text in the row's views. The click handler parses
            // them back, so they must stay plain integers.
            int id = mListData.getInt(position, "id");
            holder.idText.setText("" + id);
            holder.positionText.setText("" + position);
            int signedday = mListData.getInt(position, "signedday");
            // Fills the day-count string resource with signedday.
            holder.titleText.setText(String.format(mSignInActivity.getString(R.string.raward_item_signedday), signedday));
            int reward = mListData.getInt(position, "reward");
            holder.rewardText.setText("" + reward);
            int donot = mListData.getInt(position, "donot");//0:完成
            // Claimed rows get a white card, a grey detail area and the jifen3 icon.
            if (donot == 0) {//已打开

                holder.itemLayout.setBackgroundResource(R.color.white);
                holder.detailLayout.setBackgroundResource(R.drawable.corners_grey01_grey01_10dp);
                holder.itemImage.setImageResource(R.mipmap.jifen3);
            } else if (donot == 1) {//未打开

                // An unclaimed row is claimable once allsign reaches signedday. For example, with
                // allsign 5, a row needing 3 days shows the yellow claimable style. A row needing
                // 7 days shows the grey not-yet-reached style.
                int allsign = mSignInActivity.allsign;
                int thisday = signedday;
                if (allsign >= thisday) {//领取
                    holder.itemLayout.setBackgroundResource(R.drawable.corners_yellow06_white_10dp);
                    holder.detailLayout.setBackgroundResource(R.drawable.select_white_grey10_10dp);
                    holder.itemImage.setImageResource(R.mipmap.jifen);
                } else {//未触及
                    holder.itemLayout.setBackgroundResource(R.drawable.corners_grey01_white_10dp);
                    holder.detailLayout.setBackgroundResource(R.drawable.select_white_grey10_10dp);
                    holder.itemImage.setImageResource(R.mipmap.jifen2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied into a final local so the anonymous listener can read this row's views.
        final ViewHolder finalHolder = holder;
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The state is re-read from mListData at click time rather than captured at
                    // bind time. A claim made since the last redraw therefore shows the
                    // already-claimed toast.
                    final int posid = Integer.valueOf(finalHolder.positionText.getText().toString().trim());
                    int donot = mListData.getInt(posid, "donot");//0:已领取
                    if (donot == 0) {//已领取
                        mSignInActivity.showToast(R.string.raward_item_getim0);
                    } else if (donot == 1) {//未领取
                        int allsign = mSignInActivity.allsign;
                        int thisday = mListData.getInt(posid, "signedday");
                        // Same threshold as the display rule above, checked against the current
                        // allsign at tap time.
                        if (allsign >= thisday) {//领取
                            HttpURLConnectionParam urlParam = HttpURLConnectionParam.getInstance();
                            DataObject param = new DataObject();//参数
                            // The task id is sent as the text shown in idText, not re-read from
                            // mListData.
                            param.put("taskid", finalHolder.idText.getText().toString().trim());
                            urlParam.doRequest(mSignInActivity, "NewsTreate", "finishSignTask", param, new AppCallback() {
                                @Override
                                public void callBack(DataObject dataObject) throws Exception {
                                    // Uses the same serverError and isok mapping as
                                    // DoTheTaskActivity's getTaskList callback.
                                    int serverError = dataObject.getInt("serverError");
                                    if (serverError == -10) {
                                        mSignInActivity.showToast(R.string.net_error_5);
                                    } else if (serverError == -20) {
                                        mSignInActivity.showToast(R.string.net_error_1);
                                    } else if (serverError == -30) {
                                        mSignInActivity.showToast(R.string.net_error_2);
                                    } else {//返回数据正常
                                        int isok = dataObject.getInt("isok");
                                        if (isok == -1) {
                                            mSignInActivity.showToast(R.string.net_error_3);
                                        } else if (isok == 0) {//返回错误
                                            String msg = dataObject.getString("msg");
                                            mSignInActivity.showToast(msg);
                                        } else if (isok == 1) {//返回正确
                                            // The position read at click time is used, so it names
                                            // the row that was tapped even if the view was reused.
                                            // The string "0" is stored, and getView and the click
                                            // handler read it back through getInt. This marks the
                                            // row claimed locally without reloading from the
                                            // server.
                                            mListData.put(posid, "donot", "0");
                                            notifyDataSetChanged();
                                            mSignInActivity.showToast(R.string.raward_item_getok);
                                        } else {//返回异常
                                            mSignInActivity.showToast(R.string.net_error_4);
                                        }
                                    }
                                }
                            });
                        } else {//未触及
                            // The row has not reached its sign-in day count yet, so no request is
                            // sent.
                            mSignInActivity.showToast(R.string.raward_item_getim1);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure on the position text, a DataStore read error or a request
                    // setup error is only printed, and no toast is shown.
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's views, including the two TextViews that carry the task id and list position
     * to the click handler.
     */
    class ViewHolder {
        LinearLayout itemLayout;//背景颜色
        LinearLayout detailLayout;          //详情
        ImageView itemImage;          //图片
        TextView idText;             //任务ID
        TextView positionText;       //位置
        TextView titleText;          //第几天
        TextView rewardText;         //积分
    }
}
