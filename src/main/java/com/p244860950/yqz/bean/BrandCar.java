/*
 * Gson fills these fields from the JSON, so field names must match the JSON keys; there are no
 * setters.
 */
package com.p244860950.yqz.bean;

import java.util.List;

/** New-car brands under one initial letter, from assets car/carname.json (Gson). */
public class BrandCar {
    private String letter;
    private List<ListBean> list;

    public String getLetter() {
        return letter;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One brand: its id, name and image address.
     */
    public static class ListBean {
        private int id;
        private String name;
        private String imgurl;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImgurl() {
            return imgurl;
        }
    }
}
