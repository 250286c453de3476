/*
 * Runs a study home screen for the km value 4. It counts the questions this student has answered
 * against the total for the stored licence class, asks the server for study-time and activation
 * status on every resume, and routes taps to practice, record, ranking and web screens. Server
 * replies write flags into the yunautoUSP preference store, such as isjh, hascardid,
 * isstudytime_km4, km4_guojiao and xskm_4, and the click handlers read them back later.
 * isDataComplated is the shared gate: it drops to false when a status request starts and rises on
 * any reply, and the gated practice entries refuse to start until then. A receiver registered in
 * initData triggers getCheckInfo, which compares server and device clocks and can end the process.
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
import com.p244860950.yqz.subjectlogic.WrongTopicActivity;
import com.p244860950.yqz.webview.WebViewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**科目四*/
public class SubjectFourFragment extends BaseFragment {
    private SQLiteUtils dbUtils;
    private SQLiteUtilsRecord dbUtilsRecord;
    /**
     * Student id from the preference key stuid, 0 when absent; onResume passes it as text to the
     * answered-question count query.
     */
    private int usrId = 0;
    private RelativeLayout real_test_rl_four;
    /**
     * Panels switched by downLoadTime: progress_bar holds the spinner and status text, activate is
     * shown with activate_line when isjh is 1, and inactive is shown when isjh is 0 or hascardid
     * is non-zero. onResume resets them to the progress-only state.
     */
    private LinearLayout random_practice,chapter_practice,progress_bar,activate,inactive,order_to_practice;
    private View activate_line;
    /**
     * Text views filled from the getKmTime reply; the two hudong views show the synced study
     * duration and the sync time note.
     */
    private TextView total_time ,completed_time, progressbar_tv, totalNum, history_max_score,hudong_time_km4,hudong_gengxin_time_km4;
    private ProgressBar progressbar;
    private RelativeLayout time_rl;
    /**
     * Gate for the random, chapter and order practice entries; false shows the data_loading toast
     * instead of starting anything.
     */
    private boolean isDataComplated = false;
    /**
     * Total question count for the stored licence class, computed once in initData; it stays 0 for
     * a class with no matching table.
     */
    private int mQuesNum4 = 0;
    private LocalBroadcastManager broadcastManager;
    private MyValidationBroadCastReceiver myValidationBroadCastReceiver;
    /**
     * Starts from the stored hascardid, which defaults to 1, and is replaced by the server value
     * on each successful status reply; pay_to_activate shows an account dialog for 0, opens
     * payment for 1 and does nothing for other values.
     */
    private int hascardid;
    /**
     * Tracks whether the validation receiver is registered, so that registering and unregistering
     * each happen at most once per pairing.
     */
    private boolean mReceiverTag = false;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) throws Exception {
        // Inflates fragment_subject_one and adapts it for this screen: the learning_video entry is
        // hidden and the regulations label gets the section_four_gauge text further down.
        View view = inflater.inflate(R.layout.fragment_subject_one, container, false);
        // Every tappable entry shares one clickListener, which dispatches on the view id.
        view.findViewById(R.id.section_test_gauge).setOnClickListener(clickListener);
        view.findViewById(R.id.problem_solving_skill).setOnClickListener(clickListener);
        view.findViewById(R.id.icon_shorthand).setOnClickListener(clickListener);
        view.findViewById(R.id.learning_video).setVisibility(View.GONE);
        real_test_rl_four = (RelativeLayout) view.findViewById(R.id.real_test_rl);
        real_test_rl_four.setOnClickListener(clickListener);
        random_practice = (LinearLayout)view.findViewById(R.id.random_practice);
        random_practice.setOnClickListener(clickListener);
        chapter_practice = (LinearLayout)view.findViewById(R.id.chapter_practice);
        chapter_practice.setOnClickListener(clickListener);
        view.findViewById(R.id.wrong_topic_practice).setOnClickListener(clickListener);
        view.findViewById(R.id.scores_ranking).setOnClickListener(clickListener);
        view.findViewById(R.id.test_records).setOnClickListener(clickListener);
        view.findViewById(R.id.make_appointment_test).setOnClickListener(clickListener);
        view.findViewById(R.id.pay_to_activate).setOnClickListener(clickListener);
        order_to_practice = (LinearLayout)view.findViewById(R.id.order_to_practice);
        order_to_practice.setOnClickListener(clickListener);
        view.findViewById(R.id.simulation_test).setOnClickListener(clickListener);

        progress_bar = (LinearLayout)view.findViewById(R.id.progress_bar);
        activate = (LinearLayout)view.findViewById(R.id.activate);
        activate_line =  view.findViewById(R.id.activate_line);
        inactive = (LinearLayout)view.findViewById(R.id.inactive);
        total_time = (TextView)view.findViewById(R.id.total_time);
        completed_time = (TextView)view.findViewById(R.id.completed_time);
        progressbar = (ProgressBar)view.findViewById(R.id.progressbar);
        progressbar_tv = (TextView)view.findViewById(R.id.progressbar_tv);
        totalNum = (TextView)view.findViewById(R.id.question_total_num);
        history_max_score = (TextView)view.findViewById(R.id.history_max_score);
        time_rl = (RelativeLayout)view.findViewById(R.id.time_rl);
        hudong_time_km4 = (TextView)view.findViewById(R.id.hudong_time);
        hudong_gengxin_time_km4 = (TextView)view.findViewById(R.id.hudong_gengxin_time);
        TextView section_test_gauge=(TextView)view.findViewById(R.id.section_test_gauge_tv);
        section_test_gauge.setText(getResources().getString(R.string.section_four_gauge));

        LinearLayout examination_showed = (LinearLayout)view.findViewById(R.id.examination_showed);
        LinearLayout practice_ll = (LinearLayout)view.findViewById(R.id.practice_ll);
        // setElevation exists only from Lollipop, so on older devices the two cards stay flat. The
        // value is in pixels, so the shadow size of 3 varies with screen density.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            float aFloat =3;
            examination_showed.setElevation(aFloat);
            practice_ll.setElevation(aFloat);
        }
        return view;
    }

    @Override
    public void initData() throws Exception {
        dbUtils = new SQLiteUtils(getActivity());
        dbUtilsRecord = new SQLiteUtilsRecord(getActivity());
        // stuid defaults to 0 and hascardid to 1, so before any server reply the pay entry behaves
        // as for hascardid 1.
        usrId = IApp.getIntValue("yunautoUSP", "stuid", 0);
        hascardid = IApp.getIntValue("yunautoUSP", "hascardid", 1);
        // pttype 1 shows the real-test entry and 2 hides it; any other value, including the empty
        // default, leaves the visibility the layout declares.
        String isRealTest = IApp.getStringValue("yunautoUSP", "pttype", "");
        if ("1".equals(isRealTest)) {
            real_test_rl_four.setVisibility(View.VISIBLE);
        } else if ("2".equals(isRealTest)) {
            real_test_rl_four.setVisibility(View.GONE);
        }
        // Maps the stored licence class to a question table and prefix. C1, C2 and C3 share one
        // table, C6 has its own, A2 and B2 with their suffixed variants share one, A1, A3 and B1
        // share one, and D, E and F share one. An unlisted or empty class leaves mQuesNum4 at 0,
        // so onResume shows a figure such as 120/0. Each successful status reply rewrites sub, so
        // a changed class is counted only the next time initData runs.
        String subject = IApp.getStringValue("yunautoUSP","sub","");
         if ("C1".equals(subject)||"C2".equals(subject)||"C3".equals(subject)) {
            mQuesNum4 = (int) SQLiteUtils.queryAllQuesNum("coursecs", "c");
        } else if ("C6".equals(subject)) {
             mQuesNum4 = (int) SQLiteUtils.queryAllQuesNum("coursec6s", "c6");
         } else if ("A2".equals(subject)||"A2从业".equals(subject)||"B2".equals(subject)||"B2从业".equals(subject)) {
             mQuesNum4 = (int) SQLiteUtils.queryAllQuesNum("coursebs", "b");
         } else if("A1".equals(subject)||"A3".equals(subject)||"B1".equals(subject)) {
             mQuesNum4 = (int) SQLiteUtils.queryAllQuesNum("courseas", "a");
         } else if ("E".equals(subject)||"D".equals(subject)||"F".equals(subject)) {
             mQuesNum4 = (int) SQLiteUtils.queryAllQuesNum("coursees", "e");
         }
        // The receiver is created before registerReceiver, because registration hands this
        // instance to the system and then attaches the listener to it.
        myValidationBroadCastReceiver = new MyValidationBroadCastReceiver();
        registerReceiver();
        showKmTime("");
    }

    /**
     * Public entry for a caller that holds a Context: it closes the click gate and reruns the
     * status request, sending the QR-hide broadcast through the given context. Unlike onResume it
     * does not reset the panels or the answered count first.
     */
    public void refreshData(Context context){
        isDataComplated = false;
        downLoadTime(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closed here and reopened only when the getKmTime reply arrives, so gated practice taps
        // made during loading show the data_loading toast.
        isDataComplated = false;
        // Counts the answered records for this student using the arguments 1 and "0", and shows
        // them over the total; for example, 350 answered out of 1300 displays 350/1300.
        int subject_four_complete = (int) SQLiteUtilsRecord.queryAllNum(1,"0",String.valueOf(usrId));
        totalNum.setText(subject_four_complete + "/" + mQuesNum4);
        // Resets to the loading state so that activation panels from an earlier reply do not stay
        // visible while the new request runs.
        progress_bar.setVisibility(View.VISIBLE);
        activate.setVisibility(View.GONE);
        activate_line.setVisibility(View.GONE);
        inactive.setVisibility(View.GONE);
        downLoadTime(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData; the mReceiverTag check makes a repeated call do
        // nothing.
        unregisterReceiver();
    }

    /**
     * Requests study-time and activation status with km 4 and the stored session id, then redraws
     * the panels from the reply. Every reply path sets isDataComplated, failures included, so the
     * practice gate opens even when the status could not be loaded. If the request throws before a
     * reply, the exception is only logged and the gate stays closed.
     */
    private void downLoadTime(Context context){
        // The view fields may not be bound when refreshData is called from outside the view
        // lifecycle; this check skips the spinner reset in that case.
        if (progress_bar != null) {
            progress_bar.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            progressbar_tv.setText(R.string.loading);
        }
        // Hides the QR entry before each request through a system-wide broadcast, as validation
        // failures are sent. Only a successful response can show it again.
        Intent intent = new Intent("showqr.action");
        intent.putExtra("isshow",false);
        context.sendBroadcast(intent);
        try{
            HttpURLConnectionParam httpUtils = HttpURLConnectionParam.getInstance();
            DataObject dataObject = new DataObject();
            dataObject.put("km",4);
            // oxsid carries the session id that validationPeriod saved under xskm_4; "-1" is sent
            // when none has been saved yet.
            String galleryid4 = IApp.getStringValue("yunautoUSP", "xskm_4", "");
            if(TextUtils.isEmpty(galleryid4)){
                dataObject.put("oxsid","-1");
            }else{
                dataObject.put("oxsid",galleryid4);
            }
            httpUtils.doRequest(getActivity(), "CybeNor", "getKmTime", dataObject,new AppCallback() {
                @Override
                public void callBack(DataObject result) throws Exception {
                    // serverError values -10, -20 and -30 take identical paths: failure text
                    // without a spinner, both activation panels hidden, isnetword set to 1 and the
                    // network tips dialog shown.
                    final int serverError = result.getInt("serverError");
                    // isnetword is cleared on every reply and set back to 1 on each failure path,
                    // so it reflects only the latest request.
                    IApp.putIntValue("yunautoUSP","isnetword",0);
                    isDataComplated = true;
                    if(-10 == serverError) {
                        if (progress_bar != null) {
                            progress_bar.setVisibility(View.VISIBLE);
                            progressbar.setVisibility(View.GONE);
                            progressbar_tv.setText(R.string.failure_to_obtain);
                        }
                        if(activate != null)
                            activate.setVisibility(View.GONE);
                        if(activate_line != null)
                            activate_line.setVisibility(View.GONE);
                        if(inactive != null)
                            inactive.setVisibility(View.GONE);
                        IApp.putIntValue("yunautoUSP","isnetword",1);
                        Utils.showIsNetWorkTipsDialog(getActivity());
                    }else if(-20 == serverError){
                        if (progress_bar != null) {
                            progress_bar.setVisibility(View.VISIBLE);
                            progressbar.setVisibility(View.GONE);
                            progressbar_tv.setText(R.string.failure_to_obtain);
                        }
                        if(activate != null)
                            activate.setVisibility(View.GONE);
                        if(activate_line != null)
                            activate_line.setVisibility(View.GONE);
                        if(inactive != null)
                            inactive.setVisibility(View.GONE);
                        IApp.putIntValue("yunautoUSP","isnetword",1);
                        Utils.showIsNetWorkTipsDialog(getActivity());
                    }else if(-30 == serverError){
                        if (progress_bar != null) {
                            progress_bar.setVisibility(View.VISIBLE);
                            progressbar.setVisibility(View.GONE);
                            progressbar_tv.setText(R.string.failure_to_obtain);
                        }
                        if(activate != null)
                            activate.setVisibility(View.GONE);
                        if(activate_line != null)
                            activate_line.setVisibility(View.GONE);
                        if(inactive != null)
                            inactive.setVisibility(View.GONE);
                        IApp.putIntValue("yunautoUSP","isnetword",1);
                        Utils.showIsNetWorkTipsDialog(getActivity());
                    }else{
                        // With no server error, isok picks the outcome. -1 toasts a generic error,
                        // and 0 toasts the server msg. 2 also puts the msg in the status line,
                        // falling back to the failure text when it is empty. 1 fills the full
                        // status, and any other value shows the network dialog like a server
                        // error.
                        int isok = result.getInt("isok");
                        if(isok == -1) {
                            showToast(R.string.net_error_3);
                            if (progress_bar != null) {
                                progress_bar.setVisibility(View.VISIBLE);
                                progressbar.setVisibility(View.GONE);
                                progressbar_tv.setText(R.string.failure_to_obtain);
                            }
                            activate.setVisibility(View.GONE);
                            activate_line.setVisibility(View.GONE);
                            inactive.setVisibility(View.GONE);
                        }else if(isok == 0) {
                            String msg = result.getString("msg");
                            showToast(msg);
                            if (progress_bar != null) {
                                progress_bar.setVisibility(View.VISIBLE);
                                progressbar.setVisibility(View.GONE);
                                progressbar_tv.setText(R.string.failure_to_obtain);
                            }
                            activate.setVisibility(View.GONE);
                            activate_line.setVisibility(View.GONE);
                            inactive.setVisibility(View.GONE);
                        }else if(isok == 2) {
                            String msg = result.getString("msg");
                            if(TextUtils.isEmpty(msg)){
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
                        }else if(isok == 1){
                            // hascardid is kept both in the field and in preferences, so
                            // pay_to_activate can read it without another request; isjs 0 hides
                            // the synced-time row and any other value shows it.
                            hascardid= result.getInt("hascardid");
                            int isjs= result.getInt("isjs");
                            if(isjs == 0){
                                time_rl.setVisibility(View.GONE);
                            }else{
                                time_rl.setVisibility(View.VISIBLE);
                            }
                            IApp.putIntValue("yunautoUSP","isjs",isjs);
                            IApp.putIntValue("yunautoUSP","hascardid",result.getInt("hascardid"));
                            // studentn is stored for validationPeriod, which sends it as
                            // studentno.
                            int studentn= result.getInt("studentn");
                            IApp.putIntValue("yunautoUSP","studentn",studentn);
                            String isqrcode = IApp.getStringValue("yunautoUSP","studystunum","");
                            // The QR entry is shown again only when the student number is positive
                            // and a studystunum value is stored; this broadcast goes through the
                            // activity, not the Context passed to downLoadTime.
                            if(studentn > 0&&!TextUtils.isEmpty(isqrcode)){
                                Intent intent = new Intent("showqr.action");
                                intent.putExtra("isshow",true);
                                getActivity().sendBroadcast(intent);
                            }
                            // hascardid 0 is the only branch that fills in the status figures; any
                            // other value shows the inactive panel.
                            if(hascardid==0){
                                int num_answer = result.getInt("km");
                                String now_time = result.getString("datenow");
                                // datenow is in Unix seconds, so it is scaled by 1000 for Date and
                                // then formatted as HH:mm:ss in the device time zone. The
                                // 05:00-22:00 window is checked against this server time, not the
                                // device clock reading. For example, a time formatting to 23:10:00
                                // stores isstudytime_km4 as 1, and later practice taps then show
                                // the time-abnormal dialog.
                                Long timeLong= Long.valueOf(now_time);
                                Date date = new Date(timeLong * 1000);
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                                String jiaotong_date = sdf.format(date);
                                String scope_time = "05:00-22:00";
                                boolean is_in_time = Utils.isInTime(scope_time,jiaotong_date);
                                if(is_in_time){
                                    IApp.putIntValue("yunautoUSP","isstudytime_km4",0);
                                }else{
                                    IApp.putIntValue("yunautoUSP","isstudytime_km4",1);
                                }
                                int num_to_success_answer = result.getInt("isjh");
                                int num_max_score = result.getInt("maxtime");
                                history_max_score.setText(String.valueOf(num_max_score));
                                // The server's class name overwrites the stored sub, which
                                // initData and showKmTime read back.
                                String kmname = result.getString("sub");
                                IApp.putStringValue("yunautoUSP","sub",kmname);
                                // gjkm is a minute count split into hours and minutes, so 135
                                // gives 2 and 15; tbtime is placed verbatim inside the sync note.
                                int gjkm = result.getInt("gjkm");
                                String tbtime= result.getString("tbtime");
                                int hourCount = gjkm / 60;
                                int minuteCount = gjkm % 60;
                                hudong_time_km4.setText(hourCount + "小时" + minuteCount + "分钟");
                                hudong_gengxin_time_km4.setText("(" + tbtime + "夜间同步)");
                                // km4_guojiao is 0 only when the whole hours strictly exceed the
                                // required value from showKmTime. For example, 600 minutes is 10
                                // hours, so a required value of 10 stores 1, while 11 hours would
                                // store 0. Leftover minutes play no part in the comparison.
                                int all_needTime = showKmTime(kmname);
                                if(hourCount > all_needTime){
                                    IApp.putIntValue("yunautoUSP","km4_guojiao",0);
                                }else{
                                    IApp.putIntValue("yunautoUSP","km4_guojiao",1);
                                }
                                IApp.putIntValue("yunautoUSP", "km_4", num_answer);
                                IApp.putIntValue("yunautoUSP", "isjh", num_to_success_answer);
                                // isjh 0 shows the inactive panel and 1 shows the activate panel.
                                // Any other value leaves the progress panel visible with its
                                // spinner and loading text, because neither branch hides it.
                                if(num_to_success_answer == 0){
                                    progress_bar.setVisibility(View.GONE);
                                    activate.setVisibility(View.GONE);
                                    activate_line.setVisibility(View.GONE);
                                    inactive.setVisibility(View.VISIBLE);
                                }else if(num_to_success_answer == 1){
                                    progress_bar.setVisibility(View.GONE);
                                    inactive.setVisibility(View.GONE);
                                    activate.setVisibility(View.VISIBLE);
                                    activate_line.setVisibility(View.VISIBLE);
                                    // completed_time formats the km figure multiplied by 60, so 90
                                    // becomes 5400 before Utils.getTheTime; total_time shows the
                                    // raw showKmTime value.
                                    completed_time.setText(Utils.getTheTime(getActivity(),num_answer*60));
                                    int totalRequireMinuteCount = showKmTime(kmname);
                                    total_time.setText(String.valueOf(totalRequireMinuteCount));
                                    int hours=num_answer / 60;

                                }
                            }else{
                                progress_bar.setVisibility(View.GONE);
                                activate.setVisibility(View.GONE);
                                activate_line.setVisibility(View.GONE);
                                inactive.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // An isok outside -1, 0, 1 and 2 is handled like a server error:
                            // isnetword is set to 1 and the network dialog is shown.
                            IApp.putIntValue("yunautoUSP", "isnetword", 1);
                            Utils.showIsNetWorkTipsDialog(getActivity());
                            if (progress_bar != null) {
                                progress_bar.setVisibility(View.VISIBLE);
                                progressbar.setVisibility(View.GONE);
                                progressbar_tv.setText(R.string.failure_to_obtain);
                            }
                            activate.setVisibility(View.GONE);
                            activate_line.setVisibility(View.GONE);
                            inactive.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        // vgid 0 starts practice straight away. Any other value requires the notice dialog, and
        // then either a server session from validationPeriod or the time-abnormal dialog when the
        // last status reply put server time outside the window.
        int isVirtual = IApp.getIntValue("yunautoUSP", "vgid", 0);
        switch (requestCode){
            case 1092:
                if(isVirtual == 0){
                    Intent intent = new Intent(getActivity(), StudentTestActivity.class);
                    intent.putExtra("questions_type", 1);
                    startActivity(intent);
                }else{
                    // Read before the dialog opens and captured as a final, so the check uses the
                    // flag as it stood at the time of the tap.
                    final int studyTimeAbnormal = IApp.getIntValue("yunautoUSP","isstudytime_km4",0);
                    showChangePhotoDialog(new OnDialogClick() {
                        @Override
                        public void dialogInnerSure() {
                            if(studyTimeAbnormal == 0){
                                // Practice type 1 leads to StudentTestActivity once the session is
                                // granted; the 1365 branch below uses type 2 for
                                // RandomPracticeActivity.
                                validationPeriod(1);
                            }else{
                                showKM4TimeAbnormalTipsDialog(getActivity());
                            }
                        }
                    });
                }
                break;
            case 1365:
                if(isVirtual == 0){
                    Intent intent = new Intent(getActivity(), RandomPracticeActivity.class);
                    intent.putExtra("questions_type", 1);
                    startActivity(intent);
                }else{
                    final int studyTimeAbnormal = IApp.getIntValue("yunautoUSP","isstudytime_km4",0);
                    showChangePhotoDialog(new OnDialogClick() {
                        @Override
                        public void dialogInnerSure() {
                            if(studyTimeAbnormal == 0){
                                validationPeriod(2);
                            }else{
                                showKM4TimeAbnormalTipsDialog(getActivity());
                            }
                        }
                    });
                }
                break;

        }
    }

    /**
     * One listener for every entry bound in initView, dispatching on the view id; an id not listed
     * falls through with no effect.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.problem_solving_skill:
                    startActivity(new Intent(getActivity(), ProblemSolvingSkillsActivity.class));
                    break;
                case R.id.icon_shorthand:
                    startActivity(new Intent(getActivity(), IconShorthandActivity.class));
                    break;
                case R.id.section_test_gauge:
                    Intent i = new Intent(getActivity(), WebViewActivity.class);
                    i.putExtra("wv_type", 0);
                    i.putExtra("title", getString(R.string.section_four_gauge));
                    i.putExtra("url", "file:///android_asset/htm/km4_exam_regulations.html");
                    startActivity(i);
                    break;
                case R.id.real_test_rl:
                    Utils.showTipsDialog(getActivity());
                    break;
                case R.id.random_practice:
                    // The camera check runs only after the status reply has arrived. If the
                    // permission is not held, the tap ends after showing a dialog, and the launch
                    // happens later in permissionSuccess. When the system says a rationale is due,
                    // the dialog sends the user to app settings; otherwise it requests the
                    // permission with code 1365.
                    if(isDataComplated) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.CAMERA)) {
                                Utils.showPermissionDialog(getActivity(),getString(R.string.camera_permission_again), "", new Utils.OnDialogClick() {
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
                                        requestPermission(new String[]{Manifest.permission.CAMERA}, 1365, getActivity(), getString(R.string.permission_to_camera_practice));
                                    }

                                    @Override
                                    public void dialogInnerBack() {

                                    }
                                });
                            }
                            return;
                        }
                        // Same vgid split as in permissionSuccess with practice type 2, for the
                        // case where the camera permission was already granted.
                        int isVirtual = IApp.getIntValue("yunautoUSP", "vgid", 0);
                        if (isVirtual == 0) {
                            Intent intent = new Intent(getActivity(), RandomPracticeActivity.class);
                            intent.putExtra("questions_type", 1);
                            startActivity(intent);
                        } else {
                            final int studyTimeAbnormal = IApp.getIntValue("yunautoUSP", "isstudytime_km4", 0);
                            showChangePhotoDialog(new OnDialogClick() {
                                @Override
                                public void dialogInnerSure() {
                                    if (studyTimeAbnormal == 0) {
                                        validationPeriod(2);
                                    } else {
                                        showKM4TimeAbnormalTipsDialog(getActivity());
                                    }
                                }
                            });
                        }
                    }else{
                        showToast(getString(R.string.data_loading));
                    }
                    break;
                case R.id.chapter_practice:
                    // Chapter practice needs only the loaded status, not the camera permission or
                    // a server session.
                    if(isDataComplated) {
                        Intent intent = new Intent(getActivity(), ChapterPracticeActivity.class);
                        intent.putExtra("questions_type", 1);
                        startActivity(intent);
                    }else{
                        showToast(getString(R.string.data_loading));
                    }
                    break;
                // Wrong-topic practice, rankings, records and the simulation test open without the
                // loading gate, passing questions_type 1 or kmid 4.
                case R.id.wrong_topic_practice:
                    Intent wro_intent = new Intent(getActivity(), WrongTopicActivity.class);
                    wro_intent.putExtra("questions_type", 1);
                    startActivity(wro_intent);
                    break;
                case R.id.scores_ranking:
                    Intent l_intent= new Intent(getActivity(),LeagueTableActivity.class);
                    l_intent.putExtra("kmid", 4);
                    startActivity(l_intent);
                    break;
                case R.id.test_records:
                    Intent t_intent= new Intent(getActivity(),TestRecordsActivity.class);
                    t_intent.putExtra("kmid", 4);
                    startActivity(t_intent);
                    break;
                case R.id.make_appointment_test:
                    Intent w_intent = new Intent(getActivity(), WebViewActivity.class);
                    w_intent.putExtra("wv_type", 1);
                    w_intent.putExtra("title", getString(R.string.make_appointment_test));
                    // wv_type 1 opens an external booking page, while the regulations entry uses
                    // wv_type 0 with a bundled asset file.
                    w_intent.putExtra("url", "https://nm.122.gov.cn/m/login?");
                    startActivity(w_intent);
                    break;
                case R.id.pay_to_activate:
                    // The value comes from the last successful status reply or the stored default;
                    // the account dialog's confirm callback does nothing further here.
                    if(hascardid == 0){
                        Utils.showAccountTipsDialog(getActivity(), new Utils.OnAccountDialogDialogClick() {
                            @Override
                            public void dialogInnerSure() {

                            }
                        });
                    }else if(hascardid == 1){
                        Intent p_intent = new Intent(getActivity(), PayActivateActivity.class);
                        p_intent.putExtra("questions_type", 1);
                        startActivity(p_intent);
                    }
                    break;
                case R.id.order_to_practice:
                    if(isDataComplated) {
                        // Mirrors random_practice, but uses request code 1092 and practice type 1,
                        // which lead to StudentTestActivity.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                                Utils.showPermissionDialog(getActivity(),getString(R.string.camera_permission_again), "", new Utils.OnDialogClick() {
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
                                        requestPermission(new String[]{Manifest.permission.CAMERA}, 1092, getActivity(), getString(R.string.permission_to_camera_practice));
                                    }

                                    @Override
                                    public void dialogInnerBack() {

                                    }
                                });
                            }
                            return;
                        }
                        int isVirtual = IApp.getIntValue("yunautoUSP", "vgid", 0);
                        if (isVirtual == 0) {
                            Intent intent = new Intent(getActivity(), StudentTestActivity.class);
                            intent.putExtra("questions_type", 1);
                            startActivity(intent);
                        } else {
                            final int studyTimeAbnormal = IApp.getIntValue("yunautoUSP", "isstudytime_km4", 0);
                            showChangePhotoDialog(new OnDialogClick() {
                                @Override
                                public void dialogInnerSure() {
                                    if (studyTimeAbnormal == 0) {
                                        validationPeriod(1);
                                    } else {
                                        showKM4TimeAbnormalTipsDialog(getActivity());
                                    }
                                }
                            });
                        }
                    }else{
                        showToast(getString(R.string.data_loading));
                    }
                    break;
                case R.id.simulation_test:
                    Intent s_i = new Intent(getActivity(), SimulationTestActivity.class);
                    s_i.putExtra("questions_type", 1);
                    startActivity(s_i);
                    break;
            }
        }
    };

    /**
     * Looks up the required study value using the key formed from the class name plus "4", so C1
     * gives C14. An empty argument falls back to the stored sub, and an empty stored sub gives the
     * key "4".
     */
    private int showKmTime(String kmname){
        int all_needTime = 0;
        if(!TextUtils.isEmpty((kmname))&&kmname.length()>0){
            all_needTime = Utils.loadKmTime(kmname+"4");
        }else{
            String kmname1 = IApp.getStringValue("yunautoUSP","sub","");
            all_needTime = Utils.loadKmTime(kmname1+"4");
        }
        return all_needTime;
    }

    public void showChangePhotoDialog(final OnDialogClick listener) {
        // Shows the study-rules notice: study is allowed from 05:00 to 22:00, each session must
        // last over 30 minutes with face recognition, and calls or leaving the app void the time.
        // Only the confirm button runs the listener; closing the dialog any other way ends the
        // flow with nothing started.
        final Dialog orderdialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View orderview = getLayoutInflater().inflate(R.layout.dialog_price_the_public_layout, null);
        TextView content = (TextView)orderview.findViewById(R.id.content);
        content.setText(Html.fromHtml("<font color='#333333'><br>应交通部要求：<br>1.可学习的时间段为：</font><font color='#B22222'>上午05:00am</font></font><font color='#333333'>到</font></font><font color='#B22222'>下午22:00pm<br></font></font><font color='#333333'>2.每次学习</font></font><font color='#B22222'>时长必须大于30分钟</font></font><font color='#333333'>，学习期间需本人学习，并进行人脸识别。<br><br>学习期间内不得有接打电话、退出本应用、将本应用切换至后台的行为，否则学时不计算。</font>"));
        orderdialog.setContentView(orderview);
        orderdialog.show();
        View confirm_button = orderview.findViewById(R.id.confirm_button);
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderdialog.cancel();
                listener.dialogInnerSure();
            }
        });
    }
    /**
     * Asks the server for a study session before a timed practice. mPracticeType 1 opens
     * StudentTestActivity, 2 opens RandomPracticeActivity, and any other value opens nothing. The
     * wait dialog is dismissed at the end of every callback path.
     */
    private void validationPeriod(final int mPracticeType){
        final Dialog progressDialog = Utils.showWaitDialog(getActivity());
        progressDialog.show();
        try{
            HttpURLConnectionParam httpUtils = HttpURLConnectionParam.getInstance();
            DataObject dataObject = new DataObject();
            // Sends the last session id or "-1", the stored student number, km 4, the app version
            // code, and the device time in milliseconds.
            String xsid = IApp.getStringValue("yunautoUSP","xskm_4","");
            if(TextUtils.isEmpty(xsid)){
                dataObject.put("oxsid","-1");
            }else{
                dataObject.put("oxsid",xsid);
            }
            dataObject.put("studentno",IApp.getIntValue("yunautoUSP","studentn",0));
            dataObject.put("km",4);
            dataObject.put("version",String.valueOf(Utils.getVersionCode(getActivity())));
            dataObject.put("localtime",String.valueOf(new Date().getTime()));
            httpUtils.doRequest(getActivity(), "CybeNor", "getStudentLsid", dataObject,new AppCallback() {
                @Override
                public void callBack(DataObject result) throws Exception {
                    // Server errors, and isok values -1, 0 or anything other than 1, only show a
                    // toast; no activity starts.
                    int serverError = result.getInt("serverError");
                    if(-10 == serverError){
                        showToast(R.string.net_error_5);
                    }else if(-20 == serverError){
                        showToast(R.string.net_error_1);
                    }else if(-30 == serverError){
                        showToast(R.string.net_error_2);
                    }else{
                        int isOk = result.getInt("isok");
                        if(isOk == -1){
                            showToast(R.string.net_error_3);
                        }else if(isOk == 0){
                            String msg = result.getString("msg");
                            showToast(msg);
                        }else if(isOk == 1){
                            // The new id is trimmed and saved under xskm_4, which the next
                            // getKmTime and getStudentLsid requests send as oxsid, and also under
                            // isforegoundid.
                            String xsid= result.getString("xsid").trim();
                            // isfull is stored as alltimefullkm4. A non-zero value adds a notice
                            // dialog with isfullmsg before the same window and isstudy checks run.
                            int isFull = result.getInt("isfull");
                            IApp.putIntValue("yunautoUSP","alltimefullkm4",isFull);
                            IApp.putStringValue("yunautoUSP", "xskm_4", xsid);
                            IApp.putStringValue("yunautoUSP","isforegoundid",xsid);
                            final String isstudy = result.getString("isstudy");
                            String now_time = result.getString("datenow");
                            // The window check is redone here from this reply's server time,
                            // formatted as in downLoadTime, rather than relying on isstudytime_km4
                            // from the status reply.
                            Long timeLong= Long.valueOf(now_time);
                            Date date = new Date(timeLong * 1000);
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                            final String jiaotong_date = sdf.format(date);
                            final String m_isStudyMsg = result.getString("isstudymsg");
                            if(isFull == 0) {
                                String scope_time = "05:00-22:00";
                                boolean is_in_time = Utils.isInTime(scope_time, jiaotong_date);
                                if (is_in_time) {
                                    // isstudy "1" shows isstudymsg and starts practice only from
                                    // that dialog's ok button; any other value starts practice at
                                    // once.
                                    if ("1".equals(isstudy)) {
                                        showIsStudyDialog(new OnIsStudyDialogClick() {
                                            @Override
                                            public void dialogInnerSure() {
                                                if (mPracticeType == 1) {
                                                    Intent intent = new Intent(getActivity(), StudentTestActivity.class);
                                                    intent.putExtra("questions_type", 1);
                                                    startActivity(intent);
                                                } else if (mPracticeType == 2) {
                                                    Intent intent = new Intent(getActivity(), RandomPracticeActivity.class);
                                                    intent.putExtra("questions_type", 1);
                                                    startActivity(intent);
                                                }
                                            }
                                        }, m_isStudyMsg);
                                    } else {
                                        if (mPracticeType == 1) {
                                            Intent intent = new Intent(getActivity(), StudentTestActivity.class);
                                            intent.putExtra("questions_type", 1);
                                            startActivity(intent);
                                        } else if (mPracticeType == 2) {
                                            Intent intent = new Intent(getActivity(), RandomPracticeActivity.class);
                                            intent.putExtra("questions_type", 1);
                                            startActivity(intent);
                                        }
                                    }
                                } else {
                                    showKM4TimeAbnormalTipsDialog(getActivity());
                                }
                            }else {
                                String isFullMsg = result.getString("isfullmsg");
                                // The window and isstudy checks run inside the confirm callback,
                                // using the values captured as finals from this reply.
                                Utils.showCommonDialog(getActivity(), isFullMsg, "我知道了", new Utils.OnCommonDialogDialogClick() {
                                    @Override
                                    public void dialogInnerSure() {
                                        String scope_time = "05:00-22:00";
                                        boolean is_in_time = Utils.isInTime(scope_time, jiaotong_date);
                                        if (is_in_time) {
                                            if ("1".equals(isstudy)) {
                                                showIsStudyDialog(new OnIsStudyDialogClick() {
                                                    @Override
                                                    public void dialogInnerSure() {
                                                        if (mPracticeType == 1) {
                                                            Intent intent = new Intent(getActivity(), StudentTestActivity.class);
                                                            intent.putExtra("questions_type", 1);
                                                            startActivity(intent);
                                                        } else if (mPracticeType == 2) {
                                                            Intent intent = new Intent(getActivity(), RandomPracticeActivity.class);
                                                            intent.putExtra("questions_type", 1);
                                                            startActivity(intent);
                                                        }
                                                    }
                                                }, m_isStudyMsg);
                                            } else {
                                                if (mPracticeType == 1) {
                                                    Intent intent = new Intent(getActivity(), StudentTestActivity.class);
                                                    intent.putExtra("questions_type", 1);
                                                    startActivity(intent);
                                                } else if (mPracticeType == 2) {
                                                    Intent intent = new Intent(getActivity(), RandomPracticeActivity.class);
                                                    intent.putExtra("questions_type", 1);
                                                    startActivity(intent);
                                                }
                                            }
                                        } else {
                                            showKM4TimeAbnormalTipsDialog(getActivity());
                                        }
                                    }
                               });
                            }
                        }else{
                            showToast(R.string.net_error_4);
                        }
                    }
                    // Reached on every callback path, after any dialogs above have opened, so the
                    // wait dialog closes whatever the outcome.
                    progressDialog.dismiss();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a fixed message asking the user to restart study because the network is unstable, then
     * runs the listener when ok is tapped.
     */
    public void showDeleteStudyDialog(final OnIsDeleteStudyDialogClick listener) {
        final Dialog orderdialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View orderview = getLayoutInflater().inflate(R.layout.dialog_re_study_time_layout, null);
        orderdialog.setContentView(orderview);
        TextView content = (TextView)orderview.findViewById(R.id.content);
        content.setText("您当前的网络不稳定，请重新开始学习");
        orderdialog.show();
        View ok_button = orderview.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderdialog.cancel();
                listener.dialogInnerSure();
            }
        });
    }

    /**
     * Shows the server-supplied message; the listener, which starts practice, runs only from the
     * ok button.
     */
    public void showIsStudyDialog(final OnIsStudyDialogClick listener,final String m_isStudyMsg) {
        final Dialog orderdialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View orderview = getLayoutInflater().inflate(R.layout.dialog_time_up_layout, null);
        orderdialog.setContentView(orderview);
        TextView content = (TextView)orderview.findViewById(R.id.content);
        content.setText(m_isStudyMsg);
        orderdialog.show();
        View ok_button = orderview.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderdialog.cancel();
                listener.dialogInnerSure();
            }
        });
    }

    /**
     * Shows a notice with the jiaotongbu_str text that cannot be cancelled by back or an outside
     * touch; only ok closes it, and nothing follows. mContext must be an Activity, because its
     * layout inflater is reached through a cast.
     */
    public void showKM4TimeAbnormalTipsDialog(Context mContext) {
        final Dialog orderdialog = new Dialog(mContext, R.style.Translucent_NoTitle);
        View orderview = ((Activity)mContext).getLayoutInflater().inflate(R.layout.dialog_time_up_layout, null);
        TextView content = (TextView)orderview.findViewById(R.id.content);
        content.setText(getString(R.string.jiaotongbu_str));
        orderdialog.setContentView(orderview);
        orderdialog.setCanceledOnTouchOutside(false);
        orderdialog.setCancelable(false);
        orderdialog.show();
        View ok_button = orderview.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderdialog.cancel();
            }
        });
    }

    /**
     * Confirm callback for showChangePhotoDialog.
     */
    public interface OnDialogClick{
        void dialogInnerSure();
    }

    /**
     * Confirm callback for showIsStudyDialog, used to start the chosen practice.
     */
    public interface OnIsStudyDialogClick{
        void dialogInnerSure();
    }
    /**
     * Confirm callback for showDeleteStudyDialog.
     */
    public interface OnIsDeleteStudyDialogClick{
        void dialogInnerSure();
    }

    /**
     * 取消监听本地广播
     */
    private void unregisterReceiver(){
        // The flag makes a second call do nothing; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        if(mReceiverTag){
            mReceiverTag = false;
            getActivity().unregisterReceiver(myValidationBroadCastReceiver);
        }
    }

    /**
     * 注册广播
     */
    private void registerReceiver(){
        // Registered on the activity for validationtime.action as not exported, so other apps
        // cannot deliver that action to it. The flag is set first, and the listener is attached
        // after registration; a broadcast reporting true starts getCheckInfo with one retry
        // allowed.
        if(!mReceiverTag){
            mReceiverTag = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("validationtime.action");
            ContextCompat.registerReceiver(getActivity(), myValidationBroadCastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            myValidationBroadCastReceiver.setMyValidationBroadCastReceiver(new MyValidationBroadCastReceiver.OnMyValidationBroadCastReceiver() {
                @Override
                public void onReceive(boolean isTag) {
                    if(isTag) {
                        getCheckInfo(true);
                    }
                }
            });
        }
    }

    /**
     * 校验系统时间是否有效
     */
    private void getCheckInfo(final boolean isFirst){
        // Fetches a check value and the server time with an empty payload. The server time in
        // seconds must be within 30 seconds of the device clock, inclusive: a server time of 1000
        // passes with a device time of 1030 but fails with 1031 and shows the time-fail dialog.
        // Within range, Utils.cipherText judges the value against the server time. A first failure
        // retries once with isFirst false, and a second failure shows the fail dialog.
        try{
            HttpURLConnectionParam httpUtils = HttpURLConnectionParam.getInstance();
            DataObject dataObject = new DataObject();
            httpUtils.doRequest(getActivity(), "Person", "getCheckInfo", dataObject,new AppCallback() {
                @Override
                public void callBack(DataObject result) throws Exception {
                    int serverError = result.getInt("serverError");
                    if(-10 == serverError){
                        showToast(getString(R.string.net_error_5));
                    }else if(-20 == serverError){
                        showToast(getString(R.string.net_error_1));
                    }else if(-30 == serverError){
                        showToast(getString(R.string.net_error_2));
                    }else{
                        int isOk = result.getInt("isok");
                        if(isOk == -1){
                            showToast(getString(R.string.net_error_3));
                        }else if(isOk == 0){
                            String msg = result.getString("msg");
                            showToast(msg);
                        }else if(isOk == 1){
                            String ff = result.getString("0xff");
                            String now_time = result.getString("datenow");
                            Long timeLong= Long.valueOf(now_time);
                            Long currentTime =  System.currentTimeMillis()/1000;
                            if(Math.abs(timeLong - currentTime) <= 30){
                                boolean isSucc = Utils.cipherText(ff,timeLong);
                                if(!isSucc){
                                    if(isFirst){
                                        getCheckInfo(false);
                                    }else{
                                        showFailDialog();
                                    }
                                }
                            }else{
                                showTimeFailDialog();
                            }
                        }else{
                            // An isok outside -1, 0 and 1 toasts a generic error and starts no
                            // retry.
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
     * 显示多次验证失败弹窗
     */
    public void showFailDialog() {
        // Shown after two failed checks. Ok ends the process with System.exit, while cancel opens
        // the dialer with one of two numbers chosen by pttype, which defaults to "1", and closes
        // the dialog without exiting.
        final Dialog orderdialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View orderview = getLayoutInflater().inflate(R.layout.dialog_validation_fail_layout, null);
        orderdialog.setContentView(orderview);
        TextView content = (TextView)orderview.findViewById(R.id.content);
        content.setText("多次验证失败，无法学习，请卸载重装或拨打客服电话反馈问题。");
        orderdialog.show();
        View ok_button = orderview.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderdialog.dismiss();
                System.exit(0);
            }
        });
        View cancel_button = orderview.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pttype = IApp.getStringValue("yunautoUSP","pttype","1");
                if("1".equals(pttype)){
                    // ACTION_DIAL only opens the dialer with the number filled in and needs no
                    // call permission; FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:01000000001"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:01000000002"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                orderdialog.dismiss();
            }
        });
    }

    /**
     * Shown when the device and server clocks differ by more than 30 seconds. Its only bound
     * button ends the process, so the user must correct the clock and relaunch to study.
     */
    public void showTimeFailDialog() {
        final Dialog orderdialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View orderview = getLayoutInflater().inflate(R.layout.dialog_time_fail_layout, null);
        orderdialog.setContentView(orderview);
        TextView content = (TextView)orderview.findViewById(R.id.content);
        content.setText("手机时间不准，将无法正常学习，请到“设置-日期与时间”中打开“自动设置”");
        orderdialog.show();
        View cancel_button = orderview.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderdialog.dismiss();
                System.exit(0);
            }
        });
    }
}
