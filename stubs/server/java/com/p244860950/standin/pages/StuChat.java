package com.p244860950.standin.pages;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.p244860950.standin.Call;

/**
 * Stands in for the server page StuChat.ashx: who the students in the chat list are.
 */
public class StuChat {

    public static JSONObject handle(Call c) {
        switch (c.method.toLowerCase()) {
            case "getchatstu": return getChatStu(c);
            default: return null;
        }
    }

    /** Nickname and avatar of each known student in stuidstr ("1001,1002"). */
    static JSONObject getChatStu(Call c) {
        JSONObject me = c.student();
        JSONArray data = new JSONArray();
        for (String id : c.text("stuidstr").split(",")) {
            if (id.trim().matches("\\d{1,9}") && StuQuan.student(c, Integer.parseInt(id.trim())) != null) {
                data.add(StuQuan.user(c, Integer.parseInt(id.trim()), me));
            }
        }
        return c.ok("data", data);
    }
}
