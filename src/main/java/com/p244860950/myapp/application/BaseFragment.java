package com.p244860950.myapp.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.p244860950.myapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's fragments: the view comes from initView, then initData runs (an exception in
 * either is printed and stops the rest). Gives toasts, the server notice and the same runtime
 * permission flow as the screens, answered to this fragment.
 */
public abstract class BaseFragment extends Fragment {

	public abstract View initView(LayoutInflater inflater, ViewGroup container) throws Exception;

	public abstract void initData() throws Exception;

	private Toast toast;
	private int requestCode;
	private String dialogTitle;
	private Context mContext;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			view = initView(inflater, container);
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	public void showToast(int strId) {
		if (strId != -1) {
			showToast(getString(strId));
		}
	}

	public void showToast(String info) {
		// Null or empty text, or a fragment no longer attached, shows nothing.
		if (info != null && !info.equals("") && getActivity() != null) {
			if (toast == null) {
				toast = Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT);
			} else {
				toast.setText(info);
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/** Asks the server for the notice of page enid and shows it over the given screen. */
	protected void loadNotice(Context context, int enid) {
		if (context instanceof BaseWelcomeActivity) {
			((BaseWelcomeActivity) context).checkNotice(enid);
		}
	}

	/**
	 * Requests the permissions not yet granted; when all are granted permissionSuccess(code) runs.
	 * A refusal calls permissionFail(code) and then shows a tips dialog titled dialogTitle (on the
	 * Activity mContext) that opens the app settings or asks again.
	 */
	public void requestPermission(String[] permissions, int requestCode, Context mContext, String dialogTitle) {
		this.requestCode = requestCode;
		this.dialogTitle = dialogTitle;
		this.mContext = mContext;
		List<String> denied = getDeniedPermissions(permissions);
		if (denied.isEmpty()) {
			permissionSuccess(requestCode);
		} else {
			requestPermissions(denied.toArray(new String[0]), requestCode);
		}
	}

	private List<String> getDeniedPermissions(String[] permissions) {
		List<String> denied = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		return denied;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != this.requestCode || grantResults.length == 0) {
			return;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				permissionFail(requestCode);
				Utils.showTipsDialog((Activity) mContext, dialogTitle, new Utils.OnDialogClick() {
					@Override
					public void dialogInnerSure() {
						openAppSettings();
					}

					@Override
					public void dialogInnerBack() {
						requestPermission(permissions, BaseFragment.this.requestCode, mContext, dialogTitle);
					}
				});
				return;
			}
		}
		permissionSuccess(requestCode);
	}

	/** Hook with an empty default. */
	public void permissionSuccess(int requestCode) {
	}

	/** Hook with an empty default. */
	public void permissionFail(int requestCode) {
	}

	/** Opens this package's app details page in system settings. */
	protected void openAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
		startActivity(intent);
	}
}
