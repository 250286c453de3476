/*
 * Checks mobile and wifi connectivity and probes a URL with a HEAD request. It also shows or hides
 * one progress dialog kept per instance.
 */
package com.app.myapp.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 描述： 网络状态处理
 */
public class NetWork {

	public ProgressDialog progressDialog;

	/**
	 * 判断网络状态
	 */
	public static boolean networkStatus(Context context) {
		// A null context is treated as online.
		if (context == null) {
			return true;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without mobile (or wifi) networking has no NetworkInfo for it.
		NetworkInfo m = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), w = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State mobile = m == null ? null : m.getState();
		State wifi = w == null ? null : w.getState();
		// CONNECTING also counts as available, so a link still being set up passes the check.
		if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
			return true;
		}
		if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
			return true;
		}

		return false;
	}

	/**
	 * 验证网络
	 */
	public static boolean validStatusCode(String php) {
		boolean result = false;
		try {
			URL url = new URL(php);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// Redirects are not followed, so a 3xx reply counts as reachable.
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod("HEAD");
			int code = con.getResponseCode();

			// Only 404, 405 and 504 count as failure; any other code, 500 included, gives true,
			// and any exception gives false.
			if ((code != HttpURLConnection.HTTP_NOT_FOUND) && (code != HttpURLConnection.HTTP_BAD_METHOD) && (code != HttpURLConnection.HTTP_GATEWAY_TIMEOUT)) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 加载进度条
	 */
	public void showProgressDialog(String msg, Activity activity) {
		// hideProgressDialog acts on the dialog stored here, the one shown last.
		progressDialog = ProgressDialog.show(activity, null, msg);
	}

	/**
	 * 停止进度条
	 */
	public void hideProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
}
