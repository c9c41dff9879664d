/*
 * Covers the IM pages outside a single chat, namely the conversation list, the settings page that
 * clears history, the blacklist and the system-message list. Each test builds its own PlayEnv,
 * signs in through login and use, and opens pages through page(), which starts
 * SingleFragmentActivity with a page number. Data is set up either by feeding ChatMessage objects
 * straight into the ImSessionManager singleton, or by calling the backend's HTTP API through
 * PlayEnv.call with a token from login. Each result is then checked on laid-out RecyclerViews and
 * against the server's replies.
 */
package tv.miroro.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.miroro.play.PlayEnv.await;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

import tv.miroro.athena.model.body.TextBody;
import tv.miroro.athena.model.message.ChatMessage;
import tv.miroro.athena.model.message.ChatUser;
import tv.miroro.play.ui.common.SingleFragmentActivity;
import tv.miroro.play.ui.im.ConversationListFragment;
import tv.miroro.play.ui.im.conversation.ImSessionManager;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/** The Messages tab, the IM settings (clear history), the blacklist and the system messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImPagesTest {
    /**
     * Created per test and stopped in tearDown, so backend state such as orders and ban lists
     * never carries from one test to the next.
     */
    private PlayEnv env;

    @Before
    public void setUp() throws Exception {
        env = new PlayEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /**
     * SingleFragmentActivity picks its fragment from the page extra; these tests use 1 for the IM
     * settings, 2 for the blacklist and 4 for the system messages.
     */
    private AppCompatActivity page(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class).putExtra("page", page);
        return Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, and the layout at 1000 by 2000 makes the list create
     * its visible children; the list is returned so calls can be chained.
     */
    private static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    @Test
    public void receivedMessageShowsInMessagesTabUntilHistoryIsCleared() throws Exception {
        // No IM connection is made here, because the messages are handed straight to
        // ImSessionManager below.
        String[] me = env.login("13900000066");
        env.use(me);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ConversationListFragment.newInstance()).commitNow();
        RecyclerView rv = host.findViewById(R.id.recyclerView);
        // The signed-in account starts with no conversations.
        assertEquals(0, rv.getAdapter().getItemCount());

        // The two messages share a conversation and their text but have distinct ids (7001 and
        // 7002), so both count as unread instead of one replacing the other.
        ChatMessage hi = new ChatMessage(1);
        hi.mMsgId = 7001;
        hi.mChatType = 1;
        hi.mMsgDirect = 2;
        hi.mConversation = "10002";
        hi.mFrom = new ChatUser("10002");
        hi.mFrom.mName = "Kai";
        hi.mTo = new ChatUser(me[0]);
        hi.mMessageBody = new TextBody("hi there");
        ChatMessage again = new ChatMessage(1);
        again.mMsgId = 7002;
        again.mChatType = 1;
        again.mMsgDirect = 2;
        again.mConversation = "10002";
        again.mFrom = hi.mFrom;
        again.mTo = hi.mTo;
        again.mMessageBody = new TextBody("hi there");
        HashMap<String, ArrayList<ChatMessage>> incoming = new HashMap<>();
        incoming.put("10002", new ArrayList<>(java.util.Arrays.asList(hi, again)));
        // Messages are grouped by conversation id, which here is the sender's uid, 10002.
        ImSessionManager.getInstance().onGroupedMessagesLoaded(incoming);

        // Two messages in one conversation still give one row.
        await(() -> rv.getAdapter().getItemCount() == 1);
        View row = laidOut(rv).getChildAt(0);
        assertEquals("Kai", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("hi there", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
        // The unread badge counts both messages, showing 2.
        assertEquals("2", ((TextView) row.findViewById(R.id.tvUnread)).getText().toString());
        // kept in the chat database too: a fresh load (another sign-in, then back) finds the chat
        ImSessionManager.getInstance().setUid("0");
        // After setUid the list comes back from the chat database, which still holds the one
        // conversation, and its priority equals the two unread messages.
        java.util.List<tv.miroro.athena.model.message.ChatSession> reloaded = ImSessionManager.getInstance().getConversationList();
        assertEquals(1, reloaded.size());
        assertEquals(2, reloaded.get(0).priority);
        // Both messages must also be stored in the message table for this user and peer.
        assertEquals(2, tv.miroro.play.ui.im.conversation.PlayDbManager.Companion.getInstance()
                .getMessageList(me[0], "10002", 15, null).size());

        AppCompatActivity settings = page(1);
        settings.findViewById(R.id.rlClearHistory).performClick();
        // Clearing history needs the confirm button of the dialog that the click opened.
        ShadowDialog.getLatestDialog().findViewById(tv.miroro.zues.R.id.confirm_button).performClick();
        // The conversation list shares ImSessionManager with the settings page, so it empties
        // without being reloaded.
        await(() -> rv.getAdapter().getItemCount() == 0);
        assertTrue(ImSessionManager.getInstance().getConversationList().isEmpty());
    }

    @Test
    public void blacklistRemovalAndSystemMessageOfANewOrder() throws Exception {
        String[] lily = env.login("13800000001");
        // The seller signs in as 13800000001; the buyer is a separate account that places the
        // order and is then banned.
        String[] buyer = env.login("13900000055");
        String api = env.server.getBaseUrl() + "api/gamemate/";
        // Creating an order as the buyer returns its id in data and gives the seller a New order
        // system message.
        String orderId = PlayEnv.call(api + "order/create.htm?gamemateId=20001&count=1&price=20&token=" + buyer[1]).get("data").getAsString();
        // The buyer is put on the seller's ban list through the API, so the blacklist page has one
        // entry when it opens.
        PlayEnv.call(api + "user/banlist/add.htm?banUid=" + buyer[0] + "&token=" + lily[1]);
        env.use(lily);

        AppCompatActivity messages = page(4);
        RecyclerView msgList = ((SwipRefreshRecyclerView) messages.findViewById(R.id.recyclerView)).getInnerRecyclerView();
        // The adapter is set only after the first load, so it is checked for null before its
        // count.
        await(() -> msgList.getAdapter() != null && msgList.getAdapter().getItemCount() >= 1);
        laidOut(msgList);
        // The loop keeps the last row whose content starts with New order; if none matches,
        // newOrder stays null and the detail click further down throws.
        View newOrder = null;
        for (int i = 0; i < msgList.getChildCount(); i++) {
            TextView content = msgList.getChildAt(i).findViewById(R.id.tvContent);
            if (content != null && content.getText().toString().startsWith("New order")) newOrder = msgList.getChildAt(i);
        }

        AppCompatActivity blacklist = page(2);
        RecyclerView banned = ((SwipRefreshRecyclerView) blacklist.findViewById(R.id.recyclerView)).getInnerRecyclerView();
        await(() -> banned.getAdapter() != null && banned.getAdapter().getItemCount() >= 1);
        laidOut(banned);
        View row = null;
        // The first row that has a name view is taken, so rows without one are skipped.
        for (int i = 0; i < banned.getChildCount() && row == null; i++) {
            if (banned.getChildAt(i).findViewById(R.id.tvName) != null) row = banned.getChildAt(i);
        }
        // The buyer has no nickname, so the list shows user followed by the uid.
        assertEquals("user" + buyer[0], ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        row.findViewById(R.id.tvRemove).performClick();
        // The removal is confirmed against the server, and any failed call counts as not yet.
        await(() -> {
            try {
                JsonArray items = PlayEnv.call(api + "user/banlist.htm?token=" + lily[1]).getAsJsonObject("data").getAsJsonArray("items");
                return items.size() == 0;
            } catch (Exception e) {
                return false;
            }
        });

        // two entries removed at once: each reply drops its own row, and both are gone
        for (String phone : new String[]{"13900000056", "13900000057"})
            PlayEnv.call(api + "user/banlist/add.htm?banUid=" + env.login(phone)[0] + "&token=" + lily[1]);
        // A new blacklist page loads both new entries from the server.
        SwipRefreshRecyclerView two = page(2).findViewById(R.id.recyclerView);
        await(() -> two.getAdapter().getItemCount() == 2);
        laidOut(two.getInnerRecyclerView());
        ArrayList<View> removes = new ArrayList<>();
        for (int i = 0; i < two.getInnerRecyclerView().getChildCount(); i++) {
            View remove = two.getInnerRecyclerView().getChildAt(i).findViewById(R.id.tvRemove);
            if (remove != null) removes.add(remove);
        }
        // Only one removal is sent at first; the loop below lets the server finish it before the
        // second tap.
        removes.get(0).performClick();
        // the first removal is done at the stand-in before the second is tapped, so its reply comes first
        for (int i = 0; i < 500 && PlayEnv.call(api + "user/banlist.htm?token=" + lily[1]).getAsJsonObject("data").getAsJsonArray("items").size() != 1; i++) Thread.sleep(10);
        removes.get(1).performClick();
        // Both the server list and the adapter must end empty, so each reply has removed its own
        // row and not the other.
        await(() -> {
            try {
                return PlayEnv.call(api + "user/banlist.htm?token=" + lily[1]).getAsJsonObject("data").getAsJsonArray("items").size() == 0
                        && two.getAdapter().getItemCount() == 0;
            } catch (Exception e) {
                return false;
            }
        });

        // the new order's system message: its detail opens the order by the app's own link, through SchemeActivity
        tv.miroro.basis.router.Router.getInstance().register(com.jalvebex.chudian.common.service.H5Service.class, new com.jalvebex.chudian.upload.PushHandler());
        newOrder.findViewById(R.id.tvDetail).performClick();
        // getNextStartedActivity removes the intent it returns, so the second call yielding null
        // proves exactly one activity was started.
        Intent link = org.robolectric.Shadows.shadowOf(messages).getNextStartedActivity();
        assertEquals("huanyu://order?orderId=" + orderId, link.getDataString());
        assertEquals(null, org.robolectric.Shadows.shadowOf(messages).getNextStartedActivity());
    }
}
