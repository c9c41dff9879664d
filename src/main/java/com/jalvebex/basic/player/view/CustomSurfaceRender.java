package com.jalvebex.basic.player.view;

import android.content.Context;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.render.view.GSYVideoGLView;
import com.shuyu.gsyvideoplayer.render.view.a.c;
import com.shuyu.gsyvideoplayer.utils.MeasureHelper;

/**
 * Render built on CustomTextureSurface.addSurfaceView.
 */
public class CustomSurfaceRender extends com.shuyu.gsyvideoplayer.render.a_2 {

    @Override
    public void a(
            Context context,
            ViewGroup textureViewContainer,
            int rotate,
            c renderListener,
            MeasureHelper.MeasureFormVideoParamsListener parentListener,
            GSYVideoGLView.a_2 shader,
            float[] effectMatrix,
            com.shuyu.gsyvideoplayer.render.b.a_2 gsyEffectFilter,
            int hideSys
    ) {
        // Shader, effect matrix, effect filter and hideSys are ignored here; only container,
        // rotation and listeners are passed on.
        a = CustomTextureSurface.addSurfaceView(
                context,
                textureViewContainer,
                rotate,
                renderListener,
                parentListener
        );
    }
}
