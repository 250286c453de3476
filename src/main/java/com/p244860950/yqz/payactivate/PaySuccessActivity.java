/*
 * Builds the page from its layout in initView and loads nothing in initData.
 */
package com.p244860950.yqz.payactivate;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.yqz.R;

/**
 * 支付成功: shown after a paid order (PayActivity, PayPritaceActivity); back closes it.
 */
public class PaySuccessActivity extends BaseActivity {

    @Override
    protected void initView() throws Exception {
        // Must come first, because the toolbar views found below belong to this layout.
        setContentView(R.layout.activity_pay_success);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.pay_success);
        LinearLayout back = findViewById(R.id.toolbar_left_btn);
        // Made visible here, and finishing on tap returns to the screen beneath.
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() throws Exception {
    }
}
