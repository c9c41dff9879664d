/*
 * SwipeRefreshLayout that stops intercepting a gesture once it moves mostly sideways, so a
 * horizontally scrolling child gets the touch while vertical pulls still reach the refresh logic.
 * The down position and the dragging flag persist across the events of one gesture. Each down, up
 * or cancel resets them.
 */
package tv.miroro.zues.widget.adapterview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float downY, downX;

    private boolean isDragging;

    public VpSwipeRefreshLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The system's scaled minimum movement, in pixels, before a move counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                isDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    float curY = ev.getY();
                    float curX = ev.getX();
                    float xDiff = Math.abs(curX - downX);
                    float yDiff = Math.abs(curY - downY);
                    // Example with slop 16: moving 30 px sideways and 10 px down gives xDiff 30 >
                    // 16 and 30 > 10, so the gesture is marked horizontal. Moving 10 px sideways
                    // stays below the slop and falls through to the parent's handling.
                    if (xDiff > touchSlop && xDiff > yDiff) {
                        isDragging = true;
                        return false;
                    }
                } else {
                    // horizontal drag in progress: leave the event to the child
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

}
