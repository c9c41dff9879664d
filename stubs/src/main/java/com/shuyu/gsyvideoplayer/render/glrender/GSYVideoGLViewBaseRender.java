/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which is not served: a video player is a renderer and a
 * device. Only the members the app calls; see GSYVideoManager for how playback is walked.
 */
package com.shuyu.gsyvideoplayer.render.glrender;

/**
 * Empty in this stub, whereas the library's class is a GL renderer with drawing callbacks.
 */
public abstract class GSYVideoGLViewBaseRender {
}
