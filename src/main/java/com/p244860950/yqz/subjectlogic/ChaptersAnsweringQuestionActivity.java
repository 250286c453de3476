/*
 * Runs a chapter practice session. It loads a chapter's questions from the local question database
 * on a worker thread and pages through them in a ViewPager, with a six-column question-picker
 * popup. At the same time it tracks study time for subject 1 or subject 4. A started service and
 * app-local broadcasts drive the timing: each clock broadcast updates the on-screen time and the
 * timeValidation counter, and other broadcasts report warnings, upload requests, camera requests
 * and login/logout results. Most exits save the current page under the chapter key, unregister
 * receivers, stop the service and finish. When the clock is running, leaving first sends a student
 * logout and restarts the service with isExit, and the upload broadcast completes the exit.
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
import com.p244860950.yqz.adapter.ChapterAnsweringQuestionAdapter;
import com.p244860950.yqz.adapter.ChapterAnsweringQuestionSelectTabAdapter;
import com.p244860950.yqz.bean.Questions;
import com.p244860950.yqz.xy808.ProtocolJT808;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * State falls into three groups. The first is question data and view references for paging. The
 * second is answer-mode state and the right/wrong counts shown in the toolbar. The third is
 * session-timing state (timeValidation, mIsfull, isCallBack, the receivers and the two timers),
 * which decides when to log out, upload time and finish.
 */
public class ChaptersAnsweringQuestionActivity extends BaseActivity {
	/**
	 * Chapter id from the launching intent. It selects the questions and builds the "chapter_"
	 * preference key. The current page index is saved under that key on every exit path and in
	 * onStop, and restored when the pager is first bound.
	 */
	private String chapterid;
	private SQLiteUtils sqLiteUtils;
	private SQLiteUtilsRecord sqLiteUtilsRecord;
	/**
	 * toolbar操作的textView
	 */
	private TextView toolbarPatterns;
	private TextView toolbarBackProblemModel;
	/**
	 * 正确题数
	 */
	public int r = 0;
	/**
	 * 错误题数
	 */
	public int e = 0;
	/**
	 * 缓存数据库数据
	 */
	private final DataStore datas = new DataStore();
	/**
	 * 根据线程池控制线程数量
	 */
	private final ExecutorService scheduledThreadPool = Executors.newFixedThreadPool(2);
	/**
	 * 根据题组去的到的题数 总数
	 */
	public int totalNum = 0;
	/**
	 * 当前所在的题位置 下标
	 */
	public int number = 0;
	private MyViewPager st_viewpager;
	private ImageView st_shadow;
	private TextView st_r_num;
	private TextView st_e_num;
	private TextView st_num;
	private ChapterAnsweringQuestionAdapter mAdapter;
	/**
	 * The shared wait dialog. Each exit or logout flow replaces it with a new one, and the upload
	 * callback and several exit paths cancel whichever one it currently holds.
	 */
	private Dialog wait;
	/**
	 * 是否处于回答问题模式
	 */
	private boolean isBackProblemModel = false;
	/**
	 * 用于recycleView
	 */
	private GridLayoutManager gManager;
	/**
	 * Created together with the picker popup in selectTopicDialog. That popup also holds the
	 * clear-records button, which calls changeIsRecordShowStatus on this adapter.
	 */
	private ChapterAnsweringQuestionSelectTabAdapter pAdapter;
	private RecyclerView recy_pinned;
	/**
	 * dialog选择题的PopupWindow
	 */
	private PopupWindow selectTopicWindow;
	private LinearLayout titleLayout;
	private TextView txt_Title;
	private TextView dialog_st_num;
	private TextView dialog_e_num;
	private TextView dialog_r_num;
	private LinearLayout dialog_select_tab;
	private ImageView clear_data_img;
	private RelativeLayout bottom_tab;

	/**
	 * Request code for GetPicActivity. onActivityResult acts only on results returned under this
	 * code.
	 */
	private final int STUDY_CODE = 0x4444;

	/**
	 * 首次进入或从拍照界面返回时为 true，此时 onStart 不弹出重新学习提示
	 */
	private boolean isFirstInAct = true;

	/**
	 * 判断当前界面是否在前台运行
	 */
	private boolean isCurrentRunningForeground;
	/**
	 * 科目类型，0 为科目一，1 为科目四
	 */
	public int questionType;

	/**
	 * The five tags record which receivers registerReceiver() has registered. This lets
	 * unregisterReceiver() be called from many exit paths and again from onDestroy without
	 * unregistering a receiver twice, which Android rejects with IllegalArgumentException.
	 */
	private boolean mReceiverTag = false; // 广播接受者标识
	private boolean mWarmTipsReceiverTag = false; // 广播接受者标识
	private boolean mUpLoadReceiverTag = false; // 广播接受者标识
	private boolean mSkipCameraReceiverTag = false; // 广播接受者标识
	private boolean myCleanTimeReceiverTag = false; // 广播接受者标识
	private MyAutoBroadCastReceiver autoBroadCastReceiver; // 广播接受者
	private MyWarmTipsBroadCastReceiver warmTipsBroadCastReceiver; // 广播接受者
	private MyUpLoadBroadCastReceiver myUpLoadBroadCastReceiver;
	private MySkipCameraBroadCastReceiver mySkipCameraBroadCastReceiver;
	private MyCleanTotalTimeBroadCastReceiver myCleanTotalTimeBroadCastReceiver;
	/**
	 * The same Intent is reused for every service start. Extras such as isExit, pause and
	 * isStudyPause accumulate on it and stay set on later starts unless they are overwritten.
	 */
	private Intent serviceIntent;
	private boolean isFirstIn = true; // 判断第一次进入
	private MessageReceiver mr;
	private StudnetLoginOrLogoutMessageReceiver studnetLoginOrLogoutMessageReceiver;
	private HTTPLoginOrLogoutMessageReceiver httpLoginOrLogoutMessageReceiver;
	private GetPicSuccessMessageReceiver getPicSuccessMessageReceiver;
	private int isStudyTime = 0;// 0 为学习时间，1为非学习时间
	private int timeValidation = 0;// 每次计时广播+1，清空广播或切到后台时清零
	private int tongjiKM = 0;
	/**
	 * This single instance is resent. Every send path first sets validationtimefail to true on it.
	 */
	private final Intent intentvalition = new Intent("validationtime.action");// 验证失败时发送的广播
	private  int mIsfull = 0;//0未满，1已满
	/**
	 * Its text is the session clock. "00:00:00" or the inactive string means no timed study is
	 * running, and the exit paths, onStart and onStop all branch on that.
	 */
	private TextView timing; // 显示时间
	private TextView show_text;
	private LinearLayout show_select_tab;

	/**
	 * Binds the layout and the toolbar, starts listening for call state, resets the stored
	 * is_answer_questions flag to 0 (onDestroy sets it back to 1), and opens both database
	 * helpers.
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

		LinearLayout btnBack = (LinearLayout) this.findViewById(R.id.toolbar_left_btn);

		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(toolbarClickListener);
		// The toolbar title is hidden and the back button is relabelled "end study". It shares one
		// click listener with the two mode buttons and the picker trigger.
		findViewById(R.id.toolbar_title).setVisibility(View.GONE);
		TextView txtBack = (TextView) this.findViewById(R.id.toolbar_left_btn_img);
		txtBack.setText("结束学习");
		LinearLayout toolbarAnswerQuestions = (LinearLayout) findViewById(R.id.toolbar_answer_questions);
		toolbarAnswerQuestions.setVisibility(View.VISIBLE);
		toolbarPatterns = (TextView) findViewById(R.id.toolbar_patterns_of);
		toolbarBackProblemModel = (TextView) findViewById(R.id.toolbar_back_problem_model);
		toolbarPatterns.setOnClickListener(toolbarClickListener);
		toolbarBackProblemModel.setOnClickListener(toolbarClickListener);
		show_select_tab = (LinearLayout) findViewById(R.id.show_select_tab);
		show_select_tab.setOnClickListener(toolbarClickListener);
		show_text = (TextView) findViewById(R.id.show_text);
		// Call-state listening starts here and is switched off in onDestroy with LISTEN_NONE.
		// phoneStateListener pauses and resumes timing around calls.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		IApp.putIntValue("yunautoUSP", "is_answer_questions", 0);
		sqLiteUtils = new SQLiteUtils(this);
		sqLiteUtilsRecord = new SQLiteUtilsRecord(this);
	}

	/**
	 * The screen is kept on only while the activity is resumed; onPause clears the flag again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 保持常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestNotice(3);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 清除保持常亮
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Reads the chapter and subject from the intent and loads the stored flags. It then starts the
	 * timing service and every receiver, and shows the stored right/wrong counts. Finally it loads
	 * questions on the pool thread and shows a wait dialog until the handler binds the pager.
	 */
	@Override
	public void initData() throws Exception {
		chapterid = getIntent().getStringExtra("chapterid");
		questionType = getIntent().getIntExtra("questions_type", -1);
		// questionType 0 maps to subject id 1 and questionType 1 to subject id 4. The stored kmid
		// is what upLoadTime later sends as km. Any other value leaves kmid, isStudyTime and
		// mIsfull at their earlier values.
		if (questionType == 0) {//根据科目判断是否有权限学时
			tongjiKM = 1;
			IApp.putIntValue("yunautoUSP", "kmid", 1);
			isStudyTime = IApp.getIntValue("yunautoUSP", "isstudytime_km1", 0);
		} else if (questionType == 1) {
			tongjiKM = 4;
			IApp.putIntValue("yunautoUSP", "kmid", 4);
			isStudyTime = IApp.getIntValue("yunautoUSP", "isstudytime_km4", 0);
		}
		// A stored isStudyTime of 1 only produces a notice here. Its button callback is empty, so
		// loading continues either way.
		if (isStudyTime == 1) {
			String tips = "非学习时段，学习时间为：上午05:00am到下午22:00pm";
			showisStudyTimeDialog(tips, new OnIsStudyTimeDialogClick() {// 非学习时间提示
                        @Override
                        public void dialogInnerSure() {
                        }
                    });
		}
		if (questionType == 0) {//根据科目是否达到学时，
			mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm1", 0);
		} else if (questionType == 1) {
			mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm4", 0);
		}
		// The service is started once here. Later starts reuse serviceIntent with extras that tell
		// it to exit, pause or resume.
		serviceIntent = new Intent(ChaptersAnsweringQuestionActivity.this, MyService.class);
		startMyService(serviceIntent);

		autoBroadCastReceiver = new MyAutoBroadCastReceiver();
		warmTipsBroadCastReceiver = new MyWarmTipsBroadCastReceiver();
		myUpLoadBroadCastReceiver = new MyUpLoadBroadCastReceiver();
		mySkipCameraBroadCastReceiver = new MySkipCameraBroadCastReceiver();
		myCleanTotalTimeBroadCastReceiver = new MyCleanTotalTimeBroadCastReceiver();
		registerReceiver();

		// 启动系统屏幕状态改变广播
		registerAppReceiver(myReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));
		// myReceiver is registered three times with separate filters. A single unregisterReceiver
		// call removes all of its registrations, which is why each exit path nulls it afterwards
		// so onDestroy skips it.
		registerAppReceiver(myReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
		registerAppReceiver(myReceiver, new IntentFilter("android.intent.action.USER_PRESENT"));
		// These four receivers stay registered until onDestroy. The five receivers registered by
		// registerReceiver() are different: exit paths remove them early through
		// unregisterReceiver().
		httpLoginOrLogoutMessageReceiver = new HTTPLoginOrLogoutMessageReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(1000);
		intentFilter.addAction("student_http_login.action");
		registerAppReceiver(httpLoginOrLogoutMessageReceiver, intentFilter);
		studnetLoginOrLogoutMessageReceiver = new StudnetLoginOrLogoutMessageReceiver();
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.setPriority(1000);
		intentFilter2.addAction("studentloginorlogout.action");
		registerAppReceiver(studnetLoginOrLogoutMessageReceiver, intentFilter2);

		mr = new MessageReceiver();
		IntentFilter intentFilter5 = new IntentFilter();
		intentFilter5.setPriority(1000);
		intentFilter5.addAction("login.action");
		registerAppReceiver(mr, intentFilter5);

		getPicSuccessMessageReceiver = new GetPicSuccessMessageReceiver();
		IntentFilter intentFilter6 = new IntentFilter();
		intentFilter6.setPriority(1000);
		intentFilter6.addAction("getpicsuccess.action");
		registerAppReceiver(getPicSuccessMessageReceiver, intentFilter6);
		// The counts come from the record database, keyed by subject, stored student id and
		// chapter. They are shown before the questions finish loading.
		r = (int) SQLiteUtilsRecord.queryChapterRightOrErrorNum(questionType, "0",
				String.valueOf(IApp.getIntValue("yunautoUSP", "stuid", 0)), "0", chapterid);
		e = (int) SQLiteUtilsRecord.queryChapterRightOrErrorNum(questionType, "0",
				String.valueOf(IApp.getIntValue("yunautoUSP", "stuid", 0)), "1", chapterid);
		st_r_num.setText(r + "");
		st_e_num.setText(e + "");

		// The 0x8888 handler case dismisses this dialog once the pager has its adapter.
		wait = Utils.showWaitDialog(this);
		wait.show();

		// Questions load on the two-thread pool. Every write to datas happens before 0x8888 is
		// sent, so the main thread sees the complete store when it builds the adapters.
		scheduledThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<Questions> dataList = new ArrayList<Questions>();
				// The stored license type chooses the question table, and questionType chooses
				// within the pair; C6 uses one table for both subjects. A license type outside
				// these groups, or a questionType other than 0 or 1, leaves dataList empty, so the
				// pager binds with no pages.
				String licenseType = IApp.getStringValue("yunautoUSP","sub","");
				if ("C1".equals(licenseType) || "C2".equals(licenseType)
						|| "C3".equals(licenseType)) {
					if (questionType == 0) {
						dataList.addAll(SQLiteUtils.queryChapterQuestions(chapterid,
								"coursecy"));
					} else if (questionType == 1) {
						dataList.addAll(SQLiteUtils.queryChapterQuestions(chapterid,
								"coursecs"));
					}
				} else if ("C6".equals(licenseType)){
					if (questionType == 0) {
						dataList.addAll(SQLiteUtils.queryChapterQuestions(chapterid,
								"coursec6s"));
					} else if (questionType == 1) {
						dataList.addAll(SQLiteUtils.queryChapterQuestions(chapterid,
								"coursec6s"));
					}
				} else if ("A2".equals(licenseType) || "A2从业".equals(licenseType)
						|| "B2".equals(licenseType) || "B2从业".equals(licenseType)
						) {
					if (questionType == 0) {
						dataList.addAll(SQLiteUtils.queryChapterQuestions(chapterid,
								"courseby"));
					} else if (questionType == 1) {
						dataList.addAll(SQLiteUtils.queryChapterQuestions(chapterid,
								"coursebs"));
					}
				} else if ("A1".equals(licenseType) || "A3".equals(licenseType)
						|| "B1".equals(licenseType)) {
					if (questionType == 0) {
						dataList.addAll(SQLiteUtils.queryChapterQuestions(chapterid,
								"courseay"));
					} else if (questionType == 1) {
						dataList.addAll(SQLiteUtils.queryChapterQuestions(chapterid,
								"courseas"));
					}
				} else if ("E".equals(licenseType) || "D".equals(licenseType)
						|| "F".equals(licenseType)) {
					if (questionType == 0) {
						dataList.addAll(SQLiteUtils.queryChapterQuestions(chapterid,
								"courseey"));
					} else if (questionType == 1) {
						dataList.addAll(SQLiteUtils.queryChapterQuestions(chapterid,
								"coursees"));
					}
				}
				// Each question becomes row i of datas, with questionId set to i + 1. The picker
				// converts back with questionId - 1, so question 1 is page 0.
				for (int i = 0; i < dataList.size(); i++) {
					Questions questions = dataList.get(i);
					String type = questions.getType();
					String title = questions.getTitle();
					String a = questions.getA();
					String b = questions.getB();
					String c = questions.getC();
					String d = questions.getD();
					String explain = questions.getExplain();
					String answer = questions.getAnswer();
					String image = questions.getImage();
					String tid = questions.getTid();
					String chapter = questions.getChapter();
					String sub= questions.getSub();

					try {
						datas.put(i, "type", type);
						datas.put(i, "title", title);
						datas.put(i, "answer", answer);
						datas.put(i, "explain", explain);
						datas.put(i, "tid", tid);
						datas.put(i, "chapter", chapter);
						datas.put(i, "questionId", i + 1);
						datas.put(i, "sub",sub);
						// image and options a to d are stored only when they are non-empty. Rows
						// for questions with fewer options or no picture simply lack those keys.
						if (!TextUtils.isEmpty(image) && image.length() > 0) {
							datas.put(i, "image", image);
						}
						if (a != null && !a.equals("")) {
							datas.put(i, "a", a);
						}
						if (b != null && !b.equals("")) {
							datas.put(i, "b", b);
						}
						if (c != null && !c.equals("")) {
							datas.put(i, "c", c);
						}
						if (d != null && !d.equals("")) {
							datas.put(i, "d", d);
						}

					} catch (AppException e) {
						// A failed put is only logged, and the loop moves on to the next question.
						e.printStackTrace();
					}

				}
				// Posting 0x8888 returns control to the main thread, where the adapter is created
				// and the saved page is restored.
				mhandler.sendEmptyMessage(0x8888);
			}
		});

		// countDownTimer is started only while the stored study_car_num is below 1. Its onFinish
		// stores 1, so later sessions skip it as long as that value stays at 1.
		if(IApp.getIntValue("yunautoUSP", "study_car_num", 0) < 1){
			countDownTimer.start();
		}

		// Created here so that onStop can dismiss it. showReStudyDialog reuses it instead of
		// stacking a new dialog on every return.
		backGroundDialog = new Dialog(this, R.style.Translucent_NoTitle);
	}

	/**
	 * Receivers registered as not exported do not get broadcasts sent by other apps.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * On API 26 and higher the service is started with startForegroundService; older versions use
	 * startService.
	 */
	private void startMyService(Intent service) {
		if (Build.VERSION.SDK_INT >= 26) {
			startForegroundService(service);
		} else {
			startService(service);
		}
	}

	/**
	 * 隐藏顶部提示文字
	 */
	private final Thread mThread = new Thread() {
		@Override
		public void run() {
			// This Thread is posted to mhandler rather than started. run() therefore executes on
			// the main thread 2000 ms after the first focus gain, where it may touch views.
			show_text.setAnimation(AnimationUtil.moveToViewTop());
			show_text.setVisibility(View.GONE);
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// isFirstIn limits the slide-in hint to the first time the window gains focus.
		if (hasFocus && isFirstIn) {
			show_text.setVisibility(View.VISIBLE);
			show_text.setAnimation(AnimationUtil.moveToViewTopLocation());
			mhandler.postDelayed(mThread, 2000);
			isFirstIn = false;
		}
	}

	/**
	 * Scrolls the picker grid toward item n. If n is at or before the first visible item, n is
	 * scrolled into view. If n is inside the visible range, the list scrolls by that child's top
	 * offset so its row moves to the top. If n is past the last visible item, n is scrolled into
	 * view. Example: with items 0 to 29 visible and n 12, the middle branch scrolls by the top of
	 * child 12.
	 */
	private void moveToPosition(GridLayoutManager manager, RecyclerView mRecyclerView, int n) {
		int firstItem = manager.findFirstVisibleItemPosition();
		int lastItem = manager.findLastVisibleItemPosition();
		if (n <= firstItem) {
			mRecyclerView.scrollToPosition(n);
		} else if (n <= lastItem) {
			int top = mRecyclerView.getChildAt(n - firstItem).getTop();
			mRecyclerView.scrollBy(0, top);
		} else {
			mRecyclerView.scrollToPosition(n);
		}
	}

	/**
	 * Built on the main thread when the activity is constructed, so its messages run there. 0x6666
	 * jumps to a page, and 0x8888 binds the loaded questions.
	 */
	private final Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 0x6666:
				st_viewpager.setCurrentItem(msg.getData().getInt("index"));
				break;
			case 0x8888:
				// The adapter receives the current answer-display mode; later toggles update it
				// through setBackProblemModel.
				mAdapter = new ChapterAnsweringQuestionAdapter(ChaptersAnsweringQuestionActivity.this, datas,isBackProblemModel);
				// Keeps three pages on each side of the current one alive.
				st_viewpager.setOffscreenPageLimit(3);
				MyOnPageChangeListener onPageChangeListener = new MyOnPageChangeListener();
				st_viewpager.setOnPageChangeListener(onPageChangeListener);
				st_viewpager.setAdapter(mAdapter);
				// Shows question 1 first. The page-change listener corrects the label once
				// setCurrentItem moves to the saved page.
				st_num.setText(String.format(getString(R.string.st_num), 1, datas.size()));
				// The saved index defaults to 0 for a chapter that has never been left before.
				int position = IApp.getIntValue("yunautoUSP", "chapter_"+chapterid, 0);
				st_viewpager.setCurrentItem(position);
				wait.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 屏幕状态广播接收者
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * Releases everything initView and initData set up: both timers, call listening, the pool,
	 * every receiver and the service. It also clears socketManager's save flags. Receivers already
	 * removed by an exit path are skipped through their tags, or because myReceiver is null.
	 */
	@Override
	protected void onDestroy() {
		IApp.putIntValue("yunautoUSP", "is_answer_questions", 1);
		if (wait != null)
			wait.dismiss();
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		if (countLoginLogoutDownTimer != null) {
			countLoginLogoutDownTimer.cancel();
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		// After shutdown the pool accepts no new tasks, so setCurrentView must not be called once
		// destruction has begun.
		scheduledThreadPool.shutdown();
		unregisterReceiver();
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
			myReceiver = null;
		}
		if (mr != null)
			unregisterReceiver(mr);
		if (studnetLoginOrLogoutMessageReceiver != null) {
			unregisterReceiver(studnetLoginOrLogoutMessageReceiver);
		}
		if (httpLoginOrLogoutMessageReceiver != null) {
			unregisterReceiver(httpLoginOrLogoutMessageReceiver);
		}
		if (getPicSuccessMessageReceiver != null) {
			unregisterReceiver(getPicSuccessMessageReceiver);
		}
		stopService(serviceIntent);
		if (socketManager != null) {
			socketManager.isSaveStudentLoginMsg = false;
			socketManager.isSaveStudentLogoutMsg = false;
		}
		super.onDestroy();
	}

	/**
	 * Handles the end-study button, the two answer-mode buttons and the picker trigger.
	 */
	View.OnClickListener toolbarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_left_btn:// 结束学习
                // When the clock shows "00:00:00" or the inactive text, no timed study is running.
                // The page is saved and the activity closes at once.
                if ("00:00:00".equals(timing.getText().toString()) || getString(R.string.inactive).equals(timing.getText().toString())) {
                    IApp.putIntValue("yunautoUSP", "chapter_"+chapterid, st_viewpager.getCurrentItem());
                    unregisterReceiver();
                    //注销广播
                    if(myReceiver != null){
                        unregisterReceiver(myReceiver);
                        myReceiver = null;
                    }
                    stopService(serviceIntent);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // If hours are not full and fewer than 1800 ticks have been counted, the user
                    // is asked first; 1800 / 60 gives the 30 minutes the dialog warns about. The
                    // cancel button, reported through dilaogInnerCancel, carries on with the
                    // logout. The ok button only closes the dialog, and study continues.
                    if (mIsfull == 0 && timeValidation < 1800) {
                        showStudyTime30Dialog(new OnIsStudyTime30DialogClick() {
                            @Override
                            public void dilaogInnerCancel() {
                                // The logout goes through socketManager, connecting first when it
                                // is null. The service is then restarted with isExit, and the wait
                                // dialog stays up until the upload broadcast decides whether to
                                // upload or finish.
                                if (socketManager != null) {
                                    socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                                } else {
                                    connectSocket();
                                    socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                                }
                                serviceIntent.putExtra("isExit", true);
                                startMyService(serviceIntent);
                                wait = Utils.showWaitDialog(ChaptersAnsweringQuestionActivity.this);
                                wait.show();
                            }

                            @Override
                            public void dialogInnerSure() {

                            }
                        });

                    } else {
                        // Full hours, or at least 1800 ticks, skip the warning and log out at
                        // once.
                        if (socketManager != null) {
                            socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                        } else {
                            connectSocket();
                            socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                        }
                        serviceIntent.putExtra("isExit", true);
                        startMyService(serviceIntent);
                        wait = Utils.showWaitDialog(ChaptersAnsweringQuestionActivity.this);
                        wait.show();
                    }
                }
				break;
			case R.id.toolbar_patterns_of:// 答题模式
				// Switches back to answering mode, and only when answers are currently shown. It
				// swaps the two buttons' backgrounds and colours and updates the adapter. Padding
				// is reapplied after setBackgroundResource because a new background drawable can
				// replace the view's padding.
				if (isBackProblemModel) {
					showToast(getString(R.string.hide_the_answer));
					toolbarBackProblemModel.setBackgroundResource(R.drawable.half_right_circle_white_green_5dp);
					toolbarBackProblemModel.setTextColor(getResources().getColor(R.color.white));
					toolbarPatterns.setBackgroundResource(R.drawable.half_left_circle_white_white_5dp);
					toolbarPatterns.setTextColor(getResources().getColor(R.color.colorPrimary));
					toolbarBackProblemModel.setPadding(10, 10, 10, 10);
					toolbarPatterns.setPadding(10, 10, 10, 10);
					isBackProblemModel = false;
					mAdapter.setBackProblemModel(isBackProblemModel);
				}
				break;
			case R.id.toolbar_back_problem_model:// 回答问题
				// Switching to show-answer mode mirrors the branch above, with the button styles
				// reversed.
				if (!isBackProblemModel) {
					showToast(getString(R.string.according_to_the_answer));
					toolbarBackProblemModel.setBackgroundResource(R.drawable.half_right_circle_white_white_5dp);
					toolbarBackProblemModel.setTextColor(getResources().getColor(R.color.colorPrimary));
					toolbarPatterns.setBackgroundResource(R.drawable.half_left_circle_white_green_5dp);
					toolbarPatterns.setTextColor(getResources().getColor(R.color.white));
					toolbarBackProblemModel.setPadding(10, 10, 10, 10);
					toolbarPatterns.setPadding(10, 10, 10, 10);
					isBackProblemModel = true;
					mAdapter.setBackProblemModel(isBackProblemModel);
				}
				break;
			case R.id.show_select_tab:// 选题
				// Each selectTopicDialog() call refreshes the popup's counts and listeners and
				// returns the same window. The second call shows it at the bottom of the
				// student_test view.
				selectTopicDialog().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparence_3)));
				selectTopicDialog().showAtLocation((View) findViewById(R.id.student_test), Gravity.BOTTOM, 0, 0);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 提供选题的dialog
	 */
	private PopupWindow selectTopicDialog() {
		// The window and its views are built only on the first call. Every call then runs the
		// refresh below: it shows the bottom panel, copies the position and counts, rebinds the
		// close and item-click listeners, and scrolls the grid.
		if (selectTopicWindow == null) {
			LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View view = factory.inflate(R.layout.dialog_select_topic_tab_layout, null);
			selectTopicWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Measures the content with no size constraint before the first show.
			selectTopicWindow.getContentView().measure(0, 0);
			selectTopicWindow.setFocusable(true);
			selectTopicWindow.setOutsideTouchable(true);
			titleLayout = view.findViewById(R.id.title_layout);
			txt_Title = view.findViewById(R.id.txt_Title);
			recy_pinned = view.findViewById(R.id.recy_pinned);
			dialog_st_num = view.findViewById(R.id.dialog_st_num);
			dialog_e_num = view.findViewById(R.id.dialog_e_num);
			dialog_r_num = view.findViewById(R.id.dialog_r_num);
			dialog_select_tab = view.findViewById(R.id.dialog_select_tab);
			bottom_tab = view.findViewById(R.id.bottom_tab);
			clear_data_img = view.findViewById(R.id.clear_data_img);
			clear_data_img.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
			// Tapping the transparent area above the panel slides the panel out, clears the dim
			// background and dismisses the popup.
			view.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {// 透明的占位区域
						@Override
						public void onClick(View v) {
							bottom_tab.setVisibility(View.GONE);
							bottom_tab.setAnimation(AnimationUtil.moveToViewBottom());
							selectTopicWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparence_0)));
							if (bottom_tab.getVisibility() == View.GONE) {
								selectTopicWindow.dismiss();
							}
						}
					});
			// 清除答题记录
			view.findViewById(R.id.dialog_remove_ll).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// After confirmation, the session returns to the first question and
							// closes the popup. It then deletes this student's records for the
							// current subject from both databases, tells both adapters to refresh
							// their record display, and zeroes the toolbar counters through setRE.
							Utils.showRemoveDialog(ChaptersAnsweringQuestionActivity.this, "确定删除答题记录？", "确定", "取消", new Utils.OnDialogClick() {

										@Override
										public void dialogInnerSure() {

                                            st_viewpager.setCurrentItem(0);
                                            bottom_tab.setVisibility(View.GONE);
                                            bottom_tab.setAnimation(AnimationUtil.moveToViewBottom());
                                            selectTopicWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparence_0)));
                                            if (bottom_tab.getVisibility() == View.GONE) {
                                                selectTopicWindow.dismiss();
                                            }
											SQLiteUtilsRecord.delectRecordAll(
													String.valueOf(IApp.getIntValue("yunautoUSP", "stuid", 0)), "0", String.valueOf(questionType));
											SQLiteUtils.delectRecordAll(
													String.valueOf(IApp.getIntValue("yunautoUSP", "stuid", 0)),"0",
													String.valueOf(questionType));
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

			// questionType 0 gets one title; any other value gets the second.
			if (questionType == 0) {
				txt_Title.setText(R.string.road_traffic_safety_laws);
			} else {
				txt_Title.setText(R.string.comprehensive_judgment_and_case_analysis_illegal_behavior);
			}

			// Six columns per row, which the scroll offset below relies on.
			gManager = new GridLayoutManager(this, 6);
			recy_pinned.setLayoutManager(gManager);
			// The picker reads the same datas store as the pager, so both show the same rows in
			// the same order.
			pAdapter = new ChapterAnsweringQuestionSelectTabAdapter(datas, this, questionType);

			recy_pinned.setAdapter(pAdapter);
		}
		bottom_tab.setVisibility(View.VISIBLE);
		bottom_tab.setAnimation(AnimationUtil.moveToViewLocation());
		// The position is shown 1-based; for example, page index 4 of 50 questions reads "5/50".
		dialog_st_num.setText((st_viewpager.getCurrentItem() + 1) + "/" + datas.size());
		// The counts are copied from the toolbar labels, which setRE keeps in step with r and e.
		dialog_e_num.setText(st_e_num.getText());
		dialog_r_num.setText(st_r_num.getText());

		dialog_select_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottom_tab.setVisibility(View.GONE);
				bottom_tab.setAnimation(AnimationUtil.moveToViewBottom());
				selectTopicWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparence_0)));
				if (bottom_tab.getVisibility() == View.GONE) {
					selectTopicWindow.dismiss();
				}
			}
		});
		// Subtracting 6 aims at the item one row above the current question. Example: page 20
		// targets item 14, which sits directly above it in the six-column grid.
		moveToPosition(gManager, recy_pinned, st_viewpager.getCurrentItem() - 6);
		pAdapter.notifyDataSetChanged();
		// An item click maps the grid position to a page through the stored questionId (page =
		// questionId - 1), then closes the popup the same way the transparent area does.
		pAdapter.setOnItemClickLitener(new ChapterAnsweringQuestionSelectTabAdapter.OnItemClickLitener() {
					@Override
					public void OnItemClick(View view, int position) {
						try {
							int questionId = datas.getInt(position, "questionId");
							st_viewpager.setCurrentItem(questionId - 1);
						} catch (AppException e) {
							e.printStackTrace();
						}
						bottom_tab.setVisibility(View.GONE);
						bottom_tab.setAnimation(AnimationUtil.moveToViewBottom());
						selectTopicWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparence_0)));
						if (bottom_tab.getVisibility() == View.GONE) {
							selectTopicWindow.dismiss();
						}
					}

					@Override
					public void OnItemLongClick(View view, int position) {
					}
				});

		return selectTopicWindow;
	}

	/**
	 * 当前页面 跳转到指定position
	 * 
	 * @param index
	 */
	public void setCurrentView(final int index) {
		// Jumps to the given page index after a 500 ms pause. The sleep runs on a pool thread, and
		// the jump is posted to mhandler as 0x6666 with the index in its bundle, so the page
		// change happens on the main thread.
		scheduledThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				SystemClock.sleep(500);
				Message m = new Message();
				m.what = 0x6666;
				Bundle bundle = new Bundle();
				bundle.putInt("index", index);
				m.setData(bundle);
				mhandler.sendMessage(m);
			}
		});
	}

	/**
	 * Keeps the question-number label and the shadow image in step with paging.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// 更新当前题号
			st_num.setText(String.format(getString(R.string.st_num), position + 1, datas.size()));
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// During a swipe, positionOffsetPixels grows from 0 toward the pager width, so the
			// shadow moves from the right edge toward the left. Example: a width of 1080 and an
			// offset of 270 give a translation of 810.
			st_shadow.setTranslationX(st_viewpager.getWidth() - positionOffsetPixels);
			st_num.setText(String.format(getString(R.string.st_num), position + 1, datas.size()));

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * Copies r and e into the toolbar labels. Call it after changing either counter, as the
	 * clear-records path does.
	 */
	public void setRE() {
		st_r_num.setText(r + "");
		st_e_num.setText(e + "");
	}

	/**
	 * Only the back key is intercepted. It follows the same end-study logic as the toolbar button
	 * and returns true, so the default handling does not close the activity. Other keys go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int key_code = event.getKeyCode();
		boolean mFlag = false;

		if (key_code == KeyEvent.KEYCODE_BACK) { // 返回键
            if ("00:00:00".equals(timing.getText().toString()) || getString(R.string.inactive).equals(timing.getText().toString())) {
                IApp.putIntValue("yunautoUSP", "chapter_"+chapterid, st_viewpager.getCurrentItem());
                unregisterReceiver();
                //注销广播
                if(myReceiver != null){
                    unregisterReceiver(myReceiver);
                    myReceiver = null;
                }
                stopService(serviceIntent);
                setResult(RESULT_OK);
                finish();
            } else {
                if (mIsfull == 0 && timeValidation < 1800) {
                    showStudyTime30Dialog(new OnIsStudyTime30DialogClick() {
                        @Override
                        public void dilaogInnerCancel() {
                            if (socketManager != null) {
                                socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                            } else {
                                connectSocket();
                                socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                            }
                            serviceIntent.putExtra("isExit", true);
                            startMyService(serviceIntent);
                            wait = Utils.showWaitDialog(ChaptersAnsweringQuestionActivity.this);
                            wait.show();
                        }

                        @Override
                        public void dialogInnerSure() {
                        }
                    });
                } else {
                    if (socketManager != null) {
                        socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                    } else {
                        connectSocket();
                        socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                    }
                    serviceIntent.putExtra("isExit", true);
                    startMyService(serviceIntent);
                    wait = Utils.showWaitDialog(ChaptersAnsweringQuestionActivity.this);
                    wait.show();
                }
            }
            mFlag = true;

		}

		if (!mFlag) {
			return super.onKeyDown(keyCode, event);
		} else {
			return mFlag;
		}
	}

	/**
	 * In showStudyTime30Dialog, dilaogInnerCancel is bound to the cancel button and
	 * dialogInnerSure to the ok button.
	 */
	public interface OnIsStudyTime30DialogClick {
		void dilaogInnerCancel();

		void dialogInnerSure();
	}

	/**
	 * Builds a new dialog on every call. The dialog stays cancelable, so pressing back closes it
	 * without calling either callback.
	 */
	public void showStudyTime30Dialog(final OnIsStudyTime30DialogClick listener) {
		final Dialog localDialog = new Dialog(ChaptersAnsweringQuestionActivity.this, R.style.Translucent_NoTitle);
		View localView = (getLayoutInflater()).inflate(R.layout.dialog_study_time_30_layout, null);
		localDialog.setContentView(localView);
		TextView contentTxt = localView.findViewById(R.id.content);
		contentTxt.setText("本次学习不满30分钟，可能在互动平台学时无效，是否结束学习？");
		localDialog.show();
		localView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				localDialog.dismiss();
				listener.dialogInnerSure();
			}
		});

		localView.findViewById(R.id.cancel_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						localDialog.dismiss();
						listener.dilaogInnerCancel();
					}
				});
	}

	/**
	 * 回到前台
	 */
	@Override
	protected void onStart() {
		// On a return to the foreground with the clock running, this refreshes the subject and
		// fullness flags. If hours are not full, it shows the re-study notice, whose button calls
		// validationPeriod. isFirstInAct skips all of this on the first start and whenever
		// onActivityResult has set it; it is cleared at the end so the next start is checked.
		super.onStart();
		if(!"00:00:00".equals(timing.getText().toString()) && !getString(R.string.inactive).equals(timing.getText().toString())
				&& IApp.getInstance().isForeground
				&& !isFirstInAct) {
			Log.d("yunauto", ">>>>>>>>>>>>>>>>>>>切到前台 activity process");
			if(questionType == 0){
				// studykm stores 1 or 4 for the current subject.
				IApp.putIntValue("yunautoUSP", "studykm", 1);
			}else if(questionType == 1){
				IApp.putIntValue("yunautoUSP", "studykm", 4);
			}
			if (questionType == 0) {
				mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm1", 0);
			} else if (questionType == 1) {
				mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm4", 0);
			}
			if (mIsfull == 0) {
				showReStudyDialog(new OnIsReStudyDialogClick() {
					@Override
					public void dialogInnerSure() {
						validationPeriod();
					}
				});
			}
		}
		isFirstInAct = false;
	}

	private Dialog backGroundDialog = null;
	@Override
	protected void onStop() {
		// Dismissing the re-study dialog keeps it from being left over the stopped activity;
		// onStart may show it again.
		if(backGroundDialog != null){
			backGroundDialog.dismiss();
		}
		super.onStop();
		// The page is saved on every stop, so the chapter reopens at the same question.
		IApp.putIntValue("yunautoUSP", "chapter_"+chapterid, st_viewpager.getCurrentItem());
		// A logout and a time upload happen only when three conditions hold: the clock is running,
		// no ringing call set isCallBack, and the app is no longer in the foreground. The pending
		// 10 s login/logout timer is cancelled and dropped first so it cannot fire while in the
		// background.
		if(!"00:00:00".equals(timing.getText().toString()) && !getString(R.string.inactive).equals(timing.getText().toString())
				&& !isCallBack && !IApp.getInstance().isForeground) {

			Log.d("yunauto", ">>>>>>>>>>>>>>>>>>>切到后台 activity process");
			if (countLoginLogoutDownTimer != null) {
				countLoginLogoutDownTimer.cancel();
			}
			countLoginLogoutDownTimer = null;
			//发登出协议
			if(socketManager != null){
				socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT,ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
			}else{
				connectSocket();
				socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT,ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
			}
			backGroundSaveTime();
		}
	}

	/**
	 *  切到后台时暂停计时并上传学时
	 */
	private void backGroundSaveTime() {
		// The service is paused and time uploaded only when the subject's current period id
		// matches isforegoundid, which validationPeriod sets on success. Clearing isforegoundid at
		// the end means a later stop uploads nothing until a new validation. Ticks are sent as
		// whole minutes: 150 ticks upload 2, and the 30 left over are lost because timeValidation
		// is reset to 0.
		String xsid = "";
		if(questionType == 0){
			xsid =  IApp.getStringValue("yunautoUSP", "xskm_1", "");
		}else if(questionType == 1){
			xsid =  IApp.getStringValue("yunautoUSP", "xskm_4", "");
		}
		String isforegoundid = IApp.getStringValue("yunautoUSP", "isforegoundid", "");
		if(xsid.equals(isforegoundid)){
			serviceIntent.putExtra("pause", true);
			serviceIntent.putExtra("isStudyPause", true);
			startMyService(serviceIntent);
			int timeValidationYS = timeValidation/60;
			timeValidation = 0;
			upLoadTime(timeValidationYS,false,0,true);
		}
		IApp.putStringValue("yunautoUSP", "isforegoundid", "");
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		// Each block registers one receiver and attaches its listener only when that receiver's
		// tag is false, so calling this method again cannot register anything twice.
		if (!mReceiverTag) {
			IntentFilter filter = new IntentFilter();
			mReceiverTag = true; // 标识值
			filter.addAction("jhauto.action"); // 设置接收广播的类型
			registerAppReceiver(autoBroadCastReceiver, filter); // 注册receiver
			// Clock broadcast. Each arrival first adds one to timeValidation. If the clock is
			// running, hours are not full, and the local count differs from the sender's
			// currentTime, the session is logged out and exited with a time-abnormal notice.
			// Example: after 99 arrivals timeValidation becomes 100; a currentTime of 100 passes,
			// while 101 triggers the exit.
			autoBroadCastReceiver.setOnAutoReceiveLinstener(new MyAutoBroadCastReceiver.OnAutoReceiveLinstener() {
				@Override
				public void onReceive(String string,int currentTime,int msgType) {
					timeValidation+=1;//学习验证时间
					if(!string.equals("00:00:00") && !string.equals(getString(R.string.inactive))
							&& timeValidation != currentTime && mIsfull == 0){//结束当前流程

						if(socketManager != null){
							socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT,ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
						}else{
							connectSocket();
							socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT,ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
						}
						serviceIntent.putExtra("isExit", true);
						startMyService(serviceIntent);
						wait = Utils.showWaitDialog(ChaptersAnsweringQuestionActivity.this);
						wait.show();
						showTimeAbnormalTipsDialog(ChaptersAnsweringQuestionActivity.this, new OnTimeAbnormalListener() {
							@Override
							public void sureBtn() {

							}
						});

					}
					// msgType 1 with a zeroed clock means the displayed time was reset; the
					// dialog's button finishes the activity.
					if(msgType == 1){//时间显示被重置时提示重新进入
						if(string.equals("00:00:00")){
							Utils.showCommonDialog(ChaptersAnsweringQuestionActivity.this,"信息有误，请退出重新进入！",
									"退出", new Utils.OnCommonDialogDialogClick() {
										@Override
										public void dialogInnerSure() {
											finish();
										}
									});
						}
					}
					// The text set here is what the "00:00:00" and inactive checks elsewhere read.
					timing.setText(string);
				}
			}); // setter方法将BroadcastReceiver传递到Activity中
		}
		if (!mWarmTipsReceiverTag) {
			IntentFilter filter2 = new IntentFilter();
			mWarmTipsReceiverTag = true; // 标识值
			filter2.addAction("jhwarmtips.action"); // 设置接收广播的类型
			registerAppReceiver(warmTipsBroadCastReceiver, filter2); // 注册receiver
			// Warning codes. -10, -20, -30, -1 and -40 show network or server toasts, and -10 also
			// opens a network dialog. 1 confirms an upload. 2 shows a time-abnormal dialog whose
			// button logs out and exits. 5 reports a broken connection. 7 and 8 broadcast
			// validationtimefail and show an exit dialog. -80 reports non-study hours and exits on
			// confirm. -85 logs out and starts the exit flow. -90 is checked separately and shows
			// the message text.
			warmTipsBroadCastReceiver
					.setOnWarmTipsReceiveLinstener(new MyWarmTipsBroadCastReceiver.OnWarmTipsReceiveLinstener() {
						@Override
						public void onReceive(int warmTips, String msg) {
							if(warmTips == -10){// 网络错误
								showToast(R.string.net_error_5);
								Utils.showIsNetWorkTipsDialog(ChaptersAnsweringQuestionActivity.this);
							}else if(warmTips == -20){
								showToast(R.string.net_error_1);
							}else if(warmTips == -30){
								showToast(R.string.net_error_2);
							}else if(warmTips == -1){
								showToast(R.string.net_error_3);
							}else if(warmTips == 2) {//时间异常
								showTimeAbnormalTipsDialog(ChaptersAnsweringQuestionActivity.this, new OnTimeAbnormalListener() {
									@Override
									public void sureBtn() {
										if(socketManager != null){
											socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT,ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
										}else{
											connectSocket();
											socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT,ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
										}
										IApp.putIntValue("yunautoUSP", "chapter_"+chapterid, st_viewpager.getCurrentItem());
										unregisterReceiver();
										//注销广播
										if(myReceiver != null){
											unregisterReceiver(myReceiver);
											myReceiver = null;
										}
										stopService(serviceIntent);
										setResult(RESULT_OK);
										finish();
									}
								});
							}else if(warmTips == 5){
								showSocketNoConnectDialog(ChaptersAnsweringQuestionActivity.this);
							}else if(warmTips == 7){
								intentvalition.putExtra("validationtimefail", true);
								sendBroadcast(intentvalition);
								showExitDialog(ChaptersAnsweringQuestionActivity.this,"验签失败！请退出重新学习！");
							}else if(warmTips == 8){
								intentvalition.putExtra("validationtimefail", true);
								sendBroadcast(intentvalition);
								showExitDialog(ChaptersAnsweringQuestionActivity.this,"手机时间不准，请退出学习后核对系统时间！");
							}else if (warmTips == 1) {//上传学时成功
								showToast("上传学时成功");
								Log.i("cnt------------------", "上传学时成功");
							}else if(warmTips == -40){
								showToast(R.string.net_error_4);
							}else if(warmTips == -80){
								String tips = "当前为非学习时段，学时不再增加，学习时间为：上午05:00am到下午22:00pm";
								showisStudyTimeDialog(tips, new OnIsStudyTimeDialogClick() {
									@Override
									public void dialogInnerSure() {
										IApp.putIntValue("yunautoUSP", "chapter_"+chapterid, st_viewpager.getCurrentItem());
										unregisterReceiver();
										if(myReceiver != null){
											unregisterReceiver(myReceiver);
											myReceiver = null;
										}
										stopService(serviceIntent);
										wait.cancel();
										setResult(RESULT_OK);
										finish();
									}
								});
							}else if(warmTips == -85){
								showToastLong(getString(R.string.relese_eyes));
								//发登出协议
								if(socketManager != null){
									socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT,ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
								}else{
									connectSocket();
									socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT,ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
								}
								serviceIntent.putExtra("isExit", true);
								startMyService(serviceIntent);
								wait = Utils.showWaitDialog(ChaptersAnsweringQuestionActivity.this);
								wait.show();
							}
							if(warmTips == -90){
								showIsStudyDialog(new OnIsStudyDialogClick() {
									@Override
									public void dialogInnerSure() {

									}
								},msg);
							}
						}
					}); // setter方法将BroadcastReceiver传递到Activity中
		}

		// The upload broadcast completes the exit flow. If at least one minute is reported, the
		// service is stopped, the minutes are uploaded, and upLoadTime's reply decides whether the
		// activity finishes. If 0 is reported, the activity saves its page and finishes at once.
		if (!mUpLoadReceiverTag) {
			IntentFilter filter3 = new IntentFilter();
			mUpLoadReceiverTag = true; // 标识值
			filter3.addAction("jhisupload.action"); // 设置接收广播的类型
			registerAppReceiver(myUpLoadBroadCastReceiver, filter3); 
			myUpLoadBroadCastReceiver.setOnUpLoadReceiveLinstener(new MyUpLoadBroadCastReceiver.OnUpLoadReceiveLinstener() {
				@Override
				public void onReceive(int isUpLoad,int currentTime) {// 上传时间
					if(isUpLoad >= 1){//有学时则上传
						stopService(serviceIntent);
						upLoadTime(isUpLoad,false,currentTime,false);	
					}else{//否则直接退出
						IApp.putIntValue("yunautoUSP", "chapter_"+chapterid, st_viewpager.getCurrentItem());
						unregisterReceiver();
						//注销广播
						if(myReceiver != null){
							unregisterReceiver(myReceiver);
							myReceiver = null;
						}
						stopService(serviceIntent);
						wait.cancel();	
						setResult(RESULT_OK);
						finish();
					}
				}
			}); // setter方法将BroadcastReceiver传递到Activity中
		}
		// A camera request opens GetPicActivity with the times and subject from the broadcast,
		// expecting a result under STUDY_CODE.
		if (!mSkipCameraReceiverTag) {
			IntentFilter filter4 = new IntentFilter();
			mSkipCameraReceiverTag = true; // 标识值
			filter4.addAction("jhskipcamera.action"); // 设置接收广播的类型
			registerAppReceiver(mySkipCameraBroadCastReceiver, filter4); // 注册receiver
			mySkipCameraBroadCastReceiver
					.setOnSkipCameraReceiveLinstener(new MySkipCameraBroadCastReceiver.MySkipCameraReceiveLinstener() {
						@Override
						public void onReceive(int kmtime,int totaltime,boolean isFirst) {
							Intent intent = new Intent(ChaptersAnsweringQuestionActivity.this, GetPicActivity.class);
							intent.putExtra("kmtime", kmtime);
							intent.putExtra("ispicfirst", isFirst);
							intent.putExtra("totaltime", totaltime);
							intent.putExtra("questions_type", questionType);
							startActivityForResult(intent,STUDY_CODE);
						}
					}); // setter方法将BroadcastReceiver传递到Activity中
		}
		// A true flag zeroes timeValidation, so the next clock broadcast compares currentTime
		// against a count that restarts from 1.
		if (!myCleanTimeReceiverTag) {
			IntentFilter filter5 = new IntentFilter();
			myCleanTimeReceiverTag = true; // 标识值
			filter5.addAction("jhcleantotaltime.action"); // 设置接收广播的类型
			registerAppReceiver(myCleanTotalTimeBroadCastReceiver, filter5); // 注册receiver
			myCleanTotalTimeBroadCastReceiver
					.setOnCleanTotalTimeReceiveLinstener(new MyCleanTotalTimeBroadCastReceiver.MyCleanTotalTimeReceiveLinstener() {
						@Override
						public void onReceive(boolean flag) {
							if(flag){//清空变量为0
								timeValidation = 0;
							}
						}
					}); // setter方法将BroadcastReceiver传递到Activity中
		}
	}

	/**
	 * 解绑广播
	 */
	private void unregisterReceiver() {
		// The mirror of registerReceiver: each receiver is removed only while its tag says it is
		// registered, and the tag is cleared first. Any number of exit paths and onDestroy can
		// therefore call this.
		if (mReceiverTag) {
			mReceiverTag = false; // 标识值
			unregisterReceiver(autoBroadCastReceiver); // 取消注册
		}
		if (mWarmTipsReceiverTag) {
			mWarmTipsReceiverTag = false; // 标识值
			unregisterReceiver(warmTipsBroadCastReceiver); // 取消注册
		}
		if (mUpLoadReceiverTag) {
			mUpLoadReceiverTag = false; // 标识值
			unregisterReceiver(myUpLoadBroadCastReceiver); // 取消注册
		}
		if (mSkipCameraReceiverTag) {
			mSkipCameraReceiverTag = false; // 标识值
			unregisterReceiver(mySkipCameraBroadCastReceiver); // 取消注册
		}
		if (myCleanTimeReceiverTag) {
			myCleanTimeReceiverTag = false; // 标识值
			unregisterReceiver(myCleanTotalTimeBroadCastReceiver); // 取消注册
		}
	}

	/**
	 * 上传学习的时间
	 */
	private void upLoadTime(final int time,final boolean isFull,final int current,final boolean isBackGround) {
		// 发送协议
		HttpURLConnectionParam param = HttpURLConnectionParam.getInstance(); // 生成参数对象
		// Sends the minutes to the CybeNor updateKmTime call, along with the stored subject,
		// student number, the subject's period id and the device time in milliseconds; state is
		// always 1. No xsid is sent when questionType is neither 0 nor 1. isBackGround true keeps
		// the activity open when the server accepts the time.
		try {
			DataObject data = new DataObject();
			int kmid = IApp.getIntValue("yunautoUSP", "kmid", 0);
			data.put("km", kmid);
			data.put("time", time);
			data.put("state", 1);
			data.put("studentno", IApp.getIntValue("yunautoUSP", "studentn", 0));
			if(questionType == 0){
			    data.put("xsid", IApp.getStringValue("yunautoUSP", "xskm_1", ""));
			}else if(questionType == 1){
			    data.put("xsid", IApp.getStringValue("yunautoUSP", "xskm_4", ""));
			}
			data.put("localtime", String.valueOf(new Date().getTime()));
			param.doRequest(this, "CybeNor", "updateKmTime", data, new AppCallback() {
				@Override
				public void callBack(DataObject response) throws Exception {
					// serverError values -10, -20 and -30 are transport failures: the wait dialog
					// is cancelled and a toast shown. Any other value is a server reply, read
					// through isok.
					int result = response.getInt("serverError");
					if (result == -10) {// 网络错误
						showToast(R.string.net_error_5);
						wait.cancel();
						Utils.showIsNetWorkTipsDialog(ChaptersAnsweringQuestionActivity.this);
					}else if(result == -20){
						wait.cancel();
						showToast(R.string.net_error_1);
					}else if(result == -30){
						wait.cancel();
						showToast(R.string.net_error_2);
					}else{
						int isok = response.getInt("isok");
						if(isok == -1){
							showToast(R.string.net_error_3);
						}else if(isok == 0){
							String msg = response.getString("msg");	
							showToast(msg);							
						}else if(isok == 1){//（1）成功
							// flag 1 and flag 5 finish the activity unless the upload came from
							// the background. flag 2 shows a time-abnormal dialog whose button
							// exits. flag 7 and flag 8 broadcast validationtimefail and show the
							// server's msg, or a default text, in an exit dialog. Any other flag
							// shows msg.
							int flag = response.getInt("flag");
							if(flag == 1){
								if(!isBackGround){// 非后台上传时退出
									IApp.putIntValue("yunautoUSP", "chapter_"+chapterid, st_viewpager.getCurrentItem());
									unregisterReceiver();
									setResult(RESULT_OK);
									finish();
								}

							}else if(flag == 2){
								//提示时间异常
								showTimeAbnormalTipsDialog(ChaptersAnsweringQuestionActivity.this, new OnTimeAbnormalListener() {
									@Override
									public void sureBtn() {
										IApp.putIntValue("yunautoUSP", "chapter_"+chapterid, st_viewpager.getCurrentItem());
										unregisterReceiver();
										//注销广播
										if(myReceiver != null){
											unregisterReceiver(myReceiver);
											myReceiver = null;
										}
										stopService(serviceIntent);
										setResult(RESULT_OK);
										finish();
									}
								});
							}else if(flag == 5){
								if(!isBackGround){// 非后台上传时退出
									IApp.putIntValue("yunautoUSP", "chapter_"+chapterid, st_viewpager.getCurrentItem());
									unregisterReceiver();
									//注销广播
									if(myReceiver != null){
										unregisterReceiver(myReceiver);
										myReceiver = null;
									}
									stopService(serviceIntent);
									setResult(RESULT_OK);
									finish();
								}
							}else if(flag == 7){
								intentvalition.putExtra("validationtimefail", true);
								sendBroadcast(intentvalition);
								if(response.containsKey("msg")){
									String msg = response.getString("msg");
									showExitDialog(ChaptersAnsweringQuestionActivity.this,msg);
								}else {
									showExitDialog(ChaptersAnsweringQuestionActivity.this,"验签失败！请退出重新学习！");
								}
							}else if(flag == 8){
								intentvalition.putExtra("validationtimefail", true);
								sendBroadcast(intentvalition);
								if(response.containsKey("msg")){
									String msg = response.getString("msg");
									showExitDialog(ChaptersAnsweringQuestionActivity.this,msg);
								}else {
									showExitDialog(ChaptersAnsweringQuestionActivity.this,"手机时间不准，请退出学习后核对系统时间！");
								}
							} else{
								String msg = response.getString("msg");
								showToast(msg);	
							}
						
						}else{// 错误提示(其他)
							showToast(R.string.net_error_4);						
						}	
						// The wait dialog is cancelled for every isok outcome, including
						// background uploads.
						wait.cancel();
					}
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * A ringing call uploads the minutes counted so far as a background upload and sets
	 * isCallBack, which keeps onStop from also logging out. When the line goes idle after such a
	 * call and hours are not full, the re-study notice is shown. Its button clears isCallBack and
	 * requests a new period. There is no case for CALL_STATE_OFFHOOK, so that state changes
	 * nothing here.
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					if(isCallBack){
						if(questionType == 0){
							mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm1", 0);
						}else if(questionType == 1){
							mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm4", 0);
						}
						if(mIsfull == 0){
							showReStudyDialog(new OnIsReStudyDialogClick() {
								@Override
								public void dialogInnerSure() {
									isCallBack = false;;
									validationPeriod();
								}
							});
						}

					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					// Whole minutes only: 125 ticks upload 2. timeValidation itself is not reset
					// here.
					int timing =  timeValidation/60;
					isCallBack = true;
					upLoadTime(timing,false,0,true);
					break;
			} 	
		}
	};

	private boolean isCallBack = false;

	/**
	 * On login.action the page is saved, receivers are removed, the service is stopped and the
	 * activity closes without setting a result.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("login.action")) {
				IApp.putIntValue("yunautoUSP", "chapter_"+chapterid, st_viewpager.getCurrentItem());
				unregisterReceiver();
				//注销广播
				if(myReceiver != null){
					unregisterReceiver(myReceiver);
					myReceiver = null;
				}
				stopService(serviceIntent);
				finish();

			}
		}
	}

	/**
	 * Handles login/logout results; missing extras default to state 1 and km 0. km 0 means the
	 * student info is invalid, and the dialog offers to quit. Otherwise, result 1 stops the 10 s
	 * timeout. Results 2 to 5 stop it and show an exit dialog: network error, coach not logged in,
	 * student logged in elsewhere, or device used by another student. Result 0 does nothing.
	 */
	public class StudnetLoginOrLogoutMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("studentloginorlogout.action")) {
				byte state = intent.getByteExtra("state",(byte)1);//1为登录信息
				if(state == 1){//登录信息
					int km = intent.getIntExtra("km",0);
					if(km == 0){
						Utils.showCommonDialog(ChaptersAnsweringQuestionActivity.this,"学员信息异常！请联系驾校处理，或退出登录后再重新登录学习！",
								"退出当前学习",new Utils.OnCommonDialogDialogClick() {
									@Override
									public void dialogInnerSure() {
										finish();
									}
								});

					}else{
						byte result = intent.getByteExtra("result",(byte)1);
						switch (result){
							case 0:
								break;
							case 1:
								if(countLoginLogoutDownTimer != null){
									countLoginLogoutDownTimer.cancel();
								}
								countLoginLogoutDownTimer = null;
								;
								break;
							case 2:
								if(countLoginLogoutDownTimer != null){
									countLoginLogoutDownTimer.cancel();
								}
								countLoginLogoutDownTimer = null;
								Utils.showCommonDialog(ChaptersAnsweringQuestionActivity.this,"网络异常！请重新学习！",
										"退出当前学习",new Utils.OnCommonDialogDialogClick() {
											@Override
											public void dialogInnerSure() {
												finish();
											}
										});
								break;
							case 3:
								if(countLoginLogoutDownTimer != null){
									countLoginLogoutDownTimer.cancel();
								}
								countLoginLogoutDownTimer = null;
								Utils.showCommonDialog(ChaptersAnsweringQuestionActivity.this,"教练未登录！请重新学习！",
										"退出当前学习",new Utils.OnCommonDialogDialogClick() {
											@Override
											public void dialogInnerSure() {
												finish();
											}
										});
								break;
							case 4:
								if(countLoginLogoutDownTimer != null){
									countLoginLogoutDownTimer.cancel();
								}
								countLoginLogoutDownTimer = null;
								Utils.showCommonDialog(ChaptersAnsweringQuestionActivity.this,"当前学员已在其他设备登录！",
										"退出当前学习",new Utils.OnCommonDialogDialogClick() {
											@Override
											public void dialogInnerSure() {
												finish();
											}
										});
								break;
							case 5:
								if(countLoginLogoutDownTimer != null){
									countLoginLogoutDownTimer.cancel();
								}
								countLoginLogoutDownTimer = null;
								Utils.showCommonDialog(ChaptersAnsweringQuestionActivity.this,"当前设备已经登录其他学员！",
										"退出当前学习",new Utils.OnCommonDialogDialogClick() {
											@Override
											public void dialogInnerSure() {
												finish();
											}
										});
								break;
						}

					}

				}

			}
		}
	}

	public class HTTPLoginOrLogoutMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * After a successful photo, and only when hours are not full, this starts the 10 s timeout,
	 * creating a new timer if an earlier result had nulled it. A result of 1 to 5 from the
	 * login/logout receiver cancels it; otherwise its onFinish pauses the service and asks the
	 * user to quit.
	 */
	public class GetPicSuccessMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("getpicsuccess.action")) {
				if(mIsfull == 0){
					if(countLoginLogoutDownTimer == null){
						countLoginLogoutDownTimer = new CountDownTimer(10 * 1000, 1000) {
							@Override
							public void onTick(long l) {
							}

							@Override
							public void onFinish() {
								serviceIntent.putExtra("pause", true);
								serviceIntent.putExtra("isStudyPause", true);
								startMyService(serviceIntent);
								Utils.showCommonDialog(ChaptersAnsweringQuestionActivity.this, "网络异常！请重新学习！",
										"退出当前学习", new Utils.OnCommonDialogDialogClick() {
											@Override
											public void dialogInnerSure() {
												unregisterReceiver();
												if (myReceiver != null) {
													unregisterReceiver(myReceiver);
													myReceiver = null;
												}
												stopService(serviceIntent);
												finish();
											}
										});
							}
						};
					}
					countLoginLogoutDownTimer.start();
				}
			}
		}
	}
	/*
	 * 退出或者获取图片超时10秒的计时器
	 */
	private CountDownTimer countLoginLogoutDownTimer = new CountDownTimer(10 * 1000, 1000) {
		@Override
		public void onTick(long l) {
		}

		// Runs when 10 s pass without a cancelling result. It pauses the service and shows a
		// network-error dialog whose button removes receivers, stops the service and finishes.
		// onDestroy cancels this timer; onStop and the login/logout receiver cancel it and drop
		// it.
		@Override
		public void onFinish() {
			serviceIntent.putExtra("pause", true);
			serviceIntent.putExtra("isStudyPause", true);
			startMyService(serviceIntent);
			Utils.showCommonDialog(ChaptersAnsweringQuestionActivity.this, "网络异常！请重新学习！",
					"退出当前学习", new Utils.OnCommonDialogDialogClick() {
						@Override
						public void dialogInnerSure() {
							unregisterReceiver();
							if (myReceiver != null) {
								unregisterReceiver(myReceiver);
								myReceiver = null;
							}
							stopService(serviceIntent);
							finish();
						}
					});
		}
	};

	interface OnTimeAbnormalListener{
		 void sureBtn();
	}
	/**
	 * A dialog that can be closed neither by back nor by an outside tap. Its only button closes it
	 * and finishes the activity without setting a result. It is used for validation failures.
	 */
	public void showExitDialog(Context context,String logString){
		final Dialog localDialog = new Dialog(context, R.style.Translucent_NoTitle);
		View popupView = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_time_up_layout, null);
		TextView content = popupView.findViewById(R.id.content);
		content.setText(logString);
		localDialog.setContentView(popupView);
		localDialog.setCanceledOnTouchOutside(false);
		localDialog.setCancelable(false);
		localDialog.show();
		popupView.findViewById(R.id.ok_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						localDialog.cancel();
						finish();
					}
				});
	}


	/**
	 * Same non-closable layout; the button saves the page before finishing.
	 */
	public void showSocketNoConnectDialog(Context context){
		final Dialog localDialog = new Dialog(context, R.style.Translucent_NoTitle);
		View popupView = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_time_up_layout, null);
		TextView content = popupView.findViewById(R.id.content);
		content.setText("您之前网络不稳定，当前的学时传输已中断，请重新开始学习，已学学时不会丢失！");
		localDialog.setContentView(popupView);
		localDialog.setCanceledOnTouchOutside(false);
		localDialog.setCancelable(false);
		localDialog.show();
		popupView.findViewById(R.id.ok_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						localDialog.dismiss();
						IApp.putIntValue("yunautoUSP", "chapter_"+chapterid, st_viewpager.getCurrentItem());
						finish();
					}
				});
	}


	/**
	 * The dialog is shown only when Utils.isForeground reports this activity in front, but its
	 * button is wired either way. The callback runs before the dismiss.
	 */
	public void showTimeAbnormalTipsDialog(Context context, final OnTimeAbnormalListener listener){
		final Dialog localDialog = new Dialog(context, R.style.Translucent_NoTitle);
		View popupView = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_time_up_layout, null);
		TextView content = popupView.findViewById(R.id.content);
		content.setText(getString(R.string.time_anomaly));
		localDialog.setContentView(popupView);
		localDialog.setCanceledOnTouchOutside(false);
		localDialog.setCancelable(false);
		if(Utils.isForeground(ChaptersAnsweringQuestionActivity.this,ChaptersAnsweringQuestionActivity.class.getName())){
			localDialog.show();
		}
		popupView.findViewById(R.id.ok_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						listener.sureBtn();
						localDialog.dismiss();
					}
				});
	}

	interface OnStudyTimeListener{
		 void sureBtn();
	}

	/**
	 * Same non-closable layout with the stipulate text; the callback runs before the dismiss.
	 */
	public void showStudyTimeTipsDialog(Context context,final OnStudyTimeListener listener){
		final Dialog localDialog = new Dialog(context, R.style.Translucent_NoTitle);
		View popupView = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_time_up_layout, null);
		TextView content = popupView.findViewById(R.id.content);
		content.setText(R.string.stipulate);
		localDialog.setContentView(popupView);
		localDialog.setCanceledOnTouchOutside(false);
		localDialog.setCancelable(false);
		localDialog.show();
		popupView.findViewById(R.id.ok_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						listener.sureBtn();
						localDialog.dismiss();
					}
				});
	}

    public interface OnIsStudyTimeDialogClick {
        void dialogInnerSure();
    }
    /**
     * An outside tap cannot close it, but it stays cancelable with back, which skips the callback.
     */
    public void showisStudyTimeDialog(String string,final OnIsStudyTimeDialogClick listener) {
        final Dialog findPwDialog = new Dialog(ChaptersAnsweringQuestionActivity.this, R.style.Translucent_NoTitle);
        View popupView = getLayoutInflater().inflate(R.layout.dialog_isstudytime_layout, null);
        findPwDialog.setContentView(popupView);
		TextView contentTxt = popupView.findViewById(R.id.content);
		contentTxt.setText(string);
        findPwDialog.setCanceledOnTouchOutside(false);
        findPwDialog.show();
		popupView.findViewById(R.id.confirm_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						findPwDialog.dismiss();
						listener.dialogInnerSure();
					}
				});
	}

    public interface OnIsStudyDialogClick {
        void dialogInnerSure();
    }
    /**
     * Shows text supplied by the caller, usually a server message. The button dismisses the dialog
     * before calling back.
     */
    public void showIsStudyDialog(final OnIsStudyDialogClick listener, String logString) {
        final Dialog localDialog = new Dialog(ChaptersAnsweringQuestionActivity.this, R.style.Translucent_NoTitle);
        View popupView = getLayoutInflater().inflate(R.layout.dialog_time_up_layout, null);
        localDialog.setContentView(popupView);
        TextView content = popupView.findViewById(R.id.content);
        content.setText(logString);
        localDialog.show();
        popupView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				localDialog.dismiss();
				listener.dialogInnerSure();
			}
		});
	}
	/**
	 * 处理Activity结果的方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// Only a RESULT_OK from GetPicActivity that carries data is handled. isFirstInAct is set
		// so that the next onStart skips the re-study notice. A close_page of true ends the
		// session: after a non-study-time notice if hours are not full, otherwise immediately.
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		switch (resultCode) {
		// 从拍照界面返回
		case RESULT_OK:
			if (requestCode == STUDY_CODE) {
				boolean isTuichu = data.getBooleanExtra("close_page", false);
				isFirstInAct = true;
				if(isTuichu){
					if(questionType == 0){
						mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm1", 0);
					}else if(questionType == 1){
						mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm4", 0);
					}
					if (mIsfull == 0){
						String tips = "当前为非学习时段，学时不再增加，学习时间为：上午05:00am到下午22:00pm";
						showisStudyTimeDialog(tips, new OnIsStudyTimeDialogClick() {
							@Override
							public void dialogInnerSure() {
								IApp.putIntValue("yunautoUSP", "chapter_"+chapterid, st_viewpager.getCurrentItem());
								unregisterReceiver();
								if(myReceiver != null){
									unregisterReceiver(myReceiver);
									myReceiver = null;
								}
								stopService(serviceIntent);
								wait.cancel();
								setResult(RESULT_OK);
								finish();
							}
						});
					}else{
						IApp.putIntValue("yunautoUSP", "chapter_"+chapterid, st_viewpager.getCurrentItem());
						unregisterReceiver();
						//注销广播
						if(myReceiver != null){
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
			break;

		default:
			break;
		}
	}

	/**
	 * Asks getStudentLsid for this subject's study period, sending the stored id or "-1" when none
	 * is stored. On success it stores the new id, the full flag and isforegoundid. If hours are
	 * not full, the server's datenow is checked against 05:00-22:00: inside that window the
	 * service resumes (after isstudymsg when isstudy is "1"), outside it the activity saves its
	 * page and finishes. If hours are full, isfullmsg is shown.
	 */
	private void validationPeriod() {
		final Dialog waitDialog = Utils.showWaitDialog(ChaptersAnsweringQuestionActivity.this);
		waitDialog.show();
		try {
			HttpURLConnectionParam instance = HttpURLConnectionParam.getInstance();
			DataObject data = new DataObject();
			String xsid = "";
			if (questionType == 0) {
				xsid =  IApp.getStringValue("yunautoUSP", "xskm_1", "");
				data.put("km", 1);
			}else if (questionType == 1){
				xsid =  IApp.getStringValue("yunautoUSP", "xskm_4", "");
				data.put("km", 4);
			}
			if(TextUtils.isEmpty(xsid)){//xsid为空
				data.put("oxsid", "-1");
			}else{//xsid有值
				data.put("oxsid", xsid);//老时段id
			}
			data.put("studentno", IApp.getIntValue("yunautoUSP", "studentn", 0));
			data.put("localtime", String.valueOf(new Date().getTime()));
			instance.doRequest(this, "CybeNor", "getStudentLsid", data, new AppCallback() {
				@Override
				public void callBack(DataObject response) throws Exception {
					int result = response.getInt("serverError");
					if (result == -10) {// 网络错误
						showToast(R.string.net_error_5);
					}else if(result == -20){
						showToast(R.string.net_error_1);
					}else if(result == -30){
						showToast(R.string.net_error_2);
					}else{
						int isok = response.getInt("isok");
						if(isok == -1){
							showToast(R.string.net_error_3);
						}else if(isok == 0){
							String msg = response.getString("msg");	
							showToast(msg);
						}else if(isok == 1){//（1）成功
							String xsid = response.getString("xsid").trim();//时段id
							int isfull = response.getInt("isfull");
							if (questionType == 0) {
								IApp.putStringValue("yunautoUSP", "xskm_1", xsid);
								IApp.putIntValue("yunautoUSP", "alltimefullkm1", isfull);
							}else if(questionType == 1){
								IApp.putStringValue("yunautoUSP", "xskm_4", xsid);
								IApp.putIntValue("yunautoUSP", "alltimefullkm4", isfull);
							}
							IApp.putStringValue("yunautoUSP", "isforegoundid", xsid);

							if(isfull == 0){//时段未满，继续走
								String isstudy = response.getString("isstudy");//非学时
								SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
								long datenow = Long.valueOf(response.getString("datenow"));
								// datenow is in seconds; multiplying by 1000 gives the
								// milliseconds Date expects. It is formatted as HH:mm:ss in the
								// device time zone.
								Date date = new Date(datenow * 1000);
								String sd = sdf.format(date);
								boolean isInTime = Utils.isInTime("05:00-22:00",sd);
								if(isInTime){
									if("1".equals(isstudy)){
										String msg = response.getString("isstudymsg");
										showIsStudyDialog(new OnIsStudyDialogClick() {
											@Override
											public void dialogInnerSure() {
												serviceIntent.putExtra("pause", false);
												serviceIntent.putExtra("isStudyPause", true);
												startMyService(serviceIntent);
											}
										},msg);
									}else{
										serviceIntent.putExtra("pause", false);
										serviceIntent.putExtra("isStudyPause", true);
										startMyService(serviceIntent);
									}
								}else{
									IApp.putIntValue("yunautoUSP", "chapter_"+chapterid, st_viewpager.getCurrentItem());
									unregisterReceiver();
									setResult(RESULT_OK);
									finish();
								}
							}else{
								String msg = response.getString("isfullmsg");
								Utils.showCommonDialog(ChaptersAnsweringQuestionActivity.this,msg,"我知道了",new Utils.OnCommonDialogDialogClick() {
									@Override
									public void dialogInnerSure() {
									}
								});
							}
						}else{// 错误提示(其他)
							showToast(R.string.net_error_4);
						}
					}
					waitDialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Started by initData only when study_car_num is below 1; its ticks do nothing. After 10 s it
	 * calls Utils.finishTask with 4 and stores study_car_num = 1 along with the current time in
	 * milliseconds.
	 */
	private final CountDownTimer countDownTimer = new CountDownTimer(10*1000,1000) {
		@Override
		public void onTick(long l) {

		}

		@Override
		public void onFinish() {
			Utils.finishTask(ChaptersAnsweringQuestionActivity.this,4);
			IApp.putIntValue("yunautoUSP", "study_car_num", 1);
			IApp.putLongValue("yunautoUSP", "study_car_time", System.currentTimeMillis());
		}
	};

	public interface OnIsReStudyDialogClick{
		void dialogInnerSure();
	}

	/**
	 * Reuses backGroundDialog and replaces its content on each call, so only one notice exists at
	 * a time. Back cannot close it, and it is shown only while this activity is in front. Its
	 * button dismisses the dialog before calling back.
	 */
	public void showReStudyDialog(final OnIsReStudyDialogClick listener) {
		if(backGroundDialog == null){
			backGroundDialog = new Dialog(ChaptersAnsweringQuestionActivity.this, R.style.Translucent_NoTitle);
		}
		View popupView = getLayoutInflater().inflate(R.layout.dialog_re_study_time_layout, null);
		backGroundDialog.setContentView(popupView);
		TextView contentTxt = popupView.findViewById(R.id.content);
        contentTxt.setText("学习期间内不得有拨打电话、退出本应用、将本应用切换至后台等行为，否则学时不计算");
		backGroundDialog.setCancelable(false);
        if(Utils.isForeground(ChaptersAnsweringQuestionActivity.this,ChaptersAnsweringQuestionActivity.class.getName())){
            backGroundDialog.show();
        }
        popupView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        backGroundDialog.dismiss();
                        listener.dialogInnerSure();
                    }
                });
    }

	public interface OnIsDeleteStudyDialogClick{
		void dialogInnerSure();
	}
	/**
	 * Builds a new dialog on each call; its button dismisses the dialog and then calls the
	 * listener.
	 */
	public void showDeleteStudyDialog(final OnIsDeleteStudyDialogClick listener) {
		final Dialog findPwDialog = new Dialog(ChaptersAnsweringQuestionActivity.this, R.style.Translucent_NoTitle);
		View popupView = getLayoutInflater().inflate(R.layout.dialog_re_study_time_layout, null);
		findPwDialog.setContentView(popupView);
		TextView contentTxt = popupView.findViewById(R.id.content);
		contentTxt.setText("您当前的网络不稳定，请重新开始学习");
		findPwDialog.show();
		popupView.findViewById(R.id.ok_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						findPwDialog.dismiss();
						listener.dialogInnerSure();
					}
				});
	}

}
