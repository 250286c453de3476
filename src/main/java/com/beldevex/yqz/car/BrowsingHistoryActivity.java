/*
 * Shows the user's browsing history as a list fetched from the server. initData calls
 * getBrowseRecords, which sends an empty parameter object to Car/GetBrowseRecords. On success the
 * list gets a new CarStoreListAdapter, or the empty-state layout is shown when no rows come back.
 * Error codes become toasts and leave the views as initView left them.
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

public class BrowsingHistoryActivity extends BaseActivity {

    private RecyclerView browsing_history_list;
    private LinearLayout no_browsing_history;

    /**
     * Reacts only to the toolbar back button's id; any other click is ignored.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int clickId = v.getId();

            switch (clickId) {
                case R.id.toolbar_left_btn://返回
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_browsing_history);

        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(R.string.liulanjilu);

        LinearLayout toolbarLeftBtn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbarLeftBtn.setVisibility(View.VISIBLE);
        toolbarLeftBtn.setOnClickListener(backClickListener);

        browsing_history_list = (RecyclerView) findViewById(R.id.browsing_history_list);
        browsing_history_list.setLayoutManager(new LinearLayoutManager(this));
        // Shown only after a successful response that has no rows, and hidden when rows arrive.
        no_browsing_history = (LinearLayout) findViewById(R.id.no_browsing_history);

    }

    @Override
    protected void initData() throws Exception {
        // The history is fetched once here, when the activity's data is initialized.
        getBrowseRecords();
    }

    //获取浏览记录信息
    public void getBrowseRecords() {
        try{
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject param = new DataObject();
            // No parameters are sent in the request.
            httpURLConnectionParam.doRequest(this, "Car", "GetBrowseRecords", param, new AppCallback(){

                @Override
                public void callBack(DataObject dataObject) throws Exception {

                    // The -10, -20 and -30 transport codes map to the same toasts as the brand
                    // screen; any other value falls through to "isok".
                    int serverError = dataObject.getInt("serverError");

                    if(serverError == -10){
                        showToast(R.string.net_error_5);
                    }else if(serverError == -20){
                        showToast(R.string.net_error_1);
                    }else if(serverError == -30){
                        showToast(R.string.net_error_2);
                    }else{
                        int retStatus = dataObject.getInt("isok");

                        if(retStatus == -1){ // 失败
                            showToast(R.string.net_error_3);
                        }else if (retStatus == 0) {
                            String userMsg = dataObject.getString("msg");
                            showToast(userMsg);
                        } else if (retStatus == 1) { // 成功
                            DataStore dataStore = dataObject.getDataStore("data");
                            // A null store and a store with zero rows are handled the same way:
                            // the empty-state view is shown and the list keeps whatever adapter it
                            // had.
                            if(dataStore != null && dataStore.rowCount() > 0){
                                no_browsing_history.setVisibility(View.GONE);

                                // A new adapter is built for each successful response, so the list
                                // reflects only the latest data.
                                CarStoreListAdapter carBrowsingHistory = new CarStoreListAdapter(BrowsingHistoryActivity.this,dataStore,0);
                                browsing_history_list.setAdapter(carBrowsingHistory);
                                carBrowsingHistory.notifyDataSetChanged();
                            }else{
                                no_browsing_history.setVisibility(View.VISIBLE);
                            }
                        }else{
                            showToast(R.string.net_error_4);
                        }
                    }
                }
            });
        }catch(Exception e){
            // A failure while building or sending the request is only printed, and neither the
            // list nor the empty-state view changes.
            e.printStackTrace();
        }
    }
}
