/*
 * Displays a share screen with a titled toolbar, whose back button closes the activity, and two
 * share entries whose clicks go to the activity's own onClick.
 */
package com.p244860950.yqz.oldshare;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.yqz.R;

public class OldShareActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_old_share);

        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.mine_oldshare_02);
        LinearLayout left = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both entries share one listener, the activity itself, so onClick has to tell them apart
        // by view id.
        findViewById(R.id.os_share01).setOnClickListener(this);
        findViewById(R.id.os_share02).setOnClickListener(this);

    }

    @Override
    protected void initData() throws Exception {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
