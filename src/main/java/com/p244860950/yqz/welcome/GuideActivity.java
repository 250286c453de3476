/*
 * Shows a three-page swipeable guide with a row of dots marking the current page, then opens the
 * login screen. The page views are inflated here and passed to GuideViewPagerAdapter, while a
 * page-change listener keeps the dots in step and watches scroll states. Login starts when the
 * pager reaches idle on the last page directly after a drag, that is, when the user drags past the
 * end and lets go. Opening this screen also records a true "guide" flag through IApp.
 */
package com.p244860950.yqz.welcome;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.p244860950.myapp.application.BaseWelcomeActivity;
import com.p244860950.myapp.application.IApp;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.GuideViewPagerAdapter;
import com.app.yqz.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseWelcomeActivity {
    LinearLayout pointLayout;
    ViewPager viewPager;
    private List<View> pointArray;
    private List<View> dataView;
    private GuideViewPagerAdapter guideViewPagerAdapter;
    /**
     * Set false on drag and true on settling or idle; an idle that follows a drag with no settling
     * in between leaves it false. Swiping from page two to three goes drag, settle, idle, so it is
     * true and login is not started.
     */
    private boolean mIsScrolled;

    @Override
    protected void initView() throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Writes true for key "guide" under "yunautoUSP" on each entry, before the pages are
        // built.
        IApp.putBooleanValue("yunautoUSP","guide",true);
        setContentView(R.layout.activity_guide);
        viewPager = findViewById(R.id.guideViewPager);
        pointLayout = findViewById(R.id.ll_navi_point);
        dataView = new ArrayList<>();
        pointArray = new ArrayList<>();
        View firstView = getLayoutInflater().inflate(R.layout.act_guide_img_first_layout,null);
        View secondView = getLayoutInflater().inflate(R.layout.act_guide_img_second_layout,null);
        View thirdView = getLayoutInflater().inflate(R.layout.act_guide_img_third_layout,null);
        dataView.add(firstView);
        dataView.add(secondView);
        dataView.add(thirdView);
        guideViewPagerAdapter = new GuideViewPagerAdapter(dataView);
        viewPager.setAdapter(guideViewPagerAdapter);

        // 处理指示点的问题
        pointArray.clear();
        // The dot count is fixed at 3 to match the three pages added to dataView; changing the
        // page count needs this changed too.
        for (int i=0;i<3;i++){
            ImageView pointIv = new ImageView(this);
            pointIv.setImageResource(R.drawable.select_point_10dp);
            pointIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int pointSize = (int) getResources().getDimension(R.dimen.point_size);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pointSize,pointSize);
            // Margins are in pixels, unlike the dot size taken from a dimension resource.
            layoutParams.setMargins(10,0,10,0);
            pointIv.setLayoutParams(layoutParams);
            pointArray.add(pointIv);
            pointLayout.addView(pointIv);
        }
        // The disabled dot marks the current page, so the first page starts marked.
        if (pointArray.size()>0) pointArray.get(0).setEnabled(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // All dots are re-enabled before the selected one is disabled, leaving exactly one
                // marked.
                for (int j=0;j<pointArray.size();j++){
                    pointArray.get(j).setEnabled(true);
                }
                pointArray.get(i).setEnabled(false);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                switch (i){
                    // 不滚动状态
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Only the last page, reached without settling since the latest drag,
                        // leads to login.
                        if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() -1  && !mIsScrolled) {
                            Intent intent = new Intent(GuideActivity.this,LoginActivity.class);
                            Bundle bundle = new Bundle();
                            // The login screen receives log_in_out set to "0".
                            bundle.putString("log_in_out","0");
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        }
                        mIsScrolled = true;
                        break;
                    // 拖动状态
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        mIsScrolled = false;
                        break;
                    // 惯性滚动
                    case ViewPager.SCROLL_STATE_SETTLING:
                        mIsScrolled = true;
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() throws Exception {

    }

}
