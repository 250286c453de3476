package com.p244860950.myapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.p244860950.myapp.application.IApp;
import com.p244860950.yqz.R;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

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
	 * Callable from a worker thread. Once only per session: the replies of the other calls under the
	 * same closed session find the token gone and open no further login screens.
	 */
	public static synchronized void memberExit(Context context, final String logInOut) {
		if (IApp.getStringValue("yunautoUSP", "token_value", "").isEmpty()) return;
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

	/** True when a time of day ("HH:mm:ss" or "HH:mm") lies in "HH:mm-HH:mm", the start included. */
	public static boolean isInTime(String range, String time) {
		String[] bounds = range.split("-");
		String hm = time.length() > 5 ? time.substring(0, 5) : time;
		return hm.compareTo(bounds[0].trim()) >= 0 && hm.compareTo(bounds[1].trim()) < 0;
	}

	// ---- Members the question-bank, mock-exam and photo-check screens call ----

	public interface OnAccountDialogDialogClick {
		void dialogInnerSure();
	}

	/** True while the app is in front and the activity of that class is the last one opened and still open. */
	public static boolean isForeground(Context context, String className) {
		java.util.List<Activity> list = IApp.getInstance().activityList;
		return IApp.getInstance().isForeground && !list.isEmpty() && list.get(list.size() - 1).getClass().getName().equals(className);
	}

	/** True while an activity of that class is open and not finishing. */
	public static boolean isActivityRunning(Context context, String className) {
		for (Activity a : IApp.getInstance().activityList) {
			if (a.getClass().getName().equals(className) && !a.isFinishing()) return true;
		}
		return false;
	}

	/** Share of candidates (percent) below a score, by tens: index i gives {share at i*10, rise per point}. */
	public static float[] getMarkProportion(int tens) {
		float[] share = {0f, 0.8f, 2.1f, 4.3f, 7.6f, 12.4f, 19.8f, 31.5f, 49.2f, 73.6f, 99f};
		int i = Math.max(0, Math.min(10, tens));
		return new float[]{share[i], i == 10 ? 0f : (share[i + 1] - share[i]) / 10};
	}

	/** Seconds as "x小时y分钟". */
	public static String getTheTime(Context context, int seconds) {
		return seconds / 3600 + "小时" + seconds % 3600 / 60 + "分钟";
	}

	/** Theory hours a licence class must study for a subject, keyed licence + subject ("C11", "B24"); 0 when unknown. */
	public static int loadKmTime(String subKm) {
		if (subKm == null || subKm.length() < 2) return 0;
		String sub = subKm.substring(0, subKm.length() - 1);
		boolean one = subKm.endsWith("1");
		if (!one && !subKm.endsWith("4")) return 0;
		if (sub.matches("C[1236]")) return one ? 12 : 10;
		if (sub.matches("A[13]|B1|A2|B2|A2从业|B2从业")) return one ? 16 : 12;
		if (sub.matches("[DEF]")) return one ? 10 : 8;
		return 0;
	}

	/** A yes/no question; sure and back run the listener's methods. */
	public static void showRemoveDialog(Activity activity, String msg, String sureText, String backText, OnDialogClick click) {
		showDialog(activity, msg, sureText, backText, sure(click), back(click));
	}

	/** Asks before handing in an exam paper. */
	public static void showSubmitDialog(Activity activity, String msg, String sureText, String backText, OnDialogClick click) {
		showDialog(activity, msg, sureText, backText, sure(click), back(click));
	}

	/** One-button message that a touch outside also closes (without calling the listener). */
	public static void showCommonCanceledOnTouchOutsideTrueDialog(Activity activity, String msg, String sureText, final OnCommonDialogDialogClick click) {
		Dialog dialog = showDialog(activity, msg, sureText, null, new Runnable() {
			@Override
			public void run() {
				click.dialogInnerSure();
			}
		}, null);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	/** No network: offers the system's network settings. */
	public static void showIsNetWorkTipsDialog(final Activity activity) {
		showDialog(activity, activity.getString(R.string.exam_no_network), activity.getString(R.string.core_go_settings), "", new Runnable() {
			@Override
			public void run() {
				activity.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			}
		}, new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/** The student's ID is bound but study time counts only once the school has opened it. */
	public static void showAccountTipsDialog(Activity activity, final OnAccountDialogDialogClick click) {
		showDialog(activity, activity.getString(R.string.exam_account_tips), activity.getString(R.string.core_know), null, new Runnable() {
			@Override
			public void run() {
				click.dialogInnerSure();
			}
		}, null);
	}

	/** The notice of an entry whose service is not open yet (the real test, exam-room practice). */
	public static void showTipsDialog(Activity activity) {
		showAttentionDialog(activity, activity.getString(R.string.tips_not_open));
	}
	/** The camera size whose aspect ratio is closest to w:h (either way round), then closest in height. */
	public static android.hardware.Camera.Size getOptimalPreviewSize(java.util.List<android.hardware.Camera.Size> sizes, int w, int h) {
		if (sizes == null || sizes.isEmpty()) return null;
		double target = (double) Math.max(w, h) / Math.max(1, Math.min(w, h));
		android.hardware.Camera.Size best = null;
		double bestRatio = Double.MAX_VALUE, bestHeight = Double.MAX_VALUE;
		for (android.hardware.Camera.Size s : sizes) {
			double ratio = Math.abs((double) Math.max(s.width, s.height) / Math.min(s.width, s.height) - target);
			double height = Math.abs(Math.min(s.width, s.height) - Math.min(w, h));
			if (ratio < bestRatio - 0.01 || (Math.abs(ratio - bestRatio) <= 0.01 && height < bestHeight)) {
				best = s;
				bestRatio = ratio;
				bestHeight = height;
			}
		}
		return best;
	}

	/** The centred square of a photo. */
	public static android.graphics.Bitmap ImageCrop(android.graphics.Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return android.graphics.Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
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

	/** The badge of a circle level (1 to 3; lower counts as 1, higher as 3). */
	public static int getLevel(int level) {
		return level >= 3 ? R.mipmap.user_level_3 : level == 2 ? R.mipmap.user_level_2 : R.mipmap.user_level_1;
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

	/** dp to pixels. */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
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

	// ---- start, login, main tabs, mine and settings ----

	/** The app's version name (e.g. "1.0"), "" if unknown. */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Whether the device's location service (GPS or network) is on. */
	public static boolean isLocationEnabled(Context context) {
		android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && (lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER));
	}

	/** Deletes the app's cached files (internal and external cache folders). */
	public static void cleanCache(Context context) {
		deleteDir(context.getCacheDir());
		deleteDir(context.getExternalCacheDir());
	}

	private static void deleteDir(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) return;
		for (File file : files) {
			if (file.isDirectory()) deleteDir(file);
			file.delete();
		}
	}

	/** A question with two buttons: back (labelled backText) and sure (labelled sureText). */
	public static void showCommTwoBtnDialog(Activity activity, String msg, String backText, String sureText, OnDialogClick click) {
		showDialog(activity, msg, sureText, backText, sure(click), back(click));
	}

	/**
	 * Reports a daily task as done (the task ids of NewsTreate.getTaskList: 1 sign-in, 3 post, 4
	 * study); kept in IApp's task queue when the server cannot be reached.
	 */
	public static void finishTask(Context context, final int taskId) {
		try {
			DataObject param = new DataObject();
			param.put("taskid", taskId);
			com.app.myapp.client.HttpURLConnectionParam.getInstance().doRequest(context, "NewsTreate", "finishSignTask", param, new com.app.myapp.client.AppCallback() {
				@Override
				public void callBack(DataObject data) throws Exception {
					if (data.getInt("serverError") != 0) {
						IApp.getInstance().writeTasks(taskId, 1);
					}
				}
			});
		} catch (com.p244860950.myapp.exception.AppException e) {
			e.printStackTrace();
		}
	}

	// ---- Members the scan-to-train screen calls ----

	/** Whether the text is Base64 (standard alphabet, padded to a multiple of 4). */
	public static boolean isBase64(String text) {
		return text != null && text.length() % 4 == 0 && text.matches("[A-Za-z0-9+/]+={0,2}");
	}

	/** Distance in metres between two points given in degrees (longitude, latitude), on a sphere of the earth's radius. */
	public static double getDistance(double lo1, double la1, double lo2, double la2) {
		double dLa = Math.toRadians(la2 - la1), dLo = Math.toRadians(lo2 - lo1);
		double a = Math.sin(dLa / 2) * Math.sin(dLa / 2)
				+ Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/**
	 * Whether a coach of licence class sub may teach on a car of training type cardType: the same
	 * class, or one his licence includes (B2 includes C1 to C4, ...); "B2从业" counts as B2.
	 */
	public static boolean judgeSub(String sub, String cardType) {
		String own = sub == null ? "" : sub.replace("从业", "");
		String[] includes = {"A1 A3 B1 B2 C1 C2 C3 C4", "A2 B1 B2 C1 C2 C3 C4", "A3 C1 C2 C3 C4",
				"B1 C1 C2 C3 C4", "B2 C1 C2 C3 C4", "C1 C2 C3 C4", "C3 C4"};
		if (own.isEmpty() || cardType == null || cardType.isEmpty()) return false;
		if (own.equals(cardType)) return true;
		for (String line : includes) {
			if (line.startsWith(own + " ") && (" " + line + " ").contains(" " + cardType + " ")) return true;
		}
		return false;
	}

	/** How the study task (task 4) is done: it shows the tip with one button. */
	public static void showTaskTipsDialog(Activity activity) {
		showAttentionDialog(activity, activity.getString(R.string.found_task_tips));
	}
}
