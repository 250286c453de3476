/*
 * A subclass that adds only its own factory; each a(helper) call makes a new manager with its own
 * open count, and the private constructor leaves that factory as the way to build one.
 */
package com.p244860950.myapp.sqliteError;

import android.database.sqlite.SQLiteOpenHelper;

import com.p244860950.myapp.sqlite.DatabaseManager;

/** The DatabaseManager of the wrong-question book (ERROR_SQL.db). */
public class DatabaseManagerError extends DatabaseManager {

	private DatabaseManagerError(SQLiteOpenHelper helper) {
		super(helper);
	}

	public static DatabaseManagerError a(SQLiteOpenHelper helper) {
		return new DatabaseManagerError(helper);
	}
}
