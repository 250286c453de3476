package com.p244860950.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app server's database: everything the server knows, in memory for the run,
 * seeded from stubs/server/data.json. Each kind of item (students, coaches, schools, posts, cars,
 * stores, packages, orders, ...) is a list of JSON objects under its name; pages read and change
 * them through {@link #list}, {@link #find} and {@link #nextId}. Seed passwords are written in
 * plain text in data.json and kept here as the MD5 the app sends.
 */
public class Store {

    /** The server's log (in place of the SMS gateway too): printed and appended to this file. */
    public static final File LOG = new File("target/standin.log");

    private final JSONObject data;
    /** Login tokens: token -> stuid. A student's own "token" field holds the one still valid. */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** SMS codes by phone: {code, suiji, msgtype, time}. */
    public final Map<String, JSONObject> codes = new HashMap<>();
    /** Uploaded files by name, served back under /files/. */
    public final Map<String, byte[]> files = new HashMap<>();

    public Store(File seed) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        for (JSONObject s : list("students")) {
            s.put("password", md5(s.getString("password")));
        }
    }

    /** The items of one kind (JSON objects); an unknown kind starts empty. */
    @SuppressWarnings("unchecked")
    public List<JSONObject> list(String kind) {
        JSONArray items = data.getJSONArray(kind);
        if (items == null) {
            items = new JSONArray();
            data.put(kind, items);
        }
        return (List<JSONObject>) (List<?>) items;
    }

    /** A single seeded object (e.g. "app", "pages"), or null. */
    public JSONObject object(String name) {
        return data.getJSONObject(name);
    }

    /** The first item of a kind whose key holds the value (compared as text), or null. */
    public JSONObject find(String kind, String key, Object value) {
        for (JSONObject item : list(kind)) {
            if (String.valueOf(value).equals(item.getString(key))) return item;
        }
        return null;
    }

    /** One more than the highest int under key in that kind. */
    public int nextId(String kind, String key) {
        int max = 0;
        for (JSONObject item : list(kind)) max = Math.max(max, item.getIntValue(key));
        return max + 1;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void log(String line) {
        System.out.println("[stand-in] " + line);
        LOG.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(LOG, StandardCharsets.UTF_8, true)) {
            w.write(now() + " " + line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
