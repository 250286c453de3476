/*
 * Shows one exam venue's detail page. initData asks the server for the venue, and a single
 * callback fills the title, phone, address, feature tags, banner carousel and an AMap marker at
 * the venue's coordinates, keeping the rest in fields. Those fields feed two later flows. Tapping
 * the booking row opens a disclaimer dialog whose checkbox state lives in isTick across openings,
 * and confirming it starts MakeAppointmentTestDriveActivity with the stored venue data. Tapping
 * the address row or the marker's info window requests location permissions, after which
 * permissionSuccess offers route planning in whichever of the Baidu, AMap or Tencent map apps is
 * installed.
 */
package com.cybenor.yqz.realtest;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.application.BaseMapActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.gaode.GPSPositionUtil;
import com.p244860950.myapp.gaode.GpsAmapManager;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.JsonUtil;
import com.p244860950.myapp.view.CycleViewPager;
import com.p244860950.myapp.view.MapContainer;
import com.p244860950.myapp.view.MyGridViewForScrollView;
import com.p244860950.yqz.R;
import com.p244860950.yqz.subjectlogic.DragPhotoActivity;
import com.p244860950.yqz.webview.WebViewActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 考场详情：地图、广告轮播、特色标签及预约入口
 */
public class ShuangTongRealTestActivity extends BaseMapActivity implements View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, AMap.OnMarkerDragListener {

    private LinearLayout real_test_ll;
    /**
     * Static handle to the live activity. It is set in initView and cleared in onDestroy only when
     * it still points at this object, so destroying an older instance does not clear a newer one.
     */
    public static ShuangTongRealTestActivity instance;
    private TextView phone_tv, info_tv,toolBarTitle;
    /**
     * comname starts as an empty string so the marker title and route URIs always have a value.
     * stuphone goes to the booking screen, and tsurl is the disclaimer page that WebViewActivity
     * loads.
     */
    private String comname = "", stuphone, tsurl;
    /**
     * Venue coordinates, 0 until the server response is parsed. They are the marker position and
     * the destination of every route.
     */
    private double lng = 0;
    private double lat = 0;
    /**
     * Banner rows with an imgurl column. The response's imglist replaces this store before
     * getAdFragment reads it.
     */
    private DataStore adDataStore = new DataStore();
    /**
     * Values copied from the response and passed as extras when the booking screen starts. If the
     * booking row is tapped before the response arrives, they are still null or 0 and are passed
     * that way.
     */
    private String typelist, tstest, carcount;
    private int roomid, hourfee;
    private RelativeLayout shuangtong_address_title;
    private MapView mapView;
    private AMap aMap;
    private ScrollView scrollview_shuangtong;
    private MapContainer map_container;
    private MyGridViewForScrollView trait_gridview;
    /**
     * Created in initData. openMapDialog reads its current location as the start point of every
     * route.
     */
    private GpsAmapManager gpsAmapManager;
    @Override
    protected void initView(Bundle savedInstanceState) throws Exception {
        instance = this;
        setContentView(R.layout.activity_shuang_tong_real_test);
        mapView = (MapView) findViewById(R.id.map);
        // AMap's MapView needs the saved state at creation and every later lifecycle call, which
        // onResume, onPause, onSaveInstanceState and onDestroy forward.
        mapView.onCreate(savedInstanceState);
        scrollview_shuangtong = (ScrollView) findViewById(R.id.scrollview_shuangtong);
        map_container = (MapContainer) findViewById(R.id.map_container);
        map_container.setScrollView(scrollview_shuangtong);
        toolBarTitle = (TextView) findViewById(R.id.toolbar_title);
        LinearLayout backLl = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        backLl.setVisibility(View.VISIBLE);
        // All clickable rows share viewClickListener, which dispatches on the view id.
        backLl.setOnClickListener(viewClickListener);
        real_test_ll = (LinearLayout) findViewById(R.id.real_test_ll);
        real_test_ll.setOnClickListener(viewClickListener);
        shuangtong_address_title = (RelativeLayout) findViewById(R.id.shuangtong_address_title);
        shuangtong_address_title.setOnClickListener(viewClickListener);
        findViewById(R.id.phone_rl).setOnClickListener(viewClickListener);
        phone_tv = (TextView) findViewById(R.id.phone_tv);
        info_tv = (TextView) findViewById(R.id.info_tv);
        // The grid gets its adapter in getExamroom's callback, once the tags are known.
        trait_gridview = (MyGridViewForScrollView) findViewById(R.id.trait_gridview);

    }


    @Override
    protected void initData() throws Exception {
        // Creates the location source that openMapDialog reads later, then starts the venue
        // request.
        gpsAmapManager = new GpsAmapManager(this);
        getExamroom();
    }

    /**
     * Requests the venue with an empty parameter object and handles the reply in one callback.
     * Negative serverError values each show a network message and stop; then isok selects a fixed
     * error, a server message, or the success path that fills the page. Exceptions raised while
     * issuing the request are printed, not rethrown.
     */
    private void getExamroom() {
        try {
            HttpURLConnectionParam.getInstance().doRequest(this, "CybeNor", "getExamroom", new DataObject(), new AppCallback() {
                @Override
                public void callBack(DataObject params) throws Exception {
                    int serverError = params.getInt("serverError");
                    // serverError -10, -20 and -30 each map to their own string and return before
                    // isok is read.
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                        return;
                    }
                    if (serverError == -20) {
                        showToast(R.string.net_error_1);
                        return;
                    }
                    if (serverError == -30) {
                        showToast(R.string.net_error_2);
                        return;
                    }
                    int isOk = params.getInt("isok");
                    // isok -1 shows a fixed error, 0 shows the server's msg text, 1 fills the
                    // page, and any other value shows net_error_4.
                    if (isOk == -1) {
                        showToast(R.string.net_error_3);
                    } else if (isOk == 0) {
                        String msg = params.getString("msg");
                        showToast(msg);
                    } else if (isOk == 1) {
                        params.getString("state");
                        // The banner is built as soon as imglist is stored, because getAdFragment
                        // reads the adDataStore field rather than taking the rows as an argument.
                        adDataStore = params.getDataStore("imglist");
                        getAdFragment();
                        params.getString("stuname");
                        String address = params.getString("introduce");
                        String phone = params.getString("phone");
                        comname = params.getString("examname");
                        stuphone = params.getString("stuphone");
                        tstest = params.getString("tstest");
                        String trait = params.getString("trait");
                        carcount = params.getString("carcount");
                        tsurl = params.getString("tsurl");
                        toolBarTitle.setText(comname);
                        // The car list is wrapped under the key carlist and serialised by
                        // JsonUtil, so it travels to the booking screen as a single String extra.
                        DataStore car_chekinfo = params.getDataStore("data");
                        DataObject dd = new DataObject();
                        dd.put("carlist", car_chekinfo);
                        typelist = JsonUtil.toJson(dd);
                        // Tags arrive in one string separated by @@@. For example, "A@@@B@@@C"
                        // yields three tags, and an empty string yields one empty tag.
                        String[] traitStr = trait.split("@@@");
                        TraitReviewsPicAdapter picAdapter = new TraitReviewsPicAdapter(ShuangTongRealTestActivity.this, traitStr);
                        trait_gridview.setAdapter(picAdapter);
                        roomid = params.getInt("roomid");
                        hourfee = params.getInt("hourfee");
                        phone_tv.setText(phone);
                        info_tv.setText(address);
                        // lon and lat arrive as strings. A value that does not parse as a double
                        // throws out of the callback before the map is touched.
                        lng = Double.valueOf(params.getString("lon"));
                        lat = Double.valueOf(params.getString("lat"));
                        LatLng latLng = new LatLng(lat, lng);
                        // Only the first successful response fetches the AMap object, registers
                        // the listeners and adds the marker. comname is already assigned at this
                        // point, so the marker gets the venue name as its title. Later responses
                        // only move the camera.
                        if (aMap == null) {
                            aMap = mapView.getMap();
                            setUpMap(latLng);
                        }
                        // The camera is centred first and then zoomed to level 15, as two separate
                        // updates.
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));// 定位到考场位置
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));// 地图缩放
                    } else {
                        showToast(R.string.net_error_4);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles every click registered in this file. This includes diaclaimer_tv inside the
     * disclaimer dialog, which opens tsurl in WebViewActivity with wv_type 1 and a fixed title.
     */
    View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.real_test_ll:
                    showMerchantsCallDialog(ShuangTongRealTestActivity.this);
                    break;
                case R.id.shuangtong_address_title:
                    openMap();
                    break;
                case R.id.diaclaimer_tv:
                    Intent intentWebView = new Intent(ShuangTongRealTestActivity.this, WebViewActivity.class);
                    intentWebView.putExtra("wv_type", 1);
                    intentWebView.putExtra("title", "免责声明");
                    intentWebView.putExtra("url", tsurl);
                    startActivity(intentWebView);
                    break;
                case R.id.phone_rl://电话打开拨号界面
                    // ACTION_DIAL only opens the dialer with the number pre-filled from phone_tv,
                    // trimmed of surrounding spaces. It does not place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_tv.getText().toString().trim()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {

    }

    /**
     * @description 设置一些amap的属性
     */
    private void setUpMap(LatLng latLng) {
        // Registers this activity for drag, load, marker-click, info-window-click and
        // info-window-content callbacks before the marker is added, so the marker's info window is
        // drawn through this adapter.
        aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
        aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
        aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
        aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
        addMarkersToMap(latLng);// 往地图上添加marker
    }

    /**
     * @description 在地图上添加marker
     */
    private void addMarkersToMap(LatLng latLng) {
        drawMarkers(latLng);
    }

    public void drawMarkers(LatLng latLng) {
        // 210.0F is a hue on the 0 to 360 default-marker scale. The marker is draggable, and its
        // info window opens at once, showing comname as the title.
        Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).title(comname)
                .icon(BitmapDescriptorFactory.defaultMarker(210.0F)).draggable(true));
        marker.showInfoWindow();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    @Override
    public void onMapLoaded() {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the SDK's default marker-click handling in place.
        return false;
    }

    /**
     * @description 监听点击infowindow窗口事件回调
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Tapping the info window follows the same path as tapping the address row: the permission
        // request first, then the route dialog.
        openMap();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Both adapter methods return null, so the SDK draws its default info window with the
        // marker title.
        return null;
    }

    /**
     * @description 监听自定义infowindow窗口的infocontents事件回调
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }


    /**
     * Checkbox state of the disclaimer dialog, starting checked. Because it is a field rather than
     * local to the dialog, unchecking it and closing the dialog leaves the next dialog opened
     * unchecked.
     */
    private boolean isTick = true;

    /**
     * @description 免责声明确认对话框，勾选后进入预约
     */
    public void showMerchantsCallDialog(Activity context) {
        // Builds a new dialog on each call. The checkbox image toggles isTick together with the
        // confirm button's background and clickability. The confirm button starts the booking
        // screen with the stored venue fields only while isTick is true.
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_user_agreement_layout, null);
        TextView dialog_call_title = (TextView) layout.findViewById(R.id.dialog_call_title);
        ImageView diaclaimer_marquee = (ImageView) layout.findViewById(R.id.diaclaimer_marquee);
        View cancel = layout.findViewById(R.id.cancel_button);
        TextView ok_button = (TextView) layout.findViewById(R.id.ok_button);
        diaclaimer_marquee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTick) {
                    diaclaimer_marquee.setImageResource(R.mipmap.noselected);
                    ok_button.setBackgroundResource(R.drawable.half_right_corner_grey_grey_10dp);
                    ok_button.setClickable(false);
                    isTick = false;
                } else {
                    diaclaimer_marquee.setImageResource(R.mipmap.selected_squre);
                    ok_button.setBackgroundResource(R.drawable.half_right_corner_colorprimary_colorprimary_10dp);
                    ok_button.setClickable(true);
                    isTick = true;
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The disclaimer link reuses viewClickListener, whose diaclaimer_tv case opens the full
        // disclaimer page.
        layout.findViewById(R.id.diaclaimer_tv).setOnClickListener(viewClickListener);
        dialog_call_title.setText("免责声明");
        TextView content = (TextView) layout.findViewById(R.id.content);
        // tstest is the disclaimer text taken from the response.
        content.setText(tstest);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The else branch shows a prompt if a tap still reaches the button while the box
                // is unchecked.
                if (isTick) {
                    dialog.dismiss();
                    Intent intent = new Intent(ShuangTongRealTestActivity.this, MakeAppointmentTestDriveActivity.class);
                    intent.putExtra("typelist", typelist);
                    intent.putExtra("carcount", carcount);
                    intent.putExtra("roomid", roomid);
                    intent.putExtra("stuphone", stuphone);
                    intent.putExtra("hourfee", hourfee);
                    context.startActivity(intent);
                } else {
                    showToast(getString(R.string.tick_diaclaimer));
                }
            }
        });
        // This runs after setOnClickListener because that call makes a view clickable again.
        // Applying the unchecked state last keeps the button disabled when the dialog reopens with
        // isTick false.
        if (!isTick) {
            diaclaimer_marquee.setImageResource(R.mipmap.noselected);
            ok_button.setBackgroundResource(R.drawable.half_right_corner_grey_grey_10dp);
            ok_button.setClickable(false);
        }
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Banner URLs in row order, without the wrap-around copies. This is the list the full-screen
     * viewer receives.
     */
    private List<String> imgStrList = new ArrayList<String>();

    /**
     * 启动DragPhotoActivity的方法
     */
    private void startPhotoActivity(Context context, List<String> urlList, CycleViewPager cycleViewPager) {
        // The viewer receives the banner ViewPager's on-screen position and size along with the
        // URL list. context must be an AppCompatActivity, because the default transition is turned
        // off through that cast.
        Intent intent = new Intent(context, DragPhotoActivity.class);
        int[] location = new int[2];
        cycleViewPager.getViewPager().getLocationOnScreen(location);
        intent.putExtra("left", location[0]); //ViewPager x 坐标
        intent.putExtra("top", location[1]);  //ViewPager y 坐标
        intent.putExtra("height", cycleViewPager.getViewPager().getHeight());
        intent.putExtra("width", cycleViewPager.getViewPager().getWidth());
        Serializable imagelist = (Serializable) urlList;
        intent.putExtra("imagelist", imagelist);
        intent.putExtra("imagetype", 0);
        context.startActivity(intent);
        ((AppCompatActivity) context).overridePendingTransition(0, 0);
    }

    /**
     * 广告位
     */
    public void getAdFragment() {
        // Looks up the CycleViewPager fragment from the layout and feeds it image views. An image
        // tap opens the viewer only while the pager is in cycle mode, which both branches turn on.
        final CycleViewPager cycleViewPager = (CycleViewPager) getSupportFragmentManager().findFragmentById(R.id.cycleViewPager);
        final List<ImageView> views = new ArrayList<ImageView>();
        final CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
            @Override
            public void onImageClick(int position) {
                if (cycleViewPager.isCycle()) {
                    startPhotoActivity(ShuangTongRealTestActivity.this, imgStrList, cycleViewPager);
                }
            }
        };
        try {
            if ((adDataStore != null) && (adDataStore.rowCount() > 0)) {
                views.clear();
                // 首尾各多放一张，用于循环滚动
                views.add(getImageView(adDataStore.getString(adDataStore.rowCount() - 1, "imgurl")));
                for (int i = 0; i < adDataStore.rowCount(); i++) {
                    views.add(getImageView(adDataStore.getString(i, "imgurl")));
                    imgStrList.add(adDataStore.getString(i, "imgurl"));
                }
                // Example with three rows: the views become img2, img0, img1, img2, img0, which is
                // five views for three images, while imgStrList gets only img0, img1 and img2.
                views.add(getImageView(adDataStore.getString(0, "imgurl")));
                // 在加载数据前设置是否循环
                cycleViewPager.setCycle(true);
                cycleViewPager.setData(views, mAdCycleViewListener);
                //设置轮播
                cycleViewPager.setWheel(true);
                // 设置轮播时间
                cycleViewPager.setTime(2000);
                //隐藏圆点指示器
                cycleViewPager.hiddenIndicatorLayout();
            } else {
                // With no banner rows, three copies of the default image are shown without
                // wrap-around padding, and imgStrList is left as it was.
                views.clear();
                LayoutInflater inflate = LayoutInflater.from(ShuangTongRealTestActivity.this);
                List<ImageView> imageViewList = new ArrayList<ImageView>();
                for (int i = 0; i < 3; i++) {
                    ImageView view = (ImageView) inflate.inflate(R.layout.view_banner, null);
                    view.setImageResource(R.mipmap.default_01);
                    imageViewList.add(view);
                }
                views.add(imageViewList.get(0));
                views.add(imageViewList.get(1));
                views.add(imageViewList.get(2));
                // 在加载数据前设置是否循环
                cycleViewPager.setCycle(true);
                cycleViewPager.setData(views, mAdCycleViewListener);
                //设置轮播
                cycleViewPager.setWheel(true);
                // 设置轮播时间
                cycleViewPager.setTime(2000);
                //隐藏圆点指示器
                cycleViewPager.hiddenIndicatorLayout();
            }
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    /**
     * @description 加载广告图
     */
    private ImageView getImageView(String image_url) {
        // Each banner image is a fresh view_banner inflation that Glide loads with full disk
        // caching and no memory cache, showing default_01 if the load fails.
        LayoutInflater inflate = LayoutInflater.from(this);
        ImageView view = (ImageView) inflate.inflate(R.layout.view_banner, null);
        RequestOptions requestOption = new RequestOptions();
        requestOption.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).error(R.mipmap.default_01);
        Glide.with(this).load(image_url).apply(requestOption).into(view);
        return view;
    }

    public void openMap() {
        // The permission request uses code 39321, and permissionSuccess acts on that same code to
        // continue to the route dialog.
        String[] mPermissionList = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        requestPermission(mPermissionList, 39321, ShuangTongRealTestActivity.this, getString(R.string.get_your_location_information));
    }

    /**
     * @description 打开第三方地图
     */
    public void openMapDialog(Activity context) {
        // Shows a bottom sheet listing only the map apps found installed. Each entry launches
        // route planning from the current location to the venue through that app's URI scheme.
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_open_map_layout, null);
        TextView dialog_gaode_map = layout.findViewById(R.id.dialog_gaode_map);
        TextView dialog_baidu_map = layout.findViewById(R.id.dialog_baidu_map);
        TextView dialog_tecent_map = layout.findViewById(R.id.dialog_tecent_map);
        // The start point is read once when the dialog opens, so every entry plans from the same
        // location.
        Location aMapLocation = gpsAmapManager.getAMapLocation();
        final double longitude = aMapLocation.getLongitude();
        final double latitude = aMapLocation.getLatitude();
        // Each entry is hidden unless its package name is among the installed packages.
        if (!isAvilible(ShuangTongRealTestActivity.this, "com.baidu.BaiduMap")) {
            dialog_baidu_map.setVisibility(View.GONE);
        } else {
            dialog_baidu_map.setVisibility(View.VISIBLE);
        }
        if (!isAvilible(ShuangTongRealTestActivity.this, "com.autonavi.minimap")) {
            dialog_gaode_map.setVisibility(View.GONE);
        } else {
            dialog_gaode_map.setVisibility(View.VISIBLE);
        }
        if (!isAvilible(ShuangTongRealTestActivity.this, "com.tencent.map")) {
            dialog_tecent_map.setVisibility(View.GONE);
        } else {
            dialog_tecent_map.setVisibility(View.VISIBLE);
        }
        dialog_gaode_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 高德路线规划
                Intent gaodeMaps = new Intent();
                gaodeMaps.setAction(Intent.ACTION_VIEW);
                gaodeMaps.addCategory(Intent.CATEGORY_DEFAULT);
                // AMap receives the venue's lat and lng unconverted and no start coordinates, only
                // the label 我的位置.
                Uri uri = Uri.parse("amapuri://route/plan/?sourceApplication="
                        + getString(R.string.app_name)
                        +"&sname=我的位置&dlat="+lat+"&dlon="+lng+"&dname="+comname+"&dev=0&t=1");
                gaodeMaps.setData(uri);
                startActivity(gaodeMaps);

            }
        });
        dialog_baidu_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 百度路线规划
                double startLat = GPSPositionUtil.gcj02_To_Bd09(latitude, longitude).getWgLat();
                double startLon = GPSPositionUtil.gcj02_To_Bd09(latitude, longitude).getWgLon();
                double endLat = GPSPositionUtil.gcj02_To_Bd09(lat, lng).getWgLat();
                double endLon = GPSPositionUtil.gcj02_To_Bd09(lat, lng).getWgLon();
                Intent baiduMaps = new Intent();
                baiduMaps.setData(Uri.parse("baidumap://map/direction?origin=name:我的位置|latlng:" + startLat + "," + startLon + "&destination=name:" + comname + "|latlng:" + endLat + "," + endLon + "&mode=transit&sy=3&index=0&target=1"));
                startActivity(baiduMaps);
            }
        });
        dialog_tecent_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 腾讯路线规划
                Intent tencentMaps = new Intent();

                // Tencent receives the start and end points as lat,lng pairs, with the venue name
                // as the destination label.
                tencentMaps.setData(Uri.parse("qqmap://map/routeplan?type=bus&from=我的位置&fromcoord="
                        + latitude + "," + longitude + "&to=" + comname + "&tocoord="
                        + lat + "," + lng + "&policy=1&referer="
                        + getString(R.string.app_name) + ""));
                startActivity(tencentMaps);
            }
        });
        dialog.setContentView(layout);
        Window dialogWindow = dialog.getWindow();
        // The dialog is anchored at the bottom, and after show() its width is set to the display
        // width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.show();
        //获取屏幕尺寸
        Display d = getWindowManager().getDefaultDisplay();
        // 获取Dialog的窗体
        Window window = dialog.getWindow();
        // 设置dialog宽满屏
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = d.getWidth();
        window.setAttributes(lp);
    }

    /**
     * 检测地图应用是否安装
     */
    private boolean isAvilible(Context context, String packageName) {
        // Collects the package name of every installed package and checks whether the given name
        // is among them. A null package list gives false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<>();// 用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            case 39321:
                // When none of the three map packages is installed, a tip dialog asks the user to
                // install one; otherwise the route dialog opens.
                if (!(isAvilible(ShuangTongRealTestActivity.this, "com.baidu.BaiduMap")) && !(isAvilible(ShuangTongRealTestActivity.this, "com.autonavi.minimap")) && !(isAvilible(ShuangTongRealTestActivity.this, "com.tencent.map"))) {
                    showDiTuDialog("请安装第三方地图工具方可导航，如：百度地图、高德地图、腾讯地图");
                } else {
                    openMapDialog(this);
                }
                break;
        }
    }

    public void showDiTuDialog(String dStr) {
        // A one-button notice whose only action dismisses it.
        final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        View view = getLayoutInflater().inflate(R.layout.dialog_tuikuan_tips_layout, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(dStr);
        view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * @description 考场特色标签适配器
     */
    public class TraitReviewsPicAdapter extends BaseAdapter {

        private Context mContext;
        private String[] dataList;
        /**
         * This background array and featureTextColor below each hold 36 entries: a six-entry
         * sequence repeated six times. Tag i therefore takes the style at position i % 6 of that
         * sequence, for every position the arrays cover.
         */
        private int[] featureBg = new int[]{R.drawable.corners_orange14_white_5dp, R.drawable.corners_yellow01_white_5dp, R.drawable.corners_colorprimary_white_5dp,
                R.drawable.corners_green23_white_5dp, R.drawable.corners_blue01_white_5dp, R.drawable.corners_purple01_white_5dp,
                R.drawable.corners_orange14_white_5dp, R.drawable.corners_yellow01_white_5dp, R.drawable.corners_colorprimary_white_5dp,
                R.drawable.corners_green23_white_5dp, R.drawable.corners_blue01_white_5dp, R.drawable.corners_purple01_white_5dp,
                R.drawable.corners_orange14_white_5dp, R.drawable.corners_yellow01_white_5dp, R.drawable.corners_colorprimary_white_5dp,
                R.drawable.corners_green23_white_5dp, R.drawable.corners_blue01_white_5dp, R.drawable.corners_purple01_white_5dp,
                R.drawable.corners_orange14_white_5dp, R.drawable.corners_yellow01_white_5dp, R.drawable.corners_colorprimary_white_5dp,
                R.drawable.corners_green23_white_5dp, R.drawable.corners_blue01_white_5dp, R.drawable.corners_purple01_white_5dp,
                R.drawable.corners_orange14_white_5dp, R.drawable.corners_yellow01_white_5dp, R.drawable.corners_colorprimary_white_5dp,
                R.drawable.corners_green23_white_5dp, R.drawable.corners_blue01_white_5dp, R.drawable.corners_purple01_white_5dp,
                R.drawable.corners_orange14_white_5dp, R.drawable.corners_yellow01_white_5dp, R.drawable.corners_colorprimary_white_5dp,
                R.drawable.corners_green23_white_5dp, R.drawable.corners_blue01_white_5dp, R.drawable.corners_purple01_white_5dp,
        };
        /**
         * The colours are resolved through the outer activity's getResources when the adapter is
         * constructed, not on each getView call.
         */
        private int[] featureTextColor = new int[]{getResources().getColor(R.color.color_orange_14), getResources().getColor(R.color.color_yellow_01), getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.color_green_23), getResources().getColor(R.color.color_blue_01), getResources().getColor(R.color.color_purple_01),
                getResources().getColor(R.color.color_orange_14), getResources().getColor(R.color.color_yellow_01), getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.color_green_23), getResources().getColor(R.color.color_blue_01), getResources().getColor(R.color.color_purple_01),
                getResources().getColor(R.color.color_orange_14), getResources().getColor(R.color.color_yellow_01), getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.color_green_23), getResources().getColor(R.color.color_blue_01), getResources().getColor(R.color.color_purple_01),
                getResources().getColor(R.color.color_orange_14), getResources().getColor(R.color.color_yellow_01), getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.color_green_23), getResources().getColor(R.color.color_blue_01), getResources().getColor(R.color.color_purple_01),
                getResources().getColor(R.color.color_orange_14), getResources().getColor(R.color.color_yellow_01), getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.color_green_23), getResources().getColor(R.color.color_blue_01), getResources().getColor(R.color.color_purple_01),
                getResources().getColor(R.color.color_orange_14), getResources().getColor(R.color.color_yellow_01), getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.color_green_23), getResources().getColor(R.color.color_blue_01), getResources().getColor(R.color.color_purple_01),
        };

        public TraitReviewsPicAdapter(Context context, String[] dataList) {
            this.mContext = context;
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            // One grid cell for each tag string produced by the split.
            return dataList.length;
        }

        @Override
        public Object getItem(int i) {
            Object item = null;
            if (dataList != null) {
                item = dataList[i];
            }
            return item;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled view carries its holder in the tag, so findViewById runs only when a cell
            // is first inflated.
            ReveiewsHolder reveiewsHolder = null;
            if (view == null) {
                reveiewsHolder = new ReveiewsHolder();
                view = View.inflate(mContext, R.layout.features_reviews_item, null);
                reveiewsHolder.features_tv = (TextView) view.findViewById(R.id.features_tv);
                view.setTag(reveiewsHolder);
            } else {
                reveiewsHolder = (ReveiewsHolder) view.getTag();
            }
            reveiewsHolder.features_tv.setTextColor(getResources().getColor(R.color.color_grey_15));
            reveiewsHolder.features_tv.setTextColor(featureTextColor[i]);
            reveiewsHolder.features_tv.setText(dataList[i]);
            reveiewsHolder.features_tv.setBackgroundResource(featureBg[i]);
            return view;
        }

        private class ReveiewsHolder {
            public TextView features_tv;
        }
    }

    public interface OnUserAgreement {
        void dialogInnerSure();
    }

}
