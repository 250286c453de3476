package com.p244860950.standin.pages;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.p244860950.standin.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the server page Pay.ashx: the student's orders and payments; the study packages
 * (installment plans paid period by period, theory packages paid whole), their prices, the
 * student's plan and the enrolment details given after paying. Money in fen. No payment is ever
 * taken here: orders are only those in the seed.
 */
public class Pay {

    public static JSONObject handle(Call c) {
        switch (c.method.toLowerCase()) {
            case "getcarorderlist": return carOrderList(c);
            case "gettaocanimg": return taoCanImg(c);
            case "getbaomingtaocan": return baomingTaocan(c);
            case "getproductprice": return productPrice(c);
            case "getstudentpackagedetail": return studentPackageDetail(c);
            case "checkstuinfo": return checkStuinfo(c);
            case "getliluntaocan": return lilunTaocan(c);
            case "getorderlist": return orderList(c);
            default: return null;
        }
    }

    /** The student's orders for cars (those naming a carid), newest first, 10 a page from pageindex 0; under "list". */
    static JSONObject carOrderList(Call c) {
        int stuid = c.student().getIntValue("stuid");
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject o : c.store.list("orders")) {
            if (o.getIntValue("stuid") == stuid && o.containsKey("carid")) orders.add(0, o);
        }
        orders.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
        return c.ok("list", Car.page(c, orders, "pageindex"));
    }

    /** The installment packages (those with periods), by sindex. */
    static List<JSONObject> plans(Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : c.store.list("packages")) if (p.containsKey("periods")) out.add(p);
        out.sort((a, b) -> a.getIntValue("sindex") - b.getIntValue("sindex"));
        return out;
    }

    /** The periods of the package the student has paid (paid orders naming it). */
    static int paidPeriods(Call c, int stuid, int pid) {
        return StuQuan.count(c, "orders", o -> o.getIntValue("stuid") == stuid && o.getIntValue("packageid") == pid && o.getIntValue("state") == 1);
    }

    /** The licence digit of the student's sub ("C1" -> "1"). */
    static String subDigit(JSONObject stu) {
        return stu.getString("sub").replaceAll("\\D", "");
    }

    /** The found page's package picture and the installment packages {id, title, type, sindex}. */
    static JSONObject taoCanImg(Call c) {
        JSONArray list = new JSONArray();
        String img = "";
        for (JSONObject p : plans(c)) {
            JSONObject r = new JSONObject();
            for (String k : new String[]{"id", "title", "type", "sindex"}) r.put(k, p.get(k));
            list.add(r);
            if (img.isEmpty()) img = StuQuan.fileUrl(c, p.getString("img"));
        }
        JSONObject r = c.ok();
        r.put("isshow", list.isEmpty() ? 0 : 1);
        r.put("firstimgnew", img);
        r.put("list", list);
        return r;
    }

    /**
     * Package pid for the student: package is the student's own plan (0 none), maxindex the
     * periods paid on pid, flag 1 while the student may pay pid's next period, and its periods
     * with isfk 1 once paid.
     */
    static JSONObject baomingTaocan(Call c) {
        JSONObject stu = c.student();
        JSONObject p = c.store.find("packages", "id", c.params.getIntValue("pid"));
        if (p == null || !p.containsKey("periods")) return c.refuse("套餐不存在");
        int own = stu.getIntValue("package");
        int id = p.getIntValue("id");
        int paid = own == id ? paidPeriods(c, stu.getIntValue("stuid"), id) : 0;
        JSONArray showList = new JSONArray();
        JSONArray periods = p.getJSONArray("periods");
        for (int i = 0; i < periods.size(); i++) {
            JSONObject r = new JSONObject();
            r.putAll(periods.getJSONObject(i));
            r.put("sindex", i);
            r.put("isfk", i < paid ? 1 : 0);
            showList.add(r);
        }
        JSONObject r = c.ok();
        r.put("package", own);
        r.put("headimg", StuQuan.fileUrl(c, p.getString("img")));
        r.put("maxindex", paid);
        r.put("id", id);
        r.put("flag", (own == 0 || own == id) && paid < periods.size() ? 1 : 0);
        r.put("des", p.getString("des"));
        r.put("sub", subDigit(stu));
        r.put("showList", showList);
        return r;
    }

    /**
     * The prices of package pid in fen, keyed type + period (1-4) + licence digit + guarantee
     * (0/1) + paid at once (0/1): the period's price, plus c2extra for licence 2, plus the
     * guarantee; paying period 1 at once costs every period less the discount.
     */
    static JSONObject productPrice(Call c) {
        JSONObject p = c.store.find("packages", "id", c.params.getIntValue("pid"));
        if (p == null || !p.containsKey("periods")) return c.refuse("套餐不存在");
        JSONArray periods = p.getJSONArray("periods");
        int all = 0;
        for (int i = 0; i < periods.size(); i++) all += periods.getJSONObject(i).getIntValue("minprice");
        JSONObject r = c.ok();
        for (int i = 0; i < periods.size(); i++) {
            for (int lic = 1; lic <= 2; lic++) {
                for (int g = 0; g <= 1; g++) {
                    for (int once = 0; once <= 1; once++) {
                        int fen = once == 1 && i == 0 ? all - p.getIntValue("discount") : periods.getJSONObject(i).getIntValue("minprice");
                        fen += (lic == 2 ? p.getIntValue("c2extra") : 0) + (g == 1 ? p.getIntValue("guarantee") : 0);
                        r.put("" + p.getIntValue("type") + (i + 1) + lic + g + once, fen);
                    }
                }
            }
        }
        return r;
    }

    /** The student's plan: flag 1 with the package, its periods and the periods paid (maxindex). */
    static JSONObject studentPackageDetail(Call c) {
        JSONObject stu = c.student();
        JSONObject p = c.store.find("packages", "id", stu.getIntValue("package"));
        JSONObject r = c.ok();
        if (p == null || !p.containsKey("periods")) {
            r.put("flag", 0);
            return r;
        }
        JSONArray showList = new JSONArray();
        for (Object o : p.getJSONArray("periods")) showList.add(o);
        r.put("flag", 1);
        r.put("package", p.getIntValue("id"));
        r.put("maxindex", paidPeriods(c, stu.getIntValue("stuid"), p.getIntValue("id")));
        r.put("sub", subDigit(stu));
        r.put("title", p.getString("title"));
        r.put("type", p.getIntValue("type"));
        r.put("showList", showList);
        return r;
    }

    /**
     * The enrolment details after paying: flag 3 without a paid plan, 2 (with the other
     * account's masked phone) when the ID card is another student's, else 1 and they are kept.
     */
    static JSONObject checkStuinfo(Call c) {
        JSONObject stu = c.student();
        String cardid = c.text("cardid");
        JSONObject r = c.ok();
        JSONObject other = c.store.find("students", "cardid", cardid);
        if (paidPeriods(c, stu.getIntValue("stuid"), stu.getIntValue("package")) == 0) {
            r.put("flag", 3);
        } else if (other != null && other != stu) {
            String phone = other.getString("phone");
            r.put("flag", 2);
            r.put("phone", phone.substring(0, 3) + "****" + phone.substring(7));
        } else {
            stu.put("stuname", c.text("Stuname"));
            stu.put("cardid", cardid);
            r.put("flag", 1);
        }
        return r;
    }

    /**
     * What to pay for package pid: an installment package's next period at its plain price
     * (productid its price key), a theory package whole (productid its id and the licence).
     */
    static JSONObject lilunTaocan(Call c) {
        JSONObject stu = c.student();
        JSONObject p = c.store.find("packages", "id", c.params.getIntValue("pid"));
        if (p == null) return c.refuse("套餐不存在");
        JSONObject r = c.ok();
        if (p.containsKey("periods")) {
            int paid = paidPeriods(c, stu.getIntValue("stuid"), p.getIntValue("id"));
            if (paid >= p.getJSONArray("periods").size()) return c.refuse("该套餐已全部缴清");
            String key = "" + p.getIntValue("type") + (paid + 1) + subDigit(stu) + "00";
            r.put("productid", key);
            r.put("totalfee", String.valueOf(productPrice(c).getIntValue(key)));
        } else {
            r.put("productid", p.getIntValue("id") + c.text("sub"));
            r.put("totalfee", String.valueOf(p.getIntValue("minprice")));
        }
        return r;
    }

    /** The student's payments (not the locks awaiting payment), newest first, 10 a page from pageindex 0; under "list". */
    static JSONObject orderList(Call c) {
        int stuid = c.student().getIntValue("stuid");
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject o : c.store.list("orders")) {
            if (o.getIntValue("stuid") == stuid && o.getIntValue("state") > 0) orders.add(o);
        }
        orders.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
        return c.ok("list", Car.page(c, orders, "pageindex"));
    }
}
