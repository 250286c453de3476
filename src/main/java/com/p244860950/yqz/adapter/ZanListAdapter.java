/*
 * Lists the likes the user has received, binding each DataStore row into a layout_zan_item view.
 * Each view has two Glide-loaded avatars, the liker's name and time, and the liked post's author
 * and Base64-decoded text. Header and footer counts are zero, so the base adapter only deals with
 * item views, and item positions equal store indexes. A row whose "pltext" is the string "null" is
 * a like on the post itself. Any other row is a like on a comment or reply, and it shows the
 * decoded comment under the user's stored nickname. Clicking an item opens the post, and clicking
 * the liker's avatar opens that user's page.
 */
package com.p244860950.yqz.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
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
import com.p244860950.yqz.circleoffriends.CircleItemActivity;
import com.p244860950.yqz.circleoffriends.PersonalCircleDetailsActivity;

import de.hdodenhof.circleimageview.CircleImageView;

public class ZanListAdapter extends HeaderViewRecyclerAdapter {
    private DataStore mDataStore;//适配器集合
    private Context mContext;
    /**
     * Controls whether the last row shows the end-of-list hint. It stays false until setIsVisible
     * is called.
     */
    private boolean isVisible;

    public ZanListAdapter(Context context, DataStore dataStore){
        this.mContext = context;
        this.mDataStore = dataStore;
    }

    @Override
    public int getHeaderViewCount() {
        // Returning zero here and in getFooterViewCount means the null-returning header and footer
        // creators below have nothing to create.
        return 0;
    }

    @Override
    public int getFooterViewCount() {
        return 0;
    }

    @Override
    public int getItemViewCount() {
        // There is no null check, so mDataStore must be set.
        return mDataStore.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerType) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        // Inflated without a parent, so the layout root's own layout params are not applied and
        // RecyclerView supplies defaults.
        View view= LayoutInflater.from(mContext).inflate(R.layout.layout_zan_item,null);
        return new ZanListAdapter.ZanViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int headerPosition) {

    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int footerPosition) {

    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int itemPosition) {
        ZanViewHolder zanViewHolder = (ZanViewHolder)holder;

        // Every field is read before any view is touched. If any read throws AppException, the
        // catch skips the whole bind, and the recycled holder keeps its previous row's content.
        try {
            String quannickname = mDataStore.getString(itemPosition,"qstuname");
            String quanuserimg = mDataStore.getString(itemPosition,"qstuimg");
            final String zannickname = mDataStore.getString(itemPosition,"zname");
            String zantime = mDataStore.getString(itemPosition,"zantime");
            String zanuserimg = mDataStore.getString(itemPosition,"zstuimg");
            String hfcontent = mDataStore.getString(itemPosition,"pltext");
            String hfzpername = mDataStore.getString(itemPosition,"hfplname");
            final int zanstuid = mDataStore.getInt(itemPosition,"stuid");
            mDataStore.getString(itemPosition,"plid");
            final int quanid = mDataStore.getInt(itemPosition,"quanid");
            String quancontent = mDataStore.getString(itemPosition,"quantext");
            final String level = mDataStore.getString(itemPosition,"level");
            String hfstuid = mDataStore.getString(itemPosition,"hfstuid");

            // Avatars are cached on disk but skip the memory cache. A failed load shows
            // default_02.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .error(R.mipmap.default_02);

            Glide.with(mContext)
                    .load(quanuserimg)
                    .apply(options)
                    .into(zanViewHolder.quan_headimg);

            // Same settings as options, built again for the liker's avatar.
            RequestOptions options2 = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .error(R.mipmap.default_02);
            Glide.with(mContext)
                    .load(zanuserimg)
                    .apply(options2)
                    .into(zanViewHolder.zan_headimg);

            zanViewHolder.zan_nickename.setText(zannickname);
            zanViewHolder.zan_time.setText(zantime);
            zanViewHolder.quan_nickname.setText(quannickname);
            // Post text is stored Base64-encoded and decoded only for display.
            zanViewHolder.quan_content.setText(Utils.base64ToString(quancontent));

            // An absent reply arrives as the literal text "null". The row then gets the white
            // background and the reply line is hidden.
            if("null".equals(hfcontent)){ //给圈子点赞
                zanViewHolder.zan_type.setText("赞了您的圈子");
                zanViewHolder.huofu_content.setVisibility(View.GONE);
                zanViewHolder.zan_item_ll.setBackgroundResource(R.drawable.corners_white_white_0dp);
            }else{ //给评论 或者回复 点赞
                // The reply line is made visible again here, because a recycled holder may have
                // had it hidden by a post-like row.
                zanViewHolder.huofu_content.setVisibility(View.VISIBLE);
                zanViewHolder.zan_item_ll.setBackgroundResource(R.drawable.corners_grey_grey_0dp);
                // hfstuid "0" means a direct comment and gives "@nickname:comment". Any other
                // value is a reply and gives "@nickname:回复 @hfplname:text".
                if("0".equals(hfstuid)){
                    zanViewHolder.zan_type.setText("赞了您的评论");
                    // The nickname comes from the "yunautoUSP" store with an empty default, so a
                    // missing value leaves a bare "@".
                    String nickname = "@"+IApp.getStringValue("yunautoUSP", "nickname", "");
                    // Each piece of text is HTML-escaped before it is wrapped in font tags. Names
                    // or comments containing < or & therefore show as typed instead of being read
                    // as markup.
                    zanViewHolder.huofu_content.setText(Html.fromHtml("<font color='#4496df'>"+Html.escapeHtml(nickname)+"</font>"+":"+Html.escapeHtml(Utils.base64ToString(hfcontent))));
                }else{
                    zanViewHolder.zan_type.setText("赞了您的评论");
                String nickname = "@"+IApp.getStringValue("yunautoUSP", "nickname", "");
                zanViewHolder.huofu_content.setText(Html.fromHtml("<font color='#4496df'>"+Html.escapeHtml(nickname)+"</font>"+":回复 <font color='#4496df'>@"+Html.escapeHtml(hfzpername)+"</font>:"+Html.escapeHtml(Utils.base64ToString(hfcontent))));
                }
            }

            //最后一项显示底部提示view
            if (itemPosition==mDataStore.size()-1 && isVisible==true){
                // Only the last row shows the hint, and only after setIsVisible(true). For
                // example, with 5 rows, itemPosition 4 shows it and rows 0–3 hide it.
                zanViewHolder.footer_view.setVisibility(View.VISIBLE);
                zanViewHolder.footer_view.setText("暂无更多收到的赞");
            }else{
                // Hiding it explicitly clears a hint left on a recycled holder that was bound to
                // the last row earlier.
                zanViewHolder.footer_view.setVisibility(View.GONE);
            }

            //点击跳转圈子详情
            zanViewHolder.zan_item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // quanid is captured per bind. Each bind replaces the listener, so a recycled
                    // holder opens its current row's post.
                    Intent intent = new Intent(mContext, CircleItemActivity.class);
                    intent.putExtra("quanid",quanid);
                    mContext.startActivity(intent);
                }
            });

            zanViewHolder.zan_headimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens another user's circle page: isminecircle is false, and the extras
                    // carry the liker's id, nickname and level from this row.
                    Intent intent = new Intent(mContext,PersonalCircleDetailsActivity.class);
                    intent.putExtra("isminecircle",false);
                    intent.putExtra("gzstuid",zanstuid);
                    intent.putExtra("gzNickname",zannickname);
                    intent.putExtra("level",level);
                    mContext.startActivity(intent);
                }
            });

        } catch (AppException e) {
            e.printStackTrace();
        }

    }

    /**
     * Redraws every item, since the last row's hint depends on this flag.
     */
    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
        notifyDataSetChanged();
    }


    /**
     * Looks up each child view once when the holder is created, so binding only fills them in.
     */
    public class ZanViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView zan_headimg;
        private ImageView quan_headimg;
        private TextView zan_nickename;
        private TextView zan_time;
        private TextView huofu_content;
        private TextView quan_nickname;
        private TextView quan_content;
        private TextView zan_type;
        private LinearLayout zan_item_ll;
        private TextView footer_view;

        public ZanViewHolder(View itemView) {
            super(itemView);
            zan_headimg = itemView.findViewById(R.id.zan_headimg);
            quan_headimg = itemView.findViewById(R.id.quan_headimg);
            zan_nickename = itemView.findViewById(R.id.zan_nickename);
            zan_time = itemView.findViewById(R.id.zan_time);
            huofu_content = itemView.findViewById(R.id.huofu_content);
            quan_nickname = itemView.findViewById(R.id.quan_nickname);
            quan_content = itemView.findViewById(R.id.quan_content);
            zan_type = itemView.findViewById(R.id.zan_type);
            zan_item_ll = itemView.findViewById(R.id.zan_item_ll);
            footer_view = itemView.findViewById(R.id.footer_view);
        }
    }
}
