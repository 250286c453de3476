/*
 * Runs the subject-two booking screen. Three info entries open bundled help pages or the car
 * skills screen, seven date tabs list a week of days, and a five-column grid shows the time slots
 * of the chosen day. Each onResume and each refreshData call fetches the week list; depending on
 * the stored hascardid flag and the reply's ordercoach and coachid, it either shows a prompt or
 * stores the coach id, enables booking and selects the first tab. Selecting a tab loads that day's
 * slots into a new DateAdapter, and the booking button sends the adapter's selected slot, then
 * reloads the same day once the save succeeds.
 */
package com.p244860950.yqz.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.application.BaseFragment;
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

/**
 * @Description 科目二的Fragment
 */
public class SubjectTwoFragment extends BaseFragment {

    /**
     * Prompt panel that covers the slot area when there is no registration, coach or school; it is
     * hidden only in the branch where the week reply names a nonzero coach.
     */
    private LinearLayout prompting_ll;
    private TextView prompting_tv;
    private TextView no_time_list;
    /**
     * Loading indicator, shown whenever a day's slots are requested and hidden when rows arrive,
     * the list comes back empty, or a prompt replaces it.
     */
    private LinearLayout loading_time;
    private RecyclerView recyclerView;
    /**
     * Adapter for the slot grid, replaced by a new one each time a day returns rows; while it is
     * still null the booking button does nothing even if clicked.
     */
    private DateAdapter dateAdapter;
    /**
     * Clickable only after the week reply names a coach, and turned off again when a chosen day
     * has no slots.
     */
    private TextView make_appointment_practice_car;//预约练车

    /**
     * Week rows from the latest successful week reply, each with date and week fields; row i feeds
     * tab i, and the field stays null until the first reply arrives.
     */
    private DataStore dateTimeList;

    /**
     * View id of the selected date tab, not its index; it stays 0 until a tab is picked and is
     * used to reload that day after a booking is saved.
     */
    private int currentSelectDay = 0;

    // true only while the week list reports a nonzero subject-two coach
    private boolean hasCoach = false;

    /**
     * The seven date tabs in display order, so an index here matches the row index in
     * dateTimeList.
     */
    private TextView[] dateTv;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) throws Exception {
        // Inflated with attachToRoot false because the view is returned to the fragment machinery,
        // which attaches it itself.
        View v = inflater.inflate(R.layout.fragment_subject_two,container,false);
        v.findViewById(R.id.section_two_gauge).setOnClickListener(clickListener);
        v.findViewById(R.id.examination_two_showed).setOnClickListener(clickListener);
        v.findViewById(R.id.student_two_driver_skills).setOnClickListener(clickListener);
        v.findViewById(R.id.section_two_tab).setVisibility(View.VISIBLE);
        v.findViewById(R.id.item_tab_ll).setVisibility(View.GONE);
        TextView dateOneTv = v.findViewById(R.id.date_one_tv);
        dateOneTv.setOnClickListener(clickListener);
        TextView dateTwoTv = v.findViewById(R.id.date_two_tv);
        dateTwoTv.setOnClickListener(clickListener);
        TextView dateThreeTv = v.findViewById(R.id.date_three_tv);
        dateThreeTv.setOnClickListener(clickListener);
        TextView dateFourTv = v.findViewById(R.id.date_four_tv);
        dateFourTv.setOnClickListener(clickListener);
        TextView dateFiveTv = v.findViewById(R.id.date_five_tv);
        dateFiveTv.setOnClickListener(clickListener);
        TextView dateSixTv = v.findViewById(R.id.date_six_tv);
        dateSixTv.setOnClickListener(clickListener);
        TextView dateSevenTv = v.findViewById(R.id.date_seven_tv);
        dateSevenTv.setOnClickListener(clickListener);
        // Kept in on-screen order so selectTab and formatDate can address tabs by the same index
        // as the week rows.
        dateTv = new TextView[]{dateOneTv,dateTwoTv,dateThreeTv,dateFourTv,dateFiveTv,dateSixTv,dateSevenTv};
        make_appointment_practice_car = v.findViewById(R.id.make_appointment_practice_car);
        make_appointment_practice_car.setOnClickListener(clickListener);
        recyclerView = v.findViewById(R.id.data_recyclerView);
        // Five slots per grid row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        prompting_tv = v.findViewById(R.id.prompting_tv);
        // setAlpha takes 0 to 255, so 204 makes the prompt background 80 percent opaque (204 / 255
        // = 0.8).
        prompting_tv.getBackground().setAlpha(204);
        prompting_ll = v.findViewById(R.id.prompting_ll);
        no_time_list = v.findViewById(R.id.no_time_list);
        loading_time = v.findViewById(R.id.loading_time);
        // Must come after setOnClickListener, which makes a view clickable again; booking stays
        // off until a coach is known.
        make_appointment_practice_car.setClickable(false);
        return v;
    }

    /**
     * Nothing is loaded here; the week list is fetched on every onResume instead.
     */
    @Override
    public void initData() throws Exception {

    }

    /**
     * Public hook for reloading the week list, doing the same work as onResume.
     */
    public void refreshData() {
        SubjectTwoFragment.this.getWeekData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching again on each resume lets a changed registration or coach show up without
        // rebuilding the view.
        this.getWeekData();
    }

    //点击事件管理
    View.OnClickListener clickListener = new View.OnClickListener() {//处理多个点击事件，
        @Override
        public void onClick(View v) {
            // One listener serves every clickable view here and dispatches on the clicked view id.
            switch (v.getId()) {
                case R.id.examination_two_showed://处理科目二的控件事件
                    // Opens a page bundled in the app assets in WebViewActivity, passing wv_type 0
                    // and a title taken from resources.
                    Intent examinationIntent = new Intent(getActivity(), WebViewActivity.class);
                    examinationIntent.putExtra("wv_type",0);
                    examinationIntent.putExtra("title",getString(R.string.examination_showed));
                    examinationIntent.putExtra("url","file:///android_asset/htm/km2/km2_exam_tips.html");
                    startActivity(examinationIntent);
                    break;
                case R.id.student_two_driver_skills:
                    Intent driveIntent = new Intent(getActivity(), LessonTwoCarSkillsActivity.class);
                    startActivity(driveIntent);
                    break;
                case R.id.section_two_gauge:
                    Intent twoTestGaugeIntent = new Intent(getActivity(), WebViewActivity.class);
                    twoTestGaugeIntent.putExtra("wv_type",0);
                    twoTestGaugeIntent.putExtra("title",getString(R.string.section_two_test_gauge));
                    twoTestGaugeIntent.putExtra("url","file:///android_asset/htm/km2/km2_exam_regulations_small_car.html");
                    startActivity(twoTestGaugeIntent);
                    break;
                // Each date tab highlights itself, loads its own day, then records its view id so
                // a later save can reload the same day.
                case R.id.date_one_tv:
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
                case R.id.make_appointment_practice_car:
                    // Nothing happens until a day's slots have loaded; a selected id of 0 means no
                    // slot is chosen, so the user is asked to pick one.
                    if(dateAdapter != null){
                        if(dateAdapter.getSelectedId() == 0){
                            showToast(getString(R.string.please_choose));
                            return;
                        }else{
                            uploadAppointmentTime(dateAdapter.getSelectedId());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Highlights the tab whose view id equals id and greys the rest; for the matching tab it
     * requests the slots of the date in week row i, so tabs and rows must share an index. An id
     * that matches no tab, such as the initial 0, greys every tab and loads nothing.
     */
    private void selectTab(int id){
        for(int i = 0;i<dateTv.length;i++){
            if(id == dateTv[i].getId()){
                dateTv[i].setBackgroundResource(R.drawable.select_grey_app_0dp);
                dateTv[i].setTextColor(getResources().getColor(R.color.white));
                // the week list may not have arrived yet
                if (dateTimeList != null) {
                    try {
                        // Example: tapping the third tab (i = 2) loads the date from row 2, the
                        // same row formatDate wrote into that tab.
                        getAppointmentTimeData(dateTimeList.getString(i,"date"));
                    } catch (AppException e) {
                        // If reading the row fails, the tab is highlighted but the grid keeps
                        // showing the previous day's slots.
                        e.printStackTrace();
                    }
                }
            }else{
                dateTv[i].setBackgroundResource(R.drawable.select_colorprimary_grey_0dp);
                dateTv[i].setTextColor(getResources().getColor(R.color.color_grey_12));
            }
        }
    }

    //获取一周科目二预约时间
    private void getWeekData(){
        // A missing preference counts as 1, the no-registration case; only 0 goes on to read the
        // coach fields, and any other value changes nothing.
        final int hascardid = IApp.getIntValue("yunautoUSP", "hascardid", 1);
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject paramsObj = new DataObject();
            // Asks for subject two with coach id 0; the reply reports the coach in coachid and
            // whether one is assigned in ordercoach.
            paramsObj.put("km", 2);
            paramsObj.put("coachid", 0);
            httpURLConnectionParam.doRequest(getActivity(), "CybeNor", "getCoachCourseTitle",paramsObj, new AppCallback() {
                @Override
                public void callBack(DataObject result) throws Exception {
                    // serverError -10, -20 and -30 each show a fixed error toast; any other value
                    // is treated as a real reply and read through isok.
                    int serverError = result.getInt("serverError");
                    if(serverError == -10){
                        showToast( R.string.net_error_5);
                    }else if(serverError == -20){
                        showToast(R.string.net_error_1);
                    }else if(serverError == -30){
                        showToast(R.string.net_error_2);
                    }else{
                        // isok -1 shows a fixed error, 0 shows the server's msg, 1 carries data,
                        // and any other value shows net_error_4.
                        int isok = result.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = result.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            // In this case the dates are still written into the tabs, but the
                            // prompt stays up and booking stays off.
                            if(hascardid == 1){
                                hasCoach = false;
                                if (prompting_ll != null && prompting_tv != null && loading_time != null) {
                                    prompting_ll.setVisibility(View.VISIBLE);
                                    loading_time.setVisibility(View.GONE);
                                    prompting_tv.setText(R.string.no_registration);
                                }
                                // dateTimeList is replaced in every branch that fills the tabs, so
                                // tabs tapped later read the latest week.
                                dateTimeList = result.getDataStore("data");
                                // Tabs beyond the returned rows keep their old text.
                                if(dateTimeList != null && dateTimeList.size()>0){
                                    for (int i = 0; i < dateTimeList.size(); i++) {
                                        formatDate(dateTimeList.getString(i, "date"), dateTimeList.getString(i, "week"), i);
                                    }
                                }
                            }else if(hascardid == 0){
                                hasCoach = false;
                                int coachid = result.getInt("coachid");
                                // ordercoach 1 means the reply carries a coach decision; any other
                                // value shows the no-school prompt instead.
                                int ordercoach = result.getInt("ordercoach");
                                if (ordercoach == 1) {
                                    // Saved even when it is 0, so later slot and save requests use
                                    // this reply's coach rather than an older one.
                                    IApp.putIntValue("yunautoUSP", "km2coachid", coachid);
                                    if (coachid == 0) {
                                        if (prompting_ll != null && prompting_tv != null && loading_time != null) {
                                            prompting_ll.setVisibility(View.VISIBLE);
                                            loading_time.setVisibility(View.GONE);
                                            prompting_tv.setText(R.string.no_coach);
                                        }
                                        dateTimeList = result.getDataStore("data");
                                        if(dateTimeList != null && dateTimeList.size()>0){
                                            for (int i = 0; i < dateTimeList.size(); i++) {
                                                formatDate(dateTimeList.getString(i, "date"), dateTimeList.getString(i, "week"), i);
                                            }
                                        }
                                    } else {
                                        hasCoach = true;
                                        if (prompting_ll != null && make_appointment_practice_car != null) {
                                            prompting_ll.setVisibility(View.GONE);
                                            // Enabled before any slot loads, but clicking still
                                            // does nothing until dateAdapter exists.
                                            make_appointment_practice_car.setClickable(true);
                                        }
                                        dateTimeList = result.getDataStore("data");
                                        if(dateTimeList != null && dateTimeList.size()>0){
                                            for (int i = 0; i < dateTimeList.size(); i++) {
                                                formatDate(dateTimeList.getString(i, "date"), dateTimeList.getString(i, "week"), i);
                                            }
                                            // Loads the first day at once.
                                            selectTab(R.id.date_one_tv);
                                            // Recorded here as well, so a save made before any tap
                                            // reloads the first day.
                                            currentSelectDay = R.id.date_one_tv;
                                        }
                                    }
                                } else {
                                    // Here km2coachid is left as it was and hasCoach stays false,
                                    // so only the dates and the prompt change.
                                    if (prompting_ll != null && prompting_tv != null && loading_time != null){
                                        prompting_ll.setVisibility(View.VISIBLE);
                                        loading_time.setVisibility(View.GONE);
                                        prompting_tv.setText(R.string.no_school);
                                    }
                                    dateTimeList = result.getDataStore("data");
                                    if(dateTimeList != null && dateTimeList.size()>0){
                                        for (int i = 0; i < dateTimeList.size(); i++) {
                                            formatDate(dateTimeList.getString(i, "date"), dateTimeList.getString(i, "week"), i);
                                        }
                                    }
                                }
                            }
                        }else{
                            showToast(R.string.net_error_4);
                        }
                    }
                }
            });

        } catch (Exception ex) {
            // Errors while building the request are only logged, and the screen keeps whatever it
            // already showed.
            ex.printStackTrace();
        }
    }

    /**
     * Shows the loading indicator and hides the empty text and the grid, then asks for the slots
     * of the given date. When rows come back it builds a new DateAdapter from the slots, the
     * server time sysdate, the ids in yyids and the isyy flag. With no rows it shows the empty
     * text instead and turns booking off.
     */
    private void getAppointmentTimeData(String date){
        if(loading_time!=null){
            loading_time.setVisibility(View.VISIBLE);
        }
        if(no_time_list!=null){
            no_time_list.setVisibility(View.GONE);
        }
        if(recyclerView!=null){
            recyclerView.setVisibility(View.GONE);
        }
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject paramsObj = new DataObject();
            paramsObj.put("date", date);
            // Uses the coach saved by the last week reply, or 0 if none has been stored.
            paramsObj.put("coachid",  IApp.getIntValue("yunautoUSP", "km2coachid", 0));
            httpURLConnectionParam.doRequest(getActivity(), "CybeNor", "getCoachCourseByCoachid",paramsObj, new AppCallback() {
                @Override
                public void callBack(DataObject result) throws Exception {
                    int serverError = result.getInt("serverError");
                    if(serverError == -10){
                        showToast( R.string.net_error_5);
                    }else if(serverError == -20){
                        showToast(R.string.net_error_1);
                    }else if(serverError == -30){
                        showToast(R.string.net_error_2);
                    }else{
                        int isok = result.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = result.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            String sysdate = result.getString("sysdate");
                            DataStore dataStore = result.getDataStore("data");
                            if (dataStore != null && dataStore.size() > 0) {
                                loading_time.setVisibility(View.GONE);
                                no_time_list.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                DataStore yyids = result.getDataStore("yyids");
                                // Collects the id field of each yyids row; for example, rows with
                                // ids 12 and 15 give [12, 15], which is passed to the adapter with
                                // the slots.
                                List<Integer> yyIds = new ArrayList<>();
                                for(int i=0; i<yyids.size(); i++){
                                    yyIds.add(yyids.getInt(i,"id"));
                                }
                                int isyy = result.getInt("isyy");
                                // The new adapter replaces the previous day's one, so a slot
                                // picked on another day no longer feeds the booking button.
                                dateAdapter = new DateAdapter(getActivity(), dataStore, sysdate, yyIds, isyy);
                                recyclerView.setAdapter(dateAdapter);
                                // Booking opens only when the week reply named a coach; tapping a
                                // tab without a coach still shows slots but cannot book.
                                make_appointment_practice_car.setClickable(hasCoach);
                            } else {
                                no_time_list.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                loading_time.setVisibility(View.GONE);
                                make_appointment_practice_car.setClickable(false);
                            }
                            // Refreshes whichever adapter is current after the rows or the empty
                            // state are shown.
                            if(dateAdapter != null){
                                dateAdapter.notifyDataSetChanged();
                            }
                        }else{
                            showToast(R.string.net_error_4);
                        }
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves the booking of slot courseid for subject two with the coach from km2coachid; a reply
     * with flag 1 means it was saved, and any other flag shows the server's msg.
     */
    private void uploadAppointmentTime(int courseid){
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject paramsObj = new DataObject();
            paramsObj.put("km", 2);
            paramsObj.put("coachid",  IApp.getIntValue("yunautoUSP", "km2coachid", 0));
            paramsObj.put("courseid", courseid);
            httpURLConnectionParam.doRequest(getActivity(), "CybeNor", "saveCoachCourse",paramsObj, new AppCallback() {
                @Override
                public void callBack(DataObject result) throws Exception {
                    int serverError = result.getInt("serverError");
                    if(serverError == -10){
                        showToast( R.string.net_error_5);
                    }else if(serverError == -20){
                        showToast(R.string.net_error_1);
                    }else if(serverError == -30){
                        showToast(R.string.net_error_2);
                    }else{
                        int isok = result.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = result.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            int flag = result.getInt("flag");
                            if(flag == 1){
                                showToast(getString(R.string.save_success));
                                // Reloads the same day so the grid reflects the new booking;
                                // currentSelectDay holds a tab view id, which selectTab maps back
                                // to its row.
                                selectTab(currentSelectDay);
                            }else{
                                String msg = result.getString("msg");
                                showToast(msg);
                            }
                        }else{
                            showToast(R.string.net_error_4);
                        }
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Splits a dash-separated date and writes month and day, a line break, then the weekday into
     * the tab at position; for example, "Y-M-D" with week "W" becomes "M/D", a line break, then
     * "W". The date needs at least three dash-separated parts, and position must be below seven.
     */
    private void formatDate(String date, String week, int position) {
        String[] dates = date.split("-");
        String value = dates[1] + "/" + dates[2] + "\n" + week;
        dateTv[position].setText(value);
    }
}
