/*
 * Stand-in for the app's backend: the HTTP API server that GameMateApi, PlayApi, ImApi (and the IM
 * HTTP calls), CDUpdateManager, the timestamp and monitor services and the OSS uploads talk to. It
 * runs on a loopback port (JDK HttpServer) and answers from ApiStore, an in-memory store filled by
 * the seed file and by earlier calls. JSON answers use the envelope the app's Response reads:
 * {"code":0,"message":"","data":...}; a path that needs a login answers HTTP 401 without a valid token.
 *
 * Start in-process: ApiServer.start(0) (any free port) ... stop(); alone: java ... ApiServer PORT.
 */
package com.jalvebex.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static com.jalvebex.stubs.server.ApiStore.obj;

public final class ApiServer {

    /** One request: its parameters (query, form or JSON body), the caller's uid if the token is known. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        String uid, token, method;
        byte[] body;

        String p(String name) {
            return p.get(name);
        }

        String need() {
            if (uid == null) throw new ApiStore.ApiError(ApiStore.NOT_LOGGED_IN, "please log in", 401);
            return uid;
        }
    }

    interface Route {
        Object answer(Req r);
    }

    private final HttpServer server;
    private final ApiStore store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new Gson();
    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "api-server");
        t.setDaemon(true);
        return t;
    });

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new ApiStore("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        routes();
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT/ — the value for every host of the app's hosts setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public ApiStore getStore() {
        return store;
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API server stand-in on " + s.getBaseUrl());
        try {
            new CountDownLatch(1).await(); // serve until the process is ended
        } catch (InterruptedException e) {
            s.stop();
        }
    }

    // ------------------------------------------------------------ the routing table

    private void on(String path, Route r) {
        routes.put(path, r);
    }

    private void routes() {
        ApiStore st = store;
        String g = "api/gamemate/";
        // login and profile
        on(g + "sms/send.htm", r -> obj("code", st.sendSms(r.p("phoneNum"))));
        on(g + "sms-login.htm", r -> st.smsLogin(r.p("phoneNum"), r.p("verifyCode")));
        on(g + "cm-login.htm", r -> st.cmLogin(r.p("umcToken")));
        on(g + "token-verify.htm", r -> st.verifyToken(r.token));
        on(g + "logout.htm", r -> { st.logout(r.token); return null; });
        on(g + "user/manage/complete-info.htm", r -> st.completeInfo(r.need(), r.p));
        on(g + "user/manage.htm", r -> st.manage(r.need()));
        for (String f : new String[]{"nickname", "signature", "avatar", "birthday", "gender"})
            on(g + "user/manage/set-" + f + ".htm", r -> st.setField(r.need(), f, r.p(f)));
        on(g + "register/check-nickname.htm", r -> st.checkNickname(r.uid, r.p("nickname")));
        on(g + "user-expand/get.htm", r -> st.userExpand(ApiStore.empty(r.p("uid")) ? r.need() : r.p("uid"), r.uid, r.token));
        on(g + "user/space.htm", r -> st.userSpace(r.p("uid"), r.p("gamemateId"), r.uid));
        on(g + "user/space/edit-attachment.htm", r -> st.editAttachment(r.need()));
        on(g + "user/space/apply-attachment.htm", r -> { st.applyAttachment(r.need(), r.p); return null; });
        on(g + "push/register.htm", r -> { st.pushDevices.put(String.valueOf(r.p("device_ds")), String.valueOf(r.p("uid"))); return null; });
        on(g + "opening/screen/get.htm", r -> st.seed.get("opening"));
        on(g + "upload/info/save.htm", r -> st.uploadInfo(r.need(), r.p("type"), r.p("fileName")));
        on(g + "file/video/get-play-url.htm", r -> st.playUrl(r.p("fid")));
        on(g + "feedback.htm", r -> { st.feedback.add(JsonParser.parseString(String.valueOf(r.p("data")))); return null; });
        on("api/monitor/feedback.htm", r -> { st.monitorReports.add(gson.toJsonTree(r.p)); return null; });
        on(g + "timestamp/get.htm", r -> String.valueOf(System.currentTimeMillis()));
        // follows, blacklist, online status
        on(g + "subscriber/subscribe.htm", r -> { st.subscribe(r.need(), r.p("uid"), true); return null; });
        on(g + "subscriber/unsubscribe.htm", r -> { st.subscribe(r.need(), r.p("uid"), false); return null; });
        on(g + "subscriber/is-subscribed.htm", r -> r.uid != null && st.user(r.uid).idols.contains(r.p("uid")));
        on(g + "subscriber/get-fans-list.htm", r -> st.fans(r.need(), r.p, true));
        on(g + "subscriber/get-subscriber-list.htm", r -> st.fans(r.need(), r.p, false));
        on(g + "subscriber/get-online-status-list.htm", r -> st.onlineStatus(r.need()));
        on(g + "user/banlist.htm", r -> st.banList(r.need(), r.p));
        on(g + "user/banlist/add.htm", r -> { st.ban(r.need(), r.p("banUid"), true); return null; });
        on(g + "user/banlist/release.htm", r -> { st.ban(r.need(), r.p("banUid"), false); return null; });
        // home, lists, search
        on(g + "index.htm", r -> st.index(r.p, r.uid));
        on(g + "nav-list.htm", r -> st.navList(r.p, r.uid));
        on(g + "game/list.htm", r -> st.gameList(false));
        on(g + "index/recommend-info.htm", r -> st.recommendInfo(r.uid));
        on(g + "index/recommend-info/chat.htm", r -> { st.recommendTaken(r.uid, r.p("uid")); return null; });
        on(g + "so/smart-guess.htm", r -> st.smartGuess(r.p("keyword")));
        on(g + "so.htm", r -> st.search(r.p("keyword"), r.uid));
        on(g + "so/def.htm", r -> st.searchMore(r.p, r.uid));
        on(g + "coupon/get-url.htm", r -> st.couponUrl(r.need()));
        // posts
        String t = g + "timeline/";
        on(t + "index.htm", r -> st.timelineIndex(r.p, r.uid));
        on(t + "getMyTimeline.htm", r -> st.userTimeline(r.need(), r.uid, r.p));
        on(t + "getSomeOneTimeline.htm", r -> st.userTimeline(r.p("uid"), r.uid, r.p));
        on(t + "getUserTimelineInfo.htm", r -> st.timelineInfo(r.p("uid")));
        on(t + "getDetail.htm", r -> st.postDetail(r.p("timelineId"), r.uid, r.p));
        on(t + "getMyMessage.htm", r -> st.myMessages(r.need(), r.p));
        on(t + "manage/add.htm", r -> st.addPost(r.need(), r.p));
        on(t + "manage/up.htm", r -> st.up(r.need(), r.p("timelineId")));
        on(t + "manage/delete.htm", r -> { st.deletePost(r.need(), r.p("timelineId")); return null; });
        on(t + "manage/comment.htm", r -> st.comment(r.need(), r.p("timelineId"), r.p("replyId"), r.p("comment")));
        on(t + "manage/deleteComment.htm", r -> { st.deleteComment(r.need(), r.p("timelineId"), r.p("commentId")); return null; });
        // gamemate products, orders, coupons (PlayApi)
        on(g + "info/list.htm", r -> st.playList(r.need(), r.p));
        on(g + "info/get-allow.htm", r -> st.allowInfo());
        on(g + "info/set-price.htm", r -> { st.setPrice(r.need(), r.p("gamemateId"), r.p("price"), r.p("unit")); return null; });
        on(g + "info/delete.htm", r -> { st.deleteProduct(r.need(), r.p("gamemateId")); return null; });
        on(g + "info/show.htm", r -> { st.own(r.need(), r.p("gamemateId")).show = "0".equals(r.p("show")) ? 0 : -1; return null; });
        on(g + "info/game-list.htm", r -> st.gameList(true));
        on(g + "info/apply.htm", r -> st.apply(r.need(), r.p));
        on(g + "info/edit-info.htm", r -> st.editInfo(r.need(), r.p("gamemateId")));
        on(g + "info/get-all.htm", r -> st.allInfo(r.p("uid")));
        on(g + "custom-tag/list.htm", r -> st.seed.get("customTags"));
        on(g + "evaluation/list.htm", r -> ApiStore.page(st.evaluationsOf(r.p("uid")), r.p, "items"));
        on(g + "coupon/list.htm", r -> st.couponList(r.need(), r.p));
        on(g + "coupon/available-list.htm", r -> st.availableCoupons(r.need(), r.p("gamemateId"), r.p("amount")));
        on(g + "order/create.htm", r -> st.createOrder(r.need(), r.p));
        on(g + "order/list.htm", r -> st.orderList(r.need(), r.p));
        on(g + "order/get.htm", r -> st.orderOf(r.need(), r.p("orderId")));
        for (String a : new String[]{"receive", "reject", "cancel", "apply-start-now", "finish"})
            on(g + "order/" + a + ".htm", r -> st.act(r.need(), r.p("orderId"), a));
        on(g + "order/agree-start-now.htm", r -> st.agreeStartNow(r.need(), r.p("orderId")));
        on(g + "order/evaluation/add.htm", r -> st.evaluate(r.need(), r.p));
        on(g + "order/remix-info.htm", r -> st.remix(r.need(), r.p));
        on(g + "system-message/list.htm", r -> st.systemMessageList(r.need(), r.p));
        on(g + "system-message/get-unread-count.htm", r -> st.systemMessages.getOrDefault(r.need(), Collections.emptyList()).size());
        // the IM server's HTTP calls
        on("api/im/client/active/offline.htm", r -> { if (r.uid != null) st.online.remove(r.uid); return null; });
    }

    // ------------------------------------------------------------ HTTP

    private void handle(HttpExchange x) throws IOException {
        try {
            Req r = read(x);
            // a path starting "//" (the OSS SDK's, for an endpoint given by IP) parses as an authority
            String path = ((x.getRequestURI().getRawAuthority() != null ? x.getRequestURI().getRawAuthority() : "") + x.getRequestURI().getPath()).replaceAll("^/+", "").replaceAll("^im-server/", "").trim();
            Route route = routes.get(path);
            if (route != null) {
                answer(x, r, route);
            } else if (path.equals("osmcommon")) {
                send(x, 200, "text/xml; charset=utf-8", store.updateXml(r.p("app_name"), r.p("app_version")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("api/timestamp/get.htm")) {
                send(x, 200, "text/plain", String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("apk/") && path.endsWith(".apk")) {
                send(x, 200, "application/vnd.android.package-archive", apk(path));
            } else if (path.startsWith("static/") && path.endsWith(".png")) {
                send(x, 200, "image/png", png(path));
            } else if ("PUT".equals(r.method)) {
                x.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
                // The upload is granted or refused only from the object key, its body, its
                // Content-Type and the x-oss-security-token header; the request's OSS signature in
                // the Authorization header is never passed on or checked, unlike OSS, which
                // rejects a request whose signature does not match.
                if (store.putFile(path, r.body, x.getRequestHeaders().getFirst("Content-Type"), x.getRequestHeaders().getFirst("x-oss-security-token"))) {
                    x.getResponseHeaders().add("ETag", "\"" + md5(r.body) + "\"");
                    send(x, 200, null, new byte[0]);
                } else {
                    send(x, 403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>AccessDenied</Code>"
                            + "<Message>no upload was granted for this key</Message></Error>").getBytes(StandardCharsets.UTF_8));
                }
            } else if (store.getFile(path) != null) {
                ApiStore.StoredFile f = store.getFile(path);
                x.getResponseHeaders().add("ETag", "\"" + md5(f.bytes) + "\"");
                send(x, 200, f.contentType, f.bytes);
            } else if (path.startsWith("m/")) {
                send(x, 200, "text/html; charset=utf-8", ("<html><body><h3>" + ApiStore.esc(path) + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                // An OSS GET for an object key that was never put ends here with this JSON 404
                // body, unlike OSS, which answers a missing key with an XML error whose Code is
                // NoSuchKey.
                sendJson(x, 404, obj("code", 404, "message", "no such path: " + path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(x, 500, obj("code", 500, "message", String.valueOf(e)));
        } finally {
            x.close();
        }
    }

    private void answer(HttpExchange x, Req r, Route route) throws IOException {
        Object data;
        synchronized (store) {
            try {
                checkSign(r);
                data = route.answer(r);
            } catch (ApiStore.ApiError e) {
                sendJson(x, e.status, obj("code", e.code, "message", e.getMessage(), "data", null));
                return;
            }
        }
        sendJson(x, 200, obj("code", 0, "message", "", "data", data));
    }

    /**
     * A signed request (PlayApi.evaluateOrder) carries _sign = md5hex(signKey + "k=v&..." of its other
     * parameters sorted by name), as the app's HttpClient and SignatureProvider make it.
     */
    private void checkSign(Req r) {
        String sign = r.p.get("_sign");
        if (sign == null) return;
        StringBuilder text = new StringBuilder();
        for (String k : new TreeSet<>(r.p.keySet())) {
            if (k.equals("_sign")) continue;
            text.append(text.length() > 0 ? "&" : "").append(k).append('=').append(r.p.get(k));
        }
        if (!md5((store.seed.get("signKey").getAsString() + text).getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(sign))
            throw new ApiStore.ApiError(ApiStore.BAD_INPUT, "bad signature");
    }

    private Req read(HttpExchange x) throws IOException {
        Req r = new Req();
        r.method = x.getRequestMethod();
        r.body = readAll(x.getRequestBody());
        parseForm(x.getRequestURI().getRawQuery(), r.p);
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        if (!"PUT".equals(r.method) && r.body.length > 0) {
            String text = new String(r.body, StandardCharsets.UTF_8);
            if (type.contains("json") || text.trim().startsWith("{")) {
                try {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet())
                        r.p.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                } catch (RuntimeException ignored) { }
            } else if (type.contains("form") || type.equals("null")) {
                parseForm(text, r.p);
            }
        }
        // The token comes as a parameter or a header; the first one the store knows names the caller.
        List<String> tokens = new ArrayList<>(Arrays.asList(r.p.get("token"), x.getRequestHeaders().getFirst("token"),
                x.getRequestHeaders().getFirst("X-Token"), x.getRequestHeaders().getFirst("Authorization")));
        for (String t : tokens) {
            if (ApiStore.empty(t)) continue;
            t = t.replaceFirst("^Bearer ", "");
            if (r.token == null || store.uidOfToken(t) != null && r.uid == null) r.token = t;
            if (r.uid == null) r.uid = store.uidOfToken(t);
        }
        return r;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                into.put(k.trim(), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (Exception ignored) { }
        }
    }

    private void sendJson(HttpExchange x, int status, JsonObject o) throws IOException {
        send(x, status, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        if (type != null) x.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(x.getRequestMethod());
        x.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small picture for seed images (avatars, covers, game icons): a square in a colour of its name. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int y = 0; y < 64; y++) for (int i = 0; i < 64; i++) img.setRGB(i, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The update package the update check names: a zip holding the version it stands for. */
    private static byte[] apk(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("META-INF/VERSION"));
            zip.write(path.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
