/*
 * Binds a list of recommended used cars to RecyclerView rows. Each row shows an image, a title, a
 * line with region, licheng and niandu, a price, a down payment and up to two badge icons. Rows
 * are read from a DataStore by position. Tapping a row's detail layout opens
 * SecondCarDetailActivity with that car's id. The header and footer counts are zero, so only item
 * rows are counted.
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
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.HeaderViewRecyclerAdapter;

import java.text.DecimalFormat;

public class SecondCarRecommendedListAdapter extends HeaderViewRecyclerAdapter {

    private Context mContext;
    /**
     * Replaced by the constructor argument; a null argument makes getItemViewCount report zero
     * rows.
     */
    private DataStore secondCarData = new DataStore();

    public SecondCarRecommendedListAdapter(Context context,DataStore data) {
        this.secondCarData = data;
        this.mContext = context;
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
    public int getHeaderViewCount() {
        return 0;
    }

    @Override
    public int getFooterViewCount() {
        return 0;
    }

    @Override
    public int getItemViewCount() {
        return secondCarData == null ? 0 : secondCarData.size();

    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.second_recommended_list_layout,null);
        return new SecondCarRecommendedViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SecondCarRecommendedViewHolder secondCarRecommendedViewHolder = (SecondCarRecommendedViewHolder) holder;
        try {
            // One-decimal formatter shared by licheng, price and first payment. All three are
            // integers divided by 10000, so a price of 128000 shows as "12.8" followed by the wan
            // string.
            DecimalFormat df = new DecimalFormat("0.0");
            // Final because the click listener below captures it.
            final int id = secondCarData.getInt(position,"id");
            RequestOptions options = new RequestOptions();
            // Images are cached on disk and in memory. default_03 is shown while an image loads
            // and when loading fails.
            options.diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false).placeholder(R.mipmap.default_03).error(R.mipmap.default_03);
            Glide.with(mContext).load(secondCarData.getString(position,"img")).apply(options).into(secondCarRecommendedViewHolder.image);
            String title = secondCarData.getString(position,"title");
            secondCarRecommendedViewHolder.title.setText(title);
            int quyu = secondCarData.getInt(position,"quyu");
            String licheng = secondCarData.getString(position,"licheng");
            String niandu = secondCarData.getString(position,"niandu");
            // licheng must be an integer string; "35000", for example, becomes "3.5" in the middle
            // of the region line.
            String s = df.format(Integer.valueOf(licheng)/10000f);
            secondCarRecommendedViewHolder.region.setText(Utils.getRegionName(quyu)+"/"+s+"万公里/"+niandu);
            int price = secondCarData.getInt(position,"price");
            secondCarRecommendedViewHolder.price.setText(df.format((price/10000f))+ mContext.getString(R.string.wan));
            int first = secondCarData.getInt(position,"first");
            secondCarRecommendedViewHolder.downPayment.setText(mContext.getString(R.string.first_payment)+df.format(first/10000f)+ mContext.getString(R.string.wan));
            int biaoshi = secondCarData.getInt(position,"biaoshi");
            // Each badge is hidden explicitly when its flag does not match, because a recycled
            // holder may still show the icon of the row it last held.
            if (biaoshi == 1) {
                secondCarRecommendedViewHolder.typeIcon.setVisibility(View.VISIBLE);
                secondCarRecommendedViewHolder.typeIcon.setImageResource(R.mipmap.zhibao);
            } else {
                secondCarRecommendedViewHolder.typeIcon.setVisibility(View.GONE);
            }
            int renzheng = secondCarData.getInt(position,"renzheng");
            // renzheng values 1 and 2 pick different icons; any other value hides the icon.
            if (renzheng == 1){
                secondCarRecommendedViewHolder.ershouIcon.setVisibility(View.VISIBLE);
                secondCarRecommendedViewHolder.ershouIcon.setImageResource(R.mipmap.lifeng);
            } else if (renzheng == 2) {
                secondCarRecommendedViewHolder.ershouIcon.setVisibility(View.VISIBLE);
                secondCarRecommendedViewHolder.ershouIcon.setImageResource(R.mipmap.zhengdao);

            } else {
                secondCarRecommendedViewHolder.ershouIcon.setVisibility(View.GONE);
            }
            secondCarRecommendedViewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext,SecondCarDetailActivity.class);
                    intent.putExtra("id",id);
                    mContext.startActivity(intent);
                }
            });
        } catch (AppException e) {
            e.printStackTrace();
            Glide.with(mContext).clear(secondCarRecommendedViewHolder.image);
            secondCarRecommendedViewHolder.image.setImageResource(R.mipmap.default_03);
            secondCarRecommendedViewHolder.title.setText("");
            secondCarRecommendedViewHolder.region.setText("");
            secondCarRecommendedViewHolder.price.setText("");
            secondCarRecommendedViewHolder.downPayment.setText("");
            secondCarRecommendedViewHolder.typeIcon.setVisibility(View.GONE);
            secondCarRecommendedViewHolder.ershouIcon.setVisibility(View.GONE);
            secondCarRecommendedViewHolder.detailLayout.setOnClickListener(null);
        }
    }

    /**
     * Holds the row's views, looked up once when the holder is created and reused on every bind.
     */
    class SecondCarRecommendedViewHolder extends RecyclerView.ViewHolder{

        ImageView image;
        ImageView ershouIcon;
        TextView title;
        TextView region;
        TextView price;
        TextView downPayment;
        ImageView typeIcon;
        RelativeLayout detailLayout;

        public SecondCarRecommendedViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.second_car_img);
            ershouIcon = itemView.findViewById(R.id.second_car_ershou);
            title = itemView.findViewById(R.id.second_car_title);
            region = itemView.findViewById(R.id.second_car_region);
            price = itemView.findViewById(R.id.second_car_price);
            downPayment = itemView.findViewById(R.id.second_car_down_payment);
            typeIcon = itemView.findViewById(R.id.car_type);
            detailLayout = (RelativeLayout)itemView.findViewById(R.id.car_detail_rl);
        }
    }
}
