/*
 * Runs a camera QR scanner screen that logs a student or a coach into a vehicle terminal over TCP.
 * The camera opens only once onResume has built a CameraManager and the preview surface exists;
 * CaptureActivityHandler is then created and decoded results reach handleDecode. handleDecode
 * Base64-decodes the text, splits it on underscores into plate, training type, code kind and a
 * base-32 device number, stores plate and decimal device number, and runs type, age and distance
 * checks before calling tcpLogin or opening GetPicLocationActivity. tcpLogin shows a wait dialog
 * and starts a 30-second countdown, and a "login.action" broadcast ends both and reports the
 * result. Errors go through the shared mMissDialog, whose OK button closes the screen.
 */
package com.p244860950.yqz.zxing.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.subjectlogic.GetPicLocationActivity;
import com.p244860950.yqz.xy808.ProtocolJT808;
import com.p244860950.yqz.zxing.bean.ZxingConfig;
import com.p244860950.yqz.zxing.camera.CameraManager;
import com.p244860950.yqz.zxing.decode.DecodeImgCallback;
import com.p244860950.yqz.zxing.decode.DecodeImgThread;
import com.p244860950.yqz.zxing.decode.ImageUtil;
import com.p244860950.yqz.zxing.view.ViewfinderView;

import java.io.IOException;
import java.math.BigInteger;
import java.util.regex.Pattern;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
        View.OnClickListener {

    /**
     * Log tag used by initCamera when opening the camera fails.
     */
    private static final String TAG = CaptureActivity.class.getSimpleName();
    /**
     * Recreated on every onResume and its driver closed in onPause, so it is only usable between
     * those two calls.
     */
    private CameraManager cameraManager;
    /**
     * Null until initCamera opens the camera, and reset to null in onResume and onPause so each
     * resume gets a fresh handler.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Records whether the preview surface currently exists, so onResume can either open the camera
     * at once or wait for surfaceCreated.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private SurfaceView previewView;
    private SurfaceHolder surfaceHolder;
    private AppCompatImageView backIv; //返回图标
    private LinearLayoutCompat bottomLayout;//底部布局
    private AppCompatImageView flashLightIv;
    private TextView flashLightTv;
    private LinearLayoutCompat flashLightLayout;
    private LinearLayoutCompat albumLayout;
    /**
     * Comes from the "zxingConfig" intent extra, or is a default ZxingConfig when that extra is
     * absent or unreadable.
     */
    public ZxingConfig config;
    /**
     * Read from the "kmtype" extra and saved as "studykm"; only 2 and 3 change the student tip
     * text.
     */
    private int kmType = 0;//要进入的科目（二、或三）
    private TextView text_tips_tv;

    private String licensePlateNumber;//车牌号
    private String cardType;//车辆培训类型（小车、大车等）
    /**
     * Converted from radix 32 to decimal before it is stored as "studydevnum".
     */
    private String pvnum;//设备号（32进制）

    private MessageReceiver mr;
    private SendHttpMsgMessageReceiver sendHttpMsgMessageReceiver;


    /**
     * Replaced by a new dialog on each tcpLogin call and dismissed when the login broadcast
     * arrives.
     */
    private Dialog mWaitDialog = null;//等待滚动
    /**
     * One reusable error dialog whose content is swapped on each showWrongDialog call; onDestroy
     * sets it to null, which turns the null-guarded error paths into no-ops.
     */
    private Dialog mMissDialog = null;
    /**
     * 0 selects the student flow; any other value selects the coach flow in handleDecode, tcpLogin
     * and the login receiver.
     */
    private int iscoach = 0;//表示是教练登录还是学员登录

    /*计时器*/
    private final CountDownTimer countDownTimer = new CountDownTimer(30 * 1000,
            1000) {
        @Override
        public void onTick(long arg0) {

        }

        @Override
        public void onFinish() {
            // The null check skips the retry dialog once onDestroy has cleared the dialog.
            if (mMissDialog != null) {
                showWrongDialog(CaptureActivity.this, "请重试！");
            }
        }
    };

    static {
        // Lets AppCompat image views load vector drawables from resources; it runs once when the
        // class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Redraws the scan frame overlay.
     */
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Keeps the screen on while scanning and paints the status bar black on Lollipop and later.
     */
    @Override
    protected void initView() {

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.BLACK);
        }

        // A missing extras bundle or a value of another type throws here; the exception is only
        // logged and the null check below supplies a default config.
        try {
            Bundle extras = getIntent().getExtras();
            config = (ZxingConfig) extras.get("zxingConfig");
        } catch (Exception e) {
            Log.i("config", e.toString());
        }
        if (config == null) {
            config = new ZxingConfig();
        }


        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_capture);


        previewView = (SurfaceView) findViewById(R.id.preview_view);
        previewView.setOnClickListener(this);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setZxingConfig(config);
        backIv = findViewById(R.id.backIv);
        backIv.setOnClickListener(this);

        flashLightIv = (AppCompatImageView) findViewById(R.id.flashLightIv);
        flashLightTv = (TextView) findViewById(R.id.flashLightTv);
        flashLightLayout = (LinearLayoutCompat) findViewById(R.id.flashLightLayout);
        flashLightLayout.setOnClickListener(this);
        albumLayout = (LinearLayoutCompat) findViewById(R.id.albumLayout);
        albumLayout.setOnClickListener(this);
        bottomLayout = findViewById(R.id.bottomLayout);
        text_tips_tv = (TextView) findViewById(R.id.text_tips_tv);

        // The flash toggle is shown only when the device reports the camera flash feature.
        if (isSupportCameraLedFlash(getPackageManager())) {
            flashLightLayout.setVisibility(View.VISIBLE);
        } else {
            flashLightLayout.setVisibility(View.GONE);
        }

        // Stays false until surfaceCreated fires, which decides how onResume opens the camera.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        // Beep and vibration on a successful decode follow the resolved config.
        beepManager.setPlayBeep(config.isPlayBeep());
        beepManager.setVibrate(config.isShake());


        /*初始化*/
        mWaitDialog = Utils.showWaitDialog(CaptureActivity.this);
        // Translucent untitled dialog reused by showWrongDialog for every error message.
        mMissDialog = new Dialog(this, R.style.Translucent_NoTitle);

        // A missing "iscoach" value defaults to 0, so the student flow is used.
        iscoach = IApp.getIntValue("yunautoUSP", "iscoach", 0);//获取是学员还是教练


        //注册发送消息广播
        sendHttpMsgMessageReceiver = new SendHttpMsgMessageReceiver();
        // Listener for "sendhttpmsg.action"; RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering to it, and onDestroy unregisters it.
        IntentFilter filter2 = new IntentFilter();
        filter2.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter2.addAction("sendhttpmsg.action");
        ContextCompat.registerReceiver(this, sendHttpMsgMessageReceiver, filter2, ContextCompat.RECEIVER_NOT_EXPORTED);

        //注册登录状态广播
        mr = new MessageReceiver();
        // Login results requested by tcpLogin arrive through this "login.action" receiver, which
        // is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("login.action");
        ContextCompat.registerReceiver(this, mr, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Saves the subject type before setting the tip; students with any kmtype other than 2 or 3
     * keep the layout's default text.
     */
    @Override
    protected void initData() throws Exception {

        kmType = getIntent().getIntExtra("kmtype", 0);
        //保存一下科目类型
        IApp.putIntValue("yunautoUSP", "studykm", kmType);

        if (iscoach == 0) {

            switch (kmType) {
                case 2:

                    text_tips_tv.setText("学员科目二扫码登录");

                    break;
                case 3:

                    text_tips_tv.setText("学员科目三扫码登录");

                    break;
                default:

                    break;
            }

        } else {

            text_tips_tv.setText("教练扫码登录");
        }


    }

    /**
     * Check if the device's camera has a Flashlight.
     *
     * @param packageManager the package manager to query, may be null
     * @return true if there is Flashlight, otherwise false.
     */
    public static boolean isSupportCameraLedFlash(PackageManager packageManager) {
        // Scans the system feature list for FEATURE_CAMERA_FLASH and returns false for a null
        // manager or a null list.
        if (packageManager != null) {
            FeatureInfo[] features = packageManager.getSystemAvailableFeatures();
            if (features != null) {
                for (FeatureInfo f : features) {
                    if (f != null && PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) { //判断设备是否支持闪光灯
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only flashState 8 shows the open icon with the "turn off" label; every other value shows the
     * closed icon with the "turn on" label.
     */
    public void switchFlashImg(int flashState) {

        if (flashState == 8) {
            flashLightIv.setImageResource(R.drawable.ic_open);
            flashLightTv.setText("关闭闪光灯");
        } else {
            flashLightIv.setImageResource(R.drawable.ic_close);
            flashLightTv.setText("打开闪光灯");
        }

    }

    /**
     * Example: a Base64 text that decodes to "X1_C1_JRB_1v" gives plate "X1", type "C1", kind
     * "JRB" and device "1v", stored as "63"; kind JRB is not "JRZ", so a student whose stored sub
     * is "C1" goes straight to tcpLogin.
     */
    public void handleDecode(Result rawResult) {
        // Resets the inactivity timer and gives beep or vibration feedback before the content is
        // checked.
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();

        // Whitespace is trimmed before the Base64 test, so leading or trailing blanks do not
        // reject a code.
        String str = rawResult.getText().trim();

        if (Utils.isBase64(str)) {
            String result = Utils.base64ToString(str);//解码
            if (!TextUtils.isEmpty(result)) {
                if (result.contains("_")) {  //判断是否是二维码 ，过滤非平台的二维码
                    String[] strings = result.split("_");
                    //根据二维码内容判断是否是有效的二维码
                    if (strings.length >= 4) {
                        // Fewer than four underscore fields rejects the code; fields beyond the
                        // fourth are read only for "JRZ" codes.
                        licensePlateNumber = strings[0];//车牌号，必传
                        cardType = strings[1]; //车辆培训类型（小车、大车等）
                        pvnum = strings[3]; //设备号（32进制）


                        //保存车牌号和设备号（设备号转为十进制）
                        IApp.putStringValue("yunautoUSP", "studyplantnum", licensePlateNumber);
                        // Radix 32 uses digits 0-9 and a-v. For example "10" is stored as "32" and
                        // "v" as "31". Any other device number makes the code invalid.
                        try {
                            // The plate is already stored at this point even when the device
                            // number fails to parse and the method returns.
                            IApp.putStringValue("yunautoUSP", "studydevnum", new BigInteger(pvnum, 32).toString(10));
                        } catch (NumberFormatException e) {
                            showWrongDialog(CaptureActivity.this, "二维码不正确！请扫描正确的二维码！");
                            return;
                        }


                        //获取一下学员的科目类型
                        String sub = IApp.getStringValue("yunautoUSP", "sub", "");


                        // The stored "sub" defaults to an empty string, which matches no non-empty
                        // training type.
                        if (iscoach == 0) {
                            /*********************************************学员登录*******************************************/

                            String reg = "^JRD?[BCDEHIKLNPTUVYZ]";//车型匹配正则表达式
                            // Pattern.matches needs the whole field to match, so "JRB", "JRDB" and
                            // "JRZ" pass while "JRA" or "JRBX" fail.
                            boolean isInvalidCode = true;//不符合正则表达式则是无效二维码
                            if (Pattern.matches(reg, strings[2])) {
                                isInvalidCode = false;

                            }
                            if (isInvalidCode) {
                                showWrongDialog(CaptureActivity.this, "二维码不正确！请扫描正确的二维码！");

                            } else {


                                /*******************************************二维码登录********************************************/
                                if (strings[2].equals("JRZ")) {

                                    // A "JRZ" code needs exactly seven fields: field 4 longitude,
                                    // field 5 latitude and field 6 creation time in epoch seconds.
                                    if (strings.length == 7) {
                                        //二维码生成时间需在10秒内
                                        long disTime = System.currentTimeMillis() / 1000 - Long.parseLong(strings[6]);
                                        // Age is counted in whole seconds, so a code made 11
                                        // seconds ago fails while a timestamp in the future gives
                                        // a negative age and passes.
                                        if (disTime <= 10) {
                                            //判断距离是否小于200米
                                            double carLa = Double.parseDouble(strings[5]);
                                            // Field 4 is longitude and field 5 latitude, so they
                                            // are read in the opposite order to their position.
                                            double carLo = Double.parseDouble(strings[4]);


                                            // The phone position comes from the stored "la" and
                                            // "lo" values, which default to 0 when absent.
                                            double phoneLa = IApp.getDoubleValue("yunautoUSP", "la", 0);
                                            double phoneLo = IApp.getDoubleValue("yunautoUSP", "lo", 0);

                                            // The result is compared with 200, the limit the
                                            // comment above gives in metres.
                                            double ss = Utils.getDistance(carLo, carLa, phoneLo, phoneLa);

                                            if (ss < 200) {

                                                // A match is an equal type, a "B2" vehicle for a
                                                // "B2从业" learner, or an "A2" vehicle for an "A2从业"
                                                // learner; "B2" against "A2" fails.
                                                if (cardType.equals(sub) || (cardType.equals("B2") && sub.equals("B2从业")) || (cardType.equals("A2") && sub.equals("A2从业"))) {

                                                    //跳转到获取位置和照片
                                                    Intent intent = new Intent(CaptureActivity.this, GetPicLocationActivity.class);
                                                    // Request code 101 returns to onActivityResult,
                                                    // which repeats the type check and then calls
                                                    // tcpLogin.
                                                    startActivityForResult(intent, 101);

                                                } else {

                                                    String str1 = "该车机培训类型与您的学车类型不匹配：车机培训类型：" + cardType + "。您的学车类型：" + sub + "。";
                                                    if (mMissDialog != null) {
                                                        showWrongDialog(CaptureActivity.this, str1);
                                                    }

                                                }
                                            } else {
                                                if (mMissDialog != null) {
                                                    showWrongDialog(CaptureActivity.this, "附近未发现车机！请重新扫码！");
                                                }
                                            }
                                        } else {


                                            if (mMissDialog != null) {
                                                showWrongDialog(CaptureActivity.this, "二维码已过期！请重新扫码！");
                                            }
                                        }
                                    } else {


                                        if (mMissDialog != null) {
                                            showWrongDialog(CaptureActivity.this, "二维码不正确！请扫描正确的二维码！");
                                        }
                                    }


                                    /*******************************************二维码登录  OVER********************************************/


                                } else {

                                    // Non-"JRZ" codes skip the age and distance checks and log in
                                    // directly after the same type rule.
                                    if (cardType.equals(sub) || (cardType.equals("B2") && sub.equals("B2从业")) || (cardType.equals("A2") && sub.equals("A2从业"))) {


                                        //tcp指令操作
                                        tcpLogin();

                                    } else {

                                        String str1 = "该车机培训类型与您的学车类型不匹配：车机培训类型：" + cardType + "。您的学车类型：" + sub + "。";
                                        if (mMissDialog != null) {
                                            showWrongDialog(CaptureActivity.this, str1);
                                        }

                                    }

                                }

                            }

                        } else {


                            /*********************************************教练登录**********************************************/
                            if (Utils.judgeSub(sub, cardType)) {
                                // Coaches are matched through Utils.judgeSub instead of the
                                // student rule and never reach the photo step.
                                tcpLogin();
                            } else {

                                String str1 = "该车机培训类型与您的培训类型不匹配：车机培训类型：" + cardType + "。您的培训类型：" + sub + "。";
                                if (mMissDialog != null) {
                                    showWrongDialog(CaptureActivity.this, str1);
                                }
                            }

                        }
                    } else {

                        // Reached when the decoded text has fewer than four underscore fields.
                        showWrongDialog(CaptureActivity.this, "二维码不正确！请扫描正确的二维码！");

                    }
                } else {

                    // Reached when the decoded text has no underscore at all.
                    showWrongDialog(CaptureActivity.this, "二维码不正确！请扫描正确的二维码！");

                }
            } else {
                if (mMissDialog != null) {
                    // Reached when the text passes the Base64 test but decodes to an empty string.
                    showWrongDialog(CaptureActivity.this, "二维码不正确！解码失败！请扫描正确的二维码！");
                }
            }
        } else {//不是base64编码
            if (mMissDialog != null) {
                showWrongDialog(CaptureActivity.this, "二维码不正确！请扫描正确的二维码！");
            }
        }
    }


    /**
     * Sends the student or coach login pair from ProtocolJT808 through the base class
     * socketManager, calling connectSocket first when no socket exists; the reply comes back as a
     * "login.action" broadcast.
     */
    private void tcpLogin() {

        if (iscoach == 0) {


            //向底层发送tcp登录
            if (socketManager != null) {
                socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGIN, ProtocolJT808.PROTOCAL_STUDENT_LOGIN);
            } else {
                //socket未创建时先进行连接
                connectSocket();

                socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGIN, ProtocolJT808.PROTOCAL_STUDENT_LOGIN);
            }

        } else {

            //向底层发送tcp登录
            if (socketManager != null) {
                socketManager.sendLoginOrLogoutMsg(ProtocolJT808.COACH_LOGIN, ProtocolJT808.PROTOCAL_COACH_LOGIN);
            } else {
                //socket未创建时先进行连接
                connectSocket();

                socketManager.sendLoginOrLogoutMsg(ProtocolJT808.COACH_LOGIN, ProtocolJT808.PROTOCAL_COACH_LOGIN);
            }
        }


        // A fresh wait dialog replaces the earlier one, and the 30-second timer bounds how long it
        // waits for the broadcast.
        mWaitDialog = Utils.showWaitDialog(CaptureActivity.this);
        mWaitDialog.show();
        countDownTimer.start();
    }


    /**
     * The context is cast to Activity, so only an Activity may be passed; the dialog cannot be
     * cancelled by Back or an outside touch, so OK is the only way out and it closes the scan
     * screen.
     */
    public void showWrongDialog(Context mContext, String content) {

        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View mAlert = inflater.inflate(
                R.layout.dialog_time_up_layout, null);
        TextView mText = (TextView) mAlert.findViewById(R.id.content);
        mText.setText(content);
        // Each call inflates a new layout into the same dialog, so a second error replaces the
        // text of the first.
        mMissDialog.setContentView(mAlert);
        mMissDialog.setCanceledOnTouchOutside(false);
        mMissDialog.setCancelable(false);
        mMissDialog.show();
        mAlert.findViewById(R.id.ok_button).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mMissDialog.dismiss();
                        finish();//退出此界面
                    }
                });
    }


    /**
     * A new CameraManager is built on each resume because onPause closed the previous driver;
     * handler is cleared so initCamera creates a new one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager(getApplication(), config);

        viewfinderView.setCameraManager(cameraManager);

        handler = null;

        surfaceHolder = previewView.getHolder();
        if (hasSurface) {
            // The surface already exists, so surfaceCreated() won't be
            // called; init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
        }

        // Preferences are reread on each resume and beepManager is closed again in onPause.
        beepManager.updatePrefs();

        inactivityTimer.onResume();

    }

    /**
     * Returns early when the camera is already open, so a surfaceCreated that follows onResume
     * does not open it twice; the handler is created only after openDriver succeeds.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                handler = new CaptureActivityHandler(this, cameraManager);
            }
        } catch (IOException ioe) {
            // An IO failure and any runtime failure are handled alike: they are logged and an
            // error dialog is shown.
            Log.w(TAG, ioe);
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            displayFrameworkBugMessageAndExit();
        }
    }

    /**
     * Both the OK button and cancelling the dialog are handed to a FinishListener for this
     * activity.
     */
    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("扫一扫");
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    /**
     * The decode handler is stopped and cleared before the camera driver closes, and the surface
     * callback is removed only if surfaceCreated has not fired yet.
     */
    @Override
    protected void onPause() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        cameraManager.closeDriver();
        if (!hasSurface) {
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    /**
     * Dismissing and nulling both dialogs here makes later null-guarded error paths skip showing
     * anything after destruction.
     */
    @Override
    protected void onDestroy() {
        //释放资源
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
        }
        if (mMissDialog != null) {
            mMissDialog.dismiss();
        }
        mWaitDialog = null;
        mMissDialog = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        inactivityTimer.shutdown();
        // Both receivers were registered in initView and are unregistered only here.
        unregisterReceiver(mr);
        unregisterReceiver(sendHttpMsgMessageReceiver);



        super.onDestroy();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation opens the camera; hasSurface stops a repeat call from reopening
        // it.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for surfaceCreated instead of opening the camera on a
        // missing surface.
        hasSurface = false;
    }

    @Override
    public void onClick(View v) {
        // The preview view is registered for clicks but matches none of the branches below.
        int id = v.getId();

        if (id == R.id.flashLightLayout) {
            // The current handler, which may be null before the camera opens, is passed along with
            // the flash toggle.
            cameraManager.switchFlashLight(handler);
        } else if (id == R.id.albumLayout) {
            //打开手机中的相册
            Intent innerIntent = new Intent();
            innerIntent.setAction(Intent.ACTION_PICK);
            innerIntent.setType("image/*");
            // Request code 10 marks a gallery pick handled in onActivityResult.
            this.startActivityForResult(innerIntent, 10);

        } else if (id == R.id.backIv) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For a picked image the path is resolved and DecodeImgThread.run() is called directly;
        // both callbacks show the same rescan toast, so no login follows from a gallery image.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            String photo_path = ImageUtil.getImageAbsolutePath(this, data.getData());

            new DecodeImgThread(photo_path, new DecodeImgCallback() {
                @Override
                public void onImageDecodeSuccess(Result result) {
                    Toast.makeText(CaptureActivity.this,
                            "二维码不正确，请重新扫描", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onImageDecodeFailed() {
                    Toast.makeText(CaptureActivity.this,
                            "二维码不正确，请重新扫描", Toast.LENGTH_SHORT).show();
                }


            }).run();


        }else if(requestCode==101&&resultCode==RESULT_OK){//获取位置和照片完成返回至此

            //获取一下学员的科目类型
            String sub = IApp.getStringValue("yunautoUSP", "sub", "");

            // cardType still holds the value set by handleDecode before GetPicLocationActivity
            // opened, so the same type rule is applied again before the TCP login; only the
            // student flow reaches this path.
            if (iscoach == 0) {
                if (cardType.equals(sub) || (cardType.equals("B2") && sub.equals("B2从业")) || (cardType.equals("A2") && sub.equals("A2从业"))) {

                    //tcp指令操作
                    tcpLogin();

                } else {

                    String str1 = "该车机培训类型与您的学车类型不匹配：车机培训类型：" + cardType + "。您的学车类型：" + sub + "。";
                    if (mMissDialog != null) {
                        showWrongDialog(CaptureActivity.this, str1);
                    }

                }
            }




        }
    }

    /*******================================广播接收器*************/
    public class MessageReceiver extends BroadcastReceiver {
        /**
         * Any "login.action" first dismisses the wait dialog and cancels the countdown, then reads
         * a result byte whose meaning depends on iscoach.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("login.action")) {

                //登录状态
                if (mWaitDialog != null) {
                    mWaitDialog.dismiss();
                }
                //取消倒计时
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }


                if (iscoach == 0) {

                    // A missing "result" extra defaults to 0x01, so it is treated as a successful
                    // login and the screen closes.
                    byte result = intent.getByteExtra("result", (byte) 0x01);


                    // 0x01 closes the screen, 0x02 to 0x05 show an error whose OK also closes it,
                    // and any other value leaves the scanner open with the wait dialog already
                    // gone.
                    switch (result) {
                        case 0x01://登入成功

                            //结束当前页面
                            finish();


                            break;
                        case 0x02://网络异常

                            if (mMissDialog != null) {
                                showWrongDialog(CaptureActivity.this, "网络异常或车机不在线！请重新扫码登录！");
                            }

                            break;
                        case 0x03:
                            //教练未登录

                            if (mMissDialog != null) {
                                showWrongDialog(CaptureActivity.this, "教练未登录！请在车机登录教练后，再重新扫码登录！");
                            }

                            break;
                        case 0x04:
                            //当前学员已在其他设备登录

                            if (mMissDialog != null) {
                                showWrongDialog(CaptureActivity.this, "当前学员已在其他设备登录！");
                            }

                            break;
                        case 0x05:
                            //当前设备已经登录其他学员
                            if (mMissDialog != null) {
                                showWrongDialog(CaptureActivity.this, "当前设备已经登录其他学员！");
                            }
                            break;
                        default:
                            break;
                    }


                } else {

                    // Same 0x01 default as the student branch, but codes 0x03 to 0x05 carry
                    // coach-specific meanings.
                    byte result = intent.getByteExtra("result", (byte) 0x01);

                    switch (result) {
                        case 0x01://登入成功

                            //结束当前页面
                            finish();


                            break;
                        case 0x02://网络异常

                            if (mMissDialog != null) {
                                showWrongDialog(CaptureActivity.this, "网络异常或车机不在线！请重新扫码登录！");
                            }

                            break;
                        case 0x03://车辆已登录学员

                            if (mMissDialog != null) {
                                showWrongDialog(CaptureActivity.this, "当前车辆已登录学员！请更换其他车辆！");
                            }

                            break;
                        case 0x04://当前教练已登录其他设备

                            if (mMissDialog != null) {
                                showWrongDialog(CaptureActivity.this, "当前教练已在其他设备登录！");
                            }


                            break;

                        case 0x05://设备已登入教练
                            if (mMissDialog != null) {
                                showWrongDialog(CaptureActivity.this, "当前设备已经登录其他教练！");
                            }

                            break;
                        default:
                            break;
                    }


                }




            }

        }

    }


    private class SendHttpMsgMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }

    }


}
