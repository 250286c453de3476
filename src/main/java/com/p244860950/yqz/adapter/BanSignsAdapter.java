/*
 * Lists traffic-sign entries from a list of BanSigns.ListBean. Each row shows the sign's title and
 * a bitmap decoded from the app assets using the bean's image path. With zero header and footer
 * rows, item positions index mList directly. A tap opens IconDetailsActivity and passes as extras
 * the screen title, the tapped position, the fixed file name "signs/5.json" and a trafficSigns
 * value of 1.
 */
package com.p244860950.yqz.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.bean.BanSigns;
import com.p244860950.yqz.subjectlogic.IconDetailsActivity;

import java.util.List;

public class BanSignsAdapter extends HeaderViewRecyclerAdapter {
    private Context mContext;
    private List<BanSigns.ListBean> mList;
    /**
     * Screen title passed unchanged into every detail Intent.
     */
    private String mTitle;

    public BanSignsAdapter(Context context, List<BanSigns.ListBean> list, String title) {
        this.mContext = context;
        this.mList = list;
        this.mTitle = title;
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
        // Inflated with a null parent, so the item XML's root layout params are not applied; the
        // layout manager supplies default params when it adds the view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.ban_sign_item_layout, null);
        return new DataVH(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        BanSigns.ListBean bean = mList.get(position);
        String title = bean.getTitle();
        String imgUrl = bean.getImage();

        DataVH vh = (DataVH)holder;
        // The image field is treated as a path inside the assets folder, and the bitmap is decoded
        // again on the UI thread each time the row is bound.
        Bitmap bitmapTemp = Utils.getImageFromAssetsFile(mContext,imgUrl);
        vh.image.setImageBitmap(bitmapTemp);
        vh.title.setText(title);
        // If the layout uses marquee ellipsizing, selecting the TextView is what makes long titles
        // scroll, because marquee only runs on a selected or focused view.
        vh.title.setSelected(true);
        vh.itemDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, IconDetailsActivity.class);
                intent.putExtra("title", mTitle);
                // The position captured at bind time indexes mList directly, so it is the list
                // index of the tapped sign.
                intent.putExtra("position", position);
                intent.putExtra("fileName", "signs/5.json");
                intent.putExtra("trafficSigns", 1);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemViewCount() {
        // No header or footer rows, so the count equals the list size.
        return mList.size();
    }

    class DataVH extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        LinearLayout itemDetail;

        public DataVH(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.ban_sign_title);
            image = (ImageView) itemView.findViewById(R.id.ban_sign_img);
            itemDetail = (LinearLayout) itemView.findViewById(R.id.ban_sign_item_detail);
        }
    }
}
