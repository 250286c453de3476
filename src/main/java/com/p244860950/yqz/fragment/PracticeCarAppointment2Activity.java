/*
 * Shows a week of practice-driving days for the second exam subject and lets the user book a slot
 * with the coach stored for that subject. Each resume fetches the week from getCoachCourseTitle,
 * labels the seven date tabs, and decides from a stored hascardid flag and the response's coach
 * fields whether to show a prompt or enable booking. Only with an assigned coach is the first day
 * selected automatically. Selecting a tab fetches that day's slots by date and coach id into a
 * five-column grid through DateAdapter, and the booking button sends the adapter's selected id to
 * saveCoachCourse, then reloads the current day. State is shared through dateTimeList, the stored
 * km2coachid preference, currentSelectDay and dateAdapter, so the week must load before any day's
 * slots can be fetched.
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
import com.p244860950.yqz.subjectlogic.LessonTwoCarSkillsActivity;
import com.p244860950.yqz.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class PracticeCarAppointment2Activity extends BaseActivity {
    /**
     * Week rows from getCoachCourseTitle, each read for its "date" and "week" strings; row i
     * labels dateTv[i] and supplies the date that tab requests. It stays null until the first
     * successful week response, which keeps selectTab from requesting slots before then.
     */
    private DataStore dateTimeList;
    private LinearLayout prompting_ll;
    private TextView prompting_tv;
    private TextView make_appointment_practice_car;
    private RecyclerView recyclerView;
    private LinearLayout loading_time;
    private TextView no_time_list;
    /**
     * Replaced with a new instance on every non-empty day response and null until one arrives, so
     * the booking click does nothing before the first day with slots has loaded.
     */
    private DateAdapter dateAdapter;
    /**
     * The seven date tabs in on-screen order; an array index here is also the row index into
     * dateTimeList, which is how selectTab turns a tab id into a date.
     */
    private TextView[] dateTv;
    /**
     * Holds the view id of a date tab, not an index, so it can be handed straight back to
     * selectTab after a booking is saved.
     */
    private int currentSelectDay = 0;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.fragment_subject_two);

        TextView toolbar_title = ((TextView) this.findViewById(R.id.toolbar_title));
        toolbar_title.setText("科二驾校预约练车");
        LinearLayout toolbar_left_btn = ((LinearLayout) this.findViewById(R.id.toolbar_left_btn));
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(clickListener);
        this.findViewById(R.id.section_two_gauge).setOnClickListener(clickListener);
        this.findViewById(R.id.examination_two_showed).setOnClickListener(clickListener);
        this.findViewById(R.id.student_two_driver_skills).setOnClickListener(clickListener);

        // The shared layout's section tab and item tab are hidden, leaving the date tabs and slot
        // grid as the screen's content.
        this.findViewById(R.id.section_two_tab).setVisibility(View.GONE);
        this.findViewById(R.id.item_tab_ll).setVisibility(View.GONE);

        TextView date_one_tv = this.findViewById(R.id.date_one_tv);
        date_one_tv.setOnClickListener(clickListener);
        TextView date_two_tv = this.findViewById(R.id.date_two_tv);
        date_two_tv.setOnClickListener(clickListener);
        TextView date_three_tv = this.findViewById(R.id.date_three_tv);
        date_three_tv.setOnClickListener(clickListener);
        TextView date_four_tv = this.findViewById(R.id.date_four_tv);
        date_four_tv.setOnClickListener(clickListener);
        TextView date_five_tv = this.findViewById(R.id.date_five_tv);
        date_five_tv.setOnClickListener(clickListener);
        TextView date_six_tv = this.findViewById(R.id.date_six_tv);
        date_six_tv.setOnClickListener(clickListener);
        TextView date_seven_tv = this.findViewById(R.id.date_seven_tv);
        date_seven_tv.setOnClickListener(clickListener);
        dateTv = new TextView[]{date_one_tv, date_two_tv, date_three_tv, date_four_tv, date_five_tv, date_six_tv, date_seven_tv};
        make_appointment_practice_car = this.findViewById(R.id.make_appointment_practice_car);
        make_appointment_practice_car.setOnClickListener(clickListener);
        recyclerView = this.findViewById(R.id.data_recyclerView);
        // Lays out five slots per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));

        prompting_tv = this.findViewById(R.id.prompting_tv);
        // 255 * 80 / 100 evaluates to 204 in integer arithmetic, giving the prompt background
        // about 80% opacity.
        prompting_tv.getBackground().setAlpha(255 * 80 / 100);
        prompting_ll = this.findViewById(R.id.prompting_ll);
        no_time_list = this.findViewById(R.id.no_time_list);
        loading_time = this.findViewById(R.id.loading_time);
        // Booking starts disabled; getWeekData enables it only when a coach is assigned, and each
        // day response sets it again.
        make_appointment_practice_car.setClickable(false);
        // Defaults to the first tab so a save made before any tab tap refreshes day one.
        currentSelectDay = R.id.date_one_tv;
    }

    @Override
    protected void initData() throws Exception {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means returning from the web pages or the skills screen
        // fetches the week again and, with an assigned coach, resets the selection to the first
        // day.
        getWeekData();
    }

    /**
     * Compares the given view id with each tab's id; the match is drawn selected and its index
     * picks the date from dateTimeList, while every other tab is drawn unselected. An id that
     * matches no tab greys all seven and requests nothing.
     */
    private void selectTab(int postion) {
        for (int i = 0; i < dateTv.length; i++) {
            if (postion == dateTv[i].getId()) {
                dateTv[i].setBackgroundResource(R.drawable.select_grey_app_0dp);
                dateTv[i].setTextColor(getResources().getColor(R.color.white));
                try {
                    // Selecting a tab starts a new slot request for that day once the week has
                    // loaded. If reading the date throws AppException, the tab is still
                    // highlighted but no request is made.
                    if (dateTimeList != null) {
                        getAppointmentTimeData(dateTimeList.getString(i, "date"));
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                }
            } else {
                dateTv[i].setBackgroundResource(R.drawable.select_colorprimary_grey_0dp);
                dateTv[i].setTextColor(getResources().getColor(R.color.color_grey_12));
            }
        }
    }

    /**
     * 获取一周的数据
     */

    private void getWeekData() {

        // Read from the yunautoUSP preferences with a default of 1; only the values 1 and 0 are
        // handled in the callback, so any other value leaves the screen unchanged after a
        // successful response.
        final int hasCardId = IApp.getIntValue("yunautoUSP", "hascardid", 1);
        try {
            HttpURLConnectionParam wParam = HttpURLConnectionParam.getInstance();
            DataObject data = new DataObject();
            // The week request asks for subject 2 with coach id 0; the coach assignment is read
            // from the response rather than sent.
            data.put("km", 2);
            data.put("coachid", 0);
            wParam.doRequest(PracticeCarAppointment2Activity.this, "CybeNor", "getCoachCourseTitle", data, new AppCallback() {
                @Override
                public void callBack(DataObject res) throws Exception {
                    // Negative serverError codes each map to their own message and stop all
                    // further handling of the response.
                    int serverError = res.getInt("serverError");
                    if (serverError == -10) {
                        PracticeCarAppointment2Activity.this.showToast(R.string.net_error_5);
                        return;
                    } else if (serverError == -20) {
                        PracticeCarAppointment2Activity.this.showToast(R.string.net_error_1);
                        return;
                    } else if (serverError == -30) {
                        PracticeCarAppointment2Activity.this.showToast(R.string.net_error_2);
                        return;
                    }
                    // Only isok equal to 1 continues; -1 and any other unknown value show fixed
                    // messages, while 0 shows the server's own msg text.
                    int isOk = res.getInt("isok");
                    if (isOk == -1) {
                        PracticeCarAppointment2Activity.this.showToast(R.string.net_error_3);
                        return;
                    } else if (isOk == 0) {
                        String msg = res.getString("msg");
                        PracticeCarAppointment2Activity.this.showToast(msg);
                        return;
                    } else if (isOk != 1) {
                        PracticeCarAppointment2Activity.this.showToast(R.string.net_error_4);
                        return;
                    }
                    // With hascardid 1 the no_registration prompt is shown and the tabs are
                    // labelled, but no day is selected, so the grid stays empty until a tab is
                    // tapped and booking stays disabled.
                    if (hasCardId == 1) {
                        if (prompting_ll != null && prompting_tv != null && loading_time != null) {
                            prompting_ll.setVisibility(View.VISIBLE);
                            loading_time.setVisibility(View.GONE);
                            prompting_tv.setText(R.string.no_registration);
                        }
                        dateTimeList = res.getDataStore("data");
                        if (dateTimeList != null && dateTimeList.size() > 0) {
                            for (int i = 0; i < dateTimeList.size(); i++) {
                                formatDate(dateTimeList.getString(i, "date"), dateTimeList.getString(i, "week"), i);
                            }
                        }
                    } else if (hasCardId == 0) {
                        // With ordercoach 1 the returned coach id is stored as km2coachid, which
                        // both the slot and save requests read later; it is stored even when it is
                        // 0.
                        int coachid = res.getInt("coachid");
                        int ordercoach = res.getInt("ordercoach");
                        if (ordercoach == 1) {
                            IApp.putIntValue("yunautoUSP", "km2coachid", coachid);
                            // Coach id 0 shows the no_coach prompt and leaves booking disabled,
                            // though the tabs are still labelled.
                            if (coachid == 0) {
                                if (prompting_ll != null && prompting_tv != null && loading_time != null) {
                                    prompting_ll.setVisibility(View.VISIBLE);
                                    loading_time.setVisibility(View.GONE);
                                    prompting_tv.setText(R.string.no_coach);
                                }
                                dateTimeList = res.getDataStore("data");
                                if (dateTimeList != null && dateTimeList.size() > 0) {
                                    for (int i = 0; i < dateTimeList.size(); i++) {
                                        formatDate(dateTimeList.getString(i, "date"), dateTimeList.getString(i, "week"), i);
                                    }
                                }
                            } else {
                                // A non-zero coach hides the prompt, which also lets
                                // getAppointmentTimeData keep booking enabled, because that check
                                // reads the prompt's visibility.
                                if (prompting_ll != null && make_appointment_practice_car != null) {
                                    prompting_ll.setVisibility(View.GONE);
                                    make_appointment_practice_car.setClickable(true);
                                }
                                dateTimeList = res.getDataStore("data");
                                if (dateTimeList != null && dateTimeList.size() > 0) {
                                    for (int i = 0; i < dateTimeList.size(); i++) {
                                        formatDate(dateTimeList.getString(i, "date"), dateTimeList.getString(i, "week"), i);
                                    }
                                    // Selecting the first tab starts the slot request for its
                                    // date; only this branch loads a day without a tap.
                                    selectTab(R.id.date_one_tv);
                                    currentSelectDay = R.id.date_one_tv;
                                }
                            }
                        } else {
                            // Any ordercoach other than 1 shows the no_school prompt and leaves
                            // km2coachid as it was stored before.
                            if (prompting_ll != null && prompting_tv != null && loading_time != null) {
                                prompting_ll.setVisibility(View.VISIBLE);
                                loading_time.setVisibility(View.GONE);
                                prompting_tv.setText(R.string.no_school);
                            }
                            dateTimeList = res.getDataStore("data");
                            if (dateTimeList != null && dateTimeList.size() > 0) {
                                for (int i = 0; i < dateTimeList.size(); i++) {
                                    formatDate(dateTimeList.getString(i, "date"), dateTimeList.getString(i, "week"), i);
                                }
                            }
                        }
                    }

                }
            });
        } catch (Exception e) {
            // Exceptions from building or sending the request are only logged, and the screen
            // keeps whatever it last showed.
            e.printStackTrace();
        }
    }

    /**
     * Splits a dash-separated date and joins parts 1 and 2 with a slash, a newline and the week
     * text, so a year-month-day value becomes month/day above the week label. The date needs at
     * least two dashes and mDate must be below 7, the length of dateTv, or an array index
     * exception is thrown.
     */
    private void formatDate(String date, String week, int mDate) {
        String[] split = date.split("-");
        String tabTxt = split[1] + "/" + split[2] + "\n" + week;
        dateTv[mDate].setText(tabTxt);

    }

    /**
     * 获取预约时间段
     */
    private void getAppointmentTimeData(String date) {
        // Before the request only the loading view is shown, so the previous day's grid or empty
        // notice is not visible while waiting.
        if (loading_time != null) {
            loading_time.setVisibility(View.VISIBLE);
        }
        if (no_time_list != null) {
            no_time_list.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        try {
            HttpURLConnectionParam wParam = HttpURLConnectionParam.getInstance();
            DataObject data = new DataObject();
            data.put("date", date);
            // The coach id comes from the km2coachid preference written by getWeekData, and is 0
            // when it was never stored.
            data.put("coachid", IApp.getIntValue("yunautoUSP", "km2coachid", 0));
            wParam.doRequest(PracticeCarAppointment2Activity.this, "CybeNor", "getCoachCourseByCoachid", data, new AppCallback() {
                @Override
                public void callBack(DataObject res) throws Exception {
                    // Same error mapping as the week request: negative serverError codes and any
                    // isok other than 1 end handling with a message.
                    int serverError = res.getInt("serverError");
                    if (serverError == -10) {
                        PracticeCarAppointment2Activity.this.showToast(R.string.net_error_5);
                        return;
                    } else if (serverError == -20) {
                        PracticeCarAppointment2Activity.this.showToast(R.string.net_error_1);
                        return;
                    } else if (serverError == -30) {
                        PracticeCarAppointment2Activity.this.showToast(R.string.net_error_2);
                        return;
                    }
                    int isOk = res.getInt("isok");
                    if (isOk == -1) {
                        PracticeCarAppointment2Activity.this.showToast(R.string.net_error_3);
                        return;
                    } else if (isOk == 0) {
                        String msg = res.getString("msg");
                        PracticeCarAppointment2Activity.this.showToast(msg);
                        return;
                    } else if (isOk != 1) {
                        PracticeCarAppointment2Activity.this.showToast(R.string.net_error_4);
                        return;
                    }
                    // The response's sysdate string, the slot rows, the booked ids and the isyy
                    // flag all go to DateAdapter.
                    String sysdate = res.getString("sysdate");
                    DataStore data1 = res.getDataStore("data");

                    if (data1 != null && data1.size() > 0) {
                        loading_time.setVisibility(View.GONE);
                        no_time_list.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Each yyids row is reduced to its id value; yyids is read without a null
                        // check, so a non-empty data response is expected to carry it.
                        DataStore yyids = res.getDataStore("yyids");
                        List<Integer> timeIds = new ArrayList<>();
                        for (int i = 0; i < yyids.size(); i++) {
                            timeIds.add(yyids.getInt(i, "id"));
                        }
                        int isyy = res.getInt("isyy");
                        // A fresh adapter replaces the previous day's, and the booking button
                        // reads the selected id from this one.
                        dateAdapter = new DateAdapter(PracticeCarAppointment2Activity.this, data1, sysdate, timeIds, isyy);
                        recyclerView.setAdapter(dateAdapter);
                        // Booking is enabled only while the grid for the current day has rows and a coach is assigned, and
                        // disabled again when a day returns none.
                        make_appointment_practice_car.setClickable(prompting_ll.getVisibility() == View.GONE);
                    } else {
                        // A day with no rows shows the no-slots notice and disables booking even
                        // when a coach is assigned.
                        no_time_list.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        loading_time.setVisibility(View.GONE);
                        make_appointment_practice_car.setClickable(false);
                    }
                    if (dateAdapter != null) {
                        dateAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves the back button, the booking button, the three info links and all seven
     * date tabs, dispatching on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.make_appointment_practice_car: //预约练车
                    // A null adapter means no day has returned slots yet, so the click is ignored;
                    // a selected id of 0 is treated as nothing chosen and only a prompt is shown.
                    if (dateAdapter != null) {
                        int selectedId = dateAdapter.getSelectedId();
                        if (selectedId == 0) {
                            showToast(getString(R.string.please_choose));
                        } else {
                            uploadAppointmentTime(selectedId);
                        }
                    }
                    break;
                case R.id.section_two_gauge: //跳转考试规定
                    Intent intent1 = new Intent(PracticeCarAppointment2Activity.this, WebViewActivity.class);
                    // The web view gets type 0, a title and a local asset page; the exam-tips case
                    // below passes the same extras with another asset.
                    intent1.putExtra("wv_type", 0);
                    intent1.putExtra("title", getString(R.string.section_two_test_gauge));
                    intent1.putExtra("url", "file:///android_asset/htm/km2/km2_exam_regulations_small_car.html");
                    startActivity(intent1);
                    break;
                case R.id.examination_two_showed: //考试注意事项
                    Intent intent2 = new Intent(PracticeCarAppointment2Activity.this, WebViewActivity.class);
                    intent2.putExtra("wv_type", 0);
                    intent2.putExtra("title", getString(R.string.examination_showed));
                    intent2.putExtra("url", "file:///android_asset/htm/km2/km2_exam_tips.html");
                    startActivity(intent2);
                    break;
                case R.id.student_two_driver_skills: //学员科二专项技法
                    startActivity(new Intent(PracticeCarAppointment2Activity.this, LessonTwoCarSkillsActivity.class));
                    break;
                case R.id.date_one_tv:
                    // Each date case highlights the tab and fetches its slots through selectTab,
                    // then records the id so a later save refreshes this same day.
                    selectTab(R.id.date_one_tv);
                    currentSelectDay = R.id.date_one_tv;
                    break;
                case R.id.date_two_tv:
                    selectTab(R.id.date_two_tv);
                    currentSelectDay = R.id.date_two_tv;
                    break;
                case R.id.date_three_tv:
                    selectTab(R.id.date_three_tv);
                    currentSelectDay = R.id.date_three_tv;
                    break;
                case R.id.date_four_tv:
                    selectTab(R.id.date_four_tv);
                    currentSelectDay = R.id.date_four_tv;
                    break;
                case R.id.date_five_tv:
                    selectTab(R.id.date_five_tv);
                    currentSelectDay = R.id.date_five_tv;
                    break;
                case R.id.date_six_tv:
                    selectTab(R.id.date_six_tv);
                    currentSelectDay = R.id.date_six_tv;
                    break;
                case R.id.date_seven_tv:
                    selectTab(R.id.date_seven_tv);
                    currentSelectDay = R.id.date_seven_tv;
                    break;
            }
        }
    };

    /**
     * 上传预约时间
     */
    private void uploadAppointmentTime(int courseid) {
        try {
            HttpURLConnectionParam wParam = HttpURLConnectionParam.getInstance();
            DataObject data = new DataObject();
            data.put("km", 2);
            data.put("coachid", IApp.getIntValue("yunautoUSP", "km2coachid", 0));
            data.put("courseid", courseid);
            wParam.doRequest(PracticeCarAppointment2Activity.this, "CybeNor", "saveCoachCourse", data, new AppCallback() {
                @Override
                public void callBack(DataObject res) throws Exception {
                    // Same error mapping as the other two requests before the save result is read.
                    int serverError = res.getInt("serverError");
                    if (serverError == -10) {
                        PracticeCarAppointment2Activity.this.showToast(R.string.net_error_5);
                        return;
                    } else if (serverError == -20) {
                        PracticeCarAppointment2Activity.this.showToast(R.string.net_error_1);
                        return;
                    } else if (serverError == -30) {
                        PracticeCarAppointment2Activity.this.showToast(R.string.net_error_2);
                        return;
                    }
                    int isOk = res.getInt("isok");
                    if (isOk == -1) {
                        PracticeCarAppointment2Activity.this.showToast(R.string.net_error_3);
                        return;
                    } else if (isOk == 0) {
                        String msg = res.getString("msg");
                        PracticeCarAppointment2Activity.this.showToast(msg);
                        return;
                    } else if (isOk != 1) {
                        PracticeCarAppointment2Activity.this.showToast(R.string.net_error_4);
                        return;
                    }
                    // Flag 1 means the save succeeded, and the current day is fetched again
                    // through selectTab so the grid reflects the new booking; any other flag shows
                    // the server's msg and leaves the grid as it is.
                    int flag = res.getInt("flag");
                    if (flag == 1) {
                        PracticeCarAppointment2Activity.this.showToast(getString(R.string.save_success));
                        selectTab(currentSelectDay);
                    } else {
                        String msg = res.getString("msg");
                        PracticeCarAppointment2Activity.this.showToast(msg);
                    }

                }
            });
        } catch (Exception e) {
            // Request setup failures are only logged; no message is shown and the selection is
            // kept.
            e.printStackTrace();
        }
    }


}
