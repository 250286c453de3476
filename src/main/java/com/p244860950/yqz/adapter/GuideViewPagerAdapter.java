/*
 * Pages a fixed list of prebuilt views in a ViewPager. Each page's key object is the view itself:
 * it is added on instantiateItem and removed on destroyItem, so isViewFromObject compares by
 * identity. A null or empty list gives zero pages.
 */
package com.p244860950.yqz.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class GuideViewPagerAdapter extends PagerAdapter {

	private List<View> views;
	
	public GuideViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return (views != null && views.size() > 0 ? views.size() : 0);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
	//判断页卡视图是否与实例化方法返回的对象相同
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
