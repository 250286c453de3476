/*
 * Shows a used-car home screen as one ListView: row 0 holds a banner carousel, a grid of condition
 * filters and a five-column grid of category icons, and every later row is a car card. Loading is
 * a chain of three requests: ad banners, then config lists, then recommended cars. Each callback
 * fills its DataStore field, starts the next request whatever the outcome, and calls
 * notifyDataSetChanged. The adapters read those fields at bind time, so row 0 picks up new data
 * whenever it is rebuilt. Pull-to-refresh empties the stores, reseeds the first row and restarts
 * the chain.
 */
package com.beldevex.yqz.car;

import android.content.Context;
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

import androidx.recyclerview.widget.GridLayoutManager;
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
import com.p244860950.myapp.utils.Utils;
import com.p244860950.myapp.view.CycleViewPager;
import com.p244860950.myapp.view.MyGridViewForScrollView;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.HeaderViewRecyclerAdapter;
import com.p244860950.yqz.entry.EntrySecondCarInfoActivity;
import com.p244860950.yqz.webview.WebViewActivity;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * initData uses car_list and refreshLayout, which are only assigned in initView, so initView must
 * have run before initData.
 */
public class SecondCarFragment extends BaseFragment {
    /**
     * Rows behind the outer adapter. Row 0 is a seed row holding only "pos" and gives the header
     * section its slot. getView reads car fields from positions 1 and up, which are filled by
     * getShouyeCarList.
     */
    private DataStore datas = new DataStore();
    /**
     * Banner rows read by the carousel through the img, opentype, id, title, url and param fields.
     * On a successful ad response the field is replaced by a new store. Otherwise it stays empty,
     * and the header falls back to default images.
     */
    private DataStore lunbo = new DataStore();
    /**
     * Category rows (paravalue, paraname, parakey, paraimg) shown in the five-column RecyclerView
     * of row 0.
     */
    private DataStore chebiao = new DataStore();
    /**
     * Condition rows (paravalue, paraname, parakey) shown in the grid of row 0. Like chebiao, this
     * field is reassigned, not filled in place, by getConfigInfo.
     */
    private DataStore tiaojian = new DataStore();
    private DataStore carList = new DataStore();
    private ListView car_list;
    private SmartRefreshLayout refreshLayout;
    private CarListAdapter carListAdapter;
    /**
     * Shared by the three header controls. Both SecondCarScreenActivity branches open the same
     * screen; the only difference is the "lifengrenzheng" extra set to "1" when the lifeng image
     * is tapped.
     */
    View.OnClickListener carClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lifeng:
                    Intent intent1 = new Intent(getActivity(), SecondCarScreenActivity.class);
                    intent1.putExtra("lifengrenzheng", "1");
                    startActivity(intent1);
                    break;
                case R.id.see_all_tv:
                    Intent intent2 = new Intent(getActivity(), SecondCarScreenActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.free_sell_car:
                    Intent intent3 = new Intent(getActivity(), EntrySecondCarInfoActivity.class);
                    startActivity(intent3);
                    break;

            }
        }
    };

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) throws Exception {
        // Inflated without a parent, so the root's own layout_ attributes from the XML are not
        // applied at this point.
        View root = inflater.inflate(R.layout.fragment_second_car, null);
        car_list = (ListView) root.findViewById(R.id.car_list);
        refreshLayout = (SmartRefreshLayout) root.findViewById(R.id.refreshLayout);
        // The ad header is added here, before initData sets the adapter. ListView keeps header
        // views outside the adapter's numbering, so adapter position 0 is still the seed row.
        car_list.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.found_ad_layout, null));

        TextView title = (TextView) root.findViewById(R.id.toolbar_title);
        title.setText(R.string.second_car);
        return root;
    }

    @Override
    public void initData() throws Exception {

        // Seeds exactly one row with pos 0, so getCount returns 1 and the header section renders
        // before any request returns.
        for (int i = 0; i < 1; i++) {
            datas.put(i, "pos", i);
        }
        // The adapter must exist before getAdlist runs, because every callback in the chain calls
        // notifyDataSetChanged on it.
        carListAdapter = new CarListAdapter(getActivity());
        car_list.setAdapter(carListAdapter);

        getAdlist();

        //刷新
        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()).setShowBezierWave(false).setColorSchemeColors(getResources().getColor(R.color.colorPrimary)));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {


            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                try {
                    // Stores are cleared in place and the seed row restored before notifying.
                    // Until new data arrives, the list shrinks to the header section alone.
                    datas.clear();
                    lunbo.clear();
                    chebiao.clear();
                    tiaojian.clear();
                    carList.clear();
                    for (int i = 0; i < 1; i++) {
                        datas.put(i, "pos", i);
                    }
                    carListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    // Restarts the same three-step chain as the first load.
                    getAdlist();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // finishRefresh runs right after getAdlist returns, not from any of the request
                // callbacks.
                refreshlayout.finishRefresh();
            }
        });
    }

    /**
     * First link of the load chain. Sends action GetGuanggao to module Car with tp=2, and in the
     * callback stores the banner rows before handing over to getConfigInfo.
     */
    private void getAdlist() {

        try {
            HttpURLConnectionParam instance = HttpURLConnectionParam.getInstance();
            DataObject param = new DataObject();
            param.put("tp", 2);
            instance.doRequest(getActivity(), "Car", "GetGuanggao", param, new AppCallback() {
                @Override
                public void callBack(DataObject jobj) throws Exception {
                    // Cleared first so that a failed response leaves no stale banners; row 0 then
                    // shows the three default images instead.
                    lunbo.clear();
                    // serverError values -10, -20 and -30 are checked first, each mapping to a
                    // fixed toast. Only for any other value is isok read: -1 and unknown values
                    // get fixed toasts, 0 shows the server's msg, and 1 is success.
                    int serverError = jobj.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = jobj.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String errorMsg = jobj.getString("msg");
                            showToast(errorMsg);

                        } else if (isok == 1) {
                            // Replaces the field with the returned store rather than copying rows
                            // into the old one.
                            lunbo = jobj.getDataStore("data");


                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                    // Reached on every outcome, so config and car data still load when the ad
                    // request fails.
                    getConfigInfo();
                    carListAdapter.notifyDataSetChanged();


                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Second link of the chain. Sends getConfigInfo with tp=2. On success, chebiao and tiaojian
     * are both taken from this one response; then getShouyeCarList runs whatever the result.
     */
    private void getConfigInfo() {
        try {


            HttpURLConnectionParam instance = HttpURLConnectionParam.getInstance();
            DataObject param = new DataObject();
            param.put("tp", 2);
            instance.doRequest(getActivity(), "car", "getConfigInfo", param, new AppCallback() {
                @Override
                public void callBack(DataObject jobj) throws Exception {
                    int serverError = jobj.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);

                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);

                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);

                    } else {
                        int isok = jobj.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String errorMsg = jobj.getString("msg");
                            showToast(errorMsg);

                        } else if (isok == 1) {
                            // The two header grids keep the store passed to their constructors.
                            // getView creates both adapters again each time row 0 is bound, so the
                            // notify below is what brings these new objects onto the screen.
                            chebiao = jobj.getDataStore("chebiao");
                            tiaojian = jobj.getDataStore("tiaojian");

                        } else {
                            showToast(R.string.net_error_4);

                        }
                    }

                    // Starts the last request before notifying, so the header redraws with the
                    // config lists while the car list is still loading.
                    getShouyeCarList();
                    carListAdapter.notifyDataSetChanged();

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Last link of the chain. Sends getOldCarTuiJian with no parameters and merges the returned
     * rows into datas through combineDatastore.
     */
    private void getShouyeCarList() {
        try {


            HttpURLConnectionParam instance = HttpURLConnectionParam.getInstance();
            instance.doRequest(this.getActivity(), "Car", "getOldCarTuiJian", null, new AppCallback() {

                @Override
                public void callBack(DataObject jobj) throws Exception {
                    int serverError = jobj.getInt("serverError");
                    if (serverError == -10) {
                        // Unlike the other two callbacks, these toasts pass strings resolved
                        // through getString. getString needs the fragment to be attached when the
                        // response arrives.
                        showToast(getString(R.string.net_error_5));
                    } else if (serverError == -20) {
                        showToast(getString(R.string.net_error_1));
                    } else if (serverError == -30) {
                        showToast(getString(R.string.net_error_2));
                    } else {
                        int isok = jobj.getInt("isok");
                        if (isok == -1) {
                            showToast(getString(R.string.net_error_3));
                        } else if (isok == 0) {
                            String errorMsg = jobj.getString("msg");
                            showToast(errorMsg);
                        } else if (isok == 1) {
                            DataStore data = jobj.getDataStore("data");
                            datas.combineDatastore(data);

                        } else {
                            showToast(R.string.net_error_4);

                        }
                    }
                    // Called on every outcome, so the list always redraws once the chain finishes.
                    carListAdapter.notifyDataSetChanged();

                }

            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reports a banner click by its id. The callback ignores the response, so a failed report has
     * no visible effect and does not hold up the WebViewActivity launch that follows it in
     * onImageClick.
     */
    private void updateAdClick(int adid) {
        try {


            HttpURLConnectionParam instance = HttpURLConnectionParam.getInstance();
            DataObject param = new DataObject();
            param.put("id", adid);
            instance.doRequest(getActivity(), "Car", "updateAdClick", param, new AppCallback() {
                @Override
                public void callBack(DataObject jobj) throws Exception {

                    Log.e("", "");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outer adapter over datas: position 0 produces the header section and every other position a
     * car card, chosen through getItemViewType.
     */
    private class CarListAdapter extends BaseAdapter {


        private LayoutInflater inflater;
        private Context context;
        /**
         * Four types are declared, although getItemViewType returns only 0 and 1. ListView only
         * needs every returned type to be below this count.
         */
        final int viewTypeCount = 4;


        public CarListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            // The count includes the seed row, so it is one more than the number of cars; with no
            // cars it is 1.
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 maps to type 0 and any position from 1 up maps to type 1. Example:
            // positions 0, 1, 2 give types 0, 1, 1. ListView therefore only hands car cards back
            // as convertView for car cards.
            return position >= 1 ? 1 : position;
        }

        @Override
        public int getViewTypeCount() {
            return viewTypeCount;
        }

        /**
         * Builds one banner page. The root of view_banner must be an ImageView for the cast to
         * hold. Glide loads img with full disk caching and shows default_05 while loading and on
         * error; dontAnimate turns off the transition into the page.
         */
        private ImageView getImageView(String img) {
            ImageView img1 = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner, null);
            RequestOptions options_img = new RequestOptions();
            options_img.diskCacheStrategy(DiskCacheStrategy.ALL);
            options_img.skipMemoryCache(false);
            options_img.placeholder(R.mipmap.default_05);
            options_img.dontAnimate().error(R.mipmap.default_05);
            Glide.with(getActivity()).load(img).apply(options_img).into(img1);
            return img1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            int type = getItemViewType(position);

            // The header section ignores convertView and is inflated anew on every call. Its
            // listeners, both grid adapters and the banner pages are rebuilt from the current
            // fields each time row 0 is bound.
            if (type == 0) {
                view = inflater.inflate(R.layout.car_type_list_layout, null);
                ImageView lifeng = (ImageView) view.findViewById(R.id.lifeng);
                lifeng.setOnClickListener(carClickListener);
                TextView see_all_tv = (TextView) view.findViewById(R.id.see_all_tv);
                see_all_tv.setOnClickListener(carClickListener);
                TextView free_sell_car = (TextView) view.findViewById(R.id.free_sell_car);
                free_sell_car.setOnClickListener(carClickListener);
                MyGridViewForScrollView config_grid_list = (MyGridViewForScrollView) view.findViewById(R.id.config_grid_list);
                // The tiaojian reference is captured here. A later reassignment of the field
                // reaches this grid only when row 0 is bound again.
                config_grid_list.setAdapter(new CarConfigAdapter(tiaojian));

                RecyclerView car_grid_list = (RecyclerView) view.findViewById(R.id.car_grid_list);
                // Five columns. Nested scrolling is turned off so the grid's own scrolling does
                // not take gestures from the outer ListView.
                GridLayoutManager gridLayoutManagerf = new GridLayoutManager(getActivity(), 5);
                car_grid_list.setLayoutManager(gridLayoutManagerf);
                car_grid_list.setNestedScrollingEnabled(false);
                car_grid_list.setAdapter(new CarCategoryAdapter(chebiao));
                // Looked up by id through the fragment manager. The result is dereferenced in both
                // branches below without a null check.
                final CycleViewPager cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.cycleViewPager);

                // 设置轮播图的数据
                List<ImageView> views = new ArrayList<ImageView>();
                // Clicks are acted on only in cycle mode, which both branches below turn on before
                // setData.
                CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

                    @Override
                    public void onImageClick(int position) {
                        if (cycleViewPager.isCycle()) {
                            // Subtracts one to skip the copy of the last row placed in front of
                            // the real banners. Example: with rows A, B, C the pages are C, A, B,
                            // C, A, so page 1 (A) maps to row 0.
                            position = position - 1;
                            try {

                                // opentype 0 logs the click, then opens the banner's url and title
                                // in WebViewActivity. opentype 2 reads param as JSON and opens a
                                // car detail screen. Any other value does nothing.
                                int type = lunbo.getInt(position, "opentype");

                                if (type == 0) {

                                    //更新广告点击量
                                    int id = lunbo.getInt(position, "id");
                                    updateAdClick(id);
                                    Intent i = new Intent(getActivity(), WebViewActivity.class);
                                    i.putExtra("wv_type", 1);
                                    i.putExtra("title", lunbo.getString(position, "title"));
                                    i.putExtra("url", lunbo.getString(position, "url"));
                                    startActivity(i);
                                } else if (type == 2) {
                                    String param = lunbo.getString(position, "param");
                                    // TextUtils.isEmpty rejects both null and "" before parsing.
                                    // cartype "1" opens CarNewDetailActivity and "2" opens
                                    // SecondCarDetailActivity, with id parsed to an int. A missing
                                    // key or a non-numeric id throws, and the catch below prints
                                    // it.
                                    if (!TextUtils.isEmpty(param) && param.length() > 0) {
                                        JSONObject jsonObject = new JSONObject(param);
                                        String cartype = jsonObject.getString("cartype");
                                        String id = jsonObject.getString("id");
                                        if ("1".equals(cartype)) {
                                            Intent i = new Intent(getActivity(), CarNewDetailActivity.class);
                                            i.putExtra("id", Integer.valueOf(id));
                                            startActivity(i);
                                        } else if ("2".equals(cartype)) {
                                            Intent i = new Intent(getActivity(), SecondCarDetailActivity.class);
                                            i.putExtra("id", Integer.valueOf(id));
                                            startActivity(i);
                                        }

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                };


                try {

                // With n banner rows the pager gets n + 2 pages: a copy of the last row, all rows
                // in order, then a copy of the first. This padding is what lets the cyclic pager
                // wrap around. Example: n = 1 gives three pages of the same image.
                if (lunbo != null && lunbo.rowCount() > 0) {


                    views.clear();

                    //将最后一个ImageView添加进来
                    views.add(getImageView(lunbo.getString(lunbo.rowCount() - 1, "img")));
                    for (int i = 0; i < lunbo.rowCount(); i++) {
                        views.add(getImageView(lunbo.getString(i, "img")));
                    }
                    // 将第一个ImageView添加进来
                    views.add(getImageView(lunbo.getString(0, "img")));
                    // 设置循环，在调用setData方法前调用
                    cycleViewPager.setCycle(true);
                    // The same listener is passed in both branches, so clicks are always resolved
                    // against lunbo's rows.
                    cycleViewPager.setData(views, mAdCycleViewListener);
                    //设置轮播
                    cycleViewPager.setWheel(true);

                    // 设置轮播时间
                    cycleViewPager.setTime(2000);
                    //设置圆点指示图标组居中显示
                    cycleViewPager.setIndicatorCenter();
                } else {
                    // With no banners, three default_01 pages are shown with no wrap padding,
                    // still in cycle and autoplay mode.
                    views.clear();
                    List<ImageView> viewpagers = new ArrayList<ImageView>();
                    for (int i = 0; i < 3; i++) {

                        ImageView img = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.view_banner, null);
                        img.setImageResource(R.mipmap.default_01);
                        viewpagers.add(img);
                    }
                    views.add(viewpagers.get(0));
                    views.add(viewpagers.get(1));
                    views.add(viewpagers.get(2));
                    // 设置循环，在调用setData方法前调用
                    cycleViewPager.setCycle(true);

                    cycleViewPager.setData(views, mAdCycleViewListener);
                    // 设置轮播
                    cycleViewPager.setWheel(true);

                    // 设置轮播时间
                    cycleViewPager.setTime(2000);
                    //设置圆点指示图标组居中显示
                    cycleViewPager.setIndicatorCenter();
                }
                } catch (AppException e) {
                    e.printStackTrace();
                }


            } else {

                SecondCarListViewHolder holder = null;

                // Holder pattern. A new card caches its nine child views in its tag. A recycled
                // one reuses them, and it is always a car card because type 0 never shares a type
                // with these rows.
                if (convertView == null) {
                    holder = new SecondCarListViewHolder();
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.second_car_conditions_layout, null);
                    holder.carImage = (ImageView) view.findViewById(R.id.second_car_img);
                    holder.certBadge = (ImageView) view.findViewById(R.id.second_car_ershou);
                    holder.title = (TextView) view.findViewById(R.id.second_car_title);
                    holder.region = (TextView) view.findViewById(R.id.second_car_region);
                    holder.price = (TextView) view.findViewById(R.id.second_car_price);
                    holder.downPayment = (TextView) view.findViewById(R.id.second_car_down_payment);
                    holder.moreCar = (TextView) view.findViewById(R.id.more_car);
                    holder.typeBadge = (ImageView) view.findViewById(R.id.car_type);
                    holder.detailLayout = (RelativeLayout) view.findViewById(R.id.car_detail_rl);
                    view.setTag(holder);

                } else {
                    view = convertView;
                    holder = (SecondCarListViewHolder) view.getTag();
                }

                // Always true in this branch, since type 1 only comes from positions 1 and up.
                if (position >= 1) {
                    try {
                        DataStore item = datas;

                        // Pattern "0.0" gives one decimal place and a forced leading digit.
                        // Mileage, price and down payment all pass through it after division by
                        // 10000.
                        DecimalFormat df = new DecimalFormat("0.0");

                        final int carId = item.getInt(position, "id");

                        RequestOptions options = new RequestOptions();
                        options.diskCacheStrategy(DiskCacheStrategy.ALL);
                        options.skipMemoryCache(false);
                        options.placeholder(R.mipmap.default_03).error(R.mipmap.default_03);
                        String carImage1 = item.getString(position, "img");
                        // Uses default_03 as both the loading placeholder and the error image, so
                        // a recycled card does not keep the previous car's picture while loading.
                        Glide.with(getActivity()).load(carImage1).apply(options).into(holder.carImage);

                        String title = item.getString(position, "title");
                        holder.title.setText(title);
                        int quyu = item.getInt(position, "quyu");
                        String licheng = item.getString(position, "licheng");

                        String niandu = item.getString(position, "niandu");
                        // Integer.valueOf needs licheng to be a whole-number string. Other text
                        // throws NumberFormatException, which is not an AppException and so is not
                        // caught here. Example: licheng "125000" gives 12.5, and the text reads
                        // region/12.5万公里/niandu.
                        holder.region.setText(Utils.getRegionName(quyu) + "/" + df.format(((float) Integer.valueOf(licheng) / 10000)) + "万公里/" + niandu);

                        final int price = item.getInt(position, "price");
                        // The cast applies to price before the division, so 158000 gives 15.8; int
                        // division would give 15.
                        holder.price.setText(df.format(((float) price / 10000)) + getString(R.string.wan));
                        int first = item.getInt(position, "first");
                        // Same scaling as the price. Example: first 35000 shows the first_payment
                        // text, then 3.5, then the wan string.
                        holder.downPayment.setText(getString(R.string.first_payment) + df.format(((float) first / 10000)) + getString(R.string.wan));

                        int biaoshi = item.getInt(position, "biaoshi");
                        // Both badges set their visibility in every branch, so a recycled card
                        // never keeps the previous car's badge.
                        if (biaoshi == 1) {
                            holder.typeBadge.setVisibility(View.VISIBLE);
                        } else {
                            holder.typeBadge.setVisibility(View.GONE);
                        }

                        // renzheng 1 shows the lifeng image, 2 shows the zhengdao image, and any
                        // other value hides the badge.
                        int renzheng = item.getInt(position, "renzheng");
                        if (renzheng == 1) {
                            holder.certBadge.setVisibility(View.VISIBLE);
                            holder.certBadge.setImageResource(R.mipmap.lifeng);
                        } else if (renzheng == 2) {
                            holder.certBadge.setVisibility(View.VISIBLE);
                            holder.certBadge.setImageResource(R.mipmap.zhengdao);
                        } else {
                            holder.certBadge.setVisibility(View.GONE);
                        }

                        // Each bind sets a new listener on the possibly recycled layout. carId is
                        // captured, so the click opens the detail screen for this card's car.
                        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), SecondCarDetailActivity.class);
                                intent.putExtra("id", carId);
                                startActivity(intent);
                            }
                        });

                    } catch (AppException e) {
                        e.printStackTrace();
                    }


                    // Only the last row shows the more-cars link. The else branch hides it again
                    // when a card is recycled to another position.
                    if (position == datas.size() - 1) {

                        holder.moreCar.setVisibility(View.VISIBLE);
                        holder.moreCar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), SecondCarScreenActivity.class);
                                startActivity(intent);
                            }
                        });
                    } else {
                        holder.moreCar.setVisibility(View.GONE);
                    }


                }

            }

            return view;
        }

        /**
         * Caches the car card's child views so a recycled row skips the findViewById calls.
         */
        class SecondCarListViewHolder {
            ImageView carImage;
            ImageView certBadge;
            TextView title;
            TextView region;
            TextView price;
            TextView downPayment;
            TextView moreCar;
            ImageView typeBadge;
            RelativeLayout detailLayout;
        }


        /**
         * Grid adapter over a condition store. Each cell shows paravalue, and a click opens
         * SecondCarScreenActivity with paravalue, paraname and parakey as extras.
         */
        class CarConfigAdapter extends BaseAdapter {
            private DataStore carConfigDataStore = new DataStore();

            public CarConfigAdapter(DataStore carConfigDataStore) {
                // Replaces the empty store made by the field initializer, so the grid reads
                // exactly the store it was built with.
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
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view;
                CarConfigViewHolder carConfigViewHolder = null;

                // Holder pattern: a new cell caches its two views in its tag, and a recycled one
                // reads them back.
                if (convertView == null) {
                    carConfigViewHolder = new CarConfigViewHolder();
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.second_car_config_item_layout, null);
                    carConfigViewHolder.config_item = (TextView) view.findViewById(R.id.config_item);
                    carConfigViewHolder.config_item_ll = (LinearLayout) view.findViewById(R.id.config_item_ll);
                    view.setTag(carConfigViewHolder);
                } else {
                    view = convertView;
                    carConfigViewHolder = (CarConfigViewHolder) view.getTag();
                }

                try {
                    // Values are copied into finals, so the listener created in this bind carries
                    // this position's row.
                    final String value = carConfigDataStore.getString(position, "paravalue");
                    carConfigViewHolder.config_item.setText(value);
                    final String name = carConfigDataStore.getString(position, "paraname");
                    final String key = carConfigDataStore.getString(position, "parakey");
                    carConfigViewHolder.config_item_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), SecondCarScreenActivity.class);
                            intent.putExtra("paravalue", value);
                            intent.putExtra("paraname", name);
                            intent.putExtra("parakey", key);
                            startActivity(intent);
                        }
                    });
                } catch (AppException e) {
                    e.printStackTrace();
                }


                return view;
            }

            class CarConfigViewHolder {
                private LinearLayout config_item_ll;
                private TextView config_item;
            }


        }

        /**
         * RecyclerView adapter built on HeaderViewRecyclerAdapter, using only the item methods.
         * Header and footer counts are 0, their factories return null and their bind hooks are
         * empty.
         */
        class CarCategoryAdapter extends HeaderViewRecyclerAdapter {
            private DataStore carCategoryDataStore = new DataStore();

            public CarCategoryAdapter(DataStore carCategoryDataStore) {
                this.carCategoryDataStore = carCategoryDataStore;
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
            public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int viewType) {
                return null;
            }

            @Override
            public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            }

            @Override
            public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int viewType) {
                return null;
            }

            @Override
            public void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            }

            /**
             * Each cell is inflated without a parent; CarCategoryViewHolder looks up its child
             * views once.
             */
            @Override
            public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
                View view;
                view = LayoutInflater.from(getActivity()).inflate(R.layout.car_category_item_layout, null);
                return new CarCategoryViewHolder(view);
            }

            @Override
            public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                CarCategoryViewHolder categoryViewHolder = (CarCategoryViewHolder) viewHolder;

                try {
                    final String value = carCategoryDataStore.getString(position, "paravalue");
                    final String name = carCategoryDataStore.getString(position, "paraname");
                    final String key = carCategoryDataStore.getString(position, "parakey");
                    categoryViewHolder.text.setText(value);
                    // Clears any image left from an earlier binding, so a recycled cell shows
                    // nothing rather than another category's icon while Glide loads. There is no
                    // placeholder, only default_02 on error.
                    categoryViewHolder.image.setImageResource(0);
                    RequestOptions options = new RequestOptions();
                    options.diskCacheStrategy(DiskCacheStrategy.ALL);
                    options.skipMemoryCache(false);
                    options.error(R.mipmap.default_02);
                    String carImage1 = carCategoryDataStore.getString(position, "paraimg");
                    Glide.with(getActivity()).load(carImage1).apply(options).into(categoryViewHolder.image);

                    // The click sends this category's paravalue, paraname and parakey to
                    // SecondCarScreenActivity, just as a condition cell does.
                    categoryViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), SecondCarScreenActivity.class);
                            intent.putExtra("paravalue", value);
                            intent.putExtra("paraname", name);
                            intent.putExtra("parakey", key);
                            startActivity(intent);
                        }
                    });
                } catch (AppException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public int getItemViewCount() {
                // Cell count equals the rows in the store given at construction; an empty store
                // gives an empty grid.
                return carCategoryDataStore.size();
            }


            /**
             * Holds the icon, label and clickable container of one category cell, found once when
             * the cell is created.
             */
            class CarCategoryViewHolder extends RecyclerView.ViewHolder {

                LinearLayout layout;
                ImageView image;
                TextView text;


                public CarCategoryViewHolder(View itemView) {
                    super(itemView);
                    image = (ImageView) itemView.findViewById(R.id.category_img);
                    text = (TextView) itemView.findViewById(R.id.category_tv);
                    layout = (LinearLayout) itemView.findViewById(R.id.category_ll);

                }
            }

        }
    }
}
