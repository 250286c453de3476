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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the server page CybeNor.ashx, the study time of the theory subjects (1 and 4) and
 * the mock exams. updateKmTime, which the app's timer service (MyService) calls every five minutes
 * of study and the question screens call on leaving: it checks the request's sign (MD5 of the
 * student's secret key, empty when the server holds none, + "timestamp=" + localtime), the phone's
 * clock and that the student is signed in on the training platform, then keeps the longest time
 * uploaded per study record (xsid) and day, in "kmtimes". getStudentLsid opens those study records
 * (periods), getKmTime reports the totals; tongbustu binds the account to the school's roster by ID
 * card; addExamInfo, getstudentkaoshijl and getPhMc keep and rank the mock-exam scores; notice
 * gives the notice of an app page. The clock of getKmTime, getStudentLsid and the exams is the
 * system clock, or the epoch ms in the system property yqz.standin.now when set.
 * <p>Learning videos by chapter and section, and the subject 2/3 practice booking. Coaches publish a
 * daily timetable ("coursetimes"); the slots of a day ("courses") are made from it when that day is
 * first asked for, and students book them ("bookings"). A booking is refused for a slot that has
 * started, is full, is not the student's coach's, or on a day the student already holds a regular
 * slot (overtime slots, ifjs 1, aside).
 * <p>Face photos: uploadstuImg during theory study (signed like updateKmTime) and checkstuImgHt
 * before signing in on a training car; a photo passes when it is a readable JPEG that shows
 * something (not one flat colour, as from a covered lens) and is kept in "photos". getCybeNor tells
 * the student or coach his platform number and his current session on the training platform.
 * <p>Exam-room practice: the room ("examrooms") and its cars with their daily slots ("roomcars");
 * a student locks slots for a date range ("roombookings", state 0) and they stay held for
 * LOCK_MINUTES unless paid (state 1, only in the seed: no payment is taken here); paid bookings
 * list with one record per slot (state 1 to use, 2 used, 3 refund asked, 4 refunded) and can be
 * refunded while none is used or refunded.
 */
public class CybeNor {

    /** Study time that completes a subject: 12 class hours of 45 minutes. */
    static final int FULL_MINUTES = 12 * 45;
    /** Study time counted in one day. */
    static final int DAY_MINUTES = 4 * 60;

    static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static JSONObject handle(Call c) {
        switch (c.method.toLowerCase()) {
            case "getkmtime": return getKmTime(c);
            case "getstudentlsid": return getStudentLsid(c);
            case "updatekmtime": return updateKmTime(c);
            case "tongbustu": return tongbustu(c);
            case "addexaminfo": return addExamInfo(c);
            case "getstudentkaoshijl": return getStudentKaoshijl(c);
            case "getphmc": return getPhMc(c);
            case "getzhanglist": return videoKeys(c, "zhang", "暂无学习视频");
            case "getjielist": return videoKeys(c, "jie", "本章暂无视频");
            case "gettitlelist": return getTitleList(c);
            case "getcoachcoursetitle": return getCoachCourseTitle(c);
            case "getcoachcoursebycoachid": return getCoachCourseByCoachid(c);
            case "savecoachcourse": return saveCoachCourse(c);
            case "getstuorderlist": return getStuOrderlist(c);
            case "delstuorder": return delStuOrder(c);
            case "uploadstuimg": return uploadstuImg(c);
            case "checkstuimght": return checkstuImgHt(c);
            case "getcybenor": return getCybeNor(c);
            case "notice": return notice(c);
            case "getexamroom": return getExamroom(c);
            case "getroomcarinfo": return getRoomCarinfo(c);
            case "checkingorder": return checkingOrder(c);
            case "getoperationorderlist": return getOperationOrderList(c);
            case "getrecordlist": return getRecordList(c);
            case "retreatrecord": return retreatRecord(c);
            default: return null;
        }
    }

    static long now() {
        return Long.getLong("yqz.standin.now", System.currentTimeMillis());
    }

    /** Minutes this student has on record for subject km, on days before that one (yyyy-MM-dd). */
    static int minutes(Call c, int stuid, int km, String beforeDay) {
        int sum = 0;
        for (JSONObject t : c.store.list("kmtimes")) {
            if (t.getIntValue("stuid") == stuid && t.getIntValue("km") == km && t.getString("date").compareTo(beforeDay) < 0) {
                sum += t.getIntValue("minutes");
            }
        }
        return sum;
    }

    static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    static JSONObject getKmTime(Call c) {
        JSONObject s = c.student();
        int km = c.params.getIntValue("km");
        if (s.getIntValue("vgid") == 0) {
            JSONObject r = c.ok();
            r.put("isok", 2);
            r.put("msg", "您还未报名驾校，暂无学时");
            return r;
        }
        JSONObject r = c.ok();
        r.put("hascardid", s.getIntValue("hascardid"));
        r.put("studentn", s.getIntValue("studentn"));
        r.put("isjs", c.store.list("syncschools").contains(s.getIntValue("vgid")) ? 1 : 0);
        r.put("km", minutes(c, s.getIntValue("stuid"), km, "9"));
        r.put("datenow", String.valueOf(now() / 1000));
        r.put("isjh", s.getIntValue("isjh"));
        r.put("sub", s.getString("sub"));
        r.put("maxtime", best(c, s.getIntValue("stuid"), km, 0));
        // The national platform takes the records nightly: those of the days before today.
        r.put("gjkm", minutes(c, s.getIntValue("stuid"), km, day(now())));
        r.put("tbtime", day(now() - 24 * 3600 * 1000L));
        return r;
    }

    static JSONObject getStudentLsid(Call c) {
        JSONObject s = c.student();
        int km = c.params.getIntValue("km");
        if (c.params.getIntValue("studentno") != s.getIntValue("studentn") || s.getIntValue("studentn") == 0) {
            return c.refuse("学员信息不符，请联系驾校");
        }
        if (s.getIntValue("isjh") != 1) return c.refuse("学时未激活，请先激活");
        if (km != 1 && km != 4) return c.refuse("科目不正确");
        JSONObject p = new JSONObject();
        p.put("id", c.store.nextId("periods", "id"));
        p.put("xsid", p.getString("id"));
        p.put("stuid", s.getIntValue("stuid"));
        p.put("km", km);
        p.put("oxsid", c.text("oxsid"));
        p.put("start", now());
        c.store.list("periods").add(p);
        int total = minutes(c, s.getIntValue("stuid"), km, "9");
        int today = total - minutes(c, s.getIntValue("stuid"), km, day(now()));
        JSONObject r = c.ok();
        r.put("xsid", p.getString("xsid"));
        r.put("isfull", total >= FULL_MINUTES ? 1 : 0);
        r.put("isfullmsg", total >= FULL_MINUTES ? "科目" + km + "学时已满，继续学习将不再计入学时" : "");
        r.put("isstudy", today >= DAY_MINUTES ? "1" : "0");
        r.put("isstudymsg", today >= DAY_MINUTES ? "今天已学满4小时，今天的学时不再累计" : "");
        r.put("datenow", String.valueOf(now() / 1000));
        return r;
    }

    static JSONObject updateKmTime(Call c) {
        JSONObject s = c.student();
        int km = c.params.getIntValue("km"), time = c.params.getIntValue("time");
        if (km != 1 && km != 4) return c.refuse("科目不正确");
        if (c.params.getIntValue("studentno") != s.getIntValue("studentn")) return c.refuse("学员信息不符");
        String today = LocalDate.now().toString();
        int flag = signFlag(c, s);
        if (flag == 0 && !PlatformServer.signedIn(s.getString("stunum"))) {
            flag = 5;
        } else if (flag == 0) {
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

    /** Binds the student's account to the school's roster entry for that ID card number. */
    static JSONObject tongbustu(Call c) {
        JSONObject s = c.student();
        String cardid = c.text("cardid").toUpperCase();
        JSONObject r = c.ok();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : c.store.list("roster")) {
            if (cardid.equals(e.getString("cardid"))) found.add(e);
        }
        JSONObject other = c.store.find("students", "cardid", cardid);
        if (s.getIntValue("hascardid") == 0) {
            r.put("flag", 3);
            r.put("msg", "您本账号已经绑定身份信息！");
        } else if (found.isEmpty()) {
            r.put("flag", 4);
            r.put("msg", "驾校没有录入学员信息！");
        } else if (found.size() > 1) {
            r.put("flag", 5);
            r.put("msg", "此学员信息被多次录入，联系驾校处理！");
        } else if (other != null && other != s && other.getIntValue("hascardid") == 0) {
            JSONObject school = c.store.find("schools", "vgid", found.get(0).getIntValue("vgid"));
            r.put("flag", 2);
            r.put("kfdh", school == null ? "" : school.getString("phone"));
            r.put("msg", "该身份证已绑定其他账号，请联系驾校客服");
        } else {
            JSONObject e = found.get(0);
            s.put("cardid", cardid);
            s.put("hascardid", 0);
            s.put("vgid", e.getIntValue("vgid"));
            s.put("studentn", e.getIntValue("studentn"));
            s.put("isjh", e.getIntValue("isjh"));
            JSONObject school = c.store.find("schools", "vgid", e.getIntValue("vgid"));
            r.put("flag", 1);
            r.put("vgid", e.getIntValue("vgid"));
            r.put("vgname", school == null ? "" : school.getString("vgname"));
            r.put("studentn", e.getIntValue("studentn"));
            r.put("isjh", e.getIntValue("isjh"));
        }
        return r;
    }

    static JSONObject addExamInfo(Call c) {
        JSONObject s = c.student();
        int km = c.params.getIntValue("km");
        int time = c.params.getIntValue("time");
        int secord = c.params.getIntValue("secord");
        if (km != 1 && km != 4) return c.refuse("科目不正确");
        if (secord < 0 || secord > 100 || time < 0 || time > 45 * 60) return c.refuse("成绩数据异常");
        JSONObject e = new JSONObject();
        e.put("stuid", s.getIntValue("stuid"));
        e.put("km", km);
        e.put("time", time);
        e.put("secord", secord);
        e.put("savetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now())));
        c.store.list("exams").add(e);
        return c.ok();
    }

    /** The student's best score for subject km among exams saved since that time (ms). */
    static int best(Call c, int stuid, int km, long since) {
        int best = 0;
        for (JSONObject e : exams(c, km, since)) if (e.getIntValue("stuid") == stuid) best = Math.max(best, e.getIntValue("secord"));
        return best;
    }

    static List<JSONObject> exams(Call c, int km, long since) {
        List<JSONObject> list = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JSONObject e : c.store.list("exams")) {
            try {
                if (e.getIntValue("km") == km && f.parse(e.getString("savetime")).getTime() >= since) list.add(e);
            } catch (java.text.ParseException ignored) {
            }
        }
        return list;
    }

    static JSONObject getStudentKaoshijl(Call c) {
        JSONObject s = c.student();
        JSONArray data = new JSONArray();
        for (JSONObject e : exams(c, c.params.getIntValue("km"), 0)) {
            if (e.getIntValue("stuid") == s.getIntValue("stuid")) data.add(0, e);
        }
        JSONObject r = c.ok();
        r.put("maxsecord", String.valueOf(best(c, s.getIntValue("stuid"), c.params.getIntValue("km"), 0)));
        r.put("data", data);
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
        return c.ok("data", data);
    }

    /** Each student's best exam (then the shorter time) in the period, highest first. */
    static JSONObject getPhMc(Call c) {
        c.student();
        String type = c.text("type");
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(now());
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        if ("week".equals(type)) from.add(Calendar.DAY_OF_MONTH, -((from.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        if ("month".equals(type)) from.set(Calendar.DAY_OF_MONTH, 1);
        long since = "school".equals(type) ? 0 : from.getTimeInMillis();
        if (!"school".equals(type) && !"day".equals(type) && !"week".equals(type) && !"month".equals(type)) return c.refuse("排行类型不正确");
        Map<Integer, JSONObject> bestOf = new LinkedHashMap<>();
        for (JSONObject e : exams(c, c.params.getIntValue("km"), since)) {
            JSONObject stu = c.store.find("students", "stuid", e.getIntValue("stuid"));
            if (stu == null || ("school".equals(type) && (c.params.getIntValue("vgid") == 0 || stu.getIntValue("vgid") != c.params.getIntValue("vgid")))) continue;
            JSONObject b = bestOf.get(stu.getIntValue("stuid"));
            if (b == null || e.getIntValue("secord") > b.getIntValue("secord")
                    || (e.getIntValue("secord") == b.getIntValue("secord") && e.getIntValue("time") < b.getIntValue("time"))) {
                JSONObject row = new JSONObject();
                row.put("img", stu.getString("img"));
                row.put("stuname", stu.getString("stuname"));
                row.put("stusex", stu.getIntValue("stusex"));
                row.put("secord", e.getIntValue("secord"));
                row.put("time", e.getIntValue("time"));
                bestOf.put(stu.getIntValue("stuid"), row);
            }
        }
        List<JSONObject> rows = new ArrayList<>(bestOf.values());
        rows.sort((a, b) -> a.getIntValue("secord") != b.getIntValue("secord")
                ? b.getIntValue("secord") - a.getIntValue("secord") : a.getIntValue("time") - b.getIntValue("time"));
        return c.ok("data", new JSONArray(new ArrayList<>(rows)));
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
        return c.ok("data", data);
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
        return c.ok("flag", 1);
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
        return c.ok("data", new JSONArray(new ArrayList<Object>(rows)));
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
        return c.ok("flag", 1);
    }

    /** 7 when the sign is not MD5(secret key + "timestamp=" + localtime), 8 when localtime is off the clock by a minute, else 0. */
    static int signFlag(Call c, JSONObject s) {
        String secret = s.getString("secret_key") == null ? "" : s.getString("secret_key");
        long localtime = c.text("localtime").matches("\\d{1,18}") ? Long.parseLong(c.text("localtime")) : 0;
        if (!Store.md5(secret + "timestamp=" + c.text("localtime")).equalsIgnoreCase(c.text("sign"))) return 7;
        return Math.abs(localtime - System.currentTimeMillis()) > 60 * 1000 ? 8 : 0;
    }

    /** Checks the photo in imgstr (Base64 JPEG) and keeps it: 1 passed, 2 no picture on it (one flat colour), 4 unreadable. */
    static int facePhoto(Call c, JSONObject s, String use) {
        byte[] jpeg;
        java.awt.image.BufferedImage image;
        try {
            jpeg = java.util.Base64.getMimeDecoder().decode(c.text("imgstr"));
            image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(jpeg));
        } catch (IllegalArgumentException | java.io.IOException e) {
            return 4;
        }
        if (image == null) return 4;
        double sum = 0, squares = 0;
        int n = image.getWidth() * image.getHeight();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y), grey = ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff)) / 3;
                sum += grey;
                squares += grey * grey;
            }
        }
        if (Math.sqrt(squares / n - (sum / n) * (sum / n)) < 8) return 2;
        JSONObject photo = new JSONObject();
        photo.put("stuid", s.getIntValue("stuid"));
        photo.put("use", use);
        photo.put("time", Store.now());
        photo.put("url", c.putFile("face_" + s.getIntValue("stuid") + "_" + System.currentTimeMillis() + ".jpg", jpeg));
        c.store.list("photos").add(photo);
        return 1;
    }

    static final String[] PHOTO_MSG = {"", "拍照验证成功", "未检测到人脸，请正对摄像头重新拍照", "学员信息有误，请联系驾校", "照片无法识别，请重新拍照"};

    static JSONObject uploadstuImg(Call c) {
        JSONObject s = c.student();
        int km = c.params.getIntValue("km");
        if (km != 1 && km != 4) return c.refuse("科目不正确");
        int flag = signFlag(c, s);
        if (flag == 0) flag = s.getIntValue("hascardid") != 0 ? 3 : facePhoto(c, s, "km" + km);
        int total = 0;
        for (JSONObject t : c.store.list("kmtimes")) {
            if (t.getIntValue("stuid") == s.getIntValue("stuid") && t.getIntValue("km") == km) total += t.getIntValue("minutes");
        }
        JSONObject r = c.ok();
        r.put("flag", flag);
        r.put("msg", flag == 7 ? "验签失败！请退出重新学习！" : flag == 8 ? "手机时间不准，请退出学习后核对系统时间！" : PHOTO_MSG[flag]);
        r.put("datenow", String.valueOf(now() / 1000));
        r.put("isfull", total >= FULL_MINUTES ? 1 : 0);
        r.put("isfullmsg", total >= FULL_MINUTES ? "科目" + (km == 1 ? "一" : "四") + "学时已满，无需继续学习" : "");
        return r;
    }

    static JSONObject checkstuImgHt(Call c) {
        JSONObject s = c.student();
        long localtime = c.text("localtime").matches("\\d{1,18}") ? Long.parseLong(c.text("localtime")) : 0;
        int flag = Math.abs(localtime - System.currentTimeMillis()) > 10 * 60 * 1000 ? 8
                : s.getIntValue("hascardid") != 0 || s.getString("stunum") == null ? 3 : facePhoto(c, s, "car");
        JSONObject r = c.ok();
        r.put("flag", flag);
        r.put("msg", flag == 8 ? "手机时间不准，请退出后核对系统时间！" : PHOTO_MSG[flag]);
        return r;
    }

    /**
     * The user's platform number (stunum, or coachnum for a coach) and name, and his session on the
     * training platform: subject, car (device number, plate and training type of "trainingcars"),
     * sign-in time and the one on the car with him; all "" when he is not signed in.
     */
    static JSONObject getCybeNor(Call c) {
        JSONObject s = c.student();
        boolean coach = s.getIntValue("iscoach") != 0;
        String number = coach ? s.getString("coachnum") : s.getString("stunum");
        JSONObject session = number == null ? null : PlatformServer.session(number);
        String car = session == null ? null : session.getString("car");
        String devnum = car == null ? "" : car.replaceFirst("^0+(?=.)", "");
        JSONObject trainingCar = c.store.find("trainingcars", "devnum", devnum);
        JSONObject partner = session == null ? null : coach
                ? c.store.find("students", "stunum", session.getString("student"))
                : c.store.find("coaches", "coachnum", session.getString("coach"));
        JSONObject r = c.ok();
        r.put("km", session == null ? "" : session.getString("km"));
        r.put("starttime", session == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(session.getLongValue("time"))));
        r.put("devnum", devnum);
        r.put("plantnum", trainingCar == null ? "" : trainingCar.getString("plantnum"));
        r.put("traintype", trainingCar == null ? "" : trainingCar.getString("traintype"));
        r.put("stunum", coach ? partner == null ? "" : partner.getString("stunum") : number);
        r.put("stuname", coach ? partner == null ? "" : partner.getString("stuname") : s.getString("stuname"));
        r.put("coachnum", coach ? number : partner == null ? "" : partner.getString("coachnum"));
        r.put("coachname", coach ? s.getString("stuname") : partner == null ? "" : partner.getString("name"));
        return r;
    }

    /** The notice of an app page (enid), from "appnotices" in data.json (the circle's notices are StuQuan's "notices"); display "0" when there is none. */
    static JSONObject notice(Call c) {
        JSONObject n = c.store.find("appnotices", "enid", c.params.getIntValue("enid"));
        JSONObject appnotice = new JSONObject();
        appnotice.put("display", n == null ? "0" : n.getString("display"));
        appnotice.put("title", n == null ? "" : n.getString("title"));
        appnotice.put("content", n == null ? "" : n.getString("content"));
        appnotice.put("tp", n == null ? "7" : n.getString("tp"));
        return c.ok("appnotice", appnotice);
    }

    /** How long locked, unpaid slots stay held. */
    static final int LOCK_MINUTES = 10;
    static final String[] SLOT_STATE = {"", "待使用", "已使用", "退款审核中", "已退款"};
    static final String[] SLOT_COLOR = {"", "1AAD19", "999999", "FF9800", "999999"};

    static JSONObject room(Call c) {
        return c.store.list("examrooms").get(0);
    }

    /** The room: its pictures, address, phone, traits, price per slot, position and the car models per licence and subject. */
    static JSONObject getExamroom(Call c) {
        JSONObject stu = c.student();
        JSONObject room = room(c);
        JSONObject r = c.ok();
        for (String k : new String[]{"roomid", "examname", "introduce", "phone", "hourfee", "lon", "lat", "trait", "tstest"}) {
            r.put(k, room.get(k));
        }
        JSONArray imgs = new JSONArray();
        for (Object name : room.getJSONArray("imglist")) {
            JSONObject i = new JSONObject();
            i.put("imgurl", StuQuan.fileUrl(c, (String) name));
            imgs.add(i);
        }
        Map<String, Map<Integer, Set<String>>> models = new LinkedHashMap<>();
        List<JSONObject> cars = Car.select(c, "roomcars", "roomid", room.getString("roomid"));
        for (JSONObject car : cars) {
            models.computeIfAbsent(car.getString("sub"), k -> new LinkedHashMap<>())
                    .computeIfAbsent(car.getIntValue("km"), k -> new LinkedHashSet<>()).add(car.getString("cartype"));
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Map<Integer, Set<String>>> e : models.entrySet()) {
            JSONObject d = new JSONObject();
            d.put("sub", e.getKey());
            for (int km = 2; km <= 3; km++) d.put("km" + km, String.join("@@@", e.getValue().getOrDefault(km, new LinkedHashSet<>())));
            data.add(d);
        }
        r.put("imglist", imgs);
        r.put("tsurl", c.url(room.getString("tsurl")));
        r.put("carcount", String.valueOf(cars.size()));
        r.put("stuphone", stu.getString("phone"));
        r.put("stuname", stu.getString("stuname"));
        r.put("state", 1);
        r.put("data", data);
        return r;
    }

    /** The first and last yyyy-MM-dd of a date or date range ("a至b"). */
    static String[] range(String yydate) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d{4}-\\d{2}-\\d{2}").matcher(yydate);
        List<String> dates = new ArrayList<>();
        while (m.find()) dates.add(m.group());
        if (dates.isEmpty()) throw new IllegalArgumentException("yydate " + yydate);
        return new String[]{dates.get(0), dates.get(dates.size() - 1)};
    }

    /** Whether a booking holds its slots: paid, or locked less than LOCK_MINUTES ago. */
    static boolean holds(JSONObject b) {
        return b.getIntValue("state") == 1 || b.getIntValue("state") == 0 && now() - time(b.getString("time")) < LOCK_MINUTES * 60_000L;
    }

    /** Whether the car's slot at time is held on a day of the range by a booking (its refunded slots aside). */
    static boolean taken(Call c, int carid, String time, String[] range) {
        for (JSONObject b : c.store.list("roombookings")) {
            String[] br = range(b.getString("yydate"));
            if (!holds(b) || br[0].compareTo(range[1]) > 0 || br[1].compareTo(range[0]) < 0) continue;
            for (Object o : b.getJSONArray("slots")) {
                JSONObject slot = (JSONObject) o;
                if (slot.getIntValue("carid") == carid && time.equals(slot.getString("time")) && slot.getIntValue("state") < 3) return true;
            }
        }
        return false;
    }

    /** The room's cars of licence sub, subject km and model cartype with their free slots in the date range, 10 a page from curpage 0. */
    static JSONObject getRoomCarinfo(Call c) {
        c.student();
        String[] range = range(c.text("yydate"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject car : Car.select(c, "roomcars", "roomid", room(c).getString("roomid"))) {
            if (!car.getString("sub").equals(c.text("sub")) || car.getIntValue("km") != c.params.getIntValue("km")
                    || !car.getString("cartype").equals(c.text("cartype"))) continue;
            List<String> free = new ArrayList<>();
            for (String t : car.getString("times").split(",")) {
                if (!taken(c, car.getIntValue("id"), t, range)) free.add(t);
            }
            if (free.isEmpty()) continue;
            JSONObject r = new JSONObject();
            r.put("id", car.getIntValue("id"));
            r.put("carname", car.getString("carname"));
            r.put("yytime", String.join(",", free));
            rows.add(r);
        }
        return c.ok("data", Car.page(c, rows, "curpage"));
    }

    /** Locks the chosen slots [{carid, carname, time}] for the date range: flag 1 with the tradeno, 0 when one is no longer free. */
    static JSONObject checkingOrder(Call c) {
        JSONObject stu = c.student();
        String[] range = range(c.text("yydate"));
        JSONArray wanted = JSONArray.parseArray(c.text("yytimes"));
        JSONArray slots = new JSONArray();
        JSONObject first = null;
        JSONObject r = c.ok();
        for (Object o : wanted) {
            JSONObject w = (JSONObject) o;
            JSONObject car = c.store.find("roomcars", "id", w.getIntValue("carid"));
            String time = w.getString("time");
            if (car == null || !("," + car.getString("times") + ",").contains("," + time + ",") || taken(c, car.getIntValue("id"), time, range)) {
                r.put("flag", 0);
                r.put("msg", "所选时间已被预约，请重新选择");
                return r;
            }
            if (first == null) first = car;
            JSONObject slot = new JSONObject();
            slot.put("carid", car.getIntValue("id"));
            slot.put("carname", car.getString("carname"));
            slot.put("time", time);
            slot.put("guid", java.util.UUID.randomUUID().toString().replace("-", ""));
            slot.put("state", 1);
            slots.add(slot);
        }
        if (first == null) return c.refuse("请选择预约练车时间");
        JSONObject b = new JSONObject();
        b.put("tradeno", "T" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now())) + stu.getIntValue("stuid"));
        b.put("stuid", stu.getIntValue("stuid"));
        b.put("roomid", first.getIntValue("roomid"));
        b.put("sub", first.getString("sub"));
        b.put("km", first.getIntValue("km"));
        b.put("cartype", first.getString("cartype"));
        b.put("yydate", c.text("yydate"));
        b.put("phone", stu.getString("phone"));
        b.put("state", 0);
        b.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now())));
        b.put("slots", slots);
        c.store.list("roombookings").add(b);
        r.put("flag", 1);
        r.put("tradeno", b.getString("tradeno"));
        return r;
    }

    /** The student's paid bookings, newest first, 10 a page from curpage 0. */
    static JSONObject getOperationOrderList(Call c) {
        int stuid = c.student().getIntValue("stuid");
        JSONObject room = room(c);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : c.store.list("roombookings")) {
            if (b.getIntValue("stuid") != stuid || b.getIntValue("state") != 1) continue;
            JSONObject r = new JSONObject();
            for (String k : new String[]{"phone", "cartype", "yydate", "tradeno", "sub", "time"}) r.put(k, b.get(k));
            r.put("km", b.getString("km"));
            r.put("examname", room.getString("examname"));
            r.put("roomphone", room.getString("phone"));
            rows.add(r);
        }
        rows.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
        return c.ok("data", Car.page(c, rows, "curpage"));
    }

    /** The student's paid booking tradeno, or null. */
    static JSONObject booking(Call c) {
        JSONObject b = c.store.find("roombookings", "tradeno", c.text("tradeno"));
        return b != null && b.getIntValue("stuid") == c.student().getIntValue("stuid") && b.getIntValue("state") == 1 ? b : null;
    }

    /** One record per slot of the booking, with the QR guid and the state's words and colour. */
    static JSONObject getRecordList(Call c) {
        JSONObject b = booking(c);
        if (b == null) return c.refuse("预约记录不存在");
        JSONArray data = new JSONArray();
        for (Object o : b.getJSONArray("slots")) {
            JSONObject slot = (JSONObject) o;
            JSONObject r = new JSONObject();
            r.put("yytime", slot.getString("time"));
            r.put("guid", slot.getString("guid"));
            r.put("carname", slot.getString("carname"));
            r.put("tradeno", b.getString("tradeno"));
            r.put("phone", b.getString("phone"));
            r.put("state", slot.getIntValue("state"));
            r.put("yydate", b.getString("yydate"));
            r.put("notes", SLOT_STATE[slot.getIntValue("state")]);
            r.put("colors", SLOT_COLOR[slot.getIntValue("state")]);
            data.add(r);
        }
        return c.ok("data", data);
    }

    /** Asks the refund of a booking none of whose slots is used or refunded: flag 1 and the sum less 2% fee, else 0. */
    static JSONObject retreatRecord(Call c) {
        JSONObject b = booking(c);
        if (b == null) return c.refuse("预约记录不存在");
        JSONObject r = c.ok();
        for (Object o : b.getJSONArray("slots")) {
            if (((JSONObject) o).getIntValue("state") != 1) {
                r.put("flag", 0);
                r.put("msg", "该预约已使用或已申请退款，不能再退款");
                return r;
            }
        }
        for (Object o : b.getJSONArray("slots")) ((JSONObject) o).put("state", 3);
        JSONObject order = c.store.find("orders", "tradeno", b.getString("tradeno"));
        int money = order == null ? 0 : order.getIntValue("money");
        if (order != null) order.put("state", 2);
        r.put("flag", 1);
        r.put("msg", String.format("退款申请已提交，扣除2%%手续费后将退还%.2f元，请留意到账通知", money * 0.98 / 100));
        return r;
    }
}
