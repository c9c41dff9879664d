/*
 * Exercises the app's network services against an ApiServer on a free loopback port: GameMateApi
 * calls go through the HttpClient the Router holds, and their answers come back on the main
 * looper. The server's address goes into the AppConfig.SETTING system property before any test and
 * is cleared after the last one. into() turns either callback into one string in an
 * AtomicReference, and await() idles the main looper until that string is set. login() chains the
 * SMS code request and the SMS login to get the token the upload needs.
 */
package com.jalvebex.chudian.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvebex.chudian.bootstrap.GameMateApi;
import com.jalvebex.chudian.bootstrap.LoginManager;
import com.jalvebex.chudian.common.config.AppConfig;
import com.jalvebex.chudian.common.service.DataProvider;
import com.jalvebex.chudian.common.service.Uploader;
import com.jalvebex.stubs.server.ApiServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import tv.miroro.basis.http.callback.HttpCallback;
import tv.miroro.basis.router.Router;

/**
 * The router as AppContext starts it, its HttpClient against the API stand-in on loopback, the
 * session ending on HTTP 401, and an upload through OssUploader to the stand-in's OSS endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterServicesTest {
    /**
     * Shared by all tests: started once in startServer, stopped in stopServer.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port, read back with getPort.
        server = ApiServer.start(0);
        // Host and port of the loopback server go into the setting; stopServer clears it so later
        // test classes do not inherit it.
        System.setProperty(AppConfig.SETTING, "127.0.0.1:" + server.getPort() + ":1");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(AppConfig.SETTING);
    }

    /** Runs the main looper until ref is set (callbacks come on the main thread). */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Gives up after 15 s, and the assertNotNull then fails with no answer instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            // Posted callbacks run only when the main looper is idled, so each pass drains it
            // before sleeping 5 ms.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no answer", ref.get());
        return ref.get();
    }

    /**
     * Success stores the raw body and failure stores failure plus the code, so every test compares
     * one string; the JSON, message and extra are dropped.
     */
    private static HttpCallback into(AtomicReference<String> ref) {
        return new HttpCallback() {
            @Override
            public void onSuccess(String body, JSONObject json) {
                ref.set(body);
            }

            @Override
            public void onFailure(int code, String message, String extra) {
                ref.set("failure " + code);
            }
        };
    }

    /**
     * The login needs an SMS code sent first, because the code passed is read from the server's
     * store for that phone; the token comes from data.token of the login answer.
     */
    private static String login(String phone) throws Exception {
        AtomicReference<String> sent = new AtomicReference<>();
        GameMateApi.INSTANCE.sendSmsCode(phone, into(sent));
        await(sent);
        AtomicReference<String> loggedIn = new AtomicReference<>();
        GameMateApi.INSTANCE.smsLogin(into(loggedIn), phone, server.getStore().smsCode(phone), null);
        return new JSONObject(await(loggedIn)).getJSONObject("data").getString("token");
    }

    @Test
    public void gameMateCallReachesTheServerAndAnswersOnTheCallback() throws Exception {
        // The HttpClient must already be registered in the Router; the test registers nothing
        // itself.
        assertTrue(Router.getInstance().get(tv.miroro.basis.http.HttpClient.class) != null);
        AtomicReference<String> answer = new AtomicReference<>();
        GameMateApi.INSTANCE.getGameList(into(answer));
        JSONObject json = new JSONObject(await(answer));
        assertEquals(0, json.getInt("code"));
        assertTrue(json.getJSONArray("data").length() > 0);
    }

    @Test
    public void refusedAnswerOfTheCheckedFormIsAFailure() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        // No code was requested for this phone in this test, so the login is expected on
        // onFailure; failure 0 is excluded so a refusal reported with code 0 does not pass.
        GameMateApi.INSTANCE.smsLogin(into(answer), "13800000003", "000000", null);
        assertTrue(await(answer), answer.get().startsWith("failure ") && !answer.get().equals("failure 0"));
    }

    @Test
    public void unauthorizedAnswerClearsTheSession() throws Exception {
        DataProvider data = Router.getInstance().get(DataProvider.class);
        // An invented token and uid make the session look signed in, so the 401 has something to
        // clear.
        data.putString("token", "expired-token");
        data.putString("uid", "1");
        AtomicReference<String> answer = new AtomicReference<>();
        GameMateApi.INSTANCE.getUserManage(into(answer));
        // The 401 reaches the callback as failure 401 and also wipes token, uid and the current
        // user.
        assertEquals("failure 401", await(answer));
        assertNull(data.getString("token", null));
        assertNull(data.getString("uid", null));
        assertNull(LoginManager.INSTANCE.getCurrentUser());
    }

    @Test
    public void uploadIsStoredOnTheOssEndpointAndItsUrlComesBack() throws Exception {
        // The upload takes a session token, here from a fresh SMS login.
        String token = login("13800000001");
        File file = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("picture bytes".getBytes(StandardCharsets.UTF_8));
        }
        AtomicReference<String> url = new AtomicReference<>();
        // Only onSuccess and onFailure set url, so await waits for whichever of them runs.
        Router.getInstance().get(Uploader.class).upload("100", file, new Uploader.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onSuccess(Uploader.UploadResult result) {
                url.set(result.getUrl());
            }

            @Override
            public void onFailure(String code, String message, Throwable throwable) {
                // Code, message and throwable all go into url, so the startsWith assertion prints
                // them on failure.
                url.set("failure " + code + " " + message + " " + throwable);
            }
        }, token);
        String saved = await(url);
        // The returned URL must lie under the OSS endpoint AppConfig gives.
        assertTrue(saved, saved.startsWith(AppConfig.getOssEndpoint()));
        // Reading the URL back checks that the bytes were stored, not just that a URL came back.
        HttpURLConnection connection = (HttpURLConnection) new URL(saved).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads 1024-byte chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            assertEquals("picture bytes", bytes.toString("UTF-8"));
        }
    }
}
