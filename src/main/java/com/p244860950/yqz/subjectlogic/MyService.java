/*
 * Runs a foreground service that times a learner's study session for subject 1 or 4 and reports
 * progress through broadcasts. At creation it reads settings saved under "yunautoUSP". It then
 * either broadcasts a fixed status or, when a card is bound and study is allowed, requests a first
 * photo and starts a one-second Timer. Each tick adds a second to the displayed total, uploads
 * minutes every fifth minute on a two-thread pool and requests photos at set minutes. Every photo
 * request sets isPause, so the count stands still until a start command carries "pause" false;
 * start commands can also restart or end the session.
 */
package com.p244860950.yqz.subjectlogic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.socket.SocketManager;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.xy808.ProtocolJT808;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyService extends Service {
    private final String TAG = "MyService";
    private GetPicSuccessMessageReceiver getPicSuccessMessageReceiver;
    /**
     * Each status intent is one shared instance reused for every send, so extras put earlier stay
     * on it; for example "ishavestunum" remains on intentAuto once it has been set.
     */
    private final Intent intentAuto = new Intent("jhauto.action");
    private final Intent intentWarmTips = new Intent("jhwarmtips.action");
    private final Intent intentIsUpLoad = new Intent("jhisupload.action");
    private final Intent intentskipCamera = new Intent("jhskipcamera.action");
    private final Intent intentcleanTime = new Intent("jhcleantotaltime.action");
    private int incrementalTime = 0;
    private Timer timer1;
    private TimerTask timerTask;
    /**
     * Written by start commands on the main thread and by skipCamera on timer or pool threads, and
     * read by the Timer thread each tick, hence volatile; while it is true, ticks do nothing.
     */
    private volatile boolean isPause = false;
    /**
     * Set by a start command to restart the count; the next unpaused tick folds the counted whole
     * minutes into timeSec and clears it.
     */
    private volatile boolean isStudyPause = false;


    /**
     * Seconds counted in the current run (the tick counter); it supplies the minutes that are
     * uploaded and the minutes reported on exit.
     */
    private int totalsec = 0;
    /**
     * Last displayed total in seconds, baseline plus current count, reported on exit.
     */
    private int hadLearnTime = 0;
    /**
     * Baseline seconds already learned: saved minutes times 60, plus the whole minutes carried
     * over from each study-pause restart.
     */
    private int timeSec = 0;
    private SocketManager mSocketManager = null;
    private Context mContext = null;
    /**
     * Uploads are submitted only here, so network calls do not block the Timer thread; the pool is
     * shut down in onDestroy.
     */
    private final ExecutorService scheduledThreadPool = Executors.newFixedThreadPool(2);//线程池，用于上传学时


    public MyService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Repeated in onStart and onStartCommand so the service is promoted to the foreground
        // whichever entry runs; from Android O a started foreground service must call
        // startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//请求创建前台服务通知
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("channelId", "channelName", NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
            }
            Notification.Builder builder = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("约驾校")
                    .setContentText("约驾校正在运行...");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("channelId");
            }
            Notification notification = builder.build();
            startForeground(1, notification);
        }
        // Defaults matter: hascardid 1 means no card, so missing settings fall into the inactive
        // branches.
        hascardid = IApp.getIntValue("yunautoUSP", "hascardid", 1);
        vgid = IApp.getIntValue("yunautoUSP", "vgid", 0);
        isjs = IApp.getIntValue("yunautoUSP", "isjs", 0);
        studentn = IApp.getIntValue("yunautoUSP", "studentn", 0);
        String ischoostu = IApp.getStringValue("yunautoUSP", "studystunum", "");
        // Checked in order: isjs 0, vgid 0 or hascardid 1 each broadcast the inactive label and
        // start nothing.
        if (isjs == 0) {
            intentAuto.putExtra("jhtime", getString(R.string.inactive));
            sendBroadcast(intentAuto);
        } else if (vgid == 0) {
            intentAuto.putExtra("jhtime", getString(R.string.inactive));
            sendBroadcast(intentAuto);
        } else if (hascardid == 1) {//没有绑卡
            intentAuto.putExtra("jhtime", getString(R.string.inactive));
            sendBroadcast(intentAuto);
        } else if (hascardid == 0) {//已经绑卡
            // The Timer exists only in the card-bound branch, and getCurrentTime schedules nothing
            // without it.
            timer1 = new Timer();//创建定时器
            isjh = IApp.getIntValue("yunautoUSP", "isjh", 0);//该科目的状态
            km = IApp.getIntValue("yunautoUSP", "kmid", 0);//科目
            // Only subjects 1 and 4 have saved values; any other kmid leaves kmTime, imgcount,
            // isStudyTime and isfull at their field values.
            if (km == 1) {
                kmTime = IApp.getIntValue("yunautoUSP", "km_1", 0);
                imgcount = IApp.getIntValue("yunautoUSP", "imgcount_km1", 0);
                isStudyTime = IApp.getIntValue("yunautoUSP", "isstudytime_km1", 0);
                isfull = IApp.getIntValue("yunautoUSP", "alltimefullkm1", 0);
            } else if (km == 4) {
                kmTime = IApp.getIntValue("yunautoUSP", "km_4", 0);
                imgcount = IApp.getIntValue("yunautoUSP", "imgcount_km4", 0);
                isStudyTime = IApp.getIntValue("yunautoUSP", "isstudytime_km4", 0);
                isfull = IApp.getIntValue("yunautoUSP", "alltimefullkm4", 0);
            }
            isnetword = IApp.getIntValue("yunautoUSP", "isnetword", 0);
            // Counting starts only with isjh 1, a chosen student number, isStudyTime 0, isnetword
            // 0 and isfull 0; the other cases broadcast a fixed label, except isStudyTime 1, which
            // broadcasts nothing.
            if (isjh == 1) {
                if (!TextUtils.isEmpty(ischoostu)) {
                    if (isStudyTime == 0) {
                        if (isnetword == 0) {
                            if (isfull == 0) {//判断是否学满时间
                                // skipCamera also sets isPause, so the timer started next does not
                                // count until a start command clears the pause.
                                skipCamera(0, true);//先拍照
                                if (km == 1) {
                                    getCurrentTime(kmTime, imgcount);
                                } else if (km == 4) {
                                    getCurrentTime(kmTime, imgcount);
                                }
                            } else {
                                // kmTime is in minutes; for example 90 gives 5400 s, shown as
                                // 01:30:00.
                                int hours = kmTime * 60 / 3600;
                                int minutes = kmTime * 60 % 3600 / 60;
                                int seconds = kmTime * 60 % 60;
                                String strTime = String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
                                intentAuto.putExtra("jhtime", strTime);
                                sendBroadcast(intentAuto);
                            }
                        } else {
                            intentAuto.putExtra("jhtime", "00:00:00");
                            sendBroadcast(intentAuto);
                        }
                    }
                } else {
                    intentAuto.putExtra("jhtime", "00:00:00");
                    // Marks that no student number has been chosen.
                    intentAuto.putExtra("ishavestunum", 1);
                    sendBroadcast(intentAuto);
                }
            } else if (isjh == 0) {
                intentAuto.putExtra("jhtime", getString(R.string.inactive));
                sendBroadcast(intentAuto);
            }
        }
        // km stays 0 unless the card-bound branch read kmid.
        IApp.putIntValue("yunautoUSP", "studykm", km);

        // The receiver exists only when all of these hold, which is why onDestroy checks it for
        // null before unregistering.
        if (!TextUtils.isEmpty(ischoostu) && studentn > 0 && hascardid == 0 && isjh == 1 && isjs == 1 && isfull == 0) {
            getPicSuccessMessageReceiver = new GetPicSuccessMessageReceiver();
            IntentFilter getPicSuccessIntentFilter = new IntentFilter();
            getPicSuccessIntentFilter.setPriority(1000);
            getPicSuccessIntentFilter.addAction("getpicsuccess.action");
            // RECEIVER_NOT_EXPORTED on Android 13 and later keeps other apps from delivering this
            // action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(getPicSuccessMessageReceiver, getPicSuccessIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(getPicSuccessMessageReceiver, getPicSuccessIntentFilter);
            }
        }
    }

    /**
     * On a photo-success broadcast, while the time is not full, resets the countdown and answer
     * flag of the SocketManager singleton and sends the student login message.
     */
    public class GetPicSuccessMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("getpicsuccess.action")) {
                if (isfull == 0) {//是否学满时间
                    mSocketManager = SocketManager.getInstance(mContext);
                    if (mSocketManager != null) {
                        mSocketManager.mCountdownSecond = 0;
                        mSocketManager.isNoAnswer = true;
                        mSocketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGIN, ProtocolJT808.PROTOCAL_STUDENT_LOGIN);
                    } else {
                        mSocketManager = SocketManager.getInstance(mContext);
                        mSocketManager.mCountdownSecond = 0;
                        mSocketManager.isNoAnswer = true;
                        mSocketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGIN, ProtocolJT808.PROTOCAL_STUDENT_LOGIN);
                    }
                }
            }
        }
    }


    /**
     * Minutes already learned for the chosen subject; getCurrentTime turns them into the baseline
     * seconds.
     */
    private int kmTime = 0;
    private int km = 0;
    private int hascardid = 1;
    private int imgcount = 0;
    private int isnetword = 0;
    private int isjh = 0;
    private int vgid = 0;
    private int studentn = 0;
    private int isjs = 0;
    private int isStudyTime = 0;//是否不在学时时间
    private int isfull = 0;//是否学满时间

    /**
     * Sets the baseline to kmTime minutes in seconds. It then schedules a task that, once a second
     * and only when not paused, increments its own counter and broadcasts the formatted total
     * along with the raw count.
     */
    private void getCurrentTime(int kmTime, int imgcount) {
        timeSec = (kmTime) * 60;//指定每天的默认值
        timerTask = new TimerTask() {
            // Counts only unpaused ticks, so it holds the seconds actually timed since the last
            // restart.
            int cnt = 0;

            @Override
            public void run() {
                if (!isPause) {
                    if (isStudyPause) {//一开始停止学时后再开启学时时调用
                        // Drops partial minutes: 125 counted seconds add 120 to timeSec before the
                        // counter restarts at 0.
                        int totalsecs = (totalsec / 60) * 60;
                        timeSec = timeSec + totalsecs;
                        cnt = 0;
                        isStudyPause = false;
                        totalsec = 0;
                        hadLearnTime = 0;
                        // The restart tick counts nothing and asks for a new photo, which pauses
                        // again until the next start command.
                        skipCamera(0, true);//先拍照
                        return;
                    }
                    cnt++;
                    Log.i("cnt------------------", cnt + "");
                    // For example, timeSec 5400 and cnt 1 give 01:30:01; getStringTime also
                    // triggers the uploads and photos due at this count.
                    intentAuto.putExtra("jhtime", "" + getStringTime(cnt, cnt + timeSec));
                    intentAuto.putExtra("jhseconds", cnt);
                    sendBroadcast(intentAuto);
                    Log.i("cnt1111-------------", (timeSec + cnt) + "");
                }
            }
        };
        if (timerTask != null && timer1 != null) {
            // Runs at once and then with a fixed 1000 ms delay on the Timer's own thread, so ticks
            // can fall later than wall-clock seconds.
            timer1.schedule(timerTask, 0, 1000);//每秒更新一次时间
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; there is no binder.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("channelId", "channelName", NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
            }
            Notification.Builder builder = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("约驾校")
                    .setContentText("约驾校正在运行...");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("channelId");
            }
            Notification notification = builder.build();
            startForeground(1, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//请求创建前台服务通知
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("channelId", "channelName", NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
            }
            Notification.Builder builder = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("约驾校")
                    .setContentText("约驾校正在运行...");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("channelId");
            }
            Notification notification = builder.build();
            startForeground(1, notification);
        }
        // A null intent can arrive when the system restarts the service; in that case no flag
        // changes.
        if (intent != null) {
            // The study-time flag is reread because upLoadTime may have set it after the time
            // window closed.
            if (km == 1) {//科目一
                isStudyTime = IApp.getIntValue("yunautoUSP", "isstudytime_km1", 0);
            } else if (km == 4) {//科目四
                isStudyTime = IApp.getIntValue("yunautoUSP", "isstudytime_km4", 0);
            }
            // Outside study time, pause and restart requests are ignored. A missing "pause" extra
            // reads as false, so any start intent during study time resumes counting.
            if (isStudyTime == 0) {
                isPause = intent.getBooleanExtra("pause", false);

                isStudyPause = intent.getBooleanExtra("isStudyPause", false);
                if (isStudyPause) {//从一开始停止学时
                    // Tells listeners to clear their displayed total.
                    intentcleanTime.putExtra("iscleantime", true);
                    sendBroadcast(intentcleanTime);
                }
            }
            //用户退出系统，广播已学时间
            boolean isExit = intent.getBooleanExtra("isExit", false);
            // Exit freezes the count and broadcasts the counted whole minutes and the total
            // seconds; for example, totalsec 610 with baseline 5400 gives 10 and 6010.
            if (isExit) {
                isPause = true;
                int lastime = totalsec / 60;
                intentIsUpLoad.putExtra("jhlasttime", lastime);
                intentIsUpLoad.putExtra("jhlasttotaltime", hadLearnTime);
                sendBroadcast(intentIsUpLoad);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Cancelling both the task and the timer stops further ticks and ends the Timer thread.
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer1 != null) {
            timer1.cancel();
        }
        timerTask = null;
        timer1 = null;
        if (getPicSuccessMessageReceiver != null) {
            unregisterReceiver(getPicSuccessMessageReceiver);
        }

        totalsec = 0;
        hadLearnTime = 0;
        // shutdown lets uploads already queued finish but accepts no new ones.
        scheduledThreadPool.shutdown();
        super.onDestroy();
    }


    /**
     * Minute counts at which a photo is requested; timeFlag holds one flag per entry, so each mark
     * fires once per service instance even though minutes keeps the same value for 60 ticks.
     */
    int[] minuteMarks = {15, 30, 60, 90, 120, 150, 180, 210, 240};
    private final int[] timeFlag = {0, 0, 0, 0, 0, 0, 0, 0, 0};


    /**
     * Takes the counted seconds and the total including the baseline, starts the upload or photo
     * due at this count, and returns the total as HH:mm:ss.
     */
    private String getStringTime(int cnt, int cnt2) {
        totalsec = cnt;
        int minutes = totalsec / 60;
        if (cnt >= 60) {
            // Uploads at every fifth minute from 10 on, skipping 15 and 40: 600 s uploads 10
            // minutes, while 900 and 2400 upload nothing. minutes and cnt2 are captured for the
            // pool thread.
            if (cnt != 15 * 60 && cnt != 40 * 60 && cnt % (5 * 60) == 0 && cnt != 5 * 60) {//每5分钟上传学时
                Log.e("---------------------", cnt + "上传学时");
                scheduledThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        upLoadTime(minutes, false, cnt2);
                    }
                });
            }
        }

        // At 5 minutes a photo is requested instead of an upload.
        if (cnt == 5 * 60) {//学满5分钟后拍照
            skipCamera(cnt, false);
        }

        for (int i = 0; i < minuteMarks.length; i++) {//到达minuteMarks中的分钟数时拍照，每个只拍一次
            // While a mark's minute lasts, only the first tick with its flag still clear requests
            // the photo.
            if (minutes < 240 && minutes == minuteMarks[i] && timeFlag[i] == 0) {
                timeFlag[i] = 1;
                skipCamera(cnt, false);
            }
        }
        Log.i("cnt------------------", cnt + "");
        hadLearnTime = cnt2;
        // For example, cnt2 3725 gives 01:02:05.
        int hours = cnt2 / 3600;
        int minutes2 = cnt2 % 3600 / 60;
        int seconds = cnt2 % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes2, seconds);
    }

    /**
     * Pauses counting, then broadcasts the photo request with the count and whether this is the
     * first photo of a run; counting resumes only after a start command clears isPause.
     */
    private void skipCamera(int cnt, boolean ispicfirst) {//广播到拍照逻辑
        isPause = true;
        intentskipCamera.putExtra("kmtime", cnt);
        intentskipCamera.putExtra("ispicfirst", ispicfirst);
        sendBroadcast(intentskipCamera);
    }

    /**
     * Runs on a pool thread. Posts the subject, minutes, student number, sub-record id ("-1" when
     * none is saved) and the local time in milliseconds, then maps the reply to a "result" code
     * broadcast on intentWarmTips. Any exception is printed and stops the method.
     */
    private void upLoadTime(int time, boolean ispicfirst, int totaltime) {
        try {
            DataObject answer;
            DataObject dataObject = new DataObject();
            int kmid = IApp.getIntValue("yunautoUSP", "kmid", 0);//科目
            // kmid is reread here, but the xsid choice uses the field km; a subject other than 1
            // or 4 sends no xsid.
            dataObject.put("km", kmid);
            dataObject.put("time", time);
            dataObject.put("state", 0);
            dataObject.put("studentno", IApp.getIntValue("yunautoUSP", "studentn", 0));
            if (km == 1) {
                String xsid = IApp.getStringValue("yunautoUSP", "xskm_1", "");
                if (TextUtils.isEmpty(xsid)) {
                    dataObject.put("xsid", "-1");//学时子表id
                } else {
                    dataObject.put("xsid", xsid);//学时子表id
                }
            } else if (km == 4) {
                String xsid = IApp.getStringValue("yunautoUSP", "xskm_4", "");
                if (TextUtils.isEmpty(xsid)) {
                    dataObject.put("xsid", "-1");//学时子表id
                } else {
                    dataObject.put("xsid", xsid);//学时子表id
                }
            }
            dataObject.put("localtime", String.valueOf(new Date().getTime()));
            answer = HttpURLConnectionParam.postRequest(MyService.this, "CybeNor", "updateKmTime", dataObject);
            int errorCode = answer.getInt("serverError");
            // Server errors -10, -20 and -30 are passed on unchanged as the result.
            if (errorCode == -10) {
                intentWarmTips.putExtra("result", -10);
            } else if (errorCode == -20) {
                intentWarmTips.putExtra("result", -20);
            } else if (errorCode == -30) {
                intentWarmTips.putExtra("result", -30);
            } else {
                incrementalTime = 0;
                int isok = answer.getInt("isok");
                if (isok == -1) {
                    intentWarmTips.putExtra("result", -1);
                } else if (isok == 0) {
                    intentWarmTips.putExtra("result", 0);
                } else if (isok == 1) {//上传学时成功
                    String datenow = answer.getString("datenow");
                    // datenow is in seconds, so it is scaled to milliseconds and formatted as
                    // device-local HH:mm:ss.
                    long timestamp = Long.valueOf(datenow);
                    Date d = new Date(timestamp * 1000);
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    String date = sdf.format(d);
                    int isfull = answer.getInt("isfull");
                    // A full-time reply pauses counting and requests a photo with the current
                    // count.
                    if (isfull == 1) {//学满计时
                        skipCamera(totalsec, false);
                    }
                    // Outside the 05:00-22:00 window the subject is marked out of study time, the
                    // timer is stopped (a cancelled Timer cannot be rescheduled) and -80 is
                    // broadcast at once.
                    if (Utils.isInTime("05:00-22:00", date)) {
                        if (km == 1) {
                            IApp.putIntValue("yunautoUSP", "isstudytime_km1", 0);
                        } else if (km == 4) {
                            IApp.putIntValue("yunautoUSP", "isstudytime_km4", 0);
                        }
                    } else {//结束计时
                        if (km == 1) {
                            IApp.putIntValue("yunautoUSP", "isstudytime_km1", 1);
                        } else if (km == 4) {
                            IApp.putIntValue("yunautoUSP", "isstudytime_km4", 1);
                        }
                        if (timerTask != null) {
                            timerTask.cancel();
                        }
                        if (timer1 != null) {
                            timer1.cancel();
                        }
                        intentWarmTips.putExtra("result", -80);
                        sendBroadcast(intentWarmTips);
                    }
                    // More than 240 uploaded minutes stops the timer and broadcasts -85.
                    if (time > 240) {//学满四小时停止上传
                        if (timerTask != null) {
                            timerTask.cancel();
                        }
                        if (timer1 != null) {
                            timer1.cancel();
                        }
                        intentWarmTips.putExtra("result", -85);
                        sendBroadcast(intentWarmTips);
                    }
                    if ("1".equals(answer.getString("isstudy"))) {
                        String isstudymsg = answer.getString("isstudymsg");
                        intentWarmTips.putExtra("result", -90);
                        intentWarmTips.putExtra("isstudymsg", isstudymsg);
                        sendBroadcast(intentWarmTips);
                    }
                    // The final code comes from flag, replacing any code set above, and is sent by
                    // the broadcast after the branches; -80, -85 and -90 have already been sent
                    // with their own values, and isstudymsg stays on the intent.
                    int flag = answer.getInt("flag");
                    if (flag == 1) {
                        intentWarmTips.putExtra("result", 1);
                    } else if (flag == 2) {
                        intentWarmTips.putExtra("result", 2);
                    } else if (flag == 5) {
                        intentWarmTips.putExtra("result", 5);
                    } else if (flag == 7) {
                        intentWarmTips.putExtra("result", 7);
                    } else if (flag == 8) {
                        intentWarmTips.putExtra("result", 8);
                    } else {
                        intentWarmTips.putExtra("result", 3);
                    }
                } else {//上传学时失败
                    intentWarmTips.putExtra("result", -40);
                }
            }
            sendBroadcast(intentWarmTips);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
