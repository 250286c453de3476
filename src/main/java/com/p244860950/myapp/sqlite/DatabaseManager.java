package com.p244860950.myapp.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one open database among nested users: each getReadableDatabase is matched by a
 * closeDatabase, and the database closes when the last user is done.
 */
public class DatabaseManager {
	private final SQLiteOpenHelper helper;
	private SQLiteDatabase database;
	private int openCount;

	protected DatabaseManager(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/** A manager for this helper's database. */
	public static DatabaseManager a(SQLiteOpenHelper helper) {
		return new DatabaseManager(helper);
	}

	public synchronized SQLiteDatabase getReadableDatabase() {
		if (openCount++ == 0 || database == null || !database.isOpen()) {
			database = helper.getWritableDatabase();
		}
		return database;
	}

	public synchronized void closeDatabase() {
		if (openCount > 0 && --openCount == 0 && database != null) {
			database.close();
		}
	}
}
