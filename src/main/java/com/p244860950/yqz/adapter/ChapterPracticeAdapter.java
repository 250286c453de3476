/*
 * Fills a ListView of practice chapters. Each row shows the chapter title, its 1-based ordinal on
 * a per-row background drawable, and a "done/total" progress count. The row's course value ("1" or
 * "4") and the licence category stored in preferences under sub select the question table used for
 * the chapter total. The completed count comes from SQLiteUtilsRecord, with 0 as the first
 * argument for course 1 and 1 for course 4. Rows reuse convertView with a tagged ViewHolder.
 */
package com.p244860950.yqz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.sqlite.SQLiteUtils;
import com.p244860950.myapp.sqliteRecord.SQLiteUtilsRecord;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;

public class ChapterPracticeAdapter extends BaseAdapter {

	private final Context mContext;
	private final DataStore mDatas;
	private final SQLiteUtils sqLiteUtils;
	private final SQLiteUtilsRecord sqLiteUtilsRecord;
	/**
	 * Student id read once at construction; every completed-count query passes it as a string.
	 */
	private int userId = 0;

	public ChapterPracticeAdapter(Context context, DataStore datas) {
		this.mContext = context;
		this.mDatas = datas;
		this.userId = IApp.getIntValue("yunautoUSP","stuid", 0);// 用户ID

		this.sqLiteUtils = new SQLiteUtils(context);
		this.sqLiteUtilsRecord = new SQLiteUtilsRecord(context);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;

		// The holder is stored as the view tag, so later calls with a recycled row skip the
		// findViewById lookups.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chapter_practice_item_layout, null);
			mHolder.title = (TextView) convertView.findViewById(R.id.chapter_title);
			mHolder.num = (TextView) convertView.findViewById(R.id.chapter_num);
			mHolder.ordinalNum = (TextView) convertView.findViewById(R.id.chapter_ordinal_num);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		try {

			// zhangjie is the chapter key passed to both database queries; it, title and course
			// are trimmed so surrounding whitespace does not break the equality checks or lookups.
			String zhangjie =mDatas.getString(position, "zhangjie");
			zhangjie = zhangjie.trim();
			String title = mDatas.getString(position, "title");
			title = title.trim();

			String course = mDatas.getString(position, "course");
			course = course.trim();
			mHolder.title.setText(title);
			// The ordinal is position + 1, for example the third row shows 3.
			mHolder.ordinalNum.setText(String.valueOf(position + 1));
			// The stored background value is used directly as a drawable resource id.
			mHolder.ordinalNum.setBackgroundResource(mDatas.getInt(position, "background"));

			// Course 1 chooses the total's table by category: C1/C2/C3 use coursecy, C6 uses
			// coursec6s, A2/A2从业/B2/B2从业 use courseby, A1/A3/B1 use courseay, and E/D/F use
			// courseey; for example, 12 completed out of 50 shows "12/50".
			if ("1".equals(course)) {
				String sub =IApp.getStringValue("yunautoUSP","sub", "");
				long dbAllSum = 0;
				long completedNum = 0;
				// If sub matches none of these categories, including the empty default, num is not
				// set and a recycled row keeps its earlier count text.
				if ("C1".equals(sub) || "C2".equals(sub) || "C3".equals(sub)) {// C1、C2、C3
					dbAllSum = SQLiteUtils.queryNum(zhangjie, "coursecy");// 章节总数
					completedNum = SQLiteUtilsRecord.queryChapterCompletedNum(0, "0", String.valueOf(userId), zhangjie);// 当前章节对错题总数
					mHolder.num.setText((completedNum + "") + ("/" + dbAllSum));
				} else if ("C6".equals(sub)) {// C6
					dbAllSum = SQLiteUtils.queryNum(zhangjie, "coursec6s");// 章节总数
					completedNum = SQLiteUtilsRecord.queryChapterCompletedNum(0, "0", String.valueOf(userId), zhangjie);// 当前章节对错题总数
					mHolder.num.setText((completedNum + "") + ("/" + dbAllSum));
				} else if ("A2".equals(sub) || "A2从业".equals(sub) || "B2".equals(sub) || "B2从业".equals(sub)) {
					dbAllSum = SQLiteUtils.queryNum(zhangjie, "courseby");// 章节总数
					completedNum = SQLiteUtilsRecord.queryChapterCompletedNum(0, "0", String.valueOf(userId), zhangjie);// 当前章节对错题总数
					mHolder.num.setText((completedNum + "") + ("/" + dbAllSum));
				} else if ("A1".equals(sub) || "A3".equals(sub) || "B1".equals(sub) ) {
					dbAllSum = SQLiteUtils.queryNum(zhangjie, "courseay");// 章节总数
					completedNum = SQLiteUtilsRecord.queryChapterCompletedNum(0, "0", String.valueOf(userId), zhangjie);// 当前章节对错题总数
					mHolder.num.setText((completedNum + "") + ("/" + dbAllSum));
				} else if ("E".equals(sub) || "D".equals(sub) || "F".equals(sub)) {
					dbAllSum = SQLiteUtils.queryNum(zhangjie, "courseey");// 章节总数
					completedNum = SQLiteUtilsRecord.queryChapterCompletedNum(0, "0", String.valueOf(userId), zhangjie);// 当前章节对错题总数
					mHolder.num.setText((completedNum + "") + ("/" + dbAllSum));
				}
			} else if ("4".equals(course)) {
				String sub =IApp.getStringValue("yunautoUSP","sub", "");
				long dbAllSum = 0;
				long completedNum = 0;
				if ("C1".equals(sub) || "C2".equals(sub) || "C3".equals(sub)) {
					dbAllSum = SQLiteUtils.queryNum(zhangjie, "coursecs");// 章节总数
					completedNum = SQLiteUtilsRecord.queryChapterCompletedNum(1, "0", String.valueOf(userId), zhangjie);// 当前章节对错题总数
					mHolder.num.setText((completedNum + "") + ("/" + dbAllSum));
				} else if ("C6".equals(sub)) {
					dbAllSum = SQLiteUtils.queryNum(zhangjie, "coursec6s");// 章节总数
					completedNum = SQLiteUtilsRecord.queryChapterCompletedNum(1, "0", String.valueOf(userId), zhangjie);// 当前章节对错题总数
					mHolder.num.setText((completedNum + "") + ("/" + dbAllSum));
				} else if ("A2".equals(sub) || "A2从业".equals(sub) || "B2".equals(sub) || "B2从业".equals(sub)) {
					dbAllSum = SQLiteUtils.queryNum(zhangjie, "coursebs");// 章节总数
					completedNum = SQLiteUtilsRecord.queryChapterCompletedNum(1, "0", String.valueOf(userId), zhangjie);// 当前章节对错题总数
					mHolder.num.setText((completedNum + "") + ("/" + dbAllSum));
				} else if ("A1".equals(sub) || "A3".equals(sub) || "B1".equals(sub)) {
					dbAllSum = SQLiteUtils.queryNum(zhangjie, "courseas");// 章节总数
					completedNum = SQLiteUtilsRecord.queryChapterCompletedNum(1, "0", String.valueOf(userId), zhangjie);// 当前章节对错题总数
					mHolder.num.setText((completedNum + "") + ("/" + dbAllSum));
				} else if ("E".equals(sub) || "D".equals(sub) || "F".equals(sub)) {
					dbAllSum = SQLiteUtils.queryNum(zhangjie, "coursees");// 章节总数
					completedNum = SQLiteUtilsRecord.queryChapterCompletedNum(1, "0", String.valueOf(userId), zhangjie);// 当前章节对错题总数
					mHolder.num.setText((completedNum + "") + ("/" + dbAllSum));
				}
			}
		} catch (AppException e) {
			// When a read fails, views set before the failure keep their new values and the rest
			// keep what the recycled row showed.
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView ordinalNum;
		TextView num;
	}
}
