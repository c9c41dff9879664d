/*
 * Replaces the stock texture view of the GSY normal player with a CustomSurfaceRender. The three
 * constructors only forward to the parent, so the whole change lives in the addTextureView
 * override.
 */
package com.jalvebex.basic.player.video;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvebex.basic.player.view.CustomSurfaceRender;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;

/**
 * 使用自定义render的播放器
 */

public class CustomRenderVideoPlayer extends NormalGSYVideoPlayer {


    public CustomRenderVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public CustomRenderVideoPlayer(Context context) {
        super(context);
    }

    public CustomRenderVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 使用自定义render
     */
    @Override
    protected void addTextureView() {
        // Builds the custom render and attaches it to mTextureViewContainer, passing this player
        // for both listener slots and handing over the current rotation, effect filter, GL matrix,
        // renderer and mode, so the replacement keeps the player's render settings.
        mTextureView = new CustomSurfaceRender();
        mTextureView.addView(getContext(), mTextureViewContainer, mRotate, this, this, mEffectFilter, mMatrixGL,
                mRenderer, mMode);
    }
}
