/*
 * Shows one used car on two pages of a ViewPager: a detail page at index 0 and a parameter page at
 * index 1. Both pages are built in initData and given the car id from the launching Intent. The
 * toolbar tabs switch pages and restyle the two tab labels. The bottom bar buttons and the key
 * handling forward to the fragments, so the handlers need initView to have bound the views and
 * initData to have created the fragments. When the "skip_from_welcome_ad" extra is 1, leaving
 * through the toolbar back button or onBackPressed first starts TestBottomTabBaseActivity.
 */
package com.beldevex.yqz.car;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.p244860950.myapp.application.BaseActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.view.MyViewPager;
import com.p244860950.yqz.R;
import com.p244860950.yqz.bottomtab.TestBottomTabBaseActivity;

import java.util.ArrayList;

/**
 *	二手车详情页
 */
public class SecondCarDetailActivity extends BaseActivity {
	private ArrayList<Fragment> fragmentList;
	private Fragment secondCarDetailFragment;
	private Fragment secondParameterFragment;
	public MyViewPager mPager;
    /**
     * Only the value 1 changes behaviour; the default 0 means the back paths just finish this
     * activity.
     */
    private int skipFrom = 0;      //=1：是首页广告进来的。
	public RelativeLayout toolBarTitleBg;
	public LinearLayout	 status_bar_ll;
	/**
	 * Car id shared by both fragments and the browse record request.
	 */
	private  int mCarid;
	public LinearLayout toolbar_car_ll;
	public TextView toolbar_new_car_tv;
	public TextView toolbar_new_car_line;
	public TextView toolbar_second_car_tv;
	public TextView toolbar_second_car_line;
	public LinearLayout second_car_has_sold;
	public LinearLayout second_car_consulting_ll;
	public LinearLayout second_car_bargain_ll;   //砍价
	public ImageView     second_car_collection_img;  //是否收藏

	/**
	 * One listener for every clickable view bound in initView, dispatched by view id. The fragment
	 * calls cast secondCarDetailFragment back to SecondCarDetailFragment, which holds because
	 * initData creates it with that type.
	 */
	View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_left_btn:
				// Starting TestBottomTabBaseActivity before finish() makes the user land on that
				// screen; onBackPressed does the same for the Back key.
				if (skipFrom == 1) {
					Intent intent = new Intent(SecondCarDetailActivity.this, TestBottomTabBaseActivity.class);
					startActivity(intent);
				}
				finish();
				break;
			case R.id.toolbar_right_btn:    //收藏列表
				Intent intent = new Intent(SecondCarDetailActivity.this,CollectionCarListActivity.class);
				// cartype 2 is the same value addBrowseRecord sends for this screen.
				intent.putExtra("cartype",2);
				startActivity(intent);
				break;
			case  R.id.toolbar_new_car:   //点击车款详情
				setDetailClick();
				break;
			case  R.id.toolbar_second_car:
				// Mirror of setDetailClick with the roles swapped: the selected tab gets 18sp bold
				// white text and a visible underline, and the other tab gets 16sp normal green
				// text with a hidden underline.
				toolbar_second_car_tv.setTextSize(18);
				toolbar_second_car_tv.getPaint().setFakeBoldText(true);
				toolbar_second_car_tv.setTextColor(getResources().getColor(R.color.white));
				toolbar_second_car_line.setVisibility(View.VISIBLE);
				toolbar_new_car_tv.setTextSize(16);
				toolbar_new_car_tv.getPaint().setFakeBoldText(false);
				toolbar_new_car_tv.setTextColor(getResources().getColor(R.color.color_green_22));
				toolbar_new_car_line.setVisibility(View.INVISIBLE);
				mPager.setCurrentItem(1);
				// Unlike setDetailClick, which hands the bar alpha to the detail fragment, the
				// parameter page forces both the toolbar and the status bar fully opaque (255).
				toolBarTitleBg.getBackground().setAlpha(255);
                status_bar_ll.getBackground().setAlpha(255);
				break;
			case R.id.second_car_consulting_ll:  //免费咨询
			   //打电话
				((SecondCarDetailFragment)secondCarDetailFragment).callSellerPhoneNum();
				break;
			case R.id.second_car_bargain_ll:  //我要砍价
				((SecondCarDetailFragment)secondCarDetailFragment).showBargainingDialog(SecondCarDetailActivity.this);
				break;
			case R.id.second_car_collection_ll:  //收藏
				((SecondCarDetailFragment)secondCarDetailFragment).collectionOrDelCar();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void initView() throws Exception {
		setContentView(R.layout.activity_second_car_detail);
		toolbar_car_ll = (LinearLayout)findViewById(R.id.toolbar_car_ll);
		findViewById(R.id.toolbar_new_car).setOnClickListener(clickListener);
		findViewById(R.id.toolbar_second_car).setOnClickListener(clickListener);
		toolbar_new_car_tv = (TextView)findViewById(R.id.toolbar_new_car_tv);
		toolbar_new_car_line = (TextView)findViewById(R.id.toolbar_new_car_line);
		toolbar_second_car_tv = (TextView)findViewById(R.id.toolbar_second_car_tv);
		toolbar_second_car_line = (TextView)findViewById(R.id.toolbar_second_car_line);
		// Initial styling marks the detail tab as selected, matching mPager.setCurrentItem(0) in
		// initData.
		toolbar_new_car_tv.setTextSize(18);
		toolbar_new_car_tv.setText(R.string.detail);
		toolbar_new_car_tv.getPaint().setFakeBoldText(true);
		toolbar_new_car_tv.setTextColor(Color.parseColor("#FFFFFF"));
		toolbar_new_car_line.setVisibility(View.VISIBLE);
		toolbar_second_car_tv.setTextSize(16);
		toolbar_second_car_tv.setText(R.string.parameter);
		toolbar_second_car_tv.getPaint().setFakeBoldText(false);
		toolbar_second_car_tv.setTextColor(getResources().getColor(R.color.color_green_22));
		toolbar_second_car_line.setVisibility(View.INVISIBLE);
		second_car_collection_img = (ImageView)findViewById(R.id.second_car_collection_img);
		LinearLayout leftBtn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(clickListener);

		RelativeLayout rightBtn = (RelativeLayout) findViewById(R.id.toolbar_right_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(clickListener);
		ImageView rightBtnImg = (ImageView)	findViewById(R.id.toolbar_right_btn_img);
		rightBtnImg.setVisibility(View.VISIBLE);
		rightBtnImg.setImageResource(R.mipmap.shoucangliebiao);
		findViewById(R.id.second_car_collection_ll).setOnClickListener(clickListener);
		second_car_bargain_ll = (LinearLayout)findViewById(R.id.second_car_bargain_ll);  //我要还价
		second_car_bargain_ll.setOnClickListener(clickListener);
		second_car_consulting_ll = (LinearLayout)findViewById(R.id.second_car_consulting_ll);
		second_car_consulting_ll.setOnClickListener(clickListener);
		toolBarTitleBg = (RelativeLayout) findViewById(R.id.toolbar_bg);
		// The toolbar is given a solid color before its alpha is set, so getBackground() returns
		// that color drawable for the alpha change.
		toolBarTitleBg.setBackgroundColor(getResources().getColor(R.color.color_green_16));
		status_bar_ll = (LinearLayout)findViewById(R.id.status_bar_ll);
		toolBarTitleBg.getBackground().setAlpha(255);
		status_bar_ll.getBackground().setAlpha(255);

		second_car_has_sold = (LinearLayout)findViewById(R.id.second_car_has_sold);  //已售出按钮
	}

	@Override
	protected void initData() throws Exception {
		mPager = (MyViewPager)findViewById(R.id.viewpager);
        // List order fixes the page index: the detail fragment is page 0 and the parameter
        // fragment is page 1. The toolbar handlers and onKeyDown rely on this order.
        fragmentList=new ArrayList<>();
		secondCarDetailFragment = new SecondCarDetailFragment();
		secondParameterFragment = new SecondCarParameterFragment();
		fragmentList.add(secondCarDetailFragment);
		fragmentList.add(secondParameterFragment);
        // Missing extras default to 0, so a launch without "id" passes car id 0 to both fragments
        // and to the browse record.
        mCarid = getIntent().getIntExtra("id", 0);
        skipFrom = getIntent().getIntExtra("skip_from_welcome_ad",0);  //是否是欢迎界面广告拉起
		((SecondCarDetailFragment)secondCarDetailFragment).setCarId(mCarid);
		((SecondCarParameterFragment)secondParameterFragment).setCarId(mCarid);
		// getItem returns the prebuilt fragments instead of creating new ones, so the setCarId
		// values set above reach the instances the pager shows.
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
		mPager.setCurrentItem(0);
		// All of the listener's callbacks are empty, so page changes do not restyle the toolbar
		// tabs; only the toolbar clicks do.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		//-----添加浏览记录
		addBrowseRecord();
	}

	/**
	 *   点击车款详情
	 */
	public void setDetailClick(){
		// Selects the detail tab. It styles the labels, asks the detail fragment to reset its
		// scroll position and pass 255 to setSystemBarAlpha, then returns the pager to page 0.
		toolbar_new_car_tv.setTextSize(18);
		toolbar_new_car_tv.setTextColor(getResources().getColor(R.color.white));
		toolbar_new_car_tv.getPaint().setFakeBoldText(true);
		toolbar_new_car_line.setVisibility(View.VISIBLE);
		toolbar_second_car_tv.setTextSize(16);
		toolbar_second_car_tv.getPaint().setFakeBoldText(false);
		toolbar_second_car_tv.setTextColor(getResources().getColor(R.color.color_green_22));
		toolbar_second_car_line.setVisibility(View.INVISIBLE);
		((SecondCarDetailFragment)secondCarDetailFragment).setScrolPos();
		((SecondCarDetailFragment)secondCarDetailFragment).setSystemBarAlpha(255);
		mPager.setCurrentItem(0);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) { }
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
		@Override
		public void onPageSelected(int position) { }
	}


	/***
	 * 看是否卖出 而隐藏砍价按钮
	 */
	public void hideBargain( int flag ){
		// Only 2 hides and only 1 shows the bargain button; any other flag leaves its visibility
		// as it was. The method needs initView to have bound second_car_bargain_ll.
		if(flag==2){
			second_car_bargain_ll.setVisibility(View.GONE);
		}else if(flag==1){
			second_car_bargain_ll.setVisibility(View.VISIBLE);
		}
	}



	/**
	 * 添加浏览记录
	 */
	private void addBrowseRecord() {
		// Sends service "Car", method "AddBrowseRecord" with the car id and cartype 2. The
		// callback ignores the result, and an exception while sending is printed instead of
		// escaping initData.
		try {
			HttpURLConnectionParam httpParam = HttpURLConnectionParam.getInstance();
			DataObject param = new DataObject();
			param.put("id", mCarid);
			param.put("cartype", 2);
			httpParam.doRequest(this, "Car", "AddBrowseRecord", param, new AppCallback() {
				@Override
				public void callBack(DataObject result) throws Exception {
					Log.e("","");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		if (skipFrom == 1) {
			Intent intent = new Intent(this,TestBottomTabBaseActivity.class);
			startActivity(intent);
		}
		// super.onBackPressed() runs after the optional start, so this activity still finishes in
		// both cases.
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the parameter page every key event goes to SecondCarParameterFragment.onKeyDown, and
		// its return value decides whether the event is consumed; super.onKeyDown is not called on
		// that page.
		if(mPager.getCurrentItem() == 1){
			return ((SecondCarParameterFragment)secondParameterFragment).onKeyDown(keyCode, event);
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
