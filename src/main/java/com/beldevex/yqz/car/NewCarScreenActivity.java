/*
 * Shows a paged list of new cars filtered by brand, price, level and a further set of conditions,
 * with the active filters shown as removable chips above the list. Filter state lives in two
 * places that must be kept in step: mParams holds the request parameters and mSelectShowList holds
 * the chip maps, each with a "key" and a "value". Every filter change follows the same steps:
 * update both, set index to 0, clear infoData, then call getNewCarInfos, which requests one page
 * and appends its rows to infoData. initData relies on the views and adapters that initView
 * builds, and the brand tab and the conditions tab open other activities whose results come back
 * through onActivityResult.
 */
package com.beldevex.yqz.car;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.application.BaseActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.JsonUtil;
import com.p244860950.myapp.utils.SerializableMap;
import com.p244860950.myapp.view.RangeSeekBar;
import com.p244860950.myapp.view.screen.DropDownMenu;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.HeaderViewRecyclerAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 车型筛选
public class NewCarScreenActivity extends BaseActivity {
    /**
     * Created on the first successful page and bound to infoData, so it shows whatever rows have
     * been added so far.
     */
    private CarAdapter carAdapter;
    private DropDownMenu mDropDownMenu;
    private RangeSeekBar seekbar;
    private ConstellationAdapter priceAdapter;
    private CarLevelAdapter carLevelAdapter;
    private CarSelectItemAdapter carSelectItemAdapter;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private LinearLayout no_data;
    private LinearLayout new_car_select_ll;
    private LinearLayout car_select_cencel;
    private RecyclerView select_item_list;
    /**
     * Tab titles for the drop-down menu, in the same order as popupViews; tab 0 and tab 3 open
     * other activities instead of using their popup.
     */
    private String headers[] = {"品牌", "价格", "级别", "筛选"};
    private List<View> popupViews = new ArrayList<>();
    /**
     * Preset price options; the index picked is turned into a request value by getPrdata, and
     * index 0 clears the price filter.
     */
    private String price[] = {"不限", "5万以下", "5-10万", "10-15万", "15-20万", "20万以上"};
    /**
     * Level options; the request sends the index plus one, so "SUV" at index 1 is sent as "2".
     */
    private String level[] = {"轿车", "SUV", "MPV", "跑车", "面包", "皮卡"};
    private List<String> selectItemList = new ArrayList<>();
    /**
     * Map from filter key to display label, filled from the conditions screen's result (request
     * 1001) and sent back to it when that screen is opened again.
     */
    private Map<String, Object> mSelectShowData = new HashMap<>();
    /**
     * Chips shown above the list; CarSelectItemAdapter holds this same list object, so any change
     * here shows after a notify.
     */
    private List<Map<String, Object>> mSelectShowList = new ArrayList<>();
    /**
     * The one map object used for the price chip; it is put into mSelectShowList by reference, so
     * clearing or refilling it also changes the chip already in the list.
     */
    private Map<String, Object> priceMap = new HashMap<>();
    /**
     * Slider range waiting for confirm. It is copied into priceMap only when confirm is pressed.
     */
    private Map<String, Object> sliderPriceMap = new HashMap<>();

    /**
     * All rows loaded so far across pages; CarAdapter holds this same object, so clearing it
     * empties the list on the next notify.
     */
    private DataStore infoData = new DataStore();
    /**
     * Page number to request next: reset to 0 when the filters change and increased by one after
     * each successful response.
     */
    private int index = 0;
    /**
     * Total count from the last successful response, passed on to the conditions screen.
     */
    private int mTotal = 0;
    /**
     * Request parameters sent to the server; besides the filter keys ("pr", "lv", "wi", "ci",
     * "sp", "es" and keys from the conditions screen) getNewCarInfos also writes "ix" and "ps"
     * into it.
     */
    private DataObject mParams = new DataObject();

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_new_car_screen);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.choose_new_car);
        LinearLayout back = findViewById(R.id.toolbar_left_btn);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(clickListener);
        mDropDownMenu = findViewById(R.id.dropDownMenu);
        // The brand tab's popup is an empty ListView, because picking that tab opens
        // BrandCarActivity from the drop-down click listener.
        final ListView brand = new ListView(this);
        View priceView = getLayoutInflater().inflate(R.layout.custom_layout, null);
        final GridView constellationListView = priceView.findViewById(R.id.constellation);
        priceAdapter = new ConstellationAdapter(this, Arrays.asList(price));
        constellationListView.setAdapter(priceAdapter);
        seekbar = priceView.findViewById(R.id.seekbar);
        TextView price_determine = priceView.findViewById(R.id.price_determine);
        price_determine.setOnClickListener(clickListener);
        // The confirm button stays disabled until the slider moves away from its full range of 0
        // to 51.
        price_determine.setClickable(false);
        View viewLevel = getLayoutInflater().inflate(R.layout.car_level_layout, null);
        final GridView levelGridView = viewLevel.findViewById(R.id.car_level_gridview);
        carLevelAdapter = new CarLevelAdapter(this, Arrays.asList(level));
        levelGridView.setAdapter(carLevelAdapter);
        // -1 leaves no level highlighted.
        carLevelAdapter.setCheckItem(-1);
        // Placeholder popup for the conditions tab; that tab opens NewCarScreenItemActivity
        // instead.
        View item = getLayoutInflater().inflate(R.layout.activity_new_car_screen_item, null);
        popupViews.add(brand);
        popupViews.add(priceView);
        popupViews.add(viewLevel);
        popupViews.add(item);
        mDropDownMenu.setCarType(1);
        // Choosing a preset price replaces any slider range: the slider goes back to full range,
        // confirm is disabled, and the price chip is rebuilt from the preset.
        constellationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                priceAdapter.setCheckItem(position);
                new_car_select_ll.setVisibility(View.VISIBLE);
                seekbar.setValue(0, 51);
                price_determine.setClickable(false);
                price_determine.setBackgroundResource(R.drawable.corners_grey01_grey01_5dp);
                mDropDownMenu.closeMenu();
                // The chip is taken out before priceMap is cleared and refilled, because the same
                // object is reused and is added back only for a real price.
                if (mSelectShowList.contains(priceMap)) {
                    mSelectShowList.remove(priceMap);
                }
                // For example, position 2 makes the chip "5-10万" and sends pr "5-10"; position 0
                // leaves no chip, and getPrdata(0) returns an empty string for pr.
                if (position != 0) {
                    priceMap.clear();
                    priceMap.put("key", "pr");
                    priceMap.put("value", price[position]);
                    mSelectShowList.add(priceMap);
                } else {
                    priceMap.clear();
                }
                // Recomputed after the edit, so the chip row hides when choosing "不限" removed the
                // last chip.
                if (mSelectShowList.size() == 0) {
                    new_car_select_ll.setVisibility(View.GONE);
                } else {
                    new_car_select_ll.setVisibility(View.VISIBLE);
                }
                carSelectItemAdapter.notifyDataSetChanged();
                try {
                    mParams.put("pr", getPrdata(position));
                } catch (AppException e) {
                    e.printStackTrace();
                }
                // Any filter change restarts paging from the first page with an empty list.
                index = 0;
                infoData.clear();
                getNewCarInfos();
            }
        });
        // Choosing a level replaces any earlier level chip, so at most one "lv" chip exists.
        levelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                carLevelAdapter.setCheckItem(position);
                selectItemList.add(level[position]);
                carSelectItemAdapter.notifyDataSetChanged();
                new_car_select_ll.setVisibility(View.VISIBLE);
                mDropDownMenu.closeMenu();
                Map<String, Object> lvData = new HashMap<>();
                lvData.put("key", "lv");
                lvData.put("value", level[position]);
                Iterator it = mSelectShowList.iterator();
                while (it.hasNext()) {
                    Map<String, Object> array = (Map<String, Object>) it.next();
                    // Every chip map needs a non-null "key" here, or equals throws.
                    if (array.get("key").equals("lv")) {
                        it.remove();
                    }
                }
                mSelectShowList.add(lvData);
                if (mSelectShowList.size() == 0) {
                    new_car_select_ll.setVisibility(View.GONE);
                } else {
                    new_car_select_ll.setVisibility(View.VISIBLE);
                }
                carSelectItemAdapter.notifyDataSetChanged();
                try {
                    // Sends the position plus one, for example "跑车" at position 3 becomes "4".
                    mParams.put("lv", String.valueOf(position + 1));
                } catch (AppException e) {
                    e.printStackTrace();
                }
                index = 0;
                infoData.clear();
                getNewCarInfos();
            }
        });
        seekbar.showCircleAir(true);
        seekbar.setValue(0, 51);
        seekbar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // 0 and 51 are the two ends of the slider; confirm is enabled only when at least
                // one thumb has moved off them.
                if (leftValue == 0 && rightValue == 51) {
                    price_determine.setClickable(false);
                    price_determine.setBackgroundResource(R.drawable.corners_grey01_grey01_5dp);
                } else {
                    price_determine.setClickable(true);
                    price_determine.setBackgroundResource(R.drawable.corners_green20_green20_5dp);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // The range is read only when a drag ends and is stored in sliderPriceMap; it
                // reaches priceMap and mParams only when confirm is pressed.
                float[] currentRange = view.getCurrentRange();
                // Thumb values are cut down to whole numbers of 万.
                int currentLeft = (int) currentRange[0];
                int currentRight = (int) currentRange[1];
                sliderPriceMap.clear();
                sliderPriceMap.put("key", "pr");
                // Labels follow which end is open: left 10 and right 51 gives "10万以上", left 0 and
                // right 30 gives "30万以内", and left 10 and right 30 gives "10-30万"; showPrData
                // later reads these suffixes.
                if (currentLeft >= 0 && currentRight == 51) {
                    sliderPriceMap.put("value", String.valueOf(currentLeft) + "万以上");
                } else if (currentLeft == 0 && currentRight < 51) {
                    sliderPriceMap.put("value", String.valueOf(currentRight) + "万以内");
                } else {
                    sliderPriceMap.put("value", String.valueOf(currentLeft) + "-" + String.valueOf(currentRight) + "万");
                }
            }
        });
        View contentView = getLayoutInflater().inflate(R.layout.new_car_screen_layout, null);
        View selectHeader = getLayoutInflater().inflate(R.layout.new_car_screen_select_header_layout, null);
        listView = contentView.findViewById(R.id.listview);
        // The chip row and the no-data view sit in a ListView header, so they scroll with the car
        // rows.
        listView.addHeaderView(selectHeader);
        new_car_select_ll = selectHeader.findViewById(R.id.new_car_select_ll);
        car_select_cencel = selectHeader.findViewById(R.id.car_select_cencel);
        no_data = selectHeader.findViewById(R.id.no_data);
        car_select_cencel.setOnClickListener(clickListener);
        select_item_list = selectHeader.findViewById(R.id.select_item_list);
        select_item_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Hidden until at least one chip exists.
        new_car_select_ll.setVisibility(View.GONE);
        // Shares mSelectShowList instead of copying it, so chip edits elsewhere need only a
        // notify.
        carSelectItemAdapter = new CarSelectItemAdapter(mSelectShowList);
        select_item_list.setAdapter(carSelectItemAdapter);
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        MaterialHeader header = new MaterialHeader(this);
        header.setShowBezierWave(false);
        header.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        refreshLayout.setRefreshHeader(header);
        ClassicsFooter footer = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(footer);
        // Load-more starts automatically at the bottom, but not when the rows do not fill the
        // screen, and the list ignores touches while a refresh or load is running.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setEnableAutoLoadMore(true);
        // Tab titles, popups and content are passed together; popupViews must stay in the same
        // order as headers.
        mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);
    }

    @Override
    protected void initData() throws Exception {
        // An optional preset filter can come in the extras: "paraname" is the parameter key,
        // "parakey" its request value and "paravalue" the chip label.
        String itemName = getIntent().getStringExtra("paraname");
        if (!TextUtils.isEmpty(itemName) && itemName.length() > 0) {
            String itemKey = getIntent().getStringExtra("parakey");
            String itemValue = getIntent().getStringExtra("paravalue");

            // Works as a toggle: an existing key is removed, otherwise the value is added.
            if (mParams.containsKey(itemName)) {
                mParams.remove(itemName);
            } else {
                mParams.put(itemName, itemKey);
            }
            // A price preset goes into the shared priceMap so later price choices replace this
            // chip.
            if ("pr".equals(itemName)) {
                priceMap.clear();
                priceMap.put("key", itemName);
                priceMap.put("value", itemValue);
                mSelectShowList.add(priceMap);
            } else {
                Map<String, Object> brandData = new HashMap<>();
                brandData.put("key", itemName);
                brandData.put("value", itemValue);
                mSelectShowList.add(brandData);
            }
            if (mSelectShowList.size() == 0) {
                new_car_select_ll.setVisibility(View.GONE);
            } else {
                new_car_select_ll.setVisibility(View.VISIBLE);
                carSelectItemAdapter.notifyDataSetChanged();
            }

        }
        // An optional brand comes as JSON with either "wi" or "ci" plus "brandname"; the two keys
        // exclude each other in mParams, and any earlier brand chip is replaced.
        String brandStr = getIntent().getStringExtra("brand");
        if (!TextUtils.isEmpty(brandStr) && brandStr.length() > 0) {
            try {
                DataObject brandDto = JsonUtil.jsonStringToDataObject(brandStr);
                Map<String, Object> brandData = new HashMap<>();
                if (brandDto.containsKey("wi")) {
                    mParams.remove("ci");
                    mParams.put("wi", brandDto.getString("wi"));
                    brandData.put("key", "wi");
                } else if (brandDto.containsKey("ci")) {
                    mParams.remove("wi");
                    mParams.put("ci", brandDto.getString("ci"));
                    brandData.put("key", "ci");
                }
                brandData.put("value", brandDto.getString("brandname"));
                Iterator it = mSelectShowList.iterator();
                while (it.hasNext()) {
                    Map<String, Object> array = (Map<String, Object>) it.next();
                    if (array.get("key").equals("ci") || array.get("key").equals("wi")) {
                        it.remove();
                    }
                }
                mSelectShowList.add(brandData);
                if (mSelectShowList.size() == 0) {
                    new_car_select_ll.setVisibility(View.GONE);
                } else {
                    new_car_select_ll.setVisibility(View.VISIBLE);
                    carSelectItemAdapter.notifyDataSetChanged();
                }
            } catch (AppException e) {
                e.printStackTrace();
            }
        }
        // First load, done after any preset filters are in mParams.
        index = 0;
        infoData.clear();
        getNewCarInfos();
        // Pull-to-refresh restarts from page 0, while load-more keeps index so the next page is
        // appended.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout1) {
                index = 0;
                infoData.clear();
                getNewCarInfos();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout1) {
                getNewCarInfos();
            }
        });
        // Tab 0 opens brand selection (result 1002) and tab 3 opens the conditions screen (result
        // 1001) with the current total, the parameters as JSON and the selected labels; the menu
        // is closed after every tab click.
        mDropDownMenu.setOnDropDownItemClickListener(new DropDownMenu.OnDropDownItemClickListener() {
            @Override
            public void onDropDownItemClick(int position) {
                if (position == 0) {
                    Intent intent = new Intent(NewCarScreenActivity.this, BrandCarActivity.class);
                    intent.putExtra("cartype", 1);
                    startActivityForResult(intent, 1002);
                } else if (position == 3) {
                    Intent intent = new Intent(NewCarScreenActivity.this, NewCarScreenItemActivity.class);
                    intent.putExtra("total", mTotal);
                    intent.putExtra("parameter", JsonUtil.toJson(mParams));
                    SerializableMap myMap = new SerializableMap();
                    myMap.setMap(mSelectShowData);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("map", myMap);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1001);
                }
                mDropDownMenu.closeMenu();
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_btn:
                    // Back first closes an open drop-down and only finishes the screen when none
                    // is showing; onBackPressed does the same.
                    if (mDropDownMenu.isShowing()) {
                        mDropDownMenu.closeMenu();
                    } else {
                        finish();
                    }
                    break;
                // Removes every filter: chips, labels, price and all parameters; the slider goes
                // back to full range, no level is highlighted and the price grid goes back to
                // "不限", then the list reloads.
                case R.id.car_select_cencel:
                    new_car_select_ll.setVisibility(View.GONE);
                    mSelectShowData.clear();
                    mSelectShowList.clear();
                    priceMap.clear();
                    mParams.clear();
                    seekbar.setValue(0, 51);
                    carLevelAdapter.setCheckItem(-1);
                    priceAdapter.setCheckItem(0);
                    carSelectItemAdapter.notifyDataSetChanged();
                    index = 0;
                    infoData.clear();
                    getNewCarInfos();
                    break;
                // Copies the pending slider range into priceMap and turns its label into the
                // request value, for example "10-30万" becomes "10-30" and "30万以内" becomes "30l".
                case R.id.price_determine:
                    priceMap.clear();
                    priceMap.putAll(sliderPriceMap);
                    try {
                        String strData = (String) priceMap.get("value");
                        String priceStr = showPrData(strData);
                        mParams.put("pr", priceStr);
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                    // Any older price chip is removed first, so exactly one price chip is added
                    // next.
                    Iterator<Map<String, Object>> it = mSelectShowList.iterator();
                    while (it.hasNext()) {
                        Map<String, Object> array = it.next();
                        if (array.get("key").equals("pr")) {
                            it.remove();
                        }
                    }
                    mSelectShowList.add(priceMap);
                    // -1 removes the highlight from the preset price grid, since a custom range is
                    // now active.
                    priceAdapter.setCheckItem(-1);
                    if (mSelectShowList.size() == 0) {
                        new_car_select_ll.setVisibility(View.GONE);
                    } else {
                        new_car_select_ll.setVisibility(View.VISIBLE);
                    }
                    carSelectItemAdapter.notifyDataSetChanged();
                    index = 0;
                    infoData.clear();
                    getNewCarInfos();
                    mDropDownMenu.closeMenu();
                    break;
            }
        }
    };

    /**
     * Adapter for the horizontal chip row, with no headers or footers; tapping a chip removes that
     * filter from both the chips and the request parameters, then reloads.
     */
    private class CarSelectItemAdapter extends HeaderViewRecyclerAdapter {
        private List<Map<String, Object>> mSelectList = new ArrayList<>();

        public CarSelectItemAdapter(List<Map<String, Object>> mSelectList) {
            // Keeps the list passed in, which is mSelectShowList, so mSelectList and
            // mSelectShowList are the same list.
            this.mSelectList = mSelectList;
        }

        @Override
        public int getHeaderViewCount() {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getFooterViewCount() {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemViewCount() {
            return mSelectList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, final int viewType) {
            return new CarSelectItemViewHolder(LayoutInflater.from(NewCarScreenActivity.this).inflate(R.layout.car_select_item_layout, null));
        }

        class CarSelectItemViewHolder extends RecyclerView.ViewHolder {
            TextView selectItemText;
            LinearLayout selectItemLayout;

            public CarSelectItemViewHolder(View itemView) {
                super(itemView);
                selectItemText = itemView.findViewById(R.id.select_item_tv);
                selectItemLayout = itemView.findViewById(R.id.select_item_ll);
            }
        }

        @Override
        public void onBindItemViewHolder(final RecyclerView.ViewHolder itemholder, final int viewType) {
            CarSelectItemViewHolder holder = (CarSelectItemViewHolder) itemholder;
            // The second argument is used as the index into mSelectList.
            final Map<String, Object> item = mSelectList.get(viewType);
            holder.selectItemText.setText((String) item.get("value"));
            holder.selectItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item != null && item.size() > 0) {
                        // After removal by index, the loop also removes any other chip with the
                        // same key from the same list.
                        mSelectList.remove(viewType);
                        mSelectShowData.remove(item.get("key"));
                        Iterator it = mSelectShowList.iterator();
                        while (it.hasNext()) {
                            Map<String, Object> array = (Map<String, Object>) it.next();
                            if (array.get("key").equals(item.get("key"))) {
                                it.remove();
                            }
                        }
                        if (mSelectShowList.size() == 0) {
                            new_car_select_ll.setVisibility(View.GONE);
                        } else {
                            new_car_select_ll.setVisibility(View.VISIBLE);
                            carSelectItemAdapter.notifyDataSetChanged();
                        }
                        // The parameter key is the first two characters of the chip key; keys from
                        // the conditions screen can carry a suffix, which is handled below.
                        String paramKey = item.get("key").toString().substring(0, 2);
                        try {
                            if (!TextUtils.isEmpty(mParams.getString(paramKey)) && mParams.getString(paramKey).length() > 0) {
                                // Comma-joined parameters have several values: only the value for
                                // this chip is removed and the rest are joined again.
                                if (mParams.getString(paramKey).contains(",")) {
                                    // For "es" the suffix is an index for getPldata; for example
                                    // chip key "es3" maps to "1.7-2.0", so "1.1-1.6,1.7-2.0"
                                    // becomes "1.1-1.6".
                                    if ("es".equals(paramKey)) {
                                        String pl = item.get("key").toString().substring(2, item.get("key").toString().length());
                                        if (mParams.containsKey(paramKey) && mParams.getString(paramKey).contains(getPldata(Integer.valueOf(pl)))) {
                                            String[] paramsKeys = mParams.getString(paramKey).split(",");
                                            List<String> paramsList = new ArrayList<>();
                                            for (int j = 0; j < paramsKeys.length; j++) {
                                                paramsList.add(paramsKeys[j]);
                                            }
                                            if (paramsList.contains(getPldata(Integer.valueOf(pl)))) {
                                                paramsList.remove(getPldata(Integer.valueOf(pl)));
                                            }
                                            StringBuilder sb = new StringBuilder();
                                            for (String s : paramsList) {
                                                sb.append(s);
                                                sb.append(',');
                                            }
                                            mParams.remove(paramKey);
                                            mParams.put(paramKey, sb.deleteCharAt(sb.length() - 1).toString());
                                        }
                                    } else {
                                        // For other keys the suffix is itself the value to remove;
                                        // for example a chip key with suffix "4" turns "2,4" into
                                        // "2".
                                        if (mParams.containsKey(paramKey)) {
                                            String[] paramsKeys = mParams.getString(paramKey).split(",");
                                            List<String> paramsList = new ArrayList<>();
                                            for (int j = 0; j < paramsKeys.length; j++) {
                                                paramsList.add(paramsKeys[j]);
                                            }
                                            if (paramsList.contains(item.get("key").toString().substring(2, item.get("key").toString().length()))) {
                                                paramsList.remove(item.get("key").toString().substring(2, item.get("key").toString().length()));
                                            }
                                            StringBuilder sb = new StringBuilder();
                                            for (String s : paramsList) {
                                                sb.append(s);
                                                sb.append(',');
                                            }
                                            mParams.remove(paramKey);
                                            mParams.put(paramKey, sb.deleteCharAt(sb.length() - 1).toString());
                                        }
                                    }
                                } else {
                                    // A single-valued parameter is removed outright; for price and
                                    // level the picker widgets are also reset so they match.
                                    if ("pr".equals(paramKey)) {
                                        mSelectShowList.remove(priceMap);
                                        priceMap.clear();
                                        priceAdapter.setCheckItem(0);
                                        seekbar.setValue(0, 51);
                                    }
                                    if ("lv".equals(paramKey)) {
                                        carLevelAdapter.setCheckItem(-1);
                                        carSelectItemAdapter.notifyDataSetChanged();
                                    }
                                    mParams.remove(paramKey);
                                }
                            }
                        } catch (AppException e) {
                            e.printStackTrace();
                        }
                    }
                    // The list reloads from page 0 after any chip tap, even when nothing matched.
                    index = 0;
                    infoData.clear();
                    getNewCarInfos();
                    CarSelectItemAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (mDropDownMenu.isShowing()) {
            mDropDownMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the current mParams with the page number and page size, then on success appends the
     * page to infoData; the refresh and load-more animations are stopped at the end of every
     * callback.
     */
    private void getNewCarInfos() {
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            // "ix" is the page index and "ps" the page size, 10 rows per request.
            mParams.put("ix", index);
            mParams.put("ps", 10);
            httpURLConnectionParam.doRequest(this, "car", "getNewCarInfos", mParams, new AppCallback(

            ) {
                @Override
                public void callBack(DataObject resultMap) throws Exception {
                    int serverError = resultMap.getInt("serverError");
                    // Negative serverError values each map to a network error message; only after
                    // those does the code read "isok".
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isOk = resultMap.getInt("isok");
                        if (isOk == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isOk == 0) {
                            String msg = resultMap.getString("msg");
                            showToast(msg);
                        } else if (isOk == 1) {
                            // On the first page a new adapter is bound, so the list shows the
                            // cleared infoData from the top.
                            if (index == 0) {
                                carAdapter = new CarAdapter(infoData);
                                listView.setAdapter(carAdapter);
                            }
                            // The index is increased before the rows are checked, so the next
                            // load-more asks for the next page even if this one was empty.
                            index++;
                            DataStore infos = resultMap.getDataStore("data");
                            mTotal = resultMap.getInt("total");
                            if (infos != null && infos.rowCount() > 0) {
                                infoData.combineDatastore(infos);
                            }
                            if (carAdapter == null) {
                                carAdapter = new CarAdapter(infoData);
                                listView.setAdapter(carAdapter);
                            }
                            // The no-data view shows when nothing has been loaded across all pages
                            // so far.
                            if (infoData == null || infoData.rowCount() <= 0) {
                                no_data.setVisibility(View.VISIBLE);
                            } else {
                                no_data.setVisibility(View.GONE);
                            }
                            carAdapter.notifyDataSetChanged();
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                    // Runs for every callback outcome, so a failed response still stops the
                    // spinner.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadMore();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only when data is present and the result is RESULT_OK.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                if (requestCode == 1001) {
                    // The conditions screen returns "map" (filter key to label) and "screendata"
                    // (request parameters as JSON).
                    SerializableMap serializableMap = (SerializableMap) data.getExtras().get("map");
                    if (!serializableMap.getMap().isEmpty()) {
                        mSelectShowData = serializableMap.getMap();
                        Map<String, Object> wiData = new HashMap<>();
                        Map<String, Object> lvData = new HashMap<>();
                        Map<String, Object> spData = new HashMap<>();
                        // Brand, level and "sp" chips are saved first, because the chip list is
                        // rebuilt from the returned map and they are added back afterwards.
                        for (Map<String, Object> item : mSelectShowList) {
                            if (item.get("key").equals("ci") || item.get("key").equals("wi")) {
                                wiData.putAll(item);
                            }
                            if (item.get("key").equals("lv")) {
                                lvData.putAll(item);
                            }
                            if (item.get("key").equals("sp")) {
                                spData.putAll(item);
                            }
                        }
                        mSelectShowList.clear();
                        for (Map.Entry<String, Object> entry : mSelectShowData.entrySet()) {
                            Map<String, Object> selectData = new HashMap<>();
                            selectData.put("key", entry.getKey());
                            selectData.put("value", entry.getValue());
                            mSelectShowList.add(selectData);
                        }
                        // The list grows while this loop runs; the contains checks keep each saved
                        // chip from being added twice.
                        for (int i = 0; i < mSelectShowList.size(); i++) {
                            if (!((String) mSelectShowList.get(i).get("key")).contains("ci") && !((String) mSelectShowList.get(i).get("key")).contains("wi")) {
                                if (wiData.size() > 0 && !mSelectShowList.contains(wiData)) {
                                    mSelectShowList.add(wiData);
                                }
                            }
                            if (!((String) mSelectShowList.get(i).get("key")).contains("lv")) {
                                if (lvData.size() > 0 && !mSelectShowList.contains(lvData)) {
                                    mSelectShowList.add(lvData);
                                }
                            }
                            if (!((String) mSelectShowList.get(i).get("key")).contains("sp")) {
                                if (spData.size() > 0 && !mSelectShowList.contains(spData)) {
                                    mSelectShowList.add(spData);
                                }
                            }
                        }

                    } else {
                        // An empty result drops every chip except brand, level and "sp"; the price
                        // chip is also dropped here and added back below.
                        mSelectShowData.clear();
                        Iterator<Map<String, Object>> it = mSelectShowList.iterator();
                        while (it.hasNext()) {
                            Object key = it.next().get("key");
                            if (!"ci".equals(key) && !"wi".equals(key) && !"lv".equals(key) && !"sp".equals(key)) {
                                it.remove();
                            }
                        }
                    }
                    // The price chip is added back after the rebuild whenever a price is still
                    // set.
                    if (priceMap.size() > 0) {
                        mSelectShowList.add(priceMap);
                    }
                    if (mSelectShowList.size() == 0) {
                        new_car_select_ll.setVisibility(View.GONE);
                    } else {
                        new_car_select_ll.setVisibility(View.VISIBLE);
                        carSelectItemAdapter.notifyDataSetChanged();
                    }
                    String screenData = data.getStringExtra("screendata");
                    try {
                        DataObject screenDataDto = JsonUtil.jsonStringToDataObject(screenData);
                        // Only the main filters pr, lv, wi, ci and sp are kept; every other
                        // parameter is replaced by screendata, which is applied last and wins on
                        // shared keys. For example pr "5-10" with es "1.1-1.6", plus screendata es
                        // "2.1-2.5", gives pr "5-10" and es "2.1-2.5".
                        DataObject mParamsCopy = new DataObject();
                        if (mParams.containsKey("pr")) {
                            mParamsCopy.put("pr", mParams.getString("pr"));
                        }
                        if (mParams.containsKey("lv")) {
                            mParamsCopy.put("lv", mParams.getString("lv"));
                        }
                        if (mParams.containsKey("wi")) {
                            mParamsCopy.put("wi", mParams.getString("wi"));
                        }
                        if (mParams.containsKey("ci")) {
                            mParamsCopy.put("ci", mParams.getString("ci"));
                        }
                        if (mParams.containsKey("sp")) {
                            mParamsCopy.put("sp", mParams.getString("sp"));
                        }
                        mParams.clear();
                        mParams.putAll(mParamsCopy);
                        mParams.putAll(screenDataDto);
                        index = 0;
                        infoData.clear();
                        getNewCarInfos();
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == 1002) {
                    // Brand result: "wi" or "ci" sets that key and removes the other; neither key
                    // means no brand limit, so both are removed.
                    String brandStr = data.getStringExtra("brand");
                    try {
                        DataObject brandDto = JsonUtil.jsonStringToDataObject(brandStr);
                        Map<String, Object> brandData = new HashMap<>();
                        if (brandDto.containsKey("wi")) {
                            mParams.remove("ci");
                            mParams.put("wi", brandDto.getString("wi"));
                            brandData.put("key", "wi");
                        } else if (brandDto.containsKey("ci")) {
                            mParams.remove("wi");
                            mParams.put("ci", brandDto.getString("ci"));
                            brandData.put("key", "ci");
                        } else { // 不限品牌
                            mParams.remove("wi");
                            mParams.remove("ci");
                        }
                        brandData.put("value", brandDto.getString("brandname"));
                        Iterator it = mSelectShowList.iterator();
                        while (it.hasNext()) {
                            Map<String, Object> array = (Map<String, Object>) it.next();
                            if (array.get("key").equals("ci") || array.get("key").equals("wi")) {
                                it.remove();
                            }
                        }
                        // A brand chip is added only when a key was set, so choosing no brand
                        // limit leaves no brand chip.
                        if (brandData.containsKey("key")) {
                            mSelectShowList.add(brandData);
                        }
                        if (mSelectShowList.size() == 0) {
                            new_car_select_ll.setVisibility(View.GONE);
                        } else {
                            new_car_select_ll.setVisibility(View.VISIBLE);
                            carSelectItemAdapter.notifyDataSetChanged();
                        }
                        index = 0;
                        infoData.clear();
                        getNewCarInfos();
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // 参数拼接-价格区间
    private String showPrData(String strData) {
        // Turns a price label into a request value: "30万以内" gives "30l", "10万以上" gives "10m", and
        // "10-30万" gives "10-30", matching the l and m suffixes that getPrdata uses.
        String priceStr = "";
        if (strData.contains("万以内")) {
            strData = strData.replace("万以内", "");
            priceStr = strData + "l";
        } else if (strData.contains("万以上")) {
            strData = strData.replace("万以上", "");
            priceStr = strData + "m";
        } else {
            strData = strData.replace("万", "");
            priceStr = strData;
        }
        return priceStr;
    }

    // 参数拼接-排放量
    private String getPldata(int position) {
        // Maps an engine size index from 1 to 7 to the value sent for "es"; any other index gives
        // an empty string.
        String pl = "";
        if (position == 1) {
            pl = "1.0l";
        } else if (position == 2) {
            pl = "1.1-1.6";
        } else if (position == 3) {
            pl = "1.7-2.0";
        } else if (position == 4) {
            pl = "2.1-2.5";
        } else if (position == 5) {
            pl = "2.6-3.0";
        } else if (position == 6) {
            pl = "3.1-4.0";
        } else if (position == 7) {
            pl = "4.0m";
        }
        return pl;
    }

    // 参数拼接-价格
    private String getPrdata(int position) {
        // Maps a preset price index from 1 to 5 to its request value; index 0 ("不限") or any other
        // index gives an empty string.
        String pr = "";
        if (position == 1) {
            pr = "5l";
        } else if (position == 2) {
            pr = "5-10";
        } else if (position == 3) {
            pr = "10-15";
        } else if (position == 4) {
            pr = "15-20";
        } else if (position == 5) {
            pr = "20m";
        }
        return pr;
    }

    /**
     * Shows the car rows from infoData; the shared object means clearing or appending there shows
     * after notifyDataSetChanged.
     */
    private class CarAdapter extends BaseAdapter {
        private DataStore newCarData = new DataStore();

        public CarAdapter(DataStore newCarData) {
            this.newCarData = newCarData;
        }

        @Override
        public int getCount() {
            return newCarData.size();
        }

        @Override
        public Object getItem(int position) {
            return newCarData.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NewCarListViewHolder newCarListViewHolder;
            // A new row view and its holder are built only when no view is offered for reuse;
            // otherwise the holder is taken from the tag.
            if (convertView == null) {
                newCarListViewHolder = new NewCarListViewHolder();
                convertView = LayoutInflater.from(NewCarScreenActivity.this).inflate(R.layout.new_car_conditions_layout, null);
                newCarListViewHolder.carImage = (ImageView) convertView.findViewById(R.id.second_car_img);
                newCarListViewHolder.carTitle = (TextView) convertView.findViewById(R.id.second_car_title);
                newCarListViewHolder.carPrice = (TextView) convertView.findViewById(R.id.second_car_price);
                newCarListViewHolder.moreCarText = (TextView) convertView.findViewById(R.id.more_car);
                newCarListViewHolder.carDetailLayout = convertView.findViewById(R.id.car_detail_rl);
                convertView.setTag(newCarListViewHolder);
            } else {
                newCarListViewHolder = (NewCarListViewHolder) convertView.getTag();
            }
            try {
                final DecimalFormat df = new DecimalFormat("0.0");
                // The id is read per row and captured, so each row opens the detail screen for its
                // own car.
                final int id = newCarData.getInt(position, "id");
                // 车型图片
                RequestOptions options = new RequestOptions();
                // The same default image is shown while loading and when the image fails to load.
                options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).placeholder(R.mipmap.default_03).error(R.mipmap.default_03);
                Glide.with(NewCarScreenActivity.this).load(newCarData.getString(position, "img")).apply(options).into(newCarListViewHolder.carImage);
                // 标题
                String title = newCarData.getString(position, "title");
                newCarListViewHolder.carTitle.setText(title);
                // 价格
                String price = newCarData.getString(position, "zhidao");
                newCarListViewHolder.carPrice.setText(price);
                // 详情
                newCarListViewHolder.carDetailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(NewCarScreenActivity.this, CarNewDetailActivity.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
            }
            // The "more" text is hidden on every row, including reused views.
            newCarListViewHolder.moreCarText.setVisibility(View.GONE);
            return convertView;
        }

        class NewCarListViewHolder {
            ImageView carImage;
            TextView carTitle;
            TextView carPrice;
            TextView moreCarText;
            RelativeLayout carDetailLayout;
        }
    }

}
