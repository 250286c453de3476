package com.p244860950.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.p244860950.standin.pages.Mimc;
import com.p244860950.standin.pages.NewsTreate;
import com.p244860950.standin.pages.Car;
import com.p244860950.standin.pages.Pay;
import com.p244860950.standin.pages.CybeNor;
import com.p244860950.standin.pages.Person;
import com.p244860950.standin.pages.StuChat;
import com.p244860950.standin.pages.StuQuan;
import com.p244860950.standin.pages.StuLogin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's own server on this machine (loopback). It answers what the app's
 * client (com.app.myapp.client.HttpURLConnectionHelper) sends: POST /cf|hlbe|sd/Page.ashx?Method=M
 * with a JSON object as body, page names matched without case; each page is a class in
 * {@code pages} with a switch on the method. It also serves the policy and agreement pages
 * (GET /aspx/Name.html), uploaded files and the learning videos (GET /files/name). State: {@link Store}, seeded from
 * stubs/server/data.json or the data file named by -Dstandin.data, and seeded again on POST /reset.
 * Alone: mvn -q test-compile exec:java -Dexec.mainClass=com.p244860950.standin.StandInServer
 * -Dexec.classpathScope=test (port from -Dyqz.server, default 18866).
 */
public class StandInServer implements HttpHandler {

    private static final Pattern PAGE = Pattern.compile("/(cf|hlbe|sd)/(\\w+)\\.ashx");

    public volatile Store store;
    private final HttpServer http;

    /** The server pages. A new page: its class in pages/ and one case here. */
    static JSONObject page(String page, Call c) {
        switch (page.toLowerCase()) {
            case "stulogin": return StuLogin.handle(c);
            case "person": return Person.handle(c);
            case "stuquan": return StuQuan.handle(c);
            case "newstreate": return NewsTreate.handle(c);
            case "stuchat": return StuChat.handle(c);
            case "mimc": return Mimc.handle(c);
            case "car": return Car.handle(c);
            case "pay": return Pay.handle(c);
            case "cybenor": return CybeNor.handle(c);
            default: return null;
        }
    }

    public StandInServer(int port) throws IOException {
        store = new Store(PlatformServer.SEED);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
        Store.log("server on http://127.0.0.1:" + port() + "/");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher m = PAGE.matcher(path);
        if ("POST".equals(ex.getRequestMethod()) && "/reset".equals(path)) {
            store = new Store(PlatformServer.SEED);
            send(ex, 200, "text/plain", "seeded".getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(ex.getRequestMethod()) && m.matches()) {
            String method = "";
            for (String pair : String.valueOf(ex.getRequestURI().getQuery()).split("&")) {
                if (pair.startsWith("Method=")) method = pair.substring(7);
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject reply = answer(m.group(1), m.group(2), method, body, ex);
            send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/aspx/") && path.endsWith(".html")
                && store.object("pages").containsKey(path.substring(6, path.length() - 5))) {
            JSONObject p = store.object("pages").getJSONObject(path.substring(6, path.length() - 5));
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                    .append(p.getString("title")).append("</title></head><body><h1>").append(p.getString("title")).append("</h1>");
            for (Object line : p.getJSONArray("lines")) html.append("<p>").append(line).append("</p>");
            send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/") && store.files.containsKey(path.substring(7))) {
            String name = path.substring(7);
            send(ex, 200, name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg"
                    : "application/octet-stream", store.files.get(name));
        } else if (path.matches("/files/video_km\\d+_\\d+\\.(jpg|mp4)")) {
            // The learning videos that data.json lists: one placeholder clip and thumbnail for every title.
            send(ex, 200, path.endsWith(".mp4") ? "video/mp4" : "image/jpeg",
                    Files.readAllBytes(Paths.get("stubs/server/files", path.replaceFirst(".*\\.", "video."))));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String region, String page, String method, String body, HttpExchange ex) {
        JSONObject reply;
        synchronized (store) {
            Call c = null;
            try {
                JSONObject params = body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
                c = new Call(store, region, method, params, ex.getRequestHeaders().getFirst("Authorization"),
                        ex.getRequestHeaders().getFirst("Host"));
                reply = page(page, c);
                if (reply == null) {
                    reply = new JSONObject();
                    reply.put("isok", -1);
                    reply.put("msg", "no method " + page + "." + method);
                }
            } catch (Call.Close e) {
                reply = c.refuse(e.getMessage());
                reply.put("close", e.close);
            } catch (RuntimeException e) {
                reply = new JSONObject();
                reply.put("isok", -1);
                reply.put("msg", e.toString());
            }
            if (c != null) {
                for (Map.Entry<String, String> h : c.replyHeaders.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
        }
        String line = region + "/" + page + "." + method + " " + body + " -> " + reply;
        Store.log(line.length() > 400 ? line.substring(0, 400) + "..." : line);
        return reply;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the stand-in alone on the HTTP port of yqz.server (default 18866). */
    public static void main(String[] args) throws IOException {
        new StandInServer(Integer.parseInt(System.getProperty("yqz.server", StandIns.DEFAULT).split(":")[1]));
    }
}
