package com.jalvebex.stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalvebex.chudian.common.service.DataProvider;
import com.jalvebex.chudian.upload.PreferencesStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.miroro.basis.http.HttpClient;
import tv.miroro.basis.http.HttpClientImpl;
import tv.miroro.basis.http.callback.HttpCallback;
import tv.miroro.basis.http.request.RequestTag;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.api.service.HttpConfig;

/**
 * The API server stand-in through the app's HttpClient, on the paths and parameters GameMateApi
 * sends: SMS code, SMS login, complete the profile, change a field, read it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiServerTest {

    @Test
    public void smsLoginThenProfileChangeIsReadBack() throws Exception {
        ApiServer server = ApiServer.start(0);
        try {
            Router.init(new Router.Builder(RuntimeEnvironment.getApplication()));
            final DataProvider data = Router.getInstance().register(DataProvider.class, new PreferencesStore());
            Router.getInstance().register(HttpConfig.class, new HttpConfig() {
                public void setup(Application application) { }
                public String getAppKey() { return "YOUR_APP_KEY"; }
                public Map<String, String> getHeaders() { return Collections.emptyMap(); }
                public String getPlatform() { return "CSGMAndroid"; }
                public String getToken() { return data.getString("token", ""); }
                public boolean handleUnauthorized(int code) { return false; }
            });
            HttpClient client = Router.getInstance().register(HttpClient.class, new HttpClientImpl());
            String host = server.getBaseUrl(), phone = "13700000042";

            call(client, host, "api/gamemate/sms/send.htm", params("phoneNum", phone, "sendType", 103), true);
            // the code the SMS carried logs in a new user, who must complete the profile
            JSONObject login = data(call(client, host, "api/gamemate/sms-login.htm",
                    params("phoneNum", phone, "verifyCode", server.getStore().smsCode(phone)), true));
            assertTrue(login.getBoolean("needCompleteProfile"));
            String token = login.getString("token");
            call(client, host, "api/gamemate/user/manage/complete-info.htm",
                    params("token", token, "avatar", "", "nickname", "Tester", "birthday", "2000-01-02", "gender", "female"), true);
            data.put("token", token);
            call(client, host, "api/gamemate/user/manage/set-signature.htm", params("signature", "read me back"), true);
            JSONObject user = data(call(client, host, "api/gamemate/user/manage.htm", null, false)).getJSONObject("user");
            assertEquals("read me back", user.getString("signature"));
            assertEquals("Tester", user.getString("nickname"));
            assertEquals("female", user.getString("gender"));
        } finally {
            server.stop();
        }
    }

    private static Map<String, Object> params(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static JSONObject data(String body) throws Exception {
        return new JSONObject(body).getJSONObject("data");
    }

    /**
     * One request as GameMateApi sends it (enqueueChecked for changes, enqueue for reads); waits for
     * the callback and gives the body on success, else "code:message".
     */
    private static String call(HttpClient client, String host, String path, Map<String, Object> params, boolean checked)
            throws InterruptedException {
        final String[] answer = new String[2];
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(String body, JSONObject json) {
                answer[0] = body;
            }

            @Override
            public void onFailure(int code, String message, String extra) {
                answer[1] = code + ":" + message;
            }
        };
        if (checked) client.enqueueChecked(host, path, params, RequestTag.normal(), callback);
        else client.enqueue(host, path, params, RequestTag.normal(), callback);
        long end = System.currentTimeMillis() + 10000;
        while (answer[0] == null && answer[1] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no answer from " + path, answer[0] != null || answer[1] != null);
        return answer[0] != null ? answer[0] : answer[1];
    }
}
