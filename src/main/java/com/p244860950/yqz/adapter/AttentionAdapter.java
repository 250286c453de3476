/*
 * Shows a list of notice rows read by position from a DataStore. Each row shows a title, a body, a
 * formatted time and an image loaded with Glide. Header and footer counts are both zero, so every
 * position given to the item callbacks is a DataStore row index. Binding row 0 also saves that
 * row's id into preferences. Tapping a row opens a WebViewActivity when the row has a url, and
 * otherwise shows a toast through the owning activity.
 */
package com.p244860950.yqz.adapter;

import android.content.Intent;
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
import com.p244860950.myapp.utils.UpdateTimeUtil;
import com.p244860950.yqz.R;
import com.p244860950.yqz.message.AtttentionActivity;
import com.p244860950.yqz.webview.WebViewActivity;

public class AttentionAdapter extends HeaderViewRecyclerAdapter {
    /**
     * The concrete activity type is kept instead of a plain Context because the click handler
     * calls its showToast method.
     */
    private AtttentionActivity context;
    /**
     * Row source: its size gives getItemViewCount, and each bind reads fields from it by position
     * and key.
     */
    private DataStore dataStore;

    public AttentionAdapter(AtttentionActivity context, DataStore dataStore) {
        this.context = context;
        this.dataStore = dataStore;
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
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the item layout's params while
        // leaving attachment to RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.attention_item_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder holder1 = (ViewHolder) holder;
        try {
            // If any field read throws AppException, the row's text and click listener are cleared
            // so a recycled holder does not keep the previous row's content.
            int id = dataStore.getInt(position, "id");
            String title = dataStore.getString(position, "title");
            String time = dataStore.getString(position, "tztime");
            String text = dataStore.getString(position, "text");
            String url = dataStore.getString(position, "url");
            String imageUrl = dataStore.getString(position, "img");

            RequestOptions options = new RequestOptions();
            // Images are cached on disk and in memory, and a failed load shows the payment record
            // logo instead; Glide.with(context) ties the request to the activity's lifecycle.
            options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false)
                    .error(R.mipmap.payment_record_logo);
            Glide.with(context).load(imageUrl).apply(options).into(holder1.payRecordImg);

            // Only the first row's id is stored, under lasttzid, so whenever row 0 is bound the
            // preference holds the id of the top item; binding other rows never changes it.
            if (position == 0){
                IApp.putIntValue("yunautoUSP","lasttzid",id);
            }

            holder1.attention_title.setText(title);
            holder1.attention_content.setText(text);

            // The raw tztime string is converted by UpdateTimeUtil before display, and that method
            // decides the shown format.
            String linkTime = UpdateTimeUtil.formatAttentionTime(time);
            holder1.attention_time.setText(linkTime);
            //点击事件
            holder1.showAttentionContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a non-empty url opens the web view; wv_type 1, the title and the url
                    // are passed as extras.
                    if(!TextUtils.isEmpty(url) && url.length() > 0){  //跳转
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("wv_type",1);
                        intent.putExtra("title", title);
                        intent.putExtra("url",url);
                        context.startActivity(intent);
                    }else{  //不跳转
                        context.showToast("已经显示全部详情");
                    }
                }
            });
        } catch (AppException e) {
            e.printStackTrace();
            holder1.attention_title.setText("");
            holder1.attention_content.setText("");
            holder1.attention_time.setText("");
            holder1.showAttentionContent.setOnClickListener(null);
        }
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemViewCount() {
        // With no header or footer rows, the item count is exactly the number of DataStore rows.
        return dataStore.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView attention_title;
        private TextView attention_content;
        LinearLayout showAttentionContent;
        private TextView attention_time;
        /**
         * Image view for the notice picture, found by the pay_record_img id.
         */
        ImageView payRecordImg;

        public ViewHolder(View itemView) {
            super(itemView);
            attention_title = (TextView) itemView.findViewById(R.id.attention_title);
            attention_content = (TextView) itemView.findViewById(R.id.attention_content);
            showAttentionContent = (LinearLayout) itemView.findViewById(R.id.show_attention_content);
            attention_time = (TextView) itemView.findViewById(R.id.attention_time);
            payRecordImg =  (ImageView) itemView.findViewById(R.id.pay_record_img);
        }
    }

}
