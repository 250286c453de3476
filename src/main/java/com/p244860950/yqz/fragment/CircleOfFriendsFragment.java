/*
 * Shows a paged feed of posts in a RecyclerView below a tab strip, with a looping banner carousel
 * and an optional new-message header row. Each load runs as a chain of three requests: getAdlist
 * fetches banner ads, getWelcomeAdlist stores the first welcome ad in app preferences, and
 * getQuanziInfoData fetches one feed page and merges it into the shared datas store. The first two
 * steps run only when curpage is 0. curpage, maxid and mCircleType form the paging cursor. Tab
 * selection, pull-to-refresh, load-more, onResume and the refresh-data broadcast each reset or
 * advance that cursor before starting a load. The inner adapter draws post rows and inline ad rows
 * from datas, and its like and follow requests write the results back into the store and redraw.
 */
package com.p244860950.yqz.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.p244860950.camera.util.FileUtil;
import com.p244860950.im.ui.ChatActivity;
import com.p244860950.myapp.application.BaseFragment;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.imagewatcher.ImageWatcher;
import com.p244860950.myapp.imagewatcher.MessageVerticalPicturesLayout;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.UpdateTimeUtil;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.myapp.view.CycleViewPager;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.HeaderViewRecyclerAdapter;
import com.beldevex.yqz.car.CarNewDetailActivity;
import com.beldevex.yqz.car.SecondCarDetailActivity;
import com.p244860950.yqz.circleoffriends.CircleItemActivity;
import com.p244860950.yqz.circleoffriends.MessageListActivity;
import com.p244860950.yqz.circleoffriends.MyHiddenViewBroadCastReceiver;
import com.p244860950.yqz.circleoffriends.MyRefreshDataBroadCastReceiver;
import com.p244860950.yqz.circleoffriends.MyRefreshUIBroadCastReceiver;
import com.p244860950.yqz.circleoffriends.PersonalCircleDetailsActivity;
import com.p244860950.yqz.circleoffriends.PublishingCirclesActivity;
import com.p244860950.yqz.entry.TakeCameraActivity;
import com.p244860950.yqz.webview.WebViewActivity;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class CircleOfFriendsFragment extends BaseFragment implements ImageWatcher.OnPictureLongPressListener, MessageVerticalPicturesLayout.Callback {

    /**
     * The feed list. getScollYDistance casts its layout manager to LinearLayoutManager, so the
     * manager set in initView must stay a LinearLayoutManager or a subclass of it.
     */
    private RecyclerView cricle_list;
    private TextView toolBarTitle;
    private TabLayout mytab_sticky;
    private ImageWatcher vImageWatcher;
    /**
     * The one store behind the adapter. The adapter keeps this same reference, so the store is
     * never replaced: a first-page answer clears it in place, later pages append to it, and the
     * refresh-UI broadcast edits rows in it by index.
     */
    private final DataStore datas = new DataStore();
    /**
     * Banner ads. A page-0 getAdlist callback always clears this and, on success, replaces it with
     * the server's "data" rows. getAdFragment builds the carousel from it, and the carousel click
     * handler reads row position-1 because of the wrap-around padding added there.
     */
    private DataStore ADvds = new DataStore();
    /**
     * curpage is the next page to request; 0 means a fresh start, which reloads both ad lists and
     * clears datas once the answer arrives. maxid travels with every feed request and is replaced
     * from each successful answer. mCircleType is the category code sent as "type", set by the
     * tabs in this order: 0, 5, 1, 2, 3, 4, 6.
     */
    private int maxid = 0, curpage = 0, mCircleType = 0;
    private CircleOfFriendsAdapter circleOfFriendsAdapter;
    /**
     * Self reference, so that code inside the anonymous network callback can hand this fragment to
     * the adapter as its picture-click callback.
     */
    private CircleOfFriendsFragment circleOfFriendsFragment;
    /**
     * Time of the tap that backToTop treats as the first half of a double tap. 0 means no tap has
     * been recorded yet.
     */
    private long lastBackClick = 0;
    /**
     * Read from preferences in initData. Only the value 0 lets the publish button open the
     * category dialog; any other value shows a refusal toast.
     */
    private int iscoach = 0;
    private TextView publish_circle_tv;
    private TextView nothing_pay_attention_tv;
    private LinearLayout nothing_pay_attention_people;
    /**
     * Target of a private chat, filled from the popup menu just before the chat screen is opened.
     */
    private String chatNickName = "";
    private String chatImg = "";
    private int chatStuid = 0;
    /**
     * Maps the selected tab's label to a category code, resets the cursor to page 0 and maxid 0,
     * and calls getQuanziInfoData directly, so a tab switch skips both ad requests. The listener
     * is added in initData, after initView has added the tabs, so adding the tabs does not start a
     * load; the first load comes from onResume.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The match is on the exact label text that initView gives each tab. Renaming a tab in
            // one place without the other makes its selection do nothing. Each branch sets curpage
            // to 0 twice, which is harmless.
            if ("\u6700\u65b0\u5708\u5b50".equals(tab.getText())) {
                //最新圈子
                curpage = 0;//当前页清零
                maxid = 0;
                mCircleType = 0;
                curpage = 0;
                getQuanziInfoData(mCircleType);
            } else if ("\u8003\u524d\u6c42\u8d5e".equals(tab.getText())) {
                //考前求赞
                curpage = 0;//当前页清零
                maxid = 0;
                mCircleType = 5;
                curpage = 0;
                getQuanziInfoData(mCircleType);
            } else if ("\u79d1\u76ee\u4e00".equals(tab.getText())) {
                //科目一
                curpage = 0;//当前页清零
                maxid = 0;
                mCircleType = 1;
                curpage = 0;
                getQuanziInfoData(mCircleType);
            } else if ("\u79d1\u76ee\u4e8c".equals(tab.getText())) {
                //科目二
                curpage = 0;//当前页清零
                maxid = 0;
                mCircleType = 2;
                curpage = 0;
                getQuanziInfoData(mCircleType);
            } else if ("\u79d1\u76ee\u4e09".equals(tab.getText())) {
                //科目三
                curpage = 0;//当前页清零
                maxid = 0;
                mCircleType = 3;
                curpage = 0;
                getQuanziInfoData(mCircleType);
            } else if ("\u79d1\u76ee\u56db".equals(tab.getText())) { //type==4
                //科目四
                curpage = 0;//当前页清零
                maxid = 0;
                mCircleType = 4;
                curpage = 0;
                getQuanziInfoData(mCircleType);
            } else if ("\u5173\u6ce8\u7684\u4eba".equals(tab.getText())) { //type==6
                //关注的人
                curpage = 0;//当前页清零
                maxid = 0;
                mCircleType = 6;
                curpage = 0;
                getQuanziInfoData(mCircleType);
            }
        }

        // Empty, so re-tapping the current tab does nothing. Reloading is left to pull-to-refresh,
        // and scrolling to the top is left to a double tap on the title.
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };
    private SmartRefreshLayout refreshLayout;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) throws Exception {

        // Inflates the page, wires the list, tabs, refresh layout and click handlers, and
        // registers the broadcast receivers. The refresh and load-more listeners and the tab
        // listener are attached in initData, not here.
        View baseView = inflater.inflate(R.layout.fragment_circle_of_friends, container, false);

        // Kept for the feed callback, where this refers to the anonymous AppCallback rather than
        // to the fragment.
        circleOfFriendsFragment = this;
        toolBarTitle = baseView.findViewById(R.id.toolbar_title);
        toolBarTitle.setText(getString(R.string.circle));

        refreshLayout = baseView.findViewById(R.id.refreshLayout);

        RelativeLayout double_click_rl = baseView.findViewById(R.id.double_click_rl);
        cricle_list = baseView.findViewById(R.id.cricle_list);
        cricle_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        publish_circle_tv = baseView.findViewById(R.id.publish_circle_tv);
        publish_circle_tv.setOnClickListener(publishClickListener);

        //添加tablayout标签标题
        mytab_sticky = baseView.findViewById(R.id.mytab_sticky);
        // The order of the tabs is their on-screen order. Each label must equal, character for
        // character, the literal compared in tabSelectedListener.
        mytab_sticky.addTab(mytab_sticky.newTab().setText("\u6700\u65b0\u5708\u5b50"));
        mytab_sticky.addTab(mytab_sticky.newTab().setText("\u8003\u524d\u6c42\u8d5e"));
        mytab_sticky.addTab(mytab_sticky.newTab().setText("\u79d1\u76ee\u4e00"));
        mytab_sticky.addTab(mytab_sticky.newTab().setText("\u79d1\u76ee\u4e8c"));
        mytab_sticky.addTab(mytab_sticky.newTab().setText("\u79d1\u76ee\u4e09"));
        mytab_sticky.addTab(mytab_sticky.newTab().setText("\u79d1\u76ee\u56db"));

        mytab_sticky.addTab(mytab_sticky.newTab().setText("\u5173\u6ce8\u7684\u4eba"));


        nothing_pay_attention_people = baseView.findViewById(R.id.nothing_pay_attention_people);
        nothing_pay_attention_tv = baseView.findViewById(R.id.nothing_pay_attention_tv);

        // The pull header uses the app's primary colour without the bezier wave; the footer is the
        // library's classic load-more footer.
        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()).setShowBezierWave(false).setColorSchemeColors(getResources().getColor(R.color.colorPrimary)));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));


        // Load-more may start even when a short first page does not fill the screen. Taps on the
        // content are blocked while refreshing or loading, so rows cannot be touched while datas
        // is being rebuilt. Reaching the bottom starts load-more on its own.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setEnableAutoLoadMore(true);//接触到底部自动加载更多

        // The root must be focusable in touch mode to receive key events through backlistener.
        // onThumbPictureClick requests this focus before opening the image viewer, so a back press
        // reaches the viewer first.
        baseView.setFocusable(true);
        baseView.setFocusableInTouchMode(true);
        baseView.setOnKeyListener(backlistener);

        // The receiver object must exist before registerReceiver runs, because that method
        // registers this instance and sets its listener.
        myRefreshUIBroadCastReceiver = new MyRefreshUIBroadCastReceiver();
        registerReceiver();

        //双击返回顶部
        double_click_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToTop();
            }
        });

        toolBarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToTop();
            }
        });

        // Has no behaviour of its own beyond the base call. The working scroll logic is in the
        // listener set below.
        cricle_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


            }
        });
        // When scrolling comes to rest, the title turns into a double-tap hint if the estimated
        // offset from the top is at least 2000 px, and goes back to the normal title otherwise.
        // The hint is only re-checked when the scroll state becomes idle.
        cricle_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isScrollingDown = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (getScollYDistance() >= 2000) {
                        toolBarTitle.setText(R.string.double_click_back_to_top);
                    } else {
                        toolBarTitle.setText(R.string.circle);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                isScrollingDown = (dy > 0);
            }
        });

        return baseView;
    }


    /**
     * Estimates how far, in pixels, the list is scrolled: the first visible position times that
     * row's height, minus its top. For example, position 5 with rows 400 px tall and a top of -120
     * gives 5*400+120 = 2120, which is at least 2000, so the hint shows. The result is exact only
     * if the rows above are the same height, and a visible first row is needed.
     */
    private int getScollYDistance() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) cricle_list.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();

        return (position) * itemHeight - firstVisiableChildView.getTop();
    }

    /**
     * Double-tap detector. A tap more than 1000 ms after the recorded time only records the new
     * time. A tap within 1000 ms scrolls smoothly to position 0 without updating the time, so a
     * third quick tap also scrolls. For example, taps at 0 ms and 600 ms scroll; a tap at 1500 ms
     * starts a new pair.
     */
    private void backToTop() {
        if ((System.currentTimeMillis() - lastBackClick) > 1000) {
            lastBackClick = System.currentTimeMillis();
        } else {
            cricle_list.smoothScrollToPosition(0);
        }
    }


    private final View.OnKeyListener backlistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Back presses are handed to the image viewer, which decides whether they are
            // consumed; one it declines gives up the focus, so the screen gets this press.
            // Every other key event is reported as handled.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (vImageWatcher.handleBackPressed()) return true;
                    v.clearFocus();
                    return false;
                }
            }
            return true;
        }
    };
    /**
     * The listener checks the view id because it is a shared object. It is set only on
     * publish_circle_tv, where iscoach decides between the category dialog and a refusal toast.
     */
    View.OnClickListener publishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.publish_circle_tv) {
                if (0 == iscoach) {
                    showDialog();
                } else {
                    showToast("\u60a8\u5f53\u524d\u4e0d\u53ef\u53d1\u5e03\u5708\u5b50\uff01");
                }
            }
        }
    };

    @Override
    public void initData() throws Exception {
        // Read once per initData call, so a later change to this preference only takes effect the
        // next time initData runs.
        iscoach = IApp.getIntValue("yunautoUSP", "iscoach", 0);

        // Pull-to-refresh resets only curpage, so the full chain runs: both ad lists are fetched
        // again, and the feed answer for page 0 clears the list. maxid is not reset here, so the
        // page-0 request carries the maxid from the last answer.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                curpage = 0;
                getAdlist();
            }
        });

        // Load-more starts the chain with the current curpage. Once a page has loaded, curpage is
        // above 0, so both ad steps go straight on to the feed request for the next page.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getAdlist();
            }
        });

        // The full-screen viewer loads images through Glide as bitmaps, passing start, success and
        // failure on to the viewer's callback. A long press is reported to onPictureLongPress on
        // this fragment.
        vImageWatcher = ImageWatcher.Helper.with(getActivity())
                .setTranslucentStatus(0)
                .setErrorImageRes(R.mipmap.error_picture) // 配置error图标 Resources ID
                .setOnPictureLongPressListener(this)
                .setLoader(new ImageWatcher.Loader() { // 自行配置图片加载器
                    @Override
                    public void load(Context context, String url, final ImageWatcher.LoadCallback lc) {
                        Glide.with(context)
                                .asBitmap()
                                .load(url)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                        lc.onResourceReady(bitmap);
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
                }).create();

        // Added after the tabs exist, so the tab added first does not fire a load while initView
        // builds the strip.
        mytab_sticky.addOnTabSelectedListener(tabSelectedListener);


    }


    /**
     * Every resume runs the chain with whatever curpage holds. On the first resume that is page 0,
     * a full load. After a page has loaded, curpage is at least 1, so resuming fetches the next
     * page and appends it rather than reloading.
     */
    @Override
    public void onResume() {
        super.onResume();
        getAdlist();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Called by a row's picture layout through the Callback set in ItemViewHolder. It shows the
     * tapped thumbnail enlarged among its siblings, using the full image list passed in.
     */
    @Override
    public void onThumbPictureClick(ImageView i, List<ImageView> thumbPicture, DataStore imgData) {
        getView().requestFocus(); // the back key reaches backlistener only while the page view has focus
        vImageWatcher.show(i, thumbPicture, imgData);
    }

    /**
     * A long press on an enlarged picture opens a one-action dialog that saves that picture's URL
     * to the device.
     */
    @Override
    public void onPictureLongPress(ImageView pictureView, String url, int pos) {
        changeBgImgDialog(getActivity(), url);

    }

    /**
     * Builds a translucent untitled dialog and relabels its single action. Tapping it starts the
     * save in the background and closes the dialog at once, before the download finishes.
     */
    public void changeBgImgDialog(Activity context, String url) {
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.change_circle_bg_img_layout, null);

        TextView change_img_bg = dialogView.findViewById(R.id.change_img_bg);
        change_img_bg.setText("\u4fdd\u5b58\u56fe\u7247");
        change_img_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savaImage(url);
                dialog.cancel();
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }


    //保存图片
    public void savaImage(String url) {
        // Does nothing, and shows nothing, when external storage is not writable. Otherwise it
        // makes sure the fixed folder under the storage root exists, then downloads and saves on a
        // worker thread.
        boolean isExternalStorageWritable = FileUtil.isExternalStorageWritable();
        if (isExternalStorageWritable) {
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            final String dirPath = rootPath + File.separator + "yuejiaxiao/circleimg";
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            final Activity activity = getActivity();
            try {
                // Download and JPEG encoding run on a worker thread because Android refuses
                // network access on the main thread. The result is reported once that work ends.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each save gets a new file named by the current time in milliseconds.
                        String filePath = dirPath + "/" + System.currentTimeMillis() + ".jpg";
                        FileOutputStream fileOutputStream = null;
                        InputStream is = null;
                        HttpURLConnection urlConnection = null;
                        boolean written = false;
                        try {
                            // The output file is opened before the download starts. If anything
                            // fails after that, written stays false and the finally block deletes
                            // the partly written file.
                            fileOutputStream = new FileOutputStream(filePath);

                            URL url1 = new URL(url);
                            urlConnection = (HttpURLConnection) url1.openConnection();
                            // Only a 6000 ms connect timeout is set, and caching is off, so the
                            // image is fetched again even if Glide already holds it.
                            urlConnection.setConnectTimeout(6000);
                            urlConnection.setDoInput(true);
                            urlConnection.setUseCaches(false);
                            is = urlConnection.getInputStream();
                            // decodeStream returns null for data it cannot decode; the compress
                            // call then throws, the catch prints it, and the file is removed
                            // because written is still false.
                            Bitmap mBitmap = BitmapFactory.decodeStream(is);
                            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            fileOutputStream.close();
                            is.close();
                            // Set only after both streams close cleanly. The gallery insert comes
                            // after this, so if the insert fails the JPEG file is still kept and
                            // success is still reported.
                            written = true;

                            // Also adds the bitmap to the system image gallery as a separate
                            // entry, titled with the current time.
                            MediaStore.Images.Media.insertImage(activity.getContentResolver(), mBitmap, String.valueOf(System.currentTimeMillis()), null);

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs on both success and failure. Closing a stream that is already
                            // closed does nothing here, and a null stream or a failed close is
                            // absorbed by closeQuietly, so disconnect and cleanup always get their
                            // turn.
                            closeQuietly(fileOutputStream);
                            closeQuietly(is);
                            if (urlConnection != null) {
                                urlConnection.disconnect();
                            }
                            if (!written) {
                                new File(filePath).delete();
                            }
                        }
                        // The toast and the media-scan broadcast are posted to the UI thread,
                        // because a Toast must be shown from a thread with a Looper. A failed save
                        // ends with only a printed stack trace.
                        if (written) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 最后通知图库更新
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(Uri.fromFile(file));
                                    activity.sendBroadcast(intent);
                                    Toast.makeText(activity, R.string.pic_save_success, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes a possibly null resource and swallows and prints any failure, so one failed close
     * does not stop the cleanup steps after it.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a full-width bottom sheet of post categories. Each option opens the publishing screen
     * with a "circletype" equal to the matching tab's category code: normal 0, zan_help 5,
     * question_one to question_four 1 to 4. The sheet closes after the screen is started.
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_6, null);
        dialog.setContentView(contentView);
        // Read after setContentView, which attaches the view to the dialog window and gives it
        // layout params. The width is set to the full screen width in pixels.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);

        View normal = contentView.findViewById(R.id.circle_normal);
        View zan_help = contentView.findViewById(R.id.circle_zan_help);

        View question_one = contentView.findViewById(R.id.circle_question_one);
        View question_two = contentView.findViewById(R.id.circle_question_two);
        View question_three = contentView.findViewById(R.id.circle_question_three);
        View question_four = contentView.findViewById(R.id.circle_question_four);
        View cancel = contentView.findViewById(R.id.circle_cancel);

        normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), PublishingCirclesActivity.class);
                intent.putExtra("circletype", 0);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        zan_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), PublishingCirclesActivity.class);
                intent.putExtra("circletype", 5);
                startActivity(intent);
                dialog.dismiss();
            }
        });


        question_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PublishingCirclesActivity.class);
                intent.putExtra("circletype", 1);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        question_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PublishingCirclesActivity.class);
                intent.putExtra("circletype", 2);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        question_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PublishingCirclesActivity.class);
                intent.putExtra("circletype", 3);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        question_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PublishingCirclesActivity.class);
                intent.putExtra("circletype", 4);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The sheet is pinned to the bottom of the screen with its own animation, and a tap
        // outside closes it.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The base handling always runs first. Only request code 1911 then opens the camera screen,
     * with the extras incircle=1 and pos=16.
     */
    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        if (requestCode == 1911) {
            Intent intent = new Intent(getActivity(), TakeCameraActivity.class);
            intent.putExtra("incircle", 1);
            intent.putExtra("pos", 16);
            startActivity(intent);
        }
    }

    /**
     * First step of the load chain. On page 0 it requests the banner ads; whatever the answer, its
     * callback goes on to getWelcomeAdlist, so a failed ad fetch never blocks the feed. On later
     * pages it goes straight on. If doRequest throws synchronously, the chain stops here and the
     * refresh indicator is not finished by this path.
     */
    private void getAdlist() {
        if (curpage == 0) {
            try {
                HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
                DataObject obj = new DataObject();
                obj.put("type", "1");
                obj.put("maxopentype", "1");
                httpURLConnectionParam.doRequest(getActivity(), "NewsTreate", "getAdlist", obj, new AppCallback() {
                    @Override
                    public void callBack(DataObject _parameter) throws Exception {
                        // Cleared before any checks, so every error branch leaves the banner
                        // empty, and getAdFragment then shows placeholder images.
                        ADvds.clear();
                        // serverError -10, -20 and -30 are transport failures with their own
                        // messages. Otherwise isok decides: -1 is a generic error, 0 shows the
                        // server's msg, 1 is success, and any other value is an unknown reply. The
                        // feed, follow, like and saveJubao callbacks read answers the same way.
                        int serverError = _parameter.getInt("serverError");
                        if (serverError == -10) {
                            showToast(R.string.net_error_5);
                        } else if (serverError == -20) {
                            showToast(R.string.net_error_1);
                        } else if (serverError == -30) {
                            showToast(R.string.net_error_2);
                        } else {
                            int state = _parameter.getInt("isok");
                            if (state == -1) {
                                showToast(R.string.net_error_3);
                            } else if (state == 0) {
                                String msg = _parameter.getString("msg");
                                showToast(msg);
                            } else if (state == 1) {
                                ADvds = _parameter.getDataStore("data");
                            } else {
                                showToast(R.string.net_error_4);
                            }
                        }
                        getWelcomeAdlist();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getWelcomeAdlist();
        }

    }

    /**
     * Second step of the chain, also only for page 0. The answer's status fields are not checked.
     * An empty or missing "data" resets all the stored welcome-ad keys to 0 or empty text;
     * otherwise only the first row's id, img, url, title, param and opentype are stored. Both
     * paths then request the feed.
     */
    private void getWelcomeAdlist() {
        //只有起始页是需要更新欢迎页面广告
        if (curpage == 0) {
            try {
                HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
                DataObject obj = new DataObject();
                obj.put("type", "3");
                obj.put("maxopentype", "2");
                httpURLConnectionParam.doRequest(getActivity(), "NewsTreate", "getAdlist", obj, new AppCallback() {
                    @Override
                    public void callBack(DataObject _parameter) throws Exception {
                        final DataStore vds = _parameter.getDataStore("data");
                        if (vds == null || vds.size() == 0) {
                            IApp.putIntValue("yunautoUSP", "welcome_ad_id", 0);
                            IApp.putStringValue("yunautoUSP", "welcome_ad_img", "");
                            IApp.putStringValue("yunautoUSP", "welcome_ad_url", "");
                            IApp.putStringValue("yunautoUSP", "welcome_ad_title", "");
                            IApp.putStringValue("yunautoUSP", "param", "");
                            IApp.putIntValue("yunautoUSP", "opentype", 0);
                        } else {
                            String img = vds.getString(0, "img");
                            String url = vds.getString(0, "url");
                            String title = vds.getString(0, "title");
                            String param = vds.getString(0, "param");
                            int opentype = vds.getInt(0, "opentype");

                            IApp.putIntValue("yunautoUSP", "welcome_ad_id", vds.getInt(0, "id"));
                            IApp.putStringValue("yunautoUSP", "welcome_ad_img", img);
                            IApp.putStringValue("yunautoUSP", "welcome_ad_url", url);
                            IApp.putStringValue("yunautoUSP", "welcome_ad_title", title);
                            IApp.putStringValue("yunautoUSP", "param", param);
                            IApp.putIntValue("yunautoUSP", "opentype", opentype);
                        }
                        getQuanziInfoData(mCircleType);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getQuanziInfoData(mCircleType);
        }
    }

    /**
     * Third step. It sends curpage, maxid and the category. The category is passed in, but the
     * empty-state text later reads mCircleType as it stands when the answer arrives. Error answers
     * only show a toast, and the refresh and load-more indicators are finished at the end in every
     * case.
     */
    private void getQuanziInfoData(int Type) {
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject obj = new DataObject();
            // Captured when the request is built, so the callback knows which page this answer
            // belongs to even if curpage changes in the meantime.
            final int page = curpage;
            obj.put("curpage", page);
            obj.put("maxid", maxid);
            obj.put("type", Type);
            httpURLConnectionParam.doRequest(getActivity(), "StuQuan", "getQuanInfoNew", obj, new AppCallback() {
                @Override
                public void callBack(DataObject _parameter) throws Exception {
                    int serverError = _parameter.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = _parameter.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String message = _parameter.getString("msg");
                            showToast(message);
                        } else if (isok == 1) {
                            // Only the first page replaces the list; later pages are appended.
                            // curpage moves past the page this answer is for, so the next
                            // load-more asks for the following page.
                            if (page == 0) {
                                datas.clear();
                            }
                            curpage = page + 1;
                            // The carousel is rebuilt on every successful page, later pages
                            // included, from ADvds as the last page-0 ad request left it.
                            getAdFragment();
                            // The server's maxid replaces the local one and is sent with the next
                            // feed request.
                            maxid = _parameter.getInt("maxid");
                            DataStore gglist = _parameter.getDataStore("gglist");
                            DataStore quanlist = _parameter.getDataStore("quanlist");
                            // If the page has posts and gglist has a row, the first gglist row is
                            // inserted into this page at its "showindex" before the page is
                            // appended. That row has a "title" key, so the adapter draws it as an
                            // ad. For example, showindex 3 on a page of 10 posts makes the ad the
                            // page's fourth row. An empty page gets no ad.
                            if (quanlist.rowCount() > 0) {
                                if (null != gglist && gglist.rowCount() > 0) {
                                    quanlist.add(gglist.getInt(0, "showindex"), _parameter.getDataStore("gglist").get(0));
                                }
                            }
                            // Appends the page to the shared store, which was emptied above only
                            // when page 0 was requested.
                            datas.combineDatastore(quanlist);
                            // The empty state depends on the whole list after merging, not on this
                            // page alone. Its text follows mCircleType: fixed literals for 1 to 5,
                            // a string resource for 6, and a default for everything else.
                            if (datas.size() == 0) {
                                nothing_pay_attention_people.setVisibility(View.VISIBLE);
                                if (mCircleType == 1) {
                                    nothing_pay_attention_tv.setText("\u6682\u65e0\u79d1\u76ee\u4e00");
                                } else if (mCircleType == 2) {
                                    nothing_pay_attention_tv.setText("\u6682\u65e0\u79d1\u76ee\u4e8c");
                                } else if (mCircleType == 3) {
                                    nothing_pay_attention_tv.setText("\u6682\u65e0\u79d1\u76ee\u4e09");
                                } else if (mCircleType == 4) {
                                    nothing_pay_attention_tv.setText("\u6682\u65e0\u79d1\u76ee\u56db");
                                } else if (mCircleType == 5) {
                                    nothing_pay_attention_tv.setText("\u6682\u65e0\u8003\u524d\u6c42\u8d5e");
                                } else if (mCircleType == 6) {
                                    nothing_pay_attention_tv.setText(getActivity().getText(R.string.no_pay_attention_people));
                                } else {
                                    nothing_pay_attention_tv.setText("\u6682\u65e0\u5708\u5b50\u5185\u5bb9");
                                }
                            } else {
                                nothing_pay_attention_people.setVisibility(View.GONE);
                            }
                            // The adapter is created only on the first successful answer and keeps
                            // the datas reference. Later pages change the store in place and call
                            // notifyDataSetChanged.
                            if (circleOfFriendsAdapter == null) {
                                circleOfFriendsAdapter = new CircleOfFriendsAdapter(getActivity(), datas);
                                cricle_list.setAdapter(circleOfFriendsAdapter.setPictureClickCallback(circleOfFriendsFragment));
                            }
                            // Turns the new-message header on when the "circlemsg" preference is
                            // 1, using the "circleimg" preference as its image. This path never
                            // turns the header off; only the hidden-view broadcast does.
                            if (IApp.getIntValue("yunautoUSP", "circlemsg", 0) == 1) {
                                String circleimg = IApp.getStringValue("yunautoUSP", "circleimg", "");
                                circleOfFriendsAdapter.setMsgStuts(true, circleimg);
                            }
                            circleOfFriendsAdapter.notifyDataSetChanged();
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                    // Runs after every branch, errors included, so the pull or load-more spinner
                    // always stops once an answer arrives.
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
     * Reports an ad click with the logged-in user's id from preferences and the ad id. The answer
     * is ignored, so the caller goes on at once.
     */
    private void updateAdClick(int id) {
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject obj = new DataObject();
            obj.put("stuno", IApp.getIntValue("yunautoUSP", "stuid", 0));
            obj.put("id", id);
            httpURLConnectionParam.doRequest(getActivity(), "NewsTreate", "updateAdClick", obj, new AppCallback() {
                @Override
                public void callBack(DataObject _parameter) throws Exception {
                    Log.e("", "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the carousel from the child CycleViewPager. With ads, the list is padded into [last,
     * all ads..., first] so the pager can wrap. For example, ads A, B, C give [C, A, B, C, A], and
     * pager position 1 is A, which is why clicks read row position-1. With no ads, three
     * placeholder views are used.
     */
    public void getAdFragment() {
        final CycleViewPager cycleViewPager = (CycleViewPager) getChildFragmentManager().findFragmentById(R.id.cycleViewPager);
        List<ImageView> ivList = new ArrayList<>();

        CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

            @Override
            public void onImageClick(int position) {
                // Acts only in cycle mode, which both branches below turn on. opentype 0 counts
                // the click and opens the ad's URL in the web view. opentype 2 reads cartype and
                // id from the "param" JSON and opens the new-car detail for "1" or the second-hand
                // detail for "2". Any exception from reading a row, parsing the JSON or parsing
                // the id is caught and printed, so a bad row does nothing.
                if (cycleViewPager.isCycle()) {
                    try {
                        int showAdType = ADvds.getInt(position - 1, "opentype");
                        if (showAdType == 0) { //跳转广告链接
                            updateAdClick(ADvds.getInt(position - 1, "id"));
                            Intent in = new Intent(getActivity(), WebViewActivity.class);
                            in.putExtra("wv_type", 1);
                            in.putExtra("title", ADvds.getString(position - 1, "title"));
                            in.putExtra("url", ADvds.getString(position - 1, "url"));
                            startActivity(in);
                        } else if (showAdType == 2) { //跳转商品信息
                            String adparams = ADvds.getString(position - 1, "param");
                            if (!TextUtils.isEmpty(adparams) && adparams.length() > 0) {
                                JSONObject jobjs = new JSONObject(adparams);
                                final String cartype = jobjs.getString("cartype");
                                final String id = jobjs.getString("id");
                                if ("1".equals(cartype)) {
                                    Intent intent = new Intent(getActivity(), CarNewDetailActivity.class);
                                    intent.putExtra("id", Integer.valueOf(id));
                                    startActivity(intent);
                                } else if ("2".equals(cartype)) {
                                    Intent intent = new Intent(getActivity(), SecondCarDetailActivity.class);
                                    intent.putExtra("id", Integer.valueOf(id));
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
            if (null != ADvds && ADvds.rowCount() > 0) {
                ivList.clear();
                ivList.add(getImageView(ADvds.getString(ADvds.rowCount() - 1, "img")));

                for (int i = 0; i < ADvds.rowCount(); i++) {
                    ivList.add(getImageView(ADvds.getString(i, "img")));
                }

                ivList.add(getImageView(ADvds.getString(0, "img")));

                cycleViewPager.setCycle(true);  ///在加载数据前设置是否循环
                cycleViewPager.setData(ivList, mAdCycleViewListener);    ///设置图片点击监听
                cycleViewPager.setWheel(true);  ///设置是否自动滚动
                cycleViewPager.setTime(2000);    ///设置轮播时间
                cycleViewPager.hiddenIndicatorLayout();

            } else {
                ivList.clear();
                List<View> ads = new ArrayList<>();
                // Placeholder carousel: three banner views showing the default image. The click
                // listener is still attached, but with ADvds empty there is no row to open.
                for (int i = 0; i < 3; i++) {
                    ImageView iv = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.view_banner, null);
                    iv.setImageResource(R.mipmap.default_01);
                    ads.add(iv);
                }
                ivList.add((ImageView) ads.get(0));
                ivList.add((ImageView) ads.get(1));
                ivList.add((ImageView) ads.get(2));

                cycleViewPager.setCycle(true);  ///在加载数据前设置是否循环
                cycleViewPager.setData(ivList, mAdCycleViewListener);    ///设置图片点击监听
                cycleViewPager.setWheel(true);  ///设置是否自动滚动
                cycleViewPager.setTime(2000);    ///设置轮播时间
                cycleViewPager.hiddenIndicatorLayout();
            }
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates a banner view and starts an asynchronous Glide load into it. The view is returned
     * before the image arrives. The disk cache keeps everything and the memory cache is skipped; a
     * failed load shows the default image.
     */
    private ImageView getImageView(String url) {
        ImageView iv = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.view_banner, null);
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).error(R.mipmap.default_01);
        Glide.with(getActivity()).load(url).apply(options).into(iv);
        return iv;
    }


    /**
     * Adapter with no footer rows and a new-comment header while one is shown. Its item count follows datas.
     */
    public class CircleOfFriendsAdapter extends HeaderViewRecyclerAdapter {

        /**
         * mDataStore is the fragment's datas object itself. getItemViewCount reads datas and
         * binding reads mDataStore, so both always see the same rows.
         */
        private final Context mContext;
        private final DataStore mDataStore;
        private final int VIEW_TYPE = 2;
        /**
         * Set by setPictureClickCallback and read in the ItemViewHolder constructor, so it must be
         * set before the first row holder is created. The fragment sets it before calling
         * setAdapter.
         */
        private MessageVerticalPicturesLayout.Callback mCallback;

        /**
         * Header state: whether the new-message row is shown, and the image URL it loads.
         */
        private boolean mIsMsgShow;
        private String mMsgImg;

        private CircleOfFriendsAdapter(Context context, DataStore datas) {
            mContext = context;
            mDataStore = datas;
        }

        /**
         * Returns the adapter so the call can sit inside setAdapter.
         */
        private CircleOfFriendsAdapter setPictureClickCallback(MessageVerticalPicturesLayout.Callback callback) {
            mCallback = callback;
            return this;
        }

        /**
         * Shows or hides the header row and redraws the whole list, because the header changes how
         * many rows come before the items.
         */
        public void setMsgStuts(boolean isShowNewMsg, String img) {
            mIsMsgShow = isShowNewMsg;
            mMsgImg = img;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewCount() {
            return datas == null ? 0 : datas.rowCount();
        }

        @Override
        public int getHeaderViewCount() {
            // Either 0 or 1 header rows, driven only by mIsMsgShow.
            return mIsMsgShow ? 1 : 0;
        }

        @Override
        public int getFooterViewCount() {
            return 0;
        }

        /**
         * Every item uses the same layout, which holds both a post section and an ad section;
         * binding picks which one is visible.
         */
        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            //非头部非尾部
            return new ItemViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.new_circle_friend_item_layout, parent, false));
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.circle_new_msg_layout, parent, false)) {
            };
        }

        /**
         * getFooterViewCount always returns 0, so no footer holder is expected and null is
         * returned.
         */
        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        /**
         * A row is drawn as an ad when its store entry has a "title" key, and as a post otherwise.
         * Holders are recycled between both kinds, so each bind sets the visibility of both
         * sections. Only AppException is caught here.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder itemholder, int position) {
            final ItemViewHolder itemHolder = (ItemViewHolder) itemholder;
            //非头部非尾部
            try {

                // Defaults to the ad layout; the post branch below swaps the two.
                itemHolder.item_view.setVisibility(View.GONE);
                itemHolder.advertising_detail.setVisibility(View.VISIBLE);
                if (mDataStore.containsItem(position, "title")) {
                    final String title = mDataStore.getString(position, "title");
                    itemHolder.title.setText(title);
                    final String url = mDataStore.getString(position, "img");
                    final String openurl = mDataStore.getString(position, "url");
                    final int id = mDataStore.getInt(position, "id");
                    final int opentype = mDataStore.getInt(position, "opentype");

                    RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).error(R.mipmap.default_01);
                    Glide.with(getActivity()).load(url).apply(options).into(itemHolder.imageView);

                    // opentype 0 counts the click and opens the URL in the web view, but only if
                    // the URL is not empty. opentype 1 reads cartype and id from the "param" JSON
                    // and opens the new-car ("1") or second-hand ("2") detail. Any other opentype
                    // does nothing.
                    itemHolder.advertising_detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // 0表示跳转链接 1表示跳转商品详情
                            if (opentype == 0) {
                                if (!TextUtils.isEmpty(openurl) && openurl.length() > 0) {
                                    Intent mintent = new Intent(mContext, WebViewActivity.class);
                                    updateAdClick(id);
                                    mintent.putExtra("url", openurl);
                                    mintent.putExtra("title", title);
                                    mintent.putExtra("wv_type", 1);
                                    mContext.startActivity(mintent);
                                }
                            } else if (opentype == 1) {
                                try {
                                    String adparams = mDataStore.getString(position, "param");
                                    if (!TextUtils.isEmpty(adparams) && adparams.length() > 0) {
                                        JSONObject jObj = new JSONObject(adparams);
                                        final String cartype = jObj.getString("cartype");
                                        final String id = jObj.getString("id");
                                        if ("1".equals(cartype)) {
                                            Intent intent = new Intent(getActivity(), CarNewDetailActivity.class);
                                            intent.putExtra("id", Integer.valueOf(id));
                                            startActivity(intent);
                                        } else if ("2".equals(cartype)) {
                                            Intent intent = new Intent(getActivity(), SecondCarDetailActivity.class);
                                            intent.putExtra("id", Integer.valueOf(id));
                                            startActivity(intent);
                                        }
                                    }
                                } catch (AppException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }



                        }
                    });
                } else {
                    // Post branch. Values are read into final locals so the click listeners below
                    // keep the values from this bind.
                    itemHolder.advertising_detail.setVisibility(View.GONE);
                    itemHolder.item_view.setVisibility(View.VISIBLE);

                    final int quanid = mDataStore.getInt(position, "quanid");
                    final int stuid = mDataStore.getInt(position, "stuid");
                    int stusex = mDataStore.getInt(position, "stusex");

                    // 0 and 1 choose an icon; other values set no icon.
                    if (stusex == 0) {
                        itemHolder.user_sex.setImageResource(R.mipmap.new_boy);
                    } else if (stusex == 1) {
                        itemHolder.user_sex.setImageResource(R.mipmap.new_girl);
                    }

                    final int level = mDataStore.getInt(position, "level");
                    itemHolder.user_level_img.setImageResource(Utils.getLevel(level));

                    final int zan = mDataStore.getInt(position, "zan");
                    itemHolder.thumb_up_tv.setText(String.valueOf(zan));

                    //根据是否点赞设置背景
                    final int iszan = mDataStore.getInt(position, "iszan");
                    if (iszan == 0) {
                        itemHolder.thumb_up_img.setImageResource(R.mipmap.newzan_normal);
                    } else if (iszan == 1) {
                        itemHolder.thumb_up_img.setImageResource(R.mipmap.newzan_select);
                    }

                    final int huifu = mDataStore.getInt(position, "huifu");
                    // The server's "fbtime" is turned into display text by
                    // UpdateTimeUtil.formatCircleTime.
                    final String time = UpdateTimeUtil.formatCircleTime(mDataStore.getString(position, "fbtime"));

                    itemHolder.time.setText(time);
                    itemHolder.leave_message_tv.setText(String.valueOf(huifu));

                    final String string = mDataStore.getString(position, "img");
                    RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).error(R.mipmap.default_02);
                    Glide.with(getActivity()).load(string).apply(options).into(itemHolder.head_img);

                    final String nickname = mDataStore.getString(position, "nickname").trim(); //trim 去除空格
                    itemHolder.username.setText(nickname);

                    // Post text is stored base64-encoded and decoded with Utils.base64ToString;
                    // empty decoded text hides the content view.
                    String decodeStr = mDataStore.getString(position, "text");
                    final String text = Utils.base64ToString(decodeStr);
                    if (!TextUtils.isEmpty(text) && text.length() > 0) {
                        itemHolder.circle_content.setText(text);
                        itemHolder.circle_content.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.circle_content.setVisibility(View.GONE);
                    }


                    final int readtime = mDataStore.getInt(position, "readtime");
                    itemHolder.circle_look_num.setText(String.valueOf(readtime));

                    //考前求赞type = 5;
                    int type = mDataStore.getInt(position, "type");
                    if (type == 0) {
                        itemHolder.circle_type.setVisibility(View.GONE);

                    } else if (type == 1) {
                        //提问求助科目一
                        itemHolder.circle_type.setVisibility(View.VISIBLE);
                        itemHolder.circle_type.setText("\u95ee\u9898\u6c42\u52a9\u00b7\u79d1\u76ee\u4e00");
                        Drawable drawable1 = getResources().getDrawable(R.mipmap.a6_15);
                        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                        itemHolder.circle_type.setCompoundDrawables(drawable1, null, null, null);
                    } else if (type == 2) {
                        //提问求助科目二
                        itemHolder.circle_type.setVisibility(View.VISIBLE);
                        itemHolder.circle_type.setText("\u95ee\u9898\u6c42\u52a9\u00b7\u79d1\u76ee\u4e8c");
                        Drawable drawable1 = getResources().getDrawable(R.mipmap.a6_15);
                        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                        itemHolder.circle_type.setCompoundDrawables(drawable1, null, null, null);
                    } else if (type == 3) {
                        //提问求助科目三
                        itemHolder.circle_type.setVisibility(View.VISIBLE);
                        itemHolder.circle_type.setText("\u95ee\u9898\u6c42\u52a9\u00b7\u79d1\u76ee\u4e09");
                        Drawable drawable1 = getResources().getDrawable(R.mipmap.a6_15);
                        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                        itemHolder.circle_type.setCompoundDrawables(drawable1, null, null, null);
                    } else if (type == 4) {
                        //提问求助科目四
                        itemHolder.circle_type.setVisibility(View.VISIBLE);
                        itemHolder.circle_type.setText("\u95ee\u9898\u6c42\u52a9\u00b7\u79d1\u76ee\u56db");
                        Drawable drawable1 = getResources().getDrawable(R.mipmap.a6_15);
                        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                        itemHolder.circle_type.setCompoundDrawables(drawable1, null, null, null);
                    } else if (type == 5) {
                        //考前求赞
                        itemHolder.circle_type.setVisibility(View.VISIBLE);
                        itemHolder.circle_type.setText("\u8003\u524d\u6c42\u8d5e");
                        Drawable drawable1 = getResources().getDrawable(R.mipmap.a6_16);
                        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                        itemHolder.circle_type.setCompoundDrawables(drawable1, null, null, null);
                    } else {
                        itemHolder.circle_type.setVisibility(View.GONE);
                    }
                    // Author badge by vglevel: 0 shows a fixed label in red with no icon, 1 a
                    // fixed label in amber with a trailing icon, and 2 and 3 show vgname in blue
                    // and grey. Other values leave the badge as the recycled view had it.
                    int vglevel = mDataStore.getInt(position, "vglevel");
                    String vgname = mDataStore.getString(position, "vgname");
                    if (vglevel == 0) {
                        //非驾校学员
                        itemHolder.vgcontent.setText("\u975e\u9a7e\u6821\u5b66\u5458");
                        itemHolder.vgcontent.setTextColor(Color.parseColor("#d81e06"));
                        itemHolder.vgcontent.setCompoundDrawables(null, null, null, null);
                    } else if (vglevel == 1) {
                        //官方客服
                        itemHolder.vgcontent.setText("\u5b98\u65b9\u5ba2\u670d");
                        itemHolder.vgcontent.setTextColor(Color.parseColor("#ffb011"));
                        Drawable drawable1 = getResources().getDrawable(R.mipmap.a6_07);
                        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                        itemHolder.vgcontent.setCompoundDrawables(null, null, drawable1, null);
                    } else if (vglevel == 2) {
                        itemHolder.vgcontent.setText(vgname);
                        itemHolder.vgcontent.setTextColor(Color.parseColor("#3c91f7"));
                        itemHolder.vgcontent.setCompoundDrawables(null, null, null, null);
                    } else if (vglevel == 3) {
                        itemHolder.vgcontent.setText(vgname);
                        itemHolder.vgcontent.setTextColor(Color.parseColor("#838383"));
                        itemHolder.vgcontent.setCompoundDrawables(null, null, null, null);
                    }

                    //内容添加点击事件
                    itemHolder.circle_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, CircleItemActivity.class);
                            intent.putExtra("quanid", quanid);
                            intent.putExtra("position", position);
                            mContext.startActivity(intent);
                        }
                    });

                    // Each full image URL is turned into a thumbnail URL by putting "_th" before
                    // its last four characters; for example "x/a1.jpg" becomes "x/a1_th.jpg". This
                    // assumes a four-character extension. The layout gets both lists, so taps can
                    // show full images.
                    itemHolder.l_pictures.setVisibility(View.GONE);
                    DataStore imgList = new DataStore();
                    if (mDataStore.containsItem(position, "imglist")) {
                        imgList = mDataStore.get(position).getDataStore("imglist");
                        itemHolder.l_pictures.setVisibility(View.VISIBLE);
                        DataStore thumbPicture = new DataStore();
                        for (int j = 0; j < imgList.size(); j++) {
                            final String str = imgList.getString(j, "imgurl");
                            final String sub = str.substring(str.length() - 4);
                            final String drop = str.substring(0, str.length() - 4);
                            final String thumb = drop + "_th" + sub;

                            final DataObject object = new DataObject();
                            object.put("imgurl", thumb);
                            thumbPicture.add(j, object);
                        }
                        itemHolder.l_pictures.set(thumbPicture, imgList);
                    } else {
                        itemHolder.l_pictures.setVisibility(View.GONE);
                    }

                    final DataObject imgObj = new DataObject();
                    imgObj.put("img", imgList);

                    itemHolder.item_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, CircleItemActivity.class);
                            intent.putExtra("quanid", quanid);
                            intent.putExtra("position", position);
                            mContext.startActivity(intent);
                        }
                    });

                    // Sends "saveZanNew" when the post is not yet liked and "deleteZanNew"
                    // otherwise. The holder, position and count go along so the answer can update
                    // this row directly.
                    itemHolder.thumb_up.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (iszan == 0) {
                                uploadAndCancelZan(iszan, "saveZanNew", quanid, itemHolder, position, zan, stuid);
                            } else {
                                uploadAndCancelZan(iszan, "deleteZanNew", quanid, itemHolder, position, zan, stuid);
                            }
                        }
                    });

                    // Opens the author's personal page. isminecircle is true when the author's
                    // stuid equals the logged-in stuid stored in preferences.
                    itemHolder.head_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, PersonalCircleDetailsActivity.class);
                            boolean isminecricle = stuid == IApp.getIntValue("yunautoUSP", "stuid", 0);

                            intent.putExtra("isminecircle", isminecricle);
                            intent.putExtra("gzstuid", stuid);
                            intent.putExtra("gzNickname", nickname);
                            intent.putExtra("level", level);
                            mContext.startActivity(intent);
                        }
                    });
                    // Follow state captured for the popup menu: 1 means following, and any other
                    // value is treated as not following.
                    final int isgz = mDataStore.getInt(position, "isgz");
                    itemHolder.circle_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The copy action receives the text as currently shown, that is, the
                            // decoded post text.
                            showPopupMenu(itemHolder.circle_more, stuid, nickname, string, itemHolder.circle_content.getText().toString(), quanid, isgz, position);
                        }
                    });
                }
            } catch (AppException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Loads the header image, falling back to the default on error; a tap opens the
            // message list.
            Glide.with(getActivity()).load(mMsgImg).apply(new RequestOptions().error(R.mipmap.default_02)).into((ImageView) holder.itemView.findViewById(R.id.new_msg_img));
            holder.itemView.setOnClickListener(v -> startActivity(new Intent(getActivity(), MessageListActivity.class)));
        }

        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        /**
         * Item 1's title is chosen from isGz, with the unfollow label only for 1. Items 0, 1 and 3
         * are hidden for the user's own posts. Dispatch compares each clicked item's title with
         * fixed literals, so titles in the menu resource must match them exactly. Follow sends at
         * once, while unfollow asks for confirmation first. Returning false marks the click as
         * unhandled by this listener.
         */
        private void showPopupMenu(View menuView, final int stuId, final String nickname, final String headImg, final String content, final int quanId, final int isGz, final int pos) {
            ContextThemeWrapper customTheme = new ContextThemeWrapper(getActivity(), R.style.CustomPopMenuStyle);
            //newInstance PopupMenu类
            PopupMenu popupMenu = new PopupMenu(customTheme, menuView);
            //通过MenuInflater将布局填入到PopupMenu内
            MenuInflater menuInflater = popupMenu.getMenuInflater();
            Menu menu = popupMenu.getMenu();
            menuInflater.inflate(R.menu.menu_popup_circle, menu);
            if (isGz == 0) {
                menu.getItem(1).setTitle("\u5173\u6ce8\u4ed6(\u5979)");
            } else if (isGz == 1) {
                menu.getItem(1).setTitle("\u53d6\u6d88\u5173\u6ce8\u4ed6(\u5979)");
            } else {
                menu.getItem(1).setTitle("\u5173\u6ce8\u4ed6(\u5979)");
            }

            //判断是否为自己的圈子内容 如果是，就隐藏举报等操作
            if (stuId == IApp.getIntValue("yunautoUSP", "stuid", 0)) {
                menu.getItem(0).setVisible(false);//与他(她)私聊
                menu.getItem(1).setVisible(false);//关注他(她)
                menu.getItem(3).setVisible(false);//举报他(她)
            } else {
                menu.getItem(0).setVisible(false);//隐藏与他(她)私聊
                menu.getItem(1).setVisible(true);//关注/取消关注他(她)
                menu.getItem(3).setVisible(true);//举报他(她)
            }


            //点击回调
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    //item被点击,作出相应的响应
                    if ("\u4e0e\u4ed6(\u5979)\u79c1\u804a".equals(menuItem.getTitle())) {
                        // The chat screen opens only when the stored login flag is true. The chat
                        // id is "MI" followed by stuid plus a fixed offset.
                        chatStuid = stuId;
                        chatImg = headImg;
                        chatNickName = nickname;
                        if (IApp.getBooleanValue("yunautoUSP", "isxiaomiloginsuccess", false)) {
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtra("fromid", "MI" + (chatStuid + 23655));
                            intent.putExtra("nickname", chatNickName);
                            intent.putExtra("headimg", chatImg);
                            startActivity(intent);
                        }
                    } else if ("\u5173\u6ce8\u4ed6(\u5979)".equals(menuItem.getTitle())) {
                        uploadAndCancelGuanZhu(isGz, "saveFollowNew", stuId, pos);
                    } else if ("\u53d6\u6d88\u5173\u6ce8\u4ed6(\u5979)".equals(menuItem.getTitle())) {
                        showCancelAttentionToDialog(isGz, "deleteFollow", stuId, pos);
                    } else if ("\u590d\u5236\u5708\u5b50\u5185\u5bb9".equals(menuItem.getTitle())) {
                        // Puts the post text on the system clipboard as plain text and confirms
                        // with a toast.
                        ClipboardManager manager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        manager.setPrimaryClip(ClipData.newPlainText("Label", content));
                        Toast.makeText(getActivity(), "\u590d\u5236\u6210\u529f", Toast.LENGTH_SHORT).show();
                    } else if ("\u4e3e\u62a5\u4ed6(\u5979)".equals(menuItem.getTitle())) {
                        saveJubao(stuId, quanId);
                    }
                    return false;
                }
            });
            //关闭事件
            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu popupMenu) {

                }
            });
            popupMenu.show();
        }

        /**
         * Confirmation dialog for unfollowing. Confirm sends the request and closes the dialog;
         * cancel only closes it.
         */
        private void showCancelAttentionToDialog(final int isGz, final String para, final int stuId, final int pos) {
            final Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_attention_to_layout, null);

            TextView content = dialogView.findViewById(R.id.content);
            content.setText(R.string.not_paying_attention_to_this_person);
            TextView cancel_button = dialogView.findViewById(R.id.cancel_button);

            TextView ok_button = dialogView.findViewById(R.id.ok_button);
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
                    uploadAndCancelGuanZhu(isGz, para, stuId, pos);
                    dialog.dismiss();
                }
            });
            dialog.setContentView(dialogView);
            dialog.show();
        }

        /**
         * Sends gzstuid to the StuQuan endpoint named by para. When the server returns flag 1, the
         * isgz value of the row at pos is flipped according to the isGz passed in, and the list is
         * redrawn. Only that row changes, even if other rows have the same author. Any other flag
         * shows the server's msg.
         */
        private void uploadAndCancelGuanZhu(final int isGz, String para, final int stuId, final int pos) {
            try {
                HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
                DataObject dobj = new DataObject();

                dobj.put("gzstuid", stuId);
                httpURLConnectionParam.doRequest(getActivity(), "StuQuan", para, dobj, new AppCallback() {
                    @Override
                    public void callBack(DataObject _parameter) throws Exception {
                        int serverError = _parameter.getInt("serverError");
                        if (serverError == -10) {
                            showToast(R.string.net_error_5);
                        } else if (serverError == -20) {
                            showToast(R.string.net_error_1);
                        } else if (serverError == -30) {
                            showToast(R.string.net_error_2);
                        } else {
                            int isok = _parameter.getInt("isok");
                            if (isok == -1) {
                                showToast(R.string.net_error_3);
                            } else if (isok == 0) {
                                String message = _parameter.getString("msg");
                                showToast(message);
                            } else if (isok == 1) {
                                int flag = _parameter.getInt("flag");
                                if (flag == 1) {
                                    if (isGz == 0) {
                                        showToast("\u5173\u6ce8\u6210\u529f\uff01");
                                        mDataStore.put(pos, "isgz", 1);
                                    } else if (isGz == 1) {
                                        showToast("\u5df2\u53d6\u6d88\u5173\u6ce8\uff01");
                                        mDataStore.put(pos, "isgz", 0);
                                    }
                                    circleOfFriendsAdapter.notifyDataSetChanged();
                                } else {
                                    String messagewrong = _parameter.getString("msg");
                                    showToast(messagewrong);
                                }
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
         * Sends the post's quanid and author id. Success only shows a toast and changes no local
         * state.
         */
        private void saveJubao(final int stuId, int quanid) {
            try {
                HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
                DataObject dobj = new DataObject();
                dobj.put("quanid", quanid);
                dobj.put("bjbstuid", stuId);
                httpURLConnectionParam.doRequest(getActivity(), "StuQuan", "saveJubao", dobj, new AppCallback() {
                    @Override
                    public void callBack(DataObject _parameter) throws Exception {
                        int serverError = _parameter.getInt("serverError");
                        if (serverError == -10) {
                            showToast(R.string.net_error_5);
                        } else if (serverError == -20) {
                            showToast(R.string.net_error_1);
                        } else if (serverError == -30) {
                            showToast(R.string.net_error_2);
                        } else {
                            int isok = _parameter.getInt("isok");
                            if (isok == -1) {
                                showToast(R.string.net_error_3);
                            } else if (isok == 0) {
                                String message = _parameter.getString("msg");
                                showToast(message);
                            } else if (isok == 1) {
                                showToast("\u4e3e\u62a5\u6210\u529f\uff01");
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
         * On a flag-1 answer, the holder's icon and count change at once, the row's iszan and zan
         * in the store change, and a full redraw follows. For example, zan 7 with iszan 0 becomes
         * a count of 8 with iszan 1; removing a like from 8 gives 7. plid is sent as an empty
         * string.
         */
        private void uploadAndCancelZan(final int iszan, String para, int quanid, final ItemViewHolder itemHolder, final int pos, final int zan, int stuid) {
            try {
                HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
                DataObject dobj = new DataObject();

                dobj.put("quanid", quanid);  //内容id
                dobj.put("bzstuid", stuid);  //被点赞人id
                dobj.put("plid", "");   //留言内容id
                httpURLConnectionParam.doRequest(mContext, "StuQuan", para, dobj, new AppCallback() {
                    @Override
                    public void callBack(DataObject _parameter) throws Exception {
                        int serverError = _parameter.getInt("serverError");
                        if (serverError == -10) {
                            showToast(R.string.net_error_5);
                        } else if (serverError == -20) {
                            showToast(R.string.net_error_1);
                        } else if (serverError == -30) {
                            showToast(R.string.net_error_2);
                        } else {
                            int isok = _parameter.getInt("isok");
                            if (isok == -1) {
                                showToast(R.string.net_error_3);
                            } else if (isok == 0) {
                                String message = _parameter.getString("msg");
                                showToast(message);
                            } else if (isok == 1) {
                                int flag = _parameter.getInt("flag");
                                if (flag == 1) {
                                    if (iszan == 1) {
                                        showToast(getString(R.string.you_have_cancelled_the_likes));
                                        itemHolder.thumb_up_img.setImageResource(R.mipmap.newzan_normal);
                                        itemHolder.thumb_up_tv.setText(String.valueOf(zan - 1));

                                        mDataStore.put(pos, "iszan", 0);
                                        mDataStore.put(pos, "zan", zan - 1);

                                    } else if (iszan == 0) {
                                        showToast(getString(R.string.thumb_up_success));
                                        itemHolder.thumb_up_img.setImageResource(R.mipmap.newzan_select);
                                        itemHolder.thumb_up_tv.setText(String.valueOf(zan + 1));

                                        mDataStore.put(pos, "iszan", 1);
                                        mDataStore.put(pos, "zan", zan + 1);
                                    }
                                    CircleOfFriendsAdapter.this.notifyDataSetChanged();
                                } else {
                                    showToast(getString(R.string.the_operation_failure));
                                }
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
         * Looks up every view of the shared row layout once. It gives the picture layout the
         * adapter's click callback at construction, so each row's thumbnails report to the
         * fragment.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder {
            private final CircleImageView head_img;
            private final ImageView user_sex;
            private final ImageView leave_message_img;
            private final ImageView thumb_up_img;
            private final TextView username;
            private final TextView circle_content;
            private final TextView time;
            private final TextView leave_message_tv;
            private final TextView thumb_up_tv;
            private final RelativeLayout leave_message;
            private final RelativeLayout thumb_up;
            private final LinearLayout item_view;
            private final MessageVerticalPicturesLayout l_pictures;
            private final TextView title;
            private final ImageView imageView;
            private final LinearLayout advertising_detail;
            private final ImageView user_level_img;
            private TextView user_grade;
            private final ImageView circle_more;
            private final TextView circle_look_num;
            private final TextView vgcontent;
            private final TextView circle_type;

            public ItemViewHolder(View view) {
                super(view);
                head_img = view.findViewById(R.id.head_img);
                user_sex = view.findViewById(R.id.user_sex_img);
                leave_message_img = view.findViewById(R.id.leave_message_image);
                thumb_up_img = view.findViewById(R.id.thumb_up_image);
                username = view.findViewById(R.id.username);
                circle_content = view.findViewById(R.id.circle_content);
                time = view.findViewById(R.id.time);
                leave_message_tv = view.findViewById(R.id.leave_message_tv);
                thumb_up_tv = view.findViewById(R.id.circle_thumb_up_tv);
                leave_message = view.findViewById(R.id.leave_message);
                thumb_up = view.findViewById(R.id.thumb_up);
                item_view = view.findViewById(R.id.item_view);
                l_pictures = view.findViewById(R.id.l_pictures);
                l_pictures.setCallback(mCallback);
                title = view.findViewById(R.id.advertising_title);
                imageView = view.findViewById(R.id.advertising_img);

                advertising_detail = view.findViewById(R.id.advertising_detail);
                user_level_img = view.findViewById(R.id.user_level_img);

                circle_more = view.findViewById(R.id.circle_more);

                circle_look_num = view.findViewById(R.id.circle_look_num);
                vgcontent = view.findViewById(R.id.vgcontent);
                circle_type = view.findViewById(R.id.circle_type);
            }
        }
    }

    /**
     * Set while the three receivers are registered, so they are never registered twice or
     * unregistered when they are not registered.
     */
    private boolean mRefreshUIReceiverTag = false;
    private MyRefreshUIBroadCastReceiver myRefreshUIBroadCastReceiver;
    /**
     * Created when the fragment is built. Their listeners are only set inside registerReceiver.
     */
    private final MyRefreshDataBroadCastReceiver myRefreshDataBroadCastReceiver = new MyRefreshDataBroadCastReceiver();
    private final MyHiddenViewBroadCastReceiver myHiddenViewBroadCastReceiver = new MyHiddenViewBroadCastReceiver();

    /**
     * 注册广播
     */
    @SuppressWarnings("static-access")
    private void registerReceiver() {
        // Registers three receivers on the host activity. The refresh-data receiver resets curpage
        // and maxid and runs the whole chain. The hidden-view receiver turns the header off. The
        // refresh-UI receiver writes zan, iszan and huifu into row pos and redraws.
        if (!mRefreshUIReceiverTag) {
            IntentFilter filter = new IntentFilter();
            mRefreshUIReceiverTag = true;
            filter.addAction("jhrefreshui.action");
            getActivity().registerReceiver(myRefreshUIBroadCastReceiver, filter);
            getActivity().registerReceiver(myRefreshDataBroadCastReceiver, new IntentFilter("jhrefreshdata.action"));
            myRefreshDataBroadCastReceiver.setOnRefreshDataReceiveLinstener(() -> {
                curpage = 0;
                maxid = 0;
                getAdlist();
            });
            getActivity().registerReceiver(myHiddenViewBroadCastReceiver, new IntentFilter("jhhiddenview.action"));
            myHiddenViewBroadCastReceiver.setOnHiddenViewReceiveLinstener(() -> circleOfFriendsAdapter.setMsgStuts(false, ""));
            myRefreshUIBroadCastReceiver.setOnRefreshUIReceiveLinstener(new MyRefreshUIBroadCastReceiver.OnRefreshUIReceiveLinstener() {
                @Override
                public void onReceive(int isZan, int zan, int huifu, int pos, String content) {
                    try {
                        datas.put(pos, "zan", zan);
                        datas.put(pos, "iszan", isZan);
                        datas.put(pos, "huifu", huifu);
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                    circleOfFriendsAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 取消注册广播
     */
    private void unregisterReceiver() {
        // Unregisters only when the flag says the receivers are registered, and clears the flag
        // first.
        if (mRefreshUIReceiverTag) {
            mRefreshUIReceiverTag = false;
            getActivity().unregisterReceiver(myRefreshUIBroadCastReceiver);
            getActivity().unregisterReceiver(myRefreshDataBroadCastReceiver);
            getActivity().unregisterReceiver(myHiddenViewBroadCastReceiver);
        }
    }

    /**
     * Unregisters from onDestroy, matching the registration made in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }
}
