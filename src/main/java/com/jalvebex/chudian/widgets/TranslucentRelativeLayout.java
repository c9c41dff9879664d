/*
 * Keeps the top padding that it adds for the status bar separate from the layout's own top
 * padding.
 */
package com.jalvebex.chudian.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import tv.miroro.zues.utils.systemBar.StatusBarUtils;

/**
 * A RelativeLayout that, when the window draws under a translucent status bar, moves its content
 * below the bar by the bar's height.
 */
public class TranslucentRelativeLayout extends RelativeLayout {
    /**
     * The part of the top padding this class added. Subtracting it first makes repeated calls
     * replace the bar padding rather than stack it.
     */
    private int statusPadding = 0;

    public TranslucentRelativeLayout(Context context) {
        super(context);
    }

    public TranslucentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsTranslucentStatus(boolean translucent) {
        int padding = translucent ? StatusBarUtils.getStatusBarHeight(getContext()) : 0;
        // Example: starting top padding 10 and bar height 24, true gives 10 - 0 + 24 = 34. A
        // second true gives 34 - 24 + 24 = 34. false gives 34 - 24 + 0 = 10.
        setPadding(getPaddingLeft(), getPaddingTop() - statusPadding + padding, getPaddingRight(), getPaddingBottom());
        statusPadding = padding;
    }
}
