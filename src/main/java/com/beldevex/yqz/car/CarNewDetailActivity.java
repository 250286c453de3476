/*
 * Shows one new car's detail page and lets the user favourite it, view its photos, open the
 * favourites list and browse its model parameters. initData sizes the banner, reads the car id
 * from the intent, logs a browse record and requests the detail. The detail callback fills the
 * carousel, title, price, company list and favourite icon, and then starts the same-type request
 * that fills the recommendations. A scroll listener set in initView fades the toolbar and
 * status-bar backgrounds in as the page scrolls. Clicks go through one shared listener, and the
 * fields mCarId and isCarCollection carry state from the responses to those later clicks.
 */
package com.beldevex.yqz.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.application.BaseActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.myapp.view.CycleViewPager;
import com.p244860950.myapp.view.ListViewForScrollView;
import com.p244860950.myapp.view.MyScrollView;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.CompanyAdapter;
import com.p244860950.yqz.bottomtab.TestBottomTabBaseActivity;
import com.p244860950.yqz.subjectlogic.DragPhotoActivity;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 新车详情
 */
public class CarNewDetailActivity extends BaseActivity {

    /**
     * Carousel fragment declared in the layout, looked up in initView and filled by getAdlist once
     * the detail response arrives.
     */
    private CycleViewPager cycleViewPager;
    /**
     * Car id read from the intent extra "id", 0 when absent; it is sent with the browse, detail,
     * call-record, favourite and parameter-list requests.
     */
    private int mCarId;
    private TextView toolbar_title;
    private MyScrollView new_car_scroll;
    private TextView second_car_title;
    private TextView new_car_price;

    private ListViewForScrollView new_car_company_list;
    private LinearLayout no_company_ll;
    private RelativeLayout new_car_rl;
    private CompanyAdapter companyAdapter;

    private ImageView new_car_collection_img;
    private LinearLayout new_car_collection_ll;

    /**
     * Favourite state: -1 until the detail response sets it from "collects". collectionOrDelCar
     * acts only on 0 or 1, so a tap before the detail arrives, or when the server sends another
     * value, does nothing.
     */
    private int isCarCollection = -1;
    private LinearLayout new_car_no_recommended;
    private RecyclerView new_car_recommended_options;
    /**
     * Public so other code can reach them; setSystemBarAlpha changes the alpha of both backgrounds
     * together.
     */
    public LinearLayout status_bar_ll;
    public RelativeLayout toolBarTitleBg;

    /**
     * 卖家电话号码
     */
    private String sellerPhoneNum;

    /**
     * Set to 1 by the extra "skip_from_welcome_ad"; the back button then opens
     * TestBottomTabBaseActivity before finishing this screen.
     */
    private int skipFrom = 0;

    /**
     * Shown when the detail request starts and dismissed first thing in its callback.
     */
    private Dialog wait;

    /**
     * Inflates the layout, paints both bars opaque green, routes the toolbar buttons, favourite
     * row and configuration row to clickListener, and installs the scroll fade. It must run before
     * initData, which uses new_car_rl.
     */
    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.fragment_new_car_detail);
        status_bar_ll = findViewById(R.id.status_bar_ll);
        toolBarTitleBg = findViewById(R.id.toolbar_bg);
        // The colour is set before the alpha because setAlpha acts on the background drawable that
        // setBackgroundColor installs.
        toolBarTitleBg.setBackgroundColor(getResources().getColor(R.color.color_green_16));
        toolBarTitleBg.getBackground().setAlpha(255);
        status_bar_ll.getBackground().setAlpha(255);

        LinearLayout toolbar_left_btn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(clickListener);

        RelativeLayout right_btn = (RelativeLayout) findViewById(R.id.toolbar_right_btn);
        right_btn.setVisibility(View.VISIBLE);
        right_btn.setOnClickListener(clickListener);

        ImageView toolbar_right_btn_img = (ImageView) findViewById(R.id.toolbar_right_btn_img);
        toolbar_right_btn_img.setVisibility(View.VISIBLE);
        toolbar_right_btn_img.setImageResource(R.mipmap.shoucangliebiao);

        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.detail);
        new_car_scroll = (MyScrollView) findViewById(R.id.new_car_scroll);
        second_car_title = (TextView) findViewById(R.id.second_car_title);
        new_car_price = (TextView) findViewById(R.id.new_car_price);
        new_car_company_list = (ListViewForScrollView) findViewById(R.id.new_car_company_list);
        no_company_ll = (LinearLayout) findViewById(R.id.no_company_ll);
        new_car_rl = (RelativeLayout) findViewById(R.id.new_car_rl);
        new_car_collection_img = (ImageView) findViewById(R.id.new_car_collection_img);
        new_car_collection_ll = (LinearLayout) findViewById(R.id.new_car_collection_ll);
        new_car_collection_ll.setOnClickListener(clickListener);
        View new_car_configuration = findViewById(R.id.new_car_configuration);
        new_car_configuration.setOnClickListener(clickListener);
        new_car_no_recommended = (LinearLayout) findViewById(R.id.new_car_no_recommended);

        new_car_recommended_options = (RecyclerView) findViewById(R.id.new_car_recommended_options);
        // With nested scrolling off, the recommendation list moves with the outer MyScrollView and
        // does not scroll by itself.
        new_car_recommended_options.setLayoutManager(new LinearLayoutManager(this));
        new_car_recommended_options.setNestedScrollingEnabled(false);
        new_car_recommended_options.setFocusable(false);

        cycleViewPager = (CycleViewPager) getSupportFragmentManager().findFragmentById(R.id.new_car_cycleViewPager);
        // fitSystemBar may recolour and resize status_bar_ll; the alpha of 0 applied after it
        // makes both bars start transparent over the banner.
        fitSystemBar();
        setSystemBarAlpha(0);

        new_car_scroll.setScrollViewListener(new MyScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY) {
                // Maps scroll offset to bar opacity. At y 0 the title hides and alpha is 0;
                // between 1 and 359 alpha rises linearly; from 360 it is 255. A negative y matches
                // no branch and leaves the bars as they were.
                if (y == 0) {
                    toolbar_title.setVisibility(View.GONE);
                    setSystemBarAlpha(0);
                } else if (y < 360 && y > 0) {

                    // The title appears only from 10 px on, so a tiny scroll does not show it over
                    // an almost clear bar.
                    if (y >= 10) {
                        toolbar_title.setVisibility(View.VISIBLE);
                    } else {
                        toolbar_title.setVisibility(View.GONE);
                    }
                    // Float division keeps the fraction, where int division would give 0. Example:
                    // y = 180 gives offset 0.5 and alpha 120; y = 359 gives 239, then 360 jumps to
                    // 255.
                    float offset = new Float(y) / new Float(360);
                    int alpha = (int) (offset * 240);
                    setSystemBarAlpha(alpha);
                } else if (y >= 360) {
                    setSystemBarAlpha(255);
                }
            }
        });
    }

    /**
     * Sets the banner height from the screen width, reads the intent extras, then sends the
     * browse-record and detail requests. The detail request needs mCarId, so the extras are read
     * before it.
     */
    @Override
    public void initData() throws Exception {
        WindowManager wm = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Banner height is three quarters of the width, multiplied before dividing so int math
        // keeps precision: 1080 px wide gives 1080 * 720 / 960 = 810.
        int imageViewHeight = width * 720 / 960;

        ViewGroup.LayoutParams layoutParams = new_car_rl.getLayoutParams();
        layoutParams.height = imageViewHeight;
        new_car_rl.setLayoutParams(layoutParams);

        getIntent();
        // Both extras default to 0, so a missing id is sent to the server as 0.
        mCarId = getIntent().getIntExtra("id", 0);
        skipFrom = getIntent().getIntExtra("skip_from_welcome_ad", 0);

        // 添加浏览记录
        addBrowseRecord();

        // 获取新车详情
        getNewCarDetail();
    }

    /**
     * 设置系统栏
     */
    private void fitSystemBar() {
        // Applies only on KitKat or later and only when a status-bar height was found. It sets the
        // translucent-status flag so content draws under the status bar, and sizes status_bar_ll
        // to the bar height so it fills that strip with its own colour.
        int barHeight = getSystemBarHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && barHeight > 0) {
            //透明状态栏
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attributes);
            status_bar_ll.getLayoutParams().height = barHeight;
            status_bar_ll.setBackgroundColor(getResources().getColor(R.color.color_green_16));
        }
    }

    /**
     * 获取状态栏高度
     */
    public int getSystemBarHeight() {
        //获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform dimen "status_bar_height" does not exist, so 0
        // is returned and fitSystemBar skips its work.
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Only the top is clamped: values above 255 become 255, others pass through and are truncated
     * to int for both backgrounds.
     */
    public void setSystemBarAlpha(float alpha) {
        if (alpha >= 255) {
            alpha = 255;
        }
        toolBarTitleBg.getBackground().setAlpha((int) alpha);
        status_bar_ll.getBackground().setAlpha((int) alpha);
    }

    /**
     * 浏览记录
     */
    private void addBrowseRecord() {
        // Sends the browse record without waiting for it; the callback ignores the response and
        // any exception is only printed.
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject parameters = new DataObject();
            parameters.put("id", mCarId);
            parameters.put("cartype", 1);// 0二手车 1新车

            // Uses the "Car" service with the "AddBrowseRecord" action, sending the car id and
            // cartype 1.
            httpURLConnectionParam.doRequest(this, "Car", "AddBrowseRecord", parameters, new AppCallback() {
                @Override
                public void callBack(DataObject returnValue) throws Exception {
                    Log.e("", "");
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 获取轮播广告
     */
    private void getAdlist(DataStore dataStore) {
        // views feeds the pager; photoUrls is the list handed to the photo viewer when a banner is
        // tapped.
        final List<ImageView> views = new ArrayList<>();
        final List<String> photoUrls = new ArrayList<>();

        // 点击
        CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
            @Override
            public void onImageClick(int position) {
                // The pager's position is reduced by one before it is used as the index into
                // photoUrls.
                startPhotoActivity(photoUrls, new_car_rl, position - 1);
            }
        };

        try {
            // With images, views gets one extra copy at each end: the last image first, then all
            // images in order, then the first. URLs A, B, C give views C, A, B, C, A, while
            // photoUrls holds only A, B, C.
            if (dataStore != null && dataStore.rowCount() > 0) {
                views.clear();
                views.add(getImageView(dataStore.getString(dataStore.rowCount() - 1, "url")));
                for (int i = 0; i < dataStore.rowCount(); i++) {
                    views.add(getImageView(dataStore.getString(i, "url")));

                    photoUrls.add(dataStore.getString(i, "url"));
                }

                views.add(getImageView(dataStore.getString(0, "url")));

                // 定时循环
                cycleViewPager.setCycle(true);

                // 设置点击事件监听器
                cycleViewPager.setData(views, mAdCycleViewListener);

                // 无限循环
                cycleViewPager.setWheel(true);

                // 轮播间隔
                cycleViewPager.setTime(2000);

                // 隐藏轮播点指示器
                cycleViewPager.hiddenIndicatorLayout();
            } else {
                // With a null or empty store, three banners show the default image and photoUrls
                // stays empty, so a tap opens the viewer with an empty list.
                views.clear();

                List<ImageView> mAdImageViews = new ArrayList<ImageView>();

                // 填充队列
                for (int i = 0; i < 3; i++) {
                    ImageView view = (ImageView) LayoutInflater.from(this).inflate(R.layout.view_banner, null);
                    view.setImageResource(R.mipmap.default_06);
                    mAdImageViews.add(view);
                }

                views.add(mAdImageViews.get(0));
                views.add(mAdImageViews.get(1));
                views.add(mAdImageViews.get(2));
                // 定时循环
                cycleViewPager.setCycle(true);

                // 设置点击事件监听器
                cycleViewPager.setData(views, mAdCycleViewListener);

                // 无限循环
                cycleViewPager.setWheel(true);

                // 轮播间隔
                cycleViewPager.setTime(2000);

                // 隐藏轮播点指示器
                cycleViewPager.hiddenIndicatorLayout();
            }

        } catch (AppException e) {
            // A failed read of a URL row ends here, before any pager setup, so the carousel stays
            // empty.
            e.printStackTrace();
        }
    }

    /**
     * Opens DragPhotoActivity with the on-screen position and size of the given view, the image
     * type, the URL list and the start position.
     */
    private void startPhotoActivity(List<String> photoList, View view, int position){
        Intent intent = new Intent(this, DragPhotoActivity.class);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        intent.putExtra("left", location[0]);
        intent.putExtra("top", location[1]);
        intent.putExtra("height", view.getHeight());
        intent.putExtra("width", view.getWidth());
        intent.putExtra("imagetype", 0);
        // The cast is valid because the list passed in here is an ArrayList, which implements
        // Serializable.
        intent.putExtra("imagelist", (Serializable) photoList);
        intent.putExtra("position",position);
        // overridePendingTransition must follow startActivity to replace that transition; (0, 0)
        // turns it off.
        startActivity(intent);
        //不设置Activity的切换动画
        overridePendingTransition(0, 0);
    }

    /**
     * 获取新车详情
     */
    public void getNewCarDetail() {
        // The wait dialog opens before the request and is closed at the top of the callback, so
        // every response branch closes it.
        wait = Utils.showWaitDialog(CarNewDetailActivity.this);
        wait.show();

        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject parameters = new DataObject();
            parameters.put("id", mCarId);

            httpURLConnectionParam.doRequest(this, "Car", "GetNewCarDetail", parameters, new AppCallback() {
                @Override
                public void callBack(DataObject returnValue) throws Exception {
                    wait.dismiss();

                    // Each response is checked in the same order here and in the other callbacks.
                    // The serverError values -10, -20 and -30 each show their own string;
                    // otherwise isok -1 shows a string, 0 shows the server's msg, 1 is success,
                    // and any other value shows a generic string.
                    int serverError = returnValue.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = returnValue.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = returnValue.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            // 获取轮播广告
                            DataStore imagesDataStore = returnValue.getDataStore("images");
                            getAdlist(imagesDataStore);

                            int id = returnValue.getInt("id");
                            getNewCarSameType(id);

                            String price = returnValue.getString("price");
                            String carname = returnValue.getString("carname");
                            String comname = returnValue.getString("comname");
                            String address = returnValue.getString("address");
                            String jianjie = returnValue.getString("jianjie");
                            // Stored for later screen use; showCallDialog takes its number as an
                            // argument.
                            sellerPhoneNum = returnValue.getString("phone");
                            isCarCollection = returnValue.getInt("collects");
                            // 0 shows the plain icon; every other value, including one that
                            // collectionOrDelCar will not toggle, shows the selected icon.
                            if(isCarCollection == 0){
                                new_car_collection_img.setImageResource(R.mipmap.shoucang);
                            } else {
                                new_car_collection_img.setImageResource(R.mipmap.shoucang_selected);
                            }

                            second_car_title.setText(carname);
                            DecimalFormat decimalFormat = new DecimalFormat("0.00");
                            // The price string is shown as received, after the guide-price label.
                            new_car_price.setText("指导价：¥" + price);

                            DataStore new_car_companys = returnValue.getDataStore("coms");
                            // The empty-company notice shows when "coms" is null or has no rows,
                            // but the adapter is still built with that store and the car id.
                            if(new_car_companys != null && new_car_companys.rowCount() > 0){
                                no_company_ll.setVisibility(View.GONE);
                            }else {
                                no_company_ll.setVisibility(View.VISIBLE);
                            }

                            companyAdapter = new CompanyAdapter(CarNewDetailActivity.this,new_car_companys,mCarId);
                            new_car_company_list.setAdapter(companyAdapter);
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates a banner ImageView with no parent and loads the URL through Glide into it
     * asynchronously. Disk caching is on for all data, the memory cache is on, the same default
     * image serves as placeholder and error image, and animation is off.
     */
    private ImageView getImageView(String imageUrl) {
        ImageView view = (ImageView) LayoutInflater.from(this).inflate(R.layout.view_banner, null);
        // 显示网络图片
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .placeholder(R.mipmap.default_06)
                .dontAnimate().error(R.mipmap.default_06);
        Glide.with(CarNewDetailActivity.this).load(imageUrl).apply(options).into(view);
        return view;
    }

    /**
     * One listener serves every clickable view set up in initView and branches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_btn:
                    // When the screen was opened from the welcome ad, the main tab activity starts
                    // first, so finishing this screen lands there.
                    if (skipFrom == 1) {
                        Intent mainIntent = new Intent(CarNewDetailActivity.this, TestBottomTabBaseActivity.class);
                        startActivity(mainIntent);
                    }
                    finish();
                    break;
                case R.id.new_car_configuration:
                    showCarTypeParameter();
                    break;
                case R.id.new_car_collection_ll:
                    // Adds or removes the favourite according to isCarCollection.
                    collectionOrDelCar();// 0没收藏 1收藏
                    break;

                // 收藏列表
                case R.id.toolbar_right_btn:
                    // Opens the favourites list filtered to cartype 1, the same type this screen
                    // sends.
                    Intent intent = new Intent(CarNewDetailActivity.this, CollectionCarListActivity.class);
                    intent.putExtra("cartype", 1);// 0二手车 1新车
                    startActivity(intent);
                    break;

                default:
            }
        }
    };

    /**
     * 仿IOS打电话Dialog
     */
    public void showCallDialog(final Activity context, final String phoneNum, String name, String sure) {
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);

        LayoutInflater inflater = context.getLayoutInflater();
        View loginView = inflater.inflate(R.layout.dialog_call_layout, null);
        TextView call_name_tv = (TextView) loginView.findViewById(R.id.dialog_call_title);
        call_name_tv.setText(name);
        TextView call_number_tv = (TextView) loginView.findViewById(R.id.content);
        call_number_tv.setText(phoneNum);
        TextView finish_btn = (TextView) loginView.findViewById(R.id.finish_button);
        TextView ok_btn = (TextView) loginView.findViewById(R.id.ok_button);
        ok_btn.setText(sure);

        finish_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 添加拨打记录
                 */
                addCallRecord();

                dialog.dismiss();
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user; the number is appended to "tel:" unescaped.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phoneNum));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        dialog.setContentView(loginView);
        dialog.show();
    }

    /**
     * 添加拨打记录
     */
    public void addCallRecord() {
        // Sends the call record without waiting; the response is ignored and exceptions are only
        // printed. Unlike the other requests, the id goes under the key "carid".
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject parameters = new DataObject();
            parameters.put("carid", mCarId);
            parameters.put("cartype", 1);// 0二手车 1新车

            httpURLConnectionParam.doRequest(this, "Car", "AddCallRecord", parameters, new AppCallback() {
                @Override
                public void callBack(DataObject returnValue) throws Exception {
                    Log.e("", "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The flag flips as soon as the request is sent, while the icon changes only in the success
     * callback. If the request fails, the next tap still acts on the flipped flag.
     */
    public void collectionOrDelCar() {
        if (isCarCollection == 0) {
            collectionCar();
            isCarCollection = 1;
        } else if (isCarCollection == 1) {
            delCollectionCar();
            isCarCollection = 0;
        }
    }

    /**
     * 收藏车
     */
    public void collectionCar(){
        // Adds the favourite. On isok 1 it shows a success toast and the selected icon; other
        // outcomes follow the shared error checks and leave the icon as it was.
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject parameters = new DataObject();
            parameters.put("id", mCarId);
            parameters.put("cartype", 1);

            httpURLConnectionParam.doRequest(this, "Car", "CarCollection", parameters, new AppCallback() {
                @Override
                public void callBack(DataObject returnValue) throws Exception {
                    int serverError = returnValue.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = returnValue.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = returnValue.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            showToast(getString(R.string.collection_success));
                            new_car_collection_img.setImageResource(R.mipmap.shoucang_selected);
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 取消收藏
     */
    public void delCollectionCar(){
        // Removes the favourite with the same parameters as collectionCar. On isok 1 it shows a
        // success toast and restores the plain icon.
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject parameters = new DataObject();
            parameters.put("id", mCarId);
            parameters.put("cartype", 1);

            httpURLConnectionParam.doRequest(this, "Car", "CarCollectionDel", parameters, new AppCallback() {
                @Override
                public void callBack(DataObject returnValue) throws Exception {
                    int serverError = returnValue.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = returnValue.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = returnValue.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            showToast(getString(R.string.del_collection_success));
                            new_car_collection_img.setImageResource(R.mipmap.shoucang);
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取同类型新车
     */
    public void getNewCarSameType(int id){
        // Takes the id from the detail response instead of mCarId. On success with rows it shows
        // the recommendation list with a new NewCarRecommendedListAdapter and hides the empty
        // notice; with no rows it does the reverse.
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject parameters = new DataObject();
            parameters.put("id", id);

            httpURLConnectionParam.doRequest(this, "Car", "GetNewCarSameType", parameters, new AppCallback() {
                @Override
                public void callBack(DataObject returnValue) throws Exception {
                    int serverError = returnValue.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = returnValue.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = returnValue.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            DataStore dataStore = returnValue.getDataStore("data");

                            if(dataStore != null && dataStore.rowCount() > 0){
                                new_car_recommended_options.setVisibility(View.VISIBLE);
                                new_car_no_recommended.setVisibility(View.GONE);

                                NewCarRecommendedListAdapter adapter = new NewCarRecommendedListAdapter(CarNewDetailActivity.this,dataStore);
                                new_car_recommended_options.setAdapter(adapter);

                            } else {
                                new_car_recommended_options.setVisibility(View.GONE);
                                new_car_no_recommended.setVisibility(View.VISIBLE);
                            }
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 车型参数
     */
    private void showCarTypeParameter() {
        // The dialog and its list are built and the parameter request is sent before the dialog is
        // shown. The adapter is attached whenever the response arrives, which may be after the
        // dialog is already open.
        final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_cartype_parameter, null);
        LinearLayout parameter_close = (LinearLayout) layout.findViewById(R.id.cartype_parameter_close);
        ListView cartype_parameter_list = (ListView)layout.findViewById(R.id.cartype_parameter_listview);

        getNewCarTypeList(cartype_parameter_list,dialog);

        parameter_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * 获取同车型参数
     */
    private void getNewCarTypeList(final ListView listView, final Dialog dialog){

        // On success it binds the "data" rows to the dialog's list. Tapping a row opens
        // NewCarParameterActivity with that row's "carid" and closes the dialog.
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject parameters = new DataObject();
            parameters.put("id", mCarId);

            httpURLConnectionParam.doRequest(this, "Car", "GetNewCarTypeList", parameters, new AppCallback() {
                @Override
                public void callBack(DataObject returnValue) throws Exception {
                    int serverError = returnValue.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = returnValue.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = returnValue.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            // Final so the item-click listener can capture it; the clicked
                            // position indexes the same store the adapter shows.
                            final DataStore dataStore = returnValue.getDataStore("data");

                            CarTypeParameterAdapter carTypeParameterAdapter = new CarTypeParameterAdapter(dataStore);
                            listView.setAdapter(carTypeParameterAdapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        int carId = dataStore.getInt(position,"carid");
                                        Intent intent = new Intent(CarNewDetailActivity.this,NewCarParameterActivity.class);
                                        intent.putExtra("id",carId);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }catch (AppException e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adapts a DataStore to the parameter ListView, one row per entry, showing its "carname" and
     * "zhidao" values.
     */
    private class CarTypeParameterAdapter extends BaseAdapter {
        private DataStore dataStore = new DataStore();

        /**
         * Replaces the empty store created by the field initializer, so the store passed in is
         * what getCount and getView read.
         */
        private CarTypeParameterAdapter(DataStore data) {
            dataStore = data;
        }

        public int getCount() {
            // The row count comes from size() of the store passed to the constructor.
            return dataStore.size();
        }

        public Object getItem(int position) {
            return dataStore.get(position);
        }

        public long getItemId(int position) {
            // Rows have no ids of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CarTypeParameterViewHolder holder;
            // View-holder reuse: a new row is inflated and tagged with its holder only when
            // convertView is null; recycled rows take their holder from the tag and skip
            // findViewById.
            if (convertView == null) {
                holder = new CarTypeParameterViewHolder();
                convertView = LayoutInflater.from(CarNewDetailActivity.this).inflate(R.layout.layout_cartype_item, null);
                holder.carNameView = (TextView) convertView.findViewById(R.id.car_name);
                holder.carPriceView = (TextView) convertView.findViewById(R.id.car_price);
                holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.cartype_item_detail);
                convertView.setTag(holder);
            } else {
                holder = (CarTypeParameterViewHolder) convertView.getTag();
            }

            String carname;
            String price;
            int carId;

            // If a read throws AppException, the row keeps whatever text the recycled view already
            // had.
            try {
                carId = dataStore.getInt(position,"carid");
                carname = dataStore.getString(position,"carname");
                price = dataStore.getString(position,"zhidao");

                holder.carNameView.setText(carname);
                holder.carPriceView.setText("指导价："+price);
            } catch (AppException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches a row's child views so getView can reach them from the tag.
         */
        class CarTypeParameterViewHolder {
            TextView carNameView;
            TextView carPriceView;
            LinearLayout detailLayout;
        }
    }

}
