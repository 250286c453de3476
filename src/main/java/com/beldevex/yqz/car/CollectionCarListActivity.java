/*
 * Lists the user's collected cars of one type in a RecyclerView, with pull-to-refresh and
 * automatic load-more paging. The "cartype" extra selects the title and is sent with each request
 * together with the page counter ix. getUserCollection requests the "Car"/"GetUserCollection"
 * action; a success reply advances the counter, appends its rows to one shared DataStore and
 * creates the adapter on first use. Refresh resets the counter and clears the store before
 * requesting again, load-more asks for the next page, and every callback ends whichever refresh or
 * load animation is running.
 */
package com.beldevex.yqz.car;

import android.content.Intent;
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
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class CollectionCarListActivity extends BaseActivity {
	private RecyclerView collection_list;
	private LinearLayout no_collection_vehicles;
	private TextView titleTv;
	private SmartRefreshLayout refreshLayout;
	private CarStoreListAdapter carAdapter;
	/**
	 * Car type from the "cartype" extra; 1 and 2 choose the two titles and the value is also
	 * passed to the adapter.
	 */
	private int mType = 0;
	/**
	 * Next page number sent as "ix"; it starts at 0, rises by one per success reply and is reset
	 * to 0 only by a refresh.
	 */
	private int index = 0;
	/**
	 * Holds every page loaded so far; the adapter keeps this same instance, so clearing or
	 * combining rows here and then notifying updates the list.
	 */
	private DataStore mDataStore = new DataStore();

	@Override
	protected void initView() throws Exception {
		setContentView(R.layout.activity_collection_car_list);

		titleTv = (TextView) findViewById(R.id.toolbar_title);
		LinearLayout leftBtnLayout = (LinearLayout) findViewById(R.id.toolbar_left_btn);
		leftBtnLayout.setVisibility(View.VISIBLE);
		leftBtnLayout.setOnClickListener(backClickListener);

		collection_list = (RecyclerView) findViewById(R.id.collection_list);
		collection_list.setLayoutManager(new LinearLayoutManager(this));
		no_collection_vehicles = (LinearLayout) findViewById(R.id.no_collection_vehicles);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		/*下拉刷新*/
		refreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false).setColorSchemeColors(getResources().getColor(R.color.colorPrimary)));
		refreshLayout.setRefreshFooter(new ClassicsFooter(this));
		// Load-more stays off while the list does not fill the screen, and the content ignores
		// touches while a refresh or load is running.
		refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
		refreshLayout.setDisableContentWhenRefresh(true);
		refreshLayout.setDisableContentWhenLoading(true);
		refreshLayout.setEnableAutoLoadMore(true);
	}

	@Override
	protected void initData() throws Exception {
		Intent intent = getIntent();
		// A missing extra gives 0, which matches neither branch and leaves the layout's title
		// text.
		mType = intent.getIntExtra("cartype",0);
		if(mType == 1) {
			titleTv.setText(R.string.new_car_collection_list);
		}else if(mType == 2){
			titleTv.setText(R.string.second_car_collection_list);
		}

		// The first page is requested before the listeners below are attached.
		getUserCollection();

		//刷新
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// The counter and rows are reset before the request, so page 0 starts a fresh list
				// and is not appended to old rows; the empty placeholder shows until rows arrive.
				index = 0;
				mDataStore.clear();
				if (carAdapter != null) {
					carAdapter.notifyDataSetChanged();
					no_collection_vehicles.setVisibility(View.VISIBLE);
				}
				getUserCollection();
			}
		});
		//加载
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// Requests the page at the current counter, which the last success reply already
				// advanced.
				getUserCollection();
			}
		});
	}

	public void getUserCollection() {
		try {
			HttpURLConnectionParam connparam = HttpURLConnectionParam.getInstance();
			DataObject dataObject = new DataObject();
			dataObject.put("cartype", mType);
			dataObject.put("ix", index);
			connparam.doRequest(CollectionCarListActivity.this, "Car", "GetUserCollection", dataObject, new AppCallback() {
				@Override
				public void callBack(DataObject data) throws Exception {
					int isok = 0;
					// serverError values -10, -20 and -30 each show a network toast; any other
					// value falls through to the isok check.
					int serverError = data.getInt("serverError");
					if (serverError == -10)
						showToast(R.string.net_error_5);
					else if (serverError == -20)
						showToast(R.string.net_error_1);
					else if (serverError == -30)
						showToast(R.string.net_error_2);
					else {
						isok = data.getInt("isok");
						if (isok == -1) {
							showToast(R.string.net_error_3);
						} else if (isok == 0) {
							String msg = data.getString("msg");
							showToast(msg);
						} else if (isok == 1) {
							// The counter advances even when the page is empty; for example, after
							// the first success it goes from 0 to 1, so the next load-more sends
							// ix 1.
							index++;
							DataStore carDataStore = data.getDataStore("data");
							// A null or empty page leaves the placeholder state and the list
							// unchanged.
							if (carDataStore != null && carDataStore.rowCount() > 0) {
								no_collection_vehicles.setVisibility(View.GONE);
								mDataStore.combineDatastore(carDataStore);
								// The adapter is built once around mDataStore; later pages only
								// need notifyDataSetChanged.
								if (carAdapter == null) {
									carAdapter = new CarStoreListAdapter(CollectionCarListActivity.this, mDataStore, mType);
									collection_list.setAdapter(carAdapter);
								}
								carAdapter.notifyDataSetChanged();
							}
						} else {
							showToast(R.string.net_error_4);
						}
					}

					// Runs after every branch, including error toasts, so the refresh or load-more
					// indicator stops whatever the outcome.
					if(refreshLayout.isRefreshing()){
						refreshLayout.finishRefresh();
					}
					if(refreshLayout.isLoading()){
						refreshLayout.finishLoadMore();
					}
				}
			});
		} catch (Exception e) {
			// An exception raised while building or sending the request is only printed, and the
			// indicators are not finished from here.
			e.printStackTrace();
		}
	}

	View.OnClickListener backClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.toolbar_left_btn:
					finish();
					break;
			}
		}
	};
}
