/*
 * Shop page for one seller, with three tabs (second-hand cars, new cars, shop info) in a pager
 * driven by a tab strip, plus header buttons for favouriting and for navigation. initData passes
 * the seller id from the intent to all three tab fragments. The favourite and navigation buttons
 * are forwarded to the shop-info fragment. Fragments are fetched by position through storeFragment
 * and cast, so the tab order and the fragment types must stay aligned with TITLES.
 */
package com.beldevex.yqz.car;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.view.NoneScrollViewPager;
import com.p244860950.myapp.view.PagerSlidingTabStrip;
import com.p244860950.yqz.R;

public class CarStoreActivity extends BaseActivity {

    private LinearLayout toolbar_left_btn;

    public ImageView car_store_company_bg;
    private ImageView car_store_company_img;
    public TextView car_store_company_name;

    private LinearLayout store_collection_ll;
    public ImageView store_collection_img;
    public TextView store_collection_tv;
    private LinearLayout store_navigation_ll;

    private NoneScrollViewPager pager;
    /**
     * Order matters: initData and the click handler cast the pager's fragments at positions 0, 1
     * and 2 to the fragment types for these tabs.
     */
    public final static String[] TITLES = {"二手车", "新车", "店铺信息"};
    private CarStoreAdapter carStoreAdapter;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_car_store);
        toolbar_left_btn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(storeClickListener);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.store);
        car_store_company_bg = (ImageView) findViewById(R.id.car_store_company_bg);
        car_store_company_img = (ImageView) findViewById(R.id.car_store_company_img);
        car_store_company_name = (TextView) findViewById(R.id.car_store_company_name);
        store_collection_ll = (LinearLayout) findViewById(R.id.store_collection_ll);
        store_collection_ll.setOnClickListener(storeClickListener);
        store_collection_img = (ImageView) findViewById(R.id.store_collection_img);
        store_collection_tv = (TextView) findViewById(R.id.store_collection_tv);
        store_navigation_ll = (LinearLayout) findViewById(R.id.store_navigation_ll);
        store_navigation_ll.setOnClickListener(storeClickListener);
        pager = (NoneScrollViewPager) findViewById(R.id.pager);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // The adapter receives TITLES, so its page count and tab labels follow that array.
        carStoreAdapter = new CarStoreAdapter(this.getSupportFragmentManager(), TITLES);
        pager.setAdapter(carStoreAdapter);
        tabs.setPagerType("-1");
        tabs.setViewPager(pager);
        // With only three pages, a limit of 3 keeps every page attached whichever tab is current.
        pager.setOffscreenPageLimit(3);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void initData() throws Exception {
        // Falls back to 0 when the intent carries no sallerid.
        int sallerid = getIntent().getIntExtra("sallerid",0);//卖家id
        // Skipped only if initView left the adapter unset. The second argument is 2 for the
        // second-hand tab and 1 for the new-car tab, matching the cartype codes used by the search
        // screens in this package.
        if (carStoreAdapter != null){
            ((CarStoreSecondListFragment) storeFragment(0)).setSallerId(sallerid,2);
            ((CarStoreListFragment) storeFragment(1)).setSallerId(sallerid,1);
            ((CarStoreInformationFragment) storeFragment(2)).setSallerId(sallerid);
        }
    }

    /**
     * Returns whatever the pager adapter supplies for a position by calling instantiateItem
     * between startUpdate and finishUpdate, as the PagerAdapter contract expects around
     * instantiateItem. Callers cast the result to the fragment type of that tab.
     */
    private Object storeFragment(int position) {
        carStoreAdapter.startUpdate(pager);
        Object fragment = carStoreAdapter.instantiateItem(pager, position);
        carStoreAdapter.finishUpdate(pager);
        return fragment;
    }

    View.OnClickListener storeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.store_collection_ll:
                    // Both header actions go to the shop-info fragment at position 2, whichever
                    // tab is showing.
                    CarStoreInformationFragment fragment1 = (CarStoreInformationFragment) storeFragment(2);
                    fragment1.collectionOrDelCar();
                    break;
                case R.id.store_navigation_ll:
                    CarStoreInformationFragment fragment2 = (CarStoreInformationFragment) storeFragment(2);
                    fragment2.openMap();
                    break;
            }
        }
    };

}
