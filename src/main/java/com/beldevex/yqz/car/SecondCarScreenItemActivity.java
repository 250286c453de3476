/*
 * Shows a filter screen for used cars: a list of eight fixed categories whose selections are kept
 * by SecondCarScreenAdapter. It starts from the total count, a JSON parameter string and a "map"
 * of shown selections, all passed in the starting Intent. getOldCarInfos asks the server how many
 * cars match the given constraints plus the carried parameters, and puts that number on the check
 * button. The check button returns the selections to the caller through setResult, and the reset
 * button clears the adapter's selections.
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

public class SecondCarScreenItemActivity extends BaseActivity{

    private ListView screen_list;
    private SecondCarScreenAdapter carScreenAdapter;
    /**
     * Category labels, passed to the adapter in this order.
     */
    private String[] screen = {"车辆等级","变速箱","车辆来源","排量","排放标准","驱动","发动机类型（进气方式）","座位数"};
    private int mTotal;
    private TextView check_options;
    /**
     * Display selections handed in by the caller under "map" and given to the adapter; replaced in
     * initData.
     */
    private Map<String, Object> mSelectShowData = new HashMap<>();
    /**
     * Parsed from the caller's "parameter" JSON; getOldCarInfos copies some of its keys into each
     * count request.
     */
    private DataObject mParamData = new DataObject();


    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_new_car_screen_item);
        TextView tv = (TextView)findViewById(R.id.toolbar_title);
        tv.setText(R.string.screening);
        LinearLayout toolbarLeftBtn = (LinearLayout)findViewById(R.id.toolbar_left_btn);
        toolbarLeftBtn.setVisibility(View.VISIBLE);
        toolbarLeftBtn.setOnClickListener(clickListener);
        screen_list=(ListView)findViewById(R.id.screen_list);
        findViewById(R.id.reset).setOnClickListener(clickListener);
        check_options = (TextView)findViewById(R.id.check_options);
        check_options.setOnClickListener(clickListener);
    }

    @Override
    protected void initData() throws Exception {
        // Defaults to 0 when the caller passes no "total".
        mTotal = getIntent().getIntExtra("total",0);
        mParamData = JsonUtil.jsonStringToDataObject(getIntent().getStringExtra("parameter"));
        check_options.setText("查看"+String.valueOf(mTotal)+"条车源 >");
        Bundle bundle = getIntent().getExtras();
        // The caller must put a SerializableMap under "map"; without extras or without that key,
        // this line or the next throws.
        SerializableMap serializableMap = (SerializableMap) bundle.get("map");
        mSelectShowData = serializableMap.getMap();
        carScreenAdapter= new SecondCarScreenAdapter(this, Arrays.asList(screen),mSelectShowData);
        screen_list.setAdapter(carScreenAdapter);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.reset:
                    if (carScreenAdapter != null) {
                        carScreenAdapter.resetData();
                    }
                    break;
                case R.id.check_options:
                    if (carScreenAdapter != null) {
                        // Two forms go back to the caller: the selection data as a JSON string
                        // under "screendata", and the display map under "map".
                        DataObject data = carScreenAdapter.getSelectData();
                        Intent intent = new Intent();
                        intent.putExtra("screendata", JsonUtil.toJson(data));
                        SerializableMap serializableMap = new SerializableMap();
                        serializableMap.setMap(carScreenAdapter.getSelectShowData());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("map", serializableMap);
                        intent.putExtras(bundle);
                        //调用setResult()方法表示我将Intent对象返回给之前的那个Activity，这样就可以在
                        //onActivityResult()方法中得到Intent对象
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //查询车源数量 constraints限制
    public void getOldCarInfos(DataObject constraints){
        // The button is disabled and shows a loading string until the reply arrives, so the
        // selections cannot be returned while the count is being fetched.
        check_options.setClickable(false);
        check_options.setText(R.string.find_data);
        try {
            HttpURLConnectionParam client = HttpURLConnectionParam.getInstance();
            // constraints is used directly, so the carried keys are added to the caller's own
            // object; a null value starts an empty one.
            DataObject postdata = constraints;
            if (postdata == null) {
                postdata = new DataObject();
            }
            if (mParamData != null){
                // wi, ci, sd, pr and sp always take the carried value and overwrite any value in
                // constraints. lv and fr are copied only when constraints lacks them, so a new
                // choice of those two wins.
                if (mParamData.containsKey("wi")) {
                    postdata.put("wi", mParamData.getString("wi"));
                }
                if (mParamData.containsKey("ci")) {
                    postdata.put("ci", mParamData.getString("ci"));
                }
                if (mParamData.containsKey("sd")) {
                    postdata.put("sd", mParamData.getString("sd"));
                }
                if (mParamData.containsKey("pr")) {
                    postdata.put("pr", mParamData.getString("pr"));
                }
                if (mParamData.containsKey("lv") && !postdata.containsKey("lv")) {
                    postdata.put("lv", mParamData.getString("lv"));
                }
                if (mParamData.containsKey("sp")) {
                    postdata.put("sp", mParamData.getString("sp"));
                }
                if (mParamData.containsKey("fr") && !postdata.containsKey("fr")) {
                    postdata.put("fr", mParamData.getString("fr"));
                }
            }
            client.doRequest(this, "car", "getOldCarCount", postdata, new AppCallback() {

                @Override
                public void callBack(DataObject result) throws Exception {
                    int serverError = result.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = result.getInt("isok");

                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            //服务器返回的提示信息
                            String msg = result.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            // The count in the reply replaces the number on the button; data 42,
                            // for example, shows "查看42条车源 >".
                            int data = result.getInt("data");
                            check_options.setText("查看"+String.valueOf(data)+"条车源 >");
                        } else {
                            //未知结果
                            showToast(R.string.net_error_4);
                        }
                    }
                    // Re-enabled after every reply, error replies included, so the user can still
                    // return the selections.
                    check_options.setClickable(true);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
