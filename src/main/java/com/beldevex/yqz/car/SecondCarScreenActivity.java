/*
 * Shows a paged list of second-hand cars fetched with the "car"/"getOldCarInfos" request, ten rows
 * per page. A four-tab drop-down menu sets sort order, brand, price and further filters. Each
 * filter handler writes into the shared filterParams request object, updates mSelectShowList (the
 * removable chips in the list header) and restarts from page 0 by resetting index, clearing
 * infoData and calling getOldCarInfos. Brand and extra filters are chosen in other activities
 * started for a result (request codes 1002 and 1001), and onActivityResult merges what they return
 * back into filterParams and the chips. initData relies on views and adapters created in initView,
 * so initView must run first.
 */
package com.beldevex.yqz.car;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every filter change ends the same way: index back to 0, infoData cleared, getOldCarInfos called.
 * Any new filter control should keep that sequence so pages are not mixed across queries.
 */
public class SecondCarScreenActivity extends BaseActivity {

	private LinearLayout new_car_select_ll;
	private LinearLayout car_select_cencel;
	private RecyclerView select_item_list;
	private ListView listView;
	private SmartRefreshLayout refreshLayout;
	/**
	 * Tab titles. Their order matches popupViews (positions 0 to 3) and the positions tested in
	 * onDropDownItemClick, so reordering them means changing all three places.
	 */
	private String headers[] = { "默认排序", "品牌", "价格", "筛选" };
	private List<View> popupViews = new ArrayList<>();
	DropDownMenu dropDownMenu;
	private LinearLayout no_data;
	private RangeSeekBar seekbar;
	private GirdDropDownAdapter defaultSortAdapter;
	private CarSelectItemAdapter carSelectItemAdapter;
	private ConstellationAdapter priceAdapter;

	/**
	 * The list position p is sent as "sd" = p + 1. For example, "价格最低" at position 2 sends "3".
	 */
	private String[] defaultSort = { "智能排序", "最新上架", "价格最低", "价格最高", "车龄最短", "里程最少" };

	/**
	 * Grid labels for the price tab. getPrdata turns a position into the request code, and
	 * position 0 means no price filter.
	 */
	private String[] price = { "不限", "3万以下", "3-5万", "5-7万", "7-9万", "9-12万", "12-16万",
			"16-20万", "20万以上" };

	/**
	 * Page number sent as "ix". It is reset to 0 for every new query and increased by one after
	 * each successful response.
	 */
	private int index = 0; // 第一页

	/**
	 * Rows from all pages loaded so far. SecondCarListAdapter is built over this same object, so
	 * it is cleared and appended to in place, never replaced.
	 */
	private DataStore infoData = new DataStore();

	/**
	 * Filter key to chip label. It is passed to SecondCarScreenItemActivity as a SerializableMap
	 * and replaced by the map that activity returns.
	 */
	private Map<String,Object> mSelectShowData = new HashMap<String, Object>(); // 筛选对比数据

	/**
	 * Each entry holds "key" (the filter key, sometimes with a suffix) and "value" (the label
	 * shown). The chip adapter holds this same list, so it must be changed in place with
	 * clear/add/remove, not reassigned.
	 */
	private List<Map<String,Object>> mSelectShowList = new ArrayList<Map<String,Object>>();

	/**
	 * The one map used for the price chip. It is cleared and refilled rather than replaced, so the
	 * chip list can drop and re-add it by its contents.
	 */
	private Map<String,Object> priceMap = new HashMap<String, Object>();
	/**
	 * The label from the last seekbar drag. It stays pending here until the confirm button copies
	 * it into priceMap.
	 */
	private Map<String,Object> seekPriceMap = new HashMap<String, Object>();
	/**
	 * Total count from the last successful response, passed to the filter screen as "total".
	 */
	private int mTotal = 0;

	private SecondCarListAdapter carAdapter;
	@Override
	protected void initView() throws Exception {
		setContentView(R.layout.activity_new_car_screen);
		((TextView) findViewById(R.id.toolbar_title)).setText(R.string.choose_second_car);
		LinearLayout leftBtn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(clickListener);
		dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);

		final ListView defaultSortListView = new ListView(this);
		defaultSortAdapter = new GirdDropDownAdapter(this,Arrays.asList(defaultSort));
		defaultSortListView.setDividerHeight(0);
		defaultSortListView.setAdapter(defaultSortAdapter);

		// The brand tab gets no adapter. Tapping tab 1 opens BrandCarActivity in
		// onDropDownItemClick instead.
		final ListView carLevelListView = new ListView(this);
		final View constellationView = getLayoutInflater().inflate(R.layout.custom_layout, null);
		GridView gridView = (GridView) constellationView.findViewById(R.id.constellation);
		priceAdapter = new ConstellationAdapter(this,Arrays.asList(price));
		gridView.setAdapter(priceAdapter);

		seekbar = (RangeSeekBar) constellationView.findViewById(R.id.seekbar);
		final TextView confirmBtn = (TextView) constellationView.findViewById(R.id.price_determine);
		confirmBtn.setOnClickListener(clickListener);
		// Confirm stays disabled until the seekbar leaves its full 0–51 range (see
		// onRangeChanged).
		confirmBtn.setClickable(false);

		// Fourth tab. Tapping it (position 3) opens SecondCarScreenItemActivity for the remaining
		// filters.
		final View ages = getLayoutInflater().inflate(R.layout.activity_new_car_screen_item, null);

		popupViews.add(defaultSortListView);
		popupViews.add(carLevelListView);
		popupViews.add(constellationView);
		popupViews.add(ages);
		dropDownMenu.setCarType(2);

		defaultSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				defaultSortAdapter.setCheckItem(position);
				// Position 0 restores the plain tab title. Any other position shows the chosen
				// order instead.
				dropDownMenu.setTabText(position == 0 ? headers[0] : defaultSort[position]);
				dropDownMenu.closeMenu();

				try {
					filterParams.put("sd", String.valueOf(position +1));
				} catch (AppException e) {
					e.printStackTrace();
				}
				index = 0;
				infoData.clear();
				getOldCarInfos();
			}
		});

		// Choosing a grid price replaces any seekbar price. The seekbar is reset to full range,
		// confirm is disabled again, and the old price chip is removed before the new one is
		// added.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try {
					priceAdapter.setCheckItem(position);
					new_car_select_ll.setVisibility(View.VISIBLE);
					seekbar.setValue(0f,51f);
					confirmBtn.setClickable(false);
					confirmBtn.setBackgroundResource(R.drawable.corners_grey01_grey01_5dp);

					dropDownMenu.closeMenu();//关闭价格按钮

					if(mSelectShowList.contains(priceMap)){ // 点击gridview时 如果之前已经存在价格数据 先把原来价格数据去掉
						mSelectShowList.remove(priceMap);
					}

					// Position 0 ("不限") leaves priceMap empty and adds no chip. Any other position
					// fills the shared priceMap with key "pr" and the grid label.
					if(position != 0){
						priceMap.clear();
						priceMap.put("key", "pr");
						priceMap.put("value", price[position]); // 正常点击gridview选择数据
						mSelectShowList.add(priceMap);
					}else{
						priceMap.clear();
					}
					if(mSelectShowList.size() == 0){
						new_car_select_ll.setVisibility(View.GONE);
					}else{
						new_car_select_ll.setVisibility(View.VISIBLE);
					}

					carSelectItemAdapter.notifyDataSetChanged();

					// Position 3 ("5-7万") sends "5-7". For position 0, getPrdata returns "", so pr
					// is stored as an empty string rather than removed.
					filterParams.put("pr", getPrdata(position));
				} catch (AppException e) {
					e.printStackTrace();
				}
				index = 0;
				infoData.clear();
				getOldCarInfos();
			}
		});

		seekbar.showCircleAir(true);
		seekbar.setValue(0f,51f);
		seekbar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
			@Override
			public void onRangeChanged(RangeSeekBar view, float leftValue,float rightValue, boolean isFromUser) {
				// Only the exact full range counts as no choice. Moving either thumb at all
				// enables confirm.
				if(leftValue == 0f && rightValue == 51f){
					confirmBtn.setClickable(false);
					confirmBtn.setBackgroundResource(R.drawable.corners_grey01_grey01_5dp);
				}else{
					confirmBtn.setClickable(true);
					confirmBtn.setBackgroundResource(R.drawable.corners_green20_green20_5dp);
				}
			}
			@Override
			public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

			}
			@Override
			public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
				float[] selectPRData = view.getCurrentRange(); // 取出当前拖动条对应的价格范围

				// The cast truncates the thumb values, so a drag ending at 12.7 counts as 12.
				int min = (int)selectPRData[0];
				int max = (int)selectPRData[1];

				seekPriceMap.clear();
				seekPriceMap.put("key", "pr");

				// The seekbar spans 0 to 51, and 51 is treated as open-ended. (10,51) gives
				// "10万以上", (0,30) gives "30万以内" and (5,20) gives "5-20万". The label only goes into
				// seekPriceMap; it reaches priceMap and the request when the confirm button runs showPrData.
				if(min >= 0 && max == 51){
					seekPriceMap.put("value", String.valueOf(min) + "万以上");
				}else if(min == 0 && max < 51){
					seekPriceMap.put("value", String.valueOf(max) + "万以内");
				}else{
					seekPriceMap.put("value", String.valueOf(min) + "-" + String.valueOf(max) + "万");
				}
			}
		});

		View contentView = getLayoutInflater().inflate(R.layout.new_car_screen_layout, null);

		View headerView = getLayoutInflater().inflate(R.layout.new_car_screen_select_header_layout, null);

		listView = (ListView) contentView.findViewById(R.id.listview);
		// The header holds the chip row and the no-data view, so both scroll together with the car
		// list.
		listView.addHeaderView(headerView);

		new_car_select_ll = (LinearLayout) headerView.findViewById(R.id.new_car_select_ll);
		car_select_cencel = (LinearLayout) headerView.findViewById(R.id.car_select_cencel);
		no_data = (LinearLayout) headerView.findViewById(R.id.no_data);
		car_select_cencel.setOnClickListener(clickListener);

		select_item_list = (RecyclerView) headerView.findViewById(R.id.select_item_list);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
		select_item_list.setLayoutManager(linearLayoutManager);

		new_car_select_ll.setVisibility(View.GONE);
		// Given mSelectShowList itself, so later changes to that list appear after
		// notifyDataSetChanged.
		carSelectItemAdapter = new CarSelectItemAdapter(mSelectShowList);
		select_item_list.setAdapter(carSelectItemAdapter);

		refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.refreshLayout);
		refreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false).setColorSchemeColors(getResources().getColor(R.color.colorPrimary)));
		refreshLayout.setRefreshFooter(new ClassicsFooter(this));
		// Load-more stays off while the rows do not fill the screen, so a short first page does
		// not trigger a second fetch.
		refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
		refreshLayout.setDisableContentWhenRefresh(true); // 是否在刷新的时候禁止列表的操作
		refreshLayout.setDisableContentWhenLoading(true); // 是否在加载的时候禁止列表的操作

		dropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews,contentView);
	}

	@Override
	protected void initData() throws Exception {
		// An optional preset filter comes from the extras. If paraname is already a key in
		// filterParams, it is removed; otherwise it is set to parakey. In both cases a chip is
		// added with paravalue.
		String paraname = getIntent().getStringExtra("paraname");
		if(!TextUtils.isEmpty(paraname) && paraname.length()>0){
			String parakey = getIntent().getStringExtra("parakey");
			String paravalue = getIntent().getStringExtra("paravalue");

			if(filterParams.containsKey(paraname)){
				filterParams.remove(paraname);
			}else{
				filterParams.put(paraname, parakey);
			}

			// A preset price goes into the shared priceMap, so a later grid or seekbar choice
			// replaces it. Other keys get a separate chip map.
			if("pr".equals(paraname)){
				priceMap.clear();
				priceMap.put("key", paraname);
				priceMap.put("value", paravalue);
				mSelectShowList.add(priceMap);
			}else{
				Map<String,Object> priceMap = new HashMap<String,Object>();
				priceMap.put("key", paraname);
				priceMap.put("value", paravalue);
				mSelectShowList.add(priceMap);
			}

			if(mSelectShowList.size() == 0){
				new_car_select_ll.setVisibility(View.GONE);
			}else{
				new_car_select_ll.setVisibility(View.VISIBLE);
				carSelectItemAdapter.notifyDataSetChanged();
			}
		}

		// Flag "1" sends fr=1 and adds a chip keyed "fr1". Chip removal cuts the key to its first
		// two characters, so it clears "fr" again. The same entry in mSelectShowData lets the
		// filter screen see it.
		String certifiedFlag = getIntent().getStringExtra("lifengrenzheng");
		if ("1".equals(certifiedFlag)) {
			filterParams.put("fr", certifiedFlag);
			Map<String,Object> frMap = new HashMap<String,Object>();
			frMap.put("key", "fr1");
			frMap.put("value", "示例认证");
			mSelectShowList.add(frMap);
			mSelectShowData.put("fr1", "示例认证");
			if(mSelectShowList.size() == 0){
				new_car_select_ll.setVisibility(View.GONE);
			}else{
				new_car_select_ll.setVisibility(View.VISIBLE);
				carSelectItemAdapter.notifyDataSetChanged();
			}
		}

		// The first page is fetched before the refresh listeners are attached. Pull-to-refresh
		// restarts at page 0, while load-more keeps index and so asks for the next page.
		getOldCarInfos();
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				index = 0;
				infoData.clear();
				getOldCarInfos();
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				getOldCarInfos();
			}
		});

		dropDownMenu.setOnDropDownItemClickListener(new DropDownMenu.OnDropDownItemClickListener() {
			@Override
			public void onDropDownItemClick(int position) {
				// Position 1 opens brand choice (request 1002). Position 3 opens the full filter
				// screen (request 1001) with the total, every current request parameter as JSON,
				// and the chip map. closeMenu runs for every position.
				if(position == 1){
					Intent intent = new Intent(SecondCarScreenActivity.this,BrandCarActivity.class);
					intent.putExtra("cartype", 2);
					startActivityForResult(intent, 1002);
				}else if(position == 3){
					Intent intent = new Intent(SecondCarScreenActivity.this,SecondCarScreenItemActivity.class);
					intent.putExtra("total", mTotal);
					intent.putExtra("parameter", JsonUtil.toJson(filterParams)); // 传递所有的穿过来的参数
					SerializableMap serializableMap = new SerializableMap();
					serializableMap.setMap(mSelectShowData);
					Bundle bundle = new Bundle();
					bundle.putSerializable("map",serializableMap);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1001);
				}
				dropDownMenu.closeMenu();
			}
		});
	}

	/**
	 * Each call writes the current page and page size into filterParams before the asynchronous
	 * request. The callback first checks serverError (-10, -20 and -30 each show their own
	 * message), then isok: -1 and unknown values show fixed messages, 0 shows the server's msg,
	 * and 1 appends rows. Whatever the outcome, the refresh or load-more animation is ended at the
	 * end of the callback. Exceptions thrown while sending are only printed.
	 */
	private void getOldCarInfos() {
		try {
			HttpURLConnectionParam param = HttpURLConnectionParam.getInstance();
			filterParams.put("ix", index);
			filterParams.put("ps", 10);

			param.doRequest(SecondCarScreenActivity.this, "car", "getOldCarInfos", filterParams, new AppCallback() {
				@Override
				public void callBack(DataObject result) throws Exception {
					int serverError = result.getInt("serverError");
					if (serverError == -10) {
						showToast(R.string.net_error_5);
					} else if (serverError == -20) {
						showToast(R.string.net_error_1);
					} else if (serverError == -30) {
						showToast(R.string.net_error_2);
					} else {
						int isok = result.getInt("isok");
						if (isok == -1)
							showToast(R.string.net_error_3);
						else if (isok == 0) {
							String msg = result.getString("msg");
							showToast(msg);
						} else if (isok == 1) {
							// For page 0, a new adapter is set, which returns the list to the top
							// after a filter change or refresh.
							if(index == 0){
								carAdapter = new SecondCarListAdapter(SecondCarScreenActivity.this, infoData);
								listView.setAdapter(carAdapter);
							}

							// index goes up before the rows are read, so the next load-more asks
							// for the following page even when this one came back empty.
							index++;
							DataStore ds = result.getDataStore("data");
							mTotal = result.getInt("total");

							// An empty page leaves the list as it was when rows are already
							// loaded. The no-data view is shown only when nothing has been
							// collected at all.
							if(ds != null && ds.rowCount() > 0){
								infoData.combineDatastore(ds);

								if(carAdapter == null){
									carAdapter = new SecondCarListAdapter(SecondCarScreenActivity.this, infoData);
									listView.setAdapter(carAdapter);
								}

								if(infoData != null && infoData.rowCount()>0){
									no_data.setVisibility(View.GONE);
								}else{
									no_data.setVisibility(View.VISIBLE);
								}

								carAdapter.notifyDataSetChanged();
							}else if(infoData.rowCount() == 0){
								no_data.setVisibility(View.VISIBLE);
							}
						}else {
							showToast(R.string.net_error_4);
						}
					}
					if (refreshLayout.isRefreshing()) {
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

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Back in the toolbar first closes an open menu and only finishes the activity when no
			// menu is showing, the same as onBackPressed.
			if (id == R.id.toolbar_left_btn) {
				if (dropDownMenu.isShowing()) {
					dropDownMenu.closeMenu();
				} else {
					finish();
				}

			} else if (id == R.id.car_select_cencel) {
				// Clears every filter, including the sort ("sd"), the whole request object, the
				// grid and sort selections and the seekbar. getOldCarInfos adds ix and ps back.
				new_car_select_ll.setVisibility(View.GONE);
				mSelectShowData.clear();
				mSelectShowList.clear();
				priceMap.clear();
				filterParams.clear();
				seekbar.setValue(0f, 51f);
				defaultSortAdapter.setCheckItem(0);
				priceAdapter.setCheckItem(0);
				carSelectItemAdapter.notifyDataSetChanged();

				index = 0;
				infoData.clear();
				getOldCarInfos();
			} else if (id == R.id.price_determine) {
				try {
					// The pending seekbar label is turned into a request code by showPrData. Any
					// existing "pr" chip is then dropped, and priceMap takes the seekbar label.
					// setCheckItem(-1) clears the grid selection so the grid and seekbar never
					// both appear chosen.
					String pr = (String)seekPriceMap.get("value");
					filterParams.put("pr", showPrData(pr));
				} catch (AppException e) {
					e.printStackTrace();
				}

				Iterator<Map<String,Object>> it = mSelectShowList.iterator();
				while(it.hasNext()){
					Map<String,Object> selectMap = it.next();
					if(selectMap.get("key").equals("pr")){
						it.remove();
					}
				}
				priceMap.clear();
				priceMap.putAll(seekPriceMap);
				mSelectShowList.add(priceMap);

				priceAdapter.setCheckItem(-1);

				if(mSelectShowList.size() == 0){
					new_car_select_ll.setVisibility(View.GONE);
				}else{
					new_car_select_ll.setVisibility(View.VISIBLE);
				}

				carSelectItemAdapter.notifyDataSetChanged();

				index = 0;
				infoData.clear();
				getOldCarInfos();
				dropDownMenu.closeMenu();
			}
		}
	};

	/**
	 * The request parameters shared by every handler and the fetch. Keys seen here include sd, pr,
	 * ci, wi, lv, sp, fr, es, ix and ps.
	 */
	DataObject filterParams = new DataObject();

	@Override
	public void onBackPressed() {
		if (dropDownMenu.isShowing()) {
			dropDownMenu.closeMenu();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(null != data && -1 == resultCode){
			if(requestCode == 1001){
				Bundle extras = data.getExtras();
				SerializableMap serializableMap = (SerializableMap)extras.get("map");
				Map<String,Object> brandMap = new HashMap<String,Object>();
				Map<String,Object> lvMap = new HashMap<String,Object>();
				Map<String,Object> spMap = new HashMap<String,Object>();
				Map<String,Object> frMap = new HashMap<String,Object>();
				// A non-empty returned map replaces mSelectShowData, and the chips are rebuilt
				// from it. First, chips keyed exactly ci/wi (brand), lv, sp or fr are set aside
				// and then added back. In the re-add loop, each saved chip is added once as soon
				// as some entry's key does not contain its key; the contains check stops
				// duplicates. For example, with a returned map of {"es3"} and a saved brand chip,
				// the list becomes [es3, brand].
				if(!serializableMap.getMap().isEmpty()){

					mSelectShowData = serializableMap.getMap();

					// 取出筛选之前已选择的品牌等数据，直接从mSelectShowList中获取
					for(Map<String,Object> map : mSelectShowList){
						if(map.get("key").equals("ci") || map.get("key").equals("wi")){
							brandMap.putAll(map);
						}

						if(map.get("key").equals("lv")){
							lvMap.putAll(map);
						}

						if(map.get("key").equals("sp")){
							spMap.putAll(map);
						}

						if(map.get("key").equals("fr")){
							frMap.putAll(map);
						}
					}

					mSelectShowList.clear();

					Iterator<Map.Entry<String, Object>> it = mSelectShowData.entrySet().iterator();
					while(it.hasNext()){
						Map.Entry<String, Object> selectEntry = it.next();
						Map<String,Object> map = new HashMap<String,Object>();
						map.put("key", selectEntry.getKey());
						map.put("value", selectEntry.getValue());
						mSelectShowList.add(map);
					}

					for(int j=0;j<mSelectShowList.size();j++){
						if(!((String)mSelectShowList.get(j).get("key")).contains("ci") && !((String)mSelectShowList.get(j).get("key")).contains("wi") 
								&& brandMap != null && brandMap.size() > 0){

							if(!mSelectShowList.contains(brandMap)){
								mSelectShowList.add(brandMap);
							}
						}

						if(!((String)mSelectShowList.get(j).get("key")).contains("lv") && lvMap != null && lvMap.size() > 0){
							if(!mSelectShowList.contains(lvMap)){
								mSelectShowList.add(lvMap);
							}
						}

						if(!((String)mSelectShowList.get(j).get("key")).contains("sp") && spMap != null && spMap.size() > 0){
							if(!mSelectShowList.contains(spMap)){
								mSelectShowList.add(spMap);
							}
						}

						if(!((String)mSelectShowList.get(j).get("key")).contains("fr") && frMap != null && frMap.size() > 0){
							if(!mSelectShowList.contains(frMap)){
								mSelectShowList.add(frMap);
							}
						}
					}
				}else{
					// An empty returned map keeps only chips whose key is exactly ci, wi, lv, sp
					// or fr. The price chip is dropped here and added back just below.
					mSelectShowData = serializableMap.getMap();
					Iterator<Map<String,Object>> it = mSelectShowList.iterator();
					while(it.hasNext()){
						Object key = it.next().get("key");
						if(!"ci".equals(key) && !"wi".equals(key) && !"lv".equals(key) && !"sp".equals(key) && !"fr".equals(key)){
							it.remove();
						}
					}
				}

				// 保留已选择的价格数据
				if(priceMap.size() > 0){
					mSelectShowList.add(priceMap);
				}

				if(mSelectShowList.size() == 0){
					new_car_select_ll.setVisibility(View.GONE);
				}else{
					new_car_select_ll.setVisibility(View.VISIBLE);
					carSelectItemAdapter.notifyDataSetChanged();
				}

				// filterParams is rebuilt from pr, ci, wi, lv, sp and fr, plus the "screendata"
				// JSON. That JSON goes in last, so its values win for any shared key. Keys outside
				// this list are not carried over.
				try {
					String showData = data.getStringExtra("screendata");
					DataObject filterShowParams = JsonUtil.jsonStringToDataObject(showData);
					DataObject priceData = new DataObject();

					if(filterParams.containsKey("pr")){
						priceData.put("pr", filterParams.getString("pr")); // 把价格数据保存起来
					}

					if(filterParams.containsKey("ci")){
						priceData.put("ci", filterParams.getString("ci")); // 把品牌保存起来
					}

					if(filterParams.containsKey("wi")){
						priceData.put("wi", filterParams.getString("wi")); // 把品牌保存起来
					}

					if(filterParams.containsKey("lv")){
						priceData.put("lv", filterParams.getString("lv"));
					}

					if(filterParams.containsKey("sp")){
						priceData.put("sp", filterParams.getString("sp"));
					}

					if(filterParams.containsKey("fr")){
						priceData.put("fr", filterParams.getString("fr")); // 把认证保存起来
					}

					filterParams.clear();//清除所有参数，需要保留的数据已保存

					filterParams.putAll(priceData);// 品牌及价格数据保存在filterParams
					filterParams.putAll(filterShowParams); // 把筛选保存的值重新加入到filterParams。

					index = 0;
					infoData.clear();
					getOldCarInfos();

				} catch (AppException e) {
					e.printStackTrace();
				}
			}else if(requestCode == 1002){
				// The returned JSON carries "wi" or "ci" (wi is checked first) plus "brandname".
				// If it has neither, both keys are removed and no brand chip is added, so any
				// earlier brand chip simply disappears.
				String brandnames = data.getStringExtra("brand");
				try {
					DataObject carType = JsonUtil.jsonStringToDataObject(brandnames);
					Map<String,Object> brandMap = new HashMap<String,Object>();

					if(carType.containsKey("wi")){
						filterParams.remove("ci");
						filterParams.put("wi", carType.getString("wi"));
						brandMap.put("key", "wi");
					}else if(carType.containsKey("ci")){
						filterParams.remove("wi");
						filterParams.put("ci", carType.getString("ci"));
						brandMap.put("key", "ci");
					}else{ // 不限品牌
						filterParams.remove("wi");
						filterParams.remove("ci");
					}

					brandMap.put("value", carType.getString("brandname"));
					
					Iterator<Map<String,Object>> it = mSelectShowList.iterator();
					while(it.hasNext()){
						Map<String,Object> map = it.next();
						if(map.get("key").equals("ci") || map.get("key").equals("wi")){
							it.remove();
						}
					}

					if(brandMap.containsKey("key")){
						mSelectShowList.add(brandMap);
					}
					if(mSelectShowList.size() == 0){
						new_car_select_ll.setVisibility(View.GONE);
					}else{
						new_car_select_ll.setVisibility(View.VISIBLE);
						carSelectItemAdapter.notifyDataSetChanged();
					}

					index = 0;
					infoData.clear();
					getOldCarInfos();
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Turns a seekbar label into a price code using the same suffixes as getPrdata. For example,
	 * "30万以内" becomes "30l", "10万以上" becomes "10m", and "5-20万" becomes "5-20".
	 */
	private String showPrData(String str){
		if(str.contains("万以内")){
			return str.replace("万以内", "")+"l";
		}else if(str.contains("万以上")){
			return str.replace("万以上", "")+"m";
		}else{
			return str.replace("万", "");
		}
	}

	/**
	 * Used only when an "es" chip is removed. The digits after "es" in the chip key are parsed as
	 * a position: "es2" gives "1.1-1.6". Positions outside 1 to 7 give "".
	 */
	private String getPldata(int position){
		if(position == 1){
			return "1.0l";
		}else if(position == 2){
			return "1.1-1.6";
		}else if(position == 3){
			return "1.7-2.0";
		}else if(position == 4){
			return "2.1-2.5";
		}else if(position == 5){
			return "2.6-3.0";
		}else if(position == 6){
			return "3.1-4.0";
		}else if(position == 7){
			return "4.0m";
		}
		return "";
	}

	/**
	 * Maps a price grid position to its request code. Position 1 ("3万以下") gives "3l", and 0 or any
	 * other out-of-range position gives "".
	 */
	private String getPrdata(int position){
		if(position == 1){
			return "3l";
		}else if(position == 2){
			return "3-5";
		}else if(position == 3){
			return "5-7";
		}else if(position == 4){
			return "7-9";
		}else if(position == 5){
			return "9-12";
		}else if(position == 6){
			return "12-16";
		}else if(position == 7){
			return "16-20";
		}else if(position == 8){
			return "20m";
		}
		return "";

	}

	/**
	 * Horizontal chips for the active filters. It has no header or footer rows. mSelectList is the
	 * same list object as mSelectShowList.
	 */
	private class CarSelectItemAdapter extends HeaderViewRecyclerAdapter{
		private List<Map<String,Object>> mSelectList = new ArrayList<>();
		public CarSelectItemAdapter(List<Map<String,Object>> mSelect){
			this.mSelectList =mSelect;
		}

		@Override
		public int getItemViewCount() {
			return mSelectList.size();
		}
		@Override
		public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
			return new CarSelectItemViewHolder(LayoutInflater.from(SecondCarScreenActivity.this).inflate(R.layout.car_select_item_layout, null));
		}
		@Override
		public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder,final int position) {
			CarSelectItemViewHolder carHolder = (CarSelectItemViewHolder) viewHolder;
			final Map<String,Object> selectMap = mSelectList.get(position);
			carHolder.valueText.setText((String)selectMap.get("value"));

			// The listener keeps the position from bind time. mSelectList.remove(position) removes
			// that entry from the shared list, and the loop below drops any other chip with the
			// same key.
			carHolder.removeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(selectMap != null && selectMap.size() > 0){
						mSelectList.remove(position);// 在这一步就已经删除了selectMap数据

						mSelectShowData.remove(selectMap.get("key")); // 点击关闭只管把数据清除
						Iterator<Map<String,Object>> it = mSelectShowList.iterator();
						while(it.hasNext()){
							Map<String,Object> map = it.next();
							if(map.get("key").equals(selectMap.get("key"))){
								it.remove();
							}
						}

						if(mSelectShowList.size() == 0){
							new_car_select_ll.setVisibility(View.GONE);
						}else{
							new_car_select_ll.setVisibility(View.VISIBLE);
							carSelectItemAdapter.notifyDataSetChanged();
						}

						// The first two characters of the chip key name the request parameter.
						// "fr1" gives "fr", and "es2" gives "es". Whatever follows those two
						// characters identifies one item inside a comma-separated value.
						String key = selectMap.get("key").toString().substring(0, 2);
						try {
							if(!TextUtils.isEmpty(filterParams.getString(key)) && filterParams.getString(key).length() > 0){

								// For a multi-value parameter, only this chip's item is removed
								// and the rest are joined again. For example, chip "lv3" with lv =
								// "1,3,5" leaves "1,5". An "es" chip first maps its suffix through
								// getPldata.
								if(filterParams.getString(key).contains(",")){ // 当筛选出现,时情况
									if("es".equals(key)){
										String v = selectMap.get("key").toString().substring(2, selectMap.get("key").toString().length());

										if(filterParams.containsKey(key) && filterParams.getString(key).contains(getPldata(Integer.valueOf(v)))){
											String[] pl = filterParams.getString(key).split(",");
											List<String> mList = new ArrayList<String>();
											for(int k=0;k<pl.length;k++){
												mList.add(pl[k]);
											}

											if(mList.contains(getPldata(Integer.valueOf(v)))){
												mList.remove(getPldata(Integer.valueOf(v)));
											}

											StringBuilder sb = new StringBuilder();
											for(String s : mList){
												sb.append(s).append(',');
											}

											filterParams.remove(key);
											// deleteCharAt drops the comma added after the last
											// item.
											filterParams.put(key, sb.deleteCharAt(sb.length()-1).toString());
										}
									}else{
										if(filterParams.containsKey(key)){
											String[] v = filterParams.getString(key).split(",");
											List<String> mList = new ArrayList<String>();
											for(int k=0;k<v.length;k++){
												mList.add(v[k]);
											}

											String value = selectMap.get("key").toString().substring(2, selectMap.get("key").toString().length());
											if(mList.contains(value)){
												mList.remove(selectMap.get("key").toString().substring(2, selectMap.get("key").toString().length()));
											}

											StringBuilder sb = new StringBuilder();
											for(String s : mList){
												sb.append(s).append(',');
											}

											filterParams.remove(key);
											filterParams.put(key, sb.deleteCharAt(sb.length()-1).toString());
										}
									}
								}else{
									// For a single-value parameter, the whole key is removed. For
									// price this also resets the grid to "不限" and the seekbar to
									// its full range, so no price control still looks chosen.
									if("pr".equals(key)){// 删除价格清除price gridview与拖动条所有数据
										mSelectShowList.remove(priceMap);
										priceMap.clear();
										priceAdapter.setCheckItem(0);
										seekbar.setValue(0f, 51f);
									}
									filterParams.remove(key);
								}

							}else{
								filterParams.remove(key);
							}
						} catch (AppException e) {
							e.printStackTrace();
						}
					}

					// Always refetches from page 0 and redraws the chips after a removal.
					index = 0;
					infoData.clear();
					getOldCarInfos();
					notifyDataSetChanged();
				}
			});
		}

		class CarSelectItemViewHolder extends RecyclerView.ViewHolder {

			TextView valueText;
			LinearLayout removeLayout;
			public CarSelectItemViewHolder(View view) {
				super(view);
				valueText = (TextView) view.findViewById(R.id.select_item_tv);
				removeLayout = (LinearLayout) view.findViewById(R.id.select_item_ll);
			}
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
		public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder,int position) {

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
		public void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder,int position) {

		}
	}
}
