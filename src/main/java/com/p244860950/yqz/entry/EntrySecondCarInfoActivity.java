/*
 * Collects the details of a second-hand car for sale through a form and submits them to the
 * server. initView binds the views and routes every click to one shared listener. initData loads
 * the brand index, builds the fixed colour and region grids, and starts requests for the highlight
 * options and the brand/series catalogue. Brand, series and car type are picked in a cascade, and
 * each new choice clears the ones below it. The next-step button checks the fields in a fixed
 * order, builds a DataObject and posts it through addOldCar, which opens PhotoSampleActivity with
 * the returned car id on success.
 */
package com.p244860950.yqz.entry;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.JsonUtil;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.myapp.view.MyGridViewForScrollView;
import com.p244860950.myapp.view.WaveSideBar;
import com.p244860950.myapp.view.XEditText;
import com.p244860950.yqz.R;
import com.p244860950.yqz.bean.SecondCarContact;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EntrySecondCarInfoActivity extends BaseActivity {

    private LinearLayout act_no_contains,act_already_contains;
    private Button next_tep;
    private RelativeLayout act_careful_time_rl,act_shopping_time_rl,act_registration_time_rl,act_brand_rl,act_cars_rl,act_models_rl;
    private TextView act_brand_et,act_cars_et,act_models_et,act_shopping_et,act_careful_et,act_registration_et;
    private ImageView act_no_contains_img,act_already_contains_img;
    private EditText act_price_et,act_payment_et,act_mileage_et,act_change_num_et;
    private XEditText act_detaile_et;
    private MyGridViewForScrollView item_color_gridview,item_features_gridview,item_region_gridview;
    /**
     * The three grid adapters stay null until they are built. The colour and region adapters are
     * built synchronously in initData. carfeaturesAdapter exists only after a successful GetLDs
     * response, so the submit code checks each adapter for null before reading its selection.
     */
    private CarColorAdapter carColorAdapter;
    private CarfeaturesOrConfigurationAdapter carfeaturesAdapter;
    private CarRegionAdapter carRegionAdapter;
    /**
     * Holds every series row returned by getAllBrand, across all brands. It starts empty, so
     * opening the series picker before that response arrives shows an empty list after filtering.
     */
    private DataStore seriesList = new DataStore();
    /**
     * Brand entries for the brand dialog, in list order. The side bar searches this same list by
     * index, so the list positions must match the ListView rows.
     */
    private ArrayList<SecondCarContact> contacts = new ArrayList<>();
    /**
     * brandId, seriesId and carTypeId use -1 for "not chosen". The dialogs keep the rule that a
     * chosen type implies a chosen series, and a chosen series implies a chosen brand. isghfee is
     * 0 or 1, set by the two option rows, and starts at 0 to match the first option.
     */
    private int brandId=-1,seriesId=-1,carTypeId=-1,isghfee=0;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_entry_second_car_info);
        ((TextView) findViewById(R.id.toolbar_title)).setText("免费卖车");
        LinearLayout toolbar_left_btn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        // The toolbar back button shares clickListener and ends in the same exit confirmation as
        // the hardware back key.
        toolbar_left_btn.setOnClickListener(clickListener);
        item_color_gridview=findViewById(R.id.item_color_gridview);
        item_features_gridview=findViewById(R.id.item_features_gridview);
        next_tep=findViewById(R.id.next_tep);
        act_careful_et = findViewById(R.id.act_careful_et);
        act_price_et = findViewById(R.id.act_price_et);
        act_detaile_et = findViewById(R.id.act_detaile_et);
        act_brand_et = findViewById(R.id.act_brand_et);
        act_cars_et = findViewById(R.id.act_cars_et);
        act_models_et = findViewById(R.id.act_models_et);
        act_mileage_et = findViewById(R.id.act_mileage_et);
        act_shopping_et = findViewById(R.id.act_shopping_et);
        act_payment_et = findViewById(R.id.act_payment_et);
        act_registration_et = findViewById(R.id.act_registration_et);
        item_region_gridview = findViewById(R.id.item_region_gridview);
        act_change_num_et = findViewById(R.id.act_change_num_et);
        act_no_contains_img = findViewById(R.id.act_no_contains_img);
        act_already_contains_img = findViewById(R.id.act_already_contains_img);
        act_brand_rl = findViewById(R.id.act_brand_rl);
        act_cars_rl = findViewById(R.id.act_cars_rl);
        act_models_rl = findViewById(R.id.act_models_rl);
        act_shopping_time_rl = findViewById(R.id.act_shopping_time_rl);
        act_registration_time_rl = findViewById(R.id.act_registration_time_rl);
        act_careful_time_rl = findViewById(R.id.act_careful_time_rl);
        act_no_contains = findViewById(R.id.act_no_contains);
        act_already_contains = findViewById(R.id.act_already_contains);

        act_brand_rl.setOnClickListener(clickListener);
        act_cars_rl.setOnClickListener(clickListener);
        act_models_rl.setOnClickListener(clickListener);
        act_shopping_time_rl.setOnClickListener(clickListener);
        act_registration_time_rl.setOnClickListener(clickListener);
        act_careful_time_rl.setOnClickListener(clickListener);
        act_no_contains.setOnClickListener(clickListener);
        act_already_contains.setOnClickListener(clickListener);
        next_tep.setOnClickListener(clickListener);


        // Rejects keystrokes in the mileage field that would break the number format checked by
        // isOnlyPointNumber.
        act_mileage_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cursor range is read before any edit, so the deletion below removes the
                // character just typed at the cursor.
                int selectionStart = act_mileage_et.getSelectionStart();
                int selectionEnd = act_mileage_et.getSelectionEnd();
                if (!isOnlyPointNumber(act_mileage_et.getText().toString())) {
                    // The guard skips empty text and a cursor at position 0, where there is no
                    // preceding character to remove.
                    if (s.length() > 0 && selectionStart > 0) {
                        // For example, typing a third decimal into "12.34" gives "12.345" with the
                        // cursor at 6. delete(5, 6) restores "12.34".
                        s.delete(selectionStart - 1, selectionEnd);
                        // setText fires this watcher again. The corrected text now matches, so the
                        // re-entry stops. If it still fails, one more character is removed.
                        act_mileage_et.setText(s);
                        // setText moves the cursor to the start, so it is placed back at the end
                        // of the text.
                        act_mileage_et.setSelection(s.length());
                    }
                }
            }
        });
    }

    @Override
    protected void initData() throws Exception {
        // Brand data is loaded first, so the brand dialog and side bar have rows as soon as they
        // open.
        contacts.addAll(SecondCarContact.getNewCarContacts(this));
        getCarColor("");
        // Passing null means no highlights are preselected. The grid fills only when the GetLDs
        // response succeeds.
        getfeaturesOrConfiguration(null);
        getAllBrand();
        // initData passes 0, which matches none of the region keys 1 to 12 built in getRegion.
        getRegion(0);
    }

    /**
     * Accepts one or more digits, an optional dot, then at most two digits. "12", "12." and
     * "12.34" match. "", ".5", "1.234" and "1..2" do not.
     */
    public static boolean isOnlyPointNumber(String number) {
        Pattern p = Pattern.compile("^\\d+\\.?\\d{0,2}$");
        Matcher m = p.matcher(number);
        return m.matches();
    }

    /**
     * One dispatcher for all clickable rows. Branches that fail validation return early instead of
     * breaking.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_btn:
                    showExitDialog(EntrySecondCarInfoActivity.this);
                    break;
                case R.id.next_tep:
                    // Checks run top to bottom and stop at the first problem, so the user sees one
                    // toast at a time, starting with the brand.
                    if(brandId==-1){
                        showToast("请选择品牌！");
                        return;
                    }
                    if(seriesId==-1) {
                        showToast("请选择车系！");
                        return;
                    }
                    if(carTypeId==-1) {
                        showToast("请选择车型！");
                        return;
                    }
                    if ("".equals(act_mileage_et.getText().toString())) {
                        showToast("请输入里程！");
                        return;
                    } else if ("".equals(act_change_num_et.getText().toString())) {
                        showToast("请输入次数！");
                        return;
                    } else if ("".equals(act_shopping_et.getText().toString())) {
                        showToast("请选择购车时间！");
                        return;
                    } else if ("".equals(act_registration_et.getText().toString())) {
                        showToast("请选择首次上牌时间！");
                        return;
                    } else if ("".equals(act_careful_et.getText().toString())) {
                        showToast("请选择年审时间！");
                        return;
                    } else if ("".equals(act_price_et.getText().toString())) {
                        showToast("请输入价格！");
                        return;
                    } else if ("".equals(act_payment_et.getText().toString())) {
                        showToast("请输入首付！");
                        return;
                    } else if ("".equals(act_detaile_et.getText().toString())) {
                        showToast("请输入优势描述！");
                        return;
                    } else if(carColorAdapter!=null && TextUtils.isEmpty(carColorAdapter.mSelectData)){
                        showToast("请选择车身颜色！");
                        return;
                    }
                    // The request keys are the server's field names. niandu takes the purchase
                    // time text, and shouci takes the first registration time text.
                    DataObject requestData = new DataObject();
                    try {
                        requestData.put("carid", carTypeId);
                        requestData.put("carname", act_models_et.getText().toString());
                        requestData.put("price", act_price_et.getText().toString());
                        requestData.put("shoufu", act_payment_et.getText().toString());
                        requestData.put("licheng", act_mileage_et.getText().toString());
                        requestData.put("niandu", act_shopping_et.getText().toString());
                        requestData.put("ghtimes", act_change_num_et.getText().toString());
                        requestData.put("isghfee", isghfee);
                        // The facade, liangdian and quyu keys are left out of the request when
                        // their adapter was never built.
                        if (carColorAdapter != null)
                            requestData.put("facade", carColorAdapter.mSelectData);
                        requestData.put("shouci", act_registration_et.getText().toString());
                        requestData.put("nianshentime",act_careful_et.getText().toString());
                        if (carfeaturesAdapter != null)
                            requestData.put("liangdian",carfeaturesAdapter.getSelectedFeature());
                        if (carRegionAdapter != null)
                            requestData.put("quyu", carRegionAdapter.mSelectData);
                        requestData.put("adv", act_detaile_et.getText().toString());
                        // The seller id is read from stored preferences, with 0 if nothing was
                        // saved.
                        requestData.put("maijiaid", IApp.getIntValue("yunautoUSP","stuid",0));
                        addOldCar(requestData);
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.act_brand_rl:
                    showBrandDialog();
                    break;
                case R.id.act_cars_rl:
                    if (brandId == -1) {
                        showToast("请选择品牌！");
                        return;
                    }
                    // Filters the cached series down to rows whose tid equals the chosen brand.
                    // For example, brandId 7 keeps only rows with tid 7.
                    DataStore newDataStore = new DataStore();
                    for (int i = 0; i < seriesList.size(); i++) {
                        try {
                            // A row whose tid cannot be read is logged and skipped, not added.
                            if (seriesList.getInt(i, "tid") == brandId)
                                newDataStore.add(seriesList.get(i));
                        } catch (AppException e) {
                            e.printStackTrace();
                        }
                    }
                    // The dialog opens even when no series matched, and then shows an empty list.
                    showSeriesDialog(newDataStore);
                    break;
                case R.id.act_models_rl:
                    if (brandId == -1) {
                        showToast("请选择品牌！");
                        return;
                    } else if (seriesId == -1) {
                        showToast("请选择车系！");
                        return;
                    }
                    // Unlike series, car types are not cached. Each click fetches them again for
                    // the current seriesId.
                    try {
                        // The wait dialog is shown before the request and closed at the end of the
                        // callback.
                        final Dialog waitDialog = Utils.showWaitDialog(EntrySecondCarInfoActivity.this);
                        waitDialog.show();
                        HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
                        DataObject dataObject = new DataObject();
                        dataObject.put("serid", seriesId);
                        httpURLConnectionParam.doRequest(EntrySecondCarInfoActivity.this,"Car", "getCarTypes", dataObject, new AppCallback() {
                            @Override
                            public void callBack(DataObject response) throws Exception {
                                // Every callback in this class checks in the same order. A
                                // non-zero serverError code maps to a string resource. Otherwise
                                // isok decides: -1 shows a generic error, 0 shows the server's
                                // msg, 1 is success, and any other value shows another generic
                                // error.
                                int serverError = response.getInt("serverError");
                                if (serverError == -10) {
                                    showToast(R.string.net_error_0);
                                } else if (serverError == -20) {
                                    showToast(R.string.net_error_1);
                                } else if (serverError == -30) {
                                    showToast(R.string.net_error_2);
                                } else {
                                    int isok = response.getInt("isok");
                                    if (isok == -1)
                                        showToast(R.string.net_error_3);
                                    else if (isok == 0)
                                        showToast(response.getString("msg"));
                                    else if (isok == 1) {
                                        DataStore dataStore = response.getDataStore("data");
                                        // A successful response with a null or empty data set
                                        // shows a toast instead of an empty picker.
                                        if (dataStore != null && dataStore.rowCount() > 0)
                                            showtCarTypeDialog(dataStore);
                                        else
                                            showToast("该车系下暂无车型！");
                                    } else
                                        showToast(R.string.net_error_4);
                                }
                                // Dismissal sits after the whole branch chain, so the wait dialog
                                // closes on every error and success path.
                                waitDialog.dismiss();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.act_shopping_time_rl:
                    // All three date rows share getCalendar, which writes the picked year and
                    // month into the passed TextView.
                    getCalendar(act_shopping_et, false);
                    break;
                case R.id.act_registration_time_rl:
                    getCalendar(act_registration_et, false);
                    break;
                case R.id.act_careful_time_rl:
                    getCalendar(act_careful_et, false);
                    break;
                case R.id.act_no_contains:
                    // The two rows act as a radio pair: each click swaps the two icons and sets
                    // isghfee to match.
                    act_no_contains_img.setImageResource(R.mipmap.selected_squre);
                    act_already_contains_img.setImageResource(R.mipmap.noselected);
                    isghfee=0;
                    break;
                case R.id.act_already_contains:
                    act_no_contains_img.setImageResource(R.mipmap.noselected);
                    act_already_contains_img.setImageResource(R.mipmap.selected_squre);
                    isghfee=1;
                    break;
            }
        }
    };

    /**
     * Shows the brand list in a cancelable dialog. A side bar jumps to the first brand whose index
     * matches the touched letter.
     */
    public void showBrandDialog() {
        final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        View v = getLayoutInflater().inflate(R.layout.layout_dialog_brand, null);
        final ListView brandList = (ListView) v.findViewById(R.id.brand_list);
        WaveSideBar waveSideBar = (WaveSideBar) v.findViewById(R.id.side_bar);
        waveSideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {

            @Override
            public void onSelectIndexItem(String index) {
                // A linear scan stops at the first match. An index with no matching brand leaves
                // the list where it is.
                for (int i = 0; i < contacts.size(); i++) {
                    if (contacts.get(i).getIndex().equals(index)) {
                        brandList.setSelection(i);
                        break;
                    }
                }
            }
        });
        CarBrandAdapter.BrandOnClickListener brandOnClickListener = new CarBrandAdapter.BrandOnClickListener() {
            @Override
            public void onBrandOnClickListener(int id, String name) {
                // A new brand makes the old series and type invalid, so both ids go back to -1 and
                // their fields show their hints again.
                brandId=id;
                seriesId=-1;
                carTypeId=-1;
                act_cars_et.setText("");
                act_cars_et.setHint("请选择车系");
                act_models_et.setText("");
                act_models_et.setHint("请选择车型");
                act_brand_et.setText(name);
                dialog.dismiss();
            }
        };
        // The current brandId is passed to the adapter together with the callback that records the
        // new choice.
        brandList.setAdapter(new CarBrandAdapter(this, contacts, brandId, brandOnClickListener));
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Shows the given series rows in a RecyclerView dialog. Picking one stores its id, clears the
     * car type and closes the dialog.
     */
    public void showSeriesDialog(DataStore series){
        final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        View v = getLayoutInflater().inflate(R.layout.layout_dialog_brond, null);
        RecyclerView recyclerView=v.findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        BrandListAdapter.BrandOnClickListener brandOnClickListener = new BrandListAdapter.BrandOnClickListener() {
            @Override
            public void onBrandOnClickListener(int id, String name) {
                seriesId = id;
                // The car type depends on the series, so it is cleared here. The brand stays as it
                // is.
                carTypeId = -1;
                act_models_et.setText("");
                act_models_et.setHint("请选择车型");
                act_cars_et.setText(name);
                dialog.dismiss();
            }
        };
        BrandListAdapter mAdapter=new BrandListAdapter(this,series,seriesId,brandOnClickListener);
        recyclerView.setAdapter(mAdapter);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Shows the fetched car types, reusing the series dialog layout and adapter. A pick sets
     * carTypeId and the model text.
     */
    public void showtCarTypeDialog(DataStore carTypes){
        final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        View v = getLayoutInflater().inflate(R.layout.layout_dialog_brond, null);
        RecyclerView recyclerView=v.findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        BrandListAdapter.BrandOnClickListener brandOnClickListener = new BrandListAdapter.BrandOnClickListener() {
            @Override
            public void onBrandOnClickListener(int id, String name) {
                // The type is the last level of the cascade, so nothing below it needs clearing.
                carTypeId = id;
                act_models_et.setText(name);
                dialog.dismiss();
            }
        };
        // Passing the current carTypeId lets the adapter know the earlier pick when the dialog is
        // reopened for the same series.
        BrandListAdapter mAdapter=new BrandListAdapter(this,carTypes,carTypeId,brandOnClickListener);
        recyclerView.setAdapter(mAdapter);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 获取车的品牌
     */
    private void getAllBrand() {
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            // The request is sent with no parameters. The whole series catalogue arrives at once
            // and is filtered locally by brand.
            httpURLConnectionParam.doRequest(EntrySecondCarInfoActivity.this,"Car", "getAllBrand", null, new AppCallback() {
                @Override
                public void callBack(DataObject response) throws Exception {
                    int serverError = response.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_0);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = response.getInt("isok");
                        if (isok == -1)
                            showToast(R.string.net_error_3);
                        else if (isok == 0)
                            showToast(response.getString("msg"));
                        else if (isok == 1) {
                            // Replaces the empty placeholder list. Series filtering in the click
                            // listener reads this field, so results depend on this response having
                            // arrived.
                            seriesList = response.getDataStore("series");
                        } else
                            showToast(R.string.net_error_4);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 车身颜色
     */
    private void getCarColor(String color) {
        // The list order sets the grid order. The adapter's selection is what gets sent as facade.
        List<String> allColor = new ArrayList<>();
        allColor.add("黑色");
        allColor.add("白色");
        allColor.add("银灰色");
        allColor.add("深灰色");
        allColor.add("红色");
        allColor.add("蓝色");
        allColor.add("绿色");
        allColor.add("黄色");
        allColor.add("香槟色");
        allColor.add("紫色");
        allColor.add("橙色");
        allColor.add("棕色");
        allColor.add("其他");
        // The color argument is passed to the adapter as its starting selection.
        carColorAdapter = new CarColorAdapter(EntrySecondCarInfoActivity.this, allColor, color);
        item_color_gridview.setAdapter(carColorAdapter);
    }

    /**
     * 车辆亮点配置
     */
    private void getfeaturesOrConfiguration(final List<String> lightPointList) {
        // lightPointList is kept for the adapter built inside the callback, hence final. initData
        // passes null.
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            httpURLConnectionParam.doRequest(EntrySecondCarInfoActivity.this,"Car", "GetLDs", null, new AppCallback() {
                @Override
                public void callBack(DataObject response) throws Exception {
                    int serverError = response.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_0);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = response.getInt("isok");
                        if (isok == -1)
                            showToast(R.string.net_error_3);
                        else if (isok == 0)
                            showToast(response.getString("msg"));
                        else if (isok == 1) {
                            DataStore lds = response.getDataStore("lds");
                            // The adapter is created only on success. On any error,
                            // carfeaturesAdapter stays null and liangdian is left out of the
                            // submission.
                            carfeaturesAdapter = new CarfeaturesOrConfigurationAdapter(EntrySecondCarInfoActivity.this, lds, lightPointList);
                            item_features_gridview.setAdapter(carfeaturesAdapter);
                        } else
                            showToast(R.string.net_error_4);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上架旧车提交
     */
    private void addOldCar(DataObject dataObject) {
        // The wait dialog is shown outside the try, so it is on screen before the request is
        // built.
        final Dialog waitDialog = Utils.showWaitDialog(this);
        waitDialog.show();
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            httpURLConnectionParam.doRequest(EntrySecondCarInfoActivity.this,"Car", "personalCarAdd", dataObject, new AppCallback() {
                @Override
                public void callBack(DataObject response) throws Exception {
                    int serverError = response.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_0);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = response.getInt("isok");
                        if (isok == -1)
                            showToast(R.string.net_error_3);
                        else if (isok == 0)
                            showToast(response.getString("msg"));
                        else if (isok == 1) {
                            // The server's carid for the new listing is passed to the photo step.
                            int carid = response.getInt("carid");
                            Intent intent = new Intent(EntrySecondCarInfoActivity.this, PhotoSampleActivity.class);
                            intent.putExtra("carid", carid);
                            // cartype 2 and isstar 1 are fixed values passed through unchanged.
                            intent.putExtra("cartype", 2);
                            intent.putExtra("isstar", 1);
                            // The whole response is serialized to JSON and passed along as detail
                            // for the next screen.
                            intent.putExtra("detail", JsonUtil.toJson(response));
                            startActivity(intent);
                        } else
                            showToast(R.string.net_error_4);
                    }
                    // As in the car-type request, the wait dialog closes after every branch. This
                    // activity stays open under the photo screen.
                    waitDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fixed list of 12 regions, each a map with an integer key (1 to 12) and a display
     * value. region is handed to the adapter as the starting selection, and the adapter's
     * selection is sent as quyu.
     */
    private  void getRegion(int region){
        List<Map<String,Object>> mData=new ArrayList<>();
        Map<String ,Object> map1=new HashMap<>();
        map1.put("key",1);
        map1.put("value","红山区");
        Map<String ,Object> map2=new HashMap<>();
        map2.put("key",2);
        map2.put("value","松山区");
        Map<String ,Object> map3=new HashMap<>();
        map3.put("key",3);
        map3.put("value","林西县");
        Map<String ,Object> map4=new HashMap<>();
        map4.put("key",4);
        map4.put("value","敖汉旗");
        Map<String ,Object> map5=new HashMap<>();
        map5.put("key",5);
        map5.put("value","阿鲁科尔沁旗");
        Map<String ,Object> map6=new HashMap<>();
        map6.put("key",6);
        map6.put("value","巴林右旗");
        Map<String ,Object> map7=new HashMap<>();
        map7.put("key",7);
        map7.put("value","巴林左旗");
        Map<String ,Object> map8=new HashMap<>();
        map8.put("key",8);
        map8.put("value","元宝山区");
        Map<String ,Object> map9=new HashMap<>();
        map9.put("key",9);
        map9.put("value","克什克腾旗");
        Map<String ,Object> map10=new HashMap<>();
        map10.put("key",10);
        map10.put("value","翁牛特旗");
        Map<String ,Object> map11=new HashMap<>();
        map11.put("key",11);
        map11.put("value","喀喇沁旗");
        Map<String ,Object> map12=new HashMap<>();
        map12.put("key",12);
        map12.put("value","宁城县");
        // The add order sets the grid order, which runs in ascending key order here.
        mData.add(map1);
        mData.add(map2);
        mData.add(map3);
        mData.add(map4);
        mData.add(map5);
        mData.add(map6);
        mData.add(map7);
        mData.add(map8);
        mData.add(map9);
        mData.add(map10);
        mData.add(map11);
        mData.add(map12);
        carRegionAdapter = new CarRegionAdapter(EntrySecondCarInfoActivity.this, mData, region);
        item_region_gridview.setAdapter(carRegionAdapter);
    }

    /**
     * 选择年月，结果写入 time
     */
    private void getCalendar(final TextView time, final boolean isFull) {
        // The picker opens on today's date.
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int j, int k) {
                // DatePicker months are zero-based, so one is added. The day is ignored and the
                // month is not zero-padded. For example, choosing May writes the year followed by
                // "-5".
                time.setText(i + "-" + (j + 1));
            }
        }, mYear, mMonth, mDay);
        dpd.show();
    }

    @Override
    public void onBackPressed() {
        // The back key does not finish directly. It asks for confirmation, like the toolbar
        // button.
        showExitDialog(this);
    }

    /**
     * Builds a cancel/confirm dialog warning that entered data will not be kept. Only the confirm
     * button closes the activity.
     */
    public void showExitDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.Translucent_NoTitle);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_layout, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText("您确定返回吗？返回后数据将不会保存！");
        TextView finish_button = (TextView) view.findViewById(R.id.finish_button);
        TextView ok_button = (TextView) view.findViewById(R.id.ok_button);
        // finish_button only closes the dialog and keeps the form as it is.
        finish_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finish() so it is not left attached to a closing
                // activity.
                dialog.dismiss();
                EntrySecondCarInfoActivity.this.finish();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
