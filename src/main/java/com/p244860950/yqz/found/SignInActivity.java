/*
 * Shows the daily check-in screen: it loads the user's check-in state from the server, then lets
 * the user check in once. initView builds the views and points the back button and the check-in
 * button at one shared click listener. initData fetches the state; its success branch sets the
 * total count and reward grid, and enables the button only when today's check-in is still open. A
 * tap runs todaySign, which posts the check-in and, on success, updates the same views locally
 * instead of fetching again.
 */
package com.p244860950.yqz.found;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;

/**
 * 每日签到
 */
public class SignInActivity extends BaseActivity {

    private LinearLayout sign_in;
    private LinearLayout sign_ll;
    private TextView sign_tv;
    private TextView sign_in_num;
    private GridView reward_list;

    /**
     * Running total of check-ins shown in sign_in_num. initData sets it from the server, and each
     * successful todaySign adds one locally, so 5 becomes 6 without a refetch.
     */
    public int allsign = 0;

    private RewardListAdapter rewardListAdapter;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_sign_in);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.daily_check));
        LinearLayout toolbar_left_btn = findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(clickListener);

        sign_in = findViewById(R.id.sign_in);
        sign_in.setOnClickListener(clickListener);
        // setOnClickListener makes a view clickable, so this must come after it. The button stays
        // disabled until initData reports that today's check-in is still open.
        sign_in.setClickable(false);
        sign_ll = findViewById(R.id.sign_ll);
        sign_tv = findViewById(R.id.sign_tv);
        sign_in_num = findViewById(R.id.sign_in_num);
        reward_list = findViewById(R.id.reward_list);

    }

    @Override
    protected void initData() throws Exception {
        try {
            // The callback checks serverError first, then isok. Each known error code shows its
            // own toast and stops, so later fields are read only from a valid reply.
            HttpURLConnectionParam.getInstance().doRequest(SignInActivity.this, "NewsTreate", "getSignInfo", new DataObject(), new AppCallback() {
                @Override
                public void callBack(DataObject obj) throws Exception {
                    obj.toString();
                    int serverError = obj.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                        return;
                    }
                    if (serverError == -20) {
                        showToast(R.string.net_error_1);
                        return;
                    }
                    if (serverError == -30) {
                        showToast(R.string.net_error_2);
                        return;
                    }
                    int isOk = obj.getInt("isok");
                    if (isOk == -1) {
                        showToast(R.string.net_error_3);
                        return;
                    }
                    if (isOk == 0) {
                        String msg = obj.getString("msg");
                        showToast(msg);
                        return;
                    }
                    if (isOk == 1) {
                        // 正常
                        int cursign = obj.getInt("cursign");
                        // With cursign 0 the button is enabled. With 1 it gets the signed style
                        // and stays disabled. Any other value leaves it disabled in its default
                        // look.
                        if (cursign == 0) {
                            sign_in.setClickable(true);
                        } else if (cursign == 1) {
                            sign_in.setBackgroundResource(R.drawable.select_green13_white_100dp);
                            sign_ll.setBackgroundResource(R.drawable.select_green13_white_70dp);
                            sign_tv.setText(R.string.already_signed_in);
                            sign_tv.setTextColor(getResources().getColor(R.color.color_grey_13));
                        }
                        allsign = obj.getInt("allsign");
                        sign_in_num.setText(allsign + "");

                        DataStore data = obj.getDataStore("data");
                        // The adapter is created only here, on a successful load. todaySign can
                        // only be tapped after cursign 0 enabled the button in this same branch,
                        // so rewardListAdapter is already set when todaySign uses it.
                        rewardListAdapter = new RewardListAdapter(SignInActivity.this,data);
                        reward_list.setAdapter(rewardListAdapter);
                        return;
                    }
                    // Reached when isok is none of -1, 0 or 1.
                    showToast(R.string.net_error_4);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void todaySign() {
        // Disabling the button before the request blocks repeat taps while it is in flight. Every
        // failure branch below turns it back on so the user can retry, but the success branch
        // leaves it off.
        sign_in.setClickable(false);
        try {
            HttpURLConnectionParam.getInstance().doRequest(SignInActivity.this, "NewsTreate", "todaySign", new DataObject(), new AppCallback() {
                @Override
                public void callBack(DataObject obj) throws Exception {
                    int serverError = obj.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                        sign_in.setClickable(true);
                        return;
                    }
                    if (serverError == -20) {
                        showToast(R.string.net_error_1);
                        sign_in.setClickable(true);
                        return;
                    }
                    if (serverError == -30) {
                        showToast(R.string.net_error_2);
                        sign_in.setClickable(true);
                        return;
                    }
                    int isok = obj.getInt("isok");
                    if (isok == -1) {
                        showToast(R.string.net_error_3);
                        sign_in.setClickable(true);
                        return;
                    }
                    if (isok == 0) {
                        String msg = obj.getString("msg");
                        showToast(msg);
                        sign_in.setClickable(true);
                        return;
                    }
                    if (isok == 1) {
                        // 正常
                        allsign = allsign + 1;
                        sign_in.setBackgroundResource(R.drawable.select_green13_white_100dp);
                        sign_ll.setBackgroundResource(R.drawable.select_green13_white_70dp);
                        sign_tv.setText(R.string.already_signed_in);
                        sign_tv.setTextColor(getResources().getColor(R.color.color_grey_13));
                        sign_in_num.setText(allsign + "");
                        // Redraws the grid from the adapter's existing data. No new reward data is
                        // fetched.
                        rewardListAdapter.notifyDataSetChanged();

                        showToast("完成每日签到任务，积分+1");
                        // Runs only after a successful check-in, after the views have been
                        // updated.
                        Utils.finishTask(SignInActivity.this, 1);
                        return;
                    }
                    showToast(R.string.net_error_4);
                    // An unrecognised isok value counts as a failure, so the button is enabled
                    // again.
                    sign_in.setClickable(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the view id. Ids other than these two are ignored.
            switch (v.getId()) {
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.sign_in:
                    todaySign();
                    break;
            }
        }
    };
}
