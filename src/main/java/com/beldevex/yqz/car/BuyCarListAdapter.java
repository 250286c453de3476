/*
 * Binds each row of the order DataStore shared with BuyCarListActivity into a card showing trade
 * number, time, description and amount, plus a contact button. It reports zero headers and zero
 * footers to HeaderViewRecyclerAdapter, so only the item create and bind methods do real work. The
 * row count is read from the shared store on each call, so rows the activity appends appear after
 * notifyDataSetChanged.
 */
package com.beldevex.yqz.car;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.HeaderViewRecyclerAdapter;

import java.math.BigDecimal;

public class BuyCarListAdapter extends HeaderViewRecyclerAdapter {

    private Context mContext;

    private DataStore mDataStore;

    /**
     * Keeps the caller's DataStore instance itself, which is what lets the activity's appends and
     * clears show here.
     */
    public BuyCarListAdapter(Context mContext, DataStore mDataStore) {
        this.mContext = mContext;
        this.mDataStore = mDataStore;

    }

    @Override
    public int getItemViewCount() {
        // Read on every call, so the count follows the shared store as it grows or is cleared.
        return mDataStore.size();
    }

    @Override
    public int getHeaderViewCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup header, int headerViewType) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder headerholder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int itemViewType) {
        // Inflated with no parent, so the item layout's root layout attributes are not resolved
        // against the RecyclerView.
        View itemLayoutView = LayoutInflater.from(mContext).inflate(R.layout.buy_car_item_layout, null);
        RecyclerView.ViewHolder viewHolder = new BuyCarViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        BuyCarViewHolder buyCarViewHolder = (BuyCarViewHolder) holder;
        // Cleared first because holders are recycled; if a read below throws, the row shows blank
        // fields rather than the previous order's text.
        buyCarViewHolder.pay_order.setText("");
        buyCarViewHolder.pay_date.setText("");
        buyCarViewHolder.car_name.setText("");
        buyCarViewHolder.payment_purpose.setText("");

        try {
            int priceid = mDataStore.getInt(position, "priceid");
            int studentno = mDataStore.getInt(position, "studentno");
            String tradeno = mDataStore.getString(position, "tradeno");
            // Underscores are removed for display, e.g. "AB_12_3" becomes "AB123".
            tradeno = tradeno.replace("_", "");
            buyCarViewHolder.pay_order.setText(tradeno);

            String time = mDataStore.getString(position, "time");
            buyCarViewHolder.pay_date.setText(time);

            String paytype = mDataStore.getString(position, "paytype");
            String dis = mDataStore.getString(position, "dis");
            buyCarViewHolder.car_name.setText(dis);

            int state = mDataStore.getInt(position, "state");
            //money单位为分 换算为元
            Double money = mDataStore.getDouble(position, "money");
            // Scaling by 0.01 and rounding half-up to two places turns fen into yuan, e.g. 12345
            // becomes 123.45 and shows as "¥123.45"; 1250 prints as "12.50" because the scale is
            // fixed at two.
            money *= 0.01;
            BigDecimal bigMoney = new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP);
            String mString = bigMoney.toString();
            buyCarViewHolder.payment_purpose.setText("¥" + mString);

            // A new listener is set on each bind, replacing the one left from the holder's
            // previous row.
            buyCarViewHolder.contact_customer_service.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String cmPhone = "0123 4567890";
                    // The cast needs the adapter's Context to be an Activity, as the one passed by
                    // BuyCarListActivity is.
                    Utils.showCallDialog((Activity)mContext, cmPhone,  mContext.getResources().getString(R.string.call_tip),  mContext.getResources().getString(R.string.call_todo));

                }
            });
        } catch (AppException ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public int getFooterViewCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup footer, int footerViewType) {
        return null;
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder footerholder, int position) {

    }

    /**
     * Looks up the item's text views once per inflated layout so each bind only sets text.
     */
    public class BuyCarViewHolder extends RecyclerView.ViewHolder {

        private TextView car_name;
        private TextView pay_date; // 支付日期
        private TextView pay_order; //支付订单
        private TextView payment_purpose; //支付金额
        private TextView contact_customer_service; //联系客服


        public BuyCarViewHolder(View itemView) {
            super(itemView);
            car_name = (TextView) itemView.findViewById(R.id.car_name); //车名
            pay_date = (TextView) itemView.findViewById(R.id.pay_date);
            pay_order = (TextView) itemView.findViewById(R.id.pay_order);
            payment_purpose = (TextView) itemView.findViewById(R.id.payment_purpose);
            contact_customer_service = (TextView) itemView.findViewById(R.id.contact_customer_service);
        }
    }
}
