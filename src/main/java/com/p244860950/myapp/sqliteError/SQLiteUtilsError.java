/*
 * Stores and reads error-question entries in the errorrecord table, each one a tid, ttype and uid
 * triple. The constructor builds the helper and puts the manager it gets back into a static field.
 * Every static method reads that field, so an instance must be constructed before any call. Each
 * method opens the database through the manager and calls closeDatabase when done. Insertion first
 * counts matching rows, so a triple is added only when none exists.
 */
package com.p244860950.myapp.sqliteError;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class SQLiteUtilsError {
    public static DatabaseManagerError databaseManagerError;

    public SQLiteUtilsError(Context context) {
        SQHelperError databaseHelperError = new SQHelperError(context);
        databaseManagerError = DatabaseManagerError.a(databaseHelperError);
    }

    /*********************************************************

     *  查询用戶是否做過這個錯题

     *********************************************************/
    public static long queryErrorRecordExists(String tid, String ttype, String uid, String paySign){
        SQLiteDatabase sqLiteDatabase = databaseManagerError.getReadableDatabase();
        // count(*) yields exactly one row, so moveToFirst succeeds and num is 0 when nothing
        // matches.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT count(*) FROM errorrecord where tid=? and ttype=? and uid=?", new String[]{tid, ttype, uid});
        cursor.moveToFirst();
        long num = cursor.getLong(0);
        if(cursor != null){
            cursor.close();
        }
        databaseManagerError.closeDatabase();
        return num;
    }

    /*********************************************************

     *  插入錯题

     *********************************************************/
    public static void insertErrorQuestion(String tid, String ttype, String uid, String paySign){
        SQLiteDatabase db = databaseManagerError.getReadableDatabase();
        // The schema has no unique constraint, so this count is what keeps duplicates out; a
        // non-zero count makes the call do nothing.
        long num = queryErrorRecordExists(tid,ttype,uid,paySign);
        if(num == 0) {
            String sql = "insert into errorrecord (tid, ttype, uid) values (?,?,?)";
            try {
                db.execSQL(sql, new Object[]{tid, ttype, uid});
            } catch (SQLException e) {
            } finally {
                databaseManagerError.closeDatabase();
            }
        }
    }

    /*********************************************************

     *  刪除錯题记录

     *********************************************************/
    public static void delectErrorRecord(String tid, String uid, String ttype, String paySign){
        SQLiteDatabase db = databaseManagerError.getReadableDatabase();
        String sql = "delete from errorrecord where tid = ? and uid = ? and ttype = ?";
        try {
            // The bindings follow the placeholder order tid, uid, ttype, which differs from the
            // column order used for insertion.
            db.execSQL(sql, new Object[]{tid, uid, ttype});
        } catch (SQLException e) {
        }finally {
            databaseManagerError.closeDatabase();
        }
    }

    /*********************************************************

     *  根据題库类型和用戶查錯题所有Tid

     *********************************************************/
    public static String queryTid(String ttype, String uid, String paySign){
        SQLiteDatabase db = databaseManagerError.getReadableDatabase();
        StringBuffer str = new StringBuffer();
        // Each matching tid is appended as 'tid' plus a comma, so rows 5 and 9 give '5','9', and
        // the trailing comma is cut below.
        Cursor cursor = db.rawQuery("select * from errorrecord where ttype=? and uid=?", new String[]{ttype, uid});
        while (cursor.moveToNext()) {
            String tid = cursor.getString(cursor.getColumnIndex("tid"));
            str.append("'");
            str.append(tid);
            str.append("'");
            str.append(",");
        }
        cursor.close();
        databaseManagerError.closeDatabase();
        String strFinal = str.toString();
        // An empty result skips the cut and returns the empty string.
        if(!TextUtils.isEmpty(strFinal) && strFinal.length() != 0){
            return strFinal.substring(0,strFinal.length()-1);
        }else{
            return strFinal;
        }
    }
}
