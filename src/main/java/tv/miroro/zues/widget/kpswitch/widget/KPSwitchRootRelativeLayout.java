/*
 * Keeps a translucent-status flag and ties fitsSystemWindows to its opposite.
 */
package tv.miroro.zues.widget.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of a screen with a keyboard panel. With a translucent status bar it does not
 * fit the system windows, so it lays out under the bar.
 */
public class KPSwitchRootRelativeLayout extends RelativeLayout {

    private boolean translucentStatus;

    public KPSwitchRootRelativeLayout(Context context) {
        super(context);
    }

    public KPSwitchRootRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KPSwitchRootRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsTranslucentStatus(boolean translucent) {
        translucentStatus = translucent;
        // With a translucent status bar the layout stops fitting system windows, so it gets no
        // inset for the bar; false restores fitting. The constructors never set the flag, so only
        // this setter applies it.
        setFitsSystemWindows(!translucent);
    }

    public boolean isTranslucentStatus() {
        return translucentStatus;
    }
}
