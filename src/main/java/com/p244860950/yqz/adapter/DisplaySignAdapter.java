/*
 * Lists signs as an image with a title under it. Tapping a row opens IconDetailsActivity with the
 * list's title, its file name and the tapped row's position. Each image is loaded from the app's
 * assets by the name its DisplaySigns item carries. The adapter reports no header or footer views,
 * so only the item methods do real work.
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
import com.p244860950.yqz.bean.DisplaySigns;
import com.p244860950.yqz.subjectlogic.IconDetailsActivity;

import java.util.List;

public class DisplaySignAdapter extends HeaderViewRecyclerAdapter{

    private Context mContext;
    private String mTitle;
    private List<DisplaySigns> mList;
    private String mFileName;

    public DisplaySignAdapter(Context context,List<DisplaySigns> list,String fileName,String title){
        this.mContext = context;
        this.mList = list;
        this.mFileName = fileName;
        this.mTitle = title;
    }

    @Override
    public int getHeaderViewCount() {
        return 0;
    }

    @Override
    public int getItemViewCount() {
        // mList must be non-null; unlike the other counts it has no null check.
        return mList.size();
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
        // Each row gets a new DataVH that looks up its title, image and clickable layout once.
        View view = LayoutInflater.from(mContext).inflate(R.layout.ban_sign_item_layout,null);
        DataVH mDataVH = new DataVH(view);
        return mDataVH;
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
        DisplaySigns displaySigns = mList.get(position);
        String title = displaySigns.getTitle();
        String imgName = displaySigns.getImage();

        // The bitmap is decoded again on every bind, including rebinds of recycled holders,
        // because nothing here caches it.
        Bitmap bitmap = Utils.getImageFromAssetsFile(mContext, imgName);

        DataVH dataVH = (DataVH) holder;
        dataVH.imageView.setImageBitmap(bitmap);
        dataVH.titleView.setText(title);
        // Selecting the TextView is what lets it marquee-scroll a long title when its layout uses
        // marquee ellipsizing.
        dataVH.titleView.setSelected(true);

        // The listener is replaced on each bind, so a recycled holder always opens the position it
        // was last bound to.
        dataVH.itemDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,IconDetailsActivity.class);
                intent.putExtra("title",mTitle);
                // The detail screen receives only the position and file name, not the item itself;
                // "trafficSigns" is always 0 from this adapter.
                intent.putExtra("position",position);
                intent.putExtra("fileName",mFileName);
                intent.putExtra("trafficSigns",0);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    class DataVH extends RecyclerView.ViewHolder{

        TextView titleView;
        ImageView imageView;
        LinearLayout itemDetailLayout;

        public DataVH(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.ban_sign_title);
            imageView = (ImageView) itemView.findViewById(R.id.ban_sign_img);
            itemDetailLayout = (LinearLayout) itemView.findViewById(R.id.ban_sign_item_detail);
        }
    }


}
