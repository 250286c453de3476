/*
 * Shows a seller's used-car listings, loaded page by page through Car/GetOldCarByCompany into a
 * RecyclerView wrapped in a SmartRefreshLayout. setSallerId supplies the seller id and the mode
 * passed on to CarStoreListAdapter, and must be called before initData runs. initData needs the
 * refreshLayout built in initView, sends the first request and hooks load-more to fetch further
 * pages. Each page is merged into a single DataStore shared with the adapter.
 */
package com.beldevex.yqz.car;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.application.BaseFragment;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

/**
 * 车的列表展示页面
 */
public class CarStoreSecondListFragment extends BaseFragment {

	private RecyclerView car_store_list;
	private CarStoreListAdapter carAdapter;
	private int mSallerId;
	private int mType; // 1_新车；2_二手车

	private DataStore dataStore = new DataStore();
	/**
	 * Sent as ix. It advances only when isok is 1, even if that page has no rows, so errors retry
	 * the same page.
	 */
	private int index = 0;
	private SmartRefreshLayout refreshLayout;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) throws Exception {
		View view = inflater.inflate(R.layout.fragment_car_store_list_layout, null);
		car_store_list = (RecyclerView) view.findViewById(R.id.car_store_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		car_store_list.setLayoutManager(layoutManager);
		refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
		refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
		// Auto load-more triggers only once the rows overflow the visible list.
		refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
		refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
		refreshLayout.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的操作
		refreshLayout.setEnableAutoLoadMore(true);//开启自动加载功能
		return view;
	}

	@Override
	public void initData() throws Exception {
		getOldCarByCompany();
		/***** 触底刷新列表 *****/
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				getOldCarByCompany();
			}
		});
	}

	public void setSallerId(int id, int type) {
		this.mSallerId = id;
		this.mType = type;
	}

	public void getOldCarByCompany() {
		try {
			HttpURLConnectionParam httpParam = HttpURLConnectionParam.getInstance();
			DataObject param = new DataObject();
			param.put("id", mSallerId);
			param.put("ix", index);
			httpParam.doRequest(getActivity(), "Car", "GetOldCarByCompany", param, new AppCallback() {

				@Override
				public void callBack(DataObject dataObject) throws Exception {
					// The three serverError values are checked first and each shows its own
					// message, skipping isok and the data.
					int serverError = dataObject.getInt("serverError");
					if (serverError == -10) {
						showToast(R.string.net_error_5);
					} else if (serverError == -20) {
						showToast(R.string.net_error_1);
					} else if (serverError == -30) {
						showToast(R.string.net_error_2);
					} else {
						int code = dataObject.getInt("isok");
						if (code == -1) {
							showToast(R.string.net_error_3);
						} else if (code == 0) {
							// 提示服务端返回的信息
							String msg = dataObject.getString("msg");
							showToast(msg);
						} else if (code == 1) {
							index++ ;
							// The local name hides the field, so the merge qualifies it with
							// CarStoreSecondListFragment.this.
							DataStore dataStore = dataObject.getDataStore("data");
							if (dataStore != null && dataStore.rowCount() > 0) {
								CarStoreSecondListFragment.this.dataStore.combineDatastore(dataStore);
								// Unlike the new-car fragment, CarStoreListAdapter is used
								// whatever mType is, so rows appear for any type. The adapter is
								// built once and shares the field DataStore, so appended rows show
								// after notifyDataSetChanged.
								if (carAdapter == null) {
									carAdapter = new CarStoreListAdapter(getActivity(), CarStoreSecondListFragment.this.dataStore, mType);
									car_store_list.setAdapter(carAdapter);
								}
								carAdapter.notifyDataSetChanged();
							}
						} else {
							showToast(R.string.net_error_4);
						}
					}

					// Reached on every response branch, so refresh and load-more are ended whether
					// or not rows arrived.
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
}
