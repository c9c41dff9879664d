/*
 * Plays audio files through KasPlayer under Robolectric and records the callbacks it fires. open()
 * installs a callback that appends a short name for each event of interest to events, sets the
 * file as data source, opens the player and idles the main looper, so preparation or an error has
 * been reported before it returns. Each test then compares the whole event list as one string.
 */
package tv.miroro.ares.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KasPlayerTest {
  /**
   * Filled in call order by the callback; JUnit makes a new instance per test, so each test starts
   * with an empty list.
   */
  private final List<String> events = new ArrayList<>();

  private KasPlayer open(String path) {
    KasPlayer player = new KasPlayer();
    player.setPlayerCallback(new PlayerCallback() {
      @Override public void onPlayerStart() { events.add("start"); }
      @Override public void onPlayerPause() { events.add("pause"); }
      @Override public void onPlayerStop() { events.add("stop"); }
      @Override public void onVideoRenderingStart() { }
      @Override public void onBufferingStart() { }
      @Override public void onBufferingEnd() { }
      @Override public void onCompletePlayback() { events.add("complete"); }
      @Override public void onBufferingback(int percent) { }
      @Override public void onPreparedPlayback() { events.add("prepared"); }
      @Override public void onErrorAppeared(int code) { events.add("error " + code); }
      @Override public void onSetVideoViewLayout() { }
    });
    player.setDataSource(Uri.parse(path));
    player.openPlayer();
    // Idling runs what openPlayer posted, so prepared or the error is in events when open returns.
    shadowOf(Looper.getMainLooper()).idle();
    return player;
  }

  @Test public void aClipPlaysThroughItsDelegateToTheEnd() throws Exception {
    File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.amr");
    // The file holds 4000 zero bytes; the duration asserted below is the one the player reports
    // for it.
    try (FileOutputStream out = new FileOutputStream(clip)) { out.write(new byte[4000]); }
    KasPlayer player = open(clip.getAbsolutePath());
    player.play();
    assertTrue(player.isPlaying());
    assertEquals(2000, player.getDuration());
    // Advancing the clock by the full 2000 ms lets playback reach the end and report complete.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    assertEquals("[prepared, start, complete]", events.toString());
  }

  @Test public void aMissingClipIsReportedAsError500() {
    // The file is never written, so opening it fails.
    KasPlayer player = open(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.amr").getAbsolutePath());
    assertFalse(player.isPlaying());
    // Only the error is recorded; no prepared or start follows it.
    assertEquals("[error 500]", events.toString());
  }
}
