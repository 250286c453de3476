/*
 * RecyclerView adapter with one header row showing an image from imgUrl, followed by one row per
 * DataStore record. Each row shows a title and a price formatted from minprice. The pay button is
 * active only when canPay is true and the row's isfk is 0; tapping it passes the item position and
 * title to the activity's showBottomDialog. canPay and imgUrl are fixed when the adapter is built.
 */
package com.p244860950.yqz.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;
import com.p244860950.yqz.staging.LearningInstallmentsActivity;

import java.math.BigDecimal;

public class LearningInstallmentsAdapter extends HeaderViewRecyclerAdapter{

    private DataStore dataStore;
    private LearningInstallmentsActivity context;
    private String imgUrl;
    /**
     * Applies to every row; when false, every pay button is shown grey and unclickable, whatever
     * isfk says.
     */
    private boolean canPay;

    public LearningInstallmentsAdapter(LearningInstallmentsActivity context,
                                       final DataStore dataStore,
                                       String imgUrl,
                                       boolean canPay) {
        this.context = context;
        this.dataStore = dataStore;
        this.imgUrl = imgUrl;
        this.canPay = canPay;
    }

    @Override
    public int getItemViewCount() {
        return dataStore.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int itemViewType) {
        // Inflating with parent and false keeps the root's layout params and leaves attaching to
        // the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.learning_installments_item_layout, parent, false);
        return new LearningInstallmentsViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int itemViewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.learning_installments_img_layout, parent, false);
        return new ImgViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int itemViewType) {
        return null;
    }

    @Override
    public int getHeaderViewCount() {
        // Exactly one header, the image row, and no footer.
        return 1;
    }

    @Override
    public int getFooterViewCount() {
        return 0;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        LearningInstallmentsViewHolder viewHolder = (LearningInstallmentsViewHolder) holder;
        try {
            final String title = dataStore.getString(position, "title");
            double minprice = dataStore.getDouble(position, "minprice");
            final int isfk = dataStore.getInt(position, "isfk");
            // minprice is scaled by 0.01 and rounded half-up to two decimals: 12345 gives "123.45"
            // and 100 gives "1.00". Because BigDecimal is built from the double product, it holds
            // that product's exact binary value before rounding.
            BigDecimal bigDecimal = new BigDecimal(minprice * 0.01);
            String amount = String.valueOf(bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP));

            viewHolder.title.setText(title);
            viewHolder.amount.setText("¥" + amount);
            // A row is payable only when paying is allowed overall and isfk is 0; every other case
            // gets the grey background.
            if (canPay && isfk == 0){
                viewHolder.pay_bg.setBackgroundResource(R.drawable.half_bottom_cprner_green_green_10dp);
                // Padding is set again after each background change, since setBackgroundResource
                // can replace it with the drawable's own padding.
                viewHolder.pay_bg.setPadding(36, 20, 36, 20);
                viewHolder.pay_the_bills.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is the item index passed to onBindItemViewHolder, so the
                        // activity can look the row up in its DataStore.
                        context.showBottomDialog(position, title);
                    }
                });
                viewHolder.pay_the_bills.setClickable(true);
            }else {
                viewHolder.pay_bg.setBackgroundResource(R.drawable.half_bottom_cprner_grey13_grey13_10dp);
                viewHolder.pay_bg.setPadding(36, 20, 36, 20);
                viewHolder.pay_the_bills.setClickable(false);
            }
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header always loads the same imgUrl and falls back to default_01 if loading fails.
        ImgViewHolder imgViewHolder = (ImgViewHolder) holder;
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).error(R.mipmap.default_01);
        Glide.with(context).load(imgUrl)
                .apply(requestOptions)
                .into(imgViewHolder.learning_installments_img);
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Holds the single image view of the header row.
     */
    public class ImgViewHolder extends RecyclerView.ViewHolder{

        private ImageView learning_installments_img;

        public ImgViewHolder(View itemView) {
            super(itemView);
            learning_installments_img = itemView.findViewById(R.id.learning_installments_img);
        }
    }

    /**
     * Holds the title, the amount, the clickable pay area and the background container of a row.
     */
    public class LearningInstallmentsViewHolder extends RecyclerView.ViewHolder{

        private TextView title;
        private TextView amount;
        private LinearLayout pay_the_bills;
        private RelativeLayout pay_bg;

        public LearningInstallmentsViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            amount = itemView.findViewById(R.id.amount);
            pay_the_bills = itemView.findViewById(R.id.pay_the_bills);
            pay_bg = itemView.findViewById(R.id.pay_bg);
        }
    }
}
