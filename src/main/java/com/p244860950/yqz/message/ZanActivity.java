/*
 * Shows the list of likes the user has received, fetched page by page from the server through the
 * "StuQuan" / "getZanlist" request, with pull-to-refresh and load-more. initView sets up the views
 * and removes this screen's entry from the stored unread-count list, then broadcasts the new
 * total. initData wires the refresh listeners and starts an automatic refresh, so the first load
 * takes the same path as a manual pull. Each successful page is appended to mDataStore, which the
 * adapter shares, and index moves on to the next page; a refresh resets index to 0 so the next
 * success replaces the list instead of appending.
 */
package com.p244860950.yqz.message;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.ZanListAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZanActivity extends BaseActivity {
    /**
     * The adapter is built once around this same instance, so later clear and combine calls change
     * what it shows, and notifyDataSetChanged must follow them.
     */
    private DataStore mDataStore = new DataStore();
    private ZanListAdapter zanListAdapter;

    private RecyclerView zan_list;

    private LinearLayout no_zan_ll;

    private SmartRefreshLayout refreshLayout;
    /**
     * Next page number to request, starting at 0; reset to 0 on refresh and raised by one after
     * each successful page.
     */
    private int index;

    private Gson gson;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_zan);

        zan_list = findViewById(R.id.zan_list);

        no_zan_ll = findViewById(R.id.no_zan_ll);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false)
                .setColorSchemeColors(getResources().getColor(R.color.colorPrimary)));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);//内容不满一页时不开启上拉加载功能
        refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshLayout.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的操作
        refreshLayout.setEnableAutoLoadMore(true);//是否启用列表惯性滑动到底部时自动加载更多

        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.message_zan);
        LinearLayout toolbar_left_btn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(backClickListener);

        // Must be created before removeCount below, which serializes the updated count list with
        // this field.
        gson = new Gson();

        // Opening this screen counts the likes as read, so their unread-count entry is dropped and
        // the badge total is re-broadcast.
        removeCount("yjxzancount");

    }

    @Override
    protected void initData() throws Exception {
        zan_list.setLayoutManager(new LinearLayoutManager(this));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // With index at 0, the success branch clears the accumulated list before adding
                // page 0, so a pull replaces stale data.
                index = 0;
                getZanlist();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more keeps the current index, so it requests the page after the last one
                // that succeeded.
                getZanlist();
            }
        });
        // autoRefresh fires onRefresh above, so the first load also resets index and goes through
        // getZanlist.
        refreshLayout.autoRefresh();
    }

    private void getZanlist() {
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject params = new DataObject();
            params.put("curpage", index);//当前页 从0开始
            httpURLConnectionParam.doRequest(this, "StuQuan", "getZanlist", params, new AppCallback() {
                @Override
                public void callBack(DataObject dataObject) throws Exception {
                    // serverError values -10, -20 and -30 each map to a network error toast; any
                    // other value means the request got through and isok decides the outcome.
                    int serverError = dataObject.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int c = dataObject.getInt("isok");
                        if (c == -1) {
                            showToast(R.string.net_error_3);
                        } else if (c == 0) {
                            String msg = dataObject.getString("msg");
                            showToast(msg);
                        } else if (c == 1) {
                            // Only page 0 replaces the list; later pages are appended.
                            if (index == 0) {
                                mDataStore.clear();
                            }
                            DataStore resp = dataObject.getDataStore("zanlist");
                            // Raised before the next request can be made; after page 0 succeeds
                            // index is 1, so the next load-more asks for page 1.
                            index++;
                            mDataStore.combineDatastore(resp);
                            // The adapter is created lazily on the first successful response and
                            // bound to mDataStore.
                            if (zanListAdapter == null) {
                                zanListAdapter = new ZanListAdapter(ZanActivity.this, mDataStore);
                                zan_list.setAdapter(zanListAdapter);
                            }

                            // A page of fewer than 10 items sets the adapter flag to true; for
                            // example 7 items gives true, 10 items gives false, and a null page
                            // gives false.
                            if (resp != null && resp.size() < 10) {
                                zanListAdapter.setIsVisible(true);
                            } else {
                                zanListAdapter.setIsVisible(false);
                            }
                            zanListAdapter.notifyDataSetChanged();
                            // The empty placeholder depends on the whole accumulated list, not
                            // just the latest page.
                            if (mDataStore.size() == 0) {
                                no_zan_ll.setVisibility(View.VISIBLE);
                                zan_list.setVisibility(View.GONE);
                            } else {
                                no_zan_ll.setVisibility(View.GONE);
                                zan_list.setVisibility(View.VISIBLE);
                            }
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }

                    // Runs after every outcome, including error toasts, so whichever indicator is
                    // active is stopped.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadMore();
                    }
                }
            });
        } catch (Exception e) {
            // Failures while building or sending the request are only printed; no toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * Handles only the toolbar back button, which closes the screen.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_btn:
                    ZanActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * Reads the stored unread-count list as JSON from the "yunautoUSP" / "msg_num" value; a null
     * string yields an empty list, otherwise Gson's result is returned, which callers must still
     * check for null.
     */
    public <T> List<T> getCountDataList() {//获取全部已存的消息数量
        List<T> contacts = new ArrayList<T>();
        String string1 = IApp.getStringValue("yunautoUSP", "msg_num", "");
        if (string1 == null) {
            return contacts;
        } else {
            Gson gson = new Gson();
            List<T> aFromJson = gson.fromJson(string1, new TypeToken<List<T>>() {
            }.getType());//转换json数据
            return aFromJson;
        }
    }

    /**
     * Removes entries whose "xmid" equals the argument, rewriting the stored JSON after each
     * removal, then sums "xmcount" over what is left and broadcasts the total.
     */
    private void removeCount(String xmid) {//删除对应消息,根据获取的id
        List<Map<String, String>> dataList = getCountDataList();
        if (dataList != null && dataList.size() > 0) {
            for (int para = 0; para < dataList.size(); para++) {
                String id = dataList.get(para).get("xmid");
                if (xmid.equals(id)) {
                    dataList.remove(para);
                    String json = gson.toJson(dataList);
                    IApp.putStringValue("yunautoUSP", "msg_num", json);
                }
            }
        }
        // Sum of every remaining "xmcount"; entries with "2" and "3" give 5. A missing or
        // non-numeric count makes Integer.valueOf throw NumberFormatException.
        int mesageCount = 0;
        if (dataList != null && dataList.size() > 0) {//更新所有消息总数量
            for (Map<String, String> map : dataList) {
                String x = map.get("xmcount");
                mesageCount += Integer.valueOf(x);
            }
        }
        // Both branches send the same action with the total; only "messageIsShow" differs, being
        // false when the total is 0.
        if (mesageCount == 0) {//总数量为0，发送广播更新
            Intent intent = new Intent("msgcount.action");
            intent.putExtra("messageIsShow", false);
            intent.putExtra("mesageCount", mesageCount);
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent("msgcount.action");
            intent.putExtra("messageIsShow", true);
            intent.putExtra("mesageCount", mesageCount);
            sendBroadcast(intent);
        }
    }
}
