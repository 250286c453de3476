/*
 * Binds each row of a DataStore of used-car listings to a list item view, reusing recycled views
 * through a holder kept in the view tag. For each row it loads the image with Glide and formats
 * mileage, price and down payment in units of ten thousand. It also picks the status badges and
 * makes the row's detail area open SecondCarDetailActivity with that row's id.
 */
package com.beldevex.yqz.car;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;

import java.text.DecimalFormat;

/**
 *	二手车列表
 */
public class SecondCarListAdapter extends BaseAdapter {

	/**
	 * Replaced by the store passed to the constructor; the count, the items and every bound value
	 * are read from that store by position.
	 */
	private DataStore secondCarData = new DataStore();
	private Context   mContext;
	public SecondCarListAdapter(Context context,DataStore dataStore) {
		this.secondCarData=dataStore;
		this.mContext=context;
	}

	@Override
	public int getCount() {
		return secondCarData.size();
	}

	@Override
	public Object getItem(int position) {
		return secondCarData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the list position, not the row's "id" field.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewCarListViewHolder newCarListViewHolder;
		// Child lookups happen only on inflation; a recycled convertView brings its holder back
		// from the tag.
		if (convertView == null) {
			newCarListViewHolder = new NewCarListViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.second_car_conditions_layout, null);
			newCarListViewHolder.carImage = (ImageView) convertView.findViewById(R.id.second_car_img);
			newCarListViewHolder.ershouBadge = (ImageView) convertView.findViewById(R.id.second_car_ershou);
			newCarListViewHolder.titleText = (TextView) convertView.findViewById(R.id.second_car_title);
			newCarListViewHolder.regionText = (TextView) convertView.findViewById(R.id.second_car_region);
			newCarListViewHolder.priceText = (TextView) convertView.findViewById(R.id.second_car_price);
			newCarListViewHolder.downPaymentText = (TextView) convertView.findViewById(R.id.second_car_down_payment);
			newCarListViewHolder.moreCarText = (TextView) convertView.findViewById(R.id.more_car);
			newCarListViewHolder.carTypeImg = (ImageView) convertView.findViewById(R.id.car_type);
			newCarListViewHolder.detailLayout =(RelativeLayout) convertView.findViewById(R.id.car_detail_rl);
			convertView.setTag(newCarListViewHolder);
		} else {
			newCarListViewHolder = (NewCarListViewHolder) convertView.getTag();
		}

		try {
			// One decimal place after dividing by 10000f: price 125000 gives "12.5", and 123456
			// gives "12.3".
			DecimalFormat floatf = new DecimalFormat("0.0");
			// Final so the click listener below captures this row's id and not a later row shown
			// in the same recycled view.
			final int carId  = secondCarData.getInt(position, "id");

			// default_03 is shown both while the image loads and when it fails.
			RequestOptions requestOptions =new RequestOptions();
			requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
					.skipMemoryCache(false)
					.placeholder(R.mipmap.default_03)
					.error(R.mipmap.default_03);
			Glide.with(mContext).load(secondCarData.getString(position, "img")).apply(requestOptions).into(newCarListViewHolder.carImage);
			String title = secondCarData.getString(position, "title");
			newCarListViewHolder.titleText.setText(title);
			int region = secondCarData.getInt(position, "quyu");
			String licheng = secondCarData.getString(position, "licheng");
			String niandu = secondCarData.getString(position, "niandu");
			// licheng is parsed with Integer.valueOf before the division. For example, licheng
			// "35000" gives "3.5", placed between the region name and niandu with the literal unit
			// text.
			newCarListViewHolder.regionText.setText(Utils.getRegionName(region) + "/" + floatf.format(Integer.valueOf(licheng)/10000f) + "万公里/" + niandu);
			int price = secondCarData.getInt(position, "price");
			newCarListViewHolder.priceText.setText(floatf.format(price/10000f) + mContext.getString(R.string.wan));
			int firstPayment = secondCarData.getInt(position, "first");
			newCarListViewHolder.downPaymentText.setText(mContext.getString(R.string.first_payment) + floatf.format(firstPayment/10000f) + mContext.getString(R.string.wan));
			// Every branch below sets the visibility of both carTypeImg and ershouBadge, so a
			// recycled view never keeps the previous row's badges. sellzt 2 takes precedence over
			// biaoshi and renzheng.
			if (secondCarData.getInt(position, "sellzt") == 2) {  //已售出，
				newCarListViewHolder.carTypeImg.setVisibility(View.VISIBLE);
				newCarListViewHolder.carTypeImg.setImageResource(R.mipmap.yishou);
				newCarListViewHolder.ershouBadge.setVisibility(View.VISIBLE);
				newCarListViewHolder.ershouBadge.setImageResource(R.mipmap.yijingshouchu);
			}else{
				//--标识 0无，1支持质保
				if(secondCarData.getInt(position, "biaoshi")==1){
					newCarListViewHolder.carTypeImg.setVisibility(View.VISIBLE);
					newCarListViewHolder.carTypeImg.setImageResource(R.mipmap.zhibao);
				}else{
					newCarListViewHolder.carTypeImg.setVisibility(View.GONE);
				}
				//--认证
				int renzheng = secondCarData.getInt(position, "renzheng");
				// renzheng 1 and 2 pick different badge images; any other value hides the badge.
				if(renzheng==1){
					newCarListViewHolder.ershouBadge.setVisibility(View.VISIBLE);
					newCarListViewHolder.ershouBadge.setImageResource(R.mipmap.lifeng);
				}else if(renzheng ==2){
					newCarListViewHolder.ershouBadge.setVisibility(View.VISIBLE);
					newCarListViewHolder.ershouBadge.setImageResource(R.mipmap.zhengdao);
				}else{     //无
					newCarListViewHolder.ershouBadge.setVisibility(View.GONE);
				}
			}
			// A new listener is set on each bind, replacing the one for the row this view showed
			// before.
			newCarListViewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SecondCarDetailActivity.class);
					intent.putExtra("id",carId);
					mContext.startActivity(intent);
				}
			});
		} catch (AppException e) {
			// If a DataStore read throws AppException, the rest of the try is skipped, and that
			// row keeps whatever the recycled view held for those fields.
			e.printStackTrace();
		}
		// This sits outside the try, so the more-cars text is hidden even when binding stopped
		// early.
		newCarListViewHolder.moreCarText.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class NewCarListViewHolder {
		ImageView carImage;
		ImageView ershouBadge;
		TextView  titleText;
		TextView regionText;
		TextView  priceText;
		TextView  downPaymentText;
		TextView moreCarText;
		ImageView carTypeImg;
		RelativeLayout detailLayout;
	}
}
