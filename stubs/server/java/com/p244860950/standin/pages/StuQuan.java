package com.p244860950.standin.pages;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.p244860950.standin.Call;
import com.p244860950.standin.Store;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stands in for the server page StuQuan.ashx, the students' circle: posts (text kept plain,
 * answered in Base64 as the app decodes it), pictures, likes, comments and replies, follows,
 * reports, posts hidden for violations, the like/comment/notice lists with their unread counts,
 * and the circle cover. Pages hold 10 rows, counted from curpage 0.
 */
public class StuQuan {

    static final int PAGE = 10;

    public static JSONObject handle(Call c) {
        switch (c.method.toLowerCase()) {
            case "getquaninfonew": return getQuanInfoNew(c);
            case "getquandeinfo": return getQuanDeInfo(c);
            case "getquaninfopl": return getQuaninfoPl(c);
            case "saveplnew": return savePlNew(c);
            case "savezannew": return zan(c, true);
            case "deletezannew": return zan(c, false);
            case "savefollownew": return follow(c, true);
            case "deletefollow": return follow(c, false);
            case "savejubao": return saveJubao(c);
            case "savequanzinew": return saveQuanziNew(c);
            case "deletequannew": return deleteQuanNew(c);
            case "getstuquaninfon": return getStuQuanInfoN(c);
            case "savefmimg": return saveFMImg(c);
            case "getfensistu": return users(c, "fensilist", "gzstuid", "stuid");
            case "getfollowstunew": return users(c, "followlist", "stuid", "gzstuid");
            case "gethiddenquannew": return getHiddenQuanNew(c);
            case "getplmsg": return getPlmsg(c);
            case "updateplopen": return updatePlOpen(c);
            case "getnewmsgcount": return getNewMsgCount(c);
            case "getzanlist": return getZanlist(c);
            case "getpllist": return getPllist(c);
            case "gettongzhi": return getTongzhi(c);
            default: return null;
        }
    }

    static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** A stored picture as a URL: seeded names are served from stubs/server/files. */
    static String fileUrl(Call c, String name) {
        if (name == null || name.isEmpty() || name.startsWith("http")) return name == null ? "" : name;
        byte[] bytes = c.store.files.get(name);
        try {
            if (bytes == null) bytes = Files.readAllBytes(Paths.get("stubs/server/files", name));
        } catch (IOException e) {
            return "";
        }
        return c.putFile(name, bytes);
    }

    static JSONObject student(Call c, int stuid) {
        return c.store.find("students", "stuid", stuid);
    }

    /** Who a student is, as every row shows it. */
    static JSONObject user(Call c, int stuid, JSONObject me) {
        JSONObject s = student(c, stuid), v = Person.view(c.store, s == null ? new JSONObject() : s), r = new JSONObject();
        r.put("stuid", stuid);
        r.put("nickname", v.getString("nickname") == null ? "" : v.getString("nickname"));
        r.put("img", fileUrl(c, v.getString("img")));
        r.put("stusex", v.getIntValue("stusex"));
        r.put("level", v.getIntValue("level"));
        r.put("vglevel", v.getIntValue("vglevel"));
        r.put("vgname", v.getString("vgname"));
        r.put("isgz", follows(c, me.getIntValue("stuid"), stuid) ? 1 : 0);
        return r;
    }

    static boolean follows(Call c, int stuid, int gzstuid) {
        return count(c, "follows", f -> f.getIntValue("stuid") == stuid && f.getIntValue("gzstuid") == gzstuid) > 0;
    }

    static int count(Call c, String kind, Predicate<JSONObject> test) {
        return (int) c.store.list(kind).stream().filter(test).count();
    }

    static List<JSONObject> select(Call c, String kind, Predicate<JSONObject> test, String newestFirstBy) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : c.store.list(kind)) if (test.test(o)) out.add(o);
        if (newestFirstBy != null) out.sort(Comparator.comparing((JSONObject o) -> o.getIntValue(newestFirstBy)).reversed());
        return out;
    }

    static <T> List<T> page(Call c, List<T> all) {
        int from = Math.min(all.size(), c.params.getIntValue("curpage") * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    static JSONObject post(Call c, int quanid) {
        return c.store.find("posts", "quanid", quanid);
    }

    static boolean liked(Call c, int stuid, int quanid, int plid) {
        return count(c, "likes", l -> l.getIntValue("stuid") == stuid && l.getIntValue("quanid") == quanid && l.getIntValue("plid") == plid) > 0;
    }

    /** A post as the lists show it; sexKey is the key its reader expects ("stusex" or "Stusex"). */
    static JSONObject postRow(Call c, JSONObject p, JSONObject me, String sexKey) {
        int quanid = p.getIntValue("quanid");
        JSONObject r = user(c, p.getIntValue("stuid"), me);
        r.put(sexKey, r.remove("stusex"));
        r.put("quanid", quanid);
        r.put("text", b64(p.getString("text")));
        r.put("type", p.getIntValue("type"));
        r.put("fbtime", p.getString("fbtime"));
        r.put("readtime", p.getIntValue("readtime"));
        r.put("zan", count(c, "likes", l -> l.getIntValue("quanid") == quanid && l.getIntValue("plid") == 0));
        r.put("iszan", liked(c, me.getIntValue("stuid"), quanid, 0) ? 1 : 0);
        r.put("huifu", count(c, "comments", k -> k.getIntValue("quanid") == quanid));
        JSONArray imgs = new JSONArray();
        for (Object i : p.getJSONArray("imglist")) {
            JSONObject img = new JSONObject();
            String name = ((JSONObject) i).getString("imgurl");
            img.put("imgurl", fileUrl(c, name));
            if (!name.startsWith("http")) c.putFile(name.substring(0, name.length() - 4) + "_th" + name.substring(name.length() - 4), c.store.files.get(name));
            imgs.add(img);
        }
        r.put("imglist", imgs);
        return r;
    }

    static JSONArray rows(Call c, List<JSONObject> posts, JSONObject me, String sexKey) {
        JSONArray out = new JSONArray();
        for (JSONObject p : posts) out.add(postRow(c, p, me, sexKey));
        return out;
    }

    static JSONObject flag(Call c, int flag, String msg) {
        JSONObject r = c.ok();
        r.put("flag", flag);
        r.put("msg", msg);
        return r;
    }

    static JSONObject getQuanInfoNew(Call c) {
        JSONObject me = c.student();
        int type = c.params.getIntValue("type"), newest = c.store.nextId("posts", "quanid") - 1;
        int maxid = c.params.getIntValue("maxid") > 0 ? c.params.getIntValue("maxid") : newest;
        int stuid = me.getIntValue("stuid");
        List<JSONObject> posts = select(c, "posts", p -> p.getIntValue("hidden") == 0 && p.getIntValue("quanid") <= maxid
                && (type == 0 || type == 6 ? type == 0 || follows(c, stuid, p.getIntValue("stuid")) : p.getIntValue("type") == type), "quanid");
        JSONObject r = c.ok();
        r.put("maxid", maxid);
        JSONArray quanlist = rows(c, page(c, posts), me, "stusex");
        r.put("quanlist", quanlist);
        JSONArray gglist = new JSONArray();
        if (c.params.getIntValue("curpage") == 0) {
            for (JSONObject ad : select(c, "ads", a -> a.getIntValue("type") == 2 && a.getIntValue("showindex") <= quanlist.size(), null)) {
                gglist.add(NewsTreate.adRow(c, ad));
            }
        }
        r.put("gglist", gglist);
        return r;
    }

    static JSONObject getQuanDeInfo(Call c) {
        JSONObject me = c.student(), p = post(c, c.params.getIntValue("quanid"));
        if (p == null) return c.refuse("该圈子已被删除");
        p.put("readtime", p.getIntValue("readtime") + 1);
        JSONObject r = c.ok();
        JSONArray quanlist = new JSONArray();
        quanlist.add(postRow(c, p, me, "stusex"));
        r.put("quanlist", quanlist);
        JSONArray zanlist = new JSONArray();
        for (JSONObject l : select(c, "likes", l -> l.getIntValue("quanid") == p.getIntValue("quanid") && l.getIntValue("plid") == 0, "id")) {
            zanlist.add(user(c, l.getIntValue("stuid"), me));
        }
        r.put("zanlist", zanlist);
        return r;
    }

    static String nickname(Call c, int stuid) {
        JSONObject s = student(c, stuid);
        return s == null ? "" : s.getString("nickname");
    }

    static JSONObject getQuaninfoPl(Call c) {
        JSONObject me = c.student();
        int quanid = c.params.getIntValue("quanid");
        List<JSONObject> all = select(c, "comments", k -> k.getIntValue("quanid") == quanid, null);
        JSONArray pllist = new JSONArray();
        for (JSONObject k : page(c, all)) {
            int id = k.getIntValue("id");
            JSONObject r = user(c, k.getIntValue("stuid"), me);
            r.put("id", id);
            r.put("hfstuid", k.getIntValue("hfstuid"));
            r.put("hfnickname", k.getIntValue("hfstuid") == 0 ? "" : nickname(c, k.getIntValue("hfstuid")));
            r.put("huifu", b64(k.getString("huifu")));
            r.put("pltime", k.getString("pltime"));
            r.put("zan", count(c, "likes", l -> l.getIntValue("plid") == id));
            r.put("iszan", liked(c, me.getIntValue("stuid"), quanid, id) ? 1 : 0);
            pllist.add(r);
        }
        return c.ok("pllist", pllist);
    }

    static JSONObject savePlNew(Call c) {
        JSONObject me = c.student(), p = post(c, c.params.getIntValue("quanid"));
        if (p == null) return c.refuse("该圈子已被删除");
        if (c.text("huifu").isEmpty()) return c.refuse("评论不能为空");
        int plid = c.params.getIntValue("plid");
        if (plid != 0 && c.store.find("comments", "id", plid) == null) return flag(c, 0, "该评论已被删除");
        JSONObject k = new JSONObject();
        k.put("id", c.store.nextId("comments", "id"));
        k.put("quanid", p.getIntValue("quanid"));
        k.put("stuid", me.getIntValue("stuid"));
        k.put("huifu", c.text("huifu"));
        k.put("plid", plid);
        k.put("hfstuid", plid == 0 ? 0 : c.params.getIntValue("hfstuid"));
        k.put("pltime", Store.now());
        c.store.list("comments").add(k);
        return flag(c, 1, "评论成功");
    }

    static JSONObject zan(Call c, boolean save) {
        JSONObject me = c.student();
        int stuid = me.getIntValue("stuid"), quanid = c.params.getIntValue("quanid"), plid = c.params.getIntValue("plid");
        if (post(c, quanid) == null) return c.refuse("该圈子已被删除");
        boolean liked = liked(c, stuid, quanid, plid);
        if (save == liked) return flag(c, 0, save ? "您已经赞过了" : "您还没有赞过");
        if (save) {
            JSONObject l = new JSONObject();
            l.put("id", c.store.nextId("likes", "id"));
            l.put("quanid", quanid);
            l.put("plid", plid);
            l.put("stuid", stuid);
            l.put("bzstuid", c.params.getIntValue("bzstuid"));
            l.put("zantime", Store.now());
            c.store.list("likes").add(l);
        } else {
            c.store.list("likes").removeIf(l -> l.getIntValue("stuid") == stuid && l.getIntValue("quanid") == quanid && l.getIntValue("plid") == plid);
        }
        return flag(c, 1, "");
    }

    static JSONObject follow(Call c, boolean save) {
        int stuid = c.student().getIntValue("stuid"), gzstuid = c.params.getIntValue("gzstuid");
        if (student(c, gzstuid) == null || gzstuid == stuid) return flag(c, 0, "不能关注该用户");
        if (save == follows(c, stuid, gzstuid)) return flag(c, 0, save ? "您已关注过他(她)" : "您还没有关注他(她)");
        if (save) {
            JSONObject f = new JSONObject();
            f.put("stuid", stuid);
            f.put("gzstuid", gzstuid);
            c.store.list("follows").add(f);
        } else {
            c.store.list("follows").removeIf(f -> f.getIntValue("stuid") == stuid && f.getIntValue("gzstuid") == gzstuid);
        }
        return flag(c, 1, "");
    }

    static JSONObject saveJubao(Call c) {
        JSONObject me = c.student();
        if (post(c, c.params.getIntValue("quanid")) == null) return c.refuse("该圈子已被删除");
        JSONObject j = new JSONObject();
        j.put("quanid", c.params.getIntValue("quanid"));
        j.put("stuid", me.getIntValue("stuid"));
        j.put("bjbstuid", c.params.getIntValue("bjbstuid"));
        j.put("time", Store.now());
        c.store.list("reports").add(j);
        return c.ok();
    }

    static JSONObject saveQuanziNew(Call c) {
        JSONObject me = c.student();
        int quanid = c.store.nextId("posts", "quanid");
        JSONArray imgs = new JSONArray();
        for (int i = 0; c.params.containsKey("imgstr" + i); i++) {
            byte[] bytes = Base64.getMimeDecoder().decode(c.text("imgstr" + i));
            if (bytes.length == 0) return c.refuse("图片上传失败");
            JSONObject img = new JSONObject();
            img.put("imgurl", c.putFile("quan_" + quanid + "_" + i + ".jpg", bytes));
            c.putFile("quan_" + quanid + "_" + i + "_th.jpg", bytes);
            imgs.add(img);
        }
        if (c.text("text").isEmpty() && imgs.isEmpty()) return c.refuse("您还没有填写任何内容");
        if (c.text("text").length() > 160) return c.refuse("内容不能超过160字");
        JSONObject p = new JSONObject();
        p.put("quanid", quanid);
        p.put("stuid", me.getIntValue("stuid"));
        p.put("text", c.text("text"));
        p.put("type", c.params.getIntValue("type"));
        p.put("fbtime", Store.now());
        p.put("readtime", 0);
        p.put("imglist", imgs);
        c.store.list("posts").add(p);
        return flag(c, 1, "发布成功");
    }

    static JSONObject deleteQuanNew(Call c) {
        JSONObject me = c.student(), p = post(c, c.params.getIntValue("quanid"));
        if (p == null || p.getIntValue("stuid") != me.getIntValue("stuid")) return flag(c, 0, "只能删除自己的圈子");
        c.store.list("posts").remove(p);
        c.store.list("comments").removeIf(k -> k.getIntValue("quanid") == p.getIntValue("quanid"));
        c.store.list("likes").removeIf(l -> l.getIntValue("quanid") == p.getIntValue("quanid"));
        return flag(c, 1, "");
    }

    static JSONObject getStuQuanInfoN(Call c) {
        JSONObject me = c.student();
        int gzstuid = c.params.getIntValue("gzstuid");
        JSONObject s = student(c, gzstuid);
        if (s == null) return c.refuse("该用户不存在");
        List<JSONObject> posts = select(c, "posts", p -> p.getIntValue("stuid") == gzstuid && p.getIntValue("hidden") == 0, "quanid");
        JSONObject r = c.ok();
        r.put("quanlist", rows(c, page(c, posts), me, "Stusex"));
        JSONObject info = user(c, gzstuid, me);
        info.put("fsnum", count(c, "follows", f -> f.getIntValue("gzstuid") == gzstuid));
        info.put("gznum", count(c, "follows", f -> f.getIntValue("stuid") == gzstuid));
        info.put("qnum", posts.size());
        JSONArray stuinfo = new JSONArray();
        stuinfo.add(info);
        r.put("stuinfo", stuinfo);
        r.put("fengmianimg", fileUrl(c, s.getString("fengmianimg")));
        return r;
    }

    static JSONObject saveFMImg(Call c) {
        JSONObject me = c.student();
        byte[] bytes = Base64.getMimeDecoder().decode(c.text("imgstr"));
        if (bytes.length == 0) return flag(c, 0, "图片为空");
        me.put("fengmianimg", c.putFile("cover_" + me.getIntValue("stuid") + "_" + System.currentTimeMillis() + ".jpg", bytes));
        return flag(c, 1, "");
    }

    /** My fans (follows naming me) or my follows, as user rows under key. */
    static JSONObject users(Call c, String key, String mine, String theirs) {
        JSONObject me = c.student();
        JSONArray list = new JSONArray();
        for (JSONObject f : page(c, select(c, "follows", f -> f.getIntValue(mine) == me.getIntValue("stuid"), null))) {
            list.add(user(c, f.getIntValue(theirs), me));
        }
        return c.ok(key, list);
    }

    static JSONObject getHiddenQuanNew(Call c) {
        JSONObject me = c.student();
        List<JSONObject> posts = select(c, "posts", p -> p.getIntValue("stuid") == me.getIntValue("stuid") && p.getIntValue("hidden") == 1, "quanid");
        return c.ok("quanlist", rows(c, page(c, posts), me, "Stusex"));
    }

    /** Comments by others on my posts, or replies to my comments. */
    static Predicate<JSONObject> toMe(Call c, int stuid) {
        return k -> k.getIntValue("stuid") != stuid && (k.getIntValue("plid") == 0
                ? post(c, k.getIntValue("quanid")).getIntValue("stuid") == stuid : k.getIntValue("hfstuid") == stuid);
    }

    static JSONObject getPlmsg(Call c) {
        int stuid = c.student().getIntValue("stuid");
        JSONArray msglist = new JSONArray();
        for (JSONObject k : select(c, "comments", toMe(c, stuid).and(k -> k.getIntValue("plopen") == 0), "id")) {
            JSONObject m = user(c, k.getIntValue("stuid"), c.student());
            m.put("quanid", k.getIntValue("quanid"));
            msglist.add(m);
        }
        return c.ok("msglist", msglist);
    }

    static JSONObject updatePlOpen(Call c) {
        int stuid = c.student().getIntValue("stuid");
        for (JSONObject k : select(c, "comments", toMe(c, stuid), null)) k.put("plopen", 1);
        return flag(c, 1, "");
    }

    static Predicate<JSONObject> likedMine(int stuid) {
        return l -> l.getIntValue("bzstuid") == stuid && l.getIntValue("stuid") != stuid;
    }

    static JSONObject getNewMsgCount(Call c) {
        int stuid = c.student().getIntValue("stuid"), lasttzid = c.params.getIntValue("lasttzid");
        JSONObject r = c.ok();
        r.put("zannew", count(c, "likes", likedMine(stuid).and(l -> l.getIntValue("read") == 0)));
        r.put("plnew", count(c, "comments", toMe(c, stuid).and(k -> k.getIntValue("read") == 0)));
        r.put("tznew", count(c, "notices", n -> n.getIntValue("id") > lasttzid));
        return r;
    }

    static JSONObject getZanlist(Call c) {
        JSONObject me = c.student();
        int stuid = me.getIntValue("stuid");
        JSONArray list = new JSONArray();
        for (JSONObject l : page(c, select(c, "likes", likedMine(stuid), "id"))) {
            l.put("read", 1);
            JSONObject p = post(c, l.getIntValue("quanid")), liker = user(c, l.getIntValue("stuid"), me);
            JSONObject k = c.store.find("comments", "id", l.getIntValue("plid"));
            JSONObject z = new JSONObject();
            z.put("quanid", l.getIntValue("quanid"));
            z.put("stuid", l.getIntValue("stuid"));
            z.put("zname", liker.getString("nickname"));
            z.put("zstuimg", liker.getString("img"));
            z.put("level", String.valueOf(liker.getIntValue("level")));
            z.put("zantime", l.getString("zantime"));
            z.put("plid", String.valueOf(l.getIntValue("plid")));
            z.put("pltext", k == null ? "null" : b64(k.getString("huifu")));
            z.put("hfstuid", k == null ? "0" : String.valueOf(k.getIntValue("hfstuid")));
            z.put("hfplname", k == null ? "" : nickname(c, k.getIntValue("hfstuid")));
            z.put("qstuname", nickname(c, p.getIntValue("stuid")));
            z.put("qstuimg", fileUrl(c, student(c, p.getIntValue("stuid")).getString("img")));
            z.put("quantext", b64(p.getString("text")));
            list.add(z);
        }
        return c.ok("zanlist", list);
    }

    static JSONObject getPllist(Call c) {
        JSONObject me = c.student();
        JSONArray list = new JSONArray();
        for (JSONObject k : page(c, select(c, "comments", toMe(c, me.getIntValue("stuid")), "id"))) {
            JSONObject p = post(c, k.getIntValue("quanid")), author = user(c, p.getIntValue("stuid"), me);
            JSONObject by = user(c, k.getIntValue("stuid"), me), to = c.store.find("comments", "id", k.getIntValue("plid"));
            JSONObject r = new JSONObject();
            r.put("plid", k.getIntValue("id"));
            r.put("plstuid", k.getIntValue("stuid"));
            r.put("plname", by.getString("nickname"));
            r.put("plimg", by.getString("img"));
            r.put("pl", b64(k.getString("huifu")));
            r.put("pltime", k.getString("pltime"));
            r.put("quanid", p.getIntValue("quanid"));
            r.put("stuid", p.getIntValue("stuid"));
            r.put("nickname", author.getString("nickname"));
            r.put("img", author.getString("img"));
            r.put("text", b64(p.getString("text")));
            r.put("qpl", to == null ? "" : b64(to.getString("huifu")));
            r.put("stuid1", to == null ? 0 : to.getIntValue("hfstuid"));
            r.put("stuname1", to == null || to.getIntValue("hfstuid") == 0 ? "null" : nickname(c, to.getIntValue("hfstuid")));
            r.put("ifread", k.getIntValue("read"));
            r.put("state", 0);
            k.put("read", 1);
            list.add(r);
        }
        return c.ok("zanlist", list);
    }

    static JSONObject getTongzhi(Call c) {
        c.student();
        JSONArray list = new JSONArray();
        for (JSONObject n : page(c, select(c, "notices", n -> true, "id"))) {
            JSONObject t = new JSONObject();
            t.putAll(n);
            t.put("img", fileUrl(c, n.getString("img")));
            t.put("url", NewsTreate.url(c, n.getString("url")));
            list.add(t);
        }
        return c.ok("stuinfo", list);
    }
}
