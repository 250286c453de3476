package com.p244860950.yqz.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the "cybenor_type" extra, 0 when absent, to the listener. The listener must be set
 * before any broadcast arrives.
 */
public class MyRefrushCybeNorBroadCastReceiver extends BroadcastReceiver {
    OnRefrushCybeNorReceiveLinstener listener;
    @Override
    public void onReceive(Context context, Intent intent) {
        int cybenor_type = intent.getIntExtra("cybenor_type",0);
        listener.onReceive(cybenor_type);
    }
    public void setOnRefrushCybeNorReceiveLinstener(OnRefrushCybeNorReceiveLinstener listener){
        this.listener = listener;
    }
    public interface OnRefrushCybeNorReceiveLinstener{
        void onReceive(int cybenor_type);
    }
}
