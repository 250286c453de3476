package com.p244860950.yqz.payactivate;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.yqz.R;

/**
 * 支付成功：PayActivity and PayPritaceActivity open it once a payment has gone through.
 */
public class PaySuccessActivity extends BaseActivity {

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_pay_success);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.pay_success);
        LinearLayout toolbar_left_btn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(new View.OnClickListener() {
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
