/*
 * Loads a seller's cars page by page through the Car/GetNewCarByCompany request and shows them in
 * a RecyclerView inside a SmartRefreshLayout. setSallerId must be called first with the seller id
 * and list type. initView must run before initData, because initData uses refreshLayout. initData
 * sends the first request and makes reaching the bottom of the list request the next page, and
 * every successful page is appended to one DataStore that the adapter shares.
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
public class CarStoreListFragment extends BaseFragment {

	private RecyclerView car_store_list;
	private CarStoreListAdapter carAdapter;
	private NewCarStoreListAdapter newCarStoreListAdapter;
	private int mSallerId;
	private int mType; // 1_新车；2_二手车

	private DataStore dataStore = new DataStore();
	/**
	 * The page number sent as ix. It rises only on an isok of 1, so a failed request asks for the
	 * same page again, while an empty page still advances it.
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
		// Load-more does not fire while the rows are too few to fill the list.
		refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
		refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
		refreshLayout.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的操作
		refreshLayout.setEnableAutoLoadMore(true);//开启自动加载功能
		return view;
	}

	@Override
	public void initData() throws Exception {
		getNewCarByCompany();
		/***** 触底刷新列表 *****/
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				getNewCarByCompany();
			}
		});
	}

	public void setSallerId(int id, int type) {
		this.mSallerId = id;
		this.mType = type;
	}

	public void getNewCarByCompany() {
		try {
			HttpURLConnectionParam httpParam = HttpURLConnectionParam.getInstance();
			DataObject param = new DataObject();
			param.put("id", mSallerId);
			param.put("ix", index);
			httpParam.doRequest(getActivity(), "Car", "GetNewCarByCompany", param, new AppCallback() {

				@Override
				public void callBack(DataObject dataObject) throws Exception {
					// serverError is checked before isok; -10, -20 and -30 each show their own
					// net_error message without reading the body.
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
							// This local shadows the field, so the append below reaches the field
							// through CarStoreListFragment.this.
							DataStore dataStore = dataObject.getDataStore("data");
							if (dataStore != null && dataStore.rowCount() > 0) {
								CarStoreListFragment.this.dataStore.combineDatastore(dataStore);
								// The adapter is created on the first non-empty page and holds the
								// field DataStore itself, so later pages need only
								// notifyDataSetChanged. A type other than 1 or 2 leaves the list
								// with no adapter.
								if (mType == 1) {
									if (newCarStoreListAdapter == null) {
										newCarStoreListAdapter = new NewCarStoreListAdapter(getActivity(), CarStoreListFragment.this.dataStore, mType);
										car_store_list.setAdapter(newCarStoreListAdapter);
									}
									newCarStoreListAdapter.notifyDataSetChanged();
								} else if (mType == 2) {
									if (carAdapter == null) {
										carAdapter = new CarStoreListAdapter(getActivity(), CarStoreListFragment.this.dataStore, mType);
										car_store_list.setAdapter(carAdapter);
									}
									carAdapter.notifyDataSetChanged();
								}
							}
						} else {
							showToast(R.string.net_error_4);
						}
					}

					// Runs after every response branch, so the loading footer stops even when the
					// response was an error.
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
