/*
 * Binds a DataStore of new-car records into RecyclerView rows that show an image, a title and a
 * price, with no header or footer. Tapping a row opens CarNewDetailActivity with the record's id.
 * A null DataStore yields zero rows, and each row's "more" view is hidden on every bind.
 */
package com.beldevex.yqz.car;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.HeaderViewRecyclerAdapter;

import java.text.DecimalFormat;

public class NewCarStoreListAdapter extends HeaderViewRecyclerAdapter{

    private Context mContext;

    private DataStore secondCarData = new DataStore();

    private int mType;

    public NewCarStoreListAdapter(Context context, DataStore secondCarData, int type) {
        this.secondCarData = secondCarData;
        this.mContext = context;
        mType = type;
    }

    @Override
    public int getHeaderViewCount() {
        return 0;
    }

    @Override
    public int getItemViewCount() {
        // A null DataStore is treated as an empty list.
        if(secondCarData == null) {
            return 0;
        } else {
            return secondCarData.size();
        }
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
        // Inflated without a parent, so the layout_ attributes on the row layout's root element
        // are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.new_car_conditions_layout, null);
        return new NewCarListViewHolder(view);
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
        // The cast holds only because every item holder comes from onCreateItemViewHolder.
        final NewCarListViewHolder itemViewHolder = (NewCarListViewHolder) holder;
        try {
            DecimalFormat df = new DecimalFormat("0.0");
            // Captured as final for the click listener, so a tap opens this record's id even after
            // the holder is reused.
            final int id = secondCarData.getInt(position, "id");

            RequestOptions options = new RequestOptions();
            // Caches both the source and the transformed images on disk, and shows the default
            // image while loading and when the load fails.
            options.diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .placeholder(R.mipmap.default_03)
                    .error(R.mipmap.default_03);

            String imgurl = secondCarData.getString(position, "img");
            // Glide's into on an ImageView replaces any earlier request on that view, so a reused
            // row does not receive the previous record's image.
            Glide.with(mContext)
                    .load(imgurl)
                    .apply(options)
                    .into(itemViewHolder.carImage);

            String title = secondCarData.getString(position, "title");
            itemViewHolder.titleText.setText(title);

            itemViewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CarNewDetailActivity.class);
                    intent.putExtra("id", id);
                    mContext.startActivity(intent);
                }
            });

            // The price string is shown exactly as stored, with no prefix or formatting.
            String cprice = secondCarData.getString(position, "cprice");
            itemViewHolder.priceText.setText(cprice);

        } catch (AppException e) {
            e.printStackTrace();
        }
        // Placed after the try so that the more view is hidden even when reading a field throws.
        itemViewHolder.moreText.setVisibility(View.GONE);
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * The view ids come from the new_car_conditions_layout row inflated in onCreateItemViewHolder.
     */
    class NewCarListViewHolder extends RecyclerView.ViewHolder {
        ImageView carImage;
        TextView titleText;
        TextView priceText;
        RelativeLayout detailLayout;
        TextView moreText;

        public NewCarListViewHolder(View view) {
            super(view);
            carImage = (ImageView) view.findViewById(R.id.second_car_img);
            titleText = (TextView) view.findViewById(R.id.second_car_title);
            priceText = (TextView) view.findViewById(R.id.second_car_price);
            detailLayout = (RelativeLayout) view.findViewById(R.id.car_detail_rl);
            moreText = view.findViewById(R.id.more_car);
        }
    }

}
