/*
 * Runs the chat screens against a local IM server and API server. A second raw socket client logs
 * in as uid 10002 and sends framed messages to the signed-in user. The tests then check the
 * conversation list, the chat screen's message list, sending text, emojis and a picture, playing a
 * voice, and cancelling the camera. Each test relies on setUp having started both servers and
 * pointed the IM token lookup at them. PlayEnv.await pumps the main looper, where server replies
 * and IM deliveries land. The helpers lay views out at a fixed 1000 by 2000 so RecyclerView rows
 * exist before they are read.
 */
package tv.miroro.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.miroro.play.PlayEnv.await;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvebex.stubs.im.ImServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import com.jalvebex.chudian.common.service.Uploader;
import com.jalvebex.chudian.upload.OssUploader;

import tv.miroro.athena.model.body.ImageBody;
import tv.miroro.basis.router.Router;
import tv.miroro.im.client.connection.io.ImClientWriteHandler;
import tv.miroro.im.client.crypto.MessageWrapper;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateAudioChatMessage;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateTextChatMessage;
import tv.miroro.im.client.message.category.login.ImLoginMessage;
import tv.miroro.im.core.ChatManager;
import tv.miroro.im.core.widget.message.EmojiMessageRow;
import tv.miroro.play.ui.im.ConversationListFragment;
import tv.miroro.play.ui.im.PlayConversationActivity;
import tv.miroro.play.ui.im.conversation.ImSessionManager;

/**
 * A chat message from another user over the IM stand-in: in the Messages tab, unread until its chat screen is opened;
 * the user's reply, emojis and picture show in the chat from the server's copy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatTest {
    /**
     * Built fresh for each test and stopped in tearDown, so no server or chat session outlives a
     * test.
     */
    private PlayEnv env;
    private ImServer im;

    @Before
    public void setUp() throws Exception {
        // The constructor starts the API server and registers the router services; startIm needs
        // both, so it must follow.
        env = new PlayEnv();
        env.startIm();
        // Read only after startIm, because env.im is null until then.
        im = env.im;
        // the IM stand-in knows the app's token, and Kai's raw client by his uid
        im.setTokenResolver(t -> "10002".equals(t) ? t : env.server.getStore().uidOfToken(t));
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void messageFromKaiIsListedUnreadUntilTheChatOpens() throws Exception {
        // login returns {uid, token}; use clears any earlier conversations for that uid before
        // connect brings the chat client online, so the counts asserted below start from zero.
        String[] me = env.login("13900000033");
        env.use(me);
        env.connect(me);

        // commitNow attaches the fragment synchronously, so the recyclerView lookup on the next
        // line finds its view.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ConversationListFragment.newInstance()).commitNow();
        RecyclerView rv = host.findViewById(R.id.recyclerView);

        // Kai's client only sends: what the server sends him must not reach this process's chat core
        java.nio.channels.SocketChannel channel = java.nio.channels.SocketChannel.open(new java.net.InetSocketAddress("127.0.0.1", im.getPort()));
        // Blocks until the server reports uid 10002 online, so the messages enqueued next go out
        // from a logged-in peer.
        ImClientWriteHandler kai = logInKai(channel);
        // Addressed to me[0], so the server routes it to the app's chat client.
        kai.enqueue(line("ready to play?", me[0]));

        await(() -> rv.getAdapter().getItemCount() == 1);
        // Lays out the list so child 0 exists as a bound row before its text and unread mark are
        // read.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        View row = rv.getChildAt(0);
        assertEquals("ready to play?", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
        // A visible tvUnread is the unread mark that opening the chat must clear.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvUnread).getVisibility());

        // opening the chat shows the message and reads it
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), PlayConversationActivity.class)
                .putExtra("talkTo", "10002").putExtra("nickName", "Kai");
        // setup drives the activity through create, start and resume, so its message list is
        // already bound when read.
        org.robolectric.android.controller.ActivityController<PlayConversationActivity> chatScreen = Robolectric.buildActivity(PlayConversationActivity.class, intent).setup();
        PlayConversationActivity screen = chatScreen.get();
        assertEquals("Kai", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView messages = screen.findViewById(R.id.rvMessageList);
        // The message already received from the peer is shown on opening, without a new delivery.
        await(() -> messages.getAdapter().getItemCount() == 1);
        // The list is measured and laid out inside the loop because the unread mark only changes
        // after the adapter refreshes on the main looper.
        await(() -> {
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 2000);
            return rv.getChildAt(0).findViewById(R.id.tvUnread).getVisibility() == View.GONE;
        });
        assertTrue(ImSessionManager.getInstance().getConversationList().get(0).priority == 0);
        messages.measure(0, 0);
        messages.layout(0, 0, 1000, 2000);
        // The time label must be non-digits, a space, then two-digit hours and minutes, e.g. a day
        // word followed by " 14:05".
        assertTrue(((TextView) messages.getChildAt(0).findViewById(R.id.tv_time)).getText().toString().matches("\\D+ \\d\\d:\\d\\d"));
        // Kai's next line follows at once (its row hides its time)
        kai.enqueue(line("I'm on", me[0]));
        // The second line adds a row without any further interaction with the screen.
        await(() -> messages.getAdapter().getItemCount() == 2);
        // The peer's writer is stopped and its socket closed; the wait for the server to see 10002
        // offline keeps that peer out of the rest of the test.
        kai.stop();
        channel.close();
        await(() -> !im.isOnline("10002"));

        // a reply written there goes out (the input is emptied once it is handed to the IM client)
        android.widget.EditText input = screen.findViewById(R.id.et_text_input);
        input.setText("yes, now");
        screen.findViewById(R.id.tv_btn_send).performClick();
        // The input is already empty right after the click, before any server round trip.
        assertEquals(0, input.getText().length());
        // The third row appears once the message comes back through the main looper.
        await(() -> messages.getAdapter().getItemCount() == 3);

        // the emoji button opens the panel: a tapped face goes into the text and out with it, a tapped big emoji goes out at once
        View emojiButton = screen.findViewById(R.id.iv_btn_emoji);
        assertTrue(emojiButton.isShown());
        emojiButton.performClick();
        // Lays out the whole window so the emoji menu has a size and isShown can report true.
        layout(screen.getWindow().getDecorView());
        assertTrue(screen.findViewById(R.id.emojiMenu).isShown());
        // Page 0 of the pager holds the faces grid and page 1 the big emojis.
        FragmentStatePagerAdapter kinds = (FragmentStatePagerAdapter) ((ViewPager) screen.findViewById(R.id.emoji_viewPager)).getAdapter();
        GridView faces = kinds.getItem(0).getView().findViewById(R.id.emoji_gridView);
        // A tapped face is inserted into the input; the send click then sends it as text, which
        // becomes row index 3.
        faces.performItemClick(faces.getChildAt(0), 0, 0);
        screen.findViewById(R.id.tv_btn_send).performClick();
        await(() -> messages.getAdapter().getItemCount() == 4);
        // The emoji button is clicked again before picking from the big-emoji page.
        emojiButton.performClick();
        GridView big = kinds.getItem(1).getView().findViewById(R.id.emoji_gridView);
        // A big emoji goes out on the tap alone, with no send click, making row index 4.
        big.performItemClick(big.getChildAt(0), 0, 0);
        await(() -> messages.getAdapter().getItemCount() == 5);
        CharSequence face = ((TextView) row(messages, 3).findViewById(R.id.msg_content)).getText();
        // The face survives the round trip as exactly one ImageSpan in the row's text.
        assertEquals(1, ((Spanned) face).getSpans(0, face.length(), ImageSpan.class).length);
        assertTrue(row(messages, 4) instanceof EmojiMessageRow);

        // a gallery picture: uploaded with the user's token (its progress shown on its row, no callback off the main thread), sent, completed by the server's copy
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        // The upload path looks up Uploader through the router, so it must be registered before
        // sendImages.
        Router.getInstance().register(Uploader.class, new OssUploader());
        java.io.File picture = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        // Writes a 40 by 30 black JPEG into the cache directory for the gallery bean to point at.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
        MediaBean bean = new MediaBean();
        bean.setOriginalPath(picture.getPath());
        ChatManager.getInstance().sendImages("10002", java.util.Collections.singletonList(bean), 2);
        await(() -> messages.getAdapter().getItemCount() == 6);
        View pictureRow = row(messages, 5);
        System.gc(); // the row keeps its status listener through a collection
        // The sixth message body in the stored conversation is polled until its mState reaches 2.
        ImageBody sent = (ImageBody) ImSessionManager.getInstance().getConversation("10002").getMessages().get(5).mMessageBody;
        await(() -> sent.mState == 2);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertTrue(thrown.toString(), thrown.isEmpty());
        // The progress label reads digits followed by a percent sign, e.g. "37%".
        assertTrue(((TextView) pictureRow.findViewById(R.id.tv_progress)).getText().toString().matches("\\d+%"));
        // after the list's refreshes the first row still shows its time
        assertEquals(View.VISIBLE, row(messages, 0).findViewById(R.id.tv_time).getVisibility());
        // Ends the chat activity through pause, stop and destroy.
        chatScreen.pause().stop().destroy();
    }

    @Test
    public void aVoiceShowsWhilePlayingAndACancelledPhotoIsTold() throws Exception {
        String[] me = env.login("13900000034");
        env.use(me);
        env.connect(me);
        java.nio.channels.SocketChannel channel = java.nio.channels.SocketChannel.open(new java.net.InetSocketAddress("127.0.0.1", im.getPort()));
        ImClientWriteHandler kai = logInKai(channel);
        // The voice URL is served from the API server's base URL.
        String url = env.server.getBaseUrl() + "voice/hello.amr";
        ImGamemateAudioChatMessage voice = new ImGamemateAudioChatMessage();
        voice.setUrl(url);
        voice.setDuration(3);
        voice.setToUid(Long.parseLong(me[0]));
        voice.setTargetType(4);
        // A 3-second voice message addressed to the signed-in user, wrapped like the text lines.
        kai.enqueue(MessageWrapper.wrap(voice));
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), PlayConversationActivity.class)
                .putExtra("talkTo", "10002").putExtra("nickName", "Kai");
        PlayConversationActivity screen = Robolectric.buildActivity(PlayConversationActivity.class, intent).setup().get();
        RecyclerView messages = screen.findViewById(R.id.rvMessageList);
        await(() -> messages.getAdapter().getItemCount() == 1);
        kai.stop();
        channel.close();

        // a tapped voice shows as playing once the player starts
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        row(messages, 0).findViewById(R.id.msg_content).performClick();
        // The voice icon's alpha reaching 1 is the sign that playback has started.
        await(() -> row(messages, 0).findViewById(R.id.iv_voice).getAlpha() == 1f);

        // the camera closed without a photo: the chat says no photo was had
        PlayEnv.fakeCamera();
        screen.findViewById(R.id.iv_btn_extended).performClick();
        // Lays out the window so the extended menu's items exist and can be found by their text.
        layout(screen.getWindow().getDecorView());
        java.util.ArrayList<View> items = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(items, screen.getString(R.string.im_menu_item_take_picture), View.FIND_VIEWS_WITH_TEXT);
        View item = items.get(0);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        android.content.Intent shot = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Answers the camera request with RESULT_CANCELED and no data intent.
        shadowOf(screen).receiveResult(shot, Activity.RESULT_CANCELED, null);
        assertEquals(screen.getString(tv.miroro.athena.R.string.im_get_photo_failure), ShadowToast.getTextOfLatestToast());
    }

    /** Kai's raw client on the channel, logged in and online. */
    private ImClientWriteHandler logInKai(java.nio.channels.SocketChannel channel) throws InterruptedException {
        // The token "10002" passes through the resolver set in setUp unchanged, so this client is
        // uid 10002.
        ImClientWriteHandler kai = new ImClientWriteHandler(channel);
        ImLoginMessage login = new ImLoginMessage();
        login.setToken("10002");
        kai.enqueue(MessageWrapper.wrap(login));
        // Waits at most as long as await allows, failing the test if the login never lands.
        await(() -> im.isOnline("10002"));
        return kai;
    }

    /** A chat line to that user, framed for Kai's raw client. */
    private static String line(String content, String toUid) {
        ImGamemateTextChatMessage text = new ImGamemateTextChatMessage();
        text.setContent(content);
        text.setToUid(Long.parseLong(toUid));
        text.setTargetType(4);
        // Wraps the message into the framed string that the write handler's enqueue takes.
        return MessageWrapper.wrap(text);
    }

    private static void layout(View view) {
        // Exact specs force a 1000 by 2000 size whatever the view's own layout parameters say.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 2000);
    }

    /** The list's row at the position, after a layout. */
    private static View row(RecyclerView list, int position) {
        layout(list);
        // The position must fall within rows that fit in 2000 pixels; otherwise no holder is laid
        // out for it.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
