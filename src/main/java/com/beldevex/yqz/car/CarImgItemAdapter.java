/*
 * Supplies image cells for an AdapterView from a DataStore whose rows carry a "url" column.
 * getView reuses recycled cells through a holder kept in the view tag. It passes each URL to
 * Glide, which loads the image asynchronously into the cell's ImageView.
 */
package com.beldevex.yqz.car;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;

public class CarImgItemAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Always replaced by the constructor argument; this default instance is never read.
     */
    private DataStore mDataStore = new DataStore();

    public CarImgItemAdapter(Context mContext, DataStore mDataStore) {
        this.mContext = mContext;
        this.mDataStore = mDataStore;

    }

    @Override
    public int getCount() {
        return mDataStore.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole DataStore row at that position.
        return mDataStore.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CarImgItemViewholder viewholder;
        // New cells are inflated once and keep their holder in the view tag; recycled cells reuse
        // that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.car_img_item_layout, null);
            viewholder = new CarImgItemViewholder(convertView);
            convertView.setTag(viewholder);
        } else {
            viewholder = (CarImgItemViewholder) convertView.getTag();
        }
        try {
            RequestOptions options = new RequestOptions();
            // Uses the same image as placeholder and error, caches both original and transformed
            // images on disk, keeps the memory cache on and turns off the fade, so a refilled
            // recycled cell switches images without animating.
            options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).placeholder(R.mipmap.default_06).dontAnimate().error(R.mipmap.default_06);
            // Loading into a reused ImageView replaces the request it had for its previous
            // position.
            Glide.with(mContext).load(mDataStore.getString(position,"url")).apply(options).into(viewholder.car_item_img);
        } catch (AppException ex) {
            // If reading "url" throws, no load is started, and the view is still returned.
            ex.printStackTrace();
        }
        return convertView;
    }

    class CarImgItemViewholder {
        private ImageView car_item_img;
        CarImgItemViewholder(View view) {
            car_item_img = (ImageView) view.findViewById(R.id.car_item_img);
        }
    }


}
