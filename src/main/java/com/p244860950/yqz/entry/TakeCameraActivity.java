/*
 * Hosts a camera view that takes a still photo, saves it under the app's image folder on external
 * storage and passes the saved path on in an Intent. initView wires the camera view, its error,
 * capture and button listeners, and reads the "incircle" extra. initData then reads the "pos"
 * extra into position and sets the hint shown over the preview. The capture callback reads
 * position when a photo is taken, so the value set in initData decides whether the image is
 * reworked and which screen the Intent names. onResume and onPause forward the activity lifecycle
 * to the camera view.
 */
package com.p244860950.yqz.entry;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.p244860950.camera.JCameraView;
import com.p244860950.camera.listener.ClickListener;
import com.p244860950.camera.listener.ErrorListener;
import com.p244860950.camera.listener.JCameraListener;
import com.p244860950.camera.util.FileUtil;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.circleoffriends.PublishingCirclesActivity;

import java.io.File;

/**
 * 摄像头
 */
public class TakeCameraActivity extends BaseActivity {
    /**
     * Camera widget assigned in initView; initData, onResume and onPause all use it, so they
     * depend on initView having run first.
     */
    private JCameraView mJCameraView;
    /**
     * Shot slot from the "pos" extra, default 0. Value 16 means a photo for a circle post: it is
     * saved unchanged and the example overlay is hidden. Values 1 to 15 set a label and sometimes
     * an example image; other values leave the hint as the layout has it.
     */
    private int position = 0;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_circle_camera);
        //初始化控件
        mJCameraView = findViewById(R.id.cameraview);
//设置只能录像或只能录制视频，或者两者都可以
        mJCameraView.setFeatures(257);
        mJCameraView.setTip(getString(R.string.touch_your_photo));
        mJCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                //错误监听
                Log.i("CJT", "open camera error");
            }

            @Override
            public void AudioPermissionError() {
                Log.i("CJT", "AudioPermissionError");
            }
        });
        // Read once here and captured by the capture listener. It only matters when position is
        // 16: 1 opens the publishing screen directly, and 0 returns the path to the caller as the
        // result.
        final int inCircle = this.getIntent().getIntExtra("incircle", 0);
        //JCameraView监听
        mJCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                //获取图片bitmap
                if (FileUtil.isExternalStorageWritable()) {
                    // Builds <external storage>/<app_name_en>/img and creates it if absent; this
                    // is the same relative folder passed to saveBitmap below. If storage is not
                    // writable, nothing is saved and the activity stays open.
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + File.separator + getString(R.string.app_name_en) + "/img";
                    File dirFile = new File(path);
                    if (!dirFile.exists()) {    // 测试此目录是否存在
                        dirFile.mkdirs();
                    }
                    String pathname = "";
                    // Circle-post shot: the bitmap is saved without the 960 by 720 step used for
                    // the other slots.
                    if (position == 16) {
                        pathname = FileUtil.saveBitmap(getString(R.string.app_name_en) + "/img", bitmap);
                        Intent intent = new Intent(TakeCameraActivity.this, PublishingCirclesActivity.class);
                        intent.putExtra("path", pathname);
                        // With inCircle 1 the Intent starts the next screen itself; with 0 the
                        // same Intent is only handed back through setResult, and the caller
                        // decides what to do with "path".
                        if (inCircle == 1) {
                            startActivity(intent);
                        } else if (inCircle == 0) {
                            setResult(RESULT_OK, intent);
                        }
                    } else {
                        // For slots other than 16, the bitmap goes through Utils.ImageCropWH with
                        // 960 and 720 before saving. The returned Intent names
                        // PhotoSampleActivity, but only its "path" extra carries data back to the
                        // caller.
                        bitmap = Utils.ImageCropWH(960, 720, bitmap);
                        pathname = FileUtil.saveBitmap(getString(R.string.app_name_en) + "/img", bitmap);
                        Intent intent = new Intent(TakeCameraActivity.this, PhotoSampleActivity.class);
                        intent.putExtra("path", pathname);
                        setResult(RESULT_OK, intent);
                    }
                    // Runs after either branch, so the camera screen closes as soon as the result
                    // is set or the next screen is started.
                    finish();
                }
            }

            // Video recording only shows the path in a toast; nothing is saved or returned to the
            // caller.
            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                //获取视频路径
                Toast.makeText(TakeCameraActivity.this, "获取到视频路径:" + url, Toast.LENGTH_SHORT).show();
            }
        });
        //左边按钮点击事件
        mJCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // The left button closes the screen without calling setResult.
                finish();
            }
        });
        mJCameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
            }
        });
    }

    @Override
    protected void initData() throws Exception {
        position = getIntent().getIntExtra("pos", 0);
        // Slots 1 to 4 and 15 set both a label and an example background, with slot 4 reusing the
        // example for slot 2. Slots 5 to 14 change only the label text.
        if (position == 1) {
            mJCameraView.image_tip.setText("左前45°");
            mJCameraView.image_tip.setBackgroundResource(R.mipmap.photograph_example_1);
        } else if (position == 2) {
            mJCameraView.image_tip.setText("正前");
            mJCameraView.image_tip.setBackgroundResource(R.mipmap.photograph_example_2);
        } else if (position == 3) {
            mJCameraView.image_tip.setText("正侧");
            mJCameraView.image_tip.setBackgroundResource(R.mipmap.photograph_example_3);
        } else if (position == 4) {
            mJCameraView.image_tip.setText("正后");
            mJCameraView.image_tip.setBackgroundResource(R.mipmap.photograph_example_2);
        } else if (position == 5) {
            mJCameraView.image_tip.setText("车灯");
        } else if (position == 6) {
            mJCameraView.image_tip.setText("后灯");
        } else if (position == 7) {
            mJCameraView.image_tip.setText("轮胎");
        } else if (position == 8) {
            mJCameraView.image_tip.setText("车门");
        } else if (position == 9) {
            mJCameraView.image_tip.setText("前排");
        } else if (position == 10) {
            mJCameraView.image_tip.setText("中控");
        } else if (position == 11) {
            mJCameraView.image_tip.setText("后排");
        } else if (position == 12) {
            mJCameraView.image_tip.setText("仪表盘");
        } else if (position == 13) {
            mJCameraView.image_tip.setText("发动机");
        } else if (position == 14) {
            mJCameraView.image_tip.setText("变速杆");
        } else if (position == 15) {
            mJCameraView.image_tip.setText("后备箱");
            mJCameraView.image_tip.setBackgroundResource(R.mipmap.photograph_example_4);
        } else if (position == 16) {
            // Hides the car outline for circle posts, which do not follow a vehicle shot list.
            mJCameraView.car_pic_bg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //全屏显示
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and up, sticky immersive mode hides the status and navigation bars, and
            // the layout still extends under them. Older versions only get the fullscreen flag,
            // which hides the status bar.
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called after super so the camera view resumes only once the activity itself has resumed.
        mJCameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the camera view each time the activity leaves the foreground.
        mJCameraView.onPause();
    }
}
