/*
 * Feeds JPush custom-message broadcasts straight into MyReceiver and reads back the notification
 * it posts. It then checks the deep-link intent the notification would open for a chat target, a
 * web target, and a "null" key.
 */
package com.jalvebex.chudian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalvebex.chudian.cdpush.jpush.MyReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.miroro.basis.router.Router;

/** A JPush custom message handed to the app's receiver becomes a notification opening its target. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushTest {
    /**
     * Set fresh for each test in setUp.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The plain Application does not start the Router, so each test initialises it before the
        // receiver runs.
        Router.init(new Router.Builder(app));
    }

    /**
     * Builds the broadcast in JPush's message format, runs the receiver, then reads the
     * notification posted under tag "huanyumsgnotify" with id 1. Each call reuses that slot, so it
     * always sees the latest one.
     */
    private Intent notificationIntentFor(String message) {
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        intent.putExtra("cn.jpush.android.MESSAGE", message);
        intent.putExtra("cn.jpush.android.MSG_ID", "m1");
        new MyReceiver().onReceive(app, intent);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification("huanyumsgnotify", 1);
        assertNotNull(notification);
        // The saved intent is the one the notification's PendingIntent would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void chatMessageOpensTheChatScreen() {
        Intent intent = notificationIntentFor(
                "{\"targetType\":\"102\",\"targetKey\":\"42\",\"title\":\"New message\",\"desc\":\"hi\"}");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // targetType 102 becomes an im link with targetKey as the uid.
        assertEquals("huanyu://im?uid=42", intent.getDataString());
        // The JPush message id is passed on as the msgId extra.
        assertEquals("m1", intent.getStringExtra("msgId"));
        // the app's deep-link screen takes it
        assertEquals("com.jalvebex.chudian.ui.scheme.SchemeActivity",
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    @Test
    public void webPageTargetIsEncodedAndAnEmptyKeyFallsBackToMain() {
        // targetType 201 becomes an h5 link with the URL percent-encoded. The title is left empty
        // because the message has none.
        assertEquals("huanyu://h5?url=http%3A%2F%2F127.0.0.1%2Fa%3Fb%3D1&title=",
                notificationIntentFor("{\"targetType\":\"201\",\"targetKey\":\"http://127.0.0.1/a?b=1\"}").getDataString());
        // The literal string "null" as targetKey counts as empty and falls back to the main link.
        assertEquals("huanyu://main",
                notificationIntentFor("{\"targetType\":\"101\",\"targetKey\":\"null\"}").getDataString());
    }
}
