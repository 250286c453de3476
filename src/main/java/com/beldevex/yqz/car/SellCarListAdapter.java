/*
 * Renders each row of the activity's shared DataStore as a car card in a ListView: a Glide image,
 * title, a region/mileage/year line, price and down payment shown in units of ten thousand, and a
 * sale-status label. The store is held by reference, so rows the activity merges in appear after
 * notifyDataSetChanged. The delete button passes the row's id back to
 * SellCarListActivity.showCancelPerCarDialog, which is why the context field is typed as that
 * activity. Tapping the card opens SecondCarDetailActivity with the same id as the "id" extra.
 */
package com.beldevex.yqz.car;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;

import java.text.DecimalFormat;

public class SellCarListAdapter extends BaseAdapter {

    private SellCarListActivity mContext;
    /**
     * The empty initializer is replaced in the constructor, so the adapter ends up sharing the
     * caller's store.
     */
    private DataStore secondCarData = new DataStore();
    public SellCarListAdapter(SellCarListActivity mContext, DataStore data) {
        super();
        secondCarData = data;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return secondCarData.size();
    }

    @Override
    public Object getItem(int position) {
        return secondCarData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id follows the list slot, not the car. It changes
        // when rows are cleared and reloaded.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        NewCarListViewHolder mNewCarListViewHolder;

        // Views are looked up only when a row is first inflated. Recycled rows get their holder
        // back from the view tag.
        if(convertView == null){

            mNewCarListViewHolder = new NewCarListViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sell_car_list_layout, null);

            mNewCarListViewHolder.carImage = (ImageView) convertView.findViewById(R.id.second_car_img);
            mNewCarListViewHolder.carTitle = (TextView) convertView.findViewById(R.id.second_car_title);
            mNewCarListViewHolder.carRegion = (TextView) convertView.findViewById(R.id.second_car_region);
            mNewCarListViewHolder.carPrice = (TextView) convertView.findViewById(R.id.second_car_price);
            mNewCarListViewHolder.carDownPayment = (TextView) convertView.findViewById(R.id.second_car_down_payment);
            mNewCarListViewHolder.carDetailLayout = (LinearLayout) convertView.findViewById(R.id.car_detail_rl);
            mNewCarListViewHolder.carSellStatus = (TextView) convertView.findViewById(R.id.car_sell_status);
            mNewCarListViewHolder.carDeleteButton = (TextView) convertView.findViewById(R.id.car_delete);
            convertView.setTag(mNewCarListViewHolder);
        }else{
            mNewCarListViewHolder = (NewCarListViewHolder) convertView.getTag();
        }

        try {

            // One decimal place. Values below are divided by 10000.0, so 125000 becomes "12.5".
            DecimalFormat format = new DecimalFormat("0.0");
            // Final so both click listeners capture this row's id. The listeners are set again on
            // each bind, replacing those of a recycled view's earlier row.
            final int id = secondCarData.getInt(position, "id");

            RequestOptions options = new RequestOptions();
            // Images are cached on disk in every form and in memory. default_03 shows while
            // loading and when loading fails.
            options = options.diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .placeholder(R.mipmap.default_03)
                    .error(R.mipmap.default_03);
            Glide.with(mContext)
                    .load(secondCarData.getString(position, "img"))
                    .apply(options)
                    .into(mNewCarListViewHolder.carImage);

            String title = secondCarData.getString(position, "title");
            mNewCarListViewHolder.carTitle.setText(title);

            int quyu = secondCarData.getInt(position, "quyu");
            String licheng = secondCarData.getString(position, "licheng");
            String niandu = secondCarData.getString(position, "niandu");
            // Region name from Utils.getRegionName, then mileage in ten-thousands of km, then the
            // year text. For example, licheng "86000" gives "/8.6万公里/" between the region and
            // niandu.
            mNewCarListViewHolder.carRegion.setText(Utils.getRegionName(quyu)+"/"+format.format(Integer.valueOf(licheng)/10000.0f)+"万公里/"+niandu);

            int price = secondCarData.getInt(position, "price");
            // Price in ten-thousands followed by the "wan" string; for example, 158000 gives
            // "15.8".
            mNewCarListViewHolder.carPrice.setText(format.format(price/10000.0f)+mContext.getString(R.string.wan));

            int first = secondCarData.getInt(position, "first");
            // Same scaling for the down payment, placed after the first_payment label.
            mNewCarListViewHolder.carDownPayment.setText(mContext.getString(R.string.first_payment)+format.format(first/10000.0f)+mContext.getString(R.string.wan));

            int sellStatus = secondCarData.getInt(position, "sellzt");
            // sellzt 0 to 3 each set a label, and only 0 uses colorPrimary. Any other value sets
            // nothing, so a recycled row keeps the label and color of its earlier row.
            if(sellStatus == 0){
                mNewCarListViewHolder.carSellStatus.setText("上架");
                mNewCarListViewHolder.carSellStatus.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            }else if(sellStatus == 1){
                mNewCarListViewHolder.carSellStatus.setText("下架");
                mNewCarListViewHolder.carSellStatus.setTextColor(mContext.getResources().getColor(R.color.color_grey_12));
            }else if(sellStatus == 2){
                mNewCarListViewHolder.carSellStatus.setText("已售");
                mNewCarListViewHolder.carSellStatus.setTextColor(mContext.getResources().getColor(R.color.color_grey_12));
            }else if(sellStatus == 3){
                mNewCarListViewHolder.carSellStatus.setText("已售下架");
                mNewCarListViewHolder.carSellStatus.setTextColor(mContext.getResources().getColor(R.color.color_grey_12));
            }

            mNewCarListViewHolder.carDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.showCancelPerCarDialog(id);
                }
            });

            mNewCarListViewHolder.carDetailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, SecondCarDetailActivity.class);
                    mIntent.putExtra("id", id);
                    mContext.startActivity(mIntent);
                }
            });

        } catch (AppException e) {
            // A failed read is only printed. Fields after the failing one keep whatever a recycled
            // view showed before.
            e.printStackTrace();
        }
        return convertView;
    }

    class NewCarListViewHolder{
        ImageView carImage;
        TextView carTitle;
        TextView carRegion;
        TextView carPrice;
        TextView carDownPayment;
        TextView carSellStatus;
        TextView carDeleteButton;
        LinearLayout carDetailLayout;
    }
}
