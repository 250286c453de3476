/*
 * Builds a discovery screen: a ListView with a header view, a function row, a row showing the
 * first two cars, and one row for each further car. Data arrives through a chain of requests, each
 * started from the previous one's callback: banner ads, marquee news, installment image and
 * levels, home-page cars, version check, and then the welcome ad. The request callbacks write the
 * shared fields (lunbo, news, url, taoCanImg, isshow, list, carList, datas), and FoundAdapter
 * reads them on every redraw. Pull-to-refresh clears the car data, seeds the two fixed rows again
 * and restarts the chain from the banner request.
 */
package com.p244860950.yqz.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.DownLoadInstall;
import com.p244860950.myapp.utils.JsonUtil;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.myapp.view.CycleViewPager;
import com.p244860950.myapp.view.UPMarqueeView;
import com.p244860950.yqz.R;
import com.beldevex.yqz.car.CarNewDetailActivity;
import com.beldevex.yqz.car.CarTypeActivity;
import com.beldevex.yqz.car.SecondCarDetailActivity;
import com.beldevex.yqz.car.SellCarsActivity;
import com.p244860950.yqz.found.DoTheTaskActivity;
import com.p244860950.yqz.found.SignInActivity;
import com.p244860950.yqz.staging.LearningInstallmentsActivity;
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
 * Every network step refreshes the adapter itself, so the list redraws several times during one
 * load. Each redraw rebuilds the function row from whatever fields have arrived so far.
 */
public class FoundFragment extends BaseFragment {

    /**
     * Backing rows of FoundAdapter. Indices 0 and 1 are seed rows that hold only "pos"; the
     * function row and the two-car row render from other fields. Car rows from carList index 2
     * onward are combined in after them, so datas index n matches carList index n for n >= 2. For
     * example, 5 cars give datas.size() == 5: row 1 shows cars 0 and 1, and rows 2 to 4 show cars
     * 2 to 4.
     */
    private DataStore datas = new DataStore();
    /**
     * Banner ad rows from getAdlist, read by img, url, title, id, opentype and param. The store is
     * emptied at the start of each answer, so a failed load makes the function row fall back to
     * the default banner images.
     */
    private DataStore lunbo = new DataStore();
    /**
     * Marquee entries keyed by "title". On any error it holds a single row whose title is the
     * error text, so the marquee shows the message instead of news.
     */
    private DataStore news = new DataStore();
    /**
     * Home-page cars sorted by showindex. Entries 0 and 1 feed the two-car row, and the rest are
     * also copied into datas as their own rows.
     */
    private DataStore carList = new DataStore();
    /**
     * Base address for the headlines page; the stored stuid is appended to it on click. It changes
     * only when the marquee request succeeds, so it keeps its last value, or stays empty, after a
     * failure.
     */
    private String url = "";
    /**
     * Installment banner image address. It is reset to empty at the start of every answer, so any
     * failure hides the staging image.
     */
    private String taoCanImg = "";
    /**
     * Installment level rows sorted by sindex. They are serialized to JSON under key "list" and
     * passed as the "sta_levellist" extra to LearningInstallmentsActivity from three different
     * click paths.
     */
    private DataStore list = new DataStore();
    /**
     * Staging image switch from the server: only 1 shows the image. It starts at 1 and keeps its
     * previous value when the request fails.
     */
    private int isshow = 1;
    /**
     * Gates the down_payment button in the function row. It becomes true only after a successful
     * getTaoCanImg answer, and pull-to-refresh sets it back to false.
     */
    private boolean isGetTaoCanImgData = false;
    private ListView found_list;
    private FoundAdapter foundAdapter;

    private SmartRefreshLayout refreshLayout;

    /**
     * Screen width in pixels, captured in initView and used to cap the height of the default
     * banner images.
     */
    private int screenWidth = 0;

    /**
     * Inflates the layout, wires the toolbar help button to clickListener and attaches the ad
     * header. It also sets up pull-to-refresh and records the screen width. The clickListener
     * field is initialized at construction time, so it already exists when this method attaches
     * it.
     */
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) throws Exception {
        View view = inflater.inflate(R.layout.fragment_found,container,false);
        TextView toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.found);
        ImageView toolbarRightBtnImg = (ImageView) view.findViewById(R.id.toolbar_right_btn_img);
        toolbarRightBtnImg.setImageResource(R.mipmap.kefu);
        toolbarRightBtnImg.setVisibility(View.VISIBLE);
        RelativeLayout toolbarRightBtn = (RelativeLayout) view.findViewById(R.id.toolbar_right_btn);
        toolbarRightBtn.setOnClickListener(clickListener);
        toolbarRightBtn.setVisibility(View.VISIBLE);
        found_list = (ListView) view.findViewById(R.id.found_list);
        // The header is added here, before initData sets the adapter, because older Android
        // releases reject addHeaderView once a ListView has an adapter. Adapter positions passed
        // to getView do not include this header.
        View found_view = inflater.inflate(R.layout.found_ad_layout, null);
        found_list.addHeaderView(found_view);

        /***************************************下拉刷新控件*************************************************************/

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        MaterialHeader header = new MaterialHeader(getActivity());
        // Material spinner header using the primary color, with the bezier wave effect turned off.
        refreshLayout.setRefreshHeader( header.setShowBezierWave(false).setColorSchemeColors(getResources().getColor(R.color.colorPrimary)));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                try {
                    // Resetting the flag disables down_payment until new installment data arrives.
                    // Re-seeding rows 0 and 1 after the clear is required: without them getCount
                    // would be 0 and the function and two-car rows would disappear. Clearing
                    // carList hides the two-car block until getShouyeCarList answers again.
                    isGetTaoCanImgData = false;
                    datas.clear();
                    carList.clear();
                    for (int i = 0; i <2 ; i++) {
                        datas.put(i,"pos",i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    getAdlist();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The spinner is closed right after getAdlist returns, not from any request
                // callback, so it does not wait for the chain to finish.
                refreshLayout.finishRefresh();
            }
        });

        /***************************************下拉刷新控件*************************************************************/

        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics metrics=new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Taken from the default display metrics. getView later computes the default banner height
        // from this value, e.g. 1080 / 23 * 10 = 460 pixels with integer division.
        screenWidth = metrics.widthPixels;//以像素为单位
        int screenHeight=metrics.heightPixels;//以像素为单位

        return view;
    }

    /**
     * It relies on found_list having been set by initView. The two seed rows are put in first so
     * the adapter starts with a count of 2 and can draw the function row and the empty two-car row
     * before any data arrives. Then the request chain starts.
     */
    @Override
    public void initData() throws Exception {
        for (int i = 0; i <2 ; i++) {
            datas.put(i,"pos",i);
        }
        foundAdapter = new FoundAdapter(getActivity());
        found_list.setAdapter(foundAdapter);

        getAdlist();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * First link of the chain; it requests banner ads with type "0" and maxopentype "2". In the
     * callback, serverError -10, -20 and -30 and isok -1, 0 and other values each end in a toast,
     * and only isok 1 fills lunbo. An exception before the callback is caught below, and then no
     * later step of the chain starts.
     */
    private void getAdlist(){
        try {
            HttpURLConnectionParam hp = HttpURLConnectionParam.getInstance();
            DataObject DataObject = new DataObject();
            DataObject.put("type","0");
            DataObject.put("maxopentype","2");
            hp.doRequest(getActivity(),"NewsTreate","getAdlist",DataObject, new AppCallback() {
                @Override
                public void callBack(DataObject retDataObject) throws Exception {
                    lunbo.clear();
                    int serverError = retDataObject.getInt("serverError");
                    if (serverError==-10){
                        showToast(R.string.net_error_5);
                    }else if (serverError==-20){
                        showToast(R.string.net_error_1);
                    }else if (serverError==-30){
                        showToast(R.string.net_error_2);
                    }else {
                        int isok = retDataObject.getInt("isok");
                        if (isok==-1){
                            showToast(R.string.net_error_3);
                        }else if (isok==0){
                            String msg = retDataObject.getString("msg");
                            showToast(msg);
                        }else if (isok==1){
                            // lunbo is replaced by the returned store rather than filled, so the
                            // store cleared above is discarded on success.
                            lunbo = retDataObject.getDataStore("data");
                        }else {
                            showToast(R.string.net_error_4);
                        }
                    }
                    // The next request starts whatever the outcome of this one, so one failed step
                    // does not block the marquee, installment, car, version and welcome-ad loads.
                    getMarqueeData();
                    foundAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second link; it requests the marquee news with no parameters. Errors are written into news
     * as a single title row instead of a toast, so the marquee itself shows what went wrong.
     */
    private void getMarqueeData(){
        try {
            HttpURLConnectionParam hp = HttpURLConnectionParam.getInstance();
            hp.doRequest(getActivity(),"NewsTreate","ToutiaoNewsList",null, new AppCallback() {
                @Override
                public void callBack(DataObject retDataObject) throws Exception {
                    news.clear();
                    int serverError = retDataObject.getInt("serverError");
                    if (serverError==-10){
                        news.put(0,"title",getString(R.string.net_error_5));
                    }else if (serverError==-20){
                        news.put(0,"title",getString(R.string.net_error_1));
                    }else if (serverError==-30){
                        news.put(0,"title",getString(R.string.net_error_2));
                    }else {
                        int isok = retDataObject.getInt("isok");
                        if (isok==-1){
                            news.put(0,"title",getString(R.string.net_error_3));
                        }else if (isok==0){
                            String msg = retDataObject.getString("msg");
                            news.put(0,"title",msg);
                        }else if (isok==1){
                            // Only a successful answer sets the headlines base address. Every
                            // other branch leaves url as it was.
                            news = retDataObject.getDataStore("data");
                            url = retDataObject.getString("url");
                        }else {
                            news.put(0,"title",getString(R.string.net_error_4));
                        }
                    }
                    getTaoCanImg();
                    foundAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Third link; it loads the installment banner image, the isshow switch and the level list that
     * the down_payment, staging image and banner clicks send on.
     */
    private void getTaoCanImg(){
        try {
            HttpURLConnectionParam hp = HttpURLConnectionParam.getInstance();
            hp.doRequest(getActivity(),"Pay","getTaoCanImg",null, new AppCallback() {
                @Override
                public void callBack(DataObject retDataObject) throws Exception {
                    taoCanImg = "";
                    int serverError = retDataObject.getInt("serverError");
                    if (serverError==-10){
                        showToast(getString(R.string.net_error_5));
                    }else if (serverError==-20){
                        showToast(getString(R.string.net_error_1));
                    }else if (serverError==-30){
                        showToast(getString(R.string.net_error_2));
                    }else {
                        int isok = retDataObject.getInt("isok");
                        if (isok==-1){
                            showToast(getString(R.string.net_error_3));
                        }else if (isok==0){
                            String msg = retDataObject.getString("msg");
                            showToast(msg);
                        }else if (isok==1){
                            // On success the fields change together: isshow decides visibility,
                            // firstimgnew becomes the image address, list is sorted by sindex, and
                            // the flag enables the down_payment button on the next redraw.
                            isshow = retDataObject.getInt("isshow");
                            taoCanImg = retDataObject.getString("firstimgnew");
                            list = retDataObject.getDataStore("list");
                            list = list.sort("sindex");
                            isGetTaoCanImgData = true;
                        }else {
                            showToast(R.string.net_error_4);
                        }
                    }
                    getShouyeCarList();
                    foundAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fourth link; it loads the home-page cars. carList is not cleared here, so it keeps its
     * previous contents when this request fails; pull-to-refresh is what empties it.
     */
    private void getShouyeCarList(){
        try {
            HttpURLConnectionParam hp = HttpURLConnectionParam.getInstance();
            hp.doRequest(getActivity(),"Car","getShouyeCarList",null, new AppCallback() {
                @Override
                public void callBack(DataObject retDataObject) throws Exception {
                    int serverError = retDataObject.getInt("serverError");
                    if (serverError==-10){
                        showToast(getString(R.string.net_error_5));
                    }else if (serverError==-20){
                        showToast(getString(R.string.net_error_1));
                    }else if (serverError==-30){
                        showToast(getString(R.string.net_error_2));
                    }else {
                        int isok = retDataObject.getInt("isok");
                        if (isok==-1){
                            showToast(getString(R.string.net_error_3));
                        }else if (isok==0){
                            String msg = retDataObject.getString("msg");
                            showToast(msg);
                        }else if (isok==1){
                            carList = retDataObject.getDataStore("data");
                            // Sorting by showindex fixes which cars land in the two-car row:
                            // sorted entries 0 and 1 go there and the rest become separate rows.
                            carList = carList.sort("showindex");
                            DataStore dataStore2 = new DataStore();
                            // Copies only indices 2 and up. With carList.size() == 2 or less,
                            // dataStore2 stays empty and datas keeps just its two seed rows.
                            for (int i = 0; i <carList.size() ; i++) {
                                if (i>=2){
                                    dataStore2.add(carList.get(i));
                                }
                            }
                            datas.combineDatastore(dataStore2);
                        }else {
                            showToast(R.string.net_error_4);
                        }
                    }
                    getUpdateVerson();
                    foundAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fifth link; it asks for the newest "android" version and compares it with the installed
     * version code from Utils.getVersionCode. It does not notify the adapter because nothing it
     * sets is shown in the list. It always hands on to getWelcomeAdlist.
     */
    private void getUpdateVerson(){
        try {
            HttpURLConnectionParam hp = HttpURLConnectionParam.getInstance();
            DataObject DataObject = new DataObject();
            DataObject.put("type","android");
            hp.doRequest(getActivity(), "Person", "getVersion", DataObject, new AppCallback() {
                @Override
                public void callBack(DataObject retDataObject) throws Exception {
                    int serverError = retDataObject.getInt("serverError");
                    if (serverError==-10){
                        showToast(getString(R.string.net_error_5));
                    }else if (serverError==-20){
                        showToast(getString(R.string.net_error_1));
                    }else if (serverError==-30){
                        showToast(getString(R.string.net_error_2));
                    }else {
                        int isok = retDataObject.getInt("isok");
                        if (isok==-1){
                            showToast(getString(R.string.net_error_3));
                        }else if (isok==0){
                            String msg = retDataObject.getString("msg");
                            showToast(msg);
                        }else if (isok==1){
                            int version = retDataObject.getInt("version");
                            int flag = retDataObject.getInt("flag");
                            String url = retDataObject.getString("url");
                            String type = retDataObject.getString("type");
                            String updatemsg = retDataObject.getString("updatemsg");

                            // A dialog is considered only when the server version is strictly
                            // higher. Flag values other than 0 and 1 show nothing.
                            if (version>Utils.getVersionCode(getActivity())){
                                if (flag==0){ //非强制更新
                                    // The optional-update prompt is throttled by a counter stored
                                    // through IApp, which defaults to 3 so the first check shows
                                    // the dialog. Either dialog button sets it to 0. Later checks
                                    // then raise it to 1, 2 and 3 without showing anything, and
                                    // the fourth check after dismissal, at exactly 3, shows the
                                    // dialog again.
                                    int num = IApp.getIntValue("yunautoUSP","update_verson_tips_statistics",3);
                                    if (num==3){ //显示
                                        showVersonTipsDialog(getActivity(),flag,url,updatemsg,version);
                                    }else { //提升计算
                                        IApp.putIntValue("yunautoUSP","update_verson_tips_statistics",num+1);
                                    }
                                }else if (flag==1){ //强制更新
                                    // A forced update skips the counter and shows the dialog on
                                    // every check that finds a newer version.
                                    showVersonTipsDialog(getActivity(),flag,url,updatemsg,version);
                                }
                            }
                        }else {
                            showToast(R.string.net_error_4);
                        }
                    }
                    getWelcomeAdlist();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   /**
    * The context must be an Activity because its layout inflater is taken by a cast. The dialog
    * ignores back presses and outside touches, so only its buttons close it. With flag 1 the "not
    * now" button is hidden and only update_now remains.
    */
   public void showVersonTipsDialog(Context context, final int flag, final String url, final String updatemsg, final int version){
       final Dialog dialog = new Dialog(context,R.style.Translucent_NoTitle);
       View view = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_update_verson_layout, null);
       TextView content = (TextView)view.findViewById(R.id.content);
       content.setText(updatemsg);
       TextView temporarily_not_update = (TextView)view.findViewById(R.id.temporarily_not_update);
       TextView update_now = (TextView)view.findViewById(R.id.update_now);
       dialog.setContentView(view);
       dialog.setCanceledOnTouchOutside(false);
       dialog.setCancelable(false);
       dialog.show();
       if (flag==1){
           temporarily_not_update.setVisibility(View.GONE);
       }else {
           temporarily_not_update.setVisibility(View.VISIBLE);
           temporarily_not_update.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // Declining an optional update restarts the throttle count at 0, which
                   // postpones the next prompt by three checks.
                   IApp.putIntValue("yunautoUSP", "update_verson_tips_statistics", 0);
                   dialog.cancel();
               }
           });
       }
       update_now.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Only the optional update touches the counter. A forced update leaves it alone
               // because forced prompts never read it.
               if (flag == 0) {
                   IApp.putIntValue("yunautoUSP", "update_verson_tips_statistics", 0);
               }
               try {
                   // The download uses getActivity() rather than the context parameter. A failure
                   // is only printed, and the dialog still closes on the next line.
                   DownLoadInstall.checkUpdate(getActivity(), url);
               } catch (Exception e) {
                   e.printStackTrace();
               }
               dialog.cancel();
           }
       });
    }

    /**
     * Last link; it requests the welcome ad with type "3" and saves its first row through IApp. It
     * reads the data without checking serverError or isok.
     */
    private void getWelcomeAdlist(){
        try {
            HttpURLConnectionParam hp = HttpURLConnectionParam.getInstance();
            DataObject DataObject = new DataObject();
            DataObject.put("type","3");
            DataObject.put("maxopentype","2");
            hp.doRequest(getActivity(),"NewsTreate","getAdlist",DataObject, new AppCallback() {
                @Override
                public void callBack(DataObject retDataObject) throws Exception {
                    DataStore ds = retDataObject.getDataStore("data");
                    // An empty answer overwrites every stored welcome-ad value with 0 or an empty
                    // string, so an ad from an earlier run does not persist.
                    if (ds.size()==0){
                        IApp.putIntValue("yunautoUSP", "welcome_ad_id", 0);
                        IApp.putStringValue("yunautoUSP", "welcome_ad_img", "");
                        IApp.putStringValue("yunautoUSP","welcome_ad_url","");
                        IApp.putStringValue("yunautoUSP","welcome_ad_title","");
                        IApp.putStringValue("yunautoUSP","param","");
                        IApp.putIntValue("yunautoUSP","opentype",0);
                    }else {
                        // Only row 0 is used; any further rows in the answer are ignored.
                        String img = ds.getString(0,"img");
                        String url = ds.getString(0,"url");
                        String title = ds.getString(0,"title");
                        String param = ds.getString(0,"param");
                        int opentype = ds.getInt(0,"opentype");
                        IApp.putIntValue("yunautoUSP","welcome_ad_id", ds.getInt(0,"id"));
                        IApp.putStringValue("yunautoUSP","welcome_ad_img", img);
                        IApp.putStringValue("yunautoUSP","welcome_ad_url",url);
                        IApp.putStringValue("yunautoUSP","welcome_ad_title",title);
                        IApp.putStringValue("yunautoUSP","param",param);
                        IApp.putIntValue("yunautoUSP","opentype",opentype);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新广告点击次数
     */
    private void updateAdClick(int adid){
        try {
            // Sends the stored stuid (0 when none) as stuno, together with the ad id. The callback
            // ignores the response, so a failed count has no visible effect. The only caller is a
            // banner click with opentype 0 and a non-empty url.
            HttpURLConnectionParam hp =  HttpURLConnectionParam.getInstance();
            DataObject data = new DataObject();
            data.put("stuno",IApp.getIntValue("yunautoUSP","stuid",0));
            data.put("id",adid);
            hp.doRequest(getActivity(), "NewsTreate", "updateAdClick", data, new AppCallback() {
                @Override
                public void callBack(DataObject retDataObject) throws Exception {
                    Log.e("","");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the toolbar button and the function-row views, and dispatched on the clicked
     * view's id. Ids not listed do nothing.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.toolbar_right_btn:
                    Utils.showCallDialog(getActivity(),"0123 4567890",getString(R.string.call_tip),getString(R.string.call_todo));
                    break;
                case R.id.daily_check:
                    Intent signIntent = new Intent(getActivity(),SignInActivity.class);
                    startActivity(signIntent);
                    break;
                case R.id.do_task:
                    Intent doTaskIntent = new Intent(getActivity(),DoTheTaskActivity.class);
                    startActivity(doTaskIntent);
                    break;
                case R.id.buy_car: //买车
                    Intent carTypeIntent = new Intent(getActivity(),CarTypeActivity.class);
                    // Position 0 is passed to CarTypeActivity; the same extra is used by the "more
                    // cars" link in the car rows.
                    carTypeIntent.putExtra("position",0);
                    startActivity(carTypeIntent);
                    break;
                case R.id.sell_cars:
                    Intent toSellCarsIntent = new Intent(getActivity(),SellCarsActivity.class);
                    startActivity(toSellCarsIntent);
                    break;
                case R.id.down_payment:
                    try {
                        // down_payment is made clickable only after isGetTaoCanImgData is true, so
                        // list has been loaded and sorted by the time it is serialized here.
                        Intent fenqiIntent = new Intent(getActivity(),LearningInstallmentsActivity.class);
                        DataObject dataObject = new DataObject();
                        dataObject.put("list",list);
                        fenqiIntent.putExtra("sta_levellist", JsonUtil.toJson(dataObject));
                        startActivity(fenqiIntent);
                    } catch (AppException e) {
                        e.printStackTrace();

                    }
                    break;
            }
        }
    };

    //opentype(0:网页;1:分期列表;2:车源详细)
    private class FoundAdapter extends BaseAdapter {

        /**
         * Adapter over datas with three row kinds: row 0 is the function row with banner, marquee
         * and staging image, row 1 shows the first two cars of carList, and each later row shows
         * one car from datas.
         */
        private LayoutInflater inflater;
        private Context context;
        /**
         * getItemViewType returns only 0, 1 or 2, so every returned type stays below this count as
         * ListView requires.
         */
        final int viewTypeCount = 4;

        public FoundAdapter(Context context) {
            super();
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            // At least 2 after seeding, plus one for each car past the second.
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
        public int getViewTypeCount() {
            return viewTypeCount;
        }

        /**
         * Position 0 gives type 0 and position 1 gives type 1, and every position from 2 up gives
         * type 2; position 7, for example, gives 2. Because types differ, ListView passes getView
         * only a recycled view of the same type.
         */
        @Override
        public int getItemViewType(int position) {
            if (position>=2){
                return 2;
            }
            return position;
        }

        /**
         * Types 0 and 1 inflate a new view on every call and ignore convertView, so their contents
         * always come from the current fields. Only type 2 reuses views through
         * SecondCarListViewHolder.
         */
        @Override
        public View getView(int position,View convertView,ViewGroup parent) {
            int viewType = getItemViewType(position);
            final int pos = position;
            View view ;
            if (viewType==0){ //功能
                view = inflater.inflate(R.layout.found_function_layout,null);
                view.findViewById(R.id.daily_check).setOnClickListener(clickListener);
                view.findViewById(R.id.do_task).setOnClickListener(clickListener);
                view.findViewById(R.id.buy_car).setOnClickListener(clickListener);
                view.findViewById(R.id.sell_cars).setOnClickListener(clickListener);
                // The listener is set before setClickable because setOnClickListener makes a view
                // clickable. Calling setClickable(false) afterwards is what keeps down_payment
                // inert until the installment data has loaded.
                LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.down_payment);
                linearLayout.setOnClickListener(clickListener);
                if (isGetTaoCanImgData){
                    linearLayout.setClickable(true);
                }else {
                    linearLayout.setClickable(false);
                }
                // 1.获取控件
                List<View> views = new ArrayList<View>();
                UPMarqueeView upview1 = (UPMarqueeView) view.findViewById(R.id.upview1);
                {
                    views.clear();
                    // Each marquee page shows two news titles, so i advances by 2. With 5 entries
                    // the pages start at i = 0, 2 and 4. The last page has no second title, so its
                    // second label and rl2 are hidden. Only the first three pages get label texts;
                    // later pages keep the layout's own labels. An empty news store gives no
                    // pages.
                    for (int i = 0; i < news.size(); i += 2) {
                        // 3.1添加每个view.xml
                        final LinearLayout moreView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_view, null);
                        TextView tv1 = (TextView) moreView.findViewById(R.id.tv1);
                        TextView tv2 = (TextView) moreView.findViewById(R.id.tv2);
                        TextView title_tv1 = (TextView) moreView.findViewById(R.id.title_tv1);
                        TextView title_tv2 = (TextView) moreView.findViewById(R.id.title_tv2);
                        if (i == 0) {
                            title_tv1.setText(R.string.latest);
                            title_tv2.setText(R.string.hot);
                        } else if (i == 2) {
                            title_tv1.setText(R.string.headlines);
                            title_tv2.setText(R.string.consulting);
                        } else if (i == 4) {
                            title_tv1.setText(R.string.news);
                            title_tv2.setText(R.string.watch_for);
                        }
                        try {
                            tv1.setText(news.getString(i, "title"));
                            if (news.size()> (i+1)) {
                                tv2.setText(news.getString(i + 1, "title"));
                            }else {
                                title_tv2.setVisibility(View.GONE);
                                moreView.findViewById(R.id.rl2).setVisibility(View.GONE);
                            }
                        } catch (AppException e) {
                            e.printStackTrace();
                        }

                        // 3.2添加每个view
                        views.add(moreView);
                    }
                    upview1.setViews(views);
                }
                // Opens the headlines page at url followed by the stored stuid. Before a
                // successful marquee load url is empty, so only the id is passed.
                view.findViewById(R.id.headlines).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) { //渠道最新资讯
                        Intent wvIntent = new Intent(getActivity(),WebViewActivity.class);
                        wvIntent.putExtra("wv_type",1);
                        wvIntent.putExtra("title",getString(R.string.chifeng_headlines));
                        wvIntent.putExtra("url",url+ IApp.getIntValue("yunautoUSP","stuid",0));
                        startActivity(wvIntent);
                    }
                });

                ImageView staging_img = (ImageView) view.findViewById(R.id.staging_img);
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // Integer division happens first: a 1080 pixel wide display gives 1080 / 36 = 30,
                // and 30 * 10 = 300 pixels for both the maximum and the minimum height.
                int widthPixels = wm.getDefaultDisplay().getWidth()/36;
                int width = widthPixels*10;//控制width
                staging_img.setMaxHeight(width);
                staging_img.setMinimumHeight(width);
                // The image appears only when an address was loaded and isshow is 1; any other
                // combination hides it. Glide caches it on disk and in memory and shows default_04
                // while loading or on error.
                if (!TextUtils.isEmpty(taoCanImg)&&taoCanImg.length()>0){
                    if (isshow==1) {
                        staging_img.setVisibility(View.VISIBLE);
                        RequestOptions options = new RequestOptions();
                        options.diskCacheStrategy( DiskCacheStrategy.ALL ).skipMemoryCache( false ).placeholder( R.mipmap.default_04 ).error( R.mipmap.default_04 );
                        Glide.with(getActivity()).load(taoCanImg).apply( options ).into(staging_img);
                        staging_img.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Intent fenqiIntent = new Intent(getActivity(),LearningInstallmentsActivity.class);
                                    DataObject dataObject = new DataObject();
                                    dataObject.put("list",list);
                                    fenqiIntent.putExtra("sta_levellist", JsonUtil.toJson(dataObject));
                                    startActivity(fenqiIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else {
                        staging_img.setVisibility(View.GONE);
                    }
                }else {
                    staging_img.setVisibility(View.GONE);
                }

                // The banner pager is looked up through the child fragment manager on every redraw
                // of row 0. The click listener below uses this reference, so it must stay
                // effectively final.
                CycleViewPager cycleViewPager = (CycleViewPager) getChildFragmentManager().findFragmentById(R.id.cycleViewPager);
                final List<ImageView> views2 = new ArrayList<ImageView>();
                CycleViewPager.ImageCycleViewListener listener = new CycleViewPager.ImageCycleViewListener(){
                    @Override
                    public void onImageClick(int position) {
                        // Clicks are handled only while the pager is cycling. Positions are
                        // shifted by one because the image list starts with an extra copy of the
                        // last ad. For example, with 3 ads the pages are [ad2, ad0, ad1, ad2,
                        // ad0], so a click on pager position 2 opens lunbo row 1.
                        if (cycleViewPager.isCycle()){
                            try {
                                // opentype 0 opens a web page, 1 opens the installment list, and 2
                                // opens a car detail. Any other value does nothing.
                                int opentype = lunbo.getInt(position - 1,"opentype");
                                if (opentype==0){//网页
                                    String url = lunbo.getString(position-1,"url");
                                    // An empty url means no page and no click count. Otherwise the
                                    // click is counted on the server before the page opens.
                                    if (!TextUtils.isEmpty(url)&&url.length()>0){
                                        updateAdClick(lunbo.getInt(position-1,"id"));
                                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                        intent.putExtra("wv_type",1);
                                        intent.putExtra("title",lunbo.getString(position-1,"title"));
                                        intent.putExtra("url",url);
                                        startActivity(intent);
                                    }
                                }else if (opentype==1){ //分期列表
                                    // The installment screen opens only when levels have been
                                    // loaded, because it needs the serialized level list.
                                    if (list!=null&&list.size()>0){
                                        Intent fenqiIntent = new Intent(getActivity(),LearningInstallmentsActivity.class);
                                        DataObject dataObject = new DataObject();
                                        dataObject.put("list",list);
                                        fenqiIntent.putExtra("sta_levellist", JsonUtil.toJson(dataObject));
                                        startActivity(fenqiIntent);
                                    }
                                }else if (opentype==2){ //车源详细
                                    String param = lunbo.getString(position-1,"param");
                                    if (!TextUtils.isEmpty(param)&&param.length()>0){
                                        // param must be JSON holding cartype and id. cartype "1"
                                        // opens new-car detail and "2" opens second-car detail. id
                                        // goes through Integer.valueOf, so a bad JSON or a
                                        // non-numeric id ends in the catch below and nothing
                                        // opens.
                                        JSONObject retJsonObject = new JSONObject(param);
                                        String cartype = retJsonObject.getString("cartype");
                                        String id = retJsonObject.getString("id");
                                        if ("1".equals(cartype)){//新车
                                            Intent intent = new Intent(getActivity(), CarNewDetailActivity.class);
                                            intent.putExtra("id",Integer.valueOf(id));
                                            startActivity(intent);
                                        }else  if ("2".equals(cartype)){ //二手车
                                            Intent intent = new Intent(getActivity(), SecondCarDetailActivity.class);
                                            intent.putExtra("id",Integer.valueOf(id));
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

                try {
                    // With no ads, three copies of default_01 are shown. Their maximum height is
                    // screenWidth / 23 * 10 pixels, e.g. 460 pixels on a 1080 pixel wide display.
                    if (lunbo==null||lunbo.rowCount()<=0){ //无广告数据时显示默认图
                        views2.clear();
                        List<ImageView> showImageViews = new ArrayList<ImageView>();
                        for (int i = 0; i < 3; i++) {
                            ImageView inflate = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.view_banner, null);
                            inflate.setImageResource(R.mipmap.default_01);
                            inflate.setMaxHeight(screenWidth/23*10);
                            showImageViews.add(inflate);
                        }
                        View view0 = showImageViews.get(0);
                        View view1 = showImageViews.get(1);
                        View view2 = showImageViews.get(2);

                        views2.add((ImageView) view0);
                        views2.add((ImageView) view1);
                        views2.add((ImageView) view2);
                        cycleViewPager.setCycle(true);
                        cycleViewPager.setData(views2,listener);
                        cycleViewPager.setWheel(true);
                        cycleViewPager.setTime(2000);
                        cycleViewPager.setIndicatorCenter();
                    }else {
                        views2.clear();
                        // The pager gets the last ad first, then every ad in order, then the first
                        // ad again, giving lunbo.rowCount() + 2 images. With 2 ads the sequence is
                        // [ad1, ad0, ad1, ad0]. The click listener subtracts 1 because of this
                        // leading copy.
                        views2.add(getImageView(lunbo.getString(lunbo.rowCount() - 1, "img")));
                        for (int i = 0; i < lunbo.rowCount(); i++) {
                            views2.add(getImageView(lunbo.getString(i, "img")));
                        }
                        views2.add(getImageView(lunbo.getString(0, "img"))); //为图片添加资源
                        cycleViewPager.setCycle(true);
                        cycleViewPager.setData(views2,listener);
                        cycleViewPager.setWheel(true);
                        cycleViewPager.setTime(2000);
                        cycleViewPager.setIndicatorCenter();
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }else if (viewType==1){ //车源
                // Two-car row; it is built from carList indices 0 and 1 and hidden as a whole when
                // carList is empty.
                view = inflater.inflate(R.layout.found_headlines_layout,null);
                ImageView car_img = (ImageView)view.findViewById(R.id.car_img);
                ImageView xinche = (ImageView)view.findViewById(R.id.xinche);
                TextView new_car_title = (TextView)view.findViewById(R.id.new_car_title);
                TextView new_car_region = (TextView)view.findViewById(R.id.new_car_region);
                TextView new_car_price = (TextView)view.findViewById(R.id.new_car_price);
                TextView new_car_down_payment = (TextView)view.findViewById(R.id.new_car_down_payment);
                ImageView car_type_01 = (ImageView)view.findViewById(R.id.car_type_01);

                ImageView car_img_01 = (ImageView)view.findViewById(R.id.car_img_01);
                ImageView xinche_01 = (ImageView)view.findViewById(R.id.xinche_01);
                TextView new_car_title_01 = (TextView)view.findViewById(R.id.new_car_title_01);
                TextView new_car_region_01 = (TextView)view.findViewById(R.id.new_car_region_01);
                TextView new_car_price_01 = (TextView)view.findViewById(R.id.new_car_price_01);
                TextView new_car_down_payment_01 = (TextView)view.findViewById(R.id.new_car_down_payment_01);
                ImageView car_type_02 = (ImageView)view.findViewById(R.id.car_type_02);

                RelativeLayout car_rl_01 = (RelativeLayout)view.findViewById(R.id.car_rl_01);
                RelativeLayout car_rl = (RelativeLayout)view.findViewById(R.id.car_rl);
                LinearLayout car_list_ll = (LinearLayout)view.findViewById(R.id.car_list_ll);

                if (carList.size()>0){
                    car_list_ll.setVisibility(View.VISIBLE);
                    try {
                        // 汽车一
                        {
                            DecimalFormat fnum = new DecimalFormat("0.0");
                            final int id = carList.getInt(0,"id");
                            final String type = carList.getString(0,"type");
                            new_car_title.setText(carList.getString(0,"carname"));
                            new_car_region.setText(carList.getString(0,"des"));
                            // Prices are divided by 10000 and printed with one decimal, then the
                            // unit string is added. A price of 123456 gives 12.3456, shown as
                            // "12.3", and a down payment of 35000 shows as "3.5".
                            new_car_price.setText(fnum.format(carList.getInt(0,"price")/10000.f)+getString(R.string.wan));
                            int shoufu = carList.getInt(0,"shoufu");
                            new_car_down_payment.setText(getString(R.string.first_payment)+fnum.format(shoufu/10000.f)+getString(R.string.wan));
                            // The type badge changes only for "old" and "new"; other values leave
                            // the layout's default image.
                            if ("old".equals(type)){
                                car_type_01.setImageResource(R.mipmap.old_car);
                            }else if ("new".equals(type)){
                                car_type_01.setImageResource(R.mipmap.new_car);
                            }
                            RequestOptions options = new RequestOptions();
                            options.diskCacheStrategy( DiskCacheStrategy.ALL ).skipMemoryCache( false ).placeholder( R.mipmap.default_03 ).dontAnimate().error( R.mipmap.default_03 );
                            Glide.with(getActivity()).load(carList.getString(0,"img")).apply( options ).into(car_img);
                            // renzheng 1 and 2 select two different certification badges; any
                            // other value hides the badge.
                            int renzheng = carList.getInt(0,"renzheng");
                            if (renzheng==1){ // 认证标识
                                xinche.setVisibility(View.VISIBLE);
                                xinche.setImageResource(R.mipmap.lifeng);
                            }else if (renzheng==2){
                                xinche.setVisibility(View.VISIBLE);
                                xinche.setImageResource(R.mipmap.zhengdao);
                            }else {
                                xinche.setVisibility(View.GONE);
                            }

                            // The car id and type are captured in final locals so the click opens
                            // the car this row was built with, even if carList is replaced later.
                            car_rl.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = null;
                                    if ("old".equals(type)){//二手车
                                        intent = new Intent(getActivity(), SecondCarDetailActivity.class);
                                    }else if ("new".equals(type)){ //新车
                                        intent = new Intent(getActivity(), CarNewDetailActivity.class);
                                    }
                                    intent.putExtra("id",id);
                                    startActivity(intent);
                                }
                            });
                        }
                        //汽车二
                        {
                            DecimalFormat fnum = new DecimalFormat("0.0");
                            final int id = carList.getInt(1,"id");
                            final String type = carList.getString(1,"type");
                            new_car_title_01.setText(carList.getString(1,"carname"));
                            new_car_region_01.setText(carList.getString(1,"des"));
                            new_car_price_01.setText(fnum.format(carList.getInt(1,"price")/10000.f)+getString(R.string.wan));
                            int shoufu = carList.getInt(1,"shoufu");
                            new_car_down_payment_01.setText(getString(R.string.first_payment)+fnum.format(shoufu/10000.f)+getString(R.string.wan));
                            if ("old".equals(type)){
                                car_type_02.setImageResource(R.mipmap.old_car);
                            }else if ("new".equals(type)){
                                car_type_02.setImageResource(R.mipmap.new_car);
                            }
                            RequestOptions options = new RequestOptions();
                            options.diskCacheStrategy( DiskCacheStrategy.ALL ).skipMemoryCache( false ).placeholder( R.mipmap.default_03 ).dontAnimate().error( R.mipmap.default_03 );
                            Glide.with(getActivity()).load(carList.getString(1,"img")).apply( options ).into(car_img_01);
                            car_rl_01.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Unlike the first car, the intent defaults to second-car
                                    // detail here, so a type other than "old" or "new" still opens
                                    // SecondCarDetailActivity.
                                    Intent intent = new Intent(getActivity(), SecondCarDetailActivity.class);
                                    if ("old".equals(type)){//二手车
                                        intent = new Intent(getActivity(), SecondCarDetailActivity.class);
                                    }else if ("new".equals(type)){ //新车
                                        intent = new Intent(getActivity(), CarNewDetailActivity.class);
                                    }
                                    intent.putExtra("id",id);
                                    startActivity(intent);
                                }
                            });
                            int renzheng = carList.getInt(1,"renzheng");
                            if (renzheng==1){ // 认证标识
                                xinche_01.setVisibility(View.VISIBLE);
                                xinche_01.setImageResource(R.mipmap.lifeng);
                            }else if (renzheng==2){
                                xinche_01.setVisibility(View.VISIBLE);
                                xinche_01.setImageResource(R.mipmap.zhengdao);
                            }else {
                                xinche_01.setVisibility(View.GONE);
                            }
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                    }

                }else {
                    car_list_ll.setVisibility(View.GONE);
                }
            }else {  //车源
                SecondCarListViewHolder holder;
                // A new holder caches the view lookups once and is stored in the view's tag. A
                // recycled view reuses its holder, so each bind below must set every part that
                // varies between rows.
                if (convertView==null){
                    holder = new SecondCarListViewHolder();
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.second_car_conditions_layout, null);
                    holder.carImg = (ImageView)view.findViewById(R.id.second_car_img);
                    holder.certImg = (ImageView)view.findViewById(R.id.second_car_ershou);
                    holder.titleText = (TextView)view.findViewById(R.id.second_car_title);
                    holder.regionText = (TextView)view.findViewById(R.id.second_car_region);
                    holder.priceText = (TextView)view.findViewById(R.id.second_car_price);
                    holder.downPaymentText = (TextView)view.findViewById(R.id.second_car_down_payment);
                    holder.moreCarText = (TextView)view.findViewById(R.id.more_car);
                    holder.carTypeImg = (ImageView)view.findViewById(R.id.car_type);
                    holder.detailLayout = (RelativeLayout)view.findViewById(R.id.car_detail_rl);
                    view.setTag(holder);
                }else {
                    view = convertView;
                    holder = (SecondCarListViewHolder)convertView.getTag();
                }

               if (position>=2) {
                   try {
                       DecimalFormat fnum = new DecimalFormat("0.0");
                       // Rows from position 2 read their car directly from datas, whose indices
                       // from 2 up line up with carList after getShouyeCarList.
                       String carname = datas.getString(position, "carname");
                       final int id = datas.getInt(position, "id");
                       String des = datas.getString(position, "des");
                       int price = datas.getInt(position, "price");
                       int shoufu = datas.getInt(position, "shoufu");
                       String img = datas.getString(position, "img");
                       final String type = datas.getString(position, "type");
                       int showindex = datas.getInt(position, "showindex");
                       holder.titleText.setText(carname);
                       holder.regionText.setText(des);
                       holder.priceText.setText(fnum.format(price / 10000.f) + getString(R.string.wan));
                       holder.downPaymentText.setText(getString(R.string.first_payment) + fnum.format(shoufu / 10000.f) + getString(R.string.wan));
                       // The certification badge applies only to "old" cars. "new" cars hide it,
                       // so a recycled view does not keep a badge from an earlier row.
                       if ("old".equals(type)) {
                           holder.carTypeImg.setImageResource(R.mipmap.old_car);
                           int renzheng = datas.getInt(pos,"renzheng");
                           if (renzheng==1){ // 认证标识
                               holder.certImg.setVisibility(View.VISIBLE);
                               holder.certImg.setImageResource(R.mipmap.lifeng);
                           }else if (renzheng==2){
                               holder.certImg.setVisibility(View.VISIBLE);
                               holder.certImg.setImageResource(R.mipmap.zhengdao);
                           }else {
                               holder.certImg.setVisibility(View.GONE);
                           }
                       } else if ("new".equals(type)) {
                           holder.carTypeImg.setImageResource(R.mipmap.new_car);
                           holder.certImg.setVisibility(View.GONE);
                       }
                       RequestOptions options = new RequestOptions();
                       options.diskCacheStrategy( DiskCacheStrategy.ALL ).skipMemoryCache( false ).placeholder( R.mipmap.default_03 ).dontAnimate().error( R.mipmap.default_03 );
                       Glide.with(getActivity()).load(img).apply( options ).into(holder.carImg);
                       // The listener is replaced on every bind so a recycled view opens the car
                       // of its current position, not of the row it was first built for.
                       holder.detailLayout.setOnClickListener(new OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               Intent intent = null;
                               if ("old".equals(type)){ //二手车
                                   intent = new Intent(getActivity(), SecondCarDetailActivity.class);
                               }else if ("new".equals(type)){ //新车
                                   intent = new Intent(getActivity(), CarNewDetailActivity.class);
                               }
                               assert intent != null;
                               intent.putExtra("id",id);
                               startActivity(intent);
                           }
                       });
                   } catch (AppException e) {
                       e.printStackTrace();
                   }
                   // The "more cars" link shows only under the last row. The else branch hides it
                   // again when a recycled last-row view is reused for another position.
                   if (position==datas.size()-1){
                       holder.moreCarText.setVisibility(View.VISIBLE);
                       holder.moreCarText.setOnClickListener(new OnClickListener() {
                           @Override
                           public void onClick(View view) {
                               Intent carTypeIntent = new Intent(getActivity(),CarTypeActivity.class);
                               carTypeIntent.putExtra("position",0);
                               startActivity(carTypeIntent);
                           }
                       });
                   }else {
                       holder.moreCarText.setVisibility(View.GONE);
                   }
               }
            }
            return view;
        }
        // 给每个轮播的控件，添加图片
        private ImageView getImageView(String uri) {
            // Each banner page gets its own inflated view_banner image. Glide loads it with
            // default_05 as placeholder and error image, caching on disk and in memory without a
            // fade.
            ImageView view = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner, null);
            RequestOptions options = new RequestOptions();
            options.diskCacheStrategy( DiskCacheStrategy.ALL ).skipMemoryCache( false ).placeholder( R.mipmap.default_05 ).dontAnimate().error( R.mipmap.default_05 );
            Glide.with(getActivity()).load(uri).apply( options ).into(view);
            return view;
        }

        /**
         * Holds the view lookups of one car row so they are not repeated on every bind. It is
         * stored with setTag and read back through getTag when ListView passes in a recycled view.
         */
        class SecondCarListViewHolder{
            ImageView carImg;
            ImageView certImg;
            TextView titleText;
            TextView regionText;
            TextView priceText;
            TextView downPaymentText;
            TextView moreCarText;
            ImageView carTypeImg;
            RelativeLayout detailLayout;
        }
    }

}
