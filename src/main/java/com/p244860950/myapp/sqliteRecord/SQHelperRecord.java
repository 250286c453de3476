/*
 * Opens RECORD_SQL.db at schema version 2 and creates the record table of answered questions, with
 * every data column stored as text. On upgrade from an existing older version, it deletes every
 * row and resets the autoincrement counter. The table shape stays unchanged.
 */
package com.p244860950.myapp.sqliteRecord;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQHelperRecord extends SQLiteOpenHelper {
    private final String CREATE_RECORD = "create table record( id integer primary key autoincrement, mainkey text, tid text," +
            " ttype text, isright text, cid text, uid text, uanswer text, stype text )";

    public SQHelperRecord(Context context) {
        super(context, "RECORD_SQL.db",null,2);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_RECORD);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
        if(arg1 > 0 && arg2 > arg1){
            db.execSQL("delete from record");
            db.execSQL("update sqlite_sequence SET seq = 0 where name ='record'");
        }
    }
}
