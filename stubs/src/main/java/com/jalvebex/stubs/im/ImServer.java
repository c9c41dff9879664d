/*
 * Stand-in for the IM server (TCP) that tv.miroro.im.client talks to. It runs on a loopback port and
 * speaks the client's frames both ways: marker "CDIM", protocol int (1), length int, then
 * gzip(DES(utf-8 JSON)) with the DES key "cdIm8key" (ints big-endian). The client sends
 * {"body":"<message JSON>","head":{...}}; the server sends a JSON array of messages.
 *
 * It answers ImLoginMessage with ImLoginReplyMessage (code 0 and an imClientId; 403 when a token
 * resolver is set and does not know the token) and heartbeats with a heartbeat; it relays a chat
 * message (any type with a toUid) to the connection logged in as that uid, or keeps it and delivers
 * it at that uid's next login, and sends the sender's connection its copy. Without a token
 * resolver the login token is taken as the uid.
 *
 * Start in-process: ImServer.start(0) (any free port) ... stop(); alone: java ... ImServer PORT.
 */
package com.jalvebex.stubs.im;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ImServer {

    /** Frame marker and DES key, the same values as the client's RawMessage and MessageCodec. */
    public static final String MARKER = "CDIM";
    public static final String DES_KEY = "cdIm8key";
    private static final int PROTOCOL = 1;

    private final ServerSocket serverSocket;
    private final Map<String, Conn> online = new ConcurrentHashMap<>();
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final Map<String, List<JsonObject>> kept = new HashMap<>();
    private final Map<String, Integer> heartbeats = new ConcurrentHashMap<>();
    private final Map<String, Integer> logins = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private volatile Function<String, String> tokenResolver;
    private volatile BiConsumer<String, Boolean> presenceListener;
    private volatile boolean running = true;

    private ImServer(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(this::acceptLoop, "im-server-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public static ImServer start(int port) throws IOException {
        return new ImServer(port);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Maps a login token to a uid (null = unknown token, refused); e.g. the API stand-in's store. */
    public void setTokenResolver(Function<String, String> resolver) {
        this.tokenResolver = resolver;
    }

    /** Told when a uid logs in (true) or its connection ends (false); e.g. the API stand-in's setOnline. */
    public void setPresenceListener(BiConsumer<String, Boolean> listener) {
        this.presenceListener = listener;
    }

    /**
     * Sends a server message (a JSON object with its "type", e.g. an ImGamemateOrderNotifyMessage)
     * to the uid, or keeps it until the uid's next login.
     */
    public void push(String uid, JsonObject message) {
        deliver(uid, message);
    }

    public boolean isOnline(String uid) {
        return online.containsKey(uid);
    }

    /** How many logins / heartbeats came from the uid. */
    public int loginCount(String uid) {
        return logins.getOrDefault(uid, 0);
    }

    public int heartbeatCount(String uid) {
        return heartbeats.getOrDefault(uid, 0);
    }

    /** Closes the uid's connection, as a server restart or network cut would. */
    public void drop(String uid) {
        Conn c = online.get(uid);
        if (c != null) {
            c.close();
        }
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) {
            c.close();
        }
        online.clear();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Conn c = new Conn(socket);
                conns.add(c);
                Thread t = new Thread(c::readLoop, "im-server-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    System.err.println("[ImServer] accept failed: " + e);
                }
            }
        }
    }

    private final class Conn {
        final Socket socket;
        volatile String uid;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (running) {
                    String json = readFrame(in);
                    if (json == null) {
                        break;
                    }
                    if (!json.isEmpty()) {
                        try {
                            handle(this, json);
                        } catch (RuntimeException e) {
                            System.err.println("[ImServer] bad message " + json + ": " + e);
                        }
                    }
                }
            } catch (IOException e) {
                // connection ended
            } finally {
                close();
            }
        }

        synchronized void send(JsonArray messages) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame(messages.toString()));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            if (uid != null && online.remove(uid, this)) {
                presence(uid, false);
            }
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(Conn conn, String json) {
        JsonObject wrapper = JsonParser.parseString(json).getAsJsonObject();
        JsonObject body = JsonParser.parseString(wrapper.get("body").getAsString()).getAsJsonObject();
        String type = str(body, "type");
        if ("ImLoginMessage".equals(type)) {
            login(conn, str(body, "token"));
        } else if ("ImClientHeartbeatMessage".equals(type)) {
            if (conn.uid != null) {
                heartbeats.merge(conn.uid, 1, Integer::sum);
            }
            conn.send(array(message("ImClientHeartbeatMessage")));
        } else if (conn.uid != null && body.has("toUid")) {
            relay(conn, body);
        }
    }

    private void login(Conn conn, String token) {
        Function<String, String> resolver = tokenResolver;
        String uid = resolver == null ? token : resolver.apply(token);
        JsonObject reply = message("ImLoginReplyMessage");
        if (uid == null || uid.isEmpty()) {
            reply.addProperty("code", 403);
            reply.addProperty("message", "login refused");
            reply.addProperty("imClientId", "");
            conn.send(array(reply));
            return;
        }
        conn.uid = uid;
        Conn old = online.put(uid, conn);
        if (old != null && old != conn) {
            old.close();
        }
        logins.merge(uid, 1, Integer::sum);
        presence(uid, true);
        reply.addProperty("code", 0);
        reply.addProperty("message", "ok");
        reply.addProperty("imClientId", "im-" + uid + "-" + ids.incrementAndGet());
        conn.send(array(reply));

        List<JsonObject> waiting;
        synchronized (kept) {
            waiting = kept.remove(uid);
        }
        if (waiting != null && !waiting.isEmpty()) {
            JsonArray all = new JsonArray();
            for (JsonObject m : waiting) {
                all.add(m);
            }
            conn.send(all);
        }
    }

    /** Sends the message on to its toUid and back to the sender, with id, createdTime, "new" and the sender filled in. */
    private void relay(Conn from, JsonObject body) {
        String fromUid = from.uid;
        JsonObject m = body.deepCopy();
        m.addProperty("id", ids.incrementAndGet());
        m.addProperty("new", true);
        if (!m.has("createdTime") || m.get("createdTime").getAsLong() <= 0) {
            m.addProperty("createdTime", System.currentTimeMillis());
        }
        JsonObject user = m.has("user") && m.get("user").isJsonObject() ? m.getAsJsonObject("user") : new JsonObject();
        if (!user.has("uid") || user.get("uid").getAsLong() <= 0) {
            user.addProperty("uid", fromUid);
        }
        m.add("user", user);
        m.remove("imClientId");
        deliver(m.get("toUid").getAsString(), m);
        from.send(array(m));
    }

    private void deliver(String to, JsonObject m) {
        Conn target = online.get(to);
        if (target != null) {
            target.send(array(m));
        } else {
            synchronized (kept) {
                kept.computeIfAbsent(to, k -> new ArrayList<>()).add(m);
            }
        }
    }

    private void presence(String uid, boolean on) {
        BiConsumer<String, Boolean> listener = presenceListener;
        if (listener != null) {
            listener.accept(uid, on);
        }
    }

    private static JsonObject message(String type) {
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        return m;
    }

    private static JsonArray array(JsonObject m) {
        JsonArray a = new JsonArray();
        a.add(m);
        return a;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ---- frames ----

    /** Reads one frame's JSON; null at the end of the stream, "" for a frame that does not decode. */
    static String readFrame(DataInputStream in) throws IOException {
        byte[] marker = MARKER.getBytes(StandardCharsets.UTF_8);
        int matched = 0;
        while (matched < marker.length) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            if ((byte) b == marker[matched]) {
                matched++;
            } else {
                matched = (byte) b == marker[0] ? 1 : 0;
            }
        }
        int protocol = in.readInt();
        int length = in.readInt();
        if (length <= 0 || length > 16 * 1024 * 1024) {
            return "";
        }
        byte[] payload = new byte[length];
        in.readFully(payload);
        if (protocol != PROTOCOL) {
            return "";
        }
        try {
            return new String(des(Cipher.DECRYPT_MODE, gunzip(payload)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.err.println("[ImServer] undecodable frame: " + e);
            return "";
        }
    }

    static byte[] frame(String json) throws IOException {
        byte[] payload;
        try {
            payload = gzip(des(Cipher.ENCRYPT_MODE, json.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MARKER.getBytes(StandardCharsets.UTF_8));
        out.write(intBytes(PROTOCOL));
        out.write(intBytes(payload.length));
        out.write(payload);
        return out.toByteArray();
    }

    private static byte[] intBytes(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static byte[] des(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(mode, new SecretKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8), "DES"));
        return cipher.doFinal(data);
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        ImServer server = start(port);
        System.out.println("IM server stand-in on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
