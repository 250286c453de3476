/*
 * Renders configuration highlights as icon-and-label rows, driven by an array of numeric string
 * codes. The constructor fills a fixed lookup table of 22 rows, numbered 0 to 21, each holding an
 * icon resource and a Chinese label. For each position, binding parses the code, subtracts one and
 * reads that row, so codes run from "1" to "22". The header and footer counts are zero, so only
 * the item hooks do any work.
 */
package com.beldevex.yqz.car;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.HeaderViewRecyclerAdapter;

public class HighlightConfigurationAdapter extends HeaderViewRecyclerAdapter {
	private Context mContext;
	/**
	 * Configuration codes, one per list item; a null array yields zero items.
	 */
	private String[] mConfigurationArr;
	/**
	 * Lookup table keyed by row number, with an "img" resource id and a "name" label per row.
	 */
	private DataStore mConfigurationImg = new DataStore();

	public HighlightConfigurationAdapter(Context context, String[] configurationArr){
		mContext = context;
		mConfigurationArr = configurationArr;
		// The table is filled before the adapter is returned, so it is complete before any bind.
		addConfiguration();
	}

	/*添加配置图片和文字介绍*/
	private void addConfiguration(){
		try {
			mConfigurationImg.put(0, "img", R.mipmap.leather_steering_wheel);
			mConfigurationImg.put(0, "name", "真皮方向盘");
			mConfigurationImg.put(1, "img", R.mipmap.power_sunroof);
			mConfigurationImg.put(1, "name", "电动天窗");
			mConfigurationImg.put(2, "img", R.mipmap.dipped_headlight);
			mConfigurationImg.put(2, "name", "近光灯");
			mConfigurationImg.put(3, "img", R.mipmap.tire_pressure_monitoring);
			mConfigurationImg.put(3, "name", "胎压监测");
			mConfigurationImg.put(4, "img", R.mipmap.high_beam);
			mConfigurationImg.put(4, "name", "远光灯");
			mConfigurationImg.put(5, "img", R.mipmap.abs);
			mConfigurationImg.put(5, "name", "ABS防抱死");
			mConfigurationImg.put(6, "img", R.mipmap.esp_system);
			mConfigurationImg.put(6, "name", "ESP系统");
			mConfigurationImg.put(7, "img", R.mipmap.gps);
			mConfigurationImg.put(7, "name", "GPS导航");
			mConfigurationImg.put(8, "img", R.mipmap.children);
			mConfigurationImg.put(8, "name", "宝宝座椅");
			mConfigurationImg.put(9, "img", R.mipmap.parking);
			mConfigurationImg.put(9, "name", "泊车辅助");
			mConfigurationImg.put(10, "img", R.mipmap.reversing_image);
			mConfigurationImg.put(10, "name", "倒车影像");
			mConfigurationImg.put(11, "img", R.mipmap.electric_door);
			mConfigurationImg.put(11, "name", "电动吸合门");
			mConfigurationImg.put(12, "img", R.mipmap.cruise_control);
			mConfigurationImg.put(12, "name", "定速巡航");
			mConfigurationImg.put(13, "img", R.mipmap.steering_wheel);
			mConfigurationImg.put(13, "name", "多功能方向盘");
			mConfigurationImg.put(14, "img", R.mipmap.guard_against);
			mConfigurationImg.put(14, "name", "发动防盗");
			mConfigurationImg.put(15, "img", R.mipmap.air_suspension);
			mConfigurationImg.put(15, "name", "空气悬挂");
			mConfigurationImg.put(16, "img", R.mipmap.keyless_start);
			mConfigurationImg.put(16, "name", "无钥匙启动");
			mConfigurationImg.put(17, "img", R.mipmap.remote_control_key);
			mConfigurationImg.put(17, "name", "遥控钥匙");
			mConfigurationImg.put(18, "img", R.mipmap.imitation_leather_seat);
			mConfigurationImg.put(18, "name", "真皮仿座椅");
			mConfigurationImg.put(19, "img", R.mipmap.electric_door);
			mConfigurationImg.put(19, "name", "中控锁");
			mConfigurationImg.put(20, "img", R.mipmap.automatic_air_conditioning);
			mConfigurationImg.put(20, "name", "自动空调");
			mConfigurationImg.put(21, "img", R.mipmap.seat_heating);
			mConfigurationImg.put(21, "name", "座椅加热");
		} catch (AppException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getItemViewCount() {
		return mConfigurationArr == null?0:mConfigurationArr.length;
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		// Inflated against the parent with attachToRoot false, so the RecyclerView attaches the
		// row itself.
		View view = LayoutInflater.from(mContext).inflate(R.layout.configuration_item_layout,parent,false);
		return new ConfigurationViewHolder(view);
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		ConfigurationViewHolder configurationViewHolder = (ConfigurationViewHolder)holder;
		String config = mConfigurationArr[position];
		try {
			// Code "5" becomes row 4, which gives the abs icon and the "ABS防抱死" label; a
			// non-numeric code throws NumberFormatException, which this catch does not handle.
			configurationViewHolder.configuration_img.setImageResource(mConfigurationImg.getInt(Integer.valueOf(config)-1, "img"));
			configurationViewHolder.configuration_tv.setText(mConfigurationImg.getString(Integer.valueOf(config)-1, "name"));
		} catch (AppException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getFooterViewCount() {
		// Footer and header counts are zero; their create hooks return null and their bind hooks
		// do nothing.
		return 0;
	}

	@Override
	public int getHeaderViewCount() {
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

	}

	/**
	 * Caches the row's icon and label views once, so binding does not search the layout again.
	 */
	public class ConfigurationViewHolder extends RecyclerView.ViewHolder{
		private ImageView configuration_img;
		private TextView configuration_tv;
		public ConfigurationViewHolder(View itemView) {
			super(itemView);
			configuration_img = (ImageView)itemView.findViewById(R.id.configuration_img);
			configuration_tv = (TextView)itemView.findViewById(R.id.configuration_tv);
		}
	}
}
