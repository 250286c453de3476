package com.p244860950.yqz.bean;

import java.util.List;

/** 禁令标志: a titled group of signs in assets/signs/5.json (Gson). */
public class BanSigns {
    private String title;
    private List<ListBean> list;

    public String getTitle() {
        return title;
    }

    public List<ListBean> getList() {
        return list;
    }

    /** One sign of the group: the same fields as a DisplaySigns entry. */
    public static class ListBean extends DisplaySigns {
    }
}
