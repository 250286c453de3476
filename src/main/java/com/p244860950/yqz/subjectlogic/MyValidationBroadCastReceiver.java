/*
 * Passes a broadcast's validationtimefail boolean, false when absent, to the listener set through
 * setMyValidationBroadCastReceiver.
 */
package com.p244860950.yqz.subjectlogic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyValidationBroadCastReceiver extends BroadcastReceiver {
    OnMyValidationBroadCastReceiver validationListener = null;
    public interface OnMyValidationBroadCastReceiver {
        void onReceive(boolean validationTimeFail);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean validationTimeFail = intent.getBooleanExtra("validationtimefail", false);
        // The listener is called unguarded, so it must be set before the receiver gets a
        // broadcast.
        validationListener.onReceive(validationTimeFail);
    }

    public void setMyValidationBroadCastReceiver(OnMyValidationBroadCastReceiver listener) {
        validationListener = listener;
    }
}
