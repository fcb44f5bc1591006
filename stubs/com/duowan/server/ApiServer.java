/*
 * Stand-in for the app's API server, which is not to be had: a small working replacement written from
 * ../shared/api.md, seeded from stubs/api-data.json and keeping what requests change in memory.
 * Tests start it on the port of the manifest's API_HOST.
 */
package com.duowan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

public class ApiServer implements HttpHandler {
    private static final int PAGE_SIZE = 5;

    /** The query of every request, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Reported stats: how many reports came for each "type/channelId". */
    public final Map<String, Integer> stats = new ConcurrentHashMap<>();

    private final JsonObject db;
    private final byte[] splashPng;
    private final HttpServer server;
    private int nextPid = 1;

    public ApiServer(int port) throws IOException {
        try (FileReader reader = new FileReader("stubs/api-data.json", StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(reader).getAsJsonObject();
        }
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 16, 16);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        splashPng = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().equals("/splash.png")) {
            send(ex, 200, splashPng);
            return;
        }
        String query = ex.getRequestURI().getRawQuery();
        requests.add(query);
        Map<String, String> q = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        JsonElement data = JsonNull.INSTANCE;
        JsonObject body = new JsonObject();
        try {
            switch (q.getOrDefault("r", "")) {
                case "channel/config":
                    find(table("channels"), "id", q.get("channelId"));
                    break;
                case "splash":
                    JsonArray splash = new JsonArray();
                    for (JsonElement e : table("splash")) {
                        JsonObject s = e.getAsJsonObject().deepCopy();
                        s.addProperty("src", "http://" + ex.getRequestHeaders().getFirst("Host") + s.get("src").getAsString());
                        splash.add(s);
                    }
                    data = splash;
                    break;
                case "channel/list":
                    data = filter(table("channels"), "c_type", q.get("c_type"));
                    break;
                case "news/list":
                    data = page(filter(table("news"), "channel_id", q.get("channel_id")), q);
                    break;
                case "news/tag":
                    require(q, "tag");
                    String channel = q.get("channelId");
                    JsonArray tagged = new JsonArray();
                    for (JsonElement e : table("news")) {
                        JsonObject n = e.getAsJsonObject();
                        if (n.getAsJsonArray("tags").contains(new JsonPrimitive(q.get("tag")))
                                && (channel == null || channel.isEmpty() || channel.equals("null") || matches(n, "channel_id", channel))) {
                            tagged.add(n);
                        }
                    }
                    data = page(tagged, q);
                    break;
                case "video/list":
                    data = page(filter(table("video"), "channel_id", q.get("channel_id")), q);
                    break;
                case "video/detail":
                    data = find(table("video"), "id", q.get("tag"));
                    break;
                case "news/detail":
                    data = find(table("news"), "id", q.get("article_id"));
                    break;
                case "gallery/detail":
                    data = find(table("gallery"), "id", q.get("picid"));
                    break;
                case "user/info":
                    Matcher cookie = Pattern.compile("\\byyuid=(\\d+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
                    data = find(table("users"), "yyuid", cookie.find() ? cookie.group(1) : null);
                    break;
                case "user/nick":
                    require(q, "nick");
                    find(table("users"), "yyuid", q.get("yyuid")).addProperty("nick", q.get("nick"));
                    break;
                case "message/list":
                    data = page(filter(filter(table("messages"), "yyuid", q.get("yyuid")), "type", q.get("type")), q);
                    break;
                case "update/check":
                    int newest = Integer.parseInt(q.get("version_code"));
                    for (JsonElement e : filter(table("updates"), "channel", q.get("vchannel_name"))) {
                        if (e.getAsJsonObject().get("versionCode").getAsInt() > newest) {
                            newest = e.getAsJsonObject().get("versionCode").getAsInt();
                            data = e;
                        }
                    }
                    break;
                case "stat/report":
                    stats.merge(q.get("type") + "/" + q.get("channelId"), 1, Integer::sum);
                    break;
                case "comment/info":
                    JsonObject info = new JsonObject();
                    info.addProperty("count", filter(table("comments"), "url", q.get("url")).size());
                    data = info;
                    break;
                case "news/type":
                    for (String kind : new String[]{"news", "video", "gallery"}) {
                        if (filter(table(kind), "id", q.get("id")).size() > 0) {
                            JsonObject type = new JsonObject();
                            type.addProperty("type", kind);
                            data = type;
                        }
                    }
                    if (data.isJsonNull()) {
                        throw new IllegalArgumentException("no item " + q.get("id"));
                    }
                    break;
                case "comment/list":
                    data = page(filter(filter(table("comments"), "url", q.get("url")), "parent_id", "null"), q);
                    break;
                case "comment/replies":
                    data = filter(filter(table("comments"), "url", q.get("url")), "parent_id", q.get("parent_id"));
                    break;
                case "comment/zan":
                    JsonObject comment = find(filter(table("comments"), "url", q.get("url")), "pid", q.get("cid"));
                    comment.addProperty("zan", comment.get("zan").getAsInt() + 1);
                    JsonObject zan = new JsonObject();
                    zan.addProperty("zan", comment.get("zan").getAsInt());
                    data = zan;
                    break;
                case "comment/reply":
                    require(q, "url");
                    require(q, q.get("key"));
                    JsonObject reply = new JsonObject();
                    reply.addProperty("pid", "r" + nextPid++);
                    reply.addProperty("url", q.get("url"));
                    reply.addProperty("parent_id", q.get("parent_id"));
                    reply.addProperty("reply_to", q.get("PID"));
                    reply.addProperty("content", q.get(q.get("key")));
                    reply.addProperty("zan", 0);
                    table("comments").add(reply);
                    break;
                default:
                    send(ex, 404, ("unknown route " + q.get("r")).getBytes(StandardCharsets.UTF_8));
                    return;
            }
            body.addProperty("code", 0);
            body.addProperty("msg", "ok");
            body.add("data", data);
        } catch (IllegalArgumentException e) {
            body.addProperty("code", 1);
            body.addProperty("msg", e.getMessage());
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
                out.write(bytes);
            }
            bytes = gzipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, 200, bytes);
    }

    private JsonArray table(String name) {
        return db.getAsJsonArray(name);
    }

    private static boolean matches(JsonObject row, String key, String value) {
        JsonElement field = row.get(key);
        return String.valueOf(field == null || field.isJsonNull() ? null : field.getAsString()).equals(value);
    }

    private static JsonArray filter(JsonArray rows, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement row : rows) {
            if (matches(row.getAsJsonObject(), key, value)) {
                found.add(row);
            }
        }
        return found;
    }

    private static JsonObject find(JsonArray rows, String key, String value) {
        JsonArray found = filter(rows, key, value);
        if (found.size() == 0) {
            throw new IllegalArgumentException("no " + key + " " + value);
        }
        return found.get(0).getAsJsonObject();
    }

    private static JsonArray page(JsonArray rows, Map<String, String> q) {
        int p = Integer.parseInt(q.getOrDefault("p", "1"));
        JsonArray page = new JsonArray();
        for (int i = (p - 1) * PAGE_SIZE; i >= 0 && i < Math.min(rows.size(), p * PAGE_SIZE); i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    private static void require(Map<String, String> q, String key) {
        if (key == null || q.get(key) == null || q.get(key).isEmpty()) {
            throw new IllegalArgumentException("empty " + key);
        }
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
