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

    public static class ListBean {
        private String title;
        private String image;
        private String desc;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getDesc() {
            return desc;
        }
    }
}
