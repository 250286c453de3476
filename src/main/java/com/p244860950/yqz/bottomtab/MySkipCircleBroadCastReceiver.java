/*
 * Turns a broadcast into a callback with the int extra jpush_type and the string extra content. A
 * missing type reads as 1, and a missing content arrives as null. The listener is called
 * unchecked, so it must be set before delivery.
 */
package com.p244860950.yqz.bottomtab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MySkipCircleBroadCastReceiver extends BroadcastReceiver {

    OnSkipCircleReceiveLinstener listener;

    public interface OnSkipCircleReceiveLinstener {
        void onReceive(int jpushType, String content);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        int jpushType = intent.getIntExtra("jpush_type",1);
        String content = intent.getStringExtra("content");
        listener.onReceive(jpushType, content);
    }

    public void setOnSkipCircleReceiveLinstener(OnSkipCircleReceiveLinstener listener){
        this.listener = listener;
    }

}
