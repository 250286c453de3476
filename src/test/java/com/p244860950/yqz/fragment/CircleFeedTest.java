/*
 * Tests the circle tab inside the main tab activity. Each test opens the tab and waits for the
 * feed, then builds feed rows on demand through the base class's item and rows helpers. Rows are
 * found by their text with row, so a header bar or a new post that shifts positions does not break
 * them. Likes, follow, report and copy are triggered from each row's controls and popup menu and
 * confirmed by toasts. Other tests check what reloads the feed and how the back key is shared
 * between the picture viewer and the activity.
 */
package com.p244860950.yqz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.imagewatcher.ImageWatcher;
import com.p244860950.yqz.R;
import com.p244860950.yqz.bottomtab.TestBottomTabBaseActivity;
import com.p244860950.yqz.circleoffriends.CircleItemActivity;
import com.p244860950.yqz.circleoffriends.MessageListActivity;
import com.p244860950.yqz.circleoffriends.SocialTestBase;
import com.p244860950.yqz.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The circle tab as the main screen shows it: banner, feed, its menu, likes, and what reloads it. */
@RunWith(RobolectricTestRunner.class)
public class CircleFeedTest extends SocialTestBase {

    /**
     * Kept so a test can pause and resume the host, as happens when the user returns from another
     * screen.
     */
    private org.robolectric.android.controller.ActivityController<TestBottomTabBaseActivity> life;
    private TestBottomTabBaseActivity host;
    private RecyclerView feed;

    private void openCircleTab() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // the user works the screen by touch
        life = Robolectric.buildActivity(TestBottomTabBaseActivity.class).setup();
        host = life.get();
        clickLabel(host.findViewById(R.id.bottomTabView), "圈子");
        feed = host.findViewById(R.id.cricle_list);
        // The feed counts as ready once this post appears in it.
        await(() -> feed.getAdapter() != null && rows(feed).contains("倒车入库总是压线，大家有什么技巧？"));
    }

    /**
     * Rebuilds items from index 0 until one contains the text, then returns a freshly bound copy.
     * Because of this, every call reflects the adapter's current data after a like or a reload.
     */
    private View row(String text) {
        for (int i = 0; ; i++) {
            if (texts(item(feed, i)).contains(text)) return item(feed, i);
        }
    }

    @Test
    public void browseBannerAndFeedThenLikeFollowReportAndCopy() throws Exception {
        openCircleTab();
        assertTrue(rows(feed).contains("科目一速记技巧，看完少错十道题"));
        ViewPager banner = find(host.findViewById(R.id.cycleViewPager), ViewPager.class);
        // The banner has 4 pages, and page 1 opens a web page whose url ends with the offer page.
        assertEquals(4, banner.getAdapter().getCount());
        ((View) banner.getAdapter().instantiateItem(banner, 1)).performClick();
        Intent ad = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), ad.getComponent().getClassName());
        assertTrue(ad.getStringExtra("url").endsWith("/aspx/WinterOffer.html"));

        String post = "倒车入库总是压线，大家有什么技巧？";
        // The count is read before the click, so the wait can detect when it changes.
        String likes = ((TextView) row(post).findViewById(R.id.circle_thumb_up_tv)).getText().toString();
        row(post).findViewById(R.id.thumb_up).performClick();
        await(() -> !likes.equals(((TextView) row(post).findViewById(R.id.circle_thumb_up_tv)).getText().toString()));
        String first = ShadowToast.getTextOfLatestToast();
        // A second click undoes the like. The count returns to its first value, and the toast
        // differs from the first one.
        row(post).findViewById(R.id.thumb_up).performClick();
        await(() -> likes.equals(((TextView) row(post).findViewById(R.id.circle_thumb_up_tv)).getText().toString()));
        assertNotEquals(first, ShadowToast.getTextOfLatestToast());

        row(post).findViewById(R.id.circle_more).performClick();
        // clickPopupItem reads the menu list from the last window added, so the popup opened by
        // the click just before must still be showing.
        clickPopupItem("关注他(她)");
        await(() -> "关注成功！".equals(ShadowToast.getTextOfLatestToast()));
        row(post).findViewById(R.id.circle_more).performClick();
        clickPopupItem("取消关注他(她)");
        // Unfollowing first asks for confirmation in a dialog.
        dialog().findViewById(R.id.ok_button).performClick();
        await(() -> "已取消关注！".equals(ShadowToast.getTextOfLatestToast()));
        row(post).findViewById(R.id.circle_more).performClick();
        clickPopupItem("复制圈子内容");
        assertEquals(post, ((ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        row(post).findViewById(R.id.circle_more).performClick();
        clickPopupItem("举报他(她)");
        await(() -> "举报成功！".equals(ShadowToast.getTextOfLatestToast()));

        row(post).findViewById(R.id.circle_content).performClick();
        assertEquals(CircleItemActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // A post liked on its own page opened from elsewhere (no feed position) leaves the feed's first row alone.
        String top = texts(item(feed, 0));
        // Opens post 2 directly with only quanid, so there is no feed position for the like to
        // update.
        CircleItemActivity detail = Robolectric.buildActivity(CircleItemActivity.class,
                new Intent(host, CircleItemActivity.class).putExtra("quanid", 2)).setup().get();
        // The like list text fills in once the post's details have loaded.
        await(() -> ((TextView) detail.findViewById(R.id.zan_list_tv)).getText().length() > 0);
        detail.findViewById(R.id.thumb_up_img).performClick();
        await(() -> ShadowToast.getTextOfLatestToast().contains("赞"));
        assertEquals(top, texts(item(feed, 0)));
    }

    @Test
    public void aNewPostReloadsTheFeedAndANewCommentBarOpensTheMessages() throws Exception {
        // A stored circlemsg flag of 1 makes the feed begin with a new-comment bar at row 0.
        IApp.putIntValue("yunautoUSP", "circlemsg", 1);
        openCircleTab();
        assertTrue(texts(item(feed, 0)).contains("收到新评论，点击查看"));

        // Publishes through the server directly, then sends the refresh broadcast that a publish
        // screen sends.
        call("StuQuan", "saveQuanziNew", "text", "新发的圈子排在最前", "ifvg", 1, "type", 0);
        host.sendBroadcast(new Intent("jhrefreshdata.action"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        life.pause().resume(); // the publish screen closes: onResume asks again before the first page comes back
        // The new post is expected at row 1, under the new-comment bar.
        await(() -> texts(item(feed, 1)).contains("新发的圈子排在最前"));
        // Splitting on the text with limit -1 counts its copies: "a新b" yields 2 pieces, which
        // means one copy. This shows the broadcast and the resume did not add the post twice.
        assertEquals(1, rows(feed).split("新发的圈子排在最前", -1).length - 1);

        // Clicking the bar opens the message list, and once that screen is set up the bar is
        // expected to disappear from row 0.
        item(feed, 0).performClick();
        Intent messages = shadowOf(host).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), messages.getComponent().getClassName());
        Robolectric.buildActivity(MessageListActivity.class, messages).setup();
        await(() -> !texts(item(feed, 0)).contains("收到新评论"));
    }

    @Test
    public void theBackKeyClosesAFeedPictureFirstThenTheMainScreen() throws Exception {
        openCircleTab();
        // The first ImageView in the post's picture area opens the ImageWatcher overlay.
        find(row("今天科目二一把过，感谢王教练！").findViewById(R.id.l_pictures), ImageView.class).performClick();
        ImageWatcher watcher = find(host.getWindow().getDecorView(), ImageWatcher.class);
        await(() -> watcher.getVisibility() == View.VISIBLE);
        pressBack();
        assertFalse(watcher.handleBackPressed()); // already closed by the key
        assertFalse(host.isFinishing());
        // With the viewer closed, the next back press reaches the activity and finishes it.
        pressBack();
        assertTrue(host.isFinishing());
    }

    private void pressBack() {
        // Sends a down event and then an up event through the decor view, as a real key press
        // does, so the window's own key dispatch decides who handles back.
        host.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
