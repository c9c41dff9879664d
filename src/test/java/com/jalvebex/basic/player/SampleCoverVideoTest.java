/*
 * A Robolectric test that plays a SampleCoverVideo from a local file, opens window fullscreen,
 * leaves it through the back path, and releases everything. It checks the playing state carries
 * across each step and that release resets it.
 */
package com.jalvebex.basic.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Window;
import com.jalvebex.basic.player.video.SampleCoverVideo;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SampleCoverVideoTest {
  @Test public void fullscreenPlaysOnAndIsLeftOnBack() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    SampleCoverVideo video = new SampleCoverVideo(activity, Robolectric.buildAttributeSet().build());
    activity.setContentView(video);
    File clip = new File(activity.getCacheDir(), "v.mp4");
    // Writes a 40000-byte file of zeros so the path given to setUrl exists.
    try (FileOutputStream out = new FileOutputStream(clip)) { out.write(new byte[40000]); }
    video.setUrl(clip.getAbsolutePath(), "fid1");
    video.startPlayLogic();
    // Runs the main-thread work posted by startPlayLogic before the state is asserted.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(SampleCoverVideo.CURRENT_STATE_PLAYING, video.getCurrentState());

    // Fullscreen builds a separate player instance, and getCurrentPlayer is expected to report
    // that instance's playing state.
    GSYBaseVideoPlayer full = video.startWindowFullscreen();
    assertNotSame(video, full);
    assertTrue(full.isIfCurrentIsFullscreen());
    assertEquals(SampleCoverVideo.CURRENT_STATE_PLAYING, video.getCurrentPlayer().getCurrentState());

    // The first back returns true and removes the fullscreen view. The second returns false
    // because nothing is left to close.
    assertTrue(GSYVideoManager.backFromWindowFull(activity));
    assertNull(activity.findViewById(Window.ID_ANDROID_CONTENT).findViewById(GSYVideoManager.FULLSCREEN_ID));
    assertEquals(SampleCoverVideo.CURRENT_STATE_PLAYING, video.getCurrentState());
    assertFalse(GSYVideoManager.backFromWindowFull(activity));

    // Releasing all videos takes the inline player back to the normal state.
    GSYVideoManager.releaseAllVideos();
    assertEquals(SampleCoverVideo.CURRENT_STATE_NORMAL, video.getCurrentState());
  }
}
