// Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu:gsyVideoPlayer is not served): the one
// media manager that knows the player playing now (its listener) and the full-screen window, with
// releaseAllVideos() and backFromWindowFull(Context) as the library has them.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class GSYVideoManager {
    /** The id a player gives the view it adds to the activity's content for full screen. */
    public static final int FULLSCREEN_ID = 0x00f5c001;

    private static GSYVideoManager videoManager;

    private GSYMediaPlayerListener listener;

    private IjkMediaPlayer player;

    private boolean needMute;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    public GSYMediaPlayerListener listener() {
        return listener;
    }

    public void setListener(GSYMediaPlayerListener listener) {
        this.listener = listener;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        if (player != null) {
            player.setVolume(needMute ? 0f : 1f, needMute ? 0f : 1f);
        }
    }

    /**
     * Opens a new media player on the url (the ijkplayer the library plays through), dropping the one before.
     * Its prepared, completion and error events go to the listeners given.
     */
    public IjkMediaPlayer prepare(String url, IMediaPlayer.OnPreparedListener prepared,
                                  IMediaPlayer.OnCompletionListener completion, IMediaPlayer.OnErrorListener error) {
        // The library's prepare takes no event listeners and reports through the current
        // GSYMediaPlayerListener from a handler thread, while this stub hangs the callbacks
        // straight on a new IjkMediaPlayer and starts it from the calling thread.
        releaseMediaPlayer();
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(prepared);
        player.setOnCompletionListener(completion);
        player.setOnErrorListener(error);
        setNeedMute(needMute);
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            error.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_IO);
        }
        return player;
    }

    public IjkMediaPlayer getPlayer() {
        return player;
    }

    public void releaseMediaPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Stops whatever is playing: the current player is told it completed and is forgotten. */
    public static void releaseAllVideos() {
        GSYMediaPlayerListener current = instance().listener;
        instance().listener = null;
        instance().releaseMediaPlayer();
        if (current != null) {
            current.onCompletion();
        }
    }

    /**
     * Closes the full-screen window of the activity behind the context, if one is showing.
     * Returns true when it closed one (the back key is then used up).
     */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = scanForActivity(context);
        if (activity == null) {
            return false;
        }
        ViewGroup content = activity.findViewById(Window.ID_ANDROID_CONTENT);
        View full = content == null ? null : content.findViewById(FULLSCREEN_ID);
        if (full == null) {
            return false;
        }
        ((ViewGroup) full.getParent()).removeView(full);
        GSYMediaPlayerListener current = instance().listener;
        if (current != null) {
            current.onBackFullscreen();
        }
        return true;
    }

    private static Activity scanForActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }
}
