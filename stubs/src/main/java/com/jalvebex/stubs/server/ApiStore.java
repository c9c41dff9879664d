/*
 * Stand-in for the app's backend (part of the API server stand-in, see ApiServer): the in-memory
 * store behind every API path. It starts from the seed file seed.json (games with areas and ranks,
 * a few gamemates with products and prices, the coupons a new user gets) and from then on holds only
 * what the app sent: users, tokens, SMS codes, profiles, follows, posts, comments, orders, ratings,
 * coupons, uploads. Every answer is built from what is stored.
 */
package com.jalvebex.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

public class ApiStore {

    /** An answer other than success: code and message go into the envelope, status is the HTTP status. */
    public static class ApiError extends RuntimeException {
        public final int code;
        public final int status;

        public ApiError(int code, String message) {
            this(code, message, 200);
        }

        public ApiError(int code, String message, int status) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }

    static final int NOT_LOGGED_IN = 5700, BAD_STATE = 5201, BAD_INPUT = 4000, NOT_FOUND = 4004, NO_BALANCE = 5300;

    static class User {
        String uid, phone, nickname = "", avatar = "", gender = "male", signature = "", birthday = "";
        long point;
        boolean complete = true, isNew;
        final Set<String> idols = new LinkedHashSet<>(), banned = new LinkedHashSet<>(), recommended = new HashSet<>();
        String voiceUrl = "", voiceKey = "", attachmentState = "", rejectReason = "";
        int voiceLength;
        long lastLoginTime;
        List<String> images = new ArrayList<>();
        List<String[]> videos = new ArrayList<>(); // {coverKey, coverUrl, videoKey, videoUrl}
    }

    static class Product {
        String gamemateId, uid, gameId, areaId, rankId, unit, slogan = "", voice = "";
        long price;
        int voiceLength, show = 0, state = 0;
        boolean deleted; // kept for the orders that name it
        List<String> images = new ArrayList<>();
    }

    static class Order {
        String orderId, buyer, seller, gamemateId, memo, couponId;
        long price, total, startTime, createdTime, acceptedTime, applyTime, serveTime;
        int count, state;
        JsonObject evaluation;
    }

    static class Coupon {
        String id, owner, name, gameId;
        long amount, usableAmount, startTime, expiredTime;
        boolean used;
    }

    static class Post {
        String id, uid, type, content, coverFid;
        int coverWidth, coverHeight;
        long createdTime;
        JsonArray materials = new JsonArray();
        final Set<String> ups = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        String id, uid, text, replyId;
        long createdTime;
    }

    static class StoredFile {
        String fid, key, url, name, type, stsToken;
        byte[] bytes;
        String contentType = "application/octet-stream";
    }

    final Gson gson = new Gson();
    final JsonObject seed;
    private final AtomicLong ids = new AtomicLong(100000);
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>(), smsCodes = new HashMap<>();
    final Map<String, JsonObject> games = new LinkedHashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Coupon> coupons = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>(); // by key (bucket/path)
    final Map<String, List<JsonObject>> systemMessages = new HashMap<>(), replyMessages = new HashMap<>();
    final Map<String, String> pushDevices = new LinkedHashMap<>();
    final Set<String> online = new HashSet<>();
    final List<JsonElement> feedback = new ArrayList<>(), monitorReports = new ArrayList<>();
    int latestVersionCode;
    String latestVersionName = "", latestVersionDesc = "";
    final String base;
    /** Takes each order notice to a uid (e.g. the IM stand-in's push); none = no IM. */
    BiConsumer<String, JsonObject> orderNotifier;

    public ApiStore(String base) {
        this.base = base;
        try (Reader in = new InputStreamReader(ApiStore.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            for (int n; (n = in.read(buf)) > 0; ) sb.append(buf, 0, n);
            seed = JsonParser.parseString(sb.toString().replace("{base}", base)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
        for (JsonElement g : seed.getAsJsonArray("games")) games.put(s(g, "id"), g.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = gson.fromJson(e, User.class);
            u.phone = s(e, "phone");
            users.put(u.uid, u);
        }
        for (JsonElement e : seed.getAsJsonArray("products")) {
            Product p = gson.fromJson(e, Product.class);
            products.put(p.gamemateId, p);
        }
        JsonObject up = seed.getAsJsonObject("update");
        setLatestVersion(up.get("versionCode").getAsInt(), s(up, "versionName"), s(up, "description"));
    }

    // ------------------------------------------------------------ helpers

    static String s(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static boolean empty(String v) {
        return v == null || v.isEmpty() || "null".equals(v);
    }

    String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(tree(x));
            return a;
        }
        return new Gson().toJsonTree(v);
    }

    /** One page of a list: {items, breakpoint, count}; breakpoint is the next offset, "" at the end. */
    static JsonObject page(List<? extends JsonElement> all, Map<String, String> p, String itemsKey) {
        return page(all, p, itemsKey, false);
    }

    /** endless: the breakpoint is the next offset also after the last page (the home feeds, which stop on an empty page). */
    static JsonObject page(List<? extends JsonElement> all, Map<String, String> p, String itemsKey, boolean endless) {
        int from = 0, size = 20;
        try { from = Integer.parseInt(p.getOrDefault("breakpoint", "0")); } catch (NumberFormatException ignored) { }
        try { size = Integer.parseInt(p.getOrDefault("pageSize", "20")); } catch (NumberFormatException ignored) { }
        int to = Math.min(all.size(), Math.max(from, 0) + size);
        List<JsonElement> items = from >= all.size() ? Collections.<JsonElement>emptyList() : new ArrayList<JsonElement>(all.subList(Math.max(from, 0), to));
        return obj(itemsKey, items, "breakpoint", to < all.size() || endless ? String.valueOf(to) : "", "count", all.size());
    }

    User user(String uid) {
        User u = users.get(uid);
        if (u == null) throw new ApiError(NOT_FOUND, "no such user");
        return u;
    }

    Product product(String gamemateId) {
        Product p = products.get(gamemateId);
        if (p == null) throw new ApiError(NOT_FOUND, "no such gamemate");
        return p;
    }

    Order order(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) throw new ApiError(NOT_FOUND, "no such order");
        return o;
    }

    String gameName(String gameId) {
        JsonObject g = games.get(gameId);
        return g == null ? "" : s(g, "name");
    }

    String partName(String gameId, String kind, String id) {
        JsonObject g = games.get(gameId);
        if (g != null) for (JsonElement e : g.getAsJsonArray(kind)) if (s(e, "id").equals(id)) return s(e, "name");
        return "";
    }

    /** Marks a user on- or offline (what the IM server knows), read by the online-status list. */
    public synchronized void setOnline(String uid, boolean on) {
        if (on) online.add(uid);
        else online.remove(uid);
    }

    public String uidOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    int fansCount(String uid) {
        int n = 0;
        for (User u : users.values()) if (u.idols.contains(uid)) n++;
        return n;
    }

    static int age(String birthday) {
        try {
            Calendar b = Calendar.getInstance();
            b.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthday));
            Calendar now = Calendar.getInstance();
            int a = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            return now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR) ? a - 1 : a;
        } catch (Exception e) {
            return 0;
        }
    }

    List<Product> productsOf(String uid, boolean visibleOnly) {
        List<Product> list = new ArrayList<>();
        for (Product p : products.values())
            if (p.uid.equals(uid) && !p.deleted && (!visibleOnly || (p.state == 0 && p.show == 0))) list.add(p);
        return list;
    }

    int role(String uid) {
        return productsOf(uid, false).isEmpty() ? 1 : 2;
    }

    // ------------------------------------------------------------ JSON shapes (the app's beans)

    JsonObject userJson(User u) {
        return obj("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "gender", u.gender,
                "signature", u.signature, "birthday", u.birthday, "age", age(u.birthday));
    }

    /** MyUserInfo. */
    JsonObject userInfo(User u, String token) {
        int couponCount = 0;
        for (Coupon c : coupons.values()) if (c.owner.equals(u.uid) && couponState(c) == -1) couponCount++;
        long profit = 0;
        Calendar now = Calendar.getInstance(), t = Calendar.getInstance();
        for (Order o : orders.values()) {
            t.setTimeInMillis(o.createdTime);
            if (o.seller.equals(u.uid) && o.state >= 3 && t.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                    && t.get(Calendar.YEAR) == now.get(Calendar.YEAR)) profit += o.total;
        }
        return obj("token", token, "role", role(u.uid), "isNew", u.isNew, "currentMonthProfit", profit,
                "couponCount", String.valueOf(couponCount), "fansCount", String.valueOf(fansCount(u.uid)),
                "idolsCount", String.valueOf(u.idols.size()), "point", String.valueOf(u.point), "phoneNum", u.phone,
                "needCompleteProfile", !u.complete, "user", userJson(u));
    }

    /** ProductBean. */
    JsonObject productJson(Product p) {
        int done = 0;
        for (Order o : orders.values()) if (o.gamemateId.equals(p.gamemateId) && o.state >= 3) done++;
        return obj("gamemateId", p.gamemateId, "gameId", p.gameId, "gameName", gameName(p.gameId),
                "gameAreaName", partName(p.gameId, "areas", p.areaId), "gameRankName", partName(p.gameId, "ranks", p.rankId),
                "cover", p.images.isEmpty() ? user(p.uid).avatar : p.images.get(0), "imageUrls", p.images,
                "price", p.price, "unit", p.unit, "slogan", p.slogan, "voice", p.voice, "voiceLength", p.voiceLength,
                "orderCount", String.valueOf(done), "gamemate", userJson(user(p.uid)));
    }

    /** PanelBean holding one CommonBean card (style 1 = gamemate card, 6 = one whose space holds a video, 4 = user card). */
    JsonObject card(User u, Product p, String viewer) {
        String[] video = p != null && !u.videos.isEmpty() ? u.videos.get(0) : null;
        User me = viewer == null ? null : users.get(viewer);
        JsonObject meta = obj("gender", u.gender, "age", String.valueOf(age(u.birthday)), "signature", u.signature,
                "online", online.contains(u.uid), "fansCount", fansCount(u.uid), "isSubscribe", me != null && me.idols.contains(u.uid),
                "lastLoginTime", u.lastLoginTime);
        if (p != null) {
            meta.addProperty("gamemateId", p.gamemateId);
            meta.addProperty("gameName", gameName(p.gameId));
            meta.addProperty("price", String.valueOf(p.price));
            meta.addProperty("unit", p.unit);
            meta.addProperty("voice", p.voice);
            meta.addProperty("voiceLength", p.voiceLength);
            meta.addProperty("leftStr", gameName(p.gameId));
            meta.addProperty("rightStr", partName(p.gameId, "ranks", p.rankId));
        }
        if (video != null) {
            meta.addProperty("video", video[3]);
            meta.addProperty("videoKey", video[2]);
        }
        JsonObject item = obj("name", u.nickname, "cover", video != null ? video[1] : p != null && !p.images.isEmpty() ? p.images.get(0) : u.avatar,
                "targetKey", u.uid, "type", "1", "meta", meta);
        return obj("style", video != null ? "6" : p != null ? "1" : "4", "name", u.nickname, "navItemList", Collections.singletonList(item), "moreNav", null);
    }

    List<JsonObject> gamemateCards(String gameId, String gender, String keyword, String sort, String viewer) {
        List<Product> list = new ArrayList<>();
        for (Product p : products.values()) {
            User u = users.get(p.uid);
            if (p.deleted || p.state != 0 || p.show != 0 || u.banned.contains(viewer == null ? "" : viewer)) continue;
            if (!empty(gameId) && !p.gameId.equals(gameId)) continue;
            if (!empty(gender) && !u.gender.equals(gender)) continue;
            if (!empty(keyword) && !(u.nickname.toLowerCase().contains(keyword.toLowerCase())
                    || gameName(p.gameId).toLowerCase().contains(keyword.toLowerCase()))) continue;
            list.add(p);
        }
        if ("price".equals(sort)) list.sort(Comparator.comparingLong(p -> p.price));
        if ("orders".equals(sort)) list.sort(Comparator.comparingInt(p -> -productJson(p).get("orderCount").getAsInt()));
        List<JsonObject> out = new ArrayList<>();
        for (Product p : list) out.add(card(users.get(p.uid), p, viewer));
        return out;
    }

    List<JsonObject> userCards(Collection<String> uids, String viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (String uid : uids) if (users.containsKey(uid)) out.add(card(users.get(uid), null, viewer));
        return out;
    }

    JsonArray targets(String key) {
        return seed.getAsJsonArray(key).deepCopy();
    }

    // ------------------------------------------------------------ login and profile

    public String sendSms(String phone) {
        if (empty(phone) || !phone.matches("\\d{5,15}")) throw new ApiError(BAD_INPUT, "bad phone number");
        // The six-digit code is printed to standard output and returned to the caller, not sent as
        // a text message, so a client reads it through smsCode or the log. A second request for
        // the same phone replaces the stored code.
        String code = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[ApiServer] SMS code for " + phone + ": " + code);
        return code;
    }

    /** The last code sent to a phone (the SMS a user would read). */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    JsonObject smsLogin(String phone, String code) {
        if (empty(code) || !code.equals(smsCodes.get(phone))) throw new ApiError(BAD_INPUT, "wrong verification code");
        smsCodes.remove(phone);
        return login(phone);
    }

    JsonObject cmLogin(String umcToken) {
        if (empty(umcToken)) throw new ApiError(BAD_INPUT, "no one-tap token");
        // The one-tap SDK's token stands for the phone of the device: its digits, or a number made from it.
        String digits = umcToken.replaceAll("\\D", "");
        String phone = digits.length() >= 5 ? digits : "199" + String.format(Locale.US, "%08d", Math.abs(umcToken.hashCode()) % 100000000);
        return login(phone);
    }

    JsonObject login(String phone) {
        User u = null;
        for (User x : users.values()) if (phone.equals(x.phone)) u = x;
        if (u == null) {
            u = new User();
            u.uid = newId();
            u.phone = phone;
            u.complete = false;
            u.isNew = true;
            u.nickname = "user" + u.uid;
            JsonObject nu = seed.getAsJsonObject("newUser");
            u.point = nu.get("point").getAsLong();
            for (JsonElement e : nu.getAsJsonArray("coupons")) {
                Coupon c = new Coupon();
                c.id = newId();
                c.owner = u.uid;
                c.name = s(e, "name");
                c.gameId = s(e, "gameId");
                c.amount = e.getAsJsonObject().get("amount").getAsLong();
                c.usableAmount = e.getAsJsonObject().get("usableAmount").getAsLong();
                c.startTime = System.currentTimeMillis();
                c.expiredTime = c.startTime + e.getAsJsonObject().get("days").getAsLong() * 86400000L;
                coupons.put(c.id, c);
            }
            users.put(u.uid, u);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.uid);
        u.lastLoginTime = System.currentTimeMillis();
        return userInfo(u, token);
    }

    JsonObject verifyToken(String token) {
        String uid = uidOfToken(token);
        if (uid == null) throw new ApiError(401, "token expired", 401);
        return userInfo(user(uid), token);
    }

    void logout(String token) {
        String uid = tokens.remove(token);
        if (uid != null) online.remove(uid);
    }

    JsonObject completeInfo(String uid, Map<String, String> p) {
        User u = user(uid);
        if (!empty(p.get("nickname"))) setField(uid, "nickname", p.get("nickname"));
        for (String f : new String[]{"avatar", "birthday", "gender"}) if (!empty(p.get(f))) setField(uid, f, p.get(f));
        u.complete = true;
        return userInfo(u, p.get("token"));
    }

    JsonObject checkNickname(String uid, String nickname) {
        List<String> suggest = new ArrayList<>();
        boolean taken = nicknameTaken(nickname, uid);
        if (taken) for (int i = 1; suggest.size() < 3; i++) if (!nicknameTaken(nickname + i, uid)) suggest.add(nickname + i);
        return obj("checkResult", empty(nickname) ? 2 : taken ? 1 : 0, "suggestList", suggest);
    }

    boolean nicknameTaken(String nickname, String uid) {
        for (User u : users.values()) if (!u.uid.equals(uid) && u.nickname.equalsIgnoreCase(nickname)) return true;
        return false;
    }

    JsonObject setField(String uid, String field, String value) {
        User u = user(uid);
        switch (field) {
            case "nickname":
                if (empty(value)) throw new ApiError(BAD_INPUT, "empty nickname");
                if (nicknameTaken(value, uid)) throw new ApiError(BAD_INPUT, "nickname taken");
                u.nickname = value;
                break;
            case "signature": u.signature = value == null ? "" : value; break;
            case "avatar": u.avatar = value == null ? "" : value; break;
            case "birthday": u.birthday = value == null ? "" : value; break;
            case "gender":
                if (!"male".equals(value) && !"female".equals(value)) throw new ApiError(BAD_INPUT, "bad gender");
                u.gender = value;
                break;
            default: throw new ApiError(NOT_FOUND, "no such field");
        }
        return userJson(u);
    }

    JsonObject manage(String uid) {
        return obj("role", role(uid), "user", userJson(user(uid)));
    }

    JsonObject userExpand(String uid, String viewer, String token) {
        return uid.equals(viewer) ? userInfo(user(uid), token) : obj("user", userJson(user(uid)), "fansCount", String.valueOf(fansCount(uid)));
    }

    JsonObject userSpace(String uid, String gamemateId, String viewer) {
        User u = user(uid);
        List<JsonObject> prods = new ArrayList<>();
        for (Product p : productsOf(uid, !uid.equals(viewer))) prods.add(productJson(p));
        List<JsonObject> evals = evaluationsOf(uid);
        Product chosen = !empty(gamemateId) && products.containsKey(gamemateId) ? products.get(gamemateId) : null;
        if (chosen == null && !productsOf(uid, true).isEmpty()) chosen = productsOf(uid, true).get(0);
        double stars = 0;
        for (JsonObject e : evals) stars += e.getAsJsonObject("evaluation").get("star").getAsInt();
        List<JsonObject> videos = new ArrayList<>();
        for (String[] v : u.videos) videos.add(obj("coverUrl", v[1], "videoUrl", v[3], "videoKey", v[2]));
        User me = viewer == null ? null : users.get(viewer);
        Map<String, String> first = new HashMap<>();
        first.put("pageSize", "20");
        return obj("user", userJson(u), "role", role(uid), "startCount", evals.isEmpty() ? 0 : stars / evals.size(),
                "fansCount", fansCount(uid), "gamemateId", chosen == null ? "-1" : chosen.gamemateId,
                "online", online.contains(uid), "gamemateLoc", "", "tag", null,
                "isSubscriber", me != null && me.idols.contains(uid),
                "spaceAttachment", obj("uid", uid, "voiceUrl", u.voiceUrl, "voiceLength", u.voiceLength, "images", u.images, "videos", videos),
                "gamemateInfoList", prods, "customTags", tagsOf(uid), "orderEvaluation", page(evals, first, "items"));
    }

    JsonObject editAttachment(String uid) {
        User u = user(uid);
        List<JsonObject> images = new ArrayList<>(), videos = new ArrayList<>();
        for (String i : u.images) images.add(obj("fullUrl", i, "url", i, "fromLocal", false));
        for (String[] v : u.videos) videos.add(obj("coverKey", v[0], "coverUrl", v[1], "videoKey", v[2], "videoUrl", v[3]));
        return obj("uid", uid, "images", images, "videos", videos, "voiceLength", u.voiceLength, "voiceKey", u.voiceKey,
                "voiceUrl", u.voiceUrl, "state", u.attachmentState, "rejectReason", u.rejectReason);
    }

    void applyAttachment(String uid, Map<String, String> p) {
        User u = user(uid);
        u.images = new ArrayList<>();
        for (String i : list(p.get("images"))) u.images.add(fileUrl(i));
        u.voiceKey = nz(p.get("voice"));
        u.voiceUrl = empty(u.voiceKey) ? "" : fileUrl(u.voiceKey);
        try { u.voiceLength = Integer.parseInt(p.getOrDefault("voiceLength", "0")); } catch (NumberFormatException e) { u.voiceLength = 0; }
        u.videos = new ArrayList<>();
        if (!empty(p.get("video")))
            u.videos.add(new String[]{nz(p.get("videoCover")), fileUrl(nz(p.get("videoCover"))), p.get("video"), fileUrl(p.get("video"))});
        u.attachmentState = "0";
    }

    static String nz(String v) {
        return empty(v) ? "" : v;
    }

    /** A list parameter: a JSON array of strings, or values split by commas. */
    static List<String> list(String v) {
        List<String> out = new ArrayList<>();
        if (empty(v)) return out;
        if (v.trim().startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(v).getAsJsonArray())
                out.add(e.isJsonPrimitive() ? e.getAsString() : e.getAsJsonObject().has("url") ? s(e, "url") : s(e, "fid"));
        } else for (String x : v.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    // ------------------------------------------------------------ follow, ban

    void subscribe(String uid, String target, boolean on) {
        user(target);
        if (uid.equals(target)) throw new ApiError(BAD_INPUT, "cannot follow yourself");
        if (on && user(uid).idols.add(target))
            addReply(target, obj("fromUser", userJson(user(uid)), "createdTime", String.valueOf(System.currentTimeMillis()),
                    "content", "", "messageType", 2, "timeline", null, "myReply", null, "replyId", ""));
        if (!on) user(uid).idols.remove(target);
    }

    JsonObject fans(String uid, Map<String, String> p, boolean fans) {
        List<String> ids = new ArrayList<>();
        if (fans) {
            for (User u : users.values()) if (u.idols.contains(uid)) ids.add(u.uid);
        } else ids.addAll(user(uid).idols);
        List<JsonObject> cards = userCards(ids, uid);
        if (fans) for (JsonObject c : cards) c.addProperty("style", "7"); // the fan card
        return page(cards, p, "items");
    }

    JsonArray onlineStatus(String uid) {
        JsonArray a = new JsonArray();
        for (String id : user(uid).idols) a.add(obj("uid", Long.parseLong(id), "isOnline", online.contains(id)));
        return a;
    }

    void ban(String uid, String target, boolean on) {
        user(target);
        if (on) user(uid).banned.add(target);
        else user(uid).banned.remove(target);
    }

    JsonObject banList(String uid, Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        for (String b : user(uid).banned) list.add(userJson(user(b)));
        return page(list, p, "items");
    }

    // ------------------------------------------------------------ home, lists, search

    JsonArray homeTabs() {
        JsonArray tabs = new JsonArray();
        tabs.add(obj("name", "Recommend", "targetKey", "recommend"));
        tabs.add(obj("name", "Moments", "targetKey", "timeline"));
        for (JsonObject g : games.values()) tabs.add(obj("name", s(g, "name"), "targetKey", s(g, "id")));
        return tabs;
    }

    /** A feed's panels: its gamemate cards, led by the recommend feed's three-up row of them or a game tab's banner row. */
    List<JsonObject> feed(String gameId, String gender, String sort, String viewer) {
        List<JsonObject> cards = gamemateCards(gameId, gender, null, sort, viewer);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : cards) {
            JsonObject item = c.getAsJsonArray("navItemList").get(0).getAsJsonObject().deepCopy();
            item.getAsJsonObject("meta").addProperty("displayTag", item.getAsJsonObject("meta").get("gameName").getAsString());
            items.add(item);
        }
        if (!cards.isEmpty()) cards.add(0, gameId == null ? obj("style", "3", "name", "Top gamemates", "navItemList", items, "moreNav", null)
                : obj("style", "2", "name", "", "navItemList", posters(), "moreNav", null));
        return cards;
    }

    JsonObject index(Map<String, String> p, String viewer) {
        JsonObject pg = page(feed(null, p.get("gender"), null, viewer), p, "panelList", true);
        return obj("gender", nz(p.get("gender")), "subNavList", homeTabs(),
                "filterList", Collections.singletonList(obj("name", "Gender", "targetKey", "gender", "items", targets("genders"))),
                "panelList", pg.get("panelList"), "poster", posters(), "getRecommendInfoTime", 60, "breakpoint", pg.get("breakpoint"));
    }

    List<JsonObject> posters() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : games.values())
            out.add(obj("name", s(g, "name"), "cover", s(g, "icon"), "targetKey", s(g, "id"), "type", "2", "meta", null));
        out.add(obj("name", "Help center", "cover", base + "static/banner/help.png", "targetKey", base + "m/gamemate/help-center.htm", "type", "3", "meta", null));
        return out;
    }

    JsonObject navList(Map<String, String> p, String viewer) {
        String gameId = "recommend".equals(p.get("gameId")) ? null : p.get("gameId");
        JsonObject pg = page(feed(gameId, p.get("gender"), p.get("order"), viewer), p, "panelList", true);
        return obj("orderList", targets("sorts"),
                "filterList", Collections.singletonList(obj("name", "Gender", "targetKey", "gender", "items", targets("genders"))),
                "panelList", pg.get("panelList"), "poster", posters(), "breakpoint", pg.get("breakpoint"));
    }

    /** game/list: GameBean list; info/game-list: OrderGameInfo list with areas and ranks. */
    JsonArray gameList(boolean withParts) {
        JsonArray a = new JsonArray();
        for (JsonObject g : games.values()) {
            JsonObject o = obj("id", s(g, "id"), "name", s(g, "name"), "icon", s(g, "icon"));
            if (withParts) {
                o.add("gameAreas", parts(g, "areas"));
                o.add("gameRanks", parts(g, "ranks"));
            }
            a.add(o);
        }
        return a;
    }

    JsonArray parts(JsonObject g, String kind) {
        JsonArray a = new JsonArray();
        for (JsonElement e : g.getAsJsonArray(kind)) a.add(obj("id", s(e, "id"), "gameId", s(g, "id"), "name", s(e, "name"), "select", false));
        return a;
    }

    /** A gamemate to suggest (index/recommend-info): one the viewer neither follows nor was sent to already. */
    JsonObject recommendInfo(String viewer) {
        User me = viewer == null ? null : users.get(viewer);
        for (Product p : products.values()) {
            if (p.deleted || p.state != 0 || p.show != 0 || p.uid.equals(viewer)
                    || (me != null && (me.idols.contains(p.uid) || me.recommended.contains(p.uid)))) continue;
            User u = users.get(p.uid);
            return obj("name", u.nickname, "cover", u.avatar, "targetKey", u.uid, "type", "1",
                    "meta", obj("gamemateId", p.gamemateId, "gameName", gameName(p.gameId), "price", String.valueOf(p.price), "unit", p.unit, "gender", u.gender));
        }
        return null;
    }

    /** index/recommend-info/chat: the viewer went to the suggested gamemate, so the next suggestion is another. */
    void recommendTaken(String viewer, String uid) {
        if (viewer != null) user(viewer).recommended.add(nz(uid));
    }

    /** coupon/get-url: the coupon page, while the user has usable coupons. */
    String couponUrl(String uid) {
        for (Coupon c : coupons.values()) if (c.owner.equals(uid) && couponState(c) == -1) return base + "m/gamemate/coupon.htm";
        return null;
    }

    JsonObject smartGuess(String keyword) {
        Set<String> words = new LinkedHashSet<>();
        if (!empty(keyword)) {
            String k = keyword.toLowerCase();
            for (User u : users.values()) if (u.complete && u.nickname.toLowerCase().contains(k)) words.add(u.nickname);
            for (JsonObject g : games.values()) if (s(g, "name").toLowerCase().contains(k)) words.add(s(g, "name"));
        }
        return obj("keywords", words);
    }

    List<JsonObject> matchingUsers(String keyword, String viewer) {
        List<String> ids = new ArrayList<>();
        for (User u : users.values())
            if (u.complete && !empty(keyword) && (u.nickname.toLowerCase().contains(keyword.toLowerCase()) || u.uid.equals(keyword))) ids.add(u.uid);
        return userCards(ids, viewer);
    }

    /** Game panels (style 5) of the games whose name holds the keyword; each opens its game's tab. */
    List<JsonObject> gameCards(String keyword) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : games.values())
            if (!empty(keyword) && s(g, "name").toLowerCase().contains(keyword.toLowerCase()))
                out.add(obj("style", "5", "name", s(g, "name"), "navItemList", Collections.singletonList(
                        obj("name", s(g, "name"), "cover", s(g, "icon"), "targetKey", s(g, "id"), "type", "2", "meta", null)), "moreNav", null));
        return out;
    }

    JsonObject search(String keyword, String viewer) {
        List<JsonObject> mates = gamemateCards(null, null, keyword, null, viewer), people = matchingUsers(keyword, viewer);
        List<JsonObject> panels = new ArrayList<>();
        List<JsonObject> tabs = new ArrayList<>();
        tabs.add(obj("name", "All", "targetKey", "all", "type", "-1"));
        Object[][] groups = {{"Gamemates", "1", mates}, {"Users", "2", people}, {"Games", "3", gameCards(keyword)}};
        for (Object[] g : groups) {
            @SuppressWarnings("unchecked") List<JsonObject> items = (List<JsonObject>) g[2];
            // a result tab: its key (type:keyword) is what so/def is asked with when the tab or "more" is opened
            JsonObject more = obj("name", g[0], "targetKey", g[1] + ":" + keyword, "type", g[1], "cover", "", "meta", obj("totalCount", items.size()));
            tabs.add(more);
            for (int i = 0; i < items.size() && i < 3; i++) {
                JsonObject panel = items.get(i).deepCopy();
                panel.add("moreNav", more);
                panels.add(panel);
            }
        }
        return obj("panels", panels, "subNavList", tabs);
    }

    JsonObject searchMore(Map<String, String> p, String viewer) {
        String keyword = nz(p.get("keyword")), type = p.get("type");
        if (keyword.matches("\\d+:.*")) {
            type = keyword.substring(0, keyword.indexOf(':'));
            keyword = keyword.substring(keyword.indexOf(':') + 1);
        }
        List<JsonObject> items = "2".equals(type) ? matchingUsers(keyword, viewer) : "3".equals(type) ? gameCards(keyword)
                : gamemateCards(null, null, keyword, null, viewer);
        JsonObject pg = page(items, p, "panels");
        return obj("count", String.valueOf(items.size()), "panels", pg.get("panels"), "breakpoint", pg.get("breakpoint"));
    }

    // ------------------------------------------------------------ posts (timeline)

    JsonObject attachment(JsonElement m, int index) {
        String fid = s(m, "fid");
        StoredFile f = fileByFid(fid);
        String url = f == null ? fid : f.url;
        int w = m.getAsJsonObject().has("width") && !m.getAsJsonObject().get("width").isJsonNull() ? m.getAsJsonObject().get("width").getAsInt() : 0;
        int h = m.getAsJsonObject().has("height") && !m.getAsJsonObject().get("height").isJsonNull() ? m.getAsJsonObject().get("height").getAsInt() : 0;
        boolean video = "2".equals(s(m, "type"));
        return obj("id", fid, "fid", fid, "index", String.valueOf(index), "width", w, "height", h,
                "imageUrl", video ? "" : url, "largeImageUrl", video ? "" : url, "thumbImageUrl", video ? "" : url,
                "coverUrl", video ? "" : url, "largeCoverUrl", "", "thumbCoverUrl", "", "coverWidth", w, "coverHeight", h,
                "duration", "0", "expireTime", "", "playUrls", video ? Collections.singletonList(playUrlItem(url, w, h, f)) : Collections.emptyList());
    }

    JsonObject playUrlItem(String url, int w, int h, StoredFile f) {
        return obj("size", String.valueOf(f == null ? 0 : f.bytes.length), "width", w, "height", h, "definition", "origin", "playUrl", url);
    }

    JsonObject postJson(Post t, String viewer) {
        User me = viewer == null ? null : users.get(viewer);
        JsonArray elements = new JsonArray();
        int i = 0;
        for (JsonElement m : t.materials) elements.add(attachment(m, i++));
        if ("2".equals(t.type) && elements.size() > 0 && !empty(t.coverFid)) {
            StoredFile cover = fileByFid(t.coverFid);
            JsonObject v = elements.get(0).getAsJsonObject();
            v.addProperty("coverUrl", cover == null ? "" : cover.url);
            v.addProperty("coverWidth", t.coverWidth);
            v.addProperty("coverHeight", t.coverHeight);
        }
        User c = user(t.uid);
        return obj("id", t.id, "type", t.type, "status", 0, "upCount", t.ups.size(), "replyCount", t.comments.size(),
                "isSubscribe", me != null && me.idols.contains(t.uid) ? 1 : 0, "isUp", viewer != null && t.ups.contains(viewer) ? 1 : 0,
                "distance", "", "creator", obj("uid", c.uid, "avatar", c.avatar, "nickname", c.nickname, "gender", c.gender),
                "createdTime", String.valueOf(t.createdTime), "element", obj("content", t.content, "elements", elements));
    }

    List<JsonObject> postsWhere(String uid, String viewer, boolean followedOnly) {
        List<JsonObject> out = new ArrayList<>();
        List<Post> all = new ArrayList<>(posts.values());
        Collections.reverse(all);
        User me = viewer == null ? null : users.get(viewer);
        for (Post t : all) {
            if (uid != null && !t.uid.equals(uid)) continue;
            if (followedOnly && (me == null || !me.idols.contains(t.uid))) continue;
            out.add(postJson(t, viewer));
        }
        return out;
    }

    JsonObject timelineIndex(Map<String, String> p, String viewer) {
        String key = empty(p.get("targetKey")) ? "all" : p.get("targetKey");
        JsonObject pg = page(postsWhere(null, viewer, "subscribe".equals(key)), p, "timelineList");
        int unread = viewer == null ? 0 : replyMessages.getOrDefault(viewer, Collections.<JsonObject>emptyList()).size();
        JsonArray filters = new JsonArray();
        filters.add(obj("name", "All", "targetKey", "all", "type", "1"));
        filters.add(obj("name", "Following", "targetKey", "subscribe", "type", "1"));
        return obj("unReadInfo", obj("count", unread), "timelineList", pg.get("timelineList"), "breakpoint", pg.get("breakpoint"),
                "targetKey", key, "filterList", filters, "poster", Collections.emptyList());
    }

    JsonObject userTimeline(String uid, String viewer, Map<String, String> p) {
        JsonObject pg = page(postsWhere(uid, viewer, false), p, "timelineList");
        return obj("unReadInfo", null, "timelineList", pg.get("timelineList"), "breakpoint", pg.get("breakpoint"),
                "targetKey", uid, "filterList", null, "poster", null);
    }

    JsonObject timelineInfo(String uid) {
        int count = 0;
        List<String> images = new ArrayList<>();
        for (Post t : posts.values()) {
            if (!t.uid.equals(uid)) continue;
            count++;
            for (JsonElement m : t.materials) {
                StoredFile f = fileByFid("2".equals(s(m, "type")) ? t.coverFid : s(m, "fid"));
                if (f != null && images.size() < 9) images.add(f.url);
            }
        }
        return obj("timelineCount", count, "imgaeList", images);
    }

    String addPost(String uid, Map<String, String> p) {
        Post t = new Post();
        t.id = newId();
        t.uid = uid;
        t.content = nz(p.get("content"));
        t.type = empty(p.get("type")) ? "1" : p.get("type");
        if (!empty(p.get("materials"))) t.materials = JsonParser.parseString(p.get("materials")).getAsJsonArray();
        if (t.content.isEmpty() && t.materials.size() == 0) throw new ApiError(BAD_INPUT, "empty post");
        t.coverFid = p.get("coverFid");
        try {
            t.coverWidth = Integer.parseInt(p.getOrDefault("coverWidth", "0"));
            t.coverHeight = Integer.parseInt(p.getOrDefault("coverHeight", "0"));
        } catch (NumberFormatException ignored) { }
        t.createdTime = System.currentTimeMillis();
        posts.put(t.id, t);
        return t.id;
    }

    Post post(String id) {
        Post t = posts.get(id);
        if (t == null) throw new ApiError(NOT_FOUND, "no such post");
        return t;
    }

    JsonObject up(String uid, String id) {
        Post t = post(id);
        if (!t.ups.add(uid)) t.ups.remove(uid);
        return obj("upCount", t.ups.size(), "isUp", t.ups.contains(uid) ? 1 : 0);
    }

    void deletePost(String uid, String id) {
        if (!post(id).uid.equals(uid)) throw new ApiError(BAD_STATE, "not your post");
        posts.remove(id);
    }

    JsonObject commentJson(Comment c) {
        User u = user(c.uid);
        return obj("id", c.id, "comment", c.text, "createdTime", c.createdTime,
                "creator", obj("uid", u.uid, "avatar", u.avatar, "nickname", u.nickname, "gender", u.gender), "replyId", nz(c.replyId));
    }

    JsonObject comment(String uid, String id, String replyId, String text) {
        Post t = post(id);
        if (empty(text)) throw new ApiError(BAD_INPUT, "empty comment");
        Comment c = new Comment();
        c.id = newId();
        c.uid = uid;
        c.text = text;
        c.replyId = replyId;
        c.createdTime = System.currentTimeMillis();
        t.comments.add(c);
        Comment replied = null;
        for (Comment x : t.comments) if (x.id.equals(replyId)) replied = x;
        String to = replied != null ? replied.uid : t.uid;
        if (!to.equals(uid)) {
            JsonObject tl = obj("id", t.id, "content", t.content, "type", Integer.parseInt(t.type), "thumbCoverUrl", firstImage(t));
            addReply(to, obj("fromUser", userJson(user(uid)), "createdTime", String.valueOf(c.createdTime), "content", text,
                    "messageType", replied != null ? 1 : 0, "timeline", tl, "myReply", replied == null ? null : obj("content", replied.text),
                    "replyId", c.id));
        }
        return commentJson(c);
    }

    String firstImage(Post t) {
        StoredFile cover = "2".equals(t.type) ? fileByFid(t.coverFid) : null;
        if (cover != null) return cover.url;
        for (JsonElement m : t.materials) {
            StoredFile f = fileByFid(s(m, "fid"));
            if (f != null) return f.url;
        }
        return "";
    }

    void deleteComment(String uid, String id, String commentId) {
        Post t = post(id);
        for (Iterator<Comment> it = t.comments.iterator(); it.hasNext(); ) {
            Comment c = it.next();
            if (c.id.equals(commentId)) {
                if (!c.uid.equals(uid) && !t.uid.equals(uid)) throw new ApiError(BAD_STATE, "not your comment");
                it.remove();
                return;
            }
        }
        throw new ApiError(NOT_FOUND, "no such comment");
    }

    JsonObject postDetail(String id, String viewer, Map<String, String> p) {
        Post t = post(id);
        List<JsonObject> cs = new ArrayList<>();
        for (int i = t.comments.size() - 1; i >= 0; i--) cs.add(commentJson(t.comments.get(i)));
        return obj("timeline", postJson(t, viewer), "comment", page(cs, p, "items"));
    }

    void addReply(String uid, JsonObject msg) {
        replyMessages.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, msg);
    }

    JsonObject myMessages(String uid, Map<String, String> p) {
        JsonObject pg = page(replyMessages.getOrDefault(uid, Collections.<JsonObject>emptyList()), p, "message");
        return obj("message", pg.get("message"), "breakpoint", pg.get("breakpoint"));
    }

    // ------------------------------------------------------------ gamemate products (play lists)

    JsonObject playList(String uid, Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        for (Product x : productsOf(uid, false))
            list.add(obj("gamemateId", x.gamemateId, "gameName", gameName(x.gameId), "image", x.images.isEmpty() ? "" : x.images.get(0),
                    "price", String.valueOf(x.price), "unit", x.unit, "show", x.show, "state", x.state));
        return page(list, p, "items");
    }

    Product own(String uid, String gamemateId) {
        Product p = product(gamemateId);
        if (!p.uid.equals(uid) || p.deleted) throw new ApiError(BAD_STATE, "not your gamemate info");
        return p;
    }

    void deleteProduct(String uid, String gamemateId) {
        Product p = own(uid, gamemateId);
        for (Order o : orders.values())
            if (o.gamemateId.equals(gamemateId) && o.state >= PLACED && o.state < FINISHED) throw new ApiError(BAD_STATE, "has open orders");
        p.deleted = true;
    }

    void setPrice(String uid, String gamemateId, String price, String unit) {
        Product p = own(uid, gamemateId);
        boolean okPrice = false, okUnit = false;
        for (JsonElement e : seed.getAsJsonArray("allowPrices")) okPrice |= e.getAsString().equals(price);
        for (JsonElement e : seed.getAsJsonArray("allowUnits")) okUnit |= e.getAsString().equals(unit);
        if (!okPrice || !okUnit) throw new ApiError(BAD_INPUT, "price or unit not allowed");
        p.price = Long.parseLong(price);
        p.unit = unit;
    }

    JsonObject allowInfo() {
        return obj("allowPriceList", seed.get("allowPrices"), "allowUnitList", seed.get("allowUnits"));
    }

    String apply(String uid, Map<String, String> p) {
        String gameId = p.get("gameId");
        if (!games.containsKey(gameId) || partName(gameId, "areas", p.get("areaId")).isEmpty()
                || partName(gameId, "ranks", p.get("rankId")).isEmpty()) throw new ApiError(BAD_INPUT, "unknown game, area or rank");
        Product x;
        if (!empty(p.get("gamemateId"))) x = own(uid, p.get("gamemateId"));
        else {
            for (Product o : productsOf(uid, false)) if (o.gameId.equals(gameId)) throw new ApiError(BAD_STATE, "already applied for this game");
            x = new Product();
            x.gamemateId = newId();
            x.uid = uid;
            JsonArray prices = seed.getAsJsonArray("allowPrices"), units = seed.getAsJsonArray("allowUnits");
            x.price = prices.get(0).getAsLong();
            x.unit = units.get(0).getAsString();
            products.put(x.gamemateId, x);
        }
        x.gameId = gameId;
        x.areaId = p.get("areaId");
        x.rankId = p.get("rankId");
        x.images = new ArrayList<>();
        for (String i : list(p.get("images"))) x.images.add(fileUrl(i));
        x.voice = empty(p.get("voice")) ? "" : fileUrl(p.get("voice"));
        try { x.voiceLength = Integer.parseInt(p.getOrDefault("voiceLength", "0")); } catch (NumberFormatException e) { x.voiceLength = 0; }
        x.state = 0; // the stand-in reviews at once
        return x.gamemateId;
    }

    JsonObject editInfo(String uid, String gamemateId) {
        Product x = own(uid, gamemateId);
        JsonObject g = games.get(x.gameId);
        JsonArray areas = parts(g, "areas"), ranks = parts(g, "ranks");
        for (JsonElement e : areas) e.getAsJsonObject().addProperty("select", s(e, "id").equals(x.areaId));
        for (JsonElement e : ranks) e.getAsJsonObject().addProperty("select", s(e, "id").equals(x.rankId));
        List<JsonObject> images = new ArrayList<>();
        for (String i : x.images) images.add(obj("fullUrl", i, "url", i, "fromLocal", false));
        return obj("gamemateId", x.gamemateId, "uid", uid, "slogan", x.slogan, "images", images,
                "game", obj("id", x.gameId, "icon", s(g, "icon"), "name", s(g, "name"), "gameAreas", areas, "gameRanks", ranks),
                "voiceKey", x.voice, "voiceUrl", x.voice, "voiceLength", x.voiceLength);
    }

    JsonArray allInfo(String uid) {
        JsonArray a = new JsonArray();
        for (Product p : productsOf(uid, true)) a.add(productJson(p));
        return a;
    }

    // ------------------------------------------------------------ coupons

    /** CouponBean.state: -1 usable, 0 used or expired. */
    int couponState(Coupon c) {
        return c.used || c.expiredTime < System.currentTimeMillis() ? 0 : -1;
    }

    JsonObject couponJson(Coupon c, Product forProduct, long amount) {
        int reason = 0;
        if (forProduct != null) {
            if (amount < c.usableAmount) reason = 1;
            else if (!empty(c.gameId) && !c.gameId.equals(forProduct.gameId)) reason = 2;
        }
        return obj("id", c.id, "name", c.name, "amount", c.amount, "usableAmount", c.usableAmount,
                "usableAmountDesc", c.usableAmount > 0 ? "orders from " + c.usableAmount : "any order",
                "usableGameDesc", empty(c.gameId) ? "all games" : gameName(c.gameId), "startTime", c.startTime,
                "expiredTime", c.expiredTime, "state", couponState(c), "usable", couponState(c) == -1 && reason == 0,
                "unusableReason", reason, "selected", false);
    }

    JsonObject couponList(String uid, Map<String, String> p) {
        int state = "0".equals(p.get("state")) ? 0 : -1;
        List<JsonObject> list = new ArrayList<>();
        for (Coupon c : coupons.values()) if (c.owner.equals(uid) && couponState(c) == state) list.add(couponJson(c, null, 0));
        return page(list, p, "items");
    }

    JsonObject availableCoupons(String uid, String gamemateId, String amount) {
        Product x = product(gamemateId);
        long a = empty(amount) ? 0 : (long) Double.parseDouble(amount);
        List<JsonObject> usable = new ArrayList<>(), not = new ArrayList<>();
        for (Coupon c : coupons.values()) {
            if (!c.owner.equals(uid) || couponState(c) != -1) continue;
            JsonObject j = couponJson(c, x, a);
            (j.get("usable").getAsBoolean() ? usable : not).add(j);
        }
        int count = usable.size();
        usable.addAll(not);
        return obj("items", usable, "breakpoint", "", "count", count);
    }

    // ------------------------------------------------------------ orders

    static final int PLACED = 0, ACCEPTED = 1, SERVING = 2, FINISHED = 3, CANCELED = -1, REJECTED = -2, EXPIRED = -3;

    long cancelWindow() {
        return seed.get("cancelWindowMinutes").getAsLong() * 60000L;
    }

    long serveMillis(Order o) {
        JsonElement m = seed.getAsJsonObject("orderMinutes").get(product(o.gamemateId).unit);
        return (m == null ? 60 : m.getAsLong()) * 60000L * o.count;
    }

    /** Orders nobody accepted in the cancel window expire and give the money back. */
    void expire(Order o) {
        if (o.state == PLACED && System.currentTimeMillis() - o.createdTime > cancelWindow()) {
            o.state = EXPIRED;
            refund(o);
        }
    }

    void refund(Order o) {
        user(o.buyer).point += o.total;
        if (o.couponId != null && coupons.containsKey(o.couponId)) coupons.get(o.couponId).used = false;
    }

    String createOrder(String uid, Map<String, String> p) {
        Product x = product(p.get("gamemateId"));
        if (x.uid.equals(uid)) throw new ApiError(BAD_STATE, "cannot book yourself");
        if (x.deleted || x.state != 0 || x.show != 0) throw new ApiError(BAD_STATE, "not taking orders");
        if (user(x.uid).banned.contains(uid)) throw new ApiError(BAD_STATE, "blocked by the gamemate");
        int count;
        try { count = Integer.parseInt(p.get("count")); } catch (Exception e) { count = 0; }
        if (count < 1 || count > 100) throw new ApiError(BAD_INPUT, "bad count");
        if (!empty(p.get("price")) && (long) Double.parseDouble(p.get("price")) != x.price) throw new ApiError(BAD_STATE, "the price changed");
        long start;
        try { start = empty(p.get("startTime")) ? 0 : new SimpleDateFormat(START, Locale.US).parse(p.get("startTime")).getTime(); }
        catch (java.text.ParseException e) { throw new ApiError(BAD_INPUT, "bad start time"); }
        long total = x.price * count;
        Coupon c = null;
        if (!empty(p.get("couponId"))) {
            c = coupons.get(p.get("couponId"));
            if (c == null || !c.owner.equals(uid) || !couponJson(c, x, total).get("usable").getAsBoolean())
                throw new ApiError(BAD_STATE, "coupon not usable");
            total = Math.max(0, total - c.amount);
        }
        User buyer = user(uid);
        if (buyer.point < total) throw new ApiError(NO_BALANCE, "balance not enough");
        buyer.point -= total;
        if (c != null) c.used = true;
        Order o = new Order();
        o.orderId = newId();
        o.buyer = uid;
        o.seller = x.uid;
        o.gamemateId = x.gamemateId;
        o.count = count;
        o.price = x.price;
        o.total = total;
        o.startTime = start;
        o.memo = nz(p.get("memo"));
        o.couponId = c == null ? null : c.id;
        o.createdTime = System.currentTimeMillis();
        o.state = PLACED;
        orders.put(o.orderId, o);
        notifyUser(x.uid, "New order " + o.orderId + " from " + buyer.nickname, o.orderId);
        orderNotice(o, uid, 1);
        return o.orderId;
    }

    static final String START = "yyyy-MM-dd HH:mm";

    String startText(Order o) {
        return o.startTime == 0 ? "" : new SimpleDateFormat(START, Locale.US).format(new Date(o.startTime));
    }

    public void setOrderNotifier(BiConsumer<String, JsonObject> notifier) {
        orderNotifier = notifier;
    }

    /** The IM order notice (ImGamemateOrderNotifyMessage, style 1 = a dialog) to the other party, and to the actor's own client. */
    void orderNotice(Order o, String actor, int style) {
        if (orderNotifier == null) return;
        Product x = product(o.gamemateId);
        String other = actor.equals(o.seller) ? o.buyer : o.seller;
        JsonObject m = obj("type", "ImGamemateOrderNotifyMessage", "targetType", 4, "toUid", Long.parseLong(other),
                "createdTime", System.currentTimeMillis(), "style", style, "user", userJson(user(actor)),
                "orderInfo", obj("id", o.orderId, "state", o.state, "icon", x.images.isEmpty() ? "" : x.images.get(0),
                        "title", gameName(x.gameId) + " x" + o.count + " " + x.unit, "desc", startText(o) + "  " + o.total,
                        "meta", obj("name", user(actor).nickname, "remainFinishTime", remainFinish(o),
                                "cancelTime", o.state == PLACED ? Math.max(0, o.createdTime + cancelWindow() - System.currentTimeMillis()) : 0)));
        orderNotifier.accept(other, m);
        orderNotifier.accept(actor, m.deepCopy());
    }

    /** A system message (type 1 = a link; the app's own scheme opens the order, as its push links do). */
    void notifyUser(String uid, String text, String orderId) {
        systemMessages.computeIfAbsent(uid, k -> new ArrayList<>()).add(0,
                obj("createdTime", System.currentTimeMillis(), "content", text, "type", 1, "targetKey", "huanyu://order?orderId=" + orderId));
    }

    /** A state change by one side: check who may do it from which state, then store it. */
    String act(String uid, String orderId, String action) {
        Order o = order(orderId);
        expire(o);
        boolean seller = o.seller.equals(uid), buyer = o.buyer.equals(uid);
        if (!seller && !buyer) throw new ApiError(BAD_STATE, "not your order");
        long now = System.currentTimeMillis();
        switch (action) {
            case "receive":
                need(seller && o.state == PLACED);
                o.state = ACCEPTED;
                o.acceptedTime = now;
                break;
            case "reject":
                need(seller && o.state == PLACED);
                o.state = REJECTED;
                refund(o);
                break;
            case "cancel":
                need(buyer && o.state == PLACED);
                o.state = CANCELED;
                refund(o);
                break;
            case "apply-start-now":
                need(seller && o.state == ACCEPTED && now - o.applyTime > cancelWindow());
                o.applyTime = now;
                break;
            case "agree-start-now":
                need(buyer && o.state == ACCEPTED && o.applyTime > 0);
                o.state = SERVING;
                o.serveTime = now;
                break;
            case "finish":
                need(buyer && (o.state == ACCEPTED || o.state == SERVING));
                o.state = FINISHED;
                user(o.seller).point += o.total;
                break;
            default:
                throw new ApiError(NOT_FOUND, "no such action");
        }
        notifyUser(seller ? o.buyer : o.seller, "Order " + o.orderId + ": " + action, o.orderId);
        orderNotice(o, uid, "apply-start-now".equals(action) ? 1 : 3);
        return String.valueOf(o.state);
    }

    static void need(boolean allowed) {
        if (!allowed) throw new ApiError(BAD_STATE, "not allowed in the order's state");
    }

    JsonObject agreeStartNow(String uid, String orderId) {
        act(uid, orderId, "agree-start-now");
        Order o = order(orderId);
        return obj("state", o.state, "remainFinishTime", remainFinish(o));
    }

    long remainFinish(Order o) {
        return o.state == SERVING ? Math.max(0, o.serveTime + serveMillis(o) - System.currentTimeMillis()) : 0;
    }

    /** OrderBean, seen by the viewer (role 1 buyer, 2 seller). */
    JsonObject orderJson(Order o, String viewer) {
        expire(o);
        Product x = product(o.gamemateId);
        String[][] info = {{"Order no.", o.orderId}, {"Game", gameName(x.gameId)}, {"Area", partName(x.gameId, "areas", x.areaId)},
                {"Rank", partName(x.gameId, "ranks", x.rankId)}, {"Start", startText(o)}, {"Count", o.count + " " + x.unit},
                {"Price", o.price + "/" + x.unit}, {"line", ""}, {"Total", String.valueOf(o.total)}, {"Memo", o.memo}};
        List<JsonObject> rows = new ArrayList<>();
        for (String[] r : info) rows.add(obj("name", r[0], "value", r[1]));
        long now = System.currentTimeMillis();
        return obj("orderId", o.orderId, "state", o.state, "role", o.seller.equals(viewer) ? 2 : 1,
                "player", userJson(user(o.buyer)), "gamemate", userJson(user(o.seller)), "evaluation", o.evaluation,
                "meta", obj("orderInfo", rows, "remainCancelTime", o.state == PLACED ? Math.max(0, o.createdTime + cancelWindow() - now) : 0,
                        "remainFinishTime", remainFinish(o), "forbidApplyTime", o.applyTime == 0 ? 0 : Math.max(0, o.applyTime + cancelWindow() - now),
                        "appealToast", ""));
    }

    JsonObject orderOf(String uid, String orderId) {
        Order o = order(orderId);
        if (!o.buyer.equals(uid) && !o.seller.equals(uid)) throw new ApiError(BAD_STATE, "not your order");
        return orderJson(o, uid);
    }

    /** OrderListBean: type 1 = bought, 2 = sold, else both. */
    JsonObject orderList(String uid, Map<String, String> p) {
        String type = p.get("type");
        List<Order> all = new ArrayList<>(orders.values());
        Collections.reverse(all);
        List<JsonObject> items = new ArrayList<>();
        for (Order o : all) {
            boolean mine = "1".equals(type) ? o.buyer.equals(uid) : "2".equals(type) ? o.seller.equals(uid) : o.buyer.equals(uid) || o.seller.equals(uid);
            if (!mine) continue;
            expire(o);
            Product x = product(o.gamemateId);
            items.add(obj("orderId", o.orderId, "state", String.valueOf(o.state), "gameName", gameName(x.gameId),
                    "gameAreaName", partName(x.gameId, "areas", x.areaId), "gameRankName", partName(x.gameId, "ranks", x.rankId),
                    "price", o.total, "unitPrice", String.valueOf(o.price), "count", String.valueOf(o.count), "unit", x.unit,
                    "startTime", String.valueOf(o.startTime), "remainTimestamp", String.valueOf(o.state == PLACED ? Math.max(0, o.createdTime + cancelWindow() - System.currentTimeMillis()) : 0),
                    "evaluationState", o.evaluation != null ? 1 : o.buyer.equals(uid) ? -1 : 0));
        }
        JsonObject pg = page(items, p, "items");
        return obj("items", pg.get("items"), "breakpoint", pg.get("breakpoint"));
    }

    JsonObject evaluate(String uid, Map<String, String> p) {
        Order o = order(p.get("orderId"));
        if (!o.buyer.equals(uid)) throw new ApiError(BAD_STATE, "only the buyer rates");
        need(o.state >= FINISHED && o.evaluation == null);
        int star;
        try { star = Integer.parseInt(p.get("star")); } catch (Exception e) { star = 0; }
        if (star < 1 || star > 5) throw new ApiError(BAD_INPUT, "bad star count");
        List<JsonObject> tags = new ArrayList<>();
        for (String id : list(p.get("customTagIds")))
            for (JsonElement t : seed.getAsJsonArray("customTags")) if (s(t, "id").equals(id)) tags.add(obj("id", id, "name", s(t, "name"), "selected", true));
        o.evaluation = obj("star", star, "content", nz(p.get("content")), "customTagList", tags, "state", "-1".equals(p.get("state")) ? -1 : 0,
                "createdTime", System.currentTimeMillis(), "gameName", gameName(product(o.gamemateId).gameId));
        notifyUser(o.seller, "Order " + o.orderId + " rated " + star, o.orderId);
        orderNotice(o, uid, 3);
        return o.evaluation;
    }

    List<JsonObject> evaluationsOf(String uid) {
        List<JsonObject> list = new ArrayList<>();
        List<Order> all = new ArrayList<>(orders.values());
        Collections.reverse(all);
        for (Order o : all) {
            if (!o.seller.equals(uid) || o.evaluation == null) continue;
            JsonObject who = o.evaluation.get("state").getAsInt() == -1 ? obj("uid", "0", "nickname", "Anonymous", "avatar", "", "gender", "") : userJson(user(o.buyer));
            list.add(obj("evaluation", o.evaluation, "user", who));
        }
        return list;
    }

    List<JsonObject> tagsOf(String uid) {
        Map<String, JsonObject> tags = new LinkedHashMap<>();
        for (JsonObject e : evaluationsOf(uid))
            for (JsonElement t : e.getAsJsonObject("evaluation").getAsJsonArray("customTagList")) tags.put(s(t, "id"), t.getAsJsonObject());
        return new ArrayList<>(tags.values());
    }

    /** RemixBean for a chat: the open order between the two (type 2), else the peer's product to book (type 1). */
    JsonObject remix(String uid, Map<String, String> p) {
        String peer = p.get("targetUid");
        Order found = empty(p.get("orderId")) ? null : orders.get(p.get("orderId"));
        if (found == null) for (Order o : orders.values()) {
            expire(o);
            boolean between = (o.buyer.equals(uid) && o.seller.equals(peer)) || (o.seller.equals(uid) && o.buyer.equals(peer));
            if (between && o.state >= PLACED && o.state < FINISHED) found = o;
        }
        if (found != null) {
            Product x = product(found.gamemateId);
            return obj("type", 2, "targetKey", found.orderId, "name", gameName(x.gameId), "cover", x.images.isEmpty() ? "" : x.images.get(0),
                    "meta", obj("price", found.price, "unit", x.unit, "gamemate", userJson(user(found.seller)),
                            "leftStr", found.count + " " + x.unit, "rightStr", startText(found), "orderState", found.state));
        }
        Product x = !empty(p.get("gamemateId")) ? products.get(p.get("gamemateId")) : null;
        if (x == null && !productsOf(nz(peer), true).isEmpty()) x = productsOf(peer, true).get(0);
        if (x == null) return null;
        return obj("type", 1, "targetKey", x.gamemateId, "name", gameName(x.gameId), "cover", x.images.isEmpty() ? "" : x.images.get(0),
                "meta", obj("price", x.price, "unit", x.unit, "gamemate", userJson(user(x.uid)),
                        "leftStr", partName(x.gameId, "ranks", x.rankId), "rightStr", x.price + "/" + x.unit, "orderState", null));
    }

    JsonObject systemMessageList(String uid, Map<String, String> p) {
        JsonObject pg = page(systemMessages.getOrDefault(uid, Collections.<JsonObject>emptyList()), p, "items");
        return obj("items", pg.get("items"), "breakpoint", pg.get("breakpoint"));
    }

    // ------------------------------------------------------------ uploads and files

    /** upload/info/save: where the app's OSS client puts the file (AliUploadVo). */
    JsonObject uploadInfo(String uid, String type, String fileName) {
        StoredFile f = new StoredFile();
        f.fid = newId();
        f.name = empty(fileName) ? "file" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        f.type = nz(type);
        f.key = "upload/" + f.type + "/" + f.fid + "/" + f.name;
        f.url = base + "chudian/" + f.key;
        f.stsToken = UUID.randomUUID().toString();
        files.put("chudian/" + f.key, f);
        // securityKeySecret is a fresh random string that putFile never reads: an upload passes
        // when its security token equals any token this store handed out. Alibaba Cloud OSS, by
        // contrast, checks each request's signature against the STS credentials.
        return obj("endPoint", base.substring(0, base.length() - 1), "bucket", "chudian", "uri", f.key,
                "securityKeyId", "STS." + uid, "securityKeySecret", UUID.randomUUID().toString(), "securityToken", f.stsToken,
                "expiration", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US) {{ setTimeZone(TimeZone.getTimeZone("UTC")); }}
                        .format(new Date(System.currentTimeMillis() + 3600000L)),
                "fid", f.fid, "url", f.url);
    }

    StoredFile fileByFid(String fid) {
        if (empty(fid)) return null;
        for (StoredFile f : files.values()) if (fid.equals(f.fid) || fid.equals(f.url)) return f;
        return null;
    }

    /** The URL of an uploaded file named by fid, key or URL. */
    String fileUrl(String ref) {
        StoredFile f = fileByFid(ref);
        if (f == null) f = files.get(ref);
        if (f == null) f = files.get("chudian/" + ref);
        return f != null ? f.url : ref;
    }

    /**
     * OSS PUT: only to a key that upload/info/save handed out, with an STS token that it gave out (the
     * OSS SDK keeps its first token until it expires, so later uploads come with that one).
     */
    public synchronized boolean putFile(String path, byte[] bytes, String contentType, String stsToken) {
        StoredFile f = files.get(path);
        // the OSS SDK puts to an endpoint given by IP without the bucket in the path
        if (f == null) f = files.get("chudian/" + path);
        if (f == null || files.values().stream().noneMatch(x -> x.stsToken != null && x.stsToken.equals(stsToken))) return false;
        f.bytes = bytes;
        if (contentType != null) f.contentType = contentType;
        return true;
    }

    public synchronized StoredFile getFile(String path) {
        StoredFile f = files.get(path);
        return f == null || f.bytes == null ? null : f;
    }

    JsonObject playUrl(String fid) {
        StoredFile f = fileByFid(fid);
        if (f == null || f.bytes == null) throw new ApiError(NOT_FOUND, "no such video");
        return obj("fid", fid, "duration", 0, "expireTime", 1800000, "playUrls", Collections.singletonList(
                obj("width", 0, "height", 0, "size", f.bytes.length, "definition", "origin", "playUrl", f.url)));
    }

    // ------------------------------------------------------------ self update

    /** Whether the update reply carries its notify element (a reply without it is a plain update offer). */
    private boolean updateNotify = true;

    public synchronized void setUpdateNotify(boolean notify) {
        updateNotify = notify;
    }

    /** Sets the newest version the update check tells of (0 = none). */
    public synchronized void setLatestVersion(int versionCode, String versionName, String description) {
        latestVersionCode = versionCode;
        latestVersionName = versionName;
        latestVersionDesc = description;
    }

    /**
     * The reply of osmcommon?method=common.getUpdateVersionInfo. CDUpdateManager reads rc 0 with a uri as
     * "update found" and rc 0 without one as "no update" (any other rc is an error).
     */
    String updateXml(String appName, String appVersion) {
        int current;
        try { current = Integer.parseInt(appVersion); } catch (Exception e) { current = 0; }
        if (latestVersionCode <= current) return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response rc=\"0\"></response>";
        String apk = base + "apk/" + esc(appName) + "_" + latestVersionCode + ".apk";
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response rc=\"0\"><uri>" + apk + "</uri><apk_version>" + esc(latestVersionName)
                + "</apk_version><apk_versionCode>" + latestVersionCode + "</apk_versionCode><apk_updateDesc>" + esc(latestVersionDesc)
                + "</apk_updateDesc>" + (updateNotify ? "<notify notifyid=\"" + latestVersionCode + "\" level=\"1\"/>" : "") + "<message>" + esc(latestVersionDesc)
                + "</message></response>";
    }

    static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
