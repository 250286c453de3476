/*
 * Lists driving-test study topics and opens each one as a bundled HTML page. initView binds the
 * toolbar and gives the back button and fourteen topic views the same click listener. That
 * listener maps the clicked view id to a title string resource and an asset URL, then starts
 * WebViewActivity with wv_type 0, the title and the URL. initData does nothing, so the screen
 * needs no incoming extras.
 */
package com.p244860950.yqz.subjectlogic;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.yqz.R;
import com.p244860950.yqz.webview.WebViewActivity;

/**
 * 解题技巧
 */

public class ProblemSolvingSkillsActivity extends BaseActivity {

    /**
     * Held as fields but used only inside initView.
     */
    private TextView mToolbarTitle;
    private LinearLayout mToolBarTitleLeftBtn;

    @Override
    protected void initView() throws Exception {
        // The layout must be set before any findViewById call, or the lookups return null and the
        // casts and listener calls below fail.
        setContentView(R.layout.activity_problem_solving_skills);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolBarTitleLeftBtn = (LinearLayout)findViewById(R.id.toolbar_left_btn);
        // The back button is made visible and, through the shared listener, finishes this screen.
        mToolBarTitleLeftBtn.setVisibility(View.VISIBLE);
        mToolbarTitle.setText(getString(R.string.problem_solving_skill));
        mToolBarTitleLeftBtn.setOnClickListener(clickListener);
        // Each of these ids needs a matching case in onClick; the switch has no default, so an id
        // registered here without a case is silently ignored.
        findViewById(R.id.problem_solving_skills_traffic_regulation).setOnClickListener(clickListener);
        findViewById(R.id.problem_solving_skills_signal_signals).setOnClickListener(clickListener);
        findViewById(R.id.problem_solving_skills_questions_handy).setOnClickListener(clickListener);
        // Registration order has no effect, since the switch dispatches only on the view id.
        findViewById(R.id.problem_solving_skills_amount_fine).setOnClickListener(clickListener);
        findViewById(R.id.problem_solving_skills_speed).setOnClickListener(clickListener);
        findViewById(R.id.problem_solving_skills_safe_distance).setOnClickListener(clickListener);
        findViewById(R.id.problem_solving_skills_date_type).setOnClickListener(clickListener);
        // These views are looked up without a cast because only View.setOnClickListener is needed
        // on them.
        findViewById(R.id.problem_solving_skills_confusing).setOnClickListener(clickListener);
        findViewById(R.id.problem_solving_skills_new_traffic_rules).setOnClickListener(clickListener);
        findViewById(R.id.problem_solving_skills_drunken_drving).setOnClickListener(clickListener);
        findViewById(R.id.problem_solving_skills_drving_license).setOnClickListener(clickListener);
        findViewById(R.id.problem_solving_skills_road_traffic_safely_law).setOnClickListener(clickListener);
        findViewById(R.id.problem_solving_skills_regulations).setOnClickListener(clickListener);
        findViewById(R.id.problem_solving_skills_criminal_law).setOnClickListener(clickListener);


    }

    /**
     * Empty because every topic's title and URL are fixed in the listener, so nothing is loaded up
     * front.
     */
    @Override
    protected void initData() throws Exception {

    }
    /**
     * One listener serves every clickable view and chooses the action by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // R.id values in an app module are constant fields, which is what lets them serve as
            // switch labels.
            switch (v.getId()) {
                // Closing the activity returns to whichever screen started it.
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.problem_solving_skills_traffic_regulation://交通法规
                {
                    Intent intent = new Intent(ProblemSolvingSkillsActivity.this, WebViewActivity.class);
                    // The three extra keys are repeated verbatim in every case; renaming one means
                    // renaming it in all fourteen cases and wherever WebViewActivity reads it.
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("title", getString(R.string.traffic_regulation));
                    intent.putExtra("url", "file:///android_asset/htm/km1_km4_keep_track_of_traffic_rules.html");
                    startActivity(intent);
                }
                    // The break sits outside the braces; dropping it would fall through and also
                    // start the next topic's page.
                    break;
                case R.id.problem_solving_skills_signal_signals://交通手势
                {
                    Intent intent = new Intent(ProblemSolvingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("title", getString(R.string.signal_signals));
                    // The traffic-police gestures page is shown under the signal_signals title
                    // resource.
                    intent.putExtra("url", "file:///android_asset/htm/km1_km4_traffic_police_gestures.html");
                    startActivity(intent);
                }
                    break;
                case R.id.problem_solving_skills_questions_handy://有关问题手册
                {
                    Intent intent = new Intent(ProblemSolvingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("title", getString(R.string.keep_the_relevant_questions_handy));
                    // This topic opens the penalty_problem page rather than a file named after its
                    // title.
                    intent.putExtra("url", "file:///android_asset/htm/km1_km4_penalty_problem.html");
                    startActivity(intent);
                }
                    break;
                case R.id.problem_solving_skills_amount_fine://罚款金额
                {
                    Intent intent = new Intent(ProblemSolvingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("title", getString(R.string.a_fine_amount_of_fine));
                    intent.putExtra("url", "file:///android_asset/htm/km1_km4_fine_question.html");
                    startActivity(intent);
                }
                    break;
                case R.id.problem_solving_skills_speed://速度
                {
                    Intent intent = new Intent(ProblemSolvingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("title", getString(R.string.the_lowest_maximum_speed));
                    // Asset paths are case-sensitive; a mistyped file name still starts
                    // WebViewActivity, and nothing here reports that the page is missing.
                    intent.putExtra("url", "file:///android_asset/htm/km1_km4_speed_of_topic.html");
                    startActivity(intent);
                }
                    break;
                case R.id.problem_solving_skills_safe_distance://安全距离
                {
                    Intent intent = new Intent(ProblemSolvingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("title", getString(R.string.the_safe_distance_is_a_coincidence));
                    intent.putExtra("url", "file:///android_asset/htm/km1_km4_safe_distance.html");
                    startActivity(intent);
                }
                    break;
                case R.id.problem_solving_skills_date_type://日期类题目
                {
                    Intent intent = new Intent(ProblemSolvingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("title", getString(R.string.the_date_type_is_a_coincidence));
                    intent.putExtra("url", "file:///android_asset/htm/km1_km4_date_class_topic.html");
                    startActivity(intent);
                }
                    break;
                case R.id.problem_solving_skills_confusing://易混知识小结
                {
                    Intent intent = new Intent(ProblemSolvingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("title", getString(R.string.confusing_knowledge_summary));
                    intent.putExtra("url", "file:///android_asset/htm/km1_km4_confusing_knowledge.html");
                    startActivity(intent);
                }
                    break;
                case R.id.problem_solving_skills_new_traffic_rules://2017年新交规
                {
                    Intent intent = new Intent(ProblemSolvingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("title", getString(R.string.new_traffic_rules_for_2017));
                    // The title resource here names the new traffic rules, while the page loaded
                    // is point_deduction_standard.
                    intent.putExtra("url", "file:///android_asset/htm/km1_km4_point_deduction_standard.html");
                    startActivity(intent);
                }
                    break;
                case R.id.problem_solving_skills_drunken_drving://醉酒驾车新规定
                {
                    Intent intent = new Intent(ProblemSolvingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("title", getString(R.string.drunken_driving_new_rules));
                    // Like every case, startActivity leaves this screen on the back stack, so
                    // pressing back from the page returns to the topic list.
                    intent.putExtra("url", "file:///android_asset/htm/km1_km4_drunk_driving_laws.html");
                    startActivity(intent);
                }
                    break;
                case R.id.problem_solving_skills_drving_license://关于机动车驾驶证申领和使用的有关规定
                {
                    Intent intent = new Intent(ProblemSolvingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("title", getString(R.string.rules_for_the_application_and_application_of_motor_vehicle_driving_license));
                    // From here on the legal-text topics differ only in title and asset file:
                    // apply_and_use_rules, traffic_safety_law, implementation_regulations and
                    // criminal_law.
                    intent.putExtra("url", "file:///android_asset/htm/km1_km4_apply_and_use_rules.html");
                    startActivity(intent);
                }
                    break;
                case R.id.problem_solving_skills_road_traffic_safely_law://中华人民共和国道路交通安全法
                {
                    Intent intent = new Intent(ProblemSolvingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("title", getString(R.string.road_traffic_safety_law));
                    intent.putExtra("url", "file:///android_asset/htm/km1_km4_traffic_safety_law.html");
                    startActivity(intent);
                }
                    break;
                case R.id.problem_solving_skills_regulations://实施条例
                {
                    Intent intent = new Intent(ProblemSolvingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("title", getString(R.string.regulations_on_the_implementation));
                    intent.putExtra("url", "file:///android_asset/htm/km1_km4_implementation_regulations.html");
                    startActivity(intent);
                }
                    break;
                case R.id.problem_solving_skills_criminal_law://交通肇事罪
                {
                    Intent intent = new Intent(ProblemSolvingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("title", getString(R.string.criminal_law));
                    // Last topic case; its page is criminal_law, the same name as its title
                    // resource.
                    intent.putExtra("url", "file:///android_asset/htm/km1_km4_criminal_law.html");
                    startActivity(intent);
                }
                    // Any click whose id matches no case falls out of the switch with no effect.
                    break;
            }
        }
    };
}
