package com.p244860950.standin.pages;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.p244860950.standin.Call;
import com.p244860950.standin.Store;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the server page Car.ashx, the car market: new cars (cartype 1, offered by stores
 * at their own price) and used cars (cartype 2, from a store or from a student); brand series and
 * models; filters, counts and search over them; details and parameters; collections of cars and
 * stores; browsing history; banners and hot words; bargaining with an SMS code (written to the
 * server log); sale bookings; a student's own cars for sale and their photos; the cars shown on
 * the found page. Prices in yuan,
 * mileage in km. Seeded pictures (covers, photos, banners, licences) name files in stubs/server/files
 * and are answered as absolute URLs.
 */
public class Car {

    static final int PAGE = 10;
    static final String[] LEVEL = {"", "轿车", "SUV", "MPV", "跑车", "面包", "皮卡"};
    static final String[] GEARBOX = {"", "手动", "自动", "手自一体"};
    static final String[] EMISSION = {"", "国三", "国四", "国五", "国六"};
    static final String[] DRIVE = {"", "前驱", "后驱", "四驱"};
    static final String[] ENGINE = {"", "自然吸气", "涡轮增压", "机械增压", "纯电动"};
    private static final SecureRandom RANDOM = new SecureRandom();

    public static JSONObject handle(Call c) {
        switch (c.method.toLowerCase()) {
            case "getsearchhotconfig": return data(c, select(c, "carhotwords", "cartype", c.text("cartype")));
            case "getsearchcars": return searchCars(c);
            case "getusercollection": return userCollection(c);
            case "getcompanycollection": return companyCollection(c);
            case "getbrowserecords": return browseRecords(c);
            case "addbrowserecord": return addBrowseRecord(c);
            case "getguanggao": return ads(c);
            case "updateadclick": return adClick(c);
            case "getconfiginfo": return configInfo(c);
            case "getoldcartuijian": return recommended(c);
            case "getcartypelist": return carTypeList(c);
            case "getnewcarinfos": return infos(c, 1);
            case "getnewcarcount": return data(c, filter(c, 1).size());
            case "getoldcarinfos": return infos(c, 2);
            case "getoldcarcount": return data(c, filter(c, 2).size());
            case "getnewcardetail": return newCarDetail(c);
            case "getnewcarsametype": return newCarSameType(c);
            case "getnewcartypelist": return newCarTypeList(c);
            case "getnewcardetailparameter": return newCarParameter(c);
            case "carcollection": return collectCar(c, true);
            case "carcollectiondel": return collectCar(c, false);
            case "addcallrecord": return callRecord(c);
            case "getoldcardetail": return oldCarDetail(c);
            case "getoldcarsimilar": return oldCarSimilar(c);
            case "getoldcardetailparameter": return oldCarParameter(c);
            case "cutpricesmssend": return cutPriceSms(c);
            case "savecutprice": return saveCutPrice(c);
            case "getnewcarbycompany": return newCarsOfStore(c);
            case "getoldcarbycompany": return oldCarsOfStore(c);
            case "getcompanyinfo": return companyInfo(c);
            case "companycollection": return collectStore(c, true);
            case "companycollectiondel": return collectStore(c, false);
            case "getpercarsbyper": return carsOfStudent(c);
            case "removepercar": return removeCar(c);
            case "addsellyuyue": return sellBooking(c);
            case "getallbrand": return allSeries(c);
            case "getcartypes": return modelsOfSeries(c);
            case "getlds": return highlights(c);
            case "personalcaradd": return personalCarAdd(c);
            case "personalcarimgupload": return imgUpload(c);
            case "getshouyecarlist": return shouyeCarList(c);
            default: return null;
        }
    }

    // ---- helpers ----

    /** The logged-in student's id, or 0 when the call carries no valid token (browsing is open to all). */
    static int viewer(Call c) {
        Integer id = c.token == null ? null : c.store.tokens.get(c.token);
        return id == null ? 0 : id;
    }

    static JSONObject data(Call c, Object data) {
        return c.ok("data", data);
    }

    /** The items of a kind whose key holds the value (all of them when value is ""). */
    static List<JSONObject> select(Call c, String kind, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : c.store.list(kind)) {
            if (value.isEmpty() || value.equals(item.getString(key))) out.add(item);
        }
        return out;
    }

    /** Page ix (from 0) of the rows, PAGE (or the "ps" param) rows long. */
    static JSONArray page(Call c, List<JSONObject> rows, String key) {
        int ps = c.params.getIntValue("ps") > 0 ? c.params.getIntValue("ps") : PAGE;
        int from = c.params.getIntValue(key) * ps;
        JSONArray a = new JSONArray();
        for (int i = Math.max(from, 0); i < rows.size() && i < from + ps; i++) a.add(rows.get(i));
        return a;
    }

    static JSONObject car(Call c, Object id, int cartype) {
        JSONObject car = c.store.find("cars", "id", id);
        return car != null && car.getIntValue("cartype") == cartype ? car : null;
    }

    /** A car as the lists read it, its cover made absolute. */
    static JSONObject row(Call c, JSONObject car) {
        JSONObject r = new JSONObject();
        for (String k : new String[]{"id", "img", "title", "quyu", "licheng", "niandu", "cartype", "zhidao",
                "sellzt", "biaoshi", "renzheng", "price", "first"}) {
            if (car.containsKey(k)) r.put(k, "img".equals(k) ? StuQuan.fileUrl(c, car.getString(k)) : car.get(k));
        }
        return r;
    }

    static List<JSONObject> rows(Call c, List<JSONObject> cars) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject car : cars) out.add(row(c, car));
        return out;
    }

    static String name(String[] names, int i) {
        return i > 0 && i < names.length ? names[i] : "";
    }

    /** The car's photos as [{url}] (absolute), in slot order. */
    static JSONArray images(Call c, JSONObject car) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : car.getJSONArray("images")) list.add((JSONObject) o);
        list.sort(Comparator.comparingInt(o -> o.getIntValue("position")));
        JSONArray a = new JSONArray();
        for (JSONObject o : list) {
            JSONObject u = new JSONObject();
            u.put("url", StuQuan.fileUrl(c, o.getString("url")));
            a.add(u);
        }
        return a;
    }

    // ---- filters ----

    /**
     * The cars of the type that pass every filter the params hold; "" or an absent key filters
     * nothing. wi, ci and the grid codes lv, gb, ct, dv, eg take comma lists of values; pr (in 万),
     * es (litres), st (seats), lc (万 km) and ye (years) take comma lists of ranges (see in);
     * fr 1/2 is the certification, 3 a student's car. Used cars are sorted by sd.
     */
    static List<JSONObject> filter(Call c, int cartype) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject car : c.store.list("cars")) {
            if (car.getIntValue("cartype") != cartype) continue;
            boolean pass = one(c.text("wi"), car.getIntValue("wi")) && one(c.text("ci"), car.getIntValue("ci"))
                    && one(c.text("lv"), car.getIntValue("lv")) && one(c.text("gb"), car.getIntValue("gb"))
                    && one(c.text("ct"), car.getIntValue("ct")) && one(c.text("dv"), car.getIntValue("dv"))
                    && one(c.text("eg"), car.getIntValue("eg")) && in(c.text("pr"), car.getIntValue("price") / 10000.0)
                    && in(c.text("es"), car.getDoubleValue("es")) && in(c.text("st"), car.getIntValue("st"));
            if (pass && cartype == 2) {
                String niandu = car.getString("niandu");
                pass = in(c.text("lc"), Double.parseDouble(car.getString("licheng")) / 10000.0)
                        && in(c.text("ye"), year - Integer.parseInt(niandu.split("-")[0]))
                        && one(c.text("fr"), car.getIntValue("storeid") == 0 ? 3 : car.getIntValue("renzheng"));
            }
            if (pass) out.add(car);
        }
        if (cartype == 2) sort(out, c.text("sd"));
        return out;
    }

    /** True when the comma list is empty or holds the value. */
    static boolean one(String codes, int value) {
        boolean any = false;
        for (String t : codes.split(",")) {
            if (t.trim().isEmpty()) continue;
            any = true;
            if (Integer.parseInt(t.trim()) == value) return true;
        }
        return !any;
    }

    /** True when the comma list is empty or one range holds v: "Nl" at most N, "Nm" at least N, "a-b", or "N" exactly. */
    static boolean in(String codes, double v) {
        boolean any = false;
        for (String t : codes.toLowerCase().split(",")) {
            t = t.trim();
            if (t.isEmpty()) continue;
            any = true;
            String n = t.substring(0, t.length() - 1);
            boolean hit = t.endsWith("l") ? v <= Double.parseDouble(n)
                    : t.endsWith("m") ? v >= Double.parseDouble(n)
                    : t.contains("-") ? v >= Double.parseDouble(t.split("-")[0]) && v <= Double.parseDouble(t.split("-")[1])
                    : v == Double.parseDouble(t);
            if (hit) return true;
        }
        return !any;
    }

    /** sd: 1 most viewed, 2 newest listed, 3 cheapest, 4 dearest, 5 youngest, 6 least mileage; else by id. */
    static void sort(List<JSONObject> cars, String sd) {
        Comparator<JSONObject> by;
        switch (sd) {
            case "1": by = Comparator.comparingInt((JSONObject o) -> o.getIntValue("viewnum")).reversed(); break;
            case "2": by = Comparator.comparing((JSONObject o) -> o.getString("savedate")).reversed(); break;
            case "3": by = Comparator.comparingInt(o -> o.getIntValue("price")); break;
            case "4": by = Comparator.comparingInt((JSONObject o) -> o.getIntValue("price")).reversed(); break;
            case "5": by = Comparator.comparing((JSONObject o) -> o.getString("niandu")).reversed(); break;
            case "6": by = Comparator.comparingDouble(o -> Double.parseDouble(o.getString("licheng"))); break;
            default: by = Comparator.comparingInt(o -> o.getIntValue("id"));
        }
        cars.sort(by);
    }

    static JSONObject infos(Call c, int cartype) {
        List<JSONObject> cars = filter(c, cartype);
        JSONObject r = data(c, page(c, rows(c, cars), "ix"));
        r.put("total", cars.size());
        return r;
    }

    static JSONObject searchCars(Call c) {
        String para = c.text("para").toLowerCase();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject car : c.store.list("cars")) {
            if (car.getIntValue("cartype") != c.params.getIntValue("cartype") || para.isEmpty()) continue;
            if (car.getString("title").toLowerCase().contains(para) || para.equalsIgnoreCase(name(LEVEL, car.getIntValue("lv")))) {
                out.add(row(c, car));
            }
        }
        return data(c, page(c, out, "ix"));
    }

    // ---- market pages ----

    static JSONObject ads(Call c) {
        JSONArray a = new JSONArray();
        for (JSONObject ad : select(c, "carads", "tp", c.text("tp"))) {
            JSONObject r = (JSONObject) ad.clone();
            if (!ad.getString("url").isEmpty()) r.put("url", c.url(ad.getString("url")));
            r.put("img", StuQuan.fileUrl(c, ad.getString("img")));
            a.add(r);
        }
        return data(c, a);
    }

    static JSONObject adClick(Call c) {
        JSONObject ad = c.store.find("carads", "id", c.text("id"));
        if (ad == null) return c.refuse("广告不存在");
        ad.put("clicks", ad.getIntValue("clicks") + 1);
        return c.ok();
    }

    static JSONObject configInfo(Call c) {
        JSONArray chebiao = new JSONArray(), tiaojian = new JSONArray();
        for (JSONObject item : select(c, "carconfig", "tp", c.text("tp"))) {
            ("chebiao".equals(item.getString("kind")) ? chebiao : tiaojian).add(item);
        }
        JSONObject r = c.ok();
        r.put("chebiao", chebiao);
        r.put("tiaojian", tiaojian);
        return r;
    }

    /** Certified used cars still for sale, most viewed first. */
    static JSONObject recommended(Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject car : c.store.list("cars")) {
            if (car.getIntValue("cartype") == 2 && car.getIntValue("renzheng") > 0 && car.getIntValue("sellzt") != 2) out.add(car);
        }
        sort(out, "1");
        return data(c, rows(c, out));
    }

    /** The series of brand wi, grouped by maker, with the number of cars of type tp on sale in each. */
    static JSONObject carTypeList(Call c) {
        Map<Integer, JSONObject> makers = new LinkedHashMap<>();
        for (JSONObject s : select(c, "carseries", "wi", c.text("wi"))) {
            JSONObject maker = makers.computeIfAbsent(s.getIntValue("xilieid"), k -> {
                JSONObject m = new JSONObject();
                m.put("xilieid", k);
                m.put("xilie", s.getString("xilie"));
                m.put("list", new JSONArray());
                return m;
            });
            int n = 0;
            for (JSONObject car : select(c, "cars", "ci", s.getString("id"))) {
                if (car.getString("cartype").equals(c.text("tp")) && car.getIntValue("sellzt") != 2) n++;
            }
            JSONObject series = new JSONObject();
            series.put("id", s.getIntValue("id"));
            series.put("name", s.getString("name"));
            series.put("img", s.getString("img"));
            series.put("number", n + "辆在售");
            maker.getJSONArray("list").add(series);
        }
        JSONObject r = data(c, new JSONArray(new ArrayList<>(makers.values())));
        r.put("bid", c.params.getIntValue("wi"));
        return r;
    }

    // ---- new cars ----

    static JSONObject newCarDetail(Call c) {
        JSONObject car = car(c, c.text("id"), 1);
        if (car == null) return c.refuse("车辆不存在");
        JSONArray coms = new JSONArray();
        for (Object o : car.getJSONArray("offers")) {
            JSONObject offer = (JSONObject) o, store = c.store.find("stores", "id", offer.getIntValue("storeid"));
            JSONObject com = new JSONObject();
            for (String k : new String[]{"phone", "address", "comname", "jianjie"}) com.put(k, store.getString(k));
            com.put("cprice", offer.getString("cprice"));
            com.put("price", car.getString("zhidao"));
            com.put("maijiaid", store.getIntValue("id"));
            coms.add(com);
        }
        JSONObject r = c.ok();
        r.put("images", images(c, car));
        r.put("id", car.getIntValue("id"));
        r.put("price", car.getString("zhidao"));
        r.put("carname", car.getString("title"));
        JSONObject first = coms.isEmpty() ? new JSONObject() : coms.getJSONObject(0);
        for (String k : new String[]{"comname", "address", "jianjie", "phone"}) r.put(k, first.getString(k) == null ? "" : first.getString(k));
        r.put("coms", coms);
        r.put("collects", collected(c, 1, car.getIntValue("id")) ? 1 : 0);
        return r;
    }

    /** Other new cars of the same level. */
    static JSONObject newCarSameType(Call c) {
        JSONObject car = car(c, c.text("id"), 1);
        if (car == null) return c.refuse("车辆不存在");
        JSONArray a = new JSONArray();
        for (JSONObject o : c.store.list("cars")) {
            if (o.getIntValue("cartype") != 1 || o.getIntValue("lv") != car.getIntValue("lv") || o == car) continue;
            List<JSONObject> models = select(c, "carmodels", "ci", o.getString("ci"));
            JSONObject r = new JSONObject();
            r.put("carid", models.isEmpty() ? 0 : models.get(0).getIntValue("id"));
            r.put("id", o.getIntValue("id"));
            r.put("zhidao", o.getString("zhidao"));
            r.put("tfemissions", name(EMISSION, o.getIntValue("ct")));
            r.put("carname", o.getString("title"));
            r.put("img", StuQuan.fileUrl(c, o.getString("img")));
            a.add(r);
        }
        return data(c, a);
    }

    /** The models of the car's series. */
    static JSONObject newCarTypeList(Call c) {
        JSONObject car = car(c, c.text("id"), 1);
        if (car == null) return c.refuse("车辆不存在");
        JSONArray a = new JSONArray();
        for (JSONObject m : select(c, "carmodels", "ci", car.getString("ci"))) {
            JSONObject r = new JSONObject();
            r.put("carid", m.getIntValue("id"));
            r.put("carname", car.getString("title") + " " + m.getString("title"));
            r.put("zhidao", m.getString("zhidao"));
            a.add(r);
        }
        return data(c, a);
    }

    /** The parameter table of one model, from its series and the new car listed for that series. */
    static JSONObject newCarParameter(Call c) {
        JSONObject model = c.store.find("carmodels", "id", c.text("id"));
        if (model == null) return c.refuse("车型不存在");
        JSONObject series = c.store.find("carseries", "id", model.getIntValue("ci"));
        JSONObject car = null;
        for (JSONObject o : select(c, "cars", "ci", model.getString("ci"))) {
            if (o.getIntValue("cartype") == 1) car = o;
        }
        if (car == null) car = new JSONObject();
        JSONObject r = c.ok();
        r.put("carname", series.getString("name") + " " + model.getString("title"));
        r.put("strdata", parameters(series, car, "指导价@@" + model.getString("zhidao")).toJSONString());
        return r;
    }

    /** The table as the app parses it: groups of {"part", "0".."n-1": "name@@value"}. */
    static JSONArray parameters(JSONObject series, JSONObject car, String extra) {
        String[][] parts = {
            {"基本参数", "厂商@@" + series.getString("xilie"), "车系@@" + series.getString("name"),
                    "级别@@" + name(LEVEL, car.getIntValue("lv")), extra},
            {"动力参数", "变速箱@@" + name(GEARBOX, car.getIntValue("gb")),
                    "排量@@" + (car.containsKey("es") ? car.getString("es") + "L" : ""),
                    "进气形式@@" + name(ENGINE, car.getIntValue("eg")), "排放标准@@" + name(EMISSION, car.getIntValue("ct"))},
            {"车身参数", "驱动方式@@" + name(DRIVE, car.getIntValue("dv")),
                    "座位数@@" + (car.getIntValue("st") > 0 ? car.getIntValue("st") + "座" : "")}};
        JSONArray a = new JSONArray();
        for (String[] part : parts) {
            JSONObject p = new JSONObject(new LinkedHashMap<>());
            p.put("part", part[0]);
            for (int i = 1; i < part.length; i++) p.put(String.valueOf(i - 1), part[i]);
            a.add(p);
        }
        return a;
    }

    /** The store's offer for a new car, or null. */
    static JSONObject offer(JSONObject car, String storeid) {
        for (Object o : car.getJSONArray("offers")) {
            if (((JSONObject) o).getString("storeid").equals(storeid)) return (JSONObject) o;
        }
        return null;
    }

    static JSONObject newCarsOfStore(Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject car : c.store.list("cars")) {
            JSONObject offer = car.getIntValue("cartype") == 1 ? offer(car, c.text("id")) : null;
            if (offer != null) {
                JSONObject r = row(c, car);
                r.put("cprice", offer.getString("cprice"));
                out.add(r);
            }
        }
        return data(c, page(c, out, "ix"));
    }

    // ---- used cars ----

    static JSONObject oldCarDetail(Call c) {
        JSONObject car = car(c, c.text("id"), 2);
        if (car == null) return c.refuse("车辆不存在");
        car.put("viewnum", car.getIntValue("viewnum") + 1);
        boolean merchant = car.getIntValue("storeid") > 0;
        JSONObject seller = merchant ? c.store.find("stores", "id", car.getIntValue("storeid"))
                : c.store.find("students", "stuid", car.getIntValue("stuid"));
        JSONObject r = c.ok();
        for (String k : new String[]{"id", "carid", "quyu", "price", "ghtimes", "viewnum", "sellzt", "renzheng", "isghfee"}) {
            r.put(k, car.getIntValue(k));
        }
        for (String k : new String[]{"biaoqian", "facade", "liangdian", "shouci", "advantage", "savedate"}) r.put(k, car.getString(k));
        r.put("images", images(c, car));
        r.put("shoufu", car.getIntValue("first"));
        r.put("licheng", Integer.parseInt(car.getString("licheng")));
        r.put("carname", car.getString("title"));
        r.put("pailiang", car.getString("es"));
        r.put("gearbox", car.getIntValue("gb"));
        r.put("carfrom", merchant ? 1 : 2);
        r.put("maijiaid", merchant ? car.getIntValue("storeid") : car.getIntValue("stuid"));
        r.put("comname", merchant ? seller.getString("comname") : "");
        r.put("address", merchant ? seller.getString("address") : "");
        r.put("jianjie", merchant ? seller.getString("jianjie") : "");
        r.put("phone", seller == null ? "" : seller.getString("phone"));
        r.put("mzurl", c.url("/aspx/Disclaimer.html"));
        r.put("collects", collected(c, 2, car.getIntValue("id")) ? 1 : 0);
        return r;
    }

    /** Other used cars for sale at the same level as the car asked about. */
    static JSONObject oldCarSimilar(Call c) {
        JSONObject car = car(c, c.text("id"), 2);
        if (car == null) return c.refuse("车辆不存在");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : c.store.list("cars")) {
            if (o.getIntValue("cartype") == 2 && o != car && o.getIntValue("sellzt") != 2 && o.getIntValue("lv") == car.getIntValue("lv")) {
                out.add(row(c, o));
            }
        }
        return data(c, out);
    }

    static JSONObject oldCarParameter(Call c) {
        JSONObject car = car(c, c.text("id"), 2);
        if (car == null) return c.refuse("车辆不存在");
        JSONObject r = c.ok();
        for (String k : new String[]{"id", "carid", "quyu", "ghtimes"}) r.put(k, car.getIntValue(k));
        for (String k : new String[]{"licheng", "shouci", "facade", "nianshentime", "jqxendtime", "ccsytaxtime"}) r.put(k, car.getString(k));
        r.put("carname", car.getString("title"));
        r.put("tfgearbox", car.getIntValue("gb"));
        r.put("tfemissions", car.getString("es"));
        JSONObject series = c.store.find("carseries", "id", car.getIntValue("ci"));
        r.put("strdata", series == null ? "" : parameters(series, car, "车身颜色@@" + car.getString("facade")).toJSONString());
        return r;
    }

    static JSONObject oldCarsOfStore(Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject car : select(c, "cars", "storeid", c.text("id"))) {
            if (car.getIntValue("cartype") == 2) out.add(row(c, car));
        }
        return data(c, page(c, out, "ix"));
    }

    /** Sends a code to the phone (the server log stands in for the SMS) and answers its token (suiji). */
    static JSONObject cutPriceSms(Call c) {
        String phone = c.text("phone");
        if (!phone.matches("1\\d{10}")) return c.refuse("手机号格式不正确");
        JSONObject code = new JSONObject();
        code.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        code.put("suiji", Long.toHexString(RANDOM.nextLong()));
        code.put("time", System.currentTimeMillis());
        c.store.codes.put(phone, code);
        Store.log("SMS to " + phone + " (" + c.text("msgtype") + "): 验证码 " + code.getString("code"));
        return data(c, code.getString("suiji"));
    }

    /** Records the price a buyer offers for a used car, once the SMS code checks out. */
    static JSONObject saveCutPrice(Call c) {
        String phone = c.text("phone");
        JSONObject r = StuLogin.wrongCode(c, phone, c.text("yzm"), c.text("suiji"), c.ok());
        if (r.getIntValue("isok") != 1) return r;
        if (car(c, c.text("id"), 2) == null) return c.refuse("车辆不存在");
        if (!c.text("price").matches("\\d+(\\.\\d+)?")) return c.refuse("请输入正确的期望价格");
        c.store.codes.remove(phone);
        JSONObject cut = new JSONObject();
        cut.put("id", c.params.getIntValue("id"));
        cut.put("phone", phone);
        cut.put("name", c.text("name"));
        cut.put("price", c.text("price"));
        cut.put("time", Store.now());
        c.store.list("cutprices").add(cut);
        return c.ok();
    }

    static JSONObject callRecord(Call c) {
        JSONObject call = new JSONObject();
        call.put("stuid", viewer(c));
        call.put("carid", c.params.getIntValue("carid"));
        call.put("cartype", c.params.getIntValue("cartype"));
        call.put("time", Store.now());
        c.store.list("carcalls").add(call);
        return c.ok();
    }

    static JSONObject sellBooking(Call c) {
        if (!c.text("phone").matches("1\\d{10}")) return c.refuse("手机号格式不正确");
        if (c.text("name").isEmpty() || c.text("cardesc").isEmpty()) return c.refuse("请填写姓名和车辆信息");
        JSONObject booking = new JSONObject();
        for (String k : new String[]{"phone", "name", "cardesc"}) booking.put(k, c.text(k));
        booking.put("time", Store.now());
        c.store.list("sellbookings").add(booking);
        return c.ok();
    }

    // ---- stores ----

    static JSONObject companyInfo(Call c) {
        JSONObject store = c.store.find("stores", "id", c.text("id"));
        if (store == null) return c.refuse("店铺不存在");
        int oZai = 0, oSold = 0, nZai = 0, nSold = 0;
        for (JSONObject car : c.store.list("cars")) {
            if (car.getIntValue("cartype") == 2 && car.getIntValue("storeid") == store.getIntValue("id")) {
                if (car.getIntValue("sellzt") == 2) oSold++; else oZai++;
            }
            if (car.getIntValue("cartype") == 1 && offer(car, store.getString("id")) != null) nZai++;
        }
        for (JSONObject order : select(c, "orders", "storeid", store.getString("id"))) {
            if (car(c, order.getIntValue("carid"), 1) != null) nSold++;
        }
        JSONObject r = c.ok();
        r.putAll(store);
        r.put("zhizhao", StuQuan.fileUrl(c, store.getString("zhizhao")));
        r.put("ozainum", oZai);
        r.put("oyishounum", oSold);
        r.put("nzainum", nZai);
        r.put("nyishounum", nSold);
        r.put("collects", find(c.store.list("storecollections"), viewer(c), "companaid", store.getIntValue("id")) == null ? 0 : 1);
        return r;
    }

    // ---- the student's collections and history ----

    static JSONObject find(List<JSONObject> items, int stuid, String key, int id) {
        for (JSONObject item : items) {
            if (item.getIntValue("stuid") == stuid && item.getIntValue(key) == id) return item;
        }
        return null;
    }

    static boolean collected(Call c, int cartype, int id) {
        for (JSONObject item : c.store.list("carcollections")) {
            if (item.getIntValue("stuid") == viewer(c) && item.getIntValue("cartype") == cartype && item.getIntValue("id") == id) return true;
        }
        return false;
    }

    static JSONObject collectCar(Call c, boolean add) {
        int stuid = c.student().getIntValue("stuid"), cartype = c.params.getIntValue("cartype"), id = c.params.getIntValue("id");
        if (car(c, id, cartype) == null) return c.refuse("车辆不存在");
        c.store.list("carcollections").removeIf(o -> o.getIntValue("stuid") == stuid && o.getIntValue("cartype") == cartype && o.getIntValue("id") == id);
        if (add) {
            JSONObject item = new JSONObject();
            item.put("stuid", stuid);
            item.put("cartype", cartype);
            item.put("id", id);
            c.store.list("carcollections").add(item);
        }
        return c.ok();
    }

    /** The student's collected cars, newest first; of one cartype when it is given. */
    static JSONObject userCollection(Call c) {
        int stuid = c.student().getIntValue("stuid");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : c.store.list("carcollections")) {
            JSONObject car = car(c, item.getIntValue("id"), item.getIntValue("cartype"));
            if (item.getIntValue("stuid") == stuid && car != null && (c.text("cartype").isEmpty() || c.text("cartype").equals(car.getString("cartype")))) {
                out.add(0, row(c, car));
            }
        }
        return data(c, page(c, out, "ix"));
    }

    static JSONObject collectStore(Call c, boolean add) {
        int stuid = c.student().getIntValue("stuid"), id = c.params.getIntValue("id");
        if (c.store.find("stores", "id", id) == null) return c.refuse("店铺不存在");
        c.store.list("storecollections").removeIf(o -> o.getIntValue("stuid") == stuid && o.getIntValue("companaid") == id);
        if (add) {
            JSONObject item = new JSONObject();
            item.put("stuid", stuid);
            item.put("companaid", id);
            c.store.list("storecollections").add(item);
        }
        return c.ok();
    }

    static JSONObject companyCollection(Call c) {
        int stuid = c.student().getIntValue("stuid");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : c.store.list("storecollections")) {
            JSONObject store = c.store.find("stores", "id", item.getIntValue("companaid"));
            if (item.getIntValue("stuid") != stuid || store == null) continue;
            JSONObject r = new JSONObject();
            r.put("companaid", store.getIntValue("id"));
            r.put("comname", store.getString("comname"));
            r.put("img", store.getString("img"));
            r.put("ord", String.valueOf(out.size() + 1));
            out.add(r);
        }
        return data(c, page(c, out, "ix"));
    }

    /** Remembers the car the student opened (kept once, latest last); visitors leave no record. */
    static JSONObject addBrowseRecord(Call c) {
        int stuid = viewer(c), cartype = c.params.getIntValue("cartype"), id = c.params.getIntValue("id");
        if (stuid == 0) return c.ok();
        c.store.list("carbrowses").removeIf(o -> o.getIntValue("stuid") == stuid && o.getIntValue("cartype") == cartype && o.getIntValue("id") == id);
        JSONObject item = new JSONObject();
        item.put("stuid", stuid);
        item.put("cartype", cartype);
        item.put("id", id);
        item.put("time", Store.now());
        c.store.list("carbrowses").add(item);
        return c.ok();
    }

    static JSONObject browseRecords(Call c) {
        int stuid = c.student().getIntValue("stuid");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : c.store.list("carbrowses")) {
            JSONObject car = car(c, item.getIntValue("id"), item.getIntValue("cartype"));
            if (item.getIntValue("stuid") == stuid && car != null) out.add(0, row(c, car));
        }
        return data(c, out);
    }

    // ---- selling a car ----

    static JSONObject allSeries(Call c) {
        JSONArray a = new JSONArray();
        for (JSONObject s : c.store.list("carseries")) {
            JSONObject r = new JSONObject();
            r.put("id", s.getIntValue("id"));
            r.put("title", s.getString("name"));
            r.put("tid", s.getIntValue("wi"));
            a.add(r);
        }
        return c.ok("series", a);
    }

    static JSONObject modelsOfSeries(Call c) {
        JSONArray a = new JSONArray();
        for (JSONObject m : select(c, "carmodels", "ci", c.text("serid"))) {
            JSONObject r = new JSONObject();
            r.put("id", m.getIntValue("id"));
            r.put("title", m.getString("title"));
            r.put("tid", m.getIntValue("ci"));
            a.add(r);
        }
        return data(c, a);
    }

    static JSONObject highlights(Call c) {
        return c.ok("lds", c.store.list("carlds"));
    }

    /** A student's used car goes on sale (price, down payment in 万 and mileage in 万 km as typed). */
    static JSONObject personalCarAdd(Call c) {
        JSONObject model = c.store.find("carmodels", "id", c.text("carid"));
        if (model == null) return c.refuse("请选择车型");
        JSONObject series = c.store.find("carseries", "id", model.getIntValue("ci"));
        JSONObject car = new JSONObject();
        try {
            car.put("price", (int) Math.round(Double.parseDouble(c.text("price")) * 10000));
            car.put("first", (int) Math.round(Double.parseDouble(c.text("shoufu")) * 10000));
            car.put("licheng", String.valueOf(Math.round(Double.parseDouble(c.text("licheng")) * 10000)));
            car.put("ghtimes", Integer.parseInt(c.text("ghtimes")));
            Integer.parseInt(c.text("niandu").split("-")[0]);
        } catch (NumberFormatException e) {
            return c.refuse("请填写正确的价格、里程、次数和时间");
        }
        for (JSONObject o : select(c, "cars", "ci", series.getString("id"))) {
            if (o.getIntValue("cartype") == 1) {
                for (String k : new String[]{"lv", "gb", "es", "ct", "dv", "eg", "st"}) car.put(k, o.get(k));
            }
        }
        int id = c.store.nextId("cars", "id");
        car.put("id", id);
        car.put("cartype", 2);
        car.put("carid", model.getIntValue("id"));
        car.put("wi", series.getIntValue("wi"));
        car.put("ci", series.getIntValue("id"));
        car.put("title", series.getString("name") + " " + c.text("carname"));
        for (String k : new String[]{"niandu", "facade", "shouci", "nianshentime", "liangdian"}) car.put(k, c.text(k));
        car.put("isghfee", c.params.getIntValue("isghfee"));
        car.put("quyu", c.params.getIntValue("quyu"));
        car.put("advantage", c.text("adv"));
        car.put("stuid", c.params.getIntValue("maijiaid"));
        car.put("storeid", 0);
        car.put("img", "");
        car.put("images", new JSONArray());
        car.put("savedate", Store.now().substring(0, 10));
        for (String k : new String[]{"renzheng", "biaoshi", "sellzt", "viewnum"}) car.put(k, 0);
        for (String k : new String[]{"biaoqian", "jqxendtime", "ccsytaxtime"}) car.put(k, "");
        c.store.list("cars").add(car);
        JSONObject r = c.ok();
        r.put("carid", id);
        r.put("getimg", new JSONArray());
        return r;
    }

    /** Photos of a student's car: img0..img14 (base64 JPEG) fill those slots; iscover 1 makes the first of them the cover. */
    static JSONObject imgUpload(Call c) {
        JSONObject car = car(c, c.text("id"), 2);
        if (car == null) return c.refuse("车辆不存在");
        String cover = null;
        for (int slot = 0; slot < 15; slot++) {
            if (c.text("img" + slot).isEmpty()) continue;
            byte[] bytes = Base64.getMimeDecoder().decode(c.text("img" + slot));
            String url = c.putFile("car_" + car.getIntValue("id") + "_" + slot + "_" + System.currentTimeMillis() + ".jpg", bytes);
            final int position = slot;
            car.getJSONArray("images").removeIf(o -> ((JSONObject) o).getIntValue("position") == position);
            JSONObject image = new JSONObject();
            image.put("position", slot);
            image.put("url", url);
            car.getJSONArray("images").add(image);
            if (cover == null) cover = url;
        }
        if (cover == null) return c.refuse("请上传图片");
        if (c.params.getIntValue("iscover") == 1) car.put("img", cover);
        return c.ok();
    }

    // ---- the student's own cars ----

    static JSONObject carsOfStudent(Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject car : select(c, "cars", "stuid", c.text("id"))) {
            if (car.getIntValue("cartype") == 2) out.add(row(c, car));
        }
        return data(c, page(c, out, "ix"));
    }

    static JSONObject removeCar(Call c) {
        JSONObject car = car(c, c.text("carid"), 2);
        if (car == null || !car.getString("stuid").equals(c.text("id"))) return c.refuse("没有找到您的这辆车");
        c.store.list("cars").remove(car);
        return c.ok();
    }

    /**
     * The found page's cars still on sale, in showindex order: type "new"/"old", the price and
     * down payment in yuan, and a line telling the guide price (new) or year and mileage (used).
     */
    static JSONObject shouyeCarList(Call c) {
        JSONArray data = new JSONArray();
        for (JSONObject s : c.store.list("shouyecars")) {
            JSONObject car = c.store.find("cars", "id", s.getIntValue("carid"));
            if (car == null || car.getIntValue("sellzt") == 2) continue;
            boolean isNew = car.getIntValue("cartype") == 1;
            JSONObject r = new JSONObject();
            r.put("id", car.getIntValue("id"));
            r.put("type", isNew ? "new" : "old");
            r.put("carname", car.getString("title"));
            r.put("des", isNew ? "指导价 " + car.getString("zhidao")
                    : car.getString("niandu") + "年上牌 | " + Double.parseDouble(car.getString("licheng")) / 10000 + "万公里");
            r.put("price", car.getIntValue("price"));
            r.put("shoufu", car.getIntValue("first"));
            r.put("img", StuQuan.fileUrl(c, car.getString("img")));
            r.put("renzheng", car.getIntValue("renzheng"));
            r.put("showindex", s.getIntValue("showindex"));
            data.add(r);
        }
        return data(c, data);
    }
}
