package com.p244860950.yqz.bean;

/** 随机练习的试题: a question with the student's last result (isright "0" right, "1" wrong, null not done). */
public class RandomQueation extends Questions {
    private final String isright;

    public RandomQueation(String title, String type, String chapter, String tid, String image, String a,
                          String b, String c, String d, String answer, String explain, String isright, String sub) {
        super(tid, title, type, chapter, image, a, b, c, d, answer, explain, sub);
        this.isright = isright;
    }

    public String getIsRight() {
        return isright;
    }
}
