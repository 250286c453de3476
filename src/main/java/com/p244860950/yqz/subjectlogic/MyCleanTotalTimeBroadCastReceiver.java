/*
 * Passes the iscleantime flag of each received broadcast to the listener set through
 * setOnCleanTotalTimeReceiveLinstener.
 */
package com.p244860950.yqz.subjectlogic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyCleanTotalTimeBroadCastReceiver extends BroadcastReceiver {
	MyCleanTotalTimeReceiveLinstener cleanTotalTimeListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		// An absent extra reads as false. The listener is called directly, so it has to be set
		// before any broadcast reaches onReceive.
		boolean iscleantime = intent.getBooleanExtra("iscleantime", false);
		cleanTotalTimeListener.onReceive(iscleantime);
	}

	public void setOnCleanTotalTimeReceiveLinstener(
			MyCleanTotalTimeReceiveLinstener listener) {
		this.cleanTotalTimeListener = listener;
	}
	/**
	 * 总时长清零广播接收接口
	 */
	public interface MyCleanTotalTimeReceiveLinstener {
		public void onReceive(boolean iscleantime);
	}

}
