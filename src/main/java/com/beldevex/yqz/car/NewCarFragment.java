/*
 * Shows the new-car tab: a pull-to-refresh ListView whose first row is a header holding an ad
 * banner and two grids, followed by contact rows grouped under index labels that the side bar can
 * jump to. Data arrives through two chained requests. getAdlist fills lunbo, and its callback
 * calls getConfigInfo, which fills chebiao and tiaojian. Each callback calls notifyDataSetChanged,
 * and the header row is rebuilt from the three stores. Refreshing clears all three stores and
 * starts the chain again, and initData relies on the views that initView looks up.
 */
package com.beldevex.yqz.car;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.application.BaseFragment;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.view.CycleViewPager;
import com.p244860950.myapp.view.MyGridViewForScrollView;
import com.p244860950.myapp.view.WaveSideBar;
import com.p244860950.yqz.R;
import com.p244860950.yqz.bean.Contact;
import com.p244860950.yqz.webview.WebViewActivity;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewCarFragment extends BaseFragment {

    private WaveSideBar sideBar;
    private SmartRefreshLayout refreshLayout;
    private ListView rvContacts;

    private NewCarListAdapter newCarListAdapter;

    /**
     * The same list object is handed to NewCarListAdapter and read by the side-bar listener, so
     * both always see the same rows; the element at index 0 sits in the header row's slot and is
     * never drawn as a contact.
     */
    private ArrayList<Contact> contacts = new ArrayList<Contact>();
    /**
     * Ad rows read by the banner (img, opentype, id, title, url, param); cleared at the start of
     * every ad response and replaced by a new store object on success.
     */
    private DataStore lunbo = new DataStore();

    /**
     * getConfigInfo replaces these with new store objects, so grid adapters built earlier keep the
     * old ones; that is why the header row builds new grid adapters on every getView.
     */
    private DataStore chebiao = new DataStore();
    private DataStore tiaojian = new DataStore();


    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) throws Exception {
        View view = inflater.inflate(R.layout.fragment_new_car, null);
        sideBar = (WaveSideBar) view.findViewById(R.id.side_bar);
        rvContacts =  view.findViewById(R.id.rv_contacts);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);

        // The header is added here, before initData sets the adapter, and it shifts every ListView
        // position by getHeaderViewsCount().
        View headerView = inflater.inflate(R.layout.found_ad_layout,null);

        rvContacts.addHeaderView(headerView);
        return view;
    }

    @Override
    public void initData() throws Exception {
        // The rows come from Contact.getNewCarContacts and are appended to the list; they are not
        // fetched over the network.
        contacts.addAll(Contact.getNewCarContacts(getActivity()));

        newCarListAdapter = new NewCarListAdapter(contacts);
        rvContacts.setAdapter(newCarListAdapter);

        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Linear scan; the first contact with a matching index wins, and if none matches
                // the list does not move.
                for (int i = 0; i < contacts.size(); i++) {
                    if (contacts.get(i).getIndex().equals(index)) {
                        // ListView positions count header views but contacts indices do not; with
                        // one header and a match at i = 5, setSelection(6) is called.
                        rvContacts.setSelection(i + rvContacts.getHeaderViewsCount());
                        break;
                    }
                }
            }
        });

        getAdlist();

        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()).setShowBezierWave(false).setColorSchemeColors(getResources().getColor(R.color.colorPrimary)));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                try {
                    // Clearing first means a failed response leaves the banner on its default
                    // images and the grids empty, not showing stale rows, since the callbacks only
                    // replace these stores on success.
                    lunbo.clear();
                    chebiao.clear();
                    tiaojian.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    getAdlist();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This runs as soon as getAdlist returns, not from the request callbacks.
                refreshlayout.finishRefresh();
            }
        });
    }


    /**
     * Position 0 is drawn as the header layout and every later position as the contact at that
     * same index.
     */
    public class NewCarListAdapter extends BaseAdapter {
        private List<Contact> contacts;

        public NewCarListAdapter(List<Contact> contacts) {
            this.contacts = contacts;
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types keep the ListView from handing a header view to a contact row or the
         * reverse when it recycles views.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 maps to type 0 and any other position to type 1, e.g. 0→0, 1→1, 7→1.
            if (position >= 1) {
                position = 1;
            }
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if(type == 0){
                // convertView is not reused here, so each bind makes fresh grid adapters over the
                // current chebiao and tiaojian objects and sets up the banner again.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.new_car_header_layout, null);

                LinearLayout more_conditions = (LinearLayout) convertView.findViewById(R.id.more_conditions);
                more_conditions.setOnClickListener(moreConditionsClickListener);

                MyGridViewForScrollView car_grid_list = (MyGridViewForScrollView) convertView.findViewById(R.id.car_grid_list);
                car_grid_list.setAdapter(new NewCarCategoryAdapter(chebiao));

                MyGridViewForScrollView config_grid_list = (MyGridViewForScrollView) convertView.findViewById(R.id.config_grid_list);
                config_grid_list.setAdapter(new NewCarConfigAdapter(tiaojian));


                // The banner is a fragment found through the child fragment manager; it is final
                // so the click listener can use it.
                final CycleViewPager cycleViewPager = (CycleViewPager) getChildFragmentManager().findFragmentById(R.id.cycleViewPager);
                List<ImageView> views = new ArrayList<ImageView>();

                // 设置轮播触发时作出的动作
                CycleViewPager.ImageCycleViewListener listener = new CycleViewPager.ImageCycleViewListener() {

                    @Override
                    public void onImageClick(int position) {
                        //如果设置了轮播
                        if (cycleViewPager.isCycle()) {
                            try {
                                int opentype = 0;
                                // The row is position - 1 because one padding image sits before
                                // the first ad; with ads A, B, C the views are C, A, B, C, A and a
                                // click on position 1 reads row 0 (A). opentype 0 opens a web
                                // page, 2 opens a car detail, and any other value does nothing.
                                opentype = lunbo.getInt(position - 1, "opentype");
                                if (opentype == 0) {
                                    int id = lunbo.getInt(position - 1, "id");
                                    // The click is reported before the page opens; that request's
                                    // reply is not used.
                                    updateAdClick(id);
                                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                    intent.putExtra("wv_type", 1);
                                    intent.putExtra("title", lunbo.getString(position - 1, "title"));
                                    intent.putExtra("url", lunbo.getString(position - 1, "url"));
                                    startActivity(intent);
                                } else if (opentype == 2) {
                                    String param = lunbo.getString(position - 1, "param");
                                    if (!TextUtils.isEmpty(param) && param.length() > 0) {
                                        // param must be JSON with cartype and id; a missing key
                                        // throws JSONException and a non-numeric id throws
                                        // NumberFormatException at Integer.valueOf, and both are
                                        // caught below, so the click does nothing.
                                        JSONObject jsonObject = new JSONObject(param);
                                        String cartype = jsonObject.getString("cartype");
                                        String carid = jsonObject.getString("id");
                                        // cartype "1" opens CarNewDetailActivity and "2" opens
                                        // SecondCarDetailActivity, both with the id as an int;
                                        // other values open nothing.
                                        if ("1".equals(cartype)) {
                                            Intent intent = new Intent(getActivity(), CarNewDetailActivity.class);
                                            intent.putExtra("id", Integer.valueOf(carid));
                                            startActivity(intent);
                                        } else if ("2".equals(cartype)) {
                                            Intent intent = new Intent(getActivity(), SecondCarDetailActivity.class);
                                            intent.putExtra("id", Integer.valueOf(carid));
                                            startActivity(intent);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // 设置数据集合；传递图片集合
                try {
                    // With n ads the pager gets n + 2 images, e.g. 3 ads give 5 views.
                    if(lunbo !=  null && lunbo.rowCount() > 0){
                        views.clear();
                        // 首尾各补一张，便于循环滑动
                        views.add(getImageView(lunbo.getString(lunbo.rowCount()-1,"img")));
                        for(int m=0;m<lunbo.rowCount();m++){
                            views.add(getImageView(lunbo.getString(m,"img")));
                        }
                        views.add(getImageView(lunbo.getString(0,"img")));
                        cycleViewPager.setCycle(true);
                        // 图片和监听一并传递
                        cycleViewPager.setData(views, listener);
                        cycleViewPager.setWheel(true);
                        // 设置一个滑动的时间（ms）
                        cycleViewPager.setTime(2000);
                        cycleViewPager.setIndicatorCenter();
                    }
                    else{
                        // With no ads, three copies of default_01 are shown without padding, and
                        // the same click listener is still attached.
                        views.clear();
                        ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
                        for (int i = 0; i < 3; i++) {
                            ImageView imageView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.view_banner, null);
                            imageView.setImageResource(R.mipmap.default_01);
                            imageViews.add(imageView);
                        }
                        views.add(imageViews.get(0));
                        views.add(imageViews.get(1));
                        views.add(imageViews.get(2));
                        cycleViewPager.setCycle(true);
                        // 图片和监听一并传递
                        cycleViewPager.setData(views, listener);
                        cycleViewPager.setWheel(true);
                        // 设置一个滑动的时间（ms）
                        cycleViewPager.setTime(2000);
                        cycleViewPager.setIndicatorCenter();
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }
            else {
                final ContactsViewHolder contactsViewHolder;
                // Type 1 rows only ever get contact rows back from the ListView, so a non-null
                // convertView always carries a ContactsViewHolder tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_contacts, null);
                    contactsViewHolder = new ContactsViewHolder();
                    contactsViewHolder.indexView = (TextView) convertView.findViewById(R.id.tv_index);
                    contactsViewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
                    contactsViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                    contactsViewHolder.itemLayout =(RelativeLayout) convertView.findViewById(R.id.car_rl);
                    convertView.setTag(contactsViewHolder);
                } else {
                    contactsViewHolder = (ContactsViewHolder) convertView.getTag();
                }
                // Contacts are read at the raw list position, so index 0 is covered by the header
                // and the first drawn contact is index 1.
                final Contact contact = contacts.get(position);

                RequestOptions options = new RequestOptions();
                // Avatars are cached on disk and in memory, so scrolling back does not reload
                // them.
                options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false);
                Glide.with(getActivity()).load(contact.getImgurl()).apply(options).into(contactsViewHolder.avatarView);
                // The label shows on the first drawn contact and wherever the index changes;
                // indices A, A, B at positions 1, 2, 3 show labels at 1 and 3. Checking position
                // == 1 first avoids comparing with index 0, the header slot.
                if (position == 1 || !contacts.get(position - 1).getIndex().equals(contact.getIndex())) {
                    contactsViewHolder.indexView.setVisibility(View.VISIBLE);
                    contactsViewHolder.indexView.setText(contact.getIndex());
                } else {
                    contactsViewHolder.indexView.setVisibility(View.GONE);
                }
                contactsViewHolder.nameView.setText(contact.getName());
                // A new listener is set on every bind so a recycled row opens the brand list for
                // the contact it now shows.
                contactsViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), NewCarBrandListActivity.class);
                        intent.putExtra("bid",contact.getId());
                        intent.putExtra("bname",contact.getName());
                        startActivity(intent);
                    }
                });
            }

            return convertView;
        }

        /**
         * Builds one banner page: each call inflates a new view, and default_05 shows while
         * loading and on error.
         */
        private ImageView getImageView(String img) {
            ImageView imageView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.view_banner, null);
            RequestOptions options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).placeholder(R.mipmap.default_05).dontAnimate();
            options.error(R.mipmap.default_05);
            Glide.with(getActivity()).load(img).apply(options).into(imageView);
            return imageView;
        }


        class ContactsViewHolder {
            TextView indexView;
            ImageView avatarView;
            TextView nameView;
            RelativeLayout itemLayout;
        }

        /**
         * Grid cells for the chebiao rows; the store passed to the constructor replaces the
         * field's initial empty one.
         */
        class NewCarCategoryAdapter extends BaseAdapter {

            private DataStore carCategoryDataStore = new DataStore();

            public NewCarCategoryAdapter(DataStore carCategoryDataStore) {
                this.carCategoryDataStore = carCategoryDataStore;
            }

            @Override
            public int getCount() {
                return carCategoryDataStore.size();
            }

            @Override
            public Object getItem(int position) {
                return carCategoryDataStore.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CarCategoryViewHolder carCategoryViewHolder;
                if (convertView == null) {
                    carCategoryViewHolder = new CarCategoryViewHolder();
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.new_car_category_item_layout, null);
                    carCategoryViewHolder.categoryImage = (ImageView) convertView.findViewById(R.id.category_img);
                    carCategoryViewHolder.categoryTitle = (TextView) convertView.findViewById(R.id.category_tv);
                    carCategoryViewHolder.categoryPrice = (TextView) convertView.findViewById(R.id.category_price);

                    carCategoryViewHolder.categoryDetailLayout = (LinearLayout) convertView.findViewById(R.id.category_detail_ll);

                    convertView.setTag(carCategoryViewHolder);
                } else {
                    carCategoryViewHolder = (CarCategoryViewHolder) convertView.getTag();
                }

                try {
                    // These three values are captured by the click listener below and passed on as
                    // extras.
                    String paravalue = carCategoryDataStore.getString(position, "paravalue");
                    carCategoryViewHolder.categoryTitle.setText(paravalue);
                    String paraname = carCategoryDataStore.getString(position, "paraname");
                    String parakey = carCategoryDataStore.getString(position, "parakey");


                    RequestOptions options = new RequestOptions();
                    // Disk and memory caching are both off, so each bind loads the cell image
                    // again.
                    options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.mipmap.default_03);
                    options.error(R.mipmap.default_03);
                    Glide.with(getActivity()).load(carCategoryDataStore.getString(position, "paraimg")).apply(options).into(carCategoryViewHolder.categoryImage);

                    // Visibility is set on every bind so a recycled cell always shows its paramark
                    // text.
                    carCategoryViewHolder.categoryPrice.setVisibility(View.VISIBLE);
                    carCategoryViewHolder.categoryPrice.setText(carCategoryDataStore.getString(position, "paramark"));
                    carCategoryViewHolder.categoryDetailLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), NewCarScreenActivity.class);
                            intent.putExtra("paravalue", paravalue);
                            intent.putExtra("paraname", paraname);
                            intent.putExtra("parakey", parakey);
                            startActivity(intent);
                        }
                    });
                } catch (AppException e) {
                    e.printStackTrace();
                }

                return convertView;
            }

            class CarCategoryViewHolder {
                ImageView categoryImage;
                TextView categoryTitle;
                TextView categoryPrice;

                LinearLayout categoryDetailLayout;
            }
        }

        /**
         * Text-only grid cells for the tiaojian rows; a click opens the same screen activity, with
         * the same three extras as the category cells.
         */
        class NewCarConfigAdapter extends BaseAdapter {

            private DataStore carConfigDataStore = new DataStore();

            public NewCarConfigAdapter(DataStore carConfigDataStore) {
                this.carConfigDataStore = carConfigDataStore;
            }

            @Override
            public int getCount() {
                return carConfigDataStore.size();
            }

            @Override
            public Object getItem(int position) {
                return carConfigDataStore.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CarConfigViewHolder carConfigViewHolder;
                if (convertView == null) {
                    carConfigViewHolder = new CarConfigViewHolder();
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.car_config_item_layout, null);
                    carConfigViewHolder.config_item = (TextView) convertView.findViewById(R.id.config_item);
                    carConfigViewHolder.config_item_ll = (LinearLayout) convertView.findViewById(R.id.config_item_ll);
                    convertView.setTag(carConfigViewHolder);
                } else {
                    carConfigViewHolder = (CarConfigViewHolder) convertView.getTag();
                }

                try {
                    String paravalue = carConfigDataStore.getString(position, "paravalue");
                    carConfigViewHolder.config_item.setText(paravalue);
                    String paraname = carConfigDataStore.getString(position, "paraname");
                    String parakey = carConfigDataStore.getString(position, "parakey");
                    carConfigViewHolder.config_item_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), NewCarScreenActivity.class);
                            intent.putExtra("paravalue", paravalue);
                            intent.putExtra("paraname", paraname);
                            intent.putExtra("parakey", parakey);
                            startActivity(intent);
                        }
                    });
                } catch (AppException e) {
                    e.printStackTrace();
                }

                return convertView;
            }

            class CarConfigViewHolder {
                private TextView config_item;
                private LinearLayout config_item_ll;
            }
        }
    }

    //更多条件点击
    View.OnClickListener moreConditionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens NewCarScreenActivity with no extras, unlike the grid cells, which pass
            // paravalue, paraname and parakey.
            if (v.getId() == R.id.more_conditions) {
                startActivity(new Intent(getActivity(), NewCarScreenActivity.class));
            }
        }
    };

    /**
     * Requests the ads with tp = 1; the reply callback updates lunbo and then starts
     * getConfigInfo, so the config request is only sent after the ad reply arrives.
     */
    private void getAdlist() {
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject reqDo = new DataObject();
            reqDo.put("tp",1);
            //2 发送请求
            httpURLConnectionParam.doRequest(getActivity(), "Car", "GetGuanggao", reqDo, new AppCallback() {
                //3 请求回来了，回调callBack
                @Override
                public void callBack(DataObject resultDo) throws Exception {
                    // Cleared on every reply, success or not, so a failure leaves the banner with
                    // its default images.
                    lunbo.clear();
                    // serverError codes -10, -20 and -30 each show their own message; otherwise
                    // isok decides: -1 is an error, 0 shows the server's msg, 1 carries data, and
                    // anything else shows a generic error.
                    int serverError = resultDo.getInt("serverError");
                    if(serverError == -10){
                        showToast(R.string.net_error_5);
                    }else if(serverError == -20){
                        showToast(R.string.net_error_1);
                    }else if(serverError == -30){
                        showToast(R.string.net_error_2);
                    }else{
                        int isok = resultDo.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = resultDo.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            lunbo = resultDo.getDataStore("data");
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                    // The config request is chained whatever the ad reply was, and the list is
                    // notified here and again after the config reply, so the header is rebuilt
                    // twice per load.
                    getConfigInfo();
                    newCarListAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the grid data with tp = 1; on isok == 1 it replaces chebiao and tiaojian with the
     * returned stores, and on any failure they keep their previous contents.
     */
    private void getConfigInfo() {
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject reqDo = new DataObject();
            reqDo.put("tp",1);
            //2 发送请求
            httpURLConnectionParam.doRequest(getActivity(), "car", "getConfigInfo", reqDo, new AppCallback() {
                //3 请求回来了，回调callBack
                @Override
                public void callBack(DataObject resultDo) throws Exception {
                    int serverError = resultDo.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if(serverError == -20){
                        showToast(R.string.net_error_1);
                    }else if(serverError == -30){
                        showToast(R.string.net_error_2);
                    }else{
                        int isok = resultDo.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = resultDo.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            chebiao = resultDo.getDataStore("chebiao");
                            tiaojian = resultDo.getDataStore("tiaojian");
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                    newCarListAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports one ad click by its id; the reply is only logged and does not affect the UI.
     */
    private void updateAdClick(int id) {
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject reqDo = new DataObject();
            reqDo.put("id",id);
            //2 发送请求
            httpURLConnectionParam.doRequest(getActivity(), "Car", "updateAdClick", reqDo, new AppCallback() {
                //3 请求回来了，回调callBack
                @Override
                public void callBack(DataObject resultDo) throws Exception {
                    Log.e("","");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
