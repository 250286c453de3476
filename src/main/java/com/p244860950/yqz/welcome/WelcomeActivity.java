/*
 * Runs the launch screen: it sets up the local databases, deletes the database file when the app
 * version code is newer than the stored database version, checks the package signature, and asks
 * once for agreement to the user terms. After agreement, getCheckInfo asks the server for a check
 * value and the server time. The phone clock must be within 60 seconds of the server, and
 * Utils.cipherText must accept the value; a failed value check is retried once. On success mThread
 * is posted with a 500 ms delay and picks the guide, login, ad or main tab screen from stored
 * preferences, then finishes this screen. The dialog buttons either go on to getCheckInfo or end
 * the process.
 */
package com.p244860950.yqz.welcome;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseWelcomeActivity;
import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.application.Keys;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.sqlite.DeleteDB;
import com.p244860950.myapp.sqlite.SQLiteUtils;
import com.p244860950.myapp.sqliteError.SQLiteUtilsError;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.myapp.view.SignCheck;
import com.p244860950.yqz.R;
import com.p244860950.yqz.bottomtab.TestBottomTabBaseActivity;
import com.app.yqz.login.LoginActivity;
import com.p244860950.yqz.webview.WebComViewActivity;
import com.p244860950.yqz.webview.WebViewActivity;

/**
 * Description: 欢迎界面
 * com.p244860950.yqz.welcome.WelcomeActivity
 */
public class WelcomeActivity extends BaseWelcomeActivity {
    //初始化数据库
    private SQLiteUtils mSqLiteUtils;
    private SQLiteUtilsError mSQLiteUtilsError;

    private final int REQUEST_CODE_ASK_PERMISSIONS = 1003;

    /**
     * Created with the activity, so posted work runs on the main thread; its only job is the 500
     * ms delay before mThread picks the next screen.
     */
    private final Handler handler = new Handler();

    @Override
    protected void initView() {
        // 设置沉浸式(透明状态栏)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Set before setContentView so the layout is drawn under a translucent status bar;
            // older versions skip the flag.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected void initData() {
        //初始化数据库
        mSqLiteUtils = new SQLiteUtils(this);
        mSQLiteUtilsError = new SQLiteUtilsError(this);

        //版本号
        int[] versionCode = SQLiteUtils.queryDbVersonCode();
        // Index 1 of the returned array is the stored database version; index 0 is not used here.
        int dbVersionCode = versionCode[1];//数据库版本号
        int apkVersionCode = Utils.getVersionCode(WelcomeActivity.this); //应用版本号
        //应用版本高于数据库版本时删除数据库文件，失败则再试一次
        if (apkVersionCode > dbVersionCode) {
            // deleteFile reports success as a boolean; on false the delete is tried exactly once
            // more and the second result is ignored. Example: app version code 12 over stored
            // version 11 deletes the file, while equal or lower codes keep it.
            if (!DeleteDB.deleteFile(WelcomeActivity.this)) {
                DeleteDB.deleteFile(WelcomeActivity.this);
            }
        }
        SignCheck signCheck = new SignCheck(WelcomeActivity.this, Keys.SHA1_VALUE);
        // A failed signature check stops the flow here: no agreement dialog and no server check,
        // and the only button exits through IApp.
        if (!signCheck.check()) {
            Utils.showCommonDialog(this, "安装包疑似被破解，可能泄露您的个人隐私信息，请前往应用宝下载正版示例学车APP。", "我知道了", new Utils.OnCommonDialogDialogClick() {
                @Override
                public void dialogInnerSure() {
                    IApp.getInstance().exit();
                }
            });
        } else {
            // The agreement flag is kept by IApp; until it is true, the agreement dialog decides
            // whether the server check starts at all.
            if (!IApp.getInstance().getIsReadAgreement()) {
                showReadAgreementDialog(this, "欢迎使用示例学车！我们将通过《用户服务协议》和《隐私政策》，帮助你了解我们为你提供的服务，及收集、处理个人信息的方式。");
            } else {
                // When this activity is not the root of its task, it just closes instead of
                // starting a second check and route; both agreement confirm buttons repeat this
                // test.
                if (!isTaskRoot()) {
                    finish();
                    return;
                }
                getCheckInfo(true);
            }
        }
    }

    /**
     * Every outside call passes true; a failed cipher check calls again with false, so at most two
     * requests are sent before showFailDialog. Network and server errors only show a toast and
     * leave the screen waiting, with no retry.
     */
    private void getCheckInfo(final boolean firstTry) {
        try {
            HttpURLConnectionParam param = HttpURLConnectionParam.getInstance();
            param.doRequest(WelcomeActivity.this, "Person", "getCheckInfo", new DataObject(), new AppCallback() {
                @Override
                public void callBack(DataObject response) throws Exception {
                    // serverError is checked first: -10, -20 and -30 each map to their own network
                    // message and skip the isok codes entirely.
                    int serverError = response.getInt("serverError");
                    if (serverError == -10) {
                        showToast(getString(R.string.net_error_5));
                    } else if (serverError == -20) {
                        showToast(getString(R.string.net_error_1));
                    } else if (serverError == -30) {
                        showToast(getString(R.string.net_error_2));
                    } else {
                        //服务器错误----------start---------------------
                        int isok = response.getInt("isok");
                        // isok codes: -1 shows a server error toast, 0 shows the server's msg, 1
                        // goes on to the time and value checks, and anything else shows
                        // net_error_4.
                        if (isok == -1) {
                            //服务器错误
                            showToast(getString(R.string.net_error_3));
                        } else if (isok == 0) {
                            //0：表示请求错误，没有查询到有效的信息，msg:错误信息
                            String msg = response.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            //1：表示请求成功
                            String str0xff = response.getString("0xff");
                            // 服务器时间
                            long serverCurrentTime = Long.valueOf(response.getString("datenow"));
                            // 系统当前时间
                            Long systemCurrentTime = System.currentTimeMillis() / 1000;

                            // 与服务器时间相差超过60秒视为手机时间不准
                            if (serverCurrentTime != systemCurrentTime && !(serverCurrentTime > systemCurrentTime && (serverCurrentTime - systemCurrentTime) <= 60) && !(systemCurrentTime > serverCurrentTime && (systemCurrentTime - serverCurrentTime) <= 60)) {
                                // The clock check passes when the two second counts differ by at
                                // most 60 either way. Example: server 1000 and phone 1045 passes;
                                // phone 1061 or 939 lands here, and the dialog's only button ends
                                // the process.
                                showTimeFailDialog();
                            } else {
                                // The check value and the server time are passed to
                                // Utils.cipherText together; only a true result lets routing go
                                // ahead.
                                boolean flag = Utils.cipherText(str0xff, serverCurrentTime);
                                if (flag == true) {//校验成功
                                    // mThread is used only as a Runnable here: the handler calls
                                    // its run() on the main thread after 500 ms, and the thread
                                    // itself is never started.
                                    handler.postDelayed(mThread, 500);
                                } else {//校验失败
                                    if (firstTry) { // 第一次校验失败
                                        getCheckInfo(false);
                                    } else {
                                        showFailDialog();
                                    }
                                }
                            }
                        } else {
                            showToast(R.string.net_error_4);
                        }
                        //服务器错误----------end-----------------------
                    }
                }
            });
        } catch (Exception e) {
            // Errors thrown while building or sending the request are only printed, so the screen
            // stays open without routing.
            e.printStackTrace();
        }
    }

    /**
     * Runs once per successful check and always finishes this screen after starting the chosen
     * one. The order is: the guide if it has not been shown yet, login if there is no phone number
     * or no login, otherwise the ad screen or the main tab.
     */
    private final Thread mThread = new Thread() {
        @Override
        public void run() {
            // Set to 1 on every routing pass, whatever screen follows.
            IApp.putIntValue("yunautoUSP", "is_answer_questions", 1);
            Intent intent;
            if (!IApp.getBooleanValue("yunautoUSP", "guide", false)) {
                intent = new Intent(WelcomeActivity.this, GuideActivity.class);
            } else {
                String phone = IApp.getStringValue("yunautoUSP", "phonenumber", "");
                if (!TextUtils.isEmpty(phone)) {
                    boolean isLogin = IApp.getBooleanValue("yunautoUSP", "isLogin", false);
                    if (!isLogin) {
                        intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                        Bundle bundle = new Bundle();
                        // Both login paths pass log_in_out as the string "0".
                        bundle.putString("log_in_out", "0");
                        intent.putExtras(bundle);
                    } else {
                        /**
                         * 发布圈子次数，跨天清零
                         * */
                        boolean yesterday = Utils.isYesterday(IApp.getLongValue("yunautoUSP", "publish_circle_time", 0));
                        // When Utils.isYesterday accepts the stored publish time, the count is
                        // zeroed and the time is reset to now, so later launches compare against
                        // the new time; a missing time is read as 0.
                        if (yesterday) {
                            IApp.putIntValue("yunautoUSP", "publish_circle_num", 0);
                            long currentTimeMillis = System.currentTimeMillis();
                            IApp.putLongValue("yunautoUSP", "publish_circle_time", currentTimeMillis);
                        }
                        /**
                         * 看车次数，跨天清零
                         * */
                        boolean study = Utils.isYesterday(IApp.getLongValue("yunautoUSP", "study_car_time", 0));
                        // The car viewing count follows the same reset rule with its own time key.
                        if (study) {
                            IApp.putIntValue("yunautoUSP", "study_car_num", 0);
                            long currentTimeMillis = System.currentTimeMillis();
                            IApp.putLongValue("yunautoUSP", "study_car_time", currentTimeMillis);
                        }
                        //欢迎页广告的id
                        int adid = IApp.getIntValue("yunautoUSP", "welcome_ad_id", 0);
                        //欢迎页广告的图片
                        String adUrl = IApp.getStringValue("yunautoUSP", "welcome_ad_img", "");
                        // The ad screen is chosen only when both an ad id other than 0 and a
                        // non-empty image address are stored; the ad screen reads the same keys
                        // again itself.
                        if (adid == 0 || TextUtils.isEmpty(adUrl) || adUrl.length() <= 0) {
                            intent = new Intent(WelcomeActivity.this, TestBottomTabBaseActivity.class);
                        } else {
                            intent = new Intent(WelcomeActivity.this, WelcomeAdActivity.class);
                        }
                    }
                } else {
                    // With no stored phone number the login flag is forced to false, so a stale
                    // true cannot skip login later.
                    IApp.putBooleanValue("yunautoUSP", "isLogin", false);
                    intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("log_in_out", "0");
                    intent.putExtras(bundle);
                }
            }
            startActivity(intent);
            finish();
        }
    };

    /**
     * Shown after the second failed cipher check; it offers exit or a call to support, and nothing
     * in it resumes the check.
     */
    public void showFailDialog() {
        final Dialog dialog = new Dialog(WelcomeActivity.this, R.style.Translucent_NoTitle);
        //填充对话框的布局
        View inflate = getLayoutInflater().inflate(R.layout.dialog_validation_fail_layout, null);
        dialog.setContentView(inflate);
        TextView content = (TextView) inflate.findViewById(R.id.content);
        content.setText("多次验证失败，无法学习，请卸载重装或拨打客服电话反馈问题。");
        dialog.show();

        View viewById = inflate.findViewById(R.id.ok_button);
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // System.exit ends the whole process, not just this activity.
                System.exit(0);
            }
        });
        View viewById1 = inflate.findViewById(R.id.cancel_button);
        viewById1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pttype defaults to "1" when unset, which selects the first support number; any
                // other stored value selects the second. ACTION_DIAL only opens the dialer with
                // the number filled in.
                String servicePhone = IApp.getStringValue("yunautoUSP", "pttype", "1");
                if ("1".equals(servicePhone)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "01000000000"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "01000000001"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Shown when the clock check fails; its single button dismisses the dialog and ends the
     * process, so the user must relaunch after fixing the time.
     */
    public void showTimeFailDialog() {
        final Dialog dialog = new Dialog(WelcomeActivity.this, R.style.Translucent_NoTitle);
        //填充对话框的布局
        View inflate = getLayoutInflater().inflate(R.layout.dialog_time_fail_layout, null);
        dialog.setContentView(inflate);
        TextView content = (TextView) inflate.findViewById(R.id.content);
        content.setText("手机时间不准，将无法正常学习，请到“设置-日期与时间”中打开“自动设置”");
        dialog.show();

        View viewById1 = inflate.findViewById(R.id.cancel_button);
        viewById1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                System.exit(0);
            }
        });
    }

    /**
     * 警告
     */
    private void showWarningDialog(Context context) {
        // Second step after the agreement is refused: confirming here accepts the terms and
        // continues as the agreement dialog does, while refusing stores false and exits through
        // IApp.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The window content is set after show(), once the dialog has created its own views, so
        // the custom layout stays in place.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(R.layout.show_agreement_dialog);
        // Not cancelable: back and outside taps do nothing, so the two buttons are the only way
        // out.
        dialog.setCancelable(false);

        dialog.getWindow().findViewById(R.id.myinf_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                IApp.getInstance().setIsReadAgreement(true);
                if (!isTaskRoot()) {
                    finish();
                    return;
                }
                getCheckInfo(true);
            }
        });
        dialog.getWindow().findViewById(R.id.myinf_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IApp.getInstance().setIsReadAgreement(false);
                IApp.getInstance().exit();
            }
        });
    }

    /**
     * 阅读协议
     */
    private void showReadAgreementDialog(Context context, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(R.layout.show_readagreement_dialog);
        dialog.setCancelable(false);
        TextView contentText = (TextView) dialog.findViewById(R.id.content_tip);
        contentText.setText(message);
        TextView viewById1 = (TextView) window.findViewById(R.id.yinsixieyi_tv);
        // The link text comes from the layout. Spans cover characters 8 to 13 and 15 to 20 (end
        // exclusive), so a change to that text must keep those ranges on the two titles.
        SpannableStringBuilder builder = new SpannableStringBuilder(viewById1.getText());

        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        viewById1.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Before the terms are accepted the policy opens in WebComViewActivity, and
                // afterwards in WebViewActivity, both with the same url, title and wv_type 1.
                if (!IApp.getInstance().getIsReadAgreement()) {
                    Intent intent = new Intent(WelcomeActivity.this, WebComViewActivity.class);
                    intent.putExtra("url", Keys.App_Policy);
                    intent.putExtra("title", "隐私政策");
                    intent.putExtra("wv_type", 1);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(WelcomeActivity.this, WebViewActivity.class);
                    intent.putExtra("url", Keys.App_Policy);
                    intent.putExtra("title", "隐私政策");
                    intent.putExtra("wv_type", 1);
                    startActivity(intent);
                }

            }
        }, 8, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second span, characters 15 to 20, opens the user agreement by the same rule.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (!IApp.getInstance().getIsReadAgreement()) {
                    Intent intent = new Intent(WelcomeActivity.this, WebComViewActivity.class);
                    intent.putExtra("url", Keys.App_Xieyi);
                    intent.putExtra("title", "用户协议");
                    intent.putExtra("wv_type", 1);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(WelcomeActivity.this, WebViewActivity.class);
                    intent.putExtra("url", Keys.App_Xieyi);
                    intent.putExtra("title", "用户协议");
                    intent.putExtra("wv_type", 1);
                    startActivity(intent);
                }
            }
        }, 15, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both ranges get the same blue so they read as links; these ranges must match the
        // clickable ones above.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#438FFE")), 8, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#438FFE")), 15, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewById1.setText(builder);

        window.findViewById(R.id.myinf_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The flag is stored before the task-root test, so even a screen that then closes
                // records the acceptance.
                IApp.getInstance().setIsReadAgreement(true);
                if (!isTaskRoot()) {
                    finish();
                    return;
                }
                getCheckInfo(true);
            }
        });
        window.findViewById(R.id.myinf_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing does not exit yet; it moves to the warning dialog, which gives one more
                // chance to accept.
                dialog.dismiss();
                showWarningDialog(WelcomeActivity.this);
            }
        });
    }
}
