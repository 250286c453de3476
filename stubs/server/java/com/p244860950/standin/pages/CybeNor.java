package com.p244860950.standin.pages;

import com.alibaba.fastjson.JSONObject;
import com.p244860950.standin.Call;
import com.p244860950.standin.PlatformServer;
import com.p244860950.standin.Store;

import java.time.LocalDate;

/**
 * Stands in for the server page CybeNor.ashx, the study time of the theory subjects (1 and 4):
 * updateKmTime, which the app's timer service (MyService) calls every five minutes of study. It
 * checks the request's sign (MD5 of the student's secret key, empty when the server holds none,
 * + "timestamp=" + localtime), the phone's clock and that the student is signed in on the training
 * platform, then keeps the longest time uploaded per study record (xsid) and day, in "kmtimes".
 */
public class CybeNor {

    /** Study time that completes a subject: 12 class hours of 45 minutes. */
    static final int FULL_MINUTES = 12 * 45;
    /** Study time counted in one day. */
    static final int DAY_MINUTES = 4 * 60;

    public static JSONObject handle(Call c) {
        switch (c.method.toLowerCase()) {
            case "updatekmtime": return updateKmTime(c);
            default: return null;
        }
    }

    static JSONObject updateKmTime(Call c) {
        JSONObject s = c.student();
        int km = c.params.getIntValue("km"), time = c.params.getIntValue("time");
        if (km != 1 && km != 4) return c.refuse("科目不正确");
        if (c.params.getIntValue("studentno") != s.getIntValue("studentn")) return c.refuse("学员信息不符");
        String secret = s.getString("secret_key") == null ? "" : s.getString("secret_key");
        long localtime = c.text("localtime").matches("\\d{1,18}") ? Long.parseLong(c.text("localtime")) : 0;
        String today = LocalDate.now().toString();
        int flag;
        if (!Store.md5(secret + "timestamp=" + c.text("localtime")).equalsIgnoreCase(c.text("sign"))) {
            flag = 7;
        } else if (Math.abs(localtime - System.currentTimeMillis()) > 60 * 1000) {
            flag = 8;
        } else if (!PlatformServer.signedIn(s.getString("stunum"))) {
            flag = 5;
        } else {
            flag = 1;
            JSONObject record = null;
            for (JSONObject r : c.store.list("kmtimes")) {
                if (r.getIntValue("stuid") == s.getIntValue("stuid") && r.getIntValue("km") == km
                        && r.getString("xsid").equals(c.text("xsid")) && r.getString("date").equals(today)) record = r;
            }
            if (record == null) {
                record = new JSONObject();
                record.put("stuid", s.getIntValue("stuid"));
                record.put("km", km);
                record.put("xsid", c.text("xsid"));
                record.put("date", today);
                c.store.list("kmtimes").add(record);
            }
            record.put("minutes", Math.max(record.getIntValue("minutes"), time));
        }
        int total = 0, day = 0;
        for (JSONObject r : c.store.list("kmtimes")) {
            if (r.getIntValue("stuid") != s.getIntValue("stuid") || r.getIntValue("km") != km) continue;
            total += r.getIntValue("minutes");
            if (r.getString("date").equals(today)) day += r.getIntValue("minutes");
        }
        JSONObject r = c.ok();
        r.put("flag", flag);
        r.put("datenow", String.valueOf(System.currentTimeMillis() / 1000));
        r.put("isfull", total >= FULL_MINUTES ? 1 : 0);
        r.put("isstudy", day >= DAY_MINUTES ? "1" : "0");
        r.put("isstudymsg", day >= DAY_MINUTES ? "今天已学满4小时，今天的学时不再累计" : "");
        return r;
    }
}
