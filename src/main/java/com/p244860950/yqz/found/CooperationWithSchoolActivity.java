/*
 * Shows a list of driving schools read from a JSON file bundled in the app's assets. The toolbar
 * offers a back button and a customer-service call action. initView binds the toolbar and the
 * list. initData reads and parses the asset and gives its "list" entry to
 * CooperationWithSchoolAdapter. Both toolbar buttons share toolbarClickListener, which picks the
 * action by view id.
 */
package com.p244860950.yqz.found;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.JsonUtil;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.CooperationWithSchoolAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 与驾校合作
 */

public class CooperationWithSchoolActivity extends BaseActivity {

    private ListView school_list;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_cooperation_with_school);

        // Both toolbar buttons are made visible here and use the same listener; the listener tells
        // them apart by id.
        LinearLayout toolbarBackBtn = (LinearLayout) this.findViewById(R.id.toolbar_left_btn);
        toolbarBackBtn.setVisibility(View.VISIBLE);
        toolbarBackBtn.setOnClickListener(toolbarClickListener);
        RelativeLayout toolbarRightBtn = (RelativeLayout) this.findViewById(R.id.toolbar_right_btn);
        toolbarRightBtn.setVisibility(View.VISIBLE);
        toolbarRightBtn.setOnClickListener(toolbarClickListener);
        TextView tv = (TextView) this.findViewById(R.id.toolbar_right_btn_tv);
        tv.setVisibility(View.VISIBLE);
        tv.setTextSize(14);
        tv.setText(R.string.contact_customer_service);

        TextView toolbarTitle = (TextView) this.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.cooperation_with_the_school);

        school_list = this.findViewById(R.id.school_list);
    }

    @Override
    protected void initData() throws Exception {
        try {
            // Reads the asset as UTF-8, one line at a time. The lines are joined without newlines,
            // which JSON only treats as whitespace between tokens.
            InputStream is = getResources().getAssets().open("school/driving_school.json");
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder json = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                json.append(line);
            }
            bufferedReader.close();
            isr.close();
            // The top-level "list" entry becomes the adapter's data, one row per school.
            DataObject schoolData = JsonUtil.jsonStringToDataObject(json.toString());
            DataStore list = schoolData.getDataStore("list");
            CooperationWithSchoolAdapter mCooperationWithSchoolAdapter = new CooperationWithSchoolAdapter(this, list);
            school_list.setAdapter(mCooperationWithSchoolAdapter);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.toolbar_right_btn:
                    // Opens the call dialog with a fixed number and two string resources for its
                    // prompt and action text.
                    Utils.showCallDialog(CooperationWithSchoolActivity.this, "0123 4567890", getString(R.string.call_tip), getString(R.string.call_todo));
                    break;
            }
        }
    };
}
