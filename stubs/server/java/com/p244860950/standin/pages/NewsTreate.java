package com.p244860950.standin.pages;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.p244860950.standin.Call;

/**
 * Stands in for the server page NewsTreate.ashx: the ads (type 0 found-page banner, 1 circle
 * banner, 2 rows in the circle feed, 3 welcome page; opentype 0 web page, 1/2 a car or package)
 * and their click counts.
 */
public class NewsTreate {

    public static JSONObject handle(Call c) {
        switch (c.method.toLowerCase()) {
            case "getadlist": return getAdlist(c);
            case "updateadclick": return updateAdClick(c);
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
        JSONObject r = c.ok();
        r.put("data", data);
        return r;
    }

    static JSONObject updateAdClick(Call c) {
        JSONObject ad = c.store.find("ads", "id", c.params.getIntValue("id"));
        if (ad == null) return c.refuse("广告不存在");
        ad.put("clicks", ad.getIntValue("clicks") + 1);
        return c.ok();
    }
}
