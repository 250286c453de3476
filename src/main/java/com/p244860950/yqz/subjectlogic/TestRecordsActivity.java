/*
 * Shows the exam records for the subject id passed in the "kmid" intent extra. initView looks up
 * the toolbar, list, score label and empty-state layout. initData sends a "getstudentkaoshijl"
 * request and fills those views from the callback, so it relies on initView having run first. The
 * wait dialog opened before the request is closed at the end of the callback, after the response
 * has been handled.
 */
package com.p244860950.yqz.subjectlogic;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.TestRecordsAdapter;

public class TestRecordsActivity extends BaseActivity {

    private ListView listView;
    private TestRecordsAdapter testRecordsAdapter;
    /**
     * Shows the "maxsecord" string from a response that carries at least one record.
     */
    private TextView testRecordScore;
    /**
     * Empty-state layout, made visible when the response has isok 1 but no rows.
     */
    private LinearLayout nothing_ll;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_test_records);
        ((TextView)findViewById(R.id.toolbar_title)).setText(getString(R.string.test_records));
        // The toolbar's left button is hidden by default in the layout handling here; it is made
        // visible and wired to backClickListener, which finishes the screen.
        LinearLayout maxTestScoreToobar = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        maxTestScoreToobar.setVisibility(View.VISIBLE);
        maxTestScoreToobar.setOnClickListener(backClickListener);

        listView = (ListView) findViewById(R.id.test_records_list);
        testRecordScore = (TextView) findViewById(R.id.test_record_score);
        nothing_ll = (LinearLayout) findViewById(R.id.nothing_ll);
    }

    @Override
    protected void initData() throws Exception {
        // Defaults to 0 when the extra is absent, and is sent unchanged as the "km" request
        // parameter.
        int kmid = getIntent().getIntExtra("kmid",0);
        final Dialog waitDialog = Utils.showWaitDialog(this);
        waitDialog.show();
        try {
            HttpURLConnectionParam connection = HttpURLConnectionParam.getInstance();
            DataObject param = new DataObject();
            param.put("km", kmid);
            connection.doRequest(this,"CybeNor", "getstudentkaoshijl", param, new AppCallback() {
                @Override
                public void callBack(DataObject data) throws Exception {
                    // serverError is checked first; -10, -20 and -30 each map to their own toast
                    // and skip the isok check entirely.
                    int error = data.getInt("serverError");
                    if (error == -10) {
                        TestRecordsActivity.this.showToast(R.string.net_error_5);
                    } else if (error == -20) {
                        TestRecordsActivity.this.showToast(R.string.net_error_1);
                    } else if (error == -30) {
                        TestRecordsActivity.this.showToast(R.string.net_error_2);
                    } else {
                        // isok -1 and any value outside -1, 0 and 1 show fixed error strings,
                        // while 0 shows the server's own "msg" text.
                        int isok = data.getInt("isok");
                        if (isok == -1) {
                            TestRecordsActivity.this.showToast(R.string.net_error_3);
                        } else if(isok == 0){
                            String msg = data.getString("msg");
                            TestRecordsActivity.this.showToast(msg);
                        } else if (isok == 1) {
                            DataStore dataStore = data.getDataStore("data");
                            // A null or empty "data" store shows nothing_ll and leaves the list
                            // without an adapter; only a non-empty store sets the score text and
                            // builds the adapter.
                            if (dataStore != null && dataStore.size() > 0){
                                nothing_ll.setVisibility(View.GONE);
                                String maxsecord = data.getString("maxsecord");
                                testRecordScore.setText(maxsecord);
                                testRecordsAdapter = new TestRecordsAdapter(TestRecordsActivity.this, dataStore);
                                listView.setAdapter(testRecordsAdapter);
                            }else{
                                nothing_ll.setVisibility(View.VISIBLE);
                            }
                        } else {
                            TestRecordsActivity.this.showToast(R.string.net_error_4);
                        }
                    }
                    // Runs after every response branch, so the dialog closes on error toasts as
                    // well as on success.
                    waitDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The listener is attached only to toolbar_left_btn in this class, so this id check
            // always passes here.
            if (arg0.getId() == R.id.toolbar_left_btn) {
                finish();
            }
        }
    };

}
