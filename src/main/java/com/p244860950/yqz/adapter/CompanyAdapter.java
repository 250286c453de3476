/*
 * Lists dealers offering one car, showing each dealer's name, latest floor price and address from
 * a DataStore. Each row has two actions. The look-store view opens CarStoreActivity with the car
 * id given at construction and the row's seller id. The floor-price view opens a call dialog for
 * the row's phone number. The context must be an Activity, because that click handler casts it.
 */
package com.p244860950.yqz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.beldevex.yqz.car.CarStoreActivity;

import java.text.DecimalFormat;

/**
 * 经销商列表适配器
 */
public class CompanyAdapter extends BaseAdapter {
	private Context context;
	/**
	 * This empty store is replaced by the constructor argument, which may be null; getCount treats
	 * null as zero rows.
	 */
	private DataStore dataStore = new DataStore();
	/**
	 * Two-decimal formatter, so 12.5 formats as "12.50".
	 */
	private DecimalFormat df = null;
	/**
	 * Car id shared by every row; only the seller id changes per row.
	 */
	private int mCarId = 0;

	public CompanyAdapter(Context context, DataStore list,int carId) {
		this.dataStore = list;
		this.context = context;
		this.mCarId = carId; //车ID
		df = new DecimalFormat("0.00");
	}

	@Override
	public int getCount() {
		return dataStore == null ? 0 : dataStore.size();
	}

	@Override
	public Object getItem(int position) {
		return dataStore.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CompanyAdapterViewHolder comapnyAdapterViewHolder = null;
		if (convertView == null) {
			comapnyAdapterViewHolder = new CompanyAdapterViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_company_item, null);
			comapnyAdapterViewHolder.companyName = (TextView) convertView.findViewById(R.id.company_name);
			comapnyAdapterViewHolder.companyPrice = (TextView) convertView.findViewById(R.id.company_price);
			comapnyAdapterViewHolder.companyAddress = (TextView) convertView.findViewById(R.id.company_address);
			comapnyAdapterViewHolder.lookStore = (TextView) convertView.findViewById(R.id.look_store);
			comapnyAdapterViewHolder.floorPrice = (TextView) convertView.findViewById(R.id.floor_price);
			convertView.setTag(comapnyAdapterViewHolder);
		} else {
			comapnyAdapterViewHolder = (CompanyAdapterViewHolder) convertView.getTag();
		}
		// A missing key throws AppException and skips the rest of the binding, so the row keeps
		// the text and listeners from its previous use.
		try {
			String phone = dataStore.getString(position, "phone"); // 座机电话
			String address = dataStore.getString(position, "address"); // 地址

			String floorPrice = dataStore.getString(position, "cprice"); // 最新底价

			// The price and jianjie values are discarded, but a failing read of either still
			// aborts binding for the row.
			dataStore.getString(position, "price"); // 车进货价
			String salerName = dataStore.getString(position, "comname"); // 经销商名
			dataStore.getString(position, "jianjie"); // 简介

			// The listeners capture sallerId and phone at each bind, so a recycled row's buttons
			// act on the dealer currently shown.
			final int sallerId = dataStore.getInt(position, "maijiaid"); // 卖家ID
			comapnyAdapterViewHolder.companyName.setText(salerName);

			comapnyAdapterViewHolder.companyPrice.setText(floorPrice);
			comapnyAdapterViewHolder.companyAddress.setText(address);

			comapnyAdapterViewHolder.lookStore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, CarStoreActivity.class);
					i.putExtra("id", mCarId);
					i.putExtra("sallerid", sallerId); //卖车人ID
					context.startActivity(i);
				}
			});

			comapnyAdapterViewHolder.floorPrice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // The context is cast to Activity here, so an adapter built with a
                    // non-Activity context throws ClassCastException on this tap.
                    Utils.showCallDialog((Activity) context,phone, context.getString(R.string.car_consulting),
							context.getString(R.string.contact_the_seller));
				}
			});
		} catch (AppException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class CompanyAdapterViewHolder {
		TextView companyName;
		TextView companyPrice;
		TextView companyAddress;
		TextView lookStore;
		TextView floorPrice;
	}
}
