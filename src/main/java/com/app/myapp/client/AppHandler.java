/*
 * Hands a request result to the caller's callback on the Looper thread where the handler was
 * built, while pool threads post results to it. Messages with a null obj are dropped.
 */
package com.app.myapp.client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.p244860950.myapp.utils.DataObject;

public class AppHandler extends Handler {

    private AppCallback callback;
    private Context context;
    private DataObject result;

    public AppHandler(Context context, AppCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if (msg.obj == null) {
                return;
            }
            result = (DataObject) msg.obj;

            if (callback != null) {
                callback.callBack(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
