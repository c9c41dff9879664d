/*
 * Plays a URI through an IjkMediaPlayer, turning PlayerBase commands into calls on it and its
 * listener events into PlayerCallback calls. openPlayer creates the engine if needed, resets and
 * configures it, attaches the display or surface, sets the source and starts asynchronous
 * preparation. onPrepared then marks the player prepared, reads the duration and applies any seek
 * asked for earlier. Until prepared is true, play and pause do nothing and the position and
 * playing queries return defaults. Setup failures and engine errors all go through onError, which
 * stops playback and reports 500 or 504.
 */
package tv.miroro.ares.player;

import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import tv.miroro.internal.core.log.Logger;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayer extends PlayerBase implements IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer
        .OnPreparedListener, IMediaPlayer.OnVideoRenderingListener, IMediaPlayer.OnVideoSizeChangedListener {

    private final String logTag = "Player_Ijk";

    /**
     * Created by the first openPlayer and reused by later ones; releasePlayer sets it to null, so
     * the next openPlayer builds a new engine.
     */
    private IMediaPlayer player = null;


    public IjkPlayer() {
    }

    @Override
    public void openPlayer() {
        // The size is cleared before the null-uri check, so values cached from an earlier source
        // are gone even when nothing opens.
        videoWidth = 0;
        videoHeight = 0;

        if (uri == null) {
            return;
        }
        // From here until onPrepared, play and pause are ignored and seekTo only stores its
        // target.
        prepared = false;
        try {
            // Listeners are registered only when the engine is created; a reused engine keeps
            // them.
            if (player == null) {
                player = new IjkMediaPlayer();
                if (player == null) {
                    onError(player, 0, 0);
                    return;
                }
                player.setOnPreparedListener(this);
                player.setOnVideoSizeChangedListener(this);
                player.setOnCompletionListener(this);
                player.setOnErrorListener(this);
                player.setOnBufferingUpdateListener(this);
                player.setOnInfoListener(this);
                player.setOnVideoRenderingListener(this);

            }
            if (player != null) {
                // reset returns a reused engine to idle so the options and data source can be set
                // again. mediacodec follows the flag from setUseMediaCodec, so that flag must be
                // set before openPlayer. With start-on-prepared at 0, preparation does not start
                // playback, and play is needed after onPreparedPlayback.
                player.reset();

                ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format",
                        842225234L);

                ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);

                ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", useMediaCodec ?
                        1 : 0);

                ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

                ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);

                // 2.  最小的缓存帧数packet-buffering接口
                ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 20);
                // 3. 设置第一次播放的策略毫秒数 (超过此时间开始播放)
                ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "first-high-water-mark-ms",
                        100);
                // 4. 最大的分析视频时间
                ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1000);
                // 5. 设置最大探测大小
                ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "probsize", 200 * 1024);

                // Only one target is attached, and a display holder wins over a surface.
                if (displayTarget != null) {
                    setDisplay(displayTarget);
                } else if (surface != null) {
                    setSurface(surface);
                }

                // onError(player, 0, 0) has what 0, which falls to the default case, so a failed
                // source is reported as error 500 after stopping.
                if (!applyDataSource(player, uri)) {
                    Logger.getInstance().error(logTag, "toSetDataSource 2 error:" + uri.toString());
                    onError(player, 0, 0);
                } else {
                    player.setScreenOnWhilePlaying(true);
                    // prepareAsync returns at once; onPrepared arrives later through the listener.
                    player.prepareAsync();
                }
            }
        } catch (Exception ex) {
            Logger.getInstance().error(logTag, "Unable to open content: " + uri.toString() + ex.toString());
            onError(player, 0, 0);
        } catch (UnsatisfiedLinkError e) {
            Logger.getInstance().error(logTag, "UnsatisfiedLinkError: " + uri.toString() + e.toString());
            onError(player, 0, 0);
        }
    }

    @Override
    public void play() {
        Logger.getInstance().info(logTag, "play");
        // If start throws IllegalStateException, the stopped and paused flags stay as they were.
        if (player != null && prepared) {
            try {
                player.start();
            } catch (IllegalStateException e) {
                Logger.getInstance().error(logTag, "MediaPlayer start Failed!");
                return;
            }
            stopped = false;
            paused = false;
        }
    }

    @Override
    public void pause() {
        Logger.getInstance().info(logTag, "pause");
        if (player != null && prepared) {
            player.pause();
            paused = true;
        }
    }

    @Override
    public void stop() {
        Logger.getInstance().info(logTag, "stop");
        // Unlike play and pause, stop does not wait for prepared.
        if (player != null) {
            player.stop();
            stopped = true;
            paused = false;
        }
    }


    @Override
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setSurface(surface);
        }
        // The base copy lets openPlayer attach the surface to an engine created later.
        super.setSurface(surface);
    }


    @Override
    public void setDisplay(Object displayTarget) {
        if (player != null) {
            try {
                // Any target that is not a SurfaceHolder throws ClassCastException, which is
                // caught, yet the target is still stored in the base.
                player.setDisplay((SurfaceHolder) displayTarget);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.setDisplay(displayTarget);
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 before preparation; the engine's long position is cut to int.
        return player != null && prepared ? (int) player.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercent() {
        // The base always returns -1, so the buffering check in onInfo always passes.
        return super.getBufferPercent();
    }

    /**
     * Passes the URI as a string and turns any exception into false, so openPlayer has a single
     * failure path.
     */
    private boolean applyDataSource(IMediaPlayer inPlayer, Uri uri) {
        boolean ret;
        Logger.getInstance().debug(logTag, "******SetDataSource:" + uri.toString());
        try {
            inPlayer.setDataSource(uri.toString());
            ret = true;
        } catch (Exception e) {
            Logger.getInstance().error(logTag, "toSetDataSource error:" + e.toString());
            ret = false;
        }
        return ret;
    }

    @Override
    public void seekTo(int ms) {
        Logger.getInstance().info(logTag, "seekTo");
        if (player != null && prepared) {
            player.seekTo(ms);
        } else {
            // A seek requested before preparation is kept and replayed by onPrepared.
            seekPosition = ms;
        }
    }

    @Override
    protected void releasePlayer() {
        if (player != null) {
            // The field is cleared before stop and release, so other methods see no engine while
            // it is torn down.
            IMediaPlayer releasePlayer = player;
            player = null;
            if (releasePlayer.isPlaying()) {
                releasePlayer.stop();
            }
            releasePlayer.release();
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && prepared ? player.isPlaying() : false;
    }

    @Override
    public int getVideoWidth() {
        // Falls back to the engine when onVideoSizeChanged has not set a width; a 0 from the
        // engine leaves it to be asked again on the next call.
        if (videoWidth == 0 && player != null) {
            videoWidth = player.getVideoWidth();
        }
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        if (videoHeight == 0 && player != null) {
            videoHeight = player.getVideoHeight();
        }
        return videoHeight;
    }

    @Override
    public int getDuration() {
        // Live sources report 0, as does any player that is not prepared.
        return player != null && prepared && !live ? duration : 0;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
        if (callback != null) {
            callback.onBufferingback(i);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        Logger.getInstance().debug(logTag, "onCompletion");
        // The deferred seek is cleared so a stale target is not replayed on the next preparation.
        seekPosition = 0;
        if (callback != null) {
            callback.onCompletePlayback();
        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Stops first, then maps the code: 1, 100 and unknown codes give 500; 200 and -1010 give
        // 504. For example, what 0 from openPlayer reaches the default case and reports 500.
        // Returning true marks the error as handled.
        stop();
        switch (what) {
            case 1:
                Logger.getInstance().error(logTag, "Unknown error, extra is " + extra);
                if (callback != null) {
                    callback.onErrorAppeared(500);
                }
                break;
            case 100:
                Logger.getInstance().error(logTag, "Media Server died, extra is " + extra);
                if (callback != null) {
                    callback.onErrorAppeared(500);
                }
                break;
            case 200:
                Logger.getInstance().error(logTag, "File not valid for progressive playback, extra is " + extra);
                if (callback != null) {
                    callback.onErrorAppeared(504);
                }
                break;
            case -1010:
                if (callback != null) {
                    callback.onErrorAppeared(504);
                }
                Logger.getInstance().error(logTag, "Codec unsupport, extra is " + extra);
                break;

            default:
                Logger.getInstance().error(logTag, "error what is " + what + "  code is " + extra);
                if (callback != null) {
                    callback.onErrorAppeared(500);
                }
        }
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Only 701 and 702 reach the callback; all other codes are just logged at different
        // levels.
        switch (what) {
            case 1:
                Logger.getInstance().warn(logTag, "Unknown info, extra is " + extra);
                break;
            case 700:
                Logger.getInstance().warn(logTag, "It's too complex for the decoder, extra is " + extra);
                break;
            case 701:
                Logger.getInstance().info(logTag, "Buffering start");
                // Since getBufferPercent returns -1 here, buffering start is always forwarded.
                if (callback != null && getBufferPercent() < 100) {
                    callback.onBufferingStart();
                }
                break;
            case 702:
                Logger.getInstance().info(logTag, "Buffering end, start play");
                if (callback != null) {
                    callback.onBufferingEnd();
                }
                break;
            case 800:
                Logger.getInstance().error(logTag, "Bad interleaving of media file, audio/video are not well-formed, extra is " +
                        extra);
                break;
            case 801:
                Logger.getInstance().error(logTag, "The stream cannot be seeked, extra is " + extra);
                break;
            case 802:
                Logger.getInstance().warn(logTag, "A new set of metadata is available, extra is " + extra);
                break;
            default:
                Logger.getInstance().info(logTag, "Unknown info code: " + what + ", extra is " + extra);
                break;
        }
        return true;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        Logger.getInstance().debug(logTag, "onPrepared ,isPrepared:" + prepared);
        prepared = true;
        stopped = false;
        // The engine's long duration is cut to int.
        duration = (int) iMediaPlayer.getDuration();
        // prepared is already true, so seekTo goes straight to the engine instead of storing the
        // target again.
        if (seekPosition > 0) {
            seekTo(seekPosition);
            seekPosition = 0;
        }
        if (callback != null) {
            callback.onPreparedPlayback();
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
        // The pushed size replaces the value cached by the lazy getters.
        videoWidth = width;
        videoHeight = height;
        if (callback != null) {
            callback.onSetVideoViewLayout();
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (player != null) {
            player.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public boolean onVideoRenderingStart() {
        if (callback != null) {
            callback.onVideoRenderingStart();
        }
        return true;
    }
}
