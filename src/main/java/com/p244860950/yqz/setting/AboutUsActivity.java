/*
 * Shows an about screen with the app version and three text links, each opening WebViewActivity
 * with a URL, a title and a wv_type of 1, while the back button closes the screen. initView builds
 * the views and wires every one of them to the single shared clickListener, and initData does
 * nothing.
 */
package com.p244860950.yqz.setting;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.Keys;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.webview.WebViewActivity;

public class AboutUsActivity extends BaseActivity {

    /**
     * Shared by the back button and the three link views; it branches on the clicked view's id,
     * and any other id falls through the switch with no action.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()){
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.yinsizhengce_tv:
                    intent = new Intent(AboutUsActivity.this, WebViewActivity.class);
                    intent.putExtra("url", Keys.App_Policy);
                    intent.putExtra("title", "隐私政策");
                    // The same wv_type of 1 is passed for all three links, so WebViewActivity gets
                    // the same mode for each page and only the URL and title differ.
                    intent.putExtra("wv_type", 1);
                    startActivity(intent);
                    break;
                case R.id.yonghuxieyi_tv:
                    intent = new Intent(AboutUsActivity.this, WebViewActivity.class);
                    intent.putExtra("url", Keys.App_Xieyi);
                    intent.putExtra("title", "用户协议");
                    intent.putExtra("wv_type", 1);
                    startActivity(intent);
                    break;
                case R.id.icp_tv:
                    intent = new Intent(AboutUsActivity.this, WebViewActivity.class);
                    intent.putExtra("url", "https://beian.miit.gov.cn/");
                    intent.putExtra("title", "ICP备案");
                    intent.putExtra("wv_type", 1);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_about_us);
        ((TextView)findViewById(R.id.toolbar_title)).setText(getString(R.string.about_us));
        LinearLayout layout = findViewById(R.id.toolbar_left_btn);
        layout.setVisibility(View.VISIBLE);
        layout.setOnClickListener(clickListener);
        TextView tv = findViewById(R.id.verson_name);
        // Prefixes "V" to whatever Utils.getVersion returns, so a version of 2.1.0 shows as
        // V2.1.0.
        tv.setText("V"+ Utils.getVersion(this));
        findViewById(R.id.yinsizhengce_tv).setOnClickListener(clickListener);
        findViewById(R.id.yonghuxieyi_tv).setOnClickListener(clickListener);
        findViewById(R.id.icp_tv).setOnClickListener(clickListener);
    }

    @Override
    protected void initData() throws Exception {

    }
}
