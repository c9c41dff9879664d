package tv.miroro.basis.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.jalvebex.chudian.common.config.AppConfig;
import com.jalvebex.chudian.common.service.DataProvider;
import com.jalvebex.chudian.upload.PreferencesStore;
import com.jalvebex.chudian.upload.ServerTimeProvider;
import com.jalvebex.chudian.upload.SignatureProvider;
import com.jalvebex.stubs.server.ApiServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import tv.miroro.basis.aliyunoss.AliUploadVo;
import tv.miroro.basis.aliyunoss.ObjectMeta;
import tv.miroro.basis.aliyunoss.OssClientCache;
import tv.miroro.basis.aliyunoss.UploadCallback;
import tv.miroro.basis.http.callback.HttpCallback;
import tv.miroro.basis.http.request.RequestTag;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.api.service.HttpConfig;
import tv.miroro.basis.router.api.service.SignatureService;
import tv.miroro.basis.router.api.service.TimestampService;

/**
 * The Router started as the app starts it, its HttpClient against the API stand-in on loopback
 * (hosts from the hosts setting), a 401 handed to HttpConfig, and an upload through the OSS SDK to
 * the stand-in's OSS endpoint.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientImplTest {
    private static ApiServer server;
    private final List<Integer> unauthorized = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(AppConfig.SETTING, "127.0.0.1:" + server.getPort() + ":1");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(AppConfig.SETTING);
    }

    @Before
    public void startRouter() {
        Application app = RuntimeEnvironment.getApplication();
        Router.init(new Router.Builder(app).license(false).debug(false));
        Router router = Router.getInstance();
        final DataProvider data = router.register(DataProvider.class, new PreferencesStore());
        router.register(SignatureService.class, new SignatureProvider());
        router.register(TimestampService.class, new ServerTimeProvider());
        router.register(HttpConfig.class, new HttpConfig() {
            public void setup(Application application) {
            }

            public String getAppKey() {
                return "YOUR_APP_KEY";
            }

            public Map<String, String> getHeaders() {
                return Collections.singletonMap("User-Agent", "Android HuanYu/test");
            }

            public String getPlatform() {
                return "CSGMAndroid";
            }

            public String getToken() {
                return data.getString("token", "");
            }

            public boolean handleUnauthorized(int code) {
                unauthorized.add(code);
                return code == 401;
            }
        });
        router.register(HttpClient.class, new HttpClientImpl());
    }

    /** Runs the main looper until ref is set (callbacks come on the main thread). */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no answer", ref.get());
        return ref.get();
    }

    private static String call(boolean checked, String path, Map<String, Object> params) throws InterruptedException {
        final AtomicReference<String> answer = new AtomicReference<>();
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(String body, JSONObject json) {
                answer.set(body);
            }

            @Override
            public void onFailure(int code, String message, String extra) {
                answer.set("failure " + code);
            }
        };
        HttpClient client = Router.getInstance().get(HttpClient.class);
        if (checked) {
            client.enqueueChecked(AppConfig.getGameMate(), path, params, RequestTag.normal(), callback);
        } else {
            client.enqueue(AppConfig.getGameMate(), path, params, RequestTag.normal(), callback);
        }
        return await(answer);
    }

    private static Map<String, Object> params(String... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    private static String login(String phone) throws Exception {
        call(true, "api/gamemate/sms/send.htm", params("phoneNum", phone, "sendType", "103"));
        String body = call(true, "api/gamemate/sms-login.htm", params("phoneNum", phone, "verifyCode", server.getStore().smsCode(phone)));
        String token = new JSONObject(body).getJSONObject("data").getString("token");
        Router.getInstance().get(DataProvider.class).putString("token", token);
        return token;
    }

    @Test
    public void callReachesTheServerAndItsAnswerComesToTheCallback() throws Exception {
        String body = call(true, "api/gamemate/sms/send.htm", params("phoneNum", "13800000002", "sendType", "103"));
        JSONObject json = new JSONObject(body);
        assertEquals(0, json.getInt("code"));
        assertEquals(server.getStore().smsCode("13800000002"), json.getJSONObject("data").getString("code"));
    }

    @Test
    public void refusedAnswerOfTheCheckedFormIsAFailure() throws Exception {
        String answer = call(true, "api/gamemate/sms-login.htm", params("phoneNum", "13800000003", "verifyCode", "000000"));
        assertTrue(answer, answer.startsWith("failure ") && !answer.equals("failure 0"));
    }

    @Test
    public void unauthorizedAnswerGoesToHttpConfig() throws Exception {
        Router.getInstance().get(DataProvider.class).putString("token", "expired-token");
        assertEquals("failure 401", call(false, "api/gamemate/user/manage.htm", null));
        assertEquals(Collections.singletonList(401), unauthorized);
    }

    @Test
    public void uploadIsStoredOnTheOssEndpointAndItsUrlComesBack() throws Exception {
        login("13800000001");
        String body = call(true, "api/gamemate/upload/info/save.htm", params("fSource", "1", "type", "100", "fileName", "avatar.png"));
        AliUploadVo vo = new Gson().fromJson(new JSONObject(body).getJSONObject("data").toString(), AliUploadVo.class);
        File file = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("picture bytes".getBytes(StandardCharsets.UTF_8));
        }
        vo.setFilePath(file.getAbsolutePath());
        vo.setEndPoint(AppConfig.getOssEndpoint());
        OssClientCache.INSTANCE.init(false, RuntimeEnvironment.getApplication());
        final AtomicReference<String> url = new AtomicReference<>();
        OssClientCache.INSTANCE.upload(vo, new UploadCallback() {
            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onError(String fid, String status, Throwable throwable) {
                url.set("failure " + fid + " " + throwable);
            }

            @Override
            public void onSuccess(ObjectMeta meta) {
                url.set(meta.getUrl());
            }
        });
        String saved = await(url);
        assertTrue(saved, saved.startsWith(AppConfig.getOssEndpoint()));
        try (InputStream in = new URL(saved).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            assertEquals("picture bytes", bytes.toString("UTF-8"));
        }
    }
}
