/*
 * Android screen that collects four booking filters (licence type, subject, car model and date)
 * and then opens CarNumberActivity with them and with values taken from its own starting Intent.
 * initData parses the "typelist" JSON extra into car records and indexes each one by its
 * lower-cased "sub" value. One bottom-docked list dialog layout is reused through CarModelsAdapter
 * in three modes: mode 1 picks the licence type and resets later choices, mode 3 picks the subject
 * and fills the model list from the matching record, and mode 2 picks a model from that list. The
 * click listener enforces the order licence type, subject, model by comparing row texts with their
 * placeholder strings.
 */
package com.cybenor.yqz.realtest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.date.DoubleDateSelectDialog;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.JsonUtil;
import com.p244860950.yqz.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 *  预约试驾
 *
 */

public class MakeAppointmentTestDriveActivity extends BaseActivity {

    /**
     * Set in initView and cleared in onDestroy only while it still points to the activity being
     * destroyed, so destroying an older instance does not clear a newer one.
     */
    public  static  MakeAppointmentTestDriveActivity  instance;
    private TextView appointment_kemu_tv;
    private TextView appointment_chexing_tv;
    private TextView appointment_time_tv;
    private TextView appointment_driver_license_type_tv;
    private TextView  userful_car_tv;
    /**
     * Both bounds are "year-month-day" strings without zero padding; they are rebuilt on every
     * picker call but reach the dialog only when it is first created.
     */
    private String    allowedBiggestTime;
    private String    allowedSmallestTime;
    private DoubleDateSelectDialog mDoubleTimeSelectDialog = null;

    /**
     * Replaced each time one of the three list dialogs opens, so it only ever refers to the
     * adapter of the most recently opened dialog.
     */
    private CarModelsAdapter carModelsAdapter;
    //总车辆数量
    private String    carcount;
    /**
     * Range text delivered by the date dialog, forwarded unchanged as the "date" extra.
     */
    private String dateInfo;
    /**
     * 0 until a subject is resolved, then 2 for "科目二" or 3 for "科目三"; reset to 0 when the licence
     * type changes or the subject lookup throws.
     */
    private int keMu = 0;
    /**
     * Not cleared when the licence type changes, but the old value is not sent while the model row
     * still shows its placeholder, because the filter button refuses to proceed until a new pick
     * overwrites it.
     */
    private String cheXing;
    private int    roomid ;
    private String  stuphone;
    private  int  hourfee;


    /**
     * Replaced in initData by the "carlist" store of the parsed JSON.
     */
    private  DataStore carDataStore =new DataStore();

    /**
     * Each record's "sub" value in record order; these are the rows of the licence-type dialog.
     */
    private ArrayList<String> subList = new ArrayList<>();
    /**
     * Maps the lower-cased "sub" value to its full record, so the subject handler can find km2/km3
     * data from the displayed licence text.
     */
    private DataObject  kmDataObject = new DataObject();
    /**
     * These labels must match the strings compared in mode 3, which turns them into the keys "km2"
     * and "km3".
     */
    private ArrayList<String> kmList = new ArrayList<>();
    /**
     * Filled only by mode 3 and cleared by modes 1 and 3; it backs the model dialog, which shows
     * no rows while it is empty.
     */
    private List<String> carModelsList = new ArrayList<>();
    /**
     * The licence type exactly as tapped (not lower-cased), forwarded as the "sub" extra.
     */
    private String    mModelCar;

    @Override
    protected void initView() throws Exception {
        // Writes the static field through the instance so other code can reach the live screen.
        MakeAppointmentTestDriveActivity.this.instance=this;
        setContentView(R.layout.activity_make_appointment_test_drive);
        TextView tv = (TextView) findViewById(R.id.toolbar_title);
        tv.setText("车辆信息筛选");
        LinearLayout lbtn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        lbtn.setVisibility(View.VISIBLE);
        lbtn.setOnClickListener(clickListener);
        // All five tappable rows share one listener that dispatches on the view id.
        findViewById(R.id.appointment_time_rl).setOnClickListener(clickListener);
        findViewById(R.id.appointment_kemu_rl).setOnClickListener(clickListener);
        findViewById(R.id.appointment_chexing_rl).setOnClickListener(clickListener);
        findViewById(R.id.check_car_ll).setOnClickListener(clickListener);
        findViewById(R.id.appointment_driver_license_type_rl).setOnClickListener(clickListener);
        appointment_kemu_tv     = (TextView) findViewById(R.id.appointment_kemu_tv);
        appointment_chexing_tv  = (TextView) findViewById(R.id.appointment_chexing_tv);
        appointment_time_tv     = (TextView) findViewById(R.id.appointment_time_tv);
        appointment_driver_license_type_tv = (TextView)findViewById(R.id.appointment_driver_license_type_tv);
        userful_car_tv=(TextView) findViewById(R.id.userful_car_tv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void initData() throws Exception {
        // The extra is expected to be JSON holding a "carlist" store; anything thrown while
        // parsing leaves initData, which is declared to throw Exception.
        String  typeList=getIntent().getStringExtra("typelist");
        DataObject dataObject =new DataObject();
        dataObject = JsonUtil.jsonStringToDataObject(typeList);
        carDataStore =dataObject.getDataStore("carlist");
        carcount     =getIntent().getStringExtra("carcount");
        // roomid and hourfee fall back to 0 when the extra is absent.
        roomid       =getIntent().getIntExtra("roomid",0);
        stuphone     =getIntent().getStringExtra("stuphone");
        hourfee      =getIntent().getIntExtra("hourfee",0);
        userful_car_tv.setText(carcount+"辆");
        // For a record whose "sub" is "C1", subList gains "C1" and kmDataObject gains the key
        // "c1"; the lower-casing here must match the lower-casing in the mode 3 lookup.
        for (int i=0;i<carDataStore.size();i++){
            String string= carDataStore.getString(i,"sub");
            subList.add(string);
            kmDataObject.put(string.toLowerCase(),carDataStore.get(i));
        }
        kmList.add("科目二");
        kmList.add("科目三");

    }

    /**
     * A row counts as unset while its text equals its placeholder, so the checks depend on the
     * placeholders written by initView's layout and by the adapter's reset code.
     */
    View.OnClickListener clickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent  intent =null;
            switch (v.getId()) {
                case R.id.toolbar_left_btn: //toolbar左侧按钮
                    finish();
                    break;
                case R.id.appointment_time_rl:
                    showCustomTimePicker();
                    break;
                case R.id.appointment_kemu_rl:
                    // The subject dialog needs a licence type first, because mode 3 looks up the
                    // record by the licence text.
                    if (getResources().getString(R.string.select_car_model).equals( appointment_driver_license_type_tv.getText().toString())) {
                        showToast(getResources().getString(R.string.select_car_model));
                    }else{
                        openKeMuDialog(MakeAppointmentTestDriveActivity.this);
                    }

                    break;
                case R.id.appointment_chexing_rl: // 车型信息选择
                    // A model can only be chosen once licence type and subject are set, since the
                    // model list is built from both.
                    if (getResources().getString(R.string.select_car_model).equals( appointment_driver_license_type_tv.getText().toString())) {
                        showToast(getResources().getString(R.string.select_car_model));
                    }else if(getResources().getString(R.string.select_car_km).equals(appointment_kemu_tv.getText().toString().trim())){
                        showToast(getResources().getString(R.string.select_car_km));
                    }else{
                        openCheXingDialog(MakeAppointmentTestDriveActivity.this);
                    }

                    break;
                case R.id.check_car_ll:  // 筛选车辆
                    // The checks run in the same order as the rows depend on each other, so only
                    // the first missing choice is reported.
                    if (getResources().getString(R.string.select_car_model).equals( appointment_driver_license_type_tv.getText().toString())) {
                        showToast(getResources().getString(R.string.select_car_model));
                    }else if(getResources().getString(R.string.select_car_km).equals(appointment_kemu_tv.getText().toString().trim())) {
                        showToast(getResources().getString(R.string.select_car_km));
                    }else if("请选择预约的车型".equals(appointment_chexing_tv.getText().toString())) {
                        showToast(("请选择预约的车型"));
                    }else if("请选择预约的日期".equals(appointment_time_tv.getText().toString())){
                        showToast(("请选择预约的日期"));
                    }else{
                         // Passes the selections together with the room id, phone and hourly fee
                         // received from the Intent that started this screen.
                         intent =new Intent(MakeAppointmentTestDriveActivity.this,CarNumberActivity.class);
                         intent.putExtra("sub",mModelCar);
                         intent.putExtra("kemu",keMu);
                         intent.putExtra("model",cheXing);
                         intent.putExtra("date",dateInfo);
                         intent.putExtra("roomid",roomid);
                         intent.putExtra("stuphone",stuphone);
                         intent.putExtra("hourfee",hourfee);
                         startActivity(intent);
                    }

                    break;
                case R.id.appointment_driver_license_type_rl:  //驾照类型
                    openJiaZhaoDialog();
                    break;

            }
        }
    };

    /**
     * Opens the list dialog in mode 1 over subList; it is docked to the bottom and widened to the
     * display width after show().
     */
    public void openJiaZhaoDialog() {
        final Dialog   dialog = new Dialog(MakeAppointmentTestDriveActivity.this, R.style.Translucent_NoTitle);
        View            view = MakeAppointmentTestDriveActivity.this.getLayoutInflater().inflate(R.layout.dialog_select_chexing_layout, null);
        ListView mDialogListView = (ListView) view.findViewById(R.id.dialog_car_ll);
        carModelsAdapter = null;
        carModelsAdapter = new CarModelsAdapter(MakeAppointmentTestDriveActivity.this, subList, 1, dialog);
        if (mDialogListView != null) {
            mDialogListView.setAdapter(carModelsAdapter);
        }
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

        Display   d = this.getWindowManager().getDefaultDisplay(); //获得屏幕尺寸
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = d.getWidth(); //宽度为屏幕宽度
        dialog.getWindow().setAttributes(p);

    }

    /**
     * Opens the list dialog in mode 2 over carModelsList, which mode 3 must have filled, or the
     * dialog has no rows.
     */
    public void openCheXingDialog(Activity act) {
        final Dialog   dialog = new Dialog(act, R.style.Translucent_NoTitle);
        View            view = act.getLayoutInflater().inflate(R.layout.dialog_select_chexing_layout, null);
        ListView mDialogListView = (ListView) view.findViewById(R.id.dialog_car_ll);
        carModelsAdapter = null;
        carModelsAdapter = new CarModelsAdapter(MakeAppointmentTestDriveActivity.this, carModelsList, 2, dialog);
        if (mDialogListView != null) {
            mDialogListView.setAdapter(carModelsAdapter);
        }
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

        Display   d = this.getWindowManager().getDefaultDisplay(); //获得屏幕尺寸
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = d.getWidth(); //宽度为屏幕宽度
        dialog.getWindow().setAttributes(p);

    }

    /**
     * Opens the list dialog in mode 3 over the two fixed subject labels.
     */
    public void openKeMuDialog(Activity act) {
        final Dialog   dialog = new Dialog(act, R.style.Translucent_NoTitle);
        View            view = act.getLayoutInflater().inflate(R.layout.dialog_select_chexing_layout, null);
        ListView mDialogListView = (ListView) view.findViewById(R.id.dialog_car_ll);
        carModelsAdapter = null;
        carModelsAdapter = new CarModelsAdapter(MakeAppointmentTestDriveActivity.this, kmList, 3, dialog);
        if (mDialogListView != null) {
            mDialogListView.setAdapter(carModelsAdapter);
        }
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

        Display   d = this.getWindowManager().getDefaultDisplay(); //获得屏幕尺寸
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = d.getWidth(); //宽度为屏幕宽度
        dialog.getWindow().setAttributes(p);

    }


    /**
     * One adapter class serves all three dialogs; the mode number passed in decides what a row tap
     * writes back into the activity, and the dialog passed in is dismissed after a tap.
     */
    public class CarModelsAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> listData;
        private Dialog dialog;
        private int        carModel;

        public CarModelsAdapter(Context context, List<String> list, int model, Dialog cdialog) {
            this.mContext = context;
            this.listData = list;
            this.carModel = model;
            this.dialog = cdialog;
        }


        @Override
        public int getCount() {
            // A null list is treated as empty.
            return listData == null ? 0 : listData.size();
        }

        @Override
        public String getItem(int position) {
            return listData == null ? "" : listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled row views through ViewHolder and attaches a new click listener on every
         * bind, so a recycled row never keeps the listener of the position it showed before.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(mContext, R.layout.layout_carmodel_item, null);
                viewHolder.carmodels_tv = (TextView) view.findViewById(R.id.carmodels_tv);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            String item = listData.get(position);
            viewHolder.carmodels_tv.setText(item);

            switch (carModel) {
                case 1:
                    viewHolder.carmodels_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new licence type invalidates the subject and model choices, so it
                            // empties the model list, restores both placeholders and resets keMu
                            // before storing the new type.
                            carModelsList.clear();
                            appointment_chexing_tv.setText("请选择预约的车型");
                            appointment_kemu_tv.setText(getResources().getString(R.string.select_car_km));
                            keMu = 0;
                            appointment_driver_license_type_tv.setText(listData.get(position));
                            mModelCar=listData.get(position);
                            appointment_driver_license_type_tv.setTextColor(getResources().getColor(R.color.color_grey_15));
                            dialog.dismiss();
                        }
                    });
                    break;
                case 2:
                    viewHolder.carmodels_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stores the chosen model both as displayed text and in cheXing for
                            // the filter button.
                            appointment_chexing_tv.setText(listData.get(position));
                            appointment_chexing_tv.setTextColor(getResources().getColor(R.color.color_grey_15));
                            cheXing =listData.get(position);
                            dialog.dismiss();
                        }
                    });
                    break;
                case 3:
                    viewHolder.carmodels_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new subject invalidates any earlier model choice, so the model
                            // list and model text are reset before the list is rebuilt.
                            carModelsList.clear();
                            appointment_chexing_tv.setText("请选择预约的车型");
                            appointment_kemu_tv.setText(listData.get(position));
                            appointment_kemu_tv.setTextColor(getResources().getColor(R.color.color_grey_15));

                            // The key is read back from the displayed licence text, which mode 1
                            // set from subList.
                            String   key = appointment_driver_license_type_tv.getText().toString().trim();
                            // 成功或失败一次即结束
                            for(int i=0;i<kmDataObject.size();i++) {
                                try {

                                    // Entries are stored and looked up under the lower-cased
                                    // "sub" value.
                                    String   recordKey = key.toLowerCase();
                                    // Looks up the record under the same lower-casing initData
                                    // used when storing it.
                                    DataObject  kmDataobj = kmDataObject.getDataObject(recordKey);
                                    // A missing or empty record adds nothing, leaving the model
                                    // dialog empty.
                                    if(kmDataobj != null && kmDataobj.size() != 0){
                                        // Stays empty if the subject label matches neither fixed
                                        // label.
                                        String  kmKey ="";
                                        if (appointment_kemu_tv.getText().toString().trim().equals("科目二")) {
                                            kmKey ="km2";
                                            keMu = 2;
                                        } else if (appointment_kemu_tv.getText().toString().trim().equals("科目三")) {
                                            kmKey ="km3";
                                            keMu = 3;
                                        }
                                        // A value such as "A@@@B" becomes the models "A" and "B";
                                        // a value without the separator is added as a single
                                        // model.
                                        String  carModelStr = kmDataobj.getString(kmKey);
                                        if(carModelStr.contains("@@@")){
                                            String[] carModelArr =carModelStr.split("@@@");
                                            Collections.addAll(carModelsList,carModelArr);
                                        }else{
                                            carModelsList.add(carModelStr);
                                        }
                                    }
                                    // The lookup finishes on its first pass through the loop,
                                    // whether or not a record was found.
                                    dialog.dismiss();
                                    return;
                                } catch (AppException e) {
                                    e.printStackTrace();
                                    carModelsList.clear();
                                    keMu = 0;
                                    appointment_kemu_tv.setText(getResources().getString(R.string.select_car_km));
                                    showToast(getResources().getString(R.string.select_car_km));
                                    break;
                                }
                            }
                            // Reached after the catch's break, or right away when kmDataObject has
                            // no entries and the loop body never runs.
                            dialog.dismiss();
                        }
                    });
                    break;
            }

            return view;
        }

        /**
         * Caches the row's text view in the view tag to avoid repeated lookups on recycled rows.
         */
        private class ViewHolder {
            private TextView carmodels_tv;
        }

    }

    /**
     * 显示时间选择器
     */
    private void showCustomTimePicker() {
        Calendar calendar = Calendar.getInstance();
        int  year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added; for January 9 the bounds are "y-1-9" and
        // "y-1-12".
        int	month = calendar.get(Calendar.MONTH) + 1;
        int	day = calendar.get(Calendar.DAY_OF_MONTH);
        allowedSmallestTime =String .valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(day);
        allowedBiggestTime  =String .valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(day+3);
        // The dialog and its bounds are fixed on first open; later calls reuse it, so the bounds
        // computed on those calls are not applied.
        if (mDoubleTimeSelectDialog == null) {
            mDoubleTimeSelectDialog = new DoubleDateSelectDialog(MakeAppointmentTestDriveActivity.this,allowedSmallestTime,allowedBiggestTime,allowedSmallestTime);
            mDoubleTimeSelectDialog.setOnDateSelectFinished(new DoubleDateSelectDialog.OnDateSelectFinished() {
                        @Override
                        public void onSelectFinished(String timeRang) {
                            // The chosen range is both shown and kept in dateInfo, which is what
                            // the filter button sends.
                            dateInfo =timeRang;
                            appointment_time_tv.setText(timeRang);
                        }
                    });
            mDoubleTimeSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
        // Guards against showing the same dialog twice.
        if (!mDoubleTimeSelectDialog.isShowing()) {
            mDoubleTimeSelectDialog.show();
        }
    }




}
