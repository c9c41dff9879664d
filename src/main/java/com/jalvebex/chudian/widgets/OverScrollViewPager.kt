/*
 * A ViewPager that reports a swipe past its last page through OverScrollListener.
 * dispatchTouchEvent records the ACTION_DOWN position, because onTouchEvent may never get that
 * event if a child consumes it. On the last page, onTouchEvent compares each move with the one
 * before it and fires the listener once, then blocks repeats for two seconds.
 */
package com.jalvebex.chudian.widgets

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

class OverScrollViewPager : ViewPager {
    private var lastX: Int = 0

    private var lastY: Int = 0

    private var touchSlop: Int = 0

    /**
     * Set when the listener fires and cleared by the delayed post, so a single drag or a quick
     * repeat fires the listener only once.
     */
    private var handled: Boolean = false

    private var overScrollListener: OverScrollListener? = null

    interface OverScrollListener {
        fun onOverScroll()
    }

    constructor(context: Context) : super(context) {
        initTouchSlop(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initTouchSlop(context)
    }

    private fun initTouchSlop(context: Context) {
        val viewConfiguration = ViewConfiguration.get(context)
        touchSlop = viewConfiguration.scaledTouchSlop
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                if (adapter != null) {
                    if (currentItem == adapter!!.count - 1) {
                        val deltaX = lastX - ev.rawX.toInt()
                        val deltaY = lastY - ev.rawY.toInt()
                        // lastX is updated on every move, so the delta covers one step only. For
                        // example, with touchSlop 16, moving from x=500 to x=480 gives deltaX 20,
                        // a mostly horizontal step to the left that fires the listener.
                        if (deltaX > touchSlop && Math.abs(deltaX) > Math.abs(deltaY) && !handled) {
                            handled = true
                            if (overScrollListener != null) {
                                overScrollListener!!.onOverScroll()
                                postDelayed({ handled = false }, 2000)
                            }
                        }
                    }
                }
                lastY = ev.rawY.toInt()
                lastX = ev.rawX.toInt()
            }
        }
        return super.onTouchEvent(ev)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = ev.rawX.toInt()
                lastY = ev.rawY.toInt()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    fun setOverScrollListener(overScrollListener: OverScrollListener) {
        this.overScrollListener = overScrollListener
    }
}
