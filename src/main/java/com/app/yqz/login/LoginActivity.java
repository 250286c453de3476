/*
 * Runs the login screen: users type a phone number on a custom in-app number pad, type a password,
 * accept the policy text, and then log in against the server. A successful login saves the
 * returned profile into the "yunautoUSP" preference store, registers a JPush alias, opens
 * TestBottomTabBaseActivity and finishes this screen. initData also asks the server for the newest
 * version and may show an optional or forced update dialog, after first asking for storage
 * permission. Runtime permission results come back through permissionSuccess and permissionFail,
 * which match them by the request codes 136 (phone state, for login) and 8738 (storage, for
 * update). The number pad, the phone buffers, the shared "tel" selection and the saved update
 * fields are activity state used by several handlers.
 */
package com.app.yqz.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.application.Keys;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.CheckUtil;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DownLoadInstall;
import com.p244860950.myapp.utils.ExampleUtil;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.bottomtab.TestBottomTabBaseActivity;
import com.p244860950.yqz.webview.WebComViewActivity;

import java.util.Set;

/**
 * One OnClickListener handles the screen's buttons and also the number-pad buttons that
 * showKeyBoardDialog binds, so every pad id needs a case in onClick.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView inputPhoneNum;//输入手机号
    private EditText inputPwd;//输入密码
    private ImageView pwdEye;//密文明文切换
    /**
     * True while the password is masked; onClick on show_pwd flips it and the input type together.
     */
    private boolean isPasswordText = true;//是否是密文
    private Button cibfurm;//确认按钮
    private Dialog wait = null;//等待框
    private TextView zhengce_tv;//政策说明
    private ImageView agree_img;//同意协议
    private ImageView clear_editext;//清理账号
    /**
     * Login is blocked until this is true; the agree icon and the first span of the policy text
     * both flip it and also swap the confirm button's background.
     */
    private boolean isAgree = false;//是否同意协议
    /**
     * The phone digits typed on the number pad; appendStr caps it at 11 characters and the delete
     * key trims it by one.
     */
    private final StringBuffer mPhoneStr = new StringBuffer();
    /**
     * Mirror of mPhoneStr that LoginStu reads as the phone number, so it must be updated every
     * time mPhoneStr changes.
     */
    private String mNumStr = "";//数字键盘的 str
    /**
     * Saved by getUpdateVerson so that permissionSuccess can show the same update dialog after
     * storage permission is granted later: 0 is optional and 1 is forced.
     */
    private int mUpdateFlag;//更新标志
    private String mUpdateUrl;//更新路径
    private String mUpdateMsg;//更新信息
    private TextView contact_customer_service;

    @Override
    protected void initView() throws Exception {
        // On KitKat and later the status bar is drawn translucent over the content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_login);

        inputPhoneNum = findViewById(R.id.input_phone_num);//输入手机号
        pwdEye = findViewById(R.id.pwd_eye);
        inputPwd = findViewById(R.id.input_pwd);//输入密码
        findViewById(R.id.show_pwd).setOnClickListener(this);//显示密码
        cibfurm = findViewById(R.id.cibfurm);
        cibfurm.setOnClickListener(this);//确认
        // Starts grey because isAgree starts false; it turns to the primary colour only when the
        // user agrees.
        cibfurm.setBackgroundResource(R.drawable.corners_grey_grey_100dp);//未同意使用政策
        findViewById(R.id.forget_pwd).setOnClickListener(this);//忘记密码
        findViewById(R.id.registered_account).setOnClickListener(this);//注册账号
        findViewById(R.id.contact_customer_service).setOnClickListener(this);//联系客服
        agree_img = findViewById(R.id.agree_img);
        agree_img.setOnClickListener(this);//同意协议
        zhengce_tv = findViewById(R.id.zhengce_tv);//政策
        clear_editext = (ImageView) findViewById(R.id.clear_editext);
        clear_editext.setOnClickListener(this);
        // The caller passes "log_in_out" to say why the user arrived here: "1" and "2" both show
        // the saved logout tip and "3" shows the forced-update notice.
        String log_in_out = getIntent().getStringExtra("log_in_out");
        if (log_in_out.equals("1")) {
            showToastLong(IApp.getStringValue("yunautoUSP", "loginout_tips", ""));
        } else if (log_in_out.equals("2")) {
            showToastLong(IApp.getStringValue("yunautoUSP", "loginout_tips", ""));
        } else if (log_in_out.equals("3")) { //当更新大版本强制更新时，退出登录、跳转登录页
            showToast(R.string.major_version_updatel);
        }

        // The phone field is filled only by the number pad, so this watcher only shows or hides
        // the clear icon and wipes both phone buffers when the text becomes empty.
        inputPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clear_editext.setVisibility(View.VISIBLE);
                } else {
                    clear_editext.setVisibility(View.GONE);
                }
                if (s.length() == 0) {
                    mNumStr = "";
                    mPhoneStr.setLength(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputPhoneNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password field loses focusability while the number pad is shown, so the
                // system keyboard cannot open at the same time; the pad's cancel listener gives it
                // back.
                if (inputPwd.isFocusable()) {
                    inputPwd.setFocusable(false);
                    inputPwd.setFocusableInTouchMode(false);
                }
                showKeyBoardDialog();
            }
        });

        // Builds the policy line with fixed character ranges, so the layout text must have at
        // least 19 characters and keep its order: characters 0 to 11 are the agree toggle, 12 to
        // 17 the privacy link and 19 to the end the user-agreement link.
        SpannableStringBuilder builder = new SpannableStringBuilder(zhengce_tv.getText());
        // LinkMovementMethod is what makes ClickableSpans in a TextView react to taps.
        zhengce_tv.setMovementMethod(LinkMovementMethod.getInstance());

        // Tapping the leading text does the same as tapping the agree icon: it flips isAgree and
        // swaps both images.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (isAgree) {
                    agree_img.setImageResource(R.mipmap.butongyi);
                    cibfurm.setBackgroundResource(R.drawable.corners_grey_grey_100dp);
                    isAgree = false;
                } else {
                    agree_img.setImageResource(R.mipmap.tongyi);
                    cibfurm.setBackgroundResource(R.drawable.select_colorprimary_colorprimary_100dp);
                    isAgree = true;
                }
            }
        };

        // Opens the privacy policy in WebComViewActivity; wv_type 1 is passed through as is.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, WebComViewActivity.class);
                intent.putExtra("url", Keys.App_Policy);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("wv_type", 1);
                startActivity(intent);
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, WebComViewActivity.class);
                intent.putExtra("url", Keys.App_Xieyi);
                intent.putExtra("title", "用户协议");
                intent.putExtra("wv_type", 1);
                startActivity(intent);
            }
        };

        // Laid over the whole text last; it only turns underlines off and its click does nothing.
        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                //去掉下划线
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View widget) {
            }
        };
        builder.setSpan(clickableSpan, 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpan1, 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Index 18 is left out of both links, so the character between the two titles cannot be
        // tapped.
        builder.setSpan(clickableSpan2, 19, zhengce_tv.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The agree part is dark grey and the two link titles are blue.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#438FFE"));
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#438FFE"));

        builder.setSpan(foregroundColorSpan, 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(foregroundColorSpan1, 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(foregroundColorSpan2, 19, zhengce_tv.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(clickableSpan3, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        zhengce_tv.setText(builder);
        // A fully transparent highlight colour hides the tint that LinkMovementMethod would draw
        // on a tapped span.
        zhengce_tv.setHighlightColor(Color.parseColor("#00ffffff"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with repeat count 0 closes the number pad when it is open and does not pass to the
        // base class, so the screen stays; otherwise the base class handles the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mKeyBoardDialog != null && mKeyBoardDialog.isShowing()) {
                mKeyBoardDialog.cancel();
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initData() throws Exception {
        // The socket manager inherited from BaseActivity is stopped and cleared as soon as the
        // login screen loads.
        if (socketManager != null) {
            socketManager.stopSocketManager();
            socketManager = null;
        }
        //获取键盘高度
        inputPwd.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //判断窗口可见区域大小
                inputPhoneNum.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = inputPhoneNum.getRootView().getHeight();
                //获取差值
                int heightDifference = screenHeight - r.bottom;
                // A gap over 200 px counts as a keyboard; for example, root 2000 and visible
                // bottom 1300 give 700, so getSoftInputHeight records it.
                if (heightDifference > 200) { //说明键盘是弹出状态
                    getSoftInputHeight();
                }
            }
        });
        // The version check starts at load time, before any login, so its dialogs can show over
        // the login form.
        getUpdateVerson();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.show_pwd: //显示密码
                // TYPE_CLASS_TEXT must be combined with the variation; setting the input type
                // alone can move the caret, so the selection is then put back at the end.
                if (isPasswordText) {
                    inputPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    pwdEye.setImageResource(R.mipmap.psw_display);
                    isPasswordText = false;
                } else {
                    inputPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    pwdEye.setImageResource(R.mipmap.psw_hide);
                    isPasswordText = true;
                }
                // Focus and caret are restored after the input type changes, so the caret stays at
                // the end of the password.
                inputPwd.requestFocus();
                inputPwd.setSelection(inputPwd.getText().toString().length());
                break;
            case R.id.forget_pwd: //忘记密码
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
                break;
            case R.id.registered_account: //注册账号
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;
            case R.id.cibfurm:
                // Login needs the agreement first; then READ_PHONE_STATE is checked so a device id
                // can be saved before LoginStu runs.
                if (isAgree) { //登录
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // If the user has denied before, a rationale dialog offers the app
                        // settings, and its second button logs in anyway with whatever id getIMEI
                        // can get.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                            Utils.showPermissionDialog(this, getString(R.string.phone_permission), "继续登录", new Utils.OnDialogClick() {
                                @Override
                                public void dialogInnerSure() {
                                    openAppSettings();
                                 }

                                @Override
                                public void dialogInnerBack() {
                                    // The device id is read only once and kept in "Imei"; later
                                    // logins reuse the stored value.
                                    String imei = IApp.getStringValue("yunautoUSP", "Imei", "");
                                    if(TextUtils.isEmpty(imei) || imei.length() == 0)
                                    {
                                        IApp.putStringValue("yunautoUSP", "Imei", getIMEI(LoginActivity.this));
                                    }
                                    LoginStu();
                                }
                            });

                        } else {
                            // On the first request a plain dialog explains the need, and its
                            // confirm button calls requestPermission with code 136, which
                            // permissionSuccess or permissionFail handle.
                            Utils.showCommDialog(this, getString(R.string.phone_permission), "", new Utils.OnDialogClick() {
                                @Override
                                public void dialogInnerSure() {
                                    requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE},
                                            136, LoginActivity.this,
                                            getString(R.string.permission_to_camera_circle));
                                }

                                @Override
                                public void dialogInnerBack() {
                                }
                            });
                        }
                    } else {//有权限
                            // Permission is already held: store the device id if none is saved
                            // yet, then log in.
                            String imei = IApp.getStringValue("yunautoUSP", "Imei", "");
                            if(TextUtils.isEmpty(imei) || imei.length() == 0)
                            {
                                IApp.putStringValue("yunautoUSP", "Imei", getIMEI(LoginActivity.this));
                            }
                        LoginStu();
                    }
                } else {
                    showToast("请先阅读并同意《隐私政策》及《用户协议》");
                }
                break;
            // Same toggle as the first clickable span in the policy text; the two must stay in
            // step.
            case R.id.agree_img:
                if (isAgree) {
                    agree_img.setImageResource(R.mipmap.butongyi);
                    cibfurm.setBackgroundResource(R.drawable.corners_grey_grey_100dp);
                    isAgree = false;
                } else {
                    agree_img.setImageResource(R.mipmap.tongyi);
                    cibfurm.setBackgroundResource(R.drawable.select_colorprimary_colorprimary_100dp);
                    isAgree = true;
                }
                break;
            case R.id.contact_customer_service: //联系客服
                showContactCustomerDialog();
                break;
            // The pad buttons below are bound in showKeyBoardDialog and each one adds one digit
            // through appendStr.
            case R.id.keyboard_1_btn:
                appendStr("1");
                break;
            case R.id.keyboard_2_btn:
                appendStr("2");
                break;
            case R.id.keyboard_3_btn:
                appendStr("3");
                break;
            case R.id.keyboard_4_btn:
                appendStr("4");
                break;
            case R.id.keyboard_5_btn:
                appendStr("5");
                break;
            case R.id.keyboard_6_btn:
                appendStr("6");
                break;
            case R.id.keyboard_7_btn:
                appendStr("7");
                break;
            case R.id.keyboard_8_btn:
                appendStr("8");
                break;
            case R.id.keyboard_9_btn:
                appendStr("9");
                break;
            case R.id.keyboard_0_btn:
                appendStr("0");
                break;
            // Deletes the last digit and writes the shorter string back; when it reaches length 0
            // the text watcher also resets the buffers.
            case R.id.keyboard_del_btn:
                if (mPhoneStr.length() > 0) {
                    mPhoneStr.delete(mPhoneStr.length() - 1, mPhoneStr.length());
                    mNumStr = mPhoneStr.toString();
                    inputPhoneNum.setText(mNumStr);
                }
                break;
            // Done only cancels the pad, which runs its cancel listener and so makes the password
            // field focusable again.
            case R.id.keyboardDone:
                if (mKeyBoardDialog != null) {
                    mKeyBoardDialog.cancel();
                }
                break;
            // Both buffers must be cleared as well as the view, because LoginStu reads mNumStr and
            // not the field.
            case R.id.clear_editext: //清除
                mPhoneStr.setLength(0);
                mNumStr = "";
                inputPhoneNum.setText("");
                break;
        }
    }


    /**
     * Ignores input once 11 digits are present; for example, a twelfth press leaves "13800000000"
     * as it is.
     */
    private void appendStr(String sender) {
        if (mPhoneStr.length() < 11) {
            mPhoneStr.append(sender);
            mNumStr = mPhoneStr.toString();
            inputPhoneNum.setText(mNumStr);
        }
    }

    /**
     * Checks the phone and password in order and shows only the first error; otherwise it posts
     * the request with an MD5 of the password and handles the reply in the callback.
     */
    private void LoginStu() {
        // The number comes from the pad buffer, not from the TextView.
        final String phone = mNumStr;
        String pwd = inputPwd.getText().toString();
        if (TextUtils.isEmpty(phone) || phone.length() == 0) {
            showToast(R.string.input_phone_num);
        } else if (!CheckUtil.isMobileNO(phone)) {
            showToast(R.string.input_phone_num_error);
        } else if (TextUtils.isEmpty(pwd) || pwd.length() == 0) {
            showToast(R.string.input_pwd);
        } else {
            // The wait dialog is made once and reused on later attempts, and the callback
            // dismisses it.
            if (wait == null) {
                wait = Utils.showWaitDialog(this);
                wait.show();
            } else {
                wait.show();
            }
            try {
                HttpURLConnectionParam connection = HttpURLConnectionParam.getInstance();
                DataObject dataObject = new DataObject();
                dataObject.put("phone", phone);
                // Only the MD5 digest of the password is sent.
                dataObject.put("password", Utils.MD5.getMD5(pwd));
                // HttpURLConnectionParam is a singleton; "StuLogin" and "LoginStu" choose the
                // server endpoint, and the reply comes back through AppCallback.
                connection.doRequest(this, "StuLogin", "LoginStu", dataObject, new AppCallback() {
                    @Override
                    public void callBack(DataObject d) throws Exception {
                        // "serverError" gives transport failures: -10, -20 (not connected) and -30
                        // (timeout); any other value means a reply arrived and "isok" must be
                        // read.
                        int isok = d.getInt("serverError");
                        if (isok == -10) {
                            showToast(R.string.net_error_0);
                        } else if (isok == -20) {
                            showToast(R.string.net_error_1);//未连接
                        } else if (isok == -30) {
                            showToast(R.string.net_error_2);//超时
                        } else { //正常
                            // "isok" -1 is a network error, 0 carries a server message in "msg", 1
                            // is success, and any other value shows the unknown-error toast.
                            int isok2 = d.getInt("isok");
                            if (isok2 == -1) {
                                showToast(R.string.net_error_3);//网络错误，请稍后再试
                            } else {
                                if (isok2 == 0) {
                                    String msg = d.getString("msg");
                                    showToastLong(msg);
                                } else if (isok2 == 1) {
                                    // Profile fields from the reply are written one by one into
                                    // "yunautoUSP" for other screens; the server's "img" field is
                                    // stored under the key "headimg".
                                    IApp.putIntValue("yunautoUSP", "stuid", d.getInt("stuid"));// 学生ID
                                    IApp.putStringValue("yunautoUSP", "cardid", d.getString("cardid"));
                                    IApp.putStringValue("yunautoUSP", "stuname", d.getString("stuname"));
                                    IApp.putIntValue("yunautoUSP", "stusex", d.getInt("stusex"));//性别(1男，2女)
                                    //是否培训中（0：否，1是）
                                    IApp.putIntValue("yunautoUSP", "isjh", d.getInt("isjh"));
                                    //所属驾校
                                    IApp.putStringValue("yunautoUSP", "vgname", d.getString("vgname"));
                                    //所属驾校ID
                                    IApp.putIntValue("yunautoUSP", "vgid", d.getInt("vgid"));
                                    //科目(1、科目一，2科目二)
                                    IApp.putStringValue("yunautoUSP", "sub", d.getString("sub"));
                                    //currentkm		int		当前科目
                                    IApp.putIntValue("yunautoUSP", "currentkm", d.getInt("currentkm"));
                                    //判断学生是个否有卡
                                    IApp.putIntValue("yunautoUSP", "hascardid", d.getInt("hascardid"));
                                    IApp.putStringValue("yunautoUSP", "nickname", d.getString("nickname"));
                                    IApp.putStringValue("yunautoUSP", "headimg", d.getString("img"));
                                    IApp.putIntValue("yunautoUSP", "level", d.getInt("level"));
                                    IApp.putStringValue("yunautoUSP", "levelname", d.getString("levelname"));
                                    IApp.putIntValue("yunautoUSP", "iscoach", d.getInt("iscoach"));
                                    // The saved phone number comes from the visible field,
                                    // trimmed, and is skipped if the field is empty.
                                    String phone1 = inputPhoneNum.getText().toString();
                                    if (!TextUtils.isEmpty(phone1)) {
                                        IApp.putStringValue("yunautoUSP", "phonenumber", phone1.trim());
                                    }
                                    // The push alias is the student id as a decimal string.
                                    setAlias(String.valueOf(d.getInt("stuid")));
                                    IApp.putStringValue("yunautoUSP", "pttype", d.getString("pttype"));// 是否是vip
                                    int stuid = d.getInt("stuid");
                                    // For example, stuid 100 gives "MI23755".
                                    String miID = "MI" + (stuid + 23655);
                                    IApp.putStringValue("yunautoUSP", "miid", miID);

                                    // The login flag is set last, just before the main tab screen
                                    // opens, and finish removes this screen from the back stack.
                                    IApp.putBooleanValue("yunautoUSP", "isLogin", true);
                                    startActivity(new Intent(LoginActivity.this, TestBottomTabBaseActivity.class));
                                    finish();
                                } else {
                                    showToastLong(R.string.net_error_4);
                                }
                            }
                        }
                        // The wait dialog is dismissed after every reply branch, success included.
                        if (wait != null) {
                            wait.dismiss();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 极光设置别名
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * Returns quietly for an empty alias or one that ExampleUtil rejects; otherwise the request
     * goes through mHandler, so the first try and a timeout retry take the same path.
     */
    private void setAlias(String phone) {
        if (TextUtils.isEmpty(phone)) return;
        if (!ExampleUtil.isValidTagAndAlias(phone)) return;
        // 调用 JPush 接口来设置别名。
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, phone));
    }

    // 设置别名回调处理
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        // Code 0 is success; 6002 is a timeout and posts the same alias again after 60 000 ms;
        // other codes are only logged.
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0: // 设置别名成功
                    Log.i("yuejiaxiao", "Set tag and alias success");
                    break;
                case 6002: // 超时
                    Log.i("yuejiaxiao", "Failed to set alias and tags due to timeout. Try again after 60s.");
                    // 延迟60秒来调用 Handler 设置别名
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
                default:
                    Log.e("yuejiaxiao", "Failed with errorCode = " + code);
            }
        }
    };

    /**
     * Handler on the thread that creates the activity, normally the main thread; MSG_SET_ALIAS
     * passes the alias in msg.obj to JPush with tags set to null.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d("yuejiaxiao", "Set alias in handler.");
                    // 调用 JPush 接口来设置别名。
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            (String) msg.obj,
                            null,
                            mAliasCallback);
                    break;
                default:
                    Log.i("yuejiaxiao", "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * Works out the soft keyboard height as the root view height minus the bottom of the visible
     * frame and saves it under "key_input_height" only when positive.
     */
    private void getSoftInputHeight() {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight = this.getWindow().getDecorView().getRootView().getHeight();
        int softInputHeight = screenHeight - r.bottom;
        if (softInputHeight > 0) {
            IApp.putIntValue("yunautoUSP", "key_input_height", softInputHeight);
        }
    }

    /**
     * Looks up the system dimension "navigation_bar_height" by name in the "android" package and
     * returns it in pixels.
     */
    private int getNavigationBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        int height = resources.getDimensionPixelSize(resourceId);

        return height;
    }

    /**
     * Phone number picked in the contact dialog; the two area rows set it, and confirm reads it
     * and then clears it.
     */
    private String tel = "";

    /**
     * 联系客服拨打电话
     */
    public void showContactCustomerDialog() {
        // Each call builds a new dialog; it cannot be dismissed by tapping outside and closes only
        // by its buttons or a successful dial.
        final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        View v = getLayoutInflater().inflate(R.layout.dialog_contact_customer_layout, null);
        final ImageView chifengImg = v.findViewById(R.id.chifeng_img);

        TextView chifengTelTv = v.findViewById(R.id.chifeng_tel_tv);
        final ImageView hulunbeierImg = v.findViewById(R.id.hulunbeier_img);

        TextView hailaerTelTv = v.findViewById(R.id.hailaer_tel_tv);

        chifengTelTv.setText(Html.fromHtml("客服电话：" + "<font color='#4496df'>" + "05550100001" + "</font>"));
        hailaerTelTv.setText(Html.fromHtml("客服电话：" + "<font color='#4496df'>" + "05550100002" + "</font>"));

        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        v.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no area chosen it shows a toast and the dialog stays open.
                if (("").equals(tel) || TextUtils.isEmpty(tel) || tel.length() <= 0) {
                    showToast("请选择需要联系的区域客服");
                    tel = "";
                } else {
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call, so no call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    dialog.cancel();
                    tel = "";
                }
            }
        });

        v.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // Choosing a row marks its image as selected, clears the other one and stores that row's
        // number in tel.
        v.findViewById(R.id.chifeng_ll).setOnClickListener(new View.OnClickListener() { //赤峰
            @Override
            public void onClick(View v) {
                chifengImg.setImageResource(R.mipmap.sex_selected);
                hulunbeierImg.setImageResource(R.mipmap.sex_noselected);
                tel = "05550100001";
            }
        });
        v.findViewById(R.id.hulunbeier_ll).setOnClickListener(new View.OnClickListener() { //海拉尔
            @Override
            public void onClick(View v) {
                hulunbeierImg.setImageResource(R.mipmap.sex_selected);
                chifengImg.setImageResource(R.mipmap.sex_noselected);
                tel = "05550100002";
            }
        });


    }

    /**
     * Kept as a field so onKeyDown and the Done key can close the pad, and so one Dialog instance
     * is reused.
     */
    private Dialog mKeyBoardDialog = null;

    /**
     * 数字键盘
     */
    public void showKeyBoardDialog() {
        // The Dialog object is made once, but a new layout is inflated and bound on every call,
        // which replaces the previous content view.
        if (mKeyBoardDialog == null) {
            mKeyBoardDialog = new Dialog(LoginActivity.this,
                    R.style.MyDialog);

        }
        View v = getLayoutInflater().inflate(R.layout.dialog_keyboard_layout, null);
        mKeyBoardDialog.setContentView(v);
        mKeyBoardDialog.getWindow().setGravity(Gravity.BOTTOM);
        mKeyBoardDialog.show();

        // The window width is set after show so the pad fills the screen width and sits at the
        // bottom edge.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = mKeyBoardDialog.getWindow().getAttributes();
        p.width = display.getWidth();
        mKeyBoardDialog.getWindow().setAttributes(p);

        v.findViewById(R.id.keyboard_1_btn).setOnClickListener(this);
        v.findViewById(R.id.keyboard_2_btn).setOnClickListener(this);
        v.findViewById(R.id.keyboard_3_btn).setOnClickListener(this);
        v.findViewById(R.id.keyboard_4_btn).setOnClickListener(this);
        v.findViewById(R.id.keyboard_5_btn).setOnClickListener(this);
        v.findViewById(R.id.keyboard_6_btn).setOnClickListener(this);
        v.findViewById(R.id.keyboard_7_btn).setOnClickListener(this);
        v.findViewById(R.id.keyboard_8_btn).setOnClickListener(this);
        v.findViewById(R.id.keyboard_9_btn).setOnClickListener(this);
        v.findViewById(R.id.keyboard_0_btn).setOnClickListener(this);
        v.findViewById(R.id.keyboard_del_btn).setOnClickListener(this);
        v.findViewById(R.id.keyboardDone).setOnClickListener(this);

        // Cancelling the pad, by Done, Back or otherwise, gives the password field back its
        // focusability, undoing what the phone field's click removed.
        mKeyBoardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                inputPwd.setFocusable(true);
                inputPwd.setFocusableInTouchMode(true);
            }
        });
    }

    /**
     * Returns a device id: above Android P, or without READ_PHONE_STATE, it reads ANDROID_ID;
     * otherwise it uses TelephonyManager.getDeviceId. Any exception is printed and null is
     * returned.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getIMEI(Context activity) {
        String imei = null;
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) activity.getSystemService(TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                imei = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    imei = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    imei = TelephonyMgr.getDeviceId();
                    // 最多重试 5 次获取设备号
                    for (int i = 0; i < 5; i++) {
                        // An empty or null id is asked for again, up to five more times, and the
                        // loop stops at the first non-empty value.
                        if (imei == null || imei.equals("")) {
                            imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
                        } else {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return imei;
    }

    /**
     * Asks the server for the newest Android version; if it is above the installed version code,
     * the update dialog is shown once storage permission is held.
     */
    private void getUpdateVerson() { //获取版本更新
        try {
            HttpURLConnectionParam connection = HttpURLConnectionParam.getInstance();
            DataObject dataObject = new DataObject();
            dataObject.put("type", "android");
            connection.doRequest(this, "Person", "getVersion", dataObject, new AppCallback() {
                @Override
                public void callBack(DataObject d) throws Exception {
                    // Same serverError and isok codes as the login reply, but transport code -10
                    // uses a different message.
                    int isok = d.getInt("serverError");
                    if (isok == -10) {
                        showToast(getString(R.string.net_error_5));
                    } else if (isok == -20) {
                        showToast(getString(R.string.net_error_1));
                    } else if (isok == -30) {
                        showToast(getString(R.string.net_error_2));
                    } else { //正常
                        int isok2 = d.getInt("isok");
                        if (isok2 == -1) {
                            showToast(getString(R.string.net_error_3));
                        } else {
                            if (isok2 == 0) {
                                String msg = d.getString("msg");
                                showToast(msg);
                            } else if (isok2 == 1) {
                                // flag, url and updatemsg are saved into fields so
                                // permissionSuccess can reuse them when the permission answer
                                // comes later.
                                int version = d.getInt("version");//版本号
                                mUpdateFlag = d.getInt("flag");
                                mUpdateUrl = d.getString("url");
                                String type = d.getString("type");
                                mUpdateMsg = d.getString("updatemsg");

                                if (version > Utils.getVersionCode(LoginActivity.this)) {
                                    // The permission flow runs only when both write and read
                                    // storage are denied; if either one is granted, the dialog
                                    // logic in the else branch runs directly.
                                    if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                                            ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        // After an earlier denial, the dialog offers the app
                                        // settings; its back button clears the agreement flag and
                                        // exits the app.
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                                                ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                            Utils.showPermissionDialog(LoginActivity.this, getString(R.string.permission_to_download), "", new Utils.OnDialogClick() {
                                                @Override
                                                public void dialogInnerSure() {
                                                    openAppSettings();
                                                }

                                                @Override
                                                public void dialogInnerBack() {
                                                    IApp.getInstance().setIsReadAgreement(false);
                                                    IApp.getInstance().exit();
                                                }
                                            });

                                        } else {
                                            // First request: confirm asks for both storage
                                            // permissions with code 8738, and the "退出应用" button
                                            // exits the app.
                                            Utils.showCommDialog(LoginActivity.this, getString(R.string.permission_to_download), "退出应用", new Utils.OnDialogClick() {
                                                @Override
                                                public void dialogInnerSure() {
                                                    requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                                                            8738, LoginActivity.this,
                                                            getString(R.string.permission_to_download));
                                                }

                                                @Override
                                                public void dialogInnerBack() {
                                                    IApp.getInstance().setIsReadAgreement(false);
                                                    IApp.getInstance().exit();
                                                }
                                            });
                                        }

                                    } else {
                                        // An optional update shows only when the counter is 3, its
                                        // default; otherwise the counter goes up by one. After
                                        // "not now" sets it to 0, the next three checks raise it
                                        // to 3 and the fourth check shows the dialog again.
                                        if (mUpdateFlag == 0) { //0可选更新1强制更新
                                            if (IApp.getIntValue("yunautoUSP", "update_verson_tips_statistics", 3) == 3) {
                                                showVersonTipsDialog(LoginActivity.this, mUpdateFlag, mUpdateUrl, mUpdateMsg);
                                            } else {
                                                IApp.putIntValue("yunautoUSP", "update_verson_tips_statistics", IApp.getIntValue("yunautoUSP", "update_verson_tips_statistics", 3) + 1);
                                            }
                                        } else if (mUpdateFlag == 1) {
                                            showVersonTipsDialog(LoginActivity.this, mUpdateFlag, mUpdateUrl, mUpdateMsg);
                                        }
                                    }
                                }
                            } else {
                                showToast(R.string.net_error_4);//未知错误
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 8738 repeats the update decision from getUpdateVerson with the saved fields; code 136
     * stores a device id if none is saved yet and then logs in.
     */
    @Override
    public void permissionSuccess(int permissionType) {
        super.permissionSuccess(permissionType);
        if (permissionType == 8738) {
            try {
                if (mUpdateFlag == 0) {
                    if (IApp.getIntValue("yunautoUSP", "update_verson_tips_statistics", 3) == 3) {
                        showVersonTipsDialog(LoginActivity.this, mUpdateFlag, mUpdateUrl, mUpdateMsg);
                    } else {
                        IApp.putIntValue("yunautoUSP", "update_verson_tips_statistics", IApp.getIntValue("yunautoUSP", "update_verson_tips_statistics", 3) + 1);
                    }
                } else if (mUpdateFlag == 1) {
                    showVersonTipsDialog(LoginActivity.this, mUpdateFlag, mUpdateUrl, mUpdateMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (permissionType == 136) {
            String imei = IApp.getStringValue("yunautoUSP", "Imei", "");
            if(TextUtils.isEmpty(imei) || imei.length() == 0)
            {
                IApp.putStringValue("yunautoUSP", "Imei", getIMEI(LoginActivity.this));
            }
            LoginStu();
        }
    }

    @Override
    public void permissionFail(int permissionType) {
        super.permissionFail(permissionType);
        // Storage denied: offer the app settings again, or exit the app through the back button.
        if (permissionType == 8738) {
            Utils.showPermissionDialog(LoginActivity.this, getString(R.string.permission_to_download), "", new Utils.OnDialogClick() {
                @Override
                public void dialogInnerSure() {
                    openAppSettings();
                }

                @Override
                public void dialogInnerBack() {
                    IApp.getInstance().setIsReadAgreement(false);

                    IApp.getInstance().exit();
                }
            });
        } else if (permissionType == 136) {
            // Phone permission denied still goes on to log in; getIMEI then uses ANDROID_ID
            // because the permission is missing.
            String imei = IApp.getStringValue("yunautoUSP", "Imei", "");
            if(TextUtils.isEmpty(imei) || imei.length() == 0)
            {
                IApp.putStringValue("yunautoUSP", "Imei", getIMEI(LoginActivity.this));
            }
            LoginStu();
        }
    }

    /**
     * The parameters hide the fields of the same names, so the listeners use the values passed in.
     * The dialog cannot be cancelled by Back or by an outside tap, so a forced update can only be
     * left through "update now".
     */
    public void showVersonTipsDialog(Context ctx, final int mUpdateFlag, final String mUpdateUrl, String mUpdateMsg) {

        final Dialog dialog = new Dialog(ctx, R.style.Translucent_NoTitle);
        View v = ((Activity) ctx).getLayoutInflater().inflate(R.layout.dialog_update_verson_layout, null);
        TextView content = v.findViewById(R.id.content);
        content.setText(mUpdateMsg);
        TextView temporarilyNotUpdate = v.findViewById(R.id.temporarily_not_update);//暂不更新
        TextView updateNow = v.findViewById(R.id.update_now);//立即更新
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        // Flag 1 hides "not now"; any other flag shows it and makes it reset the prompt counter.
        if (mUpdateFlag == 1) { //0可选更新1强制更新
            temporarilyNotUpdate.setVisibility(View.GONE);
        } else {
            temporarilyNotUpdate.setVisibility(View.VISIBLE);
            temporarilyNotUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IApp.putIntValue("yunautoUSP", "update_verson_tips_statistics", 0);
                    dialog.cancel();
                }
            });
        }

        updateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only optional updates reset the counter, so a forced update has no effect on
                // when the optional prompt shows again.
                if (mUpdateFlag == 0) {
                    IApp.putIntValue("yunautoUSP", "update_verson_tips_statistics", 0);
                }

                try {
                    // Download and install are handed to DownLoadInstall; an exception is printed
                    // and the dialog still closes.
                    DownLoadInstall.checkUpdate(LoginActivity.this, mUpdateUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.cancel();
            }
        });
    }


}
