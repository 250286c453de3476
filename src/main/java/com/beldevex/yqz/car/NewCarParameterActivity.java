/*
 * Shows the parameter table for one car. initData reads the car id from the launching intent and
 * sends one request for its parameters. The reply callback turns a JSON string into nested
 * DataStore rows, one per part, each holding key/value pairs. It hands these rows and the car name
 * to NewParamenterAdapter on a vertical RecyclerView, and the toolbar's back button closes the
 * screen.
 */
package com.beldevex.yqz.car;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.application.BaseActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewCarParameterActivity extends BaseActivity {
    private int mCarId;

    private RecyclerView parameter_list;
    private NewParamenterAdapter newParamenterAdapter;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.fragment_new_car_parameter);
        LinearLayout toolbar_left_btn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(backClickListener);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.parameter);
        parameter_list = (RecyclerView) findViewById(R.id.parameter_list);
        parameter_list.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off and the list does not take focus.
        parameter_list.setNestedScrollingEnabled(false);
        parameter_list.setFocusable(false);
    }

    @Override
    public void initData() throws Exception {
        // Defaults to 0 when the extra is missing, and 0 is still sent in the request.
        mCarId = getIntent().getIntExtra("id",0);
        getNewCarDetailParameter();
    }

    public void getNewCarDetailParameter(){
        try{
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject reqDo = new DataObject();
            reqDo.put("id",mCarId);
            //2 发送请求
            httpURLConnectionParam.doRequest(this, "Car", "GetNewCarDetailParameter", reqDo, new AppCallback() {
                //3 请求回来了，回调callBack
                @Override
                public void callBack(DataObject resultDo) throws Exception {
                    // Same status handling as the other requests: serverError -10, -20 or -30
                    // first, then isok -1, 0 (server msg), 1 (data) or any other value.
                    int serverError = resultDo.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = resultDo.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = resultDo.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            // strdata is a JSON array string; each element i becomes dataStore row
                            // i with "part" and a "child" store of its numbered entries.
                            String strData = resultDo.getString("strdata");
                            JSONArray array = new JSONArray(strData);
                            DataStore dataStore = new DataStore();
                            for (int i = 0; i < array.length();i++) {
                                JSONObject jsonObject = array.getJSONObject(i);

                                dataStore.put(i,"part",jsonObject.getString("part"));

                                // The length includes the "part" key, so there are length - 1
                                // numbered keys; {"part":…, "0":…, "1":…} has length 3 and j runs
                                // over 0 and 1. The keys must run contiguously from "0", since a
                                // gap makes getString throw.
                                int lenth = jsonObject.length();

                                DataStore info_data = new DataStore();

                                // 除 "part" 外的键为 "0".."n-1"，值形如 key@@value
                                for(int j = 0; j < lenth-1; j++){
                                    String data = jsonObject.getString(j+"");
                                    String[] spilt_data = data.split("@@");
                                    info_data.put(j,"mkey",spilt_data[0]);
                                    // Only a value that splits into exactly two pieces keeps its
                                    // value: "Engine@@1.5T" gives Engine / 1.5T, while "Color" or
                                    // "a@@b@@c" keeps its first piece as mkey and gets "-" as
                                    // mvalue.
                                    if(spilt_data.length == 2){
                                        info_data.put(j,"mvalue",spilt_data[1]);
                                    }else{
                                        info_data.put(j,"mvalue","-");
                                    }
                                }
                                dataStore.put(i,"child",info_data);
                            }
                            String carName = resultDo.getString("carname");
                            // A new adapter is built for each successful reply, replacing any list
                            // shown before.
                            newParamenterAdapter = new NewParamenterAdapter(NewCarParameterActivity.this,dataStore,carName);
                            parameter_list.setAdapter(newParamenterAdapter);
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.toolbar_left_btn) {
                finish();
            }
        }
    };
}
