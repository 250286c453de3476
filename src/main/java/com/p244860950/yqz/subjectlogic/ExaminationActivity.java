/*
 * Runs a timed mock theory exam over questions read from the local SQLite store. initData reads
 * the intent extras and, on a one-thread worker pool, picks a table set by licence class and exam
 * kind. It copies each row into the shared DataStore and per-question answer arrays, then posts a
 * message to the main-thread handler. The handler attaches the pager adapter and starts the
 * 45-minute countdown. The submit button, toolbar back button, system back key, popup submit row
 * and timer expiry each lead to a confirm dialog that calls submitExamination, which posts KMID,
 * elapsed seconds and the score and opens ScoresActivity on success.
 */
package com.p244860950.yqz.subjectlogic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.p244860950.myapp.utils.AnimationUtil;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.view.MyViewPager;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.ExaminationAdapter;
import com.p244860950.yqz.adapter.WrongSelectTabAdapter;
import com.p244860950.yqz.bean.Questions;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 模拟考试逻辑页面
 */
public class ExaminationActivity extends BaseActivity {

    /**
     * Read by the submit and score logic and shown by setRE; this class reads it but never changes
     * it, so its value is set from outside through the public field.
     */
    public  int      r                        = 0;    //答对题数
    /**
     * Paired with r: when r + e equals datas.size(), every question counts as answered and the
     * plain confirm dialog is used instead of the unanswered-count one.
     */
    public  int      e                        = 0;    //答错题数
    /**
     * Taken from the "questions_type" extra, with -1 when the extra is missing; 0 selects the
     * 100-question paper, 1 the 50-question paper, and it is also passed to WrongSelectTabAdapter.
     */
    public  int      questionType;                  //题目类型

    /**
     * Holds one page per question; its current item is the question number shown in st_num and in
     * the selection popup.
     */
    private MyViewPager              st_viewpager;                   //类似ViewPager的组件
    /**
     * Created once, on the first selectTopicDialog call, and refreshed with notifyDataSetChanged
     * on every later opening.
     */
    private WrongSelectTabAdapter    pAdapter;                       //选题对话框适配器
    private ImageView                st_shadow;                      //ViewPager的阴影
    private TextView                 toolBarTextView;                //倒计时
    private TextView                 st_r_num;                       //正确数量显示
    private TextView                 st_e_num;                       //错误数量显示
    private TextView                 st_num;                         //当前第几提提示文本
    private TextView                 clear_data;                     //清除按钮
    private ImageView                clear_data_img;                 //清除按钮ICON
    private TextView                 dialog_st_num;                  //选题对话框 第几题总共多少题
    private TextView                 dialog_e_num;                   //选题对话框 错误数量
    private TextView                 dialog_r_num;                   //选题对话框 正确数量
    private LinearLayout             titleLayout;                    //PopupWindow 顶部操作区域
    private LinearLayout             show_select_tab;                //显示选题界面PopupWindow
    private LinearLayout             dialog_select_tab;              //选题区域PopupWindow
    private RelativeLayout           bottom_tab;                     //选题Dialog
    private Dialog                   wait;                           //加载等待对话框
    /**
     * Six columns, so one grid row holds six question numbers; moveToPosition relies on this row
     * width.
     */
    private GridLayoutManager        gManager;                       //Griedlayout管理类
    /**
     * Built lazily and reused, so the views found inside it stay valid across openings.
     */
    private PopupWindow              selectTopicWindow;              //显示选题界面PopupWindow
    private RecyclerView             recy_pinned;                    //选题RecyclerView

    private SQLiteUtils              mSqLiteUtils;
    /**
     * Indexed by question position from 0, with one key set per question; the pager adapter and
     * the selection grid adapter both read the same instance.
     */
    private final DataStore              datas                    = new DataStore();   //存放题目的数据Map集合
    /**
     * A single thread, so a load task and any later setCurrentView tasks run strictly one after
     * another in the order they were queued.
     */
    private final ExecutorService        scheduledThreadPool      = Executors.newFixedThreadPool(1); //加载数据使用
    public  int         totalNum                 = 0;    //题目总数
    public  int         number                   = 0;    //题目序号
    /**
     * Has one four-slot String array per question, in the same order as datas.
     */
    private final ArrayList<String[]> answerlist               = new ArrayList<>(); //错题本答案集合
    /**
     * Each entry is the very same array object stored in answerlist for that question, so a write
     * through one list's element is seen through the other.
     */
    private final ArrayList<String[]> thisanswerlist           = new ArrayList<>(); //选项答案集合
    /**
     * Stays 0 until the worker sets it to 1 or 4; while it is 0 no submit branch runs and the
     * unanswered count stays 0.
     */
    private int         KMID                     = 0;//模拟考试 KMID = １，数据上传需要使用
    /**
     * Elapsed exam time in seconds, recomputed on every countdown tick and sent as "time" on
     * submission.
     */
    private int         whenMin                  = 0;//上传需要的参数

    @Override
    public void initView() throws Exception {
        // 设置布局并且直接初始化试图
        setContentView(R.layout.activity_examination);
        // Views are looked up right after setContentView, which must run first or findViewById
        // returns null.
        st_viewpager = findViewById(R.id.myViewPager);
        st_shadow = findViewById(R.id.shadow);
        st_r_num = findViewById(R.id.st_r_num);
        st_e_num = findViewById(R.id.st_e_num);
        st_num = findViewById(R.id.st_num);
        show_select_tab = (LinearLayout) findViewById(R.id.show_select_tab);
        show_select_tab.setOnClickListener(clickListener);
        findViewById(R.id.submit).setOnClickListener(clickListener);
        LinearLayout toolbar_left_btn = findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(clickListener);
        toolBarTextView = findViewById(R.id.toolbar_title);
        // The 45-minute label is shown at once, before the first tick replaces it with the live
        // countdown.
        toolBarTextView.setText(R.string.countdown_45);
        // The query helpers used during loading are static calls, so this instance is not needed
        // for the question load itself.
        mSqLiteUtils = new SQLiteUtils(this);
    }

    @Override
    public void initData() throws Exception {
        // 开始进行初始化数据或赋值
        Intent mIntent = getIntent();
        // Both extras default to -1, a value that matches no branch below, so a missing extra
        // yields an empty paper with KMID left at 0.
        questionType = mIntent.getIntExtra("questions_type", -1);//题目种类
        // 0 draws a fresh paper with queryExamination; 1 draws with
        // queryPriorityNotDoneExamination, which by its name favours questions not yet done.
        int examinationType = mIntent.getIntExtra("examinationtype", -1);//实时获取模拟考试题目
        // The wait dialog stays up until the load message is handled on the main thread, where it
        // is dismissed.
        wait = Utils.showWaitDialog(ExaminationActivity.this);
        wait.show();
        // Database work runs on the pool thread; results reach the UI only through mhandler, since
        // views may be touched only on the main thread.
        scheduledThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                /**
                 * 调用SQLiteUtils工具类，获取题库和专项练习题目
                 */
                ArrayList<Questions> queryExaminationQuestions = new ArrayList<>();
                // The licence class comes from stored preferences with "" as default; a value that
                // none of the lists below name leaves the question list empty.
                String subject = IApp.getStringValue("yunautoUSP", "sub", "");
                // The two outer branches differ only in which query method they call; table names
                // and counts are the same in both.
                if(examinationType == 0){
                    //实时获取模拟考试题目
                    if (questionType == 0) {
                        // KMID is written on the worker thread and read later on the main thread
                        // after the handler message, which orders the write before those reads.
                        KMID = 1;
                        // C1, C2 and C3 share one table; each licence group below maps to its own
                        // table.
                        if ("C1".equals(subject) || "C2".equals(subject) || "C3".equals(subject)) {
                            // Each call passes a table name, a group key and a count; 40 plus 60
                            // gives the 100 questions that the unanswered count assumes when KMID
                            // is 1.
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("coursecy", "1", 40));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("coursecy", "2", 60));
                        } else if ("C6".equals(subject)) {
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("coursec6s", "1", 40));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("coursec6s", "2", 60));
                        } else if ("A2".equals(subject) || "A2从业".equals(subject) || "B2".equals(subject) || "B2从业".equals(subject)) {
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("courseby", "1", 40));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("courseby", "2", 60));
                        } else if ("A1".equals(subject) || "A3".equals(subject) || "B1".equals(subject)) {
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("courseay", "1", 40));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("courseay", "2", 60));
                        } else if ("E".equals(subject) || "D".equals(subject) || "F".equals(subject)) {
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("courseey", "1", 40));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("courseey", "2", 60));
                        }
                    } else if (questionType == 1) {
                        // This paper is scored at two points per correct answer, so 50 questions
                        // give a maximum of 100.
                        KMID = 4;//模拟考试 KMID = 4
                        if ("C1".equals(subject) || "C2".equals(subject) || "C3".equals(subject)) {
                            // questionType 1 draws 20 + 20 + 10 = 50 questions. That total is
                            // hard-coded as the unanswered base where KMID is 4. D, E and F share the
                            // "coursees" table.
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("coursecs", "1", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("coursecs", "2", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("coursecs", "3", 10));
                        } else if ("C6".equals(subject)) {
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("coursec6s", "1", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("coursec6s", "2", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("coursec6s", "3", 10));
                        } else if ("A2".equals(subject) || "A2从业".equals(subject) || "B2".equals(subject) || "B2从业".equals(subject)) {
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("coursebs", "1", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("coursebs", "2", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("coursebs", "3", 10));
                        } else if ("A1".equals(subject) || "A3".equals(subject) || "B1".equals(subject)) {
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("courseas", "1", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("courseas", "2", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("courseas", "3", 10));
                        } else if ("D".equals(subject) || "F".equals(subject)) {
                            // Both this branch and the one for "E" query the same table with the
                            // same counts.
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("coursees", "1", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("coursees", "2", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("coursees", "3", 10));
                        } else if ("E".equals(subject)) {
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("coursees", "1", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("coursees", "2", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryExamination("coursees", "3", 10));
                        }
                    }
                }else if(examinationType == 1){
                    //获取模拟考试优先级未做题目
                    if (questionType == 0) {
                        // Same licence-to-table mapping and 40 plus 60 split as the fresh-paper
                        // branch above.
                        KMID = 1;
                        if ("C1".equals(subject) || "C2".equals(subject) || "C3".equals(subject)) {
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("coursecy", "1", 40));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("coursecy", "2", 60));
                        } else if ("C6".equals(subject)) {
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("coursec6s", "1", 40));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("coursec6s", "2", 60));
                        } else if ("A2".equals(subject) || "A2从业".equals(subject) || "B2".equals(subject) || "B2从业".equals(subject)) {
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("courseby", "1", 40));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("courseby", "2", 60));
                        } else if ("A1".equals(subject) || "A3".equals(subject) || "B1".equals(subject)) {
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("courseay", "1", 40));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("courseay", "2", 60));
                        } else if ("E".equals(subject) || "D".equals(subject) || "F".equals(subject)) {
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("courseey", "1", 40));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("courseey", "2", 60));
                        }
                    } else if (questionType == 1) {
                        KMID = 4;//模拟考试 KMID = 4
                        if ("C1".equals(subject) || "C2".equals(subject) || "C3".equals(subject)) {
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("coursecs", "1", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("coursecs", "2", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("coursecs", "3", 10));
                        } else if ("C6".equals(subject)) {
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("coursec6s", "1", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("coursec6s", "2", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("coursec6s", "3", 10));
                        } else if ("A2".equals(subject) || "A2从业".equals(subject) || "B2".equals(subject) || "B2从业".equals(subject)) {
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("coursebs", "1", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("coursebs", "2", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("coursebs", "3", 10));
                        } else if ("A1".equals(subject) || "A3".equals(subject) || "B1".equals(subject)) {
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("courseas", "1", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("courseas", "2", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("courseas", "3", 10));
                        } else if ("D".equals(subject) || "F".equals(subject)) {
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("coursees", "1", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("coursees", "2", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("coursees", "3", 10));
                        } else if ("E".equals(subject)) {
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("coursees", "1", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("coursees", "2", 20));
                            queryExaminationQuestions.addAll(SQLiteUtils.queryPriorityNotDoneExamination("coursees", "3", 10));
                        }
                    }
                }
                /**
                 * 遍历结果，组装程DataStore类
                 */
                for (int i = 0; i < queryExaminationQuestions.size(); i++) {
                    // Row order from the queries becomes the question order, so the first query's
                    // rows come before the second's.
                    Questions questions = queryExaminationQuestions.get(i);
                    /**
                     * 从questions取出值后，再存放到DataStore中去，之所以分开是因为questions是存放数据的Bean，而DataStore是处理数据的封装类，两者作用不同
                     */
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
                    String sub = questions.getSub();
                    /**
                     * 如果题目有可能为空就需要在处理一下
                     */
                    try {
                        // A failed put is logged and skipped, so that question keeps whatever keys
                        // were stored before the failure, and the loop goes on.
                        datas.put(i, "type", type);
                        datas.put(i, "title", title);
                        datas.put(i, "answer", answer);//答案
                        datas.put(i, "explain", explain);//解释
                        datas.put(i, "tid", tid);
                        datas.put(i, "chapter", chapter);
                        // Per-question answer state starts empty: not clicked, no selection,
                        // status -1.
                        datas.put(i, "isClick", false);//默认false
                        datas.put(i, "selectAnswer", "");
                        // Holds the 1-based number, so position 0 is question 1.
                        datas.put(i, "questionId", i + 1);
                        datas.put(i, "status", -1);//默认-1
                        datas.put(i, "sub", sub);//科目id
                        // The image key is stored only when a non-empty path exists, so readers
                        // must treat a missing key as "no image".
                        if (!TextUtils.isEmpty(image) && image.length() > 0) {
                            datas.put(i, "image", image);
                        }
                        // Options are stored only when present, so a question with fewer options
                        // simply lacks the later keys.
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
                        e.printStackTrace();
                    }

                    /**
                     * 初始化选中答案
                     * 之所以是四个是因为多选题选项有可能为4个
                     */
                    String[] selectAnswerLists = {"", "", "", ""};
                    // One array per question keeps the answer lists index-aligned with datas.
                    answerlist.add(selectAnswerLists);
                    thisanswerlist.add(selectAnswerLists);
                }
                // Sent after every question is stored, so the handler sees the full data set; this
                // code tells the handler to build the pager.
                mhandler.sendEmptyMessage(34952);

            }
        });

    }

    /**
     * Created during activity construction on the main thread, so the no-argument Handler runs
     * handleMessage on the main looper.
     */
    private final Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Two message codes are handled: the load-finished code from initData and the jump
            // code from setCurrentView.
            switch (msg.what) {
                case 34952: //初始化数据
                    /**
                     * 载入适配器
                     */
                    ExaminationAdapter examinationAdapter = new ExaminationAdapter(ExaminationActivity.this, datas, answerlist, thisanswerlist);
                    /**
                     * 固定缓存item数目
                     */
                    st_viewpager.setOffscreenPageLimit(3);
                    /**
                     * 设置滑动事件监听和自动适配器
                     */
                    MyOnPageChangeListener onPageChangeListener = new MyOnPageChangeListener();
                    // The listener is set before the adapter, so page callbacks are already wired
                    // when the first page appears.
                    st_viewpager.setOnPageChangeListener(onPageChangeListener);
                    st_viewpager.setAdapter(examinationAdapter);
                    // Shows "1 of N" at start; with no questions loaded N is 0.
                    st_num.setText(String.format(getString(R.string.st_num), 1, datas.size()));
                    // The timer starts only once data is ready, so loading time is not counted
                    // against the 45 minutes.
                    countDownTimer.start();
                    wait.dismiss();
                    break;
                // Carries the target page index in the message's Bundle under "index".
                case 26214:
                    int index = msg.getData().getInt("index");
                    st_viewpager.setCurrentItem(index);
                    break;
            }

        }
    };


    /**
     * 倒计时
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(2700000L, 1000) {
        // 2,700,000 ms is 45 minutes, ticking once per second.
        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 2,639,500 ms left gives 2639 s, shown as "43:59".
            long totalSeconds = millisUntilFinished / 1000;
            String minute = String.format("%02d", (totalSeconds / 60) % 60);
            String second = String.format("%02d", (totalSeconds) % 60);
            String countdown = minute + ":" + second;
            // Elapsed seconds are rebuilt from the shown digits: with 43:59 left, 2700 - 43*60 -
            // 59 = 61 seconds used. The % 60 on minutes is harmless here because 45 never wraps.
            int sumMin = Integer.valueOf(minute);
            int sumSeond = Integer.valueOf(second);
            whenMin = 2700 - sumMin * 60 - sumSeond;
            toolBarTextView.setText("" + "倒计时 " + countdown + "");
        }

        @Override
        public void onFinish() {
            // On expiry the label is forced to zero and the time-up dialog is offered; whenMin
            // keeps its last tick value.
            toolBarTextView.setText(getString(R.string.countdown) + "00:00");
            showTipsDialog(ExaminationActivity.this);
        }
    };


    /**
     * Only the scroll callback does work; the selected and state callbacks are empty.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int i) {
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
            // The shadow sits at the page width minus the drag offset: with width 1080 and offset
            // 0 it sits at 1080, at offset 540 it sits at 540.
            st_shadow.setTranslationX(st_viewpager.getWidth() - i1);
            // During a drag i is the leftmost visible page, so the counter follows the page being
            // left until the drag passes to the next one.
            st_num.setText(String.format(getString(R.string.st_num), i + 1, datas.size()));
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Shared by the select-tab area, the submit button and the toolbar back button.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.show_select_tab:
                    // Each selectTopicDialog call re-runs its refresh part; the first call here
                    // also builds the window, and the second call repeats the refresh before
                    // showing.
                    selectTopicDialog().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparence_3)));
                    // Anchored to the bottom of the root view with no offset.
                    selectTopicDialog().showAtLocation((View) findViewById(R.id.student_test), Gravity.BOTTOM, 0, 0);
                    break;
                // Submit and toolbar back use the same logic: a plain confirm when every question
                // is answered, otherwise a dialog giving the unanswered count.
                case R.id.submit://交卷
                    // With no questions loaded both sides are 0, so this plain-confirm branch is
                    // taken.
                    if (r + e == datas.size()) {
                        Utils.showSubmitDialog(ExaminationActivity.this, "您确定要交卷吗？", "交卷", "取消", new Utils.OnDialogClick() {
                            @Override
                            public void dialogInnerSure() {
                                //上传数据之前，计算好分数
                                if (KMID == 1) {
                                    submitExamination(whenMin, r);
                                } else if (KMID == 4) {
                                    // Example: 45 correct on the 50-question paper gives a score
                                    // of 90; on the 100-question paper the score is simply r.
                                    int sumScored = r * 2;
                                    submitExamination(whenMin, sumScored);
                                }
                            }

                            @Override
                            public void dialogInnerBack() {

                            }
                        });
                    } else {
                        // The unanswered count comes from the fixed paper size, not from
                        // datas.size(): 100 for KMID 1, 50 for KMID 4, and 0 when KMID was never
                        // set.
                        int p = 0;
                        if (KMID == 1) {
                            p = 100 - (r + e);
                        } else if (KMID == 4) {
                            p = 50 - (r + e);
                        }
                        // "继续答题" maps to dialogInnerBack, which is empty, so the dialog just
                        // closes and the exam goes on.
                        Utils.showSubmitDialog(ExaminationActivity.this, "您还有" + p + "道题未做", "交卷", "继续答题", new Utils.OnDialogClick() {
                            @Override
                            public void dialogInnerSure() {
                                //上传数据之前，计算好分数
                                if (KMID == 1) {
                                    submitExamination(whenMin, r);
                                } else if (KMID == 4) {
                                    int sumScored = r * 2;
                                    submitExamination(whenMin, sumScored);
                                }
                            }

                            @Override
                            public void dialogInnerBack() {

                            }
                        });
                    }

                    break;

                case R.id.toolbar_left_btn:  //返回按钮
                    // Same flow as the submit button.
                    if (r + e == datas.size()) {
                        Utils.showSubmitDialog(ExaminationActivity.this, "您确定要交卷吗？", "交卷", "取消", new Utils.OnDialogClick() {
                            @Override
                            public void dialogInnerSure() {
                                //上传数据之前，计算好分数
                                if (KMID == 1) {
                                    submitExamination(whenMin, r);
                                } else if (KMID == 4) {
                                    int sumScored = r * 2;
                                    submitExamination(whenMin, sumScored);
                                }
                            }

                            @Override
                            public void dialogInnerBack() {

                            }
                        });
                    } else {
                        // Same fixed paper size rule: with 30 answered on the 50-question paper
                        // this shows 20.
                        int p = 0;
                        if (KMID == 1) {
                            p = 100 - (r + e);
                        } else if (KMID == 4) {
                            p = 50 - (r + e);
                        }
                        Utils.showSubmitDialog(ExaminationActivity.this, "您还有" + p + "道题未做", "交卷", "继续答题", new Utils.OnDialogClick() {
                            @Override
                            public void dialogInnerSure() {
                                //上传数据之前，计算好分数
                                if (KMID == 1) {
                                    submitExamination(whenMin, r);
                                } else if (KMID == 4) {
                                    int sumScored = r * 2;
                                    submitExamination(whenMin, sumScored);
                                }
                            }

                            @Override
                            public void dialogInnerBack() {

                            }
                        });
                    }
                    break;
            }

        }
    };

    /**
     * 物理返回按钮提示
     */
    @Override
    public void onBackPressed() {
        // The system back key always shows the unanswered-count dialog, even when every question
        // is answered, and never closes the activity by itself.
        int p = 0;
        if (KMID == 1) {
            p = 100 - (r + e);
        } else if (KMID == 4) {
            p = 50 - (r + e);
        }
        // Confirming submits; cancelling keeps the user on the exam.
        Utils.showSubmitDialog(ExaminationActivity.this, "您还有" + p + "道题未做", "交卷", "继续答题", new Utils.OnDialogClick() {
            @Override
            public void dialogInnerSure() {
                //上传数据之前，计算好分数
                if (KMID == 1) {
                    submitExamination(whenMin, r);
                } else if (KMID == 4) {
                    int sumScored = r * 2;
                    submitExamination(whenMin, sumScored);
                }
            }

            @Override
            public void dialogInnerBack() {

            }
        });
    }


    /**
     * 选题对话框
     */
    private PopupWindow selectTopicDialog() {

        // Everything up to the matching brace runs once; the window, adapter and found views are
        // kept in fields for later openings.
        if (selectTopicWindow == null) {
            /**
             * 加载布局,并且设置属性
             */
            View selectTopic = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_select_topic_tab_layout, null);
            // Full width, with height sized to its content.
            selectTopicWindow = new PopupWindow(selectTopic, RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            // Focusable and outside-touchable together let a touch outside the window close it.
            selectTopicWindow.setFocusable(true);// 取得焦点
            selectTopicWindow.setOutsideTouchable(true); //设置是否允许在外点击使其消失,注意：这个属性如果不设置为true的话，点击页面以外就不会消失
            /**
             * 顶部操作区域占位
             */
            titleLayout = selectTopic.findViewById(R.id.title_layout);
            // The title area is hidden, and it is hidden again further down.
            titleLayout.setVisibility(View.GONE);
            recy_pinned = selectTopic.findViewById(R.id.recy_pinned);
            /**
             * 导航栏组件初始化
             */
            dialog_st_num = selectTopic.findViewById(R.id.dialog_st_num);
            dialog_e_num = selectTopic.findViewById(R.id.dialog_e_num);
            dialog_r_num = selectTopic.findViewById(R.id.dialog_r_num);
            dialog_select_tab = selectTopic.findViewById(R.id.dialog_select_tab);
            bottom_tab = selectTopic.findViewById(R.id.bottom_tab);
            /**
             * 底部操作组件
             */
            clear_data = selectTopic.findViewById(R.id.clear_data);
            // The bottom action text is relabelled to the hand-in label, and below its row is
            // wired to submit rather than clear.
            clear_data.setText(getString(R.string.their_papers));
            clear_data.setTextColor(getResources().getColor(R.color.colorPrimary));
            // This view acts as a close area: a tap slides the tab out and dismisses the window.
            View view = selectTopic.findViewById(R.id.view);
            titleLayout.setVisibility(View.GONE);
            clear_data_img = selectTopic.findViewById(R.id.clear_data_img);
            clear_data_img.setImageResource(R.mipmap.lajitong);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting GONE before the visibility check means the check always passes and
                    // the window is dismissed right away.
                    bottom_tab.setVisibility(View.GONE);
                    bottom_tab.setAnimation(AnimationUtil.moveToViewBottom());
                    // The dim background is cleared before dismissing so no tint lingers.
                    selectTopicWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparence_0)));
                    if (bottom_tab.getVisibility() == View.GONE) {
                        selectTopicWindow.dismiss();
                    }
                }
            });


            /**
             * 交卷操作
             */
            selectTopic.findViewById(R.id.dialog_remove_ll).setOnClickListener(new View.OnClickListener() {
                // Hand-in from inside the popup; unlike the other entry points it always shows the
                // unanswered-count dialog.
                @Override
                public void onClick(View view) {
                    // Defaults to the 50-question base and switches to 100 only for KMID 1, so
                    // here a KMID of 0 also counts against 50.
                    int p = 50 - (r + e);
                    if (KMID == 1) {
                        p = 100 - (r + e);
                    }
                    Utils.showSubmitDialog(ExaminationActivity.this, "您还有" + p + "道题未做", "交卷", "继续答题", new Utils.OnDialogClick() {
                        @Override
                        public void dialogInnerSure() {
                            //上传数据之前，计算好分数
                            if (KMID == 1) {
                                submitExamination(whenMin, r);
                            } else if (KMID == 4) {
                                int sumScored = r * 2;
                                submitExamination(whenMin, sumScored);
                            }
                        }

                        @Override
                        public void dialogInnerBack() {

                        }
                    });
                }
            });
            /**
             * 以下是RecycleView
             */

            gManager = new GridLayoutManager(ExaminationActivity.this, 6);
            // Six columns per row, matching the row width assumed in moveToPosition.
            recy_pinned.setLayoutManager(gManager);
            // The grid reads the same datas as the pager, so answer state set during the exam
            // shows in the grid after notifyDataSetChanged.
            pAdapter = new WrongSelectTabAdapter(datas, ExaminationActivity.this, questionType);
            recy_pinned.setAdapter(pAdapter);
        }

        // Runs on every opening so answer marks changed since the last opening are drawn.
        pAdapter.notifyDataSetChanged();
        // The tab is made visible with a slide-in animation each time, since closing hides it.
        bottom_tab.setVisibility(View.VISIBLE);
        bottom_tab.setAnimation(AnimationUtil.moveToViewLocation());
        // Position text is 1-based from the pager's current item.
        dialog_st_num.setText((st_viewpager.getCurrentItem() + 1) + "/" + datas.size());
        // The counts are copied from the main screen labels, so they match whatever setRE last
        // wrote.
        dialog_e_num.setText(st_e_num.getText());
        dialog_r_num.setText(st_r_num.getText());
        // The listener is replaced on every opening; only the latest one is active.
        dialog_select_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottom_tab.setVisibility(View.GONE);
                bottom_tab.setAnimation(AnimationUtil.moveToViewBottom());
                selectTopicWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparence_0)));
                if (bottom_tab.getVisibility() == View.GONE) {
                    selectTopicWindow.dismiss();
                }

            }
        });

        // Aims one grid row above the current question. Example: current item 20 gives target 14;
        // if items 0–29 are visible, child 14 is scrolled to the top.
        moveToPosition(gManager, recy_pinned, (st_viewpager.getCurrentItem() - 6));
        pAdapter.notifyDataSetChanged();
        // The click listener is also reset on every opening, after the extra refresh.
        pAdapter.setOnItemClickLitener(new WrongSelectTabAdapter.OnItemClickLitener() {
            @Override
            public void OnItemClick(View view, int position) {
                // Jumps the pager to the tapped question, then slides the tab out and closes the
                // window.
                st_viewpager.setCurrentItem(position);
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
     * 选题对话框移动到指定位置
     */
    private void moveToPosition(GridLayoutManager manager, RecyclerView mRecyclerView, int n) {
        //先从RecyclerView的LayoutManager中获取第一项和最后一项的Position
        int firstItem = manager.findFirstVisibleItemPosition();
        // Visible positions are read before deciding between scrolling by offset and jumping to a
        // position.
        int lastItem = manager.findLastVisibleItemPosition();
        //然后区分情况
        if (n <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            mRecyclerView.scrollToPosition(n);
        } else if (n <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            // Scrolling by the child's top offset brings that item's row flush with the top of the
            // list; this works only when the target is on screen.
            mRecyclerView.scrollBy(0, top);
        } else {
            //当要置顶的项在当前显示的最后一项的后面时
            mRecyclerView.scrollToPosition(n);
        }
    }

    /**
     * Stops everything tied to the activity: the wait dialog, the countdown and the worker pool.
     */
    @Override
    protected void onDestroy() {
        // The super call runs first; the cleanup below only touches objects this class owns.
        super.onDestroy();
        // Null only when onDestroy runs before initData has shown the dialog.
        if (wait != null) {
            wait.dismiss();
        }
        // Cancelling stops further ticks and keeps onFinish from opening the time-up dialog after
        // the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The worker pool is shut down so its thread does not outlive the activity.
        scheduledThreadPool.shutdownNow();
    }

    /**
     * Public so other code can request a page jump; the jump is done on the main thread through
     * mhandler.
     */
    public void setCurrentView(final int index) {
        // With one thread in the pool, this task waits behind any pending load task, so a jump
        // cannot run before the data is in place.
        scheduledThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Delays the jump by half a second before posting it.
                SystemClock.sleep(500);
                Message msg = new Message();
                // Matches the jump case in handleMessage, which reads "index" back from the
                // Bundle.
                msg.what = 26214;
                Bundle bd = new Bundle();
                bd.putInt("index", index);
                msg.setData(bd);
                mhandler.sendMessage(msg);
            }
        });
    }

    /**
     * Copies the current r and e into the on-screen counters; call it after changing those fields,
     * or the labels and the popup counts stay stale.
     */
    public void setRE() {
        st_r_num.setText(r + "");
        st_e_num.setText(e + "");
    }

    //提交成绩
    private void submitExamination(final int time, final int secord) {
        // The wait dialog is shown before the request and dismissed at the end of the callback,
        // whatever result code comes back.
        final Dialog waitDialog = Utils.showWaitDialog(ExaminationActivity.this);
        waitDialog.show();
        // Exceptions from building or sending the request are only logged; no message is shown to
        // the user.
        try {
            HttpURLConnectionParam m = HttpURLConnectionParam.getInstance();
            DataObject d = new DataObject();
            // km carries KMID, so the server gets 1 for the 100-question paper and 4 for the
            // 50-question paper.
            d.put("km", KMID);
            // Elapsed seconds taken from the countdown.
            d.put("time", time);
            // Already converted to points by the caller: r for KMID 1, r times two for KMID 4.
            d.put("secord", secord);
            // The callback runs with the parsed reply; serverError is checked first and isok only
            // when serverError is not -10, -20 or -30.
            m.doRequest(ExaminationActivity.this, "CybeNor", "addExamInfo", d, new AppCallback() {
                @Override
                public void callBack(DataObject json) throws Exception {
                    // -10, -20 and -30 each map to their own network error string; any other value
                    // falls through to the isok check.
                    int error = json.getInt("serverError");
                    if (error == -10) {
                        showToast(R.string.net_error_5);
                    } else if (error == -20) {
                        showToast(R.string.net_error_1);
                    } else if (error == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        // isok -1 and unknown values show fixed errors, 0 shows the server's own
                        // msg text, and 1 means the upload succeeded.
                        int internetReault = json.getInt("isok");
                        if (internetReault == -1) {
                            showToast(R.string.net_error_3);
                        } else if (internetReault == 0) {
                            // The server-supplied message is shown as it arrives.
                            String msg = json.getString("msg");
                            showToast(msg);
                        } else if (internetReault == 1) {
                            Log.i("tss", "上传成功");
                            showToast(getString(R.string.successful_upload_success));
                            // The score screen gets the submitted score and time plus the raw
                            // right and wrong counts.
                            Intent intent = new Intent(ExaminationActivity.this, ScoresActivity.class);
                            intent.putExtra("score", secord);
                            intent.putExtra("score_time", time);
                            intent.putExtra("score_right", r);
                            intent.putExtra("score_error", e);
                            startActivity(intent);
                            // Finishing removes the exam from the back stack, so returning from
                            // the score screen does not land on this exam.
                            ExaminationActivity.this.finish();
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                    // Reached for every server reply, success included.
                    waitDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //提交试卷时间到期提示
    public void showTipsDialog(final Activity ctx) {
        // The dialog is built only when the activity is still in the application's activity list;
        // otherwise nothing is shown and the exam is not submitted.
        boolean hava = IApp.getInstance().activityList.contains(ctx);
        if (hava) {
            // The dialog has no cancel button, so the only action it offers is handing in.
            final Dialog dialog = new Dialog(ctx, R.style.Translucent_NoTitle);
            View view = ctx.getLayoutInflater().inflate(R.layout.dialog_time_up_layout, null);
            dialog.setContentView(view);
            dialog.show();
            TextView tvContent = view.findViewById(R.id.content);
            tvContent.setText(R.string.examination_time_has_arrived);
            final TextView btnOk = view.findViewById(R.id.ok_button);
            btnOk.setText(R.string.their_papers);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the upload starts, then the same score rule as
                    // the other entry points is applied.
                    dialog.cancel();
                    //时间到，无论有没有做完都上传试卷
                    //上传数据之前，计算好分数
                    if (KMID == 1) {
                        // Submits even with unanswered questions, using the elapsed time from the
                        // last tick.
                        submitExamination(whenMin, r);
                    } else if (KMID == 4) {
                        int sumScored = r * 2;
                        submitExamination(whenMin, sumScored);
                    }
                }
            });
        }

    }
}
