/*
 * Shows a student's saved wrong or not-mastered questions in a swipeable pager. The user can
 * switch between answering mode and answer-showing mode, jump to a question from a grid popup, and
 * remove a question from the wrong list. initData reads the subject code and student id from
 * stored preferences, loads the matching questions from SQLite on one background thread, and
 * copies them by index into the shared DataStore. It then posts messages to mhandler, which builds
 * the pager adapter and toggles the empty view on the UI thread. The pager, the grid popup and
 * both remove paths all index into that one DataStore, so a removal must update the database, the
 * store and each adapter at the same position.
 */
package com.p244860950.yqz.subjectlogic;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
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
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.sqlite.SQLiteUtils;
import com.p244860950.myapp.sqliteError.SQLiteUtilsError;
import com.p244860950.myapp.utils.AnimationUtil;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.view.MyViewPager;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.WrongSelectTabAdapter;
import com.p244860950.yqz.adapter.WrongTopicAdapter;
import com.p244860950.yqz.bean.Questions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Driven by BaseActivity through initView and initData; views must be bound in initView before
 * initData's messages reach mhandler, because the handler writes to st_viewpager, st_num,
 * none_wrong and the toolbar buttons.
 */
public class WrongTopicActivity extends BaseActivity {

    private MyViewPager st_viewpager;
    private WrongTopicAdapter mAdapter;
    private ImageView st_shadow;
    private TextView st_r_num, st_e_num, st_num, clear_data;
    private TextView toolbarPatterns, toolbarBackProblemModel, txt_Title, dialog_st_num, dialog_e_num, dialog_r_num;
    private RelativeLayout bottom_tab;
    private PopupWindow selectTopicWindow;
    private LinearLayout show_select_tab, titleLayout, remove_ll, none_wrong, dialog_remove_ll, dialog_select_tab;
    /**
     * Read from the intent extra questions_type; 0 selects chapter practice tables and 1 selects
     * special practice tables, and -1 (extra missing) matches neither branch, so nothing is
     * loaded.
     */
    public int questionType;// 记录从什么页面跳转过来章节练习，专项练习
    /**
     * Shown in st_r_num by setRE; a remove path decrements it when the removed question has status
     * 1.
     */
    public int r = 0;//个数统计
    /**
     * Shown in st_e_num by setRE; a remove path decrements it when the removed question has status
     * 0.
     */
    public int e = 0;
    /**
     * Holds one record per question, keyed by position; it is filled on the worker thread and then
     * read and shrunk on the UI thread by the adapters and the remove handlers.
     */
    private final DataStore datas = new DataStore();
    /**
     * With a single thread, tasks run one after another, so a setCurrentView request made while
     * loading waits until the load task has finished.
     */
    private final ExecutorService scheduledThreadPool = Executors.newFixedThreadPool(1);
    public int totalNum = 0;
    public int number = 0;
    /**
     * Passed to WrongTopicAdapter when it is built and again on each toggle, so the pager is
     * created in whichever mode is current.
     */
    private boolean isBackProblemModel = false;// 默认不选择背题模式
    private SQLiteUtils mSQLiteUtils;
    private SQLiteUtilsError mSQLiteUtilsError;
    private RecyclerView recy_pinned;
    private WrongSelectTabAdapter pAdapter;
    private GridLayoutManager gManager;
    private Dialog wait;

    @Override
    public void initView() throws Exception {
        setContentView(R.layout.activity_wrong_topic);
        st_viewpager = (MyViewPager) findViewById(R.id.st_viewpager);
        st_shadow = (ImageView) findViewById(R.id.st_shadow);
        st_r_num = (TextView) findViewById(R.id.st_r_num);
        st_e_num = (TextView) findViewById(R.id.st_e_num);
        st_num = (TextView) findViewById(R.id.st_num);
        LinearLayout toolbarLeftBtn = findViewById(R.id.toolbar_left_btn);
        toolbarLeftBtn.setVisibility(View.VISIBLE);
        toolbarLeftBtn.setOnClickListener(buttonClickListener);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setVisibility(View.GONE);
        //答题模式
        LinearLayout toolbarAnsQuesmode_ll = findViewById(R.id.toolbar_answer_questions);
        toolbarAnsQuesmode_ll.setVisibility(View.VISIBLE);
        toolbarPatterns = (TextView) findViewById(R.id.toolbar_patterns_of);
        toolbarBackProblemModel = findViewById(R.id.toolbar_back_problem_model);
        toolbarPatterns.setOnClickListener(buttonClickListener);
        toolbarBackProblemModel.setOnClickListener(buttonClickListener);
        show_select_tab = findViewById(R.id.show_select_tab);
        show_select_tab.setOnClickListener(buttonClickListener);
        remove_ll = findViewById(R.id.remove_ll);
        remove_ll.setOnClickListener(buttonClickListener);
        // 空的错题
        none_wrong = findViewById(R.id.none_wrong);
        mSQLiteUtils = new SQLiteUtils(this);
        mSQLiteUtilsError = new SQLiteUtilsError(this);
    }

    @Override
    public void initData() throws Exception {
        // Read before the worker starts so the background task sees the final value when choosing
        // tables.
        questionType = getIntent().getIntExtra("questions_type", -1);
        wait = Utils.showWaitDialog(WrongTopicActivity.this);
        wait.show();
        // The database queries run off the UI thread; results reach the views only through
        // mhandler messages.
        scheduledThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The subject code picks the table family and the letter code passed to queryTid;
                // a code that matches no branch leaves qes empty and leads to the empty page.
                String sub = IApp.getStringValue("yunautoUSP", "sub", "");
                List<Questions> qes = new ArrayList<>();
                // In every family, queryTid is given the practice type, the student id (0 if none
                // is stored) and a letter code; its result tells queryRecordAll which rows of the
                // chosen table to return. For C6 both practice types read the same table.
                if ("C1".equals(sub) || "C2".equals(sub) || "C3".equals(sub)) {
                    //是C1/C2/C3的一般题目类型
                    //0是章节练习 1是专项练习
                    if (questionType == 0) {
                        // 章节 错题、不会做 无答案类型题目
                        qes.addAll(SQLiteUtils.queryRecordAll("coursecy", SQLiteUtilsError.
                                queryTid(String.valueOf(questionType), String.valueOf(IApp.getIntValue("yunautoUSP", "stuid", 0)), "c")));
                    } else if (questionType == 1) {
                        //专项不会做
                        qes.addAll(SQLiteUtils.queryRecordAll("coursecs", SQLiteUtilsError.
                                queryTid(String.valueOf(questionType), String.valueOf(IApp.getIntValue("yunautoUSP", "stuid", 0)), "c")));
                    }
                } else if ("A2".equals(sub) || "A2从业".equals(sub) || "B2".equals(sub) || "B2从业".equals(sub)) {
                    //是A2/B2的一般题目类型
                    //0是章节练习 1是专项练习
                    if (questionType == 0) {
                        //章节不会做
                        qes.addAll(SQLiteUtils.queryRecordAll("courseby", SQLiteUtilsError.
                                queryTid(String.valueOf(questionType), String.valueOf(IApp.getIntValue("yunautoUSP", "stuid", 0)), "b")));
                    } else if (questionType == 1) {
                        //专项不会做
                        qes.addAll(SQLiteUtils.queryRecordAll("coursebs", SQLiteUtilsError.
                                queryTid(String.valueOf(questionType), String.valueOf(IApp.getIntValue("yunautoUSP", "stuid", 0)), "b")));
                    }
                } else if ("A1".equals(sub) || "A3".equals(sub) || "B1".equals(sub)) {
                    //是A1/A3/B1的一般题目类型
                    //0是章节练习 1是专项练习
                    if (questionType == 0) {
                        //章节不会做
                        qes.addAll(SQLiteUtils.queryRecordAll("courseay", SQLiteUtilsError.
                                queryTid(String.valueOf(questionType), String.valueOf(IApp.getIntValue("yunautoUSP", "stuid", 0)), "a")));
                    } else if (questionType == 1) {
                        //专项不会做
                        qes.addAll(SQLiteUtils.queryRecordAll("courseas", SQLiteUtilsError.
                                queryTid(String.valueOf(questionType), String.valueOf(IApp.getIntValue("yunautoUSP", "stuid", 0)), "a")));
                    }
                } else if ("C6".equals(sub)) {
                    //是C6的一般题目类型
                    //0是章节练习 1是专项练习
                    if (questionType == 0) {
                        // 章节 错题、不会做 无答案类型题目
                        qes.addAll(SQLiteUtils.queryRecordAll("coursec6s", SQLiteUtilsError.
                                queryTid(String.valueOf(questionType), String.valueOf(IApp.getIntValue("yunautoUSP", "stuid", 0)), "c6")));
                    } else if (questionType == 1) {
                        //专项不会做
                        qes.addAll(SQLiteUtils.queryRecordAll("coursec6s", SQLiteUtilsError.
                                queryTid(String.valueOf(questionType), String.valueOf(IApp.getIntValue("yunautoUSP", "stuid", 0)), "c6")));
                    }
                } else if ("E".equals(sub) || "D".equals(sub) || "F".equals(sub)) {
                    //E/D/F的一般题目类型
                    //0是章节练习 1是专项练习
                    if (questionType == 0) {
                        //章节不会做
                        qes.addAll(SQLiteUtils.queryRecordAll("courseey", SQLiteUtilsError.
                                queryTid(String.valueOf(questionType), String.valueOf(IApp.getIntValue("yunautoUSP", "stuid", 0)), "e")));
                    } else if (questionType == 1) {
                        //专项不会做
                        qes.addAll(SQLiteUtils.queryRecordAll("coursees", SQLiteUtilsError.
                                queryTid(String.valueOf(questionType), String.valueOf(IApp.getIntValue("yunautoUSP", "stuid", 0)), "e")));
                    }
                }

                // Copies each question into the DataStore at its list index, so position i in the
                // pager, in the grid and in the store all refer to the same question.
                for (int i = 0; i < qes.size(); i++) {
                    Questions mQues = qes.get(i);
                    String type = mQues.getType();
                    String title = mQues.getTitle();
                    String a = mQues.getA();
                    String b = mQues.getB();
                    String c = mQues.getC();
                    String d = mQues.getD();
                    String explain = mQues.getExplain();
                    String answer = mQues.getAnswer();
                    String imageUri = mQues.getImage();
                    String tid = mQues.getTid();
                    String chapter = mQues.getChapter();
                    // 题目种类
                    String subty = mQues.getSub();
                    // An AppException on one question is only printed, and the loop moves on, so
                    // that question may be left with only some of its keys.
                    try {
                        datas.put(i, "type", type);
                        datas.put(i, "title", title);
                        datas.put(i, "answer", answer);
                        datas.put(i, "explain", explain);
                        datas.put(i, "tid", tid);
                        datas.put(i, "chapter", chapter);
                        // Per-question answer state starts out unanswered: not clicked, no chosen
                        // answer, and status -1. The remove handlers treat 0 and 1 as counted
                        // answers, and -1 matches neither, so removing an untouched question
                        // leaves r and e unchanged.
                        datas.put(i, "isClick", false);
                        datas.put(i, "selectAnswer", "");
                        // Stored 1-based, so the question at index 0 gets questionId 1.
                        datas.put(i, "questionId", i + 1);
                        datas.put(i, "status", -1);
                        datas.put(i, "sub", subty);
                        // Image and options are only stored when non-empty, so a question with two
                        // choices has no "c" or "d" key at all, rather than blank ones.
                        if (!TextUtils.isEmpty(imageUri) && imageUri.length() > 0) {
                            datas.put(i, "image", imageUri);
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
                        e.printStackTrace();
                    }
                }
                // 填充数据结束
                if (datas != null && datas.size() > 0) {
                    // The handler processes messages in order: the adapter is installed first,
                    // then the empty view is hidden and the mode buttons are enabled.
                    mhandler.sendEmptyMessage(34952);
                    mhandler.sendEmptyMessage(26752);
                } else {
                    // 结果为空，显示空页面
                    mhandler.sendEmptyMessage(26753);
                }
                wait.dismiss();
            }
        });
    }

    /**
     * One listener is shared by the back button, both mode buttons, the grid popup opener and the
     * inline remove button, dispatching on the clicked view's id.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_btn:
                    WrongTopicActivity.this.finish();
                    break;
                case R.id.toolbar_back_problem_model://背题模式
                    // Acts only when switching from answering mode. It swaps the half-circle
                    // backgrounds and text colours so the selected side is white with
                    // primary-colour text, then tells the adapter to reveal answers. Padding is
                    // reset because setBackgroundResource can replace it with the drawable's own
                    // padding.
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
                case R.id.toolbar_patterns_of:
                    // The mirror of the case above; it only acts when answer-showing mode is on,
                    // restoring the answering-mode look and hiding answers in the adapter.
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
                case R.id.show_select_tab:
                    // selectTopicDialog is called twice here; both calls return the same cached
                    // window, and each reruns the refresh steps at the end of that method before
                    // the window is shown anchored to the bottom of the student_test view.
                    selectTopicDialog().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparence_3)));//设置窗口背景色
                    selectTopicDialog().showAtLocation((View) findViewById(R.id.student_test), Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.remove_ll:
                    // Removes the question on the current pager page. The database row is deleted
                    // by tid, student id, practice type and subject; if that throws, the error is
                    // only printed and the question is still dropped from the list.
                    int currentItem2 = st_viewpager.getCurrentItem();
                    String sub2 = IApp.getStringValue("yunautoUSP", "sub", "");
                    try {
                        SQLiteUtilsError.delectErrorRecord(datas.getString(currentItem2, "tid"),
                                String.valueOf(IApp.getIntValue("yunautoUSP", "stuid", 0)), String.valueOf(questionType), sub2);
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The counters are adjusted before the record is removed, since its status
                        // cannot be read afterwards. Example: with r = 3 and status 1, r becomes 2
                        // and the header shows 2.
                        if (datas.getInt(currentItem2, "status") == 0) {
                            e = e - 1;
                        } else if (datas.getInt(currentItem2, "status") == 1) {
                            r = r - 1;
                        }
                        setRE();//改变对错数显示
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                    // Store and adapter are shrunk at the same index, so later questions shift
                    // down by one and stay aligned with their pages.
                    datas.remove(currentItem2);
                    mAdapter.removePosition(currentItem2);//删除当前数据
                    // When the last question is gone, the empty view is shown and both mode
                    // buttons are disabled, matching the state set by message 26753.
                    if (datas == null || datas.size() == 0 ){// 返回空
                        none_wrong.setVisibility(View.VISIBLE);
                        toolbarPatterns.setEnabled(false);
                        toolbarBackProblemModel.setEnabled(false);
                    }
                    break;
            }
        }
    };

    /**
     * Scrolls the grid so item n comes into view. It is called with the current question minus 6,
     * one row of the 6-column grid, so the current question lands near the second row. Example:
     * current 20 gives n = 14; if items 0 to 29 are visible, the child at offset 14 is found and
     * the list scrolls by its top, moving that row to the top. If n is at or before the first
     * visible item, or past the last one, scrollToPosition is used instead.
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
     * 处理消息
     */
    private final Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the UI thread and is the only place, apart from the click handlers, where
            // views change in response to the worker thread's results.
            switch (msg.what) {
                // Builds the pager over the filled DataStore, keeping up to 3 pages on each side
                // of the current one alive, and shows position 1 of the total.
                case 34952:// 设置适配器
                    mAdapter = new WrongTopicAdapter(WrongTopicActivity.this, datas, isBackProblemModel);
                    st_viewpager.setOffscreenPageLimit(3);
                    MyOnPageChangeListener listener = new MyOnPageChangeListener();
                    st_viewpager.setOnPageChangeListener(listener);
                    st_viewpager.setAdapter(mAdapter);
                    st_num.setText(String.format(getString(R.string.st_num),
                            1, datas.size()));
                    wait.dismiss();
                    break;
                // Sent by setCurrentView after its delay; the target page index travels in the
                // message bundle under "index".
                case 26214:// 跳转到指定题目
                    st_viewpager.setCurrentItem(msg.getData().getInt("index"));
                    break;
                case 26752:// 有结果
                    none_wrong.setVisibility(View.GONE);
                    toolbarPatterns.setEnabled(true);
                    toolbarBackProblemModel.setEnabled(true);
                    break;
                case 26753:// 无结果
                    // The user has nothing to review, so the mode buttons are disabled as well.
                    none_wrong.setVisibility(View.VISIBLE);
                    toolbarPatterns.setEnabled(false);
                    toolbarBackProblemModel.setEnabled(false);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow stops queued tasks from starting, for example a pending setCurrentView, so
        // no message is posted after the activity is gone.
        scheduledThreadPool.shutdownNow();
        if (wait != null) {
            wait.dismiss();
        }
    }

    /**
     * 选择题目的dialog
     */
    private PopupWindow selectTopicDialog() {
        // The popup and its views, listeners and grid adapter are built only on the first call.
        // Later calls reuse them and only run the refresh steps after this block.
        if (selectTopicWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);//显示布局的服务
            View layout = inflater.inflate(R.layout.dialog_select_topic_tab_layout, null);//获取要显示的布局
            // The popup spans the full width, and its height wraps the content. The content is
            // measured with unspecified specs so that its size is known before the first show.
            selectTopicWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            selectTopicWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Focusable and touchable outside, so taps outside the popup and the back key can
            // close it.
            selectTopicWindow.setFocusable(true);//聚集popupWindow，使其可点击
            selectTopicWindow.setOutsideTouchable(true);//popupWindow外的区域可点击

            //页眉隐藏
            titleLayout = (LinearLayout) layout.findViewById(R.id.title_layout);
            titleLayout.setVisibility(View.GONE);
            txt_Title = (TextView) layout.findViewById(R.id.txt_Title);//头标题 序号和名称

            //选择题目dialog
            recy_pinned = (RecyclerView) layout.findViewById(R.id.recy_pinned);//选择题目tab样式
            dialog_st_num = (TextView) layout.findViewById(R.id.dialog_st_num);
            dialog_e_num = (TextView) layout.findViewById(R.id.dialog_e_num);
            dialog_r_num = (TextView) layout.findViewById(R.id.dialog_r_num);
            dialog_select_tab = layout.findViewById(R.id.dialog_select_tab);
            bottom_tab = (RelativeLayout) layout.findViewById(R.id.bottom_tab);
            clear_data = (TextView) layout.findViewById(R.id.clear_data);
            clear_data.setText(R.string.remove);
            // Tapping the backdrop view slides the bottom panel down, clears the dim background
            // and dismisses the popup.
            layout.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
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
            //移除该题
            layout.findViewById(R.id.dialog_remove_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same removal as the inline remove button. In addition, it updates both
                    // position labels and the grid adapter, and closes the popup when the list
                    // becomes empty.
                    int currentItem2 = st_viewpager.getCurrentItem();
                    String sub2 = IApp.getStringValue("yunautoUSP", "sub", "");
                    try {
                        SQLiteUtilsError.delectErrorRecord(datas.getString(currentItem2, "tid"),
                                String.valueOf(IApp.getIntValue("yunautoUSP", "stuid", 0)), String.valueOf(questionType), sub2);
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (datas.getInt(currentItem2, "status") == 0) {
                            e = e - 1;
                        } else if (datas.getInt(currentItem2, "status") == 1) {
                            r = r - 1;
                        }
                        setRE();//改变对错数显示
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                    datas.remove(currentItem2);
                    // After removal the same index points at the following question, so the
                    // position shown stays currentItem2 + 1, capped at the new total when the
                    // last question was removed, while the total drops by one.
                    st_num.setText(String.format(getString(R.string.st_num),
                            Math.min(currentItem2 + 1, datas.size()), datas.size()));
                    dialog_st_num.setText(String.format(getString(R.string.st_num),
                            Math.min(currentItem2 + 1, datas.size()), datas.size()));
                    mAdapter.removePosition(currentItem2);//删除当前数据
                    // Called with no index, so the grid adapter works out for itself which item to
                    // drop, presumably from the shared DataStore that was just shrunk.
                    pAdapter.removePosition();
                    if (datas == null || datas.size() == 0 ){// 返回空
                        selectTopicWindow.dismiss();
                        none_wrong.setVisibility(View.VISIBLE);
                        toolbarPatterns.setEnabled(false);
                        toolbarBackProblemModel.setEnabled(false);
                    }
                }
            });
            // Six columns per row; moveToPosition's offset of 6 depends on this count.
            gManager = new GridLayoutManager(this, 6);// grid布局 6列
            recy_pinned.setLayoutManager(gManager);
            // The grid adapter shares the same DataStore instance, so both adapters see the same
            // questions and positions.
            pAdapter = new WrongSelectTabAdapter(datas, WrongTopicActivity.this, questionType);
            recy_pinned.setAdapter(pAdapter);
        }
        // Refreshed on every open, so answers given or questions removed since the last open show
        // up in the grid.
        pAdapter.notifyDataSetChanged();
        bottom_tab.setVisibility(View.VISIBLE);
        bottom_tab.setAnimation(AnimationUtil.moveToViewLocation());
        // Builds the text as current page plus 1 over the total, e.g. page index 4 of 12 shows
        // 5/12. The wrong and right counts are copied from the header labels, not from r and e.
        dialog_st_num.setText(st_viewpager.getCurrentItem() + 1 + "/" + datas.size());
        dialog_e_num.setText(st_e_num.getText());
        dialog_r_num.setText(st_r_num.getText());
        // Re-registered on each open; it closes the popup the same way as the backdrop tap.
        dialog_select_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottom_tab.setVisibility(View.GONE);
                bottom_tab.setAnimation(AnimationUtil.moveToViewBottom());
                selectTopicWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparence_0)));
                if (bottom_tab.getVisibility() == View.GONE){
                    selectTopicWindow.dismiss();
                }
            }
        });
        // 跳转当前位置容错
        moveToPosition(gManager, recy_pinned, st_viewpager.getCurrentItem() - 6);
        pAdapter.notifyDataSetChanged();
        // A grid tap jumps the pager to that question and then closes the popup. The pager's page
        // listener then updates st_num.
        pAdapter.setOnItemClickLitener(new WrongSelectTabAdapter.OnItemClickLitener() {
            @Override
            public void OnItemClick(View view, int position) {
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
     * Sleeps 500 ms on the worker thread and then posts message 26214, so the page change happens
     * on the UI thread after a short delay. Because the executor has one thread, calls are served
     * in order.
     */
    public void setCurrentView(final int index) {
        scheduledThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(500);
                Message msg = new Message();
                msg.what = 26214;
                Bundle bundle = new Bundle();
                bundle.putInt("index", index);
                msg.setData(bundle);
                mhandler.sendMessage(msg);
            }
        });
    }

    /**
     * 设置正确 错误个数的显示
     */
    public void setRE() {
        // Writes the current values of r and e to the header counters; callers must adjust r or e
        // first.
        st_r_num.setText("" + r);
        st_e_num.setText("" + e);
    }

    // 切换监听
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int arg0) {
            st_num.setText(String.format(getString(R.string.st_num),
                    arg0 + 1, datas.size()));
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // 设置阴影的动画效果
            st_shadow.setTranslationX(st_viewpager.getWidth() - arg2);
            st_num.setText(String.format(getString(R.string.st_num),
                    arg0 + 1, datas.size()));
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * Delegates to the default behaviour, which finishes the activity like the toolbar back
     * button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
