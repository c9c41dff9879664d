/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which is not served: a video player is a renderer and a
 * device. Only the members the app calls; see GSYVideoManager for how playback is walked.
 */
package com.shuyu.gsyvideoplayer.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.render.glrender.GSYVideoGLViewBaseRender;
import com.shuyu.gsyvideoplayer.render.view.GSYVideoGLView;
import com.shuyu.gsyvideoplayer.render.view.IGSYRenderView;
import com.shuyu.gsyvideoplayer.render.view.listener.IGSYSurfaceListener;
import com.shuyu.gsyvideoplayer.utils.MeasureHelper;

/** Puts the view that video is drawn on into the player's container. */
public class GSYRenderView {
    protected IGSYRenderView mShowView;

    public void addView(Context context, ViewGroup textureViewContainer, int rotate,
                        final IGSYSurfaceListener gsySurfaceListener,
                        MeasureHelper.MeasureFormVideoParamsListener videoParamsListener,
                        GSYVideoGLView.ShaderInterface effect, float[] transform,
                        GSYVideoGLViewBaseRender customRender, int mode) {
        // Always a plain TextureView in this stub, ignoring the measure listener, shader effect,
        // transform, custom render and mode, whereas the library chooses a texture, surface or GL
        // view by its render type and passes these on.
        final TextureView view = new TextureView(context);
        view.setRotation(rotate);
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            private Surface surface;

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                gsySurfaceListener.onSurfaceAvailable(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                gsySurfaceListener.onSurfaceSizeChanged(surface, width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                return gsySurfaceListener.onSurfaceDestroyed(surface);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                gsySurfaceListener.onSurfaceUpdated(surface);
            }
        });
        textureViewContainer.removeAllViews();
        textureViewContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mShowView = new IGSYRenderView() {
            @Override
            public View getRenderView() {
                return view;
            }
        };
    }
}
