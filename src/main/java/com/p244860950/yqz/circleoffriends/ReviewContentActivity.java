/*
 * Shows a page-by-page list of posts from the server's getHiddenQuanNew action of StuQuan, lets
 * the user open their thumbnails full screen, and lets rows be removed by position from outside.
 * initData sends the first request and wires pull-up load-more to send the same request again.
 * Each successful reply is merged into datas, which backs the ReviewContentAdapter, and advances
 * curpage so the next request asks for the following page. The ImageWatcher built in initData
 * receives thumbnail taps from the adapter's picture callback and gets the first chance to consume
 * the back key.
 */
package com.p244860950.yqz.circleoffriends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.p244860950.myapp.application.BaseActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.imagewatcher.ImageWatcher;
import com.p244860950.myapp.imagewatcher.MessageVerticalPicturesLayout;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.ReviewContentAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.List;

/**  @Description 审核中  */
public class ReviewContentActivity extends BaseActivity implements ImageWatcher.OnPictureLongPressListener, MessageVerticalPicturesLayout.Callback {
    /**
     * Created on the first successful reply and null until then; refreshData checks for that.
     */
    private ReviewContentAdapter reviewContentAdapter;
    /**
     * Page index sent as "curpage". It starts at 0 and only moves forward after a successful reply
     * that leaves datas non-empty, so a failed request, or an empty first page, is retried with
     * the same page on the next load-more.
     */
    private int curpage = 0;
    /**
     * All rows received so far, page after page; this is the instance handed to the adapter, and
     * refreshData removes rows from it by position.
     */
    private DataStore datas = new DataStore();
    private RelativeLayout toolBarTitleBg;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private ImageWatcher vImageWatcher;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_review_circle_details);
        findViewById(R.id.toolbar_left_btn).setVisibility(View.VISIBLE);
        // backClickListener is a field initializer, so it already exists when initView runs.
        findViewById(R.id.toolbar_left_btn).setOnClickListener(backClickListener);
        ((TextView)findViewById(R.id.toolbar_title)).setText(getString(R.string.not_release));
        toolBarTitleBg = findViewById(R.id.toolbar_bg);
        toolBarTitleBg.setBackgroundColor(getResources().getColor(R.color.color_green_15));
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.listView);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
    }

    @Override
    protected void initData() throws Exception {
        // Sets the pull-down header only; no refresh listener is set here, so rows are added only
        // through load-more.
        refreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false).setColorSchemeColors(getResources().getColor(R.color.colorPrimary)));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Load-more stays off while the list doesn't fill the screen, content ignores touches
        // during refresh and loading, and loading starts by itself when the list is scrolled to
        // its end.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setEnableAutoLoadMore(true);
        // The first page is requested before the load-more listener is attached; both go through
        // the same method and share curpage.
        getHiddenQuan();
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener(){

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getHiddenQuan();
            }
        } );
        // The viewer shows error_picture for images that fail and reports long presses to this
        // activity, whose handler does nothing.
        vImageWatcher = ImageWatcher.Helper.with(ReviewContentActivity.this)
                .setTranslucentStatus(0)
                .setErrorImageRes(R.mipmap.error_picture)
                .setOnPictureLongPressListener(ReviewContentActivity.this)
                .setLoader(new ImageWatcher.Loader() {
                    @Override
                    public void load(Context context, String url, final ImageWatcher.LoadCallback lc) {
                        // Glide decodes each URL as a Bitmap, and the target forwards the start,
                        // success and failure stages unchanged to the viewer's LoadCallback.
                        Glide.with(context)
                                .asBitmap()
                                .load(url)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        lc.onResourceReady(resource);
                                    }

                                    @Override
                                    public void onLoadStarted(Drawable placeholder) {
                                        lc.onLoadStarted(placeholder);
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        lc.onLoadFailed(errorDrawable);
                                    }
                                });
                    }
                })
                .create();
    }

    /**  @Description 获取隐藏的朋友圈  */
    private void getHiddenQuan() {
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject dataObject = new DataObject();
            dataObject.put("curpage", curpage);
            // Exceptions from building or sending the request are only printed.
            httpURLConnectionParam.doRequest(ReviewContentActivity.this, "StuQuan", "getHiddenQuanNew", dataObject, new AppCallback() {
                @Override
                public void callBack(DataObject dataObject) throws Exception {
                    // serverError is checked before isok: -10, -20 and -30 each show their own
                    // error string and skip the list update; any other value falls through to the
                    // isok code.
                    int severError = dataObject.getInt("serverError");
                    if(severError == -10) {
                        showToast(R.string.net_error_5);
                    }else if(severError == -20) {
                        showToast(R.string.net_error_1);
                    }else if(severError == -30) {
                        showToast(R.string.net_error_2);
                    }else {
                        int rescode = dataObject.getInt("isok");
                        // isok -1 and any value other than 0 or 1 show fixed error strings, 0
                        // shows the server's msg text, and only 1 updates the list.
                        if(rescode == -1) {
                            showToast(R.string.net_error_3);
                        }else if(rescode == 0) {
                            String msg = dataObject.getString("msg");
                            showToast(msg);
                        }else if(rescode == 1) {
                            DataStore datastore = dataObject.getDataStore("quanlist");
                            // The new page is merged into datas before the empty check, so
                            // datas.size() counts every row received so far.
                            datas.combineDatastore(datastore);
                            // Only a first page that leaves the list empty adds the
                            // nothing_publish_layout header with its message; otherwise curpage
                            // advances. For example, replies of 10 and then 4 rows move curpage
                            // from 0 to 1 to 2.
                            if(curpage == 0 && datas.size() == 0) {
                                View contentView = LayoutInflater.from(ReviewContentActivity.this).inflate(R.layout.nothing_publish_layout, null);
                                ((TextView)contentView.findViewById(R.id.nothing_tv)).setText("暂无违规内容");
                                listView.addHeaderView(contentView);
                            }else {
                                curpage ++;
                            }
                            // Built once, bound to datas, with this activity as its picture click
                            // callback; later pages only notify it.
                            if(reviewContentAdapter == null) {
                                reviewContentAdapter = new ReviewContentAdapter(ReviewContentActivity.this, datas);
                                listView.setAdapter(reviewContentAdapter.setPictureClickCallback(ReviewContentActivity.this));
                            }
                            // A page with fewer than 10 rows sets the adapter's visible flag, and
                            // 10 or more clear it: with the 10-then-4 example the flag is false
                            // after the first reply and true after the second. An empty page also
                            // counts as short.
                            if(datastore.size() < 10) {
                                reviewContentAdapter.setViewIsVisible(true);
                            }else {
                                reviewContentAdapter.setViewIsVisible(false);
                            }
                            reviewContentAdapter.notifyDataSetChanged();
                        }else {
                            showToast(R.string.net_error_4);
                        }
                    }
                    // Reached after every serverError and isok branch, so the load-more footer
                    // stops whether the reply succeeded or not; the first request isn't a
                    // load-more, so nothing is finished then.
                    if(refreshLayout.isLoading()) {
                        refreshLayout.finishLoadMore();
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*********************************************图片显示start***********************************************/
    @Override
    public void onBackPressed() {
        // The activity handles the back key only when the image viewer reports that it did not
        // consume it.
        if (!vImageWatcher.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onThumbPictureClick(ImageView i, List<ImageView> imageList, DataStore urlList) {
        // Forwards the tapped thumbnail, its sibling views and the URL list to the viewer.
        vImageWatcher.show(i, imageList, urlList);
    }

    @Override
    public void onPictureLongPress(ImageView v, String url, int pos) {

    }

    /*********************************************图片显示end***********************************************/
    /*************************************************************************************************************/
    View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The id check makes the listener react only to the toolbar back button, even if it is
            // attached to other views.
            int i = v.getId();
            if(i == R.id.toolbar_left_btn) {
                finish();
            }
        }
    };

    /**  @Description 刷新数据  * */
    public void refreshData(int position) {
        // Does nothing before the first successful reply or once the list is empty; otherwise
        // removes the row at position from datas and redraws. position must be a valid index into
        // datas.
        if(datas.size() > 0 && reviewContentAdapter != null) {
            datas.remove(position);
            reviewContentAdapter.notifyDataSetChanged();
        }
    }
    /*************************************************************************************************************/
}
