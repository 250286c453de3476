/*
 * Shows two car-list pages, new cars and second-hand cars, in a MyViewPager switched by two
 * toolbar tabs, and marks the active tab with 18sp fake-bold text and a visible underline while
 * the other gets 16sp plain text and a hidden underline. initView builds the toolbar with the
 * new-car tab marked. initData then creates both fragments, applies the "position" extra to the
 * tabs and the pager, and installs the adapter. The shared click listener handles back, both tabs
 * and the search button, which opens CarSearchActivity with a cartype taken from the pager's
 * current page.
 */
package com.beldevex.yqz.car;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.view.MyViewPager;
import com.p244860950.yqz.R;

import java.util.ArrayList;

public class CarTypeActivity extends BaseActivity {
	/**
	 * Each tab is a label plus an underline view, and the pair is always restyled together in
	 * initView, initData and the click listener.
	 */
	private TextView toolbar_new_car_tv, toolbar_new_car_line;
	private TextView toolbar_second_car_tv, toolbar_second_car_line;
	private ArrayList<Fragment> fragmentList;
	private MyViewPager mPager;

	@Override
	protected void initView() throws Exception {
		// The layout must be set before any findViewById call below, or every lookup would return
		// null.
		setContentView(R.layout.activity_car_type);

		/*initToolbar*/
		findViewById(R.id.toolbar_car_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.toolbar_new_car).setOnClickListener(toolbarClickListener);
		findViewById(R.id.toolbar_second_car).setOnClickListener(toolbarClickListener);
		toolbar_new_car_tv  = (TextView) findViewById(R.id.toolbar_new_car_tv);
		toolbar_new_car_line  = (TextView) findViewById(R.id.toolbar_new_car_line);
		toolbar_second_car_tv  = (TextView) findViewById(R.id.toolbar_second_car_tv);
		toolbar_second_car_line  = (TextView) findViewById(R.id.toolbar_second_car_line);
		// Default marking for the new-car tab; initData repeats or overrides it once the
		// "position" extra is read.
		toolbar_new_car_tv.setTextSize(18);
		toolbar_new_car_tv.getPaint().setFakeBoldText(true);
		toolbar_new_car_line.setVisibility(View.VISIBLE);
		toolbar_second_car_tv.setTextSize(16);
		toolbar_second_car_tv.getPaint().setFakeBoldText(false);
		toolbar_second_car_line.setVisibility(View.INVISIBLE);

		LinearLayout toolbar_left_btn  = (LinearLayout) findViewById(R.id.toolbar_left_btn);
		toolbar_left_btn.setVisibility(View.VISIBLE);
		// The back button shares the toolbar listener, which simply finishes the activity.
		toolbar_left_btn.setOnClickListener(toolbarClickListener);

		RelativeLayout toolbar_right_btn  = (RelativeLayout) findViewById(R.id.toolbar_right_btn);
		toolbar_right_btn.setVisibility(View.VISIBLE);
		toolbar_right_btn.setOnClickListener(toolbarClickListener);

		// The right button's label reads the search string; clicking it is handled in
		// toolbarClickListener.
		TextView toolbar_right_btn_tv  = (TextView) findViewById(R.id.toolbar_right_btn_tv);
		toolbar_right_btn_tv.setVisibility(View.VISIBLE);
		toolbar_right_btn_tv.setTextSize(14);
		toolbar_right_btn_tv.setText(R.string.search);
	}

	@Override
	protected void initData() throws Exception {
		// initData uses the tab views assigned in initView, so those fields must already be set
		// when it runs.
		mPager  = (MyViewPager) findViewById(R.id.viewpager);

		// List order fixes the pager index: 0 is NewCarFragment and 1 is SecondCarFragment, as the
		// tabs select them. The search button's cartype choice depends on this order.
		fragmentList = new ArrayList<Fragment>();
		NewCarFragment mNewCarFragment = new NewCarFragment();
		SecondCarFragment mSecondCarFragment = new SecondCarFragment();
		fragmentList.add(mNewCarFragment);
		fragmentList.add(mSecondCarFragment);

		Intent intent = getIntent();
		// A missing extra defaults to 0, the new-car page; any value other than 0 or 1 skips both
		// branches and keeps the initView marking, yet is still passed to setCurrentItem.
		int position = intent.getIntExtra("position",0);
		if(position == 0){
			toolbar_new_car_tv.setTextSize(18);
			toolbar_new_car_tv.getPaint().setFakeBoldText(true);
			toolbar_new_car_line.setVisibility(View.VISIBLE);
			toolbar_second_car_tv.setTextSize(16);
			toolbar_second_car_tv.getPaint().setFakeBoldText(false);
			toolbar_second_car_line.setVisibility(View.INVISIBLE);
		}
		else if(position == 1) {
			toolbar_second_car_tv.setTextSize(18);
			toolbar_second_car_tv.getPaint().setFakeBoldText(true);
			toolbar_second_car_line.setVisibility(View.VISIBLE);
			toolbar_new_car_tv.setTextSize(16);
			toolbar_new_car_tv.getPaint().setFakeBoldText(false);
			toolbar_new_car_line.setVisibility(View.INVISIBLE);
		}
		// The adapter serves the fragments built above by index, so getCount is 2 and page i is
		// fragmentList.get(i).
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}

			@Override
			public int getCount() {
				return fragmentList.size();
			}
		});
		// Called after setAdapter because the pager has no pages to select before an adapter is
		// set.
		mPager.setCurrentItem(position);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Tab clicks restyle both tabs and then move the pager to page 0 or 1, matching the
	 * fragmentList order.
	 */
	View.OnClickListener toolbarClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.toolbar_left_btn:
					finish();
					break;
				case R.id.toolbar_new_car:
					toolbar_new_car_tv.setTextSize(18);
					toolbar_new_car_tv.getPaint().setFakeBoldText(true);
					toolbar_new_car_line.setVisibility(View.VISIBLE);
					toolbar_second_car_tv.setTextSize(16);
					toolbar_second_car_tv.getPaint().setFakeBoldText(false);
					toolbar_second_car_line.setVisibility(View.INVISIBLE);
					mPager.setCurrentItem(0);
					break;
				case R.id.toolbar_second_car:
					toolbar_second_car_tv.setTextSize(18);
					toolbar_second_car_tv.getPaint().setFakeBoldText(true);
					toolbar_second_car_line.setVisibility(View.VISIBLE);
					toolbar_new_car_tv.setTextSize(16);
					toolbar_new_car_tv.getPaint().setFakeBoldText(false);
					toolbar_new_car_line.setVisibility(View.INVISIBLE);
					mPager.setCurrentItem(1);
					break;
				case R.id.toolbar_right_btn:
					Intent intent = new Intent(CarTypeActivity.this,CarSearchActivity.class);
					// Page 0 sends cartype 1 and every other page sends 2.
					// CollectionCarListActivity uses 1 for the new-car title and 2 for the
					// second-car title.
					int currentItem = mPager.getCurrentItem();
					if(currentItem == 0) {
						intent.putExtra("cartype",1);
					}else{
						intent.putExtra("cartype",2);
					}
					startActivity(intent);
					break;
			}
		}
	};
	/**
	 * All three callbacks are empty, so a swipe changes the page without restyling the tabs; the
	 * search button reads mPager.getCurrentItem() directly and so still sends the page actually
	 * shown.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {

		}
	}
}
