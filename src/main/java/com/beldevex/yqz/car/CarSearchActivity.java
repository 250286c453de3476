/*
 * Search entry screen for cars. The cartype extra sets the toolbar title and is sent with every
 * request, while a grid of hot recommendations is fetched from the server once. A numbered list
 * shows recent searches, which are kept as JSON in app storage under the "history_data" key. A
 * typed query is checked, added to that history and forwarded with the cartype to
 * CarSearchListActivity; tapping a history row or a recommendation forwards its text the same way.
 * onResume reloads dataList from storage and hands it to the recent-search adapter, using the gson
 * created in initData; the search click rewrites both the list and storage.
 */
package com.beldevex.yqz.car;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.view.ClearEditText;
import com.p244860950.myapp.view.GridSpacingItemDecoration;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.HeaderViewRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarSearchActivity extends BaseActivity {

    private LinearLayout toolbar_left_btn;
    private TextView toolBarTitle;
    private ClearEditText search_et;
    private TextView search_tv;
    private RecyclerView hot_recommended_list;
    private RecyclerView recent_search_list;
    private TextView clear_search_data;
    private SearchRecentAdapter searchRecentAdapter;
    private Gson gson;
    /**
     * History entries, each a map with a single "content" key, oldest first and at most five once
     * a search has been stored; the field is replaced by freshly parsed lists and can become null
     * when storage holds nothing.
     */
    private List<Map<String,Object>> dataList = new ArrayList<>();
    /**
     * Stays 0 unless the launching intent supplies cartype; 1 and 2 pick the new-car and
     * second-hand titles, and the value is passed unchanged to the server and to the result
     * screen.
     */
    private int carType = 0;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_car_search);
        toolbar_left_btn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(searchClickListener);
        search_tv = (TextView) findViewById(R.id.search_tv);
        search_tv.setOnClickListener(searchClickListener);
        search_et = (ClearEditText) findViewById(R.id.search_et);
        hot_recommended_list = (RecyclerView) findViewById(R.id.hot_recommended_list);
        recent_search_list = (RecyclerView) findViewById(R.id.recent_search_list);
        clear_search_data = (TextView) findViewById(R.id.clear_search_data);
        clear_search_data.setOnClickListener(searchClickListener);
        toolBarTitle = (TextView) findViewById(R.id.toolbar_title);
        // Three columns for the hot grid; the decoration below is also built with a span count of
        // 3, so the two must change together.
        hot_recommended_list.setLayoutManager(new GridLayoutManager(CarSearchActivity.this,3));
        hot_recommended_list.addItemDecoration(new GridSpacingItemDecoration(3,20,true));
        recent_search_list.setLayoutManager(new LinearLayoutManager(CarSearchActivity.this));
    }

    @Override
    protected void initData() throws Exception {
        // Read before getSearchHotConfig is called, because that request sends carType.
        carType = getIntent().getIntExtra("cartype",0);
        if (carType == 1){
            toolBarTitle.setText("新车搜索");
        } else if (carType == 2){
            toolBarTitle.setText("二手车搜索");
        }
        gson = new Gson();
        getSearchHotConfig();

    }

    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.search_tv:
                    String searchHistory = search_et.getText().toString();
                    // An empty or null field only shows a toast; nothing is stored and no result
                    // screen opens.
                    if (TextUtils.isEmpty(searchHistory) || searchHistory.length() <= 0) {
                        showToast("请输入搜索内容！");
                    } else {
                        // Guarantees a list to append to when storage turns out empty; when stored
                        // history exists, this list is replaced by the parsed one below.
                        if (dataList == null || dataList.size() == 0){
                            dataList = new ArrayList<>();
                        }
                        Map<String,Object> dataDictionary = new HashMap<>();
                        // The stored JSON, not the in-memory list, decides what the new entry is
                        // appended to.
                        String data = IApp.getStringValue("yunautoUSP", "history_data", "");
                        if (data != null && data.length() > 0 && !TextUtils.isEmpty(data)) {
                            dataList = gson.fromJson(data, new TypeToken<List<Map<String, Object>>>() {
                            }.getType());
                            // Drops an earlier entry equal to the new query, so searching it again
                            // moves it to the end instead of duplicating it; for example [a, b, c]
                            // followed by a search for "b" becomes [a, c, b].
                            for (int i = 0; i < dataList.size(); i++) {
                                if (searchHistory.equals(dataList.get(i).get("content"))) {
                                    dataList.remove(i);
                                }
                            }
                            dataDictionary.put("content", searchHistory);
                        }else {
                            dataDictionary.put("content", searchHistory);
                        }
                        // New entries go to the end, so index 0 holds the oldest. Example: with
                        // [a, b, c, d, e] stored, searching "f" gives six entries and the trim
                        // below leaves [b, c, d, e, f].
                        dataList.add(dataDictionary);
                        // keep only the five most recent searches
                        if (dataList.size() > 5) {
                            dataList.remove(0);
                        }
                        // The trimmed list is saved before the result screen opens, so the
                        // onResume that runs on return reloads and displays it.
                        data = gson.toJson(dataList);
                        IApp.putStringValue("yunautoUSP", "history_data", data);
                        Intent intent = new Intent(CarSearchActivity.this, CarSearchListActivity.class);
                        intent.putExtra("cartype",carType);
                        intent.putExtra("content",searchHistory);
                        // Only this typed-search path writes history; taps on history rows or
                        // recommendations open results without recording anything.
                        startActivity(intent);
                    }
                    break;
                case R.id.clear_search_data:
                    // Clears only when there is history and an adapter exists. dataList is then
                    // the list given to the adapter in the last onResume, so clearing it in place
                    // and notifying empties the visible rows. The stored value is reset to "" so
                    // the next onResume reads no history.
                    if (dataList != null && dataList.size() > 0) {
                        if (searchRecentAdapter != null) {
                            dataList.clear();
                            IApp.putStringValue("yunautoUSP", "history_data", "");
                            searchRecentAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded every time the screen becomes visible, so a search saved just before the result
        // screen opened shows up on return. An empty stored string makes Gson return null, which
        // the adapter counts as zero rows.
        String data = IApp.getStringValue("yunautoUSP", "history_data", "");
        dataList = gson.fromJson(data, new TypeToken<List<Map<String,Object>>>(){}.getType());
        // A new adapter is built each time, bound to the freshly parsed list rather than to the
        // previous one.
        searchRecentAdapter = new SearchRecentAdapter(dataList);
        recent_search_list.setAdapter(searchRecentAdapter);
    }

    /**
     * Recent-search list with no headers or footers; each row shows a stored query with a 1-based
     * number and reopens that search when tapped.
     */
    private class SearchRecentAdapter extends HeaderViewRecyclerAdapter {

        private List<Map<String,Object>> mListData;

        public SearchRecentAdapter(List<Map<String,Object>> mListData) {
            this.mListData = mListData;
        }

        @Override
        public int getHeaderViewCount() {
            return 0;
        }

        @Override
        public int getFooterViewCount() {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public int getItemViewCount() {
            // A null list, which is what an empty stored history parses to, yields zero rows.
            return mListData == null ? 0 : mListData.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(CarSearchActivity.this).inflate(R.layout.search_recent_layout, null);
            return new SearchRecentViewHolder(itemView);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            SearchRecentViewHolder searchHolder = (SearchRecentViewHolder) holder;
            // Entries are read by the "content" key that the search click writes.
            String content = (String) mListData.get(position).get("content");
            searchHolder.search_recent_name.setText(content);
            // Position 0 is labelled 1, so the oldest kept search is numbered 1 and the newest
            // gets the highest number.
            searchHolder.search_recent_num.setText(String.valueOf(position + 1));
            searchHolder.search_recent_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CarSearchActivity.this, CarSearchListActivity.class);
                    intent.putExtra("cartype",carType);
                    // The text is captured from this binding, so a tap repeats exactly what the
                    // row displays, keeps the current cartype, and leaves the history order
                    // unchanged.
                    intent.putExtra("content",content);
                    startActivity(intent);
                }
            });
        }

        class SearchRecentViewHolder extends RecyclerView.ViewHolder {

            private TextView search_recent_name;
            private TextView search_recent_num;
            private RelativeLayout search_recent_rl;

            public SearchRecentViewHolder(View itemView) {
                super(itemView);
                search_recent_name = (TextView) itemView.findViewById(R.id.search_recent_name);
                search_recent_num = (TextView) itemView.findViewById(R.id.search_recent_num);
                search_recent_rl = (RelativeLayout) itemView.findViewById(R.id.search_recent_rl);
            }
        }

    }

    /**
     * Hot-recommendation grid backed by the server DataStore; selectData remembers the last tapped
     * name so that it is drawn highlighted.
     */
    private class SearchRecommendedAdapter extends HeaderViewRecyclerAdapter {

        private DataStore mDataStore;
        /**
         * Holds at most one name, because every tap on a new name clears it before adding.
         */
        private List<String> selectData = new ArrayList<>();

        public SearchRecommendedAdapter(DataStore mDataStore) {
            this.mDataStore = mDataStore;
        }


        @Override
        public int getHeaderViewCount() {
            return 0;
        }

        @Override
        public int getFooterViewCount() {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public int getItemViewCount() {
            return mDataStore.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(CarSearchActivity.this).inflate(R.layout.search_recommended_layout, parent, false);
            return new SearchRecommendedViewHolder(itemView);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
            SearchRecommendedViewHolder recommendedHolder = (SearchRecommendedViewHolder) holder;
            try {
                // Each cell's label comes from the "val" column. If the store throws AppException,
                // the exception is printed and the cell keeps whatever its recycled view last
                // showed.
                String carName = mDataStore.getString(position, "val");
                recommendedHolder.car_name.setText(carName);
                // Both branches set text colour and background, so a recycled cell never carries
                // the selected styling over to a name that is not selected.
                if (selectData.contains(carName)) {
                    recommendedHolder.car_name.setTextColor(getResources().getColor(R.color.colorPrimary));
                    recommendedHolder.car_name.setBackgroundResource(R.drawable.corners_green21_green23_3dp);
                } else {
                    recommendedHolder.car_name.setTextColor(getResources().getColor(R.color.color_grey_15));
                    recommendedHolder.car_name.setBackgroundResource(R.drawable.corners_grey01_white_3dp);
                }
                recommendedHolder.car_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both branches open the result screen with this name; the else branch
                        // first makes it the only selected name. The notifyDataSetChanged that
                        // follows rebinds every cell, so the old highlight disappears and the new
                        // one appears.
                        if (selectData.contains(carName)) {
                            Intent intent = new Intent(CarSearchActivity.this, CarSearchListActivity.class);
                            intent.putExtra("cartype",carType);
                            intent.putExtra("content",carName);
                            startActivity(intent);
                        } else {
                            selectData.clear();
                            selectData.add(carName);
                            Intent intent = new Intent(CarSearchActivity.this, CarSearchListActivity.class);
                            intent.putExtra("cartype",carType);
                            intent.putExtra("content",carName);
                            startActivity(intent);
                        }
                        notifyDataSetChanged();
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
            }
        }

        class SearchRecommendedViewHolder extends RecyclerView.ViewHolder {

            private TextView car_name;

            public SearchRecommendedViewHolder(View itemView) {
                super(itemView);
                car_name = (TextView) itemView.findViewById(R.id.car_name);
            }
        }
    }

    /**
     * 获取搜索热点与推荐
     */
    public void getSearchHotConfig() {
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject dataObject = new DataObject();
            dataObject.put("cartype", carType);
            // Asynchronous request to "Car"/"GetSearchHotConfig" carrying the cartype. The grid
            // only gets an adapter inside this callback, so it stays empty until a response with
            // isok 1 arrives.
            httpURLConnectionParam.doRequest(this, "Car", "GetSearchHotConfig", dataObject, new AppCallback() {
                @Override
                public void callBack(DataObject dataObj) throws Exception {
                    // serverError is checked first: -10, -20 and -30 each show their own toast and
                    // skip isok. Otherwise isok -1 shows one error, 0 shows the server's msg, 1
                    // fills the grid, and any other value shows a fallback error.
                    int serverError = dataObj.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = dataObj.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = dataObj.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            DataStore mDataStore = dataObj.getDataStore("data");
                            // Each successful response installs a fresh adapter with an empty
                            // selection, replacing any earlier one.
                            SearchRecommendedAdapter adapter = new SearchRecommendedAdapter(mDataStore);
                            hot_recommended_list.setAdapter(adapter);
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Failures while building or sending the request are only printed; the grid stays
            // without recommendations.
            e.printStackTrace();
        }
    }
}
