package com.p244860950.yqz.bean;

/** An answer-card cell: TYPE 0 a chapter title, 1 a question (content = tid, num = its number). */
public class Data {
    private final int TYPE;
    private final String title, content;
    private final int num;

    public Data(int type, String title, String content, int num) {
        this.TYPE = type;
        this.title = title;
        this.content = content;
        this.num = num;
    }

    public int getTYPE() {
        return TYPE;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getNum() {
        return num;
    }
}
