/*
 * Shows a list of image paths for a post being composed, using the standard BaseAdapter
 * holder-in-tag pattern. Each cell loads its path through Glide with both caches off, so a path is
 * always reloaded from its source. Every cell except the last shows the cancel badge.
 */
package com.p244860950.yqz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.yqz.R;

import java.util.List;

/**
 * 发表图片适配器
 */

public class PublishReviewsPicAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> dataList; //图片

    public PublishReviewsPicAdapter(Context mContext, List<String>  dataList){
        this.mContext = mContext;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero items.
        return (dataList != null) ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (dataList != null) ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row gets its views looked up once and stored in the tag. A recycled row reuses
        // the stored holder.
        ReveiewsPicHolder holder = null;
        if(convertView == null)
        {
            holder = new ReveiewsPicHolder();
            convertView = View.inflate(mContext, R.layout.publish_reviews_pic_item, null);
            holder.publish_reviews_pic = (ImageView)convertView.findViewById(R.id.publish_reviews_pic);
            holder.isCancel = (ImageView)convertView.findViewById(R.id.isCancel);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ReveiewsPicHolder)convertView.getTag();
        }
        RequestOptions options = new RequestOptions();
        // With disk and memory caching off, a changed file at the same path is shown as it is now.
        // A failed load shows the placeholder.
        options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)// 不缓存到内存中
                .error(R.mipmap.placeholder);// 设置错误图片
        String path = dataList.get(position);

        Glide.with(mContext)// 上下文
                .load(path)// 图片地址
                .apply(options)// 设置
                .into(holder.publish_reviews_pic);
        //非最后一条item显示删除按钮，最后一条隐藏
        if(position != dataList.size() - 1){
            holder.isCancel.setVisibility(View.VISIBLE);
        }else {
            holder.isCancel.setVisibility(View.GONE);
        }

        return convertView;
    }


    private class ReveiewsPicHolder{
        public ImageView publish_reviews_pic;
        public ImageView isCancel;
    }

}
