/*
 * Opens one post's detail screen, CircleItemActivity, for a signed-in student and acts on it as a
 * user would. The open helper waits until the like label has text and the refresh has stopped, so
 * each test starts with the lists loaded. The send helper fills in the comment dialog and can add
 * the first emoji. The menuClick helper picks entries from the author's toolbar menu. Results are
 * checked through list row text, the comment and like counters, the latest toast, the clipboard,
 * and files saved to external storage.
 */
package com.p244860950.yqz.circleoffriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.p244860950.LoginAs;
import com.p244860950.myapp.imagewatcher.ImageWatcher;
import com.p244860950.myapp.imagewatcher.MessageVerticalPicturesLayout;
import com.p244860950.yqz.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A post's detail: its likes and comments, commenting and replying with emoji, the author menu. */
@RunWith(RobolectricTestRunner.class)
public class CircleItemTest extends SocialTestBase {

    /**
     * quanid picks the post to open. The wait requires both a non-empty like label and a finished
     * refresh, so the lists below are read only after the load completes.
     */
    private CircleItemActivity open(int quanid) throws Exception {
        LoginAs.student("13800000002", "abc123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleItemActivity.class).putExtra("quanid", quanid);
        final CircleItemActivity activity = Robolectric.buildActivity(CircleItemActivity.class, intent).setup().get();
        final SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        await(() -> ((TextView) activity.findViewById(R.id.zan_list_tv)).getText().length() > 0 && !refresh.isRefreshing());
        return activity;
    }

    /**
     * With emoji set, the emoji panel must open visibly. Its pager is waited on until a page
     * exists, and the first cell of the first page is clicked, which adds one emoji after the
     * typed text.
     */
    private void send(String text, boolean emoji) throws Exception {
        final View dialog = dialog().getWindow().getDecorView();
        EditText input = dialog.findViewById(R.id.input_plinglun_content);
        input.setText(text);
        if (emoji) {
            dialog.findViewById(R.id.emoji_btn).performClick();
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.fl_emoji).getVisibility());
            await(() -> ((ViewPager) dialog.findViewById(R.id.vp_emoji)).getChildCount() > 0);
            GridView page = (GridView) ((ViewPager) dialog.findViewById(R.id.vp_emoji)).getChildAt(0);
            page.performItemClick(null, 0, 0);
        }
        dialog.findViewById(R.id.send_huifu_btn).performClick();
    }

    @Test
    public void commentAndReplyWithEmoji() throws Exception {
        final CircleItemActivity activity = open(1);
        final ListView list = activity.findViewById(R.id.circle_info_list);
        final TextView comments = activity.findViewById(R.id.pinglun_list_tv);
        assertTrue(rows(list).contains("今天科目二一把过，感谢王教练！"));
        assertTrue(rows(list).contains("恭喜恭喜！"));
        // The label reads 评论 followed by the count, and substring(2) drops the two label
        // characters: "评论7" gives 7.
        final int count = Integer.parseInt(comments.getText().toString().substring(2));

        activity.findViewById(R.id.apply_tv).performClick();
        send("考过了请客", true);
        // The regex needs at least one character between the new comment and the next bar in the
        // row text. That character is the emoji appended by send.
        await(() -> comments.getText().toString().equals("评论" + (count + 1)) && rows(list).matches(".*\\|考过了请客.+?\\|.*"));

        // Reply to 张伟's comment from its row: it names him.
        int row = 1;
        while (!texts(list.getAdapter().getView(row, null, list)).contains("谢谢，你也加油！")) row++;
        // getView with a null convertView inflates a new row. The search for the comment row
        // starts at 1, so row 0 is never checked.
        list.getAdapter().getView(row, null, list).findViewById(R.id.pinglun_img).performClick();
        send("一起加油", false);
        // A reply counts as a comment too, so the counter rises to count + 2. The row is prefixed
        // with the name of the comment's author.
        await(() -> comments.getText().toString().equals("评论" + (count + 2)) && rows(list).contains("回复@张伟:一起加油"));

        // Clicking the like label makes the list show the users who liked the post.
        activity.findViewById(R.id.zan_list_tv).performClick();
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("娜娜"));
    }

    @Test
    public void likeFollowReportAndCopyFromTheAuthorMenu() throws Exception {
        final CircleItemActivity activity = open(3);
        final TextView likes = activity.findViewById(R.id.zan_list_tv);
        final String before = likes.getText().toString();
        activity.findViewById(R.id.thumb_up_img).performClick();
        await(() -> !likes.getText().toString().equals(before));
        // substring(1) drops the one-character label before the number, so a label ending in 12
        // must become one ending in 13.
        assertEquals(Integer.parseInt(before.substring(1)) + 1, Integer.parseInt(likes.getText().toString().substring(1)));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());

        // menuClick returns the title only when it finds a visible item with it, so this assertion
        // also shows the item was offered.
        assertEquals("关注他(她)", menuClick(activity, "关注他(她)"));
        await(() -> "关注成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Once the author is followed, the menu offers unfollow. That item asks for confirmation
        // through a dialog before the toast appears.
        menuClick(activity, "取消关注他(她)");
        dialog().getWindow().getDecorView().findViewById(R.id.ok_button).performClick();
        await(() -> "已取消关注！".equals(ShadowToast.getTextOfLatestToast()));

        menuClick(activity, "复制圈子内容");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("明天科目一考试，求大家点赞加油！", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menuClick(activity, "举报他(她)");
        await(() -> "举报成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void viewAndSaveAPostPicture() throws Exception {
        // External storage is marked as mounted so the picture can be saved under its directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CircleItemActivity activity = open(1);
        MessageVerticalPicturesLayout pictures = activity.findViewById(R.id.circle_info_list).findViewById(R.id.l_pictures);
        find(pictures, ImageView.class).performClick();
        final ImageWatcher watcher = find(activity.getWindow().getDecorView(), ImageWatcher.class);
        await(() -> watcher.getVisibility() == View.VISIBLE && find(watcher, ViewPager.class).getChildCount() > 0);
        // A long press on the image inside the watcher's pager opens a dialog. Its change_img_bg
        // entry saves the picture.
        find(find(watcher, ViewPager.class), ImageView.class).performLongClick();
        dialog().findViewById(R.id.change_img_bg).performClick();
        final File saved = new File(Environment.getExternalStorageDirectory(), "yuejiaxiao/circleimg");
        await(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved.list() != null && saved.list().length > 0);
        // handleBackPressed returns true here, meaning the watcher was still open and handled the
        // back press itself.
        assertTrue(watcher.handleBackPressed());
    }

    /** Opens the toolbar menu and clicks the visible item with that title; returns the title. */
    private static String menuClick(CircleItemActivity activity, String title) {
        activity.findViewById(R.id.toolbar_right_btn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Only visible items are compared, since the menu can hold both the follow and the
        // unfollow entry with one of them hidden.
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.isVisible() && title.contentEquals(item.getTitle())) {
                // Calls the popup's listener directly with the matched item; no view is clicked.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return title;
            }
        }
        throw new AssertionError("no menu item " + title);
    }
}
