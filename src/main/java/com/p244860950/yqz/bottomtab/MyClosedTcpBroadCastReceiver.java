/*
 * Turns a broadcast into a callback carrying the int extra closed_tcp. A missing extra reads as 1,
 * so a listener that acts only on 0 ignores such broadcasts. Set the listener before registering.
 */
package com.p244860950.yqz.bottomtab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyClosedTcpBroadCastReceiver extends BroadcastReceiver {

    OnClosedTcpReceiveLinstener listener;

    public interface OnClosedTcpReceiveLinstener {
        void onReceive(int status);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        int status = intent.getIntExtra("closed_tcp",1);
        listener.onReceive(status);
    }

    public void setOnSkipCircleReceiveLinstener(OnClosedTcpReceiveLinstener listener){
        this.listener = listener;
    }

}
