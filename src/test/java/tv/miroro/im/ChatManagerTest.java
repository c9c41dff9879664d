/*
 * Starts an ImServer on a free port, points the chudian.server property at it and drives
 * ChatManager through init, connect2 and release. Connection statuses arrive as IdName events on
 * RxBus, so the test registers itself as a subscriber, and await idles the main looper between
 * checks. tearDown undoes setup in reverse: unregister, release, clear the property, stop the
 * server.
 */
package tv.miroro.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalvebex.stubs.im.ImServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import tv.miroro.athena.model.payload.IdName;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.im.client.ClientInfo;
import tv.miroro.im.core.ChatConfig;
import tv.miroro.im.core.ChatInitCallback;
import tv.miroro.im.core.ChatManager;
import tv.miroro.zues.event.RxBus;

/**
 * The chat core as the app joins it: ChatManager.init takes the IM host and port from the hosts
 * setting; connect2 logs in and announces the connected status (IdName 1) on RxBus; release
 * closes the connection. (Messages on to the chat store: tv.miroro.play.ChatTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatManagerTest {
    private ImServer server;
    /**
     * A copy-on-write list, so await can read it while the bus appends to it.
     */
    private final List<IdName> statuses = new CopyOnWriteArrayList<>();

    /**
     * Called by RxBus with each IdName posted while this test is registered; every status is kept
     * in arrival order.
     */
    @Subscribe
    public void onStatus(IdName status) {
        statuses.add(status);
    }

    @After
    public void tearDown() {
        // The test also calls release itself; tearDown repeats it so a test that fails earlier
        // still closes the connection.
        RxBus.unregister(this);
        ChatManager.release();
        System.clearProperty("chudian.server");
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void sessionLogsInAnnouncesItAndReleaseClosesTheConnection() throws Exception {
        server = ImServer.start(0);
        // The last field is the IM port, taken from the server.
        System.setProperty("chudian.server", "127.0.0.1:9:" + server.getPort());
        // The Router is built on the Robolectric application before ChatManager.init runs.
        Router.init(new Router.Builder((Application) RuntimeEnvironment.getApplication()));
        RxBus.register(this);

        ChatManager.init(new ChatInitCallback());
        ChatManager.getInstance().connect2(new ChatConfig.Builder()
                .setFetcher(() -> {
                    ClientInfo info = new ClientInfo();
                    // The server sees the token 2001 as the user, matching the IMUserInfo id and
                    // the isOnline check.
                    info.setToken("2001");
                    return info;
                })
                .setUserInfo(new IMUserInfo("2001", "me", "", "", "male"))
                .build());

        // Waits for the latest status to be 1, since other statuses may come before it.
        await(() -> !statuses.isEmpty() && statuses.get(statuses.size() - 1).id == 1);
        assertEquals(1, ChatManager.getConnectStatus().id);
        assertTrue(server.isOnline("2001"));

        ChatManager.release();
        // release clears the status at once, while the server notices the closed connection later,
        // hence the wait.
        assertNull(ChatManager.getConnectStatus());
        await(() -> !server.isOnline("2001"));
    }
}
