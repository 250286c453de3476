/*
 * Shows a checkout screen for one product. initView reads the product, amount and price from the
 * launching Intent into fields, and initData decides whether a price still has to be fetched. When
 * the product ID or fee is missing, getLilunTaocan sends pID and a stored sub value to the Pay
 * service and fills in productID and total_fee from the reply; each error branch ends in
 * showTipDialog, whose confirm button closes the screen. The two pay rows set paytype, and submit
 * either shows that dialog or raises the overlay with a paying message. payhandler hides the
 * overlay and, on its success code, opens the next screen chosen by p_index.
 */
package com.p244860950.yqz.payactivate;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.yqz.R;
import com.p244860950.yqz.staging.RegistrationInformationActivity;

public class PayActivity extends BaseActivity {

    private ImageView pay_select_img1, pay_select_img2;
    /**
     * Chosen pay option: 0 after tapping pay_1, 1 after tapping pay_2; it starts at 1.
     */
    private int paytype = 1;
    private String pID = "";
    /**
     * An empty or null productID or total_fee means the price is still unknown. initView,
     * initData, submit and the fetch reply all test both with TextUtils.isEmpty.
     */
    private String productID = "";
    private String total_fee = "";
    /**
     * Chooses where a successful payment leads: 0 opens RegistrationInformationActivity, and any
     * other value opens PaySuccessActivity.
     */
    private int p_index = 0;
    private String cId = "";
    private boolean lock = false;
    /**
     * Covers the screen while the price loads or a payment runs. It is registered with
     * clickListener, which has no case for its id, so taps on it do nothing.
     */
    private RelativeLayout pay_floating_layer_rl;
    private TextView pay_floating_layer_tv;
    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_pay);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.checkstand);
        LinearLayout toolbar_left_btn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(clickListener);
        pay_floating_layer_rl = (RelativeLayout)findViewById(R.id.pay_floating_layer_rl);
        pay_floating_layer_rl.setOnClickListener(clickListener);
        pay_floating_layer_tv = (TextView)findViewById(R.id.pay_floating_layer_tv);
        pay_floating_layer_tv.setText("数据获取中...");
        Intent intent = getIntent();
        p_index = intent.getIntExtra("pay_index",0);
        // getIntExtra falls back to 0, so a missing pay_p_id is sent to the server as the string
        // "0".
        pID = String.valueOf(intent.getIntExtra("pay_p_id", 0));
        productID = intent.getStringExtra("pay_product_id");
        cId = intent.getStringExtra("pay_c_id");
        // The fee is only tested for emptiness here; the text shown with the ¥ sign comes from
        // pay_product_rice.
        total_fee = intent.getStringExtra("pay_product_rice_m");
        ((TextView) findViewById(R.id.pay_monies)).setText(intent.getStringExtra("pay_product_monies"));
        // If either value is missing, a placeholder shows until the fetch reply writes the real
        // price.
        if (TextUtils.isEmpty(productID)||TextUtils.isEmpty(total_fee)){
            ((TextView) findViewById(R.id.pay_rice)).setText(getString(R.string.price_acquisition_in_process));
        }else{
            ((TextView) findViewById(R.id.pay_rice)).setText("¥" + intent.getStringExtra("pay_product_rice"));
        }
        pay_select_img1=(ImageView)findViewById(R.id.pay_select_img1);
        pay_select_img2=(ImageView)findViewById(R.id.pay_select_img2);
        findViewById(R.id.pay_1).setOnClickListener(clickListener);
        findViewById(R.id.pay_2).setOnClickListener(clickListener);
        findViewById(R.id.pay_submit).setOnClickListener(clickListener);
    }

    @Override
    protected void initData() throws Exception {
        // This is the same test as in initView. The overlay stays visible until the reply hides it
        // or an error dialog closes the screen.
        if (TextUtils.isEmpty(productID)||TextUtils.isEmpty(total_fee)){
            pay_floating_layer_rl.setVisibility(View.VISIBLE);
            getLilunTaocan();
        }else{
            pay_floating_layer_rl.setVisibility(View.GONE);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.toolbar_left_btn://返回键
                    finish();
                    setResult(RESULT_OK);
                break;
                case R.id.pay_1:
                    paytype=0;
                    pay_select_img1.setImageResource(R.mipmap.choosed);
                    pay_select_img2.setImageResource(R.mipmap.nochoosed);
                    break;
                case R.id.pay_2:
                    paytype=1;
                    pay_select_img1.setImageResource(R.mipmap.nochoosed);
                    pay_select_img2.setImageResource(R.mipmap.choosed);
                    break;
                case R.id.pay_submit://确认付款
                    // Without a price there is nothing to pay, so the tip dialog appears and its
                    // confirm button finishes the activity.
                    if (TextUtils.isEmpty(productID)||TextUtils.isEmpty(total_fee)){
                        showTipDialog(new OnTipDialogClick() {
                            @Override
                            public void dialogInnerSure() {
                                finish();
                            }
                        });
                    }else{
                        // Only the overlay and its text change here; payhandler is what hides the
                        // overlay again.
                        pay_floating_layer_rl.setVisibility(View.VISIBLE);
                        pay_floating_layer_tv.setText("支付中...");
                    }
                break;
            }
        }
    };

    /**
     * Asks the Pay service for the product and fee linked to pID. It runs only when the Intent did
     * not supply them, and it is called from initData.
     */
    private void getLilunTaocan() {
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject dataObject = new DataObject();
            dataObject.put("sub", IApp.getStringValue("yunautoUSP","sub",""));
            dataObject.put("pid", pID);
            dataObject.put("yw", 1);
            httpURLConnectionParam.doRequest(this, "Pay", "getLilunTaocan",
                    dataObject, new AppCallback() {
                        @Override
                        public void callBack(DataObject dataObject) throws Exception {
                            // serverError is checked first. -10, -20 and -30 each show their own
                            // toast, followed by the tip dialog that finishes the activity; only
                            // other values go on to the isok check.
                            int servererror = dataObject.getInt("serverError");
                            if (servererror == -10) {
                                showToast(R.string.net_error_5);
                                showTipDialog(new OnTipDialogClick() {
                                    @Override
                                    public void dialogInnerSure() {
                                        finish();
                                    }
                                });
                            } else if (servererror == -20) {
                                showToast(R.string.net_error_1);
                                showTipDialog(new OnTipDialogClick() {
                                    @Override
                                    public void dialogInnerSure() {
                                        finish();
                                    }
                                });
                            } else if (servererror == -30) {
                                showToast(R.string.net_error_2);
                                showTipDialog(new OnTipDialogClick() {
                                    @Override
                                    public void dialogInnerSure() {
                                        finish();
                                    }
                                });
                            } else {
                                // isok -1 and 0 end the same way as the server errors, and 0 also
                                // toasts the server's msg. Values other than -1, 0 and 1 change
                                // nothing and leave the overlay visible.
                                int isok = dataObject.getInt("isok");
                                if (isok == -1) {
                                    showToast(R.string.net_error_3);
                                    showTipDialog(new OnTipDialogClick() {
                                        @Override
                                        public void dialogInnerSure() {
                                            finish();
                                        }
                                    });
                                } else if (isok == 0) {
                                    pay_floating_layer_rl.setVisibility(View.GONE);
                                    String msg = dataObject.getString("msg");
                                    showToast(msg);
                                    showTipDialog(new OnTipDialogClick() {
                                        @Override
                                        public void dialogInnerSure() {
                                            finish();
                                        }
                                    });
                                } else if (isok == 1) {//成功
                                    pay_floating_layer_rl.setVisibility(View.GONE);
                                    // This is re-checked so that values passed in the Intent are
                                    // never overwritten by the reply.
                                    if (TextUtils.isEmpty(productID)||TextUtils.isEmpty(total_fee)){
                                        productID = dataObject.getString("productid");
                                        total_fee = dataObject.getString("totalfee");
                                        // totalfee is divided by 100 for display. For example,
                                        // "1990" becomes 19.9 and shows ¥19.9, while "2000"
                                        // becomes 20.0 and shows ¥20.0. Double.valueOf throws on a
                                        // non-numeric value.
                                        double rice = Double.valueOf(total_fee) / 100;
                                        ((TextView) findViewById(R.id.pay_rice)).setText("¥" + rice);
                                    }
                                    // This is tested again after the assignment, so an empty
                                    // productid in the reply also ends in the tip dialog.
                                    if (TextUtils.isEmpty(productID)||TextUtils.isEmpty(total_fee)){
                                        showTipDialog(new OnTipDialogClick() {
                                            @Override
                                            public void dialogInnerSure() {
                                                finish();
                                            }
                                        });
                                    }
                                }
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every handled code hides the overlay; only 232400 also navigates and finishes. Codes it does
     * not list are ignored.
     */
    private android.os.Handler payhandler = new android.os.Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 232400://支付成功
                    pay_floating_layer_rl.setVisibility(View.GONE);
                    // p_index comes from the pay_index extra and defaults to 0, so the
                    // registration screen is the default destination.
                    if (p_index == 0) {
                        Intent intent = new Intent(PayActivity.this, RegistrationInformationActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(PayActivity.this, PaySuccessActivity.class);
                        startActivity(intent);
                    }
                    finish();
                    break;
                case 232401:
                    pay_floating_layer_rl.setVisibility(View.GONE);
                    break;
                case 232402:
                    pay_floating_layer_rl.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so it is already in place when the activity
        // finishes.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(RESULT_OK);
    }

    /**
     * Builds a dialog that always shows the failed_to_get_price text, whoever calls it. Its
     * confirm button cancels the dialog first and then runs the listener, and every caller here
     * passes a listener that finishes the activity.
     */
    public void showTipDialog(final OnTipDialogClick listener) {
        final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        View overtimeView = getLayoutInflater().inflate(R.layout.dialog_time_up_layout, null);
        dialog.setContentView(overtimeView);

        TextView content = (TextView) overtimeView.findViewById(R.id.content);
        content.setText(getString(R.string.failed_to_get_price));

        // Only outside touches are blocked. The back key can still cancel the dialog, and then the
        // listener does not run.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        TextView mistFirstCarButton = (TextView) overtimeView.findViewById(R.id.ok_button);
        mistFirstCarButton.setText(getString(R.string.confirm));
        mistFirstCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                listener.dialogInnerSure();
            }
        });
    }

    /**
     * Action run after the tip dialog's confirm button has closed the dialog.
     */
    public interface OnTipDialogClick {
        void dialogInnerSure();
    }

}
