/*
 * Relays the jhtime, jhseconds and ishavestunum extras of each received broadcast to the listener
 * set through setOnAutoReceiveLinstener.
 */
package com.p244860950.yqz.subjectlogic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyAutoBroadCastReceiver extends BroadcastReceiver {
	OnAutoReceiveLinstener autoReceiveListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		String jhtime = intent.getStringExtra("jhtime");
		// Missing int extras read as 0 and a missing jhtime reads as null. The listener is called
		// directly, so it must be set before any broadcast arrives.
		int jhseconds = intent.getIntExtra("jhseconds", 0);
		int ishavestunum = intent.getIntExtra("ishavestunum", 0);
		autoReceiveListener.onReceive(jhtime, jhseconds,ishavestunum);
	}

	public void setOnAutoReceiveLinstener(OnAutoReceiveLinstener listener) {
		this.autoReceiveListener = listener;
	}

	/**
	 * 自动广播接收接口
	 */
	public interface OnAutoReceiveLinstener {
		public void onReceive(String jhtime,int jhseconds ,int ishavestunum);
	}

}
