/*
 * Downloads an update package on a background thread while a wait dialog shows. It then returns to
 * the UI thread to dismiss the dialog and either report failure or open the system installer. The
 * installer is given a FileProvider content URI.
 */
package com.p244860950.myapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** App update: downloads the new package from the server's update url and hands it to the system installer. */
public class DownLoadInstall {

	public static void checkUpdate(final Activity activity, final String url) {
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(activity, "下载地址无效，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		// showWaitDialog only builds the dialog, so it is shown here; both outcomes dismiss it on
		// the UI thread.
		final Dialog wait = Utils.showWaitDialog(activity);
		wait.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A fixed file name, so each download overwrites the previous package.
				File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
				boolean done = false;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(10000);
					// Any status other than 200 leaves done false and ends in the failure toast.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						apk.getParentFile().mkdirs();
						// The streams are closed before done is set; an exception mid-copy skips
						// it and counts as a failure.
						try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
							byte[] buffer = new byte[8192];
							for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
						}
						done = true;
					}
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local so the UI-thread runnable can read it.
				final boolean downloaded = done;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						wait.dismiss();
						if (!downloaded) {
							Toast.makeText(activity, "下载失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
							return;
						}
						// The authority is the package name plus ".luckProvider"; getUriForFile
						// throws if no provider with that authority covers the file.
						Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".luckProvider", apk);
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(uri, "application/vnd.android.package-archive");
						// The read grant lets the installer open the content URI.
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
						activity.startActivity(install);
					}
				});
			}
		}).start();
	}
}
