package com.p244860950.myapp.application;

/**
 * Base of the app's screens. It is BaseWelcomeActivity (activity list, initView then initData,
 * toasts, permission flow, server notice) under the names the screens call.
 */
public abstract class BaseActivity extends BaseWelcomeActivity {

	/** Asks the server for the notice of page enid and shows it. */
	protected void requestNotice(int enid) {
		checkNotice(enid);
	}

	/** Opens the system settings page where this app's permissions are granted. */
	protected void openPermissionSettings() {
		openAppSettings();
	}
}
