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
import com.p244860950.myapp.utils.DataStore;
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
        StandIns.start();
    }

    private static DataStore profile() throws Exception {
        return Screens.call("Person", "getStudentInfo").getDataStore("data");
    }

    @Test
    public void changeNicknameAndSex() throws Exception {
        Screens.signedIn("13700000401", "abc123");
        ModifyPersonalInfoActivity modify = Robolectric.setupActivity(ModifyPersonalInfoActivity.class);
        assertEquals("学员0401", ((TextView) modify.findViewById(R.id.nickname)).getText().toString());

        modify.findViewById(R.id.change_nickname).performClick();
        Intent edit = shadowOf(modify).getNextStartedActivityForResult().intent;
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class, edit).setup().get();
        ((EditText) info.findViewById(R.id.information_et_modify_data)).setText("小明");
        info.findViewById(R.id.toolbar_right_btn).performClick();
        idleUntil(info::isFinishing);
        shadowOf(modify).receiveResult(edit, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        assertEquals("小明", ((TextView) modify.findViewById(R.id.nickname)).getText().toString());

        modify.findViewById(R.id.change_sex).performClick();
        edit = shadowOf(modify).getNextStartedActivityForResult().intent;
        info = Robolectric.buildActivity(InformationActivity.class, edit).setup().get();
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ModifyPersonalInfoActivity modify = Robolectric.setupActivity(ModifyPersonalInfoActivity.class);
        modify.findViewById(R.id.change_headimg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_album).performClick();
        Intent gallery = shadowOf(modify).getNextStartedActivityForResult().intent;
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", gallery.getComponent().getClassName());

        // The gallery answers with the picture it cropped and compressed.
        File picture = new File(modify.getCacheDir(), "crop.jpeg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setCompressPath(picture.getPath());
        media.setCompressed(true);
        shadowOf(modify).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        try (InputStream in = new URL(profile().getString(0, "img")).openStream()) {
            assertEquals(240, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void sendFeedback() throws Exception {
        Screens.signedIn("13700000403", "abc123");
        OpinionBackActivity a = Robolectric.setupActivity(OpinionBackActivity.class);
        a.findViewById(R.id.ob_submit).performClick();
        assertEquals(a.getString(R.string.please_fill_in_the_evaluation), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.ob_appraise)).setText("希望增加夜间练车时段");
        a.findViewById(R.id.ob_submit).performClick();
        idleUntil(a::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("感谢您的反馈"));
    }
}
