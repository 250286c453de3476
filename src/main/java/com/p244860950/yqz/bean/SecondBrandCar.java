package com.p244860950.yqz.bean;

/** A second-hand car brand, from assets car/car.json (Gson). */
public class SecondBrandCar {
    private String letter;
    private String name;
    private String id;

    public String getLetter() {
        return letter;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
