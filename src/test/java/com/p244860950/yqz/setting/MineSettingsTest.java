/*
 * Exercises the mine and settings screens under Robolectric. Each test signs in its own account
 * through Screens.signedIn, clicks views on the activity, waits with idleUntil for asynchronous
 * replies, and then checks both the screen and the server's record through Screens.call. A screen
 * that is started for a result is built by hand from the intent captured by
 * getNextStartedActivityForResult, and its result intent is passed back with receiveResult.
 * Separate accounts keep one test's nickname, password or deletion out of another test's data.
 */
package com.p244860950.yqz.setting;

import static com.p244860950.yqz.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.application.Keys;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.standin.StandIns;
import com.p244860950.yqz.R;
import com.p244860950.yqz.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

/** Mine and settings: profile edits and feedback, through the screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IApp.class)
public class MineSettingsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the screens and Screens.call in each test find it started.
        StandIns.start();
    }

    private static DataStore profile() throws Exception {
        // Row 0 of getStudentInfo's data is the profile as the server now holds it; the edits made
        // through the screens are checked against it.
        return Screens.call("Person", "getStudentInfo").getDataStore("data");
    }

    @Test
    public void changeNicknameAndSex() throws Exception {
        Screens.signedIn("13700000401", "abc123");
        ModifyPersonalInfoActivity modify = Robolectric.setupActivity(ModifyPersonalInfoActivity.class);
        // The nickname shown here comes from the signed-in account, which confirms that signedIn
        // took effect before any edit is made.
        assertEquals("学员0401", ((TextView) modify.findViewById(R.id.nickname)).getText().toString());

        modify.findViewById(R.id.change_nickname).performClick();
        // The click starts InformationActivity for a result, and that intent is replayed here to
        // build the editor.
        Intent edit = shadowOf(modify).getNextStartedActivityForResult().intent;
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class, edit).setup().get();
        ((EditText) info.findViewById(R.id.information_et_modify_data)).setText("小明");
        info.findViewById(R.id.toolbar_right_btn).performClick();
        // Waiting until the editor finishes means its result intent has been set before it is read
        // on the next step.
        idleUntil(info::isFinishing);
        // Handing the result back is what makes the profile screen refresh its nickname view.
        shadowOf(modify).receiveResult(edit, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        assertEquals("小明", ((TextView) modify.findViewById(R.id.nickname)).getText().toString());

        modify.findViewById(R.id.change_sex).performClick();
        edit = shadowOf(modify).getNextStartedActivityForResult().intent;
        info = Robolectric.buildActivity(InformationActivity.class, edit).setup().get();
        // The same editor serves for sex; choosing girl must appear as "女" on the profile screen
        // and as stusex 1 on the server.
        info.findViewById(R.id.select_girl_sex).performClick();
        info.findViewById(R.id.toolbar_right_btn).performClick();
        idleUntil(info::isFinishing);
        shadowOf(modify).receiveResult(edit, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        assertEquals("女", ((TextView) modify.findViewById(R.id.sex)).getText().toString());

        assertEquals("小明", profile().getString(0, "nickname"));
        assertEquals(1, profile().getInt(0, "stusex"));
    }

    @Test
    public void changeAvatarFromTheGallery() throws Exception {
        Screens.signedIn("13700000402", "abc123");
        // The permissions are granted beforehand so that the picker is not held back by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ModifyPersonalInfoActivity modify = Robolectric.setupActivity(ModifyPersonalInfoActivity.class);
        modify.findViewById(R.id.change_headimg).performClick();
        Screens.pickerNotJustOpened();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_album).performClick();
        Intent gallery = shadowOf(modify).getNextStartedActivityForResult().intent;
        // Choosing the album must open PictureSelector's gallery, which is checked by its class
        // name.
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", gallery.getComponent().getClassName());

        // The gallery answers with the picture it cropped and compressed.
        File picture = new File(modify.getCacheDir(), "crop.jpeg");
        // A 600×600 JPEG is written to the cache and given to the gallery result as both its path
        // and its compressed path.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setCompressPath(picture.getPath());
        media.setCompressed(true);
        shadowOf(modify).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // The screen shows a dialog while it uploads; the dialog closing marks the end of the
        // upload.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        try (InputStream in = new URL(profile().getString(0, "img")).openStream()) {
            // The stored img URL is fetched, and a width of 240 shows that the 600-pixel picture
            // reached the server at 240 pixels wide.
            assertEquals(240, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void sendFeedback() throws Exception {
        Screens.signedIn("13700000403", "abc123");
        OpinionBackActivity a = Robolectric.setupActivity(OpinionBackActivity.class);
        a.findViewById(R.id.ob_submit).performClick();
        // Submitting empty feedback only shows the fill-in toast, and the screen stays open.
        assertEquals(a.getString(R.string.please_fill_in_the_evaluation), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.ob_appraise)).setText("希望增加夜间练车时段");
        a.findViewById(R.id.ob_submit).performClick();
        // After a real submission the screen finishes once the reply arrives, and the thank-you
        // toast is the last one shown.
        idleUntil(a::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("感谢您的反馈"));
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePolicyAndAgreement() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.about_us).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.verson_name)).getText().toString());
        about.findViewById(R.id.yinsizhengce_tv).performClick();
        // Both the policy link and the agreement link start a screen whose url extra is the
        // matching Keys constant.
        assertEquals(Keys.App_Policy, shadowOf(about).getNextStartedActivity().getStringExtra("url"));
        about.findViewById(R.id.yonghuxieyi_tv).performClick();
        assertEquals(Keys.App_Xieyi, shadowOf(about).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void changePasswordThenLogInAgain() throws Exception {
        Screens.signedIn("13700000404", "abc123");
        ChangePasswordActivity a = Robolectric.setupActivity(ChangePasswordActivity.class);
        ((EditText) a.findViewById(R.id.input_old_password)).setText("abc999");
        ((EditText) a.findViewById(R.id.input_new_password)).setText("new789");
        ((EditText) a.findViewById(R.id.input_twice_new_password)).setText("new789");
        a.findViewById(R.id.cibfurm).performClick();
        // A wrong old password gets the server's refusal toast, and the screen stays open for the
        // retry below.
        idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.input_old_password)).setText("abc123");
        a.findViewById(R.id.cibfurm).performClick();
        // A successful change finishes the screen and starts LoginActivity with log_in_out "0".
        idleUntil(a::isFinishing);
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals("com.app.yqz.login.LoginActivity", login.getComponent().getClassName());
        assertEquals("0", login.getStringExtra("log_in_out"));
        // Logging in with the MD5 of the new password gives isok 1, which proves the server stored
        // the change.
        assertEquals(1, Screens.call("StuLogin", "LoginStu", "phone", "13700000404", "password", Utils.MD5.getMD5("new789")).getInt("isok"));
    }

    @Test
    public void clearCacheAndLogOut() throws Exception {
        Screens.signedIn("13700000405", "abc123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
        // A file in image_manager_disk_cache gives the clear-cache action something it must
        // delete.
        File cached = new File(a.getCacheDir(), "image_manager_disk_cache/pic.0");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        a.findViewById(R.id.clear_the_cache).performClick();
        assertTrue(!cached.exists());
        assertEquals(a.getString(R.string.cache_success), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.logout).performClick();
        // Logging out clears isLogin at once; the default of true makes a missing key fail as
        // well.
        assertTrue(!IApp.getBooleanValue("yunautoUSP", "isLogin", true));
        // A condition that never holds makes idleUntil wait its whole time, which lets queued work
        // run so that the start of LoginActivity is recorded on the application.
        idleUntil(() -> false);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.app.yqz.login.LoginActivity", login.getComponent().getClassName());
        assertEquals("0", login.getStringExtra("log_in_out"));
    }

    @Test
    public void deleteAccountAfterConfirming() throws Exception {
        Screens.signedIn("13700000406", "abc123");
        SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
        a.findViewById(R.id.logout_of_account).performClick();
        // Deleting the account needs the confirmation dialog's OK button to be clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        idleUntil(() -> "账号注销成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("账号注销成功！", ShadowToast.getTextOfLatestToast());
        // After deletion, a login with the old credentials is refused as an unregistered phone
        // number.
        assertEquals("该手机号未注册", Screens.call("StuLogin", "LoginStu", "phone", "13700000406", "password", Utils.MD5.getMD5("abc123")).getString("msg"));
    }
}
