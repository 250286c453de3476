/*
 * Shows a front-camera preview, gives the student 180 seconds to take a face photo, and uploads it
 * as a cropped, rotated 240x240 JPEG in Base64 form. The upload also carries the subject, the
 * study time and the student id. The server reply decides whether the page closes with a result,
 * stays open for another try, or shows an error or exit dialog. Several exit paths share one
 * teardown: countdown expiry, a logout broadcast, a phone call, screen-off and the app going to
 * the background. Each one stops the service, closes the camera, finishes question pages and
 * finishes this page. The camera is opened only after onStart posts a delayed message, and
 * serviceIntent is created in initView, so initView must run before onStart and onResume.
 */
package com.p244860950.yqz.subjectlogic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.CrashHandlers;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.myapp.view.CameraProvider;
import com.p244860950.yqz.R;
import com.p244860950.yqz.xy808.ProtocolJT808;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//获取学员人脸图像Activity
public class GetPicActivity extends BaseActivity {

    /**
     * A single worker thread, used only to wait 300 ms before asking the main-thread handler to
     * set up the camera; it is shut down in onDestroy.
     */
    private final ExecutorService scheduledThreadPool = Executors.newFixedThreadPool(1);

    /**
     * Null means no camera is held; openCamera returns early when this is set, so at most one
     * camera is open at a time.
     */
    private Camera camera=null;
    private SurfaceHolder surfaceHolder;
    private Button gp_getpic;
    private ImageView gp_pic;
    private MediaPlayer mMediaPlayer;
    /**
     * Written by the picture callback just before saveStudy runs, and read by saveStudy as the
     * imgstr parameter.
     */
    private String imgBase64;
    private SurfaceView surfaceView;
    private Dialog wait;
    /**
     * Used only as a 640:480 ratio to derive the preview height from the screen width in
     * setSurfaceSize.
     */
    private final int Preview_Picture_Width=640;
    private final int Preview_Picture_Height=480;
    private SurfaceHolder.Callback surfaceCallback;
    /**
     * Read from the kmtime extra, with 0 if it is absent. It is sent as-is under "time" and
     * divided by 60 with integer division under "timemini", so 150 gives 2.
     */
    private int kmTime;
    /**
     * Comes from the questions_type extra, or -1 when it is absent. Only 0 (km1 keys) and 1 (km4
     * keys) pick a student id or store flags; any other value sends no xsid and stores nothing.
     */
    public int questionType;
    /**
     * Epoch milliseconds taken once in initView, so every upload from this page instance sends the
     * same localtime.
     */
    private String localtime;
    private TextView daojishi_tv;
    private DaojishiMessageReceiver daojishiMessageReceiver;


    /**
     * One intent is reused for every start and stop of MyService; its pause and isStudyPause
     * extras are overwritten before each start.
     */
    private Intent serviceIntent;

    private boolean isCurrentRunningForeground;

    @Override
    public void initView() throws Exception {

        // API 19 is the first level that has the translucent status-bar flag.
        if (Build.VERSION.SDK_INT >= 19) {//KITKAT
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.get_pic_activity);
        //初始化全局异常类
        CrashHandlers.getInstance().init(this);

        AudioManager man=(AudioManager)getSystemService(Context.AUDIO_SERVICE);

        int maxVolume = man.getStreamMaxVolume ( AudioManager.STREAM_MUSIC );
        man.getStreamVolume ( AudioManager.STREAM_MUSIC );
        // Sets music volume to 45% of its maximum with no UI; for a maximum of 15 the cast
        // truncates 6.75 to 6.
        man.setStreamVolume ( AudioManager.STREAM_MUSIC, (int)(maxVolume * 0.45), 0 );
    //播放声音提示
        mMediaPlayer = MediaPlayer.create(this, R.raw.picsound);
        mMediaPlayer.start();

        gp_getpic= findViewById(R.id.gp_getpic);

        daojishi_tv = findViewById(R.id.daojishi_tv);

        serviceIntent = new Intent(this,MyService.class);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Watches call state so that a ringing or answered call tears the page down; onDestroy
            // removes it with LISTEN_NONE.
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // Taken once per page instance, before any photo is taken.
        localtime = String.valueOf(new Date().getTime());
        //获取题目类型 km1 还是 km4
        questionType = getIntent().getIntExtra("questions_type", -1);

        // 锁屏
        mScreenReceiver = new ScreenBroadcastReceiver();
        // Registers the screen receiver and sets mScreenReceiverRegistered, so the first onStart
        // will not register it a second time; it then reports the current screen state to the
        // listener if one is set.
        begin(mScreenStateListener);
    }
    @Override
    public void initData() throws Exception {
        kmTime = getIntent().getIntExtra("kmtime",0);
        // When true, a successful upload (flag 1) also sends the getpicsuccess.action broadcast.
        ispicfirst = getIntent().getBooleanExtra("ispicfirst",false);

        // The timer object is built by the field initializer; starting it here begins the
        // 180-second limit that onTick shows on screen.
        countDownTimerGP.start();

        //下课广播接收者
        daojishiMessageReceiver = new DaojishiMessageReceiver();
        IntentFilter intentFilterdaojua = new IntentFilter();
        // The receiver is registered once here with priority 1000 and unregistered in onDestroy,
        // so onDestroy relies on initData having run.
        intentFilterdaojua.setPriority(1000);
        intentFilterdaojua.addAction("student_getpic_logout.action");
        registerReceiver(daojishiMessageReceiver, intentFilterdaojua);

        // A 30-second timer that does nothing per tick; if it is started, its finish shows the
        // network-error dialog with isFinish false, whose button sends logout and then closes the
        // page.
        countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                showSocketNoConnectDialog(GetPicActivity.this, "网络异常！", "重试", false);
            }
        };
    }


    //第一次打开和切到前台都走这个方法
    @Override
    protected void onResume() {

        // onStart sends the same extras, so on first launch the service start request goes out
        // twice with identical values.
        serviceIntent.putExtra("pause",true);
        serviceIntent.putExtra("isStudyPause",false);
        startMyService(serviceIntent);


        super.onResume();
        // 打开屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // 关闭屏幕常亮
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void onDestroy() {

        // Releases the camera before the player and timers, so the device is freed even if a later
        // step throws.
        closeCamera();

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Nulling the reference here keeps the timer from being restarted, since onStart only
        // restarts when this field is null and stoppedTimerGP is set.
        if(countDownTimerGP != null){
            countDownTimerGP.cancel();
            countDownTimerGP = null;
        }
        // The wait dialog is dismissed and cleared only while it is showing; a hidden one keeps
        // its reference.
        if (wait != null) {
            if (wait.isShowing()) {
                wait.dismiss();
                wait = null;
            }
        }
        unregisterReceiver(daojishiMessageReceiver);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Stops the worker thread after any delayed camera request it is running has finished.
        scheduledThreadPool.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes Back on both down and up events and returns true, so Back can never close this
        // page; it leaves only by finish in the result or teardown paths.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                event.getRepeatCount();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Re-registers the screen receiver after onStop removed it; the flag keeps the first
        // onStart from registering it again after initView's begin did so.
        if (mScreenReceiver != null && !mScreenReceiverRegistered) {
            registerListener();
        }
        // CountDownTimer.start counts from the full duration again, so coming back from onStop
        // gives a fresh 180 seconds rather than the time that was left.
        if (countDownTimerGP == null && stoppedTimerGP != null) {
            countDownTimerGP = stoppedTimerGP;
            countDownTimerGP.start();
        }

        serviceIntent.putExtra("pause",true);
        serviceIntent.putExtra("isStudyPause",false);
        startMyService(serviceIntent);
        // The 300 ms wait runs off the main thread, and the message is delivered to mhandler,
        // which runs initCamera on the main thread.
        scheduledThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                SystemClock.sleep(300);
                mhandler.sendEmptyMessage(26248);
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();

        // When the app as a whole has left the foreground, the session ends: question pages are
        // finished, the service is stopped and this page finishes.
        if(!IApp.getInstance().isForeground){
            //进入到后台
            Log.d("yunauto"
                    ,">>>>>>>>>>>>>>>>>>>切到后台 activity process");

            // After a removal the index steps back so the element that moved into the gap is
            // checked; for [A, Q, B], removing Q at 1 sets i to 0, and the loop then checks B at
            // 1.
            for(int i=0;i<IApp.getInstance().activityList.size();i++){
                Activity activity = IApp.getInstance().activityList.get(i) ;
                if(activity!=null){
                    if(activity.getClass()==ChaptersAnsweringQuestionActivity.class
                            || activity.getClass()==RandomPracticeActivity.class
                                ||  activity.getClass()==StudentTestActivity.class){
                        activity.finish();
                        IApp.getInstance().activityList.remove(activity);
                        i--;
                    }
                }
            }

            stopService(serviceIntent);
            finish();
        }

        // Runs on every stop, not only on backgrounding; the next onStart reopens the camera
        // through the handler, initCamera and surfaceCreated.
        closeCamera();

        // The running timer is parked in stoppedTimerGP so onStart can restart it; the null check
        // covers a timer already cleared by onDestroy.
        if(countDownTimerGP != null){
            countDownTimerGP.cancel();
            stoppedTimerGP = countDownTimerGP;
            countDownTimerGP = null;
        }
        // Pairs with the registerListener call made from begin in initView or from onStart.
        unregisterListener();
    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage can touch views.
     */
    private final Handler mhandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Only the message code posted from onStart is handled; other codes are ignored.
            if (msg.what==26248) {
                //触发初始化
                if (CameraProvider.hasFrontFacingCamera()) {
                    if ( CameraProvider.isCameraCanUseFRONT()) {
                        initCamera();
                    } else {
                        errorDialog(GetPicActivity.this,getString(R.string.gp_error)+"你可能没有给予摄像头权限，"+getString(R.string.gp_tip2));
                    }
                } else {
                    errorDialog(GetPicActivity.this,getString(R.string.gp_error1)+"你可能没有给予摄像头权限，"+getString(R.string.gp_tip2));
                }
            }
        }
    };
    /**
     * 初始化摄像头
     */
    private void initCamera() {
        // The views are looked up again each time onStart triggers setup, since this runs on every
        // start.
        gp_pic= findViewById(R.id.gp_pic);
        surfaceView = (SurfaceView) findViewById(R.id.gp_surface);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置缓存模式
        // The camera's lifetime follows the surface: it opens when the surface exists and closes
        // when it goes away.
        surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                openCamera();
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                closeCamera();
            }
        };
        surfaceHolder.addCallback(surfaceCallback);
        // setSurfaceView控件大小
        setSurfaceSize();
        // Each tap disables the button and shows the wait dialog. The button is enabled again only
        // by the upload callback, the upload's exception path, a takePicture failure or the error
        // dialog's OK button.
        gp_getpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gp_getpic.setClickable(false);//防止点击两次
                wait = Utils.showWaitDialog(GetPicActivity.this);
                wait.show();
                //拍照
                takePic();
            }
        });

    }
    /**
     * 设置surfaceView控件大小
     */
    private void setSurfaceSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;//控件的宽
        // With a 90-degree preview, height is width scaled by 640/480; a 1080-pixel-wide screen
        // gives 1080*640/480 = 1440.
        int height = (int)((width*Preview_Picture_Width)/(float)Preview_Picture_Height);
        // The same layout is applied to the preview and the image view so the two overlap exactly.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,height, Gravity.LEFT);
        surfaceView.setLayoutParams(params);
        gp_pic.setLayoutParams(params);

    }

    /**
     * 初始化照相机
     */
    @SuppressLint("NewApi")
    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Opens camera id 1. If that throws, closeCamera clears the camera, holder and
            // callback references and the method gives up without a preview.
            camera = Camera.open(1);
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
            e.printStackTrace();
            closeCamera();
            return;
        }

        // 获取摄像头参数
        Camera.Parameters parameters = camera.getParameters();

        //设置预览大小
        Camera.Size size = Utils.getOptimalPreviewSize(parameters.getSupportedPreviewSizes()
                , surfaceView.getHeight(), surfaceView.getWidth());
        parameters.setPreviewSize(size.width, size.height);
        parameters.setPictureFormat(PixelFormat.JPEG);
        Camera.Size optimalPictureSize = Utils.getOptimalPreviewSize(parameters.getSupportedPictureSizes()
                , surfaceView.getHeight(), surfaceView.getWidth());
        int w = optimalPictureSize.width;
        int h = optimalPictureSize.height;
        // Raw parameter that sets the quality of the JPEG that takePicture delivers.
        parameters.set("jpeg-quality", 80);
        parameters.setPictureSize(w, h);
        camera.setParameters(parameters);

        // The display orientation only turns the on-screen preview, not the JPEG bytes, which is
        // why the picture callback rotates the image itself.
        camera.setDisplayOrientation(90);

        try {
            // If attaching the surface fails, the exception is printed and no preview is started.
            camera.setPreviewDisplay(surfaceHolder);
            // 开始预览
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 关闭照相机
     */
    private void closeCamera() {
        // The preview is stopped before release, and the field is nulled so that openCamera can
        // open the camera again later.
        if (null != camera) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (surfaceHolder != null) {
            surfaceHolder = null;
        }
        if (surfaceCallback != null) {
            surfaceCallback = null;
        }
    }

    /**
     * 拍摄照片
     */
    @SuppressLint("NewApi")
    private void takePic() {
        try {
            // Only the JPEG callback is supplied. Any exception, including a NullPointerException
            // when the camera is already closed, closes the wait dialog and enables the button
            // again.
            camera.takePicture(null, null,mPicture);
        } catch (Exception e) {
            e.printStackTrace();
            wait.dismiss();
            gp_getpic.setClickable(true);
        }
    }

    private final Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap bitmap, bm = null, bitmap1, bm1 = null, bitmap2;// 创建Bitmap对象
            Matrix matrix = new Matrix();
            // A 270-degree turn undoes the sensor orientation of the JPEG data, which the
            // 90-degree preview rotation does not touch.
            int rotation = 270;
            matrix.postRotate(rotation);
            try {
                // takePicture stops the preview, so it is restarted first to keep the live view
                // running while the image is processed.
                camera.startPreview();
                bm = BitmapFactory.decodeByteArray(data, 0,
                        data.length);

                //裁剪bitmap
                bm1 = Utils.ImageCrop(bm);
                // The cropped image is rotated with filtering; the result is then squeezed to
                // 240x240 whatever its aspect ratio.
                bitmap1 = Bitmap.createBitmap(bm1, 0, 0,
                        bm1.getWidth(), bm1.getHeight(), matrix, true);

                bitmap2 = Bitmap.createScaledBitmap(bitmap1,240, 240, true);
                bitmap = bitmap2;
                // The initial capacity of 240*240*4 = 230400 bytes is only a sizing hint; the
                // stream grows if the JPEG is larger.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight() * 4);
                // 将图片压缩得到他的二进制流
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] photo = baos.toByteArray();
                baos.flush();
                baos.close();
                // Base64.DEFAULT inserts line breaks every 76 characters, and this is the form
                // stored in imgBase64 and uploaded.
                imgBase64 = Base64.encodeToString(photo, Base64.DEFAULT);// 二进制转base64字符串
                // saveStudy reads only imgBase64, so the bitmaps can be recycled right after it is
                // called.
                saveStudy();//保存学员人脸
                bitmap.recycle();
                bitmap1.recycle();
                bm1.recycle();
                bm.recycle();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the photo with subject, time and student id, then maps the reply to messages, stored
     * flags and page results.
     */
    private void saveStudy() {
        try {
            DataObject params = new DataObject();
            HttpURLConnectionParam http = HttpURLConnectionParam.getInstance();
            // 被获取的人脸图片的学生 和 被获取的登录车型
            params.put("km", IApp.getIntValue("yunautoUSP", "kmid", 0));
            params.put("imgstr", imgBase64);
            params.put("localtime", localtime);

            params.put("time", kmTime);
            params.put("timemini", kmTime/60);

            // The student id key is picked by subject; any other questionType leaves xsid out of
            // the request.
            if(questionType == 0){
                params.put("xsid", IApp.getStringValue("yunautoUSP", "xskm_1", ""));
            }else if(questionType == 1){
                params.put("xsid", IApp.getStringValue("yunautoUSP", "xskm_4", ""));
            }

            // The callback gets a DataObject that carries either a client-side serverError code or
            // the server's isok, flag and msg fields.
            http.doRequest(this, "CybeNor", "uploadstuImg", params, new AppCallback() {
                @Override
                public void callBack(DataObject dataObject) throws Exception {

                    // The button and wait dialog are restored before the reply is examined, so
                    // every branch below leaves the page ready for a retake unless it finishes.
                    gp_getpic.setClickable(true);
                    wait.dismiss();
                    // serverError codes -10, -20 and -30 each show their own network message; any
                    // other value means a reply arrived and isok is checked.
                    int serverError = dataObject.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        // isok -1 and any value other than 0 or 1 show fixed error messages, 0
                        // shows the server's msg, and only 1 goes on to the time and result
                        // checks.
                        int isok = dataObject.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String smsg = dataObject.getString("msg");
                            showToast(smsg);
                        } else if (isok == 1) {
                            // datenow is taken as epoch seconds and multiplied by 1000 for Date,
                            // so 3600 becomes 3,600,000 ms; the HH:mm:ss text uses the device's
                            // default time zone.
                            long datab = Long.valueOf(dataObject.getString("datenow"));
                            Date date2 = new Date(datab * 1000L);
                            String format2 = new SimpleDateFormat("HH:mm:ss").format(date2);

                            // Server time inside the window stores 0 for the subject's study-time
                            // flag, and time outside it stores 1.
                            if(Utils.isInTime("05:00-22:00",format2)){
                                //服务器时间在允许学习的时间范围内
                                if(questionType == 0){
                                    IApp.putIntValue("yunautoUSP","isstudytime_km1",0);
                                }else if(questionType == 1){
                                    IApp.putIntValue("yunautoUSP","isstudytime_km4",0);
                                }
                            }else{
                                //服务器时间不在允许学习的时间范围内
                                if(questionType == 0){
                                    IApp.putIntValue("yunautoUSP","isstudytime_km1",1);
                                }else if(questionType == 1){
                                    IApp.putIntValue("yunautoUSP","isstudytime_km4",1);
                                }

                                // finish() does not return from this method, so the method returns
                                // right after it and the isfull handling below is skipped when the
                                // page is closed for being outside the allowed hours.
                                serviceIntent.putExtra("pause", true);
                                serviceIntent.putExtra("isStudyPause", false);
                                startMyService(serviceIntent);

                                // close_page is true in this path and in the full-day path, and
                                // false only after a flag 1 success.
                                Intent pageBackIntent = new Intent();
                                pageBackIntent.putExtra("close_page",true);
                                setResult(Activity.RESULT_OK, pageBackIntent);
                                finish();
                                return;
                            }

                            // The full-day value from the server is stored per subject before it
                            // is checked; 1 shows a dialog whose OK resumes the service and closes
                            // the page with close_page true.
                            int isfullday = dataObject.getInt("isfull");
                            if(questionType == 0){
                                IApp.putIntValue("yunautoUSP", "alltimefullkm1", isfullday);
                            }else if(questionType == 1){
                                IApp.putIntValue("yunautoUSP", "alltimefullkm4", isfullday);
                            }

                            if(isfullday == 1){
                                String msg = dataObject.getString("isfullmsg");
                                Utils.showCommonDialog(GetPicActivity.this, msg, "我知道了",new Utils.OnCommonDialogDialogClick(){
                                    @Override
                                    public void dialogInnerSure() {
                                        serviceIntent.putExtra("pause", true);
                                        serviceIntent.putExtra("isStudyPause", false);
                                        startMyService(serviceIntent);
                                        Intent pageBackIntent = new Intent();
                                        pageBackIntent.putExtra("close_page",true);
                                        setResult(Activity.RESULT_OK, pageBackIntent);
                                        finish();
                                    }
                                });
                            }else{

                                // A reply without a flag field shows the server-error dialog, and
                                // the page stays open.
                                if (dataObject.containsKey("flag")) {
                                    int flag = dataObject.getInt("flag");
                                    // flag 1 is the only path that restarts the service with pause
                                    // false, and the only one that returns close_page false.
                                    if (flag == 1) {
                                        if(ispicfirst){
                                            //登录时 第一次刷脸成功
                                            Intent intent = new Intent();
                                            intent.setAction("getpicsuccess.action");
                                            sendBroadcast(intent);
                                        }
                                        serviceIntent.putExtra("pause", false);
                                        serviceIntent.putExtra("isStudyPause", false);
                                        startMyService(serviceIntent);

                                        showToast(dataObject.getString("msg"));
                                        Intent pageBackIntent = new Intent();
                                        pageBackIntent.putExtra("close_page",false);
                                        setResult(Activity.RESULT_OK, pageBackIntent);
                                        finish();

                                    } else if (flag == 2) {
                                        showToastLong(dataObject.getString("msg"));
                                    } else if (flag == 3) {
                                        if (dataObject.containsKey("msg")) {
                                            showToastLong(dataObject.getString("msg"));
                                        } else {
                                            errorDialog(GetPicActivity.this,getString(R.string.data_error)+getString(R.string.gp_tip2));
                                        }
                                    } else if (flag == 4) {
                                        if (dataObject.containsKey("msg")) {
                                            showToastLong(dataObject.getString("msg"));
                                        } else {
                                            errorDialog(GetPicActivity.this,getString(R.string.data_error)+getString(R.string.gp_tip2));
                                        }
                                    } else if (flag == 5) {

                                    } else if (flag == 6) {
                                        // flag 6 shows the dialog with isFinish true, whose button
                                        // only closes this page.
                                        showSocketNoConnectDialog(GetPicActivity.this,"网络不好，请重新开始学习！","我知道了",true);
                                    }else if (flag == 7) {//验签失败
                                        // flags 7 and 8 both broadcast validationtime.action with
                                        // validationtimefail true and then show the exit dialog,
                                        // using the server's msg when present.
                                        intentvalication.putExtra("validationtimefail",true);
                                        sendBroadcast(intentvalication);
                                        if (dataObject.containsKey("msg")) {
                                            showExitDialog(GetPicActivity.this,dataObject.getString("msg"));
                                        } else {
                                            showExitDialog(GetPicActivity.this,"验签失败！请退出重新学习！");
                                        }
                                    }else if (flag == 8) {//手机时间不准
                                        intentvalication.putExtra("validationtimefail",true);
                                        sendBroadcast(intentvalication);
                                        if (dataObject.containsKey("msg")) {
                                            showExitDialog(GetPicActivity.this,dataObject.getString("msg"));
                                        } else {
                                            showExitDialog(GetPicActivity.this,"手机时间不准，请退出学习后核对系统时间！");
                                        }
                                    }else {
                                        showToastLong(dataObject.getString("msg"));
                                    }
                                } else {
                                    errorDialog(GetPicActivity.this,getString(R.string.serverErrorR1)+getString(R.string.gp_tip2));
                                }
                            }
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                }

            });
        } catch (Exception e) {
            gp_getpic.setClickable(true);
            e.printStackTrace();
        }
    }

    /**
     * Built when the activity is constructed, with a 180-second limit and a 1-second tick;
     * initData starts it, and onStop and onStart park and restart it.
     */
    private CountDownTimer countDownTimerGP = new CountDownTimer(180000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, truncated, so 179,500 ms shows 179.
            long day =millisUntilFinished / 1000 ;
            daojishi_tv.setText("请在" +day+ "秒内完成拍照");
        }

        @Override
        public void onFinish() {
            daojishi_tv.setText(getString(R.string.countdown)+"00:00");

            // On expiry the service is stopped and the camera closed before logout is sent and the
            // pages are closed.
            stopService(serviceIntent);

            closeCamera();

            //通知socket需下课
            if (socketManager != null) {
                socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
            } else {
                connectSocket();
                socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
            }

            for(int i=0;i<IApp.getInstance().activityList.size();i++){
                Activity activity = IApp.getInstance().activityList.get(i) ;
                if(activity!=null){
                    if(activity.getClass()==ChaptersAnsweringQuestionActivity.class
                            || activity.getClass()==RandomPracticeActivity.class
                            ||  activity.getClass()==StudentTestActivity.class){
                        activity.finish();
                        IApp.getInstance().activityList.remove(activity);
                        i--;
                    }
                }
            }

            finish();
        }

    };
    public CountDownTimer countDownTimer;
    /**
     * Holds the timer that onStop cancelled, so onStart can restart that same object.
     */
    private CountDownTimer stoppedTimerGP;
    /**
     * Listens for student_getpic_logout.action and tears the page down only when the byte extra
     * state is 2; a missing extra reads as 1 and is ignored.
     */
    public class DaojishiMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("student_getpic_logout.action")) {
                byte state = intent.getByteExtra("state", (byte) 1);
                if (state == 2) {
                    if (wait != null) {
                        if (wait.isShowing()) {
                            wait.dismiss();
                        }
                    }

                    stopService(serviceIntent);

                    closeCamera();

                    for(int i=0;i<IApp.getInstance().activityList.size();i++){
                        Activity activity = IApp.getInstance().activityList.get(i) ;
                        if(activity!=null){
                            if(activity.getClass()==ChaptersAnsweringQuestionActivity.class
                                    || activity.getClass()==RandomPracticeActivity.class
                                    ||  activity.getClass()==StudentTestActivity.class){
                                activity.finish();
                                IApp.getInstance().activityList.remove(activity);
                                i--;
                            }
                        }
                    }

                    finish();
                }
            }
        }
    }

    private boolean ispicfirst = false;

    /**
     * One shared intent; the validationtimefail extra is set again before each broadcast.
     */
    private final Intent intentvalication = new Intent("validationtime.action");


    /**
     * Ringing and off-hook get the same teardown as countdown expiry, without sending a socket
     * logout; idle does nothing.
     */
    PhoneStateListener callStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:// 电话等待接听

                    stopService(serviceIntent);
                    closeCamera();

                    for(int i=0;i<IApp.getInstance().activityList.size();i++){
                        Activity activity = IApp.getInstance().activityList.get(i) ;
                        if(activity!=null){
                            if(activity.getClass()==ChaptersAnsweringQuestionActivity.class
                                    || activity.getClass()==RandomPracticeActivity.class
                                    ||  activity.getClass()==StudentTestActivity.class){
                                activity.finish();
                                IApp.getInstance().activityList.remove(activity);
                                i--;
                            }
                        }
                    }

                    finish();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:// 电话接听
                    stopService(serviceIntent);

                    closeCamera();

                    for(int i=0;i<IApp.getInstance().activityList.size();i++){
                        Activity activity = IApp.getInstance().activityList.get(i) ;
                        if(activity!=null){
                            if(activity.getClass()==ChaptersAnsweringQuestionActivity.class
                                    || activity.getClass()==RandomPracticeActivity.class
                                    ||  activity.getClass()==StudentTestActivity.class){
                                activity.finish();
                                IApp.getInstance().activityList.remove(activity);
                                i--;
                            }
                        }
                    }

                    finish();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:// 电话挂断或无任何电话
                    // 无电话
                    break;
            }
        }
    };
    /**
     * Shows a dialog that cannot be cancelled, with fixed text. OK calls the listener and then
     * cancels it, so listener must be non-null and context must be an Activity.
     */
    public void showTipsDialog(Context context,final OnTimeFullListener listener) {
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        View view = ((Activity) context).getLayoutInflater().inflate(
                R.layout.dialog_time_up_layout, null);
        ((TextView) view.findViewById(R.id.content))
                .setText(R.string.stipulate);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        view.findViewById(R.id.ok_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSureBtn();
                        dialog.cancel();
                    }
                });
    }

    interface OnTimeFullListener {
        void onSureBtn();
    }
    //网络断开提示对话框
    public void showSocketNoConnectDialog(Context context, String msgContent, String okName, boolean isFinish) {
        final boolean finish = isFinish;
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        View view = ((Activity) context).getLayoutInflater().inflate(
                R.layout.dialog_time_up_layout, null);
        ((TextView) view.findViewById(R.id.content))
                .setText(msgContent);
        ((TextView) view.findViewById(R.id.ok_button)).setText(okName);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // The dialog is built every time but shown only while this activity is reported running;
        // the button listener is still attached either way.
        if(Utils.isActivityRunning(GetPicActivity.this,GetPicActivity.class.getName())){
            dialog.show();
        }
        view.findViewById(R.id.ok_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isFinish true only closes this page. Otherwise a student logout is sent
                        // first, connecting when socketManager is null, and then the page closes.
                        if (finish) {//退出
                            dialog.cancel();

                            finish();

                        } else {//重试
                            if (socketManager != null) {
                                socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                            } else {
                                connectSocket();
                                socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                            }

                            dialog.cancel();
                            finish();
                        }
                    }
                });
    }

    /**
     * 退出对话框
     */
    public void showExitDialog(Context context, String msgContent) {
        // Its OK button closes the camera, finishes question pages, stops the service and finishes
        // this page; the dialog cannot be dismissed any other way.
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        View view = ((Activity) context).getLayoutInflater().inflate(
                R.layout.dialog_time_up_layout, null);
        ((TextView) view.findViewById(R.id.content))
                .setText(msgContent);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        view.findViewById(R.id.ok_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        closeCamera();

                        for(int i=0;i<IApp.getInstance().activityList.size();i++){
                            Activity activity = IApp.getInstance().activityList.get(i) ;
                            if(activity!=null){
                                if(activity.getClass()==ChaptersAnsweringQuestionActivity.class
                                        || activity.getClass()==RandomPracticeActivity.class
                                        ||  activity.getClass()==StudentTestActivity.class){
                                    activity.finish();
                                    IApp.getInstance().activityList.remove(activity);
                                    i--;
                                }
                            }
                        }
                        stopService(serviceIntent);

                        dialog.dismiss();

                        finish();
                    }
                });
    }

    /**
     * 人脸识别错误对话框
     */
    private void errorDialog(Context context, String log) {

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window is sized to 80% of screen width (864 px on a
        // 1080-px screen) and given the custom layout.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        double a = 0.8;//自己调控就可以啦，不然弹出框会占满屏幕
        double v = getWindowManager().getDefaultDisplay().getWidth() * a;//控制宽度
        int width = (int) v;
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.show_face_error_dialog);

        //设置日志文本
        TextView errorLog = window.findViewById(R.id.fe_log);
        errorLog.setText(log);

        dialog.setCancelable(false);
        View ok = dialog.getWindow().findViewById(R.id.fe_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the error only re-enables the capture button; the page stays open.
                dialog.dismiss();
                gp_getpic.setClickable(true);
            }
        });
    }
    private void startMyService(Intent intent) {
        // On API 26 and above the service is started as a foreground service, which the platform
        // requires to call startForeground soon after it starts.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /*屏幕状态改变时触发如按下Power键*/
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) { //开屏
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { //锁屏
                stopService(serviceIntent);
                closeCamera();

                for(int i=0;i<IApp.getInstance().activityList.size();i++){
                    Activity activity = IApp.getInstance().activityList.get(i) ;
                    if(activity!=null){
                        if(activity.getClass()==ChaptersAnsweringQuestionActivity.class
                                || activity.getClass()==RandomPracticeActivity.class
                                ||  activity.getClass()==StudentTestActivity.class){
                            activity.finish();
                            IApp.getInstance().activityList.remove(activity);
                            i--;
                        }
                    }
                }
                finish();
                if (mScreenStateListener != null) {
                    mScreenStateListener.onScreenOff();
                }
            }else if(Intent.ACTION_USER_PRESENT.equals(action)){ //解锁
                if (mScreenStateListener != null) {
                    mScreenStateListener.onUserPresent();
                }
            }
        }
    }

    /**
     * 屏幕状态监听
     */
    public interface ScreenStateListener{
        void onScreenOff(); //锁屏
        void onScreenOn(); //开屏
        void onUserPresent(); //解锁
    }

    private ScreenBroadcastReceiver mScreenReceiver;
    private ScreenStateListener mScreenStateListener;
    /**
     * True between registerListener and unregisterListener; onStart checks it so the receiver is
     * never registered twice.
     */
    private boolean mScreenReceiverRegistered;

    /*开始监听*/
    public void begin(ScreenStateListener listener){
        this.mScreenStateListener = listener;
        registerListener();
        getScreenState();
    }
    /*获取屏幕状态*/
    @SuppressWarnings("deprecation")
    private void getScreenState() {
        // isScreenOn is deprecated but still reports whether the screen is on; the result goes
        // only to a listener that has been set.
        PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (manager.isScreenOn()) {
            if (mScreenStateListener != null) {
                mScreenStateListener.onScreenOn();
            }
        } else {
            if (mScreenStateListener != null) {
                mScreenStateListener.onScreenOff();
            }
        }
    }
    /*结束监听（释放广播）*/
    public void unregisterListener(){
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each call must follow a registerListener.
        unregisterReceiver(mScreenReceiver);
        mScreenReceiverRegistered = false;
    }
    /*启动监听*/
    private void registerListener() {
        // Screen on and off broadcasts are delivered only to receivers registered at runtime,
        // which is why this filter is registered from code.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(mScreenReceiver, filter);
        mScreenReceiverRegistered = true;
    }

}
