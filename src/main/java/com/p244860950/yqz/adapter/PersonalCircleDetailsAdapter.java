/*
 * Binds a list of circle posts to rows and handles the row actions that go back to the server:
 * liking and unliking, following and unfollowing, reporting, and deleting a post. getView reads
 * each row's fields from the shared DataStore and sets text, icons and pictures in a recycled
 * ItemViewHolder. It also installs click listeners that capture that row's values at bind time.
 * The request helpers write changed flags and counts back into the same DataStore and call
 * notifyDataSetChanged, so rows are bound again and their listeners pick up the new values. The
 * isMineCircle flag chooses between a delete-only menu and a menu with follow, copy and report
 * actions.
 */
package com.p244860950.yqz.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.im.ui.ChatActivity;
import com.p244860950.myapp.application.IApp;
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
import com.p244860950.yqz.circleoffriends.PersonalCircleDetailsActivity;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 个人圈子列表ListView的Adapter类
 */
public class PersonalCircleDetailsAdapter extends BaseAdapter {
    /**
     * Typed as the concrete activity, not Context, because the callbacks call its showToast
     * overloads and refreshData, and the dialogs use its layout inflater.
     */
    private PersonalCircleDetailsActivity mContext;
    /**
     * The rows shown by the list, shared with the activity. getView reads it by position, and the
     * like and follow callbacks write iszan, zan and isgz back into it before rebinding.
     */
    private DataStore mDataStore;
    /**
     * When true, the row at the last position shows nothingText. It is changed only through
     * setIsVisible, which also triggers a rebind.
     */
    private boolean isVisible;
    /**
     * Chooses the menu behind moreButton: true opens the delete-post menu, false opens the chat,
     * follow, copy and report menu.
     */
    private boolean isMineCircle;
    /**
     * Applied to holder.pictures only when a row view is first inflated. It must be set before the
     * list creates its first rows, or rows inflated earlier keep the old callback.
     */
    private MessageVerticalPicturesLayout.Callback mCallback;

    /**
     * The flag becomes isMineCircle. isVisible starts false and mCallback null until their setters
     * are called.
     */
    public PersonalCircleDetailsAdapter(PersonalCircleDetailsActivity context, DataStore dataStore, boolean flag) {
        mContext = context;
        mDataStore = dataStore;
        isMineCircle = flag;
    }

    /**
     * Returns this so it can be chained onto the constructor when the adapter is created.
     */
    public PersonalCircleDetailsAdapter setPictureClickCallback(MessageVerticalPicturesLayout.Callback callBack) {
        this.mCallback = callBack;
        return this;
    }

    @Override
    public int getCount() {
        // Each DataStore entry is one row, so the size of the store is the row count.
        return mDataStore.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataStore.get(position);
    }

    @Override
    public long getItemId(int position) {
        // There are no stable ids, so the id is just the row position.
        return position;
    }

    /**
     * Binds one post: counters, like icon and listener, avatar, nickname with sex icon, time,
     * pictures, text, type label, badge and more-menu listener, then the footer text on the last
     * row. Every listener captures final copies of this row's values and the holder. These stay as
     * they are until the row is bound again.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemViewHolder holder;
        // A new view is inflated and its child views are looked up once. Recycled views get their
        // holder back from the tag, so findViewById runs only when a view is first created.
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.personal_circle_detail_item_new_layout, null);
            holder.content = (TextView) convertView.findViewById(R.id.personal_circle_content);
            holder.pictures = (MessageVerticalPicturesLayout) convertView.findViewById(R.id.l_pictures);
            holder.pictures.setCallback(mCallback);
            holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.personal_circle_detail);
            holder.time = (TextView) convertView.findViewById(R.id.circle_time);
            holder.showNum = (TextView) convertView.findViewById(R.id.show_num);
            holder.applyNum = (TextView) convertView.findViewById(R.id.apply_num);
            holder.zanNum = (TextView) convertView.findViewById(R.id.zan_num);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.headimg_img);
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname_tv);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.circle_more);
            holder.nothingText = (TextView) convertView.findViewById(R.id.nothing_tv);
            holder.zanLayout = (RelativeLayout) convertView.findViewById(R.id.zan_rl);
            holder.levelImage = (ImageView) convertView.findViewById(R.id.level_img);
            holder.circleType = (TextView) convertView.findViewById(R.id.circle_type);
            holder.vgContent = (TextView) convertView.findViewById(R.id.vgcontent);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // Any AppException thrown by the DataStore getters while binding is caught and printed.
        // The view is then returned with whatever fields had been set by that point.
        try {
            final int quanid = mDataStore.getInt(position, "quanid");
            final int stuid = mDataStore.getInt(position, "stuid");
            final int zan = mDataStore.getInt(position, "zan");
            final int iszan = mDataStore.getInt(position, "iszan");
            final int replyCount = mDataStore.getInt(position, "huifu");
            final int readTime = mDataStore.getInt(position, "readtime");
            final String imgUrl = mDataStore.getString(position, "img");
            final String name = mDataStore.getString(position, "nickname");
            // The post text is stored base64 encoded and is decoded here before display and
            // copying.
            final String text = Utils.base64ToString(mDataStore.getString(position, "text"));
            final int sex = mDataStore.getInt(position, "Stusex");
            final int isGuanzhu = mDataStore.getInt(position, "isgz");
            final int level = mDataStore.getInt(position, "level");
            // Utils.getLevel maps the numeric level to a drawable resource id for the level icon.
            holder.levelImage.setImageResource(Utils.getLevel(level));
            holder.showNum.setText(String.valueOf(readTime));
            holder.applyNum.setText(String.valueOf(replyCount));
            holder.zanNum.setText(String.valueOf(zan));
            // iszan 0 shows the normal like icon, and a click sends saveZanNew. iszan 1 shows the
            // selected icon, and a click sends deleteZanNew. The listener carries the iszan and
            // zan read at this bind, so only a rebind after the store changes lets the next click
            // send the other action.
            if (iszan == 0) {
                Drawable zanDrawable = mContext.getResources().getDrawable(R.mipmap.newzan_normal);
                // Drawables passed to setCompoundDrawables need bounds. Here they are set to the
                // drawable's own minimum size. The same step comes before every compound drawable
                // in this class.
                zanDrawable.setBounds(0, 0, zanDrawable.getMinimumWidth(), zanDrawable.getMinimumHeight());
                holder.zanNum.setCompoundDrawables(zanDrawable, null, null, null);
                holder.zanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        uploadAndCancelZan(iszan, "saveZanNew", quanid, holder, position, zan, stuid);
                    }
                });
            } else if (iszan == 1) {
                Drawable zanDrawable = mContext.getResources().getDrawable(R.mipmap.newzan_select);
                zanDrawable.setBounds(0, 0, zanDrawable.getMinimumWidth(), zanDrawable.getMinimumHeight());
                holder.zanNum.setCompoundDrawables(zanDrawable, null, null, null);
                holder.zanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        uploadAndCancelZan(iszan, "deleteZanNew", quanid, holder, position, zan, stuid);
                    }
                });
            }
            // Avatars are cached on disk and in memory, and a load failure shows the default_02
            // image instead.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .error(R.mipmap.default_02);
            RequestManager manager = Glide.with(mContext);
            manager.load(imgUrl).apply(options).into(holder.avatar);
            holder.nickname.setText(name);
            // Sex 0 puts the boy icon at the right end of the nickname, and sex 1 puts the girl
            // icon there.
            if (sex == 0) {
                Drawable sexDrawable = mContext.getResources().getDrawable(R.mipmap.new_boy);
                sexDrawable.setBounds(0, 0, sexDrawable.getMinimumWidth(), sexDrawable.getMinimumHeight());
                holder.nickname.setCompoundDrawables(null, null, sexDrawable, null);
            } else if (sex == 1) {
                Drawable sexDrawable = mContext.getResources().getDrawable(R.mipmap.new_girl);
                sexDrawable.setBounds(0, 0, sexDrawable.getMinimumWidth(), sexDrawable.getMinimumHeight());
                holder.nickname.setCompoundDrawables(null, null, sexDrawable, null);
            }
            String times = mDataStore.getString(position, "fbtime");
            // The raw fbtime string is turned into display text by UpdateTimeUtil.formatCircleTime
            // before it is shown.
            times = UpdateTimeUtil.formatCircleTime(times);
            holder.time.setText(times);
            DataStore pictureDatas = new DataStore();
            // When a post has no "imglist", pictureDatas stays an empty store and holder.pictures
            // is cleared with it.
            if (mDataStore.containsItem(position, "imglist")) {
                // The full-size picture list comes straight from the row's imglist. The thumbnail
                // list is built beside it with the same indices, so both lists passed to
                // holder.pictures line up.
                pictureDatas = mDataStore.get(position).getDataStore("imglist");
                DataStore thumbnailPictureDatas = new DataStore();
                // 缩略图地址：在扩展名前插入"_th"
                for (int i = 0; i < pictureDatas.size(); i++) {
                    String thumbnailPictureData = pictureDatas.getString(i, "imgurl");
                    // The last four characters are treated as the extension. For example
                    // ".../p1.jpg" splits into ".../p1" and ".jpg" and becomes ".../p1_th.jpg".
                    String endWith = thumbnailPictureData.substring(thumbnailPictureData.length() - 4, thumbnailPictureData.length());
                    String temp = thumbnailPictureData.substring(0, thumbnailPictureData.length() - 4);
                    temp += "_th";
                    temp = temp + endWith;
                    DataObject thumbnailPictureData1 = new DataObject();
                    thumbnailPictureData1.put("imgurl", temp);
                    thumbnailPictureDatas.add(i, thumbnailPictureData1);
                }
                // The thumbnail list goes first and the full-size list second.
                holder.pictures.set(thumbnailPictureDatas, pictureDatas);
            } else {
                holder.pictures.set(pictureDatas, pictureDatas);
            }
            final DataObject data = new DataObject();
            data.put("img", pictureDatas);
            // Tapping the post body opens CircleItemActivity with only this post's quanid as an
            // extra.
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, CircleItemActivity.class);
                    intent.putExtra("quanid", quanid);
                    mContext.startActivity(intent);
                }
            });
            // The text view is hidden when the decoded text is empty, so posts without text take
            // no space.
            if (!TextUtils.isEmpty(text) && text.length() > 0) {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(text);
            } else {
                holder.content.setVisibility(View.GONE);
            }
            // Type 1 to 4 shows a help-request label for subject one to four with icon a6_15, and
            // type 5 shows the pre-exam likes label with icon a6_16. Type 0 and any other value
            // hide the label.
            final int type = mDataStore.getInt(position, "type");
            if (type == 0) {
                holder.circleType.setVisibility(View.GONE);
            } else if (type == 1) {
                holder.circleType.setVisibility(View.VISIBLE);
                holder.circleType.setText("问题求助·科目一");
                Drawable typeDrawable = mContext.getResources().getDrawable(R.mipmap.a6_15);
                typeDrawable.setBounds(0, 0, typeDrawable.getMinimumWidth(), typeDrawable.getMinimumHeight());
                holder.circleType.setCompoundDrawables(typeDrawable, null, null, null);
            } else if (type == 2) {
                holder.circleType.setVisibility(View.VISIBLE);
                holder.circleType.setText("问题求助·科目二");
                Drawable typeDrawable = mContext.getResources().getDrawable(R.mipmap.a6_15);
                typeDrawable.setBounds(0, 0, typeDrawable.getMinimumWidth(), typeDrawable.getMinimumHeight());
                holder.circleType.setCompoundDrawables(typeDrawable, null, null, null);
            } else if (type == 3) {
                holder.circleType.setVisibility(View.VISIBLE);
                holder.circleType.setText("问题求助·科目三");
                Drawable typeDrawable = mContext.getResources().getDrawable(R.mipmap.a6_15);
                typeDrawable.setBounds(0, 0, typeDrawable.getMinimumWidth(), typeDrawable.getMinimumHeight());
                holder.circleType.setCompoundDrawables(typeDrawable, null, null, null);
            } else if (type == 4) {
                holder.circleType.setVisibility(View.VISIBLE);
                holder.circleType.setText("问题求助·科目四");
                Drawable typeDrawable = mContext.getResources().getDrawable(R.mipmap.a6_15);
                typeDrawable.setBounds(0, 0, typeDrawable.getMinimumWidth(), typeDrawable.getMinimumHeight());
                holder.circleType.setCompoundDrawables(typeDrawable, null, null, null);
            } else if (type == 5) {
                holder.circleType.setVisibility(View.VISIBLE);
                holder.circleType.setText("考前求赞");
                Drawable typeDrawable = mContext.getResources().getDrawable(R.mipmap.a6_16);
                typeDrawable.setBounds(0, 0, typeDrawable.getMinimumWidth(), typeDrawable.getMinimumHeight());
                holder.circleType.setCompoundDrawables(typeDrawable, null, null, null);
            } else {
                holder.circleType.setVisibility(View.GONE);
            }
            final int vglevel = mDataStore.getInt(0, "vglevel");
            final String vgname = mDataStore.getString(0, "vgname");
            // vglevel 0 shows red text with no icon, and 1 shows orange text with icon a6_07 on
            // the right. For 2 and 3, vgname is shown in blue or grey. Other values leave the view
            // as the recycled row had it.
            if (vglevel == 0) {
                holder.vgContent.setText("非驾校学员");
                holder.vgContent.setTextColor(Color.parseColor("#d81e06"));
                holder.vgContent.setCompoundDrawables(null, null, null, null);
            } else if (vglevel == 1) {
                holder.vgContent.setText("官方客服");
                holder.vgContent.setTextColor(Color.parseColor("#ffb011"));
                Drawable drawableRight = mContext.getResources().getDrawable(R.mipmap.a6_07);
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                holder.vgContent.setCompoundDrawables(null, null, drawableRight, null);
            } else if (vglevel == 2) {
                holder.vgContent.setText(vgname);
                holder.vgContent.setTextColor(Color.parseColor("#3c91f7"));
                holder.vgContent.setCompoundDrawables(null, null, null, null);
            } else if (vglevel == 3) {
                holder.vgContent.setText(vgname);
                holder.vgContent.setTextColor(Color.parseColor("#838383"));
                holder.vgContent.setCompoundDrawables(null, null, null, null);
            }
            // Which menu opens depends only on isMineCircle. The other-user menu gets the values
            // captured above, so follow state and text are those of the last bind.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isMineCircle) {
                        showPopupMenu(holder.moreButton, quanid, position);
                    } else {
                        showPopupMenu(holder.moreButton, stuid, name, imgUrl, text, quanid, isGuanzhu, position);
                    }
                }
            });
            // Only the final row shows the footer, and only while isVisible is true. Every other
            // row sets it to GONE, because a recycled view may still have it visible from an
            // earlier last row.
            if (position == mDataStore.size() - 1 && isVisible) {
                holder.nothingText.setVisibility(View.VISIBLE);
                return convertView;
            }
            holder.nothingText.setVisibility(View.GONE);
        } catch (AppException ex) {
            ex.printStackTrace();
        }
        return convertView;
    }

    /**
     * Calls notifyDataSetChanged so the last row is bound again and its footer shows or hides at
     * once.
     */
    public void setIsVisible(boolean visible) {
        isVisible = visible;
        this.notifyDataSetChanged();
    }

    /**
     * 点赞和取消赞
     *
     * @param isZan 当前是否已点赞
     */
    private void uploadAndCancelZan(final int isZan, String flag, final int quanId, final ItemViewHolder holder, final int position, final int zan, final int stuId) {
        try {
            HttpURLConnectionParam httpurl = HttpURLConnectionParam.getInstance();
            DataObject postData = new DataObject();
            postData.put("quanid", quanId);
            postData.put("bzstuid", stuId);
            postData.put("plid", "");
            // The request goes to module StuQuan with flag as the action, and posts quanid, the
            // post owner's stuid as bzstuid, and an empty plid. Everything after that happens in
            // the callback.
            httpurl.doRequest(mContext, "StuQuan", flag, postData, new AppCallback() {
                @Override
                public void callBack(DataObject data) throws Exception {
                    // serverError -10, -20 and -30 each show their own network string. Any other
                    // value falls through to the isok check, where -1, 0 with the server's msg,
                    // and any value other than 1 each end in a toast.
                    int serverError = data.getInt("serverError");
                    if (serverError == -10) {
                        mContext.showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        mContext.showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        mContext.showToast(R.string.net_error_2);
                    } else {
                        int isSuccess = data.getInt("isok");
                        if (isSuccess == -1) {
                            mContext.showToast(R.string.net_error_3);
                        } else if (isSuccess == 0) {
                            String message = data.getString("msg");
                            mContext.showToast(message);
                        } else if (isSuccess == 1) {
                            int flag = data.getInt("flag");
                            // Only isok 1 with flag 1 counts as success. With flag not 1 the
                            // generic failure toast is shown and nothing changes.
                            if (flag == 1) {
                                // The holder and the store are both updated. For example, with zan
                                // 5 and isZan 1 the text becomes 4 and the store gets zan 4 and
                                // iszan 0. With isZan 0 the text becomes 6 and the store gets zan
                                // 6 and iszan 1.
                                if (isZan == 1) {
                                    mContext.showToast(mContext.getString(R.string.you_have_cancelled_the_likes));
                                    holder.zanNum.setText(String.valueOf(zan - 1));
                                    Drawable zanDrawable = mContext.getResources().getDrawable(R.mipmap.newzan_normal);
                                    zanDrawable.setBounds(0, 0, zanDrawable.getMinimumWidth(), zanDrawable.getMinimumHeight());
                                    holder.zanNum.setCompoundDrawables(zanDrawable, null, null, null);
                                    mDataStore.put(position, "iszan", 0);
                                    mDataStore.put(position, "zan", zan - 1);
                                } else if (isZan == 0) {
                                    mContext.showToast(mContext.getString(R.string.thumb_up_success));
                                    holder.zanNum.setText(String.valueOf(zan + 1));
                                    Drawable zanDrawable = mContext.getResources().getDrawable(R.mipmap.newzan_select);
                                    zanDrawable.setBounds(0, 0, zanDrawable.getMinimumWidth(), zanDrawable.getMinimumHeight());
                                    holder.zanNum.setCompoundDrawables(zanDrawable, null, null, null);
                                    mDataStore.put(position, "iszan", 1);
                                    mDataStore.put(position, "zan", zan + 1);
                                }
                                // Rebinding is what replaces the row's click listener. Without it,
                                // the listener would still hold the old isZan and zan, and a
                                // second tap would send the same action again.
                                notifyDataSetChanged();
                            } else {
                                mContext.showToast(mContext.getString(R.string.the_operation_failure));
                            }
                        } else {
                            mContext.showToast(R.string.net_error_4);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 显示PopupMenu：私聊、关注或取消关注、复制内容、举报
     *
     * @param view 打开PopupMenu的ImageView
     */
    private void showPopupMenu(View view, final int stuId, final String nickname, final String headimg, final String content, final int quanId, final int isGuanzhu, final int position) {
        // View当前PopupMenu显示的相对View的位置
        ContextThemeWrapper context = new ContextThemeWrapper(mContext, R.style.CustomPopMenuStyle);
        PopupMenu popupMenu = new PopupMenu(context, view);
        // menu布局
        popupMenu.getMenuInflater().inflate(R.menu.menu_popup_circle, popupMenu.getMenu());
        // Item 1 reads as unfollow only when isGuanzhu is 1. Both 0 and any other value give the
        // follow title, which leads to the follow request.
        if (isGuanzhu == 0) {
            popupMenu.getMenu().getItem(1).setTitle("关注他(她)");
        } else if (isGuanzhu == 1) {
            popupMenu.getMenu().getItem(1).setTitle("取消关注他(她)");
        } else {
            popupMenu.getMenu().getItem(1).setTitle("关注他(她)");
        }
        // Compares the post owner with the stuid kept in IApp under the yunautoUSP key, which
        // defaults to 0. On a match, items 0, 1 and 3 are hidden. Otherwise only item 0 is hidden,
        // so item 0 is hidden in both branches.
        if (stuId == IApp.getIntValue("yunautoUSP", "stuid", 0)) {
            popupMenu.getMenu().getItem(0).setVisible(false);
            popupMenu.getMenu().getItem(1).setVisible(false);
            popupMenu.getMenu().getItem(3).setVisible(false);
        } else {
            popupMenu.getMenu().getItem(0).setVisible(false);
            popupMenu.getMenu().getItem(1).setVisible(true);
            popupMenu.getMenu().getItem(3).setVisible(true);
        }
        // menu的item点击事件
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each title goes to its own action. Follow sends the request at once, while
                // unfollow first asks for confirmation in a dialog. Copy puts the decoded post
                // text on the clipboard, and report sends saveJubao.
                if ("与他(她)私聊".equals(item.getTitle())) {
                    // 与他(她)私聊
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    // The chat id is "MI" followed by stuId plus 22222 plus 1433. For example,
                    // stuId 100 gives "MI23755".
                    intent.putExtra("fromid", "MI" + (stuId + 22222 + 1433));
                    intent.putExtra("nickname", nickname);
                    intent.putExtra("headimg", headimg);
                    mContext.startActivity(intent);
                } else if ("关注他(她)".equals(item.getTitle())) {
                    // 关注
                    uploadAndCancelGuanZhu(isGuanzhu, "saveFollowNew", stuId, position);
                } else if ("取消关注他(她)".equals(item.getTitle())) {
                    // 取消关注
                    showCancelAttentionToDialog(isGuanzhu, "deleteFollow", stuId, position);
                } else if ("复制圈子内容".equals(item.getTitle())) {
                    // 复制
                    ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Label", content);
                    cmb.setPrimaryClip(clip);
                    Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                } else if ("举报他(她)".equals(item.getTitle())) {
                    // 举报
                    saveJubao(stuId, quanId);
                }
                // Returns false for every item, so the click is reported as not consumed.
                return false;
            }
        });
        // PopupMenu关闭事件
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        // The dismiss listener above does nothing, so closing the menu has no side effects.
        popupMenu.show();
    }

    /**
     * 显示PopupMenu，删除圈子
     */
    private void showPopupMenu(View view, final int quanId, final int position) {
        // View当前PopupMenu显示的相对View的位置
        ContextThemeWrapper context = new ContextThemeWrapper(mContext, R.style.CustomPopMenuStyle);
        PopupMenu popupMenu = new PopupMenu(context, view);
        // menu布局
        popupMenu.getMenuInflater().inflate(R.menu.menu_popup_cancel_circle, popupMenu.getMenu());
        // menu的item点击事件
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if ("删除圈子".equals(item.getTitle())) {
                    // Deleting is never sent straight from the menu. It always goes through
                    // showCancelCircleDialog, which calls cancelCircle only when the OK button is
                    // pressed.
                    showCancelCircleDialog(mContext, quanId, position);
                }
                return false;
            }
        });
        // PopupMenu关闭事件
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        popupMenu.show();
    }

    /**
     * 取消关注提示对话框
     */
    private void showCancelAttentionToDialog(final int isGuanzhu, final String flag, final int stuid, final int position) {
        final Dialog dialog = new Dialog(mContext, R.style.Translucent_NoTitle);
        View view = mContext.getLayoutInflater().inflate(R.layout.dialog_attention_to_layout, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(R.string.not_paying_attention_to_this_person);
        TextView cancelButton = (TextView) view.findViewById(R.id.cancel_button);
        TextView okButton = (TextView) view.findViewById(R.id.ok_button);
        okButton.setText(R.string.no_longer_focus_on);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadAndCancelGuanZhu(isGuanzhu, flag, stuid, position);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 关注和取消关注
     *
     * @param isGuanzhu 当前是否已关注
     */
    private void uploadAndCancelGuanZhu(final int isGuanzhu, String flag, int stuId, final int position) {
        try {
            HttpURLConnectionParam httpurl = HttpURLConnectionParam.getInstance();
            DataObject postData = new DataObject();
            postData.put("gzstuid", stuId);
            httpurl.doRequest(mContext, "StuQuan", flag, postData, new AppCallback() {
                @Override
                public void callBack(DataObject data) throws Exception {
                    int serverError = data.getInt("serverError");
                    if (serverError == -10) {
                        mContext.showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        mContext.showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        mContext.showToast(R.string.net_error_2);
                    } else {
                        int isSuccess = data.getInt("isok");
                        if (isSuccess == -1) {
                            mContext.showToast(R.string.net_error_3);
                        } else if (isSuccess == 0) {
                            String message = data.getString("msg");
                            mContext.showToast(message);
                        } else if (isSuccess == 1) {
                            // Success needs isok 1 and flag 1. When flag is not 1, the server's
                            // msg is shown instead of a fixed string.
                            int flag = data.getInt("flag");
                            if (flag == 1) {
                                // isGuanzhu 0 sets isgz to 1, and 1 sets it to 0. Any other value
                                // changes nothing in the store, though the request was still sent.
                                if (isGuanzhu == 0) {
                                    mContext.showToast("关注成功！");
                                    mDataStore.put(position, "isgz", 1);
                                } else if (isGuanzhu == 1) {
                                    mContext.showToast("已取消关注！");
                                    mDataStore.put(position, "isgz", 0);
                                }
                                // Rebinding makes the next menu opened for this row carry the new
                                // isGuanzhu, so its item 1 title and action switch over.
                                notifyDataSetChanged();
                            } else {
                                String message = data.getString("msg");
                                mContext.showToast(message);
                            }
                        } else {
                            mContext.showToast(R.string.net_error_4);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 举报
     *
     * @param stuid  被举报学员stuid
     * @param quanid 被举报的圈子quanid
     */
    private void saveJubao(final int stuid, int quanid) {
        try {
            HttpURLConnectionParam httpurl = HttpURLConnectionParam.getInstance();
            DataObject postData = new DataObject();
            postData.put("quanid", quanid);
            postData.put("bjbstuid", stuid);
            httpurl.doRequest(mContext, "StuQuan", "saveJubao", postData, new AppCallback() {
                @Override
                public void callBack(DataObject data) throws Exception {
                    int serverError = data.getInt("serverError");
                    if (serverError == -10) {
                        mContext.showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        mContext.showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        mContext.showToast(R.string.net_error_2);
                    } else {
                        int isSuccess = data.getInt("isok");
                        if (isSuccess == -1) {
                            mContext.showToast(R.string.net_error_3);
                        } else if (isSuccess == 0) {
                            String message = data.getString("msg");
                            mContext.showToast(message);
                        } else if (isSuccess == 1) {
                            // Unlike the other requests, report treats isok 1 as success without
                            // checking a flag field.
                            mContext.showToast("举报成功！");
                        } else {
                            mContext.showToast(R.string.net_error_4);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除圈子提示dialog
     */
    private void showCancelCircleDialog(Activity activity, final int quanId, final int position) {
        final Dialog dialog = new Dialog(activity, R.style.Translucent_NoTitle);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_attention_to_layout, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(R.string.detel_circle);
        TextView cancelButton = (TextView) view.findViewById(R.id.cancel_button);
        TextView okButton = (TextView) view.findViewById(R.id.ok_button);
        okButton.setText(R.string.determine);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCircle(quanId, position);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 删除圈子
     */
    private void cancelCircle(int quanid, final int position) {
        try {
            HttpURLConnectionParam httpurl = HttpURLConnectionParam.getInstance();
            DataObject data = new DataObject();
            data.put("quanid", quanid);
            httpurl.doRequest(mContext, "StuQuan", "deleteQuanNew", data, new AppCallback() {
                @Override
                public void callBack(DataObject data) throws Exception {
                    int serverError = data.getInt("serverError");
                    if (serverError == -10) {
                        mContext.showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        mContext.showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        mContext.showToast(R.string.net_error_2);
                    } else {
                        int isSuccess = data.getInt("isok");
                        if (isSuccess == -1) {
                            mContext.showToast(R.string.net_error_3);
                        } else if (isSuccess == 0) {
                            String message = data.getString("msg");
                            mContext.showToast(message);
                        } else if (isSuccess == 1) {
                            // A flag other than 1 with isok 1 shows the server's msg, and the list
                            // is left unchanged.
                            int flag = data.getInt("flag");
                            if (flag == 1) {
                                mContext.showToast(mContext.getString(R.string.detel_success));
                                mContext.refreshData(position);
                            } else {
                                mContext.showToast(data.getString("msg"));
                            }
                        } else {
                            mContext.showToast(R.string.net_error_4);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds the child views looked up once at inflation and is stored as the row view's tag, so
     * recycled rows skip findViewById. Each field is overwritten on every bind, and the listeners
     * set on these views are replaced as well.
     */
    private class ItemViewHolder {
        private TextView content;
        private MessageVerticalPicturesLayout pictures;
        private LinearLayout detailLayout;
        private TextView time;
        private TextView showNum;
        private TextView applyNum;
        private TextView zanNum;
        private TextView nickname;
        private CircleImageView avatar;
        private ImageView moreButton;
        private TextView nothingText;
        private RelativeLayout zanLayout;
        private ImageView levelImage;
        private TextView circleType;
        private TextView vgContent;
    }
}
