/*
 * Shows three tabs whose titles come from a JSON list in the launching Intent. For the selected
 * tab it calls the server's Pay getBaomingTaocan action and shows the returned rows, sorted by
 * sindex, in a RecyclerView. That response also fills shared fields (packageid, id, flag,
 * maxindex, sub and the description text) that showBottomDialog relies on, so a list fetch must
 * succeed before a payment dialog can open. showBottomDialog fetches a price table through
 * getProductprice and builds a bottom dialog whose option groups depend on the row's type and the
 * clicked index; option clicks set the three selector strings. getMoney joins type, index and
 * those selectors into a key that looks up the price, and the key, scaled amount and raw value go
 * to PayActivity as extras.
 */
package com.p244860950.yqz.staging;

import android.app.Dialog;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.application.BaseActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.JsonUtil;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.LearningInstallmentsAdapter;
import com.p244860950.yqz.found.CooperationWithSchoolActivity;
import com.p244860950.yqz.payactivate.PayActivity;

import java.math.BigDecimal;

/**
 * 学分期列表
 */
public class LearningInstallmentsActivity extends BaseActivity {
    /**
     * Holds one list for whichever tab is selected; after each successful response
     * getBaomingTaocan attaches a newly built adapter instead of updating the old one.
     */
    private RecyclerView recyclerView;
    /**
     * Tab labels for rows 0, 1 and 2 of mlist; each tab's position matches the mIndex value its
     * click sets, so li_01 always drives row 0, li_02 row 1 and li_03 row 2.
     */
    private TextView li_01, li_02, li_03;
    /**
     * Replaced on every successful fetch; it receives the sorted showList, the headimg string and
     * the CanBuy flag computed in the callback.
     */
    private LearningInstallmentsAdapter learningInstallmentsAdapter;
    /**
     * Row of mlist for the selected tab, 0 to 2. It starts at 0, so the first onResume fetch loads
     * row 0, and it also chooses the type read by showBottomDialog and getMoney.
     */
    private int mIndex = 0;
    /**
     * Rows parsed from the Intent's sta_levellist extra; each row is read for title, id and type.
     * It stays null when the extra is absent.
     */
    private DataStore mlist;
    /**
     * Progress dialog shared by both network calls; each call replaces it, and it is closed at the
     * end of the matching callback, in a catch block or in onDestroy.
     */
    private Dialog wait;
    /**
     * Package value from the last getBaomingTaocan response. Buying is blocked when it is non-zero
     * and differs from id, and the value -5 selects its own long toast.
     */
    private int packageid;
    /**
     * Set from the list response; showBottomDialog does nothing but show a toast unless it equals
     * 1, and because it starts at 0 a successful list fetch has to come first.
     */
    private int flag = 0;
    /**
     * Only this row index may open the payment dialog; any other index passed to showBottomDialog
     * ends in a toast.
     */
    private int maxindex = 0;
    /**
     * Payment options dialog, rebuilt on each successful price fetch and dismissed in onPause if
     * still showing.
     */
    private Dialog bottomDialog;
    /**
     * Filled from the des field of the list response and shown as the explanation line in every
     * variant of the payment dialog.
     */
    private String dialogText = "";
    /**
     * Id from the list response; it is sent as pid to getProductprice, passed to PayActivity as
     * pay_p_id and compared with packageid to decide whether buying is allowed.
     */
    private int id = 0;
    /**
     * Server string that becomes Choice1_select for indices 1 to 3, so it forms the third part of
     * the price key built in getMoney.
     */
    private String sub = "";

    @Override
    protected void initView() throws Exception {
        // Inflates the layout and wires the toolbar; the left and right buttons are both made
        // visible and share tabClickListener, which either finishes the activity or opens
        // CooperationWithSchoolActivity.
        setContentView(R.layout.activity_learning_installments);
        LinearLayout toolbar_left_btn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(tabClickListener);
        RelativeLayout toolbar_right_btn = (RelativeLayout) findViewById(R.id.toolbar_right_btn);
        toolbar_right_btn.setVisibility(View.VISIBLE);
        toolbar_right_btn.setOnClickListener(tabClickListener);
        TextView toolbar_right_btn_tv = (TextView) findViewById(R.id.toolbar_right_btn_tv);
        toolbar_right_btn_tv.setVisibility(View.VISIBLE);
        // TextView.setTextSize(float) takes scaled pixels, so this label follows the user's font
        // scale.
        toolbar_right_btn_tv.setTextSize(14);
        toolbar_right_btn_tv.setText(R.string.cooperation_with_the_school);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.learning_by_installments);
        // Only lookups here; the tabs get their titles and click listeners in initData, once the
        // level list has been parsed.
        li_01 = (TextView) findViewById(R.id.li_01);
        li_02 = (TextView) findViewById(R.id.li_02);
        li_03 = (TextView) findViewById(R.id.li_03);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // A default LinearLayoutManager lays the rows out vertically; the adapter itself is
        // attached later, once per fetch.
        LinearLayoutManager layoutmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutmanager);
    }

    @Override
    protected void initData() throws Exception {
        // Reads the level list that the launching screen passes as a JSON string; no network call
        // happens here, the first fetch is made in onResume.
        Intent intent = getIntent();
        if (intent.hasExtra("sta_levellist")) {
            // The JSON is expected to hold an array under the key list; each entry needs title, id
            // and type, which are read here, in getBaomingTaocan and in showBottomDialog.
            DataObject jsonStringToDataObject = JsonUtil.jsonStringToDataObject(intent.getStringExtra("sta_levellist"));
            mlist = jsonStringToDataObject.getDataStore("list");
            // Assumes at least three rows, one per tab, in the order given: row 0 labels li_01,
            // row 1 li_02 and row 2 li_03.
            li_01.setText(mlist.getString(0, "title"));
            li_02.setText(mlist.getString(1, "title"));
            li_03.setText(mlist.getString(2, "title"));
            // Tabs only become clickable when the extra exists, so without it the user cannot
            // switch rows.
            li_01.setOnClickListener(tabClickListener);
            li_02.setOnClickListener(tabClickListener);
            li_03.setOnClickListener(tabClickListener);
        }
    }

    /**
     * Shared by the two toolbar buttons and the three tabs and dispatched on the clicked view's
     * id. Each tab case restyles all three tabs, stores its row in mIndex and refetches the list.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.toolbar_right_btn:
                    startActivity(new Intent(LearningInstallmentsActivity.this, CooperationWithSchoolActivity.class));
                    break;
                // First tab selected: it gets white text and its selected image, while the other
                // two fall back to their own idle colours and images. mIndex must be set before
                // getBaomingTaocan runs, because the request reads mlist at mIndex to choose the
                // pid.
                case R.id.li_01:
                    li_01.setTextColor(getResources().getColor(R.color.white));
                    li_02.setTextColor(getResources().getColor(R.color.color_orange_15));
                    li_03.setTextColor(getResources().getColor(R.color.color_blue_09));
                    li_01.setBackgroundResource(R.mipmap.zuixin_selected);
                    li_02.setBackgroundResource(R.mipmap.zuire_noselected);
                    li_03.setBackgroundResource(R.mipmap.guanzhu_noselected);
                    mIndex = 0;
                    getBaomingTaocan();
                    break;
                // Second tab: same pattern with mIndex 1, so the next request sends the id stored
                // in row 1 of mlist.
                case R.id.li_02:
                    li_01.setTextColor(getResources().getColor(R.color.color_green_14));
                    li_02.setTextColor(getResources().getColor(R.color.white));
                    li_03.setTextColor(getResources().getColor(R.color.color_blue_09));
                    li_01.setBackgroundResource(R.mipmap.zuixin_noselected);
                    li_02.setBackgroundResource(R.mipmap.zuire_selected);
                    li_03.setBackgroundResource(R.mipmap.guanzhu_noselected);
                    mIndex = 1;
                    getBaomingTaocan();
                    break;
                // Third tab: mIndex 2. Clicking a tab that is already selected still sends a fresh
                // request, since the previous index is not compared.
                case R.id.li_03:
                    li_01.setTextColor(getResources().getColor(R.color.color_green_14));
                    li_02.setTextColor(getResources().getColor(R.color.color_orange_15));
                    li_03.setTextColor(getResources().getColor(R.color.white));
                    li_01.setBackgroundResource(R.mipmap.zuixin_noselected);
                    li_02.setBackgroundResource(R.mipmap.zuire_noselected);
                    li_03.setBackgroundResource(R.mipmap.guanzhu_selected);
                    mIndex = 2;
                    getBaomingTaocan();
                    break;
            }
        }
    };

    /**
     * Refetches the list for the current mIndex each time the activity comes to the front,
     * including the first start and the return from PayActivity or CooperationWithSchoolActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getBaomingTaocan();
    }

    @Override
    protected void onPause() {
        // Closes the payment dialog when another screen covers this one, for example after
        // PayActivity has been started, so it is not still open when the user comes back.
        super.onPause();
        if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Only the most recently created wait dialog is referenced, so that is the one closed here
        // before the activity goes away.
        super.onDestroy();
        if (null != wait) {
            wait.dismiss();
        }
    }

    /**
     * Loads the package list for the tab at mIndex and refreshes the shared state used by
     * showBottomDialog. It shows a wait dialog, sends pid, then in the callback branches on
     * serverError and isok; only isok 1 updates the fields and the list.
     */
    private void getBaomingTaocan() {
        // A new wait dialog is created on every call and stored in the shared field, replacing any
        // earlier one.
        wait = Utils.showWaitDialog(this);
        wait.show();
        try {
            HttpURLConnectionParam param = HttpURLConnectionParam.getInstance();

            DataObject vdt = new DataObject();
            // pid is the id of the selected level row; if mlist is null or this read throws, the
            // exception lands in the catch below, which closes the wait dialog.
            vdt.put("pid", mlist.getInt(mIndex, "id"));
            // Module Pay, action getBaomingTaocan; the reply arrives in the AppCallback as a
            // DataObject carrying serverError, isok and the payload fields.
            param.doRequest(this, "Pay", "getBaomingTaocan", vdt, new AppCallback() {
                @Override
                public void callBack(final DataObject vdo) throws Exception {
                    // The transport result is checked first: -10, -20 and -30 each map to their
                    // own net_error string, and any other value falls through to the isok check.
                    int servicesError = vdo.getInt("serverError");
                    if (servicesError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (servicesError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (servicesError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        // Application result: -1 and unknown values show fixed messages, 0 shows
                        // the server's msg text, and 1 carries the data.
                        int isok = vdo.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = vdo.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            // These fields outlive the callback; showBottomDialog, the pay button
                            // and getMoney read them later, so they hold the values of the last
                            // successful list fetch.
                            packageid = vdo.getInt("package");
                            String headImg = vdo.getString("headimg");
                            maxindex = vdo.getInt("maxindex");
                            id = vdo.getInt("id");
                            flag = vdo.getInt("flag");//是否可以购买当前课程
                            dialogText = vdo.getString("des");//描述
                            sub = vdo.getString("sub");
                            // CanBuy is false exactly when packageid is non-zero and not equal to
                            // id: packageid 0 with id 9 allows buying, packageid 9 with id 9
                            // allows it, packageid 4 with id 9 blocks it.
                            boolean CanBuy = true;
                            if (packageid != 0 && packageid != id) {
                                CanBuy = false;
                                // -5 is the only mismatch that triggers a toast at load time;
                                // other mismatches only show select_error later, when a pay path
                                // is taken in showBottomDialog.
                                if (packageid == -5) {
                                    showToastLong(R.string.select_error_01);
                                }
                            }
                            // Rows are ordered by their sindex field before display; the adapter
                            // receives this activity, the sorted rows, the headimg string and
                            // CanBuy.
                            DataStore showList = vdo.getDataStore("showList");
                            showList = showList.sort("sindex");
                            learningInstallmentsAdapter = new LearningInstallmentsAdapter(LearningInstallmentsActivity.this, showList, headImg, CanBuy);
                            recyclerView.setAdapter(learningInstallmentsAdapter);
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                    // Closes the wait dialog on every response path that finishes without
                    // throwing, including all the error toasts above.
                    wait.cancel();
                }
            });
        } catch (Exception e) {
            // Reached when building or sending the request throws; the wait dialog is closed here
            // as well so it does not stay on screen.
            e.printStackTrace();
            wait.cancel();
        }
    }

    /**
     * 支付方式
     */
    private DataObject dialogVdo = new DataObject();
    /**
     * Three selector strings that getMoney joins into the price key in the order Choice1, Choice3,
     * Choice2. Each branch of showBottomDialog resets them before showing options, and option
     * clicks overwrite them.
     */
    private String Choice1_select = "1";
    private String Choice2_select = "0";
    private String Choice3_select = "0";

    /**
     * Opens the payment options for the row at index; money is passed through unchanged to
     * PayActivity. It needs flag 1 and index equal to maxindex, then fetches the price table and
     * builds a dialog whose options depend on the selected tab's type (1, 2 or 3) and on index (0
     * to 3).
     */
    public void showBottomDialog(final int index, final String money) {
        // flag comes from the last list response; the fixed message at the bottom of this method
        // is shown when it is not 1.
        if (flag == 1) {
            // Only the row at maxindex may continue; for example with maxindex 1, tapping index 0
            // or 2 shows the message instead.
            if (index == maxindex) {
                wait = Utils.showWaitDialog(this);
                wait.show();
                try {
                    HttpURLConnectionParam param = HttpURLConnectionParam.getInstance();
                    DataObject vdt = new DataObject();
                    // Sends the id from the last list response, not the level row id that
                    // getBaomingTaocan sends as its pid.
                    vdt.put("pid", id);
                    param.doRequest(this, "Pay", "getProductprice", vdt, new AppCallback() {
                        @Override
                        public void callBack(final DataObject vdo) throws Exception {
                            // type comes from the selected level row and chooses the branch below;
                            // a value outside 1 to 3 leaves every option unconfigured while the
                            // dialog is still built and shown.
                            int type = mlist.getInt(mIndex, "type");
                            int servicesError = vdo.getInt("serverError");
                            if (servicesError == -10) {
                                showToast(R.string.net_error_5);
                            } else if (servicesError == -20) {
                                showToast(R.string.net_error_1);
                            } else if (servicesError == -30) {
                                showToast(R.string.net_error_2);
                            } else {
                                int isok = vdo.getInt("isok");
                                if (isok == -1) {
                                    showToast(R.string.net_error_3);
                                } else if (isok == 0) {
                                    String msg = vdo.getString("msg");
                                    showToast(msg);
                                } else if (isok == 1) {
                                    // The response minus isok and msg is kept as dialogVdo;
                                    // getMoney looks prices up in it by key, so its entries must
                                    // be named like the keys getMoney builds.
                                    vdo.remove("isok");
                                    vdo.remove("msg");
                                    dialogVdo = vdo;

                                    // A new dialog and view are built for every price fetch; the
                                    // translucent no-title style together with the bottom gravity
                                    // set below places it at the foot of the screen.
                                    bottomDialog = new Dialog(LearningInstallmentsActivity.this, R.style.learn_translucent_NoTitle);
                                    View view = getLayoutInflater().inflate(R.layout.dialog_payment_options_layout, null);
                                    TextView pay_explain = (TextView) view.findViewById(R.id.pay_explain);//说明
                                    // Same description text for every type and index.
                                    pay_explain.setText(dialogText);

                                    // Three option groups, each a title plus two selectable items;
                                    // the branches below decide which groups appear and what each
                                    // item writes into the selector strings.
                                    LinearLayout pay_Choice1_layout = (LinearLayout) view.findViewById(R.id.pay_Choice1_layout);
                                    TextView pay_Choice1 = (TextView) view.findViewById(R.id.pay_Choice1);//标题
                                    TextView pay_Choice1_item1 = (TextView) view.findViewById(R.id.pay_Choice1_item1);
                                    TextView pay_Choice1_item2 = (TextView) view.findViewById(R.id.pay_Choice1_item2);
                                    TextView pay_Choice1_explain = (TextView) view.findViewById(R.id.pay_Choice1_explain);

                                    LinearLayout pay_Choice2_layout = (LinearLayout) view.findViewById(R.id.pay_Choice2_layout);
                                    TextView pay_Choice2 = (TextView) view.findViewById(R.id.pay_Choice2);//标题
                                    TextView pay_Choice2_item1 = (TextView) view.findViewById(R.id.pay_Choice2_item1);
                                    TextView pay_Choice2_item2 = (TextView) view.findViewById(R.id.pay_Choice2_item2);

                                    LinearLayout pay_Choice3_layout = (LinearLayout) view.findViewById(R.id.pay_Choice3_layout);
                                    TextView pay_Choice3 = (TextView) view.findViewById(R.id.pay_Choice3);//标题
                                    TextView pay_Choice3_item1 = (TextView) view.findViewById(R.id.pay_Choice3_item1);
                                    TextView pay_Choice3_item2 = (TextView) view.findViewById(R.id.pay_Choice3_item2);

                                    // Declared final because the option listeners rewrite it with
                                    // the recalculated amount each time a choice changes.
                                    final TextView pay_money = (TextView) view.findViewById(R.id.pay_money);//支付金额
                                    TextView pay_topay = (TextView) view.findViewById(R.id.pay_topay);//去支付按钮
                                    // The pay button repeats the CanBuy test at click time with
                                    // the current packageid and id, showing select_error_01 for -5
                                    // and select_error for any other mismatch.
                                    pay_topay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (packageid != 0 && packageid != id) {
                                                if (packageid == -5) {
                                                    showToastLong(R.string.select_error_01);
                                                } else {
                                                    showToastLong(R.string.select_error);
                                                }
                                            } else {
                                                // The extras are computed at click time, so they
                                                // reflect the latest option clicks rather than the
                                                // defaults set when the dialog was built.
                                                Intent intent = new Intent(LearningInstallmentsActivity.this, PayActivity.class);
                                                intent.putExtra("pay_product_monies", money);
                                                // strs[0] is the price key, strs[1] the scaled
                                                // amount shown in pay_money and strs[2] the raw
                                                // table value; they go to pay_product_id,
                                                // pay_product_rice and pay_product_rice_m
                                                // respectively.
                                                String[] strs = getMoney(index);
                                                intent.putExtra("pay_product_rice_m", strs[2]);
                                                intent.putExtra("pay_product_rice", strs[1]);
                                                intent.putExtra("pay_product_id", strs[0]);
                                                intent.putExtra("pay_p_id", id);
                                                intent.putExtra("pay_index", index);
                                                startActivity(intent);
                                            }
                                        }
                                    });

                                    // Type 1 offers the fullest set of choices for index 0 and a
                                    // single group for indices 1 to 3.
                                    if (type == 1) {
                                        // Defaults are Choice1 1, Choice2 0 and Choice3 0, so the
                                        // first amount shown for type 1 uses key 11100: type 1,
                                        // index+1 = 1, then 1, 0, 0.
                                        if (index == 0) {
                                            Choice1_select = "1";
                                            Choice2_select = "0";
                                            Choice3_select = "0";
                                            pay_money.setText("￥" + getMoney(index)[1]);
                                            pay_Choice1.setText(R.string.select_type_01);
                                            pay_Choice1_explain.setText(R.string.select_explain_01);

                                            pay_Choice1_item1.setText(R.string.select_item_01);
                                            pay_Choice1_item1.setPadding(15, 5, 15, 5);
                                            // Picks the first item of group 1: highlights it,
                                            // greys the second, restores select_explain_01 and
                                            // sets Choice1 to 1. Padding is reapplied after each
                                            // background change because setting a background
                                            // resource can replace a view's padding with the
                                            // drawable's own.
                                            pay_Choice1_item1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    pay_Choice1_item1.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice1_item2.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice1_item1.setPadding(15, 5, 15, 5);
                                                    pay_Choice1_item2.setPadding(15, 5, 15, 5);
                                                    pay_Choice1_item1.setTextColor(getResources().getColor(R.color.white));
                                                    pay_Choice1_item2.setTextColor(getResources().getColor(R.color.color_grey_12));
                                                    pay_Choice1_explain.setText(R.string.select_explain_01);

                                                    Choice1_select = "1";
                                                    pay_money.setText("￥" + getMoney(index)[1]);
                                                }
                                            });

                                            pay_Choice1_item2.setText(R.string.select_item_02);
                                            pay_Choice1_item2.setPadding(15, 5, 15, 5);
                                            // The second item of group 1 sets Choice1 to 2; with
                                            // Choice2 and Choice3 still 0 the key becomes 11200.
                                            pay_Choice1_item2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    pay_Choice1_item1.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice1_item2.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice1_item1.setPadding(15, 5, 15, 5);
                                                    pay_Choice1_item2.setPadding(15, 5, 15, 5);
                                                    pay_Choice1_item1.setTextColor(getResources().getColor(R.color.color_grey_12));
                                                    pay_Choice1_item2.setTextColor(getResources().getColor(R.color.white));
                                                    pay_Choice1_explain.setText(R.string.select_explain_02);

                                                    Choice1_select = "2";
                                                    pay_money.setText("￥" + getMoney(index)[1]);
                                                }
                                            });

                                            // Group 2 is visible for index 0; its two items toggle
                                            // whether group 3 appears.
                                            pay_Choice2_layout.setVisibility(View.VISIBLE);
                                            pay_Choice2.setText(R.string.select_type_02);
                                            pay_Choice2_item1.setText(R.string.select_item_03);
                                            pay_Choice2_item1.setPadding(15, 5, 15, 5);
                                            // Choosing the first group 2 item sets Choice2 to 0,
                                            // hides group 3 and resets Choice3 to 0, so a group 3
                                            // choice made earlier cannot leak into the key.
                                            pay_Choice2_item1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    pay_Choice2_item1.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice2_item2.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice2_item1.setPadding(15, 5, 15, 5);
                                                    pay_Choice2_item2.setPadding(15, 5, 15, 5);
                                                    pay_Choice2_item1.setTextColor(getResources().getColor(R.color.white));
                                                    pay_Choice2_item2.setTextColor(getResources().getColor(R.color.color_grey_12));

                                                    Choice2_select = "0";
                                                    pay_Choice3_layout.setVisibility(View.INVISIBLE);
                                                    Choice3_select = "0";
                                                    pay_money.setText("￥" + getMoney(index)[1]);
                                                }
                                            });
                                            pay_Choice2_item2.setText(R.string.select_item_04);
                                            pay_Choice2_item2.setPadding(15, 5, 15, 5);
                                            // Choosing the second group 2 item sets Choice2 to 1
                                            // and shows group 3 with its first item highlighted
                                            // and Choice3 reset to 0; with Choice1 1 the key
                                            // becomes 11101.
                                            pay_Choice2_item2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    pay_Choice2_item1.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice2_item2.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice2_item1.setPadding(15, 5, 15, 5);
                                                    pay_Choice2_item2.setPadding(15, 5, 15, 5);
                                                    pay_Choice2_item1.setTextColor(getResources().getColor(R.color.color_grey_12));
                                                    pay_Choice2_item2.setTextColor(getResources().getColor(R.color.white));

                                                    Choice2_select = "1";
                                                    pay_Choice3_layout.setVisibility(View.VISIBLE);
                                                    pay_Choice3_item1.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice3_item2.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice3_item1.setPadding(15, 5, 15, 5);
                                                    pay_Choice3_item2.setPadding(15, 5, 15, 5);
                                                    pay_Choice3_item1.setTextColor(getResources().getColor(R.color.white));
                                                    pay_Choice3_item2.setTextColor(getResources().getColor(R.color.color_grey_12));
                                                    Choice3_select = "0";
                                                    pay_money.setText("￥" + getMoney(index)[1]);
                                                }
                                            });

                                            // Group 3's items only matter while Choice2 is 1,
                                            // because group 3 is hidden and Choice3 reset whenever
                                            // the first group 2 item is picked.
                                            pay_Choice3.setText(R.string.select_type_03);
                                            pay_Choice3_item1.setText(R.string.select_item_05);
                                            pay_Choice3_item1.setPadding(15, 5, 15, 5);
                                            // First group 3 item: Choice3 0; with Choice1 1 and
                                            // Choice2 1 the key is 11101.
                                            pay_Choice3_item1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    pay_Choice3_item1.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice3_item2.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice3_item1.setPadding(15, 5, 15, 5);
                                                    pay_Choice3_item2.setPadding(15, 5, 15, 5);
                                                    pay_Choice3_item1.setTextColor(getResources().getColor(R.color.white));
                                                    pay_Choice3_item2.setTextColor(getResources().getColor(R.color.color_grey_12));

                                                    Choice3_select = "0";
                                                    pay_money.setText("￥" + getMoney(index)[1]);
                                                }
                                            });
                                            pay_Choice3_item2.setText(R.string.select_item_06);
                                            pay_Choice3_item2.setPadding(15, 5, 15, 5);
                                            // Second group 3 item: Choice3 1, giving key 11111
                                            // under the same choices.
                                            pay_Choice3_item2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    pay_Choice3_item1.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice3_item2.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice3_item1.setPadding(15, 5, 15, 5);
                                                    pay_Choice3_item2.setPadding(15, 5, 15, 5);
                                                    pay_Choice3_item1.setTextColor(getResources().getColor(R.color.color_grey_12));
                                                    pay_Choice3_item2.setTextColor(getResources().getColor(R.color.white));

                                                    Choice3_select = "1";
                                                    pay_money.setText("￥" + getMoney(index)[1]);
                                                }
                                            });
                                        } else if (index == 1) {
                                            // Index 1 takes Choice1 from sub and offers no choice:
                                            // one fixed item, with no click listener set here. For
                                            // illustration, a sub of 5 gives key 12500.
                                            Choice1_select = sub;
                                            Choice2_select = "0";
                                            Choice3_select = "0";
                                            pay_money.setText("￥" + getMoney(index)[1]);
                                            pay_Choice1.setText(R.string.select_type_04);
                                            pay_Choice1_explain.setText(R.string.select_explain_03);
                                            pay_Choice1_item1.setText(R.string.select_item_07);
                                            pay_Choice1_item1.setPadding(15, 5, 15, 5);
                                            pay_Choice1_item2.setVisibility(View.GONE);
                                            // INVISIBLE keeps group 2's space in the layout, while
                                            // GONE removes group 3 from it entirely.
                                            pay_Choice2_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice3_layout.setVisibility(View.GONE);
                                        } else if (index == 2) {
                                            // Index 2 reuses group 1's two items to set Choice3
                                            // instead of Choice1, so the key changes only in the
                                            // part after sub; Choice1 stays sub.
                                            Choice1_select = sub;
                                            Choice2_select = "0";
                                            Choice3_select = "0";
                                            pay_money.setText("￥" + getMoney(index)[1]);
                                            pay_Choice1.setText(R.string.select_type_05);
                                            pay_Choice1_explain.setVisibility(View.GONE);
                                            pay_Choice1_item1.setText(R.string.select_item_05);
                                            pay_Choice1_item1.setPadding(15, 5, 15, 5);
                                            // First item: Choice3 0; for example type 1, index 2
                                            // and a sub of 5 give 13500.
                                            pay_Choice1_item1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    pay_Choice1_item1.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice1_item2.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice1_item1.setPadding(15, 5, 15, 5);
                                                    pay_Choice1_item2.setPadding(15, 5, 15, 5);
                                                    pay_Choice1_item1.setTextColor(getResources().getColor(R.color.white));
                                                    pay_Choice1_item2.setTextColor(getResources().getColor(R.color.color_grey_12));

                                                    Choice3_select = "0";
                                                    pay_money.setText("￥" + getMoney(index)[1]);
                                                }
                                            });
                                            pay_Choice1_item2.setText(R.string.select_item_06);
                                            pay_Choice1_item2.setPadding(15, 5, 15, 5);
                                            // Second item: Choice3 1, giving 13510 for the same
                                            // values.
                                            pay_Choice1_item2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    pay_Choice1_item1.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice1_item2.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice1_item1.setPadding(15, 5, 15, 5);
                                                    pay_Choice1_item2.setPadding(15, 5, 15, 5);
                                                    pay_Choice1_item1.setTextColor(getResources().getColor(R.color.color_grey_12));
                                                    pay_Choice1_item2.setTextColor(getResources().getColor(R.color.white));

                                                    Choice3_select = "1";
                                                    pay_money.setText("￥" + getMoney(index)[1]);
                                                }
                                            });
                                            pay_Choice2_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice3_layout.setVisibility(View.GONE);
                                        } else if (index == 3) {
                                            // Index 3 matches index 2 except for the group title;
                                            // the key's second part becomes 4, for example 14500
                                            // or 14510 with a sub of 5.
                                            Choice1_select = sub;
                                            Choice2_select = "0";
                                            Choice3_select = "0";
                                            pay_money.setText("￥" + getMoney(index)[1]);
                                            pay_Choice1.setText(R.string.select_type_06);
                                            pay_Choice1_explain.setVisibility(View.GONE);
                                            pay_Choice1_item1.setText(R.string.select_item_05);
                                            pay_Choice1_item1.setPadding(15, 5, 15, 5);
                                            pay_Choice1_item1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    pay_Choice1_item1.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice1_item2.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice1_item1.setPadding(15, 5, 15, 5);
                                                    pay_Choice1_item2.setPadding(15, 5, 15, 5);
                                                    pay_Choice1_item1.setTextColor(getResources().getColor(R.color.white));
                                                    pay_Choice1_item2.setTextColor(getResources().getColor(R.color.color_grey_12));

                                                    Choice3_select = "0";
                                                    pay_money.setText("￥" + getMoney(index)[1]);
                                                }
                                            });
                                            pay_Choice1_item2.setText(R.string.select_item_06);
                                            pay_Choice1_item2.setPadding(15, 5, 15, 5);
                                            pay_Choice1_item2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    pay_Choice1_item1.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice1_item2.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice1_item1.setPadding(15, 5, 15, 5);
                                                    pay_Choice1_item2.setPadding(15, 5, 15, 5);
                                                    pay_Choice1_item1.setTextColor(getResources().getColor(R.color.color_grey_12));
                                                    pay_Choice1_item2.setTextColor(getResources().getColor(R.color.white));

                                                    Choice3_select = "1";
                                                    pay_money.setText("￥" + getMoney(index)[1]);
                                                }
                                            });
                                            pay_Choice2_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice3_layout.setVisibility(View.GONE);
                                        }
                                    } else if (type == 2) {
                                        // Type 2, index 0, mirrors type 1 except that group 3 is
                                        // never shown and group 2's second item sets both Choice2
                                        // and Choice3 to 1.
                                        if (index == 0) {
                                            Choice1_select = "1";
                                            Choice2_select = "0";
                                            Choice3_select = "0";
                                            pay_money.setText("￥" + getMoney(index)[1]);
                                            pay_Choice1.setText(R.string.select_type_01);
                                            pay_Choice1_explain.setText(R.string.select_explain_01);

                                            pay_Choice1_item1.setText(R.string.select_item_01);
                                            pay_Choice1_item1.setPadding(15, 5, 15, 5);
                                            pay_Choice1_item1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    pay_Choice1_item1.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice1_item2.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice1_item1.setPadding(15, 5, 15, 5);
                                                    pay_Choice1_item2.setPadding(15, 5, 15, 5);
                                                    pay_Choice1_item1.setTextColor(getResources().getColor(R.color.white));
                                                    pay_Choice1_item2.setTextColor(getResources().getColor(R.color.color_grey_12));
                                                    pay_Choice1_explain.setText(R.string.select_explain_01);

                                                    Choice1_select = "1";
                                                    pay_money.setText("￥" + getMoney(index)[1]);
                                                }
                                            });

                                            pay_Choice1_item2.setText(R.string.select_item_02);
                                            pay_Choice1_item2.setPadding(15, 5, 15, 5);
                                            pay_Choice1_item2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    pay_Choice1_item1.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice1_item2.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice1_item1.setPadding(15, 5, 15, 5);
                                                    pay_Choice1_item2.setPadding(15, 5, 15, 5);
                                                    pay_Choice1_item1.setTextColor(getResources().getColor(R.color.color_grey_12));
                                                    pay_Choice1_item2.setTextColor(getResources().getColor(R.color.white));
                                                    pay_Choice1_explain.setText(R.string.select_explain_02);

                                                    Choice1_select = "2";
                                                    pay_money.setText("￥" + getMoney(index)[1]);
                                                }
                                            });

                                            pay_Choice2_layout.setVisibility(View.VISIBLE);
                                            pay_Choice2.setText(R.string.select_type_02);
                                            pay_Choice2_item1.setText(R.string.select_item_03);
                                            pay_Choice2_item1.setPadding(15, 5, 15, 5);
                                            pay_Choice2_item1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    pay_Choice2_item1.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice2_item2.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice2_item1.setPadding(15, 5, 15, 5);
                                                    pay_Choice2_item2.setPadding(15, 5, 15, 5);
                                                    pay_Choice2_item1.setTextColor(getResources().getColor(R.color.white));
                                                    pay_Choice2_item2.setTextColor(getResources().getColor(R.color.color_grey_12));

                                                    // The first group 2 item resets both selectors to 0;
                                                    // with Choice1 1 the key is 21100.
                                                    Choice2_select = "0";
                                                    Choice3_select = "0";
                                                    pay_money.setText("￥" + getMoney(index)[1]);
                                                }
                                            });
                                            pay_Choice2_item2.setText(R.string.select_item_04);
                                            pay_Choice2_item2.setPadding(15, 5, 15, 5);
                                            pay_Choice2_item2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    pay_Choice2_item1.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice2_item2.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice2_item1.setPadding(15, 5, 15, 5);
                                                    pay_Choice2_item2.setPadding(15, 5, 15, 5);
                                                    pay_Choice2_item1.setTextColor(getResources().getColor(R.color.color_grey_12));
                                                    pay_Choice2_item2.setTextColor(getResources().getColor(R.color.white));

                                                    // The second item sets both to 1, so with Choice1 1
                                                    // the key is 21111; Choice3 follows Choice2 here
                                                    // because group 3 is not shown for this type.
                                                    Choice2_select = "1";
                                                    Choice3_select = "1";
                                                    pay_money.setText("￥" + getMoney(index)[1]);
                                                }
                                            });
                                            pay_Choice3_layout.setVisibility(View.GONE);
                                        } else if (index == 1) {
                                            // Index 1 for type 2 uses the same single-item layout
                                            // as type 1, index 1; with a sub of 5 the key is
                                            // 22500.
                                            Choice1_select = sub;
                                            Choice2_select = "0";
                                            Choice3_select = "0";
                                            pay_money.setText("￥" + getMoney(index)[1]);
                                            pay_Choice1.setText(R.string.select_type_04);
                                            pay_Choice1_explain.setText(R.string.select_explain_03);
                                            pay_Choice1_item1.setText(R.string.select_item_07);
                                            pay_Choice1_item1.setPadding(15, 5, 15, 5);
                                            pay_Choice1_item2.setVisibility(View.GONE);
                                            pay_Choice2_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice3_layout.setVisibility(View.GONE);
                                        } else if (index == 2) {
                                            // Indices 2 and 3 for type 2 show no choices: Choice3
                                            // is fixed at 1, every group is hidden, and the
                                            // purchase check and PayActivity launch run at once
                                            // inside the callback instead of on a button press.
                                            // With a sub of 5 the key is 23510.
                                            Choice1_select = sub;
                                            Choice2_select = "0";
                                            Choice3_select = "1";
                                            pay_money.setText("￥" + getMoney(index)[1]);
                                            pay_Choice1_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice2_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice3_layout.setVisibility(View.GONE);
                                            // Same rule as the pay button: blocked when packageid
                                            // is non-zero and differs from id, with the -5 case
                                            // getting its own message.
                                            if (packageid != 0 && packageid != id) {
                                                if (packageid == -5) {
                                                    showToastLong(R.string.select_error_01);
                                                } else {
                                                    showToastLong(R.string.select_error);
                                                }
                                            } else {
                                                // PayActivity is started before the dialog below is
                                                // shown; onPause dismisses the dialog if it is still
                                                // showing once this activity is covered.
                                                Intent intent = new Intent(LearningInstallmentsActivity.this, PayActivity.class);
                                                intent.putExtra("pay_product_monies", money);
                                                String[] strs = getMoney(index);
                                                intent.putExtra("pay_product_rice_m", strs[2]);
                                                intent.putExtra("pay_product_rice", strs[1]);
                                                intent.putExtra("pay_product_id", strs[0]);
                                                intent.putExtra("pay_p_id", id);
                                                intent.putExtra("pay_index", index);
                                                startActivity(intent);
                                            }
                                        } else if (index == 3) {
                                            // Index 3 repeats index 2 with index+1 = 4 in the key,
                                            // for example 24510 for a sub of 5.
                                            Choice1_select = sub;
                                            Choice2_select = "0";
                                            Choice3_select = "1";
                                            pay_money.setText("￥" + getMoney(index)[1]);
                                            pay_Choice1_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice2_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice3_layout.setVisibility(View.GONE);
                                            if (packageid != 0 && packageid != id) {
                                                if (packageid == -5) {
                                                    showToastLong(R.string.select_error_01);
                                                } else {
                                                    showToastLong(R.string.select_error);
                                                }
                                            } else {
                                                Intent intent = new Intent(LearningInstallmentsActivity.this, PayActivity.class);
                                                intent.putExtra("pay_product_monies", money);
                                                String[] strs = getMoney(index);
                                                intent.putExtra("pay_product_rice_m", strs[2]);
                                                intent.putExtra("pay_product_rice", strs[1]);
                                                intent.putExtra("pay_product_id", strs[0]);
                                                intent.putExtra("pay_p_id", id);
                                                intent.putExtra("pay_index", index);
                                                startActivity(intent);
                                            }
                                        }
                                    } else if (type == 3) {
                                        // Type 3 repeats type 2 line for line, so its keys differ
                                        // only in the leading 3, for example 31100 for the index 0
                                        // defaults.
                                        if (index == 0) {
                                            Choice1_select = "1";
                                            Choice2_select = "0";
                                            Choice3_select = "0";
                                            pay_money.setText("￥" + getMoney(index)[1]);
                                            pay_Choice1.setText(R.string.select_type_01);
                                            pay_Choice1_explain.setText(R.string.select_explain_01);

                                            pay_Choice1_item1.setText(R.string.select_item_01);
                                            pay_Choice1_item1.setPadding(15, 5, 15, 5);
                                            pay_Choice1_item1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    pay_Choice1_item1.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice1_item2.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice1_item1.setPadding(15, 5, 15, 5);
                                                    pay_Choice1_item2.setPadding(15, 5, 15, 5);
                                                    pay_Choice1_item1.setTextColor(getResources().getColor(R.color.white));
                                                    pay_Choice1_item2.setTextColor(getResources().getColor(R.color.color_grey_12));
                                                    pay_Choice1_explain.setText(R.string.select_explain_01);

                                                    Choice1_select = "1";
                                                    pay_money.setText("￥" + getMoney(index)[1]);
                                                }
                                            });

                                            pay_Choice1_item2.setText(R.string.select_item_02);
                                            pay_Choice1_item2.setPadding(15, 5, 15, 5);
                                            pay_Choice1_item2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    pay_Choice1_item1.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice1_item2.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice1_item1.setPadding(15, 5, 15, 5);
                                                    pay_Choice1_item2.setPadding(15, 5, 15, 5);
                                                    pay_Choice1_item1.setTextColor(getResources().getColor(R.color.color_grey_12));
                                                    pay_Choice1_item2.setTextColor(getResources().getColor(R.color.white));
                                                    pay_Choice1_explain.setText(R.string.select_explain_02);

                                                    Choice1_select = "2";
                                                    pay_money.setText("￥" + getMoney(index)[1]);
                                                }
                                            });

                                            pay_Choice2_layout.setVisibility(View.VISIBLE);
                                            pay_Choice2.setText(R.string.select_type_02);
                                            pay_Choice2_item1.setText(R.string.select_item_03);
                                            pay_Choice2_item1.setPadding(15, 5, 15, 5);
                                            pay_Choice2_item1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    pay_Choice2_item1.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice2_item2.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice2_item1.setPadding(15, 5, 15, 5);
                                                    pay_Choice2_item2.setPadding(15, 5, 15, 5);
                                                    pay_Choice2_item1.setTextColor(getResources().getColor(R.color.white));
                                                    pay_Choice2_item2.setTextColor(getResources().getColor(R.color.color_grey_12));

                                                    Choice2_select = "0";
                                                    Choice3_select = "0";
                                                    pay_money.setText("￥" + getMoney(index)[1]);
                                                }
                                            });
                                            pay_Choice2_item2.setText(R.string.select_item_04);
                                            pay_Choice2_item2.setPadding(15, 5, 15, 5);
                                            pay_Choice2_item2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    pay_Choice2_item1.setBackgroundResource(R.drawable.corners_grey_white_5dp);
                                                    pay_Choice2_item2.setBackgroundResource(R.drawable.corners_orange14_orange14_5dp);
                                                    pay_Choice2_item1.setPadding(15, 5, 15, 5);
                                                    pay_Choice2_item2.setPadding(15, 5, 15, 5);
                                                    pay_Choice2_item1.setTextColor(getResources().getColor(R.color.color_grey_12));
                                                    pay_Choice2_item2.setTextColor(getResources().getColor(R.color.white));

                                                    Choice2_select = "1";
                                                    Choice3_select = "1";
                                                    pay_money.setText("￥" + getMoney(index)[1]);
                                                }
                                            });
                                            pay_Choice3_layout.setVisibility(View.GONE);
                                        } else if (index == 1) {
                                            Choice1_select = sub;
                                            Choice2_select = "0";
                                            Choice3_select = "0";
                                            pay_money.setText("￥" + getMoney(index)[1]);
                                            pay_Choice1.setText(R.string.select_type_04);
                                            pay_Choice1_explain.setText(R.string.select_explain_03);
                                            pay_Choice1_item1.setText(R.string.select_item_07);
                                            pay_Choice1_item1.setPadding(15, 5, 15, 5);
                                            pay_Choice1_item2.setVisibility(View.GONE);
                                            pay_Choice2_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice3_layout.setVisibility(View.GONE);
                                        } else if (index == 2) {
                                            // Type 3, index 2: immediate launch as for type 2,
                                            // with a key such as 33510 for a sub of 5.
                                            Choice1_select = sub;
                                            Choice2_select = "0";
                                            Choice3_select = "1";
                                            pay_money.setText("￥" + getMoney(index)[1]);
                                            pay_Choice1_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice2_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice3_layout.setVisibility(View.GONE);
                                            if (packageid != 0 && packageid != id) {
                                                if (packageid == -5) {
                                                    showToastLong(R.string.select_error_01);
                                                } else {
                                                    showToastLong(R.string.select_error);
                                                }
                                            } else {
                                                Intent intent = new Intent(LearningInstallmentsActivity.this, PayActivity.class);
                                                intent.putExtra("pay_product_monies", money);
                                                String[] strs = getMoney(index);
                                                intent.putExtra("pay_product_rice_m", strs[2]);
                                                intent.putExtra("pay_product_rice", strs[1]);
                                                intent.putExtra("pay_product_id", strs[0]);
                                                intent.putExtra("pay_p_id", id);
                                                intent.putExtra("pay_index", index);
                                                startActivity(intent);
                                            }
                                        } else if (index == 3) {
                                            // Type 3, index 3: same immediate launch, key such as
                                            // 34510 for a sub of 5.
                                            Choice1_select = sub;
                                            Choice2_select = "0";
                                            Choice3_select = "1";
                                            pay_money.setText("￥" + getMoney(index)[1]);
                                            pay_Choice1_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice2_layout.setVisibility(View.INVISIBLE);
                                            pay_Choice3_layout.setVisibility(View.GONE);
                                            if (packageid != 0 && packageid != id) {
                                                if (packageid == -5) {
                                                    showToastLong(R.string.select_error_01);
                                                } else {
                                                    showToastLong(R.string.select_error);
                                                }
                                            } else {
                                                Intent intent = new Intent(LearningInstallmentsActivity.this, PayActivity.class);
                                                intent.putExtra("pay_product_monies", money);
                                                String[] strs = getMoney(index);
                                                intent.putExtra("pay_product_rice_m", strs[2]);
                                                intent.putExtra("pay_product_rice", strs[1]);
                                                intent.putExtra("pay_product_id", strs[0]);
                                                intent.putExtra("pay_p_id", id);
                                                intent.putExtra("pay_index", index);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                    // Bottom gravity, then the content view, then show; the width
                                    // is adjusted only after show, through the window attributes
                                    // below.
                                    bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
                                    bottomDialog.setContentView(view);
                                    bottomDialog.show();
                                    // Uses the default display's width in pixels; the height keeps
                                    // whatever the style and layout give.
                                    Display d = getWindowManager().getDefaultDisplay();
                                    WindowManager.LayoutParams p = bottomDialog.getWindow().getAttributes();  //获取对话框当前的参数值
                                    p.width = d.getWidth();    //宽度设置为屏幕
                                    bottomDialog.getWindow().setAttributes(p);     //设置生效
                                } else {
                                    // isok values other than -1, 0 and 1 fall here.
                                    showToast(R.string.net_error_4);
                                }
                            }
                            // Closes the wait dialog after any response that does not throw,
                            // whether or not a dialog or PayActivity was opened.
                            wait.cancel();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Shown when index is not maxindex; the same text is used when flag is not 1, so
                // the two cases look alike to the user.
                showToast("分期信息异常");
            }
        } else {
            showToast("分期信息异常");
        }
    }

    /**
     * Builds the price key for the current selections and looks it up in dialogVdo, returning the
     * key, the amount divided by 100 with two decimals, and the raw value. It reads mIndex, the
     * three selectors and dialogVdo, so it gives a meaningful price only after a successful
     * getProductprice and follows the options clicked last.
     */
    private String[] getMoney(int index) {
        String pay_p_id = "";//与后台交流的id
        String pay_product_money = "";//支付金额
        String pay_product_rice_m = "";
        String type = "";
        try {
            // If this read fails, type stays empty and the key starts directly with the index
            // part.
            type = String.valueOf(mlist.getInt(mIndex, "type"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The parentheses make index + 1 an integer sum before concatenation; without them index 0
        // would append 01. Example: type 1, index 0, Choice1 2, Choice3 1, Choice2 1 gives 1, 1,
        // 2, 1, 1, that is 11211.
        pay_p_id = type + (index + 1) + Choice1_select + Choice3_select + Choice2_select;
        try {
            // The raw table value as a string, before scaling; it is passed on as
            // pay_product_rice_m.
            pay_product_rice_m = dialogVdo.getString(pay_p_id);
            // The stored number is multiplied by 0.01; for example 129900 becomes about 1299.0.
            double dou = dialogVdo.getDouble(pay_p_id) * 0.01;
            BigDecimal bd = new BigDecimal(dou);
            // HALF_UP to two places hides the double's binary error in the text: 129900 shows as
            // 1299.00 and 12345 as 123.45.
            pay_product_money = String.valueOf(bd.setScale(2, BigDecimal.ROUND_HALF_UP));
        } catch (Exception e) {
            // If either lookup throws, the values not yet set stay empty, so pay_money would show
            // only the currency sign.
            e.printStackTrace();
        }
        // A new array on each call; element 1 is what every option listener writes into pay_money.
        return new String[]{pay_p_id, pay_product_money, pay_product_rice_m};
    }

}
