/*
 * Turns every matching broadcast into a no-argument callback. No extras are read, so only the
 * intent filter used at registration decides what triggers it. Set the listener first.
 */
package com.p244860950.yqz.bottomtab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MySkipZanBroadCastReceiver extends BroadcastReceiver {

    OnSkipZanReceiveLinstener listener;

    public interface OnSkipZanReceiveLinstener {
        void onReceive();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onReceive();
    }

    public void setOnSkipZanReceiveLinstener(OnSkipZanReceiveLinstener listener){
        this.listener = listener;
    }

}
