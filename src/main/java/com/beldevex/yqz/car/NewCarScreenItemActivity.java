/*
 * Shows a filter screen for new cars: a list of filter categories backed by CarScreenAdapter, a
 * reset button, and a button that shows the current match count. The launching intent must carry
 * the current filter state as a SerializableMap under "map", the base query as JSON under
 * "parameter", and the starting count as "total". Confirming returns the selected filter values as
 * JSON under "screendata" and the display map under "map" with RESULT_OK, while the back button
 * finishes without setting a result. getNewCarCount refreshes the count from the server, merging
 * the given filter with the wi, ci, pr and lv keys copied from the base query.
 */
package com.beldevex.yqz.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.JsonUtil;
import com.p244860950.myapp.utils.SerializableMap;
import com.p244860950.yqz.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NewCarScreenItemActivity extends BaseActivity {

    private ListView screen_list;

    private CarScreenAdapter carScreenAdapter;
    /**
     * Category labels handed to CarScreenAdapter in this order.
     */
    private String[] screen = {"变速箱", "排量", "排放标准", "驱动", "发动机类型（进气方式）", "座位数"};

    private TextView check_options;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_new_car_screen_item);

        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.screening);

        LinearLayout toolbar_left_btn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(clickListener);

        screen_list = (ListView) findViewById(R.id.screen_list);
        findViewById(R.id.reset).setOnClickListener(clickListener);

        // Assigned here and then used by initData to show the count, so initView has to run before
        // initData.
        check_options = findViewById(R.id.check_options);
        check_options.setOnClickListener(clickListener);
    }

    @Override
    protected void initData() throws Exception {

        // Defaults to 0 when the launching intent passes no total.
        mTotal = getIntent().getIntExtra("total", 0);
        mParamData = JsonUtil.jsonStringToDataObject(getIntent().getStringExtra("parameter"));
        check_options.setText("查看" + String.valueOf(mTotal) + "条车源 >");
        // Throws if the intent has no extras or its "map" entry is not a SerializableMap. The
        // adapter is built on the map object taken from the intent.
        mSelectShowData = ((SerializableMap)getIntent().getExtras().get("map")).getMap();

        carScreenAdapter = new CarScreenAdapter(this, Arrays.asList(screen), mSelectShowData);
        screen_list.setAdapter(carScreenAdapter);
    }

    private int mTotal;

    private Map<String, Object> mSelectShowData = new HashMap<>();
    private DataObject mParamData = new DataObject();
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.reset:
                    // The null check covers clicks that arrive before initData has built the
                    // adapter.
                    if(carScreenAdapter != null) {
                        carScreenAdapter.resetData();
                    }
                    break;
                case R.id.check_options:
                    if(carScreenAdapter != null) {
                        DataObject selectData = carScreenAdapter.getSelectData();
                        Intent intent = new Intent();
                        // setResult is called before finish so that the caller's onActivityResult
                        // receives both extras.
                        String json = JsonUtil.toJson(selectData);
                        intent.putExtra("screendata", json);

                        SerializableMap myMap = new SerializableMap();
                        myMap.setMap(carScreenAdapter.getSelectShowData());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("map", myMap);
                        intent.putExtras(bundle);

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Asks the server how many new cars match the given filter and shows the count on
     * check_options. While the request runs, the button is not clickable and shows a loading
     * string; the reply arrives through AppCallback.
     */
    public void getNewCarCount(DataObject data) {
        check_options.setClickable(false);
        check_options.setText(R.string.find_data);
        try {
            HttpURLConnectionParam client = HttpURLConnectionParam.getInstance();
            // A null filter starts a new DataObject; otherwise the caller's object is changed in
            // place by the puts below.
            DataObject dataObject = data == null ? new DataObject() : data;

            // Each of wi, ci, pr and lv that is present in the base query overrides the same key
            // in the filter, so the count always uses the base query's values for those keys.
            if (mParamData != null) {
                if (mParamData.containsKey("wi")) {
                    dataObject.put("wi", mParamData.getString("wi"));
                }
                if (mParamData.containsKey("ci")) {
                    dataObject.put("ci", mParamData.getString("ci"));
                }
                if (mParamData.containsKey("pr")) {
                    dataObject.put("pr", mParamData.getString("pr"));
                }
                if (mParamData.containsKey("lv")) {
                    dataObject.put("lv", mParamData.getString("lv"));
                }

            }

            client.doRequest(this, "car", "getNewCarCount", dataObject, new AppCallback() {
                @Override
                public void callBack(DataObject data) throws Exception {
                    // 获取状态码
                    int serverError = data.getInt("serverError");
                    // The label is first reset to the last known total, so that on any error reply
                    // the old count shows again.
                    check_options.setText("查看" + String.valueOf(mTotal) + "条车源 >");
                    // 判断错误是否已被处理
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = data.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = data.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            // With a total of 25 from the intent, the label embeds 25. A reply
                            // with isok 1 and data 18 stores 18 in mTotal, so the reset at the top
                            // of the next reply also shows 18.
                            int c = data.getInt("data");
                            mTotal = c;
                            check_options.setText("查看" + String.valueOf(c) + "条车源 >");
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                    // Made clickable again after every reply that reaches this point, whether it
                    // carried a count or an error.
                    check_options.setClickable(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
