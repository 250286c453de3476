package com.p244860950.standin.pages;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.p244860950.standin.Call;
import com.p244860950.standin.PlatformServer;
import com.p244860950.standin.Store;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
 */
public class CybeNor {

    /** Study time that completes a subject: 12 class hours of 45 minutes. */
    static final int FULL_MINUTES = 12 * 45;
    /** Study time counted in one day. */
    static final int DAY_MINUTES = 4 * 60;

    public static JSONObject handle(Call c) {
        switch (c.method.toLowerCase()) {
            case "getkmtime": return getKmTime(c);
            case "getstudentlsid": return getStudentLsid(c);
            case "updatekmtime": return updateKmTime(c);
            case "tongbustu": return tongbustu(c);
            case "addexaminfo": return addExamInfo(c);
            case "getstudentkaoshijl": return getStudentKaoshijl(c);
            case "getphmc": return getPhMc(c);
            case "notice": return notice(c);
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
        JSONObject r = c.ok();
        r.put("data", new JSONArray(new ArrayList<>(rows)));
        return r;
    }

    /** The notice of an app page (enid), from "notices" in data.json; display "0" when there is none. */
    static JSONObject notice(Call c) {
        JSONObject n = c.store.find("notices", "enid", c.params.getIntValue("enid"));
        JSONObject appnotice = new JSONObject();
        appnotice.put("display", n == null ? "0" : n.getString("display"));
        appnotice.put("title", n == null ? "" : n.getString("title"));
        appnotice.put("content", n == null ? "" : n.getString("content"));
        appnotice.put("tp", n == null ? "7" : n.getString("tp"));
        JSONObject r = c.ok();
        r.put("appnotice", appnotice);
        return r;
    }
}
