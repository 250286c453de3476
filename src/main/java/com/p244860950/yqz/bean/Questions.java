/*
 * Every field is final and set only by the constructor, so an instance never changes after it is
 * built.
 */
package com.p244860950.yqz.bean;

/**
 * 试题：one row of a course table of the question bank. type "1" true/false, "2" single choice,
 * "3" multiple choice; answer holds the right letters.
 */
public class Questions {
    private final String tid, title, type, chapter, image, a, b, c, d, answer, explain, sub;

    /**
     * The arguments are stored in the order they are declared, so a caller must pass tid first,
     * then title, type and chapter. Swapping two of these strings compiles but yields the wrong
     * question.
     */
    public Questions(String tid, String title, String type, String chapter, String image, String a,
                     String b, String c, String d, String answer, String explain, String sub) {
        this.tid = tid;
        this.title = title;
        this.type = type;
        this.chapter = chapter;
        this.image = image;
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.answer = answer;
        this.explain = explain;
        this.sub = sub;
    }

    public String getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getChapter() {
        return chapter;
    }

    public String getImage() {
        return image;
    }

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }

    public String getD() {
        return d;
    }

    /**
     * Compared against the letters the student chose; for type "3" it holds several letters.
     */
    public String getAnswer() {
        return answer;
    }

    public String getExplain() {
        return explain;
    }

    public String getSub() {
        return sub;
    }
}
