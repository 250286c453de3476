package com.xiaomi.mimc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Xiaomi MIMC SDK's user (the IM cloud and its SDK are not served). Its cloud is
 * the server stand-in's Mimc page, at the address of the one setting yqz.server
 * ("host:httpPort:tcpPort"), reached with the token the app hands over: messages between two
 * students go through it. A signed-in user asks it for new messages every 300 ms.
 */
public class MIMCUser {

    private static final Map<String, MIMCUser> USERS = new HashMap<>();

    private final String appAccount;
    private MIMCTokenFetcher tokenFetcher;
    private volatile MIMCMessageHandler handler;
    private volatile Thread puller;
    private final Set<String> sent = ConcurrentHashMap.newKeySet();

    private MIMCUser(String appAccount) {
        this.appAccount = appAccount;
    }

    /** One user per account in this process. */
    public static synchronized MIMCUser newInstance(String appAccount) {
        MIMCUser user = USERS.get(appAccount);
        if (user == null) {
            user = new MIMCUser(appAccount);
            USERS.put(appAccount, user);
        }
        return user;
    }

    public String getAppAccount() {
        return appAccount;
    }

    public void registerTokenFetcher(MIMCTokenFetcher tokenFetcher) {
        this.tokenFetcher = tokenFetcher;
    }

    public void registerMessageHandler(MIMCMessageHandler handler) {
        this.handler = handler;
    }

    /** Signs in: from now on the handler gets this user's messages, the earlier ones first. */
    public synchronized boolean login() {
        if (puller != null) return true;
        final Thread thread = new Thread(() -> {
            long since = 0;
            while (puller == Thread.currentThread()) {
                try {
                    JSONObject reply = call("pull", "since", since);
                    List<MIMCMessage> messages = new ArrayList<>();
                    JSONArray data = reply.getJSONArray("data");
                    for (int i = 0; data != null && i < data.size(); i++) {
                        JSONObject m = data.getJSONObject(i);
                        since = Math.max(since, m.getLongValue("sequence"));
                        if (sent.contains(m.getString("packetid"))) continue;
                        messages.add(new MIMCMessage(m.getString("packetid"), m.getString("fromaccount"), m.getString("toaccount"),
                                Base64.getDecoder().decode(m.getString("payload")), m.getLongValue("timestamp")));
                    }
                    MIMCMessageHandler h = handler;
                    if (!messages.isEmpty() && h != null) h.handleMessage(messages);
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
        }, "mimc-" + appAccount);
        thread.setDaemon(true);
        puller = thread;
        thread.start();
        return true;
    }

    public synchronized void logout() {
        Thread thread = puller;
        puller = null;
        if (thread != null) thread.interrupt();
        sent.clear();
    }

    /** Sends payload to another account; the handler hears of the server's ack or a failure. */
    public String sendMessage(final String toAppAccount, final byte[] payload) {
        final String packetId = UUID.randomUUID().toString();
        sent.add(packetId);
        new Thread(() -> {
            MIMCMessageHandler h = handler;
            try {
                call("send", "toaccount", toAppAccount, "packetid", packetId, "payload", Base64.getEncoder().encodeToString(payload));
                if (h != null) h.handleServerAck(new MIMCServerAck(packetId));
            } catch (Exception e) {
                if (h != null) h.handleSendMessageTimeout(new MIMCMessage(packetId, appAccount, toAppAccount, payload, System.currentTimeMillis()));
            }
        }, "mimc-send").start();
        return packetId;
    }

    /**
     * This user's conversations, newest first, as the cloud lists them: JSON {data: [{userType,
     * id, name (the other account), timestamp, lastMessage: {fromAccount, payload (Base64)}}]}.
     * Blocks: call it off the main thread.
     */
    public String getContacts() throws Exception {
        return call("contacts").toJSONString();
    }

    private JSONObject call(String method, Object... params) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < params.length; i += 2) body.put((String) params[i], params[i + 1]);
        String[] server = System.getProperty("yqz.server", "127.0.0.1:18866:18867").split(":");
        HttpURLConnection http = (HttpURLConnection) new URL("http://" + server[0] + ":" + server[1] + "/cf/Mimc.ashx?Method=" + method).openConnection();
        http.setConnectTimeout(5000);
        http.setReadTimeout(5000);
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        http.setRequestProperty("Authorization", tokenFetcher == null ? "" : tokenFetcher.fetchToken());
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            JSONObject reply = JSON.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            if (reply.getIntValue("isok") != 1) throw new IOException(reply.getString("msg"));
            return reply;
        }
    }
}
