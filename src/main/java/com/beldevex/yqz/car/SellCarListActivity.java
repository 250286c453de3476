/*
 * Shows a paged list of the user's cars, keyed by the id stored under "stuid", with
 * pull-to-refresh, load-more and confirmed deletion. getSellYuYues sends the current page number
 * as "ix" and appends the returned rows to mDataStore, which the adapter reads by reference. It
 * advances index only after a successful reply. Refresh and a successful delete both reset index
 * to 0 and clear the store before fetching again. The adapter is created lazily on the first
 * non-empty page and is only notified after that. Deletion runs from the adapter's delete button
 * to showCancelPerCarDialog, then removePerCar, then a reload from page 0.
 */
package com.beldevex.yqz.car;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class SellCarListActivity extends BaseActivity {

    /**
     * Next page number sent as "ix". It starts at 0, goes up once per successful reply and is
     * reset to 0 by refresh and by a successful delete.
     */
    private int index =0;

    /**
     * The single store shared with SellCarListAdapter. Pages are appended with combineDatastore
     * and never replaced, so it has to be cleared before any reload from page 0, or rows would
     * repeat.
     */
    private DataStore mDataStore = new DataStore();
    private SmartRefreshLayout refreshLayout;
    private SellCarListAdapter sellCarListAdapter;
    private ListView sell_car_list;
    private LinearLayout no_cars_sold;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_sell_car_list);

        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.wodemaiche);
        LinearLayout toolbar_left_btn = findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(onToolbarBackClickListener);

        refreshLayout = findViewById(R.id.refreshLayout);
        sell_car_list = findViewById(R.id.sell_car_list);
        no_cars_sold = findViewById(R.id.no_cars_sold);

        refreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false).setColorSchemeColors(getResources().getColor(R.color.colorPrimary)));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));

        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);// 是否在列表不满一页的时候上拉加载更多
        refreshLayout.setDisableContentWhenRefresh(true);// 是否在刷新的时候禁止列表的操作
        refreshLayout.setDisableContentWhenLoading(true);// 是否在加载的时候禁止列表的操作
        refreshLayout.setEnableAutoLoadMore(true);//是否启用列表惯性滑动到底部时自动加载更多
    }

    @Override
    protected void initData() throws Exception{

        // The first page is requested as soon as data setup starts, before the refresh and
        // load-more listeners are attached.
        getSellYuYues();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clearing and notifying before the request empties the list at once, instead of
                // leaving old rows on screen until the reply comes.
                index = 0;
                mDataStore.clear();
                if (sellCarListAdapter != null) {
                    sellCarListAdapter.notifyDataSetChanged();
                }
                getSellYuYues();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Sends the current index unchanged. Because index only advances on success, a
                // page whose request failed is asked for again on the next load-more.
                getSellYuYues();
            }
        });
    }

    public void getSellYuYues(){

        try{

            HttpURLConnectionParam mHttpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject params = new DataObject();
            // The user id is read from stored values under "yunautoUSP"/"stuid", defaulting to 0
            // when absent.
            params.put("id",  IApp.getIntValue("yunautoUSP", "stuid", 0));
            params.put("ix", index);
            mHttpURLConnectionParam.doRequest(this, "Car", "GetPerCarsByPer", params, new AppCallback(){
                @Override
                public void callBack(DataObject rootValue) throws Exception {

                    // serverError is checked first. -10, -20 and -30 each show their own network
                    // toast, and any other value falls through to the server's isok field.
                    int result = rootValue.getInt("serverError");
                    if(result == -10){
                        showToast(R.string.net_error_5);
                    }else if(result == -20){
                        showToast(R.string.net_error_1);
                    }else if(result == -30){
                        showToast(R.string.net_error_2);
                    }else {
                        //服务器状态
                        int isok = rootValue.getInt("isok");
                        // isok -1 shows net_error_3, 0 shows the server's own "msg", 1 is success,
                        // and any other value shows net_error_4.
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = rootValue.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {	//操作成功
                            // Advances even when the page is empty. For example, starting at 0, an
                            // empty reply leaves index at 1, so the next load-more asks for page
                            // 1.
                            index++;
                            DataStore data = rootValue.getDataStore("data");

                            // Null or empty data leaves the store and the adapter untouched.
                            if (data != null && data.rowCount() > 0) {
                                no_cars_sold.setVisibility(View.GONE);
                                mDataStore.combineDatastore(data);
                                // Created only once. It wraps this same mDataStore, so later pages
                                // merged into the store show up through notifyDataSetChanged
                                // alone.
                                if(sellCarListAdapter ==null){
                                    sellCarListAdapter = new SellCarListAdapter(SellCarListActivity.this, mDataStore);
                                    sell_car_list.setAdapter(sellCarListAdapter);
                                }
                            }
                            // Refresh the list also when the list was cleared and no rows came back
                            if (sellCarListAdapter != null) {
                                sellCarListAdapter.notifyDataSetChanged();
                            }

                            // Decided from the whole store, not the last page. After a refresh
                            // whose first page is empty, the store has 0 rows and the empty view
                            // is shown.
                            if(mDataStore!=null && mDataStore.rowCount()>0){
                                no_cars_sold.setVisibility(View.GONE);
                            }else {
                                no_cars_sold.setVisibility(View.VISIBLE);
                            }
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                    // Runs after every reply, including the error branches, so neither the refresh
                    // spinner nor the load-more spinner is left running after a response.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh(); // 刷新完成
                    }
                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadMore();// 加载完成
                    }
                }
            });
        }catch (Exception e) {
            // Failures while building or sending the request are only printed; no toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to remove carId for the stored user. On success it rebuilds the list exactly
     * as a refresh does: index 0, cleared store, immediate notify, then page 0.
     */
    public void removePerCar(final int carId){

        try{
            HttpURLConnectionParam mHttpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject params = new DataObject();
            params.put("id",  IApp.getIntValue("yunautoUSP", "stuid", 0));
            params.put("carid", carId);
            mHttpURLConnectionParam.doRequest(this, "Car", "RemovePerCar", params, new AppCallback(){
                @Override
                public void callBack(DataObject rootValue) throws Exception {

                    int result = rootValue.getInt("serverError");
                    if(result == -10){
                        showToast(R.string.net_error_5);
                    }else if(result == -20){
                        showToast(R.string.net_error_1);
                    }else if(result == -30){
                        showToast(R.string.net_error_2);
                    }else {
                        //服务器状态
                        int isok = rootValue.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = rootValue.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {	//操作成功
                            showToast("删除成功！");
                            index = 0;
                            mDataStore.clear();
                            if (sellCarListAdapter != null) {
                                sellCarListAdapter.notifyDataSetChanged();
                            }
                            getSellYuYues();
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared back handler. It checks the view id, so it only closes the screen for
     * toolbar_left_btn.
     */
    View.OnClickListener onToolbarBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.toolbar_left_btn) {
                finish();
            }
        }
    };

    /**
     * carId is final so the OK listener can capture it. Cancel only closes the dialog; OK starts
     * the delete.
     */
    public void showCancelPerCarDialog(final int carId) {
        final Dialog dialog = new Dialog(SellCarListActivity.this, R.style.Translucent_NoTitle);
        View view = getLayoutInflater().inflate(R.layout.dialog_attention_to_layout, null);

        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(R.string.cancel_car_info);

        TextView cancel_button = (TextView) view.findViewById(R.id.cancel_button);
        TextView ok_button = (TextView) view.findViewById(R.id.ok_button);
        ok_button.setText(R.string.confirm);
        ok_button.setTextColor(getResources().getColor(R.color.colorPrimary));

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes right after removePerCar is called. The outcome is reported
                // later by the toasts in its callback.
                removePerCar(carId);
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }
}
