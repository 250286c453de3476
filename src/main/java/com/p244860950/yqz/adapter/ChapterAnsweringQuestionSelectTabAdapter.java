/*
 * Renders a grid of numbered question cells, each coloured by the current user's answer record.
 * For each position it reads tid and questionId from the DataStore. It then asks SQLiteUtilsRecord
 * whether a record exists for that tid, question type and user, and if one exists, whether it was
 * right or wrong. Grey marks no record or no answer, red-pink marks isRight "1", and green marks
 * isRight "0". Clicks are passed to an optional OnItemClickLitener with the position.
 */
package com.p244860950.yqz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.sqlite.SQLiteUtils;
import com.p244860950.myapp.sqliteRecord.SQLiteUtilsRecord;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;

/**
 * 答题选择列表适配器
 */
public class ChapterAnsweringQuestionSelectTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private DataStore list_data;
	private LayoutInflater inflater;
	private Context context;
	private int mQuestionType;// 题目类型
	/**
	 * Read once from the stuid preference (default 0) in the constructor and used for the
	 * record-existence query.
	 */
	private int userId = 0;
	private SQLiteUtilsRecord sqLiteUtilsRecord;
	private SQLiteUtils sqLiteUtils;

	/**
	 * 构造
	 * @param list
	 * @param context
	 * @param questionType 题型
	 */
	public ChapterAnsweringQuestionSelectTabAdapter(DataStore list, Context context, int questionType) {
		this.list_data = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.mQuestionType = questionType; //题型

		userId = IApp.getIntValue("yunautoUSP","stuid", 0);// 用户ID
		this.sqLiteUtils = new SQLiteUtils(context);
		this.sqLiteUtilsRecord = new SQLiteUtilsRecord(context);
	}

	@Override
	public int getItemCount() {
		// A null DataStore gives an empty grid instead of an exception.
		return list_data == null ? 0 : list_data.size();
	}

	/**
	 * 刷新列表显示
	 */
	public void changeIsRecordShowStatus() {
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View item_view = inflater.inflate(R.layout.activity_pinned_griditem, parent, false);
		gViewHolder viewHolder = new  gViewHolder(item_view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final gViewHolder gHolder = (gViewHolder) holder;
		try {
			String recentlyTid =  list_data.getString(position, "tid"); //题目唯一标识
			int questionId = list_data.getInt(position,"questionId"); // 题目Id

			// The label is the questionId as text, not the position.
			gHolder.name.setText(questionId + "");

			// A result of 0 is treated as no record for this tid, question type and user, and the
			// cell is drawn grey.
			long dbSum = SQLiteUtilsRecord.queryRecordExists(recentlyTid,String.valueOf(mQuestionType),"0",String.valueOf(userId));
			if (dbSum == 0) {//不存在

				gHolder.background.setBackgroundResource(R.drawable.round_grey_grey_50dp);// 背景色
				gHolder.name.setTextColor(context.getResources().getColor(R.color.color_grey_21));// 文字颜色

			} else {//存在---判断对 、错 、没答

				// The user id is read from preferences again here instead of from the cached
				// userId field.
				String isRight = SQLiteUtilsRecord.queryQuestionIsRight(recentlyTid,mQuestionType,String.valueOf(IApp.getIntValue("yunautoUSP","stuid", 0)));

				if (TextUtils.isEmpty(isRight) || isRight.length() == 0){//没答
					gHolder.background.setBackgroundResource(R.drawable.round_grey_grey_50dp);// 背景色
					gHolder.name.setTextColor(context.getResources().getColor(R.color.color_grey_21));// 文字颜色
				}else{

					// An isRight value other than "0" or "1" sets neither background nor text
					// colour, so a recycled cell keeps its earlier look.
					if (!TextUtils.isEmpty(isRight) && isRight.equals("1")){//错误
						gHolder.background.setBackgroundResource(R.drawable.round_red_pink_50dp);// 背景色
						gHolder.name.setTextColor(context.getResources().getColor(R.color.color_orange_09));// 文字颜色
					}else if(!TextUtils.isEmpty(isRight) && isRight.equals("0")){// 正确

						gHolder.background.setBackgroundResource(R.drawable.round_green_green_50dp);// 背景色
						gHolder.name.setTextColor(context.getResources().getColor(R.color.color_green_10));// 文字颜色
					}
				}
			}

		} catch (AppException e) {
			// On an AppException the cell keeps its previous label and colours, but the click
			// wiring below still runs.
			e.printStackTrace();
		}

		// The listener must be set before rows are bound, because cells bound while it is null get
		// no click handler; the position is captured at bind time.
		if (mOnItemClickLitener != null) {
			gHolder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickLitener.OnItemClick(gHolder.itemView, position);
				}
			});
		}
	}

	class gViewHolder extends RecyclerView.ViewHolder{
		TextView name;
		LinearLayout container;
		LinearLayout background;

		public gViewHolder(View itemView) {
			super(itemView);
			container = (LinearLayout) itemView.findViewById(R.id.linear_g);
			name = (TextView) itemView.findViewById(R.id.txt_pGName);
			background =  (LinearLayout) itemView.findViewById(R.id.background_ll);
		}
	}

	private OnItemClickLitener mOnItemClickLitener;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	/**
	 * OnItemLongClick is part of the interface, but this adapter only ever calls OnItemClick.
	 */
	public interface OnItemClickLitener {
		void OnItemClick(View view, int position);

		void OnItemLongClick(View view, int position);
	}
}
