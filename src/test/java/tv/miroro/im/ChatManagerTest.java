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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import tv.miroro.athena.model.message.ChatMessage;
import tv.miroro.athena.model.message.ChatUser;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.basis.router.Router;
import tv.miroro.im.client.ClientInfo;
import tv.miroro.im.client.connection.ImClient;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateTextChatMessage;
import tv.miroro.im.client.message.category.login.ImLoginMessage;
import tv.miroro.im.core.ChatConfig;
import tv.miroro.im.core.ChatInitCallback;
import tv.miroro.im.core.ChatManager;
import tv.miroro.im.core.bridge.listener.ImUpdateListener;

/**
 * The chat core as the app joins it: ChatManager.init takes the IM host and port from the hosts
 * setting, connect2 logs the user in and hands gamemate messages to the chat store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatManagerTest {
    private ImServer server;

    @After
    public void tearDown() {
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
    public void connectedSessionLogsInAndHandsGamemateMessagesToTheStore() throws Exception {
        server = ImServer.start(0);
        System.setProperty("chudian.server", "127.0.0.1:9:" + server.getPort());
        Router.init(new Router.Builder((Application) RuntimeEnvironment.getApplication()));

        List<ImMessage> stored = new CopyOnWriteArrayList<>();
        ChatManager.init(new ChatInitCallback());
        ChatManager.getInstance().connect2(new ChatConfig.Builder()
                .setFetcher(() -> {
                    ClientInfo info = new ClientInfo();
                    info.setToken("2001");
                    return info;
                })
                .setUserInfo(new IMUserInfo("2001", "me", "", "", "male"))
                .setChatStore(new ImUpdateListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onMessagesLoaded(List<ImMessage> newMessages) {
                        stored.addAll(newMessages);
                    }

                    @Override
                    public void onGroupedMessagesLoaded(Map<String, ArrayList<ChatMessage>> mergedMessages) {
                    }

                    @Override
                    public void onUserUpdated(ChatUser newConver) {
                    }

                    @Override
                    public void onRoomUpdated(ChatMessage newConver) {
                    }

                    @Override
                    public void onFinish() {
                    }
                })
                .build());

        await(() -> ChatManager.getConnectStatus() != null && ChatManager.getConnectStatus().id == 1);
        assertTrue(server.isOnline("2001"));

        ImClient peer = new ImClient();
        ImLoginMessage login = new ImLoginMessage();
        login.setToken("2002");
        peer.send(login);
        await(() -> server.isOnline("2002"));
        ImGamemateTextChatMessage text = new ImGamemateTextChatMessage();
        text.setContent("ready to play?");
        text.setToUid(2001);
        text.setTargetType(4);
        peer.send(text);

        await(() -> !stored.isEmpty());
        ImUserTextChatMessage got = (ImUserTextChatMessage) stored.get(0);
        assertEquals("ready to play?", got.getContent());
        assertEquals(2002L, got.getUser().getUid());
        peer.close();

        ChatManager.release();
        assertNull(ChatManager.getConnectStatus());
        await(() -> !server.isOnline("2001"));
    }
}
