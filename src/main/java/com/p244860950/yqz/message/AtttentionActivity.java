package com.p244860950.yqz.message;

import android.content.Intent;
import android.graphics.Rect;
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
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.AttentionAdapter;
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
 * Paged list of notifications. index is the next "curpage" to request, and page 0 rebuilds the
 * list.
 */
public class AtttentionActivity extends BaseActivity {

	private DataStore mDataStore	= new DataStore();
	private LinearLayout no_attention_ll;
	private RecyclerView recyclerView;
	private int index;
	private SmartRefreshLayout refreshLayout;
	private AttentionAdapter attentionAdapter;
	private Gson gson;
	@Override
	protected void initView() throws Exception {
		setContentView(R.layout.activity_atttention);
		TextView title =  findViewById(R.id.toolbar_title);
		title.setText(R.string.attention);
		LinearLayout setting_left_btn = findViewById(R.id.toolbar_left_btn);
		setting_left_btn.setVisibility(View.VISIBLE);
		setting_left_btn.setOnClickListener(backClickListener);
		refreshLayout=(SmartRefreshLayout)findViewById(R.id.refreshLayout);
		recyclerView = findViewById(R.id.attention_list);
		no_attention_ll = findViewById(R.id.no_attention_ll);
		refreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false).setColorSchemeColors(getResources().getColor(R.color.colorPrimary)));
		refreshLayout.setRefreshFooter(new ClassicsFooter(this));
		refreshLayout.setEnableLoadMoreWhenContentNotFull(false);//在内容不满一页的时候，是否可以上拉加载更多
		refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
		refreshLayout.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的操作
		refreshLayout.setEnableAutoLoadMore(true);//是否启用列表惯性滑动到底部时自动加载更多
		gson = new Gson();
		// Opening this screen drops its entry from the unread-count list and rebroadcasts the
		// remaining total.
		removeCount("yjxtongzhicount");
	}

	@Override
	protected void initData() throws Exception {
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
				//这里可以对相应的view进行布局设置
				if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1){
					outRect.bottom = Utils.dip2px(AtttentionActivity.this,10);
				}
				outRect.top = Utils.dip2px(AtttentionActivity.this,10);
				outRect.left = Utils.dip2px(AtttentionActivity.this,10);
				outRect.right = Utils.dip2px(AtttentionActivity.this,10);
			}
		});
		// The first page is fetched directly. index is still 0, so the callback starts from an
		// empty list.
		getTongzhi();
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// Resetting to page 0 makes the callback clear the accumulated rows before adding
				// new ones.
				index = 0;
				getTongzhi();
			}
		});

		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				getTongzhi();
			}
		});
	}

	public void getTongzhi(){

		try {

			HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam
					.getInstance();

			DataObject dataObject = new DataObject();
			dataObject.put("curpage",index);

			httpURLConnectionParam.doRequest(this, "StuQuan",
					"getTongzhi", dataObject, new AppCallback() {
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
									DataStore dataStore=object.getDataStore("stuinfo");
									// Page 0 replaces the data. The clear happens before the row
									// check, so a refresh that returns nothing empties the list.
									if(index == 0)
									{
										mDataStore.clear();
									}
									if(dataStore!=null&&dataStore.rowCount()>0){
										// index only advances on a non-empty page. An empty page
										// means the next load-more asks for the same page again.
										index++;
										mDataStore.combineDatastore(dataStore);
										// The adapter is created once and shares mDataStore. Later
										// pages only need notifyDataSetChanged.
										if(attentionAdapter == null)
										{
											attentionAdapter = new AttentionAdapter(AtttentionActivity.this,mDataStore);
											recyclerView.setAdapter(attentionAdapter);
										}
										attentionAdapter.notifyDataSetChanged();
									}
									if(mDataStore.size()==0){
										no_attention_ll.setVisibility(View.VISIBLE);
										recyclerView.setVisibility(View.GONE);
									}else{
										no_attention_ll.setVisibility(View.GONE);
										recyclerView.setVisibility(View.VISIBLE);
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
