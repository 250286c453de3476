/*
 * Shows the mock-exam entry screen for one subject. initView binds the views and labels the
 * licence class from the stored sub preference. initData loads the stored avatar and nickname and,
 * from the questions_type extra, sets the toolbar title and the question count and duration texts.
 * Either exam button starts ExaminationActivity with the same questions_type plus examinationtype
 * 0 or 1, then closes this screen.
 */
package com.p244860950.yqz.subjectlogic;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.p244860950.yqz.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 模拟考试
 */

public class SimulationTestActivity extends BaseActivity {

    private TextView simulationType = null;
    private TextView simutionNum = null;//题目个数
    private TextView simutionTime = null; //考试时长
    private TextView simutionStandard = null;//考试合格标准
    private TextView simutionRule = null;//考核规则
    private TextView toolBarTitle = null;

    /**
     * Set from the intent in initData and forwarded unchanged to ExaminationActivity.
     */
    private int questionType = 0;//题目类型 0代表科目一 1代表科目四

    private CircleImageView act_simulation_head_img;
    private TextView act_simulation_nickname;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_simulation_test);
        simulationType = (TextView) findViewById(R.id.act_simulation_type);
        simutionNum = (TextView) findViewById(R.id.act_simulation_number);
        simutionTime = (TextView) findViewById(R.id.act_simulation_time);
        simutionStandard = (TextView) findViewById(R.id.act_simulation_standard);
        simutionRule = (TextView) findViewById(R.id.act_simulation_rule);

        findViewById(R.id.act_simulation_mock_examinatin).setOnClickListener(clickListener);
        findViewById(R.id.act_simulation_priority_test).setOnClickListener(clickListener);

        act_simulation_head_img = (CircleImageView)findViewById(R.id.act_simulation_head_img);
        act_simulation_nickname = (TextView)findViewById(R.id.act_simulation_nickname);

        toolBarTitle = (TextView) findViewById(R.id.toolbar_title);
        // Kept local since it is only needed to show it and attach the listener.
        LinearLayout toolBarTitleLeftBtn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolBarTitleLeftBtn.setVisibility(View.VISIBLE);
        toolBarTitleLeftBtn.setOnClickListener(clickListener);

        // Several stored values share one label, e.g. C2 shows the small-car label; an empty or
        // unlisted value leaves the label text from the layout.
        String  SubType = IApp.getStringValue("yunautoUSP", "sub", "");
        if ("C1".equals(SubType)||"C2".equals(SubType)||
                "C3".equals(SubType)||"C6".equals(SubType)) {
            simulationType.setText("小车C1/C2/C3/C6");
        }else if ("A2".equals(SubType)||"A2从业".equals(SubType)||
                "B2".equals(SubType)||"B2从业".equals(SubType)) {
            simulationType.setText("货车A2/B2");
        }else if ("A1".equals(SubType)||"A3".equals(SubType)||
                "B1".equals(SubType)) {
            simulationType.setText("客车A1/A3/B1");
        }

    }

    @Override
    protected void initData() throws Exception {
        //我的信息获取
        RequestOptions options = new RequestOptions();
        // Fetched images are kept in the disk cache and the memory cache is bypassed; default_02
        // is shown when the load fails.
        options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).error(R.mipmap.default_02);
        Glide.with(this).load(IApp.getStringValue("yunautoUSP", "headimg", "")).apply(options).into(act_simulation_head_img);
        act_simulation_nickname.setText(IApp.getStringValue("yunautoUSP", "nickname", ""));

        // The value is -1 when the extra is missing, which matches neither branch and leaves
        // title, count and time as the layout sets them.
        questionType = getIntent().getIntExtra("questions_type",-1);
        if (questionType == 0){
            toolBarTitle.setText(R.string.subject_mock_exam);
            // Subject one gets 100 questions and subject four gets 50; both show 45 for the
            // duration.
            simutionNum.setText("100");
            simutionTime.setText("45");
        }else if (questionType == 1){
            toolBarTitle.setText(R.string.subject_four_mock_exam);
            simutionNum.setText("50");
            simutionTime.setText("45");
        }

    }
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.act_simulation_mock_examinatin:
                {
                    Intent intent = new Intent(SimulationTestActivity.this, ExaminationActivity.class);
                    // questionType is passed even when it is -1.
                    intent.putExtra("questions_type",questionType);
                    // examinationtype 0 marks this button; the priority-test button below sends 1.
                    intent.putExtra("examinationtype",0);//模拟考试
                    startActivity(intent);
                    // finish() removes this screen, so backing out of the exam returns to the
                    // screen before this one.
                    finish();
                }
                break;
                case R.id.act_simulation_priority_test:
                {
                    Intent intent = new Intent(SimulationTestActivity.this, ExaminationActivity.class);
                    intent.putExtra("questions_type",questionType);
                    intent.putExtra("examinationtype",1);//优先测试
                    startActivity(intent);
                    finish();
                }
                break;
            }
        }
    };
}
