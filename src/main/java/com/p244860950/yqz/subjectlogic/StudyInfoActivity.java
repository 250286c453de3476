/*
 * Shows the current study or teaching session for a student or a coach, chosen by the stored
 * iscoach flag, and lets the user end that session. initView binds the views, reads iscoach and
 * studykm from the yunautoUSP store and registers three broadcast receivers. initData then calls
 * setInfo to draw the stored values and refreshInfoGetCybeNor to fetch fresh ones, which are
 * written back to the same store and drawn again. Ending a session shows a wait dialog, starts a
 * 30-second timer and sends a logout message over socketManager; the logout.action broadcast
 * carries the result byte that either closes the screen or shows an error dialog.
 */
package com.p244860950.yqz.subjectlogic;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.bottomtab.TestBottomTabBaseActivity;
import com.p244860950.yqz.xy808.ProtocolJT808;

/**
 * 学习信息
 */
public class StudyInfoActivity extends BaseActivity {

    /**
     * Spinner shown during the refresh request and during the logout round trip; each refresh
     * replaces it with a new one, and onDestroy sets it to null.
     */
    private Dialog mWaitDialog = null;
    /**
     * Timeout for a logout: started when the logout is sent and cancelled when logout.action
     * arrives; if it runs out first, the wait dialog is dismissed and a retry toast is shown.
     */
    public CountDownTimer countDownTimer = null;
    /**
     * Single reusable dialog for logout failure messages; showWrongDialog replaces its content
     * view on every call.
     */
    private Dialog mMissDialog = null;
    private TextView study_end, study_time, study_km, login_date, refuresh_stuinfo, study_coach_name, plancar_num, study_student_name, study_plantnum;
    private LinearLayout study_tip_ll, study_coach_ll;

    /**
     * Copied from the "base" intent extra; when it is 1, a successful logout opens
     * TestBottomTabBaseActivity before this screen finishes.
     */
    private int baseFlag = 0;
    /**
     * 0 selects the student labels, layout and logout message; any other value selects the coach
     * ones.
     */
    private int iscoach = 0;
    /**
     * Stored subject number (studykm); setInfo treats 1 to 4 as subjects and 0 as no student, and
     * the refresh callback reloads it.
     */
    private int mkm = 0;

    /**
     * Each receiver is kept in a field so that onDestroy can unregister the same instance that
     * initView registered.
     */
    private UpdateStudentInfoReceiver updateStudentInfoReceiver;
    private SendHttpMsgMessageReceiver sendHttpMsgMessageReceiver;
    private MessageReceiver mr;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_study_info);
        study_end = findViewById(R.id.study_end);
        study_end.setOnClickListener(buttonClickListener);
        refuresh_stuinfo = findViewById(R.id.refuresh_stuinfo);
        refuresh_stuinfo.setOnClickListener(buttonClickListener);
        study_time = findViewById(R.id.study_time);
        study_km = findViewById(R.id.study_km);
        study_plantnum = findViewById(R.id.study_plantnum);
        study_coach_name = findViewById(R.id.study_coach_name);
        login_date = findViewById(R.id.login_date);
        study_student_name = findViewById(R.id.study_student_name);
        study_tip_ll = findViewById(R.id.study_tip_ll);
        study_coach_ll = findViewById(R.id.study_coach_ll);
        plancar_num = findViewById(R.id.plancar_num);
        mWaitDialog = Utils.showWaitDialog(this);
        mMissDialog = new Dialog(this, R.style.Translucent_NoTitle);
        // Both values default to 0, so an empty store gives the student layout and the no-student
        // subject text.
        iscoach = IApp.getIntValue("yunautoUSP", "iscoach", 0);
        mkm = IApp.getIntValue("yunautoUSP", "studykm", 0);

        updateStudentInfoReceiver = new UpdateStudentInfoReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        iFilter.addAction("coachupdatestuinfo.action");
        registerReceiver(updateStudentInfoReceiver, iFilter);

        sendHttpMsgMessageReceiver = new SendHttpMsgMessageReceiver();
        IntentFilter httpFilter = new IntentFilter();
        httpFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        httpFilter.addAction("sendhttpmsg.action");
        registerReceiver(sendHttpMsgMessageReceiver, httpFilter);

        mr=new MessageReceiver();
        IntentFilter filter=new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("logout.action");
        registerReceiver(mr,filter);

        {
            // Created once but started only on each logout; onTick is empty because only the 30
            // 000 ms expiry matters.
            countDownTimer = new CountDownTimer(30000, 1000) {//30s
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (mWaitDialog != null && mWaitDialog.isShowing()) {
                        mWaitDialog.dismiss();
                    }
                    showToast("请重试！");
                }
            };
        }
        IApp.destroyGps();
    }

    @Override
    protected void initData() throws Exception {
        // setInfo runs first so the screen shows stored values before the network reply arrives;
        // the refresh callback then overwrites them.
        baseFlag = getIntent().getIntExtra("base", 0);
        setInfo();
        refreshInfoGetCybeNor();
    }

    /**
     * The end button asks for confirmation, with student or coach wording picked by iscoach; only
     * the confirm button calls stuOrCoaLogout, and cancel does nothing. The refresh button repeats
     * the server request.
     */
    View.OnClickListener buttonClickListener = view -> {
        int id = view.getId();
        if (id == R.id.study_end) {
            Utils.showCommTwoBtnDialog(StudyInfoActivity.this, iscoach==0?"您确定退出当前学习吗？":"您确定退出当前教学吗？", "取消", "确认", new Utils.OnDialogClick() {
                @Override
                public void dialogInnerSure() {
                    stuOrCoaLogout();
                }

                @Override
                public void dialogInnerBack() {

                }
            });
        } else if (id == R.id.refuresh_stuinfo) {
            refreshInfoGetCybeNor();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the screen closes only through a successful logout or a
        // refresh that finds no session.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出学习或教学
     */
    private void stuOrCoaLogout() {
        // The wait dialog and timer start before the message is sent, so if no logout.action reply
        // arrives, the timer's retry toast appears after 30 s.
        if (mWaitDialog != null) {
            mWaitDialog.show();
        }
        if (countDownTimer != null) {
            countDownTimer.start();
        }
        // The student and coach paths differ only in the two ProtocolJT808 constants; when
        // socketManager is null, connectSocket is called first and the message is then sent
        // through socketManager.
        if (iscoach == 0) {//学员
            if (socketManager != null) {
                socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
            } else {
                connectSocket();
                socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
            }
        } else {//教练
            if (socketManager != null) {
                socketManager.sendLoginOrLogoutMsg(ProtocolJT808.COACH_LOGOUT, ProtocolJT808.PROTOCAL_COACH_LOGOUT);
            } else {
                connectSocket();
                socketManager.sendLoginOrLogoutMsg(ProtocolJT808.COACH_LOGOUT, ProtocolJT808.PROTOCAL_COACH_LOGOUT);
            }
        }
    }

    /**
     * Draws the screen only from the yunautoUSP store, so it can be called again after the store
     * changes, as the refresh callback and the coachupdatestuinfo.action receiver do.
     */
    public void setInfo() {
        int isMoni = IApp.getIntValue("yunautoUSP", "ismoni", 0);
        // Student: subjects 1 and 4, or 2 and 3 with ismoni 1, show the tip block, hide the coach
        // block and end button, and use the device-number label; subjects 2 and 3 with ismoni 0 do
        // the opposite and use the plate label. Other combinations leave visibility as it was.
        if (iscoach == 0) {//学员
            if (mkm == 1 || mkm == 4) {
                study_tip_ll.setVisibility(View.VISIBLE);
                study_coach_ll.setVisibility(View.GONE);
                study_end.setVisibility(View.GONE);
                plancar_num.setText("设备号");
            } else if (mkm == 2 || mkm == 3) {
                if (isMoni == 0) {
                    study_tip_ll.setVisibility(View.GONE);
                    study_coach_ll.setVisibility(View.VISIBLE);
                    study_end.setVisibility(View.VISIBLE);
                    plancar_num.setText("车牌号");
                } else if (isMoni == 1) {
                    study_tip_ll.setVisibility(View.VISIBLE);
                    study_coach_ll.setVisibility(View.GONE);
                    study_end.setVisibility(View.GONE);
                    plancar_num.setText("设备号");
                }
            }
            TextView mt = findViewById(R.id.toolbar_title);
            mt.setText("学员端");
            study_end.setText("退出学习");
        } else {//教练
            if (mkm == 1 || mkm == 4) {
                plancar_num.setText("设备号");
            } else if (mkm == 2 || mkm == 3) {
                if (isMoni == 0) {
                    plancar_num.setText("车牌号");
                } else if (isMoni == 1) {
                    plancar_num.setText("设备号");
                }
            }
            TextView mt = findViewById(R.id.toolbar_title);
            mt.setText("教练端");
            study_end.setText("退出教学");
        }
        // The start time is split on spaces: the first token without its first five characters
        // goes to login_date, and the second token goes to study_time. A value shaped "yyyy-MM-dd
        // HH:mm" gives "MM-dd" and "HH:mm".
        String starttime = IApp.getStringValue("yunautoUSP", "studystarttime", "");
        if (!TextUtils.isEmpty(starttime)) {
            login_date.setVisibility(View.GONE);
            String[] ss = starttime.split(" ");
            String s = ss[0];
            String s1 = ss[1];
            login_date.setText(s.substring(5));
            study_time.setText("学员登录时间\n" + s1);
        } else {
            // With no start time, the student's saved login and logout flags on the shared
            // socketManager are cleared.
            if (socketManager != null) {
                socketManager.isSaveStudentLoginMsg = false;
                socketManager.isSaveStudentLogoutMsg = false;
            }
            login_date.setVisibility(View.GONE);
            study_time.setText("暂无学员");
        }
        // mkm is read from the store again, so the label matches it even when setInfo is triggered
        // by a broadcast; values outside 0 to 4 leave the label unchanged.
        mkm = IApp.getIntValue("yunautoUSP", "studykm", 0);
        if (mkm == 1) {
            study_km.setText("科目一");
        } else if (mkm == 2) {
            study_km.setText("科目二");
        } else if (mkm == 3) {
            study_km.setText("科目三");
        } else if (mkm == 4) {
            study_km.setText("科目四");
        } else if (mkm == 0) {
            study_km.setText("暂无学员");
        }
        String plantnumstr = IApp.getStringValue("yunautoUSP", "studyplantnum", "");
        if (!TextUtils.isEmpty(plantnumstr)) {
            study_plantnum.setText(IApp.getStringValue("yunautoUSP", "studyplantnum", ""));
        } else {
            study_plantnum.setText("暂无车牌号");
        }

        // Student mode pairs the coach name with traintype and the student name with sub; coach
        // mode swaps these, pairing the coach name with sub and the student name with traintype.
        String traintype = IApp.getStringValue("yunautoUSP", "studytraintype", "");
        if (iscoach == 0) {//学员
            String coachname = IApp.getStringValue("yunautoUSP", "studycoachname", "");
            // The joined text is set first and kept only when both parts are present; each branch
            // below replaces it. Example: a coach name with an empty traintype gives the name, a
            // bullet and the no-car-type placeholder, and a missing name always shows the
            // placeholder alone.
            study_coach_name.setText(coachname + " • " + traintype);
            if (TextUtils.isEmpty(coachname) && TextUtils.isEmpty(traintype)) {
                study_coach_name.setText("暂无教练");
            } else if (TextUtils.isEmpty(coachname) && !TextUtils.isEmpty(traintype)) {
                study_coach_name.setText("暂无教练");
            } else if (!TextUtils.isEmpty(coachname) && TextUtils.isEmpty(traintype)) {
                study_coach_name.setText(coachname + " • " + "暂无车型");
            }

            String subj = IApp.getStringValue("yunautoUSP", "sub", "");
            String stuname = IApp.getStringValue("yunautoUSP", "studystuname", "");
            study_student_name.setText(stuname + " • " + subj);
            if (TextUtils.isEmpty(stuname) && TextUtils.isEmpty(subj)) {
                study_student_name.setText("暂无学员");
            } else if (!TextUtils.isEmpty(stuname) && TextUtils.isEmpty(subj)) {
                study_student_name.setText(stuname + " • " + "暂无车型");
            } else if (TextUtils.isEmpty(stuname) && !TextUtils.isEmpty(subj)) {
                study_student_name.setText("暂无学员");
            }
        } else {//教练
            String subj = IApp.getStringValue("yunautoUSP", "sub", "");
            String coachname = IApp.getStringValue("yunautoUSP", "studycoachname", "");
            study_coach_name.setText(coachname + " • " + subj);
            if (TextUtils.isEmpty(coachname) && TextUtils.isEmpty(subj)) {
                study_coach_name.setText("暂无教练");
            } else if (TextUtils.isEmpty(coachname) && !TextUtils.isEmpty(subj)) {
                study_coach_name.setText("暂无教练");
            } else if (!TextUtils.isEmpty(coachname) && TextUtils.isEmpty(subj)) {
                study_coach_name.setText(coachname + " • " + "暂无车型");
            }
            String stuname = IApp.getStringValue("yunautoUSP", "studystuname", "");
            study_student_name.setText(stuname + " • " + traintype);
            if (TextUtils.isEmpty(stuname) && TextUtils.isEmpty(traintype)) {
                study_student_name.setText("暂无学员");
            } else if (!TextUtils.isEmpty(stuname) && TextUtils.isEmpty(traintype)) {
                study_student_name.setText(stuname + " • " + "暂无车型");
            } else if (TextUtils.isEmpty(stuname) && !TextUtils.isEmpty(traintype)) {
                study_student_name.setText("暂无学员");
            }
        }
    }

    /**
     * Inflates a fresh dialog_time_up_layout on each call and puts the tip in it. The dialog
     * cannot be closed by touching outside or pressing back, so the OK button is the only way to
     * dismiss it. activity must be an Activity because it is cast to one.
     */
    public void showWrongDialog(Context activity, String tip) {
        LayoutInflater inflater = ((Activity) activity).getLayoutInflater();
        View dislogView = inflater.inflate(R.layout.dialog_time_up_layout, null);
        TextView conTv = dislogView.findViewById(R.id.content);
        conTv.setText(tip);

        mMissDialog.setContentView(dislogView);
        mMissDialog.setCanceledOnTouchOutside(false);
        mMissDialog.setCancelable(false);

        mMissDialog.show();

        View ok = dislogView.findViewById(R.id.ok_button);
        ok.setOnClickListener(view -> mMissDialog.dismiss());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears all four saved login and logout flags on the shared socketManager when the screen
        // is destroyed.
        if (socketManager != null) {
            socketManager.isSaveStudentLoginMsg = false;
            socketManager.isSaveStudentLogoutMsg = false;
            socketManager.isSaveCoachLoginMsg = false;
            socketManager.isSaveCoachLogoutMsg = false;
        }
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
        }
        if (mMissDialog != null) {
            mMissDialog.dismiss();
        }
        // Once these are null, the null checks in the timer and the receivers skip them.
        mWaitDialog = null;
        mMissDialog = null;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Each unregister pairs with a registerReceiver call in initView.
        unregisterReceiver(updateStudentInfoReceiver);
        unregisterReceiver(sendHttpMsgMessageReceiver);
        unregisterReceiver(mr);
    }

    /**
     * 刷新信息
     */
    private void refreshInfoGetCybeNor() {
        // Sends getCybeNor on the cybeNor module with id 1 and handles the reply in the callback;
        // the wait dialog stays up until the callback dismisses it.
        mWaitDialog = Utils.showWaitDialog(StudyInfoActivity.this);
        mWaitDialog.show();
        try {
            HttpURLConnectionParam httpURLConnectioParam = HttpURLConnectionParam.getInstance();
            DataObject data = new DataObject();
            data.put("id", 1);
            httpURLConnectioParam.doRequest(StudyInfoActivity.this, "cybeNor", "getCybeNor", data, new AppCallback() {
                @Override
                public void callBack(DataObject data) throws Exception {
                    // serverError -10, -20 and -30 each map to their own string resource; any
                    // other value means the body is checked through isok.
                    int errCode = data.getInt("serverError");
                    if (errCode == -10) {
                        showToast(R.string.net_error_5);
                    } else if (errCode == -20) {
                        showToast(R.string.net_error_1);
                    } else if (errCode == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        String model = null;
                        int result = data.getInt("isok");
                        // isok -1 shows a fixed error, 0 shows the server's msg, 1 stores the
                        // session, 2 is ignored silently, and any other value shows net_error_4.
                        if (result == -1) {
                            showToast(R.string.net_error_3);
                        } else if (result == 0) {
                            String msg = data.getString("msg");
                            showToast(msg);
                        } else if (result == 1) {
                            // Every reply field is written to the store before setInfo runs,
                            // because setInfo reads nothing else.
                            model = data.getString("km");
                            String plantnum = data.getString("plantnum");
                            String starttime = data.getString("starttime");
                            IApp.putStringValue("yunautoUSP", "studydevnum", data.getString("devnum"));
                            IApp.putStringValue("yunautoUSP", "studyplantnum", plantnum);
                            IApp.putStringValue("yunautoUSP", "studystunum", data.getString("stunum"));
                            IApp.putStringValue("yunautoUSP", "studystuname", data.getString("stuname"));
                            IApp.putStringValue("yunautoUSP", "studycoachnum", data.getString("coachnum"));
                            IApp.putStringValue("yunautoUSP", "studycoachname", data.getString("coachname"));
                            IApp.putStringValue("yunautoUSP", "studystarttime", starttime);
                            IApp.putStringValue("yunautoUSP", "studytraintype", data.getString("traintype"));
                            // An empty km stores 0; otherwise km goes through Integer.parseInt, so
                            // it must be a decimal number.
                            if (TextUtils.isEmpty(model)) {
                                IApp.putIntValue("yunautoUSP", "studykm", 0);
                            } else {
                                IApp.putIntValue("yunautoUSP", "studykm", Integer.parseInt(model));
                            }
                            mkm = IApp.getIntValue("yunautoUSP", "studykm", 0);
                            setInfo();
                            // The screen closes when no session remains: a student with no start
                            // time, or a coach (iscoach 1) with no plate number.
                            if (iscoach == 0) {//学员
                                if (TextUtils.isEmpty(starttime)) {
                                    finish();
                                }
                            } else if (iscoach == 1) {//教练
                                if (TextUtils.isEmpty(plantnum)) {
                                    finish();
                                }
                            }
                        } else if (result != 2) {
                            showToast(R.string.net_error_4);
                        }
                    }
                    // Runs after every branch, including the serverError ones, so each reply
                    // dismisses the spinner.
                    if (mWaitDialog != null) {
                        mWaitDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the screen again from the store when coachupdatestuinfo.action is broadcast; it reads
     * no extras.
     */
    public class UpdateStudentInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("coachupdatestuinfo.action")) {
                setInfo();
            }
        }
    }

    private class SendHttpMsgMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Handles the logout reply. It stops the wait dialog and the timer first, so the timeout toast
     * cannot follow a reply, then reads the result byte with a default of 1.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("logout.action")){
                if(mWaitDialog!=null){
                    mWaitDialog.dismiss();
                }
                if(countDownTimer!=null){
                    countDownTimer.cancel();
                }
                if (iscoach == 0) {//学员
                    byte control_result = intent.getByteExtra("result", (byte) 1);
                    switch (control_result) {
                        // 1 closes the screen, first opening TestBottomTabBaseActivity when
                        // baseFlag is 1; 2 to 5 each show their own message in mMissDialog, which
                        // is skipped once onDestroy has set it to null; other bytes do nothing.
                        case 1://学员登出成功
                            if (baseFlag == 1) {
                                Intent i = new Intent(StudyInfoActivity.this, TestBottomTabBaseActivity.class);
                                startActivity(i);
                            }
                            finish();
                            break;
                        case 5:
                            if (mMissDialog != null) {
                                showWrongDialog(StudyInfoActivity.this, "当前设备已经登录其他学员！");
                            }
                            break;
                        case 3:
                            if (mMissDialog != null) {
                                showWrongDialog(StudyInfoActivity.this, "教练未登录！请在车机登录教练后，再重新操作！");
                            }
                            break;
                        case 4:
                            if (mMissDialog != null) {
                                showWrongDialog(StudyInfoActivity.this, "当前学员已在其他设备登录！");
                            }
                            break;
                        case 2:
                            if (mMissDialog != null) {
                                showWrongDialog(StudyInfoActivity.this, "网络异常或车机不在线！请查看车机状态后重新操作！");
                            }
                            break;
                    }
                } else {//教练
                    // The coach reply uses the same codes and flow, with coach wording for results
                    // 2 to 5.
                    byte control_result = intent.getByteExtra("result", (byte) 1);
                    switch (control_result) {
                        case 1://教练登出成功
                            if (baseFlag == 1) {
                                Intent i = new Intent(StudyInfoActivity.this, TestBottomTabBaseActivity.class);
                                startActivity(i);
                            }
                            finish();
                            break;
                        case 5:
                            if (mMissDialog != null) {
                                showWrongDialog(StudyInfoActivity.this, "当前设备已经登录其他教练！");
                            }
                            break;
                        case 3:
                            if (mMissDialog != null) {
                                showWrongDialog(StudyInfoActivity.this, "当前车辆已登录学员！请退出学员后重新操作！");
                            }
                            break;
                        case 4:
                            if (mMissDialog != null) {
                                showWrongDialog(StudyInfoActivity.this, "当前教练已在其他设备登录！");
                            }
                            break;
                        case 2:
                            if (mMissDialog != null) {
                                showWrongDialog(StudyInfoActivity.this, "网络异常或车机不在线！请重新操作！");
                            }
                            break;
                    }
                }
            }
        }
    }
}
