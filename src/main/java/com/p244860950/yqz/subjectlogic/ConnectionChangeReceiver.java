/*
 * Turns connectivity broadcasts into a yes/no callback. On each broadcast it checks the mobile and
 * Wi-Fi NetworkInfo and passes true if either one is connected, otherwise false. onReceive calls
 * the listener directly, so setOnConnectionChangeListener must be called before broadcasts arrive.
 */
package com.p244860950.yqz.subjectlogic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    OnConnectionChangeListener connectionChangeListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo internet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null NetworkInfo for a network type counts as not connected.
        if ((gprs != null && gprs.isConnected()) || (internet != null && internet.isConnected())) {
            //联网
            connectionChangeListener.onReceive(true);
        } else {
            //没网
            connectionChangeListener.onReceive(false);
        }

    }

    public void setOnConnectionChangeListener(OnConnectionChangeListener onConnectionChangeListener) {
        this.connectionChangeListener = onConnectionChangeListener;
    }

    public interface OnConnectionChangeListener {
        void onReceive(boolean isConnection);
    }
}
