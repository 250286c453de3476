/*
 * Binds rows of a car-listing DataStore to items inflated from second_car_conditions_layout, with
 * no header or footer rows. Each bind reads columns by row position, resets views a recycled
 * holder may carry, and then picks a new-car or used-car presentation from the adapter's mType or
 * the row's cartype. That choice also sets a click listener that starts CarNewDetailActivity or
 * SecondCarDetailActivity with the row id. The DataStore is the caller's own instance, so rows the
 * caller appends appear after notifyDataSetChanged.
 */
package com.beldevex.yqz.car;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.HeaderViewRecyclerAdapter;

import java.text.DecimalFormat;

public class CarStoreListAdapter extends HeaderViewRecyclerAdapter {

	private Context mContext;
	private int mType; // 1_新车；2_二手车

	/**
	 * The initializer is replaced by the constructor argument, which may be null; getItemViewCount
	 * treats null as an empty list.
	 */
	private DataStore secondCarData = new DataStore();

	public CarStoreListAdapter(Context context, DataStore secondCarData, int mType) {
		this.secondCarData = secondCarData;
		this.mContext = context;
		this.mType = mType;
	}

	@Override
	public int getHeaderViewCount() {
		// No header rows are declared, which is what the null holder and empty bind below go with;
		// the footer methods follow the same pattern.
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

	}

	@Override
	public int getFooterViewCount() {
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

	}

	@Override
	public int getItemViewCount() {
		if (secondCarData == null) {
			return 0;
		} else {
			return secondCarData.size();
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		// With a null parent the item root's layout_* attributes are not applied, so the
		// RecyclerView gives the item default layout params.
		View view = LayoutInflater.from(mContext).inflate(R.layout.second_car_conditions_layout, null);
		return new NewCarListViewHolder(view);
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		NewCarListViewHolder holder = (NewCarListViewHolder) viewHolder;
		try {
			// Prices and mileage are divided by 10000 and shown with one decimal, so 125000
			// becomes "12.5".
			DecimalFormat df = new DecimalFormat("0.0");
			int id = secondCarData.getInt(position, "id");
			RequestOptions options = new RequestOptions();
			options = options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).placeholder(R.mipmap.default_03);
			options = options.error(R.mipmap.default_03);
			Glide.with(mContext).load(secondCarData.getString(position, "img")).apply(options).into(holder.image);
			String title = secondCarData.getString(position, "title");
			holder.title.setText(title);
			int region = secondCarData.getInt(position, "quyu");
			String licheng = secondCarData.getString(position, "licheng");
			String niandu = secondCarData.getString(position, "niandu");
			int cartype = secondCarData.getInt(position, "cartype");

			// Holders are recycled, so every view the branches below may hide is first reset to
			// the used-car default; otherwise a row could inherit a view hidden by an earlier row.
			holder.guidePrice.setVisibility(View.GONE);
			holder.region.setVisibility(View.VISIBLE);
			holder.price.setVisibility(View.VISIBLE);
			holder.downPayment.setVisibility(View.VISIBLE);
			// With mType 1, every row is shown as new even if its cartype is 2. A row whose
			// cartype is 1 is shown as new in any mode.
			if(mType == 1 || cartype == 1){
				holder.price.setVisibility(View.GONE);
				holder.downPayment.setVisibility(View.GONE);

				String zhidaojia = secondCarData.getString(position,"zhidao");
				holder.guidePrice.setVisibility(View.VISIBLE);
				// zhidao is shown as read, with a yen sign and no division by 10000, unlike price
				// and first below.
				holder.guidePrice.setText("指导价："+"¥"+zhidaojia);
				holder.region.setVisibility(View.GONE);
				holder.usedCarBadge.setVisibility(View.GONE);
				// mType 0 gets here only through cartype 1 and shows the new_car icon; a list
				// fixed to mType 1 hides the icon.
				if(mType == 0){
					holder.carType.setVisibility(View.VISIBLE);
					holder.carType.setImageResource(R.mipmap.new_car);
				}else{
					holder.carType.setVisibility(View.GONE);
				}

				// 点击查看详情
				holder.detailLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,CarNewDetailActivity.class);
						intent.putExtra("id", id);
						mContext.startActivity(intent);

					}
				});
			}else if(mType == 2 || cartype == 2){// 二手车
				// 区域/里程/年度
				if (licheng != null && !"null".equals(licheng) && !TextUtils.isEmpty(licheng) && licheng.length() > 0) {
					// licheng must hold digits; Integer.valueOf on other text throws
					// NumberFormatException, which the AppException catch does not handle.
					// Example: "35000" gives 3.5, so the text reads region/3.5万公里/niandu.
					holder.region.setText(Utils.getRegionName(region) + "/" + df.format(Integer.valueOf(licheng) / 10000F) + "万公里" + "/" + niandu);
				} else {
					holder.region.setText(Utils.getRegionName(region) + "/" + niandu);
				}

				// 是否标识
				int sellzt = secondCarData.getInt(position, "sellzt");
				// A sellzt of 2 takes priority: the yijingshouchu badge is set and renzheng and
				// biaoshi are never read.
				if (sellzt == 2) {
					holder.usedCarBadge.setVisibility(View.VISIBLE);
					holder.usedCarBadge.setImageResource(R.mipmap.yijingshouchu);
					if(mType == 0){
						holder.carType.setImageResource(R.mipmap.old_car);
					}else{
						holder.carType.setVisibility(View.VISIBLE);
						holder.carType.setImageResource(R.mipmap.yishou);
					}
				} else {
					if(mType == 0){
						holder.carType.setImageResource(R.mipmap.old_car);
					}else{
						int biaoshi = secondCarData.getInt(position, "biaoshi");
						if(biaoshi == 1){
							holder.carType.setVisibility(View.VISIBLE);
							holder.carType.setImageResource(R.mipmap.zhibao);
						}else{
							holder.carType.setVisibility(View.GONE);
						}
					}
					int renZheng = secondCarData.getInt(position, "renzheng");
					if (renZheng == 1) {
						holder.usedCarBadge.setVisibility(View.VISIBLE);
						holder.usedCarBadge.setImageResource(R.mipmap.lifeng);
					} else if (renZheng == 2) {
						holder.usedCarBadge.setVisibility(View.VISIBLE);
						holder.usedCarBadge.setImageResource(R.mipmap.zhengdao);
					} else {
						holder.usedCarBadge.setVisibility(View.GONE);
					}
				}

				/** 点击跳转到详情 */
				holder.detailLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, SecondCarDetailActivity.class);
						intent.putExtra("id", id);
						mContext.startActivity(intent);
					}
				});
			}

			// 价格
			int jiage = secondCarData.getInt(position, "price");
			float price = jiage / 10000F;
			holder.price.setText(df.format(price) + mContext.getString(R.string.wan));
			// 首付
			int shoufu = secondCarData.getInt(position,"first");
			float down_payment = shoufu / 10000F;
			holder.downPayment.setText(mContext.getString(R.string.first_payment) + df.format(down_payment) + mContext.getString(R.string.wan));
		} catch (AppException e) {
			// An AppException from any field read stops binding there, leaving later views as
			// reset above or as a previous row left them.
			e.printStackTrace();
		}
		// This sits outside the try, so moreCar is hidden even when binding fails partway.
		holder.moreCar.setVisibility(View.GONE);
	}

	class NewCarListViewHolder extends RecyclerView.ViewHolder {

		ImageView image;
		ImageView usedCarBadge;
		TextView title;
		TextView region;
		TextView price;
		TextView downPayment;
		ImageView carType;
		RelativeLayout detailLayout;
		TextView moreCar;
		TextView guidePrice;

		public NewCarListViewHolder(View itemView) {
			super(itemView);
			image = (ImageView)itemView.findViewById(R.id.second_car_img);
			usedCarBadge = (ImageView)itemView.findViewById(R.id.second_car_ershou);
			title = (TextView)itemView.findViewById(R.id.second_car_title);
			region = (TextView)itemView.findViewById(R.id.second_car_region);
			price = (TextView)itemView.findViewById(R.id.second_car_price);
			downPayment = (TextView)itemView.findViewById(R.id.second_car_down_payment);
			carType = (ImageView)itemView.findViewById(R.id.car_type);
			detailLayout= (RelativeLayout)itemView.findViewById(R.id.car_detail_rl);
			moreCar = (TextView)itemView.findViewById(R.id.more_car);
			guidePrice = (TextView)itemView.findViewById(R.id.new_car_price_tv);
		}
	}
}
