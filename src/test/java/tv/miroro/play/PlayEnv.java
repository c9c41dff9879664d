/*
 * Sets up what the play screens expect in one process. The constructor starts the API server and
 * registers router services backed by an in-memory map. startIm adds the IM server and wires it to
 * the API server. login, use and connect then sign a user in through SMS, switch the app's stored
 * identity, and bring the chat client online, in that order. await pumps the main looper for
 * everything asynchronous, and stop shuts down whatever was started.
 */
package tv.miroro.play;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvebex.chudian.common.config.AppConfig;
import com.jalvebex.chudian.common.service.DataProvider;
import com.jalvebex.chudian.common.widget.AvatarPlaceholder;
import com.jalvebex.chudian.common.service.H5Service;
import com.jalvebex.chudian.upload.ActivityTracker;
import com.jalvebex.chudian.upload.PushHandler;
import com.jalvebex.stubs.im.ImServer;
import com.jalvebex.stubs.server.ApiServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import tv.miroro.basis.http.HttpClient;
import tv.miroro.basis.http.HttpClientImpl;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.api.service.HttpConfig;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.im.client.ClientInfo;
import tv.miroro.im.core.ChatConfig;
import tv.miroro.im.core.ChatInitCallback;
import tv.miroro.im.core.ChatManager;
import tv.miroro.play.ui.im.conversation.ImSessionManager;

/** The play screens' surroundings in a test: the API stand-in, the router, and who is signed in. */
final class PlayEnv {
    /**
     * Started on port 0, so the system picks a free port for each test.
     */
    final ApiServer server;
    /**
     * Backs both the DataProvider and HttpConfig.getToken; use writes its "uid" and "token" keys.
     */
    final Map<String, String> data = new HashMap<>();
    /**
     * Null until startIm runs; stop checks it before releasing the chat manager.
     */
    ImServer im;

    PlayEnv() throws Exception {
        server = ApiServer.start(0);
        // The setting lists the loopback host, the API port and 0 as the IM port until startIm
        // rewrites it.
        System.setProperty(AppConfig.SETTING, "127.0.0.1:" + server.getPort() + ":0");
        Application app = RuntimeEnvironment.getApplication();
        // The router must be initialised before any register call below.
        Router.init(new Router.Builder(app));
        AvatarPlaceholder.INSTANCE.setup(app);
        Router router = Router.getInstance();
        router.register(HttpClient.class, new HttpClientImpl());
        router.register(DataProvider.class, new DataProvider() {
            @Override public void setup(Application application) { }
            @Override public Object getValue(String key) { return data.get(key); }
            @Override public void putString(String key, String value) { data.put(key, value); }
            @Override public String getString(String key, String def) { return data.getOrDefault(key, def); }
            // A null value removes the key; any other value is stored as its String.valueOf, so
            // getValue returns strings.
            @Override public void put(String key, Object value) { if (value == null) data.remove(key); else data.put(key, String.valueOf(value)); }
            @Override public void remove(String key) { data.remove(key); }
        });
        router.register(HttpConfig.class, new HttpConfig() {
            @Override public void setup(Application application) { }
            @Override public String getAppKey() { return "test"; }
            @Override public Map<String, String> getHeaders() { return new HashMap<>(); }
            @Override public String getPlatform() { return "CSGMAndroid"; }
            // The token is read from the map on each call, so a later use() switches the user for
            // requests.
            @Override public String getToken() { return data.get("token"); }
            @Override public boolean handleUnauthorized(int code) { return false; }
        });
    }

    /** Adds the IM stand-in, joined to the API stand-in as Launch joins them, and the screen in front (H5Service). */
    void startIm() throws Exception {
        // Also started on port 0; its real port goes into the setting and the client config.
        im = ImServer.start(0);
        // Maps IM login tokens to uids through the API server's store; a test may replace this
        // resolver.
        im.setTokenResolver(server.getStore()::uidOfToken);
        // Order notifications from the API store are pushed out through the IM server.
        server.getStore().setOrderNotifier(im::push);
        System.setProperty(AppConfig.SETTING, "127.0.0.1:" + server.getPort() + ":" + im.getPort());
        ActivityTracker.INSTANCE.register(RuntimeEnvironment.getApplication());
        Router.getInstance().register(H5Service.class, new PushHandler());
    }

    /** Connects the app's chat client as this user (a session of an earlier user ends). */
    void connect(String[] user) throws Exception {
        // Releases any previous user's chat session before a new manager is initialised.
        ChatManager.release();
        ChatManager.init(new ChatInitCallback());
        // The port is set again after init because the server's port changes from test to test.
        tv.miroro.im.client.config.ClientConfig.setPort(im.getPort()); // init configures the client once per process
        ChatManager.getInstance().connect2(new ChatConfig.Builder()
                .setFetcher(() -> {
                    ClientInfo info = new ClientInfo();
                    info.setToken(user[1]);
                    return info;
                })
                .setUserInfo(new IMUserInfo(user[0], "", "", "", "male"))
                .setChatStore(ImSessionManager.getInstance())
                .build());
        // Returns only once the IM server sees the uid online.
        await(() -> im.isOnline(user[0]));
    }

    void stop() {
        // Clears the setting so a later test in the same JVM starts without a stale address.
        System.clearProperty(AppConfig.SETTING);
        if (im != null) {
            ChatManager.release();
            im.stop();
        }
        server.stop();
    }

    /** Signs in by SMS code as the user of that phone (made on first sign-in); returns {uid, token}. */
    String[] login(String phone) throws Exception {
        String base = server.getBaseUrl() + "api/gamemate/";
        call(base + "sms/send.htm?phoneNum=" + phone);
        // The code is read straight from the server's store, so no SMS has to be received.
        String code = server.getStore().smsCode(phone);
        JsonObject reply = call(base + "sms-login.htm?phoneNum=" + phone + "&verifyCode=" + URLEncoder.encode(code, "UTF-8"));
        JsonObject info = reply.getAsJsonObject("data");
        // The uid comes from data.user.uid and the token from data.token in the reply.
        return new String[]{info.getAsJsonObject("user").get("uid").getAsString(), info.get("token").getAsString()};
    }

    /** Makes the app act as this user (with no chats left from an earlier test with the same uid). */
    void use(String[] user) {
        data.put("uid", user[0]);
        data.put("token", user[1]);
        // Logging out this uid empties the conversations stored for it.
        tv.miroro.play.ui.im.conversation.ImSessionManager.getInstance().logout(user[0]);
    }

    static JsonObject call(String url) throws Exception {
        // A plain GET; getInputStream throws for an error status, failing the caller.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            // The whole body is decoded as UTF-8 and must be a JSON object.
            return JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
        } finally {
            c.disconnect();
        }
    }

    /** A camera app that takes photos, the camera permission, and the app's picture folder (read once per sandbox). */
    static void fakeCamera() {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Grants the camera permission so the screen can start the capture intent.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        // Points the app context at a picture folder under external storage.
        tv.miroro.zues.utils.AppContext.init(app, new java.io.File(android.os.Environment.getExternalStorageDirectory(), "examplesoft/chudian/.image/"));
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Lets an ACTION_IMAGE_CAPTURE intent resolve to this activity, so the screen finds a
        // camera app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Lets the main looper run (HTTP answers arrive there) until done, or fails. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idling plus a 10 ms sleep, so at least about 5 seconds pass before
        // giving up.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs tasks queued by the last round before the condition is checked a
        // final time.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
