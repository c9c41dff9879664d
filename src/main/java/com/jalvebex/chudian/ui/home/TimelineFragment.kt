/*
 * Provides a reusable setup for a timeline RecyclerView. setupTimeline creates the
 * VideoAutoPlayHelper, turns off item animations and adds a scroll listener. That listener cancels
 * pending playback while the user drags and reports the visible item range to the helper once
 * scrolling stops. The range is read from the protected layoutManager; while that is null, both
 * positions fall back to 0.
 */
package com.jalvebex.chudian.ui.home

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.widgets.timeline.VideoAutoPlayHelper
import tv.miroro.basis.router.Router

open class TimelineFragment() : BaseFragment() {
    private var userVisible: Boolean = false
    protected var layoutManager: LinearLayoutManager? = null
    protected var timelineHelper: VideoAutoPlayHelper? = null
        private set

    open fun setupTimeline(recyclerView: RecyclerView?,
                                timelineContainer: Int?, bottomContainer: Int?) {
        // Null container ids become 0, and the other two arguments are always 0 here.
        this.timelineHelper = VideoAutoPlayHelper(bottomContainer ?: 0, 0, 0, timelineContainer ?: 0)
        val defaultItemAnimator = recyclerView?.getItemAnimator()
        // Only a SimpleItemAnimator is tuned: change animations are switched off and every
        // duration is set to 0, so item updates redraw without animation.
        if (defaultItemAnimator is SimpleItemAnimator) {
            defaultItemAnimator.setSupportsChangeAnimations(false)
            defaultItemAnimator.setAddDuration(0)
            defaultItemAnimator.setChangeDuration(0)
            defaultItemAnimator.setMoveDuration(0)
            defaultItemAnimator.setRemoveDuration(0)
        }

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var firstVisiblePosition: Int = 0
            private var lastVisiblePosition: Int = 0
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // On drag, any pending play is cancelled. On idle, the visible range goes to the
                // helper before the idle state is forwarded; first 3 and last 6 give a count of 4.
                // With no layoutManager both positions are 0 and the count is 1. Other states do
                // nothing.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    timelineHelper?.cancelPendingPlay()
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    firstVisiblePosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
                    lastVisiblePosition = layoutManager?.findLastVisibleItemPosition() ?: 0
                    val visibleItemCount = lastVisiblePosition - firstVisiblePosition + 1
                    timelineHelper?.setVisibleRange(recyclerView, firstVisiblePosition, lastVisiblePosition, visibleItemCount)
                    Router.logger().log("dev", "firstVisibleItem = $firstVisiblePosition, lastVisibleItem = $lastVisiblePosition")
                    timelineHelper?.onScrollStateChanged(recyclerView, newState)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisible = isVisibleToUser
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
