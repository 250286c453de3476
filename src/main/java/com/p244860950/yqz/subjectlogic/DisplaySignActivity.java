/*
 * Shows a two-column grid of sign entries read from a JSON asset. initView sets the toolbar title
 * from the "title" extra, makes the back button finish the screen and sets up the RecyclerView
 * with a 2-column GridLayoutManager. initData then reads the asset named by the "fileName" extra,
 * parses it with Gson into a list of DisplaySigns and hands the list, file name and title to
 * DisplaySignAdapter. initData uses recyclerView and mTitle, which initView assigns, so initView
 * has to run first.
 */
package com.p244860950.yqz.subjectlogic;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.view.GridSpacingItemDecoration;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.DisplaySignAdapter;
import com.p244860950.yqz.bean.DisplaySigns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

public class DisplaySignActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * Title from the launching intent, kept so initData can pass it on to the adapter.
     */
    private String mTitle;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_ban_sign);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        mTitle = getIntent().getStringExtra("title");
        title.setText(mTitle);

        LinearLayout leftBtn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.ban_sign_recycleView);
        GridLayoutManager manager = new GridLayoutManager(DisplaySignActivity.this, 2);
        recyclerView.setLayoutManager(manager);
        // The span count given to the decoration matches the layout manager's 2 columns; 20 is the
        // spacing value passed in.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 20, true));
    }

    @Override
    protected void initData() throws Exception {
        String fileName = getIntent().getStringExtra("fileName");
        try {
            // fileName is an asset path taken from the intent. A missing asset throws IOException,
            // which is caught below, and the grid is left without an adapter.
            InputStream inputStream = getResources().getAssets().open(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String string = "";
            // Lines are joined without their line breaks. JSON allows this because breaks are only
            // whitespace between tokens.
            while ((string = bufferedReader.readLine()) != null) {
                stringBuilder.append(string);
            }
            bufferedReader.close();
            inputStreamReader.close();
            //解析JSON
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, so Gson builds DisplaySigns objects
            // rather than generic maps.
            Type type = new TypeToken<List<DisplaySigns>>() {
            }.getType();
            List<DisplaySigns> list = gson.fromJson(stringBuilder.toString(), type);
            DisplaySignAdapter adapter = new DisplaySignAdapter(DisplaySignActivity.this, list, fileName, mTitle);
            recyclerView.setAdapter(adapter);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

    }

}
