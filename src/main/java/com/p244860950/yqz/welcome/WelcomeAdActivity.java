/*
 * Shows the stored welcome ad image for about three seconds, then opens the main tab screen.
 * Tapping the image reports the click to the server. Depending on the stored open type it then
 * opens a web page (type 0), or a new or second-hand car detail from a JSON parameter (type 2).
 * The skip button goes straight to the main tab. countDownTimer is shared by these paths: each
 * path that leaves early cancels it so onFinish does not start a second screen, and onDestroy
 * cancels it too.
 */
package com.p244860950.yqz.welcome;

import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.application.BaseWelcomeActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.yqz.R;
import com.p244860950.yqz.bottomtab.TestBottomTabBaseActivity;
import com.beldevex.yqz.car.CarNewDetailActivity;
import com.beldevex.yqz.car.SecondCarDetailActivity;
import com.p244860950.yqz.webview.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * com.p244860950.yqz.welcome.WelcomeAdActivity
 */
public class WelcomeAdActivity extends BaseWelcomeActivity {
    private ImageView ad_img;
    private TextView skip_ad;

    @Override
    protected void initView() throws Exception {
        // 设置沉浸式(透明状态栏)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_welcome_ad);
        ad_img = (ImageView) findViewById(R.id.ad_img);
        skip_ad = (TextView) findViewById(R.id.skip_ad);
    }

    @Override
    protected void initData() throws Exception {
        //欢迎页广告的id
        final int adid = IApp.getIntValue("yunautoUSP", "welcome_ad_id", 0);
        //欢迎页广告的图片
        String adUrl = IApp.getStringValue("yunautoUSP", "welcome_ad_img", "");
        //欢迎页广告跳转链接
        final String openurl = IApp.getStringValue("yunautoUSP", "welcome_ad_url", "");
        //欢迎页广告的标题
        final String adTitle = IApp.getStringValue("yunautoUSP", "welcome_ad_title", "");
        //欢迎页广告跳转详情的参数
        final String param = IApp.getStringValue("yunautoUSP", "param", "");
        //欢迎页广告的打开方式
        final int openType = IApp.getIntValue("yunautoUSP", "opentype", 0);
        //加载广告图片
        RequestOptions options = new RequestOptions();
        // ALL keeps the downloaded image in the disk cache, while the memory cache is skipped for
        // this load.
        options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true);
        //缓存全尺寸
        Glide.with(this).load(adUrl).apply(options).into(ad_img);
        ad_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported before any check, so taps that open nothing are counted
                // too.
                updateAdClick(adid);
                // The timer is cancelled only when the tap will open a screen: type 0 with a url,
                // or type 2 with a parameter; other taps leave the countdown running.
                if (countDownTimer != null && ((openType == 0 && !TextUtils.isEmpty(openurl)) || (openType == 2 && !TextUtils.isEmpty(param)))) {
                    countDownTimer.cancel();
                }
                if (openType == 0) {
                    if (!TextUtils.isEmpty(openurl) && openurl.length() > 0) {
                        Intent mIntent = new Intent(WelcomeAdActivity.this, WebViewActivity.class);
                        mIntent.putExtra("wv_type", 1);
                        mIntent.putExtra("url", openurl);
                        mIntent.putExtra("title", adTitle);
                        mIntent.putExtra("skip_from_welcome_ad", 1);//标记从欢迎页广告进入的
                        startActivity(mIntent);
                        finish();
                    }
                } else if (openType == 2) {
                    if (!TextUtils.isEmpty(param) && param.length() > 0) {
                        try {
                            // param must be a JSON object with fields cartype and id, and id is
                            // sent on as an int extra. Example: cartype "2" with id "15" opens the
                            // second-hand detail for id 15, while any other cartype opens the main
                            // tab.
                            JSONObject jsonObject = new JSONObject(param);
                            String cartype = jsonObject.getString("cartype");
                            String id = jsonObject.getString("id");
                            if ("1".equals(cartype)) {
                                //跳转到新车详情
                                Intent getCoachInfoIntent = new Intent(WelcomeAdActivity.this, CarNewDetailActivity.class);
                                getCoachInfoIntent.putExtra("id", Integer.valueOf(id));
                                getCoachInfoIntent.putExtra("skip_from_welcome_ad", 1);//标记从欢迎页广告进入的
                                startActivity(getCoachInfoIntent);
                            } else if ("2".equals(cartype)) {
                                //跳转二手车详情
                                Intent getCoachInfoIntent = new Intent(WelcomeAdActivity.this, SecondCarDetailActivity.class);
                                getCoachInfoIntent.putExtra("id", Integer.valueOf(id));
                                getCoachInfoIntent.putExtra("skip_from_welcome_ad", 1);//标记从欢迎页广告进入的
                                startActivity(getCoachInfoIntent);
                            } else {
                                startActivity(new Intent(WelcomeAdActivity.this, TestBottomTabBaseActivity.class));
                            }
                            // This runs for any cartype, once a screen has been started.
                            finish();
                        } catch (JSONException e) {
                            // On a JSON error nothing is opened and the activity is not finished.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        //跳过按钮
        skip_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops onFinish from opening the main tab a second time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                Intent intent = new Intent(WelcomeAdActivity.this, TestBottomTabBaseActivity.class);
                startActivity(intent);
                finish();
            }
        });
        //启动广告计时
        countDownTimer.start();
    }

    /**
     * 统计广告点击数
     */
    private void updateAdClick(int adid) {
        // The reply is ignored and errors are only printed, so a failed report never holds up
        // navigation.
        try {
            HttpURLConnectionParam param = HttpURLConnectionParam.getInstance();
            DataObject requestParams = new DataObject();
            // stuno is the stored student id, or 0 when none is saved.
            requestParams.put("stuno", IApp.getIntValue("yunautoUSP", "stuid", 0));
            requestParams.put("id", adid);
            param.doRequest(WelcomeAdActivity.this, "NewsTreate", "updateAdClick", requestParams, new AppCallback() {
                @Override
                public void callBack(DataObject response) throws Exception {
                    Log.e("", "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Field initializers run at construction, so the timer exists before initData starts it. It
     * runs 3200 ms with 1000 ms ticks; millisUntilFinished / 1000 gives about 3, 2, 1 (3200 →
     * "03", 1200 → "01"), and onFinish shows "00" before leaving.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3200, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            long l = millisUntilFinished / 1000;
            // The seconds are taken modulo 60 and padded to two digits; for a 3200 ms timer the
            // value stays below 60.
            String a = String.format("%02d", l % 60);
            skip_ad.setText(getString(R.string.skip) + a);
            skip_ad.setPadding(20, 10, 20, 10);
        }

        @Override
        public void onFinish() {
            skip_ad.setText(getString(R.string.skip) + "00");
            skip_ad.setPadding(20, 10, 20, 10);
            Intent intent = new Intent(WelcomeAdActivity.this, TestBottomTabBaseActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps onFinish from starting the main tab after this screen has already
        // gone, for example after back.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
