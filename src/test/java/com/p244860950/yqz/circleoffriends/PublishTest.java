/*
 * Runs the post-publishing screen end to end under Robolectric. A student types text, adds one
 * picture through the album picker and one through the camera screen, then submits, and the test
 * reads the feed back from the server. Each picture is a small JPEG written to the cache directory
 * and handed to the screen as a faked activity result. The order matters: each add opens a chooser
 * dialog from a grid cell, the started intent is captured, and only then is the result delivered.
 */
package com.p244860950.yqz.circleoffriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;

import com.luck.picture.lib.PictureSelector;
import com.p244860950.LoginAs;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.Screens;
import com.p244860950.yqz.entry.TakeCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** Publishing a post: text, a photo from the gallery and one from the camera, a praise type. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends SocialTestBase {

    /**
     * Writes a blank 120×90 bitmap as a quality-90 JPEG into the cache directory and returns its
     * path. The test checks only how many images arrive, so any pixels will do.
     */
    private static String photo(Activity activity, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void publishTextAndPhotosAsAPraiseRequest() throws Exception {
        // Signs in a different student from the one the base class signs in, and this student
        // becomes the post's author.
        LoginAs.student("13800000004", "abc123");
        // Grants the permissions before the activity is built, so any permission check the screen
        // makes during setup passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The circletype 5 given here must match the type 5 used when the feed is read back below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishingCirclesActivity.class).putExtra("circletype", 5);
        PublishingCirclesActivity activity = Robolectric.buildActivity(PublishingCirclesActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        GridView grid = activity.findViewById(R.id.act_publish_pic);
        ((EditText) activity.findViewById(R.id.circle_content)).setText("下周科目一，求好运");

        // While no photo has been added, position 0 is the add cell, and clicking it is expected
        // to open the chooser dialog that dialog() returns.
        grid.performItemClick(null, 0, 0);
        Screens.pickerNotJustOpened();
        dialog().findViewById(R.id.choose_album).performClick();
        // The captured intent is the one that receiveResult must answer, so the reply reaches the
        // request the screen made.
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PictureSelectorActivity.class.getName(), gallery.getComponent().getClassName());
        LocalMedia media = new LocalMedia();
        media.setPath(photo(activity, "album.jpg"));
        // The compressed path points to the same file, so the screen finds the photo whichever
        // path it reads.
        media.setCompressPath(media.getPath());
        shadow.receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));

        // With one photo in the grid, the add cell is at position 1.
        grid.performItemClick(null, 1, 1);
        dialog().findViewById(R.id.taking_pictures).performClick();
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(TakeCameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera screen's reply is faked with just a "path" extra pointing to a second
        // generated file.
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", photo(activity, "camera.jpg")));
        // Two photos plus the add cell make three grid entries.
        assertEquals(3, grid.getAdapter().getCount());

        activity.findViewById(R.id.toolbar_right_btn).performClick();
        // The screen finishes once publishing is done, and await pumps the main looper until it
        // does.
        await(activity::isFinishing);
        // Reads page 0 of the type-5 feed, where the new post is expected at index 0.
        DataStore feed = call("StuQuan", "getQuanInfoNew", "curpage", 0, "maxid", 0, "type", 5).getDataStore("quanlist");
        // The post text comes back base64-encoded, so it is decoded before it is compared.
        assertEquals("下周科目一，求好运", Utils.base64ToString(feed.getString(0, "text")));
        assertEquals(2, ((DataObject) feed.get(0)).getDataStore("imglist").size());
        // The screen is expected to send the refresh broadcast action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "jhrefreshdata.action".equals(i.getAction())));
    }
}
