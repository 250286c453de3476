/*
 * Either callback finishes the activity it was given.
 */
package com.p244860950.yqz.zxing.android;

import android.app.Activity;
import android.content.DialogInterface;

/** Closes the screen when its dialog is confirmed or cancelled. */
final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private final Activity activityToFinish;

    FinishListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activityToFinish.finish();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Any button, whatever its index, closes the screen.
        activityToFinish.finish();
    }
}
