/*
 * Opens ERROR_SQL.db at schema version 3 and creates the errorrecord table of tid, ttype and uid
 * text columns on first open. When an existing database has an older version, its rows are wiped
 * rather than migrated.
 */
package com.p244860950.myapp.sqliteError;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQHelperError extends SQLiteOpenHelper {
    private final String CREATE_ERROR = "create table errorrecord( id integer primary key autoincrement, tid text, ttype text, uid text )";

    public SQHelperError(Context context) {
        super(context, "ERROR_SQL.db",null,3);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ERROR);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
        if(arg1 > 0 && arg2 > arg1){
            db.execSQL("delete from errorrecord");
            // Resetting sqlite_sequence makes the autoincrement ids restart at 1.
            db.execSQL("update sqlite_sequence SET seq = 0 where name ='errorrecord'");
        }

    }
}
