/*
 * A ViewPager with one switch, noFocus, that makes it ignore all touch, so only code can change
 * the page. The intercept path also turns an IllegalArgumentException from the base class into
 * "not intercepted".
 */
package tv.miroro.zues.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that can be kept from taking touches: with setNoFocus(true) swipes are left to the
 * children and the pages change only through setCurrentItem.
 */
public class KasViewPager extends ViewPager {

    /**
     * Defaults to false, so the pager behaves like a plain ViewPager until it is switched on.
     */
    private boolean noFocus;

    public KasViewPager(Context context) {
        super(context);
    }

    public KasViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoFocus(boolean noFocus) {
        this.noFocus = noFocus;
    }

    public boolean isNoFocus() {
        return noFocus;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noFocus) {
            // Never intercepting leaves every gesture to the children.
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // pointer index out of range on some multi-touch sequences
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noFocus) {
            // Consuming nothing means the pager never starts a drag, even when a touch reaches it
            // directly.
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
