/*
 * A TextureView for video output that hands its surface to a player listener and measures itself
 * to the video's aspect ratio. addSurfaceView builds one, wires both listeners and makes it the
 * container's only child. The view is its own SurfaceTextureListener: it wraps the SurfaceTexture
 * in one Surface and passes that Surface to surfaceListener for every later texture event.
 * onMeasure asks videoParamsListener for the current video size on each layout pass.
 */
package com.jalvebex.basic.player.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.render.view.IGSYRenderView;
import com.shuyu.gsyvideoplayer.render.view.listener.IGSYSurfaceListener;
import com.shuyu.gsyvideoplayer.utils.MeasureHelper;

/**
 * TextureView the video is drawn on, sized to the video's aspect ratio within its container.
 */
public class CustomTextureSurface extends TextureView implements IGSYRenderView, TextureView.SurfaceTextureListener {

    private IGSYSurfaceListener surfaceListener;
    private MeasureHelper.MeasureFormVideoParamsListener videoParamsListener;
    private Surface surface;

    public CustomTextureSurface(Context context) {
        super(context);
    }

    /**
     * Replaces the container's views with a new surface, rotated by rotate degrees, whose events go to
     * surfaceListener.
     */
    public static IGSYRenderView addSurfaceView(Context context, ViewGroup textureViewContainer, int rotate,
                                                IGSYSurfaceListener surfaceListener,
                                                MeasureHelper.MeasureFormVideoParamsListener videoParamsListener) {
        // Clearing first leaves the new view as the container's only child.
        if (textureViewContainer.getChildCount() > 0) {
            textureViewContainer.removeAllViews();
        }
        CustomTextureSurface view = new CustomTextureSurface(context);
        view.surfaceListener = surfaceListener;
        view.videoParamsListener = videoParamsListener;
        view.setRotation(rotate);
        // The view listens to itself, and every callback below relies on surfaceListener, which
        // was set just before. The size, destroy and update callbacks pass on the Surface created
        // in onSurfaceTextureAvailable.
        view.setSurfaceTextureListener(view);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER);
        textureViewContainer.addView(view, params);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int videoWidth = videoParamsListener != null ? videoParamsListener.getCurrentVideoWidth() : 0;
        int videoHeight = videoParamsListener != null ? videoParamsListener.getCurrentVideoHeight() : 0;
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // Compares the aspect ratios by cross-multiplying instead of dividing. For a 1080x1920
            // box and a 1920x1080 video, 1920*1920 exceeds 1080*1080, so the video is the wider of
            // the two: the height becomes 1080*1080/1920 = 607 and the width stays 1080. When any
            // size is zero or no listener is set, the full spec size is kept.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public View getRenderView() {
        return this;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // One Surface is created per available texture, and the later callbacks hand on this same
        // object.
        surface = new Surface(surfaceTexture);
        surfaceListener.onSurfaceAvailable(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        surfaceListener.onSurfaceSizeChanged(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return surfaceListener.onSurfaceDestroyed(surface);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        surfaceListener.onSurfaceUpdated(surface);
    }
}
