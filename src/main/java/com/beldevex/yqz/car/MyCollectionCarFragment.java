/*
 * Shows one paged list of the user's collections, either vehicles or stores depending on the type
 * set through setCollectionType. The first load happens in initData. A pull-to-refresh resets that
 * type's page index and clears the shared rows before fetching again, while load-more fetches the
 * next page without resetting. getUserCollection and getCompanyCollection each send the current
 * page index as "ix" and check the server error and "isok" codes. On success they append the rows
 * to mDataStore and advance the index, then create the list adapter on the first non-empty page.
 * Every response ends the refresh or load-more animation and updates the empty-collection view.
 */
package com.beldevex.yqz.car;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.application.BaseFragment;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.HeaderViewRecyclerAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyCollectionCarFragment extends BaseFragment {

    private RecyclerView collection_list;

    private CarStoreListAdapter carAdapter;
    private CollectionStoreAdapter collectionStoreAdapter;

    /**
     * Passed unchanged as 0 to CarStoreListAdapter when the vehicle adapter is created.
     */
    private int mType = 0;
    /**
     * Next page to request for each type; a page is counted only when the server answers with isok
     * 1.
     */
    private int indexCar = 0;
    private int indexStore = 0;

    private SmartRefreshLayout refreshLayout;
    /**
     * Rows accumulated across pages; both adapters read it, and a refresh clears it.
     */
    private DataStore mDataStore = new DataStore();
    private LinearLayout no_collection_ll;
    private TextView no_collection_tv;

    /**
     * Stays -1 until setCollectionType runs; with -1 no branch matches, so no request is ever
     * made.
     */
    private int mCollectionType = -1;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) throws Exception {
        View v = inflater.inflate(R.layout.fragment_my_collection_car, container, false);

        collection_list = (RecyclerView) v.findViewById(R.id.collection_list);
        collection_list.setLayoutManager(new LinearLayoutManager(getActivity()));

        no_collection_ll = (LinearLayout) v.findViewById(R.id.no_collection_ll);
        no_collection_tv = (TextView) v.findViewById(R.id.no_collection_tv);

        refreshLayout = (SmartRefreshLayout) v.findViewById(R.id.refreshLayout);

        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()).setShowBezierWave(false).setColorSchemeColors(getResources().getColor(R.color.colorPrimary)));//刷新头部
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));//刷新尾巴
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false); //是否在数据不满一页的时候上拉加载更多
        refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshLayout.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的操作
        refreshLayout.setEnableAutoLoadMore(true);//是否启用自动加载更多

        return v;
    }

    @Override
    public void initData() throws Exception {
        //刷新
        if (mCollectionType == 0) {
            // The empty-state text is set before each request so it matches the type if the list
            // turns out empty.
            no_collection_tv.setText(R.string.no_collection_of_vehicles);
            getUserCollection();
        } else if (mCollectionType == 1) {
            no_collection_tv.setText(R.string.no_stores);
            getCompanyCollection();
        }

        // Refresh: reset only the current type's index, drop all loaded rows, then request page 0
        // again.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() { //下拉刷新
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (mCollectionType == 0) {
                    indexCar = 0;
                } else if (mCollectionType == 1) {
                    indexStore = 0;
                }
                // Clearing and notifying first keeps the adapter from holding positions past the
                // now-empty data while the new request is pending.
                mDataStore.clear();
                if (carAdapter != null) {
                    carAdapter.notifyDataSetChanged();
                }
                if (collectionStoreAdapter != null) {
                    collectionStoreAdapter.notifyDataSetChanged();
                }
                if (mCollectionType == 0) {
                    no_collection_tv.setText(R.string.no_collection_of_vehicles);
                    getUserCollection();
                } else if (mCollectionType == 1) {
                    no_collection_tv.setText(R.string.no_stores);
                    getCompanyCollection();
                }
            }
        });

        //加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() { //加载更多
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more reuses the current index, so it fetches the page after the last one
                // that succeeded.
                if (mCollectionType == 0) {
                    no_collection_tv.setText(R.string.no_collection_of_vehicles);
                    getUserCollection();
                } else if (mCollectionType == 1) {
                    no_collection_tv.setText(R.string.no_stores);
                    getCompanyCollection();
                }
            }
        });
    }

    /**
     * Must be called before initData runs, since initData and both listeners branch on this value.
     */
    public void setCollectionType(int collectionType) {
        mCollectionType = collectionType;
    }

    /**
     * Requests one page of collected vehicles; the callback appends the rows and refreshes the
     * list.
     */
    public void getUserCollection() {
        try {
            HttpURLConnectionParam mHttpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject params = new DataObject();


            // For example, on the first load ix is 0; after success indexCar becomes 1, so
            // load-more sends 1, and a refresh sends 0 again.
            params.put("ix", indexCar);
            mHttpURLConnectionParam.doRequest(getActivity(), "Car", "GetUserCollection", params, new AppCallback() {
                @Override
                public void callBack(DataObject dataObject) throws Exception {
                    // Transport-level codes (-10, -20, -30) are checked first; only otherwise is
                    // the server's "isok" result read.
                    int serverError = dataObject.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = dataObject.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {                //错误信息
                            String msg = dataObject.getString("msg"); //返回的错误信息
                            showToast(msg);
                        } else if (isok == 1) {                //数据正常
                            // The index advances on any isok 1 reply, even one with no rows.
                            indexCar++;
                            DataStore mData = dataObject.getDataStore("data");
                            if (mData != null && mData.rowCount() > 0) {
                                // Appends the new rows to the ones already loaded rather than
                                // replacing them.
                                mDataStore.combineDatastore(mData);
                                // The adapter is created and attached only when the first
                                // non-empty page arrives, so the list has no adapter until then.
                                if (carAdapter == null) {
                                    carAdapter = new CarStoreListAdapter(getActivity(), mDataStore, mType);
                                    collection_list.setAdapter(carAdapter);
                                }
                            }

                            //没有收藏
                            if (mDataStore == null || mDataStore.rowCount() <= 0) {
                                // The empty view depends on all accumulated rows, not just this
                                // page, so an empty later page keeps earlier results visible.
                                no_collection_ll.setVisibility(View.VISIBLE);
                            } else {
                                no_collection_ll.setVisibility(View.GONE);
                            }

                            if (carAdapter != null) {
                                carAdapter.notifyDataSetChanged();
                            }


                        } else {
                            showToast(R.string.net_error_4);
                        }

                    }
                    // This runs after every outcome, including error toasts, so the spinner that
                    // started this call is always stopped.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadMore();
                    }

                }
            });
        } catch (Exception e) {
            // Failures while building or sending the request are only printed.
            e.printStackTrace();
        }
    }

    /**
     * Same flow as getUserCollection, but for stores: it uses indexStore, the server method
     * "getCompanyCollection" and collectionStoreAdapter.
     */
    public void getCompanyCollection() {
        try {
            HttpURLConnectionParam mHttpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject params = new DataObject();


            params.put("ix", indexStore);
            mHttpURLConnectionParam.doRequest(getActivity(), "Car", "getCompanyCollection", params, new AppCallback() {
                @Override
                public void callBack(DataObject dataObject) throws Exception {
                    int serverError = dataObject.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = dataObject.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {                //错误信息
                            String msg = dataObject.getString("msg"); //返回的错误信息
                            showToast(msg);
                        } else if (isok == 1) {                //数据正常
                            // As with vehicles, any isok 1 reply moves to the next page, even
                            // without rows.
                            indexStore++;
                            DataStore mData = dataObject.getDataStore("data");
                            if (mData != null && mData.rowCount() > 0) {
                                mDataStore.combineDatastore(mData);
                                if (collectionStoreAdapter == null) {
                                    // Created on the first non-empty page and attached once; later
                                    // pages only notify it.
                                    collectionStoreAdapter = new CollectionStoreAdapter();
                                    collection_list.setAdapter(collectionStoreAdapter);
                                }
                            }

                            //没有收藏
                            if (mDataStore == null || mDataStore.rowCount() <= 0) {
                                no_collection_ll.setVisibility(View.VISIBLE);
                            } else {
                                no_collection_ll.setVisibility(View.GONE);
                            }

                            if (collectionStoreAdapter != null) {
                                collectionStoreAdapter.notifyDataSetChanged();
                            }

                        } else {
                            showToast(R.string.net_error_4);
                        }

                    }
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


    /**
     * Renders stored companies from mDataStore with no header or footer rows.
     */
    private class CollectionStoreAdapter extends HeaderViewRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getHeaderViewCount() {
            // With zero header and footer views, adapter positions map directly to row indices in
            // mDataStore.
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
        public int getFooterViewCount() {
            return 0;
        }

        @Override
        public int getItemViewCount() {
            // The item count follows mDataStore, so clearing it on refresh empties the list once
            // notified.
            return mDataStore.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.collection_list_item, null);
            CollectionStoreViewHolder holder = new CollectionStoreViewHolder(view);
            return holder;

        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            CollectionStoreViewHolder viewHolder = (CollectionStoreViewHolder) holder;
            try {

                // Columns read per row: "companaid" for the click target, "comname" for the label
                // and "img" for the picture URL.
                final int companyId = mDataStore.getInt(position, "companaid");
                String comName = mDataStore.getString(position, "comname");
                mDataStore.getString(position, "ord");
                String img = mDataStore.getString(position, "img");

                viewHolder.name.setText(comName);
                RequestOptions options = new RequestOptions();
                // Caches on disk and in memory; a failed load shows the default_02 image instead.
                options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).error(R.mipmap.default_02);
                Glide.with(getActivity()).load(img).apply(options).into(viewHolder.image);


                // Tapping a row opens CarStoreActivity for that company, passed as the "sallerid"
                // extra.
                viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), CarStoreActivity.class);
                        intent.putExtra("sallerid", companyId);
                        startActivity(intent);
                    }
                });

            } catch (AppException e) {
                // A failed column read leaves the row partly bound instead of crashing the list.
                e.printStackTrace();
            }
        }

        /**
         * Holds the avatar, name and clickable row container of one collection_list_item.
         */
        class CollectionStoreViewHolder extends RecyclerView.ViewHolder {
            CircleImageView image;
            TextView name;
            LinearLayout layout;

            CollectionStoreViewHolder(View itemView) {
                super(itemView);
                image = (CircleImageView) itemView.findViewById(R.id.collection_img);
                name = (TextView) itemView.findViewById(R.id.collection_name);
                layout = (LinearLayout) itemView.findViewById(R.id.car_rl);
            }
        }
    }
}
