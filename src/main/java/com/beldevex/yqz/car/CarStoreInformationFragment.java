/*
 * Loads a store's details for the store screen, shows them, and handles adding the store to
 * favourites and routing to it in an external map app. getCompanyInfo sends the seller id given to
 * setSallerId and, on success, fills this fragment's views and several views owned by the host
 * CarStoreActivity. It also stores the phone, licence image, name, coordinates and favourite flag
 * that later clicks, the favourite toggle and the map dialog read. All three requests check
 * serverError first and then isok, showing a toast and stopping on any error value. Opening a map
 * goes through a permission request whose granted callback checks for an installed map app before
 * showing a chooser dialog.
 */
package com.beldevex.yqz.car;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.application.BaseFragment;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.gaode.GPSPositionUtil;
import com.p244860950.myapp.gaode.GpsAmapManager;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.subjectlogic.DragPhotoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店信息
 */

public class CarStoreInformationFragment extends BaseFragment {

    /**
     * Host activity, cast in onAttach; the response callbacks write into its company name,
     * background image, favourite icon and favourite text views.
     */
    private CarStoreActivity carStoreActivity;
    private TextView car_store_info_insale;
    private TextView car_store_info_sold;
    private TextView car_store_info_business_hours;
    private TextView car_store_info_phone_num;
    private TextView car_store_info_content;
    private TextView car_store_info_introduction;
    private ImageView car_store_info_img;
    private LinearLayout zhizhao_ll;
    private RelativeLayout car_store_phone_rl;

    /**
     * Seller id sent as "id" in all three requests; it stays 0 unless setSallerId is called before
     * getCompanyInfo runs.
     */
    private int mSallerId;
    private String phone;
    private String zhizhao;
    /**
     * Favourite flag from the store response: collectionOrDelCar sends the add request for 0 and
     * the remove request for 1, and each confirmed request flips it.
     */
    private int mCollects;
    /**
     * Created in initData; openMapDialog reads the device's current location from it when building
     * the routes.
     */
    private GpsAmapManager gpsAmapManager;
    private String comname;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a CarStoreActivity; any other host makes this cast throw a
        // ClassCastException at attach time.
        carStoreActivity = (CarStoreActivity) context;
    }

    /**
     * Inflates the layout without a parent and binds the views the store response fills. The
     * licence image and the phone row share clickListener, which is already set here because field
     * initializers run when the fragment is constructed.
     */
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) throws Exception {
        View view = inflater.inflate(R.layout.fragment_car_store_info_layout , null);
        car_store_info_insale = (TextView) view.findViewById(R.id.car_store_info_insale);
        car_store_info_sold = (TextView) view.findViewById(R.id.car_store_info_sold);
        car_store_info_business_hours = (TextView) view.findViewById(R.id.car_store_info_business_hours);
        car_store_info_phone_num = (TextView) view.findViewById(R.id.car_store_info_phone_num);
        car_store_info_content = (TextView) view.findViewById(R.id.car_store_info_content);
        car_store_info_introduction = (TextView) view.findViewById(R.id.car_store_info_introduction);

        car_store_info_img = (ImageView) view.findViewById(R.id.car_store_info_img);
        zhizhao_ll = (LinearLayout) view.findViewById(R.id.zhizhao_ll);
        car_store_phone_rl = (RelativeLayout) view.findViewById(R.id.car_store_phone_rl);
        car_store_info_img.setOnClickListener(clickListener);
        car_store_phone_rl.setOnClickListener(clickListener);

        return view;
    }

    @Override
    public void initData() throws Exception {

        // Must exist before openMapDialog runs, since the dialog reads the device location from
        // it; the store request starts right after.
        gpsAmapManager = new GpsAmapManager(getActivity());

        //获取门店信息
        getCompanyInfo();
    }

    /**
     * Call before initData; getCompanyInfo reads mSallerId when it builds the request.
     */
    public void setSallerId(int sallerId){
        this.mSallerId = sallerId;
    }

    public void getCompanyInfo(){
        try{
            // Sends the seller id to the Car/GetCompanyInfo action. The callback writes into the
            // views bound in initView, so they must exist when the response arrives. Exceptions
            // thrown while starting the request are caught below and only printed.
            HttpURLConnectionParam http = HttpURLConnectionParam.getInstance();
            DataObject dataObject = new DataObject();
            dataObject.put("id",mSallerId);
            http.doRequest(getActivity(),"Car", "GetCompanyInfo",dataObject, new AppCallback() {
                @Override
                public void callBack(DataObject dataObject) throws Exception {
                    // Transport codes are checked before isok: -10, -20 and -30 each show their
                    // own string and stop, and any other value falls through to the isok check.
                    int serverError = dataObject.getInt("serverError");
                    if(serverError == -10)  {//网络错误
                        showToast(R.string.net_error_5);
                        return;
                    }else if(serverError == -20)  {//数据处理错误
                        showToast(R.string.net_error_1);
                        return;
                    }else if(serverError == -30)  {//网络正确处理出错
                        showToast(R.string.net_error_2);
                        return;
                    }
                    // isok -1, and any value other than 0 or 1, show fixed error strings; 0 shows
                    // the server's own msg text; only 1 reads the data.
                    int isok = dataObject.getInt("isok");
                    if (isok == -1) { //数据错误
                        showToast(R.string.net_error_3);
                        return;
                    }else if(isok == 0){ //数据有错误
                        String msg = dataObject.getString("msg");
                        showToast( msg);
                        return;
                    }else if(isok == 1){ //正确
                        /**获取数据*/
                        int id = dataObject.getInt("id");
                        String username = dataObject.getString("username");
                        // phone, zhizhao, comname, lng, lat and mCollects go into fields because
                        // the click handlers, the favourite toggle and the map dialog read them
                        // after this callback returns; the other values stay local.
                        phone = dataObject.getString("phone");
                        zhizhao = dataObject.getString("zhizhao");
                        comname = dataObject.getString("comname");
                        int renzhengid = dataObject.getInt("renzhengid");
                        String jianjie = dataObject.getString("jianjie");
                        String address = dataObject.getString("address");
                        int ozainum = dataObject.getInt("ozainum");
                        int oyishounum = dataObject.getInt("oyishounum");
                        int companytype = dataObject.getInt("companytype");
                        int nzainum = dataObject.getInt("nzainum");
                        int nyishounum = dataObject.getInt("nyishounum");
                        int shzt = dataObject.getInt("shzt");
                        lng = dataObject.getDouble("lng");
                        lat = dataObject.getDouble("lat");
                        String support = dataObject.getString("support");
                        mCollects = dataObject.getInt("collects");
                        String jobtime = dataObject.getString("jobtime");
                        String imgUrl = dataObject.getString("img");

                        // Sets the host's favourite icon and text colour from the loaded flag, so
                        // they match the request collectionOrDelCar will send next.
                        if(mCollects == 0){
                            carStoreActivity.store_collection_img.setImageResource(R.mipmap.store_shoucang_noselected);
                            carStoreActivity.store_collection_tv.setTextColor(Color.parseColor("#666666"));
                        }else {
                            carStoreActivity.store_collection_img.setImageResource(R.mipmap.store_shoucang);
                            carStoreActivity.store_collection_tv.setTextColor(Color.parseColor("#FB4F13"));
                        }

                        /**填充数据*/
                        carStoreActivity.car_store_company_name.setText(comname);
                        // Each count adds the two values the server reports, e.g. ozainum 3 and
                        // nzainum 5 show "8" in sale; the sold count is summed the same way.
                        car_store_info_insale.setText(String.valueOf(ozainum + nzainum));
                        car_store_info_sold.setText(String.valueOf(oyishounum + nyishounum));
                        car_store_info_business_hours.setText(jobtime);
                        car_store_info_phone_num.setText(phone);


                        //刷新背景
                        RequestOptions options = new RequestOptions();
                        // One option set serves both images: Glide caches them on disk and in
                        // memory, and shows default_05 while loading and on failure.
                        options.diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(false)
                                .placeholder(R.mipmap.default_05)
                                .error(R.mipmap.default_05);
                        // Loads the store image into the host activity's background view, not into
                        // this fragment.
                        Glide.with(getActivity()).load(imgUrl).apply(options).into(carStoreActivity.car_store_company_bg);
                        // The licence row is hidden when the value is empty or the literal text
                        // "null"; otherwise the image is shown here, and a tap opens the same URL
                        // full screen.
                        if(TextUtils.isEmpty(zhizhao) || zhizhao.length() <= 0 || "null".equals(zhizhao)){
                            zhizhao_ll.setVisibility(View.GONE);
                        }else {
                            zhizhao_ll.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(zhizhao).apply(options).into(car_store_info_img);
                        }
                        car_store_info_content.setText(support);
                        car_store_info_introduction.setText(jianjie);

                    }else{
                        showToast( R.string.net_error_4);
                        return;
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //点击事件
    View.OnClickListener clickListener = new View.OnClickListener() {
        // A tap on the licence image opens it in DragPhotoActivity. A tap on the phone row shows a
        // call dialog only once a non-empty phone has been loaded, so taps before the response do
        // nothing.
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.car_store_info_img: //营业执照
                    startPhotoActivity(zhizhao);
                    break;
                case R.id.car_store_phone_rl: //门店电话
                    if(!TextUtils.isEmpty(phone) && phone.length()>0){
                        Utils.showCallDialog(getActivity(),phone,getString(R.string.call_phone),getString(R.string.call));
                    }
                    break;
            }
        }
    };


    /**
     * Store coordinates filled by the GetCompanyInfo response and used as the route destination in
     * every map link; both stay 0.0 until that response succeeds.
     */
    private double lng;
    private double lat;
    /**
     * Passes the thumbnail's on-screen position and size, plus the image URL, as extras to
     * DragPhotoActivity.
     */
    private void startPhotoActivity(String imgUrl){
        Intent intent = new Intent(getActivity(), DragPhotoActivity.class);
        int[] location = new int[2];
        // getLocationOnScreen fills location with x at index 0 and y at index 1.
        car_store_info_img.getLocationOnScreen(location); //获取当前组件坐标
        intent.putExtra("left", location[0]); //传递组件坐标
        intent.putExtra("top", location[1]);
        intent.putExtra("height", car_store_info_img.getHeight()); //传递组件高度
        intent.putExtra("width", car_store_info_img.getWidth()); //传递组件宽度
        intent.putExtra("image", imgUrl);
        intent.putExtra("imagetype", 0);
        startActivity(intent);
        // Passing 0 for both resources turns off the default window transition.
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * 收藏门店或取消收藏门店
     */
    public void collectionOrDelCar(){
        // mCollects and the icon only change when the server answers isok 1. Values other than
        // 0 and 1 send nothing.
        if(mCollects == 0){
            collectionCompany();
        }else if(mCollects == 1){
            delCompanyCollection();
        }
    }

    /**
     * 收藏门店
     */
    public void collectionCompany(){
        // Same request and error handling as getCompanyInfo, but against CompanyCollection; only
        // isok 1 marks the store as a favourite and switches the host's icon and text to the
        // selected look.
        try{
            HttpURLConnectionParam http = HttpURLConnectionParam.getInstance();
            DataObject dataObject = new DataObject();
            dataObject.put("id",mSallerId);
            http.doRequest(getActivity(),"Car", "CompanyCollection", dataObject ,new AppCallback() {
                @Override
                public void callBack(DataObject dataObject) throws Exception {
                    int serverError = dataObject.getInt("serverError");
                    if(serverError == -10)  {//网络错误
                        showToast( R.string.net_error_5);
                        return;
                    }else if(serverError == -20)  {//数据处理错误
                        showToast( R.string.net_error_1);
                        return;
                    }else if(serverError == -30)  {//网络正确处理出错
                        showToast( R.string.net_error_2);
                        return;
                    }
                    int isok = dataObject.getInt("isok");
                    if (isok == -1) { //数据错误
                        showToast( R.string.net_error_3);
                        return;
                    }else if(isok == 0){ //数据有错误
                        String msg = dataObject.getString("msg");
                        showToast( msg);
                        return;
                    }else if(isok == 1){ //正确
                        showToast(getString(R.string.collection_success));
                        // Set only after the server confirms, so a failed request leaves the next
                        // toggle sending the add request again.
                        mCollects = 1;
                        carStoreActivity.store_collection_img.setImageResource(R.mipmap.store_shoucang);
                        carStoreActivity.store_collection_tv.setTextColor(Color.parseColor("#FB4F13"));
                    }else{
                        showToast( R.string.net_error_4);
                        return;
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //取消收藏门店
    public void delCompanyCollection(){
        // Mirror of collectionCompany against CompanyCollectionDel; isok 1 resets mCollects to 0
        // and restores the unselected icon and text colour.
        try{
            HttpURLConnectionParam http = HttpURLConnectionParam.getInstance();
            DataObject dataObject = new DataObject();
            dataObject.put("id",mSallerId);
            http.doRequest(getActivity(),"Car", "CompanyCollectionDel", dataObject ,new AppCallback() {
                @Override
                public void callBack(DataObject dataObject) throws Exception {
                    int serverError = dataObject.getInt("serverError");
                    if(serverError == -10)  {//网络错误
                        showToast( R.string.net_error_5);
                        return;
                    }else if(serverError == -20)  {//数据处理错误
                        showToast( R.string.net_error_1);
                        return;
                    }else if(serverError == -30)  {//网络正确处理出错
                        showToast( R.string.net_error_2);
                        return;
                    }
                    int isok = dataObject.getInt("isok");
                    if (isok == -1) { //数据错误
                        showToast( R.string.net_error_3);
                        return;
                    }else if(isok == 0){ //数据有错误
                        String msg = dataObject.getString("msg");
                        showToast( msg);
                        return;
                    }else if(isok == 1){ //正确
                        showToast( getString(R.string.del_collection_success));
                        mCollects = 0;
                        carStoreActivity.store_collection_img.setImageResource(R.mipmap.store_shoucang_noselected);
                        carStoreActivity.store_collection_tv.setTextColor(Color.parseColor("#666666"));
                    }else{
                        showToast( R.string.net_error_4);
                        return;
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 打开地图
     */
    public void openMap(){
        // Location, storage and phone-state permissions are asked for together; nothing opens
        // here, and the dialog is shown from permissionSuccess.
        String [] permissions = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE };//权限资源数组

        // 2457 is the request code permissionSuccess compares against, so both must change
        // together.
        requestPermission(permissions,2457,getActivity(),
                getString(R.string.get_your_location_information));//请求权限
    }

    /**
     * 打开地图
     */
    public void openMapDialog(Activity activity){
        //打开第三方地图
        final Dialog dialog = new Dialog(activity, R.style.Translucent_NoTitle);
        // Builds a chooser dialog with one row per map app; each row closes the dialog and starts
        // a route from the device to the store.
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.dialog_open_map_layout, null);

        TextView dialog_gaode_map = (TextView) dialog_layout.findViewById(R.id.dialog_gaode_map);
        TextView dialog_baidu_map = (TextView) dialog_layout.findViewById(R.id.dialog_baidu_map);
        TextView dialog_tecent_map = (TextView) dialog_layout.findViewById(R.id.dialog_tecent_map);
        // The device position is read once, when the dialog opens; the click handlers use these
        // captured values even if the device moves afterwards.
        Location location = gpsAmapManager.getAMapLocation();
        final double wg_lon = location.getLongitude();
        final double wg_lat = location.getLatitude();

        //判断是否存在第三方地图
        if(!isAvilible(getActivity(),"com.baidu.BaiduMap")){
            // Each row is shown only if its app's package is installed; when this is reached
            // through permissionSuccess, at least one of the three is.
            dialog_baidu_map.setVisibility(View.GONE);
        }else {
            dialog_baidu_map.setVisibility(View.VISIBLE);
        }
        if(!isAvilible(getActivity(),"com.autonavi.minimap")){
            dialog_gaode_map.setVisibility(View.GONE);
        }else {
            dialog_gaode_map.setVisibility(View.VISIBLE);
        }
        if(!isAvilible(getActivity(),"com.tencent.map")){
            dialog_tecent_map.setVisibility(View.GONE);
        }else {
            dialog_tecent_map.setVisibility(View.VISIBLE);
        }

        dialog_gaode_map.setOnClickListener(new View.OnClickListener() { //打开高德地图
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // This link names the origin only as 我的位置 and passes the raw store lat and lng,
                // with the store name as the destination.
                StringBuffer stringBuffer = new StringBuffer("amapuri://route/plan/?sourceApplication=")
                        .append(getString(R.string.app_name)).append("&")
                        .append("sname=我的位置&dlat=").append(lat)
                        .append("&dlon=").append(lng)
                        .append("&dname=").append(comname)
                        .append("&dev=0&t=1");
                intent.setData(Uri.parse(stringBuffer.toString()));
                startActivity(intent);
            }
        });

        dialog_baidu_map.setOnClickListener(new View.OnClickListener() { //打开百度地图
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //百度地图转换腾讯、高德坐标
                double bd_lat = GPSPositionUtil.gcj02_To_Bd09(wg_lat, wg_lon).getWgLat();
                double bd_lon = GPSPositionUtil.gcj02_To_Bd09(wg_lat, wg_lon).getWgLon();
                double bd_sh_lat = GPSPositionUtil.gcj02_To_Bd09(lat, lng).getWgLat();
                double bd_sh_lon = GPSPositionUtil.gcj02_To_Bd09(lat, lng).getWgLon();

                Intent intent = new Intent();
                String urlStr = "baidumap://map/direction?origin=name:我的位置|latlng:"+bd_lat+","+bd_lon+
                        "&destination=name:"+comname+"|latlng:"+bd_sh_lat+","+bd_sh_lon+
                        "&mode=transit&sy=3&index=0&target=1";
                intent.setData(Uri.parse(urlStr));
                startActivity(intent);

            }
        });

        dialog_tecent_map.setOnClickListener(new View.OnClickListener() { //打开腾讯地图
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                // This link passes the device and store positions unconverted, latitude before
                // longitude, with the app name as referer.
                String urlStr = "qqmap://map/routeplan?type=bus&from=我的位置&fromcoord="+wg_lat+","+wg_lon+
                        "&to="+comname+"&tocoord="+
                        lat+","+lng+"&policy=1&referer="+getString(R.string.app_name);
                intent.setData(Uri.parse(urlStr));
                startActivity(intent);
            }
        });

        dialog.setContentView(dialog_layout);
        dialog.show();

    }

    /**
     * Returns true only when packageName equals one of the installed package names. The full
     * installed list is read on every call, and permissionSuccess followed by openMapDialog can
     * make up to six calls in a row.
     */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks only for basic package info; a null list leaves packageNames empty, so the
        // check returns false.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);
    }

    @Override
    public void permissionSuccess(int permissionsRequestCode) {
        super.permissionSuccess(permissionsRequestCode);

        // Only the map request code is handled here; other codes reach only the base
        // implementation.
        if(permissionsRequestCode == 2457){
            // If none of the three map packages is installed, a toast asks the user to install one
            // and the dialog is not opened.
            if(!isAvilible(getActivity(),"com.baidu.BaiduMap") &&
                    !isAvilible(getActivity(),"com.autonavi.minimap")
                    && !isAvilible(getActivity(),"com.tencent.map")){
                showToast( getString(R.string.install_a_third_party_map));
                return;
            }
            //弹出对话框
            openMapDialog(getActivity());
        }
    }
}
