/*
 * Hands the data of a received broadcast to one registered listener: the int extra result, which
 * reads as 0 when absent, and the string extra isstudymsg, which reads as null when absent.
 */
package com.p244860950.yqz.subjectlogic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyWarmTipsBroadCastReceiver extends BroadcastReceiver {
    /**
     * 在onReceive方法中处理接收到的广播，把结果交给回调
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        int result = intent.getIntExtra("result", 0);
        String isstudymsg = intent.getStringExtra("isstudymsg");

        // The listener is called with no null check, so the setter must run before any broadcast
        // arrives.
        warmTipsListener.onReceive(result,isstudymsg);

    }
    /**
     * 接口回调传值
     */
    OnWarmTipsReceiveLinstener warmTipsListener;

    public void setOnWarmTipsReceiveLinstener(OnWarmTipsReceiveLinstener listener){
        this.warmTipsListener = listener;
    }
    public interface OnWarmTipsReceiveLinstener{
        void onReceive(int result,String isstudymsg);

    }


}
