/*
 * Receives a broadcast carrying an unread-message count and a visibility flag, read from intent
 * extras with defaults of 0 and false. It forwards both values to a single registered listener,
 * which must be set before any broadcast arrives.
 */
package com.p244860950.im.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyMessageCountBroadCastReceiver extends BroadcastReceiver {

    public interface OnMessageCountReceiveLinstener {
        void onReceive(int mesageCount, boolean messageIsShow);
    }

    OnMessageCountReceiveLinstener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        int mesageCount = intent.getIntExtra("mesageCount", 0);
        boolean messageIsShow = intent.getBooleanExtra("messageIsShow", false);
        listener.onReceive(mesageCount, messageIsShow);
    }

    public void setOnMessageCountReceiveLinstener(OnMessageCountReceiveLinstener listener) {
        this.listener = listener;
    }

}
