/*
 * Dispatches on the lower-cased method name to handlers that read or change records in the shared
 * store in place, most of them through the signed-in student's record; an unknown method gives
 * null. view builds the student record the app sees: it copies the stored keys, drops password and
 * token, and adds the school and level names looked up in the store. StuLogin and StuQuan reuse
 * view. Feedback is added to the opinions list under the next id. A coach rating is attached as pj
 * to a booking that CybeNor reports as state 4 and that has no rating yet, and only when each of
 * the three scores lies between 0.5 and 5.
 */
package com.p244860950.standin.pages;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.p244860950.standin.Call;
import com.p244860950.standin.Store;

import java.util.Base64;

/**
 * Stands in for the server page Person.ashx: app version, the student's own profile (avatar,
 * nickname, sex), feedback, and the licence check, which this stand-in always refuses.
 */
public class Person {

    public static JSONObject handle(Call c) {
        switch (c.method.toLowerCase()) {
            case "getversion": return getVersion(c);
            case "getstudentinfo": return getStudentInfo(c);
            case "updatestudentimg": return updateStudentImg(c);
            case "updatestudentnickname": return update(c, "nickname", c.text("nickname"), !c.text("nickname").isEmpty(), "昵称不能为空");
            case "updatestudentsex": return update(c, "stusex", c.params.getIntValue("stusex"), c.text("stusex").matches("[01]"), "性别不正确");
            case "updloadyj": return updloadYj(c);
            case "getcheckinfo": return c.refuse("此安装包未通过授权校验");
            case "getjrcoachname": return getJrcoachName(c);
            case "uploadjrcoachpj": return uploadJrcoachPj(c);
            case "getstudentcybenor": return getStudentCybeNor(c);
            default: return null;
        }
    }

    /** A student as the app reads one: the stored keys (no password or token) with vgname, vglevel and levelname. */
    public static JSONObject view(Store store, JSONObject s) {
        JSONObject v = new JSONObject();
        v.putAll(s);
        v.remove("password");
        v.remove("token");
        JSONObject school = store.find("schools", "vgid", s.getIntValue("vgid"));
        v.put("vgname", school == null ? "" : school.getString("vgname"));
        v.put("vglevel", school == null ? 0 : school.getIntValue("vglevel"));
        JSONObject level = store.find("levels", "level", s.getIntValue("level"));
        v.put("levelname", level == null ? "" : level.getString("levelname"));
        return v;
    }

    static JSONObject getVersion(Call c) {
        JSONObject app = c.store.object("versions").getJSONObject(c.text("type"));
        if (app == null) return c.refuse("未知的客户端类型");
        JSONObject r = c.ok();
        r.putAll(app);
        r.put("type", c.text("type"));
        return r;
    }

    static JSONObject getStudentInfo(Call c) {
        JSONObject r = c.ok();
        JSONArray data = new JSONArray();
        data.add(view(c.store, c.student()));
        r.put("data", data);
        return r;
    }

    static JSONObject updateStudentImg(Call c) {
        JSONObject s = c.student();
        byte[] img = Base64.getMimeDecoder().decode(c.text("imgstr"));
        if (img.length == 0) return c.refuse("图片为空");
        String type = c.text("imgtype").isEmpty() ? "jpg" : c.text("imgtype");
        s.put("img", c.putFile("head_" + s.getIntValue("stuid") + "_" + System.currentTimeMillis() + "." + type, img));
        return c.ok();
    }

    static JSONObject update(Call c, String key, Object value, boolean valid, String refusal) {
        JSONObject s = c.student();
        if (!valid) return c.refuse(refusal);
        s.put(key, value);
        return c.ok();
    }

    static JSONObject updloadYj(Call c) {
        JSONObject s = c.student();
        if (c.text("text").isEmpty()) return c.refuse("请填写意见内容");
        JSONObject yj = new JSONObject();
        yj.put("id", c.store.nextId("opinions", "id"));
        yj.put("stuid", s.getIntValue("stuid"));
        yj.put("stuname", c.text("stuname"));
        yj.put("text", c.text("text"));
        yj.put("time", Store.now());
        c.store.list("opinions").add(yj);
        return c.ok("flag", 1);
    }

    /** The student's own practice booking (todayid = its ddid), or null. */
    static JSONObject booking(Call c) {
        JSONObject b = c.store.find("bookings", "ddid", c.params.getIntValue("todayid"));
        return b == null || b.getIntValue("stuid") != c.student().getIntValue("stuid") ? null : b;
    }

    static JSONObject getJrcoachName(Call c) {
        JSONObject b = booking(c);
        if (b == null) return c.refuse("没有找到该次练车");
        return c.ok("name", c.store.find("coaches", "coachid", b.getIntValue("coachid")).getString("name"));
    }

    /** Rates the coach of a finished practice booking once; scores are 0.5 to 5 stars. */
    static JSONObject uploadJrcoachPj(Call c) {
        JSONObject b = booking(c), r = c.ok();
        r.put("flag", 0);
        if (b == null || CybeNor.ddzt(c.store, b) != 4 || b.containsKey("pj")) return r;
        JSONObject pj = new JSONObject();
        for (String key : new String[]{"jxnum", "zynum", "cnnum"}) {
            float score = c.params.getFloatValue(key);
            if (score < 0.5f || score > 5f) return r;
            pj.put(key, score);
        }
        pj.put("text", c.text("text"));
        pj.put("rm", c.params.getIntValue("rm"));
        pj.put("time", Store.now());
        b.put("pj", pj);
        r.put("flag", 1);
        return r;
    }

    /**
     * The student's driving progress: licence type, current subject, the latest finished practice
     * not yet rated (pjid, pjkm), whether his school takes practice bookings (ordercoach: one of its
     * coaches keeps a timetable) and whether he has booked any (hasorder), and his avatar.
     */
    static JSONObject getStudentCybeNor(Call c) {
        JSONObject s = c.student();
        if (s.getIntValue("hascardid") != 0) return c.refuse("您还没有绑定驾校");
        if (c.params.containsKey("studentn") && c.params.getIntValue("studentn") != s.getIntValue("studentn")) {
            return c.refuse("学员信息不符，请联系驾校");
        }
        JSONObject r = c.ok();
        for (String key : new String[]{"hascardid", "package", "stuid", "stuname", "sub", "currentkm", "studentn"}) {
            r.put(key, s.get(key));
        }
        JSONObject school = c.store.find("schools", "vgid", s.getIntValue("vgid"));
        r.put("vgname", school == null ? "" : school.getString("vgname"));
        r.put("imgstr", s.getString("img") == null ? "" : s.getString("img"));
        int pjid = 0, pjkm = 0, hasorder = 0, ordercoach = 0;
        for (JSONObject b : c.store.list("bookings")) {
            if (b.getIntValue("stuid") != s.getIntValue("stuid")) continue;
            hasorder = 1;
            if (CybeNor.ddzt(c.store, b) == 4 && !b.containsKey("pj") && b.getIntValue("ddid") > pjid) {
                pjid = b.getIntValue("ddid");
                pjkm = b.getIntValue("km");
            }
        }
        for (JSONObject t : c.store.list("coursetimes")) {
            JSONObject coach = c.store.find("coaches", "coachid", t.getIntValue("coachid"));
            if (coach != null && coach.getIntValue("vgid") == s.getIntValue("vgid")) ordercoach = 1;
        }
        r.put("pjid", pjid);
        r.put("pjkm", pjkm);
        r.put("ordercoach", ordercoach);
        r.put("hasorder", hasorder);
        return r;
    }
}
