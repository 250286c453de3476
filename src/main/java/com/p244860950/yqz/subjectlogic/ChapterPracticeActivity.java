/*
 * Shows the chapter list for the subject picked on the previous screen and controls entry into
 * chapter practice. initData loads chapters on a single worker thread, choosing the query from the
 * stored "sub" preference and subjectType. It fills the shared DataStore and then posts to the
 * main-thread handler, which builds the adapter. Tapping a row records selectChapterId and checks
 * the camera permission. It then either opens ChaptersAnsweringQuestionActivity at once (vgid 0)
 * or goes through a notice dialog and the server check in validationPeriod first.
 * permissionSuccess repeats the granted branch after a grant, and both paths rely on
 * selectChapterId having been set by the tap.
 */
package com.p244860950.yqz.subjectlogic;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.sqlite.SQLiteUtils;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.ChapterPracticeAdapter;
import com.p244860950.yqz.bean.Chapters;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChapterPracticeActivity extends BaseActivity {
    /**
     * Read from the "questions_type" extra, or -1 when it is absent. Only 0 and 1 select a chapter
     * query, a kmid value and a "km" request field; any other value skips all of those branches.
     */
    private int subjectType;
    //关于章节列表
    private ListView listView;
    /**
     * Stays null until the handler receives the load-finished message, which is why onResume
     * checks it before use.
     */
    private ChapterPracticeAdapter mAdapter;
    /**
     * Rows are keyed by list index and hold "zhangjie" (chapter id), "title", "course" and
     * "background". They are written by the worker thread and later read by the adapter and by
     * every path that opens a chapter.
     */
    private final DataStore datas = new DataStore();

    private SQLiteUtils mSQLiteUtils;
    /**
     * A single thread, so the chapter load runs off the main thread; onDestroy shuts it down.
     */
    private final ExecutorService scheduledThreadPool = Executors.newFixedThreadPool(1);
    /**
     * Row backgrounds cycle through these 11 drawables by index modulo 11, so row 11 reuses entry
     * 0 and row 13 reuses entry 2.
     */
    private final int[] idBackground =
            {
                    R.drawable.circle_lightgreen_lightgreen_18dp,
                    R.drawable.circle_pink_pink_18dp,
                    R.drawable.circle_yellow_yellow_18dp,
                    R.drawable.circle_lightblue_lightblue_18dp,
                    R.drawable.circle_blue_blue_18dp,
                    R.drawable.circle_orange_orange_18dp,
                    R.drawable.circle_green_green_18dp,
                    R.drawable.circle_purple_purple_18dp,
                    R.drawable.circle_lightgreen_lightgreen_18dp,
                    R.drawable.circle_pink_pink_18dp,
                    R.drawable.circle_yellow_yellow_18dp
            };

    /**
     * Index of the last tapped row, -1 before any tap. Later paths read the chapter id from this
     * row, including permissionSuccess and the server callback, none of which receive the position
     * themselves.
     */
    private int selectChapterId = -1;
    /**
     * Copied from "isstudytime_km1" or "isstudytime_km4" just before the notice dialog. Zero sends
     * the confirm to validationPeriod; any other value shows the out-of-hours dialog instead.
     */
    private int isStudyTime = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread, so the adapter is attached on the UI thread after the worker finishes.
     */
    private final Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //更新UI
            if (msg.what == 34952) {
                // A new adapter is built over the same DataStore; this is the only place mAdapter
                // is assigned.
                mAdapter = new ChapterPracticeAdapter(ChapterPracticeActivity.this, datas);
                listView.setAdapter(mAdapter);
            }
        }
    };


    //block 初始化View
    @Override
    protected void initView() throws Exception {
        //初始化标题栏
        setContentView(R.layout.activity_chapter_practice);
        TextView titleText = findViewById(R.id.toolbar_title);
        titleText.setText(getString(R.string.chapter_practice));
        LinearLayout toolbar_left_btn = findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(onLeftButtonClickListener);
        // initData attaches the item click listener to listView, so it depends on this assignment
        // having happened first.
        listView = findViewById(R.id.chapter_listview);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume the worker may not have delivered yet, so there is nothing to
        // refresh; on later resumes the existing rows are redrawn.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    //block 界面关闭主动向原界面回馈信息
    View.OnClickListener onLeftButtonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Only the toolbar's left button is handled; any other view id does nothing.
            switch (view.getId()) {
                case R.id.toolbar_left_btn:
                    setResult(RESULT_OK);//返回结果
                    finish();
                    break;
            }
        }
    };

    //动态生成章节列表
    @Override
    protected void initData() throws Exception {
        //获取前一个页面传递过来的科目
        subjectType = getIntent().getIntExtra("questions_type", -1);
        mSQLiteUtils = new SQLiteUtils(this);

        // The chapter query and DataStore filling run on the worker thread; only the adapter
        // hookup goes back to the main thread through mhandler.
        scheduledThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<Chapters> res = new ArrayList<>();
                // The "sub" group picks the table prefix: C1/C2/C3 give "c", C6 gives "c6",
                // A2/A2从业/B2/B2从业 give "b", A1/A3/B1 give "a", and E/D/F give "e". subjectType 0
                // passes "1" and 1 passes "4". For example, sub "B2" with subjectType 1 calls
                // queryChapter("b", "4"). Any other sub or subjectType leaves res empty, but the
                // message is still sent and the list shows no rows.
                String sub = IApp.getStringValue("yunautoUSP", "sub", "");
                if ("C1".equals(sub) || "C2".equals(sub) || "C3".equals(sub)) {
                    if (subjectType == 0) {
                        res.addAll(SQLiteUtils.queryChapter("c", String.valueOf(1)));
                    } else if (subjectType == 1) {
                        res.addAll(SQLiteUtils.queryChapter("c", String.valueOf(4)));
                    }
                } else if ("C6".equals(sub)) {
                    if (subjectType == 0) {
                        res.addAll(SQLiteUtils.queryChapter("c6", String.valueOf(1)));
                    } else if (subjectType == 1) {
                        res.addAll(SQLiteUtils.queryChapter("c6", String.valueOf(4)));
                    }
                } else if ("A2".equals(sub) || "A2从业".equals(sub) || "B2".equals(sub) || "B2从业".equals(sub)) {
                    if (subjectType == 0) {
                        //从数据库中读取所有的章节
                        res.addAll(SQLiteUtils.queryChapter("b", String.valueOf(1)));
                    } else if (subjectType == 1) {
                        res.addAll(SQLiteUtils.queryChapter("b", String.valueOf(4)));
                    }
                } else if ("A1".equals(sub) || "A3".equals(sub) || "B1".equals(sub)) {
                    if (subjectType == 0) {
                        //从数据库中读取所有的章节
                        res.addAll(SQLiteUtils.queryChapter("a", String.valueOf(1)));
                    } else if (subjectType == 1) {
                        res.addAll(SQLiteUtils.queryChapter("a", String.valueOf(4)));
                    }
                } else if ("E".equals(sub) || "D".equals(sub) || "F".equals(sub)) {
                    if (subjectType == 0) {
                        //从数据库中读取所有的章节
                        res.addAll(SQLiteUtils.queryChapter("e", String.valueOf(1)));
                    } else if (subjectType == 1) {
                        res.addAll(SQLiteUtils.queryChapter("e", String.valueOf(4)));
                    }
                }
                // The loop index becomes the DataStore row, so ListView positions line up with the
                // order queryChapter returned.
                for (int i = 0; i < res.size(); i++) {
                    Chapters chapters = res.get(i);
                    String id = chapters.getChapterid();
                    String title = chapters.getChaptername();
                    String course = chapters.getCourse();
                    try {
                        datas.put(i, "zhangjie", id);
                        datas.put(i, "title", title);
                        datas.put(i, "course", course);
                        // For example, row 12 gets idBackground[12 % 11], which is the yellow
                        // circle at index 1... wait, index 1 is pink; row 12 gets idBackground[1],
                        // the pink circle.
                        datas.put(i, "background", idBackground[i % idBackground.length]);
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                }
                // Sent only after every row has been written, so the new adapter sees the complete
                // store.
                mhandler.sendEmptyMessage(34952);
            }
        });

        //adapter 设置对应视图并且添加监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Saved before the permission check, so that permissionSuccess can still find the
                // tapped row after the permission request returns.
                selectChapterId = position;
                //判断有无摄像头权限
                if (ContextCompat.checkSelfPermission(ChapterPracticeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    //权限没有被授予
                    if (ActivityCompat.shouldShowRequestPermissionRationale(ChapterPracticeActivity.this, Manifest.permission.CAMERA)) {
                        // The rationale branch offers a dialog whose confirm opens the permission
                        // settings screen; backing out of it does nothing.
                        Utils.showPermissionDialog(ChapterPracticeActivity.this, getString(R.string.camera_permission_again), "", new Utils.OnDialogClick() {
                            @Override
                            public void dialogInnerSure() {
                                openPermissionSettings();
                            }

                            @Override
                            public void dialogInnerBack() {
                            }
                        });
                    } else {
                        //显示提示框为啥要相机权限
                        Utils.showCommDialog(ChapterPracticeActivity.this, getString(R.string.permission_to_camera_practice), "", new Utils.OnDialogClick() {
                            // Confirming requests CAMERA with code 1638; permissionSuccess
                            // continues the tap path only for that same code.
                            @Override
                            public void dialogInnerSure() {
                                //申请摄像头权限
                                requestPermission(new String[]{Manifest.permission.CAMERA}, 1638, ChapterPracticeActivity.this, getString(R.string.permission_to_camera_practice));
                            }

                            @Override
                            public void dialogInnerBack() {

                            }
                        });
                    }
                } else {
                    // A vgid of 0 opens practice directly. Any other value first stores kmid, then
                    // shows the notice dialog, then runs the study-time check.
                    int vgid = IApp.getIntValue("yunautoUSP", "vgid", 0);
                    if (vgid == 0) {
                        try {
                            // A DataStore error here is logged and no screen is opened.
                            String chapterid = datas.getString(selectChapterId, "zhangjie").trim();
                            Intent intent = new Intent(ChapterPracticeActivity.this, ChaptersAnsweringQuestionActivity.class);
                            intent.putExtra("questions_type", subjectType);
                            intent.putExtra("chapterid", chapterid);
                            startActivity(intent);
                        } catch (AppException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (subjectType == 0) {
                            // The mapping is 1 for subjectType 0 and 4 for subjectType 1, matching
                            // the "1"/"4" chapter query argument and the "km" field sent in
                            // validationPeriod.
                            IApp.putIntValue("yunautoUSP", "kmid", 1);
                            isStudyTime = IApp.getIntValue("yunautoUSP", "isstudytime_km1", 0);

                        } else if (subjectType == 1) {
                            IApp.putIntValue("yunautoUSP", "kmid", 4);
                            isStudyTime = IApp.getIntValue("yunautoUSP", "isstudytime_km4", 0);

                        }

                        // Only the notice's confirm button continues the flow. Dismissing the
                        // dialog by back or by tapping outside leaves the user on the list.
                        showChangePhotoDialog(new OnDialogClick() {
                            @Override
                            public void dialogInnerSure() {
                                if (isStudyTime == 0) {
                                    validationPeriod();
                                } else {
                                    showTimeAbnormalTipsDialog(ChapterPracticeActivity.this);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, because the default back handling finishes the activity.
        setResult(RESULT_OK);//返回结果
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Shutdown stops new tasks from being accepted; a chapter load already running is left to
        // complete.
        scheduledThreadPool.shutdown();
        super.onDestroy();
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);

        int vgid = IApp.getIntValue("yunautoUSP", "vgid", 0);

        if (requestCode == 1638) {
            if (vgid == 0) {
                try {
                    String chapterid = datas.getString(selectChapterId, "zhangjie").trim();
                    Intent intent = new Intent(ChapterPracticeActivity.this, ChaptersAnsweringQuestionActivity.class);
                    intent.putExtra("questions_type", subjectType);
                    intent.putExtra("chapterid", chapterid);
                    startActivity(intent);
                } catch (AppException e) {
                    e.printStackTrace();
                }
            } else {
                if (subjectType == 0) {
                    IApp.putIntValue("yunautoUSP", "kmid", 1);
                    isStudyTime = IApp.getIntValue("yunautoUSP", "isstudytime_km1", 0);

                } else if (subjectType == 1) {
                    IApp.putIntValue("yunautoUSP", "kmid", 4);
                    isStudyTime = IApp.getIntValue("yunautoUSP", "isstudytime_km4", 0);

                }

                showChangePhotoDialog(new OnDialogClick() {
                    @Override
                    public void dialogInnerSure() {
                        if (isStudyTime == 0) {
                            validationPeriod();
                        } else {
                            showTimeAbnormalTipsDialog(ChapterPracticeActivity.this);
                        }
                    }
                });
            }
        }

    }

    /**
     * Shows a fixed HTML-formatted notice in a translucent dialog. The confirm button cancels the
     * dialog and then calls the listener. The dialog keeps the default cancel behaviour, so back
     * or an outside tap closes it without calling the listener.
     */
    public void showChangePhotoDialog(final OnDialogClick listener) {
        final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        View inflate = getLayoutInflater().inflate(R.layout.dialog_price_the_public_layout, null);
        TextView content = inflate.findViewById(R.id.content);
        content.setText(Html.fromHtml("<font color='#333333'><br>应交通部要求：<br>1.可学习的时间段为：</font><font color='#B22222'>上午05:00am</font></font><font color='#333333'>到</font></font><font color='#B22222'>下午22:00pm<br></font></font><font color='#333333'>2.每次学习</font></font><font color='#B22222'>时长必须大于30分钟</font></font><font color='#333333'>，学习期间需本人学习，并进行人脸识别。<br><br>学习期间内不得有接打电话、退出本应用、将本应用切换至后台的行为，否则学时不计算。</font>"));
        dialog.setContentView(inflate);
        dialog.show();

        inflate.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                listener.dialogInnerSure();
            }
        });
    }

    /**
     * Callback for the notice dialog; it has only a confirm action.
     */
    public interface OnDialogClick {
        void dialogInnerSure();
    }

    /**
     * Shows a wait dialog and sends "CybeNor"/"getStudentLsid" with studentno, oxsid, km and
     * localtime. The callback handles errors, saves the returned ids and opens the chapter when
     * the checks pass. The wait dialog is dismissed at the end of the callback.
     */
    private void validationPeriod() {

        // 显示等待dialog
        final Dialog dialog = Utils.showWaitDialog(this);
        dialog.show();

        try {
            HttpURLConnectionParam urlParam = HttpURLConnectionParam.getInstance();
            DataObject intentData = new DataObject();

            int studentNo = IApp.getIntValue("yunautoUSP", "studentn", 0);
            intentData.put("studentno", studentNo);

            if (subjectType == 0) {
                String oxs_id_km1 = IApp.getStringValue("yunautoUSP", "xskm_1", "");
                // An empty stored id is sent as "-1". A successful reply writes xsid back into
                // "xskm_1" or "xskm_4", so later requests send that id.
                if (TextUtils.isEmpty(oxs_id_km1)) {
                    intentData.put("oxsid", "-1");
                } else {
                    intentData.put("oxsid", oxs_id_km1);

                }

                intentData.put("km", 1);

            } else if (subjectType == 1) {
                String oxs_id_km4 = IApp.getStringValue("yunautoUSP", "xskm_4", "");
                if (TextUtils.isEmpty(oxs_id_km4)) {
                    intentData.put("oxsid", "-1");
                } else {
                    intentData.put("oxsid", oxs_id_km4);

                }

                intentData.put("km", 4);
            }

            Date date = new Date();
            // Device time in epoch milliseconds, sent as a string.
            String datetime = String.valueOf(date.getTime());
            intentData.put("localtime", datetime);


            urlParam.doRequest(this, "CybeNor", "getStudentLsid", intentData, new AppCallback() {

                @Override
                public void callBack(DataObject dataObject) throws Exception {

                    // serverError -10, -20 and -30 each map to their own toast; any other value
                    // goes on to check "isok".
                    int serverError = dataObject.getInt("serverError");

                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        // isok -1 shows net_error_3, 0 shows the server's "msg", 1 continues, and
                        // any other value shows net_error_4.
                        int isOk = dataObject.getInt("isok");
                        if (isOk == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isOk == 0) {
                            String msg = dataObject.getString("msg");
                            showToast(msg);
                        } else if (isOk == 1) {
                            try {
                                String xs_id = dataObject.getString("xsid").trim();
                                int alltimefull = dataObject.getInt("isfull");
                                if (subjectType == 0) {
                                    IApp.putStringValue("yunautoUSP", "xskm_1", xs_id);
                                    IApp.putIntValue("yunautoUSP", "alltimefullkm1", alltimefull);
                                } else if (subjectType == 1) {
                                    IApp.putStringValue("yunautoUSP", "xskm_4", xs_id);
                                    IApp.putIntValue("yunautoUSP", "alltimefullkm4", alltimefull);
                                }
                                // The same xsid is also stored under "isforegoundid", independent
                                // of the subject.
                                IApp.putStringValue("yunautoUSP", "isforegoundid", xs_id);
                                // 判断 getStudentLsid returns isstudy 是否1，是需要弹框
                                String isstudy = dataObject.getString("isstudy");
                                // datenow is in seconds and is scaled to milliseconds; for example
                                // 60 becomes 60000 ms. It is then formatted as HH:mm:ss in the
                                // device's default time zone, so the hours check uses server time
                                // rather than the phone clock.
                                long datenow = Long.valueOf(dataObject.getString("datenow"));
                                Date date = new Date(datenow * 1000);
                                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                                String timeText = formatter.format(date);
                                String isstudymsg = dataObject.getString("isstudymsg");
                                // When alltimefull is 0, the checks run at once. Otherwise the
                                // server's "isfullmsg" is shown first, and the same hours and
                                // isstudy checks run after its button is pressed.
                                if (alltimefull == 0) {
                                    // Inside "05:00-22:00" the flow continues; outside it, the
                                    // out-of-hours dialog appears and no chapter opens.
                                    if (Utils.isInTime("05:00-22:00", timeText)) {
                                        // When isstudy is "1", the server's isstudymsg is shown
                                        // and its OK button opens the chapter. Any other value
                                        // opens the chapter at once.
                                        if ("1".equals(isstudy)) {
                                            showIsStudyDialog(new OnIsStudyDialogClick() {
                                                @Override
                                                public void dialogInnerSure() {
                                                    try {
                                                        String chapterid = datas.getString(selectChapterId, "zhangjie").trim();
                                                        Intent intent = new Intent(ChapterPracticeActivity.this, ChaptersAnsweringQuestionActivity.class);
                                                        intent.putExtra("questions_type", subjectType);
                                                        intent.putExtra("chapterid", chapterid);
                                                        startActivity(intent);
                                                    } catch (AppException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, isstudymsg);
                                        } else {
                                            try {
                                                String chapterid = datas.getString(selectChapterId, "zhangjie").trim();
                                                Intent intent = new Intent(ChapterPracticeActivity.this, ChaptersAnsweringQuestionActivity.class);
                                                intent.putExtra("questions_type", subjectType);
                                                intent.putExtra("chapterid", chapterid);
                                                startActivity(intent);
                                            } catch (AppException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        showTimeAbnormalTipsDialog(ChapterPracticeActivity.this);
                                    }
                                } else {
                                    String isfullmsg = dataObject.getString("isfullmsg");
                                    // timeText, isstudy and isstudymsg are captured here, so the
                                    // check after the dialog uses the server time from this reply,
                                    // not the time when the button is pressed.
                                    Utils.showCommonDialog(ChapterPracticeActivity.this, isfullmsg, "我知道了", new Utils.OnCommonDialogDialogClick() {
                                        @Override
                                        public void dialogInnerSure() {
                                            if (Utils.isInTime("05:00-22:00", timeText)) {
                                                if ("1".equals(isstudy)) {
                                                    showIsStudyDialog(new OnIsStudyDialogClick() {
                                                        @Override
                                                        public void dialogInnerSure() {
                                                            try {
                                                                String chapterid = datas.getString(selectChapterId, "zhangjie").trim();
                                                                Intent intent = new Intent(ChapterPracticeActivity.this, ChaptersAnsweringQuestionActivity.class);
                                                                intent.putExtra("questions_type", subjectType);
                                                                intent.putExtra("chapterid", chapterid);
                                                                startActivity(intent);
                                                            } catch (AppException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }, isstudymsg);
                                                } else {
                                                    try {
                                                        String chapterid = datas.getString(selectChapterId, "zhangjie").trim();
                                                        Intent intent = new Intent(ChapterPracticeActivity.this, ChaptersAnsweringQuestionActivity.class);
                                                        intent.putExtra("questions_type", subjectType);
                                                        intent.putExtra("chapterid", chapterid);
                                                        startActivity(intent);
                                                    } catch (AppException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else {
                                                showTimeAbnormalTipsDialog(ChapterPracticeActivity.this);
                                            }
                                        }
                                    });
                                }

                            } catch (AppException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }

                    // Reached after every branch of the if chain, including the toast branches.
                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //应交通部规定时间之外，请在指定时间再来学习
    public void showTimeAbnormalTipsDialog(Context context) {
        // The context is cast to Activity to get an inflater, so callers must pass an Activity.
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        View inflate = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_time_up_layout, null);
        //获取UI控件的对象
        TextView content = inflate.findViewById(R.id.content);
        content.setText(getString(R.string.jiaotongbu_str));
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false);
        // Back and outside taps are disabled, so only the OK button closes this dialog.
        dialog.setCancelable(false);
        dialog.show();

        //确定按钮的点击事件
        inflate.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭对话框
                dialog.cancel();
            }
        });
    }

    /**
     * Shows the server-supplied text in the same layout as the out-of-hours dialog. Unlike that
     * dialog it stays cancelable, so back closes it without calling the listener.
     */
    public void showIsStudyDialog(final OnIsStudyDialogClick listener, String contentStr) {
        final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        View inflate = getLayoutInflater().inflate(R.layout.dialog_time_up_layout, null);
        dialog.setContentView(inflate);
        //获取UI控件的对象
        TextView content = inflate.findViewById(R.id.content);
        content.setText(contentStr);
        dialog.show();

        //确定按钮的点击事件
        inflate.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭对话框
                dialog.cancel();
                listener.dialogInnerSure();
            }
        });
    }

    /**
     * Callback for showIsStudyDialog's OK button.
     */
    public interface OnIsStudyDialogClick {
        void dialogInnerSure();//点击了确定，要回调这个方法
    }

}
