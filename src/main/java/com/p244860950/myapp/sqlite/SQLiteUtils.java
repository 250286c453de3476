/*
 * Static query and update helpers over the copied question database. An instance must be
 * constructed first: the constructor sets the static mDatabaseManager, wrapping a new SQHelper
 * whose construction makes sure the database file exists. Each method takes a database from
 * mDatabaseManager, runs one statement, maps cursor rows into Questions, Chapters or
 * RandomQueation beans, closes the cursor and calls closeDatabase before it returns. Table names
 * are joined into the SQL text, while values are bound through ? parameters. The record table
 * holds answer records keyed by tid, ttype, stype and uid; they drive the "not done first"
 * ordering.
 */
package com.p244860950.myapp.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.p244860950.myapp.sqliteError.SQLiteUtilsError;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.bean.Chapters;
import com.p244860950.yqz.bean.Questions;
import com.p244860950.yqz.bean.RandomQueation;

import java.util.ArrayList;

public class SQLiteUtils {

	/**
	 * Each new instance replaces both static fields. The static methods throw NullPointerException
	 * until at least one instance has been built.
	 */
	public SQLiteUtils(Context paramContext) {
		mDatabaseManager = DatabaseManager.a(new SQHelper(paramContext));
		sqLiteUtilsError = new SQLiteUtilsError(paramContext);
	}

	/**
	 * Every static method uses it in the same pattern: one getReadableDatabase at the start and
	 * one closeDatabase at the end.
	 */
	public static DatabaseManager mDatabaseManager;
	private static SQLiteUtilsError sqLiteUtilsError;

	/**
	 * 顺序查询试题
	 * 
	 * @param tableName
	 * @return
	 */
	public static ArrayList<Questions> queryAll(String tableName) {
		String sql = null;
		Cursor c = null;
		ArrayList<Questions> data = null;
		SQLiteDatabase db = mDatabaseManager.getReadableDatabase();
		data = new ArrayList<Questions>();

		// The table name is single-quoted, and SQLite accepts a quoted string as a table name in
		// FROM. Rows come back ordered by chapter, ascending.
		sql = "SELECT * FROM '" + tableName + "' ORDER BY CHAPTER asc";
		c = db.rawQuery(sql, null);
		// Columns are looked up by name, so the table must have type, chapter, title, image, a, b,
		// c, d, answer, explain, tid and sub columns.
		while (c.moveToNext()) {
			String type = c.getString(c.getColumnIndex("type"));
			String chapter = c.getString(c.getColumnIndex("chapter"));
			String title = c.getString(c.getColumnIndex("title"));

			String img_url = c.getString(c.getColumnIndex("image"));

			String ans_a = c.getString(c.getColumnIndex("a"));
			String ans_b = c.getString(c.getColumnIndex("b"));
			String ans_c = c.getString(c.getColumnIndex("c"));
			String ans_d = c.getString(c.getColumnIndex("d"));

			String answer = c.getString(c.getColumnIndex("answer"));
			String explain = c.getString(c.getColumnIndex("explain"));
			String tid = c.getString(c.getColumnIndex("tid"));
			String sub = c.getString(c.getColumnIndex("sub"));
			data.add(new Questions(tid, title, type, chapter, img_url, ans_a, ans_b, ans_c,
					ans_d,answer, explain,sub));
		}
		// The cursor is closed before closeDatabase, so no open cursor is left on the database
		// being released.
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDatabaseManager.closeDatabase();

		return data;
	}

	/**
	 * 查询试题（章节）
	 * 
	 * @param chapter
	 * @param tableName
	 * @return
	 */
	public static ArrayList<Questions> queryChapterQuestions(String chapter,
			String tableName) {
		String sql = null;
		Cursor c = null;
		ArrayList<Questions> data = null;
		SQLiteDatabase db = mDatabaseManager.getReadableDatabase();
		data = new ArrayList<Questions>();

		// Only the chapter value is bound. No ORDER BY is given, so the rows come back in whatever
		// order SQLite returns them.
		sql = "SELECT * FROM '" + tableName + "' where chapter=?";
		c = db.rawQuery(sql, new String[] { chapter });
		while (c.moveToNext()) {
			String type = c.getString(c.getColumnIndex("type"));
			String chap = c.getString(c.getColumnIndex("chapter"));
			String title = c.getString(c.getColumnIndex("title"));

			String img_url = c.getString(c.getColumnIndex("image"));

			String ans_a = c.getString(c.getColumnIndex("a"));
			String ans_b = c.getString(c.getColumnIndex("b"));
			String ans_c = c.getString(c.getColumnIndex("c"));
			String ans_d = c.getString(c.getColumnIndex("d"));

			String answer = c.getString(c.getColumnIndex("answer"));

			String explain = c.getString(c.getColumnIndex("explain"));

			String tid = c.getString(c.getColumnIndex("tid"));
			String sub = c.getString(c.getColumnIndex("sub"));
			data.add(new Questions(tid, title, type, chap, img_url, ans_a, ans_b, ans_c,
					ans_d,answer, explain,sub));
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDatabaseManager.closeDatabase();

		return data;
	}

	/**
	 * 查询 课程 -章节
	 * 
	 * @param subject
	 * @param kemu
	 * @return
	 */
	public static ArrayList<Chapters> queryChapter(String subject, String kemu) {
		String sql = null;
		Cursor c = null;
		ArrayList<Chapters> data = null;
		SQLiteDatabase db = mDatabaseManager.getReadableDatabase();
		data = new ArrayList<Chapters>();

		sql = "SELECT * FROM chapter where sub=? and course=?";
		// String.valueOf turns a null subject into the text "null", but kemu is passed as it is.
		c = db.rawQuery(sql, new String[] { String.valueOf(subject), kemu });
		while (c.moveToNext()) {
			String id_zhangjie = c
					.getString(c.getColumnIndex("zhangjie"));
			String title = c.getString(c.getColumnIndex("title"));
			String course = c.getString(c.getColumnIndex("course"));
			String zhang = c.getString(c.getColumnIndex("zhang"));
			// ti_num is read as text and handed to Chapters unchanged, with no count computed
			// here.
			String num = c.getString(c.getColumnIndex("ti_num"));
			data.add(new Chapters(id_zhangjie, title, course,zhang, num));
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDatabaseManager.closeDatabase();
		return data;
	}

	/**
	 * 查询试题数量（章节）
	 * 
	 * @param chapter
	 * @param tableName
	 * @return
	 */
	public static long queryNum(String chapter, String tableName) {
		String sql = null;
		Cursor c = null;
		long num = 0;

		SQLiteDatabase db = mDatabaseManager.getReadableDatabase();
		sql = "SELECT count(*) FROM '" + tableName + "' where chapter=?";
		c = db.rawQuery(sql, new String[] { chapter });

		// count(*) always yields exactly one row, so moveToFirst succeeds and the result is 0 when
		// no row matches.
		c.moveToFirst();
		num = c.getLong(0);
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDatabaseManager.closeDatabase();
		return num;
	}

	/**
	 * 随机查询试题（ 考试专用）
	 * 
	 * @param tableName
	 * @param where
	 * @param id
	 * @return
	 */
	public static ArrayList<Questions> queryExamination(String tableName,
			String where, int id) {
		String sql = null;
		Cursor c = null;
		ArrayList<Questions> data = null;
		SQLiteDatabase db = mDatabaseManager.getReadableDatabase();
		data = new ArrayList<Questions>();
		// Holds the tids already taken. contains scans the list, so each check grows with the
		// number of questions already picked.
		ArrayList<String> arraytid = new ArrayList<String>();
		// SQLITE特有随机查询
		sql = "SELECT * FROM '" + tableName
				+ "' where type=? ORDER BY RANDOM()";
		c = db.rawQuery(sql, new String[] { where });
		// Each pass takes the next row of the given type in random order. A tid already taken
		// decrements i and moves on, so the list never holds the same tid twice. A pass that finds
		// no row still counts, so a type with no rows gives an empty list.
		for (int i = 0; i < id; i++) {

			if (c.moveToNext()) {
				String type = c.getString(c.getColumnIndex("type"));
				String chapter = c.getString(c.getColumnIndex("chapter"));
				String title = c.getString(c.getColumnIndex("title"));

				String img_url = c.getString(c.getColumnIndex("image"));

				String ans_a = c.getString(c.getColumnIndex("a"));
				String ans_b = c.getString(c.getColumnIndex("b"));
				String ans_c = c.getString(c.getColumnIndex("c"));
				String ans_d = c.getString(c.getColumnIndex("d"));

				String answer = c.getString(c.getColumnIndex("answer"));
				String explain = c.getString(c.getColumnIndex("explain"));
				String tid = c.getString(c.getColumnIndex("tid"));
				String sub = c.getString(c.getColumnIndex("sub"));
				if(!arraytid.contains(tid)){
					
					Questions question = new Questions(tid, title, type, chapter,
							img_url, ans_a, ans_b, ans_c, ans_d, answer, explain,sub);
					data.add(question);
					arraytid.add(tid);

				}else{
					
					// Example with id=3 and random rows tid 5, 5, 7, 9: 5 is taken at i=0; the
					// second 5 resets i to 0, then i goes back to 1; 7 is taken at i=1 and 9 at
					// i=2, giving 5, 7, 9.
					--i;
					continue;
					
				}

		
			}

		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDatabaseManager.closeDatabase();

		return data;
	}
	
	/**
	 *有优先顺序的查询 （考试专用），未做习题优先
	 * 
	 * @param tableName
	 * @param where
	 * @param id
	 * @return
	 */
	public static ArrayList<Questions> queryPriorityNotDoneExamination(String tableName,String where,int id) {
		String sql=null;
		Cursor c = null;
		ArrayList<Questions> data = null;
		SQLiteDatabase db = mDatabaseManager.getReadableDatabase();
		data = new ArrayList<Questions>();
		ArrayList<String> arraytid = new ArrayList<String>();
		// The outer join gives a NULL mainkey to questions with no record row. SQLite sorts NULL
		// first in ascending order, so questions with no record come first and each group is
		// shuffled by random(). A tid with several record rows appears several times.
		sql=" select a.* from (select t.*,j.mainkey from "+tableName+" t LEFT OUTER JOIN record j on t.tid=j.tid where type=?) a order by mainkey,random()";
		c=db.rawQuery(sql,new String[] { where });
		// Same loop as queryExamination. Repeated rows for one tid, from several record rows, are
		// skipped without using up a place, so the result holds up to id distinct questions.
		for (int i = 0; i < id; i++) {
			if (c.moveToNext()) {
				String type = c.getString(c.getColumnIndex("type"));
				String chapter = c.getString(c.getColumnIndex("chapter"));
				String title = c.getString(c.getColumnIndex("title"));

				String img_url = c.getString(c.getColumnIndex("image"));

				String ans_a = c.getString(c.getColumnIndex("a"));
				String ans_b = c.getString(c.getColumnIndex("b"));
				String ans_c = c.getString(c.getColumnIndex("c"));
				String ans_d = c.getString(c.getColumnIndex("d"));

				String answer = c.getString(c.getColumnIndex("answer"));
				String explain = c.getString(c.getColumnIndex("explain"));
				String tid = c.getString(c.getColumnIndex("tid"));
				String sub = c.getString(c.getColumnIndex("sub"));
				if(!arraytid.contains(tid)){
					
					Questions question = new Questions(tid, title, type, chapter,
							img_url, ans_a, ans_b, ans_c, ans_d, answer, explain,sub);
					data.add(question);
					arraytid.add(tid);

				}else{
					
					--i;
					continue;
					
				}
				
			}
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDatabaseManager.closeDatabase();
        return data;
	}

	/**
	 * 有优先顺序的查询试题（随机专用），未做习题优先
	 * 
	 * @param tableName
	 * @param ttype
	 * @param stype
	 * @param uid
	 */
	public static ArrayList<RandomQueation> queryRandomQuestion(
			String tableName, String ttype, String stype, String uid) {
		String sql = null;
		Cursor c = null;
		ArrayList<RandomQueation> data = null;
		SQLiteDatabase db = mDatabaseManager.getReadableDatabase();
		data = new ArrayList<RandomQueation>();

		// Here record is filtered by ttype, stype and uid before the join, so only that user's
		// records affect the order. Every row of the table is returned, with no limit and no
		// removal of repeats.
		sql = "select a.* from (select t.*,j.mainkey,j.isright from "
				+ tableName
				+ " t LEFT OUTER JOIN ( select * from record  where ttype=? and stype=? and uid=?) j on t.tid=j.tid) a order by mainkey,random() ";
		c = db.rawQuery(sql, new String[] { ttype, stype, uid });
		while (c.moveToNext()) {

			String type = c.getString(c.getColumnIndex("type"));
			String chapter = c.getString(c.getColumnIndex("chapter"));
			String title = c.getString(c.getColumnIndex("title"));

			String img_url = c.getString(c.getColumnIndex("image"));

			String ans_a = c.getString(c.getColumnIndex("a"));
			String ans_b = c.getString(c.getColumnIndex("b"));
			String ans_c = c.getString(c.getColumnIndex("c"));
			String ans_d = c.getString(c.getColumnIndex("d"));

			String answer = c.getString(c.getColumnIndex("answer"));
			String explain = c.getString(c.getColumnIndex("explain"));
			String tid = c.getString(c.getColumnIndex("tid"));
			// isright comes from the joined record and is null for a question with no matching
			// record for that user.
			String isright = c.getString(c.getColumnIndex("isright"));
			String sub = c.getString(c.getColumnIndex("sub"));

			RandomQueation randoQuestion = new RandomQueation(title, type,
					chapter, tid, img_url, ans_a, ans_b, ans_c, ans_d,
					answer, explain, isright,sub);

			data.add(randoQuestion);
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDatabaseManager.closeDatabase();
		return data;
	}

	/**
	 * 查询试题类型
	 * 
	 * @param tid
	 * @param db_flag
	 * @return
	 */
	public static String queryQuestionType(String tid,int db_flag) {
		String sql = null;
		Cursor c = null;
		String type = "";
		SQLiteDatabase db = mDatabaseManager.getReadableDatabase();
	   // db_flag 0 reads from coursey and 1 from courses; no other value sets a query.
	   switch (db_flag) {
		case 0:
			sql = "SELECT type FROM coursey where tid=? ";
			break;
		case 1:
			sql = "SELECT type FROM courses where tid=? ";
			break;
	   default:
		    break;
	   }
		if (sql != null) {
			c = db.rawQuery(sql, new String[] { tid });
		}
		// If the tid is not found, type stays the empty string it started as.
		if (c.moveToFirst()) {
			type = c.getString(c.getColumnIndex("type"));
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDatabaseManager.closeDatabase();
		return type;
	}

	/**
	 * 查询试题总数
	 * 
	 * @param tableName
	 * @param sub
	 * @return
	 */
	public static long queryAllQuesNum(String tableName,String sub) {

		String sql = null;
		SQLiteDatabase db;
		Cursor c = null;
		long num = 0;
		db = mDatabaseManager.getReadableDatabase();
		sql = "SELECT count(*) FROM "+tableName+" where sub=?";
		c = db.rawQuery(sql, new String[] {sub});
		// The moveToFirst guard keeps num at 0 if no row is produced.
		if (c.moveToFirst()) {
			num = c.getLong(0);
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDatabaseManager.closeDatabase();
		return num;
	}

	/**
	 * 查询题库与app版本
	 * 
	 * @return
	 */
	public static int[] queryDbVersonCode() {
		String sql = null;
		SQLiteDatabase db;
		Cursor c = null;
		// Index 0 holds appvsrsion and index 1 holds dbversion. Both stay 0 when the version table
		// is empty, and only the first row is read.
		int[] db_version = new int[2];

		db = mDatabaseManager.getReadableDatabase();
		sql = "SELECT * FROM version";

		c = db.rawQuery(sql, new String[] {});

		if (c.moveToFirst()) {

			int appvsrsion = c.getInt(c.getColumnIndex("appvsrsion"));
			int dbversion = c.getInt(c.getColumnIndex("dbversion"));

			db_version[0] = appvsrsion;
			db_version[1] = dbversion;

		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDatabaseManager.closeDatabase();
		return db_version;
	}

	/**
	 * 查询该用户某题是否被做过
	 * 
	 * @param tid
	 * @param ttype
	 * @param stype
	 * @param uid
	 * @return
	 */
	public static long queryRecordExists(String tid, String ttype,
			String stype, String uid) {
		String sql = null;
		SQLiteDatabase db;
		Cursor c = null;
		long is_exist = 0;
		db = mDatabaseManager.getReadableDatabase();
		// Returns the number of matching record rows; insertQuestion treats 0 as "not yet done".
		sql = "SELECT count(*) FROM record where tid=? and ttype=? and stype=? and uid=?";
		c = db.rawQuery(sql, new String[] { tid, ttype, stype, uid });
		c.moveToFirst();
		is_exist = c.getLong(0);
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDatabaseManager.closeDatabase();
		return is_exist;
	}

	/**
	 * 新增习题记录
	 * 
	 * @param tid
	 * @param ttype
	 * @param isright
	 * @param cid
	 * @param uid
	 * @param uAnswer
	 * @param stype
	 */
	public static void insertQuestion(String tid, String ttype, String isright,
			String cid, String uid, String uAnswer, String stype) {
		String sql = null;
		SQLiteDatabase db = mDatabaseManager.getReadableDatabase();
		// A new row is written only when no record exists for this tid, ttype, stype and uid.
		// Otherwise only isright is changed, and the stored cid and uanswer are kept.
		if (0 == queryRecordExists(tid, ttype, stype, uid)) {

			sql = "insert into record (mainkey, tid, ttype, isright, cid, uid, uanswer, stype) values (?,?,?,?,?,?,?,?)";
			try {

				// String.valueOf stores any null argument as the text "null". The mainkey from
				// Utils.getMainKey sets where a recorded question falls in the mainkey ordering of
				// the priority queries.
				db.execSQL(sql, new Object[] {
						String.valueOf(Utils.getMainKey()),
						String.valueOf(tid), String.valueOf(ttype),
						String.valueOf(isright), String.valueOf(cid),
						String.valueOf(uid), String.valueOf(uAnswer),
						String.valueOf(stype) });

			} catch (SQLException e) {
				// 插入失败时忽略
			} finally {
				// Runs whether or not the insert succeeds, and pairs with the getReadableDatabase
				// at the top of the method.
				mDatabaseManager.closeDatabase();
			}
		} else {
			// queryRecordExists and updateRecordIsright each take and close the database
			// themselves, so the closeDatabase below balances only the one taken at the start of
			// this method.
			updateRecordIsright(tid, ttype, stype, isright, uid);
			mDatabaseManager.closeDatabase();
		}

	}

	/**
	 * 修改习题正确记录（试用评测与错题再做）
	 * 
	 * @param tid
	 * @param ttype
	 * @param stype
	 * @param isright
	 * @param uid
	 */
	public static void updateRecordIsright(String tid, String ttype,
			String stype, String isright, String uid) {
		String sql = null;
		SQLiteDatabase db = mDatabaseManager.getReadableDatabase();
		// Changes every matching row. If nothing matches, nothing changes and no error is raised.
		sql = "update record set isright=? where tid=? and ttype=? and stype=? and uid=?";

		try {
			db.execSQL(sql, new Object[] { isright, tid, ttype, stype, uid });

		} catch (SQLException e) {
			// 更新失败时忽略
		} finally {
			mDatabaseManager.closeDatabase();
		}

	}

	/**
	 * 删除某个用户某个课程的记录
	 * 
	 * @param uid
	 * @param stype
	 * @param ttype
	 */
	public static void delectRecordAll(String uid, String stype, String ttype) {
		String sql = null;
		SQLiteDatabase db = mDatabaseManager.getReadableDatabase();

		// Removes every record for this user, stype and ttype, which puts those questions back
		// into the "not done" group of the priority queries.
		sql = "delete from record where stype = ? and uid = ? and ttype = ?";
		try {
			db.execSQL(sql, new Object[] { String.valueOf(stype),
					String.valueOf(uid), String.valueOf(ttype) });

		} catch (SQLException e) {
			// 删除失败时忽略
		} finally {
			mDatabaseManager.closeDatabase();
		}

	}

	/**
	 * 按tid列表查询试题
	 * 
	 * @param tableName
	 * @param tid
	 * @return
	 */
	public static ArrayList<Questions> queryRecordAll(String tableName, String tid) {
		String sql = null;
		Cursor c = null;
		SQLiteDatabase db = mDatabaseManager.getReadableDatabase();
		ArrayList<Questions> data = new ArrayList<Questions>();

		// tid is inserted as raw text in a comma-separated list, e.g. "3,7,12" gives "tid in
		// (3,7,12)". SQLite accepts an empty "in ()", which matches no rows. Rows come back in
		// table order, not in list order.
		sql = "select * from "+tableName+" where tid in (" + tid + ")";

		c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			String type = c.getString(c.getColumnIndex("type"));
			String chapter = c.getString(c.getColumnIndex("chapter"));
			String title = c.getString(c.getColumnIndex("title"));

			String img_url = c.getString(c.getColumnIndex("image"));

			String ans_a = c.getString(c.getColumnIndex("a"));
			String ans_b = c.getString(c.getColumnIndex("b"));
			String ans_c = c.getString(c.getColumnIndex("c"));
			String ans_d = c.getString(c.getColumnIndex("d"));

			String answer = c.getString(c.getColumnIndex("answer"));
			String explain = c.getString(c.getColumnIndex("explain"));
			String m_tid = c.getString(c.getColumnIndex("tid"));
			String sub = c.getString(c.getColumnIndex("sub"));
			data.add(new Questions(m_tid, title, type, chapter, img_url, ans_a, ans_b,
					ans_c, ans_d, answer, explain,sub));
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDatabaseManager.closeDatabase();

		return data;
	}
}
