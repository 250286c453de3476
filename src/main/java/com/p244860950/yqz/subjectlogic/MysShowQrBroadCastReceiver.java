/*
 * Passes the boolean extra isshow of each received broadcast to the one listener set through the
 * setter, with false when the extra is absent.
 */
package com.p244860950.yqz.subjectlogic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MysShowQrBroadCastReceiver extends BroadcastReceiver {
    /**
     * 在onReceive方法中处理接收到的广播，把结果交给回调
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isshow = intent.getBooleanExtra("isshow", false);
        // No null check here, so the listener must be set before a broadcast arrives.
        showQrListener.onReceive(isshow);

    }
    /**
     * 接口回调传值
     */
    OnShowQrReceiveLinstener showQrListener;

    public void setOnShowQrReceiveLinstener(OnShowQrReceiveLinstener listener){
        this.showQrListener = listener;
    }
    public interface OnShowQrReceiveLinstener{
        void onReceive(boolean isshow);

    }
}
