package com.p244860950.standin.pages;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.p244860950.standin.Call;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Xiaomi MIMC cloud that the app's chat uses (reached by the MIMC stand-in in
 * stubs/java): one-to-one messages between students. A student signs in with the app server's
 * token and is the account "MI" + (stuid + 23655), the name the app gives its chat users. Messages
 * keep a sequence number; a user pulls those of its conversations after the last one it has.
 */
public class Mimc {

    public static JSONObject handle(Call c) {
        switch (c.method.toLowerCase()) {
            case "send": return send(c);
            case "pull": return pull(c);
            case "contacts": return contacts(c);
            default: return null;
        }
    }

    static String account(int stuid) {
        return "MI" + (stuid + 23655);
    }

    static JSONObject send(Call c) {
        String me = account(c.student().getIntValue("stuid")), to = c.text("toaccount");
        boolean known = to.startsWith("MI") && to.substring(2).matches("\\d{1,9}")
                && StuQuan.student(c, Integer.parseInt(to.substring(2)) - 23655) != null;
        if (!known || to.equals(me)) return c.refuse("对方账号不存在");
        if (c.text("payload").isEmpty()) return c.refuse("消息为空");
        JSONObject m = new JSONObject();
        m.put("sequence", c.store.nextId("messages", "sequence"));
        m.put("packetid", c.text("packetid"));
        m.put("fromaccount", me);
        m.put("toaccount", to);
        m.put("payload", c.text("payload"));
        m.put("timestamp", System.currentTimeMillis());
        c.store.list("messages").add(m);
        return c.ok("sequence", m.getIntValue("sequence"));
    }

    static List<JSONObject> mine(Call c, String me) {
        return StuQuan.select(c, "messages", m -> me.equals(m.getString("fromaccount")) || me.equals(m.getString("toaccount")), null);
    }

    static JSONObject pull(Call c) {
        long since = c.params.getLongValue("since");
        JSONArray data = new JSONArray();
        for (JSONObject m : mine(c, account(c.student().getIntValue("stuid")))) {
            if (m.getLongValue("sequence") > since) data.add(m);
        }
        return c.ok("data", data);
    }

    static JSONObject contacts(Call c) {
        String me = account(c.student().getIntValue("stuid"));
        Map<String, JSONObject> last = new LinkedHashMap<>();
        List<JSONObject> all = mine(c, me);
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject m = all.get(i);
            String other = me.equals(m.getString("fromaccount")) ? m.getString("toaccount") : m.getString("fromaccount");
            if (last.containsKey(other)) continue;
            JSONObject lastMessage = new JSONObject(), row = new JSONObject();
            lastMessage.put("fromAccount", m.getString("fromaccount"));
            lastMessage.put("payload", m.getString("payload"));
            row.put("userType", "USER");
            row.put("id", other);
            row.put("name", other);
            row.put("timestamp", m.getLongValue("timestamp"));
            row.put("lastMessage", lastMessage);
            last.put(other, row);
        }
        return c.ok("data", new JSONArray(new java.util.ArrayList<>(last.values())));
    }
}
