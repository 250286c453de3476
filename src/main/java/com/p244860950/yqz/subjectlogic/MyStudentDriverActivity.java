/*
 * Shows a student's progress through four subjects, the school's booking entry and the student's
 * head image. On each resume it reads a stored hascardid flag. When the flag is 1, which is also
 * the default when unset, it shows only the no_school prompt; otherwise getKmCoachData requests
 * getStudentCybeNor from the Person service and fills the views in its callback. The callback
 * stores pjid and pjkm, which clickListener checks before opening AppraiseActivity, and writes
 * studentn back to preferences for the next request. The head image is fetched with Glide, turned
 * into a Bitmap and saved to a fixed external-storage file, which isFileExists shows on later
 * visits.
 */
package com.p244860950.yqz.subjectlogic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyStudentDriverActivity extends BaseActivity {

    /**
     * Level label, set to the response's sub string followed by the driving_licence string.
     */
    private TextView student_driver_level;
    /**
     * Each subject has a circle view (the _tv field, whose background switches between green and
     * grey drawables) and a status label (the _status field); getKmCoachData sets all eight from
     * currentkm.
     */
    private TextView subject_one_tv;
    private TextView subject_one_status;
    private TextView two_subjects_tv;
    private TextView two_subjects_status;
    private TextView three_subjects_tv;
    private TextView three_subjects_status;
    private TextView four_subjects_tv;
    private TextView four_subjects_status;

    /**
     * Booking area: online_about_car_rl is the clickable entry, and online_about_car_none_ll with
     * its text is the placeholder shown in its place; the callback picks one from ordercoach and
     * hasorder.
     */
    private LinearLayout online_about_car_none_ll;
    private RelativeLayout online_about_car_rl;
    private TextView online_about_car_none_tv;
    /**
     * onResume toggles data_view and no_school against each other, so only one of them is visible
     * at a time.
     */
    private LinearLayout data_view;
    private LinearLayout no_school;

    /**
     * Set from the response. The subject two and subject three appraise entries open
     * AppraiseActivity only when pjkm equals their subject number and pjid is nonzero. Both start
     * at 0, so taps before the first successful response only show a toast.
     */
    private int pjid;
    private int pjkm;
    /**
     * Response flags that decide which booking view is shown; they are read only inside the
     * callback that sets them.
     */
    private int ordercoach;
    private int hasorder;

    /**
     * head_img is filled either from the cached file in isFileExists or from the downloaded image
     * in saveImg.
     */
    private ImageView head_img;
    private TextView username;
    private TextView schoolname;


    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_my_student_driver);

        TextView left_title_tv = findViewById(R.id.toolbar_title);
        left_title_tv.setText(R.string.learning_cart);

        LinearLayout back_fl = findViewById(R.id.toolbar_left_btn);
        back_fl.setVisibility(View.VISIBLE);
        back_fl.setOnClickListener(clickListener);

        no_school = findViewById(R.id.no_school);
        head_img = findViewById(R.id.head_img);
        username = findViewById(R.id.username);
        schoolname = findViewById(R.id.schoolname);

        findViewById(R.id.km2_appraise_ll).setOnClickListener(clickListener);
        findViewById(R.id.km3_appraise_ll).setOnClickListener(clickListener);

        student_driver_level = (TextView)findViewById(R.id.student_driver_level);
        subject_one_tv = (TextView)findViewById(R.id.subject_one_tv);
        subject_one_status = (TextView)findViewById(R.id.subject_one_status);
        two_subjects_tv = (TextView)findViewById(R.id.two_subjects_tv);
        two_subjects_status = (TextView)findViewById(R.id.two_subjects_status);
        three_subjects_tv = (TextView)findViewById(R.id.three_subjects_tv);
        three_subjects_status = (TextView)findViewById(R.id.three_subjects_status);
        four_subjects_tv = (TextView)findViewById(R.id.four_subjects_tv);
        four_subjects_status = (TextView)findViewById(R.id.four_subjects_status);

        online_about_car_none_ll = findViewById(R.id.online_about_car_none_ll);
        online_about_car_rl = findViewById(R.id.online_about_car_rl);
        online_about_car_rl.setOnClickListener(clickListener);
        online_about_car_none_tv = findViewById(R.id.online_about_car_none_tv);
        data_view = findViewById(R.id.data_view);
    }

    @Override
    protected void initData() throws Exception {

    }

    @Override
    protected void onResume() {
        //判断当前是否绑定了学车，若未绑定，则没有下面的数据，展示提示，引导绑定
        int hascardid = IApp.getIntValue("yunautoUSP", "hascardid", 1);
        // Because the default is 1, an unset flag is handled like the unbound case: the prompt is
        // shown and no request is sent.
        if(hascardid == 1){
            no_school.setVisibility(View.VISIBLE);
            data_view.setVisibility(View.GONE);
        }else {
            no_school.setVisibility(View.GONE);
            data_view.setVisibility(View.VISIBLE);
            // Runs on every resume, so returning from AppraiseActivity or
            // AppointmentPracticeCarActivity reloads progress, flags and the head image.
            getKmCoachData();
        }
        super.onResume();
    }

    /**
     * One listener is shared by all clickable views and branches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.toolbar_left_btn:
                    // RESULT_OK is set before finish so the caller receives it; onBackPressed and
                    // the dialog's OK button do the same.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case R.id.km2_appraise_ll:
                     // Both checks must pass. For example, pjkm 2 with pjid 57 opens
                     // AppraiseActivity with todayid 57, while pjkm 3 or pjid 0 shows the
                     // no_cars_practice_km2 toast.
                     if(pjkm == 2){
                         if(pjid != 0){
                             intent = new Intent(MyStudentDriverActivity.this, AppraiseActivity.class);
                             intent.putExtra("todayid", pjid);
                             startActivity(intent);
                         }else {showToast(getString(R.string.no_cars_practice_km2));}
                     }else {showToast(getString(R.string.no_cars_practice_km2));}
                     break;
                case R.id.km3_appraise_ll:
                    // Same rule as the subject two entry, but it needs pjkm 3 and shows the
                    // no_cars_practice_km3 toast otherwise.
                    if(pjkm == 3){
                        if(pjid != 0){
                            intent = new Intent(MyStudentDriverActivity.this, AppraiseActivity.class);
                            intent.putExtra("todayid", pjid);
                            startActivity(intent);
                        }else {showToast(getString(R.string.no_cars_practice_km3));}
                    }else {showToast(getString(R.string.no_cars_practice_km3));}
                    break;
                case R.id.online_about_car_rl:
                    // Started without extras; the callback makes this entry visible only when
                    // ordercoach is 1 and hasorder is 1.
                    intent = new Intent(MyStudentDriverActivity.this, AppointmentPracticeCarActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };
    //获取学员的学车进度
    private void getKmCoachData() {
        // The callback cancels the wait dialog before doing anything else, so it is dismissed on
        // every response branch.
        final Dialog dialog = Utils.showWaitDialog(this);
        dialog.show();
        try {
            HttpURLConnectionParam h = HttpURLConnectionParam.getInstance();
            DataObject request = new DataObject();
            // When there is no positive stored studentn, showipsDialog blocks the screen; the
            // request is still built and sent, but without studentn.
            int stuid = IApp.getIntValue("yunautoUSP", "studentn", 0);
            if(stuid<=0){
                showipsDialog(MyStudentDriverActivity.this);
            }else {
                // isFileExists both tests for the cached head image and, when it finds one, shows
                // it. studentn is put into the request only when no cached image is found.
                if(!isFileExists()){
                    request.put("studentn", IApp.getIntValue("yunautoUSP", "studentn", 0));
                }
            }
            h.doRequest(this, "Person", "getStudentCybeNor", request, new AppCallback() {

                @Override
                public void callBack(DataObject dataObject) throws Exception {
                    dialog.cancel();
                    // serverError codes -10, -20 and -30 each show their own toast and stop
                    // processing; any other value falls through to the isok check.
                    int serverError = dataObject.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                        return;
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                        return;
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                        return;
                    }
                    // isok -1 shows a generic error toast, 0 shows the server's msg text, 1 fills
                    // the screen, and any other value shows net_error_4.
                    int isok = dataObject.getInt("isok");
                    if (isok == -1) {
                        showToast(R.string.net_error_3);
                    } else if (isok == 0) {
                        String alertmsg = dataObject.getString("msg");
                        showToast(alertmsg);
                    } else if (isok == 1) {
                        dataObject.getInt("hascardid");
                        dataObject.getInt("package");
                        dataObject.getInt("stuid");
                        String stuname = dataObject.getString("stuname");
                        String vgname = dataObject.getString("vgname");

                        username.setText(stuname);//用户姓名
                        schoolname.setText(vgname);

                        String sub = dataObject.getString("sub");
                        student_driver_level.setText(sub + getString(R.string.driving_licence));

                        // For currentkm 1 and 2, earlier subjects show reviewed, the current one
                        // shows in_the_study, and later ones show not_at_the in grey. Value 3
                        // shows subjects one and two reviewed and both three and four
                        // in_the_study, and 4 shows all four reviewed. Any other value leaves the
                        // views as they were.
                        int currentkm = dataObject.getInt("currentkm");
                        if(currentkm == 1){
                            subject_one_tv.setBackgroundResource(R.drawable.circle_green_green_60dp);
                            subject_one_status.setText(R.string.in_the_study);
                            subject_one_status.setTextColor(getResources().getColor(R.color.colorPrimary));
                            two_subjects_tv.setBackgroundResource(R.drawable.circle_grey13_grey13_60dp);
                            two_subjects_status.setText(R.string.not_at_the);
                            two_subjects_status.setTextColor(getResources().getColor(R.color.color_grey_12));
                            three_subjects_tv.setBackgroundResource(R.drawable.circle_grey13_grey13_60dp);
                            three_subjects_status.setText(R.string.not_at_the);
                            three_subjects_status.setTextColor(getResources().getColor(R.color.color_grey_12));
                            four_subjects_tv.setBackgroundResource(R.drawable.circle_grey13_grey13_60dp);
                            four_subjects_status.setText(R.string.not_at_the);
                            four_subjects_status.setTextColor(getResources().getColor(R.color.color_grey_12));
                        }else if(currentkm == 2){
                            subject_one_tv.setBackgroundResource(R.drawable.circle_green_green_60dp);
                            subject_one_status.setText(R.string.reviewed);
                            subject_one_status.setTextColor(getResources().getColor(R.color.colorPrimary));
                            two_subjects_tv.setBackgroundResource(R.drawable.circle_green_green_60dp);
                            two_subjects_status.setText(R.string.in_the_study);
                            two_subjects_status.setTextColor(getResources().getColor(R.color.colorPrimary));
                            three_subjects_tv.setBackgroundResource(R.drawable.circle_grey13_grey13_60dp);
                            three_subjects_status.setText(R.string.not_at_the);
                            three_subjects_status.setTextColor(getResources().getColor(R.color.color_grey_12));
                            four_subjects_tv.setBackgroundResource(R.drawable.circle_grey13_grey13_60dp);
                            four_subjects_status.setText(R.string.not_at_the);
                            four_subjects_status.setTextColor(getResources().getColor(R.color.color_grey_12));
                        }else if(currentkm == 3){
                            subject_one_tv.setBackgroundResource(R.drawable.circle_green_green_60dp);
                            subject_one_status.setText(R.string.reviewed);
                            subject_one_status.setTextColor(getResources().getColor(R.color.colorPrimary));
                            two_subjects_tv.setBackgroundResource(R.drawable.circle_green_green_60dp);
                            two_subjects_status.setText(R.string.reviewed);
                            two_subjects_status.setTextColor(getResources().getColor(R.color.colorPrimary));
                            three_subjects_tv.setBackgroundResource(R.drawable.circle_green_green_60dp);
                            three_subjects_status.setText(R.string.in_the_study);
                            three_subjects_status.setTextColor(getResources().getColor(R.color.colorPrimary));
                            four_subjects_tv.setBackgroundResource(R.drawable.circle_green_green_60dp);
                            four_subjects_status.setText(R.string.in_the_study);
                            four_subjects_status.setTextColor(getResources().getColor(R.color.colorPrimary));
                        }else if(currentkm == 4){
                            subject_one_tv.setBackgroundResource(R.drawable.circle_green_green_60dp);
                            subject_one_status.setText(R.string.reviewed);
                            subject_one_status.setTextColor(getResources().getColor(R.color.colorPrimary));
                            two_subjects_tv.setBackgroundResource(R.drawable.circle_green_green_60dp);
                            two_subjects_status.setText(R.string.reviewed);
                            two_subjects_status.setTextColor(getResources().getColor(R.color.colorPrimary));
                            three_subjects_tv.setBackgroundResource(R.drawable.circle_green_green_60dp);
                            three_subjects_status.setText(R.string.reviewed);
                            three_subjects_status.setTextColor(getResources().getColor(R.color.colorPrimary));
                            four_subjects_tv.setBackgroundResource(R.drawable.circle_green_green_60dp);
                            four_subjects_status.setText(R.string.reviewed);
                            four_subjects_status.setTextColor(getResources().getColor(R.color.colorPrimary));
                        }

                        //科目2和科目3点评入口
                        pjid = dataObject.getInt("pjid");
                        pjkm = dataObject.getInt("pjkm");
                        //预约陪驾入口
                        ordercoach = dataObject.getInt("ordercoach");
                        hasorder = dataObject.getInt("hasorder");
                        // ordercoach 0 shows the not-enabled placeholder. ordercoach 1 with
                        // hasorder 0 shows the no-courses placeholder, and with hasorder 1 shows
                        // the real entry. Other combinations leave visibility unchanged.
                        if(ordercoach == 0){
                            //驾校没开通此功能
                            online_about_car_rl.setVisibility(View.GONE);
                            online_about_car_none_ll.setVisibility(View.VISIBLE);
                            online_about_car_none_ll.setBackgroundResource(R.mipmap.weikaitonggongneng);
                            online_about_car_none_tv.setText(R.string.the_driving_school_has_not_been_enabled);
                        }else if(ordercoach == 1){
                            //驾校开通了功能，但是没有排课
                            if(hasorder == 0){
                                online_about_car_rl.setVisibility(View.GONE);
                                online_about_car_none_ll.setVisibility(View.VISIBLE);
                                online_about_car_none_ll.setBackgroundResource(R.mipmap.meiyuyuekecheng);
                                online_about_car_none_tv.setText(R.string.no_courses_are_scheduled);
                            }else if(hasorder == 1){
                                online_about_car_rl.setVisibility(View.VISIBLE);
                                online_about_car_none_ll.setVisibility(View.GONE);
                            }
                        }

                        // Written back so the next getKmCoachData reads this value at the stuid
                        // check and when building the request.
                        int stuidn = dataObject.getInt("studentn");
                        IApp.putIntValue("yunautoUSP", "studentn", stuidn);

                        String imgstr = dataObject.getString("imgstr");//学员头像
                        // A null or empty imgstr skips the download and keeps whatever head_img
                        // already shows, such as the cached file.
                        if (!TextUtils.isEmpty(imgstr) && imgstr.length() > 0) {
                            // With the disk and memory caches both off, Glide fetches the URL
                            // again on every resume; the file written by saveImg serves as the
                            // local copy.
                            RequestOptions options = new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)   //禁用磁盘缓存
                                    .skipMemoryCache(true)      //跳过内存缓存
                                    .error(R.mipmap.my_study_headimg);
                            // The Drawable is turned into a Bitmap so that saveImg can write it as
                            // a JPEG and also set it on head_img.
                            Glide.with(MyStudentDriverActivity.this).load(imgstr).apply(options).into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                        Bitmap bitmap = drawableToBitmap(resource);
                                        saveImg(bitmap);
                                }
                            });
                        }
                    } else {
                        showToast(R.string.net_error_4);
                    }

                }

            });

        } catch (Exception e) {
            // Exceptions while building or sending the request are only printed.
            e.printStackTrace();
        }
    }
    /**
     * Returns whether the cached head image exists as a regular file. As a side effect it decodes
     * that file and shows it in head_img.
     */
    private boolean isFileExists(){
        String photoPath=Environment.getExternalStorageDirectory().getAbsolutePath() + File. separator + "yuejiaxiao/saveImages/studentnimg.jpg" ;
        File file = new File(photoPath);
        if (!file.exists() || !file.isFile()) {
            return  false;
        }else {
            BitmapFactory.Options options=new BitmapFactory.Options();
            // For example, a 400x400 file decodes to 200x200, a quarter of the pixels.
            options.inSampleSize=2;  // width，hight设为原来的2分之一，图片会模糊，过清晰浪费内存
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath,options);
            head_img.setImageBitmap(bitmap);
            return true;
        }
    }
    /**
     * Writes the bitmap as a JPEG at quality 100 to studentnimg.jpg in yuejiaxiao/saveImages, the
     * same path isFileExists reads, so each download replaces the previous file; then it shows the
     * bitmap.
     */
    private void saveImg(Bitmap bitmap){
        // Width times height times 4 is the ARGB_8888 size. For example, 200x150 gives 120000
        // bytes, which is used only as the buffer's starting capacity; the buffer grows if it
        // needs to.
        int bytes = bitmap.getWidth() * bitmap.getHeight() * 4; //calculate how many bytes our image consists of
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); //compress the bitmap as JPEG into the buffer
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yuejiaxiao/saveImages";
        File file = new File(savePath);
        // mkdirs creates both yuejiaxiao and saveImages when they are missing.
        if (!file.exists()) {
            file.mkdirs();
        }
        File newFile = new File(savePath , "studentnimg" + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(newFile);
            baos.writeTo(fos);
            fos.close();
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        head_img.setImageBitmap(bitmap);
    }
    /**
     * Draws the drawable onto a new Bitmap of its intrinsic size. A drawable not reported as
     * opaque gets ARGB_8888 to keep transparency; an opaque one uses RGB_565, at 2 bytes per pixel
     * instead of 4.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // A drawable paints into its bounds, so the bounds are set to cover the whole new bitmap
        // before drawing.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }
    /**
     * Shows a dialog that back presses and outside touches cannot dismiss, so its OK button, which
     * also finishes this activity with RESULT_OK, is the only way out. The context must be an
     * Activity because of the cast below.
     */
    public void showipsDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_time_up_layout, null);
        TextView content = view.findViewById(R.id.content);
        content.setText(R.string.contact_customer_service_to_improve_information);
        final TextView okButton = view.findViewById(R.id.ok_button);
        okButton.setText(R.string.return_to_the_previous_page);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        okButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.cancel();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
