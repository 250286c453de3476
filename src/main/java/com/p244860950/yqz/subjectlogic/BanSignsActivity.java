/*
 * Shows a two-column grid for the sign group whose title arrives in the intent's title extra.
 * initView reads that title into signTitle and sets up the RecyclerView. initData then reads the
 * asset signs/5.json and parses it with Gson into BanSigns entries. It builds a BanSignsAdapter
 * from the list of the entry whose title matches.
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
import com.p244860950.yqz.adapter.BanSignsAdapter;
import com.p244860950.yqz.bean.BanSigns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class BanSignsActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private String signTitle;
    private BanSignsAdapter banSignsAdapter;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_ban_signs);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        signTitle = getIntent().getStringExtra("title");
        title.setText(signTitle);
        LinearLayout back = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.ban_signs_recycleView);
        //横向可显示两个图标，动态使用即可
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 20, true));

    }



    @Override
    protected void initData() throws Exception {
        try {
            InputStream open = getResources().getAssets().open("signs/5.json");
            InputStreamReader isr = new InputStreamReader(open, "UTF-8");
            BufferedReader br = new BufferedReader(isr);

            String line;
            StringBuilder builder = new StringBuilder();
            // Lines are joined without separators, which is harmless for JSON because a line break
            // can only fall in whitespace outside strings.
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }

            br.close();
            isr.close();

            Gson gson = new Gson();
            List<BanSigns> list = gson.fromJson(builder.toString(), new TypeToken<List<BanSigns>>() {}.getType());
            // If several entries share the title, the last one wins. If none match,
            // banSignsAdapter stays null and the grid shows nothing. signTitle must not be null,
            // since equals is called on it.
            for(BanSigns signs: list) {
                if(signTitle.equals(signs.getTitle())) {
                    banSignsAdapter = new BanSignsAdapter(this, signs.getList(), signTitle);
                }
            }
            recyclerView.setAdapter(banSignsAdapter);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

    }
}
