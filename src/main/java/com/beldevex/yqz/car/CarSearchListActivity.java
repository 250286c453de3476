/*
 * Result list for one car search. It reads cartype and the query text from the launching intent,
 * requests the first page on start, and requests another page each time the refresh layout asks
 * for more. Every successful response advances the page index and appends its rows to a single
 * DataStore that the one list adapter keeps reading, so earlier pages stay on screen. A
 * placeholder naming the query appears only while nothing at all has been received. Any load-more
 * in progress is closed once the callback's branches finish.
 */
package com.beldevex.yqz.car;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.application.BaseActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

public class CarSearchListActivity extends BaseActivity {

    private TextView titleTv;
    private LinearLayout toolbar_left_btn;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView search_car_list;
    private LinearLayout no_data_ll;
    private TextView no_data_tv;

    private CarStoreListAdapter carAdapter;
    /**
     * Collects the rows of every page. The adapter is built on this exact instance, so new rows
     * are merged into it rather than replacing it.
     */
    private DataStore mDataStore = new DataStore();
    private int mType = 0;//1：新车  2：二手车

    /**
     * Page number sent as "ix". It is 0 for the first request and grows by one per isok 1
     * response; after two successful pages, the next load-more sends ix=2.
     */
    private int index = 0;
    private String searchContent;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_car_search_list);
        titleTv = (TextView) findViewById(R.id.toolbar_title);
        toolbar_left_btn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(backClickListener);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        search_car_list = (RecyclerView) findViewById(R.id.search_car_list);
        search_car_list.setLayoutManager(new LinearLayoutManager(CarSearchListActivity.this));
        no_data_ll = (LinearLayout) findViewById(R.id.no_data_ll);
        no_data_tv = (TextView) findViewById(R.id.no_data_tv);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshFooter(new ClassicsFooter(CarSearchListActivity.this));
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);//内容不满一页时是否可以上拉加载
        refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshLayout.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的操作
        refreshLayout.setEnableAutoLoadMore(true);//是否启用列表惯性滑动到底部时自动加载更多
    }

    @Override
    protected void initData() throws Exception {
        mType = getIntent().getIntExtra("cartype",0);
        if (mType == 1){
            titleTv.setText("新车搜索结果");
        }else if (mType == 2){
            titleTv.setText("二手车搜索结果");
        }
        searchContent = getIntent().getStringExtra("content");
        // The first page is requested before the load-more listener is attached; all later pages
        // come only from that listener.
        getSearchCars();
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                getSearchCars();
            }
        });
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_btn:
                    finish();
                    break;
            }
        }
    };


    public void getSearchCars(){
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject dataObject = new DataObject();
            dataObject.put("cartype", mType);
            dataObject.put("para", searchContent);
            dataObject.put("ix", index);
            // The request carries the cartype, the raw query as "para" and the current page index.
            // Error handling follows the same serverError/isok codes and toasts as the hot-config
            // request on the search screen.
            httpURLConnectionParam.doRequest(this, "Car", "GetSearchCars", dataObject, new AppCallback() {
                @Override
                public void callBack(DataObject dataObj) throws Exception {
                    int serverError = dataObj.getInt("serverError");
                    if (serverError == -10){
                        showToast(R.string.net_error_5);
                    }else if (serverError == -20){
                        showToast(R.string.net_error_1);
                    }else if (serverError == -30){
                        showToast(R.string.net_error_2);
                    }else{
                        int isok = dataObj.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = dataObj.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            // Incremented for every isok 1 response, including one with no rows,
                            // so the next request always asks for the following page.
                            index++;
                            // This local shadows the field, which is why the merge target below is
                            // written with the CarSearchListActivity.this qualifier.
                            DataStore mDataStore = dataObj.getDataStore("data");
                            if (mDataStore != null && mDataStore.rowCount() > 0){
                                no_data_ll.setVisibility(View.GONE);
                                CarSearchListActivity.this.mDataStore.combineDatastore(mDataStore);
                                // The adapter is created once, on the first non-empty page. Later
                                // pages only notify it, because it already reads the shared store.
                                if(carAdapter == null) {
                                    carAdapter = new CarStoreListAdapter(CarSearchListActivity.this, CarSearchListActivity.this.mDataStore,mType);
                                    search_car_list.setAdapter(carAdapter);
                                }
                                carAdapter.notifyDataSetChanged();
                            }
                            // Tests the accumulated total, not this page, so an empty later page
                            // keeps earlier results visible. Only when nothing has ever been
                            // received does the "no results for" text with the query appear.
                            if (CarSearchListActivity.this.mDataStore.rowCount() == 0){
                                no_data_ll.setVisibility(View.VISIBLE);
                                no_data_tv.setText("暂无\""+searchContent+"\"相关内容");
                            }
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                    // Placed after all the branches above, so error toasts also close a pending
                    // load-more instead of leaving the footer loading.
                    if (refreshLayout.isLoading()){
                        refreshLayout.finishLoadMore();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
