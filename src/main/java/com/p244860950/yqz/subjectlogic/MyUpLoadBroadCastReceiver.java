/*
 * Passes a broadcast's jhlasttime and jhlasttotaltime integers, each 0 when absent, to the
 * listener set through setOnUpLoadReceiveLinstener.
 */
package com.p244860950.yqz.subjectlogic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyUpLoadBroadCastReceiver extends BroadcastReceiver {
        OnUpLoadReceiveLinstener uploadListener=null;
        public interface OnUpLoadReceiveLinstener{
            void onReceive(int time, int total);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            int jhlasttime = intent.getIntExtra("jhlasttime", 0); // 时间
            int jhlasttotaltime = intent.getIntExtra("jhlasttotaltime", 0); // 总时间
            // The listener is called without a check, so it must be set before any broadcast
            // arrives.
            uploadListener.onReceive(jhlasttime, jhlasttotaltime);
        }
        public void setOnUpLoadReceiveLinstener(OnUpLoadReceiveLinstener listener){
            uploadListener=listener;
        }
}
