package com.p244860950.yqz.adapter;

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
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.circleoffriends.PayAttentionToActivity;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 我关注的人
 **/
public class PayAttentionToAdapter extends HeaderViewRecyclerAdapter {

    private PayAttentionToActivity mContext;
    private DataStore mDataStore;
    private boolean isVisible;

    public PayAttentionToAdapter(PayAttentionToActivity context, DataStore dataStore) {
        this.mContext = context;
        this.mDataStore = dataStore;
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
    public int getItemViewCount() {
        return mDataStore.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pay_attention_to_item_layout, parent, false);
        return new AttentionViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        AttentionViewHolder viewHolder = (AttentionViewHolder) holder;
        viewHolder.username.setText("");
        Glide.with(mContext).clear(viewHolder.head_img);
        viewHolder.head_img.setImageResource(R.mipmap.default_02);
        viewHolder.attention_to_detail.setOnClickListener(null);
        try {
            final int stuid = mDataStore.getInt(pos, "stuid");
            String nickname = mDataStore.getString(pos, "nickname");
            int stusex = mDataStore.getInt(pos, "stusex");
            String head_img = mDataStore.getString(pos, "img");
            int level = mDataStore.getInt(pos, "level");
            viewHolder.level_img.setImageResource(Utils.getLevel(level));
            RequestOptions options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true);
            //这个是图片加载失败的时候显示的图片
            options.error(R.mipmap.default_02);
            Glide.with(mContext).load(head_img).apply(options).into(viewHolder.head_img);
            if (!TextUtils.isEmpty(nickname) && nickname.length() > 10) {
                viewHolder.username.setText(nickname.substring(0, 10) + "...");
            } else {
                viewHolder.username.setText(nickname);
            }
            //这个是男女的标识
            if (stusex == 0) {
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.new_boy);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewHolder.username.setCompoundDrawables(null, null, drawable, null);
            } else if (stusex == 1) {
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.new_girl);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewHolder.username.setCompoundDrawables(null, null, drawable, null);
            }
            //取消关注事件
            viewHolder.attention_to_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.showCancelAttentionToDialog(mContext, stuid, pos);
                }
            });
            if (pos == 0) {
                viewHolder.top_line.setVisibility(View.VISIBLE);
            } else {
                viewHolder.top_line.setVisibility(View.GONE);
            }
            int vgLevel = mDataStore.getInt(pos, "vglevel");
            String vgName = mDataStore.getString(pos, "vgname");
            if (vgLevel == 0) {
                //普通用户
                viewHolder.vgname_tv.setText("非驾校学员");
                viewHolder.vgname_tv.setTextColor(Color.parseColor("#d81e06"));
                viewHolder.vgname_tv.setCompoundDrawables(null, null, null, null);
            } else if (vgLevel == 1) {
                //官方用户
                viewHolder.vgname_tv.setText("官方客服");
                viewHolder.vgname_tv.setTextColor(Color.parseColor("#ffb011"));
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.a6_07);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewHolder.vgname_tv.setCompoundDrawables(null, null, drawable, null);
            } else if (vgLevel == 2) {
                viewHolder.vgname_tv.setText(vgName);
                viewHolder.vgname_tv.setTextColor(Color.parseColor("#3c91f7"));
                viewHolder.vgname_tv.setCompoundDrawables(null, null, null, null);
            } else if (vgLevel == 3) {
                viewHolder.vgname_tv.setText(vgName);
                viewHolder.vgname_tv.setTextColor(Color.parseColor("#838383"));
                viewHolder.vgname_tv.setCompoundDrawables(null, null, null, null);
            }
            if (pos == mDataStore.size() - 1 && isVisible) {
                viewHolder.nothing_view.setVisibility(View.VISIBLE);
                viewHolder.bottom_line.setVisibility(View.GONE);
            } else {
                viewHolder.nothing_view.setVisibility(View.GONE);
                viewHolder.bottom_line.setVisibility(View.VISIBLE);
            }
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int pos) {

    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int pos) {

    }

    private class AttentionViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout attention_to_detail;
        private CircleImageView head_img;
        private ImageView level_img;
        private TextView vgname_tv;
        private TextView username;
        private TextView nothing_view;
        private View top_line;
        private View bottom_line;

        public AttentionViewHolder(View itemView) {
            super(itemView);
            attention_to_detail = itemView.findViewById(R.id.attention_to_detail);
            head_img = itemView.findViewById(R.id.head_img);
            username = itemView.findViewById(R.id.username);
            nothing_view = itemView.findViewById(R.id.nothing_view);
            vgname_tv = itemView.findViewById(R.id.vgname_tv);
            level_img = itemView.findViewById(R.id.level_img);
            top_line = itemView.findViewById(R.id.top_line);
            bottom_line = itemView.findViewById(R.id.bottom_line);
        }
    }

    //显示没有关注更多的人
    public void setViewIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
        notifyDataSetChanged();
    }
}
