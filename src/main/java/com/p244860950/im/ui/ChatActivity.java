/*
 * To send, the input becomes a Msg whose payload is the UTF-8 bytes, fastjson serializes it, and a
 * SENDING row keyed by the returned packet id is added. The ack and timeout callbacks later find
 * that row by packet id and mark it SENT or FAILED. Incoming messages are kept only if they belong
 * to this conversation, decoded the same way, and posted to the main-thread handler before the
 * list or adapter is touched. initView must run before initData, which needs the list view, and
 * the user logs in in initData and out in onDestroy.
 */
package com.p244860950.im.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.p244860950.im.adapter.ChatAdapter;
import com.p244860950.im.bean.MessageInfo;
import com.p244860950.im.bean.Msg;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.p244860950.yqz.R;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCMessageHandler;
import com.xiaomi.mimc.MIMCServerAck;
import com.xiaomi.mimc.MIMCUser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Private chat with another student over Xiaomi MIMC. Extras: "fromid", the other student's chat
 * account ("MI" + (stuid + 23655)), "nickname" and "headimg". The earlier messages of the
 * conversation come first, then new ones as they arrive.
 */
public class ChatActivity extends BaseActivity implements MIMCMessageHandler {

    private final List<MessageInfo> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ChatAdapter chatAdapter;
    private RecyclerView chatList;
    private EditText chatInput;
    private MIMCUser user;
    private String toAccount, headImg, myHeadImg;

    /** The logged-in student's chat user (the "miid" the login keeps), signed in with the app's token. */
    public static MIMCUser user() {
        // Each call builds a new MIMCUser; the account comes from the "miid" preference, or ""
        // when none is stored.
        MIMCUser user = MIMCUser.newInstance(IApp.getStringValue("yunautoUSP", "miid", ""));
        // The fetcher reads the stored token each time MIMC asks for one.
        user.registerTokenFetcher(() -> IApp.getStringValue("yunautoUSP", "token_value", ""));
        return user;
    }

    /** Hands the student's conversation list (JSON, see MessageList) to handler as msg.obj. */
    public static void queryContacts(final Handler handler) {
        // getContacts does network work, so it runs off the main thread; the result goes to the
        // handler with what 0, and on failure the exception is only printed and nothing is sent.
        new Thread(() -> {
            try {
                handler.obtainMessage(0, user().getContacts()).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_chat);
        View back = findViewById(R.id.toolbar_left_btn);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> finish());
        chatList = findViewById(R.id.chat_list);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        chatInput = findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(v -> send());
    }

    @Override
    protected void initData() throws Exception {
        toAccount = getIntent().getStringExtra("fromid");
        headImg = getIntent().getStringExtra("headimg");
        myHeadImg = IApp.getStringValue("yunautoUSP", "headimg", "");
        ((TextView) findViewById(R.id.toolbar_title)).setText(getIntent().getStringExtra("nickname"));
        // Header clicks are accepted and ignored.
        chatAdapter = new ChatAdapter(this, messages, position -> {
        });
        chatList.setAdapter(chatAdapter);
        user = user();
        // The message handler is registered before login.
        user.registerMessageHandler(this);
        user.login();
    }

    private void send() {
        String text = chatInput.getText().toString();
        // Whitespace-only input is rejected, but text that passes is sent with its spaces as
        // typed.
        if (TextUtils.isEmpty(text.trim())) {
            showToast(R.string.chat_empty);
            return;
        }
        Msg msg = new Msg();
        msg.setPayload(text.getBytes(StandardCharsets.UTF_8));
        // The returned packet id is stored as the row's msgId so handleServerAck and
        // handleSendMessageTimeout can find it.
        String packetId = user.sendMessage(toAccount, JSON.toJSONBytes(msg));
        add(new MessageInfo(MessageInfo.SEND, text, myHeadImg, time(System.currentTimeMillis()), MessageInfo.SENDING, packetId));
        chatInput.setText("");
    }

    private static String time(long millis) {
        // Month-day and 24-hour time in the device's default time zone; a new formatter per call.
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(millis));
    }

    private void add(MessageInfo info) {
        messages.add(info);
        chatAdapter.notifyItemInserted(messages.size() - 1);
        chatList.scrollToPosition(messages.size() - 1);
    }

    private void setSendState(String packetId, int state) {
        for (int i = 0; i < messages.size(); i++) {
            // Every row is scanned and each one whose msgId matches is updated and redrawn.
            if (packetId.equals(messages.get(i).getMsgId())) {
                messages.get(i).setSendState(state);
                chatAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void handleMessage(List<MIMCMessage> list) {
        for (MIMCMessage m : list) {
            // For own messages (for example ones sent from another device) the peer is the
            // recipient, otherwise the sender; a message whose peer is not toAccount belongs to
            // another conversation and is skipped.
            boolean mine = user.getAppAccount().equals(m.getFromAccount());
            if (!toAccount.equals(mine ? m.getToAccount() : m.getFromAccount())) continue;
            Msg msg = JSON.parseObject(m.getPayload(), Msg.class);
            final MessageInfo info = new MessageInfo(mine ? MessageInfo.SEND : MessageInfo.ACCEPT, new String(msg.getPayload(), StandardCharsets.UTF_8),
                    mine ? myHeadImg : headImg, time(m.getTimestamp()), MessageInfo.SENT, m.getPacketId());
            // The list and adapter are only changed on the main thread, so the new row is posted
            // there.
            handler.post(() -> add(info));
        }
    }

    @Override
    public void handleServerAck(final MIMCServerAck serverAck) {
        handler.post(() -> setSendState(serverAck.getPacketId(), MessageInfo.SENT));
    }

    @Override
    public void handleSendMessageTimeout(final MIMCMessage message) {
        handler.post(() -> setSendState(message.getPacketId(), MessageInfo.FAILED));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is cleared first, so callbacks arriving during logout no longer reach this
        // finished activity.
        user.registerMessageHandler(null);
        user.logout();
    }
}
