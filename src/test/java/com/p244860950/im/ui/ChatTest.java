/*
 * Robolectric tests of the chat screen and the conversation list, using the await, rows, item,
 * texts and tokenOf helpers of SocialTestBase. A second MIMC user built by other() sends messages
 * to this app's user, and the tests poll until the screen or query shows them. The second test
 * reads the stored conversations through ChatActivity.queryContacts, renders them with
 * MessageListAdapter, and drives a long press by hand on the main looper's clock.
 */
package com.p244860950.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.p244860950.im.bean.MessageList;
import com.p244860950.im.bean.Msg;
import com.p244860950.yqz.R;
import com.p244860950.yqz.adapter.MessageListAdapter;
import com.p244860950.yqz.circleoffriends.SocialTestBase;
import com.xiaomi.mimc.MIMCUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Private chat between two students through the MIMC stand-in, and the conversation list. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends SocialTestBase {

    /** 娜娜 (1002) signed in elsewhere: her own token, leaving this app's login alone. */
    private static MIMCUser other() throws Exception {
        // The token is fetched once, here, and the fetcher returns that same token whenever MIMC
        // asks for one.
        final String token = tokenOf("13800000002");
        // MI24657 follows LoginAs's rule of stuid plus 23655, for student 1002.
        MIMCUser user = MIMCUser.newInstance("MI24657");
        user.registerTokenFetcher(() -> token);
        return user;
    }

    /**
     * Wraps the text as the UTF-8 payload of a Msg and serialises it to JSON with fastjson.
     * Sending raw bytes instead is the non-chat case in the second test.
     */
    private static byte[] payload(String text) {
        Msg msg = new Msg();
        msg.setPayload(text.getBytes(StandardCharsets.UTF_8));
        return JSON.toJSONBytes(msg);
    }

    @Test
    public void sendAndReceiveText() throws Exception {
        // fromid names the peer, so the screen opens the conversation with MI24657.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("fromid", "MI24657").putExtra("nickname", "娜娜").putExtra("headimg", "");
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        final RecyclerView list = chat.findViewById(R.id.chat_list);
        // The list must show the conversation's earlier message before anything is sent.
        await(() -> rows(list).contains("你好，请问王教练科目二怎么约？"));

        ((EditText) chat.findViewById(R.id.chat_input)).setText("周末约练车就行");
        chat.findViewById(R.id.chat_send).performClick();
        // The sent message is the last row right after the click, and its index is fixed now so
        // that rows arriving later do not change which row is checked.
        final int sent = list.getAdapter().getItemCount() - 1;
        // The progress indicator hides once the send settles. A visible fail mark at that point
        // would mean the send failed.
        await(() -> item(list, sent).findViewById(R.id.chat_item_progress).getVisibility() == View.GONE);
        assertEquals(View.GONE, item(list, sent).findViewById(R.id.chat_item_fail).getVisibility());

        // MI24656 is the receiving user, which the same rule gives for stuid 1001.
        other().sendMessage("MI24656", payload("好的，谢谢！"));
        await(() -> rows(list).contains("好的，谢谢！"));
        // Received rows carry no fail view at all, so findViewById returns null for them.
        assertTrue(item(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.chat_item_fail) == null);
    }

    @Test
    public void conversationListShowsTheLastMessageOfEachPeer() throws Exception {
        other().sendMessage("MI24656", payload("明天见"));
        // A fixed pause lets the message arrive before the query. The query's answer is then
        // polled until the handler receives it.
        Thread.sleep(500);
        final Object[] json = new Object[1];
        // The callback stores m.obj, the conversation list as a JSON string, and returns true once
        // it is non-null.
        ChatActivity.queryContacts(new Handler(Looper.getMainLooper(), m -> (json[0] = m.obj) != null));
        await(() -> json[0] != null);
        MessageList conversations = new Gson().fromJson((String) json[0], MessageList.class);
        // Index 0 must be the peer who just wrote.
        assertEquals("MI24657", conversations.getData().get(0).getName());
        android.app.Activity host = Robolectric.setupActivity(android.app.Activity.class);
        MessageListAdapter adapter = new MessageListAdapter(host, conversations, null, null);
        View view = adapter.getView(0, null, null);
        String row = texts(view);
        // The row text must hold the peer id and the last message as adjacent fields between bars.
        assertTrue(row, row.contains("|MI24657|明天见|"));

        // A long press asks to delete the chat, and its release opens nothing.
        host.setContentView(view);
        // Both touch events are timed on the looper's clock. Idling past the long-press timeout
        // fires the long press before the up arrives at that later time, so the release must not
        // also count as a click.
        shadowOf(Looper.getMainLooper()).idle();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(0, ViewConfiguration.getLongPressTimeout() + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());

        // A last message that is no chat message shows no text, and a reused row drops the last
        // peer's picture.
        other().sendMessage("MI24656", "明天见".getBytes(StandardCharsets.UTF_8));
        Thread.sleep(500);
        // json is reset so the await waits for this query's answer rather than the previous one.
        json[0] = null;
        ChatActivity.queryContacts(new Handler(Looper.getMainLooper(), m -> (json[0] = m.obj) != null));
        await(() -> json[0] != null);
        ((ImageView) view.findViewById(R.id.a1_img_08)).setImageDrawable(new ColorDrawable(Color.RED));
        // view is passed back as convertView, so the adapter rebinds the same row instead of
        // inflating a new one.
        view = new MessageListAdapter(host, new Gson().fromJson((String) json[0], MessageList.class), null, null).getView(0, view, null);
        // The empty field between the bars is where the missing text would be.
        assertTrue(texts(view), texts(view).contains("|MI24657||"));
        assertFalse(((ImageView) view.findViewById(R.id.a1_img_08)).getDrawable() instanceof ColorDrawable);
    }
}
