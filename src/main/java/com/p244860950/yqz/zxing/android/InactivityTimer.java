/*
 * Keeps one delayed finish pending on the main thread, restarted by each call to onActivity.
 */
package com.p244860950.yqz.zxing.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Closes the scanning screen after five minutes without a scan while it is in front. */
final class InactivityTimer {

    /**
     * 5 × 60 × 1000 = 300,000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish;

    InactivityTimer(final Activity activity) {
        finish = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        // The countdown starts as soon as the timer is made.
        onActivity();
    }

    void onActivity() {
        // Removing first keeps only one finish pending, so every call restarts the full five
        // minutes.
        handler.removeCallbacks(finish);
        handler.postDelayed(finish, INACTIVITY_DELAY_MS);
    }

    void onResume() {
        onActivity();
    }

    void onPause() {
        // Paused time never counts, and onResume starts a fresh five minutes.
        handler.removeCallbacks(finish);
    }

    void shutdown() {
        handler.removeCallbacks(finish);
    }
}
