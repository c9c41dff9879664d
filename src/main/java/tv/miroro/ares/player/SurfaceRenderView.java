/*
 * Only the Context constructor exists, so it is built in code; XML inflation needs a constructor
 * that takes an AttributeSet.
 */
package tv.miroro.ares.player;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The surface a player draws video on.
 */
public class SurfaceRenderView extends SurfaceView {

    public SurfaceRenderView(Context context) {
        super(context);
    }
}
