/*
 * Binds a DataStore of recommended new-car records into RecyclerView rows with no header or
 * footer. Each row shows a name, a price line and an image loaded through Glide, and a tap opens
 * CarNewDetailActivity with that record's id. The DataStore passed to the constructor is kept by
 * reference and read on every count and bind, so its size when the list asks for a count decides
 * how many rows are shown.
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

public class NewCarRecommendedListAdapter extends HeaderViewRecyclerAdapter{

    /**
     * Used to inflate rows, to scope Glide requests and to start the detail activity. It should be
     * an Activity, because startActivity is called on it without FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mContext;

    private DataStore newCarData = new DataStore();

    public NewCarRecommendedListAdapter(Context context, DataStore secondCarData) {
        this.newCarData = secondCarData;
        this.mContext = context;
    }

    /**
     * Header and footer counts are zero and their create methods return null, so these counts are
     * what keep null holders out of the list.
     */
    @Override
    public int getHeaderViewCount() {
        return 0;
    }

    @Override
    public int getItemViewCount() {
        return newCarData.size();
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.new_recommended_list_layout, null);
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
        // Any AppException from a missing or mistyped field ends binding at that point. The row
        // is cleared first, so it then shows no text, the default image and no click handler.
        itemViewHolder.nameText.setText("");
        itemViewHolder.priceText.setText("");
        itemViewHolder.detailLayout.setOnClickListener(null);
        // Cancels any Glide load still pending from this holder's previous binding, so it cannot
        // land on the new row after the default image is set.
        Glide.with(mContext).clear(itemViewHolder.carImage);
        itemViewHolder.carImage.setImageResource(R.mipmap.default_03);
        try {
            DecimalFormat df = new DecimalFormat("0.0");
            // Captured as final so the click listener below opens the record bound at this moment,
            // not whatever the holder shows after it is reused.
            final int id = newCarData.getInt(position, "id");

            String zhidao = newCarData.getString(position, "zhidao");
            String emission_standard = newCarData.getString(position, "tfemissions");

            String carname = newCarData.getString(position, "carname");

            String imgurl = newCarData.getString(position, "img");

            final RequestOptions options = new RequestOptions();
            // Caches both the source and the resized images on disk, and shows the default image
            // while loading and when the load fails. dontAnimate drops the transition, so a reused
            // row swaps images at once.
            options.diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .placeholder(R.mipmap.default_03).dontAnimate()
                    .error(R.mipmap.default_03);

            Glide.with(mContext).load(imgurl)
                    .apply(options).into(itemViewHolder.carImage);


            itemViewHolder.nameText.setText(carname);
            // The price label is a fixed prefix followed by the raw zhidao string, with no number
            // formatting applied.
            itemViewHolder.priceText.setText("指导价：" + zhidao);

            itemViewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CarNewDetailActivity.class);
                    intent.putExtra("id", id);
                    mContext.startActivity(intent);
                }
            });
            newCarData.getInt(position, "carid");

        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Holds the four views of a row, looked up once per inflated layout so that binding does not
     * search the view tree again.
     */
    class NewCarListViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout detailLayout;
        TextView nameText;
        TextView priceText;
        ImageView carImage;

        public NewCarListViewHolder(View view) {
            super(view);
            detailLayout = (RelativeLayout) view.findViewById(R.id.new_car_detail);
            nameText = (TextView) view.findViewById(R.id.new_car_name);
            priceText = (TextView) view.findViewById(R.id.new_car_price);
            carImage = (ImageView) view.findViewById(R.id.new_car_img);
        }
    }

}
