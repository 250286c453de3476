/*
 * Shows a paged list of fans in a pull-to-refresh layout, loaded through the StuQuan getFensiStu
 * request. initView binds the toolbar and views. initData configures the refresh layout, makes the
 * first request, and installs load-more and refresh listeners that both call getFensiStu. The
 * fields datas, curpage and fasToAdapter are shared across requests: each successful response is
 * combined into datas, curpage is sent as the page to fetch, and one adapter is created on the
 * first success and is only notified after that. Refresh clears datas and resets curpage to 0
 * before fetching again.
 */
package com.p244860950.yqz.circleoffriends;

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
import com.p244860950.yqz.adapter.FasToAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class FansToActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout nothing_pay_attention_people;//        没有数据时显示的空白页面
    /**
     * Page index sent with each request. It starts at 0, is reset to 0 on refresh, and only rises
     * after a response that returned at least one row.
     */
    public int curpage = 0;//当前页
    /**
     * Holds the rows loaded since the last refresh. It is passed to FasToAdapter when the adapter
     * is created, and on refresh it is cleared rather than reassigned.
     */
    private DataStore datas = new DataStore();
    /**
     * Null until the first successful response; later responses reuse it and call
     * notifyDataSetChanged.
     */
    private FasToAdapter fasToAdapter;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_fans_to);
        //标题栏
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.fans));
        LinearLayout toolbar_left_btn = findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(0);
        // backClickListener is a field initializer, so it is already set when this runs.
        toolbar_left_btn.setOnClickListener(backClickListener);

        View toolbar_bg = findViewById(R.id.toolbar_bg);
        toolbar_bg.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        nothing_pay_attention_people = findViewById(R.id.nothing_pay_attention_people);

    }

    @Override
    protected void initData() throws Exception {
        refreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false).setColorSchemeColors(getResources().getColor(R.color.colorPrimary)));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);//内容不满一屏时不能上拉加载
        refreshLayout.setDisableContentWhenRefresh(true);//刷新时禁止操作内容
        // Also blocks touches on the list while a load-more request is running.
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setEnableAutoLoadMore(true);//列表滚动到底部时自动回调onLoadMore。

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Initial load with curpage 0, made before the listeners are attached.
        getFensiStu();
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Uses the current curpage, so it requests the page after the last one that
                // returned rows.
                getFensiStu();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The store is emptied and the adapter notified first, so the list shows no stale
                // rows while the new first page is fetched.
                datas.clear();
                if (fasToAdapter != null) {
                    fasToAdapter.notifyDataSetChanged();
                }
                curpage = 0;
                getFensiStu();
            }
        });

    }

    /**
     * 获取粉丝数据列表（带分页）
     */
    public void getFensiStu() {
        // Errors while building or sending the request are only printed; no toast is shown and the
        // refresh indicators are not finished here.
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject dataObject = new DataObject();
            dataObject.put("curpage", curpage);
            httpURLConnectionParam.doRequest(this, "StuQuan", "getFensiStu", dataObject,
                    new AppCallback() {
                        @Override
                        public void callBack(DataObject dataObject) throws Exception {
                            // serverError is checked first. Only when it is none of -10, -20 or
                            // -30 is isok read, and each code shows its own toast.
                            int serverError = dataObject.getInt("serverError");
                            if (serverError == -10) {
                                showToast(R.string.net_error_5);
                            } else if (serverError == -20) {
                                showToast(R.string.net_error_1);
                            } else if (serverError == -30) {
                                showToast(R.string.net_error_2);
                            } else {
                                int isok = dataObject.getInt("isok");
                                if (isok == -1) {
                                    showToast(R.string.net_error_3);
                                } else if (isok == 0) {
                                    String msg = dataObject.getString("msg");
                                    showToast(msg);
                                } else if (isok == 1) {
                                    DataStore stustdatas = dataObject.getDataStore("fensilist");
                                    // The new page is combined into datas before the emptiness
                                    // check, so the empty page is shown only when nothing has been
                                    // loaded since the last refresh.
                                    datas.combineDatastore(stustdatas);
                                    if (datas.size() == 0) {//没有数据,显示空白页面
                                        nothing_pay_attention_people.setVisibility(View.VISIBLE);
                                    } else {
                                        nothing_pay_attention_people.setVisibility(View.GONE);
                                        // This advances only when this page itself returned rows.
                                        // For example, 10 rows moves curpage to 1, and a following
                                        // empty page leaves it at 1.
                                        if (stustdatas.size() > 0) {
                                            curpage++;
                                        }
                                    }
                                    if (fasToAdapter == null) {
                                        fasToAdapter = new FasToAdapter(FansToActivity.this, datas);
                                        recyclerView.setAdapter(fasToAdapter);
                                    }
                                    //当数据小于10条时,没有数据显示
                                    if (stustdatas.size() < 10) {
                                        fasToAdapter.setViewIsVisible(true);
                                    } else {
                                        fasToAdapter.setViewIsVisible(false);
                                    }
                                    fasToAdapter.notifyDataSetChanged();
                                } else {
                                    showToast(R.string.net_error_4);
                                }
                            }
                            //Refresh及加载动画都要手动消失
                            if (refreshLayout.isLoading()) {
                                refreshLayout.finishLoadMore();//加载完成;
                            }
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.finishRefresh();//刷新完成 ;
                            }
                        }
                    });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }



    /**
     * Closes the activity when the toolbar back button, the only view it is attached to here, is
     * clicked.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.toolbar_left_btn) {
                finish();
            }
        }
    };
}
