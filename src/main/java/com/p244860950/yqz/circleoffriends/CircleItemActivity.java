/*
 * Shows one circle post, its like list and a paged comment list, and lets the user like, comment,
 * reply, follow, report, copy text and save pictures. A pull-to-refresh fires two requests:
 * getData fills the list header and replaces zanList from StuQuan getQuanDeInfo, and
 * getHuiFuListData appends one page of comments into pllist, which ApplyListAdapter reads through
 * the same instance. Both list adapters render from activity fields, so switching tabs swaps
 * adapters without fetching again. The write actions savePlNew, uploadAndCancelZan,
 * uploadAndCancelGuanzhu and saveJubao share the same serverError and isok checks. They then patch
 * local rows or call autoRefresh, and savePlNew and the post branch of uploadAndCancelZan
 * broadcast jhrefreshui.action with the new counts and the list position this screen was opened
 * from.
 */
package com.p244860950.yqz.circleoffriends;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.p244860950.camera.util.FileUtil;
import com.p244860950.im.ui.ChatActivity;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.imagewatcher.ImageWatcher;
import com.p244860950.myapp.imagewatcher.MessageVerticalPicturesLayout;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.EmotionKeyboardSwitchHelper;
import com.p244860950.myapp.utils.JsonUtil;
import com.p244860950.myapp.utils.UpdateTimeUtil;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.EmojiVpAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Implements the ImageWatcher long-press listener and the MessageVerticalPicturesLayout callback,
 * so tapping a header thumbnail opens the full-screen watcher and long-pressing a full picture
 * offers to save it.
 */
public class CircleItemActivity extends BaseActivity implements ImageWatcher.OnPictureLongPressListener, MessageVerticalPicturesLayout.Callback {

    /**
     * Inflated once in initView and added as a ListView header, so list positions are shifted by
     * one: position 0 is this header, and setSelection(1) moves to the first like or comment row.
     */
    private View mHeadView;
    private TextView zan_list_tv;
    private TextView pinglun_list_tv;
    private TextView liulan_num;
    private TextView apply_tv;
    private CircleImageView head_img;
    private TextView username, circle_content, timeTv, vgcontent, circle_type;
    private ImageView thumb_up_img;
    private MessageVerticalPicturesLayout l_pictures;
    /**
     * quanId comes from the launch intent and is sent with every request. isCircleZan (0 or 1) and
     * circleZan are the post's state and count, filled by getData and updated after a post-level
     * toggle. applyId and applyName are the reply target chosen before the input dialog opens.
     * huifu starts from the server count and grows by one after each successful send.
     */
    private int quanId = 0, applyId = 0, circleZan, isCircleZan, huifu, mPliId;
    /**
     * qstuid is the post author's id and mQuanIsgz (0 or 1) is the follow state for that author,
     * both set by getData. position is the row index passed by the launching screen (-1 if absent)
     * and is echoed back in broadcasts. curpage is the next comment page to request. Any iscoach
     * value other than 0 blocks commenting.
     */
    private int mQuanIsgz, qstuid, position, curpage, iscoach;
    private ListView infoListview;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * headImg is reused by the toolbar chat action and text holds the decoded post body.
     */
    private String headImg, uri = "", text = "";
    /**
     * zanList is replaced as a whole by getData. pllist stays one instance that a refresh clears
     * and each page appends to, because ApplyListAdapter keeps a reference to that same instance.
     */
    private DataStore zanList = new DataStore();
    private DataStore pllist = new DataStore();
    private String nickname = "", applyName = "";
    private ImageView user_sex_img, user_level_img;
    private ApplyListAdapter applyListAdapter;
    private ImageWatcher vImageWatcher;
    private Handler handler = new Handler();

    /**
     * loaded turns true after the first successful getData. isSendPl is raised when a comment is
     * submitted, so the input dialog's dismiss listener does not store the text back as a draft.
     */
    private boolean loaded = false, isSendPl = false;

    private EmotionKeyboardSwitchHelper mEmotionKeyboardSwitchHelper;

    private RelativeLayout toolbar_right_btn;

    /**
     * Views are resolved and the header is attached here, before initData sets up loading. The
     * header is added ahead of any setAdapter call, since platform versions before API 19 reject
     * addHeaderView once an adapter is set.
     */
    @Override
    protected void initView() throws Exception{
        setContentView(R.layout.activity_circle_item);
        // Inflated without a parent because ListView takes it as a header view and supplies its
        // own layout params.
        mHeadView = LayoutInflater.from(CircleItemActivity.this).inflate(R.layout.circle_info_head_layout, null);

        infoListview = (ListView) findViewById(R.id.circle_info_list);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        zan_list_tv = (TextView) mHeadView.findViewById(R.id.zan_list_tv);
        zan_list_tv.setOnClickListener(clickListener);
        pinglun_list_tv = (TextView) mHeadView.findViewById(R.id.pinglun_list_tv);
        pinglun_list_tv.setOnClickListener(clickListener);
        liulan_num = (TextView) mHeadView.findViewById(R.id.liulan_num);

        // From here on, ListView.getAdapter returns a HeaderViewListAdapter wrapper rather than
        // the adapter passed to setAdapter, which getData has to unwrap.
        infoListview.addHeaderView(mHeadView);

        mEmotionKeyboardSwitchHelper = EmotionKeyboardSwitchHelper.with(this);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.particulars);
        LinearLayout toolbar_left_btn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(clickListener);
        View toolbarBg = findViewById(R.id.toolbar_bg);
        toolbarBg.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        ImageView toolbar_right_btn_img = (ImageView) findViewById(R.id.toolbar_right_btn_img);
        toolbar_right_btn_img.setImageResource(R.mipmap.a7_01);
        toolbar_right_btn_img.setVisibility(View.VISIBLE);
        toolbar_right_btn = (RelativeLayout) findViewById(R.id.toolbar_right_btn);
        toolbar_right_btn.setOnClickListener(clickListener);
        toolbar_right_btn.setVisibility(View.VISIBLE);

        apply_tv = (TextView) findViewById(R.id.apply_tv);
        apply_tv.setOnClickListener(clickListener);
        head_img = (CircleImageView) mHeadView.findViewById(R.id.head_img);
        head_img.setOnClickListener(clickListener);
        // username, thumb_up_img and apply_tv are looked up in the activity layout, not the
        // inflated header, so they stay outside the scrolling list.
        username = (TextView) findViewById(R.id.username);
        circle_content = (TextView) mHeadView.findViewById(R.id.circle_content);
        timeTv = (TextView) mHeadView.findViewById(R.id.time);

        thumb_up_img = (ImageView) findViewById(R.id.thumb_up_img);
        thumb_up_img.setOnClickListener(clickListener);

        l_pictures = (MessageVerticalPicturesLayout) mHeadView.findViewById(R.id.l_pictures);
        l_pictures.setCallback(this);

        user_sex_img = (ImageView) mHeadView.findViewById(R.id.user_sex_img);
        user_level_img = (ImageView) mHeadView.findViewById(R.id.user_level_img);

        vgcontent = (TextView) mHeadView.findViewById(R.id.vgcontent);
        circle_type = (TextView) mHeadView.findViewById(R.id.circle_type);

        // The list is disabled while refreshing and while loading, so rows cannot be tapped while
        // pllist is being cleared and refilled under the adapter.
        smartRefreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false).setColorSchemeColors(getResources().getColor(R.color.colorPrimary)));
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        smartRefreshLayout.setDisableContentWhenRefresh(true);//刷新的时候禁止列表的操作
        smartRefreshLayout.setDisableContentWhenLoading(true);//加载的时候禁止列表的操作
        smartRefreshLayout.setEnableAutoLoadMore(true);//开启自动加载功能
        // Load-more may fire even when a short first page of comments does not fill the screen.
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        smartRefreshLayout.setEnableOverScrollBounce(true);//是否启用越界回弹

    }

    /**
     * Reads the launch extras, wires refresh and load-more, then starts the first load with
     * autoRefresh. The ImageWatcher is built last and is only used once a header picture is
     * tapped.
     */
    @Override
    protected void initData() throws Exception{
        Intent intent = getIntent();
        quanId = intent.getIntExtra("quanid", 0);
        position = intent.getIntExtra("position", -1);
        // Read from the same preferences store as the logged-in stuid. Only 0 lets the comment bar
        // open the input dialog.
        iscoach = IApp.getIntValue("yunautoUSP", "iscoach", 0);

        // A full refresh resets paging and empties pllist first, notifying the adapter at once so
        // it does not bind rows by the old count. It then fires both requests, and
        // getHuiFuListData runs with curpage 0, so the first page fills the emptied list instead
        // of following old rows.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                curpage = 0;
                pllist.clear();
                if (applyListAdapter != null) {
                    applyListAdapter.notifyDataSetChanged();
                }
                getData();
                getHuiFuListData();
            }
        });

        // 上拉加载
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Fetches only the next comment page; the header and like list are not reloaded.
                // curpage advances only on success, so the same page is asked for again after a
                // failed pull.
                getHuiFuListData();
            }
        });

        // Fires the refresh listener above, which performs the initial load of both header and
        // comments.
        smartRefreshLayout.autoRefresh();

        // The watcher is given the status bar height for its translucent layout and the error
        // picture shown when a load fails.
        vImageWatcher = ImageWatcher.Helper.with(this)
                .setTranslucentStatus(Utils.calcStatusBarHeight(this))
                .setErrorImageRes(R.mipmap.error_picture)
                .setOnPictureLongPressListener(this)
                .setLoader(new ImageWatcher.Loader() {
                    @Override
                    public void load(Context context, String url, final ImageWatcher.LoadCallback lc) {
                        // Glide loads each full picture as a Bitmap, and the SimpleTarget forwards
                        // start, success and failure straight to the watcher's callback, so the
                        // watcher draws its own progress and error states.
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Connects the emoji pager to the dialog's EditText. A tapped emoji appends its text, while
     * the entry "del" is turned into a DEL key-down on the field, so it deletes as the keyboard
     * key would.
     */
    private void initViewPager(ViewPager vpEmoji, FrameLayout flEmotionView, LinearLayout llPoints, final EditText text, ImageView emoji_btn) {
        final EmojiVpAdapter adapter = new EmojiVpAdapter(this);
        vpEmoji.setAdapter(adapter);
        adapter.setOnEmojiClickListener(new EmojiVpAdapter.OnEmojiClickListener() {
            @Override
            public void onClick(String content) {
                if ("del".equals(content)) {
                    // 删除文字
                    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    text.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
                } else {
                    text.append(content);
                }
            }
        });

        // The first page is selected before the page dots are linked, so the dots start on page 0.
        vpEmoji.setCurrentItem(0);
        adapter.setupWithPagerPoint(vpEmoji, llPoints);

        // Bound last, once the pager and dots are in place. The helper switches between the soft
        // keyboard and the emoji panel when emoji_btn is tapped.
        mEmotionKeyboardSwitchHelper.bind(text, text, emoji_btn, flEmotionView);
    }

    /**
     * Opens a bottom input dialog for a comment on the post (plId 0) or a reply to comment plId.
     * The text in apply_tv acts as a draft: it is loaded into the field on open and written back
     * on dismiss unless the send went through.
     */
    public void showEdDialog(final int plId) {
        // Cleared on every open, so the dismiss listener below keeps a draft unless this dialog's
        // send raises the flag again.
        isSendPl = false;
        final Dialog dialog = new Dialog(this, R.style.BottomDialog);
        final View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_7, null);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Stretches the content to the full screen width after show, so the bottom dialog spans
        // edge to edge.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        final EditText text = (EditText) contentView.findViewById(R.id.input_plinglun_content);

        ImageView emoji_btn = (ImageView) contentView.findViewById(R.id.emoji_btn);
        TextView send_huifu_btn = (TextView) contentView.findViewById(R.id.send_huifu_btn);
        final TextView textNumView = (TextView) contentView.findViewById(R.id.text_num_zishu);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows how many of 160 characters remain: 12 typed characters show 148. It only
                // changes on edits, so loading the draft below also updates it.
                int len = s.length();
                textNumView.setText(String.valueOf(160 - len));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // applyName is set by the caller before opening: the post author from the comment bar, or
        // a comment author from that row's reply icon.
        text.setHint("回复" + applyName + "：");
        String str = apply_tv.getText().toString();
        // A non-empty draft from an earlier dismissed dialog is restored into the field.
        if (!TextUtils.isEmpty(str)) {
            text.setText(str);
        }
        // 处理自动弹出键盘

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(text);
            }
        }, 300);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On any dismissal (outside tap, back, or a successful send) the field text is
                // copied back to apply_tv as the draft unless isSendPl is set.
                String form = text.getText().toString();
                if (!isSendPl) {
                    apply_tv.setText(form);
                }
            }
        });

        send_huifu_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String form = text.getText().toString();
                // Empty input only shows a toast and leaves the dialog open.
                if (TextUtils.isEmpty(form)) {
                    showToast("评论不能为空！");
                } else {
                    // The flag is raised before anything is cleared, so the dismiss that savePlNew
                    // makes on success keeps no draft. savePlNew closes the dialog only when flag
                    // is 1; on any other result the dialog stays open with an empty field.
                    isSendPl = true;
                    apply_tv.setText("");
                    text.setText("");
                    savePlNew(form, plId, dialog);
                }
            }
        });

        FrameLayout mEmotionViewContainer = (FrameLayout) contentView.findViewById(R.id.fl_emoji);
        ViewPager mVpEmoji = (ViewPager) contentView.findViewById(R.id.vp_emoji);
        LinearLayout mLlPoints = (LinearLayout) contentView.findViewById(R.id.ll_point);
        initViewPager(mVpEmoji, mEmotionViewContainer, mLlPoints, text, emoji_btn);
    }

    /**
     * Makes the field focusable in both modes, requests focus, then asks the input method to show
     * its keyboard with no flags. A null field does nothing.
     */
    public void showKeyboard(EditText editText) {
        if (editText != null) {
            //设置可获得焦点
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            //请求获得焦点
            editText.requestFocus();
            //调用系统输入法
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, 0);
        }
    }

    /**
     * One listener serves the toolbar buttons, the two tab labels, the header avatar, the post
     * like icon and the comment bar, chosen by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.toolbar_right_btn:
                    // The popup uses the author and follow state loaded by getData; until that
                    // succeeds both are still 0.
                    showPopupMenu(toolbar_right_btn, qstuid, mQuanIsgz);
                    break;
                case R.id.head_img:
                    Intent intent = new Intent(CircleItemActivity.this, PersonalCircleDetailsActivity.class);
                    // isminecircle is true only when the post author equals the logged-in stuid
                    // read from preferences.
                    if (qstuid == IApp.getIntValue("yunautoUSP", "stuid", 0)) {
                        intent.putExtra("isminecircle", true);
                    } else {
                        intent.putExtra("isminecircle", false);
                    }
                    intent.putExtra("gzstuid", qstuid);
                    intent.putExtra("gzNickname", nickname);
                    startActivity(intent);
                    break;
                case R.id.thumb_up_img:
                    // isCircleZan is passed as type: 0 sends saveZanNew and 1 sends deleteZanNew;
                    // any other value sends nothing. appId 0 marks the post itself rather than a
                    // comment, and listPos is not used on that path.
                    if (isCircleZan == 0) {
                        uploadAndCancelZan(isCircleZan, "saveZanNew", 0, 0, qstuid, 0);
                    } else if (isCircleZan == 1) {
                        uploadAndCancelZan(isCircleZan, "deleteZanNew", 0, 0, qstuid, 0);
                    }
                    break;
                case R.id.zan_list_tv:
                    // The active tab is shown by colour: the chosen label in #df0000 and the other
                    // in #8a8a8a.
                    zan_list_tv.setTextColor(Color.parseColor("#df0000"));
                    pinglun_list_tv.setTextColor(Color.parseColor("#8a8a8a"));
                    // A new ZanListAdapter is made on each tap. It reads the zanList field
                    // directly, so no data is passed in.
                    ZanListAdapter zanListAdapter = new ZanListAdapter();
                    infoListview.setAdapter(zanListAdapter);
                    if (zanList != null && zanList.size() != 0) {
                        // Position 1 is the first like row, just past the header; with no likes
                        // the list is left where it is.
                        infoListview.setSelection(1);
                    }
                    break;
                case R.id.pinglun_list_tv:
                    zan_list_tv.setTextColor(Color.parseColor("#8a8a8a"));
                    pinglun_list_tv.setTextColor(Color.parseColor("#df0000"));
                    // The comment adapter is rebuilt on the same pllist instance. The end footer
                    // is shown when fewer than 10 rows are loaded in total, so 7 rows show it and
                    // 23 do not.
                    applyListAdapter = new ApplyListAdapter(pllist);
                    infoListview.setAdapter(applyListAdapter);
                    if (pllist.rowCount() >= 0 && pllist.rowCount() < 10) {
                        applyListAdapter.setViewVisible(true);
                    } else {
                        applyListAdapter.setViewVisible(false);
                    }
                    if (pllist != null && pllist.size() != 0) {
                        infoListview.setSelection(1);
                    }
                    break;
                case R.id.apply_tv:
                    // Comment bar. With a draft present, the earlier applyId and applyName are
                    // kept; with none, the target becomes the post author. Both paths open the
                    // dialog with plId 0, so the text is sent as a comment on the post.
                    if (iscoach == 0) {
                        String pltex = apply_tv.getText().toString();
                        if (!TextUtils.isEmpty(pltex) && pltex.length() > 0) {
                            showEdDialog(0);
                        } else {
                            applyId = qstuid;
                            applyName = nickname;
                            showEdDialog(0);
                        }
                    } else {
                        showToast("您当前不可评论圈子内容！");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取圈子详情
     */
    private void getData() {
        // Fetches the post through StuQuan getQuanDeInfo. serverError -10, -20 or -30 and isok -1
        // show a string resource and stop. isok 0 shows the server msg, isok 1 fills the header
        // from row 0 of quanlist, and any other isok shows net_error_4. The refresh indicator is
        // ended by getHuiFuListData, not here.
        try {
            HttpURLConnectionParam httpParam = HttpURLConnectionParam.getInstance();
            DataObject requestParams = new DataObject();
            requestParams.put("quanid", quanId);

            httpParam.doRequest(CircleItemActivity.this, "StuQuan", "getQuanDeInfo", requestParams, new AppCallback() {
                @Override
                public void callBack(DataObject result) throws Exception {
                    int serverError = result.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                        return;
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                        return;
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                        return;
                    }

                    int isok = result.getInt("isok");
                    if (isok == -1) {
                        showToast(R.string.net_error_3);
                        return;
                    } else if (isok == 0) {
                        String msg = result.getString("msg");
                        showToast(msg);
                    } else if (isok == 1) {
                        // Set before any field is read, so it stays true even if a later read
                        // throws inside this callback.
                        loaded = true;
                        DataStore quanlist = result.getDataStore("quanlist");

                        // Only row 0 of quanlist is used. The author id and nickname read here are
                        // the defaults for comment targets and the toolbar menu.
                        qstuid = quanlist.getInt(0, "stuid");
                        nickname = quanlist.getString(0, "nickname");
                        username.setText(nickname);

                        String quanText = quanlist.getString(0, "text");
                        // The post text arrives base64 encoded. An empty decoded text hides the
                        // content view instead of leaving a blank line.
                        text = Utils.base64ToString(quanText);
                        if (!TextUtils.isEmpty(text) && text.length() > 0) {
                            circle_content.setText(text);
                            circle_content.setVisibility(View.VISIBLE);
                        } else {
                            circle_content.setVisibility(View.GONE);
                        }

                        headImg = quanlist.getString(0, "img");

                        // Avatars are cached on disk, skip the memory cache and fall back to
                        // default_02 on failure. Every avatar on this screen uses the same
                        // options.
                        RequestOptions options = new RequestOptions();
                        options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                                .error(R.mipmap.default_02);

                        Glide.with(CircleItemActivity.this).load(headImg).apply(options).into(head_img);

                        int vgLevel = quanlist.getInt(0, "vglevel");
                        String vgname = quanlist.getString(0, "vgname");
                        mQuanIsgz = quanlist.getInt(0, "isgz");

                        // vglevel picks the badge: 0 and 1 use fixed labels, 2 and 3 show vgname
                        // in different colours, and only 1 adds a trailing icon. Any other value
                        // leaves the view as it was.
                        if (vgLevel == 0) {
                            vgcontent.setText("非驾校学员");
                            vgcontent.setTextColor(Color.parseColor("#d81e06"));
                            vgcontent.setCompoundDrawables(null, null, null, null);
                        } else if (vgLevel == 1) {
                            vgcontent.setText("官方客服");
                            vgcontent.setTextColor(Color.parseColor("#ffb011"));
                            Drawable vgDrawable = getResources().getDrawable(R.mipmap.a6_07);
                            vgDrawable.setBounds(0, 0, vgDrawable.getMinimumWidth(), vgDrawable.getMinimumHeight());
                            vgcontent.setCompoundDrawables(null, null, vgDrawable, null);
                        } else if (vgLevel == 2) {
                            vgcontent.setText(vgname);
                            vgcontent.setTextColor(Color.parseColor("#3c91f7"));
                            vgcontent.setCompoundDrawables(null, null, null, null);
                        } else if (vgLevel == 3) {
                            vgcontent.setText(vgname);
                            vgcontent.setTextColor(Color.parseColor("#838383"));
                            vgcontent.setCompoundDrawables(null, null, null, null);
                        }

                        // iszan 0 or 1 picks the like icon. The value is kept in isCircleZan,
                        // which the like icon's click handler reads to choose save or delete.
                        isCircleZan = quanlist.getInt(0, "iszan");
                        if (isCircleZan == 0) {
                            thumb_up_img.setImageResource(R.mipmap.a7_07);
                        } else if (isCircleZan == 1) {
                            thumb_up_img.setImageResource(R.mipmap.a7_08);
                        }

                        // Only stusex 0 or 1 sets an icon; other values leave the layout's
                        // default.
                        int stusex = quanlist.getInt(0, "stusex");
                        if (stusex == 0) {
                            user_sex_img.setImageResource(R.mipmap.new_boy);
                        } else if (stusex == 1) {
                            user_sex_img.setImageResource(R.mipmap.new_girl);
                        }
                        int levelInt = quanlist.getInt(0, "level");
                        user_level_img.setImageResource(Utils.getLevel(levelInt));

                        // huifu is kept as the base for the count sent in the broadcast after a
                        // successful comment.
                        huifu = quanlist.getInt(0, "huifu");
                        String fbtime = quanlist.getString(0, "fbtime");
                        String publishTime = UpdateTimeUtil.formatCircleTime(fbtime);
                        timeTv.setText(publishTime);

                        DataObject object = quanlist.get(0);
                        DataStore dataStore = object.getDataStore("imglist");
                        // The thumbnail URI comes from the first image only: its last four
                        // characters are dropped and _th.jpg is added, so .../p/123.jpg becomes
                        // .../p/123_th.jpg. With no images the picture layout's visibility is left
                        // unchanged.
                        if (dataStore != null && dataStore.rowCount() > 0) {
                            String str = dataStore.getString(0, "imgurl");
                            String prefix = str.substring(0, str.length() - 4);
                            uri = prefix + "_th.jpg";
                            l_pictures.setVisibility(View.VISIBLE);
                            // The same DataStore is passed as both arguments of set.
                            l_pictures.set(dataStore, dataStore);
                        }
                        // zanList is replaced by the new DataStore. If the like tab is showing,
                        // its adapter is reached through the HeaderViewListAdapter wrapper and
                        // notified, so it reads the new list.
                        zanList = result.getDataStore("zanlist");
                        ListAdapter shownAdapter = infoListview.getAdapter();
                        if (shownAdapter instanceof HeaderViewListAdapter
                                && ((HeaderViewListAdapter) shownAdapter).getWrappedAdapter() instanceof ZanListAdapter) {
                            ((ZanListAdapter) ((HeaderViewListAdapter) shownAdapter).getWrappedAdapter()).notifyDataSetChanged();
                        }

                        // Each label is its prefix followed by the count, so a zan of 12 shows the
                        // prefix followed by 12.
                        circleZan = quanlist.getInt(0, "zan");
                        if (circleZan == 0) {
                            zan_list_tv.setText("赞0");
                        } else {
                            zan_list_tv.setText("赞" + String.valueOf(circleZan));
                        }
                        int hf = quanlist.getInt(0, "huifu");
                        if (hf == 0) {
                            pinglun_list_tv.setText("评论0");
                        } else {
                            pinglun_list_tv.setText("评论" + String.valueOf(hf));
                        }
                        int readtime = quanlist.getInt(0, "readtime");
                        if (readtime == 0) {
                            liulan_num.setText("浏览0");
                        } else {
                            liulan_num.setText("浏览" + String.valueOf(readtime));
                        }
                        // type 1 to 4 show the help tags with the a6_15 icon, 5 uses a6_16, and 0
                        // or any other value hides the tag.
                        int type = quanlist.getInt(0, "type");
                        if (type == 0) {
                            circle_type.setVisibility(View.GONE);
                        } else if (type == 1) {
                            circle_type.setVisibility(View.VISIBLE);
                            circle_type.setText("问题求助·科目一");
                            Drawable typeDrawable = getResources().getDrawable(R.mipmap.a6_15);
                            typeDrawable.setBounds(0, 0, typeDrawable.getMinimumWidth(), typeDrawable.getMinimumHeight());
                            circle_type.setCompoundDrawables(typeDrawable, null, null, null);
                        } else if (type == 2) {
                            circle_type.setVisibility(View.VISIBLE);
                            circle_type.setText("问题求助·科目二");
                            Drawable typeDrawable = getResources().getDrawable(R.mipmap.a6_15);
                            typeDrawable.setBounds(0, 0, typeDrawable.getMinimumWidth(), typeDrawable.getMinimumHeight());
                            circle_type.setCompoundDrawables(typeDrawable, null, null, null);
                        } else if (type == 3) {
                            circle_type.setVisibility(View.VISIBLE);
                            circle_type.setText("问题求助·科目三");
                            Drawable typeDrawable = getResources().getDrawable(R.mipmap.a6_15);
                            typeDrawable.setBounds(0, 0, typeDrawable.getMinimumWidth(), typeDrawable.getMinimumHeight());
                            circle_type.setCompoundDrawables(typeDrawable, null, null, null);
                        } else if (type == 4) {
                            circle_type.setVisibility(View.VISIBLE);
                            circle_type.setText("问题求助·科目四");
                            Drawable typeDrawable = getResources().getDrawable(R.mipmap.a6_15);
                            typeDrawable.setBounds(0, 0, typeDrawable.getMinimumWidth(), typeDrawable.getMinimumHeight());
                            circle_type.setCompoundDrawables(typeDrawable, null, null, null);
                        } else if (type == 5) {
                            circle_type.setVisibility(View.VISIBLE);
                            circle_type.setText("考前求赞");
                            Drawable typeDrawable = getResources().getDrawable(R.mipmap.a6_16);
                            typeDrawable.setBounds(0, 0, typeDrawable.getMinimumWidth(), typeDrawable.getMinimumHeight());
                            circle_type.setCompoundDrawables(typeDrawable, null, null, null);
                        } else {
                            circle_type.setVisibility(View.GONE);
                        }
                    } else {
                        showToast(R.string.net_error_4);
                        return;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests comment page curpage from StuQuan getQuaninfoPl and appends it to pllist. This
     * callback never returns early, so the refresh and load-more indicators are finished on every
     * response, error or not.
     */
    private void getHuiFuListData() {
        try {
            HttpURLConnectionParam httpParam = HttpURLConnectionParam.getInstance();
            DataObject requestParams = new DataObject();
            requestParams.put("quanid", quanId);
            requestParams.put("curpage", curpage);
            httpParam.doRequest(this, "StuQuan", "getQuaninfoPl", requestParams, new AppCallback() {
                @Override
                public void callBack(DataObject result) throws Exception {
                    int serverError = result.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = result.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = result.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            // Advanced only on success, so curpage counts the pages actually
                            // appended. After a refresh the first success moves it from 0 to 1.
                            curpage++;
                            DataStore pllistTemp = result.getDataStore("pllist");
                            // Appends into the shared pllist, so an adapter built on it sees the
                            // new rows after the notify below.
                            pllist.combineDatastore(pllistTemp);
                            // The first successful page, with no tab tapped yet, creates the
                            // comment adapter and shows it.
                            if (applyListAdapter == null) {
                                applyListAdapter = new ApplyListAdapter(pllist);
                                infoListview.setAdapter(applyListAdapter);
                            }
                            // A page shorter than 10 rows is taken as the last one and shows the
                            // footer: 10 rows hide it and 4 rows show it. This uses the size of
                            // the page just received, while the tab click uses the total.
                            if (pllistTemp.rowCount() >= 0 && pllistTemp.rowCount() < 10) {
                                applyListAdapter.setViewVisible(true);
                            } else {
                                applyListAdapter.setViewVisible(false);
                            }
                            applyListAdapter.notifyDataSetChanged();
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                    // Both indicators are checked because this call serves both the refresh
                    // listener and the load-more listener.
                    if (smartRefreshLayout.isRefreshing()) {
                        smartRefreshLayout.finishRefresh();
                    }
                    if (smartRefreshLayout.isLoading()) {
                        smartRefreshLayout.finishLoadMore();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a comment or reply through StuQuan savePlNew. With plId 0, plid is sent as an empty
     * string and hfstuid as 0. Otherwise plid is the comment id and hfstuid is the applyId chosen
     * from that comment's row; qstuid is always sent as the post author.
     */
    private void savePlNew(String text, int plId, final Dialog dialog) {
        try {
            HttpURLConnectionParam httpParam = HttpURLConnectionParam.getInstance();
            DataObject requestParams = new DataObject();
            requestParams.put("quanid", quanId);
            requestParams.put("huifu", text);
            requestParams.put("qstuid", qstuid);
            if (plId == 0) {
                requestParams.put("plid", "");
                requestParams.put("hfstuid", 0);
            } else {
                requestParams.put("plid", plId);
                requestParams.put("hfstuid", applyId);
            }

            httpParam.doRequest(this, "StuQuan", "savePlNew", requestParams, new AppCallback() {
                @Override
                public void callBack(DataObject result) throws Exception {
                    int serverError = result.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                        return;
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                        return;
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                        return;
                    }

                    int isok = result.getInt("isok");
                    if (isok == -1) {
                        showToast(R.string.net_error_3);
                        return;
                    } else if (isok == 0) {
                        String msg = result.getString("msg");
                        showToast(msg);
                    } else if (isok == 1) {
                        // With flag 1, the dialog closes, the local huifu count grows by one and
                        // autoRefresh reloads header and comments. The broadcast then carries the
                        // like state, both counts and the launch position, with pllist serialized
                        // to JSON under the key pllist. Any other flag shows the failure string
                        // and keeps the dialog open.
                        int flag = result.getInt("flag");
                        if (flag == 1) {
                            showToast(getString(R.string.comment_on_success));
                            dialog.dismiss();
                            huifu++;
                            smartRefreshLayout.autoRefresh();
                            Intent pllistIntent = new Intent("jhrefreshui.action");
                            pllistIntent.putExtra("jhiszan", isCircleZan);
                            pllistIntent.putExtra("jhzannum", circleZan);
                            pllistIntent.putExtra("jhhuifu", huifu);
                            pllistIntent.putExtra("jhposition", position);
                            DataObject object = new DataObject();
                            object.put("pllist", pllist);
                            String jsonStringPllist = JsonUtil.toJson(object);
                            pllistIntent.putExtra("jhpllist", jsonStringPllist);
                            sendBroadcast(pllistIntent);
                            // The reply target and draft are cleared after a send, so the next
                            // comment from the comment bar goes to the post author.
                            applyId = 0;
                            applyName = "";
                            mPliId = 0;
                            apply_tv.setText("");
                        } else {
                            showToast(getString(R.string.comment_on_failure));
                        }
                    } else {
                        showToast(R.string.net_error_4);
                        return;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for confirmation before unfollowing. Only the ok button calls uploadAndCancelGuanzhu,
     * passing its arguments on unchanged; cancel just closes.
     */
    private void showCancelAttentionToDialog(final int type, final String action, final int stuid, final int listPos) {
        final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        final LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.dialog_attention_to_layout, null);
        TextView contentTv = (TextView) layout.findViewById(R.id.content);
        contentTv.setText(R.string.not_paying_attention_to_this_person);
        TextView cancel = (TextView) layout.findViewById(R.id.cancel_button);
        TextView ok = (TextView) layout.findViewById(R.id.ok_button);
        ok.setText(R.string.no_longer_focus_on);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadAndCancelGuanzhu(type, action, stuid, listPos);
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Sends a follow or unfollow action for stuid. listPos -1 means the post author from the
     * toolbar menu; any other value is a comment row index in pllist.
     */
    private void uploadAndCancelGuanzhu(final int type, final String action, final int stuid, final int listPos) {
        try {
            HttpURLConnectionParam httpParam = HttpURLConnectionParam.getInstance();
            DataObject requestParams = new DataObject();
            requestParams.put("gzstuid", stuid);

            httpParam.doRequest(this, "StuQuan", action, requestParams, new AppCallback() {
                @Override
                public void callBack(DataObject result) throws Exception {
                    int serverError = result.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                        return;
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                        return;
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                        return;
                    }

                    int isok = result.getInt("isok");
                    if (isok == -1) {
                        showToast(R.string.net_error_3);
                        return;
                    } else if (isok == 0) {
                        String msg = result.getString("msg");
                        showToast(msg);
                    } else if (isok == 1) {
                        int flag = result.getInt("flag");
                        if (flag == 1) {
                            // For the author, the result flips mQuanIsgz from its current value,
                            // whatever type says. For a comment row, type is the row's earlier
                            // isgz: 0 means the user just followed, so the row becomes 1, and 1
                            // becomes 0. Other rows by the same user keep their old isgz until the
                            // next reload.
                            if (listPos == -1) {//圈子发表者本人
                                if (mQuanIsgz == 0) {
                                    showToast("关注成功！");
                                    mQuanIsgz = 1;
                                } else if (mQuanIsgz == 1) {
                                    showToast("已取消关注！");
                                    mQuanIsgz = 0;
                                }
                            } else {
                                if (type == 0) {
                                    showToast("关注成功！");
                                    pllist.put(listPos, "isgz", 1);
                                } else if (type == 1) {
                                    showToast("已取消关注！");
                                    pllist.put(listPos, "isgz", 0);
                                }
                                applyListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            String msg = result.getString("msg");
                            showToast(msg);
                        }
                    } else {
                        showToast(R.string.net_error_4);
                        return;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Likes or unlikes the post (appId 0) or a comment (appId is its id). type is the state before
     * the tap, zanNum is the comment's count when its row was bound, and listPos is its row.
     * bzStuId is sent as the owner of the liked item.
     */
    private void uploadAndCancelZan(final int type, final String action, final int appId, final int zanNum, final int bzStuId, final int listPos) {
        try {
            HttpURLConnectionParam httpParam = HttpURLConnectionParam.getInstance();
            DataObject requestParams = new DataObject();
            requestParams.put("quanid", quanId);
            requestParams.put("bzstuid", bzStuId);
            if (appId == 0) {
                requestParams.put("plid", "");
            } else {
                requestParams.put("plid", appId);
            }
            httpParam.doRequest(this, "StuQuan", action, requestParams, new AppCallback() {
                @Override
                public void callBack(DataObject result) throws Exception {
                    int serverError = result.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                        return;
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                        return;
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                        return;
                    }

                    int isok = result.getInt("isok");
                    if (isok == -1) {
                        showToast(R.string.net_error_3);
                        return;
                    } else if (isok == 0) {
                        String msg = result.getString("msg");
                        showToast(msg);
                    } else if (isok == 1) {
                        int flag = result.getInt("flag");
                        if (flag == 1) {
                            // A comment row is patched in place: type 0 with zanNum 5 sets iszan 1
                            // and zan 6, and type 1 with 5 sets iszan 0 and zan 4. The adapter
                            // then binds again from pllist.
                            if (appId != 0) {
                                if (type == 1) {
                                    showToast(getString(R.string.you_have_cancelled_the_likes));
                                    pllist.put(listPos, "iszan", 0);
                                    pllist.put(listPos, "zan", zanNum - 1);
                                } else if (type == 0) {
                                    showToast(getString(R.string.thumb_up_success));
                                    pllist.put(listPos, "iszan", 1);
                                    pllist.put(listPos, "zan", zanNum + 1);
                                }
                                applyListAdapter.notifyDataSetChanged();
                            } else {
                                // The post state is changed locally before the broadcast is built,
                                // so it carries the new values: isCircleZan 0 with circleZan 3
                                // becomes 1 and 4. autoRefresh then reloads from the server, and
                                // jhpllist is sent empty because the comments did not change.
                                if (type == 1) {
                                    isCircleZan = 0;
                                    circleZan = circleZan - 1;
                                    showToast(getString(R.string.you_have_cancelled_the_likes));
                                } else if (type == 0) {
                                    isCircleZan = 1;
                                    circleZan = circleZan + 1;
                                    showToast(getString(R.string.thumb_up_success));
                                }
                                smartRefreshLayout.autoRefresh();
                                Intent zanIntent = new Intent("jhrefreshui.action");
                                zanIntent.putExtra("jhiszan", isCircleZan);
                                zanIntent.putExtra("jhzannum", circleZan);
                                zanIntent.putExtra("jhhuifu", huifu);
                                zanIntent.putExtra("jhposition", position);
                                zanIntent.putExtra("jhpllist", "");
                                sendBroadcast(zanIntent);
                            }
                        } else {
                            showToast(getString(R.string.the_operation_failure));
                        }
                    } else {
                        showToast(R.string.net_error_4);
                        return;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 赞List适配器
    public class ZanListAdapter extends BaseAdapter {

        /**
         * Reads the activity field on each call, so replacing zanList and notifying is enough to
         * show new data.
         */
        @Override
        public int getCount() {
            return zanList.size();
        }

        @Override
        public Object getItem(int position) {
            return zanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the holder pattern: child views are found once per inflated row and then reached
         * through the view tag. Every value comes from zanList at this position. An AppException
         * from a read is printed and the row is returned partly bound.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ZanViewHolder holder = null;
            View view = convertView;
            if (view == null) {
                holder = new ZanViewHolder();
                view = LayoutInflater.from(CircleItemActivity.this).inflate(R.layout.circle_detail_zan_item_layout, null);
                holder.zan_list_headimg = (CircleImageView) view.findViewById(R.id.zan_list_headimg);
                holder.zan_list_level = (ImageView) view.findViewById(R.id.zan_list_level);
                holder.zan_list_nickname = (TextView) view.findViewById(R.id.zan_list_nickname);
                holder.zan_vgname = (TextView) view.findViewById(R.id.zan_vgname);
                holder.nothing_zan = (TextView) view.findViewById(R.id.nothing_zan);
                holder.zanLine = view.findViewById(R.id.zan_view_line);
                view.setTag(holder);
            } else {
                holder = (ZanViewHolder) view.getTag();
            }
            try {
                final String nickname = zanList.getString(position, "nickname");
                final int stuId = zanList.getInt(position, "stuid");
                final String img = zanList.getString(position, "img");
                int stuSex = zanList.getInt(position, "stusex");
                int VgLevel = zanList.getInt(position, "vglevel");
                String VgName = zanList.getString(position, "vgname");

                holder.zan_list_nickname.setText(nickname);

                RequestOptions options = new RequestOptions();
                options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                        .error(R.mipmap.default_02);

                Glide.with(CircleItemActivity.this).load(img).apply(options).into(holder.zan_list_headimg);
                holder.zan_list_headimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent detailIntent = new Intent(CircleItemActivity.this, PersonalCircleDetailsActivity.class);
                        if (stuId == IApp.getIntValue("yunautoUSP", "stuid", 0)) {
                            detailIntent.putExtra("isminecircle", true);
                        } else {
                            detailIntent.putExtra("isminecircle", false);
                        }
                        detailIntent.putExtra("gzstuid", stuId);
                        detailIntent.putExtra("gzNickname", nickname);
                        startActivity(detailIntent);
                    }
                });
                // Only stusex 0 or 1 sets a trailing icon; other values keep whatever a reused row
                // had.
                if (stuSex == 0) {
                    Drawable sexDrawable = getResources().getDrawable(R.mipmap.new_boy);
                    sexDrawable.setBounds(0, 0, sexDrawable.getMinimumWidth(), sexDrawable.getMinimumHeight());
                    holder.zan_list_nickname.setCompoundDrawables(null, null, sexDrawable, null);
                } else if (stuSex == 1) {
                    Drawable sexDrawable = getResources().getDrawable(R.mipmap.new_girl);
                    sexDrawable.setBounds(0, 0, sexDrawable.getMinimumWidth(), sexDrawable.getMinimumHeight());
                    holder.zan_list_nickname.setCompoundDrawables(null, null, sexDrawable, null);
                }
                // Same vglevel badge rules as the header in getData.
                if (VgLevel == 0) {
                    holder.zan_vgname.setText("非驾校学员");
                    holder.zan_vgname.setTextColor(Color.parseColor("#d81e06"));
                    holder.zan_vgname.setCompoundDrawables(null, null, null, null);
                } else if (VgLevel == 1) {
                    holder.zan_vgname.setText("官方客服");
                    holder.zan_vgname.setTextColor(Color.parseColor("#ffb011"));
                    Drawable vgDrawable = getResources().getDrawable(R.mipmap.a6_07);
                    vgDrawable.setBounds(0, 0, vgDrawable.getMinimumWidth(), vgDrawable.getMinimumHeight());
                    holder.zan_vgname.setCompoundDrawables(null, null, vgDrawable, null);
                } else if (VgLevel == 2) {
                    holder.zan_vgname.setText(VgName);
                    holder.zan_vgname.setTextColor(Color.parseColor("#3c91f7"));
                    holder.zan_vgname.setCompoundDrawables(null, null, null, null);
                } else if (VgLevel == 3) {
                    holder.zan_vgname.setText(VgName);
                    holder.zan_vgname.setTextColor(Color.parseColor("#838383"));
                    holder.zan_vgname.setCompoundDrawables(null, null, null, null);
                }
                holder.zan_list_headimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent detailIntent = new Intent(CircleItemActivity.this, PersonalCircleDetailsActivity.class);
                        detailIntent.putExtra("isminecircle", false);
                        detailIntent.putExtra("gzstuid", stuId);
                        detailIntent.putExtra("gzNickname", nickname);
                        startActivity(detailIntent);
                    }
                });

                // The last row shows the end marker and hides its divider; every other row does
                // the reverse, which also resets reused views.
                if (position == (zanList.size() - 1)) {
                    holder.nothing_zan.setVisibility(View.VISIBLE);
                    holder.zanLine.setVisibility(View.GONE);
                } else {
                    holder.nothing_zan.setVisibility(View.GONE);
                    holder.zanLine.setVisibility(View.VISIBLE);
                }
            } catch (AppException e) {
                e.printStackTrace();
            }
            return view;
        }

        public class ZanViewHolder {
            public CircleImageView zan_list_headimg;
            public ImageView zan_list_level;
            public TextView zan_list_nickname;
            public TextView zan_vgname;
            public TextView nothing_zan;
            View zanLine;
        }
    }

    /**
     * Binds comment rows from the DataStore it was given, which is pllist. isVisible decides
     * whether the last row shows the end-of-comments text.
     */
    private class ApplyListAdapter extends BaseAdapter {

        private DataStore applyDataStore;
        private boolean isVisible;

        public ApplyListAdapter(DataStore ds) {
            applyDataStore = ds;
        }

        /**
         * Changing the flag rebinds at once, so the footer on the last row updates without waiting
         * for new data.
         */
        public void setViewVisible(boolean isVisible) {
            this.isVisible = isVisible;
            notifyDataSetChanged();
        }

        public int getCount() {
            // Counts the shared pllist, so rows appended by getHuiFuListData appear after the next
            // notify.
            return applyDataStore.size();
        }

        public Object getItem(int arg0) {
            return applyDataStore.get(arg0);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one comment: author, badge, time, avatar, reply text, like count and the menu and
         * reply actions. Click handlers capture this row's values and position. An AppException
         * from any read stops binding and leaves the row partly filled.
         */
        public View getView(final int position, View arg1, ViewGroup arg2) {
            ApplyViewHolder holder;
            View view = arg1;
            if (view == null) {
                holder = new ApplyViewHolder();
                view = LayoutInflater.from(CircleItemActivity.this).inflate(R.layout.circle_detail_apply_item_layout, null);
                holder.applyNameTv = (TextView) view.findViewById(R.id.apply_name);
                holder.nickNameTv = (TextView) view.findViewById(R.id.apply_nick_name);
                holder.timeTv = (TextView) view.findViewById(R.id.apply_time);
                holder.levelImg = (ImageView) view.findViewById(R.id.apply_level_img);
                holder.headImg = (ImageView) view.findViewById(R.id.head_img);
                holder.menuImg = (ImageView) view.findViewById(R.id.apply_menu);
                holder.vgNameTv = (TextView) view.findViewById(R.id.circle_vgname);
                holder.zanNumTv = (TextView) view.findViewById(R.id.zan_num);
                holder.pinglunImg = (ImageView) view.findViewById(R.id.pinglun_img);
                holder.nothingPlTv = (TextView) view.findViewById(R.id.nothing_pinglun);
                holder.plLine = view.findViewById(R.id.pl_view_line);
                view.setTag(holder);
            } else {
                holder = (ApplyViewHolder) view.getTag();
            }

            try {
                final int id = applyDataStore.getInt(position, "id");
                final int stuId = applyDataStore.getInt(position, "stuid");
                final String nickName = applyDataStore.getString(position, "nickname");
                final int hfStuId = applyDataStore.getInt(position, "hfstuid");
                final String hfNickname = applyDataStore.getString(position, "hfnickname");
                final String huifu = applyDataStore.getString(position, "huifu");

                holder.nickNameTv.setText(nickName);
                final String imgUrl = applyDataStore.getString(position, "img");
                final String pltime = applyDataStore.getString(position, "pltime");
                int level = applyDataStore.getInt(position, "level");
                int stuSex = applyDataStore.getInt(position, "stusex");
                // Only stusex 0 or 1 sets the nickname's trailing icon.
                if (stuSex == 0) {
                    Drawable sexDrawable = getResources().getDrawable(R.mipmap.new_boy);
                    sexDrawable.setBounds(0, 0, sexDrawable.getMinimumWidth(), sexDrawable.getMinimumHeight());
                    holder.nickNameTv.setCompoundDrawables(null, null, sexDrawable, null);
                } else if (stuSex == 1) {
                    Drawable sexDrawable = getResources().getDrawable(R.mipmap.new_girl);
                    sexDrawable.setBounds(0, 0, sexDrawable.getMinimumWidth(), sexDrawable.getMinimumHeight());
                    holder.nickNameTv.setCompoundDrawables(null, null, sexDrawable, null);
                }

                int applyVgLevel = applyDataStore.getInt(position, "vglevel");
                String vgNameDrawable = applyDataStore.getString(position, "vgname");
                // Same vglevel badge rules as the header and the like list.
                if (applyVgLevel == 0) {
                    holder.vgNameTv.setText("非驾校学员");
                    holder.vgNameTv.setTextColor(Color.parseColor("#d81e06"));
                    holder.vgNameTv.setCompoundDrawables(null, null, null, null);
                } else if (applyVgLevel == 1) {
                    holder.vgNameTv.setText("官方客服");
                    holder.vgNameTv.setTextColor(Color.parseColor("#ffb011"));
                    Drawable vgDrawable = getResources().getDrawable(R.mipmap.a6_07);
                    vgDrawable.setBounds(0, 0, vgDrawable.getMinimumWidth(), vgDrawable.getMinimumHeight());
                    holder.vgNameTv.setCompoundDrawables(null, null, vgDrawable, null);
                } else if (applyVgLevel == 2) {
                    holder.vgNameTv.setText(vgNameDrawable);
                    holder.vgNameTv.setTextColor(Color.parseColor("#3c91f7"));
                    holder.vgNameTv.setCompoundDrawables(null, null, null, null);
                } else if (applyVgLevel == 3) {
                    holder.vgNameTv.setText(vgNameDrawable);
                    holder.vgNameTv.setTextColor(Color.parseColor("#838383"));
                    holder.vgNameTv.setCompoundDrawables(null, null, null, null);
                }

                String time = UpdateTimeUtil.formatCircleTime(pltime);
                holder.timeTv.setText(time);

                RequestOptions options = new RequestOptions();
                options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                        .error(R.mipmap.default_02);

                Glide.with(CircleItemActivity.this).load(imgUrl).apply(options).into(holder.headImg);

                // The level icon resource is chosen by Utils.getLevel from the row's level value.
                holder.levelImg.setImageResource(Utils.getLevel(level));
                holder.headImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent detailIntent = new Intent(CircleItemActivity.this, PersonalCircleDetailsActivity.class);
                        if (stuId == IApp.getIntValue("yunautoUSP", "stuid", 0)) {
                            detailIntent.putExtra("isminecircle", true);
                        } else {
                            detailIntent.putExtra("isminecircle", false);
                        }
                        detailIntent.putExtra("gzstuid", stuId);
                        detailIntent.putExtra("gzNickname", nickName);
                        startActivity(detailIntent);
                    }
                });
                // A row with hfstuid 0 and no hfnickname is a plain comment and shows only the
                // decoded text. Otherwise it is rendered as HTML: the revert string, @hfnickname
                // in #4496df, a colon and the decoded text.
                if (hfStuId == 0 && TextUtils.isEmpty(hfNickname)) {
                    holder.applyNameTv.setText(Utils.base64ToString(huifu));
                } else {
                    holder.applyNameTv.setText(Html.fromHtml(getString(R.string.revert) + "<font color='#4496df'>" + "@" + hfNickname + "</font>" + ":" + Utils.base64ToString(huifu)));
                }

                // isgz is captured at bind time. The menu uses it to title the follow item and
                // passes it on as the type of the follow request.
                final int isgz = applyDataStore.getInt(position, "isgz");
                holder.menuImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPlPopupMenu(holder.menuImg, stuId, isgz, position, nickName, imgUrl, Utils.base64ToString(huifu));
                    }
                });

                final int zanNum = applyDataStore.getInt(position, "zan");
                holder.zanNumTv.setText(String.valueOf(zanNum));
                final int isZan = applyDataStore.getInt(position, "iszan");
                // iszan 0 shows the normal icon; any other value shows the selected one.
                if (isZan == 0) {
                    Drawable zanDrawable = getResources().getDrawable(R.mipmap.newzan_normal);
                    zanDrawable.setBounds(0, 0, zanDrawable.getMinimumWidth(), zanDrawable.getMinimumHeight());
                    holder.zanNumTv.setCompoundDrawables(zanDrawable, null, null, null);
                } else {
                    Drawable zanDrawable = getResources().getDrawable(R.mipmap.newzan_select);
                    zanDrawable.setBounds(0, 0, zanDrawable.getMinimumWidth(), zanDrawable.getMinimumHeight());
                    holder.zanNumTv.setCompoundDrawables(zanDrawable, null, null, null);
                }
                // The tap uses the values captured at bind time. After a successful toggle pllist
                // is patched and the row is bound again, so the next tap sees the new state. An
                // iszan other than 0 or 1 sends nothing.
                holder.zanNumTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isZan == 0) {
                            uploadAndCancelZan(isZan, "saveZanNew", id, zanNum, stuId, position);
                        } else if (isZan == 1) {
                            uploadAndCancelZan(isZan, "deleteZanNew", id, zanNum, stuId, position);
                        }
                    }
                });
                holder.pinglunImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Sets the reply target from this row before the dialog opens with the
                            // comment id, so savePlNew sends both the comment id and its author as
                            // hfstuid.
                            applyId = applyDataStore.getInt(position, "stuid");
                            applyName = applyDataStore.getString(position, "nickname");
                            mPliId = id;
                            showEdDialog(id);
                        } catch (AppException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The footer shows only on the last row and only while isVisible, that is, when
                // the last page fetched held fewer than 10 rows.
                if (position == (applyDataStore.size() - 1) && isVisible) {
                    holder.nothingPlTv.setVisibility(View.VISIBLE);
                    holder.plLine.setVisibility(View.GONE);
                } else {
                    holder.nothingPlTv.setVisibility(View.GONE);
                    holder.plLine.setVisibility(View.VISIBLE);
                }
            } catch (AppException e) {
                e.printStackTrace();
            }
            return view;
        }

        private class ApplyViewHolder {
            TextView applyNameTv;
            TextView nickNameTv;
            TextView timeTv;
            TextView vgNameTv;
            TextView zanNumTv;
            ImageView levelImg;
            ImageView headImg;
            ImageView menuImg;
            ImageView pinglunImg;
            TextView nothingPlTv;
            View plLine;
        }
    }

    /**
     * Called by the picture layout when a thumbnail is tapped. The watcher opens from curr, using
     * the thumbnail views and the image DataStore.
     */
    @Override
    public void onThumbPictureClick(ImageView curr, List<ImageView> urls, DataStore dataStore) {
        vImageWatcher.show(curr, urls, dataStore);
    }

    @Override
    public void onPictureLongPress(ImageView pictureView, String url, int pos) {
        // Long-pressing a full picture opens the save dialog for that picture's URL.
        changeBgImgDialog(this, url);
    }

    /**
     * Shows a one-option dialog. Choosing the option starts the download in the background and
     * closes the dialog without waiting for the result.
     */
    public void changeBgImgDialog(final Activity context, final String imgUrl) {
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        LayoutInflater inflater = context.getLayoutInflater();
        final View layout = inflater.inflate(R.layout.change_circle_bg_img_layout, null);
        TextView change_img_bg = (TextView) layout.findViewById(R.id.change_img_bg);
        change_img_bg.setText("保存图片");
        change_img_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savaImage(imgUrl);
                dialog.cancel();
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Downloads imgUrl on a new thread and writes it to yuejiaxiao/circleimg on external storage
     * as <millis>.jpg, re-encoded as JPEG at quality 100, then inserts the bitmap into MediaStore.
     * Nothing happens when external storage is not writable. The toast and the media scan
     * broadcast are posted through handler so they run on the main thread.
     */
    public void savaImage(final String imgUrl) {
        if (FileUtil.isExternalStorageWritable()) { // 如果sd卡可用
            final String dirPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + "yuejiaxiao/circleimg";
            final File file = new File(dirPath);
            // Makes the folder and any missing parents before the thread starts writing into it.
            if (!file.exists()) {
                file.mkdirs();
            }
            try {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileOutputStream fos = null;
                        InputStream inputStream = null;
                        HttpURLConnection connection = null;
                        File outFile = null;
                        boolean saved = false;
                        try {
                            // Named by the current time in milliseconds so each save gets a new
                            // file.
                            outFile = new File(dirPath + "/" + System.currentTimeMillis() + ".jpg");
                            fos = new FileOutputStream(outFile);
                            URL url = new URL(imgUrl);
                            connection = (HttpURLConnection) url.openConnection();
                            // 6000 ms limits only the connect phase.
                            connection.setConnectTimeout(6000); //设置超时
                            connection.setDoInput(true);
                            connection.setUseCaches(false); //不缓存
                            inputStream = connection.getInputStream();
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                            inputStream.close();
                            // saved is set once both streams are closed but before the MediaStore
                            // insert, so a failure in the insert still keeps the file and reports
                            // success.
                            saved = true;
                            MediaStore.Images.Media.insertImage(CircleItemActivity.this.getContentResolver(), bitmap, String.valueOf(System.currentTimeMillis()), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Each close is attempted on its own, so one close failing does not
                            // skip the other or the disconnect.
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (connection != null) {
                                connection.disconnect();
                            }
                            // A file that was created but not fully written is deleted, so a
                            // failed download leaves no partial .jpg behind.
                            if (!saved && outFile != null) {
                                outFile.delete();
                            }
                        }
                        if (saved) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    Uri uri = Uri.fromFile(file);
                                    intent.setData(uri);
                                    sendBroadcast(intent);
                                    showToast(getString(R.string.pic_save_success));
                                }
                            });
                        }
                    }
                });
                thread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the post for bstuid through StuQuan saveJubao, with the post id. Like
     * getHuiFuListData it has no early returns, and it ends any refresh or load-more still
     * running.
     */
    private void saveJubao(final int bstuid) {
        try {
            HttpURLConnectionParam httpParam = HttpURLConnectionParam.getInstance();
            DataObject requestParams = new DataObject();
            requestParams.put("quanid", quanId);
            requestParams.put("bjbstuid", bstuid);
            httpParam.doRequest(this, "StuQuan", "saveJubao", requestParams, new AppCallback() {
                @Override
                public void callBack(DataObject result) throws Exception {
                    int serverError = result.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = result.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = result.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            showToast("举报成功！");
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }

                    if (smartRefreshLayout.isRefreshing()) {
                        smartRefreshLayout.finishRefresh();
                    }

                    if (smartRefreshLayout.isLoading()) {
                        smartRefreshLayout.finishLoadMore();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by the comment menu's chat action just before ChatActivity starts, and only read there.
     */
    private String chatNickName = "";
    private String chatImg = "";
    private int chatStuid = 0;

    /**
     * Builds the per-comment menu from menu_popup_circle by item position: item 1 is the follow
     * toggle, item 2 the copy action, and items 0 and 3 are shown or hidden by who wrote the
     * comment. Clicks are matched on item titles, so the titles set here must equal the strings
     * compared below.
     */
    private void showPlPopupMenu(View pv, final int gzStuid, final int isgz, final int listPos, final String nickname, final String img, final String content) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.CustomPopMenuStyle);
        PopupMenu popup = new PopupMenu(ctw, pv);
        popup.getMenuInflater().inflate(R.menu.menu_popup_circle, popup.getMenu());
        // Any isgz other than 1 is shown as not followed.
        if (isgz == 0) {
            popup.getMenu().getItem(1).setTitle("关注他(她)");
        } else if (isgz == 1) {
            popup.getMenu().getItem(1).setTitle("取消关注他(她)");
        } else {
            popup.getMenu().getItem(1).setTitle("关注他(她)");
        }

        // On the user's own comment, items 0, 1 and 3 are hidden; on anyone else's, only item 0 is
        // hidden.
        if (gzStuid == IApp.getIntValue("yunautoUSP", "stuid", 0)) {
            popup.getMenu().getItem(0).setVisible(false);
            popup.getMenu().getItem(1).setVisible(false);
            popup.getMenu().getItem(3).setVisible(false);
        } else {
            popup.getMenu().getItem(0).setVisible(false);
            popup.getMenu().getItem(1).setVisible(true);
            popup.getMenu().getItem(3).setVisible(true);
        }
        popup.getMenu().getItem(2).setTitle("复制评论内容");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // When the boolean preference read here is true, chat opens with a fromid of MI
                // followed by gzStuid plus 23655, using the activity's nickname field and the
                // comment author's avatar.
                if ("与他(她)私聊".equals(item.getTitle())) {
                    chatStuid = gzStuid;
                    chatImg = img;
                    chatNickName = CircleItemActivity.this.nickname;
                    if (IApp.getBooleanValue("yunautoUSP", "isxiaomiloginsuccess", false)) {
                        Intent intent = new Intent(CircleItemActivity.this, ChatActivity.class);
                        intent.putExtra("fromid", "MI" + String.valueOf(chatStuid + 23655));
                        intent.putExtra("nickname", chatNickName);
                        intent.putExtra("headimg", chatImg);
                        startActivity(intent);
                    } else {
                        String userName = String.valueOf(gzStuid + 23655);

                    }
                } else if ("关注他(她)".equals(item.getTitle())) {
                    // Following goes straight to the request, while unfollowing goes through the
                    // confirmation dialog first. Both pass listPos so the matching pllist row is
                    // patched.
                    uploadAndCancelGuanzhu(isgz, "saveFollowNew", gzStuid, listPos);
                } else if ("取消关注他(她)".equals(item.getTitle())) {
                    showCancelAttentionToDialog(isgz, "deleteFollow", gzStuid, listPos);
                } else if ("复制评论内容".equals(item.getTitle())) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the decoded comment text that was passed in, not the base64 stored in
                    // the row.
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", content));
                    showToast("复制成功");
                } else if ("举报他(她)".equals(item.getTitle())) {
                    saveJubao(gzStuid);
                }
                // false is returned for every item.
                return false;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        popup.show();
    }

    /**
     * Builds the toolbar menu from menu_popup_circle_detail for the post author. Items 0 and 1 are
     * hidden on every path, item 2 is the follow toggle titled from isgz, and item 4 shows only
     * for other users. Actions pass listPos -1 so uploadAndCancelGuanzhu updates mQuanIsgz.
     */
    private void showPopupMenu(View pv, final int gzStuid, final int isgz) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.CustomPopMenuStyle);
        PopupMenu popup = new PopupMenu(ctw, pv);
        popup.getMenuInflater().inflate(R.menu.menu_popup_circle_detail, popup.getMenu());
        if (isgz == 0) {
            popup.getMenu().getItem(2).setTitle("关注他(她)");
        } else if (isgz == 1) {
            popup.getMenu().getItem(2).setTitle("取消关注他(她)");
        } else {
            popup.getMenu().getItem(2).setTitle("关注他(她)");
        }
        if (gzStuid == IApp.getIntValue("yunautoUSP", "stuid", 0)) {
            popup.getMenu().getItem(1).setVisible(false);
            popup.getMenu().getItem(2).setVisible(false);
            popup.getMenu().getItem(4).setVisible(false);
        } else {
            popup.getMenu().getItem(1).setVisible(false);
            popup.getMenu().getItem(2).setVisible(true);
            popup.getMenu().getItem(4).setVisible(true);
        }
        popup.getMenu().getItem(0).setVisible(false);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if ("分享".equals(item.getTitle())) {
                    if (loaded) {

                    }
                } else if ("与他(她)私聊".equals(item.getTitle())) {
                    Intent intent = new Intent(CircleItemActivity.this, ChatActivity.class);
                    // Builds the chat id the same way as the comment menu, from gzStuid plus 23655
                    // with the MI prefix, using the author's nickname and the headImg loaded by
                    // getData.
                    intent.putExtra("fromid", "MI" + String.valueOf(gzStuid + 23655));
                    intent.putExtra("nickname", nickname);
                    intent.putExtra("headimg", headImg);
                    startActivity(intent);
                } else if ("关注他(她)".equals(item.getTitle())) {
                    uploadAndCancelGuanzhu(isgz, "saveFollowNew", gzStuid, -1);
                } else if ("取消关注他(她)".equals(item.getTitle())) {
                    showCancelAttentionToDialog(isgz, "deleteFollow", gzStuid, -1);
                } else if ("复制圈子内容".equals(item.getTitle())) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the decoded post text currently shown in circle_content.
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", circle_content.getText().toString()));
                    showToast("复制成功");
                } else if ("举报他(她)".equals(item.getTitle())) {
                    saveJubao(gzStuid);
                }
                return false;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        popup.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open ImageWatcher takes the back press first and closes its full-screen picture; the
        // activity only handles back when the watcher did not.
        if (!vImageWatcher.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
