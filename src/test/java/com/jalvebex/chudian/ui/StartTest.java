/*
 * Covers the cold start and the unread-message dot on the three-tab main screen. The first test
 * builds MainActivity directly instead of calling startMain, because it must watch the splash
 * phase before the tabs exist, and then presses back twice. The second connects a second IM client
 * over a raw socket, sends a chat message to the logged-in user, and checks that the Messages
 * tab's dot turns on and is cleared once that tab is opened.
 */
package com.jalvebex.chudian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.chudian.R;
import com.jalvebex.chudian.widgets.bottomtab.BottomTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import tv.miroro.im.client.connection.io.ImClientWriteHandler;
import tv.miroro.im.client.crypto.MessageWrapper;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateTextChatMessage;
import tv.miroro.im.client.message.category.login.ImLoginMessage;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * The start: the splash picture for its time, then home / messages / mine with the home tab's data; back twice exits.
 * A chat message while on home lights the Messages tab's dot until that tab is opened.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends UiTest {

    @Test
    public void startShowsThreeTabsHomeDataAndExitsOnSecondBack() throws Exception {
        // Starts the app, then waits for the splash and checks that the tabs come only after it.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the stand-in's opening picture (3 s), then the tabs
        for (int i = 0; i < 500 && !a.findViewById(R.id.tvSkip).isShown(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A controller on the splash view shows that an image was set on it.
        assertNotNull(((FrescoThumbnailView) a.findViewById(R.id.ivSplash)).getController());
        // 2 s of looper time is still inside the splash, so the bottom tab bar must not exist yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(a.findViewById(R.id.bottomTab));
        assertTrue(waitFor(() -> a.findViewById(R.id.bottomTab) != null));
        BottomTab tabs = a.findViewById(R.id.bottomTab);
        // Three children: home, messages and mine.
        assertEquals(3, tabs.getChildCount());
        // the recommend feed from the stand-in (the seed's gamemates) is on screen
        assertTrue(waitFor(() -> findText(a.getWindow().getDecorView(), "Lily") != null));

        tabs.getChildAt(2).performClick();
        assertTrue(waitFor(() -> a.getMineFragment() != null && a.getMineFragment().isVisible()));
        // Opening Mine has not dropped the messages fragment.
        assertNotNull(a.getMessageFragment());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed without finishing the activity; only the second back
        // press finishes it.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void messageOnHomeLightsTheMessagesDotUntilTheTabOpens() throws Exception {
        // the IM stand-in knows the app's token, and Kai's raw client by his uid
        im.setTokenResolver(t -> "10002".equals(t) ? t : api.getStore().uidOfToken(t));
        MainActivity a = startMain();
        login(a, "13800000001");
        // The app's own IM connection, as user "10001", must be up before a message can reach it.
        assertTrue(waitFor(() -> im.isOnline("10001")));
        // Kai's client only sends: what the server sends him must not reach this process's chat core
        java.nio.channels.SocketChannel channel = java.nio.channels.SocketChannel.open(new java.net.InetSocketAddress("127.0.0.1", im.getPort()));
        // Only a write handler is attached to the channel, so nothing is read from it in this
        // process.
        ImClientWriteHandler kai = new ImClientWriteHandler(channel);
        ImLoginMessage hello = new ImLoginMessage();
        hello.setToken("10002");
        // The login message carries the token that the resolver above maps to "10002".
        kai.enqueue(MessageWrapper.wrap(hello));
        assertTrue(waitFor(() -> im.isOnline("10002")));
        ImGamemateTextChatMessage text = new ImGamemateTextChatMessage();
        text.setContent("online?");
        // Addressed to the user the app is logged in as.
        text.setToUid(10001);
        text.setTargetType(4);
        kai.enqueue(MessageWrapper.wrap(text));

        BottomTab tabs = a.findViewById(R.id.bottomTab);
        View dot = tabs.getChildAt(1).findViewById(R.id.iv_red_dot);
        assertTrue(waitFor(() -> dot.getVisibility() == View.VISIBLE));
        // Opening the Messages tab clears the dot; back on home, it stays hidden as INVISIBLE
        // rather than GONE.
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick();
        assertEquals(View.INVISIBLE, dot.getVisibility());
        // Stops the extra client and closes its socket, since the IM server lives on for the rest
        // of the class.
        kai.stop();
        channel.close();
    }
}
