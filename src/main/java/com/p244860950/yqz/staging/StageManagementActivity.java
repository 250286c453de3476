/*
 * Shows a student's installment plan and starts payment of its next stage. Each time the screen
 * resumes, initData fetches the package detail: with no plan it closes the screen, otherwise it
 * stores packageid, maxindex, type and the sub value, fills the list through the inner adapter,
 * and enables the pay button only while maxindex is below 4. The pay button calls
 * showBottomDialog, which fetches prices for packageid into dialogVdo and builds a bottom dialog
 * whose layout depends on type and maxindex. Option taps change Choice3_select, and getMoney joins
 * the stored fields into a key that it looks up in dialogVdo, so prices are meaningful only after
 * both requests have answered. Payment itself goes to PayActivity through Intent extras.
 */
package com.p244860950.yqz.staging;

import android.app.Dialog;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.payactivate.PayActivity;

import java.math.BigDecimal;

public class StageManagementActivity extends BaseActivity {

    private TextView stage_title;
    private Button pay_cost;
    private ListView stage_management_list;
    private TextView stage_management_term;

    private int packageid; // 明细id(学生)
    private int maxindex; //分期数
    private int type; //类型
    /**
     * Rows of showList from the detail response; the adapter draws them, and the pay paths read
     * the row at index maxindex for its title.
     */
    private DataStore vds;

    /**
     * Wait dialog shown while the price request runs; it is dismissed inside that request's
     * callback.
     */
    private Dialog wait;

    /**
     * Binds the views once; the back button and the pay button share clickListener, which tells
     * them apart by view id.
     */
    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_stage_management);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.stage_management);
        LinearLayout toolbarLeftBtn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbarLeftBtn.setVisibility(View.VISIBLE);
        toolbarLeftBtn.setOnClickListener(clickListener);

        stage_title = (TextView) findViewById(R.id.stage_title);
        pay_cost = (Button) findViewById(R.id.pay_cost);
        pay_cost.setOnClickListener(clickListener);
        // The pay button stays inert until a detail response with maxindex below 4 makes it
        // clickable, so a tap before the data arrives cannot open the dialog with unset fields.
        pay_cost.setClickable(false);

        stage_management_list = (ListView) findViewById(R.id.stage_management_list);
        stage_management_term = (TextView) findViewById(R.id.stage_management_term);
    }

    /**
     * Requests the package detail with an empty parameter object and, in the callback, either
     * closes the screen or fills every field that showBottomDialog and getMoney later depend on.
     */
    @Override
    protected void initData() throws Exception { // getStudentPackageDetail
        HttpURLConnectionParam.getInstance().doRequest(this, "Pay", "getStudentPackageDetail",
                new DataObject(), new AppCallback() {
                    @Override
                    public void callBack(DataObject vdo) throws Exception {
                        // Transport errors (-10, -20, -30) are checked first; isok is read only
                        // when none of them matched, and any other isok value than -1, 0 or 1
                        // shows a generic error.
                        int serverError = vdo.getInt("serverError");
                        if (serverError == -10) {
                            showToast(R.string.net_error_5);
                        }//网络连接错误
                        else if (serverError == -20) {
                            showToast(R.string.net_error_1);
                        }//中断通讯
                        else if (serverError == -30) {
                            showToast(R.string.net_error_2);
                        }//传参错误
                        else {
                            int isok = vdo.getInt("isok");
                            if (isok == -1) {
                                showToast(R.string.net_error_3);
                            } else if (isok == 0) {
                                String msg = vdo.getString("msg");
                                showToast(msg);
                            } else if (isok == 1) {
                                //成功
                                int flag = vdo.getInt("flag");
                                // Any flag other than 1 means there is no plan, so a toast is
                                // shown and the screen closes without touching the list.
                                if (flag != 1){ // 没有分期
                                    showToast(R.string.sm_o1);
                                    StageManagementActivity.this.finish();
                                }else { // flag = 1 有分期
                                    packageid = vdo.getInt("package");
                                    // A package id of zero or below is treated like having no plan
                                    // and also closes the screen.
                                    if (packageid>0){

                                        maxindex = vdo.getInt("maxindex"); // 最大分期
                                        // Kept in a field because getMoney puts it into the price
                                        // key, third after type and stage number.
                                        Choice1_select = vdo.getString("sub");
                                        String productname = vdo.getString("title");
                                        // type later picks which block of the payment dialog is
                                        // built.
                                        type = vdo.getInt("type");
                                        stage_title.setText(getString(R.string.your_installment_plan) + "：" + productname + "C" + Choice1_select + "本");
                                        vds = vdo.getDataStore("showList");
                                        // A new adapter is set on every response, so the list is
                                        // rebuilt each time onResume reloads the data.
                                        StageManagementAdapter stageManagementAdapter = new StageManagementAdapter(vds);
                                        stage_management_list.setAdapter(stageManagementAdapter);
                                        // The label shows the next stage number; for example
                                        // maxindex 2 gives stage 3.
                                        int maxst = maxindex + 1;
                                        // Four or more finished stages count as a completed plan:
                                        // the button is greyed and made unclickable, so
                                        // showBottomDialog cannot run for it.
                                        if (maxindex>=4){
                                            stage_management_term.setText("您的分期已完成");
                                            pay_cost.setBackgroundResource(R.drawable.corners_grey23_grey23_10dp);
                                            pay_cost.setClickable(false);
                                        }else {
                                            stage_management_term.setText("第" + maxst + "期");
                                            pay_cost.setBackgroundResource(R.drawable.select_colorprimary_colorprimary_10dp);
                                            pay_cost.setClickable(true);
                                        }

                                        // A plan with exactly one row in showList sets the last
                                        // character of the price key to "1"; any other row count
                                        // sets "0".
                                        if (vds.rowCount()==1){
                                            Choice2_select = "1"; // 仅一期
                                        }else {
                                            Choice2_select = "0";
                                        }

                                    }else { // packageid不存在
                                        showToast(R.string.sm_o1);
                                        StageManagementActivity.this.finish();
                                    }
                                }
                            } else {
                                showToast(R.string.net_error_4);
                            }
                        }
                    }
                });
    }

    /**
     * Reloads the detail whenever the screen returns to the foreground, such as after PayActivity
     * closes, so the list, stage label and button state follow the latest payment; failures are
     * only printed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the payment dialog when the screen leaves the foreground, so it is not still open on
     * return; the next tap on pay builds a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
        }
    }

    /**
     * Back closes the screen; pay opens the payment dialog, which first fetches prices.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int rid = v.getId();
            if (rid == R.id.toolbar_left_btn) {
                StageManagementActivity.this.finish();
            } else if (rid == R.id.pay_cost) { // 支付
                showBottomDialog();
            }
        }
    };

    /**
     * Holds the price response that getMoney reads; it is replaced on each successful price
     * request.
     */
    private DataObject dialogVdo = new DataObject();
    private Dialog bottomDialog; // bottomDialog付款界面
    /**
     * Shows the wait dialog, asks for prices with pid set to packageid, then on success builds and
     * shows a full-width bottom dialog whose options depend on type and maxindex.
     */
    public void showBottomDialog() {
        wait = Utils.showWaitDialog(this);
        wait.show();
        try {
            DataObject param = new DataObject();
            param.put("pid", packageid);
            HttpURLConnectionParam.getInstance().doRequest(this, "Pay", "getProductprice", param,
                    new AppCallback() {
                        @Override
                        public void callBack(DataObject vdo) throws Exception {
                            int serverError = vdo.getInt("serverError");
                            if (serverError == -10) {
                                showToast(R.string.net_error_5);
                            }//网络连接错误
                            else if (serverError == -20) {
                                showToast(R.string.net_error_1);
                            }//中断通讯
                            else if (serverError == -30) {
                                showToast(R.string.net_error_2);
                            }//传参错误
                            else {
                                int isok = vdo.getInt("isok");
                                if (isok == -1) {
                                    showToast(R.string.net_error_3);
                                } else if (isok == 0) {
                                    String msg = vdo.getString("msg");
                                    showToast(msg);
                                } else if (isok == 1) {
                                    // Drops the status fields, keeping the other response fields,
                                    // which getMoney looks up by its built key.
                                    vdo.remove("isok");
                                    vdo.remove("msg");
                                    dialogVdo = vdo;
                                    // A fresh dialog and view are made on every tap, so the option
                                    // listeners below always act on this dialog's own views.
                                    bottomDialog = new Dialog(StageManagementActivity.this, R.style.learn_translucent_NoTitle);

                                    View view = getLayoutInflater().inflate(R.layout.dialog_payment_options_layout, null);

                                    TextView pay_explain = (TextView) view.findViewById(R.id.pay_explain);
                                    pay_explain.setText("安途学车为您的学车旅途，全程提供保障");

                                    LinearLayout pay_Choice1_layout = (LinearLayout) view.findViewById(R.id.pay_Choice1_layout);
                                    TextView pay_Choice1 = (TextView) view.findViewById(R.id.pay_Choice1);
                                    final TextView pay_Choice1_item1 = (TextView) view.findViewById(R.id.pay_Choice1_item1);
                                    final TextView pay_Choice1_item2 = (TextView) view.findViewById(R.id.pay_Choice1_item2);
                                    final TextView pay_Choice1_explain = (TextView) view.findViewById(R.id.pay_Choice1_explain);
                                    LinearLayout pay_Choice2_layout = (LinearLayout) view.findViewById(R.id.pay_Choice2_layout);
                                    LinearLayout pay_Choice3_layout = (LinearLayout) view.findViewById(R.id.pay_Choice3_layout);
                                    final TextView pay_money = (TextView) view.findViewById(R.id.pay_money);
                                    ((TextView) view.findViewById(R.id.pay_topay)).setOnClickListener(new View.OnClickListener() { // jump 支付
                                        @Override
                                        public void onClick(View v) {
                                            //数据传递
                                            Intent Iwpay = new Intent(StageManagementActivity.this, PayActivity.class);
                                            try {
                                                // The row at index maxindex is the stage after the
                                                // maxindex finished ones, the same number the stage
                                                // label shows; if the lookup throws, this extra is
                                                // left out and the others are still set.
                                                Iwpay.putExtra("pay_product_monies", vds.getString(maxindex,"title"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Index 0 is the price key, 1 the amount in yuan with
                                            // two decimals, 2 the raw amount string from the
                                            // response.
                                            String[] mon = getMoney();
                                            Iwpay.putExtra("pay_product_rice_m", mon[2]);
                                            Iwpay.putExtra("pay_product_rice", mon[1]);
                                            Iwpay.putExtra("pay_product_id", mon[0]);
                                            Iwpay.putExtra("pay_p_id", packageid);
                                            Iwpay.putExtra("pay_index", maxindex);
                                            startActivity(Iwpay);
                                        }
                                    });

                                    // For type 1, stage 1 shows one fixed item, while stages 2 and
                                    // 3 offer two items that switch Choice3_select between "0" and
                                    // "1".
                                    if (type == 1) {
                                        // With maxindex 0 only a toast is shown; the dialog below
                                        // is still shown with its layout defaults.
                                        if (maxindex == 0) { // 意外情况
                                            showToastLong(R.string.select_fail);
                                        } else if (maxindex == 1) {
                                            pay_money.setText("￥" + getMoney()[1]);
                                            pay_Choice1.setText(R.string.select_type_04);
                                            pay_Choice1_explain.setText(R.string.select_explain_03);
                                            pay_Choice1_item1.setText(R.string.select_item_07);
                                            pay_Choice1_item1.setPadding(15,5,15,5);
                                            pay_Choice1_item2.setVisibility(View.GONE);
                                            // INVISIBLE keeps the space of the unused sections,
                                            // whereas GONE removes it from the layout.
                                            pay_Choice2_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice3_layout.setVisibility(View.INVISIBLE);
                                        } else if (maxindex == 2) {
                                            // Set before the first price display so the default
                                            // highlighted item and the shown amount agree.
                                            Choice3_select = "0"; // 默认选择第一项
                                            pay_money.setText("￥" + getMoney()[1]);
                                            pay_Choice1.setText(R.string.select_type_05);
                                            pay_Choice1_explain.setVisibility(View.GONE);

                                            pay_Choice1_item1.setText(R.string.select_item_05);
                                            pay_Choice1_item1.setPadding(15,5,15,5);
                                            // Highlights the first item, greys the second and
                                            // reprices with Choice3_select "0".
                                            pay_Choice1_item1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) { // 选择第一项
                                                    pay_Choice1_item1.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice1_item2.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    // Padding is set again after each background change
                                                    // because setting a background drawable replaces the
                                                    // view's padding with the drawable's own.
                                                    pay_Choice1_item1.setPadding(15,5,15,5);
                                                    pay_Choice1_item2.setPadding(15,5,15,5);
                                                    pay_Choice1_item1.setTextColor(getResources().getColor(R.color.white));
                                                    pay_Choice1_item2.setTextColor(getResources().getColor(R.color.color_grey_12));

                                                    Choice3_select = "0";
                                                    pay_money.setText("￥" + getMoney()[1]);
                                                }
                                            });

                                            pay_Choice1_item2.setText(R.string.select_item_06);
                                            pay_Choice1_item2.setPadding(15,5,15,5);
                                            // Mirror of the first item's listener: highlights the
                                            // second item and reprices with Choice3_select "1".
                                            pay_Choice1_item2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) { // 选择第二项
                                                    pay_Choice1_item1.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice1_item2.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice1_item1.setPadding(15,5,15,5);
                                                    pay_Choice1_item2.setPadding(15,5,15,5);
                                                    pay_Choice1_item1.setTextColor(getResources().getColor(R.color.color_grey_12));
                                                    pay_Choice1_item2.setTextColor(getResources().getColor(R.color.white));

                                                    // Example: type 1, maxindex 2, sub "3", one-row flag
                                                    // "0" gives key "13310" here, against "13300" for
                                                    // the first item.
                                                    Choice3_select = "1";
                                                    pay_money.setText("￥" + getMoney()[1]);
                                                }
                                            });

                                            pay_Choice2_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice3_layout.setVisibility(View.GONE);
                                        } else if (maxindex == 3) {
                                            Choice3_select = "0"; // 默认选择第一项
                                            pay_money.setText("￥" + getMoney()[1]);
                                            pay_Choice1.setText(R.string.select_type_06);
                                            pay_Choice1_explain.setVisibility(View.GONE);

                                            pay_Choice1_item1.setText(R.string.select_item_05);
                                            pay_Choice1_item1.setPadding(15,5,15,5);
                                            pay_Choice1_item1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) { // 选择第一项
                                                    pay_Choice1_item1.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice1_item2.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice1_item1.setPadding(15,5,15,5);
                                                    pay_Choice1_item2.setPadding(15,5,15,5);
                                                    pay_Choice1_item1.setTextColor(getResources().getColor(R.color.white));
                                                    pay_Choice1_item2.setTextColor(getResources().getColor(R.color.color_grey_12));

                                                    Choice3_select = "0";
                                                    pay_money.setText("￥" + getMoney()[1]);
                                                }
                                            });

                                            pay_Choice1_item2.setText(R.string.select_item_06);
                                            pay_Choice1_item2.setPadding(15,5,15,5);
                                            pay_Choice1_item2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) { // 选择第二项
                                                    pay_Choice1_item1.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice1_item2.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice1_item1.setPadding(15,5,15,5);
                                                    pay_Choice1_item2.setPadding(15,5,15,5);
                                                    pay_Choice1_item1.setTextColor(getResources().getColor(R.color.color_grey_12));
                                                    pay_Choice1_item2.setTextColor(getResources().getColor(R.color.white));

                                                    Choice3_select = "1";
                                                    pay_money.setText("￥" + getMoney()[1]);
                                                }
                                            });

                                            pay_Choice2_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice3_layout.setVisibility(View.GONE);
                                        }
                                    } else if (type == 2) {
                                        if (maxindex == 0) { // 意外情况
                                            showToastLong(R.string.select_fail);
                                        } else if (maxindex == 1) {
                                            Choice3_select = "0";
                                            pay_money.setText("￥" + getMoney()[1]);
                                            pay_Choice1.setText(R.string.select_type_04);
                                            pay_Choice1_explain.setText(R.string.select_explain_03);
                                            pay_Choice1_item1.setText(R.string.select_item_07);
                                            pay_Choice1_item1.setPadding(15,5,15,5);
                                            pay_Choice1_item2.setVisibility(View.GONE);
                                            pay_Choice2_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice3_layout.setVisibility(View.GONE);
                                        } else if (maxindex == 2) {
                                            // The option is fixed here because these stages give
                                            // no choice in the dialog.
                                            Choice3_select = "1";
                                            pay_money.setText("￥" + getMoney()[1]);
                                            pay_Choice1_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice2_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice3_layout.setVisibility(View.GONE);

                                            // 直接跳转支付
                                            Intent Iwpay = new Intent(StageManagementActivity.this, PayActivity.class);
                                            try {
                                                Iwpay.putExtra("pay_product_monies", vds.getString(maxindex,"title"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            String[] mon = getMoney();
                                            Iwpay.putExtra("pay_product_rice_m", mon[2]);
                                            Iwpay.putExtra("pay_product_rice", mon[1]);
                                            Iwpay.putExtra("pay_product_id", mon[0]);
                                            Iwpay.putExtra("pay_p_id", packageid);
                                            Iwpay.putExtra("pay_index", maxindex);
                                            startActivity(Iwpay);
                                        } else if (maxindex == 3) {
                                            Choice3_select = "1";
                                            pay_money.setText("￥" + getMoney()[1]);
                                            pay_Choice1_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice2_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice3_layout.setVisibility(View.GONE);

                                            // 直接跳转支付
                                            Intent Iwpay = new Intent(StageManagementActivity.this, PayActivity.class);
                                            try {
                                                Iwpay.putExtra("pay_product_monies", vds.getString(maxindex,"title"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            String[] mon = getMoney();
                                            Iwpay.putExtra("pay_product_rice_m", mon[2]);
                                            Iwpay.putExtra("pay_product_rice", mon[1]);
                                            Iwpay.putExtra("pay_product_id", mon[0]);
                                            Iwpay.putExtra("pay_p_id", packageid);
                                            Iwpay.putExtra("pay_index", maxindex);
                                            startActivity(Iwpay);
                                        }

                                    } else if (type == 3) {
                                        if (maxindex == 0) { // 意外情况
                                            showToastLong(R.string.select_fail);
                                        } else if (maxindex == 1) {
                                            Choice3_select = "0";
                                            pay_money.setText("￥" + getMoney()[1]);
                                            pay_Choice1.setText(R.string.select_type_04);
                                            pay_Choice1_explain.setText(R.string.select_explain_03);
                                            pay_Choice1_item1.setText(R.string.select_item_07);
                                            pay_Choice1_item1.setPadding(15,5,15,5);
                                            pay_Choice1_item2.setVisibility(View.GONE);
                                            pay_Choice2_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice3_layout.setVisibility(View.GONE);
                                        } else if (maxindex == 2) {
                                            Choice3_select = "1";
                                            pay_money.setText("￥" + getMoney()[1]);
                                            pay_Choice1_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice2_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice3_layout.setVisibility(View.GONE);

                                            // 直接跳转支付
                                            Intent Iwpay = new Intent(StageManagementActivity.this, PayActivity.class);
                                            try {
                                                Iwpay.putExtra("pay_product_monies", vds.getString(maxindex,"title"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            String[] mon = getMoney();
                                            Iwpay.putExtra("pay_product_rice_m", mon[2]);
                                            Iwpay.putExtra("pay_product_rice", mon[1]);
                                            Iwpay.putExtra("pay_product_id", mon[0]);
                                            Iwpay.putExtra("pay_p_id", packageid);
                                            Iwpay.putExtra("pay_index", maxindex);
                                            startActivity(Iwpay);
                                        } else if (maxindex == 3) {
                                            Choice3_select = "1";
                                            pay_money.setText("￥" + getMoney()[1]);
                                            pay_Choice1_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice2_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice3_layout.setVisibility(View.GONE);

                                            // 直接跳转支付
                                            Intent Iwpay = new Intent(StageManagementActivity.this, PayActivity.class);
                                            try {
                                                Iwpay.putExtra("pay_product_monies", vds.getString(maxindex,"title"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            String[] mon = getMoney();
                                            Iwpay.putExtra("pay_product_rice_m", mon[2]);
                                            Iwpay.putExtra("pay_product_rice", mon[1]);
                                            Iwpay.putExtra("pay_product_id", mon[0]);
                                            Iwpay.putExtra("pay_p_id", packageid);
                                            Iwpay.putExtra("pay_index", maxindex);
                                            startActivity(Iwpay);
                                        }

                                    }

                                    // Gravity and content are set before show; the width is
                                    // applied afterwards through the window attributes.
                                    bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
                                    bottomDialog.setContentView(view);
                                    bottomDialog.show();
                                    //使dialog充满屏幕
                                    Display display = getWindowManager().getDefaultDisplay();
                                    WindowManager.LayoutParams lp = bottomDialog.getWindow().getAttributes();
                                    // Uses the full display width so the dialog spans the screen
                                    // at the bottom.
                                    lp.width = display.getWidth();//设置宽
                                    bottomDialog.getWindow().setAttributes(lp);

                                } else {
                                    showToast(R.string.net_error_4);
                                }
                            }
                            // Reached on every response path, error or success, so the wait dialog
                            // closes after any answer.
                            wait.dismiss();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 由类型、期数和各选项拼出价格键，从价格数据中取出对应金额
    private String Choice1_select="0"; // 接口返回的 sub
    private String Choice3_select="0"; // 付款选项 0 或 1
    private String Choice2_select="0"; // 仅一期时为1，否则为0
    /**
     * Builds the key as type, stage number (maxindex + 1), sub, Choice3_select and Choice2_select,
     * read from dialogVdo; for example type 2, maxindex 1, sub "3", "0", "0" gives "22300". A
     * value of 12345 becomes 12345 * 0.01 = 123.45, rounded to "123.45".
     */
    private String[] getMoney(){
        int maxst = maxindex + 1; // 分期
        String type_x_s_t = String.valueOf(type) + maxst + Choice1_select + Choice3_select + Choice2_select;

        String money = "";
        String money_r = "";
        try {
            // The raw string is kept unchanged for the third array slot.
            money = dialogVdo.getString(type_x_s_t); // 金额（分）
            // The response amount is in cents; multiplying by 0.01 gives yuan as a double, which
            // may carry tiny binary fractions.
            double moneyd = dialogVdo.getDouble(type_x_s_t)*0.01;
            BigDecimal b = new BigDecimal(moneyd);
            // Rounding to two decimals HALF_UP removes those fractions before display, so
            // 123.45000000000002 prints as "123.45".
            money_r = String.valueOf(b.setScale(2, BigDecimal.ROUND_HALF_UP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[] {type_x_s_t,money_r,money};// 分期type，金额元，金额分
    }

    /**
     * Draws one row per showList row with its title and its minprice turned from cents into yuan.
     */
    private class StageManagementAdapter extends BaseAdapter {
        private DataStore dataStore;

        private StageManagementAdapter(DataStore dataStore) {
            this.dataStore = dataStore;
        }

        @Override
        public int getCount() {
            return dataStore.rowCount();
        }

        @Override
        public Object getItem(int position) {
            // Returns the store's row object as it is; the list does not use it to draw rows.
            return dataStore.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since the rows carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StageManagementViewHolder holder;
            // A new row view is inflated only when the list has none to recycle; the holder saved
            // in its tag avoids repeated findViewById on reuse.
            if (convertView == null) {
                holder = new StageManagementViewHolder();
                // Inflated without a parent, so the row's own root layout parameters are not
                // applied against the list.
                convertView = LayoutInflater.from(StageManagementActivity.this).inflate(R.layout.stage_management_item_layout, null);
                holder.periodText = (TextView) convertView.findViewById(R.id.stage_management_period);
                holder.moneyText = (TextView) convertView.findViewById(R.id.stage_management_money);
                convertView.setTag(holder);
            } else {
                holder = (StageManagementViewHolder) convertView.getTag();
            }
            try {
                holder.periodText.setText(dataStore.getString(position, "title")); // 第一期
                // minprice is in cents; for example 80000 becomes 800.0 and then "800.00" after
                // rounding to two decimals.
                double moneyd = dataStore.getDouble(position, "minprice")*0.01;
                BigDecimal b = new BigDecimal(moneyd);
                String money_r = String.valueOf(b.setScale(2, BigDecimal.ROUND_HALF_UP));
                holder.moneyText.setText("￥" + money_r); // 如：¥800.00
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches the two text views of one row view.
         */
        class StageManagementViewHolder {
            TextView periodText;
            TextView moneyText;
        }
    }
}
