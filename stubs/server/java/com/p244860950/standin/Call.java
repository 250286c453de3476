package com.p244860950.standin;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One call of a server page method (POST /region/Page.ashx?Method=...), as the app's
 * HttpURLConnectionHelper makes it: the JSON params, the region base, the token sent in the
 * Authorization header, and the reply headers. Pages answer with {@link #ok()} or
 * {@link #refuse(String)} and add the keys their callers read.
 */
public class Call {

    public final Store store;
    public final String region;
    public final String method;
    public final JSONObject params;
    public final String token;
    private final String host;
    public final Map<String, String> replyHeaders = new HashMap<>();

    public Call(Store store, String region, String method, JSONObject params, String token, String host) {
        this.store = store;
        this.region = region;
        this.method = method;
        this.params = params;
        this.token = token;
        this.host = host;
    }

    /** isok 1: done. */
    public JSONObject ok() {
        JSONObject r = new JSONObject();
        r.put("isok", 1);
        return r;
    }

    /** isok 1, with the one key the callers read. */
    public JSONObject ok(String key, Object value) {
        JSONObject r = ok();
        r.put(key, value);
        return r;
    }

    /** isok 0: refused, with the reason the app shows. */
    public JSONObject refuse(String msg) {
        JSONObject r = new JSONObject();
        r.put("isok", 0);
        r.put("msg", msg);
        return r;
    }

    /** The param as text ("" when absent). */
    public String text(String key) {
        String v = params.getString(key);
        return v == null ? "" : v.trim();
    }

    /**
     * The student the token belongs to. An unknown token answers close "2" (login expired), a
     * token replaced by a later login answers close "1" (logged in on another device).
     */
    public JSONObject student() {
        Integer stuid = token == null ? null : store.tokens.get(token);
        JSONObject s = stuid == null ? null : store.find("students", "stuid", stuid);
        if (s == null) throw new Close("2", "您的登录已过期");
        if (!token.equals(s.getString("token"))) throw new Close("1", "您的账号在另外一台设备登录");
        return s;
    }

    /** The address this call reached the server at, e.g. "http://127.0.0.1:18866". */
    public String base() {
        return "http://" + host;
    }

    /** Keeps an uploaded file and returns the URL it is served back under. */
    public String putFile(String name, byte[] bytes) {
        store.files.put(name, bytes);
        return "http://" + host + "/files/" + name;
    }

    /** The absolute URL of a path served by this stand-in (e.g. /aspx/Name.html). */
    public String url(String path) {
        return "http://" + host + path;
    }

    /** Thrown to end the call with the app's forced-logout answer. */
    public static class Close extends RuntimeException {
        public final String close;

        Close(String close, String msg) {
            super(msg);
            this.close = close;
        }
    }
}
