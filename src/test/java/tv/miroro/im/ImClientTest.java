/*
 * Plain JUnit without Robolectric: one ImServer on a free loopback port serves the class, and
 * ClientConfig is set once before any test so ImClientExecutor connects as token 1001. The
 * listener flattens incoming messages into the received queue, which tests poll with a timeout.
 * The executor is static and is closed only in stopServer, so each test calls loginAppClient
 * itself and may start with the client still connected from an earlier test. await here only
 * sleeps between checks; no looper is involved.
 */
package tv.miroro.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvebex.stubs.im.ImServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import tv.miroro.im.client.ClientInfo;
import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.ImMessageSendCallback;
import tv.miroro.im.client.app.AppImMessageListener;
import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.connection.ImClient;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateTextChatMessage;
import tv.miroro.im.client.message.category.login.ImLoginMessage;

/**
 * The IM client against the IM server stand-in on loopback: the app's client (ImClientExecutor,
 * user 1001) and a second connection (user 1002).
 */
public class ImClientTest {
    /**
     * Shared by all tests; the port is taken at start.
     */
    private static ImServer server;
    /**
     * A blocking queue, so the test thread can poll with a timeout while the listener adds to it;
     * tests clear it before the message they expect.
     */
    private static final BlockingQueue<ImUserTextChatMessage> received = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ImServer.start(0);
        // The server's loopback address goes in through setClientId.
        ClientConfig.setClientId("127.0.0.1");
        ClientConfig.setPort(server.getPort());
        // Every login of the app client sends token 1001, the id the tests later look up on the
        // server.
        ClientConfig.setClientInfoFetcher(() -> {
            ClientInfo info = new ClientInfo();
            info.setToken("1001");
            return info;
        });
        ClientConfig.setMessageListener(new AppImMessageListener() {
            @Override
            public void onMessageReceived(Map<Integer, List<ImMessage>> messages) {
                // Messages come grouped in lists under integer keys; all groups are walked, and
                // only ImUserTextChatMessage is kept, so other kinds are ignored.
                for (List<ImMessage> list : messages.values()) {
                    for (ImMessage m : list) {
                        if (m instanceof ImUserTextChatMessage) {
                            received.add((ImUserTextChatMessage) m);
                        }
                    }
                }
            }

            @Override
            public void onSingleChatMessageReceived(List<ImMessage> imMessages) {
            }

            @Override
            public void onMicRoomMessageReceived(List<ImMessage> imMessages) {
            }
        });
    }

    @AfterClass
    public static void stopServer() {
        // Closed only here because the static executor stays up between tests.
        ImClientExecutor.close();
        server.stop();
    }

    private static void await(BooleanSupplier condition, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void loginAppClient() throws InterruptedException {
        // Also called after a close, as in messageSentWhileAwayArrivesAtNextLogin, where the test
        // expects it to connect and log in again.
        ImClientExecutor.init();
        // Both sides must agree: the server lists 1001 online and the executor reports connected.
        await(() -> server.isOnline("1001") && ImClientExecutor.isConnected(), 10);
    }

    private static ImClient secondClient() throws InterruptedException {
        // A separate connection that logs in by sending the login message itself with token 1002;
        // the caller closes it.
        ImClient client = new ImClient();
        ImLoginMessage login = new ImLoginMessage();
        login.setToken("1002");
        client.send(login);
        await(() -> server.isOnline("1002"), 10);
        return client;
    }

    private static ImGamemateTextChatMessage text(String content, long toUid) {
        ImGamemateTextChatMessage message = new ImGamemateTextChatMessage();
        message.setContent(content);
        message.setToUid(toUid);
        message.setTargetType(4);
        return message;
    }

    @Test
    public void logsInKeepsHeartbeatAndReconnectsAfterServerDrop() throws Exception {
        loginAppClient();
        // Logins counted before the drop, so the reconnect shows as exactly one more.
        int logins = server.loginCount("1001");

        // the survive guard pings every 30 s
        await(() -> server.heartbeatCount("1001") > 0, 40);

        // The server closes 1001's connection from its side, and the client must notice within 5
        // s.
        server.drop("1001");
        await(() -> !ImClientExecutor.isConnected(), 5);
        // the next guard run notices the closed connection, reconnects and logs in again
        await(() -> server.loginCount("1001") == logins + 1 && server.isOnline("1001"), 40);
        // The executor's own view after the reconnect must match the server's.
        assertTrue(ImClientExecutor.isConnected());
    }

    @Test
    public void textMessageReachesSecondClient() throws Exception {
        loginAppClient();
        ImClient second = secondClient();
        received.clear();
        // A one-element array lets the anonymous callback set a flag the method reads.
        final boolean[] sent = new boolean[1];
        ImClientExecutor.send(text("hello 1002", 1002), new ImMessageSendCallback() {
            @Override
            public void onSuccess(ImMessage message) {
                sent[0] = true;
            }

            @Override
            public void onError(ErrorResponse errorResponse, ImMessage message) {
            }
        });
        // Read right after send with no wait, so the test expects onSuccess to have run before
        // send returns.
        assertTrue(sent[0]);

        // poll gives null after 10 s, and getContent then fails the test with a
        // NullPointerException.
        ImUserTextChatMessage got = received.poll(10, TimeUnit.SECONDS);
        assertEquals("hello 1002", got.getContent());
        assertEquals(1002L, got.getToUid());
        // The message set only toUid; the sender 1001 on the received copy is filled in on the
        // way.
        assertEquals(1001L, got.getUser().getUid());
        second.close();
    }

    @Test
    public void messageSentWhileAwayArrivesAtNextLogin() throws Exception {
        loginAppClient();
        // Closing the app client takes 1001 offline before the second client sends.
        ImClientExecutor.close();
        await(() -> !server.isOnline("1001"), 5);

        ImClient second = secondClient();
        received.clear();
        second.send(text("while you were away", 1001));
        // the sender's connection gets its copy at once, 1001 nothing while away
        assertEquals("while you were away", received.poll(10, TimeUnit.SECONDS).getContent());
        // The pause gives any other delivery time to arrive before the queue must be empty.
        Thread.sleep(500);
        assertTrue(received.isEmpty());

        // Logging in again is what delivers the message held for 1001.
        loginAppClient();
        ImUserTextChatMessage got = received.poll(10, TimeUnit.SECONDS);
        assertEquals("while you were away", got.getContent());
        assertEquals(1002L, got.getUser().getUid());
        assertTrue(got.isNew());
        second.close();
    }
}
