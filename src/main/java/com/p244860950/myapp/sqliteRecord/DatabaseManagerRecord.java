/*
 * A subclass that adds only its own factory; each a(helper) call makes a new manager with its own
 * open count, and the private constructor leaves that factory as the way to build one.
 */
package com.p244860950.myapp.sqliteRecord;

import android.database.sqlite.SQLiteOpenHelper;

import com.p244860950.myapp.sqlite.DatabaseManager;

/** The DatabaseManager of the answer records (RECORD_SQL.db). */
public class DatabaseManagerRecord extends DatabaseManager {

	private DatabaseManagerRecord(SQLiteOpenHelper helper) {
		super(helper);
	}

	public static DatabaseManagerRecord a(SQLiteOpenHelper helper) {
		return new DatabaseManagerRecord(helper);
	}
}
