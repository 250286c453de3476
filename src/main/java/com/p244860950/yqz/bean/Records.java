/*
 * Plain holder for one answered-question record. It has seven string fields, all set by the
 * constructor and exposed through getters and setters. No checks or conversions are applied, so a
 * value such as isright keeps whatever text the caller supplied.
 */
package com.p244860950.yqz.bean;

public class Records {
    private String mainkey;
    private String tid;
    private String ttype;
    private String isright;
    private String uid;
    private String uanswer;
    private String stype;

    /**
     * All seven parameters are Strings, so swapping two of them still compiles. For example,
     * passing uid where tid is expected raises no error.
     */
    public Records(String mainkey, String tid, String ttype, String isright, String uid, String uanswer, String stype) {
        this.mainkey = mainkey;
        this.tid = tid;
        this.ttype = ttype;
        this.isright = isright;
        this.uid = uid;
        this.uanswer = uanswer;
        this.stype = stype;
    }

    public String getMainkey() {
        return mainkey;
    }

    public void setMainkey(String mainkey) {
        this.mainkey = mainkey;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTtype() {
        return ttype;
    }

    public void setTtype(String ttype) {
        this.ttype = ttype;
    }

    public String getIsright() {
        return isright;
    }

    public void setIsright(String isright) {
        this.isright = isright;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUanswer() {
        return uanswer;
    }

    public void setUanswer(String uanswer) {
        this.uanswer = uanswer;
    }

    public String getStype() {
        return stype;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }
}
