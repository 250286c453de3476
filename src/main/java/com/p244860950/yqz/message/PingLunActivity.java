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
import com.p244860950.yqz.adapter.PingLunListAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Paged comment list. index is the next "curpage" to request, and page 0 rebuilds the list.
 */
public class PingLunActivity extends BaseActivity {

	private LinearLayout no_pinglun_ll;
	private RecyclerView pinglun_list;
	private DataStore mDataStore = new DataStore();
	private int index;
	private SmartRefreshLayout refreshLayout;
	private PingLunListAdapter pingLunListAdapter;
	private Gson gson;
	@Override
	protected void initView() throws Exception {
		setContentView(R.layout.activity_ping_lun);
		pinglun_list = findViewById(R.id.pinglun_list);
		no_pinglun_ll = findViewById(R.id.no_pinglun_ll);
		refreshLayout=(SmartRefreshLayout)findViewById(R.id.refreshLayout);
		refreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false).setColorSchemeColors(getResources().getColor(R.color.colorPrimary)));
		refreshLayout.setRefreshFooter(new ClassicsFooter(this));
		refreshLayout.setEnableLoadMoreWhenContentNotFull(false);//在内容不满一页的时候，是否可以上拉加载更多
		refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
		refreshLayout.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的操作
		refreshLayout.setEnableAutoLoadMore(true);//是否启用列表惯性滑动到底部时自动加载更多
		TextView title =  findViewById(R.id.toolbar_title);
		title.setText(R.string.message_pinglun);
		LinearLayout setting_left_btn = findViewById(R.id.toolbar_left_btn);
		setting_left_btn.setVisibility(View.VISIBLE);
		setting_left_btn.setOnClickListener(backClickListener);
		gson = new Gson();
		// Opening this screen drops its entry from the unread-count list and rebroadcasts the
		// remaining total.
		removeCount("yjxpingluncount");
	}

	@Override
	protected void initData() throws Exception {
		pinglun_list.setLayoutManager(new LinearLayoutManager(this));
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// Resetting to page 0 makes the callback clear the accumulated rows before adding
				// new ones.
				index = 0;
				getPingLunlist();
			}
		});

		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				getPingLunlist();
			}
		});
		// autoRefresh runs onRefresh, so the first load also goes through the index reset and
		// shows the header.
		refreshLayout.autoRefresh();
	}

	private void getPingLunlist(){

		try {

			HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam
					.getInstance();

			DataObject dataObject = new DataObject();
			dataObject.put("curpage",index);

			httpURLConnectionParam.doRequest(this, "StuQuan",
					"getPllist", dataObject, new AppCallback() {
						@Override
						public void callBack(DataObject object) throws Exception {
							// Transport errors (-10, -20, -30) are checked before isok. Any other
							// serverError value falls through to the isok handling.
							int serverError = object.getInt("serverError");
							if (serverError == -10) {
								showToast(R.string.net_error_5);
							} else if (serverError == -20) {
								showToast(R.string.net_error_1);
							} else if (serverError == -30) {
								showToast(R.string.net_error_2);
							} else {
								String msg;// 错误信息
								int isOk = object.getInt("isok");
								if (isOk == -1) {
									showToast(R.string.net_error_3);
								} else if (isOk == 0) {
									msg = object.getString("msg");
									showToast(msg);
								} else if (isOk == 1) {

									// Page 0 replaces the data, so a refresh never appends to
									// stale rows.
									if(index == 0)
									{
										mDataStore.clear();
									}

									DataStore zanlist = object.getDataStore("zanlist");

									// index advances on every successful response, even when the
									// page is empty.
									index++;
									mDataStore.combineDatastore(zanlist);
									// The adapter is created once and shares mDataStore. Later
									// pages only need notifyDataSetChanged.
									if(pingLunListAdapter == null)
									{
										pingLunListAdapter = new PingLunListAdapter(PingLunActivity.this,mDataStore);
										pinglun_list.setAdapter(pingLunListAdapter);
									}

									//数据全部加载完毕
									if(zanlist!=null&&zanlist.size()<10){
										pingLunListAdapter.setIsVisible(true);
									}else{
										pingLunListAdapter.setIsVisible(false);
									}
									pingLunListAdapter.notifyDataSetChanged();

									if(mDataStore.size()==0){
										no_pinglun_ll.setVisibility(View.VISIBLE);
										pinglun_list.setVisibility(View.GONE);
									}else{
										no_pinglun_ll.setVisibility(View.GONE);
										pinglun_list.setVisibility(View.VISIBLE);
									}

								}else{
									showToast(R.string.net_error_4);
								}
							}
							// Whichever indicator is running is stopped on every response,
							// including errors. Otherwise the spinner would stay up.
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
	View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.toolbar_left_btn:
					finish();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Reloads from page 0 through the same path as pull-to-refresh.
	 */
	public void refrushData(){
		refreshLayout.autoRefresh();
	}

	/**
	 * Reads the stored unread-count JSON from "msg_num". An empty list is returned only when the
	 * stored value is null.
	 */
	public <T> List<T> getCountDataList() {
		String countDataListInfo = IApp.getStringValue("yunautoUSP", "msg_num","");
		List<T> dataList = new ArrayList<>();
		if (countDataListInfo == null) {
			return dataList;
		}
		Gson gson = new Gson();
		Type type = new TypeToken<List<T>>() {
		}.getType();
		dataList = gson.fromJson(countDataListInfo, type);
		return dataList;
	}
	/**
	 * Removes entries whose xmid matches and saves the list, then sums xmcount over what remains.
	 * For example, remaining counts "2" and "3" broadcast mesageCount 5.
	 */
	private void removeCount(String xmid) {
		List<Map<String, String>> dataList = getCountDataList();
		if (dataList != null && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				Map<String, String> item = dataList.get(i);
				String xmid_item = item.get("xmid");
				if (xmid.equals(xmid_item)) {
					dataList.remove(i);
					// The stored list is rewritten after each removal, so storage matches
					// dataList.
					IApp.putStringValue("yunautoUSP", "msg_num",gson.toJson(dataList));
				}
			}
		}
		int count = 0;
		if (dataList != null && dataList.size() > 0) {
			for (Map<String, String> item : dataList) {
				String xmcount = item.get("xmcount");
				count += Integer.valueOf(xmcount);
			}
		}
		// A total of 0 broadcasts messageIsShow false; any other total broadcasts true.
		if(count == 0)
		{
			Intent intent = new Intent("msgcount.action");
			intent.putExtra("messageIsShow",false);
			intent.putExtra("mesageCount",count);
			sendBroadcast(intent);
		}else {
			Intent intent = new Intent("msgcount.action");
			intent.putExtra("messageIsShow",true);
			intent.putExtra("mesageCount",count);
			sendBroadcast(intent);
		}
	}
}
