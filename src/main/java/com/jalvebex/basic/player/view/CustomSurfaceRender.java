/*
 * Overrides the GSY render view's view creation so the player surface comes from
 * CustomTextureSurface.addSurfaceView, which receives the context, container, rotation and both
 * listeners.
 */
package com.jalvebex.basic.player.view;

import android.content.Context;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.render.view.GSYVideoGLView;
import com.shuyu.gsyvideoplayer.render.view.listener.IGSYSurfaceListener;
import com.shuyu.gsyvideoplayer.utils.MeasureHelper;

public class CustomSurfaceRender extends com.shuyu.gsyvideoplayer.render.GSYRenderView {

    @Override
    public void addView(
            Context context,
            ViewGroup textureViewContainer,
            int rotate,
            IGSYSurfaceListener renderListener,
            MeasureHelper.MeasureFormVideoParamsListener parentListener,
            GSYVideoGLView.ShaderInterface shader,
            float[] effectMatrix,
            com.shuyu.gsyvideoplayer.render.glrender.GSYVideoGLViewBaseRender gsyEffectFilter,
            int hideSys
    ) {
        // The shader, effect matrix, effect filter and hideSys arguments are not passed on, so no
        // GL effect reaches this surface; mShowView simply holds whatever the helper returns.
        mShowView = CustomTextureSurface.addSurfaceView(
                context,
                textureViewContainer,
                rotate,
                renderListener,
                parentListener
        );
    }
}
