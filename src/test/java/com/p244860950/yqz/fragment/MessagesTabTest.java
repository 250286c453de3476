/*
 * Sets up data for the messages tab by acting as another student through callAs. It then checks
 * the tab's unread counters, the notice list and one conversation row. The like is deleted before
 * it is saved, so each run produces a fresh like whatever earlier runs left behind, and the
 * comment adds another entry. Resetting lasttzid to 0 leaves every notice unread, and the counter
 * is expected to read 2.
 */
package com.p244860950.yqz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.im.ui.ChatActivity;
import com.p244860950.myapp.application.IApp;
import com.p244860950.yqz.R;
import com.p244860950.yqz.bottomtab.TestBottomTabBaseActivity;
import com.p244860950.yqz.circleoffriends.SocialTestBase;
import com.p244860950.yqz.message.AtttentionActivity;
import com.p244860950.yqz.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The messages tab: unread likes, comments and notices, the notices, and the conversations. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest extends SocialTestBase {

    @Test
    public void unreadCountsNoticesAndConversations() throws Exception {
        String qiang = "13800000004";
        callAs(qiang, "StuQuan", "deleteZanNew", "quanid", 1, "bzstuid", 1001, "plid", "");
        callAs(qiang, "StuQuan", "saveZanNew", "quanid", 1, "bzstuid", 1001, "plid", "");
        callAs(qiang, "StuQuan", "savePlNew", "quanid", 1, "huifu", "恭喜！", "qstuid", 1001, "plid", "", "hfstuid", 0);
        IApp.putIntValue("yunautoUSP", "lasttzid", 0);

        TestBottomTabBaseActivity host = Robolectric.buildActivity(TestBottomTabBaseActivity.class).setup().get();
        clickLabel(host.findViewById(R.id.bottomTabView), "消息");
        final ListView list = host.findViewById(R.id.message_list);
        final TextView notices = host.findViewById(R.id.msg_tongzhi_count);
        // Waits until the notice counter is visible and the conversation list has loaded the
        // contact.
        await(() -> notices.getVisibility() == View.VISIBLE && rows(list).contains("娜娜"));
        assertEquals("2", notices.getText().toString());
        // These checks accept more than one like and comment, since each run adds another comment.
        assertTrue(Integer.parseInt(((TextView) host.findViewById(R.id.msg_zan_count)).getText().toString()) >= 1);
        assertTrue(Integer.parseInt(((TextView) host.findViewById(R.id.msg_pinglun_count)).getText().toString()) >= 1);

        host.findViewById(R.id.msg_tongzhi_rl).performClick();
        // Tapping the notice row hides the counter at once, before the notice screen is even
        // built.
        assertEquals(View.GONE, notices.getVisibility());
        Intent open = shadowOf(host).getNextStartedActivity();
        final AtttentionActivity noticeList = Robolectric.buildActivity(AtttentionActivity.class, open).setup().get();
        final RecyclerView noticeRows = noticeList.findViewById(R.id.attention_list);
        await(() -> noticeRows.getAdapter() != null && rows(noticeRows).contains("冬季学车安全提示"));
        item(noticeRows, 0).findViewById(R.id.show_attention_content).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(noticeList).getNextStartedActivity().getComponent().getClassName());
        // Sends back the id stored while the notices were opened, and the server reports 0 newer
        // notices.
        assertEquals(0, call("StuQuan", "getNewMsgCount", "lasttzid", IApp.getIntValue("yunautoUSP", "lasttzid", 0)).getInt("tznew"));

        // Scans rows until one contains the contact's nickname, because its position depends on
        // the order of conversations.
        int row = 0;
        while (!texts(list.getAdapter().getView(row, null, list)).contains("娜娜")) row++;
        list.getAdapter().getView(row, null, list).performClick();
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent is expected to carry the contact's id and nickname.
        assertEquals("MI24657", chat.getStringExtra("fromid"));
        assertEquals("娜娜", chat.getStringExtra("nickname"));
    }
}
