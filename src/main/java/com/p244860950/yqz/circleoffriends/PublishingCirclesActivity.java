/*
 * Lets the user compose a post of text plus up to nine images and send it to the server. `imgList`
 * holds the chosen image paths and always ends with a placeholder "add" image. Tapping that
 * placeholder opens the camera or the gallery, and tapping any other tile removes it. Camera and
 * gallery results come back through `onActivityResult` and are inserted just before the
 * placeholder. On publish, every real image is scaled, JPEG-compressed and Base64-encoded into a
 * map. `saveQuanzi` sends that map with the text and the post type, and on success clears the
 * picker caches, broadcasts a refresh and finishes. `initData` uses views found in `initView`, so
 * `initView` has to run first.
 */
package com.p244860950.yqz.circleoffriends;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.luck.picture.lib.PictureMediaScannerConnection;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnCallbackListener;
import com.luck.picture.lib.manager.PictureCacheManager;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.GlideEngine;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.myapp.view.MyGridViewForScrollView;
import com.p244860950.myapp.view.SwitchView;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.PublishReviewsPicAdapter;
import com.p244860950.yqz.entry.TakeCameraActivity;
import com.p244860950.yqz.setting.ModifyPersonalInfoActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PublishingCirclesActivity extends BaseActivity {

    private EditText circle_content;//输入框
    /**
     * Grid that shows `imgList` through `publishReviewsPicAdapter`; its item clicks drive both
     * adding and removing images.
     */
    private MyGridViewForScrollView act_publish_pic;
    /**
     * Publish button; it is made unclickable while a publish request is in flight and clickable
     * again when the callback runs.
     */
    private RelativeLayout rightBtn;
    private TextView text_num;
    private SwitchView switchview;
    /**
     * The real image count is `size() - 1`, so a size of 4 means three photos. Every insertion
     * uses `add(size() - 1, ...)` so the placeholder stays last.
     */
    private List<String> imgList = new ArrayList<>();//已选图片路径，最后一项为加号图片
    /**
     * Selection returned by the gallery picker, passed back through `selectionMedia` so the picker
     * reopens with it preselected. Case 188 replaces it wholesale, and removing a tile drops the
     * entries whose compress path matches.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private PublishReviewsPicAdapter publishReviewsPicAdapter;
    /**
     * Read from the "circletype" intent extra (default 0) and sent as the request's "type" field.
     */
    private int circleType = 0;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_publishing_circles);
        /*返回键初始化*/
        LinearLayout toolbarLeftBtn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbarLeftBtn.setVisibility(View.VISIBLE);
        // Both toolbar buttons share one listener, which dispatches on the view id.
        toolbarLeftBtn.setOnClickListener(toolbarClickListener);
        /*发布*/
        rightBtn = (RelativeLayout) findViewById(R.id.toolbar_right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(toolbarClickListener);
        TextView toolbarRightBtnTv = (TextView) findViewById(R.id.toolbar_right_btn_tv);
        toolbarRightBtnTv.setVisibility(View.VISIBLE);
        toolbarRightBtnTv.setText(R.string.publish);
        /*标题初始化*/
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.posted);
        circle_content = (EditText) findViewById(R.id.circle_content);
        act_publish_pic = (MyGridViewForScrollView) findViewById(R.id.act_publish_pic);
        text_num = (TextView) findViewById(R.id.text_num);
        switchview = (SwitchView) findViewById(R.id.switchview);
        // The switch starts enabled, opened and tinted with the primary colour.
        switchview.setEnable(true);
        switchview.setOpenColor(getResources().getColor(R.color.colorPrimary));
        switchview.setOpened(true);

        //清除图片缓存
        PictureFileUtils.deleteCacheDirFile(PublishingCirclesActivity.this, PictureMimeType.ofImage());
        PictureCacheManager.deleteAllCacheDirFile(PublishingCirclesActivity.this);
        PictureCacheManager.deleteAllCacheDirRefreshFile(PublishingCirclesActivity.this);
        PictureCacheManager.deleteCacheDirFile(PublishingCirclesActivity.this, PictureMimeType.ofImage(), new OnCallbackListener<String>() {
            @Override
            public void onCall(String path) {
                new PictureMediaScannerConnection(PublishingCirclesActivity.this, path);
            }
        });
        // Starts with no preselection, so the first gallery opening shows nothing already checked.
        selectList.clear();
        //判断输入框的字数
        circle_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change with the raw length, spaces included. For example, 37
                // characters shows "37/160".
                text_num.setText(s.length() + "/" + "160");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initData() throws Exception {
        ApplicationInfo appInfo = getApplicationInfo();
        // Looks up the mipmap named "add" by name at runtime rather than through a generated `R`
        // constant.
        int resID = getResources().getIdentifier("add", "mipmap", appInfo.packageName);
        Bitmap b = BitmapFactory.decodeResource(getResources(), resID);
        // The bitmap is written to a fixed file only once; later runs reuse the existing file's
        // path. That path becomes the first and permanent last element of `imgList`.
        String imgPath = saveImageFiles(this, b);
        imgList.add(imgPath);

        /*获取跳转过来的intent*/
        Intent intent = getIntent();
        if (intent != null) {//判断的拍照完成后跳转过来的intent是否为空
            String path = intent.getStringExtra("path");
            // `TextUtils.isEmpty` rejects both null and "". A photo path passed in by the camera
            // screen becomes the first real image.
            if (!TextUtils.isEmpty(path) && path.length() > 0) {
                imgList.add(imgList.size() - 1, path);
            }
            circleType = intent.getIntExtra("circletype",0);
        }
        //设置适配
        publishReviewsPicAdapter = new PublishReviewsPicAdapter(this, imgList);
        act_publish_pic.setAdapter(publishReviewsPicAdapter);
        act_publish_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only the last index is the placeholder tile; every other position is a real
                // image.
                if (position == imgList.size() - 1) {
                    // Nine real images means a list size of 10, so further adding is refused.
                    if (imgList.size() - 1 == 9) {
                        showToast(getString(R.string.choose_9_images_at_most));
                    } else {
                        showBottomDialog(new ModifyPersonalInfoActivity.OnBottomDialogClick() {
                            @Override
                            public void dialogInnerUp() {
                                // The camera path needs both storage and camera permission; if
                                // either is missing, a dialog is shown instead of the camera.
                                if (ContextCompat.checkSelfPermission(PublishingCirclesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                        || ContextCompat.checkSelfPermission(PublishingCirclesActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                ) {
                                    // When the system would show a rationale for all three
                                    // permissions, the dialog's confirm sends the user to the app
                                    // settings. Otherwise the confirm requests the permissions
                                    // with code 34952, which `permissionSuccess` handles.
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(PublishingCirclesActivity.this, Manifest.permission.CAMERA)
                                            && ActivityCompat.shouldShowRequestPermissionRationale(PublishingCirclesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            && ActivityCompat.shouldShowRequestPermissionRationale(PublishingCirclesActivity.this, Manifest.permission.RECORD_AUDIO)) {
                                        Utils.showPermissionDialog(PublishingCirclesActivity.this, getString(R.string.permission_to_camera_publish), "不发圈", new Utils.OnDialogClick() {
                                            @Override
                                            public void dialogInnerBack() {
                                            }

                                            @Override
                                            public void dialogInnerSure() {
                                                openAppSettings();
                                            }
                                        });
                                    } else {
                                        Utils.showCommDialog(PublishingCirclesActivity.this, getString(R.string.permission_to_camera_publish), "不发圈", new Utils.OnDialogClick() {
                                            @Override
                                            public void dialogInnerBack() {

                                            }

                                            @Override
                                            public void dialogInnerSure() {
                                                requestPermission(new String[]{
                                                        Manifest.permission
                                                                .WRITE_EXTERNAL_STORAGE
                                                        , Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 34952, PublishingCirclesActivity.this, getString(R.string.permission_to_camera_publish));
                                            }
                                        });
                                    }
                                } else {
                                    // With both permissions held, the camera screen opens
                                    // directly, using the same extras and request code 4104 as
                                    // `permissionSuccess`.
                                    Intent intent = new Intent(PublishingCirclesActivity.this, TakeCameraActivity.class);
                                    intent.putExtra("incircle",0);
                                    intent.putExtra("pos",16);
                                    startActivityForResult(intent, 4104);
                                }
                            }

                            @Override
                            public void dialogInnerDown() {
                                // The gallery limit is the number of remaining slots: with three
                                // real images, `maxSelectNum` is 9 - 3 = 6. The picked files come
                                // back under request code 188.
                                PictureSelector.create(PublishingCirclesActivity.this)
                                        .openGallery(PictureMimeType.ofImage())/* ofAll(),ofImage(),ofVideo(),ofAudio()*/
                                        .theme(R.style.picture_default_style)/*主题样式*/
                                        .imageEngine(GlideEngine.createGlideEngine())/*图片加载方式*/
                                        .maxSelectNum(9 - (imgList.size() - 1))/*最大选择数量*/
                                        .minSelectNum(1)/*最小选择数量*/
                                        .imageSpanCount(4)/*每行显示个数*/
                                        .selectionMode(2)/*多选*/
                                        .isCamera(false)/*是否显示拍照按钮*/
                                        .previewImage(false)/*是否打开预览选项*/
                                        .imageFormat(".jpeg")/*拍照保存图片格式后缀*/
                                        .isZoomAnim(true)/*图片列表点击放大效果*/
                                        .setOutputCameraPath(Utils.createCustomCameraOutPath(PublishingCirclesActivity.this, PictureMimeType.ofImage()))/*自定义拍照保存路径*/
                                        .isEnableCrop(false)/*是否裁剪*/
                                        .compress(true)/*是否压缩*/
                                        .glideOverride(160, 160)/*长宽尺寸,越小图片列表越流畅*/
                                        .withAspectRatio(16, 9)/*裁剪比例*/
                                        .hideBottomControls(false)/*是否显示uCrop工具栏*/
                                        .freeStyleCropEnabled(false)/*裁剪框可拖动*/
                                        .circleDimmedLayer(false)/*圆形裁剪*/
                                        .showCropFrame(true)/*是否显示裁剪矩形边框 圆形裁剪时建议设为false*/
                                        .showCropGrid(false)/*是否显示裁剪矩形网格 圆形裁剪时建议设为false*/
                                        .openClickSound(false)/*是否开启点击声音*/
                                        .selectionMedia(selectList)/*当前已选中的图片*/
                                        .cropCompressQuality(80)/*裁剪压缩质量*/
                                        .minimumCompressSize(80)/*小于80kb的图片不压缩*/
                                        .forResult(188);/*结果回调onActivityResult code*/
                            }
                        });
                    }
                } else {
                    // Removes the tapped path, then deletes every `LocalMedia` whose compress path
                    // equals it. The loop runs backwards so that removing an entry does not shift
                    // indexes it has yet to visit.
                    String removedPath = imgList.remove(position);
                    for (int i = selectList.size() - 1; i >= 0; i--) {
                        if (TextUtils.equals(removedPath, selectList.get(i).getCompressPath())) {
                            selectList.remove(i);
                        }
                    }
                    // Refreshes the grid after the removal.
                    publishReviewsPicAdapter.notifyDataSetChanged();
                }
            }
        });

        // With "album" set to 1, the gallery opens right away on entry with the same settings as
        // the bottom dialog. The limit already counts any camera photo added from the "path"
        // extra.
        int album = getIntent().getIntExtra("album", 0);
        //打开相册
        if (album == 1) {
            PictureSelector.create(PublishingCirclesActivity.this)
                    .openGallery(PictureMimeType.ofImage())/* ofAll(),ofImage(),ofVideo(),ofAudio()*/
                    .theme(R.style.picture_default_style)/*主题样式*/
                    .imageEngine(GlideEngine.createGlideEngine())/*图片加载方式*/
                    .maxSelectNum(9 - (imgList.size() - 1))/*最大选择数量*/
                    .minSelectNum(1)/*最小选择数量*/
                    .imageSpanCount(4)/*每行显示个数*/
                    .selectionMode(2)/*多选*/
                    .isCamera(false)/*是否显示拍照按钮*/
                    .previewImage(false)/*是否打开预览选项*/
                    .imageFormat(".jpeg")/*拍照保存图片格式后缀*/
                    .isZoomAnim(true)/*图片列表点击放大效果*/
                    .setOutputCameraPath(Utils.createCustomCameraOutPath(PublishingCirclesActivity.this, PictureMimeType.ofImage()))/*自定义拍照保存路径*/
                    .isEnableCrop(false)/*是否裁剪*/
                    .compress(true)/*是否压缩*/
                    .glideOverride(160, 160)/*长宽尺寸,越小图片列表越流畅*/
                    .withAspectRatio(16, 9)/*裁剪比例*/
                    .hideBottomControls(false)/*是否显示uCrop工具栏*/
                    .freeStyleCropEnabled(false)/*裁剪框可拖动*/
                    .circleDimmedLayer(false)/*圆形裁剪*/
                    .showCropFrame(true)/*是否显示裁剪矩形边框 圆形裁剪时建议设为false*/
                    .showCropGrid(false)/*是否显示裁剪矩形网格 圆形裁剪时建议设为false*/
                    .openClickSound(false)/*是否开启点击声音*/
                    .selectionMedia(selectList)/*当前已选中的图片*/
                    .cropCompressQuality(80)/*裁剪压缩质量*/
                    .minimumCompressSize(80)/*小于80kb的图片不压缩*/
                    .forResult(188);/*结果回调onActivityResult code*/
        }
    }

    /*权限授权成功*/
    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        // Only the camera permission request (34952) leads on to the camera screen.
        if (requestCode == 34952) {
            Intent intent = new Intent(PublishingCirclesActivity.this, TakeCameraActivity.class);
            intent.putExtra("incircle",0);
            intent.putExtra("pos",16);
            startActivityForResult(intent, 4104);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored, so the grid stays unchanged.
        if (data != null && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 188:
                    //图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    for (int i = 0; i < selectList.size(); i++) {
                        String imgPath = selectList.get(i).getCompressPath();
                        if (!imgList.contains(imgPath)) {
                            imgList.add(imgList.size() - 1, selectList.get(i).getCompressPath());
                        }
                    }
                    break;
                //拍照返回
                case 4104:
                    // The camera screen returns its saved file path in the "path" extra, which is
                    // inserted before the placeholder.
                    String path = data.getStringExtra("path");
                    imgList.add(imgList.size() - 1, path);
                    break;
            }
            // Guards the refresh in case a result arrives before `initData` has built the adapter.
            if (publishReviewsPicAdapter != null) {
                publishReviewsPicAdapter.notifyDataSetChanged();
            }
        }
    }

    //图片压缩编码
    public String GetImageStr(String imgFilePath) {
        // Returns the Base64 text of a scaled, recompressed JPEG of the file. The result is "" if
        // an `IOException` occurs before encoding.
        byte[] data = null;
        String temp = "";
        try {
            //region    图片->字符流
            File file = new File(imgFilePath);
            FileInputStream in = new FileInputStream(file);
            // `available()` is used as the file size, and a single `read` fills the buffer.
            int size = in.available();// 得到文件大小
            data = new byte[size];
            in.read(data);
            // 关闭流
            in.close();
            //endregion
            //region    字符流->图片
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            //压缩到原来的4/5
            int w = bitmap.getWidth() / 5 * 4;
            // Integer division runs before the multiply, so a width of 1001 becomes 1001 / 5 =
            // 200, then 200 * 4 = 800.
            int h = bitmap.getHeight() / 5 * 4;
            // Filtered scaling smooths the downsized image.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            //endregion
            //region    图片->字符流
            ByteArrayOutputStream baos = new ByteArrayOutputStream(scaledBitmap.getWidth() * scaledBitmap.getHeight() * 4);
            //将图片质量降低到3/4
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            // The JPEG bytes at quality 75 replace the raw file bytes before encoding.
            data = baos.toByteArray();
            baos.flush();
            baos.close();
            bitmap.recycle();
            // Both bitmaps are recycled once their bytes are taken, to free pixel memory right
            // away.
            scaledBitmap.recycle();
            //endregion

            //设置output
            temp = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * 发布朋友圈
     *
     * @param fileMap 图片编码数据
     * @param content 文字内容
     */
    private void saveQuanzi(DataObject fileMap, String content) {
        // Shows the wait dialog and disables publish before the request; the callback re-enables
        // publish and dismisses the dialog.
        final Dialog waitDialog = Utils.showWaitDialog(PublishingCirclesActivity.this);
        waitDialog.show();
        rightBtn.setClickable(false);
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject reqMap = new DataObject();
            reqMap.put("text",content);
            reqMap.put("ifvg",1);
            reqMap.put("type",circleType);
            // The image entries are merged last, adding keys `imgstr0`, `imgstr1`, … next to
            // "text", "ifvg" and "type".
            reqMap.putAll(fileMap);
            //region    请求服务端
            httpURLConnectionParam.doRequest(PublishingCirclesActivity.this, "StuQuan", "saveQuanziNew", reqMap, new AppCallback() {
                @Override
                public void callBack(DataObject params) throws Exception {
                    rightBtn.setClickable(true);
                    // `serverError` values of -10, -20 and -30 each map to their own network
                    // message. Any other value falls through to the `isok` check.
                    int seerror = params.getInt("serverError");
                    if (seerror == -10) {
                        showToast(R.string.net_error_5);
                    } else if (seerror == -20) {
                        showToast(R.string.net_error_1);
                    } else if (seerror == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        // For `isok`, -1 and 0 are failures (0 shows the server's own "msg"), 1
                        // means the request was handled, and anything else shows a generic error.
                        int isok = params.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String alertmsg = params.getString("msg");
                            showToast(alertmsg);
                        } else if (isok == 1) {
                            int flag = params.getInt("flag");
                            // Only `flag` 1 counts as a successful post; any other flag shows the
                            // server's message.
                            if (flag == 1) {
                                // Clears the same picker caches as `initView`, so the published
                                // files do not linger.
                                PictureFileUtils.deleteCacheDirFile(PublishingCirclesActivity.this, PictureMimeType.ofImage());
                                PictureCacheManager.deleteAllCacheDirFile(PublishingCirclesActivity.this);
                                PictureCacheManager.deleteAllCacheDirRefreshFile(PublishingCirclesActivity.this);
                                PictureCacheManager.deleteCacheDirFile(PublishingCirclesActivity.this, PictureMimeType.ofImage(), new OnCallbackListener<String>() {
                                    @Override
                                    public void onCall(String path) {
                                        new PictureMediaScannerConnection(PublishingCirclesActivity.this, path);
                                    }
                                });
                                selectList.clear();

                                // Broadcasts this action string so receivers registered for it can
                                // reload their data.
                                Intent intent = new Intent("jhrefreshdata.action");
                                sendBroadcast(intent);
                                //前三次发圈计入任务
                                int publishTimes = IApp.getIntValue("yunautoUSP","publish_circle_num",0);
                                // The stored count counts the posts already credited, so stored
                                // values 0, 1 and 2 each call `finishTask` and increment the
                                // count. At a stored 3, the fourth post only shows a toast.
                                if(publishTimes<=2){
                                    Utils.finishTask(PublishingCirclesActivity.this,3);
                                    IApp.putIntValue("yunautoUSP","publish_circle_num",publishTimes+1);
                                    IApp.putLongValue("yunautoUSP","publish_circle_time",System.currentTimeMillis());
                                }else{
                                    showToast("上传成功！");
                                }


                                // The screen closes only after a successful post.
                                finish();
                            } else {
                                String alertmsg = params.getString("msg");
                                showToast(alertmsg);
                            }
                        } else {
                            //请求时异常
                            showToast(R.string.net_error_4);
                        }
                    }
                    // Runs after every branch above, so the wait dialog closes on both success and
                    // error.
                    waitDialog.dismiss();
                }
            });
            //endregion
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same discard confirmation as the toolbar's left button.
        showExitDialog(PublishingCirclesActivity.this);
    }

    View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_btn: {
                    showExitDialog(PublishingCirclesActivity.this);
                }
                break;
                case R.id.toolbar_right_btn: {
                    // The text is trimmed, so text made only of spaces counts as empty.
                    String content = circle_content.getText().toString().trim();
                    // A post needs text, at least one real image, or both.
                    if (TextUtils.isEmpty(content) || content.length() <= 0) {
                        if (imgList == null || imgList.size() - 1 <= 0) {
                            showToast(getString(R.string.not_yet_selected_anything));
                            break;
                        }
                    }
                    DataObject fileMap = new DataObject();
                    // The loop stops before the last index, so the placeholder is never encoded.
                    // Keys follow grid order, starting from `imgstr0`.
                    for (int i = 0; i < imgList.size() - 1; i++) {
                        try {
                            fileMap.put("imgstr" + String.valueOf(i), GetImageStr(imgList.get(i)));
                        } catch (AppException e) {
                            e.printStackTrace();
                        }
                    }
                    saveQuanzi(fileMap, content);
                }
                break;
            }
        }
    };


    //利用外置存储保存图片，返回保存路径
    public String saveImageFiles(Context context, Bitmap imageBitmap) {
        // Always uses the same file name, so repeated calls point to the same file.
        return createExternalStoragePrivateFile(context, imageBitmap, "acquiescence_img.png");
    }


    //图片保存在应用的外部私有存储
    public String createExternalStoragePrivateFile(Context context, Bitmap imageBitmap, String Imagename) {
        //上下文context,保存文件的类型和保存的文件名
        File file = new File(context.getExternalFilesDir(context.getPackageName() +
                File.separator), Imagename); //Creates a new File instance by joining the given directory and child pathname strings
        String result = file.getPath();
        // An existing file is kept as it is, and the bitmap is only written when the file is
        // missing.
        if (!file.exists()) {//判断文件是否存在
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);//创建一个新的文件
                // PNG is lossless, and Android ignores the quality value for this format.
                imageBitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {//finally语句处理，无论发生什么都要执行，即使是return语句之后
                // Flushes and closes the stream in `finally`, so it is released even after a
                // failed write.
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    //自定义底部对话框方式
    private void showBottomDialog(final ModifyPersonalInfoActivity.OnBottomDialogClick listener) {
        // Bottom sheet with camera, album and cancel options. The camera and album options dismiss
        // the sheet before calling the listener's up or down method.
        final Dialog bottomDialog = new Dialog(this, R.style.Translucent_NoTitle);
        View contentView = getLayoutInflater().inflate(R.layout.bottom_dialog, null);
        TextView taking_pictures = (TextView) contentView.findViewById(R.id.taking_pictures);
        TextView choose_album = (TextView) contentView.findViewById(R.id.choose_album);
        TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
        View line = contentView.findViewById(R.id.line);
        Drawable backround = line.getBackground(); // 获取drawable
        // Sets the divider background to 153 of 255, about 60% opacity.
        backround.setAlpha(153);
        taking_pictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                listener.dialogInnerUp();
            }
        });

        choose_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                listener.dialogInnerDown();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);//可以改为Bottom,CENTER
        bottomDialog.setContentView(contentView);
        bottomDialog.show();

        //以下代码可以让Dialog,撑满屏幕
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = bottomDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        bottomDialog.getWindow().setAttributes(lp);
    }


    /**
     * 不发圈
     **/
    public void showExitDialog(final Activity context) {
        // Confirmation for leaving without posting. The cancel button only dismisses the dialog,
        // and the ok button dismisses it and finishes this activity.
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        View contentView = context.getLayoutInflater().inflate(R.layout.dialog_layout, null);
        TextView content = (TextView) contentView.findViewById(R.id.content);
        content.setText(R.string.not_yet_released_the_content);
        TextView finish_button = (TextView) contentView.findViewById(R.id.finish_button);
        TextView ok_button = (TextView) contentView.findViewById(R.id.ok_button);

        finish_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Calls this activity's own `finish()`, not that of the `context` argument.
                finish();
            }
        });
        dialog.setContentView(contentView);
        dialog.show();
    }
}
