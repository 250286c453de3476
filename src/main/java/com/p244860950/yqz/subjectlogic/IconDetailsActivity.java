/*
 * Shows a swipeable pager of sign images, each with a title and description, built from a JSON
 * asset named by the launching Intent. initView finds the toolbar title, the back button and the
 * pager. initData reads the extras, parses the asset into one of two bean shapes and inflates one
 * item view per sign. It then hands the list to ImagePagerAdapter and keeps the toolbar title in
 * the form title(current/total) as pages change. initData uses the viewPager and mToolBarTitle
 * fields set by initView, so initView has to run first.
 */
package com.p244860950.yqz.subjectlogic;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.view.PagerKeeper;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.ImagePagerAdapter;
import com.p244860950.yqz.bean.BanSigns;
import com.p244860950.yqz.bean.DisplaySigns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class IconDetailsActivity extends BaseActivity {
    private ViewPager viewPager;//图标轮播
    private TextView mToolBarTitle;
    private String signTitle;
    /**
     * Total page count shown in the toolbar counter, set from the size of whichever sign list
     * initData builds pages from; stays 0 if nothing is parsed.
     */
    private int mPage;
    /**
     * One-based number of the page on screen, always the pager position plus one.
     */
    public int mPageNum = 1;
    /**
     * Zero-based page to open first, taken from the "position" extra with 0 as default.
     */
    private int mPosition = 0;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_icon_details);
        mToolBarTitle   = findViewById(R.id.toolbar_title);
        LinearLayout mToolBarLeftBtn = findViewById(R.id.toolbar_left_btn);
        mToolBarLeftBtn.setVisibility(View.VISIBLE);
        mToolBarLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button simply closes this screen.
                finish();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.icon_detail_viewpager);

    }

    @Override
    protected void initData() throws Exception {
        signTitle = getIntent().getStringExtra("title");
        mPosition = getIntent().getIntExtra("position",0);
        String fileName = getIntent().getStringExtra("fileName");
        // Chooses the JSON shape: 1 parses a list of BanSigns groups, 0 a flat list of
        // DisplaySigns; the default -1 or any other value parses nothing, so the adapter gets an
        // empty list and the title shows a total of 0.
        int trafficSigns = getIntent().getIntExtra("trafficSigns",-1);
        try {
            InputStream is = getResources().getAssets().open(fileName);
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);

            String line;
            StringBuilder stringBuilder = new StringBuilder();
            // Lines are joined without separators, which keeps the JSON valid because line breaks
            // are only whitespace between tokens.
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
            }
            br.close();
            isr.close();
            Gson gson = new Gson();
            List<PagerKeeper> dataList = new ArrayList<>();
            if (trafficSigns==1){//禁令标志
                List<BanSigns> banSignsList = gson.fromJson(stringBuilder.toString(), new TypeToken<List<BanSigns>>() {}.getType());
                for (BanSigns s : banSignsList) {
                    // Only a group whose title equals the "title" extra contributes pages, and
                    // mPage is set to that group's item count.
                    if (signTitle.equals(s.getTitle())){
                        mPage = s.getList().size();
                        for (int i=0;i<s.getList().size();i++){
                            // Each page gets its own inflated view; the view, its image and two
                            // text widgets and the sign's image, title and description are kept
                            // together in a PagerKeeper for the adapter.
                            View view = getLayoutInflater().inflate(R.layout.icon_detail_item_layout, null);
                            ImageView img = view.findViewById(R.id.icon_detail_img);
                            TextView tvTitle = view.findViewById(R.id.icon_detail_title);
                            TextView tvDesc = view.findViewById(R.id.icon_detail_describe);
                            dataList.add(new PagerKeeper(view, img,tvTitle,tvDesc, s.getList().get(i).getImage(),s.getList().get(i).getTitle(),s.getList().get(i).getDesc()));
                        }
                    }
                }
            }else if (trafficSigns==0){//指示标志
                List<DisplaySigns> displaySignsList = gson.fromJson(stringBuilder.toString(), new TypeToken<List<DisplaySigns>>() {}.getType());
                // Every entry of a display-sign file becomes one page, whatever the title extra
                // says.
                mPage = displaySignsList.size();
                for (int i=0;i<displaySignsList.size();i++){
                    View view = getLayoutInflater().inflate(R.layout.icon_detail_item_layout, null);
                    ImageView img = view.findViewById(R.id.icon_detail_img);
                    TextView tvTitle = view.findViewById(R.id.icon_detail_title);
                    TextView tvDesc = view.findViewById(R.id.icon_detail_describe);
                    dataList.add(new PagerKeeper(view, img,tvTitle,tvDesc,displaySignsList.get(i).getImage(),displaySignsList.get(i).getTitle(),displaySignsList.get(i).getDesc()));

                }
            }
            ImagePagerAdapter adapter = new ImagePagerAdapter(IconDetailsActivity.this, dataList);
            viewPager.setAdapter(adapter);
            // Example: position 2 in a list of 5 opens the third page and the toolbar reads
            // title(3/5).
            viewPager.setCurrentItem(mPosition);
            // Keeps up to three pages on each side of the current one attached instead of
            // rebuilding them on swipe.
            viewPager.setOffscreenPageLimit(3);
            mPageNum = mPosition+1;
            mToolBarTitle.setText(signTitle+"("+mPageNum+"/"+mPage+")");
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Same counter rule as at start-up: selecting position 4 of 5 shows
                    // title(5/5).
                    mPageNum = position+1;
                    mToolBarTitle.setText(signTitle+"("+mPageNum+"/"+mPage+")");
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (IOException e) {
            // A read or parse failure is only printed; the pager then has no adapter and the
            // toolbar title is not set.
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
