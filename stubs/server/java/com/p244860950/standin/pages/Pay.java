package com.p244860950.standin.pages;

import com.alibaba.fastjson.JSONObject;
import com.p244860950.standin.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the server page Pay.ashx: the student's orders and payments.
 */
public class Pay {

    public static JSONObject handle(Call c) {
        switch (c.method.toLowerCase()) {
            case "getcarorderlist": return carOrderList(c);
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
        JSONObject r = c.ok();
        r.put("list", Car.page(c, orders, "pageindex"));
        return r;
    }
}
