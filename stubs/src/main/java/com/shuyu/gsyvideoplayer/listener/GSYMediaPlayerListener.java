// Stand-in for GSYVideoPlayer's GSYMediaPlayerListener (com.shuyu:gsyVideoPlayer is not served):
// the callbacks GSYVideoManager gives the player that is playing now.
package com.shuyu.gsyvideoplayer.listener;

/**
 * The library's listener also declares prepare, error, buffering and seek callbacks.
 */
public interface GSYMediaPlayerListener {
    /** Playback ended or was released; the player goes back to its idle state. */
    void onCompletion();

    /** The player's full-screen window was closed. */
    void onBackFullscreen();
}
