/*
 * Runs a timed question-practice session for one of two subjects, picked by the "questions_type"
 * extra (0 or 1). Questions and chapters are loaded from SQLite on a worker thread, and a Handler
 * message then builds the ViewPager and the answer-card popup on the main thread. While the
 * student studies, a started service and several broadcast receivers drive the on-screen timer,
 * time checks, photo capture and minute uploads. The activity reacts with dialogs, logout messages
 * through socketManager, service commands, or by finishing. Callbacks share fields such as
 * totalCnt, timeValidation and mIsfull, and page positions persist in IApp preferences under
 * "yunautoUSP".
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
import com.p244860950.yqz.adapter.MyRecycleViewAdapter;
import com.p244860950.yqz.adapter.StudentTestAdapter;
import com.p244860950.yqz.bean.Chapters;
import com.p244860950.yqz.bean.Data;
import com.p244860950.yqz.bean.Questions;
import com.p244860950.yqz.xy808.ProtocolJT808;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StudentTestActivity extends BaseActivity {
    private MyViewPager st_viewpager;
    private ImageView st_shadow;
    private TextView st_r_num;
    private TextView st_e_num;
    private TextView st_num;
    private TextView show_text;
    private TextView timing;
    private SQLiteUtils mSQLiteUtils;
    private SQLiteUtilsRecord mSQLiteUtilsRecord;
    private Dialog wait;
    /**
     * Set from the "questions_type" extra; 0 and 1 select the two subjects, and -1 (extra missing)
     * matches no subject branch, so no tables are queried and the pager gets no pages.
     */
    public int questionType;
    /**
     * Right (r) and wrong (e) answer counts for the current student. initData loads them from the
     * record database, and setRE copies them into the two labels; the clear-records action resets
     * both to zero.
     */
    public int r = 0;
    public int e = 0;
    /**
     * One row per question, keyed by pager index. The loader thread fills it before it posts
     * 0x8888, and the adapter and labels read it only after that message arrives on the main
     * thread.
     */
    private final DataStore datas = new DataStore();
    private StudentTestAdapter mAdapter;
    /**
     * Two worker threads: one runs the question loader started in initData, and the other is free
     * for setCurrentView's delayed jumps, so a jump never waits behind the load.
     */
    private final ExecutorService scheduledThreadPool = Executors.newFixedThreadPool(2);
    public int totalNum = 0;
    public int number = 0;
    private PopupWindow selectTopicWindow;
    private TextView txt_Title;
    private RecyclerView recy_pinned;
    private LinearLayout titleLayout;
    private GridLayoutManager gManager;
    /**
     * Created without a Looper argument, so it is bound to the thread building the activity (the
     * main thread). That is why worker threads post here instead of touching views themselves.
     */
    private final Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Two message codes: 0x8888 is sent once by the loader after datas, chaptersList and
            // itemDatas are filled, and 0x6666 is sent by setCurrentView with the target index in
            // its Bundle.
            switch (msg.what) {
                case 0x8888:
                    // 题目加载完成，初始化答题页面
                    mAdapter = new StudentTestAdapter(StudentTestActivity.this,
                            datas, isBackProblemModel);
                    // Keeps three pages on each side of the current one alive, so swiping back and
                    // forth nearby does not rebuild question views.
                    st_viewpager.setOffscreenPageLimit(3);
                    MyOnPageChangeListener pager = new MyOnPageChangeListener();
                    st_viewpager.setOnPageChangeListener(pager);
                    st_viewpager.setAdapter(mAdapter);
                    // The loaded page always starts in practice mode here, whatever
                    // isBackProblemModel held when the adapter was built.
                    mAdapter.setBackProblemModel(false);

                    // Shows position 1 out of datas.size() before the saved page is restored; the
                    // page listener then rewrites the label for the restored page.
                    st_num.setText(String.format(getString(R.string.st_num), 1, datas.size()));
                    // Restores the page saved under show_all_text (type 0) or show_km4_text (type
                    // 1). These keys are written on stop, back and every exit path. ViewPager
                    // clamps an index past the end to the last page.
                    if (questionType == 0) {
                        tongjiKM = 1;
                        int totalCnt = IApp.getIntValue("yunautoUSP", "show_all_text", 0);
                        st_viewpager.setCurrentItem(totalCnt);
                    } else if (questionType == 1) {
                        tongjiKM = 4;
                        int totalCnt = IApp.getIntValue("yunautoUSP", "show_km4_text", 0);
                        st_viewpager.setCurrentItem(totalCnt);
                    }
                    // The wait dialog shown in initData is dismissed only when loading finishes
                    // here, so the student cannot act on an empty pager.
                    wait.dismiss();
                    break;
                // A delayed jump requested through setCurrentView; only the index travels in the
                // Bundle.
                case 0x6666:
                    Bundle data = msg.getData();
                    int index = data.getInt("index");
                    st_viewpager.setCurrentItem(index);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Seconds of study last reported by the timing broadcast. Exits compare it with 30 * 60 =
     * 1800, and uploads divide it by 60; for example 1850 seconds uploads as 30 minutes.
     */
    private int totalCnt = 0;


    @Override
    public void initView() throws Exception {
        setContentView(R.layout.student_test_activity);
        st_viewpager = (MyViewPager) findViewById(R.id.st_viewpager);
        st_shadow = (ImageView) findViewById(R.id.st_shadow);
        st_r_num = (TextView) findViewById(R.id.st_r_num);
        st_e_num = (TextView) findViewById(R.id.st_e_num);
        st_num = (TextView) findViewById(R.id.st_num);
        show_text = (TextView) findViewById(R.id.show_text);
        timing = (TextView) findViewById(R.id.timing);

        LinearLayout toolbarBtn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbarBtn.setVisibility(View.VISIBLE);
        toolbarBtn.setOnClickListener(toolbarClickListener);

        TextView re_style = (TextView) findViewById(R.id.toolbar_title);
        TextView toolbarLeftBtnImg = (TextView) findViewById(R.id.toolbar_left_btn_img);

        // The left toolbar button is relabelled as the end-study action, and its click goes to the
        // toolbar_left_btn case of toolbarClickListener.
        toolbarLeftBtnImg.setText("结束学习");
        re_style.setVisibility(View.GONE);

        LinearLayout answerQuestions = (LinearLayout) findViewById(R.id.toolbar_answer_questions);
        answerQuestions.setVisibility(View.VISIBLE);

        // The two halves of the mode switch; toolbarClickListener repaints both on every change so
        // they always show opposite colours.
        toolbarPatterns = (TextView) findViewById(R.id.toolbar_patterns_of);
        toolbarBackProblemModel = (TextView) findViewById(R.id.toolbar_back_problem_model);
        toolbarPatterns.setOnClickListener(toolbarClickListener);
        toolbarBackProblemModel.setOnClickListener(toolbarClickListener);

        // Tapping this opens the answer-card popup through selectTopicDialog.
        show_select_tab = (LinearLayout) findViewById(R.id.show_select_tab);
        show_select_tab.setOnClickListener(toolbarClickListener);
        // Call-state events go to phoneStateListener, which uploads time when the phone rings and
        // asks for re-validation when the call ends. Without the telephony service, calls are not
        // watched.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null) {
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // 0 marks an answer session in progress; onDestroy writes 1 when the page ends.
        IApp.putIntValue("yunautoUSP", "is_answer_questions", 0);
        mSQLiteUtils = new SQLiteUtils(this);
        mSQLiteUtilsRecord = new SQLiteUtilsRecord(this);
        // questionType is read here so mIsfull can be loaded before initData runs; initData reads
        // the same extra again.
        questionType = getIntent().getIntExtra("questions_type", -1);
        if (questionType == 0) {
            // mIsfull is 0 when the subject's time is not yet full. That case brings up the
            // under-30-minutes and re-study prompts, and the value is re-read from preferences at
            // several later points.
            mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm1", 0);
        } else if (questionType == 1) {
            mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm4", 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 应用运行时，保持屏幕高亮，不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestNotice(3);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, so the screen is kept on only while the page is in front.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private boolean isFirstIn = true;
    private boolean isFirstInAct = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus gain only: show_text slides in, and mThread is posted to hide it
        // two seconds later.
        if (hasFocus && isFirstIn) {
            show_text.setVisibility(View.VISIBLE);
            show_text.setAnimation(AnimationUtil
                    .moveToViewTopLocation());
            mhandler.postDelayed(mThread, 2000);
            isFirstIn = false;
        }
    }

    /**
     * Used only as a Runnable posted to mhandler and never started, so run() executes on the main
     * thread and may touch views.
     */
    final private Thread mThread = new Thread() {
        public void run() {
            show_text.setAnimation(AnimationUtil
                    .moveToViewTop());
            show_text.setVisibility(View.GONE);
        }
    };

    /**
     * Request code for GetPicActivity; onActivityResult acts only on results carrying this code.
     */
    private final int STUDY_CODE = 0x3333;
    /**
     * Read from isstudytime_km1 or isstudytime_km4. A value of 1 shows the outside-study-hours
     * notice, whose confirm does nothing.
     */
    private int isStudyTime = 0;

    /**
     * Counts timing broadcasts received since the last reset and must equal the service's
     * totalCnt. After 300 broadcasts carrying 300 the two match; a broadcast carrying 310 when the
     * counter is 300 forces a logout. backgroundSaveTime and the clean-time broadcast reset it to
     * zero.
     */
    private int timeValidation = 0;

    @Override
    public void initData() throws Exception {
        // questionType：0--科一 1--科四
        questionType = getIntent().getIntExtra("questions_type", -1);
        // kmid becomes 1 or 4 here; upLoadTime sends it as the subject of uploaded minutes.
        if (questionType == 0) {
            IApp.putIntValue("yunautoUSP", "kmid", 1);
            isStudyTime = IApp.getIntValue("yunautoUSP", "isstudytime_km1", 0);
        } else if (questionType == 1) {
            IApp.putIntValue("yunautoUSP", "kmid", 4);
            isStudyTime = IApp.getIntValue("yunautoUSP", "isstudytime_km4", 0);
        }

        if (isStudyTime == 1) {
            showisStudyTimeDialog("非学习时段，学习时间为：上午05:00am到下午22:00pm", new OnIsStudyTimeDialogClick() {
                @Override
                public void dialogInnerSure() {
                }
            });
        }


        //	启动service
        serviceIntent = new Intent(this, MyService.class);
        // Starts the timing service that sends the broadcasts handled by the receivers registered
        // below; later commands reuse serviceIntent with extra flags.
        startMyService(serviceIntent);

        // Receivers are built before registerReceiver() because it attaches listeners to these
        // exact objects.
        autoBroadCastReceiver = new MyAutoBroadCastReceiver();
        warmTipsBroadCastReceiver = new MyWarmTipsBroadCastReceiver();
        myUpLoadBroadCastReceiver = new MyUpLoadBroadCastReceiver();
        mySkipCameraBroadCastReceiver = new MySkipCameraBroadCastReceiver();
        myCleanTotalTimeBroadCastReceiver = new MyCleanTotalTimeBroadCastReceiver();

        // The no-argument overload registers the five timing-related receivers, each guarded by
        // its tag so a second call does not register it twice.
        registerReceiver();

//		 监听屏幕打开，关闭，解锁的广播监听
        registerReceiver(myReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));//屏幕打开广播
        registerReceiver(myReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));//屏幕关闭广播
        registerReceiver(myReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));//屏幕解锁广播

        // 接收监听Http登录登出的消息
        httpLoginOrLogoutMessageReceiver = new HTTPLoginOrLogoutMessageReceiver();
        // Each app receiver gets priority 1000 and goes through registerAppReceiver, so on API 33+
        // it is registered as not exported.
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction("student_http_login.action");
        registerAppReceiver(httpLoginOrLogoutMessageReceiver, filter);

        // 接收Socket学员登录登出的消息
        studnetLoginMessageReceiver = new StudnetLoginMessageReceiver();
        IntentFilter filterStuLoginderLoginOut = new IntentFilter();
        filterStuLoginderLoginOut.setPriority(1000);
        filterStuLoginderLoginOut.addAction("studentloginorlogout.action");
        registerAppReceiver(studnetLoginMessageReceiver, filterStuLoginderLoginOut);

        mr = new MessageReceiver();
        IntentFilter rechargeFilter = new IntentFilter();
        rechargeFilter.setPriority(1000);
        rechargeFilter.addAction("login.action");
        registerAppReceiver(mr, rechargeFilter);

        // 接收拍照后显示图片发送的广播
        getPicSuccessMessageReceiver = new GetPicSuccessMessageReceiver();
        IntentFilter getPicSuccessfilter = new IntentFilter();
        getPicSuccessfilter.setPriority(1000);
        getPicSuccessfilter.addAction("getpicsuccess.action");
        registerAppReceiver(getPicSuccessMessageReceiver, getPicSuccessfilter);

        // Counts for this subject and the stored student id. The last argument "0" gives the right
        // count and "1" the wrong count; the long results are narrowed to int for display.
        r = (int) SQLiteUtilsRecord.queryRightOrErrorNum(questionType, "0", String.valueOf(IApp.getIntValue(
                "yunautoUSP", "stuid", 0)), "0");
        e = (int) SQLiteUtilsRecord.queryRightOrErrorNum(questionType, "0", String.valueOf(IApp.getIntValue(
                "yunautoUSP", "stuid", 0)), "1");
        st_r_num.setText(r + "");
        st_e_num.setText(e + "");
        // Shown until the loader's 0x8888 message dismisses it in the handler.
        wait = Utils.showWaitDialog(this);
        wait.show();
        // All database work runs on the pool so the main thread stays free. The thread writes
        // datas, chaptersList, zhangjieDatas and itemDatas, then signals through mhandler.
        scheduledThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                List<Questions> subQuestions = new ArrayList<>();

                // Assigned on the worker thread and first read on the main thread after 0x8888. A
                // licence class matching no branch below leaves it and the question list empty.
                chaptersList = new ArrayList<>();
                String sub;
                // The stored class picks a table family. Each family has one table per subject,
                // except C6, which uses coursec6s for both subjects and tells them apart only by
                // chapter course 1 or 4.
                sub = IApp.getStringValue("yunautoUSP", "sub", "");

                if ("C1".equals(sub) || "C2".equals(sub) || "C3".equals(sub)) {
                    if (questionType == 0) {
                        subQuestions.addAll(SQLiteUtils.queryAll("coursecy"));
                        ArrayList<Chapters> queryChapter = SQLiteUtils.queryChapter("c", String.valueOf(1));
                        chaptersList.addAll(queryChapter);
                    } else if (questionType == 1) {
                        subQuestions.addAll(SQLiteUtils.queryAll("coursecs"));
                        ArrayList<Chapters> queryChapter = SQLiteUtils.queryChapter("c", String.valueOf(4));
                        chaptersList.addAll(queryChapter);
                    }
                } else if ("C6".equals(sub)) {
                    if (questionType == 0) {
                        subQuestions.addAll(SQLiteUtils.queryAll("coursec6s"));
                        ArrayList<Chapters> queryChapter = SQLiteUtils.queryChapter("c6", String.valueOf(1));
                        chaptersList.addAll(queryChapter);
                    } else if (questionType == 1) {
                        subQuestions.addAll(SQLiteUtils.queryAll("coursec6s"));
                        ArrayList<Chapters> queryChapter = SQLiteUtils.queryChapter("c6", String.valueOf(4));
                        chaptersList.addAll(queryChapter);
                    }
                } else if ("A2".equals(sub) || "A2从业".equals(sub) || "B2".equals(sub) || "B2从业".equals(sub)) {
                    if (questionType == 0) {
                        subQuestions.addAll(SQLiteUtils.queryAll("courseby"));
                        ArrayList<Chapters> queryChapter = SQLiteUtils.queryChapter("b", String.valueOf(1));
                        chaptersList.addAll(queryChapter);
                    } else if (questionType == 1) {
                        subQuestions.addAll(SQLiteUtils.queryAll("coursebs"));
                        ArrayList<Chapters> queryChapter = SQLiteUtils.queryChapter("b", String.valueOf(4));
                        chaptersList.addAll(queryChapter);
                    }
                } else if ("A1".equals(sub) || "A3".equals(sub) || "B1".equals(sub)) {
                    if (questionType == 0) {
                        subQuestions.addAll(SQLiteUtils.queryAll("courseay"));
                        ArrayList<Chapters> queryChapter = SQLiteUtils.queryChapter("a", String.valueOf(1));
                        chaptersList.addAll(queryChapter);
                    } else if (questionType == 1) {
                        subQuestions.addAll(SQLiteUtils.queryAll("courseas"));
                        ArrayList<Chapters> queryChapter = SQLiteUtils.queryChapter("a", String.valueOf(4));
                        chaptersList.addAll(queryChapter);
                    }
                } else if ("E".equals(sub) || "D".equals(sub) || "F".equals(sub)) {
                    if (questionType == 0) {
                        subQuestions.addAll(SQLiteUtils.queryAll("courseey"));
                        ArrayList<Chapters> queryChapter = SQLiteUtils.queryChapter("e", String.valueOf(1));
                        chaptersList.addAll(queryChapter);
                    } else if (questionType == 1) {
                        subQuestions.addAll(SQLiteUtils.queryAll("coursees"));
                        ArrayList<Chapters> queryChapter = SQLiteUtils.queryChapter("e", String.valueOf(4));
                        chaptersList.addAll(queryChapter);
                    }
                }


                // Flattens each question into datas under its list index, so index i is both the
                // pager position and question number i + 1. A failing put is logged and the loop
                // moves on to the next question.
                for (int i = 0; i < subQuestions.size(); i++) {
                    Questions questions = subQuestions.get(i);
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
                    String sub1 = questions.getSub();
                    try {
                        datas.put(i, "type", type);
                        datas.put(i, "title", title);
                        datas.put(i, "answer", answer);
                        datas.put(i, "explain", explain);
                        datas.put(i, "tid", tid);
                        datas.put(i, "chapter", chapter);
                        datas.put(i, "sub", sub1);
                        // Image and option keys are stored only when non-empty, so a two-option
                        // question simply has no "c" or "d" key.
                        if (!TextUtils.isEmpty(image) && image.length() > 0) {
                            datas.put(i, "image", image);
                        }
                        if ((a != null && !a.equals(""))) {
                            datas.put(i, "a", a);
                        }
                        if ((b != null && !b.equals(""))) {
                            datas.put(i, "b", b);
                        }
                        if ((c != null && !c.equals(""))) {
                            datas.put(i, "c", c);
                        }
                        if ((d != null && !d.equals(""))) {
                            datas.put(i, "d", d);
                        }
                    } catch (AppException e1) {
                        e1.printStackTrace();
                    }
                }

                // Chapter rows go into zhangjieDatas in query order: "zhangjie" holds the chapter
                // id that the answer-card loop below uses to fetch that chapter's questions.
                for (int i = 0; i < chaptersList.size(); i++) {
                    Chapters chapters = chaptersList.get(i);
                    String chapterid = chapters.getChapterid();
                    String chaptername = chapters.getChaptername();
                    String course = chapters.getCourse();

                    try {
                        zhangjieDatas.put(i, "zhangjie", chapterid);
                        zhangjieDatas.put(i, "title", chaptername);
                        zhangjieDatas.put(i, "course", course);

                    } catch (AppException e1) {
                        e1.printStackTrace();
                    }

                }

                // Builds the answer-card list: a header item for each chapter, then one item per
                // question. For chapters with 3 and 2 questions the list is header, 1, 2, 3,
                // header, 4, 5, because questionNum keeps counting across chapters.
                if (datas != null && zhangjieDatas != null) {
                    int questionNum = 0;
                    for (int i = 0; i < zhangjieDatas.size(); i++) {

                        String courseName;
                        String zhangJie;

                        List<Questions> mQuestionTem = new ArrayList<>();

                        try {
                            zhangJie = zhangjieDatas.getString(i, "zhangjie").trim();
                            courseName = zhangjieDatas.getString(i, "title").trim();

                            // Same licence-to-table mapping as the full load above, here limited
                            // to one chapter id.
                            if ("C1".equals(sub) || "C2".equals(sub) || "C3".equals(sub)) {
                                if (questionType == 0) {
                                    mQuestionTem.addAll(SQLiteUtils.queryChapterQuestions(zhangJie, "coursecy"));
                                } else if (questionType == 1) {
                                    mQuestionTem.addAll(SQLiteUtils.queryChapterQuestions(zhangJie, "coursecs"));
                                }
                            } else if ("C6".equals(sub)) {
                                if (questionType == 0) {
                                    mQuestionTem.addAll(SQLiteUtils.queryChapterQuestions(zhangJie, "coursec6s"));
                                } else if (questionType == 1) {
                                    mQuestionTem.addAll(SQLiteUtils.queryChapterQuestions(zhangJie, "coursec6s"));
                                }
                            } else if ("A2".equals(sub) || "A2从业".equals(sub) || "B2".equals(sub) || "B2从业".equals(sub)) {
                                if (questionType == 0) {
                                    mQuestionTem.addAll(SQLiteUtils.queryChapterQuestions(zhangJie, "courseby"));
                                } else if (questionType == 1) {
                                    mQuestionTem.addAll(SQLiteUtils.queryChapterQuestions(zhangJie, "coursebs"));
                                }
                            } else if ("A1".equals(sub) || "A3".equals(sub) || "B1".equals(sub)) {
                                if (questionType == 0) {
                                    mQuestionTem.addAll(SQLiteUtils.queryChapterQuestions(zhangJie, "courseay"));
                                } else if (questionType == 1) {
                                    mQuestionTem.addAll(SQLiteUtils.queryChapterQuestions(zhangJie, "courseas"));
                                }
                            } else if ("E".equals(sub) || "D".equals(sub) || "F".equals(sub)) {
                                if (questionType == 0) {
                                    mQuestionTem.addAll(SQLiteUtils.queryChapterQuestions(zhangJie, "courseey"));
                                } else if (questionType == 1) {
                                    mQuestionTem.addAll(SQLiteUtils.queryChapterQuestions(zhangJie, "coursees"));
                                }
                            }

                            // 章节标题项
                            itemDatas.add(new Data(0, courseName, null, 0));

                        } catch (AppException e1) {
                            e1.printStackTrace();
                        }

                        // getNum() of each item later becomes pager index num - 1 in the card's
                        // click handler, so the running count must follow the same order as datas.
                        for (int j = 0; j < mQuestionTem.size(); j++) {
                            Questions questions = mQuestionTem.get(j);
                            String tid = questions.getTid();
                            questionNum++;

                            // 章节内的题目项
                            itemDatas.add(new Data(1, null, tid, questionNum));
                        }

                    }

                }

                // Hands control back to the main thread, where the adapter and restored page are
                // set up.
                mhandler.sendEmptyMessage(0x8888);

            }
        });

        // Runs the ten-second timer only while study_car_num is below 1; its onFinish sets it to
        // 1, so later sessions skip it until that preference changes.
        if (IApp.getIntValue("yunautoUSP", "study_car_num", 0) < 1) {
            countDownTimer.start();
        }
        // Created early so showReStudyDialog and onStop can reuse and dismiss it without a null
        // check failing.
        backGroundDialog = new Dialog(this, R.style.Translucent_NoTitle);
    }

    /**
     * Answer-card items built by the loader and given to MyRecycleViewAdapter when the popup is
     * first built.
     */
    private final List<Data> itemDatas = new ArrayList<>();
    /**
     * Chapter rows indexed from 0; only the loader writes it.
     */
    private final DataStore zhangjieDatas = new DataStore();
    /**
     * Starts at -1 so the first scroll event always recomputes the pinned chapter title.
     */
    private int lastFirstVisibleItem = -1;

    /**
     * Ten seconds long with one-second ticks that do nothing; only onFinish matters.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(10 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // After ten seconds on the page, this task is reported through Utils with code 4, and
            // the time of completion is stored.
            Utils.finishTask(StudentTestActivity.this, 4);
            IApp.putIntValue("yunautoUSP", "study_car_num", 1);
            IApp.putLongValue("yunautoUSP", "study_car_time", System.currentTimeMillis());
        }
    };

    /**
     * From API 26 the service must be started as a foreground service when it may run in the
     * background. Every command goes through here with extras added to the shared serviceIntent.
     * Extras stay on that Intent, so once "isExit" is set to true, every later start still carries
     * it.
     */
    private void startMyService(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * On API 33+ the flag keeps broadcasts from other apps away from these receivers; older
     * versions have no such flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregisters everything still registered and stops the service, so the page leaves no
     * receivers or timers behind.
     */
    @Override
    protected void onDestroy() {
        //  结束答题的标志
        IApp.putIntValue("yunautoUSP", "is_answer_questions", 1);

        if (wait != null)
            wait.dismiss();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // The tag-guarded overload skips receivers an exit path already removed, avoiding the
        // IllegalArgumentException a second unregistration would throw.
        unregisterReceiver();

        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }

        // These four receivers are registered once in initData and removed only here; they are not
        // set to null.
        if (mr != null) {
            unregisterReceiver(mr);
        }

        if (studnetLoginMessageReceiver != null) {
            unregisterReceiver(studnetLoginMessageReceiver);
        }

        if (httpLoginOrLogoutMessageReceiver != null) {
            unregisterReceiver(httpLoginOrLogoutMessageReceiver);
        }

        if (getPicSuccessMessageReceiver != null) {
            unregisterReceiver(getPicSuccessMessageReceiver);
        }

        stopService(serviceIntent);

        // Clears both save flags on socketManager, if one exists, before the base class finishes
        // destroying the page.
        if (socketManager != null) {
            socketManager.isSaveStudentLoginMsg = false;
            socketManager.isSaveStudentLogoutMsg = false;
        }
        super.onDestroy();
    }

    /**
     * Back is consumed in every case. When timing has not started it saves the page and finishes
     * with RESULT_OK. While timing runs it only sends a logout and an exit command (or asks
     * first), so closing then depends on broadcasts from the service.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 判断返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The timer label is the running flag: "00:00:00" or the inactive string means no
            // timing is active.
            if ("00:00:00".equals(timing.getText().toString()) || getString(R.string.inactive).equals(timing.getText().toString())) {
                if (questionType == 0) {
                    IApp.putIntValue("yunautoUSP", "show_all_text", st_viewpager.getCurrentItem());
                } else if (questionType == 1) {
                    IApp.putIntValue("yunautoUSP", "show_km4_text", st_viewpager.getCurrentItem());
                }
                unregisterReceiver();
                if (myReceiver != null) {
                    unregisterReceiver(myReceiver);
                    myReceiver = null;
                }
                stopService(serviceIntent);
                setResult(RESULT_OK);
                finish();
                return true;
            } else {
                // Not full and under 1800 seconds asks first. For example, 1500 seconds shows the
                // dialog, while 1800 logs out directly. In that dialog the cancel button ends the
                // session and the ok button keeps studying.
                if (mIsfull == 0 && totalCnt < 30 * 60) {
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
                        }

                        @Override
                        public void dialogInnerSure() {

                        }
                    });
                } else {
                    // Full time or at least 30 minutes: ends the session at once through a logout
                    // message and an exit command to the service.
                    if (socketManager != null) {
                        socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                    } else {
                        connectSocket();
                        socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                    }
                    serviceIntent.putExtra("isExit", true);
                    startMyService(serviceIntent);
                }
                return true;
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 自定义监听器类
     *
     * @classname StudentTestActivity
     */
    public class MyOnPageChangeListener implements
            ViewPager.OnPageChangeListener {
        /**
         * 自定义onPageSelected()方法
         *
         * @param position 位置
         */
        @Override
        public void onPageSelected(int position) {
            // Keeps the "n of total" label in step with the selected page, counting pages from 1.
            st_num.setText(String.format(getString(R.string.st_num),
                    (position + 1), datas.size()));
        }

        /**
         * int arg0  当前页面，及你点击滑动的页面
         * float arg1 当前页面偏移的百分比
         * int arg2  当前页面偏移的像素位置
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // The shadow sits at the pager's width when at rest (offset 0) and moves left as the
            // next page is dragged in. With a width of 1080 and an offset of 300 px it sits at
            // 780.
            st_shadow.setTranslationX(st_viewpager.getWidth() - arg2);
            // Also updates the label during a drag, using the page that is leftmost on screen.
            st_num.setText(String.format(getString(R.string.st_num),
                    (arg0 + 1), datas.size()));
        }

        /**
         * 自定义onPageScrollStateChanged()方法
         *
         * @param arg0 当前状态
         */
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    /**
     * Waits 500 ms on a pool thread, then asks the main thread through message 0x6666 to switch to
     * index; the pager itself is changed only in the handler.
     */
    public void setCurrentView(final int index) {
        scheduledThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(500);
                Message obtain = new Message();
                obtain.what = 0x6666;
                Bundle bundle = new Bundle();
                bundle.putInt("index", index);
                obtain.setData(bundle);
                mhandler.sendMessage(obtain);
            }
        });
    }

    /**
     * Only redraws the labels; r and e must already hold the new counts.
     */
    public void setRE() {
        st_r_num.setText(r + "");
        st_e_num.setText(e + "");
    }

    private LinearLayout dialog_select_tab;
    private LinearLayout show_select_tab;
    private TextView toolbarPatterns;
    private TextView toolbarBackProblemModel;
    private TextView dialog_st_num;
    private TextView dialog_e_num;
    private TextView dialog_r_num;
    private MyRecycleViewAdapter pAdapter;
    private RelativeLayout bottom_tab;
    private ImageView clear_data_img;
    /**
     * false is practice mode with answers hidden, true shows answers; toolbarClickListener is the
     * only writer in this file and passes every change to mAdapter.
     */
    private boolean isBackProblemModel = false;

    /**
     * @return 答题卡dialog
     */
    private PopupWindow selectTopicDialog() {

        // The popup and its views are built once and reused. Every call still refreshes the
        // counters, scroll position and click listeners, so calling this twice in a row is
        // consistent.
        if (selectTopicWindow == null) {
            View layout = ((LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_select_topic_tab_layout, null);
            selectTopicWindow = new PopupWindow(layout,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Measures with unspecified size specs so the content knows its natural size before it
            // is first shown.
            selectTopicWindow.getContentView().measure(0, 0);
            selectTopicWindow.setFocusable(true);
            selectTopicWindow.setOutsideTouchable(true);

            titleLayout = (LinearLayout) layout.findViewById(R.id.title_layout);
            txt_Title = (TextView) layout.findViewById(R.id.txt_Title);
            recy_pinned = (RecyclerView) layout.findViewById(R.id.recy_pinned);
            dialog_st_num = (TextView) layout.findViewById(R.id.dialog_st_num);
            dialog_e_num = (TextView) layout.findViewById(R.id.dialog_e_num);
            dialog_r_num = (TextView) layout.findViewById(R.id.dialog_r_num);
            dialog_select_tab = (LinearLayout) layout.findViewById(R.id.dialog_select_tab);
            bottom_tab = (RelativeLayout) layout.findViewById(R.id.bottom_tab);
            clear_data_img = (ImageView) layout.findViewById(R.id.clear_data_img);

            clear_data_img.setVisibility(View.GONE);

            // Tapping the dimmed area slides the bottom tab out, clears the dimmed background and
            // closes the popup.
            layout.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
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

            // Clearing records asks for confirmation first; only the confirm callback deletes
            // anything.
            layout.findViewById(R.id.dialog_remove_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showRemoveDialog(StudentTestActivity.this, "确定删除答题记录？", "确定", "取消", new Utils.OnDialogClick() {
                        @Override
                        public void dialogInnerBack() {

                        }

                        @Override
                        public void dialogInnerSure() {
                            // Returns to the first page, closes the popup, deletes this student's
                            // records for the subject from both databases, tells both adapters to
                            // refresh, and zeroes the counters.
                            st_viewpager.setCurrentItem(0);

                            bottom_tab.setVisibility(View.GONE);
                            bottom_tab.setAnimation(AnimationUtil.moveToViewBottom());
                            selectTopicWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparence_0)));
                            if (bottom_tab.getVisibility() == View.GONE) {
                                selectTopicWindow.dismiss();
                            }
                            SQLiteUtilsRecord.delectRecordAll(String.valueOf(IApp.getIntValue(
                                    "yunautoUSP", "stuid", 0)), "0", String.valueOf(questionType));
                            SQLiteUtils.delectRecordAll(String.valueOf(IApp.getIntValue(
                                    "yunautoUSP", "stuid", 0)), "0", String.valueOf(questionType));

                            mAdapter.changeIsRecordShowStatus();
                            pAdapter.changeIsRecordShowStatus();

                            r = 0;
                            e = 0;
                            setRE();
                        }
                    });
                }
            });
            // Starts with the first chapter's name; chaptersList must hold at least one chapter
            // here, since get(0) throws IndexOutOfBoundsException on an empty list.
            txt_Title.setText(chaptersList.get(0).getChaptername());


            // Six cards per row. The 6 is also the row length used when scrolling the card near
            // the current question below.
            gManager = new GridLayoutManager(this, 6);
            recy_pinned.setLayoutManager(gManager);
            pAdapter = new MyRecycleViewAdapter(this, itemDatas, questionType);
            recy_pinned.setAdapter(pAdapter);
        }

        // Shows the tab with its slide-in animation each time the popup opens.
        bottom_tab.setVisibility(View.VISIBLE);
        bottom_tab.setAnimation(AnimationUtil.moveToViewLocation());
        // Copies the totals and counters shown on the main page so the popup matches them at the
        // moment it opens.
        dialog_st_num.setText((st_viewpager.getCurrentItem() + 1) + "/" + datas.size());
        dialog_e_num.setText(st_e_num.getText());
        dialog_r_num.setText(st_r_num.getText());

        // 点击提示栏底部空白部分让dialog消失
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

        // Targets the item six before the current page index, about one row above it: page 20 asks
        // for item 14.
        moveToPosition(gManager, recy_pinned, st_viewpager.getCurrentItem() - 6);
        // Rebinds every card so marks for answers given since the last opening appear.
        pAdapter.notifyDataSetChanged();
        IApp.getStringValue("yunautoUSP", "sub", "");

        // Replaced on each opening. It recomputes the pinned chapter title only when the first
        // visible card changes, so scrolling inside one row does no extra work.
        recy_pinned.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            /**
             * @param dx 横向滚动距离
             * @param dy 竖向滚动距离
             */
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Resets the title's top margin to 0 before getTiTitle picks the chapter whose
                // range holds this position.
                int firstVisibleItem = gManager.findFirstVisibleItemPosition();
                if (firstVisibleItem != lastFirstVisibleItem) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                    layoutParams.topMargin = 0;
                    titleLayout.setLayoutParams(layoutParams);
                    getTiTitle(firstVisibleItem, txt_Title);
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });

        pAdapter.setOnItemClickLitener(new MyRecycleViewAdapter.OnItemClickLitener() {
            @Override
            public void OnItemClick(View view, int position, int type) {
                // Type 1 items are questions and jump the pager to num - 1; type 0 chapter headers
                // only close the popup.
                if (type == 1) {
                    int num = itemDatas.get(position).getNum();
                    st_viewpager.setCurrentItem(num - 1);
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
     * Filled by the loader thread; selectTopicDialog and getTiTitle read it afterwards on the main
     * thread.
     */
    private ArrayList<Chapters> chaptersList = null;

    /**
     * Walks the chapters, adding one header row plus that chapter's tinum questions to a running
     * total, and sets the name of the chapter whose range holds position.
     */
    private void getTiTitle(int position, TextView textView) {
        int cutintTitleNum = 0;
        int individualNum = 0;
        for (int i = 0; i < chaptersList.size(); i++) {
            Chapters chapters = chaptersList.get(i);
            String chapterName = chapters.getChaptername();
            // Chapter ranges are cumulative card rows: one title row plus tinum questions. tinum
            // values 10 and 5 give rows 0-10 to the first chapter and 11-16 to the second. A
            // position in no range leaves the title unchanged, and a non-numeric tinum throws
            // NumberFormatException.
            individualNum = cutintTitleNum + Integer.parseInt(chapters.getTinum()) + 1;
            if (position >= cutintTitleNum && position < individualNum) {
                textView.setText(chapterName);
            }
            cutintTitleNum = individualNum;
        }
    }

    /**
     * Brings position to the top of the list: positions above or below the visible range use
     * scrollToPosition. A visible one is scrolled by its child's top offset, where the child index
     * is relative to the first visible item; for example, first visible 12 and target 15 use child
     * 3.
     */
    private void moveToPosition(GridLayoutManager manager, RecyclerView recyclerView, int position) {
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
        //然后区分情况
        if (position <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            recyclerView.scrollToPosition(position);
        } else if (position <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            int top = recyclerView.getChildAt(position - firstItem).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            //当要置顶的项在当前显示的最后一项的后面时
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Coming back to the front during active timing (and not on the first start) records the
     * subject in studykm and refreshes mIsfull. When time is not full, it shows the re-study
     * notice, whose confirm calls validationPeriod.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // isForeground is an application-wide flag; the prompt is skipped when the whole app is
        // not in the foreground.
        if (IApp.getInstance().isForeground) {
            if (!"00:00:00".equals(timing.getText().toString()) && !getString(R.string.inactive).equals(timing.getText().toString()) && !isFirstInAct) {
                //切换前台
                if (questionType == 0) {
                    IApp.putIntValue("yunautoUSP", "studykm", 1);
                } else if (questionType == 1) {
                    IApp.putIntValue("yunautoUSP", "studykm", 4);
                }
                Log.d("yunauto", ">>>>>>>>>>>>>>>>>>>切到前台 activity process");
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
        }
        // Cleared after every onStart, so only the first start after creation is skipped;
        // onActivityResult sets it back to true to skip the next one.
        isFirstInAct = false;
    }

    @Override
    protected void onStop() {
        // Closes a re-study notice that may be open so it does not outlive the visible page.
        if (backGroundDialog != null) {
            backGroundDialog.dismiss();
        }
        super.onStop();
        // The current page is saved on every stop so the next session resumes there.
        if (questionType == 0) {
            IApp.putIntValue("yunautoUSP", "show_all_text", st_viewpager.getCurrentItem());
        } else if (questionType == 1) {
            IApp.putIntValue("yunautoUSP", "show_km4_text", st_viewpager.getCurrentItem());
        }
        // Runs only while timing is active, not during a phone call (isCallBack), and only when
        // the app as a whole went to the background.
        if (!"00:00:00".equals(timing.getText().toString()) && !getString(R.string.inactive).equals(timing.getText().toString()) && !isCallBack) {
            if (!IApp.getInstance().isForeground) {
                Log.d("yunauto", ">>>>>>>>>>>>>>>>>>>切到后台 activity process");
                // Cancels any pending login countdown and sets it to null, so a later photo
                // success builds a fresh one.
                if (countLoginLogoutDownTimer != null) {
                    countLoginLogoutDownTimer.cancel();
                }
                countLoginLogoutDownTimer = null;
                if (socketManager != null) {
                    socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                } else {
                    connectSocket();
                    socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                }
                // Logging out first and then saving time keeps the order that backgroundSaveTime
                // expects.
                backgroundSaveTime();
            }
        }
    }

    /**
     * Pauses the service and uploads minutes only when the stored id for the subject matches
     * isforegoundid, which validationPeriod sets. Clearing isforegoundid afterwards means a second
     * stop without a new validation uploads nothing.
     */
    private void backgroundSaveTime() {
        String isforegoundid = "";
        if (questionType == 0) {
            isforegoundid = IApp.getStringValue("yunautoUSP", "xskm_1", "");
        } else if (questionType == 1) {
            isforegoundid = IApp.getStringValue("yunautoUSP", "xskm_4", "");
        }
        String issaveid = IApp.getStringValue("yunautoUSP", "isforegoundid", "");
        // Both ids default to empty, so when neither has been stored they compare equal and the
        // upload still happens.
        if (isforegoundid.equals(issaveid)) {
            serviceIntent.putExtra("pause", true);
            serviceIntent.putExtra("isStudyPause", true);
            startMyService(serviceIntent);
            timeValidation = 0;
            // isService true keeps the page open on upload flags 1 and 5; integer division turns
            // 1850 seconds into 30 minutes.
            upLoadTime(totalCnt / 60, false, 0, true);
        }
        IApp.putStringValue("yunautoUSP", "isforegoundid", "");
    }


    // 监听屏幕打开，关闭，解锁的回调广播
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        // Receives screen on, off and unlock events but does nothing with them.
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * Each receiver is paired with a tag that is true while it is registered; registerReceiver()
     * and unregisterReceiver() flip the tags so each registration is undone once.
     */
    private MyAutoBroadCastReceiver autoBroadCastReceiver;
    private boolean mReceiverTag = false;   //广播接受者标识
    private MyWarmTipsBroadCastReceiver warmTipsBroadCastReceiver;//计时失败，警告提示
    private boolean mWarmTipsReceiverTag = false;   //广播接受者标识
    private MyUpLoadBroadCastReceiver myUpLoadBroadCastReceiver;
    private boolean mUpLoadReceiverTag = false;   //广播接受者标识
    private boolean mSkipCameraReceiverTag = false;   //广播接受者标识
    private boolean myCleanTimeReceiverTag = false;   //广播接受者标识

    private MySkipCameraBroadCastReceiver mySkipCameraBroadCastReceiver;//拍照处理跳转的广播
    private MyCleanTotalTimeBroadCastReceiver myCleanTotalTimeBroadCastReceiver;
    /**
     * Shared command Intent for the timing service; extras added by earlier commands remain for
     * later ones.
     */
    private Intent serviceIntent;
    /**
     * Set to 1 or 4 by the load handler.
     */
    private int tongjiKM = 0;

    /**
     * Each block registers one receiver and attaches its listener, skipping any whose tag shows it
     * is already registered.
     */
    private void registerReceiver() {

        if (!mReceiverTag) {
            IntentFilter filter = new IntentFilter();
            mReceiverTag = true;
            filter.addAction("jhauto.action");
            registerAppReceiver(autoBroadCastReceiver, filter);
            // Called for every timing broadcast, whether or not timing is active.
            autoBroadCastReceiver.setOnAutoReceiveLinstener(new MyAutoBroadCastReceiver.OnAutoReceiveLinstener() {
                @Override
                public void onReceive(String time, int totalCnt, int flag) {
                    // Stored before any check so later exit prompts use the latest total seconds.
                    StudentTestActivity.this.totalCnt = totalCnt;
                    // Counted on every broadcast, even before timing is active, so the clean-time
                    // reset must arrive before the service's count starts.
                    ++timeValidation;
                    // Only active timing is checked; a mismatch while time is not full logs out,
                    // sends the exit command, shows a wait dialog and then the abnormal-time
                    // notice.
                    if (!time.equals("00:00:00") && !time.equals(getString(R.string.inactive))) {
                        if (timeValidation != totalCnt && mIsfull == 0) {
                            if (socketManager != null) {
                                socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                            } else {
                                connectSocket();
                                socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                            }
                            serviceIntent.putExtra("isExit", true);
                            startMyService(serviceIntent);
                            // Replaces the field, so later upload callbacks that cancel wait act
                            // on this new dialog.
                            wait = Utils.showWaitDialog(StudentTestActivity.this);
                            wait.show();
                            showTimeAbnormalTipsDialog(StudentTestActivity.this, new OnTimeAbnormalListener() {
                                @Override
                                public void sureBtn() {

                                }
                            });
                        }
                    }
                    // flag 1 with a zero time means the session has bad data; the dialog's only
                    // button finishes the page.
                    if (flag == 1) {
                        if (time.equals("00:00:00")) {
                            Utils.showCommonDialog(StudentTestActivity.this, "信息有误，请退出重新进入！", "退出", new Utils.OnCommonDialogDialogClick() {
                                @Override
                                public void dialogInnerSure() {
                                    StudentTestActivity.this.finish();
                                }
                            });
                        }
                    }
                    // The label is written last because every "is timing" test in this file reads
                    // it.
                    timing.setText(time);
                }
            });
        }

        // Handles service status codes: -10 network, 2 abnormal time, 5 socket lost, 7 and 8
        // validation failures, -40 network toast, -80 outside hours, -85 and -90 notices. Codes
        // -20, -30, -1, 0 and 1 do nothing here.
        if (!mWarmTipsReceiverTag) {
            IntentFilter filter = new IntentFilter();
            mWarmTipsReceiverTag = true;
            filter.addAction("jhwarmtips.action");
            registerAppReceiver(warmTipsBroadCastReceiver, filter);
            warmTipsBroadCastReceiver.setOnWarmTipsReceiveLinstener(new MyWarmTipsBroadCastReceiver.OnWarmTipsReceiveLinstener() {
                @Override
                public void onReceive(int flag, String msg) {
                    if (flag == -10) {

                        Utils.showIsNetWorkTipsDialog(StudentTestActivity.this);

                    } else if (flag == -20) {

                    } else if (flag == -30) {

                    } else if (flag == -1) {

                    } else if (flag == 2) {
                        // Confirming the abnormal-time notice logs out, saves the page and
                        // finishes with RESULT_OK.
                        showTimeAbnormalTipsDialog(StudentTestActivity.this, new OnTimeAbnormalListener() {
                            @Override
                            public void sureBtn() {
                                if (socketManager != null) {
                                    socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                                } else {
                                    connectSocket();
                                    socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                                }

                                if (questionType == 0) {
                                    IApp.putIntValue("yunautoUSP", "show_all_text", st_viewpager.getCurrentItem());
                                } else if (questionType == 1) {
                                    IApp.putIntValue("yunautoUSP", "show_km4_text", st_viewpager.getCurrentItem());
                                }
                                unregisterReceiver();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    } else if (flag == 5) {
                        // The socket-lost dialog saves the page and finishes when acknowledged.
                        showSocketNoConnectDialog(StudentTestActivity.this);
                    } else if (flag == 7) {
                        // Tells listeners of validationtime.action that validation failed before
                        // the exit dialog appears; the extra stays true on the shared Intent
                        // afterwards.
                        intentvalition.putExtra("validationtimefail", true);
                        sendBroadcast(intentvalition);
                        showExitDialog(StudentTestActivity.this, "验签失败！请退出重新学习！");
                    } else if (flag == 8) {
                        intentvalition.putExtra("validationtimefail", true);
                        sendBroadcast(intentvalition);
                        showExitDialog(StudentTestActivity.this, "手机时间不准，请退出学习后核对系统时间！");
                    } else if (flag == 1 || flag == 0) {

                    } else if (flag == -40) {
                        showToast(R.string.net_error_4);
                    } else if (flag == -80) {
                        // “当前为非学习时段，不再增加学时”
                        showisStudyTimeDialog("当前为非学习时段，学时不再增加，学习时间为：上午05:00am到下午22:00pm", new OnIsStudyTimeDialogClick() {
                            @Override
                            public void dialogInnerSure() {
                                // Out-of-hours exit: saves the page, removes receivers, stops the
                                // service, cancels wait and finishes.
                                if (questionType == 0) {
                                    IApp.putIntValue("yunautoUSP", "show_all_text", st_viewpager.getCurrentItem());
                                } else if (questionType == 1) {
                                    IApp.putIntValue("yunautoUSP", "show_km4_text", st_viewpager.getCurrentItem());
                                }
                                unregisterReceiver();
                                if (myReceiver != null) {
                                    unregisterReceiver(myReceiver);
                                    myReceiver = null;
                                }
                                stopService(serviceIntent);
                                wait.cancel();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    } else if (flag == -85) {
                        // A toast, a logout and the exit command to the service, with a wait
                        // dialog until later broadcasts close the page.
                        showToastLong(getString(R.string.relese_eyes));

                        if (socketManager != null) {
                            socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                        } else {
                            connectSocket();
                            socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                        }
                        serviceIntent.putExtra("isExit", true);
                        startMyService(serviceIntent);
                        wait = Utils.showWaitDialog(StudentTestActivity.this);
                        wait.show();
                    }
                    // Checked separately from the chain above; shows the service's own message
                    // with a confirm that does nothing.
                    if (flag == -90) {
                        showIsStudyDialog(new OnIsStudyDialogClick() {
                            @Override
                            public void dialogInnerSure() {

                            }
                        }, msg);
                    }
                }
            });
        }



        // The service reports how much time to upload when the session ends.
        if (!mUpLoadReceiverTag) {
            IntentFilter filter = new IntentFilter();
            mUpLoadReceiverTag = true;
            filter.addAction("jhisupload.action");
            registerAppReceiver(myUpLoadBroadCastReceiver, filter);
            myUpLoadBroadCastReceiver.setOnUpLoadReceiveLinstener(new MyUpLoadBroadCastReceiver.OnUpLoadReceiveLinstener() {
                @Override
                public void onReceive(int totalCnt, int i) {
                    // One minute or more stops the service and uploads with isService false, so
                    // upload flags 1 and 5 finish the page. Zero minutes skips the upload and
                    // exits at once.
                    if (totalCnt >= 1) {
                        stopService(serviceIntent);
                        upLoadTime(totalCnt, false, i, false);
                    } else {
                        if (questionType == 0) {
                            IApp.putIntValue("yunautoUSP", "show_all_text", st_viewpager.getCurrentItem());
                        } else if (questionType == 1) {
                            IApp.putIntValue("yunautoUSP", "show_km4_text", st_viewpager.getCurrentItem());
                        }
                        unregisterReceiver();
                        if (myReceiver != null) {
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

        // Photo requests open GetPicActivity for result, passing the timing values and subject so
        // it can report back through STUDY_CODE.
        if (!mSkipCameraReceiverTag) {
            IntentFilter filter = new IntentFilter();
            mSkipCameraReceiverTag = true;
            filter.addAction("jhskipcamera.action");
            registerAppReceiver(mySkipCameraBroadCastReceiver, filter);
            //设置监听器，进行跳转
            mySkipCameraBroadCastReceiver.setOnSkipCameraReceiveLinstener(new MySkipCameraBroadCastReceiver.MySkipCameraReceiveLinstener() {
                @Override
                public void onReceive(int kmtime, int totaltime, boolean ispicfirst) {
                    Intent intent = new Intent(StudentTestActivity.this, GetPicActivity.class);
                    intent.putExtra("kmtime", kmtime);
                    intent.putExtra("totaltime", totaltime);
                    intent.putExtra("ispicfirst", ispicfirst);
                    intent.putExtra("questions_type", questionType);
                    startActivityForResult(intent, STUDY_CODE);
                }
            });
        }

        // A clean-total-time broadcast restarts the check counter in step with the service's
        // count.
        if (!myCleanTimeReceiverTag) {
            IntentFilter filter = new IntentFilter();
            myCleanTimeReceiverTag = true;
            filter.addAction("jhcleantotaltime.action");
            registerAppReceiver(myCleanTotalTimeBroadCastReceiver, filter);

            // 收到清零通知时重置计时校验
            myCleanTotalTimeBroadCastReceiver.setOnCleanTotalTimeReceiveLinstener(new MyCleanTotalTimeBroadCastReceiver.MyCleanTotalTimeReceiveLinstener() {
                @Override
                public void onReceive(boolean cleantime) {
                    if (cleantime) {
                        timeValidation = 0;
                    }
                }
            });
        }
    }

    /**
     * Clears each tag before unregistering, so a later call, including from onDestroy, skips
     * receivers already removed.
     */
    private void unregisterReceiver() {
        if (mReceiverTag) {
            mReceiverTag = false;
            unregisterReceiver(autoBroadCastReceiver);
        }
        if (mWarmTipsReceiverTag) {
            mWarmTipsReceiverTag = false;
            unregisterReceiver(warmTipsBroadCastReceiver);
        }
        if (mUpLoadReceiverTag) {
            mUpLoadReceiverTag = false;
            unregisterReceiver(myUpLoadBroadCastReceiver);
        }
        if (mSkipCameraReceiverTag) {
            mSkipCameraReceiverTag = false;
            unregisterReceiver(mySkipCameraBroadCastReceiver);
        }
        if (myCleanTimeReceiverTag) {
            myCleanTimeReceiverTag = false;
            unregisterReceiver(myCleanTotalTimeBroadCastReceiver);
        }
    }

    /**
     * 向后台上传学时
     *
     * @param time      学时（分钟）
     * @param isService true 时上传成功后不结束页面
     */
    private void upLoadTime(int time, boolean isLogout, int flag, boolean isService) {
        // Sends the minutes to the updateKmTime endpoint. isService true keeps the page open when
        // the server replies with flag 1 or 5; otherwise those flags save the page and finish.
        // Parameters other than time and isService are not read in this method.
        HttpURLConnectionParam mRequestUtil = HttpURLConnectionParam
                .getInstance();
        try {

            DataObject obj = new DataObject();

            // kmid was set to 1 or 4 in initData; xsid is the subject's stored session id.
            obj.put("km", IApp.getIntValue("yunautoUSP", "kmid", 0));
            obj.put("time", time);//传过去的时间单位是分钟
            obj.put("state", 1);
            obj.put("studentno", IApp.getIntValue("yunautoUSP", "studentn", 0));
            if (questionType == 0) {
                obj.put("xsid", IApp.getStringValue("yunautoUSP", "xskm_1", ""));
            } else if (questionType == 1) {
                obj.put("xsid", IApp.getStringValue("yunautoUSP", "xskm_4", ""));
            }

            // Device clock in milliseconds, sent as a string.
            obj.put("localtime", String.valueOf(new Date().getTime()));

            mRequestUtil.doRequest(this, "CybeNor",
                    "updateKmTime", obj, new AppCallback() {
                        @Override
                        public void callBack(DataObject data) throws Exception {
                            // -10 shows the network dialog; -20 and -30 only cancel the wait
                            // dialog; any other value means a parsed reply.
                            int serverError = data.getInt("serverError");
                            if (serverError == -10) {
                                wait.cancel();
                                Utils.showIsNetWorkTipsDialog(StudentTestActivity.this);
                            } else if (serverError == -20) {
                                wait.cancel();

                            } else if (serverError == -30) {
                                wait.cancel();

                            } else {
                                // isok -1 does nothing, 0 shows the server message, 1 goes on to
                                // the server's flag, and anything else shows the message.
                                int isok = data.getInt("isok");
                                if (isok == -1) {

                                } else if (isok == 0) {
                                    String msg = data.getString("msg");
                                    showToast(msg);
                                } else if (isok == 1) {
                                    // This local flag is the server's reply value and hides the
                                    // method parameter of the same name.
                                    int flag = data.getInt("flag");
                                    if (flag == 1) {
                                        if (isService) {

                                        } else {
                                            if (questionType == 0) {
                                                IApp.putIntValue("yunautoUSP", "show_all_text", st_viewpager.getCurrentItem());
                                            } else if (questionType == 1) {
                                                IApp.putIntValue("yunautoUSP", "show_km4_text", st_viewpager.getCurrentItem());
                                            }
                                            unregisterReceiver();
                                            setResult(RESULT_OK);
                                            finish();
                                        }

                                    } else if (flag == 2) {
                                        // Flag 2 finishes the page after the abnormal-time notice
                                        // is confirmed, whether or not isService is set.
                                        showTimeAbnormalTipsDialog(StudentTestActivity.this, new OnTimeAbnormalListener() {
                                            @Override
                                            public void sureBtn() {

                                                if (questionType == 0) {
                                                    IApp.putIntValue("yunautoUSP", "show_all_text", st_viewpager.getCurrentItem());
                                                } else if (questionType == 1) {
                                                    IApp.putIntValue("yunautoUSP", "show_km4_text", st_viewpager.getCurrentItem());
                                                }
                                                unregisterReceiver();
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        });
                                    } else if (flag == 5) {
                                        if (isService) {

                                        } else {
                                            if (questionType == 0) {
                                                IApp.putIntValue("yunautoUSP", "show_all_text", st_viewpager.getCurrentItem());
                                            } else if (questionType == 1) {
                                                IApp.putIntValue("yunautoUSP", "show_km4_text", st_viewpager.getCurrentItem());
                                            }
                                            unregisterReceiver();
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    } else if (flag == 7) {
                                        // Flags 7 and 8 broadcast the validation failure and show
                                        // the server's msg if present, otherwise a fixed text; the
                                        // exit dialog finishes the page.
                                        intentvalition.putExtra("validationtimefail", true);
                                        sendBroadcast(intentvalition);
                                        if (data.containsKey("msg")) {
                                            String msg1 = data.getString("msg");
                                            showExitDialog(StudentTestActivity.this, msg1);
                                        } else {
                                            showExitDialog(StudentTestActivity.this, "验签失败！请退出重新学习！");
                                        }
                                    } else if (flag == 8) {
                                        intentvalition.putExtra("validationtimefail", true);
                                        sendBroadcast(intentvalition);
                                        if (data.containsKey("msg")) {
                                            String msg1 = data.getString("msg");
                                            showExitDialog(StudentTestActivity.this, msg1);
                                        } else {
                                            showExitDialog(StudentTestActivity.this, "手机时间不准，请退出学习后核对系统时间！");
                                        }
                                    } else {
                                        String msg = data.getString("msg");
                                        showToast(msg);
                                    }
                                } else {
                                    String msg = data.getString("msg");
                                    showToast(msg);
                                }
                                // Every isok outcome ends with wait cancelled.
                                wait.cancel();
                            }

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    interface OnTimeAbnormalListener {
        public void sureBtn();
    }

    /**
     * Cannot be dismissed by back or an outside touch; its only button closes it and finishes the
     * page. The context must be an Activity because of the cast.
     */
    public void showExitDialog(Context activity, String content) {
        final Dialog dialog = new Dialog(activity, R.style.Translucent_NoTitle);
        View view = ((Activity) activity).getLayoutInflater().
                inflate(R.layout.dialog_time_up_layout, null);
        TextView tvcontent = (TextView) view.findViewById(R.id.content);
        tvcontent.setText(content);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                StudentTestActivity.this.finish();
            }
        });
    }

    /**
     * Also not cancellable; acknowledging saves the current page before finishing so the next
     * session resumes there.
     */
    public void showSocketNoConnectDialog(Context activity) {
        final Dialog dialog = new Dialog(activity, R.style.Translucent_NoTitle);
        View view = ((Activity) activity).getLayoutInflater().
                inflate(R.layout.dialog_time_up_layout, null);
        TextView tvcontent = (TextView) view.findViewById(R.id.content);
        tvcontent.setText("您之前网络不稳定，当前的学时传输已中断，请重新开始学习，已学学时不会丢失！");

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                if (questionType == 0) {
                    IApp.putIntValue("yunautoUSP", "show_all_text", st_viewpager.getCurrentItem());
                } else if (questionType == 1) {
                    IApp.putIntValue("yunautoUSP", "show_km4_text", st_viewpager.getCurrentItem());
                }
                StudentTestActivity.this.finish();
            }
        });
    }


    private MessageReceiver mr;

    /**
     * A new login broadcast saves the page, removes timing receivers, stops the service and
     * finishes without setting a result.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent){
            if (intent.getAction().equals("login.action")){
                // 重新登陆保存做题记录
                if (questionType == 0) {
                    IApp.putIntValue("yunautoUSP", "show_all_text", st_viewpager.getCurrentItem());
                } else if (questionType == 1) {
                    IApp.putIntValue("yunautoUSP", "show_km4_text", st_viewpager.getCurrentItem());
                }
                unregisterReceiver();
                if (myReceiver != null) {
                    unregisterReceiver(myReceiver);
                    myReceiver = null;
                }
                stopService(serviceIntent);
                StudentTestActivity.this.finish();
            }
        }
    }

    private GetPicSuccessMessageReceiver getPicSuccessMessageReceiver;

    /**
     * After a photo succeeds, the page waits ten seconds for the socket login result.
     */
    public class GetPicSuccessMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent){
            if (intent.getAction().equals("getpicsuccess.action")){
                // Only when time is not full. The field's first timer is reused; after a login
                // result sets it to null, a fresh one is built here. start() restarts it if it is
                // already running.
                if (mIsfull == 0) {
                    if (countLoginLogoutDownTimer == null) {
                        countLoginLogoutDownTimer = new CountDownTimer(10 * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                Log.i("tss------------", millisUntilFinished + "");
                            }

                            @Override
                            public void onFinish() {
                                serviceIntent.putExtra("pause", true);
                                serviceIntent.putExtra("isStudyPause", true);
                                startMyService(serviceIntent);
                                Utils.showCommonDialog(StudentTestActivity.this, "网络异常！请重新学习！", "退出当前学习", new Utils.OnCommonDialogDialogClick() {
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
                    // If StudnetLoginMessageReceiver gets any login result first, it cancels this
                    // timer; otherwise onFinish pauses the service and offers the exit dialog.
                    countLoginLogoutDownTimer.start();
                }
            }
        }
    }

    /**
     * Cancelable by default, so back closes it without running the listener.
     */
    public void showIsStudyDialog(OnIsStudyDialogClick listener, String msg) {
        Dialog dialog = new Dialog(StudentTestActivity.this, R.style.Translucent_NoTitle);
        View view = getLayoutInflater().
                inflate(R.layout.dialog_time_up_layout, null);
        dialog.setContentView(view);
        TextView ctx = (TextView) view.findViewById(R.id.content);
        ctx.setText(msg);
        dialog.show();
        view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.dialogInnerSure();
            }
        });
    }

    public interface OnIsStudyDialogClick {
        public void dialogInnerSure();
    }

    /**
     * Handles the end-study button, the two mode buttons and the answer-card opener.
     */
    View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // 返回按钮
                case R.id.toolbar_left_btn:
                    // 判定是否计时开始

                    if (questionType == 0) {
                        // The page is saved first, whichever way the click below ends.
                        IApp.putIntValue("yunautoUSP", "show_all_text", st_viewpager.getCurrentItem());
                    } else if (questionType == 1) {
                        IApp.putIntValue("yunautoUSP", "show_km4_text", st_viewpager.getCurrentItem());
                    }

                    // Not timing: removes receivers, stops the service and finishes at once.
                    if ("00:00:00".equals(timing.getText().toString()) || getString(R.string.inactive).equals(timing.getText().toString())) {
                        unregisterReceiver();
                        if (myReceiver != null) {
                            unregisterReceiver(myReceiver);
                            myReceiver = null;
                        }
                        stopService(serviceIntent);
                        setResult(RESULT_OK);
                        finish();
                        return;
                    }

                    // Same rule as Back: not full and under 1800 seconds asks first. Here the exit
                    // command is sent before the logout, the reverse of the Back path.
                    if (mIsfull == 0 && totalCnt < 30 * 60) {
                        showStudyTime30Dialog(new OnIsStudyTime30DialogClick() {
                            @Override
                            public void dilaogInnerCancel() {
                                serviceIntent.putExtra("isExit", true);
                                startMyService(serviceIntent);
                                if (socketManager != null) {
                                    socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                                } else {
                                    connectSocket();
                                    socketManager.sendLoginOrLogoutMsg(ProtocolJT808.STUDENT_LOGOUT, ProtocolJT808.PROTOCAL_STRUDENT_LOGOUT);
                                }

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
                    }
                    break;
                // Each mode button acts only when the mode differs, so pressing the active half
                // does nothing.
                case R.id.toolbar_patterns_of:
                    if (isBackProblemModel) {
                        showToast(getString(R.string.hide_the_answer));
                        //隐藏答案
                        toolbarBackProblemModel.setBackgroundResource(R.drawable.half_right_circle_white_green_5dp);
                        toolbarBackProblemModel.setTextColor(getResources().getColor(R.color.white));
                        toolbarPatterns.setBackgroundResource(R.drawable.half_left_circle_white_white_5dp);
                        toolbarPatterns.setTextColor(getResources().getColor(R.color.colorPrimary));
                        toolbarBackProblemModel.setPadding(10, 10, 10, 10);
                        toolbarPatterns.setPadding(10, 10, 10, 10);
                        isBackProblemModel = false;
                        mAdapter.setBackProblemModel(false);

                    }
                    break;
                case R.id.toolbar_back_problem_model:
                    if (!isBackProblemModel) {
                        showToast(getString(R.string.according_to_the_answer));
                        //显示答案
                        toolbarBackProblemModel.setBackgroundResource(R.drawable.half_right_circle_white_white_5dp);
                        toolbarBackProblemModel.setTextColor(getResources().getColor(R.color.colorPrimary));
                        toolbarPatterns.setBackgroundResource(R.drawable.half_left_circle_white_green_5dp);
                        toolbarPatterns.setTextColor(getResources().getColor(R.color.white));
                        toolbarBackProblemModel.setPadding(10, 10, 10, 10);
                        toolbarPatterns.setPadding(10, 10, 10, 10);
                        isBackProblemModel = true;

                        mAdapter.setBackProblemModel(true);
                    }
                    break;
                case R.id.show_select_tab:
                    // Both calls return the same popup; the second also re-runs the refresh before
                    // the popup is shown at the bottom of the student_test view.
                    selectTopicDialog().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparence_3)));
                    selectTopicDialog().showAtLocation((View) findViewById(R.id.student_test), Gravity.BOTTOM, 0, 0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True from a ring until the student confirms the re-study notice; while it is true, onStop
     * skips the background logout.
     */
    private boolean isCallBack = false;

    // 来电时做返回
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // OFFHOOK needs no action; ringing and the return to idle do the work.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    int totalTime = totalCnt / 60;
                    StudentTestActivity.this.isCallBack = true;
                    // isService true, so a successful upload with server flag 1 or 5 leaves the
                    // page open for the re-study prompt after the call. 125 seconds uploads as 2
                    // minutes.
                    upLoadTime(totalTime, false, 0, true);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Android also reports IDLE when the listener is first registered; isCallBack
                    // is false then, so nothing happens.
                    if (StudentTestActivity.this.isCallBack) {
                        if (questionType == 0) {
                            mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm1", 0);
                        } else if (questionType == 1) {
                            mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm4", 0);
                        }
                        // When time is already full, no prompt is shown and isCallBack stays true.
                        if (mIsfull == 0) {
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
            }
        }
    };

    /**
     * Not cancelable; the listener runs after the dialog is dismissed.
     */
    public void showStudyTimeTipsDialog(Context context, OnStudyTimeListener listener) {
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        View view = ((Activity) context).getLayoutInflater().
                inflate(R.layout.dialog_time_up_layout, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(R.string.stipulate);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.sureBtn();
            }
        });
    }

    interface OnStudyTimeListener {
        public void sureBtn();
    }

    /**
     * Outside touches do not close it, but back still can, which skips ISP.
     */
    public void showisStudyTimeDialog(String inf, OnIsStudyTimeDialogClick ISP) {
        Dialog dialog = new Dialog(StudentTestActivity.this, R.style.Translucent_NoTitle);
        View view = getLayoutInflater().
                inflate(R.layout.dialog_isstudytime_layout, null);
        dialog.setContentView(view);
        TextView ctx = (TextView) view.findViewById(R.id.content);
        ctx.setText(inf);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ISP.dialogInnerSure();
            }
        });
    }

    public interface OnIsStudyTimeDialogClick {
        public void dialogInnerSure();
    }

    // 登陆登出广播
    private StudnetLoginMessageReceiver studnetLoginMessageReceiver;
    /**
     * Its onReceive is empty; it is registered and unregistered only to keep the pairing.
     */
    private HTTPLoginOrLogoutMessageReceiver httpLoginOrLogoutMessageReceiver;

    /**
     * Handles socket login results. Missing extras count as state 0x01 and result 0x01 (success);
     * a state other than 0x01 is ignored.
     */
    public class StudnetLoginMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("studentloginorlogout.action")) {
                byte state = intent.getByteExtra("state", (byte) 0x01);
                int currentKM = intent.getIntExtra("km", 0);
                if (state == (byte) 0x01) {
                    // Subject 0 means the student's data is unusable; the dialog's button finishes
                    // the page.
                    if (currentKM == 0) {
                        Utils.showCommonDialog(StudentTestActivity.this, "学员信息异常！请联系驾校处理，或退出登录后再重新登录学习！", "退出当前学习", new Utils.OnCommonDialogDialogClick() {
                            @Override
                            public void dialogInnerSure() {

                                finish();
                            }
                        });
                    } else {
                        // Every result value in this chain first cancels and sets the login
                        // countdown to null, so the network-error timeout cannot also fire; 0x01
                        // then returns quietly, and 0x02 to 0x05 offer exit dialogs.
                        byte result = intent.getByteExtra("result", (byte) 0x01);
                        if (result == (byte) 0x01) {
                            // 登陆成功操作
                            if (countLoginLogoutDownTimer != null) {
                                countLoginLogoutDownTimer.cancel();
                            }
                            countLoginLogoutDownTimer = null;
                            return;
                        } else if (result == (byte) 0x02) {
                            // 网络异常
                            if (countLoginLogoutDownTimer != null) {
                                countLoginLogoutDownTimer.cancel();
                            }
                            countLoginLogoutDownTimer = null;
                            Utils.showCommonDialog(StudentTestActivity.this, "网络异常！请重新学习！", "退出当前学习", new Utils.OnCommonDialogDialogClick() {
                                @Override
                                public void dialogInnerSure() {
                                    finish();
                                }
                            });
                        } else if (result == (byte) 0x03) {
                            // 教练未登录
                            if (countLoginLogoutDownTimer != null) {
                                countLoginLogoutDownTimer.cancel();
                            }
                            countLoginLogoutDownTimer = null;
                            Utils.showCommonDialog(StudentTestActivity.this, "教练未登录！请重新学习！", "退出当前学习", new Utils.OnCommonDialogDialogClick() {
                                @Override
                                public void dialogInnerSure() {
                                    finish();
                                }
                            });
                        } else if (result == (byte) 0x04) {
                            // 当前学员已在其他设备登录
                            if (countLoginLogoutDownTimer != null) {
                                countLoginLogoutDownTimer.cancel();
                            }
                            countLoginLogoutDownTimer = null;
                            Utils.showCommonDialog(StudentTestActivity.this, "当前学员已在其他设备登录！", "退出当前学习", new Utils.OnCommonDialogDialogClick() {
                                @Override
                                public void dialogInnerSure() {
                                    finish();
                                }
                            });
                        } else if (result == (byte) 0x05) {
                            // 当前设备已经登录其他学员
                            if (countLoginLogoutDownTimer != null) {
                                countLoginLogoutDownTimer.cancel();
                            }
                            countLoginLogoutDownTimer = null;
                            Utils.showCommonDialog(StudentTestActivity.this, "当前设备已经登录其他学员！", "退出当前学习", new Utils.OnCommonDialogDialogClick() {
                                @Override
                                public void dialogInnerSure() {
                                    finish();
                                }
                            });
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
     * First login countdown. GetPicSuccessMessageReceiver starts it, and a login result cancels it
     * and sets it to null.
     */
    private CountDownTimer countLoginLogoutDownTimer = new CountDownTimer(10 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            Log.i("tss------------", millisUntilFinished + "");
        }

        @Override
        public void onFinish() {
            // Timeout: pauses the service, then offers an exit that removes receivers, stops the
            // service and finishes.
            serviceIntent.putExtra("pause", true);
            serviceIntent.putExtra("isStudyPause", true);
            startMyService(serviceIntent);
            Utils.showCommonDialog(StudentTestActivity.this, "网络异常！请重新学习！", "退出当前学习", new Utils.OnCommonDialogDialogClick() {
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

    public interface OnIsStudyTime30DialogClick {
        public void dialogInnerSure();

        public void dilaogInnerCancel();
    }

    /**
     * ok_button calls dialogInnerSure and cancel_button calls dilaogInnerCancel; callers put the
     * end-session work in dilaogInnerCancel.
     */
    public void showStudyTime30Dialog(OnIsStudyTime30DialogClick click) {
        final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        View view = getLayoutInflater().
                inflate(R.layout.dialog_study_time_30_layout, null);
        dialog.setContentView(view);
        TextView tvcontent = (TextView) view.findViewById(R.id.content);
        tvcontent.setText("本次学习不满30分钟，可能在互动平台学时无效，是否结束学习？");
        dialog.show();
        view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                click.dialogInnerSure();
            }
        });
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                click.dilaogInnerCancel();
            }
        });
    }


    /**
     * 提示手机时间不准对话框
     */
    public void showTimeFailDialog() {
        // Its only button closes the dialog and finishes the page.
        final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        View view = getLayoutInflater().
                inflate(R.layout.dialog_time_fail_layout, null);
        dialog.setContentView(view);
        TextView tvcontent = (TextView) view.findViewById(R.id.content);
        tvcontent.setText("手机时间不准，将无法正常学习，请到“设置-日期与时间”中打开“自动设置”");
        dialog.show();
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StudentTestActivity.this.finish();
            }
        });
    }


    /**
     * Only a RESULT_OK with data from GetPicActivity is handled. Without close_page it just sets
     * isFirstInAct so the next onStart skips the re-study prompt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == STUDY_CODE) {
                boolean isClosePage = data.getBooleanExtra("close_page", false);
                isFirstInAct = true;
                // close_page ends the session: if time is not full, the student first sees the
                // outside-hours notice; if it is full, the page exits at once.
                if (isClosePage) {
                    if (questionType == 0) {
                        mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm1", 0);
                    } else if (questionType == 1) {
                        mIsfull = IApp.getIntValue("yunautoUSP", "alltimefullkm4", 0);
                    }
                    if (mIsfull == 0) {
                        showisStudyTimeDialog("当前为非学习时段，学时不再增加，学习时间为：上午05:00am到下午22:00pm", new OnIsStudyTimeDialogClick() {
                            @Override
                            public void dialogInnerSure() {
                                if (questionType == 0) {
                                    IApp.putIntValue("yunautoUSP", "show_all_text", st_viewpager.getCurrentItem());
                                } else if (questionType == 1) {
                                    IApp.putIntValue("yunautoUSP", "show_km4_text", st_viewpager.getCurrentItem());
                                }
                                unregisterReceiver();
                                if (myReceiver != null) {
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
                        // Immediate exit path, with the same saving and teardown order as the
                        // dialog's confirm.
                        if (questionType == 0) {
                            IApp.putIntValue("yunautoUSP", "show_all_text", st_viewpager.getCurrentItem());
                        } else if (questionType == 1) {
                            IApp.putIntValue("yunautoUSP", "show_km4_text", st_viewpager.getCurrentItem());
                        }
                        unregisterReceiver();
                        if (myReceiver != null) {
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
    }


    public interface OnIsReStudyDialogClick {
        public void dialogInnerSure();
    }

    /**
     * Reuses one dialog and replaces its content on every call. It is shown only if this activity
     * is in front, but the listener is attached either way, and onStop dismisses it.
     */
    public void showReStudyDialog(OnIsReStudyDialogClick click) {
        if (backGroundDialog == null) {
            backGroundDialog = new Dialog(this, R.style.Translucent_NoTitle);
        }
        View view = getLayoutInflater().
                inflate(R.layout.dialog_re_study_time_layout, null);
        backGroundDialog.setContentView(view);
        TextView tvcontent = (TextView) view.findViewById(R.id.content);
        tvcontent.setText("学习期间内不得有拨打电话、退出本应用、将本应用切换至后台等行为，否则学时不计算");
        backGroundDialog.setCancelable(false);
        // When the activity is not in front the dialog is prepared but not shown, so
        // dialogInnerSure cannot run until another call shows it.
        if (Utils.isForeground(this, StudentTestActivity.class.getName())) {
            backGroundDialog.show();
        }

        view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backGroundDialog.dismiss();
                click.dialogInnerSure();
            }
        });
    }

    public interface OnIsDeleteStudyDialogClick {
        public void dialogInnerSure();
    }

    /**
     * A separate, cancelable dialog is built on each call; it too is shown only when this activity
     * is in front.
     */
    public void showDeleteStudyDialog(OnIsDeleteStudyDialogClick click) {
        final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        View view = getLayoutInflater().
                inflate(R.layout.dialog_re_study_time_layout, null);
        dialog.setContentView(view);
        TextView tvcontent = (TextView) view.findViewById(R.id.content);
        tvcontent.setText("您当前的网络不稳定，请重新开始学习");
        if (Utils.isForeground(this, StudentTestActivity.class.getName())) {
            dialog.show();
        }
        view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                click.dialogInnerSure();
            }
        });
    }

    /**
     * Asks the getStudentLsid endpoint for a new session id before timing resumes. It stores the
     * id and the full flag for the subject, then resumes the service, shows a notice first, or
     * exits when the server time falls outside 05:00-22:00.
     */
    private void validationPeriod() {
        final Dialog waitDialog = Utils.showWaitDialog(this);
        waitDialog.show();
        try {
            HttpURLConnectionParam mRequestUtil = HttpURLConnectionParam
                    .getInstance();

            DataObject obj = new DataObject();

            // With no stored id, "-1" is sent in its place.
            String oxsid = "";

            if (questionType == 0) {
                oxsid = IApp.getStringValue("yunautoUSP", "xskm_1", "");//科目一
                obj.put("km", 1);
            } else if (questionType == 1) {
                oxsid = IApp.getStringValue("yunautoUSP", "xskm_4", "");//科目四
                obj.put("km", 4);
            }
            if (TextUtils.isEmpty(oxsid)) {
                obj.put("oxsid", "-1");
            } else {
                obj.put("oxsid", oxsid);
            }

            obj.put("studentno", IApp.getIntValue("yunautoUSP", "studentn", 0));
            // Device time in milliseconds, as in upLoadTime.
            obj.put("localtime", String.valueOf(new Date().getTime()));

            mRequestUtil.doRequest(this, "CybeNor",
                    "getStudentLsid", obj, new AppCallback() {
                        @Override
                        public void callBack(DataObject data) throws Exception {
                            // Server errors and failed isok values only show a toast; the wait
                            // dialog is dismissed at the end of every handled reply.
                            int serverError = data.getInt("serverError");
                            if (serverError == -10) {
                                showToast(R.string.net_error_5);
                            } else if (serverError == -20) {
                                showToast(R.string.net_error_1);
                            } else if (serverError == -30) {
                                showToast(R.string.net_error_2);
                            } else {
                                int isok = data.getInt("isok");
                                if (isok == -1) {
                                    showToast(R.string.net_error_3);
                                } else if (isok == 0) {
                                    String msg = data.getString("msg");
                                    showToast(msg);
                                } else if (isok == 1) {

                                    // Stored per subject; isforegoundid gets the same value so
                                    // backgroundSaveTime can tell that this session was validated.
                                    String xsid = data.getString("xsid").trim();
                                    int isFull = data.getInt("isfull");
                                    if (questionType == 0) {
                                        IApp.putStringValue("yunautoUSP", "xskm_1", xsid);
                                        IApp.putIntValue("yunautoUSP", "alltimefullkm1", isFull);
                                    } else if (questionType == 1) {
                                        IApp.putStringValue("yunautoUSP", "xskm_4", xsid);
                                        IApp.putIntValue("yunautoUSP", "alltimefullkm4", isFull);
                                    }
                                    IApp.putStringValue("yunautoUSP", "isforegoundid", xsid);

                                    String isStudy = data.getString("isstudy");

                                    // Only a not-full subject resumes timing; a full one shows the
                                    // server's isfullmsg and leaves the service paused.
                                    if (isFull == 0) {
                                        // datenow is in seconds, so it is multiplied by 1000
                                        // before formatting; 3600 becomes 3,600,000 ms. The
                                        // HH:mm:ss text uses the device's default time zone.
                                        long serverTime = Long.valueOf(data.getString("datenow"));
                                        Date date = new Date(serverTime * 1000);
                                        String dataString = new SimpleDateFormat(
                                                "HH:mm:ss").format(date);

                                        // Inside 05:00-22:00 the service resumes with pause false;
                                        // isstudy "1" first shows isstudymsg, and resuming waits
                                        // for its confirm.
                                        if (Utils.isInTime("05:00-22:00", dataString)) {
                                            if ("1".equals(isStudy)) {
                                                String isStudyMsg = data.getString("isstudymsg");
                                                showIsStudyDialog(new OnIsStudyDialogClick() {

                                                    @Override
                                                    public void dialogInnerSure() {
                                                        serviceIntent.putExtra("pause", false);
                                                        serviceIntent.putExtra("isStudyPause", true);
                                                        startMyService(serviceIntent);
                                                    }
                                                }, isStudyMsg);

                                            } else {
                                                serviceIntent.putExtra("pause", false);
                                                serviceIntent.putExtra("isStudyPause", true);
                                                startMyService(serviceIntent);
                                            }
                                        } else {
                                            // Outside study hours the page is saved and the page
                                            // finishes with RESULT_OK instead of resuming.
                                            if (questionType == 0) {
                                                IApp.putIntValue("yunautoUSP", "show_all_text", st_viewpager.getCurrentItem());
                                            } else if (questionType == 1) {
                                                IApp.putIntValue("yunautoUSP", "show_km4_text", st_viewpager.getCurrentItem());
                                            }
                                            unregisterReceiver();
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    } else {
                                        String isFullMsg = data.getString("isfullmsg");
                                        Utils.showCommonDialog(StudentTestActivity.this, isFullMsg, "我知道了", new Utils.OnCommonDialogDialogClick() {
                                            @Override
                                            public void dialogInnerSure() {

                                            }
                                        });
                                    }
                                } else {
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
     * Not cancelable and shown only when this activity is in front; the listener runs before the
     * dialog is dismissed.
     */
    public void showTimeAbnormalTipsDialog(Context context, OnTimeAbnormalListener listener) {
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        View view = ((Activity) context).getLayoutInflater().
                inflate(R.layout.dialog_time_up_layout, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(getString(R.string.time_anomaly));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (Utils.isForeground(this, StudentTestActivity.class.getName())) {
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

    /**
     * One Intent shared by every validation-failure broadcast; its extra is set before each send.
     */
    private final Intent intentvalition = new Intent("validationtime.action");


    /**
     * 0 means the subject's time is not yet full. It gates the 30-minute, re-study and
     * photo-timeout checks, and is refreshed from alltimefullkm1 or alltimefullkm4.
     */
    private int mIsfull = 0;

    /**
     * Shared by showReStudyDialog and dismissed in onStop; initData assigns it, and
     * showReStudyDialog creates one if it is still null.
     */
    private Dialog backGroundDialog = null;

}
