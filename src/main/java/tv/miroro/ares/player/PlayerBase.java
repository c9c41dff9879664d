/*
 * Holds shared state for players: the source URI, cached size and duration, the prepared, stopped
 * and paused flags, a deferred seek position, the callback, the display target or surface, and an
 * optional PlayRecorder. Subclasses do the playing. setDataSource resets the playback state before
 * a new openPlayer, and release clears the callback, display and recorder before calling
 * releasePlayer to free the engine. The record* methods pass to the recorder only when one is set.
 */
package tv.miroro.ares.player;

import android.net.Uri;
import android.view.Surface;

import java.io.File;

import tv.miroro.internal.core.log.Logger;

public abstract class PlayerBase {

    private final String logTag = "Player_Base";

    protected Uri uri = null;
    protected int videoWidth = 0;
    protected int videoHeight = 0;
    protected boolean prepared = false;
    protected boolean stopped = true;
    protected boolean paused = false;
    /**
     * Seek target kept until preparation; 0 means none.
     */
    protected int seekPosition = 0;

    protected int duration = 0;
    protected boolean live = false;
    protected PlayerCallback callback = null;
    protected Object displayTarget = null;
    protected Surface surface = null;
    protected PlayRecorder recorder = null;
    protected boolean useMediaCodec = false;//是否使用硬解

    public PlayerBase() {
    }

    public abstract void openPlayer();

    public void setDataSource(Uri uri) {
        // The state is reset even for a null uri, which leaves uri null, so a later openPlayer
        // gives up.
        resetState();

        if (uri == null) {
            return;
        }

        // A plain absolute path such as /videos/a.mp4 becomes a file URI; other strings are kept
        // as they are.
        if (uri.toString().startsWith("/")) {
            this.uri = Uri.fromFile(new File(uri.toString()));
        } else {
            this.uri = uri;
        }
    }

    public void setUseMediaCodec(boolean useMediaCodec) {
        this.useMediaCodec = useMediaCodec;
    }

    /**
     * Leaves the callback, display, surface, recorder and codec flag alone, so those survive a
     * change of source.
     */
    private void resetState() {
        Logger.getInstance().info(logTag, "reset");
        uri = null;
        videoWidth = 0;
        videoHeight = 0;
        prepared = false;
        stopped = true;
        paused = false;
        seekPosition = 0;
        duration = 0;
        live = false;
    }

    /**
     * The callback is cleared before releasePlayer, so the engine is freed with no callback set;
     * uri is kept.
     */
    public void release() {
        Logger.getInstance().info(logTag, "release");
        callback = null;
        prepared = false;
        stopped = true;
        paused = false;
        displayTarget = null;
        surface = null;
        recorder = null;
        releasePlayer();
    }

    protected abstract void releasePlayer();

    public void setPlayerCallback(PlayerCallback callback) {
        Logger.getInstance().verbose(logTag, "setOnActivityCallBack");
        this.callback = callback;
    }

    public void setDisplay(Object target) {
        displayTarget = target;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public abstract void seekTo(int ms);

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    public abstract boolean isPlaying();

    public abstract int getCurrentPosition();

    public int getDuration() {
        return duration;
    }

    public int getBufferPercent() {
        // -1 means the buffer level is unknown.
        return -1;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public void recordPlayStart() {
        if (recorder != null) {
            recorder.onPlayStart();
        }
    }

    public void recordPause() {
        if (recorder != null) {
            recorder.onPause();
        }
    }

    public void recordCompletion() {
        if (recorder != null) {
            recorder.onCompletion();
        }
    }

    public void recordPrepared() {
        if (recorder != null) {
            recorder.onPrepared();
        }
    }

    public void recordBufferingStart() {
        if (recorder != null) {
            recorder.onBufferingStart();
        }
    }

    public void recordBufferingEnd() {
        if (recorder != null) {
            recorder.onBufferingEnd();
        }
    }

    public abstract void setVolume(float leftVolume, float rightVolume);
}
