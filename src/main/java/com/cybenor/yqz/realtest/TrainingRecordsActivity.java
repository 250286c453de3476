/*
 * Lists the user's exam-ground practice bookings page by page and opens a detail screen for a
 * chosen booking. getOperationOrderList sends the current page number to the server. On success it
 * appends that page's rows to carDataStore, advances curpage and refreshes the single adapter
 * bound to that store. Pull-to-refresh resets curpage to 0 and clears the store before reloading,
 * while load-more asks for the next page. Each callback ends any running refresh or load-more
 * animation, whatever the result.
 */
package com.cybenor.yqz.realtest;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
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

import java.text.SimpleDateFormat;
import java.util.Date;

public class TrainingRecordsActivity extends BaseActivity {
    private ListView training_records_list;
    /**
     * Number of the next page to request. It starts at 0, is reset to 0 by pull-to-refresh and
     * advances only on an isok 1 reply.
     */
    private int curpage = 0;
    /**
     * Holds every loaded row. The adapter keeps this same object, so appending to it and calling
     * notifyDataSetChanged is enough to update the list.
     */
    private DataStore carDataStore = new DataStore();
    /**
     * Points to the live screen for other code. It is set in initView and cleared in onDestroy.
     */
    public static TrainingRecordsActivity instance=null;
    private AppointmentPracticeAdapter appointmentPracticeAdapter;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void initView() throws Exception {
        instance = this;
        setContentView(R.layout.activity_training_records);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("考场练车记录");
        LinearLayout toolbar_left_btn = findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(backClickListener);
        training_records_list = findViewById(R.id.training_records_list);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(this)
                .setShowBezierWave(false).setColorSchemeColors(getResources().getColor(R.color.colorPrimary)));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        // The list is blocked while a refresh or load runs, so taps cannot reach rows that are
        // about to be cleared or appended.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);
        // Load-more fires on its own when the list is scrolled to the bottom, and
        // setEnableLoadMoreWhenContentNotFull also allows it when the rows do not fill the screen.
        refreshLayout.setEnableAutoLoadMore(true);
    }

    @Override
    protected void initData() throws Exception {
        // The first page is requested before the listeners are attached, with curpage still 0.
        getOperationOrderList();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                curpage = 0;
                // The store is cleared and the adapter notified right away, so old rows disappear
                // before the new first page arrives.
                carDataStore.clear();
                if (appointmentPracticeAdapter != null) {
                    appointmentPracticeAdapter.notifyDataSetChanged();
                }
                getOperationOrderList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getOperationOrderList();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points to this screen, so a newer instance set in
        // the meantime is kept.
        if (instance == this) {
            instance = null;
        }
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    private void getOperationOrderList() {
        try {
            HttpURLConnectionParam connectionParam = HttpURLConnectionParam.getInstance();
            DataObject requestParam = new DataObject();
            // Page number sent to the server, for example 0 on the first load and 1 on the next
            // load-more after a successful first page.
            requestParam.put("curpage",curpage);
            connectionParam.doRequest(this,"CybeNor", "getOperationOrderList", requestParam, new AppCallback() {
                @Override
                public void callBack(DataObject result) throws Exception {
                    // Negative serverError values of -10, -20 and -30 each get their own message.
                    // Any other value means the server answered, and isok is then checked.
                    int isError = result.getInt("serverError");
                    if (isError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (isError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (isError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isOk = result.getInt("isok");
                        if (isOk == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isOk == 0) {
                            String msg = result.getString("msg");
                            showToast(msg);
                        } else if (isOk == 1) {
                            // Page 0 replaces the stored rows instead of adding to them. This
                            // covers both the first load and pull-to-refresh.
                            if(curpage == 0){
                                carDataStore.clear();
                            }
                            DataStore dataStore = result.getDataStore("data");
                            // curpage advances even when the page returns no rows, so the next
                            // load-more asks for the page after it.
                            curpage ++;
                            carDataStore.combineDatastore(dataStore);
                            if(carDataStore != null && carDataStore.size() > 0){
                                // The adapter is created only once, on the first reply that leaves
                                // rows in the store. While the store stays empty, no adapter is
                                // set on the list.
                                if(appointmentPracticeAdapter == null){
                                    appointmentPracticeAdapter = new AppointmentPracticeAdapter(carDataStore);
                                    training_records_list.setAdapter(appointmentPracticeAdapter);
                                }
                                appointmentPracticeAdapter.notifyDataSetChanged();
                            }
                        }else {
                            showToast(R.string.net_error_4);
                        }
                    }
                    // Runs after every branch, error replies included, so the refresh header and
                    // load-more footer are always closed.
                    if(refreshLayout.isRefreshing()){
                        refreshLayout.finishRefresh();
                    }
                    if(refreshLayout.isLoading()){
                        refreshLayout.finishLoadMore();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws one booking per row from the activity's carDataStore and wires each row's detail
     * button.
     */
    private class AppointmentPracticeAdapter extends BaseAdapter {
        private DataStore dataStore;

        private AppointmentPracticeAdapter(DataStore dataStore) {
            this.dataStore = dataStore;
        }

        @Override
        public int getCount() {
            return dataStore.size();
        }

        @Override
        public Object getItem(int position) {
            return dataStore.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppointmentPracticeCarViewHolder appointmentPracticeCarViewHolder;
            if (convertView == null) {
                appointmentPracticeCarViewHolder = new AppointmentPracticeCarViewHolder();
                convertView = LayoutInflater.from(TrainingRecordsActivity.this)
                        .inflate(R.layout.training_records_item_layout, null);
                appointmentPracticeCarViewHolder.subjectText = convertView.findViewById(R.id.kemu_tv);
                appointmentPracticeCarViewHolder.carModelText = convertView.findViewById(R.id.carmodel_tv);
                appointmentPracticeCarViewHolder.examNameText = convertView.findViewById(R.id.kaochang_name_tv);
                appointmentPracticeCarViewHolder.phoneText = convertView.findViewById(R.id.phone_tv);
                appointmentPracticeCarViewHolder.timeText = convertView.findViewById(R.id.time_tv);
                appointmentPracticeCarViewHolder.detailLayout = convertView.findViewById(R.id.see_detail_rl);
                convertView.setTag(appointmentPracticeCarViewHolder);
            } else {
                appointmentPracticeCarViewHolder = (AppointmentPracticeCarViewHolder) convertView.getTag();
            }
            // If reading any field of the row throws, the error is printed and the row is returned
            // without the remaining updates.
            try {
                String phone = dataStore.getString(position, "phone");
                String carType = dataStore.getString(position, "cartype");
                String yyDate = dataStore.getString(position, "yydate");
                String examName = dataStore.getString(position, "examname");
                final String km = dataStore.getString(position, "km");
                String tradeNo = dataStore.getString(position, "tradeno");
                String sub = dataStore.getString(position, "sub");
                String roomPhone = dataStore.getString(position, "roomphone");
                // Both patterns are the same, so this parse and format only normalises the date.
                // Unpadded month and day get a leading zero, and anything after the date part is
                // dropped. Text that cannot be parsed is shown as it is.
                SimpleDateFormat oldSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date parse = parseDate(oldSimpleDateFormat, yyDate);
                final String formatTime = parse == null ? yyDate : simpleDateFormat.format(parse);
                // A km value other than "2" or "3" leaves the subject text as it was, which on a
                // recycled row is the previous booking's subject.
                if ("2".equals(km)) {
                    appointmentPracticeCarViewHolder.subjectText.setText("科目二");
                } else if ("3".equals(km)) {
                    appointmentPracticeCarViewHolder.subjectText.setText("科目三");
                }
                appointmentPracticeCarViewHolder.timeText.setText(formatTime);
                appointmentPracticeCarViewHolder.phoneText.setText("手机号码：" + phone);
                appointmentPracticeCarViewHolder.examNameText.setText(examName);
                appointmentPracticeCarViewHolder.carModelText.setText("所选车型：" + carType);
                // The listener is set again on every bind, so a recycled row opens the booking now
                // shown in it.
                appointmentPracticeCarViewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TrainingRecordsActivity.this, TraningRecordsDetailActivity.class);
                        intent.putExtra("tradeno",tradeNo);
                        intent.putExtra("sub",sub);
                        intent.putExtra("cartype",carType);
                        // Passes the subject label shown in the row rather than the raw km value.
                        intent.putExtra("km",appointmentPracticeCarViewHolder.subjectText.getText().toString());
                        intent.putExtra("examname",examName);
                        intent.putExtra("yydate",formatTime);
                        intent.putExtra("roomphone",roomPhone);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Returns null instead of throwing when the text cannot be parsed, and the caller then
         * shows the text as it is.
         */
        private Date parseDate(SimpleDateFormat format, String text) {
            try {
                return format.parse(text);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        class AppointmentPracticeCarViewHolder {
            TextView subjectText;
            TextView carModelText;
            TextView examNameText;
            TextView phoneText;
            TextView timeText;
            RelativeLayout detailLayout;
        }
    }
}
