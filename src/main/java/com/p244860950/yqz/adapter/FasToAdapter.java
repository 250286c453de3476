/*
 * Binds the records of a DataStore into rows of a RecyclerView list, on top of
 * HeaderViewRecyclerAdapter, with no header or footer rows. The row count is the DataStore size.
 * Each bind reads that row's fields by key, then fills in the avatar (via Glide), nickname, sex
 * icon, level image and a coloured group label. Tapping a row opens PersonalCircleDetailsActivity
 * with the row's id and nickname. The isVisible flag, changed only through setViewIsVisible,
 * decides whether the last row shows nothing_view in place of its bottom divider.
 */
package com.p244860950.yqz.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.circleoffriends.FansToActivity;
import com.p244860950.yqz.circleoffriends.PersonalCircleDetailsActivity;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * description：粉丝到我关注适配器
 */
public class FasToAdapter extends HeaderViewRecyclerAdapter{

    /**
     * Activity used for inflating, for Glide, for resources and for starting the details screen.
     */
    private FansToActivity mContext;

    /**
     * Rows are read by position and string key, and each getter can throw AppException.
     */
    private DataStore mDataStore;

    /**
     * When true, the last row shows nothing_view and hides bottom_line; it defaults to false until
     * setViewIsVisible is called.
     */
    private boolean isVisible;

    public FasToAdapter(FansToActivity mContext, DataStore mDataStore) {
        this.mContext = mContext;
        this.mDataStore = mDataStore;
    }

    @Override
    public int getItemViewCount() {
        return mDataStore.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int itemViewType) {
        // The layout is inflated with a null parent, so the layout_* attributes on the item's root
        // element are not applied.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.fans_to_item_layout, null);
        return new FansViewHolder(inflate);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int itemViewType) {
        // The header and footer counts are both 0, so these factories return no holder.
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int itemViewType) {
        return null;
    }

    @Override
    public int getHeaderViewCount() {
        return 0;
    }

    @Override
    public int getFooterViewCount() {
        return 0;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FansViewHolder fansViewHolder = (FansViewHolder) holder;

        try {
            // Every read sits inside the try, so an AppException from any key stops the rest of
            // this bind and leaves a recycled holder showing its old values.
            final int stuId = mDataStore.getInt(position, "stuid");
            final String nickname = mDataStore.getString(position, "nickname");
            int stuSex = mDataStore.getInt(position, "stusex");
            String headImgUrl = mDataStore.getString(position, "img");
            int level = mDataStore.getInt(position, "level");
            int levelImg = Utils.getLevel(level);
            fansViewHolder.level_img.setImageResource(levelImg);
            // Disk caching stays on while the memory cache is skipped, and default_02 is shown if
            // loading fails.
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).error(R.mipmap.default_02);
            Glide.with(mContext).load(headImgUrl)
                    .apply(requestOptions).into(fansViewHolder.head_img);

            // The isEmpty check keeps a null nickname away from length(); a 12-character name
            // becomes its first 10 characters plus "...".
            if (!TextUtils.isEmpty(nickname) && nickname.length() > 10){
                fansViewHolder.username.setText(nickname.substring(0, 10) + "...");
            }else {
                fansViewHolder.username.setText(nickname);
            }
            // Here 0 picks new_boy, 1 picks new_girl and any other value clears the icon;
            // setBounds is needed because setCompoundDrawables draws with the drawable's own
            // bounds.
            if (stuSex == 0){
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.new_boy);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                fansViewHolder.username.setCompoundDrawables(null, null, drawable, null);
            }else if (stuSex == 1){
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.new_girl);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                fansViewHolder.username.setCompoundDrawables(null, null, drawable, null);
            }else {
                fansViewHolder.username.setCompoundDrawables(null, null, null, null);
            }
            // Both branches set the visibility because holders are reused, so only the first row
            // shows top_line.
            if (position == 0){
                fansViewHolder.top_line.setVisibility(View.VISIBLE);
            }else {
                fansViewHolder.top_line.setVisibility(View.GONE);
            }
            // A new listener is made on each bind and captures this row's final stuId and
            // nickname.
            fansViewHolder.attention_to_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PersonalCircleDetailsActivity.class);
                    // The extra is true only when the row's stuid equals the one stored under
                    // "yunautoUSP"/"stuid", which defaults to 0 when absent.
                    if (stuId == IApp.getIntValue("yunautoUSP","stuid",0)){
                        intent.putExtra("isminecircle", true);
                    } else {
                        intent.putExtra("isminecircle", false);
                    }
                    intent.putExtra("gzstuid", stuId);
                    intent.putExtra("gzNickname", nickname);
                    mContext.startActivity(intent);
                }
            });
            int vgLevel = mDataStore.getInt(position, "vglevel");
            String vgName = mDataStore.getString(position, "vgname");
            // Only levels 0 to 3 are handled; any other value leaves the text, colour and icon
            // that the recycled view already had.
            if (vgLevel == 0){
                fansViewHolder.vgname_tv.setText("非驾校学员");
                fansViewHolder.vgname_tv.setTextColor(Color.parseColor("#d81e06"));
                fansViewHolder.vgname_tv.setCompoundDrawables(null, null, null, null);
            }else if (vgLevel == 1){
                fansViewHolder.vgname_tv.setText("官方客服");
                fansViewHolder.vgname_tv.setTextColor(Color.parseColor("#ffb011"));
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.a6_07);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                fansViewHolder.vgname_tv.setCompoundDrawables(null, null, drawable, null);
            }else if (vgLevel == 2){
                fansViewHolder.vgname_tv.setText(vgName);
                fansViewHolder.vgname_tv.setTextColor(Color.parseColor("#3c91f7"));
                fansViewHolder.vgname_tv.setCompoundDrawables(null, null, null, null);
            }else if (vgLevel == 3){
                fansViewHolder.vgname_tv.setText(vgName);
                fansViewHolder.vgname_tv.setTextColor(Color.parseColor("#838383"));
                fansViewHolder.vgname_tv.setCompoundDrawables(null, null, null, null);
            }
            // The position is compared with size() - 1, so nothing_view appears on the last row
            // only when isVisible is also set.
            if (position == mDataStore.size() - 1 && isVisible){
                fansViewHolder.nothing_view.setVisibility(View.VISIBLE);
                fansViewHolder.bottom_line.setVisibility(View.GONE);
            }else {
                fansViewHolder.nothing_view.setVisibility(View.GONE);
                fansViewHolder.bottom_line.setVisibility(View.VISIBLE);
            }
        } catch (AppException e) {
            // The failure is only logged, and the row stays partly bound.
            e.printStackTrace();
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Looks up the row's views once, so binding does not have to repeat findViewById.
     */
    private class FansViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout attention_to_detail;
        private CircleImageView head_img;
        private TextView username;
        private TextView nothing_view;
        private View top_line;
        private View bottom_line;
        private TextView vgname_tv;
        private ImageView level_img;

        public FansViewHolder(View itemView) {
            super(itemView);
            attention_to_detail = (LinearLayout) itemView.findViewById(R.id.attention_to_detail);
            head_img = (CircleImageView) itemView.findViewById(R.id.head_img);
            username = (TextView) itemView.findViewById(R.id.username);
            nothing_view = (TextView) itemView.findViewById(R.id.nothing_view);
            vgname_tv = itemView.findViewById(R.id.vgname_tv);
            level_img = itemView.findViewById(R.id.level_img);
            top_line = itemView.findViewById(R.id.top_line);
            bottom_line = itemView.findViewById(R.id.bottom_line);
        }
    }

    /**
     * Rebinds every row so the last row picks up the new flag.
     */
    public void setViewIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
        notifyDataSetChanged();
    }
}
