/*
 * Shows a user's profile page: a list header with avatar, nickname, level, title, counts and cover
 * image, above a paged list of that user's circle posts. initData reads the target user from the
 * intent and decides whether the page belongs to the signed-in user. It then calls getStuQuanInfo,
 * which sends the page number to the server, appends the returned rows to the DataStore the
 * adapter reads, and refills the header; the load-more listener repeats that call. Follow and
 * unfollow go through uploadAndCancelZan, which flips isgz when the server confirms. On one's own
 * page, tapping the cover opens a camera or album choice, and onActivityResult shrinks,
 * Base64-encodes and uploads the picked image through saveFMImg. Scrolling fades the toolbar and
 * status-bar backgrounds in over the first 250 pixels.
 */
package com.p244860950.yqz.circleoffriends;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.PictureMediaScannerConnection;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnCallbackListener;
import com.luck.picture.lib.manager.PictureCacheManager;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.p244860950.im.ui.ChatActivity;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.imagewatcher.ImageWatcher;
import com.p244860950.myapp.imagewatcher.MessageVerticalPicturesLayout;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.GlideCacheEngine;
import com.p244860950.myapp.utils.GlideEngine;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.PersonalCircleDetailsAdapter;
import com.p244860950.yqz.setting.ModifyPersonalInfoActivity;
import com.p244860950.yqz.subjectlogic.DragPhotoActivity;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the image watcher's long-press listener and as the thumbnail-click callback
 * registered on the adapter, so picture taps in list rows reach the watcher held here.
 */
public class PersonalCircleDetailsActivity extends BaseActivity implements ImageWatcher.OnPictureLongPressListener, MessageVerticalPicturesLayout.Callback{

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private LinearLayout nothing;
    private ImageWatcher vImageWatcher;

    /**
     * Null until the first successful page response creates it; refreshData and the load-more path
     * both check or reuse this single instance.
     */
    private PersonalCircleDetailsAdapter personalCircleDetailsAdapter;

    /**
     * Every header widget below lives inside headerView rather than the activity layout, so it is
     * looked up through headerView.
     */
    private View headerView;
    private TextView violating_the_rules;
    private CircleImageView headimg;
    private TextView attention_to_tv;
    private TextView nickname_tv;
    private ImageView level_img;
    private TextView vgname_tv;
    private TextView circle_num;
    private TextView attention_num;
    private TextView fans_num;
    private TextView chat_tv;
    private ImageView circle_bg;

    /**
     * Read from the intent extra gzstuid, 0 when absent. It is the target of follow and unfollow
     * calls, and it is compared with the stored stuid to detect one's own page.
     */
    private int gzstuid = 0;//被关注的人

    /**
     * Strip above the toolbar that fitSystemBar sizes to the status-bar height; setSystemBarAlpha
     * fades it together with the toolbar.
     */
    private LinearLayout supper_status_bar_ll;

    private RelativeLayout toolBarTitleBg;

    /**
     * One DataStore for the whole page: each loaded page is appended into it, and the adapter is
     * built over this same object, so appends and removals appear after notifyDataSetChanged.
     */
    private DataStore datas = new DataStore();
    /**
     * Non-null only while the empty-page placeholder is attached as an extra list header; it is
     * kept so the placeholder is added once and can be removed when rows arrive.
     */
    private View nothingHeader;
    /**
     * Zero-based page number sent with each request and advanced in the response handler, so the
     * next load-more asks for the following page.
     */
    private int curpage = 0;
    /**
     * May be switched to true in initData when the target id equals the signed-in user's id. It
     * gates the cover change, the follow and fans lists, and which id is sent with the page
     * request.
     */
    private boolean isMineCircle;//判断是否为我的圈子

    private String gzNickname = "";//被关注人的昵称
    /**
     * Starts at 1 and is replaced by the server's isgz value. In the click handler, 0 follows
     * directly, 1 asks to confirm an unfollow, and any other value makes the follow button do
     * nothing.
     */
    private int isgz = 1;//关注状态

    /**
     * These three start from saved preferences in initData and are overwritten from the server's
     * stuinfo row; the chat intent and the avatar viewer read whatever is current.
     */
    private int stusex = 0;
    private String headimgUrl = "";
    private String nickname = "";
    private int level = 0;
    /**
     * Cover image URL from the latest page response, forwarded to the review screen; null until a
     * response arrives.
     */
    private String fengmianimg;

    /**
     * Picker result list; it is passed back into the picker as preselected data and emptied after
     * a successful cover upload.
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    /**
     * Builds the layout, the list header and the scroll listener. initData relies on the header
     * views created here, so this must run first.
     */
    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_personal_circle_details);

        findViewById(R.id.toolbar_left_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.toolbar_left_btn).setOnClickListener(viewClickListener);

        toolBarTitleBg = (RelativeLayout) findViewById(R.id.toolbar_bg);//此布局可以设置背景色
        // Same colour that fitSystemBar gives the status-bar strip, so the two fade as one bar.
        toolBarTitleBg.setBackgroundColor(getResources().getColor(R.color.color_green_16));

        supper_status_bar_ll = (LinearLayout) findViewById(R.id.supper_status_bar_ll);

        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.listView);
        // Load-more footer; with auto load-more on, reaching the end of the list starts a load,
        // which the listener registered in initData handles.
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的操作
        refreshLayout.setEnableAutoLoadMore(true);
        nothing = (LinearLayout) findViewById(R.id.nothing);

        //生成listview的头
        headerView = LayoutInflater.from(this).inflate(R.layout.personal_circle_head_new_layout,null);
        violating_the_rules = (TextView) headerView.findViewById(R.id.violating_the_rules);//违规
        attention_to_tv = (TextView) headerView.findViewById(R.id.attention_to_tv);//关注
        nickname_tv = (TextView) headerView.findViewById(R.id.nickname);//用户名
        headimg = (CircleImageView) headerView.findViewById(R.id.headimg);//头像
        headimg.setOnClickListener(viewClickListener);
        chat_tv = (TextView) headerView.findViewById(R.id.chat_tv);//聊天
        chat_tv.setOnClickListener(viewClickListener);
        level_img = (ImageView) headerView.findViewById(R.id.level_img);//等级
        circle_bg = (ImageView) headerView.findViewById(R.id.circle_bg);//背景图
        circle_bg.setOnClickListener(viewClickListener);
        circle_num = (TextView) headerView.findViewById(R.id.circle_num);//圈子数
        attention_num = (TextView) headerView.findViewById(R.id.attention_num);//关注人数
        attention_num.setOnClickListener(viewClickListener);
        fans_num = (TextView) headerView.findViewById(R.id.fans_num);//粉丝
        fans_num.setOnClickListener(viewClickListener);
        vgname_tv = (TextView) headerView.findViewById(R.id.vgname_tv);//职称

        // Added before the adapter is set in getStuQuanInfo, so the header sits at list position 0
        // above every post.
        listView.addHeaderView(headerView);

        // Both callbacks map the list offset to toolbar alpha the same way: 0 stays transparent, 1
        // to 249 is used as the alpha directly, and 250 or more is fully opaque. For example, an
        // offset of 120 gives alpha 120, and 400 gives 255. A negative offset matches no branch
        // and leaves the alpha as it was.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int scrollY = getScrollY();
                if (scrollY>0&&scrollY<250){
                    setSystemBarAlpha(scrollY);
                }else if (scrollY==0){
                    setSystemBarAlpha(0);
                }else if (scrollY>=250){
                    setSystemBarAlpha(255);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int scrollY = getScrollY();
                if (scrollY>0&&scrollY<250){
                    setSystemBarAlpha(scrollY);
                }else if (scrollY==0){
                    setSystemBarAlpha(0);
                }else if (scrollY>=250){
                    setSystemBarAlpha(255);
                }
            }
        });
        // fitSystemBar gives the status-bar strip the background colour that setSystemBarAlpha
        // then fades.
        fitSystemBar();//启用沉浸式状态栏

        // Starts both backgrounds fully transparent to match an unscrolled list.
        setSystemBarAlpha(0);
    }

    /**
     * 获取listview 垂直滚动的距离
     * @return scrollY 负值为向下滑动的距离
     */
    public int getScrollY(){
        // Returns 0 before the list has laid out any child, which the scroll listener maps to a
        // transparent toolbar.
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        // The offset is the part of the first visible child pushed above the top (-getTop) plus
        // the rows above it, each counted at this child's height. Example: first visible position
        // 2, child height 200 and top -50 give 50 + 400 = 450.
        int scrollY = -c.getTop() + firstVisiblePosition * c.getHeight();
        return scrollY;
    }

    /**
     * Reads the target from the intent, sets the own-page or other-page header state, requests
     * page 0, then registers load-more and builds the image watcher.
     */
    @Override
    protected void initData() throws Exception {
        // isminecircle and gzstuid default to false and 0; gzNickname is null when absent and
        // becomes the toolbar title for another user's page.
        isMineCircle = getIntent().getBooleanExtra("isminecircle",false);
        level = getIntent().getIntExtra("level",0);
        gzstuid = getIntent().getIntExtra("gzstuid",0);
        gzNickname = getIntent().getStringExtra("gzNickname");

        // Fallback profile values from the yunautoUSP preferences, shown until the first response
        // replaces them.
        stusex = IApp.getIntValue("yunautoUSP","stusex",0);
        headimgUrl = IApp.getStringValue("yunautoUSP","headimg","");
        nickname = IApp.getStringValue("yunautoUSP","nickname","");

        // Own page flagged by the caller: the violations entry is shown and wired, while chat, the
        // circle count and the follow button are hidden.
        if (isMineCircle){
            ((TextView)findViewById(R.id.toolbar_title)).setText(R.string.my_home_page);

            violating_the_rules.setVisibility(View.VISIBLE);
            violating_the_rules.setOnClickListener(viewClickListener);

            circle_num.setVisibility(View.GONE);

            chat_tv.setVisibility(View.GONE);
            circle_num.setVisibility(View.GONE);
            attention_to_tv.setVisibility(View.GONE);
        }else{
            // A caller that did not set the flag but passes the signed-in user's own id still gets
            // the own-page layout, and isMineCircle is corrected for later requests.
            if (gzstuid == IApp.getIntValue("yunautoUSP","stuid",0)){
                //自己去看自己的圈子
                isMineCircle = true;

                ((TextView)findViewById(R.id.toolbar_title)).setText(R.string.my_home_page);

                violating_the_rules.setVisibility(View.VISIBLE);
                violating_the_rules.setOnClickListener(viewClickListener);

                chat_tv.setVisibility(View.GONE);
                circle_num.setVisibility(View.GONE);
                attention_to_tv.setVisibility(View.GONE);
            }else{
                isMineCircle = false;

                ((TextView)findViewById(R.id.toolbar_title)).setText(gzNickname);

                violating_the_rules.setVisibility(View.GONE);

                // The follow button starts with the follow label; the first response corrects it
                // from isgz.
                attention_to_tv.setText(R.string.pay_attention_to);//设置关注按钮
                attention_to_tv.setOnClickListener(viewClickListener);

                chat_tv.setVisibility(View.GONE);

                circle_num.setVisibility(View.VISIBLE);
                attention_to_tv.setVisibility(View.VISIBLE);
            }
            // The level icon from the intent is set only in this branch; each response sets it
            // again from the server's level.
            level_img.setImageResource(Utils.getLevel(level));
        }
        // The first request runs with curpage 0; the load-more listener below reuses the same
        // method for later pages.
        getStuQuanInfo();

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                //页面上拉加载时间
                getStuQuanInfo();
            }
        });

        // The watcher is created last, so onBackPressed and onThumbPictureClick need initData to
        // have finished before they are used.
        vImageWatcher = ImageWatcher.Helper.with(this)
                .setTranslucentStatus(0) // 如果不是透明状态栏, 你需要给ImageWatcher标记 一个偏移值, 以修正点击ImageView查看的启动动画的Y轴起点的不正确
                .setErrorImageRes(R.mipmap.error_picture) // 配置error图标 如果不介意使用lib自带的图标, 并不一定要调用这个API
                .setOnPictureLongPressListener(this)
                .setLoader(new ImageWatcher.Loader() {
                    @Override
                    public void load(Context context, String url, final ImageWatcher.LoadCallback lc) {
                        // Glide loads the URL as a Bitmap, and each of the three target callbacks
                        // is handed straight to the watcher's LoadCallback.
                        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                lc.onResourceReady(resource);
                            }

                            @Override
                            public void onLoadStarted(@Nullable Drawable placeholder) {
                                lc.onLoadStarted(placeholder);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                lc.onLoadFailed(errorDrawable);
                            }
                        });
                    }
                })
                .create();

    }

    public void refreshData(int position){
        // position indexes the rows in datas, not list positions that count headers. The guard
        // skips the call before the adapter exists or while the store is empty.
        if (datas.size()>0&&personalCircleDetailsAdapter!=null){
            datas.remove(position);
            personalCircleDetailsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests one page of posts plus profile data through the StuQuan service's getStuQuanInfoN
     * action. The callback checks serverError first: -10, -20 and -30 each show a network message.
     * It then checks isok: -1 and unknown values show an error, 0 shows the server's message, and
     * 1 applies the data.
     */
    public void getStuQuanInfo(){
        try {
            HttpURLConnectionParam instance = HttpURLConnectionParam.getInstance();

            DataObject jsonData = new DataObject();
            // On one's own page the stored stuid is sent instead of gzstuid, which may still be 0
            // when the caller only set isminecircle.
            if (isMineCircle){
                //我的圈子
                jsonData.put("gzstuid",IApp.getIntValue("yunautoUSP","stuid",0));
            }else{
                //别人的圈子
                jsonData.put("gzstuid",gzstuid);
            }
            jsonData.put("curpage",curpage);
            instance.doRequest(this, "StuQuan", "getStuQuanInfoN", jsonData, new AppCallback() {
                @Override
                public void callBack(DataObject jsonData) throws Exception {
                    int serverError = jsonData.getInt("serverError");

                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = jsonData.getInt("isok");
                        if(isok == -1){
                            showToast(R.string.net_error_3);
                        } else if(isok == 0){
                            String msg = jsonData.getString("msg");
                            showToast(msg);
                        }else if(isok == 1){
                            DataStore quanlist = jsonData.getDataStore("quanlist");
                            // Rows are appended, not replaced, so each load-more grows the list
                            // the adapter already shows.
                            datas.combineDatastore(quanlist);

                            // An empty first page adds the placeholder header once and leaves
                            // curpage at 0, so the next load-more asks for page 0 again. Any other
                            // result removes the placeholder and advances curpage. Example:
                            // curpage 0 with 8 rows returned becomes 1, and a later page with 0
                            // rows still moves curpage on by one.
                            if (curpage==0&&datas.size()==0){
                                if (nothingHeader==null){
                                    nothingHeader = LayoutInflater.from(PersonalCircleDetailsActivity.this).inflate(R.layout.nothing_publish_layout,null);
                                    listView.addHeaderView(nothingHeader);
                                }
                            }else{
                                if (nothingHeader!=null){
                                    listView.removeHeaderView(nothingHeader);
                                    nothingHeader = null;
                                }
                                curpage++;
                            }

                            DataStore stuinfo = jsonData.getDataStore("stuinfo");

                            // The cover is reloaded on every page response, load-more pages
                            // included; a failed load shows the bg image.
                            fengmianimg = jsonData.getString("fengmianimg");//封面图
                            Glide.with(PersonalCircleDetailsActivity.this)
                                    .load(fengmianimg)
                                    .apply(new RequestOptions()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .skipMemoryCache(true)//禁用内存缓存
                                            .error(R.mipmap.bg))
                                    .into(circle_bg);

                            // Profile fields come from the first stuinfo row; when stuinfo is
                            // missing or empty, the header keeps its current values.
                            if (stuinfo!=null&&stuinfo.rowCount()>0){
                                // Only 0 and 1 change the follow label; any other value is stored
                                // but leaves the text as it was.
                                isgz = stuinfo.getInt(0,"isgz");//关注状态
                                if (isgz==0){
                                    //没有关注
                                    attention_to_tv.setText(R.string.pay_attention_to);
                                }else if (isgz==1){
                                    //已关注
                                    attention_to_tv.setText(R.string.has_been_focused_on);
                                }

                                stusex = stuinfo.getInt(0,"stusex");//性别
                                headimgUrl = stuinfo.getString(0,"img");//头像
                                nickname = stuinfo.getString(0,"nickname");//昵称
                                String vgname = stuinfo.getString(0,"vgname");//职称
                                int vglevel = stuinfo.getInt(0,"vglevel");//职称等级

                                int fsnum = stuinfo.getInt(0,"fsnum");//粉丝数
                                int gznum = stuinfo.getInt(0,"gznum");//关注数
                                int level = stuinfo.getInt(0,"level");//等级
                                int qnum = stuinfo.getInt(0,"qnum");//圈子数

                                // Each count is printed as the number followed by a fixed suffix;
                                // for example, qnum 12 shows as 12 followed by the circle suffix.
                                circle_num.setText(String.valueOf(qnum)+" 圈");
                                attention_num.setText(String.valueOf(gznum)+" 关注");
                                fans_num.setText(String.valueOf(fsnum)+" 粉丝");
                                level_img.setImageResource(Utils.getLevel(level));

                                // vglevel 0 and 1 show fixed labels, 2 and 3 show the server's
                                // vgname in different colours, and any other value leaves the
                                // title untouched.
                                if(vglevel==0){
                                    vgname_tv.setText("非驾校学员");
                                    vgname_tv.setTextColor(Color.parseColor("#d81e06"));
                                }else if(vglevel==1){
                                    vgname_tv.setText("官方客服");
                                    vgname_tv.setTextColor(Color.parseColor("#ffb011"));
                                }else if(vglevel==2){
                                    vgname_tv.setText(vgname);
                                    vgname_tv.setTextColor(Color.parseColor("#3c91f7"));
                                }else if(vglevel==3){
                                    vgname_tv.setText(vgname);
                                    vgname_tv.setTextColor(Color.parseColor("#838383"));
                                }
                            }

                            // Shows the stuinfo nickname when a row arrived, otherwise the
                            // preference value read in initData.
                            nickname_tv.setText(nickname);

                            // stusex 0 and 1 put the new_boy or new_girl icon at the right of the
                            // nickname. setBounds is required because setCompoundDrawables, unlike
                            // the intrinsic-bounds variant, draws nothing without bounds.
                            if (stusex==0){
                                Drawable drawableright = getResources().getDrawable(R.mipmap.new_boy);
                                drawableright.setBounds(0, 0, drawableright.getMinimumWidth(), drawableright.getMinimumHeight());
                                nickname_tv.setCompoundDrawables(null,null,drawableright,null);
                            }else if (stusex==1){
                                Drawable drawableright = getResources().getDrawable(R.mipmap.new_girl);
                                drawableright.setBounds(0, 0, drawableright.getMinimumWidth(), drawableright.getMinimumHeight());
                                nickname_tv.setCompoundDrawables(null,null,drawableright,null);
                            }

                            // Avatar is loaded from headimgUrl with disk caching, falling back to
                            // default_02 on failure.
                            RequestOptions options = new RequestOptions();
                            options.diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .skipMemoryCache(true)//禁用内存缓存
                                    .error(R.mipmap.default_02);

                            Glide.with(PersonalCircleDetailsActivity.this)
                                    .load(headimgUrl)
                                    .apply(options)
                                    .into(headimg);

                            // The adapter is created once, on the first successful response, over
                            // the shared datas; later pages only notify it. isMineCircle is fixed
                            // into the adapter at this point, and the return value of
                            // setPictureClickCallback is what the list receives.
                            if (personalCircleDetailsAdapter==null){
                                personalCircleDetailsAdapter = new PersonalCircleDetailsAdapter(PersonalCircleDetailsActivity.this,datas,isMineCircle);
                                listView.setAdapter(personalCircleDetailsAdapter.setPictureClickCallback(PersonalCircleDetailsActivity.this));
                            }
                            // A page with fewer than 10 rows passes true to setIsVisible and a
                            // page of 10 or more passes false; the value is set again on each
                            // page.
                            if (quanlist.size()<10){
                                personalCircleDetailsAdapter.setIsVisible(true);
                            }else{
                                personalCircleDetailsAdapter.setIsVisible(false);
                            }
                            personalCircleDetailsAdapter.notifyDataSetChanged();
                        } else{
                            //异常
                            showToast(R.string.net_error_4);
                        }
                    }

                    // Runs after every callback outcome, error toasts included, so the footer
                    // leaves its loading state and a later load-more can start.
                    if (refreshLayout.isLoading()){
                        refreshLayout.finishLoadMore();
                    }

                    if (refreshLayout.isRefreshing()){
                        refreshLayout.finishRefresh();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 大图查看
     * @param imgurl
     */
    private void startPhotoActivity(String imgurl, View view){
        // Sends the tapped view's on-screen left and top, its width and height, imagetype 0 and
        // the image URL to DragPhotoActivity.
        Intent intent =new Intent(this,DragPhotoActivity.class);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        intent.putExtra("left", location[0]);
        intent.putExtra("top", location[1]);
        intent.putExtra("height", view.getHeight());
        intent.putExtra("width", view.getWidth());
        intent.putExtra("imagetype",0);
        intent.putExtra("image", imgurl);//传入图片路径
        startActivity(intent);
        // Zero animation ids replace the default window transition when the viewer opens.
        overridePendingTransition( 0, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // The image watcher gets the back press first; the activity handles it normally only when
        // the watcher returns false.
        if (!vImageWatcher.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * One listener serves the toolbar back button and all clickable header views, routing by view
     * id.
     */
    View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.headimg://头像
                    startPhotoActivity(headimgUrl,headimg);
                    break;
                case R.id.attention_to_tv://关注
                    // isgz 0 follows at once through saveFollowNew; isgz 1 opens the unfollow
                    // confirmation first.
                    if(isgz==0){
                        uploadAndCancelZan(isgz,"saveFollowNew",gzstuid);
                    }else if(isgz==1){
                        showCancelAttentionToDialog(PersonalCircleDetailsActivity.this,isgz,gzstuid);
                    }
                    break;
                case R.id.chat_tv://聊天
                    Intent intent = new Intent(PersonalCircleDetailsActivity.this, ChatActivity.class);
                    // The chat id is the prefix MI followed by gzstuid plus 23655; for example,
                    // gzstuid 100 gives MI23755.
                    intent.putExtra("fromid", "MI"+(gzstuid+23655));
                    intent.putExtra("nickname", nickname);
                    intent.putExtra("headimg", headimgUrl);
                    startActivity(intent);
                    break;
                case R.id.circle_bg://背景图
                    // The cover, follow-list and fans-list taps act only on one's own page.
                    if(isMineCircle){
                        changeBgImgDialog(PersonalCircleDetailsActivity.this);
                    }
                    break;
                case R.id.attention_num://关注数
                    if (isMineCircle){
                        startActivity(new Intent(PersonalCircleDetailsActivity.this,PayAttentionToActivity.class));
                    }
                    break;
                case R.id.fans_num://粉丝数
                    if (isMineCircle){
                        startActivity(new Intent(PersonalCircleDetailsActivity.this,FansToActivity.class));
                    }
                    break;
                case R.id.violating_the_rules://违规
                    //查看违规内容
                    Intent intent1 = new Intent(PersonalCircleDetailsActivity.this,ReviewContentActivity.class);
                    // The review screen gets the level from the intent and the latest cover URL.
                    intent1.putExtra("level",level);
                    intent1.putExtra("circle_bg_img",fengmianimg);
                    startActivity(intent1);
                    break;
                default:
                    break;
            }
        }
    };

    private void fitSystemBar(){
        // On KitKat and later, when a status-bar height is found, the status bar is made
        // translucent so content draws beneath it. The strip above the toolbar is then given that
        // height and the toolbar colour, so it covers the area the bar occupies; otherwise nothing
        // changes.
        int barHeight = getSystemBarHeight();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            if(barHeight>0){
                Window window = getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(winParams);

                ViewGroup.LayoutParams lp = supper_status_bar_ll.getLayoutParams();
                lp.height = barHeight;
                supper_status_bar_ll.setBackgroundColor(getResources().getColor(R.color.color_green_16));
            }
        }
    }

    public int getSystemBarHeight(){
        int result = 0;
        // Looks up the platform dimen named status_bar_height; the result stays 0 when no such
        // resource id exists.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void setSystemBarAlpha(float value) {
        // Values of 255 or more are clamped to 255, and the float is truncated to int before being
        // applied to both backgrounds.
        if (value>=255){
            value = 255;
        }
        Drawable round = toolBarTitleBg.getBackground();
        round.setAlpha((int)value);
        Drawable supper_status_bar_ll_alpha = supper_status_bar_ll.getBackground();
        supper_status_bar_ll_alpha.setAlpha((int)value);
    }

    @Override
    public void onThumbPictureClick(ImageView i, List<ImageView> imageList, DataStore imageUrlList) {
        // Called with the tapped thumbnail, its sibling image views and their URLs; the watcher
        // opens the full-size gallery from that thumbnail.
        vImageWatcher.show(i,imageList,imageUrlList);//查看大图
    }

    @Override
    public void onPictureLongPress(ImageView pictureView, String pictureUrl, int index) {

    }

    /**
     * 取消关注
     * @param activity
     * @param gzstuid
     */
    private void showCancelAttentionToDialog(Activity activity,int state,int gzstuid) {
        // Confirmation before unfollowing. Only the OK button sends deleteFollow, passing the
        // current state so uploadAndCancelZan knows which way to flip; either button closes the
        // dialog.
        final Dialog dialog = new Dialog(activity, R.style.Translucent_NoTitle);
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_attention_to_layout, null);

        TextView content = view.findViewById(R.id.content);
        content.setText(R.string.not_paying_attention_to_this_person);

        TextView cancel_button = (TextView) view.findViewById(R.id.cancel_button);
        TextView ok_button = (TextView) view.findViewById(R.id.ok_button);
        ok_button.setText(R.string.no_longer_focus_on);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadAndCancelZan(state,"deleteFollow",gzstuid);
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Sends a follow or unfollow for gzstuid, with type as the server action name. state is the
     * follow status before the call: on flag 1, state 0 means a follow succeeded and isgz becomes
     * 1, and state 1 means an unfollow succeeded and isgz becomes 0. Example: isgz 0, follow
     * tapped, flag 1 returned; the label switches and the next tap opens the unfollow dialog. Any
     * other flag shows a failure and leaves isgz unchanged.
     */
    private void uploadAndCancelZan(int state,String type,int gzstuid){
        try {
            HttpURLConnectionParam instance = HttpURLConnectionParam.getInstance();

            DataObject jsonData = new DataObject();

            jsonData.put("gzstuid",gzstuid);
            instance.doRequest(this, "StuQuan", type, jsonData, new AppCallback() {
                @Override
                public void callBack(DataObject jsonData) throws Exception {
                    int serverError = jsonData.getInt("serverError");
                    if (serverError == -10) {
                        PersonalCircleDetailsActivity.this.showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        PersonalCircleDetailsActivity.this.showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        PersonalCircleDetailsActivity.this.showToast(R.string.net_error_2);
                    } else {
                        int isok = jsonData.getInt("isok");
                        if(isok == -1){
                            PersonalCircleDetailsActivity.this.showToast(R.string.net_error_3);
                        } else if(isok == 0){
                            String msg = jsonData.getString("msg");
                            PersonalCircleDetailsActivity.this.showToast(msg);
                        } else if(isok == 1){
                            int flag = jsonData.getInt("flag");

                            if(flag == 1){
                                if(state == 0){
                                    PersonalCircleDetailsActivity.this.showToast("关注成功！");
                                    attention_to_tv.setText(R.string.has_been_focused_on);
                                    isgz = 1;
                                }else if(state == 1){
                                    PersonalCircleDetailsActivity.this.showToast("已取消关注！");
                                    attention_to_tv.setText(R.string.pay_attention_to);
                                    isgz = 0;
                                }
                            }else{
                                PersonalCircleDetailsActivity.this.showToast(R.string.the_operation_failure);
                            }
                        }else {
                            PersonalCircleDetailsActivity.this.showToast(R.string.net_error_4);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改封面图
     *
     * @param context
     */
    public void changeBgImgDialog(Activity context) {
        // Two-step chooser: this dialog holds a single change-cover entry, which opens the camera
        // or album bottom sheet.
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        LayoutInflater inflater = context.getLayoutInflater();
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.change_circle_bg_img_layout, null);
        TextView changeImgBg = view.findViewById(R.id.change_img_bg);
        changeImgBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomDialog(new ModifyPersonalInfoActivity.OnBottomDialogClick() {
                    @Override
                    public void dialogInnerUp() {
                        // The permission request path runs when the camera permission is missing,
                        // or when neither storage nor audio is granted. Otherwise the camera opens
                        // directly.
                        if (ContextCompat.checkSelfPermission(PersonalCircleDetailsActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                || (ContextCompat.checkSelfPermission(PersonalCircleDetailsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(PersonalCircleDetailsActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {

                            // When all three rationale checks are true, the dialog's confirm opens
                            // app settings. Otherwise its confirm requests the three permissions
                            // with code 2184, which permissionSuccess handles.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(PersonalCircleDetailsActivity.this, Manifest.permission.CAMERA)
                                    && ActivityCompat.shouldShowRequestPermissionRationale(PersonalCircleDetailsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    && ActivityCompat.shouldShowRequestPermissionRationale(PersonalCircleDetailsActivity.this, Manifest.permission.RECORD_AUDIO)) {
                                Utils.showPermissionDialog(PersonalCircleDetailsActivity.this,getString(R.string.permission_to_camera_circle_bg),"",new Utils.OnDialogClick(){
                                    @Override
                                    public void dialogInnerSure() {
                                        //进入设置页面
                                        openAppSettings();
                                    }

                                    @Override
                                    public void dialogInnerBack() {

                                    }
                                });
                            } else {
                                Utils.showCommDialog(PersonalCircleDetailsActivity.this, getString(R.string.permission_to_camera_circle_bg), "", new Utils.OnDialogClick() {
                                    @Override
                                    public void dialogInnerSure() {
                                        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 2184, PersonalCircleDetailsActivity.this, getString(R.string.permission_to_camera_publish));
                                    }

                                    @Override
                                    public void dialogInnerBack() {

                                    }
                                });
                            }
                        } else {//有权限
                            // Permissions already held: opens the camera for one image with
                            // compression on; the result returns to onActivityResult with code
                            // 909.
                            PictureSelector.create(PersonalCircleDetailsActivity.this)
                                    .openCamera(PictureMimeType.ofImage())//图片：ofImage() 视频：ofVideo() 音频：ofAudio()
                                    .theme(R.style.picture_default_style)//自定义相册主题
                                    .imageEngine(GlideEngine.createGlideEngine())//加载图片
                                    .maxSelectNum(1)// 最大图片选择数量 int
                                    .isUseCustomCamera(false)//自定义相机
                                    .setOutputCameraPath(Utils.createCustomCameraOutPath(PersonalCircleDetailsActivity.this,PictureMimeType.ofImage()))
                                    .minSelectNum(1)// 最小选择数量
                                    .closeAndroidQChangeWH(true)//Android Q版本下是否裁剪宽高
                                    .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())//Android Q版本下是否裁剪视频的宽高
                                    .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE
                                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())//加载缓存资源回调
                                    .isPreviewImage(false)// 是否可预览图片 true or false
                                    .isPreviewVideo(false)// 是否可预览视频 true or false
                                    .isEnablePreviewAudio(false) // 是否可播放音频 true or false
                                    .isCamera(false)// 是否显示拍照按钮 true or false
                                    .isAndroidQTransform(true)//Android Q版本下是否需要拷贝文件到应用沙盒内
                                    .isEnableCrop(false)// 是否裁剪 true or false
                                    .isCompress(true)// 是否压缩 true or false
                                    .compressQuality(60)// 图片压缩后输出质量 0~ 100
                                    .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                                    .withAspectRatio(16, 9)// 16:9 4:3 3:2 3:4 1:1 可自定义宽高比例 比如：.withAspectRatio(16,9)
                                    .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                                    .isGif(false)// 是否显示gif图片 true or false
                                    .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                                    .freeStyleCropMode(0)// 裁剪框拖动模式
                                    .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                                    .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false    true or false
                                    .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false   true or false
                                    .isOpenClickSound(false)// 拍照是否开启声音
                                    .selectionData(selectList)// 是否传入已选图片
                                    .isAutoScalePreviewImage(true)
                                    .cutOutQuality(80)// 裁剪输出质量
                                    .minimumCompressSize(80)// 小于80kb的图片不压缩
                                    .forResult(909);
                        }
                    }

                    @Override
                    public void dialogInnerDown() {
                        // Album path for one image with compression on; the result returns to
                        // onActivityResult with code 188.
                        PictureSelector.create(PersonalCircleDetailsActivity.this)
                                .openGallery(PictureMimeType.ofImage())//图片：ofImage() 视频：ofVideo() 音频：ofAudio()
                                .theme(R.style.picture_default_style)
                                .imageEngine(GlideEngine.createGlideEngine())//加载图片
                                .maxSelectNum(1)// 最大图片选择数量 int
                                .minSelectNum(1)// 最小选择数量
                                .imageSpanCount(4)// 每行显示个数 int
                                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.SINGLE
                                .isCamera(false)// 是否显示拍照按钮 true or false
                                .previewImage(false)// 是否可预览图片 true or false
                                .imageFormat(".jpeg")// 拍摄保存图片格式后缀
                                .isZoomAnim(true)// 图片列表点击 缩放效果
                                .setOutputCameraPath(Utils.createCustomCameraOutPath(PersonalCircleDetailsActivity.this,PictureMimeType.ofImage()))// 自定义拍照保存路径
                                .isEnableCrop(false)// 是否裁剪 true or false
                                .compress(true)// 是否压缩 true or false
                                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                                .withAspectRatio(16, 9)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                                .hideBottomControls(false)// 是否显示uCrop工具栏 true or false
                                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽 true or false
                                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                                .openClickSound(false)// 是否开启点击声音 true or false
                                .selectionMedia(selectList)
                                .cropCompressQuality(80)// 裁剪压缩质量 int
                                .minimumCompressSize(80)// 小于80kb的图片不压缩
                                .forResult(188);
                    }
                });
                // Closes the first dialog right after the bottom sheet is shown, leaving only the
                // sheet on screen.
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);

        // 2184 is the code used for the camera permission request above; once it is granted, the
        // same camera setup as the already-granted branch is launched and returns with 909.
        if(requestCode == 2184){
            //先拍照 后再压缩
            PictureSelector.create(PersonalCircleDetailsActivity.this)
                    .openCamera(PictureMimeType.ofImage())//图片：ofImage() 视频：ofVideo() 音频：ofAudio()
                    .theme(R.style.picture_default_style)//自定义相册主题
                    .imageEngine(GlideEngine.createGlideEngine())//加载图片
                    .maxSelectNum(1)// 最大图片选择数量 int
                    .isUseCustomCamera(false)//自定义相机
                    .setOutputCameraPath(Utils.createCustomCameraOutPath(PersonalCircleDetailsActivity.this,PictureMimeType.ofImage()))
                    .minSelectNum(1)// 最小选择数量
                    .closeAndroidQChangeWH(true)//Android Q版本下是否裁剪宽高
                    .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())//Android Q版本下是否裁剪视频的宽高
                    .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE
                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())//加载缓存资源回调
                    .isPreviewImage(false)// 是否可预览图片 true or false
                    .isPreviewVideo(false)// 是否可预览视频 true or false
                    .isEnablePreviewAudio(false) // 是否可播放音频 true or false
                    .isCamera(false)// 是否显示拍照按钮 true or false
                    .isAndroidQTransform(true)//Android Q版本下是否需要拷贝文件到应用沙盒内
                    .isEnableCrop(false)// 是否裁剪 true or false
                    .isCompress(true)// 是否压缩 true or false
                    .compressQuality(60)// 图片压缩后输出质量 0~ 100
                    .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .withAspectRatio(16, 9)// 16:9 4:3 3:2 3:4 1:1 可自定义宽高比例 比如：.withAspectRatio(16,9)
                    .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                    .isGif(false)// 是否显示gif图片 true or false
                    .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                    .freeStyleCropMode(0)// 裁剪框拖动模式
                    .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                    .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false    true or false
                    .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false   true or false
                    .isOpenClickSound(false)// 拍照是否开启声音
                    .selectionData(selectList)// 是否传入已选图片
                    .isAutoScalePreviewImage(true)
                    .cutOutQuality(80)// 裁剪输出质量
                    .minimumCompressSize(80)// 小于80kb的图片不压缩
                    .forResult(909);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera (909) and album (188) results share one path; a cancelled pick or null data does
        // nothing.
        switch (requestCode) {
            case 909:
            case 188:
                if(data!=null&&resultCode == RESULT_OK) {
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 如果裁剪并压缩了，已取压缩路径为准，因为是先裁剪后压缩的
                    String imageStr = GetImageStr(selectList.get(0).getCompressPath());
                    // Only the first selected item is used: its compressed file is encoded for
                    // upload, and its original path is kept to show the new cover locally once the
                    // save succeeds.
                    saveFMImg(imageStr,selectList.get(0).getPath());
                    break;
                }
        }
    }

    /**
     * 保存圈子封面
     * @param imageStr
     */
    private void saveFMImg(String imageStr,String imgPath){
        // Uploads the Base64 cover through the saveFMImg action, with the same serverError and
        // isok handling as the other requests. On flag 1 the original local file is shown as the
        // cover at once, and the picker's cached image files are deleted. Each path the delete
        // callback reports goes to a new PictureMediaScannerConnection. Any other flag shows the
        // server's message.
        try {
            HttpURLConnectionParam instance = HttpURLConnectionParam.getInstance();

            DataObject jsonData = new DataObject();

            jsonData.put("imgstr",imageStr);

            instance.doRequest(this, "StuQuan", "saveFMImg", jsonData, new AppCallback() {
                @Override
                public void callBack(DataObject jsonData) throws Exception {
                    int serverError = jsonData.getInt("serverError");
                    if (serverError == -10) {
                        PersonalCircleDetailsActivity.this.showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        PersonalCircleDetailsActivity.this.showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        PersonalCircleDetailsActivity.this.showToast(R.string.net_error_2);
                    } else {
                        int isok = jsonData.getInt("isok");
                        if(isok == -1){
                            PersonalCircleDetailsActivity.this.showToast(R.string.net_error_3);
                        } else if(isok == 0){
                            String msg = jsonData.getString("msg");
                            PersonalCircleDetailsActivity.this.showToast(msg);
                        } else if(isok == 1){
                            int flag = jsonData.getInt("flag");

                            if(flag == 1){
                                PersonalCircleDetailsActivity.this.showToast(R.string.save_success);
                                Glide.with(PersonalCircleDetailsActivity.this)
                                        .load(imgPath)
                                        .apply(new RequestOptions()
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .skipMemoryCache(true)//禁用内存缓存
                                                .error(R.mipmap.bg))
                                        .into(circle_bg);
                                PictureFileUtils.deleteCacheDirFile(PersonalCircleDetailsActivity.this, PictureMimeType.ofImage());
                                PictureCacheManager.deleteAllCacheDirFile(PersonalCircleDetailsActivity.this);
                                PictureCacheManager.deleteAllCacheDirRefreshFile(PersonalCircleDetailsActivity.this);
                                PictureCacheManager.deleteCacheDirFile(PersonalCircleDetailsActivity.this, PictureMimeType.ofImage(), new OnCallbackListener<String>() {
                                    @Override
                                    public void onCall(String call) {
                                        new PictureMediaScannerConnection(PersonalCircleDetailsActivity.this, call);
                                    }
                                });
                                // Emptied so the next picker launch, which receives selectList as
                                // preselected data, starts with nothing chosen.
                                selectList.clear();
                            }else{
                                PersonalCircleDetailsActivity.this.showToast(jsonData.getString("msg"));
                            }
                        }else {
                            PersonalCircleDetailsActivity.this.showToast(R.string.net_error_4);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 底部dialog
     * @param listener
     */
    private void showBottomDialog(ModifyPersonalInfoActivity.OnBottomDialogClick listener){
        // Bottom sheet with take-photo, album and cancel entries. Each action dismisses the sheet
        // before calling dialogInnerUp or dialogInnerDown, so the sheet is gone before the
        // listener opens the next dialog or picker.
        final Dialog dialog = new Dialog(this,R.style.Translucent_NoTitle);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.bottom_dialog, null);
        TextView takingPictures = (TextView) view.findViewById(R.id.taking_pictures);

        TextView chooseAlbum = (TextView) view.findViewById(R.id.choose_album);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);

        View line = view.findViewById(R.id.line);
        // 153 out of 255 gives the divider 60 percent opacity.
        line.getBackground().setAlpha(153);//0~255透明度值

        takingPictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.dialogInnerUp();
            }
        });
        chooseAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.dialogInnerDown();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.setContentView(view);
        dialog.show();

        //获取屏幕宽度
        Display display = getWindowManager().getDefaultDisplay();
        // After show, the window width is set to the display width so the sheet spans the full
        // screen at the bottom.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * 将图片转换为Base64字节流字符串
     */
    public String GetImageStr(String imageFile) {
        // Reads the whole file and decodes it, scales each side to four fifths, recompresses as
        // JPEG at quality 75, and returns the bytes as Base64 with the DEFAULT flags, which break
        // the text into lines. An IOException leaves the result as the empty string.
        String result = "";
        try {
            File file = new File(imageFile);
            FileInputStream fi = new FileInputStream(file);
            int len = fi.available();    // 一次性取出该图片的字节数
            byte[] buffer = new byte[len];
            fi.read(buffer);
            fi.close();

            Bitmap image = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);

            int width = image.getWidth();
            int height = image.getHeight();
            // The integer division runs first: a 1003 x 750 image becomes 800 x 600, with the 3
            // extra pixels dropped by the division.
            Bitmap scaledImage = Bitmap.createScaledBitmap(image, (width / 5) * 4, (height / 5) * 4, true);

            // The initial buffer is sized to the raw pixel data at 4 bytes per pixel, so the JPEG
            // output, normally smaller, fits without the stream growing.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(scaledImage.getWidth() * scaledImage.getHeight() * 4);

            scaledImage.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
            byte[] data = outputStream.toByteArray();
            outputStream.flush();
            outputStream.close();
            // Both bitmaps are recycled after compression, since only the encoded bytes leave the
            // method.
            image.recycle();
            scaledImage.recycle();
            result = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
