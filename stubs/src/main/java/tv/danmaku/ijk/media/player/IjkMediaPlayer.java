/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player), which is not served and has a native
 * decoder: a player is a device. It walks the player states over the given source on the main looper: prepareAsync
 * checks the source (a missing local file is an I/O error), reports prepared with a duration, start plays until the
 * duration has passed and then completes; pause, seek, stop, reset and release act on that clock. The duration of a
 * local file is its length at a nominal 16 kbit/s; a remote source has no known duration and plays until stopped.
 */
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final long BYTES_PER_SECOND = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };
    private String source;
    private boolean prepared;
    private boolean playing;
    private long duration;
    private long position;
    private long startedAt;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnVideoRenderingListener onVideoRenderingListener;

    /**
     * Does nothing here, where the library's method is a native call.
     */
    public static void native_profileEnd() {
    }

    /**
     * Every option is ignored, whereas the real player hands it to its native player.
     */
    public void setOption(int category, String name, long value) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("no data source");
        }
        source = path;
    }

    @Override
    public void prepareAsync() {
        if (source == null) {
            throw new IllegalStateException("no data source");
        }
        final String path = source;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!path.equals(source)) {
                    return;
                }
                File file = localFile(path);
                if (file != null && !file.isFile()) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                    }
                    return;
                }
                // The stub derives the duration from the file size: a 20000-byte file gives 20000
                // * 1000 / 2000 = 10000 ms, where the real player reads it from the media.
                duration = file != null ? file.length() * 1000 / BYTES_PER_SECOND : 0;
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, 100);
                }
            }
        });
    }

    private static File localFile(String path) {
        if (path.startsWith("/")) {
            return new File(path);
        }
        Uri uri = Uri.parse(path);
        return "file".equals(uri.getScheme()) ? new File(uri.getPath()) : null;
    }

    @Override
    public void start() {
        if (!prepared) {
            throw new IllegalStateException("not prepared");
        }
        if (playing) {
            return;
        }
        if (duration > 0 && position >= duration) {
            position = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis() - position;
        if (duration > 0) {
            handler.postDelayed(completion, duration - position);
        }
        if (onVideoRenderingListener != null) {
            onVideoRenderingListener.onVideoRenderingStart();
        }
    }

    @Override
    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public void reset() {
        stop();
        handler.removeCallbacksAndMessages(null);
        source = null;
        duration = 0;
        position = 0;
    }

    @Override
    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onVideoRenderingListener = null;
    }

    @Override
    public void seekTo(long msec) {
        boolean wasPlaying = playing;
        pause();
        position = duration > 0 ? Math.min(Math.max(0, msec), duration) : Math.max(0, msec);
        if (wasPlaying) {
            start();
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        long now = SystemClock.uptimeMillis() - startedAt;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getVideoWidth() {
        // Always 0 here because nothing is decoded, whereas the real player reports the decoded
        // video's size.
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    /**
     * The volume is ignored, since this stub produces no sound.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    /**
     * The holder is ignored, so nothing is rendered, whereas the real player draws frames onto it.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    /**
     * The surface is ignored too, whereas the real player renders video onto it.
     */
    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnVideoRenderingListener(OnVideoRenderingListener listener) {
        onVideoRenderingListener = listener;
    }
}
