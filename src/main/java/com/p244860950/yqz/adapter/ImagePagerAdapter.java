/*
 * Pages a list of PagerKeeper holders in a ViewPager. On instantiateItem it adds a holder's layout
 * and fills its title and description text and an image decoded from the asset at path.
 * destroyItem removes that same layout, and the layout serves as the page key checked by identity
 * in isViewFromObject.
 */
package com.p244860950.yqz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.p244860950.myapp.utils.Utils;
import com.p244860950.myapp.view.PagerKeeper;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
	
	private List<PagerKeeper> mViews;
	private Context mContext;
	
	/**
	 * 构造
	 * @param context
	 */
	public ImagePagerAdapter(Context context,List<PagerKeeper> views){
		mViews=views;
		mContext=context;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViews.get(position).layout);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
 		PagerKeeper pager = mViews.get(position);
		container.addView(pager.layout);
		
		pager.titleTv.setText(pager.title);
		pager.describeTv.setText(pager.describe);
		// The bitmap is decoded from assets again every time the page is instantiated.
		pager.imageView.setImageBitmap(Utils.getImageFromAssetsFile(mContext, pager.path));

		return pager.layout;
	}
	
	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

}
