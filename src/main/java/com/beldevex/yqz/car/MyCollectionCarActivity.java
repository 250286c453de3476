/*
 * Shows a two-tab "my collection" screen where each tab is a page in a ViewPager. Each page is a
 * MyCollectionCarFragment: one lists collected vehicles and the other lists collected stores.
 * initView binds the toolbar, the tab headers and the pager. initData then builds both fragments,
 * gives each its collection type and attaches them through a FragmentPagerAdapter. Tapping a tab
 * header restyles both headers and moves the pager to the matching page; the toolbar's left button
 * closes the screen.
 */
package com.beldevex.yqz.car;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.view.MyViewPager;
import com.p244860950.yqz.R;

import java.util.ArrayList;

public class MyCollectionCarActivity extends BaseActivity {
    /**
     * The tab labels and their underline views, restyled together on every tab tap so that only
     * one tab looks selected.
     */
    private TextView collection_car_tv, collection_car_line, collection_store_tv, collection_store_line;
    private MyViewPager collection_viewpager;

    /**
     * Page order matters: index 0 is the vehicle page and index 1 is the store page, and the tab
     * click handler relies on these indices.
     */
    private ArrayList<Fragment> fragmentList;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_my_collection_car);


        // The left toolbar button is made visible here and shares tabClickListener, which calls
        // finish() for it.
        LinearLayout toolbar_left_btn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(tabClickListener);

        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.wodeshoucang);

        // Both tab headers go through the same listener, which tells them apart by view id.
        findViewById(R.id.collection_car).setOnClickListener(tabClickListener);
        findViewById(R.id.collection_store).setOnClickListener(tabClickListener);

        collection_car_tv = (TextView) findViewById(R.id.collection_car_tv);
        collection_car_line = (TextView) findViewById(R.id.collection_car_line);
        collection_store_tv = (TextView) findViewById(R.id.collection_store_tv);
        collection_store_line = (TextView) findViewById(R.id.collection_store_line);
        collection_viewpager = (MyViewPager) findViewById(R.id.collection_viewpager);
    }

    @Override
    protected void initData() throws Exception {
        fragmentList = new ArrayList<Fragment>();

        // Both pages use the same fragment class; only the type set just below decides which list
        // each one requests.
        Fragment carCollectionFragment = new MyCollectionCarFragment();
        Fragment storeCollectionFragment = new MyCollectionCarFragment();

        // Types are set after adding but before the adapter is attached, so each fragment has its
        // type before its initData runs.
        fragmentList.add(carCollectionFragment);
        fragmentList.add(storeCollectionFragment);

        ((MyCollectionCarFragment) carCollectionFragment).setCollectionType(0);
        ((MyCollectionCarFragment) storeCollectionFragment).setCollectionType(1);


        // The adapter serves the prebuilt fragments by position, so getCount is always 2 here.
        collection_viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });

        // Start on the vehicle page, which matches the initial tab selection.
        collection_viewpager.setCurrentItem(0);
        collection_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * For a selected tab: size 18, fake bold, color_grey_15 and a visible underline; the other tab
     * gets size 16, normal weight, color_grey_14 and a hidden underline.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.collection_car:
                    // Vehicle tab selected: highlight it, dim the store tab, then show page 0.
                    collection_car_tv.setTextSize(18);
                    collection_car_tv.setTextColor(getResources().getColor(R.color.color_grey_15));
                    collection_car_tv.getPaint().setFakeBoldText(true);
                    collection_car_line.setVisibility(View.VISIBLE);
                    collection_store_tv.setTextSize(16);
                    collection_store_tv.getPaint().setFakeBoldText(false);

                    collection_store_tv.setTextColor(getResources().getColor(R.color.color_grey_14));
                    // INVISIBLE rather than GONE keeps the underline's space, so the tab row does
                    // not shift between states.
                    collection_store_line.setVisibility(View.INVISIBLE);
                    collection_viewpager.setCurrentItem(0);
                    break;
                case R.id.collection_store:
                    // Store tab selected: the mirror of the vehicle case, ending on page 1.
                    collection_store_tv.setTextSize(18);
                    collection_store_tv.getPaint().setFakeBoldText(true);
                    collection_store_tv.setTextColor(getResources().getColor(R.color.color_grey_15));
                    collection_store_line.setVisibility(View.VISIBLE);
                    collection_car_tv.setTextSize(16);
                    collection_car_tv.getPaint().setFakeBoldText(false);
                    collection_car_tv.setTextColor(getResources().getColor(R.color.color_grey_14));
                    collection_car_line.setVisibility(View.INVISIBLE);
                    collection_viewpager.setCurrentItem(1);
                    break;
            }
        }
    };

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }
    }

}
