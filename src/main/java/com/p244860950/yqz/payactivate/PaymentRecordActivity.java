/*
 * Lists payment records page by page. getOrderList sends the current page index to the Pay service
 * and appends each non-empty page to mDataStore, which the adapter reads directly. index and
 * mDataStore together form the paging state: pull-to-refresh resets both before requesting page 0
 * again, and load-more asks for the next page. The first request comes from initData, after
 * initView has set up the refresh layout. Every reply, success or error, ends by stopping
 * whichever refresh or load-more animation is running.
 */
package com.p244860950.yqz.payactivate;

import android.graphics.Rect;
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
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.PaymentRecordAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class PaymentRecordActivity extends BaseActivity {

    private PaymentRecordAdapter paymentRecordAdapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout no_payment_record;
    /**
     * Next page to request. It starts at 0 and advances only when a page with rows arrives, so
     * after an empty or failed reply the next load-more asks for the same page again.
     */
    private int index;
    /**
     * Holds all loaded rows. The adapter is given this same object, so rows combined into it
     * appear after notifyDataSetChanged.
     */
    private DataStore mDataStore = new DataStore();
    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_payment_record);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.payment_records);
        LinearLayout toolbar_left_btn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(clickListener);
        no_payment_record = (LinearLayout)findViewById(R.id.no_payment_record);
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        refreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false).setColorSchemeColors(getResources().getColor(R.color.colorPrimary)));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Load-more is not offered while the rows do not fill the screen; once they do, scrolling
        // to the end starts it automatically.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        // Content is disabled during refresh and load-more so rows cannot be touched while
        // mDataStore is being cleared or extended.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setEnableAutoLoadMore(true);
    }

    @Override
    protected void initData() throws Exception {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
                // Every item gets 10dp of space on the top, left and right. Only the last item
                // also gets 10dp at the bottom, so the list ends with the same gap.
                if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                    outRect.bottom = Utils.dip2px(PaymentRecordActivity.this,10);
                }
                outRect.top = Utils.dip2px(PaymentRecordActivity.this,10);
                outRect.left = Utils.dip2px(PaymentRecordActivity.this,10);
                outRect.right = Utils.dip2px(PaymentRecordActivity.this,10);
            }
        });
        // Requests page 0. The refresh and load-more listeners are attached after this.
        getOrderList();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // index and the rows are cleared, and the adapter is notified, before the request.
                // That way stale rows are not displayed and the reply is stored as page 0.
                index = 0;
                mDataStore.clear();
                if (paymentRecordAdapter != null) {
                    paymentRecordAdapter.notifyDataSetChanged();
                }
                getOrderList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
            // This reuses the current index, which the last non-empty page has already advanced.
            getOrderList();
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId()==R.id.toolbar_left_btn){
                finish();
            }
        }
    };

    public void getOrderList() {
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject dataObject = new DataObject();
            dataObject.put("pageindex", index);
            httpURLConnectionParam.doRequest(this, "Pay", "getOrderList",
                    dataObject, new AppCallback() {
                        @Override
                        public void callBack(DataObject dataObject) throws Exception {
                            int servererror = dataObject.getInt("serverError");
                            if (servererror == -10) {
                                showToast(R.string.net_error_5);
                            } else if (servererror == -20) {
                                showToast(R.string.net_error_1);
                            } else if (servererror == -30) {
                                showToast(R.string.net_error_2);
                            }else {
                                int isok = dataObject.getInt("isok");
                                if (isok==-1) {
                                    showToast(R.string.net_error_3);
                                } else if (isok==0) {
                                    String msg = dataObject.getString("msg");
                                    showToast(msg);
                                } else if (isok==1) {//成功
                                    DataStore dataStore = dataObject.getDataStore("list");
                                    // For a null or empty list, nothing is appended and index
                                    // stays unchanged.
                                    if (dataStore != null && dataStore.rowCount() > 0) {
                                        index++;
                                        mDataStore.combineDatastore(dataStore);
                                        // The adapter is created on the first non-empty page and
                                        // afterwards only notified.
                                        if (paymentRecordAdapter == null) {
                                            paymentRecordAdapter = new PaymentRecordAdapter(PaymentRecordActivity.this,mDataStore);
                                            recyclerView.setAdapter(paymentRecordAdapter);
                                        }
                                        paymentRecordAdapter.notifyDataSetChanged();
                                    }
                                    // The empty view is updated only on isok 1. For example, a
                                    // refresh that returns no rows leaves the cleared store at
                                    // size 0, so the empty view appears.
                                    if (mDataStore.size()==0){
                                        no_payment_record.setVisibility(View.VISIBLE);
                                    }else{
                                        no_payment_record.setVisibility(View.GONE);
                                    }
                                } else {
                                    // This handles any isok other than -1, 0 or 1.
                                    showToast(R.string.net_error_4);
                                }
                            }
                            // These checks run after every branch, errors included, so a started
                            // refresh or load-more animation is always stopped.
                            if (refreshLayout.isRefreshing()){
                                refreshLayout.finishRefresh();
                            }
                            if (refreshLayout.isLoading()){
                                refreshLayout.finishLoadMore();
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
