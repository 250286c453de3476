/*
 * Shows the user's car purchase orders one page at a time, with pull-to-refresh and load-more.
 * initView wires the toolbar and sets up the refresh layout. initData adds list spacing, fetches
 * the first page, then registers refresh and load-more listeners that both call getOrderList.
 * getOrderList requests the page numbered by index, and its callback appends any returned rows
 * into mDataStore. The adapter holds mDataStore by reference, so the store is cleared and filled
 * in place, never reassigned. index advances only when a page returns rows, and every server
 * response stops any running refresh or load-more animation.
 */
package com.beldevex.yqz.car;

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
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class BuyCarListActivity extends BaseActivity {

    private RecyclerView buy_car_list;

    private SmartRefreshLayout refreshLayout;

    private LinearLayout no_buy_car_record;
    /**
     * Shared with BuyCarListAdapter by reference; rows appended or cleared here are read directly
     * by the adapter.
     */
    private DataStore mDataStore = new DataStore();
    /**
     * Zero-based page number sent as "pageindex"; it is incremented only after a non-empty page,
     * so after an empty page the next load-more asks for the same page again.
     */
    private int index;
    /**
     * Created only on the first non-empty page, so it stays null until data arrives; the null
     * checks below depend on this.
     */
    private BuyCarListAdapter buyCarListAdapter;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_buy_car_list);

        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.maichedingdan);

        LinearLayout toolbar_left_btn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(leftButtonListener);

        buy_car_list = (RecyclerView) findViewById(R.id.buy_car_list);
        no_buy_car_record = (LinearLayout) findViewById(R.id.no_buy_car_record);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false).setColorSchemeColors(getResources().getColor(R.color.colorPrimary)));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Load-more stays off while the rows don't fill the screen, and the list ignores touches
        // during refresh or loading, so it can't be scrolled or tapped while mDataStore is cleared
        // and refilled.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setEnableAutoLoadMore(true);
    }

    @Override
    protected void initData() throws Exception {

        buy_car_list.setLayoutManager(new LinearLayoutManager(this));
        // Every item gets 10dp on top, left and right; the last item also gets 10dp at the bottom
        // so the list doesn't end flush against the edge.
        buy_car_list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
                int position = parent.getChildAdapterPosition(view);
                int count = layoutManager.getItemCount();
                if (position == count - 1) {
                    outRect.bottom = Utils.dip2px(BuyCarListActivity.this, 10);
                }
                outRect.top = Utils.dip2px(BuyCarListActivity.this, 10);
                outRect.left = Utils.dip2px(BuyCarListActivity.this, 10);
                outRect.right = Utils.dip2px(BuyCarListActivity.this, 10);
            }
        });

        // Loads page 0 once; the listeners below are registered after this call.
        getOrderList();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resets paging and empties the shared store before the request; notifying the
                // adapter now stops it from binding positions that no longer exist.
                index = 0;
                mDataStore.clear();
                if (buyCarListAdapter != null) {
                    buyCarListAdapter.notifyDataSetChanged();
                }
                getOrderList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getOrderList();
            }
        });

    }

    public void getOrderList() {
        try {
            HttpURLConnectionParam param = HttpURLConnectionParam.getInstance();
            DataObject dataobject = new DataObject();
            dataobject.put("pageindex", index);
            param.doRequest(BuyCarListActivity.this, "Pay", "getCarOrderList", dataobject, new AppCallback() {

                @Override
                public void callBack(DataObject param) throws Exception {

                    // serverError -10, -20 and -30 each map to their own toast; any other value
                    // falls through to the isok check.
                    int serverError = param.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        // isok -1 and any unlisted value show fixed error toasts, 0 shows the
                        // server's own "msg", and only 1 changes the list.
                        int isOk = param.getInt("isok");
                        if (isOk == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isOk == 0) {
                            String msg = param.getString("msg");
                            showToast(msg);

                        } else if (isOk == 1) {

                            DataStore tmpDataStore = param.getDataStore("list");
                            // A null or empty "list" leaves mDataStore and index unchanged, e.g. a
                            // load-more past the last page adds nothing.
                            if (tmpDataStore != null && tmpDataStore.rowCount() > 0) {
                                index++;
                                mDataStore.combineDatastore(tmpDataStore);
                                if (buyCarListAdapter == null) {
                                    buyCarListAdapter = new BuyCarListAdapter(BuyCarListActivity.this, mDataStore);
                                    buy_car_list.setAdapter(buyCarListAdapter);
                                }

                                buyCarListAdapter.notifyDataSetChanged();
                            }

                            // Checked on every isok 1 response, so a refresh that returns no rows
                            // shows the empty-record view.
                            if (mDataStore.size() == 0) {
                                no_buy_car_record.setVisibility(View.VISIBLE);
                            } else {
                                no_buy_car_record.setVisibility(View.GONE);
                            }

                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }

                    // Runs after every answer from the server, error or not, so the header or
                    // footer animation stops once the response is handled.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadMore();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the screen when the toolbar back button is tapped; the id check makes it do nothing
     * for any other view it is attached to.
     */
    View.OnClickListener leftButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int clickId = v.getId();
            if (clickId == R.id.toolbar_left_btn) {
                finish();
            }
        }
    };
}
