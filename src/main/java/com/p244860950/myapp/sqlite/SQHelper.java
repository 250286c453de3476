/*
 * Makes sure the question database exists as a file and opens it. The constructor derives the file
 * path next to the app's files directory. If the file exists it is opened directly; if not, the
 * bundled asset db/yunauto.db is copied there byte by byte. The path and the opened database are
 * static, so every instance shares them and the latest constructor sets them. onCreate and
 * onUpgrade are empty, so the schema comes from the copied asset.
 */
package com.p244860950.myapp.sqlite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/***
 * 数据库工具类 用于拷贝外部数据库入该项目
 */
public class SQHelper extends SQLiteOpenHelper {

	/**
	 * Shared by all instances; holds whichever database was opened last, by openDataBase or by the
	 * throwaway open in createDataBase.
	 */
	private static SQLiteDatabase mDataBase;
	private final Context mContext;
	/**
	 * Rebuilt on each construction, before checkDataBase and copyDataBase read it, so the
	 * constructor must set it first.
	 */
	private static String DB_PATH;
	private static String DB_NAME = "yunauto.db";

	public SQHelper(Context paramContext) {
		// Version 1 is passed, and onCreate/onUpgrade do nothing, so the helper never builds or
		// changes tables itself.
		super(paramContext, DB_NAME, null, 1);
		/*
		 * 系统导入数据路径 /data/data/com.p244860950.myapp/databases/和自定拷贝至res文件夹路径
		 * /data/data/com.p244860950.myapp/files/目录下的db文件，故此处根据导入数据路径机设计
		 */
		DB_PATH = paramContext.getFilesDir().getAbsolutePath()
				.replace("files", "databases") + "/" + DB_NAME;
		this.mContext = paramContext;
		if (checkDataBase())
			openDataBase();
		else
			createDataBase();
	}

	private void createDataBase() {
		if (!checkDataBase()) {
			// Opening and closing through the helper first makes sure the databases folder exists,
			// because FileOutputStream does not create missing parent folders; the copy then
			// overwrites the empty file created there.
			mDataBase = getReadableDatabase();
			mDataBase.close();
			try {
				copyDataBase();
				return;

			} catch (IOException localIOException) {
				// If the copy fails, the trace is printed and the incomplete database file is
				// removed so a later run copies the asset again.
				localIOException.printStackTrace();
				new File(DB_PATH).delete();
				return;
			}

		}
	}

	/**
	 * check if db is exists return true or false
	 * 
	 * @return
	 */
	private boolean checkDataBase() {
		try {
			// DB_PATH is already an absolute path, so the check looks at that exact file.
			return mContext.getDatabasePath(DB_PATH).exists();
		} catch (SQLiteException e) {
			throw new Error("Database does not exist");
		}
	}

	/**
	 * db copy to data/data
	 */
	private void copyDataBase() throws IOException {
		InputStream localInputStream = this.mContext.getAssets().open(
				"db/" + DB_NAME);
		try {
			OutputStream localOutputStream = new FileOutputStream(DB_PATH);
			try {
				// Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the
				// loop and flushes the output.
				byte[] arrayOfByte = new byte[1024];
				while (true) {
					int i = localInputStream.read(arrayOfByte);
					if (i <= 0) {
						localOutputStream.flush();
						return;
					}
					localOutputStream.write(arrayOfByte, 0, i);
				}
			} finally {
				// The nested finally blocks close the output and then the input even when a read
				// or write throws, and the IOException still reaches createDataBase.
				localOutputStream.close();
			}
		} finally {
			localInputStream.close();
		}
	}

	private void openDataBase() throws SQLException {
		// Opens the copied file by its path directly rather than through the helper, and keeps it
		// in the shared static field.
		mDataBase = SQLiteDatabase.openOrCreateDatabase(DB_PATH,
				null);
	}

	@Override
	public void onCreate(SQLiteDatabase paramSQLiteDatabase) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1,
			int paramInt2) {

	}

}
