/*
 * Runs a front-camera photo check: it shows a live preview, captures one frame on a button press,
 * turns it into a 240×240 JPEG in Base64 and sends it with a launch timestamp to the
 * "checkstuImgHt" request, then acts on the reply. Control runs from onStart through a 300 ms
 * background delay to the handler, which checks the camera and calls initCamera; that attaches the
 * surface callback that opens the camera. A click goes to takePic, then mPicture, then saveStudy.
 * Screen-off, an incoming or active call, or going to the background closes the camera and
 * finishes this screen and related quiz or scanner screens.
 */
package com.p244860950.yqz.subjectlogic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.CrashHandlers;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.myapp.view.CameraProvider;
import com.p244860950.yqz.R;
import com.p244860950.yqz.zxing.android.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetPicLocationActivity extends BaseActivity{
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	/**
	 * One worker thread whose only job here is to sleep 300 ms off the UI thread before the camera
	 * start-up message is posted; it is shut down in onDestroy.
	 */
	private final ExecutorService scheduledThreadPool=Executors.newFixedThreadPool(1);
	private Callback surfaceCallback;
	private Camera camera;
	private Dialog wait;
	private View daojishi_tv;
	private Button gp_getpic;
	private ImageView gp_pic;
	/**
	 * These fixed 640×480 values only supply the 4:3 ratio that setSurfaceSize uses to size the
	 * preview; they are not passed to the camera.
	 */
	private final int Preview_Picture_Width=640;
	private final int Preview_Picture_Height=480;
	/**
	 * Set in the picture callback just before saveStudy reads it, so each upload carries the most
	 * recent capture.
	 */
	private String imgBase64;
	/**
	 * Epoch milliseconds taken once in initView, so every upload from this screen instance sends
	 * the same value.
	 */
	private String localtime;

	@Override
	public void initData() throws Exception {
	}

	@Override
	public void initView() throws Exception {
 		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
			Window w = getWindow(); 
			w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.get_pic_activity);

		CrashHandlers.getInstance().init(this);
		gp_getpic=(Button) findViewById(R.id.gp_getpic);
		daojishi_tv=findViewById(R.id.daojishi_tv);
		daojishi_tv.setVisibility(View.INVISIBLE);
		// The listener stays registered until onDestroy switches it to LISTEN_NONE.
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		localtime= String.valueOf(new Date().getTime());

		// The receiver is created here and registered by begin; onStop unregisters it and onStart
		// registers it again only while mScreenRegistered is false.
		mScreenReceiver = new ScreenBroadcastReceiver();
		begin(mScreenStateListener);
	}


	@Override
	protected void onResume() {
		super.onResume();
		//保持屏幕常亮
		GetPicLocationActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}
	@Override
	protected void onPause() {
		super.onPause();
		//取消屏幕常亮
		GetPicLocationActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Releasing the camera here also clears surfaceHolder, which is why the camera start-up
		// path in onStart re-fetches the holder through initCamera.
		closeCamera();
	}
	@Override
	protected void onDestroy() {
		closeCamera();
		scheduledThreadPool.shutdown();
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		if (wait!=null && wait.isShowing()) {
			wait.dismiss();
			wait=null;
		}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on both down and up events, so the user cannot leave by the back key
		// and must go through a server reply or a dialog.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			if(event.getAction() ==KeyEvent.ACTION_DOWN){
				event.getRepeatCount();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onStart() {
		super.onStart();
		if (mScreenReceiver != null && !mScreenRegistered) {
			registerListener();
		}
		// Each start posts the camera start-up again after a 300 ms pause, so the camera is
		// reopened after every pause or stop.
		scheduledThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				SystemClock.sleep(300);
				mhandler.sendEmptyMessage(26248);
			}
		});
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Only when the whole app has gone to the background are scanner screens and this screen
		// finished; a plain stop just releases the camera and receiver.
		if(!IApp.getInstance().isForeground){
			Log.d("yunauto", ">>>>>>>>>>>>>>>>>>>切到后台 activity process");
			for (int i = 0; i < IApp.getInstance().activityList.size(); i++) {
				Activity obj =  IApp.getInstance().activityList.get(i);
				if(obj!=null && (obj.getClass() == CaptureActivity.class)){
					obj.finish();
					// Removing shifts later entries down one place, so i-- makes the next pass
					// look at the same index again. For example, in [A, Capture, B], removing
					// index 1 moves B to index 1, which is then checked instead of skipped.
					IApp.getInstance().activityList.remove(obj);
					i--;

				}
			}

			finish();
		}
		// The screen receiver registered in initView or onStart is released here.
		closeCamera();
		unregisterListener();
	}

//=====================================Handler================================================
	private final Handler mhandler=new Handler(){
		public void handleMessage(Message msg) {
			// Only the code sent by onStart's delayed task is handled. A missing front camera and
			// a front camera that cannot be used lead to different error texts.
			if(msg.what==26248){
				if(CameraProvider.hasFrontFacingCamera()){
					if(CameraProvider.isCameraCanUseFRONT()){
						initCamera();
					}else{
						errorDialog(GetPicLocationActivity.this,getString(R.string.gp_error)+"你可能没有给予摄像头权限，"+getString(R.string.gp_tip2));
					}
				}else{
					errorDialog(GetPicLocationActivity.this,getString(R.string.gp_error1)+"你可能没有给予摄像头权限，"+getString(R.string.gp_tip2));
				}
			}
		}
	};

	
	/**
	 * The holder and its callback are built again on each call because closeCamera sets both
	 * fields to null. Opening the camera waits for surfaceCreated, so the surface exists before
	 * setPreviewDisplay runs.
	 */
	private void initCamera(){
		gp_pic=(ImageView) findViewById(R.id.gp_pic);
		surfaceView=(SurfaceView) findViewById(R.id.gp_surface);
		surfaceHolder=surfaceView.getHolder();//获得SurfaceHolder
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceCallback=new Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder arg0) {
				openCamera();
			}
			@Override
			public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,int arg3) {}
			@Override
			public void surfaceDestroyed(SurfaceHolder arg0) {
				closeCamera();
			}
		};
		surfaceHolder.addCallback(surfaceCallback);

		setSurfaceSize();
		gp_getpic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button here stops a second takePicture call while the first
				// capture or upload is still running.
				gp_getpic.setClickable(false);
				wait= Utils.showWaitDialog(GetPicLocationActivity.this);
				wait.show();
				takePic();
			}
		});
	}
	private void setSurfaceSize(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
        // Gives a portrait 4:3 surface across the full screen width: the product width*640 is an
        // int and is divided by 480f. For example, a width of 1080 gives 691200 / 480 = 1440.
        int height = (int) (width * Preview_Picture_Width / (float) Preview_Picture_Height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.LEFT);
        surfaceView.setLayoutParams(params);
        // The image view gets the same params, so it overlays the preview exactly.
        gp_pic.setLayoutParams(params);
	}
	private void openCamera() {  
        // Returns at once if a camera is already held, so repeated surfaceCreated calls do not
        // open it twice.
        if (camera != null) {  
            return;  
        }  
        try { 
            // Opens camera id 1; on failure the state is reset and the preview simply stays empty.
            camera = Camera.open(1);
        } catch (Exception e) {  
            e.printStackTrace();
            closeCamera();
            return;
        }
        Camera.Parameters params = camera.getParameters();
        // The surface height is passed first and the width second. Together with the 90° display
        // rotation set below, this matches the camera's landscape frames to the portrait surface.
        Size PreviewSize = Utils.getOptimalPreviewSize(params.getSupportedPreviewSizes(),surfaceView.getHeight(),surfaceView.getWidth());
        params.setPreviewSize(PreviewSize.width,PreviewSize.height);
        params.setPictureFormat(ImageFormat.JPEG);
        Size mPictureSize= Utils.getOptimalPreviewSize(params.getSupportedPictureSizes(),surfaceView.getHeight(),surfaceView.getWidth());
        int Picture_Width=mPictureSize.width;
        int Picture_Height=mPictureSize.height;
        // Sets the JPEG quality through the raw parameter key, at 80.
        params.set("jpeg-quality", 80);
        params.setPictureSize(Picture_Width,Picture_Height);
        camera.setParameters(params);
        camera.setDisplayOrientation(90);
        try {  
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {  
            e.printStackTrace();
        }
    }
	/**
	 * Safe to call repeatedly from pause, stop, destroy, surface loss, calls, screen-off and
	 * dialogs, because each step checks for null first and sets its field to null.
	 */
	private void closeCamera() {  
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if(surfaceHolder!=null){
        	surfaceHolder=null;
        }
        if(surfaceCallback!=null){
        	surfaceCallback=null;
        }
    }
	
	private void takePic() {  
        try {  
            // The shutter and raw callbacks are null, so only the JPEG bytes reach mPicture. If
            // the camera was released, the exception path re-enables the button.
            camera.takePicture(null, null, mPicture);
        } catch(Exception e){  
        	e.printStackTrace();
        	wait.dismiss();
        	gp_getpic.setClickable(true);
        }  
    }
	
	private final PictureCallback mPicture = new PictureCallback() {  
		public void onPictureTaken(byte[] data, Camera camera) {
			Matrix matrix=new Matrix();
			// The cropped frame is rotated by 270 degrees before scaling, so the uploaded image is
			// upright in the portrait frame.
			matrix.postRotate(270);
		    try {  
		    	Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				Bitmap newbitmap1 = Utils.ImageCrop(bitmap);
				Bitmap newbitmap2 = Bitmap.createBitmap(newbitmap1, 0, 0, newbitmap1.getWidth(), newbitmap1.getHeight(), matrix, true);
		    	int with=240;
		    	int height=240;
		    	// Always produces a 240×240 image, so the crop step's output aspect is stretched
		    	// to a square if it is not one already.
		    	Bitmap newbitmap = Bitmap.createScaledBitmap(newbitmap2, with, height, true);
				// The initial buffer size is the uncompressed ARGB size, 240*240*4 = 230400 bytes,
				// so the stream rarely needs to grow.
				int bytes =newbitmap.getWidth()*newbitmap.getHeight()*4;
				ByteArrayOutputStream bao =new ByteArrayOutputStream(bytes);
				newbitmap.compress(Bitmap.CompressFormat.JPEG,100,bao);
				byte[] bytesy =bao.toByteArray();
				
				bao.flush();
				bao.close();
				
				// With Base64.DEFAULT, line breaks are inserted into the encoded string.
				imgBase64=Base64.encodeToString(bytesy,Base64.DEFAULT);
				//上传到服务器去比对照片
				saveStudy();
				// takePicture stops the preview, so it is restarted here to let the user take
				// another photo.
				camera.stopPreview();
				camera.startPreview();
				newbitmap.recycle();
				newbitmap2.recycle();
				newbitmap1.recycle();
				bitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
				wait.dismiss();
				gp_getpic.setClickable(true);
			}
		}
	};

//=====================saveStudy()======================================================================
	private void saveStudy(){
		try {
			DataObject params=new DataObject();
			HttpURLConnectionParam client= HttpURLConnectionParam.getInstance();
			params.put("imgstr", imgBase64);
			params.put("localtime",localtime);
			client.doRequest(GetPicLocationActivity.this, "CybeNor", "checkstuImgHt", params, new AppCallback() {
				@Override
				public void callBack(DataObject result) throws Exception {
					// The button stays disabled from the click until this reply arrives, an error
					// dialog is dismissed, or the capture or building the request fails.
					gp_getpic.setClickable(true);
					wait.dismiss();
					// Transport-level failures show a toast and return before the "isok" field is
					// read.
					int serverError = result.getInt("serverError");
					if (serverError == -10) {
						GetPicLocationActivity.this.showToast(R.string.net_error_5);
						return;
					} else if (serverError == -20) {
						GetPicLocationActivity.this.showToast(R.string.net_error_1);
						return;
					} else if (serverError == -30) {
						GetPicLocationActivity.this.showToast(R.string.net_error_2);
						return;
					}
					// isok -1 and any value other than -1, 0 or 1 give fixed toasts. 0 shows the
					// server message, and 1 goes on to the "flag" dispatch.
					int isOk = result.getInt("isok");
					if (isOk == -1) {
						GetPicLocationActivity.this.showToast(R.string.net_error_3);
						return;
					} else if (isOk == 0) {
						String msg = result.getString("msg");
						GetPicLocationActivity.this.showToast(msg);
					} else if (isOk == 1) {
						if (result.containsKey("flag")) {
							int flag = result.getInt("flag");
							// Only flag 1 counts as success: it returns RESULT_OK to the caller
							// and closes the screen.
							if (flag == 1) {
								GetPicLocationActivity.this.showToast(result.getString("msg"));
								Intent it3 = new Intent();
								GetPicLocationActivity.this.setResult(Activity.RESULT_OK, it3);
								GetPicLocationActivity.this.finish();

							}else if(flag==2){
								if (result.containsKey("msg")) {
									showToastLong(result.getString("msg"));
								} else {
									errorDialog(GetPicLocationActivity.this, "人脸对比失败或者活体识别失败");
								}
							}else if(flag==3){
								if (result.containsKey("msg")) {
									showToastLong(result.getString("msg"));
								} else {
									errorDialog(GetPicLocationActivity.this, "学员信息有误");
								}
							}else if (flag == 4) {
								if (result.containsKey("msg")) {
									showToastLong(result.getString("msg"));
								} else {
									errorDialog(GetPicLocationActivity.this, "人脸识别失败");
								}
							}else if (flag == 5){
								// flag 5: 不做提示
							} else if (flag == 7){
								if (result.containsKey("msg")) {
									showExitDialog(GetPicLocationActivity.this, result.getString("msg"));
								} else {
									showExitDialog(GetPicLocationActivity.this, "验签失败！");
								}
							}else if (flag == 8){
								if (result.containsKey("msg")) {
									showExitDialog(GetPicLocationActivity.this, result.getString("msg"));
								} else {
									showExitDialog(GetPicLocationActivity.this, "手机时间不准，请退出后核对系统时间！");
								}
							} else {

								// Any other flag shows the server's "msg" text.
								showToastLong(result.getString("msg"));
							}
						} else {
							// A reply with isok 1 but no "flag" key is treated as a server error.
							errorDialog(GetPicLocationActivity.this, GetPicLocationActivity.this.getString(R.string.serverErrorR1) + GetPicLocationActivity.this.getString(R.string.gp_tip2));
						}
					} else {
						GetPicLocationActivity.this.showToast(R.string.net_error_4);
						return;
					}
				}
			});
		} catch (Exception e) {
			gp_getpic.setClickable(true);
			wait.dismiss();
			e.printStackTrace();
		}
	}


	/**
	 * Shows a modal dialog with the fixed stipulation text. Tapping OK runs the listener before
	 * the dialog is cancelled, and outside taps or back cannot close it.
	 */
	public void showTipsDialog(final Context context,final OnTimeFullListener listener) {
		final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_time_up_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.content);
		tv.setText(R.string.stipulate);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		view.findViewById(R.id.ok_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSureBtn();
				dialog.cancel();
			}
		});
	}


	/**
	 * Shows a modal message whose only way out is OK. OK releases the camera, finishes every
	 * listed quiz or test screen and then this one.
	 */
	public void showExitDialog(final Context context, String thistext) {
		final Dialog dialog=new Dialog(context, R.style.Translucent_NoTitle);
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_time_up_layout, null);
		TextView tv=(TextView)view.findViewById(R.id.content);
		tv.setText(thistext);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		view.findViewById(R.id.ok_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GetPicLocationActivity.this.closeCamera();
				for (int i = 0; i < IApp.getInstance().activityList.size(); i++) {
					Activity obj = IApp.getInstance().activityList.get(i);
					if (obj != null && (obj.getClass() == ChaptersAnsweringQuestionActivity.class
							|| obj.getClass() == RandomPracticeActivity.class
							|| obj.getClass() == StudentTestActivity.class
					)) {
						obj.finish();
						IApp.getInstance().activityList.remove(obj);
						i--;
					}

				}
				dialog.dismiss();
				GetPicLocationActivity.this.finish();
			}
		});
	}
	//===============================拨打电话监听===============================================
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					GetPicLocationActivity.this.closeCamera();
					for (int i = 0; i < IApp.getInstance().activityList.size(); i++) {
						Activity obj = IApp.getInstance().activityList.get(i);
						if (obj != null && (obj.getClass() == ChaptersAnsweringQuestionActivity.class
								|| obj.getClass() == RandomPracticeActivity.class
								|| obj.getClass() == StudentTestActivity.class
						)) {
							obj.finish();
							IApp.getInstance().activityList.remove(obj);
							i--;
						}
					}
					GetPicLocationActivity.this.finish();
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					GetPicLocationActivity.this.closeCamera();
					for (int i = 0; i < IApp.getInstance().activityList.size(); i++) {
						Activity obj = IApp.getInstance().activityList.get(i);
						if (obj != null && (obj.getClass() == ChaptersAnsweringQuestionActivity.class
								|| obj.getClass() == RandomPracticeActivity.class
								|| obj.getClass() == StudentTestActivity.class
						)) {
							obj.finish();
							IApp.getInstance().activityList.remove(obj);
							i--;
						}
					}
					GetPicLocationActivity.this.finish();
					break;

			}
		}
	};

	interface OnTimeFullListener {
		void onSureBtn();
	}
	/**
	 * dialog
	 *
	 * @param mcontext
	 * @param tips
	 */
	private void errorDialog(Context mcontext, String tips) {

		final AlertDialog alertDialog = new AlertDialog.Builder(mcontext).create();
		alertDialog.show();
		final Window window = alertDialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// The layout and content are set after show(), on the dialog's window, with the width
		// fixed at 80% of the display width.
		window.setLayout((int) (0.8 * getWindowManager().getDefaultDisplay().getWidth()), ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.show_face_error_dialog);
		TextView fm_dia_log = (TextView) window.findViewById(R.id.fe_log);
		fm_dia_log.setText(tips);
		alertDialog.setCancelable(false);

		View canceDialog = alertDialog.getWindow().findViewById(R.id.fe_ok);
		canceDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Re-enables the capture button, which stayed disabled since the click that led to
				// this error.
				gp_getpic.setClickable(true);
			}
		});

	}
	/**
	 * From API 26 the service is started as a foreground service; older versions use startService.
	 */
	private void startMyService(Intent service) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(service);
		} else {
			startService(service);
		}
	}
//========================================================================
	private ScreenBroadcastReceiver mScreenReceiver;
	private ScreenStateListener mScreenStateListener;
	private boolean mScreenRegistered;
	/**
	 * Stores the listener, registers the screen receiver, then reports the current screen state at
	 * once through getScreenState.
	 */
	public void begin(ScreenStateListener listener) {
		mScreenStateListener = listener;
		registerListener();
		getScreenState();
	}
	/**
	 * screen状态广播接收者
	 */
	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		private String action = null;
		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
				// On screen-off the camera is released and this screen and the listed quiz screens
				// are finished before the listener hears about it.
				closeCamera();

				for (int i = 0; i < IApp.getInstance().activityList.size(); i++) {
					Activity obj = IApp.getInstance().activityList.get(i);
					if (obj != null && (obj.getClass() == ChaptersAnsweringQuestionActivity.class
							|| obj.getClass() == RandomPracticeActivity.class
							|| obj.getClass() == StudentTestActivity.class
					)) {
						obj.finish();
						IApp.getInstance().activityList.remove(obj);
						i--;
					}

				}


				GetPicLocationActivity.this.finish();

				if (GetPicLocationActivity.this.mScreenStateListener != null) {
					GetPicLocationActivity.this.mScreenStateListener.onScreenOff();
				}
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
				if (GetPicLocationActivity.this.mScreenStateListener != null) {
					GetPicLocationActivity.this.mScreenStateListener.onUserPresent();
				}
			}
		}
	}
	/**
	 * 获取screen的状态
	 */
	private void getScreenState() {
		PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The screen state is read from PowerManager.isScreenOn, and on or off is passed to the
		// listener if one is set.
		if (manager.isScreenOn()) {
			if (mScreenStateListener != null) {
				mScreenStateListener.onScreenOn();
			}
		} else {
			if (mScreenStateListener != null) {
				mScreenStateListener.onScreenOff();
			}
		}
	}
	/**
	 * ScreenStateListener是screen状态的监听接口
	 */
	public interface ScreenStateListener {
		//开屏事件
		public void onScreenOn();
		//锁屏事件
		public void onScreenOff();
		//解锁事件
		public void onUserPresent();
	}

	/**
	 * Called from onStop. The flag is cleared so that onStart registers the receiver again.
	 */
	public void unregisterListener() {
		unregisterReceiver(mScreenReceiver);
		mScreenRegistered = false;
	}
	/**
	 * 动态注册广播
	 */
	private void registerListener() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);

		// The filter covers screen on, screen off and user-present, the three actions the receiver
		// handles.
		registerReceiver(mScreenReceiver, filter);
		mScreenRegistered = true;
	}
}
