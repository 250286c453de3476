/*
 * Runs a seven-day practice booking screen. On every resume it asks the server for the week's
 * dates and writes them onto seven date tabs. Depending on the stored hascardid flag and the
 * returned coach fields, it then either shows a prompt banner or enables booking and loads the
 * first day's slots. Tapping a tab highlights it and fetches that date's slots into a five-column
 * grid through DateAdapter. The book button sends the adapter's selected id and, on success,
 * reloads the current tab. These steps share dateTimeList (row i belongs to tab i), the km3coachid
 * preference (written by the week request, read by the other two requests) and
 * currentThreeSelectDay.
 */
package com.p244860950.yqz.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.DateAdapter;
import com.p244860950.yqz.subjectlogic.LessonThreeCarSkillsActivity;
import com.p244860950.yqz.subjectlogic.VideoListActivity;
import com.p244860950.yqz.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class PracticeCarAppointment3Activity extends BaseActivity {
    /**
     * The seven date tabs in display order. Index i must line up with row i of dateTimeList,
     * because selectTab and formatDate both address tabs by that index.
     */
    private TextView[] dateTv;
    private TextView no_time_list, make_appointment_practice_car;
    private RecyclerView recyclerView;
    private LinearLayout loading_time;
    private DateAdapter dateAdapter;
    /**
     * Rows of the last week response, each with "date" and "week" columns. It stays null until the
     * first successful week response, and while null selectTab only restyles the tabs without
     * fetching slots.
     */
    private DataStore dateTimeList;
    private LinearLayout prompting_ll;//提示LL
    private TextView prompting_tv;
    /**
     * Holds the view id of the selected tab, not its index, so that after a successful save
     * selectTab can reload the same day. It starts at 0 until initView sets it to the first tab's
     * id.
     */
    private int currentThreeSelectDay = 0;//选中的练车时间

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.fragment_subject_two);
        ((TextView) findViewById(R.id.toolbar_title)).setText("科三驾校预约练车");
        LinearLayout toolbar_left_btn = findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(clickListener);

        TextView section_two_test_gauge = findViewById(R.id.section_two_test_gauge);
        section_two_test_gauge.setText(R.string.section_three_test_gauge);
        section_two_test_gauge.setOnClickListener(clickListener);
        findViewById(R.id.examination_showed).setOnClickListener(clickListener);
        findViewById(R.id.student_driver_skills).setOnClickListener(clickListener);
        findViewById(R.id.learning_video).setOnClickListener(clickListener);

        // The layout is shared with another screen, so its tab strips are hidden here and only the
        // seven date tabs remain.
        findViewById(R.id.section_two_tab).setVisibility(View.GONE);
        findViewById(R.id.item_tab_ll).setVisibility(View.GONE);
        TextView date_one_tv = findViewById(R.id.date_one_tv);
        date_one_tv.setOnClickListener(clickListener);
        TextView date_two_tv = findViewById(R.id.date_two_tv);
        date_two_tv.setOnClickListener(clickListener);
        TextView date_three_tv = findViewById(R.id.date_three_tv);
        date_three_tv.setOnClickListener(clickListener);
        TextView date_four_tv = findViewById(R.id.date_four_tv);
        date_four_tv.setOnClickListener(clickListener);
        TextView date_five_tv = findViewById(R.id.date_five_tv);
        date_five_tv.setOnClickListener(clickListener);
        TextView date_six_tv = findViewById(R.id.date_six_tv);
        date_six_tv.setOnClickListener(clickListener);
        TextView date_seven_tv = findViewById(R.id.date_seven_tv);
        date_seven_tv.setOnClickListener(clickListener);
        // The array order sets the index-to-row mapping: date_one_tv is index 0 and takes row 0 of
        // dateTimeList.
        dateTv = new TextView[]{date_one_tv, date_two_tv, date_three_tv, date_four_tv, date_five_tv, date_six_tv, date_seven_tv};

        make_appointment_practice_car = findViewById(R.id.make_appointment_practice_car);
        make_appointment_practice_car.setOnClickListener(clickListener);

        recyclerView = findViewById(R.id.data_recyclerView);
        // Five slot cells per grid row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(gridLayoutManager);

        prompting_tv = findViewById(R.id.prompting_tv);//提示文字
        // The alpha is 255 * 0.8 = 204.0, cast to 204, on a 0–255 scale.
        prompting_tv.getBackground().setAlpha((int) (255 * 0.8));//0~255透明度值 ,透明度为百分之80
        prompting_ll = findViewById(R.id.prompting_ll);//提示文字
        no_time_list = findViewById(R.id.no_time_list);
        loading_time = findViewById(R.id.loading_time);

        // This must come after setOnClickListener above, because Android's setOnClickListener
        // makes a view clickable. Booking stays disabled until a response with a valid coach turns
        // it back on.
        make_appointment_practice_car.setClickable(false);

        //默认为第一天
        currentThreeSelectDay = R.id.date_one_tv;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches the week on every resume, so coach status, banner and tab labels reflect the
        // server each time the screen comes back into view.
        getKM3WeekData();
    }

    @Override
    protected void initData() throws Exception {

    }

    /**
     * One listener serves every clickable view on the screen and dispatches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.learning_video://视频博库
                    Intent learning_video = new Intent(PracticeCarAppointment3Activity.this, VideoListActivity.class);
                    // Opens the video list with kmid 3.
                    learning_video.putExtra("kmid", 3);
                    startActivity(learning_video);
                    break;
                case R.id.student_driver_skills://驾校练车技巧
                    Intent student_driver_skills = new Intent(PracticeCarAppointment3Activity.this, LessonThreeCarSkillsActivity.class);
                    startActivity(student_driver_skills);
                    break;
                case R.id.section_two_test_gauge:
                    Intent section_two_test_gauge = new Intent(PracticeCarAppointment3Activity.this, WebViewActivity.class);
                    // Both info entries open WebViewActivity with wv_type 0, a string-resource
                    // title and a page bundled in the app's assets.
                    section_two_test_gauge.putExtra("wv_type", 0);
                    section_two_test_gauge.putExtra("title", getString(R.string.section_three_test_gauge));
                    section_two_test_gauge.putExtra("url", "file:///android_asset/htm/km3/km3_exam_regulations_small_car.html");
                    startActivity(section_two_test_gauge);
                    break;
                case R.id.examination_showed:
                    Intent examination_showed = new Intent(PracticeCarAppointment3Activity.this, WebViewActivity.class);
                    examination_showed.putExtra("wv_type", 0);
                    examination_showed.putExtra("title", getString(R.string.examination_showed));
                    examination_showed.putExtra("url", "file:///android_asset/htm/km3/km3_exam_tips.html");
                    startActivity(examination_showed);
                    break;

                // For each date tab, selectTab restyles the tabs and requests that day's slots,
                // then the tab's id is kept for reloading after a save.
                case R.id.date_one_tv:
                    selectTab(R.id.date_one_tv);
                    currentThreeSelectDay = R.id.date_one_tv;
                    break;
                case R.id.date_two_tv:
                    selectTab(R.id.date_two_tv);
                    currentThreeSelectDay = R.id.date_two_tv;
                    break;
                case R.id.date_three_tv:
                    selectTab(R.id.date_three_tv);
                    currentThreeSelectDay = R.id.date_three_tv;
                    break;
                case R.id.date_four_tv:
                    selectTab(R.id.date_four_tv);
                    currentThreeSelectDay = R.id.date_four_tv;
                    break;
                case R.id.date_five_tv:
                    selectTab(R.id.date_five_tv);
                    currentThreeSelectDay = R.id.date_five_tv;
                    break;
                case R.id.date_six_tv:
                    selectTab(R.id.date_six_tv);
                    currentThreeSelectDay = R.id.date_six_tv;
                    break;
                case R.id.date_seven_tv:
                    selectTab(R.id.date_seven_tv);
                    currentThreeSelectDay = R.id.date_seven_tv;
                    break;

                // A null adapter means no slot list has loaded yet, and the tap does nothing. A
                // selected id of 0 is treated as "nothing chosen" and only shows a toast.
                case R.id.make_appointment_practice_car://预约练车
                    if (dateAdapter != null) {
                        if (dateAdapter.getSelectedId() == 0) {
                            showToast(getString(R.string.please_choose));
                        } else {
                            uploadAppointmentTime(dateAdapter.getSelectedId());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Walks all seven tabs. The one whose id equals resId is highlighted and triggers a slot fetch
     * for row i's date; every other tab gets the default style. For example, date_three_tv matches
     * at i = 2 and fetches dateTimeList row 2. If getString throws AppException, the trace is
     * printed and the tab stays highlighted with no fetch.
     */
    private void selectTab(int resId) {
        for (int i = 0; i < dateTv.length; i++) {
            if (resId == dateTv[i].getId()) {
                dateTv[i].setBackgroundResource(R.drawable.select_grey_app_0dp);
                dateTv[i].setTextColor(getResources().getColor(R.color.white));
                try {
                    if (dateTimeList != null)
                        getAppointmentTimeData(dateTimeList.getString(i, "date"));
                } catch (AppException e) {
                    e.printStackTrace();
                }
            } else {
                dateTv[i].setBackgroundResource(R.drawable.select_colorprimary_grey_0dp);
                dateTv[i].setTextColor(getResources().getColor(R.color.color_grey_12));
            }
        }
    }

    //科三获取近七天的时间
    private void getKM3WeekData() {
        // Read once per request with default 1 and captured as final for the callback. A value of
        // 1 leads to the no_registration banner, 0 leads to the coach checks, and any other value
        // only leaves dateTimeList unchanged.
        final int hasCardId = IApp.getIntValue("yunautoUSP", "hascardid", 1);
        try {
            HttpURLConnectionParam httpParam = HttpURLConnectionParam.getInstance();
            DataObject param = new DataObject();
            // The week request sends km 3 and coachid 0.
            param.put("km", 3);
            param.put("coachid", 0);
            httpParam.doRequest(this, "CybeNor",
                    "getCoachCourseTitle", param, new AppCallback() {
                        @Override
                        public void callBack(DataObject result) throws Exception {
                            // Checked in this order: serverError -10, -20 or -30 shows a network
                            // error. Otherwise isok -1 shows an error, 0 shows the server's msg, 1
                            // is success, and anything else shows net_error_4. All three requests
                            // here share this pattern.
                            int act = result.getInt("serverError");
                            if (act == -10)
                                showToast(R.string.net_error_5);
                            else if (act == -20)
                                showToast(R.string.net_error_1);
                            else if (act == -30)
                                showToast(R.string.net_error_2);
                            else {
                                act = result.getInt("isok");
                                if (act == -1)
                                    showToast(R.string.net_error_3);
                                else if (act == 0) {
                                    String msg = result.getString("msg");
                                    showToast(msg);
                                } else if (act == 1) {
                                    // With hascardid 1, the tabs are labelled but no day is
                                    // selected, so no slot list loads and the book button keeps
                                    // its earlier clickable state.
                                    if (hasCardId == 1) {
                                        if (prompting_ll != null && prompting_tv != null && loading_time != null) {
                                            prompting_ll.setVisibility(View.VISIBLE);
                                            loading_time.setVisibility(View.GONE);
                                            prompting_tv.setText(R.string.no_registration);
                                        }
                                        dateTimeList = result.getDataStore("data");
                                        if (dateTimeList != null && dateTimeList.size() > 0) {
                                            for (int i = 0; i < dateTimeList.size(); i++)
                                                formatDate(dateTimeList.getString(i, "date"), dateTimeList.getString(i, "week"), i);
                                        }
                                    } else if (hasCardId == 0) {
                                        // act is reused here to hold the returned coachid.
                                        act = result.getInt("coachid");
                                        int ordercoach = result.getInt("ordercoach");//教练信息是否正常，1是正常
                                        if (ordercoach == 1) {
                                            // km3coachid is written only when ordercoach is 1, and
                                            // can be written as 0. The slot and save requests read
                                            // it with default 0.
                                            IApp.putIntValue("yunautoUSP", "km3coachid", act);
                                            // A coachid of 0 shows the no_coach banner; the tabs
                                            // are labelled but no day is loaded.
                                            if (act == 0) {
                                                if (prompting_ll != null && prompting_tv != null && loading_time != null) {
                                                    prompting_ll.setVisibility(View.VISIBLE);
                                                    loading_time.setVisibility(View.GONE);
                                                    prompting_tv.setText(R.string.no_coach);
                                                }
                                                dateTimeList = result.getDataStore("data");
                                                if (dateTimeList != null && dateTimeList.size() > 0) {
                                                    for (int i = 0; i < dateTimeList.size(); i++)
                                                        formatDate(dateTimeList.getString(i, "date"), dateTimeList.getString(i, "week"), i);
                                                }
                                            } else {
                                                // Valid coach: the banner is hidden, which later
                                                // lets getAppointmentTimeData keep the button
                                                // enabled, and booking is switched on.
                                                if (prompting_ll != null && make_appointment_practice_car != null) {
                                                    prompting_ll.setVisibility(View.GONE);
                                                    make_appointment_practice_car.setClickable(true);
                                                }
                                                dateTimeList = result.getDataStore("data");
                                                // Only this branch auto-selects the first tab, which
                                                // starts the slot fetch for row 0's date. If data is
                                                // empty, nothing is selected.
                                                if (dateTimeList != null && dateTimeList.size() > 0) {
                                                    for (int i = 0; i < dateTimeList.size(); i++)
                                                        formatDate(dateTimeList.getString(i, "date"), dateTimeList.getString(i, "week"), i);
                                                    //默认获取第一天的时间列表
                                                    selectTab(R.id.date_one_tv);
                                                    currentThreeSelectDay = R.id.date_one_tv;
                                                }
                                            }
                                        } else {
                                            // When ordercoach is not 1, the no_school banner is
                                            // shown and km3coachid keeps whatever value it had
                                            // before.
                                            if (prompting_ll != null && prompting_tv != null && loading_time != null) {
                                                prompting_ll.setVisibility(View.VISIBLE);
                                                loading_time.setVisibility(View.GONE);
                                                prompting_tv.setText(R.string.no_school);
                                            }
                                            dateTimeList = result.getDataStore("data");
                                            if (dateTimeList != null && dateTimeList.size() > 0) {
                                                for (int i = 0; i < dateTimeList.size(); i++)
                                                    formatDate(dateTimeList.getString(i, "date"), dateTimeList.getString(i, "week"), i);
                                            }
                                        }
                                    }
                                } else
                                    showToast(R.string.net_error_4);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getAppointmentTimeData(String date) {
        // Before the request, the loader is shown and both the empty text and the grid are hidden,
        // so stale slots from the previous day are not visible while loading.
        if (loading_time != null)
            loading_time.setVisibility(View.VISIBLE);
        if (no_time_list != null)
            no_time_list.setVisibility(View.GONE);
        if (recyclerView != null)
            recyclerView.setVisibility(View.GONE);

        try {
            HttpURLConnectionParam httpParam = HttpURLConnectionParam.getInstance();
            DataObject param = new DataObject();
            param.put("date", date);
            // The coach id comes from the preference stored by the week response, defaulting to 0.
            param.put("coachid", IApp.getIntValue("yunautoUSP", "km3coachid", 0));
            httpParam.doRequest(this, "CybeNor",
                    "getCoachCourseByCoachid", param, new AppCallback() {
                        @Override
                        public void callBack(DataObject result) throws Exception {
                            int act = result.getInt("serverError");
                            if (act == -10)
                                showToast(R.string.net_error_5);
                            else if (act == -20)
                                showToast(R.string.net_error_1);
                            else if (act == -30)
                                showToast(R.string.net_error_2);
                            else {
                                act = result.getInt("isok");
                                if (act == -1)
                                    showToast(R.string.net_error_3);
                                else if (act == 0) {
                                    String msg = result.getString("msg");
                                    showToast(msg);
                                } else if (act == 1) {
                                    // sysdate from the server goes into the adapter together with
                                    // the slot rows.
                                    String sysdate = result.getString("sysdate");
                                    DataStore dataStore = result.getDataStore("data");
                                    if (dataStore != null && dataStore.size() > 0) {
                                        loading_time.setVisibility(View.GONE);
                                        no_time_list.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);

                                        // The "id" column of yyids is copied into a plain
                                        // List<Integer> for DateAdapter, one entry per row, in row
                                        // order.
                                        DataStore yyids = result.getDataStore("yyids");
                                        List<Integer> ids = new ArrayList<>();
                                        for (int i = 0; i < yyids.size(); i++)
                                            ids.add(yyids.getInt(i, "id"));
                                        final int isyy = result.getInt("isyy");
                                        // A new adapter replaces the old one on every fetch, so
                                        // any slot chosen on the previous day is dropped and
                                        // getSelectedId starts fresh.
                                        dateAdapter = new DateAdapter(PracticeCarAppointment3Activity.this, dataStore, sysdate, ids, isyy);
                                        recyclerView.setAdapter(dateAdapter);
                                        // Booking is enabled only while no banner shows. So in the
                                        // no_coach, no_school or no_registration states the button
                                        // stays off even when slots come back.
                                        make_appointment_practice_car.setClickable(prompting_ll.getVisibility() == View.GONE);
                                    } else {
                                        // A missing or empty slot list shows no_time_list and
                                        // turns booking off.
                                        no_time_list.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                        loading_time.setVisibility(View.GONE);
                                        make_appointment_practice_car.setClickable(false);
                                    }
                                    // Notifies whichever adapter is current, which after an empty
                                    // response is the one kept from an earlier day.
                                    if (dateAdapter != null)
                                        dateAdapter.notifyDataSetChanged();
                                } else
                                    showToast(R.string.net_error_4);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //上传教练时间
    private void uploadAppointmentTime(int courseid) {
        // The save request sends km 3, the stored km3coachid (default 0) and the chosen courseid.
        try {
            HttpURLConnectionParam httpParam = HttpURLConnectionParam.getInstance();
            DataObject param = new DataObject();
            param.put("km", 3);
            param.put("coachid", IApp.getIntValue("yunautoUSP", "km3coachid", 0));
            param.put("courseid", courseid);
            httpParam.doRequest(this, "CybeNor",
                    "saveCoachCourse", param, new AppCallback() {
                        @Override
                        public void callBack(DataObject result) throws Exception {
                            int act = result.getInt("serverError");
                            if (act == -10)
                                showToast(R.string.net_error_5);
                            else if (act == -20)
                                showToast(R.string.net_error_1);
                            else if (act == -30)
                                showToast(R.string.net_error_2);
                            else {
                                act = result.getInt("isok");
                                if (act == -1)
                                    showToast(R.string.net_error_3);
                                else if (act == 0) {
                                    String msg = result.getString("msg");
                                    showToast(msg);
                                } else if (act == 1) {
                                    // A flag of 1 shows a success toast and re-runs selectTab on
                                    // currentThreeSelectDay, which refetches that day and rebuilds
                                    // the adapter. Any other flag shows the server's msg.
                                    int flag = result.getInt("flag");//1成功 0失败
                                    if (flag == 1) {
                                        showToast(getString(R.string.save_success));
                                        selectTab(currentThreeSelectDay);
                                    } else {
                                        String msg = result.getString("msg");
                                        showToast(msg);
                                    }
                                } else
                                    showToast(R.string.net_error_4);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on '-' and keeps the second and third parts, followed by a newline and the week text.
     * For example, "a-b-c" with week "w" becomes "b/c\nw". A date with fewer than two hyphens, or
     * an itemPosition outside 0–6, throws ArrayIndexOutOfBoundsException.
     */
    private void formatDate(String allDate, String week, int itemPosition) {
        String s[] = allDate.split("-");
        String dateWeek = s[1] + "/" + s[2] + "\n" + week;
        dateTv[itemPosition].setText(dateWeek);
    }

}
