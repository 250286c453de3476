/*
 * Forwards every broadcast it receives to the listener set by setOnHiddenViewReceiveLinstener,
 * ignoring the intent's contents.
 */
package com.p244860950.yqz.circleoffriends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到广播时通知隐藏视图
 */

public class MyHiddenViewBroadCastReceiver extends BroadcastReceiver {

    OnHiddenViewReceiveLinstener hiddenViewListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called without a null check, so the listener must be set before a broadcast arrives.
        hiddenViewListener.onReceive();
    }

    public interface OnHiddenViewReceiveLinstener {
        void onReceive();
    }

    public void setOnHiddenViewReceiveLinstener(OnHiddenViewReceiveLinstener linstener) {
        hiddenViewListener = linstener;
    }

}
