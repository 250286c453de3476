/*
 * Lists the cars free at one exam room on one date, each with its bookable time slots, lets the
 * user pick slots, and asks the server to check the picks before opening payment. initData reads
 * the booking context from the launching Intent and calls getExamroom, which fetches one page of
 * cars by curpage and merges it into carDataStore. Pull-to-refresh resets the page, the selection
 * and the running fee; load-more fetches the next page. CarNumberAdapter shows one row per car
 * with a grid run by CarNumberTimeAdapter, whose taps add or remove entries in dataList and
 * dataStringList and change totalHourfee. The pay area sends dataList as JSON to checkingOrder,
 * which on approval starts PayPritaceActivity with the selection, trade number and total fee.
 */
package com.cybenor.yqz.realtest;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.p244860950.myapp.application.BaseActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.myapp.view.MyGridViewForScrollView;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.HeaderViewRecyclerAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarNumberActivity extends BaseActivity {
    /**
     * Static handle to the running screen, set in initView; onDestroy clears it only while it
     * still points to this object, so a closing older instance does not wipe a newer one.
     */
    public static CarNumberActivity instance = null;

    /**
     * Holds car records from all loaded pages; the same object is given to CarNumberAdapter, so
     * merging new pages into it and notifying is enough to show them.
     */
    private DataStore carDataStore = new DataStore();

    private String mCheXing;    //车型
    private String mModelCar;   //子模块
    private int mKeMu;      //科目
    private String mDateInfo;   //考场日期
    private int roomid;
    private String stuphone;
    /**
     * Fee for one slot; each selected slot adds it to totalHourfee and each deselected slot
     * subtracts it.
     */
    private int hourfee;
    private LinearLayout none_data_ll;  //无数据提示
    private RecyclerView car_number_list;
    private CarNumberAdapter carNumberAdapter;

    private SmartRefreshLayout refreshLayout;;

    /**
     * Index of the next page to request; it only grows after an isok == 1 reply and is reset to 0
     * by pull-to-refresh.
     */
    private int curpage = 0;

    /**
     * Selected slots, each a map of carid, carname and time; lookups rely on HashMap equality, so
     * a freshly built map with the same three values matches a stored one regardless of key order.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Times of all selected slots across every car, kept beside dataList so the same time cannot
     * be picked on two different cars.
     */
    private List<String> dataStringList = new ArrayList<>();

    @Override
    protected void initView() throws Exception {
        instance = this;

        setContentView(R.layout.activity_car_number);

        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("选择练车时间");

        LinearLayout toolbar_left_btn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(clickListener);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false).setColorSchemeColors(getResources().getColor(R.color.colorPrimary)));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        //是否在列表不满一页时候开启上拉加载功能
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        // Content is disabled while refreshing or loading, so slots cannot be toggled while the
        // list under them is being replaced.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setEnableAutoLoadMore(true);//是否启用列表惯性滑动到底部时自动加载更多

        car_number_list = findViewById(R.id.car_number_list);

        // Taps on the pay area go to the pay_money_ll case of clickListener.
        findViewById(R.id.pay_money_ll).setOnClickListener(clickListener);

        car_number_list.setLayoutManager(new LinearLayoutManager(this));

        none_data_ll = findViewById(R.id.none_data_ll);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initData() throws Exception {
        mCheXing = getIntent().getStringExtra("model");
        mModelCar = getIntent().getStringExtra("sub");
        // Missing int extras fall back to 0, so kemu, roomid and hourfee read as 0 when the caller
        // leaves them out.
        mKeMu = getIntent().getIntExtra("kemu", 0);
        mDateInfo = getIntent().getStringExtra("date");
        roomid = getIntent().getIntExtra("roomid",0);
        stuphone = getIntent().getStringExtra("stuphone");
        hourfee = getIntent().getIntExtra("hourfee",0);

        //加载数据
        getExamroom();

        // Refresh starts over from page 0 and drops the whole selection; without resetting
        // totalHourfee, the fee of slots no longer listed would carry into the next payment.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                curpage = 0;
                dataList.clear();
                dataStringList.clear();
                totalHourfee = 0;
                getExamroom();
            }
        });

        // Load-more keeps curpage as is, so the reply is appended after the rows already shown.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getExamroom();
            }
        });
    }

    /**
     * Requests one page of cars for the current subject, vehicle type, date and curpage; the reply
     * is handled asynchronously in the callback, and any exception thrown while building the
     * request is only printed.
     */
    private void getExamroom() {
        try {
            HttpURLConnectionParam param = HttpURLConnectionParam.getInstance();
            DataObject params = new DataObject();  //参数
            params.put("sub", mModelCar);
            params.put("km", mKeMu);
            params.put("cartype", mCheXing);
            params.put("yydate", mDateInfo);
            params.put("curpage", curpage);

            // The reply is checked in two tiers: serverError values -10, -20 and -30 each show a
            // fixed network message; otherwise isok decides between a network error, a server
            // message, success, or a generic error.
            param.doRequest(this, "CybeNor", "getRoomCarinfo", params, new AppCallback() {
                @Override
                public void callBack(DataObject response) throws Exception {
                    int serverError = response.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = response.getInt("isok");
                        if (isok == -1) {
                            //请检查网络...
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            //服务器开小差了...(错误原因)
                            String msg = response.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            // curpage is still the value that was sent here, so a page-0 reply
                            // replaces the stored cars instead of appending to them.
                            if (curpage == 0) {
                                carDataStore.clear();
                            }
                            DataStore _carDataStore = response.getDataStore("data");

                            // For example, the first reply arrives with curpage 0, clears the
                            // store, merges, and sets curpage to 1, so the next load-more requests
                            // page 1.
                            curpage = curpage + 1;

                            carDataStore.combineDatastore(_carDataStore);

                            if (carDataStore != null && carDataStore.size() > 0) {
                                // The adapter is built only once, on the first non-empty result;
                                // its constructor also clears the selection lists.
                                if (carNumberAdapter == null) {
                                    carNumberAdapter = new CarNumberAdapter(carDataStore);
                                    car_number_list.setAdapter(carNumberAdapter);
                                }

                                carNumberAdapter.notifyDataSetChanged();
                            } else if (carNumberAdapter != null) {
                                carNumberAdapter.notifyDataSetChanged();
                            }

                            // An empty result shows the no-data hint. An existing adapter is still
                            // notified on an empty reply, so rows shown earlier are removed.
                            if (carDataStore != null && carDataStore.size() > 0) {
                                none_data_ll.setVisibility(View.GONE);
                            } else {
                                none_data_ll.setVisibility(View.VISIBLE);
                            }
                        } else {
                            //接口报错
                            showToast(R.string.net_error_4);
                        }
                    }

                    // The refresh and load indicators are stopped after every reply, error replies
                    // included, so the list does not stay locked by the disabled-content settings.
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
     * Asks the server whether the chosen slots can still be booked, with a wait dialog shown for
     * the duration; the stuphone parameter shadows the field of the same name and is the value
     * passed on to payment.
     */
    private void checkingOrder(final String timeinfo, final String stuphone, final String timeinfoList) {
        final Dialog dialog = Utils.showWaitDialog(this);
        dialog.show();

        try {
            HttpURLConnectionParam param = HttpURLConnectionParam.getInstance();
            DataObject params = new DataObject();  //参数
            params.put("yydate", timeinfo);
            params.put("yytimes", timeinfoList);

            param.doRequest(this, "CybeNor", "checkingOrder", params, new AppCallback() {
                @Override
                public void callBack(DataObject response) throws Exception {
                    int serverError = response.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = response.getInt("isok");
                        if (isok == -1) {
                            //请检查网络...
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            //服务器开小差了...(错误原因)
                            String msg = response.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            int flag = response.getInt("flag");   //1可以支付
                            String tradeno = response.getString("tradeno");
                            // When flag is not 1, autoRefresh triggers the refresh listener, which
                            // reloads the cars and clears the whole selection before the server
                            // message is shown.
                            if (flag == 1) {
                                /**
                                 * 支付
                                 */
                                //跳转到支付
                                Intent intent = new Intent(CarNumberActivity.this, PayPritaceActivity.class);
                                intent.putExtra("sub", mModelCar);  //模块
                                intent.putExtra("kemu", mKeMu); //科目
                                intent.putExtra("model", mCheXing); //车型
                                intent.putExtra("date", mDateInfo); //日期
                                intent.putExtra("selectdata", timeinfoList);   //已选时间
                                intent.putExtra("roomid", roomid);
                                intent.putExtra("stuphone", stuphone);  //用户手机号码
                                intent.putExtra("tradeno", tradeno);  //交易号
                                // Passed as a string; for example, three selected slots with
                                // hourfee 50 give "150".
                                intent.putExtra("pay_product_rice_m", String.valueOf(totalHourfee));
                                intent.putExtra("pay_product_id","8100");//所选商品ID
                                // The number of selected slots, one per map in dataList.
                                intent.putExtra("pay_p_id",dataList.size());
                                startActivity(intent);
                            } else {
                                refreshLayout.autoRefresh();
                                showToast(response.getString("msg"));
                            }
                        } else {
                            //接口报错
                            showToast(R.string.net_error_4);
                        }
                    }

                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }

                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadMore();
                    }

                    // The wait dialog is dismissed after every reply, whatever the outcome.
                    dialog.dismiss();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Grid adapter for the time slots of one car; carId and carName are stored so each selection
     * map records which car the time belongs to.
     */
    private class CarNumberTimeAdapter extends BaseAdapter {
        private List<String> timeList;
        private int carId;
        private String carName;

        private CarNumberTimeAdapter(List<String> timeList, int carId, String carName) {
            this.timeList = new ArrayList<>();
            this.timeList = timeList;
            this.carId = carId;
            this.carName = carName;
        }

        @Override
        public int getCount() {
            return timeList.size();
        }

        @Override
        public Object getItem(int position) {
            return timeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions; nothing here looks items up by id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PracticeCarViewHolder holder;

            // Views are reused through a holder kept in the view tag, so findViewById runs only
            // when a cell is first inflated.
            if (convertView == null) {
                holder = new PracticeCarViewHolder();
                convertView = LayoutInflater.from(CarNumberActivity.this).inflate(R.layout.car_number_time_item_layout, null);
                holder.container = (LinearLayout) convertView.findViewById(R.id.car_num_time_ll);
                holder.icon = (ImageView) convertView.findViewById(R.id.car_num_time_img);
                holder.label = (TextView) convertView.findViewById(R.id.car_num_time_tv);
                convertView.setTag(holder);
            } else {
                holder = (PracticeCarViewHolder) convertView.getTag();
            }

            holder.container.setBackgroundResource(R.drawable.corners_grey48_grey6_5dp);
            holder.icon.setImageResource(R.mipmap.car_time_noselect);
            holder.label.setTextColor(getResources().getColor(R.color.color_green_24));
            holder.label.setText(timeList.get(position));

            // Builds the same three-key map the click listener stores, so contains tells whether
            // this exact car and time is selected.
            Map<String, Object> map = new HashMap<>();
            map.put("carid", carId);
            map.put("time", timeList.get(position));
            map.put("carname",carName);

            if (dataList.contains(map)) {
                holder.container.setBackgroundResource(R.drawable.corners_colorprimary_white_2dp);
                holder.icon.setImageResource(R.mipmap.car_time_selected);
                holder.label.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                holder.container.setBackgroundResource(R.drawable.corners_grey48_grey6_5dp);
                holder.icon.setImageResource(R.mipmap.car_time_noselect);
                holder.label.setTextColor(getResources().getColor(R.color.color_green_24));
            }

            // The position is stored as the view id so the shared itemClickListener can find the
            // tapped time from the view alone.
            convertView.setId(position);
            convertView.setOnClickListener(itemClickListener);

            return convertView;
        }

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = v.getId();

                String timeInfo = timeList.get(position);

                // Tapping toggles a slot. For example, picking 08:00 on car A adds it and adds
                // hourfee; picking 08:00 on car B is then refused with a toast because
                // dataStringList already holds 08:00; tapping A's 08:00 again removes it and
                // subtracts hourfee.
                if (dataList != null && dataList.size() > 0) {

                    Map<String, Object> map = new HashMap<>();
                    map.put("carid", carId);
                    map.put("carname", carName);
                    map.put("time", timeInfo);

                    if (dataList.contains(map)) {
                        dataList.remove(map);
                        totalHourfee = totalHourfee - hourfee;
                        // List.remove(Object) drops only the first equal string, which matches one
                        // entry per selected time since duplicates are refused.
                        dataStringList.remove(timeInfo);
                    } else {
                        if (dataStringList.contains(timeInfo)) {
                            showToast("同一天不同的车不能重复选择相同时间段");
                        } else {
                            dataList.add(map);
                            totalHourfee = totalHourfee + hourfee;
                            dataStringList.add(timeInfo);
                        }
                    }

                    // Only this car's grid is redrawn; other rows keep their look until they are
                    // bound again.
                    notifyDataSetChanged();
                } else {
                    // With nothing selected yet there can be no duplicate time, so the slot is
                    // added straight away.
                    Map<String, Object> map = new HashMap<>();
                    map.put("carid", carId);
                    map.put("carname", carName);
                    map.put("time", timeInfo);
                    dataList.add(map);
                    dataStringList.add(timeInfo);
                    totalHourfee = totalHourfee + hourfee;
                    notifyDataSetChanged();
                }
            }
        };

        class PracticeCarViewHolder {
            LinearLayout container;
            ImageView icon;
            TextView label;
        }
    }

    /**
     * RecyclerView adapter with one row per car and no header or footer rows, since both counts
     * are 0.
     */
    public class CarNumberAdapter extends HeaderViewRecyclerAdapter {
        private DataStore mDataStore;

        public CarNumberAdapter(DataStore datastore) {
            mDataStore = datastore;

            // Creating the adapter resets the selection, so no earlier picks survive a fresh list.
            dataList.clear();
            dataStringList.clear();
        }

        @Override
        public int getFooterViewCount() {
            return 0;
        }

        @Override
        public int getHeaderViewCount() {
            return 0;
        }

        @Override
        public int getItemViewCount() {
            // A null store is treated as an empty list.
            return mDataStore == null ? 0 : mDataStore.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(CarNumberActivity.this).inflate(R.layout.car_number_item_layout, parent, false);
            return new CarNumberViewHolder(view);
        }

        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final CarNumberViewHolder carNumberViewHolder = (CarNumberViewHolder) holder;
            try {
                String carname = mDataStore.getString(position, "carname");
                // The row title joins the vehicle type from the Intent and the car name with a
                // hyphen.
                carNumberViewHolder.carNumText.setText(mCheXing + "-" + carname);

                int carid = mDataStore.getInt(position,"id");

                // yytime holds the car's free times as one comma-separated string; sorting is by
                // string order, so "09:00" comes before "10:00" but "9:00" would come after it.
                String[] time_list = mDataStore.getString(position, "yytime").split(",");
                List<String> list = new ArrayList<>();
                Collections.addAll(list, time_list);

                //排序
                Collections.sort(list);

                // A new grid adapter is made on every bind, so the grid always reflects the
                // current dataList.
                CarNumberTimeAdapter carNumberTimeAdapter = new CarNumberTimeAdapter(list, carid, carname);
                carNumberViewHolder.modelGridView.setAdapter(carNumberTimeAdapter);
            } catch (AppException e) {
                e.printStackTrace();
            }

            // The load-more label appears only under the last car row.
            if (position == mDataStore.size() - 1) {
                carNumberViewHolder.loadMoreText.setVisibility(View.VISIBLE);
            } else {
                carNumberViewHolder.loadMoreText.setVisibility(View.GONE);
            }

            carNumberViewHolder.loadMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // autoLoadMore fires the load-more listener, which calls getExamroom for the
                    // next page.
                    refreshLayout.autoLoadMore();
                }
            });
        }

        class CarNumberViewHolder extends RecyclerView.ViewHolder {
            MyGridViewForScrollView modelGridView;
            TextView carNumText;
            TextView loadMoreText;

            public CarNumberViewHolder(View itemView) {
                super(itemView);
                modelGridView = itemView.findViewById(R.id.car_model_gridview);
                carNumText = itemView.findViewById(R.id.car_num_tv);
                loadMoreText = itemView.findViewById(R.id.loading_more_tv);
            }
        }
    }

    /**
     * Running fee for the selection: hourfee times the number of selected slots, kept in step by
     * the slot click listener and reset on refresh.
     */
    private int totalHourfee;

    /**
     * One listener shared by the back button, the loading_more_tv label and the pay area; each
     * case is chosen by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.loading_more_tv:
                    getExamroom();
                    break;
                case R.id.pay_money_ll:
                    // Payment needs at least one selected slot; otherwise only a prompt is shown.
                    if (dataList != null && dataList.size() > 0) {
                        Gson gson = new Gson();
                        // Gson writes the list as a JSON array of objects holding carid, carname
                        // and time, which is sent as yytimes and passed on as selectdata.
                        String timeinfoList = gson.toJson(dataList);
                        checkingOrder(mDateInfo,stuphone,timeinfoList);
                    } else {
                        showToast("请选择预约练车时间！");
                    }
                    break;
            }
        }
    };
}
