/*
 * Drives the app's voice and video players along real user paths. upload writes a zero-filled
 * file, sends it through the routed Uploader and returns its URL; the voice test plays that URL
 * back, and timelineVideo publishes it as a video moment. Time moves by hand: idleFor advances the
 * main looper's clock, so player delays, autoplay waits and countdown ticks happen only as the
 * test idles. The video tests share settle, which flings a list and waits out the autoplay delay.
 * Each of them checks that leaving a card or tab releases GSYVideoManager's player.
 */
package com.jalvebex.chudian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalvebex.basic.player.video.SampleCoverVideo;
import com.jalvebex.chudian.R;
import com.jalvebex.chudian.bootstrap.GameMateApi;
import com.jalvebex.chudian.bootstrap.Navigator;
import com.jalvebex.chudian.common.service.Uploader;
import com.jalvebex.chudian.ui.category.GameTabActivity;
import com.jalvebex.chudian.ui.home.HomeFragment;
import com.jalvebex.chudian.ui.user.UserspaceActivity;
import com.jalvebex.chudian.widgets.userspace.VoiceView;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import tv.miroro.basis.http.callback.HttpCallback;
import tv.miroro.basis.router.Router;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/**
 * The players as a user reaches them: a voice clip from the API stand-in (FileDownloader, then
 * KasPlayer over the ijk stand-in), the home timeline's and the feeds' video autoplay, fullscreen and back.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest extends UiTest {

    /** Uploads `size` bytes through the app's uploader to the stand-in's OSS; returns their URL. */
    private static String upload(Activity a, String name, int size) throws Exception {
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writing `size` zero bytes makes a file of exactly that length, which the voice test
            // later compares against the downloaded copy.
            out.write(new byte[size]);
        }
        AtomicReference<String> url = new AtomicReference<>();
        Router.getInstance().get(Uploader.class).upload("3", f, new Uploader.Callback() {
            @Override public void onStart() { }
            @Override public void onProgress(int percent) { }
            @Override public void onSuccess(Uploader.UploadResult result) { url.set(result.getUrl()); }
            // A failure still sets the reference, with its code and message as text, so the wait
            // below ends and the next assertion prints why.
            @Override public void onFailure(String code, String message, Throwable t) { url.set("failure " + code + " " + message + " " + t); }
        }, null);
        assertTrue(waitFor(() -> url.get() != null));
        // The URL doubles as the assertion message, so a failure text shows up in the test report.
        assertTrue(url.get(), url.get().startsWith("http://127.0.0.1:"));
        return url.get();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void voiceClipDownloadsPlaysAndItsCountdownEnds() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        login(a, "13800000001");
        // 6000 bytes over 3 seconds is 2000 bytes a second, matching the 3-second length passed to
        // setUpView below.
        String url = upload(a, "clip.m4a", 6000); // 3 s at the ijk stand-in's nominal rate
        // Robolectric runs no services: the downloader's service binder is handed over as the system would
        shadowOf(a.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(a, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent()));
        VoiceView voice = new VoiceView(a);
        a.setContentView(voice);
        // setUpView takes the length in seconds, which the label shows as 3" before anything
        // plays.
        voice.setUpView(url, 3);
        TextView length = voice.findViewById(R.id.tvVoiceLength);
        assertEquals("3\"", length.getText().toString());

        // the clip's clock is the main looper's, the countdown's is real time: both advance together
        java.util.List<String> shown = new java.util.ArrayList<>();
        // a download of the clip begun and cancelled first (as the apply form's delete cancels it) leaves nothing that blocks this one
        tv.miroro.play.api.VoiceManager.getInstance().download(a, url, null);
        tv.miroro.play.api.VoiceManager.getInstance().cancelDownload(url);
        tap(voice);
        // Each pass sleeps 10 ms of real time and idles 10 ms of looper time, so both clocks move
        // in step. The 15-second bound stops the loop if the label never returns to its start.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idleFor(10);
            String text = length.getText().toString();
            // Only changes of the label are recorded, so each second's text appears once however
            // many passes it lasts.
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text)) shown.add(text);
            // Seeing 3" again after at least one other value means the countdown ended and the
            // view reset.
            if (shown.size() > 1 && text.equals("3\"")) break;
        }
        // counted down to 0, then the clip completed and the view shows it stopped again
        assertEquals("[3\", 2\", 1\", 0\", 3\"]", shown.toString());
        // The downloaded file at the app's voice path must hold all 6000 uploaded bytes.
        assertTrue(new File(tv.miroro.im.core.util.ImUtils.getVoiceFilePath(a, url)).length() == 6000);
    }

    /** Publishes a video post through the app's own call and opens it in the home timeline tab. */
    private static SampleCoverVideo timelineVideo(MainActivity a) throws Exception {
        login(a, "13800000001");
        String url = upload(a, "clip.mp4", 40000);
        AtomicReference<String> posted = new AtomicReference<>();
        // Type 2 and the JSON media list describe one 640x360 video at the uploaded URL. The
        // callback stores the body or a failure text, so the wait ends either way.
        GameMateApi.INSTANCE.addTimeline("my clip", 2, "[{\"type\":2,\"fid\":\"" + url + "\",\"width\":640,\"height\":360}]",
                null, null, null, new HttpCallback() {
                    @Override public void onSuccess(String body, JSONObject json) { posted.set(body); }
                    @Override public void onFailure(int code, String message, String extra) { posted.set("failure " + message); }
                });
        assertTrue(waitFor(() -> posted.get() != null));
        HomeFragment home = a.getHomeFragment();
        tap(findText(home.getView(), "Moments"));
        // the pager's page scroll moves as frames are drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
        // Twenty frames with 50 ms of idling between them give the pager one second of drawn
        // animation to settle on the Moments page.
        for (int i = 0; i < 20; i++) {
            a.getWindow().getDecorView().draw(canvas);
            idleFor(50);
        }
        View page = home.getTimelineFragment().getView();
        // the tab loaded before the post was made: its empty page reloads on a tap
        if (findText(page, "my clip") == null) tap(findText(page, "Nothing here yet"));
        assertTrue(waitFor(() -> findText(page, "my clip") != null));
        View card = findText(page, "my clip");
        while (!(card.getParent() instanceof RecyclerView)) card = (View) card.getParent();
        return card.findViewById(R.id.dyVideo);
    }

    @Test
    public void timelineVideoStartsWhenItsCardSettlesAndStopsOnTabSwitch() throws Exception {
        MainActivity a = startMain();
        SampleCoverVideo video = timelineVideo(a);
        assertEquals(SampleCoverVideo.CURRENT_STATE_NORMAL, video.getCurrentState());
        RecyclerView list = (RecyclerView) video.getParent().getParent().getParent();
        // A one-pixel scroll brings the list to rest again, and coming to rest is what starts the
        // autoplay timer.
        list.smoothScrollBy(0, 1);
        while (list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) idleFor(10);
        // 300 ms after the list rests, the player is still idle. 200 ms more passes the 400 ms
        // delay, so it must be playing by the next check.
        idleFor(300);
        assertEquals(SampleCoverVideo.CURRENT_STATE_NORMAL, video.getCurrentState()); // the helper waits 400 ms
        idleFor(200);
        assertEquals(SampleCoverVideo.CURRENT_STATE_PLAYING, video.getCurrentState());

        tap(findText(a.getHomeFragment().getView(), "Recommend"));
        // Switching tabs stops the video at once and releases the shared player.
        assertEquals(SampleCoverVideo.CURRENT_STATE_NORMAL, video.getCurrentState());
        assertNull(GSYVideoManager.instance().getPlayer());
    }

    /** Flings the list by dy; the feed's autoplay looks once it comes to rest and starts a player 400 ms later. */
    private static void settle(RecyclerView list, int dy) {
        list.smoothScrollBy(0, dy);
        while (list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) idleFor(10);
        idleFor(500);
    }

    /** Scrolls the feed down: its video card plays only once its player is fully in view, opens Kai's space from its picture, and stops scrolled away. */
    private static void videoCardPlaysInView(Activity a, View page) {
        RecyclerView list = ((SwipRefreshRecyclerView) page.findViewById(R.id.rv)).getInnerRecyclerView();
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 2));
        Rect seen = new Rect();
        SampleCoverVideo video = null;
        // The list is settled 150 px at a time, for up to ten steps, until the player's visible
        // rect spans its full height. On every step before that, a player only partly in view must
        // still be idle.
        for (int i = 0; i < 10 && !(video != null && video.getLocalVisibleRect(seen) && seen.height() == video.getHeight()); i++) {
            assertTrue(video == null || video.getCurrentState() == SampleCoverVideo.CURRENT_STATE_NORMAL);
            settle(list, 150);
            // Looking the player up through the list returns one in its laid-out cards, or null
            // while none is on screen.
            video = list.findViewById(R.id.videoView);
        }
        assertEquals(SampleCoverVideo.CURRENT_STATE_PLAYING, video.getCurrentState());
        View picture = video.findViewById(R.id.emptyView); // the player's topmost layer, over its picture
        assertEquals(View.VISIBLE, picture.getVisibility());
        tap(picture);
        Intent space = shadowOf(a).getNextStartedActivity();
        assertEquals(UserspaceActivity.class.getName(), space.getComponent().getClassName());
        assertEquals("10002", space.getStringExtra("uid"));
        // A 2000 px fling carries the card out of view, which must stop its player and clear
        // GSYVideoManager's.
        settle(list, 2000);
        assertEquals(SampleCoverVideo.CURRENT_STATE_NORMAL, video.getCurrentState());
        assertNull(GSYVideoManager.instance().getPlayer());
    }

    /**
     * The fixed 360x640 dp screen keeps the card heights and 150 px steps that
     * videoCardPlaysInView depends on the same from run to run.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void feedVideoCardPlaysFullyInViewInTheRecommendFeedAndItsGameTab() {
        MainActivity a = startMain();
        videoCardPlaysInView(a, a.getHomeFragment().getRecommendFragment().getView());
        // The same check runs in a game tab opened through Navigator, whose feed must also bring a
        // video card into view.
        Navigator.INSTANCE.openGameTab(a, "3", "League of Legends");
        GameTabActivity tab = next(a, GameTabActivity.class);
        videoCardPlaysInView(tab, tab.getWindow().getDecorView());
    }

    @Test
    public void backKeyLeavesFullscreenAndMainActivityStays() throws Exception {
        MainActivity a = startMain();
        SampleCoverVideo video = timelineVideo(a);
        // Playback is started directly instead of through autoplay, then given 100 ms before going
        // fullscreen.
        video.startPlayLogic();
        idleFor(100);
        video.startWindowFullscreen();
        // The fullscreen player is added under FULLSCREEN_ID inside the activity's content view,
        // so finding it there marks fullscreen.
        View content = a.findViewById(Window.ID_ANDROID_CONTENT);
        assertNotNull(content.findViewById(GSYVideoManager.FULLSCREEN_ID));

        // Both down and up are dispatched, as a real back press sends them. The press must be used
        // up by leaving fullscreen, so the activity is not finished.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(100);
        assertNull(content.findViewById(GSYVideoManager.FULLSCREEN_ID));
        assertFalse(a.isFinishing());
        // Leaving fullscreen keeps playback going on the card's player.
        assertEquals(SampleCoverVideo.CURRENT_STATE_PLAYING, video.getCurrentState());
    }
}
