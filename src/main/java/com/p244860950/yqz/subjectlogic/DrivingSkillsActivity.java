package com.p244860950.yqz.subjectlogic;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.yqz.R;
import com.p244860950.yqz.webview.WebViewActivity;

/**
 * 行车技巧
 */

public class DrivingSkillsActivity extends BaseActivity {
    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_driving_skills);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(R.string.driving_skills);
        LinearLayout leftBtn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        leftBtn.setVisibility(View.VISIBLE);
        // The back button shares the topic listener; its toolbar_left_btn case finishes the
        // activity.
        leftBtn.setOnClickListener(itemClickListener);
        findViewById(R.id.ten_points_for_driving).setOnClickListener(itemClickListener);
        findViewById(R.id.basic_vehicle_operation).setOnClickListener(itemClickListener);
        findViewById(R.id.eight_tips_for_perfect_braking).setOnClickListener(itemClickListener);
        findViewById(R.id.handle_the_failure_of_the_driving).setOnClickListener(itemClickListener);
        findViewById(R.id.special_road_condition_driving_point).setOnClickListener(itemClickListener);
        findViewById(R.id.how_to_park_properly).setOnClickListener(itemClickListener);
        findViewById(R.id.how_is_the_accident_handled).setOnClickListener(itemClickListener);
        findViewById(R.id.the_easiest_mistake_to_make).setOnClickListener(itemClickListener);
        findViewById(R.id.daily_maintenance_and_inspection).setOnClickListener(itemClickListener);
    }

    @Override
    protected void initData() throws Exception {

    }

    /**
     * Assigned when the activity is constructed, so the listener already exists when initView
     * attaches it to the views.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            // A switch on R.id values needs them to be compile-time constants, which holds in an
            // app module but not in an Android library module.
            switch (v.getId()) {
                case R.id.ten_points_for_driving:
                    intent = new Intent(DrivingSkillsActivity.this, WebViewActivity.class);
                    // Every topic passes the same pair of extras, wv_type 0 and url, and only the
                    // file name changes; each file name repeats the view id of its case.
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("url", "file:///android_asset/htm/license/drving_skills/ten_points_for_driving.html");
                    startActivity(intent);
                    break;
                case R.id.basic_vehicle_operation:
                    intent = new Intent(DrivingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("url", "file:///android_asset/htm/license/drving_skills/basic_vehicle_operation.html");
                    startActivity(intent);
                    break;
                case R.id.eight_tips_for_perfect_braking:
                    intent = new Intent(DrivingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("url", "file:///android_asset/htm/license/drving_skills/eight_tips_for_perfect_braking.html");
                    startActivity(intent);
                    break;
                case R.id.handle_the_failure_of_the_driving:
                    intent = new Intent(DrivingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("url", "file:///android_asset/htm/license/drving_skills/handle_the_failure_of_the_driving.html");
                    startActivity(intent);
                    break;
                case R.id.special_road_condition_driving_point:
                    intent = new Intent(DrivingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("url", "file:///android_asset/htm/license/drving_skills/special_road_condition_driving_point.html");
                    startActivity(intent);
                    break;
                case R.id.how_to_park_properly:
                    intent = new Intent(DrivingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("url", "file:///android_asset/htm/license/drving_skills/how_to_park_properly.html");
                    startActivity(intent);
                    break;
                case R.id.how_is_the_accident_handled:
                    intent = new Intent(DrivingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("url", "file:///android_asset/htm/license/drving_skills/how_is_the_accident_handled.html");
                    startActivity(intent);
                    break;
                case R.id.the_easiest_mistake_to_make:
                    intent = new Intent(DrivingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("url", "file:///android_asset/htm/license/drving_skills/the_easiest_mistake_to_make.html");
                    startActivity(intent);
                    break;
                case R.id.daily_maintenance_and_inspection:
                    intent = new Intent(DrivingSkillsActivity.this, WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("url", "file:///android_asset/htm/license/drving_skills/daily_maintenance_and_inspection.html");
                    startActivity(intent);
                    break;
                // Ids not listed here fall through the switch and do nothing.
                case R.id.toolbar_left_btn:
                    finish();
                    break;
            }
        }
    };
}
