package com.p244860950.standin.pages;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.p244860950.standin.Call;
import com.p244860950.standin.Store;

import java.util.List;

/**
 * Stands in for the server page NewsTreate.ashx: the ads (type 0 found-page banner, 1 circle
 * banner, 2 rows in the circle feed, 3 welcome page; opentype 0 web page, 1/2 a car or package)
 * and their click counts; the found page's headlines (the lines of the Toutiao page); daily
 * sign-in with rewards for sign-in totals, and the daily tasks with their points.
 */
public class NewsTreate {

    public static JSONObject handle(Call c) {
        switch (c.method.toLowerCase()) {
            case "getadlist": return getAdlist(c);
            case "updateadclick": return updateAdClick(c);
            case "toutiaonewslist": return toutiaoNewsList(c);
            case "getsigninfo": return getSignInfo(c);
            case "todaysign": return todaySign(c);
            case "finishsigntask": return finishSignTask(c);
            case "gettasklist": return getTaskList(c);
            default: return null;
        }
    }

    static JSONObject adRow(Call c, JSONObject ad) {
        JSONObject r = new JSONObject();
        r.putAll(ad);
        r.remove("clicks");
        r.put("img", StuQuan.fileUrl(c, ad.getString("img")));
        r.put("url", url(c, ad.getString("url")));
        return r;
    }

    /** A link to one of this server's pages ("/aspx/...") made absolute; others as they are. */
    static String url(Call c, String url) {
        return url != null && url.startsWith("/") ? c.base() + url : url;
    }

    /** The ads of one type. */
    static JSONObject getAdlist(Call c) {
        int type = c.params.getIntValue("type");
        JSONArray data = new JSONArray();
        for (JSONObject ad : c.store.list("ads")) {
            if (ad.getIntValue("type") == type) data.add(adRow(c, ad));
        }
        return c.ok("data", data);
    }

    static JSONObject updateAdClick(Call c) {
        JSONObject ad = c.store.find("ads", "id", c.params.getIntValue("id"));
        if (ad == null) return c.refuse("广告不存在");
        ad.put("clicks", ad.getIntValue("clicks") + 1);
        return c.ok();
    }

    /** The headlines (the lines of the Toutiao page) and the page's address, to which the app adds the stuid. */
    static JSONObject toutiaoNewsList(Call c) {
        JSONArray data = new JSONArray();
        for (Object line : c.store.object("pages").getJSONObject("Toutiao").getJSONArray("lines")) {
            JSONObject r = new JSONObject();
            r.put("title", line);
            data.add(r);
        }
        JSONObject r = c.ok();
        r.put("data", data);
        r.put("url", c.url("/aspx/Toutiao.html?stuid="));
        return r;
    }

    static String today() {
        return Store.now().substring(0, 10);
    }

    /** The student's sign-in days. */
    static List<JSONObject> signs(Call c, int stuid) {
        return Car.select(c, "signs", "stuid", String.valueOf(stuid));
    }

    static boolean signedToday(Call c, int stuid) {
        for (JSONObject s : signs(c, stuid)) if (today().equals(s.getString("date"))) return true;
        return false;
    }

    static boolean claimed(Call c, int stuid, int rewardid) {
        return StuQuan.count(c, "rewardclaims", k -> k.getIntValue("stuid") == stuid && k.getIntValue("rewardid") == rewardid) > 0;
    }

    /** cursign 1 when signed today, allsign the days signed, and the rewards with donot 0 once claimed. */
    static JSONObject getSignInfo(Call c) {
        int stuid = c.student().getIntValue("stuid");
        JSONArray data = new JSONArray();
        for (JSONObject w : c.store.list("signrewards")) {
            JSONObject r = new JSONObject();
            r.putAll(w);
            r.put("donot", claimed(c, stuid, w.getIntValue("id")) ? 0 : 1);
            data.add(r);
        }
        JSONObject r = c.ok();
        r.put("cursign", signedToday(c, stuid) ? 1 : 0);
        r.put("allsign", signs(c, stuid).size());
        r.put("data", data);
        return r;
    }

    /** Signs the student in for today; a second sign-in the same day is refused. */
    static JSONObject todaySign(Call c) {
        int stuid = c.student().getIntValue("stuid");
        if (signedToday(c, stuid)) return c.refuse("今天已经签到过了，明天再来吧");
        JSONObject s = new JSONObject();
        s.put("stuid", stuid);
        s.put("date", today());
        c.store.list("signs").add(s);
        return c.ok();
    }

    /** How often the student did the task today. */
    static int doneToday(Call c, int stuid, int taskid) {
        return StuQuan.count(c, "taskdone", d -> d.getIntValue("stuid") == stuid && d.getIntValue("taskid") == taskid && today().equals(d.getString("date")));
    }

    /**
     * taskid names a sign-in reward (claimed once, when the days signed reach its signedday) or a
     * daily task (at most its limit a day; task 1 only after today's sign-in); either adds its
     * points to the student's jifen.
     */
    static JSONObject finishSignTask(Call c) {
        JSONObject stu = c.student();
        int stuid = stu.getIntValue("stuid");
        int taskid = c.params.getIntValue("taskid");
        JSONObject reward = c.store.find("signrewards", "id", taskid);
        JSONObject task = c.store.find("tasks", "id", taskid);
        int points;
        if (reward != null) {
            if (claimed(c, stuid, taskid)) return c.refuse("该奖励已领取");
            if (signs(c, stuid).size() < reward.getIntValue("signedday")) return c.refuse("累计签到天数不足");
            JSONObject k = new JSONObject();
            k.put("stuid", stuid);
            k.put("rewardid", taskid);
            c.store.list("rewardclaims").add(k);
            points = reward.getIntValue("reward");
        } else if (task != null) {
            if (doneToday(c, stuid, taskid) >= task.getIntValue("limit")) return c.refuse("今日任务已完成");
            if (taskid == 1 && !signedToday(c, stuid)) return c.refuse("今天还没有签到");
            JSONObject d = new JSONObject();
            d.put("stuid", stuid);
            d.put("taskid", taskid);
            d.put("date", today());
            c.store.list("taskdone").add(d);
            points = task.getIntValue("jifen");
        } else {
            return c.refuse("任务不存在");
        }
        stu.put("jifen", stu.getIntValue("jifen") + points);
        return c.ok();
    }

    /** The student's points and the tasks, donot 0 once done as often as allowed today. */
    static JSONObject getTaskList(Call c) {
        JSONObject stu = c.student();
        JSONArray data = new JSONArray();
        for (JSONObject t : c.store.list("tasks")) {
            JSONObject r = new JSONObject();
            r.put("id", t.getIntValue("id"));
            r.put("jifen", t.getIntValue("jifen"));
            r.put("donot", doneToday(c, stu.getIntValue("stuid"), t.getIntValue("id")) >= t.getIntValue("limit") ? 0 : 1);
            data.add(r);
        }
        JSONObject r = c.ok();
        r.put("jifen", stu.getIntValue("jifen"));
        r.put("data", data);
        return r;
    }
}
