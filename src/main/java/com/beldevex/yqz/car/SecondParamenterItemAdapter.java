/*
 * Binds a DataStore of key/value rows to a RecyclerView through the header/footer-aware base
 * adapter, with zero header and zero footer rows. Each item row shows the row's "mkey" text as it
 * is and its "mvalue" text after passing it through Utils.getTextWords.
 */
package com.beldevex.yqz.car;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.HeaderViewRecyclerAdapter;

public class SecondParamenterItemAdapter extends HeaderViewRecyclerAdapter {

	private Context mContext;
	/**
	 * Held by reference. Item count and text are read from this store on each call, so rows the
	 * owner adds appear after a notify.
	 */
	private DataStore mDataStore;
	
	public SecondParamenterItemAdapter(Context mContext, DataStore mDataStore) {
		super();
		this.mContext = mContext;
		this.mDataStore = mDataStore;
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder headerViewHolder, int position) {

	}

	@Override
	public void onBindFooterViewHolder(RecyclerView.ViewHolder headerViewHolder, int position) {

	}

	@Override
	public int getHeaderViewCount() {
		// Returning zero here and in getFooterViewCount leaves only item rows to count, so the
		// header and footer create and bind methods have nothing to build.
		return 0;
	}

	@Override
	public int getFooterViewCount() {
		return 0;
	}

	@Override
	public int getItemViewCount() {
		// The item count is the store's size, read fresh each time the base adapter asks.
		return mDataStore.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int adjPostion) {
		return null;
	}

	@Override
	public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int adjPostion) {
		return null;
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int adjPostion) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.paramenter_item_layout, null);
		SecondParamenterViewHolder mSecondParamenterViewHolder = new SecondParamenterViewHolder(view);
		return mSecondParamenterViewHolder;
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder itemViewHolder, int position) {

		// The cast holds because onCreateItemViewHolder only ever creates
		// SecondParamenterViewHolder.
		SecondParamenterViewHolder mSecondParamenterViewHolder = (SecondParamenterViewHolder)itemViewHolder;

		try {

			// Both reads come before either setText. If one throws AppException, the catch only
			// prints it, so neither text is set and a recycled holder keeps its earlier row's
			// text.
			String key = mDataStore.getString(position, "mkey");
			String value = mDataStore.getString(position, "mvalue");

			mSecondParamenterViewHolder.paramenter_item_key.setText(key);
			mSecondParamenterViewHolder.paramenter_item_value.setText(Utils.getTextWords(value));

		} catch (AppException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Looks up both TextViews once when the holder is created, so binding needs no view lookups.
	 */
	public class SecondParamenterViewHolder extends RecyclerView.ViewHolder{
		
		private TextView paramenter_item_key;
		private TextView paramenter_item_value;
		
		public SecondParamenterViewHolder(View itemView) {
			super(itemView);
			paramenter_item_key = (TextView) itemView.findViewById(R.id.paramenter_item_key);
			paramenter_item_value = (TextView) itemView.findViewById(R.id.paramenter_item_value);
		}
		
	}
}
