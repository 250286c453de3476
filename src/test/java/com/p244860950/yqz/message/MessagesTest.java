/*
 * Drives the received-likes, received-comments and comment-message screens under Robolectric, and
 * uses direct service calls (call and callAs from SocialTestBase) both to create the notifications
 * beforehand and to check their effects afterwards. Each test creates a fresh like or comment as
 * another account before it sets up the activity. It then waits with await until the screen's list
 * shows that row, and asserts that a server counter or the local circlemsg preference has gone
 * back to zero.
 */
package com.p244860950.yqz.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.application.IApp;
import com.p244860950.yqz.R;
import com.p244860950.yqz.circleoffriends.CircleItemActivity;
import com.p244860950.yqz.circleoffriends.MessageListActivity;
import com.p244860950.yqz.circleoffriends.SocialTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The likes and comments a student received, replying from there, and the new-comment messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends SocialTestBase {

    @Test
    public void likesAndCommentsReceivedClearTheirCountsAndTakeAReply() throws Exception {
        // Deleting the like and then saving it again makes it new once more, so zannew is above
        // zero whatever earlier runs left behind.
        callAs("13800000004", "StuQuan", "deleteZanNew", "quanid", 1, "bzstuid", 1001, "plid", "");
        callAs("13800000004", "StuQuan", "saveZanNew", "quanid", 1, "bzstuid", 1001, "plid", "");
        assertTrue(call("StuQuan", "getNewMsgCount", "lasttzid", 0).getInt("zannew") > 0);
        ZanActivity likes = Robolectric.setupActivity(ZanActivity.class);
        final RecyclerView likeList = likes.findViewById(R.id.zan_list);
        // Waiting for the adapter alone is not enough: the rows must also carry the liker and the
        // like text before the count is checked.
        await(() -> likeList.getAdapter() != null && rows(likeList).contains("强子|") && rows(likeList).contains("赞了您的圈子"));
        assertEquals(0, call("StuQuan", "getNewMsgCount", "lasttzid", 0).getInt("zannew"));

        final PingLunActivity comments = Robolectric.setupActivity(PingLunActivity.class);
        final RecyclerView commentList = comments.findViewById(R.id.pinglun_list);
        await(() -> commentList.getAdapter() != null && rows(commentList).contains("恭喜恭喜！"));
        assertEquals(0, call("StuQuan", "getNewMsgCount", "lasttzid", 0).getInt("plnew"));
        // The position of the comment to answer depends on what else the list holds, so the rows
        // are scanned for its text.
        int row = 0;
        while (!texts(item(commentList, row)).contains("恭喜恭喜！")) row++;
        item(commentList, row).findViewById(R.id.huifu_btn).performClick();
        ((EditText) dialog().findViewById(R.id.input_plinglun_content)).setText("谢谢你的祝福");
        dialog().findViewById(R.id.send_huifu_btn).performClick();
        await(() -> "评论成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The reply is checked on the server: post 1's comment list must now hold an entry whose
        // hfstuid is 1002.
        assertTrue(call("StuQuan", "getQuaninfoPl", "quanid", 1, "curpage", 0).toString().contains("\"hfstuid\":1002"));
    }

    @Test
    public void newCommentMessagesOpenThePostAndClearTheBadge() throws Exception {
        // A comment on post 1 from another account gives the signed-in student a message, and the
        // badge is set to 1 so that its reset is visible.
        callAs("13800000004", "StuQuan", "savePlNew", "quanid", 1, "huifu", "加油！", "qstuid", 1001, "plid", "", "hfstuid", 0);
        IApp.putIntValue("yunautoUSP", "circlemsg", 1);
        final MessageListActivity messages = Robolectric.setupActivity(MessageListActivity.class);
        final RecyclerView list = messages.findViewById(R.id.message_list);
        await(() -> list.getAdapter() != null && rows(list).contains("强子"));
        // The default of 1 means a removed key fails this check just as an unchanged one does.
        assertEquals(0, IApp.getIntValue("yunautoUSP", "circlemsg", 1));
        item(list, 0).findViewById(R.id.message_list_detail).performClick();
        Intent post = shadowOf(messages).getNextStartedActivity();
        assertEquals(CircleItemActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(1, post.getIntExtra("quanid", 0));
        // The screen marks them read (updatePlOpen) as its list comes; that request may still be on its way.
        int left = call("StuQuan", "getPlmsg").getDataStore("msglist").size();
        // Polls up to 50 times, 20 ms apart, which is about one second, until getPlmsg returns an
        // empty msglist.
        for (int i = 0; i < 50 && left > 0; i++, Thread.sleep(20)) left = call("StuQuan", "getPlmsg").getDataStore("msglist").size();
        assertEquals(0, left);
    }
}
