/*
 * Plays a video from the "url" intent extra in landscape and shows vs_huanchong while playback
 * appears stalled. initVideo starts the VideoView and a single background task. Every 500 ms that
 * task compares the current position with the previous sample in old_duration and posts 4609 to
 * show the view or 4610 to hide it, and messageHandler applies the change on the main thread.
 * onResume resumes playback only on Wi-Fi and otherwise pauses and shows a blocking dialog.
 * onDestroy clears canRun so the polling loop ends.
 */
package com.p244860950.yqz.subjectlogic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoActivity extends AppCompatActivity {

    /**
     * Stays empty until onCreate reads the extra; an absent or empty value makes onCreate finish
     * without starting playback.
     */
    private String thisUri = "";
    private VideoView vs_VideoView;
    private TextView vs_huanchong;
    /**
     * Single-thread pool that runs only the position-polling loop started in initVideo.
     */
    private ExecutorService scheduledThreadPool = Executors.newFixedThreadPool(1);
    /**
     * Loop flag for the polling task; once onDestroy sets it false, the loop exits at its next
     * check after the current sleep.
     */
    private boolean canRun = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with IApp here and removed again in onDestroy.
        IApp.getInstance().addActivity(VideoActivity.this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // requestWindowFeature has to come before setContentView below, or the window rejects the
        // feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the version check.
        if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.video_activity);
        thisUri = getIntent().getStringExtra("url");
        vs_VideoView = (VideoView) findViewById(R.id.vs_VideoView);
        vs_huanchong = (TextView) findViewById(R.id.vs_huanchong);
        ((TextView) findViewById(R.id.vs_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoActivity.this.finish();
            }
        });
        if(thisUri == null || "".equals(thisUri)){
            finish();
        }else{
            initVideo();
        }
    }

    public void initVideo() {
        Uri uri = Uri.parse(thisUri);
        // set video URI
        vs_VideoView.setVideoURI(uri);
        // set up video controller
        vs_VideoView.setMediaController(new MediaController(this));
        // request focus for the video view
        vs_VideoView.requestFocus();
        // start playback
        vs_VideoView.start();

        // Reset before the poller starts, so the first sample compares against 0; at position 0
        // the first check reports a stall and shows the hint.
        old_duration = 0;

        // show the buffering hint while the playback position does not advance
        scheduledThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                while (canRun) {
                    int currentPosition = vs_VideoView.getCurrentPosition();
                    // Equal samples 500 ms apart mean no progress: 12000 then 12000 shows the
                    // hint, while 12000 then 12480 hides it. A paused video also keeps showing the
                    // hint, since its position stays the same.
                    if (old_duration == currentPosition)
                        messageHandler.sendEmptyMessage(4609);
                    else
                        messageHandler.sendEmptyMessage(4610);
                    old_duration = currentPosition;
                    SystemClock.sleep(500);
                }
            }
        });
    }

    private int old_duration;

    /**
     * Created as a field on the main thread, so it handles the poller's messages there and changes
     * view visibility on that thread.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4609:
                    vs_huanchong.setVisibility(View.VISIBLE);
                    break;
                case 4610:
                    vs_huanchong.setVisibility(View.GONE);
                    break;
            }
        }

        ;
    };

    protected void onResume() {
        // Each resume re-checks the network; without Wi-Fi, playback is paused before the dialog
        // appears.
        if (Utils.isWifi(this))
            vs_VideoView.start();
        else {
            vs_VideoView.pause();
            showNoWiFiDialog(this);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        IApp.getInstance().removeActivity(VideoActivity.this);
        vs_VideoView.pause();
        // canRun is cleared before shutdown because shutdown alone does not stop a task that is
        // already running; the loop must end by itself.
        canRun = false;
        scheduledThreadPool.shutdown();
        super.onDestroy();
    }

    private void showNoWiFiDialog(Context context){
        AlertDialog mAlertDialog = new AlertDialog.Builder(context).create();
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        // The content view is set on the dialog window after show(), and the transparent
        // background removes the default dialog frame behind the custom layout.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(R.layout.show_no_wifi_dialog);
        // Not cancelable, so the only way out is nf_ok, which dismisses the dialog and finishes
        // the activity.
        mAlertDialog.setCancelable(false);
        mAlertDialog.getWindow().findViewById(R.id.nf_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertDialog.dismiss();
                finish();
            }
        });
    }


}
