/*
 * Lets the user photograph up to fifteen fixed car views and upload them to the server. Slots
 * already stored on the server come from the "detail" JSON extra and are drawn by the handler.
 * Tapping a slot opens TakeCameraActivity, and onActivityResult keeps the returned file path in
 * imgs and shows it. Commit sends every filled slot through one or two "Car/PersonalCarImgUpload"
 * requests, split at eight images, with the halves held in imgvdo1 and imgvdo2. After the final
 * success it deletes the local photo folder and closes this screen and each open
 * EntrySecondCarInfoActivity.
 */
package com.p244860950.yqz.entry;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.JsonUtil;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;

import java.io.File;

public class PhotoSampleActivity extends BaseActivity {
	/**
	 * Views for the fifteen slots, from img_sample_1 to img_sample_15; slot n pairs with
	 * imgs[n-1], request code 9900+n and server position n-1.
	 */
	private ImageView img_sample_1, img_sample_2, img_sample_3, img_sample_4, img_sample_5, img_sample_6, img_sample_7, img_sample_8, img_sample_9, img_sample_10, img_sample_11, img_sample_12,
			img_sample_13, img_sample_14, img_sample_15;
	private Button commit;

	/**
	 * Local file paths of new photos, indexed 0..14 by slot; null or "" means no new photo, and
	 * such slots are skipped on upload.
	 */
	private final String[] imgs = new String[15];
	/**
	 * Car id, category and star flag come from the launching intent in initData and are sent with
	 * each upload request; -1, 2 and 1 are the defaults when an extra is absent.
	 */
	private int carid = -1;
	private int cartype;
	/**
	 * 1 needs at least five new photos before upload, 0 needs at least one and keeps the cover
	 * unchanged; other values skip the count check.
	 */
	private int isstar;

	/**
	 * Draws the photos already on the server: each row of sampleData gives a 0-based "position"
	 * and a "url", loaded into the matching slot view.
	 */
	private final Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0x4401) {
				try {
					// Positions outside 0..14 fall through every branch and are ignored; a row
					// with position 3, for example, is loaded into img_sample_4.
					for (int i = 0; i < sampleData.rowCount(); i++) {
						int file_code = sampleData.getInt(i, "position");
						String url = sampleData.getString(i, "url");
						if (file_code == 0) {
							RequestOptions options = new RequestOptions();
							// No disk or memory cache, so a changed picture at the same address is
							// fetched again; if loading fails, the slot's sample picture is shown.
							options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_1);
							Glide.with(PhotoSampleActivity.this).load(url).apply(options).into(img_sample_1);
						} else if (file_code == 1) {
							RequestOptions options = new RequestOptions();
							options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_2);
							Glide.with(PhotoSampleActivity.this).load(url).apply(options).into(img_sample_2);
						} else if (file_code == 2) {
							RequestOptions options = new RequestOptions();
							options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_3);
							Glide.with(PhotoSampleActivity.this).load(url).apply(options).into(img_sample_3);
						} else if (file_code == 3) {
							RequestOptions options = new RequestOptions();
							options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_4);
							Glide.with(PhotoSampleActivity.this).load(url).apply(options).into(img_sample_4);
						} else if (file_code == 4) {
							RequestOptions options = new RequestOptions();
							options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_5);
							Glide.with(PhotoSampleActivity.this).load(url).apply(options).into(img_sample_5);
						} else if (file_code == 5) {
							RequestOptions options = new RequestOptions();
							options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_6);
							Glide.with(PhotoSampleActivity.this).load(url).apply(options).into(img_sample_6);
						} else if (file_code == 6) {
							RequestOptions options = new RequestOptions();
							options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_7);
							Glide.with(PhotoSampleActivity.this).load(url).apply(options).into(img_sample_7);
						} else if (file_code == 7) {
							RequestOptions options = new RequestOptions();
							options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_8);
							Glide.with(PhotoSampleActivity.this).load(url).apply(options).into(img_sample_8);
						} else if (file_code == 8) {
							RequestOptions options = new RequestOptions();
							options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_9);
							Glide.with(PhotoSampleActivity.this).load(url).apply(options).into(img_sample_9);
						} else if (file_code == 9) {
							RequestOptions options = new RequestOptions();
							options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_10);
							Glide.with(PhotoSampleActivity.this).load(url).apply(options).into(img_sample_10);
						} else if (file_code == 10) {
							RequestOptions options = new RequestOptions();
							options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_11);
							Glide.with(PhotoSampleActivity.this).load(url).apply(options).into(img_sample_11);
						} else if (file_code == 11) {
							RequestOptions options = new RequestOptions();
							options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_12);
							Glide.with(PhotoSampleActivity.this).load(url).apply(options).into(img_sample_12);
						} else if (file_code == 12) {
							RequestOptions options = new RequestOptions();
							options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_13);
							Glide.with(PhotoSampleActivity.this).load(url).apply(options).into(img_sample_13);
						} else if (file_code == 13) {
							RequestOptions options = new RequestOptions();
							options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_14);
							Glide.with(PhotoSampleActivity.this).load(url).apply(options).into(img_sample_14);
						} else if (file_code == 14) {
							RequestOptions options = new RequestOptions();
							options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_15);
							Glide.with(PhotoSampleActivity.this).load(url).apply(options).into(img_sample_15);
						}
					}
				} catch (Exception e) {
					// Any failure reading rows stops drawing the rest, and the error is only
					// logged.
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Starts empty, but initData replaces it with the "getimg" store from the detail JSON, which
	 * may be null.
	 */
	DataStore sampleData = new DataStore();
	/**
	 * Shared by all fifteen slot views and the commit button; the view id chooses the action.
	 */
	View.OnClickListener sampleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg) {
			int code = arg.getId();
			// Built before the switch; it is only started for a slot id, and commit or an unknown
			// id ignores it.
			Intent intent = new Intent(PhotoSampleActivity.this, TakeCameraActivity.class);
			switch (code) {
				// "pos" is 1-based and the request code is 9900 plus the slot number;
				// onActivityResult maps 9901..9915 back to imgs[0..14].
				case R.id.img_sample_1:
					intent.putExtra("pos", 1);
					startActivityForResult(intent, 9901);
					break;
				case R.id.img_sample_2:
					intent.putExtra("pos", 2);
					startActivityForResult(intent, 9902);
					break;
				case R.id.img_sample_3:
					intent.putExtra("pos", 3);
					startActivityForResult(intent, 9903);
					break;
				case R.id.img_sample_4:
					intent.putExtra("pos", 4);
					startActivityForResult(intent, 9904);
					break;
				case R.id.img_sample_5:
					intent.putExtra("pos", 5);
					startActivityForResult(intent, 9905);
					break;
				case R.id.img_sample_6:
					intent.putExtra("pos", 6);
					startActivityForResult(intent, 9906);
					break;
				case R.id.img_sample_7:
					intent.putExtra("pos", 7);
					startActivityForResult(intent, 9907);
					break;
				case R.id.img_sample_8:
					intent.putExtra("pos", 8);
					startActivityForResult(intent, 9908);
					break;
				case R.id.img_sample_9:
					intent.putExtra("pos", 9);
					startActivityForResult(intent, 9909);
					break;
				case R.id.img_sample_10:
					intent.putExtra("pos", 10);
					startActivityForResult(intent, 9910);
					break;
				case R.id.img_sample_11:
					intent.putExtra("pos", 11);
					startActivityForResult(intent, 9911);
					break;
				case R.id.img_sample_12:
					intent.putExtra("pos", 12);
					startActivityForResult(intent, 9912);
					break;
				case R.id.img_sample_13:
					intent.putExtra("pos", 13);
					startActivityForResult(intent, 9913);
					break;
				case R.id.img_sample_14:
					intent.putExtra("pos", 14);
					startActivityForResult(intent, 9914);
					break;
				case R.id.img_sample_15:
					intent.putExtra("pos", 15);
					startActivityForResult(intent, 9915);
					break;
				// Commit starts the upload rather than the camera.
				case R.id.commit:
					CarImgBatchUpload();
					break;
				default:
					break;
			}

		}
	};

	@Override
	protected void initView() throws Exception {
		setContentView(R.layout.activity_take_pic);
		TextView title_barname = (TextView) this.findViewById(R.id.toolbar_title);
		title_barname.setText(R.string.photo_sample);
		// These lookups must run before the handler runs, since it loads images into these fields.
		img_sample_1 = (ImageView) this.findViewById(R.id.img_sample_1);
		img_sample_2 = (ImageView) this.findViewById(R.id.img_sample_2);
		img_sample_3 = (ImageView) this.findViewById(R.id.img_sample_3);
		img_sample_4 = (ImageView) this.findViewById(R.id.img_sample_4);
		img_sample_5 = (ImageView) this.findViewById(R.id.img_sample_5);
		img_sample_6 = (ImageView) this.findViewById(R.id.img_sample_6);
		img_sample_7 = (ImageView) this.findViewById(R.id.img_sample_7);
		img_sample_8 = (ImageView) this.findViewById(R.id.img_sample_8);
		img_sample_9 = (ImageView) this.findViewById(R.id.img_sample_9);
		img_sample_10 = (ImageView) this.findViewById(R.id.img_sample_10);
		img_sample_11 = (ImageView) this.findViewById(R.id.img_sample_11);
		img_sample_12 = (ImageView) this.findViewById(R.id.img_sample_12);
		img_sample_13 = (ImageView) this.findViewById(R.id.img_sample_13);
		img_sample_14 = (ImageView) this.findViewById(R.id.img_sample_14);
		img_sample_15 = (ImageView) this.findViewById(R.id.img_sample_15);
		img_sample_1.setOnClickListener(sampleClickListener);
		img_sample_2.setOnClickListener(sampleClickListener);
		img_sample_3.setOnClickListener(sampleClickListener);
		img_sample_4.setOnClickListener(sampleClickListener);
		img_sample_5.setOnClickListener(sampleClickListener);
		img_sample_6.setOnClickListener(sampleClickListener);
		img_sample_7.setOnClickListener(sampleClickListener);
		img_sample_8.setOnClickListener(sampleClickListener);
		img_sample_9.setOnClickListener(sampleClickListener);
		img_sample_10.setOnClickListener(sampleClickListener);
		img_sample_11.setOnClickListener(sampleClickListener);
		img_sample_12.setOnClickListener(sampleClickListener);
		img_sample_13.setOnClickListener(sampleClickListener);
		img_sample_14.setOnClickListener(sampleClickListener);
		img_sample_15.setOnClickListener(sampleClickListener);
		commit = (Button) findViewById(R.id.commit);
		commit.setOnClickListener(sampleClickListener);
	}

	@Override
	protected void initData() throws Exception {
		// Read before the upload can run, because CarImgBatchUpload sends these values.
		carid = this.getIntent().getIntExtra("carid", -1);
		cartype = this.getIntent().getIntExtra("cartype", 2);
		isstar = this.getIntent().getIntExtra("isstar", 1);

		// The detail JSON must parse to an object that has getDataStore; a failure here propagates
		// out of initData.
		DataObject pd = JsonUtil.jsonStringToDataObject(this.getIntent().getStringExtra("detail"));
		this.sampleData = pd.getDataStore("getimg");
		// Drawing is posted to the handler only when there are saved rows, so a null or empty
		// store leaves every slot showing its layout image.
		if (this.sampleData != null && this.sampleData.rowCount() > 0) {
			mhandler.sendEmptyMessage(0x4401);
		}
		// Asks for camera, phone state and storage access under request code 273; the message
		// tells the user why.
		requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 273, this, "车辆采集需要您的存储权限和相机权限！");
	}

	/**
	 * Adds nothing of its own; permission refusal is handled by BaseActivity.
	 */
	@Override
	public void permissionFail(int req) {
		super.permissionFail(req);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so a cancelled camera or a result with no intent changes
		// nothing.
		if (data != null && resultCode == -1) {

			// One options object is enough, since exactly one case runs for each result.
			RequestOptions options = new RequestOptions();
			switch (requestCode) {
				case 9901:
					// The camera screen returns the saved file path in "path"; storing it marks
					// the slot for upload, and a retake overwrites the earlier path.
					imgs[0] = data.getStringExtra("path");
					options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_1);
					Glide.with(PhotoSampleActivity.this).load(imgs[0]).apply(options).into(img_sample_1);
					break;
				case 9902:
					imgs[1] = data.getStringExtra("path");
					options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_2);
					Glide.with(PhotoSampleActivity.this).load(imgs[1]).apply(options).into(img_sample_2);
					break;
				case 9903:
					imgs[2] = data.getStringExtra("path");
					options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_3);
					Glide.with(PhotoSampleActivity.this).load(imgs[2]).apply(options).into(img_sample_3);
					break;
				case 9904:
					imgs[3] = data.getStringExtra("path");
					options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_4);
					Glide.with(PhotoSampleActivity.this).load(imgs[3]).apply(options).into(img_sample_4);
					break;
				case 9905:
					imgs[4] = data.getStringExtra("path");
					options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_5);
					Glide.with(PhotoSampleActivity.this).load(imgs[4]).apply(options).into(img_sample_5);
					break;
				case 9906:
					imgs[5] = data.getStringExtra("path");
					options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_6);
					Glide.with(PhotoSampleActivity.this).load(imgs[5]).apply(options).into(img_sample_6);
					break;
				case 9907:
					imgs[6] = data.getStringExtra("path");
					options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_7);
					Glide.with(PhotoSampleActivity.this).load(imgs[6]).apply(options).into(img_sample_7);
					break;
				case 9908:
					imgs[7] = data.getStringExtra("path");
					options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_8);
					Glide.with(PhotoSampleActivity.this).load(imgs[7]).apply(options).into(img_sample_8);
					break;
				case 9909:
					imgs[8] = data.getStringExtra("path");
					options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_9);
					Glide.with(PhotoSampleActivity.this).load(imgs[8]).apply(options).into(img_sample_9);
					break;
				case 9910:
					imgs[9] = data.getStringExtra("path");
					options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_10);
					Glide.with(PhotoSampleActivity.this).load(imgs[9]).apply(options).into(img_sample_10);
					break;
				case 9911:
					imgs[10] = data.getStringExtra("path");
					options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_11);
					Glide.with(PhotoSampleActivity.this).load(imgs[10]).apply(options).into(img_sample_11);
					break;
				case 9912:
					imgs[11] = data.getStringExtra("path");
					options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_12);
					Glide.with(PhotoSampleActivity.this).load(imgs[11]).apply(options).into(img_sample_12);
					break;
				case 9913:
					imgs[12] = data.getStringExtra("path");
					options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_13);
					Glide.with(PhotoSampleActivity.this).load(imgs[12]).apply(options).into(img_sample_13);
					break;
				case 9914:
					imgs[13] = data.getStringExtra("path");
					options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_14);
					Glide.with(PhotoSampleActivity.this).load(imgs[13]).apply(options).into(img_sample_14);
					break;
				case 9915:
					imgs[14] = data.getStringExtra("path");
					options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.photograph_sample_15);
					Glide.with(PhotoSampleActivity.this).load(imgs[14]).apply(options).into(img_sample_15);
					break;
			}
		} else {
			return;
		}

	}

	/**
	 * Upload working state, reset at the start of each commit: imgvds lists filled slots in order,
	 * imgvdo1 holds the first request's images and imgvdo2 any overflow beyond eight.
	 */
	private final DataStore imgvds = new DataStore();
	/**
	 * Wait dialog, shared by both requests; with two requests it stays open until the second one
	 * answers.
	 */
	private Dialog wait;
	private final DataObject imgvdo1 = new DataObject();
	private final DataObject imgvdo2 = new DataObject();
	/**
	 * isf tells the server whether this request is the last one: 0 means a second request follows,
	 * 1 means it is the final or only one.
	 */
	private int isf = 1;// 图片是否为一次上传完,1为一次
	/**
	 * iscover is sent as 1 on the first request, 0 on a second request, and 2 on every request
	 * when isstar is 0.
	 */
	private int iscover = 1;// 是否设置为封面;0为不是，1为是

	/**
	 * Checks the photo count, builds the first request and sends it; the response callback either
	 * finishes or, when isf is 0, chains CarImgBatchUpload2.
	 */
	private void CarImgBatchUpload() {
		// The button is disabled to block a second tap while uploading, and each exit path below
		// enables it again.
		commit.setClickable(false);
		wait = Utils.showWaitDialog(this);
		wait.show();
		// Cleared so that paths or images from an earlier commit, such as a failed one, are not
		// sent again.
		imgvds.clear();
		imgvdo1.clear();
		imgvdo2.clear();
		this.isf = 1;
		this.iscover = 1;
		try {
			HttpURLConnectionParam param = HttpURLConnectionParam.getInstance();
			DataObject dataObject = new DataObject();
			dataObject.put("id", carid);
			dataObject.put("cartype", cartype);// 车辆类型
			dataObject.put("isstar", isstar);

			int fileIndex = 0;
			int count = 0;
			// Packs filled slots into rows 0..count-1; with new photos only in slots 2, 5 and 9,
			// the rows are (imgs[1], pzz 1), (imgs[4], pzz 4) and (imgs[8], pzz 8).
			for (int i = 0; i < imgs.length; i++) {
				if (imgs[i] == null || imgs[i].equals("")) {
					continue;
				}
				count++;
				imgvds.put(fileIndex, "img", imgs[i]);
				// pzz keeps the 0-based slot so the server key stays "img"+slot even after empty
				// slots are skipped.
				imgvds.put(fileIndex, "pzz", i);
				fileIndex++;
			}
			// Counts too low for the star flag end here with a toast, the button enabled and the
			// dialog closed, and nothing is sent.
			if (isstar == 1) {
				if (count < 5) {
					commit.setClickable(true);
					showToast("最少上传5张");
					if (wait != null) {
						wait.dismiss();
					}
					return;
				}
			} else {
				if (isstar == 0) {
					if (count < 1) {
						commit.setClickable(true);
						showToast("最少修改1张");
						if (wait != null) {
							wait.dismiss();
						}
						return;
					}
				}
			}
			// more than 8 images are sent in two requests
			if (count > 8) {
				// With eleven photos, rows 0..7 go to imgvdo1 for this request and rows 8..10 go
				// to imgvdo2; isf 0 tells the server that more images follow.
				this.isf = 0;
				for (int i = 0; i < 8; i++) {
					String path = imgvds.getString(i, "img");
					// Each image's file content, read by Utils.readFile, becomes the value under
					// "img"+pzz; a read failure jumps to the catch block below.
					String result0 = Utils.readFile(path);
					int pzz = imgvds.getInt(i, "pzz");
					imgvdo1.put("img" + pzz, result0);
				}
				for (int i = 8; i < imgvds.rowCount(); i++) {
					String path = imgvds.getString(i, "img");
					String result0 = Utils.readFile(path);
					int pzz = imgvds.getInt(i, "pzz");
					imgvdo2.put("img" + pzz, result0);
				}
			} else {
				// Eight or fewer photos go out in this one request, marked final.
				this.isf = 1;
				for (int i = 0; i < imgvds.rowCount(); i++) {
					String path = imgvds.getString(i, "img");
					String result0 = Utils.readFile(path);
					int pzz = imgvds.getInt(i, "pzz");
					imgvdo1.put("img" + pzz, result0);
				}
			}

			dataObject.putAll(imgvdo1);
			dataObject.put("isf", isf);
			// When isstar is 0, the request asks the server not to change the cover.
			if (isstar == 0) {
				this.iscover = 2;//补拍，不修改封面
			}
			dataObject.put("iscover", iscover);
			// The callback runs once the request ends, with serverError and isok describing the
			// outcome.
			param.doRequest(this, "Car", "PersonalCarImgUpload", dataObject, new AppCallback() {
				@Override
				public void callBack(DataObject vdo) throws Exception {
					// Enabled again before checking the outcome, so every response lets the user
					// retry, even while the second request is still in flight.
					commit.setClickable(true);
					// -10, -20 and -30 are transport-level failures, each shown with its own
					// message; any other value means the server replied and isok holds the result.
					int serverErrer = vdo.getInt("serverError");
					if (serverErrer == -10) {
						showToast(R.string.net_error_0);
						wait.dismiss();
					} else if (serverErrer == -20) {
						showToast(R.string.net_error_1);
						wait.dismiss();
					} else if (serverErrer == -30) {
						showToast(R.string.net_error_2);
						wait.dismiss();
					} else {
						// isok -1 and unknown codes show fixed messages, 0 shows the server's own
						// "msg", and 1 means success.
						int code = vdo.getInt("isok");
						if (code == -1) {
							showToast(R.string.net_error_3);
							wait.dismiss();
						} else if (code == 0) {
							String msg = vdo.getString("msg");
							showToastLong(msg);
							wait.dismiss();
						} else if (code == 1) {
							// After the first half succeeds, the next request is marked final with
							// cover 0, and the dialog stays open for it.
							if (isf == 0) {
								isf = 1;
								iscover = 0;
								CarImgBatchUpload2();
							} else {
								wait.dismiss();
								// The local photo folder under external storage is emptied only
								// when storage is mounted.
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
									Utils.deleteFilesByDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name_en) + "/img"));
								}
								// Closes each tracked EntrySecondCarInfoActivity and removes it
								// from the app list; i-- keeps the index on the element that slid
								// into the removed place.
								for (int i = 0; i < IApp.getInstance().activityList.size(); i++) {
									Activity activity = IApp.getInstance().activityList.get(i);
									if (activity != null && activity.getClass() == EntrySecondCarInfoActivity.class) {
										activity.finish();
										IApp.getInstance().activityList.remove(activity);
										i--;
									}
								}
								finish();
							}
						} else {
							showToastLong(R.string.net_error_4);
							wait.dismiss();
						}
					}
				}
			});
		} catch (Exception e) {
			// A read or request setup failure leaves nothing sent and the screen usable again.
			e.printStackTrace();
			commit.setClickable(true);
			if (wait != null) {
				wait.dismiss();
			}
		}
	}

	/**
	 * Sends the images held in imgvdo2 after the first request has succeeded, using the isf and
	 * iscover values its callback set.
	 */
	private void CarImgBatchUpload2() {
		try {
			HttpURLConnectionParam param = HttpURLConnectionParam.getInstance();
			DataObject dataObject = new DataObject();
			dataObject.put("id", carid);
			dataObject.put("cartype", cartype);// 车辆类型
			dataObject.put("isstar", isstar);
			dataObject.putAll(imgvdo2);
			// isf is 1 here, since the first request's callback set it, so the server treats this
			// request as the last.
			dataObject.put("isf", isf);
			if (isstar == 0) {
				this.iscover = 2;//补拍，不修改封面
			}
			dataObject.put("iscover", iscover);
			param.doRequest(this, "Car", "PersonalCarImgUpload", dataObject, new AppCallback() {
				@Override
				public void callBack(DataObject vdo) throws Exception {
					// Same outcome codes as the first request; the button has already been
					// enabled, so only messages and the final cleanup remain.
					int serverErrer = vdo.getInt("serverError");
					if (serverErrer == -10) {
						showToast(R.string.net_error_0);
					} else if (serverErrer == -20) {
						showToast(R.string.net_error_1);
					} else if (serverErrer == -30) {
						showToast(R.string.net_error_2);
					} else {
						int code = vdo.getInt("isok");
						if (code == -1) {
							showToast(R.string.net_error_3);
						} else if (code == 0) {
							String msg = vdo.getString("msg");
							showToastLong(msg);
						} else if (code == 1) {
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								Utils.deleteFilesByDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name_en) + "/img"));
							}
							// Success cleanup matches the one-request path: empty the photo
							// folder, close each tracked EntrySecondCarInfoActivity, and finish.
							for (int i = 0; i < IApp.getInstance().activityList.size(); i++) {
								Activity activity = IApp.getInstance().activityList.get(i);
								if (activity != null && activity.getClass() == EntrySecondCarInfoActivity.class) {
									activity.finish();
									IApp.getInstance().activityList.remove(activity);
									i--;
								}
							}
							finish();
						} else {
							showToastLong(R.string.net_error_4);
						}
					}
					// The dialog left open by the first request's callback closes here on every
					// outcome.
					wait.dismiss();
				}
			});
		} catch (Exception e) {
			// An exception while building this request is only logged; the dialog stays shown,
			// though the button is already enabled.
			e.printStackTrace();
		}
	}

}
