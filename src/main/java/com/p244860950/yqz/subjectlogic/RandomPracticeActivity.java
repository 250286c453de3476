/*
 * Runs a randomized question-practice screen that also meters study time. initData picks question
 * rows on a two-thread pool, copies them into the shared DataStore, then posts message 0x8888 so
 * mhandler attaches the pager adapter on the main thread. A service started here broadcasts timing
 * ticks, warning codes, upload requests and camera requests; the receivers wired in
 * registerReceiver turn these into label updates, server calls through upLoadTime, dialogs, or
 * closing the screen. The timing label's text doubles as the "session active" test: "00:00:00" or
 * the inactive string lets back and the toolbar close at once, while any other text sends a
 * student logout and an isExit command first. Boolean tags pair every receiver registration with
 * at most one unregistration.
 */
package com.p244860950.yqz.subjectlogic;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.sqlite.SQLiteUtils;
import com.p244860950.myapp.sqliteRecord.SQLiteUtilsRecord;
import com.p244860950.myapp.utils.AnimationUtil;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.view.MyViewPager;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.RandomPracticeAdapter;
import com.p244860950.yqz.adapter.RandomPracticeSelectTabAdapter;
import com.p244860950.yqz.bean.RandomQueation;
import com.p244860950.yqz.xy808.ProtocolJT808;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//随机练习模式
public class RandomPracticeActivity extends BaseActivity {
    /**
     * The views from here to bottom_tab belong to the question-picker popup and stay null until
     * the first call to selectTopicDialog inflates it.
     */
    private RecyclerView recy_pinned;
    private LinearLayout titleLayout;
    private TextView txt_Title;
    private TextView dialog_st_num,dialog_r_num,dialog_e_num;
    private LinearLayout dialog_select_tab;
    private RandomPracticeSelectTabAdapter pAdapter;
    private PopupWindow selectTopicWindow;
    private LinearLayout show_select_tab;
    private MyViewPager st_viewpager;
    private TextView st_num;
    private ImageView st_shadow;
    private RandomPracticeAdapter mAdapter;
    /**
     * Counts of right and wrong answers, read from the record database in initData and zeroed by
     * the delete-records action; setRE must run after any change for the toolbar labels to follow.
     */
    public int r = 0,e = 0;
    private TextView st_r_num;
    private TextView st_e_num;
    /**
     * One row per question, indexed by pager position. The worker thread in initData fills it, and
     * after message 0x8888 both adapters, the page listener and the picker read it on the main
     * thread. Each row has type, title, answer, explain, tid, chapter, isright, sub and questionId
     * (position + 1); image and options a to d are present only when non-empty.
     */
    private final DataStore datas = new DataStore();
    /**
     * Runs the question load and setCurrentView's delayed jump off the main thread; onDestroy
     * shuts it down, after which further execute calls are rejected with
     * RejectedExecutionException.
     */
    private final ExecutorService scheduledThreadPool = Executors.newFixedThreadPool(2);
    private RelativeLayout bottom_tab;
    public int  totalNum = 0,number = 0;
    private SQLiteUtils mSqLiteUtils;
    private SQLiteUtilsRecord mSqLiteUtilsRecord;
    private TextView toolbarPatterns;
    private TextView toolbarBackProblemModel;
    /**
     * false is practice mode and true shows answers; the value is handed to RandomPracticeAdapter
     * when it is built and pushed again whenever the two toolbar buttons switch it.
     */
    private boolean isBackProblemModel = false;
    /**
     * Read from the questions_type extra with -1 as default. Only 0 and 1 are handled anywhere: 0
     * pairs with subject number 1 and the *_km1 preferences, 1 with subject number 4 and the *_km4
     * preferences. Any other value skips every subject branch, so no questions load and no record
     * id is sent.
     */
    public int questionType;

    private int userId = 0;
    /**
     * Keeps the "current / total" counter and the shadow image in step with pager movement.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
            // i1 is the offset in pixels of the page being dragged, so the shadow slides left as
            // the drag grows; with a 1080-pixel pager and a 300-pixel offset the shadow sits at
            // 780.
            st_shadow.setTranslationX(st_viewpager.getWidth() - i1);

            // During a drag i is the leftmost visible page, so the counter can show the page being
            // left until onPageSelected fires with the settled position.
            st_num.setText(String.format(getString(R.string.st_num),i+1,datas.size()));
        }

        @Override
        public void onPageSelected(int srcPos) {
        	st_num.setText(String.format(getString(R.string.st_num),srcPos+1,datas.size()));
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

	/**
	 * Binds the counter, timing and toolbar views, points the three toolbar controls at the shared
	 * toolbarClickListener, starts listening for call state, and creates the two SQLite helpers.
	 * initData writes st_r_num, st_e_num and reads timing through the receivers, so these views
	 * must already be bound when it runs.
	 */
	@Override
	public void initView() throws Exception {
		setContentView(R.layout.student_test_activity);

        st_viewpager = (MyViewPager) findViewById(R.id.st_viewpager);
        st_shadow = (ImageView) findViewById(R.id.st_shadow);
        st_r_num = (TextView) findViewById(R.id.st_r_num);
        st_e_num = (TextView) findViewById(R.id.st_e_num);
        st_num = (TextView) findViewById(R.id.st_num);
        timing = (TextView) findViewById(R.id.timing);

        LinearLayout bt = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        bt.setVisibility(View.VISIBLE);
        bt.setOnClickListener(toolbarClickListener);
        TextView txt_title1 = (TextView)findViewById(R.id.toolbar_title);
        TextView toolbarLeft = (TextView) findViewById (R.id.toolbar_left_btn_img);
        // The left toolbar button is relabelled as the end-study action and the centred title is
        // hidden, because the answer-mode switch takes its place.
        toolbarLeft.setText ("结束学习");
        txt_title1.setVisibility (View.GONE);

        LinearLayout answerQuestion = (LinearLayout)  findViewById(R.id.toolbar_answer_questions);
        answerQuestion.setVisibility (View.VISIBLE);

        toolbarPatterns = (TextView)  findViewById(R.id.toolbar_patterns_of);
        toolbarBackProblemModel = (TextView)  findViewById(R.id.toolbar_back_problem_model);

        toolbarPatterns.setOnClickListener (toolbarClickListener);
        toolbarBackProblemModel.setOnClickListener (toolbarClickListener);

        show_select_tab = (LinearLayout)  findViewById(R.id.show_select_tab);
        show_select_tab.setOnClickListener (toolbarClickListener);
        // The listener subscribed here is removed in onDestroy with LISTEN_NONE; RINGING uploads
        // the time counted so far and IDLE after a ring offers to resume study.
        TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm != null) {
            tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // Set to 0 while this screen exists and back to 1 in onDestroy.
        IApp.putIntValue ("yunautoUSP","is_answer_questions",0);

        mSqLiteUtils = new SQLiteUtils(this);
        mSqLiteUtilsRecord = new SQLiteUtilsRecord(this);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Screen-on is held only between onResume and onPause so the device can sleep when the
        // screen is hidden.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestNotice(3);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    //屏幕点亮、熄灭、解锁的广播，目前不做处理
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        // myReceiver is registered for screen-on, screen-off and user-present with three separate
        // filters; one unregisterReceiver call removes all three. Every exit path sets it to null
        // afterwards so onDestroy does not unregister it a second time, which the platform rejects
        // with IllegalArgumentException.
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

	/**
	 * A single Intent reused for every command sent to the service. putExtra never clears earlier
	 * keys, so once isExit or pause has been set it rides along on every later startMyService call
	 * too.
	 */
	private Intent serviceIntent;
	private GridLayoutManager gManager;
	private Dialog wait;
	private MyAutoBroadCastReceiver autoBroadCastReceiver;
	private MyWarmTipsBroadCastReceiver warmTipsBroadCastReceiver;
	private MyUpLoadBroadCastReceiver myUpLoadBroadCastReceiver;
	private MySkipCameraBroadCastReceiver mySkipCameraBroadCastReceiver;
	private StudnetLoginMessageReceiver studnetLoginMessageReceiver;
	private HTTPLoginOrLogoutMessageReceiver httpLoginOrLogoutMessageReceiver;
	private MessageReceiver mr;
	/**
	 * Each tag records whether its receiver is registered through registerReceiver(), so that both
	 * registerReceiver() and unregisterReceiver() can be called repeatedly and only act when the
	 * state changes.
	 */
	private boolean mReceiverTag = false;
	private boolean mWarmTipsReceiverTag = false;
	private boolean mUpLoadReceiverTag = false;
	private boolean mSkipCameraReceiverTag = false;
	private TextView timing;
	private boolean isCurrentRunningForeground;
	private GetPicSuccessMessageReceiver getPicSuccessMessageReceiver;
	/**
	 * Request code for GetPicActivity; onActivityResult only reacts to results carrying this code.
	 */
	private final int STUDY_CODE = 8738;
	/**
	 * 1 makes initData show the outside-study-hours dialog; the dialog's button does nothing, so
	 * loading continues behind it.
	 */
	private int isStudyTime = 0;
	private boolean myCleanTimeReceiverTag = false;
	private MyCleanTotalTimeBroadCastReceiver myCleanTotalTimeBroadCastReceiver;
	/**
	 * Suppresses the resume prompt on the first onStart. onActivityResult sets it back to true, so
	 * returning from GetPicActivity is not treated as the app coming back from the background.
	 */
	private boolean isFirstInAct = true;
	/**
	 * Subject number, 1 or 4, chosen from questionType in initData.
	 */
	private int tongjiKM = 0;
    /**
     * Broadcast with validationtimefail set to true when a warning or upload reports result or
     * flag 7 or 8.
     */
    private final Intent intentvalication = new Intent("validationtime.action");
    /**
     * Incremented once per timing broadcast and cleared by the clean-total-time broadcast. Back
     * and the toolbar compare it with 1800 to choose the confirmation prompt, and uploads send it
     * divided by 60 with integer division: a value of 1830 is sent as 30.
     */
    private int timeValidation = 0;

    /**
     * Runs the startup sequence in order: subject settings from questionType, the outside-hours
     * dialog when flagged, mIsfull, service start, receiver registration, right/wrong counts, then
     * a background question load behind a wait dialog. The launch timer and the reusable
     * background dialog are set up last.
     */
    @Override
	public void initData() throws Exception {
		// The student id defaults to 0 when the preference is missing, and every database query
		// below is keyed by it.
		userId = IApp.getIntValue("yunautoUSP", "stuid", 0);		
		questionType = getIntent().getIntExtra("questions_type",-1);
		if(questionType == 0) {
			tongjiKM = 1;
			// kmid written here is what upLoadTime sends as km.
			IApp.putIntValue("yunautoUSP", "kmid", 1);
			isStudyTime = IApp.getIntValue("yunautoUSP", "isstudytime_km1", 0);
		} else if (questionType == 1) {
			tongjiKM = 4;
			IApp.putIntValue("yunautoUSP", "kmid", 4);
			isStudyTime = IApp.getIntValue("yunautoUSP", "isstudytime_km4", 0);
		}
		if(isStudyTime == 1) {
			showisStudyTimeDialog("非学习时段，学习时间为：上午05:00am到下午22:00pm", new OnIsStudyTimeDialogClick() {
				
				@Override
				public void dialogInnerSure() {
				
				}
			});
		}
		
		if(questionType == 0) {
			// mIsfull == 0 turns on the timing-mismatch logout, the under-1800 exit prompt, the
			// resume prompts and the login-response timer; any other value skips them.
			mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm1", 0);
		} else if(questionType == 1) {
			mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm4", 0);
		}
		// The service is started before its receivers exist, so broadcasts are only handled from
		// the registerReceiver() call below onward.
		serviceIntent = new Intent(this, MyService.class);
		startMyService(serviceIntent);
		autoBroadCastReceiver = new MyAutoBroadCastReceiver();
		warmTipsBroadCastReceiver = new MyWarmTipsBroadCastReceiver();
		myUpLoadBroadCastReceiver = new MyUpLoadBroadCastReceiver();
		mySkipCameraBroadCastReceiver = new MySkipCameraBroadCastReceiver();
		myCleanTotalTimeBroadCastReceiver = new MyCleanTotalTimeBroadCastReceiver();
        // The private no-argument overload registers the five service receivers; the three calls
        // after it are the platform's two-argument registerReceiver.
        registerReceiver();
        
        registerReceiver(myReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(myReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(myReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        
        httpLoginOrLogoutMessageReceiver = new HTTPLoginOrLogoutMessageReceiver();
        IntentFilter httpLoginFilter = new IntentFilter();
        // Priority only orders delivery of ordered broadcasts; each of these four receivers gets
        // its own filter and action.
        httpLoginFilter.setPriority(1000);
        httpLoginFilter.addAction("student_http_login.action");
        registerAppReceiver(httpLoginOrLogoutMessageReceiver, httpLoginFilter);
        
        studnetLoginMessageReceiver = new StudnetLoginMessageReceiver();
        IntentFilter studentLoginFilter = new IntentFilter();
        studentLoginFilter.setPriority(1000);
        studentLoginFilter.addAction("studentloginorlogout.action");
        registerAppReceiver(studnetLoginMessageReceiver, studentLoginFilter);
        
        mr = new MessageReceiver();
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.setPriority(1000);
        loginFilter.addAction("login.action");
        registerAppReceiver(mr, loginFilter);
        
        getPicSuccessMessageReceiver = new GetPicSuccessMessageReceiver();
        IntentFilter picSuccessFilter = new IntentFilter();
        picSuccessFilter.setPriority(1000);
        picSuccessFilter.addAction("getpicsuccess.action");
    	registerAppReceiver(getPicSuccessMessageReceiver, picSuccessFilter);
    	
        // The last argument picks the count, "0" for right and "1" for wrong, for this student,
        // question type and mode "1"; the long result is narrowed to int.
        r = (int) SQLiteUtilsRecord.queryRightOrErrorNum(questionType, "1", String.valueOf(userId), "0");
        e = (int) SQLiteUtilsRecord.queryRightOrErrorNum(questionType, "1", String.valueOf(userId), "1");

        st_r_num.setText(  r + "");
        st_e_num.setText(  e + "");

        // The wait dialog stays up until message 0x8888 builds the pager and dismisses it.
        wait =Utils.showWaitDialog(this);            
        wait.show();

        // Chooses the question table from the car-type preference and questionType. A car type not
        // listed below, or a questionType other than 0 or 1, leaves the list empty; the pager then
        // gets an empty adapter and the counter reads 1 of 0.
        scheduledThreadPool.execute(new Runnable() {

            @Override
            public void run() {

                List<RandomQueation> queationsList = new ArrayList<>();
                String carType = IApp.getStringValue("yunautoUSP", "sub", "");
                if("C1".equals(carType) || "C2".equals(carType) || "C3".equals(carType)) {
                    if(questionType == 0) {
                        queationsList.addAll(SQLiteUtils.queryRandomQuestion("coursecy",String.valueOf(questionType),"1",String.valueOf(userId)));
                    } else if(questionType == 1) {
                        queationsList.addAll(SQLiteUtils.queryRandomQuestion("coursecs",String.valueOf(questionType),"1",String.valueOf(userId)));
                    }
                } else if ("C6".equals(carType)) {
                    if(questionType == 0) {
                        // C6 reads the same table for both question types, while the other groups
                        // use a separate table per type.
                        queationsList.addAll(SQLiteUtils.queryRandomQuestion("coursec6s",String.valueOf(questionType),"1",String.valueOf(userId)));
                    } else if(questionType == 1) {
                        queationsList.addAll(SQLiteUtils.queryRandomQuestion("coursec6s",String.valueOf(questionType),"1",String.valueOf(userId)));
                    }
                } else if ("A2".equals(carType) || "A2从业".equals(carType) || "B2".equals(carType) || "B2从业".equals(carType)) {
                    if(questionType == 0) {
                        queationsList.addAll(SQLiteUtils.queryRandomQuestion("courseby",String.valueOf(questionType),"1",String.valueOf(userId)));
                    } else if(questionType == 1) {
                        queationsList.addAll(SQLiteUtils.queryRandomQuestion("coursebs",String.valueOf(questionType),"1",String.valueOf(userId)));
                    }
                } else if ("A1".equals(carType) || "A3".equals(carType) || "B1".equals(carType)) {
                    if(questionType == 0) {
                        queationsList.addAll(SQLiteUtils.queryRandomQuestion("courseay",String.valueOf(questionType),"1",String.valueOf(userId)));
                    } else if(questionType == 1) {
                        queationsList.addAll(SQLiteUtils.queryRandomQuestion("courseas",String.valueOf(questionType),"1",String.valueOf(userId)));
                    }
                } else if ("E".equals(carType) || "D".equals(carType) || "F".equals(carType)) {
                    if(questionType == 0) {
                        queationsList.addAll(SQLiteUtils.queryRandomQuestion("courseey",String.valueOf(questionType),"1",String.valueOf(userId)));
                    } else if(questionType == 1) {
                        queationsList.addAll(SQLiteUtils.queryRandomQuestion("coursees",String.valueOf(questionType),"1",String.valueOf(userId)));
                    }
                }

                

                // The list index becomes the DataStore row and the pager position, and questionId
                // stores index + 1; the picker relies on this to jump to questionId - 1, so row 0
                // has id 1.
                for(int i=0;i < queationsList.size(); i++)
                {
                    RandomQueation question = queationsList.get(i);
                    String type = question.getType();
                    String title = question.getTitle();
                    String a = question.getA();
                    String b = question.getB();
                    String c = question.getC();
                    String d = question.getD();
                    String explain = question.getExplain();
                    String answer = question.getAnswer();
                    String image = question.getImage();
                    String tid = question.getTid();
                    String chapter = question.getChapter();
                    String isright = question.getIsRight();
                    String sub = question.getSub();
                    // An AppException on one key is only logged and the loop goes on, so that row
                    // may be missing the keys after the failing put.
                    try {
                        datas.put(i, "type", type);
                        datas.put(i, "title", title);
                        datas.put(i, "answer", answer);
                        datas.put(i, "explain", explain);
                        datas.put(i, "tid", tid);
                        datas.put(i, "chapter", chapter);
                        datas.put(i, "isright", isright);
                        datas.put(i, "questionId",i + 1);
                        datas.put(i, "sub",sub);
                        // The image key exists only when the text is non-empty, so readers must
                        // cope with its absence.
                        if (!TextUtils.isEmpty(image) && image.length() > 0) {
                            datas.put(i, "image", image);
                        }
                        // Options are stored only when non-empty; two-choice questions end up with
                        // a and b but no c or d keys.
                        if(a != null && !a.equals(""))
                            datas.put(i, "a", a);
                        if(b != null && !b.equals(""))
                            datas.put(i, "b", b);
                        if(c != null && !c.equals(""))
                            datas.put(i, "c", c);
                        if(d != null && !d.equals(""))
                            datas.put(i, "d", d);
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                }

                // 题目加载完成
                mhandler.sendEmptyMessage(0x8888);
            }
        });
        // Starts the 10-second launch timer only while study_car_num is below 1; its onFinish sets
        // the preference to 1, so later launches skip it while that value stays.
        if(IApp.getIntValue("yunautoUSP", "study_car_num", 0) < 1) {
			countDownTimer.start();
		}
        
        // Created once here; onStop dismisses it and showReStudyDialog reuses it with fresh
        // content each time.
        backGroundDialog = new Dialog(this, R.style.Translucent_NoTitle);
	}

	/**
	 * ContextCompat adds RECEIVER_NOT_EXPORTED on platform levels that accept the flag, so these
	 * four receivers and the five service receivers only get broadcasts from this app.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * From API 26 the service is started as a foreground service. Each call also delivers
	 * serviceIntent with its current extras to the running service, which is how pause,
	 * isStudyPause and isExit commands reach it.
	 */
	private void startMyService(Intent serviceIntent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0之上开启前台服务
			startForegroundService(serviceIntent);
		}
		else {
			startService(serviceIntent);
		}

	}

	/**
     * RecyclerView 移动到当前位置，
     *
     * @param manager       设置RecyclerView对应的manager
     * @param mRecyclerView 当前的RecyclerView
     * @param n             要跳转的位置
     */
    private void moveToPosition(GridLayoutManager manager, RecyclerView mRecyclerView, int n) {
        // Three cases: a target at or above the first visible item, or below the last, is reached
        // with scrollToPosition; a target already on screen is scrolled by its top offset so its
        // row moves to the top. With first 12, last 29 and n 20, child 8's top gives the scroll
        // distance. The caller passes current page minus 6, so page 3 gives -3 and takes the first
        // branch.
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            mRecyclerView.scrollToPosition(n);
        } else if (n <= lastItem) {
            // getChildAt counts from the first visible child, so the adapter position is shifted
            // by firstItem.
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            mRecyclerView.scrollBy(0, top);
        } else {
            mRecyclerView.scrollToPosition(n);
        }
    }

    /**
     * Tears down in a fixed order: flag reset, dialog and timers, call listener, worker pool,
     * receivers, service, then the socket save flags. Each receiver that an exit path may already
     * have removed is guarded by a null check or tag, since unregistering twice throws.
     */
    @Override
    protected void onDestroy() {
    	IApp.putIntValue ("yunautoUSP","is_answer_questions",1);
    	if(wait != null) {
    		wait.dismiss();
    	}
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(countLoginLogoutDownTimer != null) {
            countLoginLogoutDownTimer.cancel();
            countLoginLogoutDownTimer = null;
        }
        TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm != null) {
            tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // shutdown lets a load already queued finish but rejects new tasks.
        scheduledThreadPool.shutdown();
        if(myReceiver != null) {
            	unregisterReceiver(myReceiver);
            	myReceiver = null;
        }
        // These four receivers are removed only here, once they exist, since no other exit path
        // unregisters them.
        if(mr != null) {
        	unregisterReceiver(mr);
        }
        if(studnetLoginMessageReceiver != null) {
        	unregisterReceiver(studnetLoginMessageReceiver);
        }
        if(httpLoginOrLogoutMessageReceiver != null) {
        	unregisterReceiver(httpLoginOrLogoutMessageReceiver);
        }
        if(getPicSuccessMessageReceiver != null) {
        	unregisterReceiver(getPicSuccessMessageReceiver);
        }
        // Guarded by the tags, so it does nothing for receivers an exit path already removed.
        unregisterReceiver();
        stopService(serviceIntent);
        // socketManager is reached only through a null check here; the two save flags are cleared
        // before the activity goes away.
        if(socketManager != null) {
        	socketManager.isSaveStudentLoginMsg = false;
			socketManager.isSaveStudentLogoutMsg = false;
        }
        super.onDestroy();
    }

	
    /**
     * Builds the question-picker popup once and reuses it. Every call shows the bottom panel
     * again, refreshes the position and right/wrong counters, reattaches the close and item-click
     * listeners and scrolls the grid near the current question. The toolbar calls it twice per
     * tap, so this refresh work runs twice and the same window comes back both times.
     */
    private PopupWindow selectTopicDialog() {

        if (selectTopicWindow == null) {

            // 利用layoutInflater获得View
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_select_topic_tab_layout,
                    null);

            selectTopicWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Measuring with unspecified specs gives the content a size before it is first shown.
            selectTopicWindow.getContentView().measure(0, 0);
            // Focusable plus outside-touchable lets a tap outside the popup close it.
            selectTopicWindow.setFocusable(true);
            selectTopicWindow.setOutsideTouchable(true);

            titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
            txt_Title = (TextView) view.findViewById(R.id.txt_Title);

            recy_pinned = (RecyclerView) view.findViewById(R.id.recy_pinned);

            dialog_st_num = (TextView) view.findViewById(R.id.dialog_st_num);

            dialog_e_num = (TextView) view.findViewById(R.id.dialog_e_num);

            dialog_r_num = (TextView) view.findViewById(R.id.dialog_r_num);

            dialog_select_tab = (LinearLayout) view.findViewById(R.id.dialog_select_tab);

            bottom_tab = (RelativeLayout) view.findViewById(R.id.bottom_tab);

            clear_data_img = (ImageView) view.findViewById(R.id.clear_data_img);
            clear_data_img.setVisibility (View.GONE);

            txt_Title.setVisibility (View.GONE);

            view.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each close path hides the panel first, so the following GONE check is always
                    // true and the window is dismissed in the same click.
                    bottom_tab.setVisibility(View.GONE);

                    bottom_tab.setAnimation(AnimationUtil.moveToViewBottom());

                    selectTopicWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparence_0)));

                    if (bottom_tab.getVisibility() == View.GONE)
                        selectTopicWindow.dismiss();
                }
            });

            view.findViewById (R.id.dialog_remove_ll).setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {

                	// On confirm: go back to the first question, close the popup, delete this
                	// student's mode-"1" records for the current question type from both
                	// databases, tell both adapters to redraw without records, and reset the
                	// counters to zero.
                	Utils.showRemoveDialog(RandomPracticeActivity.this,"确定删除答题记录？", "确定", "取消", new Utils.OnDialogClick() {

                        @Override
                        public void dialogInnerSure()
                        {
                            st_viewpager.setCurrentItem(0);
                            bottom_tab.setVisibility(View.GONE);

                            bottom_tab.setAnimation(AnimationUtil.moveToViewBottom());
                            selectTopicWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparence_0)));
                            if (bottom_tab.getVisibility() == View.GONE)
                                selectTopicWindow.dismiss();

                            SQLiteUtilsRecord.delectRecordAll(String.valueOf(IApp.getIntValue ("yunautoUSP", "stuid", 0)), "1", String.valueOf(questionType));
                            SQLiteUtils.delectRecordAll(String.valueOf(IApp.getIntValue ("yunautoUSP", "stuid", 0)), "1", String.valueOf(questionType));
                            mAdapter.changeIsRecordShowStatus();
                            pAdapter.changeIsRecordShowStatus();
                            r = 0;
                            e = 0;
                            setRE();
                        }

                        @Override
                        public void dialogInnerBack() {

                        }
                    });
                }
            });

            // Six columns; the same 6 is subtracted from the current page in moveToPosition, so
            // the grid scrolls about one row above the current question, e.g. page 20 gives target
            // 14.
            gManager=new GridLayoutManager(this,6);
            recy_pinned.setLayoutManager(gManager);

            pAdapter=new RandomPracticeSelectTabAdapter(datas, this,questionType);
            recy_pinned.setAdapter(pAdapter);
        }

        bottom_tab.setVisibility(View.VISIBLE);

        bottom_tab.setAnimation(AnimationUtil.moveToViewLocation());

        // Counter text is current page + 1 over row count, so index 4 of 100 reads "5/100".
        dialog_st_num.setText((st_viewpager.getCurrentItem() + 1) + "" + "/" + datas.size() );

        // Copies the toolbar label text rather than r and e, so the popup matches what is shown.
        dialog_e_num.setText(st_e_num.getText());
        dialog_r_num.setText(st_r_num.getText());

        dialog_select_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottom_tab.setVisibility(View.GONE);

                bottom_tab.setAnimation(AnimationUtil.moveToViewBottom());

                selectTopicWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparence_0)));

                if (bottom_tab.getVisibility() == View.GONE)
                    selectTopicWindow.dismiss();
            }
        });
        moveToPosition(gManager,recy_pinned, st_viewpager.getCurrentItem() - 6);

        pAdapter.notifyDataSetChanged();

        pAdapter.setOnItemClickLitener(new RandomPracticeSelectTabAdapter.OnItemClickLitener () {

            @Override
            public void OnItemClick(View view, int position) {

                // Jumps to questionId - 1, which equals the clicked row since ids are stored as
                // index + 1. If the row lacks the key, the AppException is logged, the page stays
                // put, and the popup still closes.
                int questionsID = 0;

                try {
                    questionsID = datas.getInt(position,"questionId");
                    st_viewpager.setCurrentItem(questionsID-1);
                } catch (AppException e) {
                    e.printStackTrace();
                }
                bottom_tab.setVisibility(View.GONE);

                bottom_tab.setAnimation(AnimationUtil.moveToViewBottom());

                selectTopicWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparence_0)));

                if (bottom_tab.getVisibility() == View.GONE)
                    selectTopicWindow.dismiss();
            }

            @Override
            public void OnItemLongClick(View view, int position) {

            }
        });

        return selectTopicWindow;
    }

    /**
     * Waits 500 ms on a pool thread, then sends message 0x6666 with the index so the handler moves
     * the pager on the main thread. It cannot be used after onDestroy, because the pool rejects
     * new tasks once shut down.
     */
    public void setCurrentView(final int index) {
        scheduledThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(500);
                Message msg = new Message();
                msg.what = 0x6666;

                Bundle b = new Bundle();
                b.putInt("index", index);
                msg.setData(b);
                mhandler.sendMessage(msg);
            }
        });
    }

    /**
     * Copies r and e into the toolbar labels; the popup later reads these labels rather than the
     * fields.
     */
    public void setRE() {

        st_r_num.setText(  r + "");
        st_e_num.setText(  e + "");
    }

    /**
     * Back follows the same rules as the left toolbar button. With no active session it removes
     * the service receivers and myReceiver, stops the service, returns RESULT_OK and finishes.
     * With an active session it sends the logout message and an isExit command and shows the wait
     * dialog; this screen does not finish here and stays open until a later broadcast or callback
     * closes it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if( event.getKeyCode() == KeyEvent.KEYCODE_BACK){
        	if("00:00:00".equals(timing.getText().toString()) || getString(R.string.inactive).equals(timing.getText().toString())) {
            	unregisterReceiver();
                if(myReceiver != null) {
            		unregisterReceiver(myReceiver);
            		myReceiver = null;
            	}
                stopService(serviceIntent);
                setResult(RESULT_OK);
                finish();
            } else {
            	// When mIsfull is 0 and the counter is below 1800, a confirmation comes first; its
            	// cancel button runs the logout, while its ok button does nothing and study goes
            	// on.
            	if(mIsfull == 0 && timeValidation < 1800) {
            		showStudyTime30Dialog(new OnIsStudyTime30DialogClick() {
      					@Override
      					public void dilaogInnerCancel() {
      						if(socketManager != null) {
      							socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
      						} else {
      							// When socketManager is null, connectSocket() runs first and the
      							// logout is then sent through socketManager.
      							connectSocket();
      							socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
      						}
      						serviceIntent.putExtra("isExit", true);
      						startMyService(serviceIntent);
      			            wait =Utils.showWaitDialog(RandomPracticeActivity.this);            
      			            wait.show();
      					}
      					
      					@Override
      					public void dialogInnerSure() {
      						
      					}
      				});
            	} else {
            		if(socketManager != null) {
                    	socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
            		} else {
            			connectSocket();
            			socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
            		}
            		serviceIntent.putExtra("isExit", true);
            		startMyService(serviceIntent);
                    wait =Utils.showWaitDialog(this);
                    wait.show();
            	}                
            }
            
            // Returning true consumes back, so the default finish does not run on this path.
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }

    }
    
    
    //退出提示
    public void showStudyTime30Dialog(OnIsStudyTime30DialogClick listener) {
		// Maps ok_button to dialogInnerSure and cancel_button to dilaogInnerCancel, dismissing
		// before the callback. The callers put the logout in the cancel callback.
		final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        View view = getLayoutInflater().inflate(R.layout.dialog_study_time_30_layout, null);
        dialog.setContentView(view);
        TextView contentTxt = (TextView) view.findViewById(R.id.content);
        contentTxt.setText("本次学习不满30分钟，可能在互动平台学时无效，是否结束学习？");
        dialog.show();

        view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            	listener.dialogInnerSure();
            }
        });
        
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            	listener.dilaogInnerCancel();
            }
        });
    }
    
    
    /**
     * Callbacks for the two buttons of showStudyTime30Dialog.
     */
    public interface OnIsStudyTime30DialogClick {
        public void dialogInnerSure();
        public void dilaogInnerCancel();
    }
    
    /**
     * Handles a return from the background. Only when a session is active, the application reports
     * itself in the foreground and this is not the first start does it record the study subject,
     * re-read mIsfull, and, when that is 0, show the resume prompt whose button calls
     * validationPeriod. isFirstInAct is cleared at the end of every pass.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	if(!"00:00:00".equals(timing.getText().toString()) && !getString(R.string.inactive).equals(timing.getText().toString())) {
	    	if(IApp.getInstance().isForeground && !isFirstInAct) {
	            //应用从后台唤醒
	    		Log.d("yunauto", ">>>>>>>>>>>>>>>>>>>切到前台 activity process");
	    		if(questionType == 0) {
	    			IApp.putIntValue("yunautoUSP", "studykm", 1);
	    		} else if(questionType == 1) {
	    			IApp.putIntValue("yunautoUSP", "studykm", 4);
	    		}
	    		if(questionType == 0) {
	    			mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm1", 0);
	    		} else if(questionType == 1) {
	    			mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm4", 0);
	    		}
	    		if(mIsfull == 0) {
			    	showReStudyDialog(new OnIsReStudyDialogClick() {
						@Override
						public void dialogInnerSure() {
							validationPeriod();
						}
					});
	    		}
	        }
    	}
    	isFirstInAct = false;
    }
    
    /**
     * Shared dialog for the resume prompt; it is dismissed on every stop so a prompt left open
     * does not remain over the hidden screen.
     */
    private Dialog backGroundDialog;
    /**
     * On going to the background during an active session, and not during a ringing call
     * (isCallBack), it drops the login-response timer, sends the student logout and saves the time
     * counted so far. The timer is nulled so the next photo-success broadcast builds a new one.
     */
    @Override
    protected void onStop() {
    	if(backGroundDialog != null) backGroundDialog.dismiss();
    	super.onStop();
    	if(!"00:00:00".equals(timing.getText().toString()) && !getString(R.string.inactive).equals(timing.getText().toString())) {
	    	if(!isCallBack && !IApp.getInstance().isForeground) {
	    		Log.d("yunauto", ">>>>>>>>>>>>>>>>>>>切到后台 activity process");
	    		if(countLoginLogoutDownTimer != null) {
					countLoginLogoutDownTimer.cancel();
				}
	    		countLoginLogoutDownTimer = null;
	    		if(socketManager != null) {
	    			socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
				} else {
					connectSocket();
					socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
				}
	        	backGroundSaveTime();
	    	}
    	}
    }
    
    /**
     * Uploads only when the current subject's record id matches isforegoundid, which
     * validationPeriod stores after a successful check. It pauses the service and uploads the
     * counter in minutes with isActivity true, so upload results do not close this screen.
     * Clearing isforegoundid afterwards stops a second stop from uploading again until
     * validationPeriod runs. Example: a counter of 125 uploads 2.
     */
    private void backGroundSaveTime() {
    	String subject = "";
    	if(questionType == 0) {
			subject = IApp.getStringValue("yunautoUSP", "xskm_1", "");
		} else if(questionType == 1) {
			subject = IApp.getStringValue("yunautoUSP", "xskm_4", "");
		}
    	if(subject.equals(IApp.getStringValue("yunautoUSP", "isforegoundid", ""))) {
    		serviceIntent.putExtra("pause", true);
			serviceIntent.putExtra("isStudyPause", true);
			startMyService(serviceIntent);
			
			upLoadTime(timeValidation / 60, false, 0, true);
    	}
    	IApp.putStringValue("yunautoUSP", "isforegoundid", "");
    }
    
    /**
     * Registers the five service receivers, each only when its tag is false, and attaches one
     * listener to each: timing ticks, warning codes, upload requests, camera requests and counter
     * resets.
     */
    private void registerReceiver() {
        if (!mReceiverTag) {
            mReceiverTag = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("jhauto.action");
            registerAppReceiver(autoBroadCastReceiver, filter);
            autoBroadCastReceiver.setOnAutoReceiveLinstener(new MyAutoBroadCastReceiver.OnAutoReceiveLinstener() {
                @Override
                public void onReceive(String time,int timeValj,int istips) {
                	// Counts every tick before comparing with the service's own count timeValj.
                	// During an active session with mIsfull 0, any difference (for example 10 here
                	// against 11 from the service) sends isExit and the logout, shows the wait
                	// dialog and the time-abnormal dialog.
                	timeValidation ++;
                	if(!time.equals("00:00:00") && !time.equals(getString(R.string.inactive))) {
                		if(timeValidation != timeValj && mIsfull == 0) {
                			serviceIntent.putExtra("isExit", true);
                			startMyService(serviceIntent);
                			if(socketManager != null) {
                    			socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
            				} else {
            					connectSocket();
            					socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
            				}
            				wait =Utils.showWaitDialog(RandomPracticeActivity.this);            
            	            wait.show();
                			showTimeAbnormalTipsDialog(RandomPracticeActivity.this, new OnTimeAbnormalListener() {
								
								@Override
								public void sureBtn() {
									
								}
							});
    					}
                	}
                	
                	
                	// A tick with istips 1 and zero time shows a dialog whose only button finishes
                	// the screen.
                	if(istips == 1 && time.equals("00:00:00")) {
                		Utils.showCommonDialog(RandomPracticeActivity.this, "信息有误，请退出重新进入！", "退出", new Utils.OnCommonDialogDialogClick() {
							
							@Override
							public void dialogInnerSure() {
								finish();
							}
						});
                	}
                	// This text is the session-active test read by back, the toolbar, onStart and
                	// onStop.
                	timing.setText(time);
                }
            });
        }
        
        if(!mWarmTipsReceiverTag) {
        	mWarmTipsReceiverTag = true;
        	IntentFilter filter = new IntentFilter();
            filter.addAction("jhwarmtips.action");
            registerAppReceiver(warmTipsBroadCastReceiver, filter);
            warmTipsBroadCastReceiver.setOnWarmTipsReceiveLinstener(new MyWarmTipsBroadCastReceiver.OnWarmTipsReceiveLinstener() {
				
				@Override
				public void onReceive(int result, String msg) {
					// Result codes: -10 shows a toast and the network dialog; -20, -30, -1 and -40
					// show toasts; 2 shows the time-abnormal dialog with logout on confirm; 5
					// shows the disconnect dialog; 7 and 8 broadcast the validation failure and
					// show an exit dialog; 1 shows a success toast and returns; -80 shows the
					// outside-hours dialog that closes the screen; -85 sends isExit and the
					// logout. -90 is checked on its own with the server message.
					if(result == -10) {
						showToast(R.string.net_error_5);
						Utils.showIsNetWorkTipsDialog(RandomPracticeActivity.this);
					} else if(result == -20) {
						showToast(R.string.net_error_1);
					} else if(result == -30) {
						showToast(R.string.net_error_2);
					} else if (result == -1) {
						showToast(R.string.net_error_3);
					} else if(result == 2) {
		        		showTimeAbnormalTipsDialog(RandomPracticeActivity.this, new OnTimeAbnormalListener() {
		
							@Override
							public void sureBtn() {
								if(socketManager != null) {
	                    			socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
	            				} else {
	            					connectSocket();
	            					socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
	            				}
								serviceIntent.putExtra("isExit", true);
		                		startMyService(serviceIntent);
	                            wait =Utils.showWaitDialog(RandomPracticeActivity.this);            
	        		            wait.show();
							}
						});
		        	} else if(result == 5) {
		        		showSocketNoConnectDialog(RandomPracticeActivity.this);
		        	} else if(result == 7) {
						intentvalication.putExtra("validationtimefail", true);
        				sendBroadcast(intentvalication);
        				showExitDialog(RandomPracticeActivity.this, "验签失败！请退出重新学习！");
		        	} else if(result == 8) {
		        		intentvalication.putExtra("validationtimefail", true);
        				sendBroadcast(intentvalication);
        				showExitDialog(RandomPracticeActivity.this, "手机时间不准，请退出学习后核对系统时间！");
					} else if (result == 1){
						showToast("上传学时成功");
						Log.i("cnt------------------", "上传学时成功");
						return;
					} else if (result == -40) {
						showToast(R.string.net_error_4);
					} else if (result == -80) {
						showisStudyTimeDialog("当前为非学习时段，学时不再增加，学习时间为：上午05:00am到下午22:00pm", new OnIsStudyTimeDialogClick() {
							
							@Override
							public void dialogInnerSure() {
								unregisterReceiver();
								if(myReceiver != null) {
					        		unregisterReceiver(myReceiver);
					        		myReceiver = null;
					        	}
					            stopService(serviceIntent);
					            // wait was created in initData, so it exists here even if no exit
					            // command was sent yet.
					            wait.cancel();
					            setResult(RESULT_OK);
					            finish();
							}
						});
					} else if (result == -85) {
						showToastLong(getString(R.string.relese_eyes));
						serviceIntent.putExtra("isExit", true);
						startMyService(serviceIntent);
						if(socketManager != null) {
	            			socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
	    				} else {
	    					connectSocket();
	    					socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
	    				}
	            		wait =Utils.showWaitDialog(RandomPracticeActivity.this);            
	    	            wait.show();
					} 
					
					if(result == -90) {
						showIsStudyDialog(new OnIsStudyDialogClick() {
							
							@Override
							public void dialogInnerSure() {
								
							}
						}, msg);
					}
				}
			});
        }
        
        if(!mUpLoadReceiverTag) {
        	mUpLoadReceiverTag = true;
        	IntentFilter filter = new IntentFilter();
            filter.addAction("jhisupload.action");
            registerAppReceiver(myUpLoadBroadCastReceiver, filter);
            myUpLoadBroadCastReceiver.setOnUpLoadReceiveLinstener(new MyUpLoadBroadCastReceiver.OnUpLoadReceiveLinstener() {
				
				@Override
				public void onReceive(int time,int istips) {
					// A positive minute count stops the service and uploads with isActivity false,
					// so a flag 1 or 5 reply closes the screen. Zero or less skips the upload and
					// closes at once with RESULT_OK.
					if(time >= 1) {
            			stopService(serviceIntent);
        				upLoadTime(time, false, istips, false);
        			} else {
        				unregisterReceiver();
        				if(myReceiver != null) {
		            		unregisterReceiver(myReceiver);
		            		myReceiver = null;
		            	}
		                stopService(serviceIntent);
		                wait.cancel();
		                setResult(RESULT_OK);
		                finish();
        			}
				}
			});
        }

        if(!mSkipCameraReceiverTag) {
        	mSkipCameraReceiverTag = true;
        	IntentFilter filter = new IntentFilter();
            filter.addAction("jhskipcamera.action");
            registerAppReceiver(mySkipCameraBroadCastReceiver, filter);
            mySkipCameraBroadCastReceiver.setOnSkipCameraReceiveLinstener(new MySkipCameraBroadCastReceiver.MySkipCameraReceiveLinstener() {
				
				@Override
				public void onReceive(int kmtime, int totaltime, boolean ispicfirst) {
					// Opens GetPicActivity with the service's time values and the question type;
					// the result returns to onActivityResult under STUDY_CODE.
					Intent skipIntent = new Intent(RandomPracticeActivity.this, GetPicActivity.class);
					skipIntent.putExtra("kmtime", kmtime);
					skipIntent.putExtra("ispicfirst", ispicfirst);
					skipIntent.putExtra("totaltime", totaltime);
					skipIntent.putExtra("questions_type", questionType);
					RandomPracticeActivity.this.startActivityForResult(skipIntent, STUDY_CODE);
				}
			});
        }
        
        if(!myCleanTimeReceiverTag) {
        	myCleanTimeReceiverTag = true;
        	IntentFilter filter = new IntentFilter();
            filter.addAction("jhcleantotaltime.action");
            registerAppReceiver(myCleanTotalTimeBroadCastReceiver, filter);
            myCleanTotalTimeBroadCastReceiver.setOnCleanTotalTimeReceiveLinstener(new MyCleanTotalTimeBroadCastReceiver.MyCleanTotalTimeReceiveLinstener() {
				
				@Override
				public void onReceive(boolean isclean) {
					// Only true resets the counter; false is ignored.
					if(isclean) {
						timeValidation = 0;
					}
				}
			});
        }
    }


    /**
     * Each tag is cleared before its receiver is removed, so a later registerReceiver() call
     * registers it again.
     */
    private void unregisterReceiver() {
        if(mReceiverTag) {
            mReceiverTag = false;
            unregisterReceiver(autoBroadCastReceiver);
        }
        if(mWarmTipsReceiverTag) {
        	mWarmTipsReceiverTag = false;
        	unregisterReceiver(warmTipsBroadCastReceiver);
        }
        if(mUpLoadReceiverTag) {
        	mUpLoadReceiverTag = false;
        	unregisterReceiver(myUpLoadBroadCastReceiver);
        }
        if(mSkipCameraReceiverTag) {
        	mSkipCameraReceiverTag = false;
        	unregisterReceiver(mySkipCameraBroadCastReceiver);
        }
        if(myCleanTimeReceiverTag) {
        	myCleanTimeReceiverTag = false;
        	unregisterReceiver(myCleanTotalTimeBroadCastReceiver);
        }
    }

    /**
     * Sends the time in minutes for the current subject and record id to the updateKmTime service
     * and handles the reply. isActivity false is used when the service asks for the upload at the
     * end of study, where flag 1 or 5 closes the screen. isActivity true is used from the
     * background and ringing paths, where those flags leave it open. Flags 2, 7 and 8 show dialogs
     * whatever isActivity is.
     */
    private void upLoadTime(final int time,final boolean iscontinue,final int istips,boolean isActivity) {
    	final boolean mActivity = isActivity;
        HttpURLConnectionParam instance = HttpURLConnectionParam.getInstance();
        DataObject requestData = new DataObject();
        try {
            // kmid was set in initData to 1 or 4; state is sent as a constant 1.
            requestData.put("km", IApp.getIntValue("yunautoUSP","kmid",0));
            requestData.put("time", time);
            requestData.put("state", 1);
            requestData.put("studentno", IApp.getIntValue("yunautoUSP", "studentn", 0));
            if(questionType == 0) {
	            String xsid = IApp.getStringValue("yunautoUSP", "xskm_1", "");
	            requestData.put("xsid", xsid);
            } else if (questionType == 1) {
            	 String xsid = IApp.getStringValue("yunautoUSP", "xskm_4", "");
    	         requestData.put("xsid", xsid);
            }
            
	        Date now = new Date();
			// Device time in epoch milliseconds, sent as a string.
			requestData.put("localtime", String.valueOf(now.getTime()));
            
            instance.doRequest(this, "CybeNor", "updateKmTime",
                    requestData, new AppCallback() {

                        @Override
                        public void callBack(DataObject result)
                                throws Exception {
                        	// serverError -10, -20 and -30 each close the wait dialog and report
                        	// the failure; any other value is read as a reply and its isok field
                        	// picks the branch.
                        	int serverError = result.getInt("serverError");
                            if (serverError == -10) {
                            	showToast(R.string.net_error_5);
                            	wait.cancel();
    							Utils.showIsNetWorkTipsDialog(RandomPracticeActivity.this);
                        	}else if (serverError == -20) {
								wait.cancel();
								showToast(R.string.net_error_1);
							}else if (serverError == -30) {
								wait.cancel();
								showToast(R.string.net_error_2);
                        	}else {
                        		// isok -1 and 0 report errors, the second using the server's msg;
                        		// 1 is handled by flag; other values show a generic error. The
                        		// wait dialog is cancelled after all of these.
                        		int i = result.getInt("isok");
                                if(i==-1){
                                	showToast(R.string.net_error_3);
                                } else if(i == 0) {
                                    String jsonData=result.getString("msg");
                                    showToast(jsonData);
                                } else if(i==1){
                                    int flag =result.getInt("flag");
                                    
                                    // Flags 1 and 5 close the screen only when isActivity is
                                    // false; flag 2 closes it from the abnormal dialog's button;
                                    // unknown flags show the server msg.
                                    if(flag == 1) {           
                				    	if(!mActivity) {
                				    		unregisterReceiver();
			                            	setResult(RESULT_OK);
				            				finish();
			                            }
                                    }  else if (flag == 2) {
                                    	showTimeAbnormalTipsDialog(RandomPracticeActivity.this, new OnTimeAbnormalListener() {
        									
        									@Override
        									public void sureBtn() {
        										unregisterReceiver();
		                            			setResult(RESULT_OK);
				                            	finish(); 
        									}
        								});                    	
                                    } else if(flag == 5) {
                                    	if(!mActivity) {
                				    		unregisterReceiver();
			                            	setResult(RESULT_OK);
				            				finish();
                                    	}
                                    } else if(flag == 7) {
                                    	// Flags 7 and 8 broadcast the validation failure, then
                                    	// show the server's msg when present, else a built-in
                                    	// message; the dialog's button finishes the screen.
                                    	intentvalication.putExtra("validationtimefail", true);
                        				sendBroadcast(intentvalication);
                        				if(result.containsKey("msg")) {
                            				showExitDialog(RandomPracticeActivity.this, result.getString("msg"));
                            			} else {
                            				showExitDialog(RandomPracticeActivity.this, "验签失败！请退出重新学习！");
                            			}
                                    } else if(flag == 8) {
                                    	intentvalication.putExtra("validationtimefail", true);
                        				sendBroadcast(intentvalication);
                        				if(result.containsKey("msg")) {
                            				showExitDialog(RandomPracticeActivity.this, result.getString("msg"));
                            			} else {
                            				showExitDialog(RandomPracticeActivity.this, "手机时间不准，请退出学习后核对系统时间！");
                            			}
                                    } else {
                                    	String jsonData=result.getString("msg");
                                    	showToast(jsonData);
                                    }
                                    
                                } else {
                                	showToast(R.string.net_error_4);
                                }
                                wait.cancel();
                            }
                        }

                    });
        } catch (Exception e) {
            // Exceptions while building the request are only logged; the callback never runs, so
            // nothing in this method closes the wait dialog.
            e.printStackTrace();
        }
    }
    
    //提示退出的消息
	public void showExitDialog(Context context, String msg) {
        // A dialog that cannot be dismissed by back or an outside tap; its only button cancels it
        // and finishes this activity. context is cast to Activity, and every caller passes this
        // screen.
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_time_up_layout, null);
        TextView contentTxt = (TextView) view.findViewById(R.id.content);
        contentTxt.setText(msg);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	dialog.cancel();
                finish();
            }
        });
    }
	
	/**
	 * Single callback for the time-abnormal dialog's button.
	 */
	interface OnTimeAbnormalListener {
        public void sureBtn();
    }
	
	//服务器掉线的提示消息
	public void showSocketNoConnectDialog(Context context) {
        // Same fixed layout as the exit dialog, with a built-in message; the button dismisses and
        // finishes the screen.
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_time_up_layout, null);
        TextView contentTxt = (TextView) view.findViewById(R.id.content);
        contentTxt.setText("您之前网络不稳定，当前的学时传输已中断，请重新开始学习，已学学时不会丢失！");
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            	finish();
            }
        });
    }
	
	
	/**
	 * Callback for showStudyTimeTipsDialog's button.
	 */
	interface OnStudyTimeListener {
        public void sureBtn();
    }
	
	/**
	 * Shows the stipulate string in a dialog that cannot be dismissed; the listener runs before
	 * the dismiss.
	 */
	public void showStudyTimeTipsDialog(Context context,OnStudyTimeListener listener) {
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_time_up_layout, null);
        TextView contentTxt = (TextView) view.findViewById(R.id.content);
        contentTxt.setText(R.string.stipulate);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	listener.sureBtn();
            	dialog.dismiss();
            }
        });
    }
	
	/**
	 * Blocks outside taps but leaves back enabled, so back can close it without running the
	 * listener; exit paths wired to the listener then do not run.
	 */
	public void showisStudyTimeDialog(String msg,OnIsStudyTimeDialogClick listener) {
		final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        View view = getLayoutInflater().inflate(R.layout.dialog_isstudytime_layout, null);
        dialog.setContentView(view);
        TextView contentTxt = (TextView) view.findViewById(R.id.content);
        contentTxt.setText(msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            	listener.dialogInnerSure();
            }
        });
    }
    
    /**
     * Button callback for showisStudyTimeDialog.
     */
    public interface OnIsStudyTimeDialogClick {
        public void dialogInnerSure();
    }
    
    
    /**
     * Takes the listener first and the message second; the dialog keeps default cancel behavior
     * and runs the listener after dismissing.
     */
    public void showIsStudyDialog(OnIsStudyDialogClick listener,String msg) {
		final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        View view = getLayoutInflater().inflate(R.layout.dialog_time_up_layout, null);
        dialog.setContentView(view);
        TextView contentTxt = (TextView) view.findViewById(R.id.content);
        contentTxt.setText(msg);
        dialog.show();

        view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	dialog.dismiss();
        		
            	listener.dialogInnerSure();
            }
        });
    }
    
    
    /**
     * Button callback for showIsStudyDialog.
     */
    public interface OnIsStudyDialogClick {
        public void dialogInnerSure();
    }

    //服务器提示学时异常
	public void showTimeAbnormalTipsDialog(Context context,OnTimeAbnormalListener listener) {
        // The dialog is shown only when Utils.isForeground reports this activity; otherwise it is
        // built but never shown, so its listener cannot fire.
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_time_up_layout, null);
        TextView contentTxt = (TextView) view.findViewById(R.id.content);
        contentTxt.setText(getString(R.string.time_anomaly));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if(Utils.isForeground(this, RandomPracticeActivity.class.getName())) {
        	 dialog.show();
        }
       

        view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	listener.sureBtn();
            	dialog.dismiss();
            }
        });
    }
	
	
	private ImageView clear_data_img;
    
    /**
     * Reacts only to a non-null RESULT_OK reply under STUDY_CODE. isFirstInAct is set true in
     * every such case so the following onStart skips the resume prompt. With close_page true the
     * screen removes its receivers, stops the service and finishes; when mIsfull is 0 that happens
     * only after the outside-hours dialog is confirmed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(data != null && resultCode == RESULT_OK && requestCode == STUDY_CODE) {
    		boolean isCloseActivity = data.getBooleanExtra("close_page", false);
    		isFirstInAct = true;
        	if(isCloseActivity) {
        		if(questionType == 0) {
        			mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm1", 0);
        		} else if(questionType == 1) {
        			mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm4", 0);
        		}
        		if(mIsfull == 0) {
        			showisStudyTimeDialog("当前为非学习时段，学时不再增加，学习时间为：上午05:00am到下午22:00pm", new OnIsStudyTimeDialogClick() {
    					
    					@Override
    					public void dialogInnerSure() {
    						unregisterReceiver();
    						if(myReceiver != null) {
                        		unregisterReceiver(myReceiver);
                        		myReceiver = null;
                        	}
    			            stopService(serviceIntent);
    			            wait.cancel();
    			            setResult(RESULT_OK);
    			            finish();
    					}
    				});
        		} else {
        			unregisterReceiver();
            		if(myReceiver != null) {
                		unregisterReceiver(myReceiver);
                		myReceiver = null;
                	}
                    stopService(serviceIntent);
                    wait.cancel();
                    setResult(RESULT_OK);
                    finish();
        		}
        		
        	}
    	}
    }

    
    /**
     * Set on RINGING and cleared when the resume prompt after the call is confirmed; while true,
     * onStop skips the logout and IDLE shows the resume prompt.
     */
    private boolean isCallBack = false;
	/**
	 * Ten-second watchdog for a login response; onTick is empty and onFinish pauses the service
	 * and offers only an exit. Login results 1, 2, 3 and 5 cancel and null it, result 4 cancels it
	 * but keeps the instance, and onStop and onDestroy also drop it. The photo-success receiver
	 * starts whatever instance is here, building a new one only when the field is null.
	 */
	private CountDownTimer countLoginLogoutDownTimer = new CountDownTimer(10000,1000){

		@Override
		public void onFinish() {
			serviceIntent.putExtra("pause", true);
			serviceIntent.putExtra("isStudyPause", true);
			startMyService(serviceIntent);
			Utils.showCommonDialog(RandomPracticeActivity.this, "网络异常！请重新学习！", "退出当前学习", new Utils.OnCommonDialogDialogClick() {
				@Override
				public void dialogInnerSure() {
					unregisterReceiver();
					if(myReceiver != null) {
						unregisterReceiver(myReceiver);
						myReceiver = null;
					}
					stopService(serviceIntent);
					finish();
				}
			});
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
		}
	};
    /**
     * Ten-second launch timer started from initData; onFinish calls Utils.finishTask with 4 and
     * records study_car_num as 1 together with the current wall-clock time.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(10000,1000){

		@Override
		public void onFinish() {
			Utils.finishTask(RandomPracticeActivity.this, 4);
			IApp.putIntValue("yunautoUSP", "study_car_num", 1);
			IApp.putLongValue("yunautoUSP", "study_car_time", System.currentTimeMillis());
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
		}
    };
    
    //重学提示对话框
    public interface OnIsReStudyDialogClick {
        /**
         * Button callback for showReStudyDialog.
         */
        public void dialogInnerSure();
    }
    
    //删学提示对话框
  	public interface OnIsDeleteStudyDialogClick {
          /**
           * Button callback for showDeleteStudyDialog.
           */
          public void dialogInnerSure();
      }
    /**
     * Call-state handling: RINGING uploads the time so far and marks isCallBack; IDLE after a ring
     * re-reads mIsfull and, when it is 0, offers the resume prompt that clears isCallBack and
     * calls validationPeriod. OFFHOOK is ignored.
     */
    PhoneStateListener callStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: // 手机无任何通话动作状态
                	// IDLE without a preceding ring does nothing, so an idle state reported
                	// without a ring is ignored.
                	if(isCallBack) {
                		if(questionType == 0) {
                			mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm1", 0);
                		} else if(questionType == 1) {
                			mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm4", 0);
                		}
                		if(mIsfull == 0) {
			                showReStudyDialog(new OnIsReStudyDialogClick() {
								@Override
								public void dialogInnerSure() {
									isCallBack = false;
									validationPeriod();
								}
							});
                		}
                	}
    	             
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                	
                    break;
                case TelephonyManager.CALL_STATE_RINGING: // 来电
                	// Counter divided by 60 with integer division, so 1830 uploads 30. isActivity
                	// true keeps the screen open whatever the reply flag.
                	int time = timeValidation/60;
                	isCallBack = true;
                    upLoadTime(time,false,0,true);
                   
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Asks the getStudentLsid service for a new study record id for the current subject, sending
     * the previous id or "-1" when none is stored. On isok 1 it stores the new id and isfull per
     * subject and marks the id in isforegoundid for backGroundSaveTime. With isfull 0 it checks
     * the server time against the 05:00-22:00 window and resumes the service or closes the screen.
     * Any other isfull only shows the server's message.
     */
    private void validationPeriod() {
    	final Dialog progrDialog = Utils.showWaitDialog(this);
    	progrDialog.show();
    	try {
        	HttpURLConnectionParam instance = HttpURLConnectionParam.getInstance();
			DataObject requestData = new DataObject();
        	String oxsid = "";
        	if(questionType == 0) {
    			oxsid = IApp.getStringValue("yunautoUSP", "xskm_1", "");
    			requestData.put("km", 1);
    		} else if(questionType == 1) {
    			oxsid = IApp.getStringValue("yunautoUSP", "xskm_4", "");
    			requestData.put("km", 4);
    		}
			// An empty stored id is sent as "-1" rather than an empty value.
			if(TextUtils.isEmpty(oxsid)) {
				requestData.put("oxsid", "-1");	
			} else {
				requestData.put("oxsid",oxsid);	
			}
            requestData.put("studentno", IApp.getIntValue("yunautoUSP", "studentn", 0));  
            Date now = new Date();
			requestData.put("localtime", String.valueOf(now.getTime()));
            instance.doRequest(this, "CybeNor", "getStudentLsid",
    				requestData,new AppCallback() {
				
				@Override
				public void callBack(DataObject result) throws Exception {
					int serverError = result.getInt("serverError");
                    if(serverError==-10){
		    			showToast(R.string.net_error_5);
					}else if(serverError==-20){
						showToast(R.string.net_error_1);
		    		}else if(serverError==-30) {
		    			showToast(R.string.net_error_2);
		    		}else {
		    			
		    			int i=result.getInt("isok");
			    		if(i==-1){
			    			showToast(R.string.net_error_3);
						}else if(i==0){
				    		String jsonData=result.getString("msg");
				    		showToast(jsonData);
						} else if(i==1) {
				    		String xsid = result.getString("xsid").trim();
				    		int isfull = result.getInt("isfull");
				    		
				    		if(questionType == 0) {
				    			IApp.putStringValue("yunautoUSP", "xskm_1", xsid);
				    			IApp.putIntValue("yunautoUSP","alltimefullkm1",isfull);
				    		} else if(questionType == 1) {                         	
				    			IApp.putStringValue("yunautoUSP", "xskm_4", xsid);
				    			IApp.putIntValue("yunautoUSP","alltimefullkm4",isfull);
		                    }
				    		IApp.putStringValue("yunautoUSP", "isforegoundid", xsid);
				    		String isstudy = result.getString("isstudy");
				    		if(isfull == 0) {
					    		// datenow is read as seconds and multiplied by 1000, so 3600
					    		// becomes 3,600,000 ms; SimpleDateFormat then formats it in the
					    		// device's default time zone as HH:mm:ss.
					    		long datenow = Long.valueOf(result.getString("datenow"));           			
					    		Date d = new Date(datenow*1000L);  
					    		SimpleDateFormat sd = new SimpleDateFormat("HH:mm:ss");
					    		String nowStr = sd.format(d);
					    		
					    		String time = "05:00-22:00";
					    		// Inside the window the service is told to resume with pause
					    		// false; when isstudy is "1" that only happens after the server's
					    		// isstudymsg dialog is confirmed. Outside the window the receivers
					    		// are removed and the screen closes with RESULT_OK.
					    		if(Utils.isInTime(time,nowStr)) {
					    			if("1".equals(isstudy)) {
					    				String errorStr = result.getString("isstudymsg");
				    					showIsStudyDialog(new OnIsStudyDialogClick() {
			    						
			    							@Override
			    							public void dialogInnerSure() {
			    								serviceIntent.putExtra("pause", false);
			            						serviceIntent.putExtra("isStudyPause", true);
			    								startMyService(serviceIntent);
			    							}
			    						}, errorStr);
					    			} else {
					    				serviceIntent.putExtra("pause", false);
			    						serviceIntent.putExtra("isStudyPause", true);
			    						startMyService(serviceIntent);
					    			}
					    			
	    				    	} else {
	    				    		unregisterReceiver();
	    		        			setResult(RESULT_OK);
	    			        		finish();
	    				    	}
				    		}else{
				    			String errorStr = result.getString("isfullmsg");
				    			Utils.showCommonDialog(RandomPracticeActivity.this, errorStr, "我知道了", new Utils.OnCommonDialogDialogClick() {
									@Override
									public void dialogInnerSure() {

									}
								});			    			
				    		}
						} else {
		    				showToast(R.string.net_error_4);
		    			}	
		    		}	
					// The progress dialog is dismissed only when the callback runs; if building
					// the request throws, it stays shown.
					progrDialog.dismiss();
				}
		});
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	
	}
    
    /**
     * Reuses backGroundDialog, creating it if null, and replaces its content view on each call; it
     * cannot be cancelled, so only the button closes it. It is shown only when this activity is in
     * the foreground, and the button dismisses before running the listener.
     */
    public void showReStudyDialog(OnIsReStudyDialogClick listener) {
    	if(backGroundDialog == null) 
    		backGroundDialog = new Dialog(this, R.style.Translucent_NoTitle);
        View view = getLayoutInflater().inflate(R.layout.dialog_re_study_time_layout, null);
        backGroundDialog.setContentView(view);
        TextView contentTxt = (TextView) view.findViewById(R.id.content);
        contentTxt.setText("学习期间内不得有拨打电话、退出本应用、将本应用切换至后台等行为，否则学时不计算");
        backGroundDialog.setCancelable(false);
        TextView okButton = (TextView) view.findViewById(R.id.ok_button);
        if(Utils.isForeground(this, RandomPracticeActivity.class.getName())) {
        	backGroundDialog.show();
        }

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	backGroundDialog.dismiss();
            	listener.dialogInnerSure();
            }
        });
    }
    
    /**
     * Uses the resume-prompt layout with a built-in message in a new dialog each time; the button
     * dismisses, then runs the listener.
     */
    public void showDeleteStudyDialog(OnIsDeleteStudyDialogClick listener) {
    	final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        View view = getLayoutInflater().inflate(R.layout.dialog_re_study_time_layout, null);
        dialog.setContentView(view);
        
        TextView contentTxt = (TextView) view.findViewById(R.id.content);
        contentTxt.setText("您当前的网络不稳定，请重新开始学习");
        dialog.show();

        view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            	listener.dialogInnerSure();
            }
        });
    }
    
    /**
     * Created during construction on the main thread, so messages from the worker pool are handled
     * there. 0x8888 builds RandomPracticeAdapter with the current answer mode, keeps three pages
     * on each side alive, attaches the page listener, sets the counter to 1 of total and closes
     * the wait dialog. 0x6666 moves the pager to the index carried in the Bundle.
     */
    private final Handler mhandler = new Handler () {

        @Override
        public void handleMessage (Message msg) {

            switch (msg.what) {

                case 0x8888:
                	// main view 's adapter
                    mAdapter = new RandomPracticeAdapter(RandomPracticeActivity.this, datas,isBackProblemModel);
                    st_viewpager.setOffscreenPageLimit(3);
                    MyOnPageChangeListener onPageChangeListener = new MyOnPageChangeListener();
                    st_viewpager.setOnPageChangeListener(onPageChangeListener);
                    st_viewpager.setAdapter(mAdapter);
                    st_num.setText(String.format(getString(R.string.st_num),1,datas.size()));
                    wait.dismiss();
                	break;
                case 0x6666:

                    st_viewpager.setCurrentItem(msg.getData().getInt("index"));
                    break;

            }
        }
    };

    /**
     * Shared handler for the end-study button, the two answer-mode buttons and the picker trigger,
     * dispatched on view id.
     */
    View.OnClickListener toolbarClickListener = new View.OnClickListener () {
        @Override
        public void onClick (View v) {

            switch (v.getId()) {

                case R.id.toolbar_left_btn:
                	// Same rules as the back key: with no active session it closes at once;
                	// otherwise, when mIsfull is 0 and the counter is below 1800, confirm first,
                	// and in every active case send the logout and an isExit command and wait.
                	if("00:00:00".equals(timing.getText().toString()) || getString(R.string.inactive).equals(timing.getText().toString())) {
                		unregisterReceiver();
                        if(myReceiver != null) {
		            		unregisterReceiver(myReceiver);
		            		myReceiver = null;
		            	}
                        stopService(serviceIntent);
                        setResult(RESULT_OK);
                		finish();
                    } else {
                   	 	if(mIsfull == 0 && timeValidation < 1800) {
               	 			showStudyTime30Dialog(new OnIsStudyTime30DialogClick() {
	         					@Override
	         					public void dilaogInnerCancel() {
	         						if(socketManager != null) {
		                    			socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
		            				} else {
		            					connectSocket();
		            					socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
		            				}
	         						serviceIntent.putExtra("isExit", true);
	             					startMyService(serviceIntent);
	             					wait =Utils.showWaitDialog(RandomPracticeActivity.this);            
	                                wait.show();
	         					}
	         					
	         					@Override
	         					public void dialogInnerSure() {
	         						
	         					}
	         				});
                    	} else {
                    		if(socketManager != null) {
		            			socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
		    				} else {
		    					connectSocket();
		    					socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
		    				}
		            		 serviceIntent.putExtra("isExit", true);
		                     startMyService(serviceIntent);
		                     wait =Utils.showWaitDialog(RandomPracticeActivity.this);            
		                     wait.show();
                    	}
                    }
                    break;
                case R.id.toolbar_patterns_of:
                    // Each mode button acts only when the mode differs, swapping the two buttons'
                    // backgrounds and text colors, setting equal padding, and pushing the new mode
                    // into mAdapter.
                    if(isBackProblemModel) {
                        showToast(getString(R.string.hide_the_answer));
                        toolbarBackProblemModel.setBackgroundResource (R.drawable.half_right_circle_white_green_5dp);
                        toolbarBackProblemModel.setTextColor (getResources ().getColor (R.color.white));
                        toolbarPatterns.setBackgroundResource (R.drawable.half_left_circle_white_white_5dp);
                        toolbarPatterns.setTextColor (getResources ().getColor (R.color.colorPrimary));
                        toolbarBackProblemModel.setPadding (10,10,10,10);
                        toolbarPatterns.setPadding (10,10,10,10);
                        isBackProblemModel = false;
                        mAdapter.setBackProblemModel(isBackProblemModel);
                    }
                    break;
                case R.id.toolbar_back_problem_model:
                    if(!isBackProblemModel) {
                        showToast(getString(R.string.according_to_the_answer));
                        toolbarBackProblemModel.setBackgroundResource (R.drawable.half_right_circle_white_white_5dp);
                        toolbarBackProblemModel.setTextColor (getResources ().getColor (R.color.colorPrimary));
                        toolbarPatterns.setBackgroundResource (R.drawable.half_left_circle_white_green_5dp);
                        toolbarPatterns.setTextColor (getResources ().getColor (R.color.white));
                        toolbarBackProblemModel.setPadding (10,10,10,10);
                        toolbarPatterns.setPadding (10,10,10,10);
                        isBackProblemModel = true;
                        mAdapter.setBackProblemModel(isBackProblemModel);
                    }
                    break;
                case R.id.show_select_tab:

                    // The first call sets the dimmed background and the second shows the same
                    // popup anchored to the bottom of the student_test view.
                    selectTopicDialog().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparence_3)));
                    selectTopicDialog().showAtLocation((View) RandomPracticeActivity.this.findViewById(R.id.student_test), Gravity.BOTTOM, 0, 0);

                    break;
            }
        }
    };
    /**
     * Starts at 0 and is refreshed from the per-subject alltimefull preference in initData,
     * onStart, onActivityResult and the IDLE call state.
     */
    private int mIsfull = 0;
    
    /**
     * Receives student_http_login.action with an empty body; it is registered in initData and
     * removed in onDestroy.
     */
    public class HTTPLoginOrLogoutMessageReceiver extends BroadcastReceiver {
    	
    	@Override
        public void onReceive(Context context, Intent intent) {
    		
    	}
    }

    /**
     * A login.action broadcast removes the service receivers and myReceiver, stops the service and
     * finishes the screen without a result.
     */
    public class MessageReceiver extends BroadcastReceiver {

    	@Override
        public void onReceive(Context context, Intent intent) {
    		if(intent.getAction().equals("login.action")) {
    			unregisterReceiver();
    			if(myReceiver != null) {
    				unregisterReceiver(myReceiver);
    				myReceiver = null;
    			}
    			stopService(serviceIntent);
    			finish();
    		}
    	}
    }
    
    /**
     * Reads state (default 1) and km (default 0). With state 1 and km 0 it shows an exit dialog.
     * Otherwise result 1 cancels and drops the login timer quietly; 2, 3 and 5 cancel and drop it
     * and show an exit dialog; 4 cancels it but keeps the instance and also shows an exit dialog.
     * Any other state or result is ignored.
     */
    public class StudnetLoginMessageReceiver extends BroadcastReceiver {
    	
    	@Override
        public void onReceive(Context context, Intent intent) {
    		if(intent.getAction().equals("studentloginorlogout.action")) {
    			byte exitState = intent.getByteExtra("state", (byte) 1);
            	int km = intent.getIntExtra("km", 0);
    			if(exitState == 1) {
        			if(km == 0) {
        				Utils.showCommonDialog(RandomPracticeActivity.this, "学员信息异常！请联系驾校处理，或退出登录后再重新登录学习！", "退出当前学习", new Utils.OnCommonDialogDialogClick() {
    						@Override
    						public void dialogInnerSure() {
    							finish();
    						}
    					});
        			} else {
        				byte result = intent.getByteExtra("result", (byte) 1);
        				switch (result) {
						case 1:
							if(countLoginLogoutDownTimer != null) {
								countLoginLogoutDownTimer.cancel();
							}
							countLoginLogoutDownTimer = null;
							
							break;
						case 2:
							if(countLoginLogoutDownTimer != null) {
								countLoginLogoutDownTimer.cancel();
							}
							countLoginLogoutDownTimer = null;
							Utils.showCommonDialog(RandomPracticeActivity.this, "网络异常！请重新学习！", "退出当前学习", new Utils.OnCommonDialogDialogClick() {
								@Override
								public void dialogInnerSure() {
									finish();
								}
							});
							break;
						case 3:
							if(countLoginLogoutDownTimer != null) {
								countLoginLogoutDownTimer.cancel();
							}
							countLoginLogoutDownTimer = null;
							Utils.showCommonDialog(RandomPracticeActivity.this, "教练未登录！请重新学习！", "退出当前学习", new Utils.OnCommonDialogDialogClick() {
								@Override
								public void dialogInnerSure() {
									finish();
								}
							});
							break;
						case 4:
							if(countLoginLogoutDownTimer != null) {
								countLoginLogoutDownTimer.cancel();
							}
							
							Utils.showCommonDialog(RandomPracticeActivity.this, "当前学员已在其他设备登录！", "退出当前学习", new Utils.OnCommonDialogDialogClick() {
								@Override
								public void dialogInnerSure() {
									finish();
								}
							});
							break;
						case 5:
							if(countLoginLogoutDownTimer != null) {
								countLoginLogoutDownTimer.cancel();
							}
							countLoginLogoutDownTimer = null;
							Utils.showCommonDialog(RandomPracticeActivity.this, "当前设备已经登录其他学员！", "退出当前学习", new Utils.OnCommonDialogDialogClick() {
								@Override
								public void dialogInnerSure() {
									finish();
								}
							});
							break;
						default:
							break;
						}
        			}
    			}
    		}
    	}
    }
    
    /**
     * On getpicsuccess.action with mIsfull 0 it makes sure a login-response timer exists, building
     * one with the same ten-second pause-and-exit behavior when the field is null, and starts it.
     * A login result broadcast is expected to cancel it before the ten seconds pass.
     */
    public class GetPicSuccessMessageReceiver extends BroadcastReceiver {
    	
    	@Override
        public void onReceive(Context context, Intent intent) {
    		if(intent.getAction().equals("getpicsuccess.action")) {
    			if(mIsfull == 0) {
    				if(countLoginLogoutDownTimer == null) {
    					countLoginLogoutDownTimer = new CountDownTimer(10000,1000){

    						@Override
    						public void onFinish() {
    							serviceIntent.putExtra("pause", true);
    							serviceIntent.putExtra("isStudyPause", true);
	                			startMyService(serviceIntent);
	                			Utils.showCommonDialog(RandomPracticeActivity.this, "网络异常！请重新学习！", "退出当前学习", new Utils.OnCommonDialogDialogClick() {
	        						@Override
	        						public void dialogInnerSure() {
	        							unregisterReceiver();
	        			    			if(myReceiver != null) {
	        			            		unregisterReceiver(myReceiver);
	        			            		myReceiver = null;
	        			            	}
	        			                stopService(serviceIntent);
	        			    			finish();
	        						}
	        					});
		                	}

    						@Override
    						public void onTick(long millisUntilFinished) {
    							
    						}
    				     };
    				}
					countLoginLogoutDownTimer.start();
    			}
    		}
    	}
    }
}
