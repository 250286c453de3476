package com.p244860950.standin.pages;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.p244860950.standin.Call;
import com.p244860950.standin.PlatformServer;
import com.p244860950.standin.StandIns;
import com.p244860950.standin.Store;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the server page CybeNor.ashx.
 * <p>The study time of the theory subjects (1 and 4): updateKmTime, which the app's timer service
 * (MyService) calls every five minutes of study. It checks the request's sign (MD5 of the student's
 * secret key, empty when the server holds none, + "timestamp=" + localtime), the phone's clock and
 * that the student is signed in on the training platform, then keeps the longest time uploaded per
 * study record (xsid) and day, in "kmtimes".
 * <p>Learning videos by chapter and section, and the subject 2/3 practice booking. Coaches publish a
 * daily timetable ("coursetimes"); the slots of a day ("courses") are made from it when that day is
 * first asked for, and students book them ("bookings"). A booking is refused for a slot that has
 * started, is full, is not the student's coach's, or on a day the student already holds a regular
 * slot (overtime slots, ifjs 1, aside).
 */
public class CybeNor {

    /** Study time that completes a subject: 12 class hours of 45 minutes. */
    static final int FULL_MINUTES = 12 * 45;
    /** Study time counted in one day. */
    static final int DAY_MINUTES = 4 * 60;

    static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static JSONObject handle(Call c) {
        switch (c.method.toLowerCase()) {
            case "updatekmtime": return updateKmTime(c);
            case "getzhanglist": return videoKeys(c, "zhang", "暂无学习视频");
            case "getjielist": return videoKeys(c, "jie", "本章暂无视频");
            case "gettitlelist": return getTitleList(c);
            case "getcoachcoursetitle": return getCoachCourseTitle(c);
            case "getcoachcoursebycoachid": return getCoachCourseByCoachid(c);
            case "savecoachcourse": return saveCoachCourse(c);
            case "getstuorderlist": return getStuOrderlist(c);
            case "delstuorder": return delStuOrder(c);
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

    /** The videos of the km (and of the zhang/jie the request names), in seed order. */
    static List<JSONObject> videos(Call c) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject v : c.store.list("videos")) {
            if (v.getIntValue("km") == c.params.getIntValue("km")
                    && (!c.params.containsKey("zhang") || c.text("zhang").equals(v.getString("zhang")))
                    && (!c.params.containsKey("jie") || c.text("jie").equals(v.getString("jie")))) found.add(v);
        }
        return found;
    }

    /** The distinct chapters (zhang) or sections (jie) under data; refused when there are none. */
    static JSONObject videoKeys(Call c, String key, String none) {
        Set<String> keys = new LinkedHashSet<>();
        for (JSONObject v : videos(c)) keys.add(v.getString(key));
        if (keys.isEmpty()) return c.refuse(none);
        JSONArray data = new JSONArray();
        for (String k : keys) {
            JSONObject row = new JSONObject();
            row.put(key, k);
            data.add(row);
        }
        JSONObject r = c.ok();
        r.put("data", data);
        return r;
    }

    static JSONObject getTitleList(Call c) {
        JSONArray data = new JSONArray();
        for (JSONObject v : videos(c)) {
            JSONObject row = new JSONObject();
            row.put("title", v.getString("title"));
            row.put("img", served(v.getString("img")));
            row.put("url", served(v.getString("url")));
            data.add(row);
        }
        JSONObject r = c.ok();
        r.put("data", data);
        return r;
    }

    /** A seed path as a URL on this stand-in. */
    static String served(String path) {
        return "http://" + System.getProperty("yqz.server", StandIns.DEFAULT).replaceFirst(":(\\d+):\\d+$", ":$1") + "/" + path;
    }

    /** The student's coach for subject km: their own coach if it teaches km, else their school's. */
    public static JSONObject coachFor(Store store, JSONObject s, int km) {
        JSONObject own = store.find("coaches", "coachid", s.getIntValue("coachid"));
        if (own != null && own.getIntValue("km") == km) return own;
        for (JSONObject coach : store.list("coaches")) {
            if (coach.getIntValue("vgid") == s.getIntValue("vgid") && coach.getIntValue("km") == km) return coach;
        }
        return null;
    }

    static boolean hasTimetable(Store store, int coachid) {
        return store.find("coursetimes", "coachid", coachid) != null;
    }

    static JSONObject getCoachCourseTitle(Call c) {
        JSONObject s = c.student();
        int km = c.params.getIntValue("km");
        if (km != 2 && km != 3) return c.refuse("科目不正确");
        boolean open = false;
        for (JSONObject coach : c.store.list("coaches")) {
            if (coach.getIntValue("vgid") == s.getIntValue("vgid") && hasTimetable(c.store, coach.getIntValue("coachid"))) open = true;
        }
        JSONObject coach = coachFor(c.store, s, km);
        JSONArray data = new JSONArray();
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            JSONObject row = new JSONObject();
            row.put("date", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
            row.put("week", WEEK[day.get(Calendar.DAY_OF_WEEK) - 1]);
            data.add(row);
            day.add(Calendar.DATE, 1);
        }
        JSONObject r = c.ok();
        r.put("data", data);
        r.put("ordercoach", open ? 1 : 0);
        r.put("coachid", coach == null ? 0 : coach.getIntValue("coachid"));
        return r;
    }

    /** The coach's slots on date; the bookable week's days get theirs from the timetable when first asked for. */
    static List<JSONObject> slots(Store store, int coachid, String date) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject slot : store.list("courses")) {
            if (slot.getIntValue("coachid") == coachid && slot.getString("startdate").startsWith(date + " ")) found.add(slot);
        }
        long days = (day(date) - day(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))) / 86400000L;
        if (found.isEmpty() && days >= 0 && days < 7) {
            for (JSONObject t : store.list("coursetimes")) {
                if (t.getIntValue("coachid") != coachid) continue;
                JSONObject slot = new JSONObject();
                slot.put("id", store.nextId("courses", "id"));
                slot.put("coachid", coachid);
                slot.put("startdate", date + " " + t.getString("start") + ":00");
                slot.put("time", t.getIntValue("hours"));
                slot.put("yxnum", t.getIntValue("yxnum"));
                slot.put("ifjs", t.getIntValue("ifjs"));
                store.list("courses").add(slot);
                found.add(slot);
            }
        }
        return found;
    }

    static long day(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("日期格式不正确: " + date);
        }
    }

    static long time(String datetime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(datetime).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(datetime);
        }
    }

    /** Bookings still held (not withdrawn) on a slot. */
    static int booked(Store store, int courseid) {
        int n = 0;
        for (JSONObject b : store.list("bookings")) {
            if (b.getIntValue("courseid") == courseid && b.getIntValue("state") != 0) n++;
        }
        return n;
    }

    /** The student's held bookings whose slot starts on date. */
    static List<JSONObject> heldOn(Store store, int stuid, String date) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject b : store.list("bookings")) {
            JSONObject slot = store.find("courses", "id", b.getIntValue("courseid"));
            if (b.getIntValue("stuid") == stuid && b.getIntValue("state") != 0 && slot.getString("startdate").startsWith(date + " ")) found.add(b);
        }
        return found;
    }

    static JSONObject getCoachCourseByCoachid(Call c) {
        JSONObject s = c.student();
        JSONObject coach = c.store.find("coaches", "coachid", c.params.getIntValue("coachid"));
        if (coach == null) return c.refuse("没有找到该教练");
        String date = c.text("date");
        day(date);
        JSONArray data = new JSONArray(), yyids = new JSONArray();
        List<JSONObject> held = heldOn(c.store, s.getIntValue("stuid"), date);
        int isyy = 0;
        for (JSONObject b : held) {
            if (c.store.find("courses", "id", b.getIntValue("courseid")).getIntValue("ifjs") == 0) isyy = 1;
        }
        for (JSONObject slot : slots(c.store, coach.getIntValue("coachid"), date)) {
            JSONObject row = new JSONObject();
            row.put("id", slot.getIntValue("id"));
            row.put("startdate", slot.getString("startdate"));
            row.put("time", slot.getIntValue("time"));
            row.put("coachno", coach.getString("coachno"));
            row.put("ifjs", slot.getIntValue("ifjs"));
            row.put("yxnum", slot.getIntValue("yxnum"));
            row.put("yynum", booked(c.store, slot.getIntValue("id")));
            data.add(row);
            for (JSONObject b : held) {
                if (b.getIntValue("courseid") == slot.getIntValue("id")) {
                    JSONObject id = new JSONObject();
                    id.put("id", slot.getIntValue("id"));
                    yyids.add(id);
                }
            }
        }
        JSONObject r = c.ok();
        r.put("sysdate", Store.now());
        r.put("data", data);
        r.put("yyids", yyids);
        r.put("isyy", isyy);
        return r;
    }

    /** isok 1 with flag 0 and the reason: how the app is told a booking action was refused. */
    static JSONObject flag0(Call c, String msg) {
        JSONObject r = c.ok();
        r.put("flag", 0);
        r.put("msg", msg);
        return r;
    }

    static JSONObject saveCoachCourse(Call c) {
        JSONObject s = c.student();
        int km = c.params.getIntValue("km");
        if (s.getIntValue("hascardid") != 0) return flag0(c, "请先绑定驾校学员信息");
        JSONObject slot = c.store.find("courses", "id", c.params.getIntValue("courseid"));
        if (slot == null || slot.getIntValue("coachid") != c.params.getIntValue("coachid")) return flag0(c, "该练车时段不存在");
        JSONObject coach = coachFor(c.store, s, km);
        if (coach == null || coach.getIntValue("coachid") != slot.getIntValue("coachid")) return flag0(c, "只能预约本人科目教练的时段");
        if (time(slot.getString("startdate")) <= System.currentTimeMillis()) return flag0(c, "该时段已过，不能预约");
        if (booked(c.store, slot.getIntValue("id")) >= slot.getIntValue("yxnum")) return flag0(c, "该时段已约满");
        String date = slot.getString("startdate").substring(0, 10);
        for (JSONObject b : heldOn(c.store, s.getIntValue("stuid"), date)) {
            if (b.getIntValue("courseid") == slot.getIntValue("id")) return flag0(c, "您已预约该时段");
            if (slot.getIntValue("ifjs") == 0 && c.store.find("courses", "id", b.getIntValue("courseid")).getIntValue("ifjs") == 0) {
                return flag0(c, "您当天已有预约，不能重复预约");
            }
        }
        JSONObject b = new JSONObject();
        b.put("ddid", c.store.nextId("bookings", "ddid"));
        b.put("stuid", s.getIntValue("stuid"));
        b.put("courseid", slot.getIntValue("id"));
        b.put("km", km);
        b.put("coachid", slot.getIntValue("coachid"));
        b.put("state", 3);
        b.put("time", Store.now());
        c.store.list("bookings").add(b);
        JSONObject r = c.ok();
        r.put("flag", 1);
        return r;
    }

    /** Order state as the app shows it: 0 withdrawn, 3 booked (slot not yet over), 4 done. */
    public static int ddzt(Store store, JSONObject b) {
        if (b.getIntValue("state") == 0) return 0;
        JSONObject slot = store.find("courses", "id", b.getIntValue("courseid"));
        return end(slot) <= System.currentTimeMillis() ? 4 : 3;
    }

    static long end(JSONObject slot) {
        return time(slot.getString("startdate")) + slot.getIntValue("time") * 3600000L;
    }

    static JSONObject getStuOrderlist(Call c) {
        JSONObject s = c.student();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : c.store.list("bookings")) {
            if (b.getIntValue("stuid") != s.getIntValue("stuid")) continue;
            JSONObject slot = c.store.find("courses", "id", b.getIntValue("courseid"));
            JSONObject coach = c.store.find("coaches", "coachid", b.getIntValue("coachid"));
            JSONObject row = new JSONObject();
            row.put("ddid", String.valueOf(b.getIntValue("ddid")));
            row.put("ddzt", ddzt(c.store, b));
            row.put("coachname", coach == null ? "" : coach.getString("name"));
            row.put("startdate", slot.getString("startdate"));
            row.put("enddate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(end(slot))));
            row.put("km", b.getIntValue("km"));
            rows.add(row);
        }
        rows.sort((a, b) -> b.getString("startdate").compareTo(a.getString("startdate")));
        JSONObject r = c.ok();
        r.put("data", new JSONArray(new ArrayList<Object>(rows)));
        return r;
    }

    static JSONObject delStuOrder(Call c) {
        JSONObject s = c.student();
        JSONObject b = c.store.find("bookings", "ddid", c.text("ddid"));
        if (b == null || b.getIntValue("stuid") != s.getIntValue("stuid")) return flag0(c, "没有找到该预约");
        if (ddzt(c.store, b) != 3) return flag0(c, "该预约不能退单");
        if (time(c.store.find("courses", "id", b.getIntValue("courseid")).getString("startdate")) <= System.currentTimeMillis()) {
            return flag0(c, "练车已开始，不能退单");
        }
        b.put("state", 0);
        JSONObject r = c.ok();
        r.put("flag", 1);
        return r;
    }
}
