/*
 * Lets the user view and change the avatar, nickname and sex shown on this screen. initData fills
 * the three views from values stored under "yunautoUSP", and onViewClickListener routes each tap.
 * Nickname and sex edits go to InformationActivity; an avatar change first checks camera and
 * storage permissions, then opens a bottom dialog that starts PictureSelector for a camera shot or
 * a gallery pick. Results return to onActivityResult keyed by request code: 1001 and 1002 copy
 * returned text into the views, while 188 and 909 Base64-encode a 240x240 JPEG via GetImageStr and
 * send it with uploadHeadPic. When permissions were missing, the chooser is reached only through
 * permissionSuccess with request code 1.
 */
package com.p244860950.yqz.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureMediaScannerConnection;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnCallbackListener;
import com.luck.picture.lib.manager.PictureCacheManager;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.GlideCacheEngine;
import com.p244860950.myapp.utils.GlideEngine;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 修改个人信息
 */
public class ModifyPersonalInfoActivity extends BaseActivity {

    private ImageView head_img;//头像
    private TextView nickname;//昵称
    private TextView sex_tv;//性别
    /**
     * Holds the latest picker result. It is passed into both picker launches as preselected data,
     * replaced in onActivityResult and emptied after a successful upload.
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    /**
     * Inflates the layout and wires the toolbar back button and the three edit rows to the shared
     * onViewClickListener. It keeps the three views that initData fills and onActivityResult
     * updates.
     */
    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_modify_personal_info);
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.modify_personal_information);

        LinearLayout back = findViewById(R.id.toolbar_left_btn);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(onViewClickListener);

        findViewById(R.id.change_headimg).setOnClickListener(onViewClickListener);
        findViewById(R.id.change_nickname).setOnClickListener(onViewClickListener);
        findViewById(R.id.change_sex).setOnClickListener(onViewClickListener);

        head_img = findViewById(R.id.head_img);
        nickname = findViewById(R.id.nickname);
        sex_tv = findViewById(R.id.sex);
    }

    @Override
    protected void initData() throws Exception {

        //加载用户头像
        RequestOptions options = new RequestOptions();
        // Disk caching is kept but the memory cache is skipped, so an in-memory copy of an earlier
        // avatar is not reused when the screen opens again. On a failed load the headimg mipmap is
        // shown.
        options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                .error(R.mipmap.headimg);
        // Loads the avatar from whatever value is saved under the headimg key.
        Glide.with(this)
                .load(IApp.getStringValue("yunautoUSP", "headimg",""))
                .apply(options)
                .into(head_img);

        // The nickname comes straight from storage; later edits only change the TextView, not the
        // stored value.
        nickname.setText(IApp.getStringValue("yunautoUSP", "nickname",""));

        // Sex is stored as an int: 0 shows the boy string and any other value shows the girl
        // string.
        if(IApp.getIntValue("yunautoUSP", "stusex", 0) == 0){
            sex_tv.setText(R.string.boy);
        }
        else{
            sex_tv.setText(R.string.girl);
        }
    }

    /**
     * 申请权限成功后的回调
     * @param requestCode 请求权限的Code标记
     */
    @Override
    public void permissionSuccess(int requestCode) {
        // Request code 1 is the code the avatar click passes to requestPermission. After that
        // grant, this opens the same camera/gallery chooser that the already-granted path opens
        // directly. Other codes do nothing here beyond the super call.
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            case 1:
                showBottomDialog(new OnBottomDialogClick() {
                    @Override
                    public void dialogInnerUp() {
                        // Camera capture of a single image in single selection mode, with a 1:1
                        // circular crop and compression at quality 60. The result comes back under
                        // request code 909.
                        PictureSelector.create(ModifyPersonalInfoActivity.this)
                                .openCamera(PictureMimeType.ofImage())
                                .theme(R.style.picture_default_style)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .maxSelectNum(1)
                                .isUseCustomCamera(false)
                                .setOutputCameraPath(Utils.createCustomCameraOutPath(ModifyPersonalInfoActivity.this, PictureMimeType.ofImage()))
                                .minSelectNum(1)
                                .closeAndroidQChangeWH(true)
                                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
                                .selectionMode(1)
                                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                                .isPreviewImage(false)//不进入预览
                                .isPreviewVideo(false)
                                .isEnablePreviewAudio(false)
                                .isCamera(true)
                                .isAndroidQTransform(true)
                                .isEnableCrop(true)
                                .isCompress(true)
                                .compressQuality(60)
                                .glideOverride(160, 160)
                                .withAspectRatio(1, 1)
                                .hideBottomControls(false)
                                .isGif(false)
                                .freeStyleCropEnabled(true)
                                .freeStyleCropMode(0)
                                .circleDimmedLayer(true)//圆形裁剪
                                .showCropFrame(false)//圆形不显示裁剪框
                                .showCropGrid(false)
                                .isOpenClickSound(false)
                                .selectionData(selectList)
                                .isAutoScalePreviewImage(true)
                                .cutOutQuality(80)
                                .minimumCompressSize(80)
                                .forResult(909);
                    }

                    @Override
                    public void dialogInnerDown() {
                        // Gallery pick of one image from a 4-column grid, with camera entry off, a
                        // 1:1 circular crop and compression. The result comes back under request
                        // code 188, which onActivityResult handles the same way as 909.
                        PictureSelector.create(ModifyPersonalInfoActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .theme(R.style.picture_default_style)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .maxSelectNum(1)
                                .minSelectNum(1)
                                .imageSpanCount(4)
                                .selectionMode(1)
                                .isCamera(false)
                                .previewImage(false)//不进入预览
                                .imageFormat(".jpeg")
                                .isZoomAnim(true)
                                .setOutputCameraPath(Utils.createCustomCameraOutPath(ModifyPersonalInfoActivity.this, PictureMimeType.ofImage()))
                                .enableCrop(true)
                                .compress(true)
                                .glideOverride(160, 160)
                                .withAspectRatio(1, 1)
                                .hideBottomControls(false)
                                .freeStyleCropEnabled(false)
                                .circleDimmedLayer(true)
                                .showCropFrame(false)//圆形不显示裁剪框
                                .showCropGrid(false)
                                .openClickSound(false)
                                .selectionMedia(selectList)
                                .cropCompressQuality(80)
                                .minimumCompressSize(80)
                                .forResult(188);
                    }
                });
                // Only request code 1 is handled; other grants fall through with no action here.
                break;
        }
    }

    /**
     * 页面回调处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        //从其他页面传过来的数据
        if(data ==null||resultCode != RESULT_OK)
            return;
        // Reached only with RESULT_OK and a non-null Intent, so a cancelled picker or editor
        // leaves the views as they were.
        switch (requestCode){
            // The editor returns the new nickname under the same usernickname extra that carried
            // the old one out.
            case 1001://修改昵称信息
                String newnick = data.getStringExtra("usernickname");
                nickname.setText(newnick);
                break;
            // Sex comes back as display text through getStringExtra and is shown as-is.
            case 1002://修改性别信息
                String newsex = data.getStringExtra("sex");
                sex_tv.setText(newsex);
                break;
            // Both picker paths share this branch. An upload starts only when the first selected
            // item reports it was compressed; otherwise nothing is sent and the view keeps the old
            // avatar.
            case 188:
            case 909:
                // 图片选择
                selectList = PictureSelector.obtainMultipleResult(data);
                // 以压缩后的路径为准
                if(selectList.get(0).isCompressed()){
                    // Sends three things: the Base64 JPEG, the text after the last dot of the
                    // compressed path (for /cache/abc.jpg that is jpg), and the path itself. The
                    // path lets the success callback show the local file.
                    uploadHeadPic(GetImageStr(selectList.get(0).getCompressPath()),selectList.get(0).getCompressPath().substring(selectList.get(0).getCompressPath().lastIndexOf(".")+1),
                            selectList.get(0).getCompressPath());
                }
                // Selections that were not compressed end here without any upload or feedback.
                break;
        }
    }

    //上传新头像
    private void uploadHeadPic(String imgstr,String imgtype,final String locpath) {
        // Shows a wait dialog, then sends imgstr and imgtype to the server as the
        // Person/updateStudentImg command. The dialog is dismissed at the end of the callback.
        // Exceptions thrown while building or issuing the request are only printed.
        final Dialog waitDialog = Utils.showWaitDialog(this);//开启加载框
        waitDialog.show();
        try {
            //创建Http操作对象
            HttpURLConnectionParam httpClient = HttpURLConnectionParam.getInstance();
            //命令字、参数创建数据对象
            DataObject dataObject = new DataObject();

            dataObject.put("imgstr",imgstr);//图片内容
            dataObject.put("imgtype",imgtype);//图片类型
            //调用服务器数据请求的方法并绑定回调
            httpClient.doRequest(this, "Person", "updateStudentImg", dataObject, new AppCallback() {
                @Override
                public void callBack(DataObject response) throws Exception {

                    // serverError is checked first. Each of -10, -20 and -30 maps to its own error
                    // string, and only other values go on to read isok.
                    int serverError = response.getInt("serverError");//服务器状态码
                    if(-10 == serverError)
                        showToast(R.string.net_error_5);
                    else if(-20 == serverError)
                        showToast(R.string.net_error_1);
                    else if (-30 == serverError)
                        showToast(R.string.net_error_2);
                    else{
                        // For isok, -1 and any unlisted value show generic error strings, 0 shows
                        // the server's msg text, and 1 applies the new avatar locally.
                        int isok = response.getInt("isok");//是否执行成功
                        if (-1 == isok)//异常
                        {
                            showToast(R.string.net_error_3);
                        }
                        else if (0 == isok) //执行失败
                        {
                            // The server's own message text is shown unchanged on a failed update.
                            String error = response.getString("msg");
                            showToast(error);
                        }
                        else if (1 == isok) //执行成功
                        {
                            // The view is set from the local compressed file rather than reloading
                            // the server copy. The file is read here, before the cache deletions
                            // below run, and the stream is closed in finally even if decoding
                            // throws.
                            FileInputStream headIn = new FileInputStream(locpath);
                            try {
                                head_img.setImageBitmap(BitmapFactory.decodeStream(headIn));
                            } finally {
                                headIn.close();
                            }

                            //将缓存中的文件清空
                            PictureFileUtils.deleteCacheDirFile(ModifyPersonalInfoActivity.this, PictureMimeType.ofImage());
                            PictureCacheManager.deleteAllCacheDirFile(ModifyPersonalInfoActivity.this);
                            PictureCacheManager.deleteAllCacheDirRefreshFile(ModifyPersonalInfoActivity.this);
                            // Each path this call reports is handed to a new
                            // PictureMediaScannerConnection.
                            PictureCacheManager.deleteCacheDirFile(ModifyPersonalInfoActivity.this, PictureMimeType.ofImage(), new OnCallbackListener<String>() {
                                @Override
                                public void onCall(String data) {
                                    new PictureMediaScannerConnection(ModifyPersonalInfoActivity.this, data);
                                }
                            });
                            // Clearing the list means the next picker launch starts with no
                            // preselected item.
                            selectList.clear();
                        }
                        else{
                            showToast(R.string.net_error_4);
                        }
                    }
                    waitDialog.dismiss();//关闭加载框
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //将图片 转化为 Base64编码的字符串
    public String GetImageStr(String imgpath)
    {
        // Reads the whole file into memory, decodes it, scales it to exactly 240x240 and
        // re-encodes it as JPEG at quality 70. It returns Base64 with DEFAULT flags, which inserts
        // line breaks. On IOException the initial empty string is returned.
        String file = "";
        try{
            File f = new File(imgpath);
            FileInputStream inputStream= new FileInputStream(f);
            int length = inputStream.available();
            //创建一个字符流大小的数组
            byte[] buffer = new byte[length];
            //读取文件
            inputStream.read(buffer);

            inputStream.close();
            // The byte count from available() bounds the decode, so only the bytes actually read
            // are used.
            Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, length);

            Bitmap bm =null;
            //缩放为240x240
            bm = Bitmap.createScaledBitmap(bitmap,240,240,true);

            // Be sure it is the initial capacity of the ByteArrayOutputStream
            // has to be big enough since this memory area will be copied to a new
            // byte[] when done
            int bitmapBytes = bm.getWidth() * bm.getHeight() * 4;
            // For the 240x240 bitmap the capacity works out to 240*240*4 = 230400 bytes.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(bitmapBytes);
            // Quality 70 here is applied on top of the picker's own compression, so the uploaded
            // bytes are compressed twice.
            bm.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            byte[] imgbuffer = baos.toByteArray();
            //在最后可以清理这个ByteArrayOutputStream:
            baos.flush();
            baos.close();
            //释放Bitmap占用的内存
            bitmap.recycle();
            // Both bitmaps are recycled only after compress has copied their pixels into
            // imgbuffer.
            bm.recycle();
            //进行Base64编码
            file = Base64.encodeToString(imgbuffer, Base64.DEFAULT);
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
        return file;
    }

    //读取文件，返回Base64编码内容和文件大小
    public static String[] readFile(String path){
        // Returns a two-slot array {Base64 content, size as text}. Both slots stay empty strings
        // if an IOException occurs. The size slot comes from available() at open time, while the
        // array is sized from File.length().
        File file = new File(path);
        String[] file_msg = {"",""};
        try {
            FileInputStream inputStream = new FileInputStream(file);
            int length = inputStream.available();
            byte[] data = new byte[(int) file.length()];
            //读取数据
            inputStream.read(data);
            //关闭流
            inputStream.close();

            file_msg[1] = String.valueOf(length);
            file_msg[0] = Base64.encodeToString(data, Base64.DEFAULT);

        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return file_msg;
    }

    //底部弹窗
    @SuppressLint("InflateParams")
    private void showBottomDialog(final OnBottomDialogClick listener) {
        //1、使用Dialog、设置style
        final Dialog dialog = new Dialog(ModifyPersonalInfoActivity.this,R.style.Translucent_NoTitle);
        //2、设置布局
        View view = getLayoutInflater().inflate(R.layout.bottom_dialog,null);
        // Builds a screen-wide bottom dialog from bottom_dialog with three actions. Setting the
        // divider's background alpha to 153 out of 255 makes it about 60% opaque.
        TextView takingpictures= view.findViewById(R.id.taking_pictures);
        TextView choosealbum= view.findViewById(R.id.choose_album);
        TextView cancel= view.findViewById(R.id.cancel);

        //设置透明度
        view.findViewById(R.id.line).getBackground().setAlpha(153);
        takingpictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //4、拍摄照片
                dialog.dismiss();
                // The dialog is dismissed before the callback, so the picker opens with the sheet
                // already closed. Up is the camera action.
                listener.dialogInnerUp();
            }
        });
        choosealbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //5、从相册选择照片
                dialog.dismiss();
                // Down is the gallery action.
                listener.dialogInnerDown();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //6、取消
                dialog.dismiss();
            }
        });

        //3、将布局设置给Dialog
        dialog.getWindow().setGravity(Gravity.BOTTOM);//可以设置显示的位置
        // Gravity is set on the window before the content, so the sheet is anchored to the bottom
        // when shown.
        dialog.setContentView(view);
        //7、加dialog展示出来
        dialog.show();

        //设置手机屏幕底部dialog的悬浮窗宽度
        Display d = this.getWindowManager().getDefaultDisplay();
        // After show(), the window width is set to the display's pixel width so the sheet spans
        // the screen from edge to edge.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = d.getWidth(); //设置宽度
        dialog.getWindow().setAttributes(p);
    }

    /**
     * 底部dialog里的点击接口
     */
    public interface OnBottomDialogClick{
        /**
         * Bridges the bottom sheet to its caller: each button's listener calls one of these two
         * methods after dismissing the dialog.
         */
        void dialogInnerUp();//上
        void dialogInnerDown();//下
    }

    /**
     * One handler for the toolbar back button and the three edit rows, dispatched by view id.
     */
    View.OnClickListener onViewClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.change_headimg:
                    // The permission path is taken when the storage or camera permission is
                    // missing. If both are granted, the chooser opens directly.
                    if (ContextCompat.checkSelfPermission(ModifyPersonalInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            ||ContextCompat.checkSelfPermission(ModifyPersonalInfoActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {//没有权限
                        // If the system would show a rationale for camera, storage and audio all
                        // at once, the user is sent toward app settings through openAppSettings.
                        // Otherwise an explanation dialog leads to requestPermission with request
                        // code 1, whose success arrives in permissionSuccess.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(ModifyPersonalInfoActivity.this,
                                Manifest.permission.CAMERA)
                                &&ActivityCompat.shouldShowRequestPermissionRationale(ModifyPersonalInfoActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                &&ActivityCompat.shouldShowRequestPermissionRationale(ModifyPersonalInfoActivity.this,
                                Manifest.permission.RECORD_AUDIO)) {//之前被拒绝过
                            // Only the confirm button acts; dismissing the dialog leaves
                            // permissions unchanged and no picker opens.
                            Utils.showPermissionDialog(ModifyPersonalInfoActivity.this, getString(R.string.permission_to_modify_personalinfo_publish), "",
                                    new Utils.OnDialogClick() {
                                        @Override
                                        public void dialogInnerSure() {
                                            openAppSettings();
                                        }

                                        @Override
                                        public void dialogInnerBack() {

                                        }
                                    });

                        } else {//需要用户同意授予权限
                            Utils.showCommDialog(ModifyPersonalInfoActivity.this, getString(R.string.permission_to_modify_personalinfo_publish), "", new Utils.OnDialogClick() {
                                @Override
                                public void dialogInnerSure() {
                                    //开启申请
                                    requestPermission(new String[]{Manifest.permission.ACCESS_NETWORK_STATE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.CAMERA},
                                            1,ModifyPersonalInfoActivity.this,getString(R.string.permission_to_modify_personalinfo_publish));
                                }

                                @Override
                                public void dialogInnerBack() {
                                }
                            });
                        }
                    }
                    else{

                        // Both permissions are already granted here. These picker settings
                        // duplicate those in permissionSuccess, so a change to one copy needs the
                        // same change in the other.
                        showBottomDialog(new OnBottomDialogClick() {
                            @Override
                            public void dialogInnerUp() {
                                PictureSelector.create(ModifyPersonalInfoActivity.this)
                                        .openCamera(PictureMimeType.ofImage())
                                        .theme(R.style.picture_default_style)
                                        .imageEngine(GlideEngine.createGlideEngine())
                                        .maxSelectNum(1)
                                        .isUseCustomCamera(false)
                                        .setOutputCameraPath(Utils.createCustomCameraOutPath(ModifyPersonalInfoActivity.this, PictureMimeType.ofImage()))
                                        .minSelectNum(1)
                                        .closeAndroidQChangeWH(true)
                                        .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
                                        .selectionMode(1)
                                        .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                                        .isPreviewImage(false)//不进入预览
                                        .isPreviewVideo(false)
                                        .isEnablePreviewAudio(false)
                                        .isCamera(true)
                                        .isAndroidQTransform(true)
                                        .isEnableCrop(true)
                                        .isCompress(true)
                                        .compressQuality(60)
                                        .glideOverride(160, 160)
                                        .withAspectRatio(1, 1)
                                        .hideBottomControls(false)
                                        .isGif(false)
                                        .freeStyleCropEnabled(true)
                                        .freeStyleCropMode(0)
                                        .circleDimmedLayer(true)//圆形裁剪
                                        .showCropFrame(false)//圆形不显示裁剪框
                                        .showCropGrid(false)
                                        .isOpenClickSound(false)
                                        .selectionData(selectList)
                                        .isAutoScalePreviewImage(true)
                                        .cutOutQuality(80)
                                        .minimumCompressSize(80)
                                        .forResult(909);
                            }

                            @Override

                            public void dialogInnerDown() {
                                PictureSelector.create(ModifyPersonalInfoActivity.this)
                                        .openGallery(PictureMimeType.ofImage())
                                        .theme(R.style.picture_default_style)
                                        .imageEngine(GlideEngine.createGlideEngine())
                                        .maxSelectNum(1)
                                        .minSelectNum(1)
                                        .imageSpanCount(4)
                                        .selectionMode(1)
                                        .isCamera(false)
                                        .previewImage(false)//不进入预览
                                        .imageFormat(".jpeg")
                                        .isZoomAnim(true)
                                        .setOutputCameraPath(Utils.createCustomCameraOutPath(ModifyPersonalInfoActivity.this, PictureMimeType.ofImage()))
                                        .enableCrop(true)
                                        .compress(true)
                                        .glideOverride(160, 160)
                                        .withAspectRatio(1, 1)
                                        .hideBottomControls(false)
                                        .freeStyleCropEnabled(false)
                                        .circleDimmedLayer(true)
                                        .showCropFrame(false)//圆形不显示裁剪框
                                        .showCropGrid(false)
                                        .openClickSound(false)
                                        .selectionMedia(selectList)
                                        .cropCompressQuality(80)
                                        .minimumCompressSize(80)
                                        .forResult(188);
                            }
                        });
                    }
                    break;
                case R.id.change_nickname:
                    // InformationActivity learns which field to edit from motifyinfo (0 is
                    // nickname, 1 is sex). The current text travels under the same key the result
                    // is later read from.
                    Intent intent = new Intent(ModifyPersonalInfoActivity.this,InformationActivity.class);
                    intent.putExtra("usernickname",nickname.getText().toString());
                    intent.putExtra("motifyinfo",0);
                    // Request code 1001 routes the returned nickname to its branch in
                    // onActivityResult.
                    startActivityForResult(intent,1001);
                    break;
                case R.id.change_sex:
                    Intent sexintent = new Intent(ModifyPersonalInfoActivity.this,InformationActivity.class);
                    sexintent.putExtra("motifyinfo",1);
                    sexintent.putExtra("sex",sex_tv.getText().toString());
                    // Request code 1002 routes the returned sex text to its branch in
                    // onActivityResult.
                    startActivityForResult(sexintent,1002);
                    break;
                case R.id.toolbar_left_btn:
                    // Toolbar back and system back both end with RESULT_OK, so the caller receives
                    // RESULT_OK whichever way the screen is left.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    };

    /**
     * 返回按钮点击处理
     */
    @Override
    public void onBackPressed() {
        // setResult is called before finish so the result is attached when the activity closes.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }
}
