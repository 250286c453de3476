/*
 * Receives photo-request broadcasts and passes the two time values and the first-photo flag from
 * the intent to one registered listener.
 */
package com.p244860950.yqz.subjectlogic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MySkipCameraBroadCastReceiver extends BroadcastReceiver {
    MySkipCameraReceiveLinstener  listener;
    @Override
    public void onReceive(Context context, Intent intent) {
        int kmtime =   intent.getIntExtra("kmtime",0);
        int totaltime =   intent.getIntExtra("totaltime",0);
        boolean ispicfirst =   intent.getBooleanExtra("ispicfirst",false);
        // A listener must be set before any broadcast arrives; missing extras come through as 0 or
        // false.
        listener.onReceive(kmtime,totaltime,ispicfirst);
    }
public  interface MySkipCameraReceiveLinstener{
        void onReceive(int kmtime,int totaltime,boolean ispicfirst);
}

    public void setOnSkipCameraReceiveLinstener(MySkipCameraReceiveLinstener listener){
        this.listener  = listener;
    }
}
