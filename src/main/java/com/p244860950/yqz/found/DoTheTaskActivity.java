/*
 * Shows the user's points and a task list loaded from the server. initData calls getTaskList,
 * which sends "getTaskList" to the "NewsTreate" service. The callback checks serverError and then
 * isok, writes the returned points total into experience_num, and fills in image, title and info
 * on each row by task id. It then hands the rows to ExperienceListAdapter. The adapter keeps a
 * reference to this activity, so tapping a task can start another screen and finish this one.
 */
package com.p244860950.yqz.found;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.view.MyListView;
import com.p244860950.yqz.R;

/**
 * 做任务
 */

public class DoTheTaskActivity extends BaseActivity {

    /**
     * Holds the points total as plain integer text; setExperience parses this text back.
     */
    private TextView experience_num;
    private MyListView experience_list;
    /**
     * Created on the first successful response and kept for later ones.
     */
    private ExperienceListAdapter experienceListAdapter;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_do_the_task);
        TextView toolbarTitle = (TextView) this.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.do_task));
        LinearLayout toolbarBackBtn = (LinearLayout) this.findViewById(R.id.toolbar_left_btn);
        toolbarBackBtn.setVisibility(View.VISIBLE);
        toolbarBackBtn.setOnClickListener(toolbarClickListener);

        experience_num = (TextView) this.findViewById(R.id.experience_num);
        experience_list = (MyListView) this.findViewById(R.id.experience_list);
    }

    @Override
    protected void initData() throws Exception {
        getTaskList();
    }

    /**
     * Adds 5 to the number currently shown. For example, "120" becomes "125". Any text that is not
     * an integer throws NumberFormatException.
     */
    public void setExperience() {
        int num = Integer.valueOf(experience_num.getText().toString()) + 5;
        experience_num.setText(String.valueOf(num));
    }

    View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.toolbar_left_btn:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result on to BaseActivity; this screen handles no request codes itself.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void getTaskList() {
        try {
            // Shared request client; the request carries an empty parameter object.
            HttpURLConnectionParam urlParam = HttpURLConnectionParam.getInstance();
            DataObject param = new DataObject();//参数
            urlParam.doRequest(this, "NewsTreate", "getTaskList", param, new AppCallback() {
                @Override
                public void callBack(DataObject dataObject) throws Exception {
                    // The serverError values -10, -20 and -30 map to three network error messages.
                    // Any other value means a response arrived, and isok is checked next.
                    int serverError = dataObject.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {//返回数据正常
                        // isok -1 shows a generic error, 0 shows the server's own "msg", and 1 is
                        // success. Any other value shows net_error_4.
                        int isok = dataObject.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {//返回错误
                            String msg = dataObject.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {//返回正确
                            DataStore data = dataObject.getDataStore("data");
                            // The server's "jifen" total replaces the text shown, so setExperience
                            // counts up from this value.
                            int jifen = dataObject.getInt("jifen");
                            experience_num.setText(String.valueOf(jifen));
                            // Rows with ids 1 to 4 get a local icon resource id plus title and
                            // info text. Rows with any other id keep only the fields the server
                            // sent.
                            for (int i = 0; i < data.size(); i++) {
                                if (data.getInt(i, "id") == 1) {
                                    data.put(i, "image", R.mipmap.meiriqiandao);
                                    data.put(i, "title", "每日签到");
                                    data.put(i, "info", "每日签到一次");
                                } else if (data.getInt(i, "id") == 2) {
                                    data.put(i, "image", R.mipmap.fenxiang);
                                    data.put(i, "title", "分享约驾校APP");
                                    data.put(i, "info", "分享一次");
                                } else if (data.getInt(i, "id") == 3) {
                                    data.put(i, "image", R.mipmap.faquanzi);
                                    data.put(i, "title", "发圈子");
                                    data.put(i, "info", "发圈子一次");
                                } else if (data.getInt(i, "id") == 4) {
                                    data.put(i, "image", R.mipmap.xueche);
                                    data.put(i, "title", "学车");
                                    data.put(i, "info", "学车一次");
                                }
                            }
                            // The adapter is built and attached once. Later successful responses
                            // only call notifyDataSetChanged on it.
                            if (experienceListAdapter == null) {
                                experienceListAdapter = new ExperienceListAdapter(DoTheTaskActivity.this, data);
                                experience_list.setAdapter(experienceListAdapter);
                            }
                            experienceListAdapter.notifyDataSetChanged();
                        } else {//返回异常
                            showToast(R.string.net_error_4);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any exception thrown while building or sending the request is printed, and the list
            // stays as it was.
            e.printStackTrace();
        }
    }
}
