/*
 * Deletes the copied yunauto.db file, if present, from the app's databases folder and logs the
 * outcome; returns true only when a delete succeeds.
 */
package com.p244860950.myapp.sqlite;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class DeleteDB {
	/**
	 * 删除已拷贝的db
	 * 
	 * @param paramContext
	 */
	public static boolean deleteFile(Context paramContext) {
		boolean flag = false;
		// The path swaps "files" for "databases" in the files directory, e.g. ".../myapp/files"
		// becomes ".../myapp/databases/yunauto.db".
		File localFile = paramContext.getDatabasePath(paramContext
				.getFilesDir().getAbsolutePath()
				.replace("files", "databases") + "/yunauto.db");

		if (localFile.exists()) {
			Log.i("yunautoDB", "db存在");
			if (localFile.delete()) {
				flag = true;
				Log.i("yunautoDB", "db删除成功");
			} else {
				Log.i("yunautoDB", "db删除失败");
			}
		} else {
			Log.i("yunautoDB", "db不存在");
		}
		return flag;
	}

}
