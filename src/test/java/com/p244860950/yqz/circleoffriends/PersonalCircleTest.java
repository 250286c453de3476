/*
 * Opens the signed-in student's own circle page, PersonalCircleDetailsActivity with isminecircle
 * set, and follows its links to other screens. openOwnPage returns once the list shows the fans
 * entry. next() takes the activity the page launched, checks its class, and sets up that activity
 * with the same intent, so each launch is consumed once. The tests delete a post made through
 * call, change the cover from a picture file in the cache, unfollow a user, and check the fans,
 * follows and hidden-post lists.
 */
package com.p244860950.yqz.circleoffriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.p244860950.yqz.R;
import com.p244860950.yqz.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** A student's own circle page: cover, own posts, fans, follows and posts hidden for violations. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCircleTest extends SocialTestBase {

    private PersonalCircleDetailsActivity openOwnPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCircleDetailsActivity.class).putExtra("isminecircle", true);
        final PersonalCircleDetailsActivity activity = Robolectric.buildActivity(PersonalCircleDetailsActivity.class, intent).setup().get();
        // The page counts as loaded once a list row shows the 粉丝 (fans) entry.
        await(() -> rows((ListView) activity.findViewById(R.id.listView)).contains("粉丝"));
        return activity;
    }

    /**
     * Pops the next started intent, so a second call reads the following launch. The activity is
     * rebuilt from that same intent so it gets the same extras.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void changeCoverAndDeleteOwnPost() throws Exception {
        // The post is created before the page opens, so the first load already lists it.
        call("StuQuan", "saveQuanziNew", "text", "要删掉的圈子", "ifvg", 1, "type", 0);
        final PersonalCircleDetailsActivity activity = openOwnPage();
        final ListView list = activity.findViewById(R.id.listView);
        assertTrue(rows(list).contains("要删掉的圈子"));

        // Searches from row 0 for the post's row; that row's circle_more button opens the popup
        // with the delete entry.
        int row = 0;
        while (!texts(list.getAdapter().getView(row, null, list)).contains("要删掉的圈子")) row++;
        list.getAdapter().getView(row, null, list).findViewById(R.id.circle_more).performClick();
        clickPopupItem("删除圈子");
        dialog().findViewById(R.id.ok_button).performClick();
        await(() -> !rows(list).contains("要删掉的圈子"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // Writes a 100 by 50 JPEG into the cache directory to serve as the picked picture.
        File picture = new File(activity.getCacheDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.findViewById(R.id.circle_bg).performClick();
        dialog().findViewById(R.id.change_img_bg).performClick();
        // Clears the picture library's record of its last opening, so opening the album is not
        // held back by an earlier test.
        Screens.pickerNotJustOpened();
        dialog().findViewById(R.id.choose_album).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PictureSelectorActivity.class.getName(), gallery.getComponent().getClassName());
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setCompressPath(picture.getPath());
        // Both the path and the compress path point to the cache file, and the picker's result is
        // delivered as if the user had chosen it.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Asks the server again for student 1001's circle info. A non-empty fengmianimg shows the
        // new cover was stored.
        assertFalse(call("StuQuan", "getStuQuanInfoN", "gzstuid", 1001, "curpage", 0).getString("fengmianimg").isEmpty());
    }

    @Test
    public void fansFollowsAndHiddenPosts() throws Exception {
        PersonalCircleDetailsActivity page = openOwnPage();
        TextView fans = page.findViewById(R.id.fans_num);
        fans.performClick();
        final FansToActivity fansList = next(page, FansToActivity.class);
        await(() -> rows((RecyclerView) fansList.findViewById(R.id.recyclerView)).contains("娜娜"));

        page.findViewById(R.id.attention_num).performClick();
        final PayAttentionToActivity follows = next(page, PayAttentionToActivity.class);
        final RecyclerView followList = follows.findViewById(R.id.recyclerView);
        await(() -> rows(followList).contains("强子"));
        int before = followList.getAdapter().getItemCount();
        // Unfollows the first followed user, which needs the confirmation dialog. Success is seen
        // as the list shrinking by exactly one row.
        item(followList, 0).findViewById(R.id.attention_to_detail).performClick();
        dialog().findViewById(R.id.ok_button).performClick();
        await(() -> followList.getAdapter().getItemCount() == before - 1);

        // violating_the_rules opens ReviewContentActivity, which lists the posts hidden for
        // breaking the rules.
        page.findViewById(R.id.violating_the_rules).performClick();
        final ReviewContentActivity hidden = next(page, ReviewContentActivity.class);
        await(() -> rows((ListView) hidden.findViewById(R.id.listView)).contains("代考包过，私信联系"));
    }
}
