/*
 * Keeps per-user answer records in the record table and answers lookup and count queries over it.
 * The constructor stores the manager built from the helper in a static field that all the static
 * methods use, so construction must happen first. Every method opens the database through that
 * manager and calls closeDatabase before returning. insertQuestion checks for an existing row by
 * tid, ttype, stype and uid. It then either inserts a full row or hands off to
 * updateRecordIsright.
 */
package com.p244860950.myapp.sqliteRecord;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.bean.Records;

public class SQLiteUtilsRecord {
    /**
     * The field is static and public, so the manager from the most recently constructed instance
     * is the one all calls use.
     */
    public static DatabaseManagerRecord databaseManagerRecord;

    public SQLiteUtilsRecord(Context context) {
        SQHelperRecord databaseHelperRecord = new SQHelperRecord(context);
        databaseManagerRecord = DatabaseManagerRecord.a(databaseHelperRecord);
    }

    /*********************************************************

     *  查詢詳細信息

     *********************************************************/
    public static Records queryRecord(String tid, String ttype, String stype, String uid){
        // Only the first matching row is read, and with no match the method returns null. The cid
        // column is not read into the result.
        SQLiteDatabase db = databaseManagerRecord.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM record where tid=? and ttype=? and stype=? and uid=?", new String[]{tid, ttype, stype, uid});
        Records records = null;
        if(cursor.moveToFirst()){
            String mainkey = cursor.getString(cursor.getColumnIndex("mainkey"));
            String tidSQL = cursor.getString(cursor.getColumnIndex("tid"));
            String ttypeSQL = cursor.getString(cursor.getColumnIndex("ttype"));
            String isright = cursor.getString(cursor.getColumnIndex("isright"));
            String uid0 = cursor.getString(cursor.getColumnIndex("uid"));
            String uanswer = cursor.getString(cursor.getColumnIndex("uanswer"));
            String stypeSQL = cursor.getString(cursor.getColumnIndex("stype"));
            records = new Records(mainkey, tidSQL, ttypeSQL, isright, uid0, uanswer, stypeSQL);
        }
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        // The cursor is closed before closeDatabase, so no open cursor outlives the manager's
        // release of the database.
        databaseManagerRecord.closeDatabase();
        return records;
    }

    /*********************************************************

     *  查詢題目是否答對

     *********************************************************/
    public static String queryQuestionIsRight(String tid, int ttype, String uid){
        SQLiteDatabase db = databaseManagerRecord.getReadableDatabase();
        // The result is an empty string, not null, when no row matches.
        String isright = "";
        // ttype arrives as an int but the column is text, so it is bound as its decimal string; a
        // stored "03" would not match ttype 3.
        Cursor cursor = db.rawQuery("SELECT isright FROM record where tid=? and ttype=? and uid=?", new String[]{tid, String.valueOf(ttype), uid});
        if(cursor.moveToFirst()){
            isright = cursor.getString(cursor.getColumnIndex("isright"));
        }
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        databaseManagerRecord.closeDatabase();
        return isright;
    }
    /*********************************************************

     *  查正確或錯誤數量

     *********************************************************/
    public static long queryRightOrErrorNum(int ttype, String stype, String uid, String isright0){
        SQLiteDatabase db = databaseManagerRecord.getReadableDatabase();
        // count(*) returns one row even with no matches, so getLong(0) always has a row to read
        // and gives 0 when nothing matches.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM record where ttype=? and stype=? and isright=? and uid=?", new String[]{String.valueOf(ttype), stype, isright0, uid});
        cursor.moveToFirst();
        long num = cursor.getLong(0);
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        databaseManagerRecord.closeDatabase();
        return num;
    }
    /*********************************************************

     *  查每个章節做过的正確或錯誤題目數量

     *********************************************************/
    public static long queryChapterRightOrErrorNum(int ttype, String stype, String uid, String isright0,String cid){
        SQLiteDatabase db = databaseManagerRecord.getReadableDatabase();
        // Adds cid to the filter used by queryRightOrErrorNum; rows with a null cid never match
        // here.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM record where ttype=? and stype=? and isright=? and cid=? and uid=?", new String[]{String.valueOf(ttype), stype, isright0, cid, uid});
        cursor.moveToFirst();
        long num = cursor.getLong(0);
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        databaseManagerRecord.closeDatabase();
        return num;
    }

    /*********************************************************

     *  查每個章節完成進度

     *********************************************************/
    public static long queryChapterCompletedNum(int ttype, String stype, String uid,String cid){
        SQLiteDatabase db = databaseManagerRecord.getReadableDatabase();
        // Counts rows whatever their isright value. For one chapter, it equals the right count
        // plus the wrong count when isright holds only those two values.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM record where ttype=? and stype=? and cid=? and uid=?", new String[]{String.valueOf(ttype), stype, cid, uid});
        cursor.moveToFirst();
        long num = cursor.getLong(0);
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        databaseManagerRecord.closeDatabase();
        return num;
    }

    /*********************************************************

     *  查總完成進度 (做過正确和错的总数)

     *********************************************************/
    public static long queryAllNum(int ttype, String stype, String uid){
        SQLiteDatabase db = databaseManagerRecord.getReadableDatabase();
        long num = 0;
        Cursor cursor = db.rawQuery("SELECT count(*) FROM record where ttype=? and stype=? and uid=?", new String[]{String.valueOf(ttype), stype, uid});
        // Unlike the other counts, this one guards moveToFirst and keeps 0 if no row comes back.
        if(cursor.moveToFirst()){
            num = cursor.getLong(0);
        }
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        databaseManagerRecord.closeDatabase();
        return num;
    }

    /*********************************************************

     *  查询用戶是否做過某題

     *********************************************************/
    public static long queryRecordExists(String tid, String ttype, String stype, String uid){
        SQLiteDatabase db = databaseManagerRecord.getReadableDatabase();
        // The stype filter makes the same tid, answered under two stype values, count as two
        // separate records.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM record where tid=? and ttype=? and stype=? and uid=?", new String[]{tid, ttype, stype, uid});
        cursor.moveToFirst();
        long num = cursor.getLong(0);
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        databaseManagerRecord.closeDatabase();
        return num;
    }

    /*********************************************************

     *  插入題目, 已存在則更新是否正確

     *********************************************************/
    public static void insertQuestion(String tid, String ttype, String isright, String cid, String uid, String uAnswer, String stype) {
        SQLiteDatabase db = databaseManagerRecord.getReadableDatabase();
        // Existence is keyed on tid, ttype, stype and uid; cid and uAnswer take no part in the
        // match.
        long num = queryRecordExists(tid,ttype,stype,uid);
        if(num == 0){
            String mainkey = Utils.getMainKey();
            String sql = "insert into record (mainkey, tid, ttype, isright, cid, uid, uanswer, stype) values (?,?,?,?,?,?,?,?)";
            try {
                db.execSQL(sql, new Object[]{mainkey, tid, ttype, isright, cid, uid, uAnswer, stype});
            } catch (SQLException e) {
            }finally {
                databaseManagerRecord.closeDatabase();
            }
        }else{
            // An existing record has only isright rewritten; its stored uanswer and cid keep their
            // first inserted values.
            updateRecordIsright(tid,ttype,stype,isright,uid);
        }
    }

    /*********************************************************

     *  更新記錄是否正確

     *********************************************************/
    public static void updateRecordIsright(String tid, String ttype, String stype, String isright0, String uid){
        SQLiteDatabase db = databaseManagerRecord.getReadableDatabase();
        String sql = "update record set isright=? where tid=? and ttype=? and stype=? and uid=?";

        try {
            // Every row matching the four keys is updated, so duplicates of one key all change
            // together.
            db.execSQL(sql, new Object[]{isright0, tid, ttype, stype, uid});
        } catch (SQLException e) {
        }finally {
            databaseManagerRecord.closeDatabase();
        }
    }

    /*********************************************************

     *  刪除做題纪录

     *********************************************************/
    public static void delectRecordAll(String uid, String stype, String ttype){
        SQLiteDatabase db = databaseManagerRecord.getReadableDatabase();
        // Clears one user's records for a given stype and ttype pair across all tids and chapters.
        // The bindings follow the placeholder order stype, uid, ttype.
        String sql = "delete from record where stype = ? and uid = ? and ttype = ?";
        try {
            db.execSQL(sql, new Object[]{stype, uid, ttype});
        } catch (SQLException e) {
        }finally {
            databaseManagerRecord.closeDatabase();
        }
    }

}
