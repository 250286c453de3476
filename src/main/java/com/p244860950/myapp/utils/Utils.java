package com.p244860950.myapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.p244860950.myapp.application.IApp;
import com.p244860950.yqz.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Helpers shared by the screens: dialogs, digest, version, logout, dates.
 */
public class Utils {

	public interface OnDialogClick {
		void dialogInnerSure();

		void dialogInnerBack();
	}

	public interface OnCommonDialogDialogClick {
		void dialogInnerSure();
	}

	public static class MD5 {
		/** Lower-case hex MD5 of the UTF-8 text. */
		public static String getMD5(String text) throws NoSuchAlgorithmException {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
	}

	/**
	 * The two-button dialog (dialog_apply_permissions). Empty texts keep the layout's labels; a null
	 * back text hides the back button. The callback runs, then the dialog closes.
	 */
	private static Dialog showDialog(Activity activity, String msg, String sure, String back, final Runnable onSure, final Runnable onBack) {
		final Dialog dialog = new Dialog(activity, R.style.Translucent_NoTitle);
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_apply_permissions, null);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		((TextView) view.findViewById(R.id.content)).setText(msg);
		TextView ok = view.findViewById(R.id.ok_button);
		TextView cancel = view.findViewById(R.id.cancel_button);
		if (!TextUtils.isEmpty(sure)) {
			ok.setText(sure);
		}
		if (back == null) {
			cancel.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(back)) {
			cancel.setText(back);
		}
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onSure.run();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onBack.run();
			}
		});
		dialog.show();
		return dialog;
	}

	private static Runnable sure(final OnDialogClick click) {
		return new Runnable() {
			@Override
			public void run() {
				click.dialogInnerSure();
			}
		};
	}

	private static Runnable back(final OnDialogClick click) {
		return new Runnable() {
			@Override
			public void run() {
				click.dialogInnerBack();
			}
		};
	}

	/** A permission was refused: sure opens the settings, back tries again. */
	public static void showTipsDialog(Activity activity, String msg, OnDialogClick click) {
		showDialog(activity, msg, activity.getString(R.string.core_go_settings), "", sure(click), back(click));
	}

	/** Permission refused for good: sure goes to the settings, back (labelled backText) goes on without. */
	public static void showPermissionDialog(Activity activity, String msg, String backText, OnDialogClick click) {
		showDialog(activity, msg, activity.getString(R.string.core_go_settings), backText, sure(click), back(click));
	}

	/** Asks before a permission request: sure asks, back (labelled backText) declines. */
	public static void showCommDialog(Activity activity, String msg, String backText, OnDialogClick click) {
		showDialog(activity, msg, "", backText, sure(click), back(click));
	}

	/** A message with one button labelled sureText. */
	public static void showCommonDialog(Activity activity, String msg, String sureText, final OnCommonDialogDialogClick click) {
		showDialog(activity, msg, sureText, null, new Runnable() {
			@Override
			public void run() {
				click.dialogInnerSure();
			}
		}, null);
	}

	/** Shows the text of a "followed you" push. */
	public static void showAttentionDialog(Activity activity, String content) {
		showDialog(activity, content, activity.getString(R.string.core_know), null, new Runnable() {
			@Override
			public void run() {
			}
		}, null);
	}

	/** A spinner dialog, not yet shown: callers show and dismiss it. */
	public static Dialog showWaitDialog(Activity activity) {
		Dialog dialog = new Dialog(activity, R.style.Translucent_NoTitle);
		dialog.setContentView(new ProgressBar(activity));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Logs the member out: clears the login state, closes every screen and opens LoginActivity
	 * with log_in_out ("0" own logout, "1" other device, "2" expired, "3" region missing).
	 * Callable from a worker thread.
	 */
	public static void memberExit(Context context, final String logInOut) {
		final Context app = context.getApplicationContext();
		IApp.putBooleanValue("yunautoUSP", "isLogin", false);
		IApp.putStringValue("yunautoUSP", "token_value", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				IApp.getInstance().finishAll();
				Intent intent = new Intent();
				intent.setClassName(app, "com.app.yqz.login.LoginActivity");
				intent.putExtra("log_in_out", logInOut);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				app.startActivity(intent);
			}
		});
	}

	/** True when the time (ms) lies before today, so a daily count starts again. */
	public static boolean isYesterday(long time) {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return time < today.getTimeInMillis();
	}

	/** A key that grows with time (answer records sort by it), made unique by a random tail. */
	public static String getMainKey() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date())
				+ String.format(Locale.CHINA, "%04d", new Random().nextInt(10000));
	}

	/**
	 * Licence-type check of the server's "0xff" value against the server time (seconds). The key
	 * it is checked with is not held by this build, so no value passes.
	 */
	public static boolean cipherText(String text, long time) {
		return false;
	}

	// Members for the circle, message and chat screens.

	/** The UTF-8 text of a Base64 string (post and comment text from the server); "" if not Base64. */
	public static String base64ToString(String base64) {
		try {
			return new String(android.util.Base64.decode(base64 == null ? "" : base64, android.util.Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** The height of the status bar in pixels (0 if the system has none). */
	public static int calcStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** The folder where PictureSelector's camera saves a new picture of that media type. */
	public static String createCustomCameraOutPath(Context context, int mimeType) {
		java.io.File dir = new java.io.File(context.getExternalFilesDir(null), mimeType == 2 ? "Movies" : "Camera");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The badge of a circle level (1 to 3; lower counts as 1, higher as 3). */
	public static int getLevel(int level) {
		return level >= 3 ? R.mipmap.user_level_3 : level == 2 ? R.mipmap.user_level_2 : R.mipmap.user_level_1;
	}

	/** Asks before removing something: sure and back carry their labels. */
	public static void showRemoveDialog(Activity activity, String msg, String sure, String back, OnDialogClick click) {
		showDialog(activity, msg, sure, back, sure(click), back(click));
	}

	/** Reports a points task as done (NewsTreate.finishSignTask); the answer needs no reply on screen. */
	public static void finishTask(Context context, int taskid) {
		try {
			DataObject param = new DataObject();
			param.put("taskid", taskid);
			com.app.myapp.client.HttpURLConnectionParam.getInstance().doRequest(context, "NewsTreate", "finishSignTask", param, new com.app.myapp.client.AppCallback() {
				@Override
				public void callBack(DataObject result) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The picture at an assets path (e.g. "images/01.png"), or null when it is missing. */
	public static android.graphics.Bitmap getImageFromAssetsFile(Context context, String fileName) {
		try (java.io.InputStream in = context.getAssets().open(fileName)) {
			return android.graphics.BitmapFactory.decodeStream(in);
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/** Whether the active network is Wi-Fi. */
	public static boolean isWifi(Context context) {
		android.net.NetworkInfo info = ((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == android.net.ConnectivityManager.TYPE_WIFI;
	}

	/** True when a time of day ("HH:mm:ss" or "HH:mm") lies in "HH:mm-HH:mm", the start included. */
	public static boolean isInTime(String range, String time) {
		String[] bounds = range.split("-");
		String hm = time.length() > 5 ? time.substring(0, 5) : time;
		return hm.compareTo(bounds[0].trim()) >= 0 && hm.compareTo(bounds[1].trim()) < 0;
	}

	// ---- car market ----

	/** Dials the phone (ACTION_DIAL) once the user confirms in a dialog titled title with ok labelled sure. */
	public static void showCallDialog(final Activity activity, final String phone, String title, String sure) {
		final Dialog dialog = new Dialog(activity, R.style.Translucent_NoTitle);
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_call_layout, null);
		((TextView) view.findViewById(R.id.dialog_call_title)).setText(title);
		((TextView) view.findViewById(R.id.content)).setText(phone);
		TextView ok = (TextView) view.findViewById(R.id.ok_button);
		ok.setText(sure);
		view.findViewById(R.id.finish_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/** The district of a region key 1-12 (the keys of the sell-car form); "" for any other key. */
	public static String getRegionName(int quyu) {
		String[] names = {"", "红山区", "松山区", "林西县", "敖汉旗", "阿鲁科尔沁旗", "巴林右旗", "巴林左旗", "元宝山区", "克什克腾旗", "翁牛特旗", "喀喇沁旗", "宁城县"};
		return quyu > 0 && quyu < names.length ? names[quyu] : "";
	}

	/** A parameter value in words: the table marks ● standard, ○ optional and - none. */
	public static CharSequence getTextWords(String value) {
		if (value == null || "-".equals(value.trim())) return "无";
		return value.replace("●", "标配").replace("○", "选配");
	}

	/** The centre of the bitmap cut to the proportions width:height and scaled to that size. */
	public static Bitmap ImageCropWH(int width, int height, Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int cropW = Math.min(w, h * width / height), cropH = Math.min(h, w * height / width);
		Bitmap cut = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
		return Bitmap.createScaledBitmap(cut, width, height, true);
	}

	/** The file's bytes as Base64 text (the form images are uploaded in); "" when it cannot be read. */
	public static String readFile(String path) {
		try (FileInputStream in = new FileInputStream(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Deletes the files directly inside the directory. */
	public static void deleteFilesByDirectory(File directory) {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) file.delete();
			}
		}
	}

	/**
	 * The notice of an entry whose service is not open yet (exam-room practice, the real test, ...).
	 * Also called by the subject 1/4, licence and mine tabs: keep one if another area adds it too.
	 */
	public static void showTipsDialog(Activity activity) {
		showCommonDialog(activity, activity.getString(R.string.tips_not_open), activity.getString(R.string.core_know), new OnCommonDialogDialogClick() {
			@Override
			public void dialogInnerSure() {
			}
		});
	}
}
