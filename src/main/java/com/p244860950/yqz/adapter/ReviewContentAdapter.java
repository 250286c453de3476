/*
 * Lists a user's circle posts in a ListView. Each row shows an avatar, nickname, level badge, post
 * time, decoded text, a picture grid and read, reply and like counts. getView reuses row views
 * through ItemViewHolder and fills them from the DataStore row at that position. The more button
 * opens a popup menu whose delete entry leads to a confirmation dialog and then to a
 * "deleteQuanNew" request on "StuQuan". On success the hosting ReviewContentActivity is asked to
 * refresh at that position. Tapping the post body opens CircleItemActivity for the post id, and
 * the last row can show an extra notice toggled by setViewIsVisible.
 */
package com.p244860950.yqz.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.imagewatcher.MessageVerticalPicturesLayout;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.UpdateTimeUtil;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.circleoffriends.CircleItemActivity;
import com.p244860950.yqz.circleoffriends.ReviewContentActivity;

import de.hdodenhof.circleimageview.CircleImageView;

public class ReviewContentAdapter extends BaseAdapter {

    /**
     * The host activity is kept as its concrete type because the delete callback calls its
     * showToast and refreshData. It also serves as the context for inflation, Glide and starting
     * activities.
     */
    private ReviewContentActivity mContext;
    private DataStore mDataStore;
    /**
     * Affects only the notice view on the last row; it is changed through setViewIsVisible.
     */
    private boolean isVisible;
    /**
     * Handed to each picture grid only when its row view is first created, so it must be set
     * before rows are built. Recycled rows keep the callback they were created with.
     */
    private MessageVerticalPicturesLayout.Callback mCallback;

    public ReviewContentAdapter(ReviewContentActivity mContext, DataStore dataStore) {
        this.mContext = mContext;
        this.mDataStore = dataStore;
    }

    /**
     * Returns this so the call can be chained right after the constructor.
     */
    public ReviewContentAdapter setPictureClickCallback(MessageVerticalPicturesLayout.Callback callback) {
        this.mCallback = callback;
        return this;
    }

    @Override
    public int getCount() {
        // Assumes a non-null DataStore.
        return mDataStore.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataStore.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemViewHolder holder = null;
        if (convertView == null) {
            holder = new ItemViewHolder();
            // Inflated without a parent, so root layout params from the XML are not applied. The
            // holder is stored as the view's tag so later calls can reuse it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.personal_circle_detail_item_new_layout, null);
            holder.contentText = (TextView) convertView
                    .findViewById(R.id.personal_circle_content);
            holder.picturesLayout = (MessageVerticalPicturesLayout) convertView.findViewById(R.id.l_pictures);
            holder.picturesLayout.setCallback(mCallback);
            holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.personal_circle_detail);
            holder.timeText = (TextView) convertView.findViewById(R.id.circle_time);
            holder.showNumText = (TextView) convertView.findViewById(R.id.show_num);
            holder.applyNumText = (TextView) convertView.findViewById(R.id.apply_num);
            holder.zanNumText = (TextView) convertView.findViewById(R.id.zan_num);
            holder.avatarImage = (CircleImageView) convertView.findViewById(R.id.headimg_img);
            holder.nicknameText = (TextView) convertView.findViewById(R.id.nickname_tv);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.circle_more);
            holder.nothingText = (TextView) convertView.findViewById(R.id.nothing_tv);
            holder.zanLayout = (RelativeLayout) convertView.findViewById(R.id.zan_rl);
            holder.levelImage = (ImageView) convertView.findViewById(R.id.level_img);
            convertView.setTag(holder);

        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        try {
            final int quanId;
            // quanid is final so the click listeners created below can capture it.
            quanId = mDataStore.getInt(position, "quanid");
            mDataStore.getInt(position, "stuid");
            int zan = mDataStore.getInt(position, "zan");
            int iszan = mDataStore.getInt(position, "iszan");
            int huifu = mDataStore.getInt(position, "huifu");
            int readTime = mDataStore.getInt(position, "readtime");
            String headImg = mDataStore.getString(position, "img");
            String nickName = mDataStore.getString(position, "nickname");
            // The post text arrives base64-encoded and is decoded before display.
            String text = Utils.base64ToString(mDataStore.getString(position, "text"));
            int sex = mDataStore.getInt(position,
                    "Stusex");
            mDataStore.getInt(position, "isgz");
            int level = mDataStore.getInt(position,"level");
            // Utils.getLevel turns the numeric level into the drawable resource id used for the
            // badge.
            holder.levelImage.setImageResource(Utils.getLevel(level));
            holder.showNumText.setText(String.valueOf(readTime));
            holder.applyNumText.setText(String.valueOf(huifu));
            holder.zanNumText.setText(String.valueOf(zan));

            //根据iszan的值 控制图片显示
            if (iszan == 0) {
                // iszan 0 puts the unselected like icon to the left of the count, and 1 puts the
                // selected one there.
                Drawable drawable_support = mContext.getResources().getDrawable(R.mipmap.newzan_normal);
                // setCompoundDrawables draws with the drawable's current bounds, so the bounds are
                // set to its minimum size first. Without them the icon would have zero size.
                drawable_support.setBounds(0, 0, drawable_support.getMinimumWidth(), drawable_support.getMinimumHeight());
                holder.zanNumText.setCompoundDrawables(drawable_support, null, null, null);
            } else if (iszan == 1) {
                Drawable drawable_support = mContext.getResources().getDrawable(R.mipmap.newzan_select);
                drawable_support.setBounds(0, 0, drawable_support.getMinimumWidth(), drawable_support.getMinimumHeight());
                holder.zanNumText.setCompoundDrawables(drawable_support, null, null, null);
            }

            RequestOptions options = new RequestOptions();
            // Avatars use Glide's disk cache for both source and transformed data and keep the
            // memory cache on; a failed load shows default_02.
            options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false)
                    .error(R.mipmap.default_02);
            Glide.with(mContext).load(headImg).apply(options).into(holder.avatarImage);

            holder.nicknameText.setText(nickName);

            // sex 0 puts the boy icon, and 1 the girl icon, at the right end of the nickname;
            // setting the bounds first is needed here for the same reason as for the like icon.
            if (sex == 0) {
                Drawable drawable_support = mContext.getResources().getDrawable(R.mipmap.new_boy);
                drawable_support.setBounds(0, 0, drawable_support.getMinimumWidth(), drawable_support.getMinimumHeight());
                holder.nicknameText.setCompoundDrawables(null, null, drawable_support, null);
            } else if (sex == 1) {
                Drawable drawable_support = mContext.getResources().getDrawable(R.mipmap.new_girl);
                drawable_support.setBounds(0, 0, drawable_support.getMinimumWidth(), drawable_support.getMinimumHeight());
                holder.nicknameText.setCompoundDrawables(null, null, drawable_support, null);
            }

            String fbTime = mDataStore.getString(position, "fbtime");
            String formatTime = UpdateTimeUtil.formatCircleTime(fbTime);
            holder.timeText.setText(formatTime);

            // Starts as an empty store so that a post without images still has a value for
            // thUriList below.
            DataStore thUriList = new DataStore();
            // Posts with "imglist" fill the picture grid. Rows without it get an empty grid.
            if (mDataStore.containsItem(position, "imglist")) {
                thUriList = mDataStore.get(position).getDataStore("imglist");

                DataStore imgUriList = new DataStore();

                for (int j = 0; j < thUriList.size(); j++) {
                    String thImgUrl = thUriList.getString(j, "imgurl");
                    // Inserts "_th" before the last four characters of each URL, so "a/b.jpg"
                    // becomes "a/b_th.jpg". A URL shorter than four characters makes substring
                    // throw.
                    String endStr = thImgUrl.substring(thImgUrl.length() - 4, thImgUrl.length());
                    String orgImgUrl = thImgUrl.substring(0, thImgUrl.length() - 4) + "_th" + endStr;

                    DataObject dataObject = new DataObject();
                    dataObject.put("imgurl", orgImgUrl);
                    // Index j keeps the derived list in the same order as the received list.
                    imgUriList.add(j, dataObject);
                }
                // The derived "_th" URLs go in as the first list and the received URLs as the
                // second.
                holder.picturesLayout.set(imgUriList, thUriList);
            } else {
                // Passing two empty stores clears any pictures a recycled row may still hold from
                // another post.
                holder.picturesLayout.set(new DataStore(), new DataStore());
            }
            DataObject dataObject = new DataObject();
            dataObject.put("img",thUriList);

            // Opens the post's detail screen, passing its id as the "quanid" extra.
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CircleItemActivity.class);
                    intent.putExtra("quanid", quanId);
                    mContext.startActivity(intent);
                }
            });

            String text1 = text;

            holder.contentText.setText(text1);
            // A final copy of the holder lets the anonymous listener reach the more button.
            final ItemViewHolder itemHolder = holder;
            //更多按钮点击事件
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured at bind time, which the delete flow later hands
                    // to refreshData.
                    showPopupMenu(itemHolder.moreButton, quanId, position);
                }
            });
            // The notice appears only on the last row and only while isVisible is true. Every
            // other row hides it explicitly because its view may be recycled from a former last
            // row.
            if (position == mDataStore.size() - 1) {
                if (isVisible) {
                    holder.nothingText.setVisibility(View.VISIBLE);
                } else {
                    holder.nothingText.setVisibility(View.GONE);
                }

            } else {
                holder.nothingText.setVisibility(View.GONE);
            }

        } catch (AppException e) {
            e.printStackTrace();
        }
        return convertView;
    }


    /**
     * Refreshes all rows so the last row picks up the new notice visibility.
     */
    public void setViewIsVisible(boolean visible) {
        isVisible = visible;
        notifyDataSetChanged();
    }


    /**
     * 显示Popup
     */
    private void showPopupMenu(final View view, final int quanId, final int position) {
        // Wraps the activity in CustomPopMenuStyle so the popup uses that theme.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(mContext, R.style.CustomPopMenuStyle);

        PopupMenu popup = new PopupMenu(wrapper, view);
        popup.getMenuInflater().inflate(R.menu.menu_popup_cancel_circle, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The menu item is recognised by comparing its displayed title with a literal
                // string, so the title in menu_popup_cancel_circle must match that literal
                // exactly.
                if ("删除圈子".equals(item.getTitle())) {
                    showCancelCircleDialog(mContext, quanId, position);
                }

                // Returning false reports the click as not consumed.
                return false;
            }
        });

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });

        popup.show();
    }

    /**
     * 取消(删除)圈子对话框
     */
    private void showCancelCircleDialog(Activity activity, final int quanId, final int position) {
        // Builds the confirmation prompt from dialog_attention_to_layout, reusing its content text
        // and its two buttons.
        final Dialog cancelDialog = new Dialog(activity,
                R.style.Translucent_NoTitle);
        LayoutInflater factory = activity.getLayoutInflater();
        View view = factory.inflate(R.layout.dialog_attention_to_layout, null);
        TextView contentText = (TextView) view.findViewById(R.id.content);
        contentText.setText(R.string.detel_circle);
        TextView cancel = (TextView) view.findViewById(R.id.cancel_button);
        TextView ok = (TextView) view.findViewById(R.id.ok_button);
        ok.setText(R.string.determine);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent first and the dialog is closed right after; the outcome is
                // handled in cancelCircle's callback.
                cancelCircle(quanId, position);
                cancelDialog.dismiss();

            }
        });
        cancelDialog.setContentView(view);
        cancelDialog.show();

    }


    /**
     * 删除(取消)圈子
     */
    private void cancelCircle(final int quanid, final int position) {
        try {
            HttpURLConnectionParam instance = HttpURLConnectionParam.getInstance();
            DataObject data = new DataObject();
            data.put("quanid", quanid);
            // Sends the post id under "quanid", and the callback reads the response DataObject.
            instance.doRequest(mContext, "StuQuan", "deleteQuanNew", data, new AppCallback() {

                @Override
                public void callBack(DataObject data) throws Exception {
                    // The serverError codes -10, -20 and -30 each map to their own network error
                    // message. Any other value means a response arrived, and isok is examined
                    // next.
                    int serverError = data.getInt("serverError");
                    if (serverError == -10) {
                        mContext.showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        mContext.showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        mContext.showToast(R.string.net_error_2);
                    } else {
                        // isok -1 and unknown values show fixed error strings, 0 shows the
                        // server's msg, and 1 passes on to the flag check.
                        int isOk = data.getInt("isok");
                        if (isOk == -1) {
                            mContext.showToast(R.string.net_error_3);
                        } else if (isOk == 0) {
                            String msg = data.getString("msg");
                            mContext.showToast(msg);
                        } else if (isOk == 1) {
                            int flag = data.getInt("flag");
                            // Only flag 1 counts as deleted: a success toast is shown and the
                            // activity refreshes using the row's position. Any other flag shows
                            // the server's msg instead.
                            if (flag == 1) {
                                mContext.showToast(mContext.getString(R.string.detel_success));
                                mContext.refreshData(position);
                            } else {
                                String msg = data.getString("msg");
                                mContext.showToast(msg);
                            }

                        } else {
                            mContext.showToast(R.string.net_error_4);
                        }
                    }
                }

            });
        } catch (Exception e) {
            // Any exception while building or sending the request is only printed, and no message
            // is shown.
            e.printStackTrace();
        }

    }


    /**
     * Holds the views found once per inflated row, so recycled rows skip findViewById.
     */
    private class ItemViewHolder {
        TextView contentText;
        MessageVerticalPicturesLayout picturesLayout;
        LinearLayout detailLayout;
        TextView showNumText;
        TextView applyNumText;
        TextView zanNumText;
        TextView timeText;
        CircleImageView avatarImage;
        TextView nicknameText;
        ImageView moreButton;
        TextView nothingText;
        RelativeLayout zanLayout;
        ImageView levelImage;

    }
}
