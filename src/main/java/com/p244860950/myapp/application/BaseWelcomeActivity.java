/*
 * Base screen for startup activities. In onCreate it locks portrait, adds itself to the app-wide
 * activity list kept by IApp, then runs the subclass hooks initView and initData; onDestroy
 * removes it from that list again. It offers toast helpers that share one Toast. checkNotice
 * fetches a server notice, and the response picks a toast, no prompt, or a dialog built by
 * showNoticeDialog. It also runs a runtime-permission flow: requestPermission stores the request
 * code, title and context in fields, and onRequestPermissionsResult reads them back, so
 * requestPermission must run before the result arrives. Results go to the overridable
 * permissionSuccess and permissionFail hooks, and a denial also opens a tips dialog.
 */
package com.p244860950.myapp.application;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWelcomeActivity extends AppCompatActivity {

	//上次点击返回键的时间
	private long lastBackClick = 0;
	protected abstract void initView() throws Exception;
	protected abstract void initData() throws Exception;

	//权限请求码
	private int REQUEST_CODE_PERMISSION = 0x99;
	//提示对话框，告知用户可以手动添加权限
	private String dialogTitle;
	/**
	 * Holds the latest notice dialog; checkNotice dismisses it before a new prompt, and the click
	 * handlers in showNoticeDialog cancel it.
	 */
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//布局之前先把屏幕设为竖直模式
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 添加Activity到堆栈
        IApp.getInstance().addActivity(this);

		// initView runs before initData. If either throws, the error is printed and the
		// activity finishes; if initView throws, initData never runs.
		try{
			initView();
			initData();
		}catch (Exception e){
			e.printStackTrace();
			finish();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// 结束Activity从堆栈中移除
        IApp.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Two presses of back exit the app. If more than 2200 ms have passed since the last press, it
	 * shows a toast and records the time; otherwise the whole app exits through IApp. Example:
	 * lastBackClick starts at 0, so the first press always toasts; a press 1500 ms later exits.
	 */
	private void exit(){
        if ((System.currentTimeMillis() - lastBackClick) > 2200) {
			showToast(R.string.exit_procedure);

            lastBackClick = System.currentTimeMillis();
        } else {
            IApp.getInstance().exit();
        }
	}

	/**
	 * A single Toast is shared by the short and long helpers. After it is created only its text is
	 * replaced, so its duration stays whatever the first call chose.
	 */
	private Toast toast = null;

    public void showToast(int strId){
		// -1 means "no message", so getString is not called with it.
		if(strId != -1) {
			showToast(getString(strId));
		}
	}

	public void showToast(String info){
		// Null or empty text shows nothing and leaves the current toast alone.
		if(info != null && !info.equals("")) {
			if(toast == null){
				toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
			}else{
				toast.setText(info);
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	public void showToastLong(int strId){
		if(strId != -1) {
			showToastLong(getString(strId));
		}
	}

	public void showToastLong(String info){
		if(info != null && !info.equals("")) {
			if(toast == null){
				toast = Toast.makeText(this, info, Toast.LENGTH_LONG);
			}else{
				toast.setText(info);
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * 检查网络给出的公告信息
	 */
	protected void checkNotice(int enid){
		// Sends enid to the "cybeNor"/"notice" request. Errors while building or sending the
		// request are only printed; the response is handled in the callback.
		try {
			HttpURLConnectionParam httpParam = HttpURLConnectionParam.getInstance();
			DataObject param = new DataObject();

			param.put("enid", enid);
			httpParam.doRequest(BaseWelcomeActivity.this, "cybeNor", "notice", param, new AppCallback() {

				@Override
				public void callBack(final DataObject dbo) throws Exception {
					// serverError is checked first: -10, -20 and -30 each map to a network error
					// string, and any other value falls through to isok.
					int serverErrorCode = dbo.getInt("serverError");
					if (serverErrorCode == -10) {
						showToast(R.string.net_error_5);
					}else if (serverErrorCode == -20) {
						showToast(R.string.net_error_1);
					} else if (serverErrorCode == -30) {
						showToast(R.string.net_error_2);
					} else {
						// isok -1 shows an error string, 0 shows the server's msg, 1 reads the
						// appnotice object, and any other value shows a fourth error string.
						int isok = dbo.getInt("isok");
						if (isok == -1) {
							showToast(R.string.net_error_3);
						} else if (isok == 0) {
							String msg = dbo.getString("msg");
							showToast(msg);
						} else if (isok == 1) {
							DataObject dboNotice = dbo.getDataObject("appnotice");
							// display and tp arrive as strings and are parsed here. A non-numeric
							// value throws NumberFormatException out of callBack.
							int display = Integer.parseInt(dboNotice.getString("display"));//是否显示
							String topTitle = dboNotice.getString("title");
							String content = dboNotice.getString("content");
							if(display == 1) {
								int tp = Integer.parseInt(dboNotice.getString("tp"));//显示的样式
								// tp 8 only toasts the content. Every other tp first dismisses any
								// earlier dialog; tp 7 stops there, and the rest open a dialog
								// (e.g. tp 3 gives a single confirm button).
								if (tp == 8) {//直接以Toast显示
									showToast(content);
								} else {

									// 给出提示
									if(mDialog != null){
										mDialog.dismiss();
									}

									if(tp == 7){//不弹框
									}else{
										// Both callbacks are empty, so the buttons only close the
										// dialog, or also finish this activity for tp 2 and 5.
										showNoticeDialog(BaseWelcomeActivity.this, topTitle, content, tp, new Utils.OnDialogClick() {
											@Override
											public void dialogInnerSure() {
											}

											@Override
											public void dialogInnerBack() {
											}
										});
									}
								}
							}
						} else {
							showToast(R.string.net_error_4);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给出弹框提示
	 *
	 * @param activity    使用本功能的Activity
	 * @param dialogTitle 提示信息
	 * @param content     弹框内容
	 * @param tp          显示的样式
	 * @param listener    点击监听事件
	 */
	public void showNoticeDialog(final Activity activity, String dialogTitle, String content, final int tp, final Utils.OnDialogClick listener) {

		// The new dialog replaces mDialog and is shown before its views are filled. The click
		// handlers below read the mDialog field at click time, not a local copy.
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_notice_layout, null);
		mDialog = new Dialog(activity);
		mDialog.setContentView(view);
		mDialog.show();

		TextView tvTitle = (TextView) view.findViewById(R.id.notice_title);
		TextView tvContent = (TextView) view.findViewById(R.id.notice_content);
		TextView btnCancel = (TextView) view.findViewById(R.id.notice_cancel_button);
		TextView btnConfirm = (TextView) view.findViewById(R.id.notice_ok_button);
		LinearLayout llBottom = (LinearLayout) view.findViewById(R.id.notice_bottom_ll);

		tvTitle.setText(dialogTitle);
		tvContent.setText(content);

		// tp 1 keeps both buttons. The confirm button opens the dialer with a number chosen by the
		// stored pttype in "yunautoUSP".
		if(tp == 1){//有取消（拨打客服）
			btnConfirm.setText("\u8054\u7cfb\u5ba2\u670d");
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentdh = new Intent(Intent.ACTION_DIAL);

					//根据pttype设置电话
					String pttype = IApp.getStringValue("yunautoUSP", "pttype", "");
					// Only pttype "1" or "2" sets a number; any other value leaves the data unset,
					// so the dialer opens with no number.
					if("1".equals(pttype)){
						intentdh.setData(Uri.parse("tel:01000000001"));
					}else if("2".equals(pttype)){
						intentdh.setData(Uri.parse("tel:01000000002"));
					}
					activity.startActivity(intentdh);
					listener.dialogInnerSure();
					mDialog.cancel();
				}
			});
		}else if(tp == 2){//返回并结束Activity
			// tp 2 keeps the cancel button; confirm closes the dialog and finishes the activity
			// passed in, not necessarily this one.
			btnConfirm.setText("\u8fd4\u56de");
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.dialogInnerSure();
					mDialog.cancel();
					activity.finish();
				}
			});
		}else if(tp == 3){//确认不取消窗口可点击窗口之外
			// tp 3 and tp 4 differ only in whether a touch outside the dialog cancels it.
			btnConfirm.setText("\u786e\u8ba4");
			btnCancel.setVisibility(View.GONE);
			mDialog.setCanceledOnTouchOutside(true);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.dialogInnerSure();
					mDialog.cancel();
				}
			});
		}else if(tp == 4){//确认不取消窗口不可点击窗口之外
			btnConfirm.setText("\u786e\u8ba4");
			btnCancel.setVisibility(View.GONE);
			mDialog.setCanceledOnTouchOutside(false);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.dialogInnerSure();
					mDialog.cancel();
				}
			});
		}else if(tp == 5){//无取消，返回并结束Activity
			btnConfirm.setText("\u8fd4\u56de");
			btnCancel.setVisibility(View.GONE);
			mDialog.setCanceledOnTouchOutside(false);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.dialogInnerSure();
					mDialog.cancel();
					activity.finish();
				}
			});
		}else if (tp == 6){//隐藏底部按钮
			// tp 6 hides the whole button row, so none of the click listeners can be reached.
			llBottom.setVisibility(View.GONE);
			mDialog.setCanceledOnTouchOutside(false);
		}

		// Attached for every tp. For tp values outside 1 to 6, this is the only wired button, and
		// confirm keeps the layout's own label and does nothing.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.dialogInnerBack();
				mDialog.cancel();
			}
		});
	}

	// 第一步/第二步：申请权限
	public void requestPermission(String[] permissiones, int requestCode, Context mContext, String dialogTitle) {
		// These fields are read later by onRequestPermissionsResult and its dialog; a new call
		// overwrites them.
		this.REQUEST_CODE_PERMISSION = requestCode;
		this.dialogTitle = dialogTitle;
		this.mContext = mContext;
		// If everything is already granted, permissionSuccess runs at once and no system prompt
		// appears.
		if (checkPermissions(permissiones)) {
			permissionSuccess(REQUEST_CODE_PERMISSION);
		} else {
			List<String> needPermissions = getDeniedPermissions(permissiones);
			ActivityCompat.requestPermissions(this, needPermissions.toArray(new String[needPermissions.size()]), REQUEST_CODE_PERMISSION);
		}
	}

	/**
	 * 检测是否所有的权限都已经授权
	 */
	private boolean checkPermissions(String[] permissions) {
		// Below API 23 (M), runtime permissions do not exist, so every permission counts as
		// granted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取权限集中需要申请权限的列表
	 */
	private List<String> getDeniedPermissions(String[] permissions) {
		List<String> needRequestPermissionList = new ArrayList<>();
		for (String permission : permissions) {
			// A permission is also requested again when the rationale flag is set, not only when
			// it is denied.
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED ||
					ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				needRequestPermissionList.add(permission);
			}
		}
		return needRequestPermissionList;
	}
	private Context mContext;
	// 第三步，处理请求权限的响应
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results with another request code, or with an empty array (which the platform uses for
		// an interrupted request), are ignored.
		if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0) {
			if (verifyPermissions(grantResults)) {
				permissionSuccess(REQUEST_CODE_PERMISSION);
			} else {
				permissionFail(REQUEST_CODE_PERMISSION);
				// mContext is cast to Activity, so the context given to requestPermission must be
				// an Activity.
				Utils.showTipsDialog((Activity) mContext,dialogTitle, new Utils.OnDialogClick() {
					@Override
					public void dialogInnerSure() {
						openAppSettings();
					}

					@Override
					public void dialogInnerBack() {
						// Pressing back in the tips dialog checks again and re-requests only the
						// missing permissions, so the deny-and-prompt cycle can repeat.
						if (checkPermissions(permissions)) {
							permissionSuccess(REQUEST_CODE_PERMISSION);
						} else {
							List<String> needPermissions = getDeniedPermissions(permissions);
							ActivityCompat.requestPermissions(BaseWelcomeActivity.this, needPermissions.toArray(new String[needPermissions.size()]), REQUEST_CODE_PERMISSION);
						}
					}
				});
			}
		}
	}

	/**
	 * 确认所有的权限是否都已授权
	 */
	private boolean verifyPermissions(int[] grantResults) {
		// A single non-granted entry fails the whole set. Example: {GRANTED, DENIED} returns
		// false.
		for (int grantResult : grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Called both straight from requestPermission and after a grant; the default does nothing.
	 */
	public void permissionSuccess(int requestCode) {// 获取权限成功   子类可重写该方法

	}

	public void permissionFail(int requestCode) {// 获取权限失败   子类可重写该方法

	}

	protected void openAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package:" URI opens this app's own details page in system settings.
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}
}
