/*
 * Wraps a PlayerBase delegate, an IjkPlayer as created here, and passes commands down and events
 * up. It registers itself as the delegate's callback, tracks prepared, stopped and duration from
 * those events, and forwards each event to its own callback. Display, surface, codec flag and
 * volume go to the delegate when there is one, and the first three are also kept locally so
 * openDelegate can apply them to a new delegate. The record* hooks run with play, pause, open,
 * prepare and buffering, and stop releases the recorder.
 */
package tv.miroro.ares.player;

import android.net.Uri;
import android.view.Surface;

import tv.miroro.internal.core.log.Logger;

public class KasPlayer extends PlayerBase implements PlayerCallback {
    private final String logTag = "kasPlayer";

    private PlayerBase delegate = null;

    public KasPlayer() {
        super();
    }

    @Override
    public void setDisplay(Object displayTarget) {
        if (delegate != null) {
            delegate.setDisplay(displayTarget);
        }
        super.setDisplay(displayTarget);
    }

    @Override
    public void setSurface(Surface surface) {
        if (delegate != null) {
            delegate.setSurface(surface);
        }
        super.setSurface(surface);
    }

    @Override
    public void openPlayer() {
        // A missing source is reported as error 500 instead of being silently ignored, unlike in
        // IjkPlayer.
        if (uri == null) {
            Logger.getInstance().error(logTag, "uri is null when doing open!");
            if (callback != null) {
                callback.onErrorAppeared(500);
            }
        } else {
            // createDelegate releases any earlier delegate first, so each open starts a fresh
            // engine.
            delegate = createDelegate(uri);
            openDelegate();
            recordCompletion();
        }
    }

    /**
     * The callback is registered before the delegate's openPlayer so its prepare and error events
     * reach this object. setDataSource resets the delegate's state and turns leading-slash paths
     * into file URIs. Both display and surface may be passed; IjkPlayer then attaches only the
     * display.
     */
    private void openDelegate() {
        videoWidth = 0;
        videoHeight = 0;
        duration = 0;
        prepared = false;
        if (delegate != null) {
            delegate.setPlayerCallback(this);
            delegate.setDataSource(uri);
            if (displayTarget != null) {
                delegate.setDisplay(displayTarget);
            }
            if (surface != null) {
                delegate.setSurface(surface);
            }
            delegate.openPlayer();
        } else {
            Logger.getInstance().error(logTag, "play is null when openplayer!");
            if (callback != null) {
                callback.onErrorAppeared(500);
            }
        }
    }

    @Override
    public void play() {
        Logger.getInstance().info(logTag, "play, m_isPrepared = " + prepared);
        // The callback and the recorder are told playback started even when nothing is prepared
        // and the delegate was not called.
        if (delegate != null && prepared) {
            delegate.play();
            stopped = false;
            paused = false;
        }
        if (callback != null) {
            callback.onPlayerStart();
        }
        recordPlayStart();
    }

    @Override
    public void pause() {
        Logger.getInstance().info(logTag, "pause");
        if (delegate != null && prepared) {
            delegate.pause();
            paused = true;
        }
        if (callback != null) {
            callback.onPlayerPause();
        }
        recordPause();
    }

    @Override
    public void stop() {
        Logger.getInstance().info(logTag, "stop");
        // The recorder is dropped first, so later record* calls do nothing until another recorder
        // is set. prepared turns false, so play needs a new open.
        releaseRecorder();
        if (callback != null) {
            callback.onPlayerStop();
        }
        if (delegate != null) {
            delegate.stop();
            stopped = true;
            paused = false;
            prepared = false;
        }
    }

    @Override
    protected void releasePlayer() {
        if (delegate != null) {
            PlayerBase releasePlayer = delegate;
            delegate = null;
            if (releasePlayer.isPlaying()) {
                releasePlayer.stop();
            }
            releasePlayer.release();
        }
    }

    @Override
    public boolean isPlaying() {
        return delegate != null && prepared ? delegate.isPlaying() : false;
    }

    @Override
    public void seekTo(int ms) {
        Logger.getInstance().info(logTag, "seekTo");
        // Seeks at or past the delegate's duration are stored instead of sent. Example: duration
        // 60000 and seekTo(90000) stores 90000; onPreparedPlayback then calls seekTo(90000), which
        // stores it again, and then clears it, so the seek is dropped.
        if (delegate != null && prepared && ms < delegate.duration) {
            delegate.seekTo(ms);
        } else {
            seekPosition = ms;
        }
    }

    @Override
    public int getCurrentPosition() {
        return delegate != null && prepared ? delegate.getCurrentPosition() : 0;
    }

    /**
     * Always yields a new IjkPlayer carrying the current codec flag; releasing the old delegate
     * also clears its callback.
     */
    private PlayerBase createDelegate(Uri uri) {
        if (delegate != null) {
            releasePlayer();
        }

        PlayerBase playerBase = new IjkPlayer();
        if (playerBase != null) {
            playerBase.setUseMediaCodec(useMediaCodec);
        }

        return playerBase;
    }

    /**
     * video属性更改
     */
    @Override
    public void onSetVideoViewLayout() {
        if (callback != null) {
            callback.onSetVideoViewLayout();
        }
    }

    /**
     * @param p_bufferPercent 缓冲百分比（0-100）
     */
    @Override
    public void onBufferingback(int p_bufferPercent) {
        if (callback != null) {
            callback.onBufferingback(p_bufferPercent);
        }
    }

    /**
     * 播放结束
     */
    @Override
    public void onCompletePlayback() {
        // Only stopped is updated; prepared stays true.
        stopped = true;
        if (callback != null) {
            callback.onCompletePlayback();
        }
    }

    /**
     * 播放器准备好，准备好的状态下，可以执行播放操作
     */
    @Override
    public void onPreparedPlayback() {
        Logger.getInstance().debug(logTag, "kasPlayer.onPreparedPlayback: 1111");
        // prepared is set before the replayed seek so it can go to the delegate, limited by the
        // range check in seekTo.
        prepared = true;
        stopped = false;
        if (delegate != null) {
            // The delegate reports 0 for live sources, so any deferred seek on a live source is
            // stored and then dropped below.
            duration = delegate.getDuration();
        }
        if (seekPosition > 0) {
            seekTo(seekPosition);
            seekPosition = 0;
        }
        if (callback != null) {
            callback.onPreparedPlayback();
        }
        recordPrepared();
        recordPlayStart();
    }

    /**
     * 播放器进入首祯渲染状态
     */
    @Override
    public void onVideoRenderingStart() {
        if (callback != null) {
            callback.onVideoRenderingStart();
        }
    }


    /**
     * 播放错误
     *
     * @param paramInt int类型，错误信息字段
     */
    @Override
    public void onErrorAppeared(int paramInt) {
        if (callback != null) {
            callback.onErrorAppeared(paramInt);
        }
    }

    /**
     * 播放器开始缓冲
     */
    @Override
    public void onBufferingStart() {
        if (callback != null) {
            callback.onBufferingStart();
        }
        recordBufferingStart();
    }

    /**
     * 播放器缓冲结束
     */
    @Override
    public void onBufferingEnd() {
        if (callback != null) {
            callback.onBufferingEnd();
        }
        recordBufferingEnd();
    }

    /**
     * 播放器开始播放
     */
    @Override
    public void onPlayerStart() {
        if (callback != null) {
            callback.onPlayerStart();
        }
    }

    /**
     * 播放器暂停
     */
    @Override
    public void onPlayerPause() {
        if (callback != null) {
            callback.onPlayerPause();
        }
    }

    /**
     * 播放器停止
     */
    @Override
    public void onPlayerStop() {
        if (callback != null) {
            callback.onPlayerStop();
        }
    }

    @Override
    public int getVideoWidth() {
        return delegate != null ? delegate.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return delegate != null ? delegate.getVideoHeight() : 0;
    }

    @Override
    public int getDuration() {
        return delegate != null && prepared && !live ? delegate.getDuration() : 0;
    }

    @Override
    public int getBufferPercent() {
        // Without a delegate the base default of -1 is returned.
        return delegate != null ? delegate.getBufferPercent() : super.getBufferPercent();
    }

    @Override
    public void setUseMediaCodec(boolean useMediaCodec) {
        // The flag is kept so that a delegate created by a later open gets it too.
        this.useMediaCodec = useMediaCodec;
        if (delegate != null) {
            delegate.setUseMediaCodec(useMediaCodec);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (delegate != null) {
            delegate.setVolume(leftVolume, rightVolume);
        }
    }
}
