/*
 * Runs the subject-one study page. It binds the page's buttons and counts the local questions for
 * the stored licence subtype. On every resume it asks the server through getKmTime for the
 * learner's timing and activation state, then shows one of three states: a loading/failure panel,
 * an activated panel or an inactive panel. The study buttons do nothing useful until that request
 * has answered (isDataComplete), and they reject the C6 subtype; timed practice also needs camera
 * permission, a notice dialog and the getStudentLsid check in validationPeriod before a practice
 * activity opens. A receiver for validationtime.action starts getCheckInfo, which compares server
 * and device clocks, checks a server key and can end the process.
 */
package com.p244860950.yqz.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.p244860950.myapp.application.BaseFragment;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.sqlite.SQLiteUtils;
import com.p244860950.myapp.sqliteRecord.SQLiteUtilsRecord;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.payactivate.PayActivateActivity;
import com.p244860950.yqz.subjectlogic.ChapterPracticeActivity;
import com.p244860950.yqz.subjectlogic.IconShorthandActivity;
import com.p244860950.yqz.subjectlogic.LeagueTableActivity;
import com.p244860950.yqz.subjectlogic.MyValidationBroadCastReceiver;
import com.p244860950.yqz.subjectlogic.ProblemSolvingSkillsActivity;
import com.p244860950.yqz.subjectlogic.RandomPracticeActivity;
import com.p244860950.yqz.subjectlogic.SimulationTestActivity;
import com.p244860950.yqz.subjectlogic.StudentTestActivity;
import com.p244860950.yqz.subjectlogic.TestRecordsActivity;
import com.p244860950.yqz.subjectlogic.VideoListActivity;
import com.p244860950.yqz.subjectlogic.WrongTopicActivity;
import com.p244860950.yqz.webview.WebViewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @ClassName: SubjectOneFragment
 * @Description: (科目一界面)
 */
public class SubjectOneFragment extends BaseFragment {
    /**
     * The progress_bar, activate and inactive panels are shown one at a time. progress_bar is
     * shown while loading or after a failure, activate (with activate_line) when isjh is 1, and
     * inactive when isjh is 0 or hascardid is not 0.
     */
    private LinearLayout order_to_practice, progress_bar, random_practice, chapter_practice, activate, inactive;
    private TextView total_time, completed_time, progressbar_tv;
    private ProgressBar progressbar;
    private View activate_line;
    /**
     * Learner id, read from preference "stuid" in initData with default 0; used only as the filter
     * when onResume counts answered questions.
     */
    private int usrId = 0;
    private TextView totalNum, max_score;
    private TextView hudong_time_km1;
    private TextView hudong_gengxin_time_km1;
    private RelativeLayout time_rl;
    private RelativeLayout real_test_rl;
    /**
     * Starts from preference "hascardid" with default 1 and is overwritten by each successful
     * getKmTime reply. 0 unlocks the timing panels and makes the pay button show the account tips
     * dialog; 1 makes that button open PayActivateActivity; any other value makes the button do
     * nothing.
     */
    private int hascardid;
    private LocalBroadcastManager broadcastManager;
    private MyValidationBroadCastReceiver myValidationBroadCastReceiver;
    private SQLiteUtils mSqLiteUtils;
    private SQLiteUtilsRecord mSqLiteUtilsRecord;
    /**
     * Licence subtype such as "C1" or "B2". It starts from preference "sub" and is replaced by the
     * server's "sub" when hascardid is 0. It chooses the question table counted in initData, and
     * "C6" blocks every study entry.
     */
    private String mSubtype;
    /**
     * Set false in onResume and refreshData before each getKmTime request, and set true as soon as
     * any reply arrives, even an error reply. While it is false, the random, chapter, order and
     * simulation buttons only show a loading toast.
     */
    private boolean isDataComplete = false;
    /**
     * Number of questions in the local database for mSubtype, counted once in initData. It stays 0
     * for C6 and for any subtype that initData does not list.
     */
    private int mQuesNum = 0;

    /**
     * Inflates the page, sends every clickable item to the single buttonClickListener and keeps
     * the views that the request callback later shows and hides. initData and onResume use
     * real_test_rl, totalNum and the panels found here, so they rely on these lookups having run.
     */
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) throws Exception {
        View rootView = inflater.inflate(R.layout.fragment_subject_one, container, false);
        // 初始化视图
        rootView.findViewById(R.id.section_test_gauge).setOnClickListener(buttonClickListener);
        rootView.findViewById(R.id.problem_solving_skill).setOnClickListener(buttonClickListener);
        rootView.findViewById(R.id.icon_shorthand).setOnClickListener(buttonClickListener);
        rootView.findViewById(R.id.learning_video).setOnClickListener(buttonClickListener);
        random_practice = (LinearLayout) rootView.findViewById(R.id.random_practice);
        random_practice.setOnClickListener(buttonClickListener);
        chapter_practice = (LinearLayout) rootView.findViewById(R.id.chapter_practice);
        chapter_practice.setOnClickListener(buttonClickListener);
        rootView.findViewById(R.id.wrong_topic_practice).setOnClickListener(buttonClickListener);
        rootView.findViewById(R.id.scores_ranking).setOnClickListener(buttonClickListener);
        rootView.findViewById(R.id.test_records).setOnClickListener(buttonClickListener);
        rootView.findViewById(R.id.make_appointment_test).setOnClickListener(buttonClickListener);
        // 付费开通
        rootView.findViewById(R.id.pay_to_activate).setOnClickListener(buttonClickListener);

        order_to_practice = (LinearLayout) rootView.findViewById(R.id.order_to_practice);
        order_to_practice.setOnClickListener(buttonClickListener);
        rootView.findViewById(R.id.simulation_test).setOnClickListener(buttonClickListener);
        progress_bar = (LinearLayout) rootView.findViewById(R.id.progress_bar);
        activate = (LinearLayout) rootView.findViewById(R.id.activate);
        activate_line = rootView.findViewById(R.id.activate_line);
        inactive = (LinearLayout) rootView.findViewById(R.id.inactive);
        total_time = rootView.findViewById(R.id.total_time);
        completed_time = rootView.findViewById(R.id.completed_time);
        progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        progressbar_tv = rootView.findViewById(R.id.progressbar_tv);
        totalNum = (TextView) rootView.findViewById(R.id.question_total_num);
        max_score = (TextView) rootView.findViewById(R.id.history_max_score);
        time_rl = (RelativeLayout) rootView.findViewById(R.id.time_rl);
        hudong_time_km1 = (TextView) rootView.findViewById(R.id.hudong_time);
        hudong_gengxin_time_km1 = (TextView) rootView.findViewById(R.id.hudong_gengxin_time);
        real_test_rl = (RelativeLayout) rootView.findViewById(R.id.real_test_rl);
        real_test_rl.setOnClickListener(buttonClickListener);
        LinearLayout examination_showed = (LinearLayout) rootView.findViewById(R.id.examination_showed);    //考核须知布局
        LinearLayout practice_ll = (LinearLayout) rootView.findViewById(R.id.practice_ll);   //做题布局
        // Views only support elevation from Lollipop (API 21) on, so older devices get the two
        // cards without a shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            examination_showed.setElevation(3);
            practice_ll.setElevation(3);
        }
        return rootView;
    }

    /**
     * Loads the stored learner state, counts local questions for the subtype and attaches the
     * validation receiver. It draws the page's initial state from preferences; onResume then
     * fetches the current state from the server.
     */
    @Override
    public void initData() throws Exception {
        mSqLiteUtils = new SQLiteUtils(getActivity());
        mSqLiteUtilsRecord = new SQLiteUtilsRecord(getActivity());
        usrId = IApp.getIntValue("yunautoUSP", "stuid", 0);
        hascardid = IApp.getIntValue("yunautoUSP", "hascardid", 1);
        // pttype "1" shows the real-test entry and "2" hides it; any other value, including the
        // empty default, leaves the visibility set by the layout.
        String st = IApp.getStringValue("yunautoUSP", "pttype", "");
        if ("1".equals(st)) {
            real_test_rl.setVisibility(View.VISIBLE);
        } else if ("2".equals(st)) {
            real_test_rl.setVisibility(View.GONE);
        }
        mSubtype = IApp.getStringValue("yunautoUSP", "sub", "");
        //根据科目类型查询本地数据库中的题目总数
        if ("C1".equals(mSubtype) || "C2".equals(mSubtype) || "C3".equals(mSubtype)) {
            mQuesNum = (int) SQLiteUtils.queryAllQuesNum("coursecy", "c");
        } else if ("C6".equals(mSubtype)) {
            // 如果c6自己选的C6科目类型，则无题
            mQuesNum = 0;
        } else if ("A2".equals(mSubtype) || "A2从业".equals(mSubtype) || "B2".equals(mSubtype) || "B2从业".equals(mSubtype)) {
            mQuesNum = (int) SQLiteUtils.queryAllQuesNum("courseby", "b");
        } else if ("A1".equals(mSubtype) || "A3".equals(mSubtype) || "B1".equals(mSubtype)) {
            mQuesNum = (int) SQLiteUtils.queryAllQuesNum("courseay", "a");
        } else if ("E".equals(mSubtype) || "D".equals(mSubtype) || "F".equals(mSubtype)) {
            mQuesNum = (int) SQLiteUtils.queryAllQuesNum("courseey", "e");
        }
        // The receiver object must exist before registerReceiver runs, because that method
        // registers it and then sets its callback.
        myValidationBroadCastReceiver = new MyValidationBroadCastReceiver();
        registerReceiver();
        // The hour count returned here is discarded. With an empty argument, showKmTime looks up
        // the stored "sub".
        showKmTime("");
    }

    /**
     * Lets another caller rerun the getKmTime request with its own Context. Clearing
     * isDataComplete first keeps the gated buttons on the loading toast until the new reply comes
     * back.
     */
    public void refreshData(Context context) {
        isDataComplete = false;
        downLoadKM1Time(context);
    }

    /**
     * Runs each time the page returns to the front, so the counts and panels never keep data from
     * an earlier visit. It shows answered/total (120 answered of 1500 gives "120/1500"), resets
     * the panels to loading and sends a fresh getKmTime request.
     */
    @Override
    public void onResume() {
        super.onResume();
        isDataComplete = false;
        int doneNum = 0;
        // For C6 the record database is not queried, so the answered count stays 0.
        if (!"C6".equals(mSubtype)) {
            doneNum = (int) SQLiteUtilsRecord.queryAllNum(0, "0", String.valueOf(usrId));
        }
        totalNum.setText(doneNum + "/" + mQuesNum);
        progress_bar.setVisibility(View.VISIBLE);
        activate.setVisibility(View.GONE);
        activate_line.setVisibility(View.GONE);
        inactive.setVisibility(View.GONE);
        downLoadKM1Time(getActivity());
    }

    /**
     * Unregisters the validation receiver so it does not stay attached to the activity after the
     * page is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * 获取科目一作答时间显示
     *
     * @param context
     */
    public void downLoadKM1Time(Context context) {
        // The null check lets this method run even if the views have not been bound yet. In that
        // case only the broadcast and the request go out.
        if (progress_bar != null) {
            progress_bar.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            progressbar_tv.setText(R.string.loading);
        }
        // Hides the QR view before each request. This goes out as a system broadcast through the
        // Context, as validationtime.action does.
        Intent intentShow = new Intent("showqr.action");
        intentShow.putExtra("isshow", false);
        context.sendBroadcast(intentShow);
        try {
            // The reply arrives in the AppCallback below; every branch there first marks the data
            // as complete and then picks the panels to show.
            HttpURLConnectionParam instance = HttpURLConnectionParam.getInstance();
            DataObject dataObject = new DataObject();
            // Request body: km is fixed at 1, and oxsid comes from preference "xskm_1" ("xskm_" +
            // 1). It is sent as "-1" when nothing is stored; validationPeriod saves that
            // preference from a later reply.
            dataObject.put("km", 1);
            String xskm1 = IApp.getStringValue("yunautoUSP", "xskm_" + 1, "");
            if (TextUtils.isEmpty(xskm1)) {
                dataObject.put("oxsid", "-1");
            } else {
                dataObject.put("oxsid", xskm1);
            }
            instance.doRequest(getActivity(), "CybeNor", "getKmTime", dataObject, new AppCallback() {
                @Override
                public void callBack(DataObject r) throws Exception {
                    // serverError -10, -20 and -30 all show the failure text, hide every panel
                    // except progress_bar, set "isnetword" to 1 and open the network tips dialog.
                    // -20 and -30 also show their own toast. Any other serverError falls through
                    // to the isok check.
                    int error = r.getInt("serverError");
                    // 将网络异常置为0
                    IApp.putIntValue("yunautoUSP", "isnetword", 0);
                    // Set before the reply is examined, so the gated buttons unlock after a failed
                    // reply as well as a successful one.
                    isDataComplete = true;
                    if (error == -10) {
                        if (progress_bar != null) {
                            progress_bar.setVisibility(View.VISIBLE);
                            progressbar.setVisibility(View.GONE);
                            progressbar_tv.setText(R.string.failure_to_obtain);
                        }
                        if (activate != null) {
                            activate.setVisibility(View.GONE);
                        }
                        if (activate_line != null) {
                            activate_line.setVisibility(View.GONE);
                        }
                        if (inactive != null) {
                            inactive.setVisibility(View.GONE);
                        }
                        IApp.putIntValue("yunautoUSP", "isnetword", 1);
                        Utils.showIsNetWorkTipsDialog(getActivity());
                    } else if (error == -20) {
                        if (progress_bar != null) {
                            progress_bar.setVisibility(View.VISIBLE);
                            progressbar.setVisibility(View.GONE);
                            progressbar_tv.setText(R.string.failure_to_obtain);
                        }
                        if (activate != null) {
                            activate.setVisibility(View.GONE);
                        }
                        if (activate_line != null) {
                            activate_line.setVisibility(View.GONE);
                        }
                        if (inactive != null) {
                            inactive.setVisibility(View.GONE);
                        }
                        showToast(R.string.net_error_1);
                        IApp.putIntValue("yunautoUSP", "isnetword", 1);
                        Utils.showIsNetWorkTipsDialog(getActivity());
                    } else if (error == -30) {
                        if (progress_bar != null) {
                            progress_bar.setVisibility(View.VISIBLE);
                            progressbar.setVisibility(View.GONE);
                            progressbar_tv.setText(R.string.failure_to_obtain);
                        }
                        if (activate != null) {
                            activate.setVisibility(View.GONE);
                        }
                        if (activate_line != null) {
                            activate_line.setVisibility(View.GONE);
                        }
                        if (inactive != null) {
                            inactive.setVisibility(View.GONE);
                        }
                        showToast(R.string.net_error_2);
                        IApp.putIntValue("yunautoUSP", "isnetword", 1);
                        Utils.showIsNetWorkTipsDialog(getActivity());
                    } else {
                        // isok -1, 0 and 2 show the failure state with a toast. -1 uses a fixed
                        // string, while 0 and 2 show the server's msg; for 2, an empty msg is
                        // replaced by the failure text, and msg also replaces the loading label.
                        // isok 1 carries the data, and any other value counts as a network
                        // failure.
                        int isok = r.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                            if (progress_bar != null) {
                                progress_bar.setVisibility(View.VISIBLE);
                                progressbar.setVisibility(View.GONE);
                                progressbar_tv.setText(R.string.failure_to_obtain);
                            }
                            activate.setVisibility(View.GONE);
                            activate_line.setVisibility(View.GONE);
                            inactive.setVisibility(View.GONE);
                        } else if (isok == 0) {
                            String msg = r.getString("msg");
                            showToast(msg);
                            if (progress_bar != null) {
                                progress_bar.setVisibility(View.VISIBLE);
                                progressbar.setVisibility(View.GONE);
                                progressbar_tv.setText(R.string.failure_to_obtain);
                            }
                            activate.setVisibility(View.GONE);
                            activate_line.setVisibility(View.GONE);
                            inactive.setVisibility(View.GONE);
                        } else if (isok == 2) {
                            // Unlike isok 0, an empty server message here falls back to the
                            // failure string, and the text is written into the progress label as
                            // well as the toast.
                            String msg = r.getString("msg");
                            if (TextUtils.isEmpty(msg)) {
                                msg = getString(R.string.failure_to_obtain);
                            }
                            showToast(msg);
                            if (progress_bar != null) {
                                progress_bar.setVisibility(View.VISIBLE);
                                progressbar.setVisibility(View.GONE);
                                progressbar_tv.setText(msg);
                            }
                            activate.setVisibility(View.GONE);
                            activate_line.setVisibility(View.GONE);
                            inactive.setVisibility(View.GONE);
                        } else if (isok == 1) {
                            // Updating the field copy here means the pay button and the hascardid
                            // branch below use the fresh value. The same number is also saved to
                            // preferences a few steps later.
                            hascardid = r.getInt("hascardid");
                            // 教学班数量是否是多个
                            int studentN = r.getInt("studentn");
                            // Saved for validationPeriod, which sends it as "studentno".
                            IApp.putIntValue("yunautoUSP", "studentn", studentN);

                            String studyStuNum = IApp.getStringValue("yunautoUSP", "studystunum", "");
                            // 教学班的数量大于0，并且有教学班id，则显示二维码
                            if (studentN > 0 && !TextUtils.isEmpty(studyStuNum)) {
                                Intent intent = new Intent("showqr.action");
                                intent.putExtra("isshow", true);
                                getActivity().sendBroadcast(intent);
                            }
                            // 是否显示模拟成绩
                            int isjs = r.getInt("isjs");
                            // isjs 0 hides the time row and any other value shows it. The value is
                            // also saved to preferences under "isjs".
                            if (isjs == 0) {
                                time_rl.setVisibility(View.GONE);
                            } else {
                                time_rl.setVisibility(View.VISIBLE);
                            }
                            IApp.putIntValue("yunautoUSP", "isjs", isjs);

                            IApp.putIntValue("yunautoUSP", "hascardid", r.getInt("hascardid"));
                            // Only hascardid 0 fills in the times and can reach the activate
                            // panel; any other value goes straight to the inactive panel.
                            if (hascardid == 0) {
                                int km = r.getInt("km");
                                String datenow = r.getString("datenow");

                                // datenow is server time in seconds, so it is multiplied by 1000
                                // for Date. It is formatted as HH:mm:ss in the device's default
                                // time zone and checked against 05:00-22:00. The result is stored
                                // as isstudytime_km1: 0 inside the window, 1 outside. The click
                                // handlers and permissionSuccess read that flag before they call
                                // validationPeriod.
                                long startNow = Long.valueOf(datenow);
                                Date date = new Date(startNow * 1000L);
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                                String nowTime = sdf.format(date);
                                String time = "05:00-22:00";
                                boolean isInTime = Utils.isInTime(time, nowTime);
                                if (isInTime) {
                                    IApp.putIntValue("yunautoUSP", "isstudytime_km1", 0);
                                } else {
                                    IApp.putIntValue("yunautoUSP", "isstudytime_km1", 1);
                                }
                                int isjh = r.getInt("isjh");
                                mSubtype = r.getString("sub");
                                // maxtime is shown unchanged in the history max score view.
                                int maxtime = r.getInt("maxtime");
                                max_score.setText(String.valueOf(maxtime));
                                int gjkm = r.getInt("gjkm");
                                // tbtime is shown as received, inside the parentheses of the sync
                                // note.
                                String tbtime = r.getString("tbtime");
                                // gjkm is split into whole hours and leftover minutes; 135 gives 2
                                // and 15, shown as "2小时15分钟".
                                int km1hour = gjkm / 60;
                                int km1minute = gjkm % 60;
                                hudong_time_km1.setText(km1hour + "小时" + km1minute + "分钟");
                                hudong_gengxin_time_km1.setText("(" + tbtime + "夜间同步)");
                                // km1_guojiao becomes 0 only when the whole hours exceed the hour
                                // count from showKmTime. For example, 12 hours against 10 stores
                                // 0, while 10 against 10 stores 1 because the test is strictly
                                // greater.
                                int hour = showKmTime(mSubtype);
                                if (km1hour > hour) {
                                    IApp.putIntValue("yunautoUSP", "km1_guojiao", 0);
                                } else {
                                    IApp.putIntValue("yunautoUSP", "km1_guojiao", 1);
                                }
                                // The server subtype replaces the stored "sub", so the next
                                // initData counts questions for it. km is saved as "km_1".
                                IApp.putStringValue("yunautoUSP", "sub", mSubtype);
                                IApp.putIntValue("yunautoUSP", "km_" + 1, km);
                                IApp.putIntValue("yunautoUSP", "isjh", isjh);
                                // isjh 0 shows the inactive panel and 1 shows the activate panel
                                // with its divider. Any other value leaves progress_bar showing
                                // the loading state set at the start of the request.
                                if (isjh == 0) {
                                    progress_bar.setVisibility(View.GONE);
                                    activate.setVisibility(View.GONE);
                                    activate_line.setVisibility(View.GONE);
                                    inactive.setVisibility(View.VISIBLE);
                                } else if (isjh == 1) {
                                    // The completed-time label gets Utils.getTheTime of km
                                    // multiplied by 60 (km 90 passes 5400). total_time gets the
                                    // plain hour count from showKmTime for the subtype just
                                    // received.
                                    progress_bar.setVisibility(View.GONE);
                                    inactive.setVisibility(View.GONE);
                                    activate.setVisibility(View.VISIBLE);
                                    activate_line.setVisibility(View.VISIBLE);
                                    // 设置已完成时间km
                                    completed_time.setText(Utils.getTheTime(getActivity(), (km * 60)));
                                    // 设置总时间km
                                    int hours = showKmTime(mSubtype);
                                    total_time.setText(String.valueOf(hours));
                                    int min = km / 60;
                                }
                            } else {
                                progress_bar.setVisibility(View.GONE);
                                activate.setVisibility(View.GONE);
                                activate_line.setVisibility(View.GONE);
                                inactive.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Any isok other than -1, 0, 1 and 2 is handled like a network
                            // failure, including setting isnetword and opening the tips dialog.
                            IApp.putIntValue("yunautoUSP", "isnetword", 1);
                            Utils.showIsNetWorkTipsDialog(getActivity());
                            showToast(R.string.net_error_4);
                            activate.setVisibility(View.GONE);
                            activate_line.setVisibility(View.GONE);
                            inactive.setVisibility(View.GONE);
                            if (progress_bar != null) {
                                progress_bar.setVisibility(View.VISIBLE);
                                progressbar.setVisibility(View.GONE);
                                progressbar_tv.setText(R.string.failure_to_obtain);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // An exception while building or sending the request is only printed. The page then
            // stays on the loading label and isDataComplete stays false until the next request.
            e.printStackTrace();
        }
    }

    /**
     * Runs when camera permission is granted for one of the two request codes sent by the click
     * listener: 273 from order_to_practice and 546 from random_practice. Each case repeats the
     * granted branch of its button. With preference vgid 0 it opens the activity directly.
     * Otherwise it shows the notice dialog and then calls validationPeriod with mode 1 or 2, or
     * shows the out-of-hours dialog when isstudytime_km1 is not 0.
     */
    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            case 273:
                int mUSPVgid = IApp.getIntValue("yunautoUSP", "vgid", 0);
                if (mUSPVgid == 0) {
                    Intent intent = new Intent(getActivity(), StudentTestActivity.class);
                    intent.putExtra("questions_type", 0);
                    startActivity(intent);
                } else {
                    // The flag is read when the notice opens, not when it is confirmed, so a
                    // getKmTime reply arriving in between does not change this choice.
                    int isstudytimeG = IApp.getIntValue("yunautoUSP", "isstudytime_km1", 0);
                    showChangePhotoDialog(new OnDialogClick() {
                        @Override
                        public void dialogInnerSure() {
                            if (isstudytimeG == 0) {
                                validationPeriod(1);
                            } else {
                                showTimeAbnormalTipsDialog(getActivity());
                            }
                        }
                    });
                }
                break;
            case 546:
                int mUSPVgidSR = IApp.getIntValue("yunautoUSP", "vgid", 0);
                if (mUSPVgidSR == 0) {
                    Intent intent = new Intent(getActivity(), RandomPracticeActivity.class);
                    intent.putExtra("questions_type", 0);
                    startActivity(intent);
                } else {
                    int isstudytimeG = IApp.getIntValue("yunautoUSP", "isstudytime_km1", 0);
                    showChangePhotoDialog(new OnDialogClick() {
                        @Override
                        public void dialogInnerSure() {
                            if (isstudytimeG == 0) {
                                validationPeriod(2);
                            } else {
                                showTimeAbnormalTipsDialog(getActivity());
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * One listener serves every clickable view and switches on the view id. The study entries
     * (random, chapter, order and simulation) first require isDataComplete and reject the C6
     * subtype with a dialog. Wrong-topic practice, ranking, records, payment and the info pages
     * have no such gate.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.random_practice:// 随机练习
                    if (!isDataComplete) {
                        showToast(getString(R.string.data_loading));
                        return;
                    }
                    if ("C6".equals(mSubtype)) {
                        Utils.showCommonCanceledOnTouchOutsideTrueDialog(getActivity(), "C6驾照，需学习科目二和科目四，请学习相应科目", "我知道了", new Utils.OnCommonDialogDialogClick() {
                            @Override
                            public void dialogInnerSure() {

                            }
                        });
                        return;
                    }
                    // Without camera permission, a user who has declined before gets a dialog that
                    // opens the app settings. Otherwise an explanation dialog asks for the
                    // permission with request code 546, and the result comes back through
                    // permissionSuccess.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                            Utils.showPermissionDialog(getActivity(), getString(R.string.camera_permission_again),
                                    "", new Utils.OnDialogClick() {
                                @Override
                                public void dialogInnerSure() {
                                    openAppSettings();
                                }

                                @Override
                                public void dialogInnerBack() {

                                }
                            });
                        } else {
                            Utils.showCommDialog(getActivity(), getString(R.string.permission_to_camera_practice), "", new Utils.OnDialogClick() {
                                @Override
                                public void dialogInnerSure() {
                                    requestPermission(new String[]{Manifest.permission.CAMERA}, 546, getActivity(), getString(R.string.permission_to_camera_practice));
                                }

                                @Override
                                public void dialogInnerBack() {

                                }
                            });
                        }
                    } else {
                        // With permission granted, vgid 0 opens random practice at once. Any other
                        // vgid goes through the notice dialog and then validationPeriod(2), or the
                        // out-of-hours dialog when isstudytime_km1 is not 0.
                        int mUSPVgid = IApp.getIntValue("yunautoUSP", "vgid", 0);
                        if (mUSPVgid != 0) {
                            int isstudytimeG = IApp.getIntValue("yunautoUSP", "isstudytime_km1", 0);
                            showChangePhotoDialog(new OnDialogClick() {
                                @Override
                                public void dialogInnerSure() {
                                    if (isstudytimeG == 0) {
                                        validationPeriod(2);
                                    } else {
                                        showTimeAbnormalTipsDialog(getActivity());
                                    }
                                }
                            });
                        } else {
                            Intent intent = new Intent(getActivity(), RandomPracticeActivity.class);
                            intent.putExtra("questions_type", 0);
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.chapter_practice:// 章节练习
                    if (!isDataComplete) {
                        showToast(getString(R.string.data_loading));
                        return;
                    }
                    if ("C6".equals(mSubtype)) {
                        Utils.showCommonCanceledOnTouchOutsideTrueDialog(getActivity(), "C6驾照，需学习科目二和科目四，请学习相应科目", "我知道了", new Utils.OnCommonDialogDialogClick() {
                            @Override
                            public void dialogInnerSure() {

                            }
                        });
                        return;
                    }
                    // Chapter practice needs neither camera permission nor the period check; it
                    // opens once the data gate and the C6 check pass.
                    Intent intent2 = new Intent(getActivity(), ChapterPracticeActivity.class);
                    intent2.putExtra("questions_type", 0);
                    startActivity(intent2);
                    break;
                case R.id.wrong_topic_practice:// 错题练习
                    Intent intent6 = new Intent(getActivity(), WrongTopicActivity.class);
                    intent6.putExtra("questions_type", 0);
                    startActivity(intent6);
                    break;
                case R.id.scores_ranking:// 成绩排名
                    Intent intent7 = new Intent(getActivity(), LeagueTableActivity.class);
                    // kmid 1 is passed to the ranking, records and video screens, matching the km
                    // 1 used in this page's requests.
                    intent7.putExtra("kmid", 1);
                    startActivity(intent7);
                    break;
                case R.id.test_records:// 考试记录
                    Intent intent8 = new Intent(getActivity(), TestRecordsActivity.class);
                    intent8.putExtra("kmid", 1);
                    startActivity(intent8);
                    break;
                case R.id.make_appointment_test:
                    // wv_type 1 opens a web address for booking. The exam notice below uses
                    // wv_type 0 with a page bundled in the app's assets.
                    Intent intentWv1 = new Intent(getActivity(), WebViewActivity.class);
                    intentWv1.putExtra("wv_type", 1);
                    intentWv1.putExtra("title", getString(R.string.make_appointment_test));
                    intentWv1.putExtra("url", "https://nm.122.gov.cn/m/login?");
                    startActivity(intentWv1);
                    break;
                case R.id.pay_to_activate: // 付费激活
                    // Uses the hascardid field, which starts from preferences and is refreshed by
                    // each successful getKmTime reply.
                    if (hascardid == 0) {
                        Utils.showAccountTipsDialog(getActivity(), new Utils.OnAccountDialogDialogClick() {
                            @Override
                            public void dialogInnerSure() {

                            }
                        });
                    } else if (hascardid == 1) {
                        Intent intent1 = new Intent(getActivity(), PayActivateActivity.class);
                        intent1.putExtra("questions_type", 0);
                        startActivity(intent1);
                    }
                    break;
                case R.id.order_to_practice:
                    if (!isDataComplete) {
                        showToast(getString(R.string.data_loading));
                        return;
                    }
                    if ("C6".equals(mSubtype)) {
                        Utils.showCommonCanceledOnTouchOutsideTrueDialog(getActivity(), "C6驾照，需学习科目二和科目四，请学习相应科目", "我知道了", new Utils.OnCommonDialogDialogClick() {
                            @Override
                            public void dialogInnerSure() {

                            }
                        });
                        return;
                    }
                    // Same permission flow as random practice, but with request code 273, so
                    // permissionSuccess routes the result to StudentTestActivity.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                            Utils.showPermissionDialog(getActivity(), getString(R.string.camera_permission_again),
                                    "", new Utils.OnDialogClick() {
                                @Override
                                public void dialogInnerSure() {
                                    openAppSettings();
                                }

                                @Override
                                public void dialogInnerBack() {

                                }
                            });
                        } else {
                            Utils.showCommDialog(getActivity(), getString(R.string.permission_to_camera_practice), "", new Utils.OnDialogClick() {
                                @Override
                                public void dialogInnerSure() {
                                    requestPermission(new String[]{Manifest.permission.CAMERA}, 273, getActivity(), getString(R.string.permission_to_camera_practice));
                                }

                                @Override
                                public void dialogInnerBack() {

                                }
                            });
                        }
                    } else {
                        // vgid 0 skips the notice and the period check and opens
                        // StudentTestActivity. Otherwise validationPeriod(1) runs after the notice
                        // if isstudytime_km1 is 0.
                        int mUSPVgid = IApp.getIntValue("yunautoUSP", "vgid", 0);
                        if (mUSPVgid == 0) {
                            Intent intent4 = new Intent(getActivity(), StudentTestActivity.class);
                            intent4.putExtra("questions_type", 0);
                            startActivity(intent4);
                        } else {
                            int isstudytime = IApp.getIntValue("yunautoUSP", "isstudytime_km1", 0);
                            showChangePhotoDialog(new OnDialogClick() {
                                @Override
                                public void dialogInnerSure() {
                                    if (isstudytime == 0) {
                                        validationPeriod(1);
                                    } else {
                                        showTimeAbnormalTipsDialog(getActivity());
                                    }
                                }
                            });
                        }
                    }
                    break;
                case R.id.section_test_gauge: // 考核须知
                    Intent intentWv = new Intent(getActivity(), WebViewActivity.class);
                    intentWv.putExtra("wv_type", 0);
                    intentWv.putExtra("title", getString(R.string.section_test_gauge));
                    intentWv.putExtra("url", "file:///android_asset/htm/km1_exam_regulations.html");
                    startActivity(intentWv);
                    break;
                case R.id.problem_solving_skill: // 解题技能
                    Intent intentSK = new Intent(getActivity(), ProblemSolvingSkillsActivity.class);
                    startActivity(intentSK);
                    break;
                case R.id.icon_shorthand: // 图标速记
                    Intent intentCardC = new Intent(getActivity(), IconShorthandActivity.class);
                    startActivity(intentCardC);
                    break;
                case R.id.learning_video: // 学习视频
                    Intent intentVL = new Intent(getActivity(), VideoListActivity.class);
                    intentVL.putExtra("kmid", 1);
                    startActivity(intentVL);
                    break;
                case R.id.simulation_test: // 模拟考试
                    if (!isDataComplete) {
                        showToast(getString(R.string.data_loading));
                        return;
                    }
                    if ("C6".equals(mSubtype)) {
                        Utils.showCommonCanceledOnTouchOutsideTrueDialog(getActivity(), "C6驾照，需学习科目二和科目四，请学习相应科目", "我知道了", new Utils.OnCommonDialogDialogClick() {
                            @Override
                            public void dialogInnerSure() {

                            }
                        });
                        return;
                    }
                    Intent intentSimul = new Intent(getActivity(), SimulationTestActivity.class);
                    intentSimul.putExtra("questions_type", 0);
                    startActivity(intentSimul);
                    break;
                case R.id.real_test_rl: // 正式考试
                    // real_test_rl is shown or hidden by pttype in initData; here it only opens
                    // the tips dialog.
                    Utils.showTipsDialog(getActivity());
                    break;
            }
        }
    };

    /**
     * Looks up an hour count for the subtype with "1" appended, so "C1" becomes "C11". A null or
     * empty subtype falls back to the stored "sub"; if that is empty too, the lookup key is just
     * "1".
     */
    private int showKmTime(String subType) {
        if (!TextUtils.isEmpty(subType) && subType.length() > 0) {
            return Utils.loadKmTime(subType + "1");
        } else {
            String sub = IApp.getStringValue("yunautoUSP", "sub", "");
            return Utils.loadKmTime(sub + "1");
        }
    }

    /**
     * Shows the study-rules notice: study only between 05:00 and 22:00, sessions longer than 30
     * minutes and face checks during study. The dialog is closed before the listener is called.
     * Only the confirm button calls the listener, so closing the dialog another way, such as with
     * back, skips the next step.
     */
    public void showChangePhotoDialog(final OnDialogClick listener) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_price_the_public_layout, null);
        TextView content = (TextView) dialogView.findViewById(R.id.content);
        content.setText(Html.fromHtml("<font color='#333333'><br>应交通部要求：<br>1.可学习的时间段为：</font>" +
                "<font color='#B22222'>上午05:00am</font></font><font color='#333333'>到</font></font>" +
                "<font color='#B22222'>下午22:00pm<br></font></font><font color='#333333'>2.每次学习</font></font>" +
                "<font color='#B22222'>时长必须大于30分钟</font></font><font color='#333333'>，学习期间需本人学习，" +
                "并进行人脸识别。<br><br>学习期间内不得有接打电话、退出本应用、将本应用切换至后台的行为，否则学时不计算。</font>"));
        dialog.setContentView(dialogView);
        dialog.show();
        dialogView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                listener.dialogInnerSure();
            }
        });
    }

    /**
     * 不在时间段内的提示框
     *
     * @param context
     */
    public void showTimeAbnormalTipsDialog(Context context) {
        // context must be an Activity because of the cast below. The dialog cannot be closed by
        // back or by touching outside it; only its ok button closes it, and that button does
        // nothing else.
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        View dialogView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_time_up_layout, null);
        TextView content = (TextView) dialogView.findViewById(R.id.content);
        content.setText(getString(R.string.jiaotongbu_str));
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialogView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * 验证学习的时间段mode： 1 进入StudentTestActivity， 2 进入RandomPracticeActivity
     */
    private void validationPeriod(final int mode) {
        // Asks getStudentLsid whether a timed session may start, then opens StudentTestActivity
        // for mode 1 or RandomPracticeActivity for mode 2. A wait dialog covers the request and is
        // dismissed at the end of the callback.
        final Dialog waitDialog = Utils.showWaitDialog(getActivity());
        waitDialog.show();
        try {
            HttpURLConnectionParam instance = HttpURLConnectionParam.getInstance();
            DataObject object = new DataObject();
            String xskm1 = IApp.getStringValue("yunautoUSP", "xskm_" + 1, "");
            if (TextUtils.isEmpty(xskm1)) {
                object.put("oxsid", "-1");
            } else {
                object.put("oxsid", xskm1);
            }
            // Sends oxsid as downLoadKM1Time does, studentno from the "studentn" saved by
            // getKmTime, the app version code and the device time in milliseconds.
            object.put("studentno", IApp.getIntValue("yunautoUSP", "studentn", 0));
            object.put("km", 1);
            object.put("version", String.valueOf(Utils.getVersionCode(getActivity())));
            object.put("localtime", String.valueOf(new Date().getTime()));
            instance.doRequest(getActivity(), "CybeNor", "getStudentLsid", object, new AppCallback() {
                @Override
                public void callBack(DataObject r) throws Exception {
                    int error = r.getInt("serverError");
                    // Here -10 shows net_error_5 rather than the dialog used by getKmTime. None of
                    // these error branches opens the network dialog or changes isnetword.
                    if (error == -10) {
                        showToast(R.string.net_error_5);
                    } else if (error == -20) {
                        showToast(R.string.net_error_1);
                    } else if (error == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = r.getInt("isok");
                        if (isok == -1) {// 客户端和服务器端数据交互的时候发生了未知错误的时候执行此处
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {// 逻辑上失败的时候
                            String msg = r.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            // On success, the returned xsid (trimmed) becomes the new "xskm_1" and
                            // "isforegoundid", so the next getKmTime and getStudentLsid calls send
                            // it as oxsid. isfull is saved as "alltimefullkm1".
                            String xsid = r.getString("xsid").trim();
                            // 此值来判断是不是时间已经打满isfull 0没有打满，1已经打满
                            int isfull = r.getInt("isfull");
                            IApp.putIntValue("yunautoUSP", "alltimefullkm1", isfull);
                            IApp.putStringValue("yunautoUSP", "xskm_" + 1, xsid);
                            IApp.putStringValue("yunautoUSP", "isforegoundid", xsid);
                            final String isStudy = r.getString("isstudy");// 是否继续学习的标记isstudy =1弹出是否退出，isstudy = 0直接跳转答题界面
                            String datenow = r.getString("datenow");
                            // The 05:00-22:00 check uses the server's datenow converted from
                            // seconds, not the device clock. A datenow that formats to 22:30:00 in
                            // the device's zone leads to the out-of-hours dialog.
                            long startNow = Long.valueOf(datenow);
                            Date date = new Date(startNow * 1000L);
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                            final String nowTime = sdf.format(date);
                            final String isStudyMsg = r.getString("isstudymsg");
                            // isfull 0 goes straight to the time check. Any other value first
                            // shows isfullmsg and runs the same check only after the user taps its
                            // button.
                            if (isfull == 0) {
                                String time = "05:00-22:00";
                                boolean isInTime = Utils.isInTime(time, nowTime);
                                if (isInTime) {
                                    // isstudy "1" shows isstudymsg and opens the activity only
                                    // after its ok button is tapped; any other value opens the
                                    // activity at once. A mode other than 1 or 2 opens nothing in
                                    // either path.
                                    if ("1".equals(isStudy)) {// 是否继续学的标志isStudy =1弹出是否退出，isstudy = 0直接跳转答题界面
                                        showIsStudyDialog(new OnIsStudyDialogClick() {
                                            @Override
                                            public void dialogInnerSure() {
                                                if (mode == 1) {
                                                    Intent intent = new Intent(getActivity(), StudentTestActivity.class);
                                                    intent.putExtra("questions_type", 0);
                                                    startActivity(intent);
                                                } else if (mode == 2) {
                                                    Intent intent = new Intent(getActivity(), RandomPracticeActivity.class);
                                                    intent.putExtra("questions_type", 0);
                                                    startActivity(intent);
                                                }
                                            }
                                        }, isStudyMsg);
                                    } else {
                                        if (mode == 1) {
                                            Intent intent = new Intent(getActivity(), StudentTestActivity.class);
                                            intent.putExtra("questions_type", 0);
                                            startActivity(intent);
                                        } else if (mode == 2) {
                                            Intent intent = new Intent(getActivity(), RandomPracticeActivity.class);
                                            intent.putExtra("questions_type", 0);
                                            startActivity(intent);
                                        }
                                    }
                                } else {
                                    showTimeAbnormalTipsDialog(getActivity());
                                }
                            } else {
                                // The values nowTime, isStudy and isStudyMsg were made final
                                // earlier so this callback can use them after the user
                                // acknowledges the message.
                                String isFullMsg = r.getString("isfullmsg");
                                Utils.showCommonDialog(getActivity(), isFullMsg, "我知道了", new Utils.OnCommonDialogDialogClick() {
                                    @Override
                                    public void dialogInnerSure() {
                                        String time = "05:00-22:00";
                                        boolean isInTime = Utils.isInTime(time, nowTime);
                                        if (isInTime) {
                                            if ("1".equals(isStudy)) {// 是否继续学的标志isStudy =1弹出是否退出，isstudy = 0直接跳转答题界面
                                                showIsStudyDialog(new OnIsStudyDialogClick() {
                                                    @Override
                                                    public void dialogInnerSure() {
                                                        if (mode == 1) {
                                                            Intent intent = new Intent(getActivity(), StudentTestActivity.class);
                                                            intent.putExtra("questions_type", 0);
                                                            startActivity(intent);
                                                        } else if (mode == 2) {
                                                            Intent intent = new Intent(getActivity(), RandomPracticeActivity.class);
                                                            intent.putExtra("questions_type", 0);
                                                            startActivity(intent);
                                                        }
                                                    }
                                                }, isStudyMsg);
                                            } else {
                                                if (mode == 1) {
                                                    Intent intent = new Intent(getActivity(), StudentTestActivity.class);
                                                    intent.putExtra("questions_type", 0);
                                                    startActivity(intent);
                                                } else if (mode == 2) {
                                                    Intent intent = new Intent(getActivity(), RandomPracticeActivity.class);
                                                    intent.putExtra("questions_type", 0);
                                                    startActivity(intent);
                                                }
                                            }
                                        } else {
                                            showTimeAbnormalTipsDialog(getActivity());
                                        }
                                    }
                                });
                            }
                        } else {// 其他的返回都当做网络不正常处理
                            showToast(R.string.net_error_4);
                        }
                    }
                    // Reached after every branch of the callback, including the error toasts, so
                    // the wait dialog closes whatever the reply was.
                    waitDialog.dismiss();
                }
            });
        } catch (Exception e) {
            // If the request cannot be sent, the exception is only printed and the wait dialog
            // shown above stays open.
            e.printStackTrace();
        }
    }

    /**
     * Callback for the confirm button of showChangePhotoDialog, used to continue into
     * validationPeriod or the out-of-hours dialog.
     */
    public interface OnDialogClick {
        public void dialogInnerSure();
    }

    /**
     * Shows a fixed message that the network is unstable. Its ok button closes the dialog and then
     * calls the listener; no other button is wired.
     */
    public void showDeleteStudyDialog(final OnIsDeleteStudyDialogClick listener) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_re_study_time_layout, null);
        dialog.setContentView(dialogView);
        TextView content = (TextView) dialogView.findViewById(R.id.content);
        content.setText("您当前的网络不稳定，请重新开始学习");
        dialog.show();
        dialogView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                listener.dialogInnerSure();
            }
        });
    }

    /**
     * Callback for the ok button of showDeleteStudyDialog.
     */
    public interface OnIsDeleteStudyDialogClick {
        public void dialogInnerSure();
    }

    /**
     * Shows the server text isStudyMsg in the time-up layout. The listener runs only from the ok
     * button, after the dialog is closed.
     */
    public void showIsStudyDialog(final OnIsStudyDialogClick listener, String isStudyMsg) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_time_up_layout, null);
        dialog.setContentView(dialogView);
        TextView contentTv = (TextView) dialogView.findViewById(R.id.content);
        contentTv.setText(isStudyMsg);
        dialog.show();
        dialogView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                listener.dialogInnerSure();
            }
        });
    }

    /**
     * Callback from showIsStudyDialog's ok button; validationPeriod uses it to open the chosen
     * practice activity.
     */
    public interface OnIsStudyDialogClick {
        public void dialogInnerSure();
    }

    /**
     * True while the receiver is registered. It stops registerReceiver and unregisterReceiver from
     * acting twice, for example if onDestroy runs when nothing was registered.
     */
    private boolean mReceiverTag = false;

    /**
     * 注册广播接收器
     */
    private void registerReceiver() {
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver. A true result from
        // the receiver starts getCheckInfo(true); a false result does nothing.
        if (!mReceiverTag) {
            IntentFilter filter = new IntentFilter();
            mReceiverTag = true;
            filter.addAction("validationtime.action");
            ContextCompat.registerReceiver(getActivity(), myValidationBroadCastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            myValidationBroadCastReceiver.setMyValidationBroadCastReceiver(new MyValidationBroadCastReceiver.OnMyValidationBroadCastReceiver() {
                @Override
                public void onReceive(boolean isSucc) {
                    if (isSucc) {
                        getCheckInfo(true);
                    }
                }
            });
        }
    }

    private void unregisterReceiver() {
        if (mReceiverTag) {
            mReceiverTag = false;
            // Unregisters from the same activity that registerReceiver used, and clears the tag
            // first so a second call is a no-op.
            getActivity().unregisterReceiver(myValidationBroadCastReceiver);
        }
    }

    /**
     * Posts an empty body to Person/getCheckInfo. isFirst allows a single retry when the key check
     * fails.
     */
    private void getCheckInfo(final boolean isFirst) {
        try {
            HttpURLConnectionParam instance = HttpURLConnectionParam.getInstance();
            DataObject object = new DataObject();
            instance.doRequest(getActivity(), "Person", "getCheckInfo", object, new AppCallback() {
                @Override
                public void callBack(DataObject r) throws Exception {
                    int error = r.getInt("serverError");
                    if (error == -10) {
                        showToast(getString(R.string.net_error_5));
                    } else if (error == -20) {
                        showToast(getString(R.string.net_error_1));
                    } else if (error == -30) {
                        showToast(getString(R.string.net_error_2));
                    } else {
                        int isok = r.getInt("isok");
                        if (isok == -1) {// 客户端和服务器端数据交互的时候发生了未知错误的时候执行此处
                            showToast(getString(R.string.net_error_3));
                        } else if (isok == 0) {// 逻辑上失败的时候
                            String msg = r.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            // The key under "0xff" and the server time are passed to
                            // Utils.cipherText, but only when the server and device clocks agree
                            // within 30 seconds in either direction.
                            String keycode = r.getString("0xff");
                            String datenow = r.getString("datenow");
                            long datenowL = Long.valueOf(datenow);
                            // Device time in whole seconds. With a server time of 1000, a device
                            // time of 1020 differs by 20 and passes, while 1040 differs by 40 and
                            // leads to showTimeFailDialog.
                            Long currentTimeMillis = System.currentTimeMillis() / 1000;
                            if ((datenowL >= currentTimeMillis && (datenowL - currentTimeMillis) <= 30) ||
                                    (currentTimeMillis > datenowL && (currentTimeMillis - datenowL) <= 30)) {
                                boolean flag = Utils.cipherText(keycode, datenowL);
                                // A failed check is retried once with isFirst false, and a second
                                // failure shows showFailDialog. A passing check does nothing
                                // further.
                                if (!flag) {
                                    if (isFirst) {
                                        getCheckInfo(false);
                                    } else {
                                        showFailDialog();
                                    }
                                }
                            } else {
                                showTimeFailDialog();
                            }
                        } else {// 其他的返回都当做网络不正常处理
                            showToast(getString(R.string.net_error_4));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ok button ends the whole process with System.exit(0). The cancel button opens the phone
     * dialer with one of two service numbers chosen by pttype (default "1"), then closes the
     * dialog.
     */
    public void showFailDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_validation_fail_layout, null);
        dialog.setContentView(dialogView);
        TextView content = (TextView) dialogView.findViewById(R.id.content);
        content.setText("多次验证失败，无法学习，请卸载重装或拨打客服电话反馈问题。");
        dialog.show();
        dialogView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                System.exit(0);
            }
        });
        dialogView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = IApp.getStringValue("yunautoUSP", "pttype", "1");
                if ("1".equals(type)) {
                    Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:01234567890"));
                    // The new-task flag is set on the dial intent before the activity is started.
                    phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(phoneIntent);
                } else {
                    Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:01234567891"));
                    phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(phoneIntent);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Only the cancel button is wired. It closes the dialog and then ends the process with
     * System.exit(0), so the user cannot study until the device clock is fixed and the app is
     * restarted.
     */
    public void showTimeFailDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_time_fail_layout, null);
        dialog.setContentView(dialogView);
        TextView content = (TextView) dialogView.findViewById(R.id.content);
        content.setText("手机时间不准，将无法正常学习，请到“设置-日期与时间”中打开“自动设置”");
        dialog.show();
        dialogView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                System.exit(0);
            }
        });
    }
}
