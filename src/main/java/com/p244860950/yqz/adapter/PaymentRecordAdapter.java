/*
 * Shows a list of payment records as RecyclerView rows, with one row for each entry in the
 * DataStore. Each row's data is read by position and column name. Binding picks an icon and title
 * from the price id and labels the pay type and refund state. It converts the stored money value
 * to a two-decimal yuan amount. The adapter adds no header or footer rows, so positions map
 * straight to DataStore rows.
 */
package com.p244860950.yqz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;

import java.math.BigDecimal;

public class PaymentRecordAdapter extends HeaderViewRecyclerAdapter
{
    /**
     * Used to inflate row layouts and to resolve string resources during binding.
     */
    private Context context;
    /**
     * Holds the record rows. getItemViewCount and onBindItemViewHolder both index into this same
     * store.
     */
    private DataStore dataStore;

    public PaymentRecordAdapter(Context context, DataStore dataStore)
    {
        this.context = context;
        this.dataStore = dataStore;

    }

    @Override
    public int getItemViewCount()
    {
        // One list row for each DataStore row. An empty store gives an empty list.
        return dataStore.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType)
    {
        // The parent is passed with attachToRoot false, so RecyclerView attaches the row itself
        // and the layout's own parameters are kept.
        View view = LayoutInflater.from(context).inflate(R.layout.payment_record_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateItemViewHolder only creates ViewHolder instances. Holders
        // are reused across positions, so every view is cleared first. Otherwise a row whose read
        // fails partway would keep the previous record's values.
        final ViewHolder viewHolder = (ViewHolder) holder;

        // An AppException from any field read ends the bind at that point. Views not yet set stay
        // blank.
        viewHolder.pay_record_img.setImageDrawable(null);
        viewHolder.pay_record_title.setText("");
        viewHolder.pay_order.setText("");
        viewHolder.pay_date.setText("");
        viewHolder.pay_type.setText("");
        viewHolder.payment_purpose.setText("");
        viewHolder.pay_status.setText("");
        viewHolder.pay_money.setText("");
        try{
            //88是车辆定金，89是考场练车，其余为普通订单
            int priceId = dataStore.getInt(position, "priceid");
            if(priceId == 88){
                viewHolder.pay_record_img.setImageResource(R.mipmap.cheliangdingjin);
                viewHolder.pay_record_title.setText(R.string.deposit_payment_voucher);
            }else if(priceId == 89){
                viewHolder.pay_record_img.setImageResource(R.mipmap.car_pay_make_appentiment);
                viewHolder.pay_record_title.setText("考场练车支付凭证");
            }else {
                viewHolder.pay_record_img.setImageResource(R.mipmap.payment_record_logo);
                viewHolder.pay_record_title.setText(context.getResources().getString(R.string.pay_order));
            }
            // studentNo is read but not shown in any view. A failing read of it still ends the
            // bind through the catch below.
            int studentNo = dataStore.getInt(position, "studentno");
            // Underscores are stripped before display, so "T_2024_01" is shown as "T202401".
            String payOrder = dataStore.getString(position, "tradeno").replace("_","");
            viewHolder.pay_order.setText(payOrder);

            String payDate = dataStore.getString(position, "time");
            viewHolder.pay_date.setText(payDate);

            String payType = dataStore.getString(position, "paytype");
            // Only "ALI" and "WX" set a label. Any other value, including null, leaves pay_type
            // blank.
            if("ALI".equals(payType)){
                viewHolder.pay_type.setText(context.getString(R.string.alipay));
            }else if("WX".equals(payType)){
                viewHolder.pay_type.setText(context.getString(R.string.wxpay));
            }

            String payment_purpose = dataStore.getString(position,"dis");
            viewHolder.payment_purpose.setText(payment_purpose);

            //退款中state=2，退款完成state=3
            int state = dataStore.getInt(position, "state");
            // A state outside 1 to 3 leaves pay_status blank.
            if(state == 1){
                viewHolder.pay_status.setText(context.getString(R.string.pay_state_04));
            }else if(state == 2){
                viewHolder.pay_status.setText(context.getString(R.string.refund_of));
            }else if(state == 3){
                viewHolder.pay_status.setText(context.getString(R.string.completed_refund));
            }
            // The stored amount is multiplied by 0.01, which treats it as cents. BigDecimal
            // rounding half up to two places then hides binary floating-point noise: 1999 gives
            // 19.990000000000002, which becomes "19.99", and the row shows "¥19.99".
            double money =   dataStore.getDouble(position, "money") * 0.01;
            String moneyStr = String.valueOf(new BigDecimal(money).setScale(2,BigDecimal.ROUND_HALF_UP));
            viewHolder.pay_money.setText("¥" + moneyStr);

        }catch (AppException e){
            e.printStackTrace();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType)
    {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position)
    {

    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType)
    {
        return null;
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position)
    {

    }

    /**
     * No header rows are reported, so the null-returning header and footer hooks above have no
     * rows of their own.
     */
    @Override
    public int getHeaderViewCount()
    {
        return 0;
    }

    @Override
    public int getFooterViewCount()
    {
        return 0;
    }

    /**
     * Looks up each child view once per inflated row, so rebinding a recycled row does no
     * findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView pay_money;
        private TextView pay_date;
        private TextView pay_order;
        private TextView payment_purpose;
        private TextView pay_type;
        private TextView pay_status;
        private ImageView pay_record_img;
        private TextView pay_record_title;

        public ViewHolder(View view)
        {
            super(view);
            pay_money = (TextView) view.findViewById(R.id.pay_money);
            pay_date = (TextView) view.findViewById(R.id.pay_date);
            pay_order = (TextView) view.findViewById(R.id.pay_order);
            payment_purpose = (TextView) view.findViewById(R.id.payment_purpose);
            pay_type = (TextView) view.findViewById(R.id.pay_type);
            pay_status = (TextView) view.findViewById(R.id.pay_status);
            pay_record_img = view.findViewById(R.id.pay_record_img);
            pay_record_title = view.findViewById(R.id.pay_record_title);
        }
    }
}
