/*
 * Drives the GameMateApi facade against the API stub through real HTTP. It sends an SMS code, logs
 * in with the code the stub stored, completes the profile with the returned token, saves the token
 * for later calls, changes the signature, and reads the user back. Each call goes through the call
 * helper, which waits on the main looper for its callback.
 */
package com.jalvebex.chudian.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalvebex.chudian.common.config.AppConfig;
import com.jalvebex.chudian.common.service.DataProvider;
import com.jalvebex.chudian.upload.AppServices;
import com.jalvebex.stubs.server.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.Consumer;

import tv.miroro.basis.http.callback.HttpCallback;
import tv.miroro.basis.router.Router;

/** The app's API facade against the API server stand-in: SMS login, complete the profile, change a field, read it back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameMateApiTest {
    private ApiServer server;

    @Before
    public void start() throws Exception {
        server = ApiServer.start(0);
        // Points the app's API at the stub's port.
        System.setProperty(AppConfig.SETTING, "127.0.0.1:" + server.getPort() + ":1");
        Application app = RuntimeEnvironment.getApplication();
        Router.init(new Router.Builder(app));
        // Registers the app's services on the Router, so it must follow init.
        AppServices.register(app);
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(AppConfig.SETTING);
    }

    @Test
    public void smsLoginThenProfileChangeIsReadBack() throws Exception {
        GameMateApi api = GameMateApi.INSTANCE;
        String phone = "13700000042";
        // Sending first makes the stub store a code for this phone, which smsCode then reads.
        call(cb -> api.sendSmsCode(phone, cb));
        // the code the SMS carried logs in a new user, who must complete the profile
        JSONObject login = data(call(cb -> api.smsLogin(cb, phone, server.getStore().smsCode(phone), null)));
        assertTrue(login.getBoolean("needCompleteProfile"));
        String token = login.getString("token");
        // The token is passed explicitly because it is not stored yet.
        call(cb -> api.completeUserInfo("", "Tester", "2000-01-02", "female", token, cb));
        // From here on, calls take the token from the DataProvider rather than from an argument.
        Router.getInstance().get(DataProvider.class).put("token", token);
        call(cb -> api.setSignature("read me back", cb));
        // getUserManage returns the user under data.user.
        JSONObject user = data(call(api::getUserManage)).getJSONObject("user");
        assertEquals("read me back", user.getString("signature"));
        assertEquals("Tester", user.getString("nickname"));
        assertEquals("female", user.getString("gender"));
    }

    /**
     * Parses the body and returns its data object, throwing a JSONException when the object is
     * missing.
     */
    private static JSONObject data(String body) throws Exception {
        return new JSONObject(body).getJSONObject("data");
    }

    /** Runs one facade call, waits for its callback on the main looper and gives the body of its success. */
    private static String call(Consumer<HttpCallback> request) throws InterruptedException {
        // Slot 0 receives the success body and slot 1 receives "code:message" on failure.
        final String[] answer = new String[2];
        request.accept(new HttpCallback() {
            @Override
            public void onSuccess(String body, JSONObject json) {
                answer[0] = body;
            }

            @Override
            public void onFailure(int code, String message, String extra) {
                answer[1] = code + ":" + message;
            }
        });
        // The wait ends on either callback or after 10 s of wall-clock time, whichever comes
        // first.
        long end = System.currentTimeMillis() + 10000;
        while (answer[0] == null && answer[1] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A failure or a timeout both fail here, and the failure text is carried into the
        // assertion message.
        assertNotNull("no success (failure: " + answer[1] + ")", answer[0]);
        return answer[0];
    }
}
