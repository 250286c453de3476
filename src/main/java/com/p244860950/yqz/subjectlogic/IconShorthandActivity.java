/*
 * Menu screen that opens the icon reference pages. The toolbar back button and all five menu items
 * share one click listener that switches on the clicked view's id. The traffic-signs item opens
 * TrafficSignsActivity with no extras. The other four each open DisplaySignActivity with a
 * "fileName" asset path under signs/ and a "title" string. initData does nothing, so all setup
 * happens in initView.
 */
package com.p244860950.yqz.subjectlogic;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.yqz.R;

public class IconShorthandActivity extends BaseActivity {
    private TextView mToolBarTitle;
    private LinearLayout mToolBarLeftBtn;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_icon_shorthand);
        mToolBarTitle = findViewById(R.id.toolbar_title);
        // The toolbar title is fixed to the icon shorthand string resource.
        mToolBarTitle.setText(getString(R.string.icon_shorthand));
        mToolBarLeftBtn = findViewById(R.id.toolbar_left_btn);
        mToolBarLeftBtn.setVisibility(View.VISIBLE);


        // The back button is routed through the shared listener, whose toolbar_left_btn case calls
        // finish.
        mToolBarLeftBtn.setOnClickListener(menuClickListener);
        findViewById(R.id.icon_shorthand_traffic_signs).setOnClickListener(menuClickListener);
        findViewById(R.id.icon_shorthand_traffic_accident).setOnClickListener(menuClickListener);
        findViewById(R.id.icon_shorthand_dashborad).setOnClickListener(menuClickListener);
        findViewById(R.id.icon_shorthand_function).setOnClickListener(menuClickListener);
        findViewById(R.id.icon_shorthand_traffic_police).setOnClickListener(menuClickListener);
    }

    @Override
    protected void initData() throws Exception {

    }

    /**
     * Created as a field initializer, so it already exists when initView registers it on the six
     * views; ids it does not list fall to the default case and are ignored.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent iconIntent;
            switch (v.getId()) {
                case R.id.toolbar_left_btn://返回
                    finish();
                    break;
                case R.id.icon_shorthand_traffic_signs://交通标志
                    // Traffic signs get their own screen rather than a single asset file, so no
                    // extras are passed.
                    startActivity(new Intent(IconShorthandActivity.this,TrafficSignsActivity.class));
                    break;
                case R.id.icon_shorthand_traffic_accident://交通事故处理
                    // The four asset cases differ only in file and title: accident handling uses
                    // signs/4.json, dashboard lights signs/2.json, function buttons signs/1.json
                    // and police hand signals signs/3.json, each with its matching string resource
                    // as title.
                    iconIntent = new Intent(IconShorthandActivity.this,DisplaySignActivity.class);
                    iconIntent.putExtra("fileName","signs/4.json");
                    iconIntent.putExtra("title",getString(R.string.traffic_accident));
                    startActivity(iconIntent);
                    break;
                case R.id.icon_shorthand_dashborad://仪表指示灯
                    iconIntent = new Intent(IconShorthandActivity.this,DisplaySignActivity.class);
                    iconIntent.putExtra("fileName","signs/2.json");
                    iconIntent.putExtra("title",getString(R.string.dashboard_indicator_light));
                    startActivity(iconIntent);
                    break;
                case R.id.icon_shorthand_function://功能键
                    iconIntent = new Intent(IconShorthandActivity.this,DisplaySignActivity.class);
                    iconIntent.putExtra("fileName","signs/1.json");
                    iconIntent.putExtra("title",getString(R.string.function_button));
                    startActivity(iconIntent);
                    break;
                case R.id.icon_shorthand_traffic_police://交警队指挥手势信号
                    iconIntent = new Intent(IconShorthandActivity.this,DisplaySignActivity.class);
                    iconIntent.putExtra("fileName","signs/3.json");
                    iconIntent.putExtra("title",getString(R.string.police_traffic_sign));
                    startActivity(iconIntent);
                    break;
                default:
                    break;
            }
        }
    };
}
