/*
 * Turns a broadcast into a callback carrying the boolean extra jhisshow, which reads as false when
 * absent. The listener is called without a check, so it must be set before any broadcast arrives.
 */
package com.p244860950.yqz.bottomtab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBottomStatusBroadCastReceiver extends BroadcastReceiver {

    OnBottomStatusReceiveLinstener listener;

    public interface OnBottomStatusReceiveLinstener {
        void onReceive(boolean isShow);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isShow = intent.getBooleanExtra("jhisshow",false);
        listener.onReceive(isShow);
    }

    public void setOnBottomStatusReceiveLinstener(OnBottomStatusReceiveLinstener listener){
        this.listener = listener;
    }

}
