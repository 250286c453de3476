/*
 * Shows a three-level browser for one "kmid": chapters in a top row, the sections of the chosen
 * chapter in a second row, and the videos of the chosen section in a two-column grid. The three
 * requests are chained: the chapter response auto-selects the first chapter and requests its
 * sections, and the section response auto-selects the first section and requests its videos.
 * Clicks on a row entry re-enter the same chain from that level. tArray and iArray must stay
 * index-aligned. subTitleArray and the second row are rebuilt together on each section response.
 * All three callbacks share the same error ladder.
 */
package com.p244860950.yqz.subjectlogic;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.application.BaseActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.myapp.view.GridSpacingItemDecoration;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.VideoListAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends BaseActivity {

    private LinearLayout title_one;
    private LinearLayout title_two;
    private RecyclerView video_list;

    /**
     * tArray holds chapter title views and iArray their indicator bars, appended together in
     * addNavTitle, so index i in both refers to the same chapter; the chapter click handler loops
     * over tArray's size to index iArray.
     */
    private List<TextView> tArray = new ArrayList<>();
    private List<TextView> iArray = new ArrayList<>();
    /**
     * Holds only the section views of the chapter whose sections were last loaded; it is cleared
     * before each section response rebuilds it.
     */
    private List<TextView> subTitleArray = new ArrayList<>();

    /**
     * Sent as "km" on all three requests; it is 0 when the launching intent carries no "kmid"
     * extra.
     */
    private int kmid = 0;

    /**
     * Replaced by the list from each successful video response; the adapter built from it keeps
     * that reference.
     */
    private DataStore videoDataList = new DataStore();

    /**
     * Stays null until the first video response that returns a non-empty list.
     */
    private VideoListAdapter videoListAdapter;

    @Override
    protected void initView() throws Exception {
        // 加载界面布局并初始化
        setContentView(R.layout.activity_video_list);
        /** title start **/
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.learning_video));
        LinearLayout leftBtn = findViewById(R.id.toolbar_left_btn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(backClickListener);

        title_one = findViewById(R.id.title_one);
        title_two = findViewById(R.id.title_two);
        video_list = findViewById(R.id.video_list);

        // Two columns; the decoration is also given a span count of 2, so both must change
        // together.
        video_list.setLayoutManager(new GridLayoutManager(this, 2));
        video_list.addItemDecoration(new GridSpacingItemDecoration(2, 20, true));
    }

    @Override
    protected void initData() throws Exception {
        // 数据处理
        Intent intent = getIntent();
        kmid = intent.getIntExtra("kmid", 0);
        // Starts the chapter, section and video request chain; nothing is shown in the grid until
        // it completes.
        getchapterData();
    }

    /**
     * Requests "getzhanglist" with km and adds one top-row entry per returned record. An exception
     * thrown while building the request is printed and ignored, so the screen stays empty.
     */
    private void getchapterData() {
        try {
            HttpURLConnectionParam httpURLConnection = HttpURLConnectionParam.getInstance();
            DataObject obj = new DataObject();
            obj.put("km", kmid);
            httpURLConnection.doRequest(this, "CybeNor", "getzhanglist", obj, new AppCallback() {

                @Override
                public void callBack(DataObject result) throws Exception {
                    // serverError is checked before isok: -10, -20 and -30 each show their own
                    // toast, and any other value falls through to the isok check. There, -1 and 0
                    // are errors, 1 is success, and any other value shows net_error_4.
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
                            DataStore chapterList = result.getDataStore("data");
                            // Each record's "zhang" field becomes the text of one chapter entry,
                            // in response order.
                            for (int i = 0; i < chapterList.size(); i++) {
                                addNavTitle(chapterList, i);
                            }
                            // Selects the first chapter by default, when there is one, and loads
                            // its sections.
                            if (!tArray.isEmpty()) {
                                // Applies the same selected look that the chapter click handler
                                // applies (grey_15 text, visible indicator), without going through
                                // the click.
                                tArray.get(0).setTextColor(getResources().getColor(R.color.color_grey_15));
                                iArray.get(0).setVisibility(View.VISIBLE);
                                // The chapter's displayed text is sent back as the "zhang"
                                // parameter, so the title text doubles as the chapter key.
                                getSectionData(tArray.get(0).getText().toString());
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

    // 获取是哪一节的数据
    private void getSectionData(String zhang) {
        try {
            HttpURLConnectionParam httpURLConnection = HttpURLConnectionParam.getInstance();
            DataObject obj = new DataObject();
            obj.put("km", kmid);
            obj.put("zhang", zhang);
            httpURLConnection.doRequest(this, "CybeNor", "getjielist", obj, new AppCallback() {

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
                            DataStore sectionList = result.getDataStore("data");
                            subTitleArray.clear();
                            // Clearing both the list and the row keeps subTitleArray and the
                            // visible section views in step, with one view per entry.
                            title_two.removeAllViews();
                            for (int i = 0; i < sectionList.size(); i++) {
                                addSubTitle(sectionList, i, zhang);
                            }
                            // 初始化时的状态 进来显示的 第一个数据的内容
                            if (!subTitleArray.isEmpty()) {
                                // Only the first section turns orange_10; the rest keep the
                                // grey_14 set in addSubTitle.
                                subTitleArray.get(0).setTextColor(getResources().getColor(R.color.color_orange_10));

                                getVideoData(zhang, subTitleArray.get(0).getText().toString());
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

    // 根据节的标题去获取视频数据列表
    private void getVideoData(String zhang, String section) {
        try {
            HttpURLConnectionParam httpURLConnection = HttpURLConnectionParam.getInstance();
            DataObject obj = new DataObject();
            obj.put("km", kmid);
            obj.put("zhang", zhang);
            obj.put("jie", section);
            httpURLConnection.doRequest(this, "CybeNor", "gettitlelist", obj, new AppCallback() {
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
                            videoDataList.clear();
                            videoDataList = result.getDataStore("data");

                            // A null or empty list leaves whatever adapter was attached before,
                            // and the notify call below then refreshes that adapter.
                            if(videoDataList != null && videoDataList.size() > 0){
                                videoListAdapter = new VideoListAdapter(VideoListActivity.this, videoDataList);
                                video_list.setAdapter(videoListAdapter);
                            }
                            if (videoListAdapter != null){
                                videoListAdapter.notifyDataSetChanged();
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

    // 监听事件
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.toolbar_left_btn) {
                finish();
            }
        }
    };

    // 添加顶部小标题方法
    private void addNavTitle(DataStore chapterList, int i) {
        // Each chapter entry is a vertical wrapper 70dp wide holding the title above its indicator
        // bar.
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.dip2px(this, 70), LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView indicator = new TextView(this);
        indicator.setBackgroundResource(R.drawable.corners_colorprimary_colorprimary_10dp);
        // INVISIBLE rather than GONE keeps the bar's space, so the row does not change height when
        // the selection moves.
        indicator.setVisibility(View.INVISIBLE);
        // The width is converted from dp, but the height of 12 is passed as raw pixels.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(Utils.dip2px(this, 50), 12);
        indicator.setLayoutParams(layoutParams2);

        TextView title = new TextView(this);
        try {
            // If reading "zhang" throws AppException, nothing is added to the row or to either
            // array, so tArray and iArray stay aligned.
            title.setText(chapterList.getString(i, "zhang"));
            title.setTextSize(16);
            title.setLayoutParams(layoutParams);
            title.setTextColor(getResources().getColor(R.color.color_grey_12));
            title.setPadding(0, 15, 0, 15);
            title.setGravity(Gravity.CENTER_HORIZONTAL);

            linearLayout.addView(title);
            linearLayout.addView(indicator);
            title_one.addView(linearLayout);

            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets every chapter to grey_12 with a hidden indicator, then highlights
                    // only the clicked one.
                    for (int t = 0; t < tArray.size(); t++) {
                        iArray.get(t).setVisibility(View.INVISIBLE);
                        tArray.get(t).setTextColor(getResources().getColor(R.color.color_grey_12));
                    }
                    indicator.setVisibility(View.VISIBLE);
                    ((TextView) v).setTextColor(getResources().getColor(R.color.color_grey_15));
                    // 获取对应得字数据
                    subTitleArray.clear();
                    // Reloads the sections for the clicked chapter. That response replaces the
                    // second row and selects its first section, which in turn reloads the grid.
                    getSectionData(title.getText().toString());
                }
            });
            tArray.add(title);
            iArray.add(indicator);
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    // 添加二级小标题方法
    private void addSubTitle(DataStore sectionList, int i, String zhang) {
        // Builds one section chip inside a padded wrapper. The chip remembers the chapter it was
        // built under, so its click asks for that chapter's videos.
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setPadding(20, 0, 20, 0);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView subTitle = new TextView(this);
        try {
            // The record's "jie" field is the section's displayed text and is also sent as the
            // "jie" parameter when the chip is clicked.
            subTitle.setText(sectionList.getString(i, "jie"));
            subTitle.setTextSize(13);
            subTitle.setLayoutParams(layoutParams);
            subTitle.setTextColor(getResources().getColor(R.color.color_grey_14));
            subTitle.setPadding(20, 5, 20, 5);
            subTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            subTitle.setBackgroundResource(R.drawable.corners_grey27_grey27_20dp);

            linearLayout.addView(subTitle);
            title_two.addView(linearLayout);
            // 点击子标题 出现对应得视频列表
            subTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets every section chip to grey_14, then highlights only the clicked one
                    // in orange_10.
                    for (int t = 0; t < subTitleArray.size(); t++) {
                        subTitleArray.get(t).setTextColor(getResources().getColor(R.color.color_grey_14));
                    }
                    ((TextView) v).setTextColor(getResources().getColor(R.color.color_orange_10));
                    // 根据新添加的标题 获取视频数据
                    getVideoData(zhang,subTitle.getText().toString());
                }
            });

            subTitleArray.add(subTitle);
        } catch (AppException e) {
            e.printStackTrace();
        }
    }
}
