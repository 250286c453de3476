package com.p244860950.yqz.bean;

/** 章节: a row of the question bank's chapter table (zhang, the chapter's label, is not shown). */
public class Chapters {
    private final String chapterid, chaptername, course, tinum;

    public Chapters(String zhangjie, String title, String course, String zhang, String tiNum) {
        this.chapterid = zhangjie;
        this.chaptername = title;
        this.course = course;
        this.tinum = tiNum;
    }

    public String getChapterid() {
        return chapterid;
    }

    public String getChaptername() {
        return chaptername;
    }

    public String getCourse() {
        return course;
    }

    public String getTinum() {
        return tinum;
    }
}
