package com.p244860950.myapp.application;

import android.content.Intent;

import com.p244860950.myapp.socket.SocketManager;
import com.p244860950.yqz.bean.CoachLoginOrLogoutCallBackBody;
import com.p244860950.yqz.bean.StudentLoginOrLogoutCallBackBody;
import com.p244860950.yqz.listener.NetAckListener;

/**
 * Base of the app's screens. It is BaseWelcomeActivity (activity list, initView then initData,
 * toasts, permission flow, server notice) under the names the screens call, with the link to the
 * training platform that every screen shares.
 */
public abstract class BaseActivity extends BaseWelcomeActivity {

	/** The link to the training platform; screens that stop it set it to null. */
	public static SocketManager socketManager;

	/** Asks the server for the notice of page enid and shows it. */
	protected void requestNotice(int enid) {
		checkNotice(enid);
	}

	/** Opens the system settings page where this app's permissions are granted. */
	protected void openPermissionSettings() {
		openAppSettings();
	}

	/** Opens the link to the training platform (once) and hands its answers on to the screens. */
	public void connectSocket() {
		socketManager = SocketManager.getInstance(getApplicationContext());
		socketManager.registerNetAckListenerListener(PLATFORM_ANSWERS);
	}

	/**
	 * The platform's answers as the broadcasts the screens listen for, with byte extras result and
	 * state (1 signed in, 2 signed out) and int km: a coach's sign-in/out goes to login.action or
	 * logout.action; a student's, on a coach's phone, to coachupdatestuinfo.action; while the
	 * student studies subject 1 or 4 in the app, to studentloginorlogout.action and
	 * student_getpic_logout.action; on a training car, to login.action or logout.action.
	 */
	private static final NetAckListener PLATFORM_ANSWERS = new NetAckListener() {
		@Override
		public void onCoachLoginOrLogoutAck(CoachLoginOrLogoutCallBackBody body) {
			answer(body.getState() == 1 ? "login.action" : "logout.action", body.getResult(), body.getState());
		}

		@Override
		public void onStudentLoginOrLogoutAck(StudentLoginOrLogoutCallBackBody body) {
			int km = IApp.getIntValue("yunautoUSP", "studykm", 0);
			if (IApp.getIntValue("yunautoUSP", "iscoach", 0) != 0) {
				answer("coachupdatestuinfo.action", body.getResult(), body.getState());
			} else if (km == 1 || km == 4) {
				answer("studentloginorlogout.action", body.getResult(), body.getState());
				answer("student_getpic_logout.action", body.getResult(), body.getState());
			} else {
				answer(body.getState() == 1 ? "login.action" : "logout.action", body.getResult(), body.getState());
			}
		}

		@Override
		public void onSendHttpMsgAck(int msgId, int isSuccess) {
			answer("sendhttpmsg.action", (byte) isSuccess, (byte) 0);
			answer("student_http_login.action", (byte) isSuccess, (byte) 0);
		}
	};

	private static void answer(String action, byte result, byte state) {
		Intent intent = new Intent(action);
		intent.putExtra("result", result);
		intent.putExtra("state", state);
		intent.putExtra("km", IApp.getIntValue("yunautoUSP", "studykm", 0));
		IApp.getInstance().sendBroadcast(intent);
	}
}
