/*
 * Forwards the pause flag of each received broadcast to the listener set through
 * setOnIsPauseReceiveLinstener.
 */
package com.p244860950.yqz.subjectlogic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyIsPauseBroadCastReceiver extends BroadcastReceiver {
	OnIsPauseReceiveLinstener isPauseListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The "pause" extra reads as false when it is absent. The listener is called directly, so
		// it must be set first.
		boolean isPause = intent.getBooleanExtra("pause", false);
		isPauseListener.onReceive(isPause);
	}

	public void setOnIsPauseReceiveLinstener(OnIsPauseReceiveLinstener listener) {
		this.isPauseListener = listener;
	}
	/**
	 * 暂停广播接收接口
	 */
	public interface OnIsPauseReceiveLinstener {
		public void onReceive(boolean isPause);
	}

}
