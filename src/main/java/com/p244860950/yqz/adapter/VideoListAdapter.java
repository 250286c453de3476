/*
 * Lists videos in a RecyclerView through HeaderViewRecyclerAdapter and supplies only item rows.
 * Each row loads a cover image with Glide and shows the title. Tapping its play area opens
 * VideoActivity with the row's "url" and "title". The DataStore given at construction is the only
 * data source, and its size is the item count.
 */
package com.p244860950.yqz.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.p244860950.yqz.R;
import com.p244860950.yqz.subjectlogic.VideoActivity;

public class VideoListAdapter extends HeaderViewRecyclerAdapter {

    private DataStore mListData;
    private Context mContext;


    public VideoListAdapter(Context context, DataStore listData) {
        this.mContext = context;
        this.mListData = listData;
    }

    @Override
    public int getItemViewCount() {
        // A null DataStore gives zero items instead of a NullPointerException.
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public int getHeaderViewCount() {
        // No header or footer rows are declared; the matching create methods return null and the
        // bind methods do nothing.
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
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item's root layout params from the XML are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.video_list_item_layout,
                null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        RequestOptions options = new RequestOptions();
        // Covers are cached on disk but skip the memory cache, and default_03 shows both while
        // loading and when the load fails.
        options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                .placeholder(R.mipmap.default_03).error(R.mipmap.default_03);

        try {
            String imgUrl = mListData.getString(position, "img");
            Glide.with(mContext).load(imgUrl).apply(options).into(viewHolder.video_item_img);
            // title and url are final so the click listener can capture them.
            final String title = mListData.getString(position, "title");
            viewHolder.video_item_title.setText(title);
            // A TextView set to marquee ellipsizing only scrolls while selected; whether that
            // applies depends on the item layout.
            viewHolder.video_item_title.setSelected(true);

            final String url = mListData.getString(position, "url");
            // Only the play_video area starts playback, not the whole row.
            viewHolder.play_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VideoActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    mContext.startActivity(intent);
                }
            });

        } catch (AppException e) {
            // A missing key stops binding at that point. For example, without "url" the title is
            // already set but the play listener is never attached.
            e.printStackTrace();
        }
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Holds the cover image, title and clickable play area, found once per created row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView video_item_img;
        private TextView video_item_title;
        private LinearLayout play_video;

        public ViewHolder(View view) {
            super(view);
            video_item_img = (ImageView) view.findViewById(R.id.video_item_img);
            video_item_title = (TextView) view.findViewById(R.id.video_item_title);
            play_video = (LinearLayout) view.findViewById(R.id.play_video);
        }

    }

}
