/*
 * Base class for the UI tests: it starts the API and IM servers once per test class and points the
 * app at them through a system property. It grants runtime permissions before each test and logs
 * out after it. The helpers all drive Robolectric's main looper: waitFor polls a condition while
 * advancing it, next builds whichever activity was started last, and tap and findText reach views
 * the way a user would. Because LoginManager is a singleton, the logout after each test keeps
 * sessions from carrying over between tests.
 */
package com.jalvebex.chudian.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.chudian.common.config.AppConfig;
import com.jalvebex.stubs.im.ImServer;
import com.jalvebex.stubs.server.ApiServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app under Robolectric against the API and IM server stand-ins on loopback, started before
 * the application so every host it reads (AppConfig) is theirs. The screen is tall, so lists lay
 * out all their rows.
 */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class UiTest {
    /**
     * Static and shared by every test in a class, started in startServers and stopped in
     * stopServers.
     */
    protected static ApiServer api;
    protected static ImServer im;

    @BeforeClass
    public static void startServers() throws Exception {
        // Port 0 lets the system pick a free port; the actual ports are read back below.
        api = ApiServer.start(0);
        im = ImServer.start(0);
        System.setProperty(AppConfig.SETTING, "127.0.0.1:" + api.getPort() + ":" + im.getPort());
    }

    @AfterClass
    public static void stopServers() {
        api.stop();
        im.stop();
    }

    @Before
    public void grantPermissions() {
        // Granted up front so that no screen stops at a runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** The login lives in a singleton, which outlives a test; each test starts logged out. */
    @After
    public void logout() {
        com.jalvebex.chudian.bootstrap.LoginManager.INSTANCE.clearLoginData();
    }

    /** Runs the main looper and its clock until the condition holds (or 10 s pass). */
    protected static boolean waitFor(BooleanSupplier condition) {
        // The deadline is in wall-clock time, while the looper's clock is advanced separately
        // below.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each pass moves the looper's clock 100 ms, so posted and delayed tasks run even
            // though real time moves only a little.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            try {
                // Sleeping gives background threads, such as network replies, time to post their
                // results to the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        // One last check at the deadline, so a condition that turns true on the final pass still
        // counts.
        return condition.getAsBoolean();
    }

    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Each pass advances the looper 100 ms and sleeps at least 20 ms, so idle(1000) takes at
        // most about 50 passes: up to about 5 s of looper time for 1 s of real time.
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    protected static MainActivity startMain() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns even if the wait times out; callers find out through their own later checks.
        waitFor(() -> a.getHomeFragment() != null && a.getHomeFragment().getRecommendFragment() != null
                && a.getHomeFragment().getRecommendFragment().getView() != null);
        return a;
    }

    /** Logs the seed user with this phone in through the app's SMS-code login. */
    protected static void login(Activity context, String phone) {
        // The server creates the code and the test reads it back from the server's store, so no
        // real SMS is involved.
        api.getStore().sendSms(phone);
        // The login runs asynchronously; the assertion below waits until the session exists.
        com.jalvebex.chudian.bootstrap.LoginManager.INSTANCE.loginWithCode(phone, api.getStore().smsCode(phone), context, null);
        org.junit.Assert.assertTrue(waitFor(com.jalvebex.chudian.bootstrap.LoginManager.INSTANCE::isLoggedIn));
    }

    /** Posts the text as the publish screen sends a post; gives the post's id. */
    protected static String post(String text) {
        java.util.concurrent.atomic.AtomicReference<String> id = new java.util.concurrent.atomic.AtomicReference<>();
        // Type 1 with an empty "[]" media list is a text-only post; the new id comes back in the
        // reply's "data" field.
        com.jalvebex.chudian.bootstrap.GameMateApi.INSTANCE.addTimeline(text, 1, "[]", null, null, null, new tv.miroro.basis.http.callback.HttpCallback() {
            @Override public void onSuccess(String body, org.json.JSONObject json) { id.set(json.optString("data")); }
            @Override public void onFailure(int code, String message, String extra) { }
        });
        // Fails the test if no id arrives within waitFor's limit.
        org.junit.Assert.assertTrue(waitFor(() -> id.get() != null));
        return id.get();
    }

    /** Starts the activity that `from` started last, which must be of the given class. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each call returns the next one that was
        // started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new activity is built from that intent alone; the starting activity stays alive in
        // the background.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks the view, or the nearest parent that takes clicks (a card's text → the card). */
    protected static void tap(View v) {
        while (v != null && !v.hasOnClickListeners()) {
            // Climbs through the parents; it ends at null once the parent is not a View, and the
            // assertion below then fails.
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertNotNull("nothing to click", v);
        // the feeds ignore a second tap within 500 ms (by the uptime clock), so let that pass first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
    }

    /** The first visible TextView under root showing exactly this text, or null. */
    protected static TextView findText(View root, CharSequence text) {
        // Any view that is not VISIBLE (INVISIBLE or GONE) hides its whole subtree from the
        // search.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Text must match exactly, and the search is depth-first in child order, so the first
        // match in layout order wins.
        if (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
