/*
 * Shows a logged-in learner's name, licence class and driving school, all read from the
 * "yunautoUSP" preference store. A stored flag picks one of two layouts: subject buttons for a
 * learner, or a single login button for a coach. Each button opens CaptureActivity with a "kmtype"
 * extra. If the scan number for that role is empty, an error dialog opens instead. initData writes
 * to views that initView looks up, so initView must run first.
 */
package com.p244860950.yqz.subjectlogic;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.zxing.android.CaptureActivity;

/**
 * Every clickable view shares one listener, which branches on the view id.
 */
public class StudentInfoActivity extends BaseActivity{

    private TextView            student_name;//学员姓名
    private TextView            student_type;//学员准驾车型
    private TextView            student_jiaxiao;//所属驾校
    private TextView            student_subject_two;//学员登录科二
    private TextView            student_subject_three;//学员登录科三
    private TextView            coach_login_tv;//教练登录
    private LinearLayout        student_login_ll;//学员登录选择科目

    private Dialog mWaitDialog = null;
    private TextView toolBarTitle;
    /**
     * 0 selects the learner layout and any other value selects the coach layout. It comes from the
     * preference store and defaults to 0.
     */
    private int iscoach;//是否是教练员
    /**
     * An empty value blocks the coach scan and shows the error dialog.
     */
    private String studycoachnum;//教练登录扫码编号
    /**
     * An empty value blocks both subject scans and shows the error dialog.
     */
    private String studystunum;//学员登录扫码编号

    @Override
    protected void initView() throws Exception {
        // The layout must be set before any findViewById call, or those lookups return null.
        setContentView(R.layout.activity_student_info);

        toolBarTitle = findViewById(R.id.toolbar_title);

        LinearLayout toolBarLeftBtn = findViewById(R.id.toolbar_left_btn);
        toolBarLeftBtn.setVisibility(View.VISIBLE);
        toolBarLeftBtn.setOnClickListener(clickListener);

        student_name = findViewById(R.id.student_name);
        student_type = findViewById(R.id.student_type);
        student_jiaxiao = findViewById(R.id.student_jiaxiao);
        student_subject_two = findViewById(R.id.student_subject_two);
        student_subject_three = findViewById(R.id.student_subject_three);
        student_subject_two.setOnClickListener(clickListener);
        student_subject_three.setOnClickListener(clickListener);
        coach_login_tv = findViewById(R.id.coach_login_tv);
        coach_login_tv.setOnClickListener(clickListener);
        student_login_ll = findViewById(R.id.student_login_ll);

        mWaitDialog = Utils.showWaitDialog(this);
    }

    @Override
    protected void initData() throws Exception {
        // Each read falls back to "", so a missing key leaves the view blank rather than failing.
        student_name.setText(IApp.getStringValue("yunautoUSP", "stuname", ""));
        // The licence class gets a fixed suffix, so "C1" displays as "C1驾驶证", and an empty value
        // shows only the suffix.
        student_type.setText(IApp.getStringValue("yunautoUSP", "sub", "") + "驾驶证");
        student_jiaxiao.setText(IApp.getStringValue("yunautoUSP", "vgname", ""));
        studycoachnum = IApp.getStringValue("yunautoUSP", "studycoachnum", "");
        studystunum = IApp.getStringValue("yunautoUSP", "studystunum", "");
        // With no stored flag the default of 0 shows the learner layout.
        iscoach = IApp.getIntValue("yunautoUSP", "iscoach", 0);
        // The two layouts are exclusive: one container is set VISIBLE and the other GONE, so only
        // one set of buttons can be tapped.
        if(iscoach == 0){
            toolBarTitle.setText("选择要练的科目");
            coach_login_tv.setVisibility(View.GONE);
            student_login_ll.setVisibility(View.VISIBLE);
        }else {
            toolBarTitle.setText("教练登录");
            coach_login_tv.setVisibility(View.VISIBLE);
            student_login_ll.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is a field initializer, so it exists before initView attaches it to the views.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.student_subject_two:
                    // This check uses the learner's scan number; the coach number plays no part
                    // here.
                    if(!TextUtils.isEmpty(studystunum)){
                        Intent captureIntent = new Intent(StudentInfoActivity.this, CaptureActivity.class);
                        // The value 2 marks subject two for the scanner, and the subject-three
                        // branch sends 3.
                        captureIntent.putExtra("kmtype", 2);
                        startActivity(captureIntent);
                    }else {
                        // The confirm callback is empty, so after the dialog the user stays on
                        // this screen.
                        Utils.showCommonDialog(StudentInfoActivity.this, "您的信息有误，请联系驾校核对信息！", "我知道了", new Utils.OnCommonDialogDialogClick() {
                            @Override
                            public void dialogInnerSure() {

                            }
                        });
                    }
                    break;
                case R.id.student_subject_three:
                    if(!TextUtils.isEmpty(studystunum)){
                        Intent captureIntent = new Intent(StudentInfoActivity.this, CaptureActivity.class);
                        captureIntent.putExtra("kmtype", 3);
                        startActivity(captureIntent);
                    }else {
                        Utils.showCommonDialog(StudentInfoActivity.this, "您的信息有误，请联系驾校核对信息！", "我知道了", new Utils.OnCommonDialogDialogClick() {
                            @Override
                            public void dialogInnerSure() {

                            }
                        });
                    }
                    break;
                case R.id.coach_login_tv:
                    // The coach path checks the coach number but sends kmtype 2, the same value as
                    // the subject-two button.
                    if(!TextUtils.isEmpty(studycoachnum)) {
                        Intent captureIntent = new Intent(StudentInfoActivity.this, CaptureActivity.class);
                        captureIntent.putExtra("kmtype", 2);
                        startActivity(captureIntent);
                    }else {
                        Utils.showCommonDialog(StudentInfoActivity.this, "您的信息有误，请联系驾校核对信息！", "我知道了", new Utils.OnCommonDialogDialogClick() {
                            @Override
                            public void dialogInnerSure() {

                            }
                        });
                    }
                    break;
            }
        }
    };

}
