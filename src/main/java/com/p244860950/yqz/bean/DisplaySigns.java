package com.p244860950.yqz.bean;

/** 指示标志: one sign of an assets/signs/*.json list (Gson). */
public class DisplaySigns {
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
