/*
 * Shows the signed-in user's followed people as a paged list and lets them unfollow someone.
 * initView finds the views, then initData styles the SmartRefreshLayout, sets up the RecyclerView
 * and asks getFollowStu for the first page. getFollowStu sends curpage to the StuQuan service and
 * appends each page into the shared datas store, which the adapter also reads. Load-more requests
 * the next page, while pull-to-refresh empties the store and starts again from page 0.
 * showCancelAttentionToDialog confirms an unfollow, and uploadAndCancelZan then deletes the follow
 * and drops that row from datas.
 */
package com.p244860950.yqz.circleoffriends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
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
import com.p244860950.yqz.adapter.PayAttentionToAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class PayAttentionToActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Zero-based page number sent to the server. It goes up by one after each successful response
     * that leaves datas non-empty, and refresh sets it back to 0.
     */
    public int curpage = 0;
    /**
     * The one list of rows. The adapter is built over this same object, so appending, clearing or
     * removing here shows on screen after notifyDataSetChanged.
     */
    private DataStore datas = new DataStore();
    private PayAttentionToAdapter payAttentionToAdapter;
    private LinearLayout nothing_pay_attention_people;

    @Override
    protected void initView() throws Exception {
        // The content view must be set before the findViewById calls below can find anything.
        setContentView(R.layout.activity_pay_attention_to);
        //初始化头部控件
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.the_people_I_care_about));
        LinearLayout toolbar_left_btn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);//显示返回按钮
        toolbar_left_btn.setOnClickListener(backButtonListener);
        View toolbar_bg = findViewById(R.id.toolbar_bg);
        toolbar_bg.setBackgroundColor(getResources().getColor(R.color.colorPrimary));//设置toolbar的背景颜色
        // initData uses these fields, so initView has to run before it.
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        nothing_pay_attention_people = (LinearLayout) findViewById(R.id.nothing_pay_attention_people);
    }

    @Override
    protected void initData() throws Exception {
        //定制下拉刷新样式
        refreshLayout.setRefreshHeader(new MaterialHeader(PayAttentionToActivity.this).setShowBezierWave(false)
                .setColorSchemeColors(getResources().getColor(R.color.colorPrimary)));//下拉刷新头部样式以及颜色
        refreshLayout.setRefreshFooter(new ClassicsFooter(PayAttentionToActivity.this));//上拉加载样式
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);//数据不满一页的时候不能加载更多
        refreshLayout.setDisableContentWhenRefresh(true); //是否在刷新的时候禁止列表的操作
        refreshLayout.setDisableContentWhenLoading(true); //是否在加载的时候禁止列表的操作
        refreshLayout.setEnableAutoLoadMore(true);//滚动到底部时自动加载更多


        //加载列表布局
        recyclerView.setLayoutManager(new LinearLayoutManager(PayAttentionToActivity.this));
        // The first page loads here, before the refresh and load-more listeners are attached.
        getFollowStu();


        //上拉加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // No reset here, so the current curpage is requested and its rows are appended to
                // datas.
                getFollowStu();
            }
        });
        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The adapter reads this same store, so it is notified right after the clear.
                // Without that, the list could try to bind rows that are gone.
                datas.clear();
                if (payAttentionToAdapter != null) {
                    payAttentionToAdapter.notifyDataSetChanged();
                }
                // Reset only after the clear, so the reload asks for page 0 and the new rows are
                // not appended to old ones.
                curpage = 0;
                getFollowStu();
            }
        });
    }

    //后台获取当前用户关注的人的列表
    public void getFollowStu() {
        try {
            HttpURLConnectionParam hcp = HttpURLConnectionParam.getInstance();
            DataObject gd = new DataObject();
            // The server only gets the page number; which user's list comes back is not set in
            // this request.
            gd.put("curpage", curpage);
            hcp.doRequest(PayAttentionToActivity.this, "StuQuan", "getFollowStuNew", gd, new AppCallback() {
                @Override
                public void callBack(DataObject d) throws Exception {
                    int serverError = d.getInt("serverError");
                    // Each serverError value brings up its own toast and skips isok handling. Any
                    // other value goes on to the isok check.
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {

                        int isok = d.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = d.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            // combineDatastore appends this page to datas. For example, with 20
                            // rows held and 10 returned, datas ends up holding 30.
                            DataStore dataStore = d.getDataStore("followlist");
                            datas.combineDatastore(dataStore);
                            // This checks the combined list, not the new page. An empty page that
                            // follows earlier rows still hides the placeholder and still moves
                            // curpage forward.
                            if (datas.size() == 0) {
                                nothing_pay_attention_people.setVisibility(View.VISIBLE);
                            } else {
                                nothing_pay_attention_people.setVisibility(View.GONE);
                                curpage++;
                            }
                            // The adapter is made once, on the first successful response, and
                            // wraps datas. After that, every later change only needs
                            // notifyDataSetChanged.
                            if (payAttentionToAdapter == null) {
                                payAttentionToAdapter = new PayAttentionToAdapter(PayAttentionToActivity.this, datas);
                                recyclerView.setAdapter(payAttentionToAdapter);
                            }
                            // A page shorter than 10 rows, for example 7, calls
                            // setViewIsVisible(true). Nothing in this class ever sets it back to
                            // false, even after a refresh.
                            if (dataStore.size() < 10) {
                                payAttentionToAdapter.setViewIsVisible(true);
                            }
                            payAttentionToAdapter.notifyDataSetChanged();

                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                    // This runs after every branch, error toasts included, so the load or refresh
                    // spinner stops whatever the server answered.
                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadMore();//结束SmartRefreshLayout的加载布局
                    }

                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();//结束SmartRefreshLayout的刷新布局
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id check means only the toolbar back button closes the activity.
     */
    View.OnClickListener backButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.toolbar_left_btn) {
                //返回按钮
                finish();
            }
        }
    };

    /**
     * delete_position is fixed when the dialog opens, and that index is later removed from datas.
     * gzstuId names the followed person for the server.
     */
    public void showCancelAttentionToDialog(Activity activity, int gzstuId, final int delete_position) {
        final Dialog dialog = new Dialog(activity, R.style.Translucent_NoTitle);//创建Dialog并设置样式主题
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // The layout is inflated with a null parent because the Dialog gives it its container
        // through setContentView.
        @SuppressLint("InflateParams") View dialogView = layoutInflater.inflate(R.layout.dialog_attention_to_layout, null);

        TextView dialog_content = (TextView) dialogView.findViewById(R.id.content);
        dialog_content.setText(R.string.not_paying_attention_to_this_person);

        final TextView cancel_button = (TextView) dialogView.findViewById(R.id.cancel_button);
        final TextView ok_button = (TextView) dialogView.findViewById(R.id.ok_button);

        ok_button.setText(R.string.no_longer_focus_on);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //上传数据到后台
                uploadAndCancelZan(gzstuId, delete_position);

                dialog.dismiss();//关闭对话框
            }
        });

        dialog.setContentView(dialogView);
        dialog.show();
    }

    //上传数据到后台
    private void uploadAndCancelZan(int gzstuId, final int delete_position) {
        try {
            HttpURLConnectionParam hcp = HttpURLConnectionParam.getInstance();
            DataObject gd = new DataObject();
            // Only gzstuid is sent, and the server works out which follow to delete from it.
            gd.put("gzstuid", gzstuId);
            hcp.doRequest(PayAttentionToActivity.this, "StuQuan", "deleteFollow", gd, new AppCallback() {
                @Override
                public void callBack(DataObject d) throws Exception {
                    int serverError = d.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {

                        int isok = d.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = d.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            // Even when isok is 1, the row is removed only when flag is 1. Any
                            // other flag shows a failure toast and leaves the list unchanged.
                            int flag = d.getInt("flag");
                            if (flag == 1) {
                                // This removes by index from the same store the adapter shows. It
                                // relies on payAttentionToAdapter having been created by an
                                // earlier successful getFollowStu.
                                datas.remove(delete_position);
                                payAttentionToAdapter.notifyDataSetChanged();
                            } else {
                                showToast(R.string.the_operation_failure);
                            }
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
}
