/*
 * Passes each received broadcast to the registered listener without reading the intent or the
 * context.
 */
package com.p244860950.yqz.circleoffriends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyRefreshDataBroadCastReceiver extends BroadcastReceiver {
    OnRefreshDataReceiveLinstener refreshDataListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener must be set before registration, since it is invoked without a null check.
        refreshDataListener.onReceive();
    }

    public interface OnRefreshDataReceiveLinstener {
        void onReceive();
    }

    public void setOnRefreshDataReceiveLinstener(OnRefreshDataReceiveLinstener linstener) {
        refreshDataListener = linstener;
    }
}
