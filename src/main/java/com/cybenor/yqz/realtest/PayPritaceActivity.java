/*
 * Shows a booking summary and a choice between two payment rows before the user pays for reserved
 * practice-car time. initData reads the booking from the Intent extras and fills the summary
 * views. It also merges the JSON list of chosen car slots so each car appears once with all of its
 * times, and CarNumberTimeAdapter lists those rows with the times sorted. One click listener
 * handles the toolbar back button, both payment rows, the submit button and the phone-edit toggle.
 * Leaving through the toolbar button or the back key first asks for confirmation in a dialog.
 */
package com.cybenor.yqz.realtest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.myapp.view.ListViewForScrollView;
import com.p244860950.yqz.R;
import com.p244860950.yqz.payactivate.PaySuccessActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PayPritaceActivity extends BaseActivity {

    private String mCheXing, mModelCar,mDateInfo,carTimeInfo,stuphone;
    private int mKeMu,roomid;
    /**
     * Selected payment row: 0 for pay_1 and 1 for pay_2. It starts at 0 and is changed only by
     * clicks on those two rows.
     */
    private int paytype=0;
    private String tradeno,pID="",productID="",total_fee="";
    private int p_index=0;
    private EditText yy_car_stuphone_ev;
    private TextView yy_car_stuphone_tv;
    private ImageView pay_select_img1,pay_select_img2;
    private Button pay_submit;
    private boolean lock = false;
    /**
     * True while the phone field is unlocked for editing. The yy_car_stuphone_tv click flips it
     * and swaps the hint, enabled state, keyboard and label together.
     */
    private boolean isChangeText = false;
    private ListViewForScrollView car_time_listview;
    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_pay_pritice);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("确认信息并支付");
        LinearLayout toolbar_left_btn = findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(clickHandler);
        yy_car_stuphone_ev = findViewById(R.id.yy_car_stuphone_ev);
        yy_car_stuphone_tv = findViewById(R.id.yy_car_stuphone_tv);
        yy_car_stuphone_tv.setOnClickListener(clickHandler);

        pay_select_img1 = findViewById(R.id.pay_select_img1);
        pay_select_img2 = findViewById(R.id.pay_select_img2);
        findViewById(R.id.pay_1).setOnClickListener(clickHandler);
        findViewById(R.id.pay_2).setOnClickListener(clickHandler);
        pay_submit = findViewById(R.id.pay_submit);
        pay_submit.setOnClickListener(clickHandler);
        car_time_listview = findViewById(R.id.car_time_listview);

        showToastLong("已为您暂时锁定所选时间，请尽快支付，否则其他人可预约");
    }
    @Override
    protected void initData() throws Exception {
        Intent intent = getIntent();
        mCheXing = intent.getStringExtra("model");
        mModelCar = intent.getStringExtra("sub");
        mKeMu = intent.getIntExtra("kemu", 0);
        mDateInfo = intent.getStringExtra("date");
        carTimeInfo = intent.getStringExtra("selectdata");
        roomid = intent.getIntExtra("roomid",0);
        stuphone = intent.getStringExtra("stuphone");
        p_index = intent.getIntExtra("pay_index",0);
        // The payment id arrives as an int extra and is kept as text. A missing extra becomes "0".
        pID = String.valueOf(intent.getIntExtra("pay_p_id",0));
        productID = intent.getStringExtra("pay_product_id");
        total_fee = intent.getStringExtra("pay_product_rice_m");
        // total_fee must be a numeric string, or Double.valueOf throws. The amount is divided by
        // 100 for display, so an extra of "1500" shows the button text "确认支付 ¥15.0".
        Double text = Double.valueOf(total_fee)/100;
        pay_submit.setText("确认支付 ¥"+text);
        tradeno = intent.getStringExtra("tradeno");

        TextView yy_car_card_tv = findViewById(R.id.yy_car_card_tv);
        yy_car_card_tv.setText("驾照类型：" + mModelCar);
        TextView yy_car_km_tv = findViewById(R.id.yy_car_km_tv);
        // A kemu value other than 2 or 3, including the default 0, leaves the subject text as the
        // layout defines it.
        if (mKeMu == 2) {
            yy_car_km_tv.setText("科目：科目二");
        } else if (mKeMu == 3) {
            yy_car_km_tv.setText("科目：科目三");
        }
        TextView yy_car_model_tv = findViewById(R.id.yy_car_model_tv);
        yy_car_model_tv.setText("车型：" + mCheXing);
        TextView yy_car_time_tv = findViewById(R.id.yy_car_time_tv);
        yy_car_time_tv.setText("日期：" + mDateInfo);
        // The phone passed in is shown only as a hint, and the field stays disabled until the user
        // taps the edit toggle.
        yy_car_stuphone_ev.setHint(stuphone);
        yy_car_stuphone_ev.setEnabled(false);

        Gson gson = new Gson();
        if(!TextUtils.isEmpty(carTimeInfo) && carTimeInfo.length() > 0){
            List<Map<String,Object>> maps = new ArrayList<>();
            // Gson turns JSON numbers inside an untyped Map into Double. That is why carid is cast
            // to double and rounded back to int, here and in the inner loop.
            List<Map<String,Object>> carList = gson.fromJson(carTimeInfo,
                    new TypeToken<List<Map<String, Object>>>(){}.getType());
            for (int i = 0; i < carList.size(); i++) {
                int carId = (int) Math.round((double) carList.get(i).get("carid"));
                String carName = (String) carList.get(i).get("carname");
                boolean isEquals = false;
                //循环之前循环的车辆 判断是否有相同
                for (int j = 0; j < maps.size(); j++) {
                    int carIdNew = (int) Math.round((double) maps.get(j).get("carid"));
                    String newCarName = (String) maps.get(j).get("carname");
                    // Two slots count as the same car only when both the id and the name match.
                    // Same id with a different name stays a separate row.
                    if(carId == carIdNew && carName.equals(newCarName)){
                        isEquals = true;
                        String time1 = (String) carList.get(i).get("time");
                        String time2 = (String) maps.get(j).get("time");
                        // Times of a matching slot are joined onto the merged row. For example, a
                        // first slot with "08:00" and a later one with "07:00" give "07:00、08:00".
                        // The adapter sorts them again later.
                        maps.get(j).put("time",time1+"、"+time2);
                    }
                }
                if(!isEquals){
                    // The parsed map itself is stored, so later matches write their joined times
                    // into this same object.
                    maps.add(carList.get(i));
                }
            }
            CarNumberTimeAdapter carNumberTimeAdapter = new CarNumberTimeAdapter(maps);
            car_time_listview.setAdapter(carNumberTimeAdapter);
        }


    }
    /**
     * Shared by every clickable view set up in initView; the view id chooses the branch.
     */
    View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.toolbar_left_btn:
                    // Confirming the dialog closes the screen, and cancelling keeps it open with
                    // nothing changed.
                    Utils.showSubmitDialog(PayPritaceActivity.this,
                            "返回后短时间内将不可再次选择当前车辆时间，确定返回吗？",
                            "确定", "取消",
                            new Utils.OnDialogClick() {
                                @Override
                                public void dialogInnerSure() {
                                    finish();
                                    setResult(RESULT_OK);
                                }
                                @Override
                                public void dialogInnerBack() {

                                }
                            });
                    break;
                case R.id.pay_1:
                    paytype=0;
                    // Only one row is shown as chosen at a time: the image of the other row is
                    // reset whenever one is picked.
                    pay_select_img1.setImageResource(R.mipmap.choosed);
                    pay_select_img2.setImageResource(R.mipmap.nochoosed);
                    break;
                case R.id.pay_2:
                    paytype=1;
                    pay_select_img1.setImageResource(R.mipmap.nochoosed);
                    pay_select_img2.setImageResource(R.mipmap.choosed);
                    break;
                case R.id.pay_submit:
                    String temp_s = yy_car_stuphone_ev.getText().toString();
                    // An empty field falls back to the phone number passed in the Intent.
                    if (TextUtils.isEmpty(temp_s) ||
                            temp_s.length() == 0) {
                        temp_s = stuphone;
                    }
                    break;
                case R.id.yy_car_stuphone_tv:
                    // The first tap unlocks the field and opens the keyboard. The next tap
                    // restores the passed-in phone as hint, locks the field again and hides the
                    // keyboard.
                    if(isChangeText){
                        yy_car_stuphone_ev.setHint(stuphone);
                        yy_car_stuphone_ev.setEnabled(false);
                        isChangeText = false;
                        hideKeyboard(yy_car_stuphone_ev);
                        yy_car_stuphone_tv.setText("点击修改");
                    }else{
                        yy_car_stuphone_ev.setHint("请输入手机号");
                        yy_car_stuphone_ev.setEnabled(true);
                        yy_car_stuphone_ev.setCursorVisible(true);
                        isChangeText = true;
                        yy_car_stuphone_tv.setText("取消修改");
                        showSoftInputFromWindow(PayPritaceActivity.this, yy_car_stuphone_ev);
                    }

                    break;

            }
        }
    };

    /**
     * Focus is requested before the keyboard is shown, because the input method attaches to the
     * focused view.
     */
    public void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        showKeyboard(yy_car_stuphone_ev);
    }
    public void hideKeyboard(View view) {
        // Uses the view's window token, so the view has to be attached to a window for the
        // keyboard to close.
        InputMethodManager imm =(InputMethodManager) view.getContext() .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Always targets the phone field, whatever view is passed in.
     */
    public void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(yy_car_stuphone_ev, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so that the caller
        // receives RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the same confirmation dialog as the toolbar button. Super is not
        // called for this key, and the screen finishes only when the user confirms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.showSubmitDialog(PayPritaceActivity.this,
                    "返回后短时间内将不可再次选择当前车辆时间，确定返回吗？",
                    "确定", "取消",
                    new Utils.OnDialogClick() {
                        @Override
                        public void dialogInnerSure() {
                            finish();
                        }
                        @Override
                        public void dialogInnerBack() {

                        }
                    });
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On a message whose what is 232400, this opens the success screen. It then closes the two
     * earlier booking screens through their static instance fields when they are still set, and
     * finishes this screen last.
     */
    private final Handler payhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                if (msg.what == 232400) {
                    Intent intent = new Intent(PayPritaceActivity.this, PaySuccessActivity.class);
                    startActivity(intent);
                    if(MakeAppointmentTestDriveActivity.instance!=null) {
                        MakeAppointmentTestDriveActivity.instance.finish();
                    }
                    if(CarNumberActivity.instance!=null) {
                        CarNumberActivity.instance.finish();
                    }
                    finish();
                }
        }
    };
    /**
     * Backs the slot list with the merged rows from initData, one row per car, each holding its
     * joined times.
     */
    private class CarNumberTimeAdapter extends BaseAdapter {
        private List<Map<String, Object>> timeList = new ArrayList<>();

        private CarNumberTimeAdapter(List<Map<String, Object>> timeList) {
            this.timeList = timeList;
        }

        @Override
        public int getCount() {
            return timeList.size();
        }

        @Override
        public Object getItem(int position) {
            return timeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PracticeCarViewHolder supervisorItem = null;
            // A recycled row reuses the holder stored in its tag, so findViewById runs only when
            // the row is first inflated.
            if (convertView == null) {
                supervisorItem = new PracticeCarViewHolder();
                convertView = LayoutInflater.from(PayPritaceActivity.this)
                        .inflate(R.layout.layout_car_time_item, null);
                supervisorItem.carInfoText = convertView.findViewById(R.id.car_info);
                convertView.setTag(supervisorItem);
            }else{
                supervisorItem = (PracticeCarViewHolder) convertView.getTag();
            }
            String carName = (String) timeList.get(position).get("carname");
            String timeStr = (String) timeList.get(position).get("time");
            // The times are split and sorted as strings, then joined again. For example,
            // "09:00、07:00" becomes "07:00、09:00". Arrays.asList wraps the array, so the sort
            // happens in place.
            String[] array = timeStr.split("、");
            List<String> list = Arrays.asList(array);
            Collections.sort(list);
            String join = TextUtils.join("、", list);
            supervisorItem.carInfoText.setText(carName+"："+join);

            return convertView;
        }
        class PracticeCarViewHolder {
            TextView carInfoText;
        }
    }
}
